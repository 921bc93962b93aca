package com.unicom.wounipaysms.delegate;

/**
 * What a screen that starts an order is told about it.
 */
public interface RequestDelegate {
	/**
	 * The order was refused or failed: a code and the reason to show.
	 */
	public void requestFailed(String errCode, String errMsg);

	/**
	 * The operator answered the order as paid.
	 */
	public void requestOrderSuccessed();

	public void requestSuccessed(String sessionId);
}
