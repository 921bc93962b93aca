/*
 * Stand-in for the Sina Weibo Android SDK (a sign-in and posting service no registry serves):
 * only the members this app calls, doing the work locally.
 */
package com.weibo.sdk.android;

/** An error of the sign-in dialog. */
public class WeiboDialogError extends Throwable {
}
