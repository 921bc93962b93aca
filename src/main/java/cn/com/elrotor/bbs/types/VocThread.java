/*
 * Plain holder for a thread's opening post or one reply, filled through setters with string
 * values. Subject and content start as "" and the favourite flag as "0", so their getters return a
 * value before being set; the other fields stay null until set. The date line is written but has
 * no getter.
 */
package cn.com.elrotor.bbs.types;

/**
 * 帖子内容：主帖或一条回复
 */
public class VocThread implements VocType {

	private String mTid;
	private String mPostdate;
	private String mSubject = "";
	private String mUsername;
	private String mAvatar;
	private String mViews;
	private String mReplies;
	private String mContent = "";
	private String mDateline;
	/**
	 * Starts as "0" rather than null, so callers comparing it with a string get a value before
	 * setIsFav runs.
	 */
	private String mIsFav = "0";

	public String getTid() {
		return mTid;
	}

	public void setTid(String tid) {
		mTid = tid;
	}

	public String getPostdate() {
		return mPostdate;
	}

	public void setPostdate(String postdate) {
		mPostdate = postdate;
	}

	public String getSubject() {
		return mSubject;
	}

	public void setSubject(String subject) {
		mSubject = subject;
	}

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String username) {
		mUsername = username;
	}

	public String getAvatar() {
		return mAvatar;
	}

	public void setAvatar(String avatar) {
		mAvatar = avatar;
	}

	public String getViews() {
		return mViews;
	}

	public void setViews(String views) {
		mViews = views;
	}

	public String getReplies() {
		return mReplies;
	}

	public void setReplies(String replies) {
		mReplies = replies;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public void setDateline(String dateline) {
		mDateline = dateline;
	}

	public String getIsFav() {
		return mIsFav;
	}

	public void setIsFav(String isFav) {
		mIsFav = isFav;
	}
}
