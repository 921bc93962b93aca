package com.unicom.wounipay_second_sms_confirm;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.com.elrotor.bbs4android.R;

import com.unicom.wounipaysms.delegate.RequestDelegate;

public class MainActivity extends Activity implements RequestDelegate{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_topiclist);
	}

	/**
	 * isFullBuy is true from withViewOrder and false from noViewOrder.
	 */
	private void handleOrder(boolean isFullBuy){

	}

	/**
	 * The single View parameter fits the android:onClick handler signature for layout XML.
	 */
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
