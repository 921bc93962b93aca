/*
 * Runs one SMS order from a Bundle of parameters; feetype and command default to "1" when they are
 * blank. For command "2" with a valid phone number, the constructor first queries the verification
 * type, and VerifyTypeSuccessTask later sets verifyType and calls startOrder. In every other case
 * the order starts at once with verifyType "2". startOrder validates the order, sends the order
 * SMS and sets orderSent. submitVerifyCode must follow that step, and it sends at most one
 * verification SMS for each order SMS.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.unicom.wounipaysms.bean.QueryConsumeReq;
import com.unicom.wounipaysms.delegate.RequestDelegate;
import com.unicom.wounipaysms.duandai.WoUniPay;

import java.util.Date;
import java.util.HashMap;

public class OrderSmsController {

	SmsSender smsSender;

	/**
	 * Static and shared by every instance, so each new controller reloads it from vcode/vCode.txt;
	 * command "1" orders draw their codes from it.
	 */
	private static HashMap<String, String> verifyCodeMap;

	private Bundle params;

	Handler mHandler;
	private String command = "1";
	private String feeType = "1";

	private OrderInfo orderInfo;

	/**
	 * Cleared by the first submitVerifyCode call that gets past the smsSender check, even when a
	 * command "1" code does not match, so the next attempt reports 2236.
	 */
	private boolean orderSent;
	Context context;

	RequestDelegate delegate;
	private String tip = "";
	private String extraInfo = "";

	/**
	 * Holds "1", "2" or another server value; it picks the order type and the verify code in
	 * buildOrderInfo.
	 */
	String verifyType = "2";

	public OrderSmsController(Bundle params, RequestDelegate delegate,
			Context context) {
		this.context = context;
		this.delegate = delegate;
		this.params = params;
		verifyCodeMap = BitmapDrawables
				.loadPropertiesFromResource(WoUniPay.getInstance(this.context).getClass(),
						"vcode/vCode.txt");
		initHandler();
		feeType = params.getString("feetype");
		command = params.getString("command");
		if(TextUtils.isEmpty(feeType)){
			feeType = "1";
		}
		if(TextUtils.isEmpty(command)){
			command = "1";
		}
		
		// Example: command "2" with a phonenum that passes isPhoneNumber defers the order until
		// the query answers; command "2" with an empty phonenum orders at once using verifyType
		// "2".
		if (TextUtils.equals("2", command)) {
			String phonenum = params.getString("phonenum");
			if (TextUtils.isEmpty(phonenum)
					|| (!BitmapDrawables.isPhoneNumber(phonenum))) {
				verifyType = "2";
				startOrder();
			} else {
				queryVerifyType();
			}
		}else {
			verifyType = "2";
			startOrder();
		}
		
	}

	private void queryVerifyType() {
		new ConsumeQueryRequester(buildQueryRequest(params),
				new VerifyTypeCallback(this), context).send();
	}

	private QueryConsumeReq buildQueryRequest(Bundle bundle) {
		QueryConsumeReq request = new QueryConsumeReq();
		// Reads the params field, which is the same Bundle that the only call passes in as the
		// argument.
		request.setfullCpId(params.getString("fullCpId"));
		request.setServiceId("");
		request.setPhonenum(params.getString("phonenum"));
		request.setKey(params.getString("key"));
		return request;
	}

	public static final String getSubscriberId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String s = tm.getSubscriberId();
		// A missing subscriber id becomes an empty string, so callers never receive null.
		if (s == null)
			s = "";
		return s;
	}

	/**
	 * verifyCode must not be null because it is trimmed on every path.
	 */
	public void submitVerifyCode(String verifyCode) {
		if (TextUtils.equals("2", command) && TextUtils.equals("1", verifyType)) {
			// 验证码自动验证
			if (TextUtils.isEmpty(verifyCode.trim()) && orderInfo != null) {
				verifyCode = orderInfo.getVerifyCode();
			}
		} else {
			if (TextUtils.isEmpty(verifyCode.trim())) {
				delegate.requestFailed("9982", "验证码为空！");
				return;
			}
		}

		// smsSender is set only when startOrder passes validation, so it stays null if validation
		// failed or the verification-type query is still pending.
		if (smsSender == null) {
			if (delegate != null) {
				delegate.requestFailed("2238", "验证短信发送异常");
			}
			return;
		} else {
			if (orderSent) {
				orderSent = false;
				if (TextUtils.equals("1", command)) {
					// For command "1", the verify SMS is sent only when the trimmed input equals
					// the order's code; any other input reports 9982.
					if (TextUtils.equals(verifyCode.trim(),
							orderInfo.getVerifyCode())) {
						smsSender.sendVerifySms(verifyCode.trim());
					} else {
						delegate.requestFailed("9982", "输入的验证码有误");
					}
				} else {
					// Command "2" sends the code as given; the operator checks it.
					smsSender.sendVerifySms(verifyCode.trim());
				}
			} else {
				if (delegate != null) {
					delegate.requestFailed("2236", "订购短信尚未发送，不能发送验证短信");
				}
				return;
			}
		}
	}

	private OrderInfo buildOrderInfo(Bundle bundle) {
		OrderInfo orderInfo = new OrderInfo();
		orderInfo.setVerifyType(verifyType);
		orderInfo.setKey(bundle.getString("key"));
		orderInfo.setCommand(command);
		orderInfo.setFeeType(feeType);
		orderInfo.setCpId(bundle.getString("cpId"));
		orderInfo.setServiceId(bundle.getString("serviceId"));
		orderInfo.setChannelId(bundle.getString("channelId"));
		orderInfo.setAppId(bundle.getString("appId"));
		orderInfo.setMyId(bundle.getString("myId"));
		orderInfo.setOrderTime(DateFormatUtil.formatTime(new Date()));
		orderInfo.setCpCustom(bundle.getString("cpcustom"));
		orderInfo.setCpOrderId(bundle.getString("cporderId"));

		// With command "2" and verifyType "1", the code is type + serviceId + orderTime; for
		// example, serviceId "90" and orderTime "X" give "190X". Verify type "2" yields type "2"
		// and any other value yields type "3", both with an empty code.
		if (TextUtils.equals("2", command)) {
			orderInfo.setType("1");
			if (TextUtils.equals("1", verifyType)) {
				orderInfo.setVerifyCode(orderInfo.getType()
						+ orderInfo.getServiceId() + orderInfo.getOrderTime());
			} else if (TextUtils.equals("2", verifyType)) {
				orderInfo.setType("2");
				orderInfo.setVerifyCode("");
			} else {
				orderInfo.setType("3");
				orderInfo.setVerifyCode("");
			}
		} else {
			// Orders other than command "2" pick a random entry from verifyCodeMap, storing both
			// its key and its value as the expected code.
			orderInfo.setType("2");
			String verifyCodeKey = BitmapDrawables.randomKey(verifyCodeMap);
			orderInfo.setVerifyCodeKey(verifyCodeKey);
			orderInfo.setVerifyCode(verifyCodeMap.get(verifyCodeKey));
			if (WoUniPay.isDebug)
				Log.d("getMsg", "verifyCodeKey is " + verifyCodeKey);
		}
		orderInfo.setTradeName(bundle.getString("tradeName"));
		// showDialog defaults to true when the Bundle lacks it.
		orderInfo.setShowDialog(bundle.getBoolean("showDialog", true));
		orderInfo.setPrice(bundle.getString("price"));
		orderInfo.setServicePhone(bundle.getString("servicePhone"));
		orderInfo.setKey(bundle.getString("key"));
		return orderInfo;
	}

	private void initHandler() {
		mHandler = new OrderMessageHandler(this, context
				.getMainLooper());
	}

	private void notUnicomCardFailed() {
		delegate.requestFailed("9992", "非联通的卡，请换另外的支付方式");
	}

	/**
	 * Called from the constructor or from VerifyTypeSuccessTask, and it replaces orderInfo each
	 * time. The checks run in the order servicePhone, price, tradeName, and only the first missing
	 * field is reported.
	 */
	protected void startOrder() {
		orderInfo = buildOrderInfo(params);

		if (TextUtils.isEmpty(orderInfo.getServicePhone())) {
			delegate.requestFailed("2235", "未填入客服电话");
		} else if (TextUtils.isEmpty(orderInfo.getPrice())) {
			delegate.requestFailed("2234", "未填入产品价格");
		} else if (TextUtils.isEmpty(orderInfo.getTradeName())) {
			delegate.requestFailed("2233", "未填入交易名称");
		} else {
			smsSender = new SmsSender(context, orderInfo, delegate);
			smsSender.sendOrderSms();
			orderSent = true;
			WoUniPay.getInstance(context).showProgressDialog("正在订购，请稍候...");
		}
	}
}
