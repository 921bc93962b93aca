/*
 * Stand-in for the Sina Weibo Android SDK (a sign-in and posting service no registry serves):
 * only the members this app calls, doing the work locally.
 */
package com.weibo.sdk.android;

import android.os.Bundle;

/** Result of a sign-in: onComplete gets "access_token" and "expires_in" (seconds). */
public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onError(WeiboDialogError e);

	void onCancel();
}
