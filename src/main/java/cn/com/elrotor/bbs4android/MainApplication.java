/*
 * Holds one VocApi for the whole app, created in onCreate with the saved access token and a
 * version user agent. It wraps the private preferences file for the token, the user name, settings
 * stored under a "pref_" key prefix, and a first-run flag. Every write uses commit, and putString
 * removes the key when the value is null. It also starts the click statistics and clears cached
 * images.
 */
package cn.com.elrotor.bbs4android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cn.com.elrotor.bbs.api.VocApi;
import cn.com.elrotor.bbs.types.VocAdvs;
import cn.com.elrotor.bbs.utils.Preferences;
import cn.com.elrotor.countly.VocCountly;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * 应用程序上下文：全局唯一的API对象、登录状态、设置项、首次运行标记、广告和缓存。
 * 登录令牌、用户名和设置项保存在SharedPreferences中，重启后仍然有效。
 */
public class MainApplication extends Application {
	private static final String PREFS_NAME = "bbs4android";
	// 统计服务器与应用标识，与统计示例页面相同
	private static final String COUNTLY_SERVER = "http://click.stats.example:8081/mobile/";
	private static final String COUNTLY_APPKEY = "500";

	private VocApi mApi;
	private SharedPreferences mPrefs;

	@Override
	public void onCreate() {
		super.onCreate();
		mPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		mApi = new VocApi();
		mApi.setUA("bbs-android-phone/" + Preferences.VERSION);
		// 恢复上次登录的令牌
		mApi.setAccessToken(mPrefs.getString("accesstoken", ""));
		// Statistics start after the API is ready, once per process.
		VocCountly.sharedInstance().init(this, COUNTLY_SERVER, COUNTLY_APPKEY);
	}

	public VocApi getApi() {
		return mApi;
	}

	public boolean loggedin() {
		return mApi.loggedin();
	}

	/** 保存登录令牌，null 表示退出登录 */
	public void setAccessToken(String accesstoken) {
		mApi.setAccessToken(accesstoken);
		putString("accesstoken", accesstoken);
	}

	public String getUsername() {
		return mPrefs.getString("username", null);
	}

	public void setUsername(String username) {
		putString("username", username);
	}

	/** 读取设置项，未设置时为 null */
	public String getPreference(String key) {
		return mPrefs.getString("pref_" + key, null);
	}

	/** 保存设置项，null 清除该项 */
	public void setPreference(String key, String value) {
		putString("pref_" + key, value);
	}

	public boolean getFirstRun() {
		// Defaults to true, so a fresh install reads as a first run until setRunned stores false.
		return mPrefs.getBoolean("firstrun", true);
	}

	public void setRunned() {
		mPrefs.edit().putBoolean("firstrun", false).commit();
	}

	public VocAdvs getVocAdvs() {
		return mApi.getVocAdvs();
	}

	public void setVocAdvs(VocAdvs vocAdvs) {
		mApi.setVocAdvs(vocAdvs);
	}

	/** 上传图片的临时目录 */
	public String getDirectory() {
		File dir = new File(getFilesDir(), "upload");
		// Created on every call, so callers can write into the returned path at once.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** 删除缓存的图片（需在后台线程调用） */
	public void clearCache() {
		// Glide clears its own disk cache, which is why this must run off the main thread; its
		// folder is then skipped in the loop below.
		Glide.get(this).clearDiskCache();
		File glideDir = Glide.getPhotoCacheDir(this);
		File[] files = getCacheDir().listFiles();
		if (files != null) {
			for (File file : files) {
				if (!file.equals(glideDir)) {
					delete(file);
				}
			}
		}
	}

	/**
	 * Deletes depth first, so a directory's children go before the directory, since a directory
	 * that is not empty cannot be deleted.
	 */
	private void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				delete(child);
			}
		}
		file.delete();
	}

	/** 新浪微博令牌：与分享时保存的 "setting" 中的 token 为同一项 */
	public String getSinaAccessToken() {
		return getSharedPreferences("setting", Context.MODE_PRIVATE).getString("token", null);
	}

	public void setSinaAccessToken(String token) {
		SharedPreferences.Editor editor = getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
		// Logging out also drops the stored expiry, so no expiry is left behind without a token.
		if (token == null) {
			editor.remove("token");
			editor.remove("expires_in");
		} else {
			editor.putString("token", token);
		}
		editor.commit();
	}

	private void putString(String key, String value) {
		if (value == null) {
			mPrefs.edit().remove(key).commit();
		} else {
			mPrefs.edit().putString(key, value).commit();
		}
	}
}
