/*
 * Stand-in for the Sina Weibo Android SDK (a sign-in and posting service no registry serves):
 * only the members this app calls, doing the work locally.
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

/** Answer of a posting request. */
public interface RequestListener {
	void onComplete(String response);

	void onIOException(IOException e);

	void onError(WeiboException e);
}
