/*
 * Places a carrier-billed order through the WoUniPay singleton. Two buttons borrowed from the
 * forum topic list layout start the same order: one asks for the payment dialog and the other does
 * not. handleOrder packs the order fields into a Bundle and passes this activity as the
 * RequestDelegate, so the outcome returns through the three callbacks, which only log it.
 */
package com.unicom.wounipay_second_sms_confirm;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.com.elrotor.bbs4android.R;

import com.unicom.wounipaysms.delegate.RequestDelegate;
import com.unicom.wounipaysms.duandai.WoUniPay;

import java.util.Date;

import unnamed.AppConfig;
import unnamed.BitmapDrawables;
import unnamed.DateFormatUtil;

public class MainActivity extends Activity implements RequestDelegate{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_topiclist);
		// 借用布局中的两个按钮作为订购按钮
		Button withView = (Button) findViewById(R.id.forum_topiclist_btn_all);
		withView.setText("有界面订购");
		withView.setOnClickListener(this::withViewOrder);
		Button noView = (Button) findViewById(R.id.forum_topiclist_btn_top);
		noView.setText("无界面订购");
		noView.setOnClickListener(this::noViewOrder);
	}

	private void handleOrder(boolean isFullBuy){
		Bundle params = new Bundle();
		params.putString("cpId", BitmapDrawables.getCpId(this));
		params.putString("appId", BitmapDrawables.getAppId(this));
		params.putString("serviceId", "001");
		params.putString("channelId", AppConfig.payChannel);
		// The CP order id is the current date and time formatted by DateFormatUtil, so every tap
		// produces a new id without keeping any counter.
		params.putString("cporderId", DateFormatUtil.formatDateTime(new Date()));
		params.putString("tradeName", "100粒花生");
		params.putString("price", "1");
		params.putString("servicePhone", "4000000000");
		// isFullBuy is the only difference between the two buttons: true from withViewOrder, false
		// from noViewOrder.
		params.putBoolean("showDialog", isFullBuy);
		// The activity itself is the delegate, so the result arrives through requestFailed,
		// requestOrderSuccessed or requestSuccessed below.
		WoUniPay.getInstance(this).pay(params, this);
	}

	public void withViewOrder(View view){
		handleOrder(true);
	}

	public void noViewOrder(View view){
		handleOrder(false);


	}

	@Override
	public void requestFailed(String errCode, String errMsg) {

		Log.d("ffff",errMsg);

	}

	@Override
	public void requestOrderSuccessed() {
		// 可以在此处做订购成功后的操作
		Log.d("ffff","订购成功，进行下一步操作");
	}

	@Override
	public void requestSuccessed(String szSessionId) {
		Log.d("ffff",szSessionId);
	}
}
