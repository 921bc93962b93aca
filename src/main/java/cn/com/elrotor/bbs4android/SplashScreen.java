/*
 * Startup screen: it waits about two seconds on a background task, then opens either the first-run
 * guide or the main bbs4android activity and finishes itself. onCreate fetches the ad list from
 * the API twice, once on the calling thread and once in a background task, and stores each result
 * in MainApplication. On the first run only, it also sends one install record by HTTP POST from a
 * separate thread: version, project name, a platform string and a device UUID. The running flag
 * stops a second delay task from starting while one is active. onActivityResult clears the flag
 * for request code 1 and starts a new delay.
 */
package cn.com.elrotor.bbs4android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.elrotor.bbs.api.VocApi;
import cn.com.elrotor.bbs.types.VocResponse;
import cn.com.elrotor.bbs.utils.GuideActivity;
import cn.com.elrotor.bbs.utils.Preferences;
import cn.com.elrotor.bbs.utils.VocException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SplashScreen extends Activity {
	/**
	 * Copied from Preferences.DEBUG when the activity instance is built.
	 */
	public final boolean DEBUG = Preferences.DEBUG;
	public MainApplication mainApp;
	private final String TAG = "SplashScreen";
	private ProgressBar pb;
	private TextView tv;
	/**
	 * The first delay task sets this flag and any later task checks it. Only onActivityResult
	 * resets it.
	 */
	private boolean running = false;

	private VocApi mApi;
	private VocResponse version = null;
	private boolean isLoggedin = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		pb = (ProgressBar) findViewById(R.id.download_pb);
		tv = (TextView) findViewById(R.id.download_tv);
		mApi = ((MainApplication) getApplication()).getApi();
		mainApp = ((MainApplication) getApplication());
		new MyAsyncTask(1).execute();
		// 获取广告信息
		try {
			// This call runs on the thread that runs onCreate. Any exception is printed, and
			// startup goes on with whatever ads MainApplication already holds.
			mainApp.setVocAdvs(mApi.getAdvs());
		} catch (VocException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Fetches the ads a second time in the background and again stores them in
		// MainApplication. Its doInBackground returns null, and it has no onPostExecute.
		new MyAdvAsyncTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 clears running first, so the new task passes the busy check and delays
		// again.
		if (requestCode == 1) {
			running = false;
			new MyAsyncTask(1).execute();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is never called, so the activity's own handling is skipped for every
		// key.
		return false;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
	}

	private class MyAdvAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				mainApp.setVocAdvs(mApi.getAdvs());
			} catch (VocException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private Exception mReason;
		private int mAction;

		public MyAsyncTask(final int action) {
			mAction = action;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean b;
			// A task started while another is active records the busy message as mReason and
			// returns false. onPostExecute never reads the result, so navigation still happens.
			if (running == true) {
				mReason = new Exception("正在载入,请稍候...");
				b = false;
			} else {
				running = true;
				try {

					// The two-second sleep is the splash display time. An interrupt returns false
					// with the exception as mReason, and navigation still follows.
					Thread.sleep(2000);
					b = true;
				} catch (Exception e) {
					mReason = e;
					b = false;
				}
			}

			return b;
		}

		/**
		 * 获取手机mac地址
		 * 需要权限：android.permission.ACCESS_WIFI_STATE
		 */
		private String getLocalMacAddress() {
			WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			return info.getMacAddress();
		}
		
		private String getDeviceUUID(){
			TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			String tmDevice, tmSerial, androidId;
			tmDevice = "" + tm.getDeviceId();  
			tmSerial = "" + tm.getSimSerialNumber();  
			androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);  
			// The ANDROID_ID hash fills the high 64 bits. The low 64 bits are the device id hash
			// shifted into the upper 32 bits, OR'd with the SIM serial hash. The "" + prefix turns
			// a null value into the text null, so each hash is still defined. The serial hash is
			// sign-extended to long before the OR: a hash of -1 becomes all ones and hides the
			// device id part.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());  
			String deviceId = deviceUuid.toString();  
			return deviceId;
		}
		
		private void installStatistics() {
			// The form fields below are sent as a UTF-8, URL-encoded POST body to this endpoint.
			final String url = "http://app.forum.example/statistics/icount.php";

			HttpPost httpPost = new HttpPost(url);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("version", Preferences.VERSION)); // 版本
			params.add(new BasicNameValuePair("pname", "bbs-android-phone")); // 项目名
			/*
			 * platform格式：
			 * android-PRODUCT-SDK-RELEASE-BRAND-BOARD-MANUFACTURER-FINGERPRINT-MacAddress
			 */
			String build = "android-" + android.os.Build.PRODUCT + "-"
					+ android.os.Build.VERSION.SDK + "-"
					+ android.os.Build.VERSION.RELEASE + "-"
					+ android.os.Build.BRAND + "-" + android.os.Build.BOARD
					+ "-" + android.os.Build.MANUFACTURER + "-"
					+ android.os.Build.FINGERPRINT + "-" + getLocalMacAddress();
			// The platform value joins the Build fields and the MAC address with hyphens, in the
			// order given in the comment above.
			params.add(new BasicNameValuePair("platform", build)); // 手机平台信息
			params.add(new BasicNameValuePair("deviceId", getDeviceUUID())); //设备ID号
			try {
				// UrlEncodedFormEntity是将键值对进行编码，转换成标准的URL格式数据
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				httpPost.setEntity(entity);
				HttpResponse httpResp = new DefaultHttpClient()
						.execute(httpPost);
				// Only the body of a 200 reply is read, and it is only printed to standard output.
				// Other status codes produce nothing. Any exception is printed as a stack trace
				// and the method ends.
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(httpResp.getEntity());
					System.out.println(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			// The first-run flag is set before the upload, so a failed upload is not attempted
			// again on the next start. The upload runs off the UI thread.
			if (mainApp.getFirstRun()) {
				mainApp.setRunned();
				//首次运行上传安装记录：版本和安装信息
				new Thread(new Runnable() {
					public void run() {
						installStatistics();
					}
				}).start();
				// 首次安装欢迎页面
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), GuideActivity.class);
				startActivity(intent);
				// Calling finish right after startActivity removes the splash from the back stack,
				// so pressing back on the next screen does not return here.
				finish();
			} else {
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), bbs4android.class);

				startActivity(intent);
				finish();
			}
		}

	}

}
