/*
 * One row of a thread list, holding server strings plus a local history flag. getPostdate turns an
 * all-digit Unix-seconds value into a local yyyy-MM-dd HH:mm string. getRawPostdate returns the
 * stored value unchanged.
 */
package cn.com.elrotor.bbs.types;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 帖子列表中的一项
 */
public class VocThreadList implements VocType {

	private String mTid;
	private String mTitle;
	private String mAuthor;
	private String mFid;
	/** 服务器给出的发帖时间（unix秒），原样存入数据库 */
	private String mPostdate;
	private String mFidname;
	/** 为null时列表显示版块名 */
	private String mViews;
	/**
	 * Set only locally through setHistory and starts false; no server field fills it.
	 */
	private boolean mHistory = false;
	/** 广告行为"adv=图片advhttp=URL"，普通帖子为空串 */
	private String mIsAdv = "";

	public String getTid() {
		return mTid;
	}

	public void setTid(String tid) {
		mTid = tid;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public void setAuthor(String author) {
		mAuthor = author;
	}

	public void setFid(String fid) {
		mFid = fid;
	}

	/**
	 * 列表显示的时间：数字(unix秒)转为可读日期，其它原样返回
	 */
	public String getPostdate() {
		// Only all-digit strings are converted, so null, "" or an already formatted date is
		// returned unchanged. Multiplying by 1000L as a long turns seconds into milliseconds
		// without int overflow; for example "0" gives the epoch instant in the device's time zone.
		if (mPostdate != null && mPostdate.matches("\\d+")) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(mPostdate) * 1000L));
		}
		return mPostdate;
	}

	public String getRawPostdate() {
		return mPostdate;
	}

	public void setPostdate(String postdate) {
		mPostdate = postdate;
	}

	public String getFidname() {
		return mFidname;
	}

	public void setFidname(String fidname) {
		mFidname = fidname;
	}

	public String getViews() {
		return mViews;
	}

	public void setViews(String views) {
		mViews = views;
	}

	public boolean isHistory() {
		return mHistory;
	}

	public void setHistory(boolean history) {
		mHistory = history;
	}

	public String getIsAdv() {
		return mIsAdv;
	}

	public void setIsAdv(String isAdv) {
		mIsAdv = isAdv;
	}
}
