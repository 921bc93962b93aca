/*
 * Stand-in for the Sina Weibo Android SDK (a sign-in and posting service no registry serves):
 * only the members this app calls, doing the work locally.
 */
package com.weibo.sdk.android;

import android.text.TextUtils;

/** A sign-in token; it is valid while it is not empty and its expiry lies ahead. */
public class Oauth2AccessToken {
	private final String mToken;
	private final long mExpiresTime;

	/** expiresIn: seconds from now, as the sign-in answers it. */
	public Oauth2AccessToken(String token, String expiresIn) {
		mToken = token;
		mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
	}
}
