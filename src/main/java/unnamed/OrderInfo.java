/*
 * Holds one SMS order's values as strings plus the showDialog flag, and copies them in and out
 * unchanged. getItemDesc and getFee are the only derived readers. key and cpCustom have setters
 * but no getters, so nothing in this class reads them back.
 */
package unnamed;

/**
 * One SMS order as OrderSmsController builds it. SmsSender sends it and SecondConfirmSMSDialog
 * shows it; the price is in yuan.
 */
public class OrderInfo {
	private String verifyType;
	private String key;
	private String command;
	private String feeType;
	private String cpId;
	private String serviceId;
	private String channelId;
	private String appId;
	private String myId;
	private String orderTime;
	private String cpCustom;
	private String cpOrderId;
	private String type;
	/**
	 * Used as the verify code when the order runs without the confirm dialog, since SmsSender then
	 * submits this value at once.
	 */
	private String verifyCode;
	/**
	 * Sent as the last field of the order SMS, and also the key SmsSender uses to look up the SMS
	 * port in AppConfig.
	 */
	private String verifyCodeKey;
	private String tradeName;
	/**
	 * When true, SmsSender shows SecondConfirmSMSDialog after the order SMS is sent; when false it
	 * submits verifyCode directly.
	 */
	private boolean showDialog;
	/**
	 * The amount in yuan as text. It goes into the order SMS exactly as stored.
	 */
	private String price;
	private String servicePhone;

	/**
	 * 商品描述：交易名称
	 */
	public String getItemDesc() {
		// Returns the same value as getTradeName.
		return tradeName;
	}

	/**
	 * 支付话费，如 "2元"
	 */
	public String getFee() {
		// This is plain concatenation with no parsing: a price of "2" gives "2元", and a price
		// never set gives "null元".
		return price + "元";
	}

	public String getVerifyType() {
		return verifyType;
	}

	public void setVerifyType(String verifyType) {
		this.verifyType = verifyType;
	}

	/**
	 * Nothing reads this field back after it is stored, because the class has no getter for it.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getFeeType() {
		return feeType;
	}

	public void setFeeType(String feeType) {
		this.feeType = feeType;
	}

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getMyId() {
		return myId;
	}

	public void setMyId(String myId) {
		this.myId = myId;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	/**
	 * Like key, cpCustom is stored only, because no getter reads it.
	 */
	public void setCpCustom(String cpCustom) {
		this.cpCustom = cpCustom;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public String getVerifyCodeKey() {
		return verifyCodeKey;
	}

	public void setVerifyCodeKey(String verifyCodeKey) {
		this.verifyCodeKey = verifyCodeKey;
	}

	public String getTradeName() {
		return tradeName;
	}

	public void setTradeName(String tradeName) {
		this.tradeName = tradeName;
	}

	public boolean isShowDialog() {
		return showDialog;
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getServicePhone() {
		return servicePhone;
	}

	public void setServicePhone(String servicePhone) {
		this.servicePhone = servicePhone;
	}
}
