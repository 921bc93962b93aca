/*
 * One advertisement entry kept as plain strings. Width and height are stored but have no getters,
 * and type starts as "" so getType returns "" rather than null before setType runs.
 */
package cn.com.elrotor.bbs.types;

/**
 * 一条广告：类型1~6决定它显示的位置
 */
public class VocAdvsData implements VocType {

	private String mTitle;
	private String mPic;
	private String mWidth;
	private String mHeight;
	private String mUrl;
	private String mType = "";

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getPic() {
		return mPic;
	}

	public void setPic(String pic) {
		mPic = pic;
	}

	public void setWidth(String width) {
		mWidth = width;
	}

	public void setHeight(String height) {
		mHeight = height;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}
}
