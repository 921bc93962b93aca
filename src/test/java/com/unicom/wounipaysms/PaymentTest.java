/*
 * Tests the SMS payment flow: buying peanuts on the forum's buy screen, the order controller's
 * refusals, the query for the verify type, and the payment sample screen. No real operator
 * answers, so answerLastSms plays that part. It takes the PendingIntent of the last SMS sent
 * through the shadow SmsManager and broadcasts it with a chosen result code. A typical purchase
 * goes through buy, which clicks pay and answers the order SMS so that the second-confirmation
 * dialog opens. confirmCode then types the code that codeFor looks up for that order and confirms
 * it. clickNotice dismisses the notice dialog that reports the result. Outcomes are read from the
 * delegate's results list, from the "payCount7" preference, and from the payment logs the forum
 * server records.
 */
package com.unicom.wounipaysms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import cn.com.elrotor.bbs4android.R;
import cn.com.elrotor.bbs4android.SysAccountActivity;
import cn.com.elrotor.bbs4android.UserRegisterActivity;
import cn.com.elrotor.bbs4android.WounipayActivity;
import com.unicom.wounipay_second_sms_confirm.MainActivity;
import com.unicom.wounipaysms.delegate.RequestDelegate;
import com.unicom.wounipaysms.dialog.NoticeDialog;
import com.unicom.wounipaysms.dialog.SecondConfirmSMSDialog;
import com.unicom.wounipaysms.duandai.WoUniPay;
import standin.ForumServer;
import unnamed.AppConfig;
import unnamed.BitmapDrawables;
import unnamed.OrderSmsController;

/**
 * Buying peanuts (WounipayActivity), the SMS order's rules, the verify-type query and the payment
 * sample screen. The operator is not rebuilt: a test answers an SMS's sent result itself.
 */
@RunWith(cn.com.elrotor.bbs4android.AppTestRunner.class)
public class PaymentTest {
	/**
	 * Collects, in arrival order, each error code the delegate reports, plus "paid" for a
	 * successful order. Session successes are not recorded.
	 */
	private final List<String> results = new ArrayList<String>();
	private final RequestDelegate delegate = new RequestDelegate() {
		@Override
		public void requestFailed(String errCode, String errMsg) {
			results.add(errCode);
		}

		@Override
		public void requestOrderSuccessed() {
			results.add("paid");
		}

		@Override
		public void requestSuccessed(String sessionId) {
		}
	};
	private MainActivity sample;

	@Before
	public void setUp() {
		// Sends the backup service requests to a local port, so the verify-type query is answered
		// locally.
		AppConfig.backupServiceUrl2 = "http://127.0.0.1:9098/servicedata.do?";
		// Clears the last SMS so that lastSms() stays null until this test sends one, which the
		// refusal test relies on.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// The sample screen is the context that pay hands to WoUniPay.getInstance.
		sample = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void registeredUserSeesThePaidPeanutsOnTheAccountScreen() {
		// A fresh seed means the new user name is not taken yet and the payment log list starts
		// empty, which awaitLog(0) relies on.
		ForumServer.reset();
		UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.user_register_username)).setText("买花生的人");
		((EditText) register.findViewById(R.id.user_register_password)).setText("pass1234");
		((EditText) register.findViewById(R.id.user_register_email)).setText("buyer@forum.example");
		register.findViewById(R.id.register_submit).performClick();
		await(register::isFinishing);
		ActivityController<SysAccountActivity> account = Robolectric.buildActivity(SysAccountActivity.class).setup();
		TextView info = (TextView) account.get().findViewById(R.id.account_info);
		// The new account starts with 0 peanuts.
		await(() -> info.getText().toString().startsWith("花生:0 粒"));

		account.get().findViewById(R.id.account_btn_buy).performClick();
		// The buy button's started intent carries this account, so the purchase is credited to the
		// new user.
		confirmCode(buy(shadowOf(account.get()).getNextStartedActivity()));
		// Answers the confirmation SMS that confirmCode sent.
		answerLastSms(Activity.RESULT_OK);
		clickNotice();
		// Pausing and resuming makes the account screen read the balance again, which should now
		// show 100.
		account.pause().resume();
		assertTrue(info.getText().toString().startsWith("花生:100 粒"));
		// The first log since the reset is this purchase; status "0" marks it as paid.
		Map<String, String> log = awaitLog(0);
		assertEquals("0", log.get("UnicomStatus"));
		assertEquals("买花生的人", log.get("username"));
		assertEquals("100", log.get("payCount"));
		assertEquals("86000123", log.get("cpId"));
	}

	@Test
	public void unansweredOrderStaysUnpaid() {
		String orderSms = buy();
		confirmCode(orderSms);
		// The confirmation SMS ends with "#" and the looked-up code. It is never answered, so no
		// notice appears and the preference count stays 0.
		assertTrue(lastSms().getText().endsWith("#" + codeFor(orderSms)));
		assertFalse(ShadowDialog.getLatestDialog() instanceof NoticeDialog);
		assertEquals(0, payCount());
	}

	@Test
	public void cancelledOrderShowsTheReasonAndIsReportedAsFailed() {
		// Counts the logs first, so awaitLog waits for the log of this cancellation rather than an
		// older one.
		int logs = ForumServer.getUnicomLogs().size();
		buy();
		// Clicks the first button with empty text in the confirmation dialog, which cancels the
		// order.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, "")
				.performClick();
		clickNotice();
		assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());
		// The cancellation is logged with status "2239", and the toast shows the cancel reason.
		assertEquals("2239", awaitLog(logs).get("UnicomStatus"));
		assertEquals(0, payCount());
	}

	@Test
	public void controllerRefusesIncompleteOrdersAndEarlyVerifyCodes() {
		// Removing each required field in turn gives three orders that must be refused. The verify
		// code submitted after each one must be refused too.
		for (String field : new String[] { "servicePhone", "price", "tradeName" }) {
			Bundle params = order("1");
			params.remove(field);
			pay(params).submitVerifyCode("583021");
		}
		// None of the refused orders sent an SMS.
		assertNull(lastSms());
		OrderSmsController order = pay(order("1"));
		order.submitVerifyCode(" ");
		order.submitVerifyCode("000000"); // a wrong code is refused and uses up the order SMS
		order.submitVerifyCode("000000");
		// The codes arrive in call order. 2238 follows each of 2235, 2234 and 2233 from the three
		// incomplete orders. Then 9982, 9982 and 2236 come from the three codes submitted on the
		// complete order.
		assertEquals(Arrays.asList("2235", "2238", "2234", "2238", "2233", "2238", "9982", "9982", "2236"),
				results);
	}

	@Test
	public void verifyTypeQueryStartsTheOrderOrReportsTheRefusal() {
		Bundle known = order("2");
		known.putString("phonenum", "18600000001");
		OrderSmsController order = pay(known);
		// The query runs in the background; the order SMS goes out only after it is answered.
		await(() -> lastSms() != null);
		order.submitVerifyCode(" "); // verify type 1 fills in the order's own code
		assertTrue(lastSms().getText().startsWith("#1001"));
		assertEquals(0, results.size());

		Bundle unknown = order("2");
		unknown.putString("phonenum", "18699999999");
		pay(unknown);
		await(() -> !results.isEmpty());
		// The number the service does not know is refused with the single code "10001", and no SMS
		// is waited for.
		assertEquals(Arrays.asList("10001"), results);
	}

	@Test
	public void sampleScreenOrdersWithAndWithoutTheConfirmDialog() {
		find(sample.getWindow().getDecorView(), Button.class, "无界面订购").performClick();
		// Reads the SMS text before answering it, because answering may send the code SMS and
		// change lastSms().
		String orderSms = lastSms().getText();
		answerLastSms(Activity.RESULT_OK);
		// without the dialog the order's own code goes out at once
		assertTrue(lastSms().getText().endsWith("#" + codeFor(orderSms)));
		// Without the dialog, no SecondConfirmSMSDialog may be opened.
		assertFalse(ShadowDialog.getLatestDialog() instanceof SecondConfirmSMSDialog);

		find(sample.getWindow().getDecorView(), Button.class, "有界面订购").performClick();
		answerLastSms(Activity.RESULT_OK);
		assertTrue(ShadowDialog.getLatestDialog() instanceof SecondConfirmSMSDialog);
	}

	/** Pays the first pack on the buy screen of user 7's account and answers its order SMS as sent. */
	private String buy() {
		// Account "7" makes payCount read the preference key "payCount7".
		return buy(new Intent().putExtra("uid", "7"));
	}

	/** Pays the buy screen's first pack and answers its order SMS as sent; returns that SMS. */
	private String buy(Intent account) {
		WounipayActivity activity = Robolectric.buildActivity(WounipayActivity.class, account).setup().get();
		activity.findViewById(R.id.btn_pay).performClick();
		// The text is captured before the answer so that the order SMS, not a later one, is
		// returned for codeFor.
		String orderSms = lastSms().getText();
		answerLastSms(Activity.RESULT_OK);
		assertTrue(ShadowDialog.getLatestDialog() instanceof SecondConfirmSMSDialog);
		return orderSms;
	}

	/** Types the code the operator gives for the order and confirms it. */
	private void confirmCode(String orderSms) {
		View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// A null text matches the first EditText in the dialog whatever it holds.
		find(confirm, EditText.class, null).setText(codeFor(orderSms));
		find(confirm, Button.class, "确认话费支付").performClick();
		// Idling lets the confirm click's SMS and any posted work run before the caller answers or
		// inspects it.
		idle();
	}

	/** The order SMS ends with the key of its verify code in vCode.txt. */
	private static String codeFor(String orderSms) {
		// Looks up the text after the last '#' as a key in vcode/vCode.txt, loaded next to
		// WoUniPay. For an SMS ending in "#k" the key is "k". With no '#', lastIndexOf gives -1
		// and the whole text becomes the key.
		return BitmapDrawables.loadPropertiesFromResource(WoUniPay.class, "vcode/vCode.txt")
				.get(orderSms.substring(orderSms.lastIndexOf('#') + 1));
	}

	private void clickNotice() {
		// Idles first, because the notice dialog is posted after the SMS result is handled.
		idle();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice instanceof NoticeDialog);
		find(notice.getWindow().getDecorView(), Button.class, "确认").performClick();
		idle();
	}

	/** What the operator's network does with the last SMS's sent PendingIntent. */
	private static void answerLastSms(int resultCode) {
		// Needs an SMS to have been sent; with none, lastSms() is null and this line throws. The
		// saved intent is the one the PendingIntent would deliver.
		Intent sent = shadowOf(lastSms().getSentIntent()).getSavedIntent();
		// An ordered broadcast carries the given result code, the way SmsManager reports a sent
		// result to the receiver through getResultCode.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(sent, null, null, null,
				resultCode, null, null);
		idle();
	}

	private OrderSmsController pay(Bundle params) {
		WoUniPay pay = WoUniPay.getInstance(sample);
		pay.pay(params, delegate);
		// The controller of the order just started is returned, so a test can submit verify codes
		// to it.
		return pay.getOrderController();
	}

	/**
	 * A complete order for 100 peanuts at price "1"; tests remove fields or add "phonenum" to vary
	 * it.
	 */
	private static Bundle order(String command) {
		Bundle params = new Bundle();
		params.putString("command", command);
		params.putString("serviceId", "001");
		params.putString("tradeName", "100粒花生");
		params.putString("price", "1");
		params.putString("servicePhone", "4000000000");
		return params;
	}

	private static int payCount() {
		return RuntimeEnvironment.getApplication()
				.getSharedPreferences("payUserId", Context.MODE_PRIVATE).getInt("payCount7", 0);
	}

	private static Map<String, String> awaitLog(int before) {
		// Waits until the log list grows past the earlier size, then returns the newest entry.
		await(() -> ForumServer.getUnicomLogs().size() > before);
		List<Map<String, String>> logs = ForumServer.getUnicomLogs();
		return logs.get(logs.size() - 1);
	}

	private static ShadowSmsManager.TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/**
	 * Searches the view tree depth-first, checking a view before its children, and returns the
	 * first view of the given type whose text equals text. A null text accepts any text. The
	 * result is null when nothing matches, and callers then fail with a NullPointerException.
	 */
	private static <T extends TextView> T find(View view, Class<T> type, String text) {
		if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void await(BooleanSupplier condition) {
		// Up to 100 rounds of 50 ms, about five seconds. The condition is tested before each
		// sleep, and one last time by the assert.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
