/*
 * User profile record filled from server data through setters, with every value kept as a string.
 * The id starts as "" and mHuasheng as "0", so their getters return a value before being set.
 * Total, user group and mMeigui are stored but have no getters.
 */
package cn.com.elrotor.bbs.types;

/**
 * 用户信息
 */
public class VocUser implements VocType {

	private String mName;
	/**
	 * Read and written through getmUid and setmUid; it starts empty rather than null.
	 */
	private String mUid = "";
	private String mTotal;
	private String mPhoto;
	private String mLevel;
	/** 花生数，按整数读取 */
	private String mHuasheng = "0";
	private String mUsergroup;
	private String mPostnum;
	private String mWeiwang;
	private String mMeigui;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getmUid() {
		return mUid;
	}

	public void setmUid(String uid) {
		mUid = uid;
	}

	public void setTotal(String total) {
		mTotal = total;
	}

	public String getPhoto() {
		return mPhoto;
	}

	public void setPhoto(String photo) {
		mPhoto = photo;
	}

	public String getLevel() {
		return mLevel;
	}

	public void setLevel(String level) {
		mLevel = level;
	}

	public String getHuasheng() {
		return mHuasheng;
	}

	public void setHuasheng(String huasheng) {
		mHuasheng = huasheng;
	}

	public void setUsergroup(String usergroup) {
		mUsergroup = usergroup;
	}

	public String getPostnum() {
		return mPostnum;
	}

	public void setPostnum(String postnum) {
		mPostnum = postnum;
	}

	public String getWeiwang() {
		return mWeiwang;
	}

	public void setWeiwang(String weiwang) {
		mWeiwang = weiwang;
	}

	public void setMeigui(String meigui) {
		mMeigui = meigui;
	}
}
