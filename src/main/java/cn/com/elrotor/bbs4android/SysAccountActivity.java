/*
 * Account screen. When the app reports a logged-in user, a background task loads the user's info
 * from the API into the shared user field. The UI thread then fills in the name, a summary line
 * and the avatar. The 花生 count shown is the server value plus a paid amount stored locally per
 * user id in the "payUserId" preferences. onResume recomputes that count, so a purchase made in
 * the payment screen shows on return. Logout clears the stored tokens and username after a confirm
 * dialog.
 */
package cn.com.elrotor.bbs4android;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elrotor.bbs.types.VocUser;
import cn.com.elrotor.bbs.utils.AsyncUpdateImageView;

public class SysAccountActivity extends ActivityGroup {
	private MainApplication mainApp;
	private final String TAG = "SysAccountActivity";
	Context baseContext;
	Button btn_back;
	ImageView account_avatar;
	TextView account_nickname;
	TextView account_info;
	Button btn_logout;
	Button btn_buy;
	VocUser user;


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_account);
		mainApp = (MainApplication) this.getApplication();
		this.baseContext = this;
		this.linkUiVar();
		this.bindListener();
		this.ensureUi();
		// Without a login the task is not started, so user stays null and the name, info and
		// avatar keep their layout defaults.
		if (mainApp.loggedin()) {
			new MyAsyncTask(0).execute();
		}
	}

	private void linkUiVar() {
		account_avatar = (ImageView) findViewById(R.id.account_avatar);
		account_nickname = (TextView) findViewById(R.id.account_nickname);
		account_info = (TextView) findViewById(R.id.account_info);
		btn_logout = (Button) findViewById(R.id.account_btn_logout);
		btn_buy = (Button) findViewById(R.id.account_btn_buy);
		btn_back = (Button) findViewById(R.id.toolbar_back);
	}

	private void updateUi() {
		account_nickname.setText(user.getName());
		int payCount = getPayInfo();
		// getHuasheng must hold a decimal integer, since Integer.parseInt throws on anything else.
		// For example, a server value of "120" plus 30 stored from payments shows 150.
		int leftCount = payCount + Integer.parseInt(user.getHuasheng());
		account_info.setText("花生:" + leftCount + " 粒"+ "  等级:" + user.getLevel() + " \n帖子:" + user.getPostnum()
				+ "  威望:" + user.getWeiwang() + " 点");
		// The avatar is fetched through AsyncUpdateImageView using the "80x80" size string and the
		// user's photo value.
		new AsyncUpdateImageView(SysAccountActivity.this, account_avatar, "80x80", user.getPhoto(),
				false, false, true);
	}
	
	private int getPayInfo() {
		int payCount = 0;
		// 读取支付得到的花生数
		if(user!= null){
			SharedPreferences settings;
			settings = getSharedPreferences("payUserId",
					Context.MODE_PRIVATE);
			// The key is "payCount" followed by the user id, so each account keeps its own count.
			// A missing key gives 0.
			payCount = settings.getInt("payCount" + user.getmUid(), 0);
		}
		return payCount;
	}
	
	private void refreshUserInfo(){
		if(user != null){
			// Computes the same total as updateUi but leaves the name and avatar alone. While user
			// is still null, as on the first resume before the task finishes, nothing changes.
			int totle = Integer.parseInt(user.getHuasheng().toString()) + getPayInfo();
			account_info.setText("花生:" + totle + " 粒"+ "  等级:" + user.getLevel() + " \n帖子:" + user.getPostnum()
					+ "  威望:" + user.getWeiwang() + " 点");
		}		
	}

	private void bindListener() {
		btn_logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String title = "注销账号";
				final String message = "注销账号，取消登陆状态？";
				AlertDialog.Builder builder = new AlertDialog.Builder(
						baseContext);
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Clears the API token, username and Weibo token in
								// MainApplication, then closes the screen. The dialog was built on
								// baseContext, which is this activity.
								mainApp.setAccessToken(null);
								mainApp.setUsername(null);
								// 清除新浪微博授权
								mainApp.setSinaAccessToken(null);
								finish();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
		btn_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SysAccountActivity.this, WounipayActivity.class);
				// The uid extra is added only once the user info has loaded. Before that, the
				// payment screen opens without it.
				if (user != null)
					i.putExtra("uid", user.getmUid());
				SysAccountActivity.this.startActivity(i);
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void ensureUi() {
	}

	// 后台线程，载入用户信息
	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private Exception mReason;
		private int mAction; // what to load

		public MyAsyncTask(final int action) {
			mAction = action;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean b;
			try {
				// Runs off the UI thread and writes the shared user field. Any exception leaves b
				// false and keeps the previous user value.
				user = mainApp.getApi().getUserinfo();
				b = true;
			} catch (Exception e) {
				mReason = e;
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			// Fills the screen only when the load succeeded and returned a user with a non-empty
			// name.
			if (result == true && user != null) {
				if (!TextUtils.isEmpty(user.getName())) {
					updateUi();
				}
			}
		}

		@Override
		protected void onCancelled() {

		}

	}

	@Override
	protected void onResume() {
		refreshUserInfo();
		super.onResume();
	}
}
