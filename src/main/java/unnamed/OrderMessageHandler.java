/*
 * Dispatches messages on the looper it is given, turning them into WoUniPay dialogs for the
 * controller's context. Message 0 shows the order result notice and message 1 shows a progress
 * dialog; any other value is ignored.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.unicom.wounipaysms.duandai.WoUniPay;

class OrderMessageHandler extends Handler {
	final OrderSmsController owner;

	OrderMessageHandler(OrderSmsController controller, Looper looper) {
		super(looper);
		owner = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bundle bundle = msg.getData();
		switch (msg.what) {
		case 0:
			// Missing keys fall back to the Bundle defaults: false for issuccess and 0 for code.
			boolean issuccess = bundle.getBoolean("issuccess");
			int code = bundle.getInt("code");
			String reason = bundle.getString("subject");
			String message = bundle.getString("message");
			WoUniPay.getInstance(owner.context).showOrderBackNoticeDialog(
					issuccess, code, reason, message);
			break;
		case 1:
			String disMessage = bundle.getString("message");
			WoUniPay.getInstance(owner.context).showProgressDialog(disMessage);
			break;
		}
	}
}
