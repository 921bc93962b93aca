package com.unicom.wounipaysms.bean;

/**
 * What a NoticeDialog tells: which notice (0 payment result, 3 price query failed), whether it
 * succeeded, and the item bought.
 */
public class NoticeDialogBean {
	private int payIndex;
	private boolean isSuccess;
	private String subject;

	public NoticeDialogBean(int payIndex, boolean isSuccess, String subject) {
		this.payIndex = payIndex;
		this.isSuccess = isSuccess;
		this.subject = subject;
	}

	public int getPayIndex() {
		return payIndex;
	}

	public boolean getIsSuccess() {
		return isSuccess;
	}

	public String getSubject() {
		return subject;
	}
}
