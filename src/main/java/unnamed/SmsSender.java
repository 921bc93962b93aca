package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.unicom.wounipaysms.delegate.RequestDelegate;
import com.unicom.wounipaysms.dialog.SecondConfirmSMSDialog;
import com.unicom.wounipaysms.duandai.WoUniPay;

/**
 * Sends the two SMS of one order through SmsManager and follows their sent results.
 * <p>
 * The order SMS carries the order's fields, "#" between them, the verify code key last. When it
 * is sent, SecondConfirmSMSDialog asks for the verify code (confirm hands it to
 * OrderSmsController.submitVerifyCode, cancel ends the order as failed); an order without the
 * dialog submits its own code at once. The verify SMS carries the order id and the code; its sent
 * result is the operator's answer and ends the order, paid or failed, through OrderMessageHandler,
 * whose notice dialog then tells the delegate. Nothing else ends an order as paid.
 * <p>
 * Both SMS go to the port AppConfig gives for the order's verify code key, else to
 * AppConfig.smsSendPort.
 */
public class SmsSender {
	private static final String ACTION_SENT = "unnamed.SmsSender.SENT.";
	private static int sentCount = 0;

	private final Context context;
	private final OrderInfo orderInfo;
	private OrderSmsController owner;

	/**
	 * The delegate argument is not kept: the notice dialog that ends the order tells it.
	 */
	public SmsSender(Context context, OrderInfo orderInfo, RequestDelegate delegate) {
		this.context = context;
		this.orderInfo = orderInfo;
	}

	public void sendOrderSms() {
		send(join(orderInfo.getCommand(), orderInfo.getType(),
				orderInfo.getFeeType(), orderInfo.getCpId(),
				orderInfo.getAppId(), orderInfo.getServiceId(),
				orderInfo.getChannelId(), orderInfo.getMyId(),
				orderInfo.getCpOrderId(), orderInfo.getPrice(),
				orderInfo.getOrderTime(), orderInfo.getVerifyCodeKey()),
				new BroadcastReceiver() {
					@Override
					public void onReceive(Context c, Intent intent) {
						context.getApplicationContext().unregisterReceiver(this);
						orderSmsSent(getResultCode() == Activity.RESULT_OK);
					}
				});
	}

	public void sendVerifySms(String verifyCode) {
		Bundle data = new Bundle();
		data.putString("message", "正在验证，请稍候...");
		post(1, data);
		send(join(orderInfo.getCpOrderId(), verifyCode), new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				context.getApplicationContext().unregisterReceiver(this);
				if (getResultCode() == Activity.RESULT_OK) {
					endOrder(true, 0, "订购成功");
				} else {
					endOrder(false, 2238, "验证短信发送异常");
				}
			}
		});
	}

	private void orderSmsSent(boolean sent) {
		// A newer order has replaced this one: its results are no longer followed.
		if (owner() == null) {
			return;
		}
		WoUniPay.getInstance(context).dismissProgressDialog();
		if (!sent) {
			endOrder(false, 2237, "订购短信发送失败");
		} else if (orderInfo.isShowDialog()) {
			SecondConfirmSMSDialog dialog = new SecondConfirmSMSDialog(context, orderInfo);
			dialog.setSecondConfirmListener(new SecondConfirmSMSDialog.SecondConfirmListener() {
				@Override
				public void confirm(String verifyCode) {
					owner.submitVerifyCode(verifyCode);
				}

				@Override
				public void cancel() {
					endOrder(false, 2239, "用户取消支付");
				}
			});
			dialog.show();
		} else {
			owner.submitVerifyCode(orderInfo.getVerifyCode());
		}
	}

	/**
	 * The controller WoUniPay started for this order, or null once another order has replaced it.
	 */
	private OrderSmsController owner() {
		if (owner == null) {
			OrderSmsController current = WoUniPay.getInstance(context).getOrderController();
			if (current != null && current.smsSender == this) {
				owner = current;
			}
		}
		return owner;
	}

	private void endOrder(boolean issuccess, int code, String message) {
		Bundle data = new Bundle();
		data.putBoolean("issuccess", issuccess);
		data.putInt("code", code);
		data.putString("subject", orderInfo.getTradeName());
		data.putString("message", message);
		post(0, data);
	}

	private void post(int what, Bundle data) {
		Message msg = owner().mHandler.obtainMessage(what);
		msg.setData(data);
		msg.sendToTarget();
	}

	private void send(String text, BroadcastReceiver sentReceiver) {
		Context app = context.getApplicationContext();
		String action = ACTION_SENT + (++sentCount);
		app.registerReceiver(sentReceiver, new IntentFilter(action));
		PendingIntent sentIntent = PendingIntent.getBroadcast(app, 0, new Intent(action), 0);
		String port = AppConfig.getPortNumbers().get(orderInfo.getVerifyCodeKey());
		if (TextUtils.isEmpty(port)) {
			port = AppConfig.smsSendPort;
		}
		SmsManager.getDefault().sendTextMessage(port, null, text, sentIntent, null);
	}

	private static String join(String... fields) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				text.append('#');
			}
			text.append(fields[i] == null ? "" : fields[i]);
		}
		return text.toString();
	}
}
