/*
 * Keeps one shared instance. onStart, onStop and recordEvents add request strings to its queue,
 * and a single daemon worker drains it. Each string gets its timestamp when it is queued, and an
 * entry leaves the queue only after an HTTP 200. onStart and onStop count running activities, so a
 * session begins with the first one and ends with the last.
 */
package cn.com.elrotor.countly;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 点击统计：记录用户打开的帖子(tid)、版块(fid)和用户(uid)，在后台线程发送到统计服务器。
 * 每条记录一个请求：serverUrl + "i?app_key=..&device_id=..&tid=..&fid=..&uid=..&timestamp=..",
 * 会话开始/结束为 begin_session=1 / end_session=1&session_duration=秒。
 * init 之前记录的事件留在队列中，init 之后发送；发送失败的事件保留，下次记录时重发。
 */
public class VocCountly {
	private static final String TAG = "VocCountly";
	private static VocCountly sharedInstance;

	private final LinkedList<String> mQueue = new LinkedList<String>(); // 待发送的请求参数
	/**
	 * With a single worker, send tasks run one after another and never send at the same time; as a
	 * daemon, the worker does not keep the process alive.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, TAG);
			t.setDaemon(true);
			return t;
		}
	});
	private String mServerUrl;
	private String mAppKey;
	private String mDeviceId;
	private boolean mDebug = false;
	private int mActivityCount = 0;
	private long mSessionStart = 0;

	VocCountly() {
	}

	public static synchronized VocCountly sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new VocCountly();
		}
		return sharedInstance;
	}

	public void init(Context context, String serverUrl, String appKey) {
		SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		String deviceId = prefs.getString("device_id", null);
		// The id is made once and kept in preferences, so the device sends the same id after a
		// restart.
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			prefs.edit().putString("device_id", deviceId).commit();
		}
		synchronized (this) {
			mServerUrl = serverUrl;
			mAppKey = appKey;
			mDeviceId = deviceId;
		}
		send();
	}

	public void setDebug(boolean debug) {
		mDebug = debug;
	}

	public synchronized void onStart() {
		// Post-increment: only the call that finds the count at 0 opens the session.
		if (mActivityCount++ == 0) {
			mSessionStart = System.currentTimeMillis();
			queue("begin_session=1");
		}
	}

	public synchronized void onStop() {
		// The count never goes below 0, so an extra onStop sends no end. Duration is in whole
		// seconds: 95400 ms gives 95.
		if (mActivityCount > 0 && --mActivityCount == 0) {
			queue("end_session=1&session_duration="
					+ (System.currentTimeMillis() - mSessionStart) / 1000);
		}
	}

	/** 记录一次浏览：帖子、版块、用户（可为 null） */
	public void recordEvents(String tid, String fid, String uid) {
		queue("tid=" + encode(tid) + "&fid=" + encode(fid) + "&uid=" + encode(uid));
	}

	private void queue(String params) {
		synchronized (mQueue) {
			mQueue.add(params + "&timestamp=" + System.currentTimeMillis() / 1000);
		}
		if (mDebug) Log.d(TAG, "queued " + params);
		send();
	}

	private void send() {
		final String base;
		synchronized (this) {
			if (mServerUrl == null) {
				return; // 尚未 init，事件留在队列中
			}
			// Built under the lock so it sees the server, key and id that init set together.
			base = mServerUrl + "i?app_key=" + encode(mAppKey) + "&device_id=" + encode(mDeviceId) + "&";
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String params;
				// Sends in order from the head; the first failure stops the task and leaves that
				// entry and every later one for the next send call.
				while ((params = peek()) != null) {
					try {
						HttpURLConnection conn = (HttpURLConnection) new URL(base + params).openConnection();
						conn.setConnectTimeout(10000);
						conn.setReadTimeout(10000);
						int code = conn.getResponseCode();
						conn.disconnect();
						if (code != HttpURLConnection.HTTP_OK) {
							if (mDebug) Log.w(TAG, "server answered " + code);
							return;
						}
					} catch (IOException e) {
						if (mDebug) Log.w(TAG, "send failed: " + e);
						return;
					}
					synchronized (mQueue) {
						// remove(Object) takes the first equal entry, which is the head that was
						// just sent.
						mQueue.remove(params);
					}
					if (mDebug) Log.d(TAG, "sent " + params);
				}
			}
		});
	}

	private String peek() {
		synchronized (mQueue) {
			return mQueue.peek();
		}
	}

	private static String encode(String value) {
		if (value == null) {
			// A null field is sent as an empty value, such as "uid=" with nothing after it.
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
