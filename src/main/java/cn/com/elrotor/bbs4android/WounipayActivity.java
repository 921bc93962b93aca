/*
 * Lets the user pick one of three peanut packs and pay for it by SMS through WoUniPay. pay stores
 * the chosen pack index and an order id in fields, and the SDK calls back through RequestDelegate.
 * Those callbacks read the same fields, so they apply to the last order started. On success the
 * pack size is added to a per-user counter in the "payUserId" preferences, and each result, paid
 * or failed, is reported to the forum server on a new thread.
 */
package cn.com.elrotor.bbs4android;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import cn.com.elrotor.bbs.types.VocUnicom;
import cn.com.elrotor.bbs.utils.NotificationsUtil;

import com.unicom.wounipaysms.delegate.RequestDelegate;
import com.unicom.wounipaysms.duandai.WoUniPay;

import java.util.Date;

import unnamed.AppConfig;
import unnamed.BitmapDrawables;
import unnamed.DateFormatUtil;

/**
 * Buy screen opened from SysAccountActivity: a peanut pack is paid by SMS through WoUniPay. A paid
 * pack is added to "payCount"+uid (the "uid" extra: the account screen's user) in the private
 * "payUserId" preferences, which SysAccountActivity adds to the server count; every paid or failed
 * order is reported with postUnicomLog.
 */
public class WounipayActivity extends ActivityGroup implements RequestDelegate {
	private MainApplication mainApp;
	private final String TAG = "WounipayActivity";
	// 花生包：花生数、价格(元)、消费码
	private static final int[] PAY_COUNTS = { 100, 300, 500 };
	private static final String[] PAY_PRICES = { "1", "3", "5" };
	private static final String[] PAY_CODES = { "001", "002", "003" };
	private static final String SERVICE_PHONE = "4000000000";
	Context baseContext;
	Button btn_back;
	Button btn_pay;
	Spinner PaySpinner;
	ArrayAdapter<String> payAdapter;
	// the pack and id of the order under way
	private int payIndex;
	private String orderId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_wounipay);
		mainApp = (MainApplication) this.getApplication();
		this.baseContext = this;
		this.linkUiVar();
		this.bindListener();
		this.ensureUi();
	}

	private void linkUiVar() {
		btn_back = (Button) findViewById(R.id.toolbar_back);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		PaySpinner = (Spinner) findViewById(R.id.tab_setting_PaySpinner);
	}

	private void bindListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	private void ensureUi() {
		// The three arrays are parallel, so the spinner position is also an index into each one;
		// position 1 gives the row "300粒花生  3元".
		String[] packs = new String[PAY_COUNTS.length];
		for (int i = 0; i < packs.length; i++) {
			packs[i] = PAY_COUNTS[i] + "粒花生  " + PAY_PRICES[i] + "元";
		}
		payAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_style_liantong, packs);
		payAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		PaySpinner.setAdapter(payAdapter);
	}

	private String getUid() {
		// 账户页显示的用户uid
		return getIntent().getStringExtra("uid");
	}

	private void pay() {
		// Kept in a field because the success and failure callbacks come later and need the same
		// pack.
		payIndex = PaySpinner.getSelectedItemPosition();
		// The order id joins the uid and the current time; a missing uid extra gives the prefix
		// "null" through string concatenation.
		orderId = getUid() + DateFormatUtil.formatDateTime(new Date());
		Bundle params = new Bundle();
		params.putString("cpId", BitmapDrawables.getCpId(this));
		params.putString("appId", BitmapDrawables.getAppId(this));
		params.putString("serviceId", PAY_CODES[payIndex]);
		params.putString("channelId", AppConfig.payChannel);
		params.putString("myId", getUid());
		params.putString("cporderId", orderId);
		params.putString("tradeName", PAY_COUNTS[payIndex] + "粒花生");
		params.putString("price", PAY_PRICES[payIndex]);
		params.putString("servicePhone", SERVICE_PHONE);
		params.putBoolean("showDialog", true);
		WoUniPay.getInstance(this).pay(params, this);
	}

	@Override
	public void requestOrderSuccessed() {
		// 保存支付得到的花生数
		SharedPreferences settings = getSharedPreferences("payUserId", Context.MODE_PRIVATE);
		String key = "payCount" + getUid();
		// Adds to what is already stored: with 100 saved and the 300 pack bought, the key then
		// holds 400. A missing key starts at 0.
		settings.edit().putInt(key, settings.getInt(key, 0) + PAY_COUNTS[payIndex]).commit();
		postUnicomLog("0");
	}

	@Override
	public void requestFailed(String errCode, String errMsg) {
		// The SDK's message is shown to the user before the failure code is reported.
		NotificationsUtil.ToastMessage(baseContext, errMsg);
		postUnicomLog(errCode);
	}

	@Override
	public void requestSuccessed(String sessionId) {
		Log.d(TAG, "sessionId=" + sessionId);
	}

	/**
	 * Reports the order to the forum server off the UI thread; status "0" is paid, else the
	 * failure code.
	 */
	private void postUnicomLog(String status) {
		// The record is built on the calling thread from the current order fields; only the
		// network call moves to the new thread.
		final VocUnicom unicom = new VocUnicom();
		unicom.setTime(DateFormatUtil.formatDateTime(new Date()));
		unicom.setUsername(mainApp.getUsername());
		unicom.setOrderid(orderId);
		unicom.setPayTypes("unicom_sms");
		unicom.setConsumcode(PAY_CODES[payIndex]);
		unicom.setPayCount(PAY_COUNTS[payIndex]);
		unicom.setAppId(BitmapDrawables.getAppId(this));
		unicom.setCpId(BitmapDrawables.getCpId(this));
		unicom.setUnicomStatus(status);
		new Thread() {
			@Override
			public void run() {
				try {
					mainApp.getApi().postUnicomLog(unicom);
				} catch (Exception e) {
					Log.e(TAG, "postUnicomLog failed", e);
				}
			}
		}.start();
	}
}
