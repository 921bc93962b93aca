/*
 * Holds process-wide configuration and session state as static fields. These include service
 * endpoint URLs, channel and area codes, default credentials and timeouts, plus per-user values
 * such as user, session, device and phone identifiers that other code writes and reads through
 * paired static setters and getters. Nothing here is persisted, so every value returns to its
 * initializer when the process restarts. getAppVersion asks the PackageManager for the installed
 * version, and getPortNumbers hands out the one shared map built by SmsPortMap.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;

public class AppConfig {

    /**
     * Each service URL ends in '?', so callers can append query parameters directly without adding
     * a separator.
     */
    public static String mainServiceUrl = "http://client.bookstore.example:6106/appstore_agent/unistore/servicedata.do?";//主接口地址
    public static String verifyCodeUrl = "http://client.bookstore.example:6106/appstore_agent/getverifycode.do?"; //获取验证码地址
    public static String passwordUrl = "http://client.bookstore.example:6106/appstore_agent/getpassword.do?";//获取初始口令
    public static String backupServiceUrl1 = "http://203.0.113.10:9008/servicedata.do?";
    public static String backupServiceUrl2 = "http://203.0.113.11:9098/servicedata.do?";
    public static String payServiceUrl = "http://pay.bookstore.example:9055/servicedata.do?";
    public static String backupServiceUrl3 = "http://203.0.113.12:8089/servicedata.do?";
    public static String websiteUrl = "http://www.bookstore.example/";
    //商店接入码
    public static String payChannel = "3";
    /**
     * Both timeouts start at 0 and are plain mutable statics, so any code that changes them
     * affects every later reader.
     */
    public static int connectTimeout = 0;
    public static int readTimeout = 0;

    public static String testServiceUrl = "http://10.118.15.19:8088/servicedata.do?";

    /**
     * Returns the fixed constant, not defaultPassword, so it still yields the original value after
     * defaultPassword has been reassigned.
     */
    public static String getFallbackPassword() {
        return fallbackPassword;
    }

    private static final String fallbackPassword = "123456";//默认口令
    /**
     * Starts as a copy of the fallback constant but is public and mutable, unlike
     * fallbackPassword.
     */
    public static String defaultPassword = fallbackPassword;//默认口令
    public static String areaCode = "001";//区域编码
    /**
     * Built once at class load and shared by every caller of getPortNumbers.
     */
    private static HashMap<String, String> portNumbers = new SmsPortMap();

    /**
     * Looks up the version name of this app's own package; flags 0 requests no extra package
     * details.
     */
    public static final String getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();

        String packageName = context.getPackageName();
        // Kept as the result when the package lookup throws NameNotFoundException, because the
        // catch block leaves version untouched.
        String version = "1.0.0";
        PackageInfo info;
        try {
            info = packageManager.getPackageInfo(packageName, 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;

    }


    /**
     * Public mutable default send port, separate from the per-code ports held in portNumbers.
     */
    public static String smsSendPort = "100000000000";

    /**
     * Session and user state starts as empty strings, false or 0 until the matching setter is
     * called.
     */
    private static String userId = "";
    private static String sessionId = "";
    private static String channelCode = "";
    private static String deviceId = "";
    private static boolean loggedIn = false;
    private static String phoneNumber = "";
    private static String productId = "";
    private static String cityCode = "";
    /**
     * Unlike the other identifiers, msisdn starts as a fixed all-zero placeholder rather than an
     * empty string.
     */
    private static String msisdn = "00000000000";
    private static String sessionKey = "";
    private static String imsi = "";
    private static String versionName = "";
    private static long lastSyncTime = 0;
    private static String pendingOrderId = "";

    public static void setLastSyncTime(long time) {
        AppConfig.lastSyncTime = time;
    }

    public static void setVersionName(String versionName) {
        AppConfig.versionName = versionName;
    }

    public static void setLoggedIn(boolean loggedIn) {
        AppConfig.loggedIn = loggedIn;
    }

    public static long getLastSyncTime() {
        return lastSyncTime;
    }

    public static void setImsi(String imsi) {
        AppConfig.imsi = imsi;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static void setSessionKey(String sessionKey) {
        AppConfig.sessionKey = sessionKey;
    }

    public static String getImsi() {
        return imsi;
    }

    public static void setMsisdn(String msisdn) {
        AppConfig.msisdn = msisdn;
    }

    public static String getSessionKey() {
        return sessionKey;
    }

    public static void setChannelCode(String channelCode) {
        AppConfig.channelCode = channelCode;
    }

    public static String getMsisdn() {
        return msisdn;
    }

    public static void setCityCode(String cityCode) {
        AppConfig.cityCode = cityCode;
    }

    public static String getChannelCode() {
        return channelCode;
    }

    public static void setPhoneNumber(String phoneNumber) {
        AppConfig.phoneNumber = phoneNumber;
    }

    public static String getCityCode() {
        return cityCode;
    }

    public static void setPendingOrderId(String pendingOrderId) {
        AppConfig.pendingOrderId = pendingOrderId;
    }

    public static String getPhoneNumber() {
        return phoneNumber;
    }

    public static void setProductId(String productId) {
        AppConfig.productId = productId;
    }

    public static String getPendingOrderId() {
        return pendingOrderId;
    }

    public static void setSessionId(String sessionId) {
        AppConfig.sessionId = sessionId;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void setUserId(String userId) {
        AppConfig.userId = userId;
    }

    public static String getProductId() {
        return productId;
    }

    public static void setDeviceId(String deviceId) {
        AppConfig.deviceId = deviceId;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    /**
     * Returns the shared map itself, not a copy, so a caller's put or remove changes what every
     * later caller sees.
     */
    public static HashMap<String, String> getPortNumbers() {

        return AppConfig.portNumbers;
    }
}
