/*
 * Stand-in for the Sina Weibo Android SDK (a sign-in and posting service no registry serves):
 * only the members this app calls, doing the work locally. authorize() signs in at once, without
 * a dialog, and hands the listener a fresh token and its lifetime.
 */
package com.weibo.sdk.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.UUID;

public class Weibo {
	/** Lifetime of a token in seconds. */
	private static final long EXPIRES_IN = 24 * 3600;
	private static Weibo sInstance;

	private String mAppKey;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (sInstance == null) {
			sInstance = new Weibo();
		}
		sInstance.mAppKey = appKey;
		return sInstance;
	}

	public void authorize(Activity activity, WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", mAppKey + "." + UUID.randomUUID());
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		listener.onComplete(values);
	}
}
