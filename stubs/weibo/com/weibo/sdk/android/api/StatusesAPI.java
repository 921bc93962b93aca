/*
 * Stand-in for the Sina Weibo Android SDK (a sign-in and posting service no registry serves):
 * only the members this app calls, doing the work locally. A post needs a valid token and a
 * text; it is answered at once with the status posted (JSON: its text and picture file name).
 */
package com.weibo.sdk.android.api;

import android.text.TextUtils;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusesAPI {
	private final Oauth2AccessToken mToken;

	public StatusesAPI(Oauth2AccessToken token) {
		mToken = token;
	}

	/** Posts a text status. */
	public void update(String content, String lat, String lon, RequestListener listener) {
		post(content, null, listener);
	}

	/** Posts a text status with the picture at file. */
	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		if (TextUtils.isEmpty(file) || !new File(file).isFile()) {
			listener.onIOException(new FileNotFoundException("picture not found: " + file));
			return;
		}
		post(content, file, listener);
	}

	private void post(String content, String file, RequestListener listener) {
		if (!mToken.isSessionValid()) {
			listener.onError(new WeiboException("invalid access token"));
			return;
		}
		if (content.trim().length() == 0) {
			listener.onError(new WeiboException("text is empty"));
			return;
		}
		try {
			JSONObject status = new JSONObject().put("text", content);
			if (file != null) {
				status.put("pic", new File(file).getName());
			}
			listener.onComplete(status.toString());
		} catch (JSONException e) {
			listener.onError(new WeiboException(e.getMessage()));
		}
	}
}
