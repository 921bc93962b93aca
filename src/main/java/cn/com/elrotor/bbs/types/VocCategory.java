/*
 * Forum section record filled through setters, with every value kept as a string. Only id, type,
 * name, icon, favourite flag and the ad field have getters. The parent id and the post, thread and
 * today counts are stored but never read back by this class.
 */
package cn.com.elrotor.bbs.types;

/**
 * 版块
 */
public class VocCategory implements VocType {

	private String mFid;
	private String mFup;
	private String mType;
	private String mPosts;
	private String mName;
	private String mThreads;
	private String mTodayposts;
	private String mIcon;
	/**
	 * Kept as the server's string with no default, so getIsfav returns null until setIsfav runs.
	 */
	private String mIsfav;
	/** 广告行的图片和URL，普通版块为null */
	private String mIsadv;

	public String getFid() {
		return mFid;
	}

	public void setFid(String fid) {
		mFid = fid;
	}

	public void setFup(String fup) {
		mFup = fup;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	public void setPosts(String posts) {
		mPosts = posts;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setThreads(String threads) {
		mThreads = threads;
	}

	public void setTodayposts(String todayposts) {
		mTodayposts = todayposts;
	}

	public String getIcon() {
		return mIcon;
	}

	public void setIcon(String icon) {
		mIcon = icon;
	}

	public String getIsfav() {
		return mIsfav;
	}

	public void setIsfav(String isfav) {
		mIsfav = isfav;
	}

	public String getIsadv() {
		return mIsadv;
	}

	public void setIsadv(String isadv) {
		mIsadv = isadv;
	}
}
