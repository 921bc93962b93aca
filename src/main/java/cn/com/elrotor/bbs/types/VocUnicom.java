/*
 * Carries one payment order record as get/set pairs, so one part can fill it and another can read
 * each field back to report it. Every value is a string except the pay count, and the string
 * fields stay null until set.
 */
package cn.com.elrotor.bbs.types;

/**
 * 联通支付订单记录，由 ApiV1.postUnicomLog 上报
 */
public class VocUnicom implements VocType {

	private String mTime;
	private String mUsername;
	private String mOrderid;
	private String mPayTypes;
	private String mConsumcode;
	/**
	 * The only numeric field; it is 0 when never set.
	 */
	private int mPayCount;
	private String mAppId;
	private String mCpId;
	private String mUnicomStatus;

	public String getTime() {
		return mTime;
	}

	public void setTime(String time) {
		mTime = time;
	}

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String username) {
		mUsername = username;
	}

	public String getOrderid() {
		return mOrderid;
	}

	public void setOrderid(String orderid) {
		mOrderid = orderid;
	}

	public String getPayTypes() {
		return mPayTypes;
	}

	public void setPayTypes(String payTypes) {
		mPayTypes = payTypes;
	}

	public String getConsumcode() {
		return mConsumcode;
	}

	public void setConsumcode(String consumcode) {
		mConsumcode = consumcode;
	}

	public int getPayCount() {
		return mPayCount;
	}

	public void setPayCount(int payCount) {
		mPayCount = payCount;
	}

	public String getAppId() {
		return mAppId;
	}

	public void setAppId(String appId) {
		mAppId = appId;
	}

	public String getCpId() {
		return mCpId;
	}

	public void setCpId(String cpId) {
		mCpId = cpId;
	}

	public String getUnicomStatus() {
		return mUnicomStatus;
	}

	public void setUnicomStatus(String unicomStatus) {
		mUnicomStatus = unicomStatus;
	}
}
