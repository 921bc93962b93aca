/*
 * Stand-in for the Sina Weibo Android SDK (a sign-in and posting service no registry serves):
 * only the members this app calls, doing the work locally. A post needs a valid token and a
 * text; it is answered at once with the status built from what was posted (JSON).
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
	private static long sNextId = 1;
	private final Oauth2AccessToken mToken;

	public StatusesAPI(Oauth2AccessToken token) {
		mToken = token;
	}

	/** Posts a text status. */
	public void update(String content, String lat, String lon, RequestListener listener) {
		post(content, null, lat, lon, listener);
	}

	/** Posts a text status with the picture at file. */
	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		if (TextUtils.isEmpty(file) || !new File(file).isFile()) {
			listener.onIOException(new FileNotFoundException("picture not found: " + file));
			return;
		}
		post(content, file, lat, lon, listener);
	}

	private void post(String content, String file, String lat, String lon, RequestListener listener) {
		if (mToken == null || !mToken.isSessionValid()) {
			listener.onError(new WeiboException("invalid access token"));
			return;
		}
		if (content == null || content.trim().length() == 0) {
			listener.onError(new WeiboException("text is empty"));
			return;
		}
		try {
			JSONObject status = new JSONObject();
			synchronized (StatusesAPI.class) {
				status.put("id", sNextId++);
			}
			status.put("created_at", System.currentTimeMillis() / 1000);
			status.put("text", content);
			status.put("lat", lat == null ? "" : lat.trim());
			status.put("long", lon == null ? "" : lon.trim());
			if (file != null) {
				status.put("pic", new File(file).getName());
				status.put("pic_size", new File(file).length());
			}
			listener.onComplete(status.toString());
		} catch (JSONException e) {
			listener.onError(new WeiboException(e.getMessage()));
		}
	}
}
