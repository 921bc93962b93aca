package com.unicom.wounipaysms.duandai;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.unicom.wounipaysms.bean.NoticeDialogBean;
import com.unicom.wounipaysms.delegate.RequestDelegate;
import com.unicom.wounipaysms.dialog.NoticeDialog;
import com.unicom.wounipaysms.dialog.NoticeDialogListener;

import unnamed.OrderSmsController;

/**
 * Entry of the SMS payment, one for the app, working on the screen that last asked for it. pay
 * starts an order with an OrderSmsController; the order's progress dialog and its result notice
 * are shown here, and closing the result notice tells the order's delegate. Its class also
 * anchors the class-path file vcode/vCode.txt.
 */
public class WoUniPay {
	public static boolean isDebug = false;
	private static WoUniPay instance;

	private Context context;
	private ProgressDialog progressDialog;
	private RequestDelegate delegate;
	private OrderSmsController orderController;

	private WoUniPay() {
	}

	public static synchronized WoUniPay getInstance(Context context) {
		if (instance == null) {
			instance = new WoUniPay();
		}
		if (instance.context != context) {
			// a progress dialog belongs to the screen that showed it
			instance.progressDialog = null;
			instance.context = context;
		}
		return instance;
	}

	/**
	 * Starts an order with the fields OrderSmsController reads from params ("tradeName", "price",
	 * "servicePhone", "cpId", "appId", "serviceId", "showDialog" ...). The delegate hears of it.
	 */
	public void pay(Bundle params, RequestDelegate delegate) {
		this.delegate = delegate;
		orderController = new OrderSmsController(params, delegate, context);
	}

	/**
	 * The controller of the order pay started last.
	 */
	public OrderSmsController getOrderController() {
		return orderController;
	}

	public void showProgressDialog(String message) {
		dismissProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	/**
	 * May be called from any thread: off the main thread it is done there.
	 */
	public void dismissProgressDialog() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					dismissProgressDialog();
				}
			});
			return;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Shows the order's result. Its button, or closing it otherwise, tells the delegate:
	 * requestOrderSuccessed when paid, else requestFailed with the code and message.
	 */
	public void showOrderBackNoticeDialog(final boolean issuccess, final int code,
			String subject, final String message) {
		dismissProgressDialog();
		final RequestDelegate orderDelegate = delegate;
		final NoticeDialogListener listener = new NoticeDialogListener() {
			@Override
			public void onClick(int which) {
				if (issuccess) {
					orderDelegate.requestOrderSuccessed();
				} else {
					orderDelegate.requestFailed(String.valueOf(code), message);
				}
			}
		};
		NoticeDialog dialog = new NoticeDialog(context, new NoticeDialogBean(0, issuccess,
				subject), listener);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				listener.onClick(-1);
			}
		});
		dialog.show();
	}
}
