/*
 * Static helpers for an Android app, in three groups. The first builds GradientDrawable,
 * BitmapDrawable and NinePatchDrawable backgrounds from colors, corner radii, assets or resources.
 * The second reads device, SIM, network and package details through TelephonyManager,
 * ConnectivityManager and PackageManager, and through reflection into hidden platform classes
 * where no public call is used. The third covers small data tasks: whitespace-split key/value
 * loading, MD5 hex digests and SharedPreferences storage. The class keeps no instance state; its
 * shared values are TAG, DEFAULT_RADIUS and the precompiled IP_PATTERN. Several methods chain:
 * getImsi tries getSubscriberIdForSlot for slots 0 and 1 before getSubscriberId3, getUserPrefValue
 * reads through getStringFromPrefs, getCpId and getAppId read getMetaData, and getSimState2 calls
 * getSimStateProperty up to twice.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.NinePatchDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BitmapDrawables {

	/**
	 * Log tag used only by the null-argument warnings in getStringFromPrefs; other methods log
	 * under their own tag or print stack traces.
	 */
	private static final String TAG = "PhoneInfoTools";
	/**
	 * Substituted whenever a radius argument is exactly 0 in the rounded builders and setters;
	 * negative or fractional values pass through unchanged. The value is in pixels, as
	 * setCornerRadii expects.
	 */
	private static final float DEFAULT_RADIUS = 10;

    /**
     * Bitmap to Drawable
     * @param bm
     * @return
     */
	public static Drawable bitmapToDrawable(Bitmap bm){
        // Uses the constructor without Resources, so no target density is taken from the display;
        // the bitmap is wrapped as is.
        BitmapDrawable bd= new BitmapDrawable(bm);
        return bd;
	}

    /**
     * create a roundedrect
     * @param radius the round radius
     * @param color fill color
     * @return GradientDrawable
     */
	public static GradientDrawable createRoundedRect(float radius, int color) {
		float[] outerRadius;
		if (radius == 0){
			radius = DEFAULT_RADIUS;
		}
    	// setCornerRadii takes four (x, y) pairs in the order top-left, top-right, bottom-right,
    	// bottom-left. Here the top corners get radius+2 and the bottom corners get radius.
    	// Example: radius 0 becomes 10, giving top corners of 12 and bottom corners of 10.
    	outerRadius = new float[]{radius+2,radius+2, radius+2,radius+2,
    								radius,radius, radius,radius};
    	// A default GradientDrawable is a rectangle shape, so the radii and the fill are its only
    	// styling.
    	GradientDrawable gd = new GradientDrawable();//创建drawable
    	gd.setCornerRadii(outerRadius);
    	gd.setColor(color);
		return gd;
	}

    /**
     * create a top roundedrect with gradient
     * @param startColor
     * @param endColor
     * @param radius
     * @return GradientDrawable
     */
	public static GradientDrawable createTopRoundedGradient(int startColor, int endColor, float radius) {
		float[] outerRadius;
		if (radius == 0){
			radius = DEFAULT_RADIUS;
		}
    	// Only the two top corners are rounded; the bottom-right and bottom-left pairs are 0, so
    	// the bottom edge stays square.
    	outerRadius = new float[]{radius,radius, radius,radius,
    								0,0, 0,0};
		// TOP_BOTTOM puts startColor at the top edge and endColor at the bottom edge.
		GradientDrawable gd = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
				                                                                      startColor, endColor});
		gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		gd.setCornerRadii(outerRadius);
		return gd;
	}

    /**
     * Create a rounded rect rect with border
     * @param widthStroke
     * @param colorStroke
     * @param radius
     * @param colorFill
     * @return GradientDrawable
     */
	public static GradientDrawable createRoundedStrokedRect(int widthStroke, int colorStroke, float radius, int colorFill){
		float[] outerRadius;
		if (radius == 0){
			radius = DEFAULT_RADIUS;
		}
    	// Uses the same corner layout as createRoundedRect: top corners radius+2, bottom corners
    	// radius.
    	outerRadius = new float[]{radius+2,radius+2, radius+2,radius+2,
    								radius,radius, radius,radius};

    	GradientDrawable gd = new GradientDrawable();//创建drawable
    	gd.setCornerRadii(outerRadius);
    	gd.setColor(colorFill);
    	// The stroke width is in pixels and is drawn along the same rounded outline as the fill.
    	gd.setStroke(widthStroke, colorStroke);
    	return gd;
	}

    /**
     * Create a drawable with Color
     * @param color
     * @return GradientDrawable
     */
	public static GradientDrawable createSolidColorDrawable(int color) {
		// No radii are set, so the result is a square-cornered rectangle of one color.
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(color);
		return gd;
	}

    /**
     * load drawable from assets
     * @param context
     * @param fileName
     * @param srcName
     * @return
     */
	public static Drawable loadDrawableFromAssets(Context context, String fileName, String srcName){
		Drawable drawable = null;
        try {
	        // fileName is a path relative to the assets root; open throws IOException if no such
	        // asset exists.
	        InputStream is = context.getAssets().open(fileName);
	        // An IOException on open is only printed, and this method then returns null.
	        drawable = Drawable.createFromStream(is, srcName);
	        is.close();
        } catch (IOException e) {
	        e.printStackTrace();
        }
		return drawable;
	}

    /**
     * 按名称取得drawable资源
     * @param context
     * @param name
     * @return
     */
	public static Drawable getDrawableByName(Context context, String name) {
		Resources res = context.getResources();
		// getIdentifier returns 0 when no drawable has that name in this package, and
		// getDrawable(0) then throws Resources.NotFoundException to the caller instead of
		// returning null.
		return res.getDrawable(res.getIdentifier(name, "drawable", context.getPackageName()));
	}

    /**
     * LoadNinepatchFromAssets
     * @param ctxt
     * @param fileName
     * @return
     */
	public static NinePatchDrawable loadNinePatchFromAssets(Context ctxt, String fileName) {		NinePatchDrawable ninePatchDrawable = null;		try {			InputStream is = ctxt.getAssets().open(fileName);			Bitmap localBitmap = BitmapFactory.decodeStream(is);			is.close();			byte[] chunk = localBitmap.getNinePatchChunk();
	        // A nine-patch chunk is present only when the asset holds compiled nine-patch data. A
	        // plain PNG, even one with border markers, has no valid chunk, so the method returns
	        // null for it.
	        if (NinePatch.isNinePatchChunk(chunk)) {
	        	// An empty Rect gives the drawable zero padding on all sides.
	        	Rect localRect = new Rect();
	        	ninePatchDrawable = new NinePatchDrawable(localBitmap, chunk, localRect, null);
	        }		} catch (IOException e) {			e.printStackTrace();		}
		// Returns null when the asset is missing or when its bitmap has no nine-patch chunk.
		return ninePatchDrawable;
	}

    /**
     * Bitmap转换为NinePatchDrawable，不是.9图时返回null
     * @param bmp
     * @return
     */
	public static NinePatchDrawable toNinePatchDrawable(Bitmap bmp){
		// This is the same chunk test as loadNinePatchFromAssets but on a bitmap already in
		// memory; bmp must be non-null.
		byte[] chunk = bmp.getNinePatchChunk();
        if (NinePatch.isNinePatchChunk(chunk)){
        	Rect localRect = new Rect();
        	return new NinePatchDrawable(bmp, chunk, localRect, null);
        }
        return null;
	}


    /**
     * 生成随机Key
     *
     * @return
     */
    public static String randomKey(HashMap<String, String> map) {
        // Returns "" for a null or empty map, so callers cannot tell that case apart from a real
        // empty key.
        String key = "";
        if (map != null && map.size() > 0) {
            Set<String> keySet = map.keySet();
            // The keys are copied to an array so that one can be picked by index. A new Random per
            // call gives each key an equal chance; for example, with 3 keys nextInt(3) yields 0, 1
            // or 2.
            String[] keyArr = keySet.toArray(new String[0]);
            Random rand = new Random();
            key = keyArr[rand.nextInt(keyArr.length)];
        }
        return key;
    }

    /**
     * 加载资源文件中的键值对
     *
     * @param fileName
     * @return
     */
    public static HashMap<String, String> loadPropertiesFromResource(
            Class classzz, String fileName) {
        // Always returns a map, never null. It is empty when the resource is missing and partial
        // if reading fails partway.
        HashMap<String, String> map = new HashMap<String, String>();
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader in = null;
        try {
            is = classzz.getResourceAsStream(fileName);
            if (is == null) {
                return map;
            }
            // InputStreamReader without a charset uses the platform default (UTF-8 on Android) to
            // decode the file.
            isr = new InputStreamReader(is);
            in = new BufferedReader(isr);

            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                // Each line is split on runs of whitespace. The first token is the key and the
                // second the value; further tokens are ignored. Lines with a single token,
                // including blank lines, are skipped because "".split yields one element. A
                // repeated key keeps the value from its last line. Example: "abc  123 x" stores
                // abc→123.
                String[] pair = splitByWhitespace(line);
                if (pair != null && pair.length > 1) {
                    map.put(pair[0], pair[1]);
                }
            }
        } catch (IOException e) {
            // Only the message is logged; entries read before the failure remain in the returned
            // map.
            Log.e("getVerifyCodeByFileName", e.getMessage());
        } finally {
            try {
                // The readers wrap the stream, so they are created only after is is non-null; the
                // null check on is covers all three closes.
                if (is != null) {
                    is.close();
                    isr.close();
                    in.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        return map;
    }

    /**
     * \p{Space} matches space, tab, newline, vertical tab, form feed and carriage return. Trimming
     * first stops a leading separator from producing an empty first token. Example: " a\tb " gives
     * ["a", "b"], and an empty string gives [""].
     */
    public static String[] splitByWhitespace(String string) {
        string = string.trim();
        return string.split("[\\p{Space}]+");
    }

    /**
     * 保存key，Value
     *
     * @param context
     * @param key
     * @param value
     */
    public static void saveUserPref(Context context, String key, String value) {
        // The preference file name and private mode are shared with getUserPrefValue; both methods
        // must use the same file for values to round-trip.
        SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences("WoUniPayUser", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        // Both the entry name and the value pass through HmacSigner.encrypt with
        // AppConfig.defaultPassword. getUserPrefValue must transform the key the same way to find
        // the entry again.
        editor.putString(HmacSigner.encrypt(key, AppConfig.defaultPassword),
                HmacSigner.encrypt(value, AppConfig.defaultPassword));
        // commit writes synchronously on the calling thread; its boolean result is not checked.
        editor.commit();
    }

    /**
     * 获取保存key, Value值
     *
     * @param context
     * @param key
     * @return
     */
    public static final String getUserPrefValue(Context context, String key) {
        SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences("WoUniPayUser", Context.MODE_PRIVATE);
        // A missing entry yields "", which skips the decrypt step, so an absent key returns "".
        String info = getStringFromPrefs(sp,
                HmacSigner.encrypt(key, AppConfig.defaultPassword), "");
        if (!TextUtils.isEmpty(info)) {
            info = HmacSigner.decrypt(info, AppConfig.defaultPassword);
        }
        return info;
    }

	
	public static final boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when there is no active network. Otherwise it reports isAvailable, which
		// is not the same as isConnected.
		boolean networkRealyConnected = ( connectivity.getActiveNetworkInfo() != null ) ? connectivity
				.getActiveNetworkInfo().isAvailable() : false;
		return networkRealyConnected;

	}

	public static final boolean isSdCardMounted() {
		String sdcardStatus = Environment.getExternalStorageState();
		// True only for the fully mounted read/write state; MEDIA_MOUNTED_READ_ONLY and other
		// states give false.
		return sdcardStatus.equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean isPhoneNumber(String phoneNumber) {
		// matches() requires the whole string to fit: exactly 11 digits starting with 1. Any
		// prefix such as "+" or a country code, or any spaces, makes it false. A null argument
		// throws from matcher.
		String patternStr ="1[0-9]{10}";
		
		
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(phoneNumber);
		return matcher.matches();
	}

    /**
     * 取得手机号码（非模拟器手机）
     *
     * @param context
     * @return
     */
    public static final String getPhoneNumber(Context context) {
        try {
            // 在手机上获取
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getLine1Number needs phone-state permission. A SecurityException lands in the catch
            // below and yields "".
            String phoneNum = tm.getLine1Number();

            // Keeps only the last 11 characters, so a 14-character number with a 3-character
            // prefix is cut down to its trailing 11.
            if (phoneNum.length() > 11) {
                phoneNum = phoneNum.substring(phoneNum.length() - 11);
            }

            return phoneNum == null ? "" : phoneNum;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception was caught above.
        return "";
    }

	public static final String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static final String getAppVersionName(Context c) {
		// "1.0.0" is returned only if the package lookup fails. versionName itself may still be
		// null if the manifest sets none.
		String version = "1.0.0";
		try {
			PackageManager packageManager = c.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					c.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return version;
	}

	public static final int getVersionCode(Context c) {
		// Falls back to 1 if the package cannot be found, which should not happen for the app's
		// own package.
		int result = 1;
		PackageManager packageManager = c.getPackageManager();
		String pkgname = c.getPackageName();
		try {
			result = packageManager.getPackageInfo(pkgname, 0).versionCode;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {

		}
		return result;
	}

    // 通过反射取得SIM1或SIM2的IMSI，失败时返回null
    public static String getSubscriberIdForSlotQuiet(int simSlot) {
        // Slot 1 maps to the second service name; every other value, including 0 and negatives,
        // maps to the first.
        String simInfoProviderServiceName = null;
        if (simSlot == 1) {
            simInfoProviderServiceName = "iphonesubinfo2";
        } else {
            simInfoProviderServiceName = "iphonesubinfo";
        }
        String subscriberId = null;
        try {
            // ServiceManager is a hidden platform class; getService returns an IBinder, or null
            // when no service has that name. Where non-SDK interfaces are restricted, these
            // lookups can throw, and the throw lands in the catch.
            Class<?> localClass = Class.forName("android.os.ServiceManager");
            Method getService = localClass.getDeclaredMethod("getService", new Class[]{String.class});
            getService.setAccessible(true);
            Object iPhoneSubInfoService = getService.invoke(null, simInfoProviderServiceName);
            // For slot 1 a second service name is tried when the first is not registered.
            if (iPhoneSubInfoService == null && simSlot == 1) {
                iPhoneSubInfoService = getService.invoke(null, "iphonesubinfo1");
            }
            if (iPhoneSubInfoService == null) {
                return null;
            }
            // Stub.asInterface wraps the raw binder in a proxy, and getSubscriberId is then looked
            // up as a public no-argument method on that proxy's class.
            Class<?> iPhoneSubInfoStubClass = Class.forName("com.android.internal.telephony.IPhoneSubInfo$Stub");
            Method asInterface = iPhoneSubInfoStubClass.getDeclaredMethod("asInterface", new Class[]{IBinder.class});
            asInterface.setAccessible(true);
            Object iPhoneSubInfoStubObj = asInterface.invoke(null, iPhoneSubInfoService);
            Method getSubscriberId = iPhoneSubInfoStubObj.getClass().getMethod("getSubscriberId");
            subscriberId = (String) getSubscriberId.invoke(iPhoneSubInfoStubObj);
        } catch (Exception e) {

        }
        // Null here means the service was missing, getSubscriberId returned null, or any
        // reflection or invocation step threw.
        return subscriberId;
    }

    // 通过反射取得SIM1或SIM2的IMSI，反射失败时返回空字符串
    public static String getSubscriberIdForSlot(int simSlot) {
        String simInfoProviderServiceName = null;
        if (simSlot == 1) {
            simInfoProviderServiceName = "iphonesubinfo2";
        } else {
            simInfoProviderServiceName = "iphonesubinfo";
        }
        // Starts as "", so an exception after this point returns "". A missing service still
        // returns null, so callers must treat both null and "" as having no value.
        String subscriberId = "";
        try {
            Class<?> localClass = Class.forName("android.os.ServiceManager");
            Method getService = localClass.getDeclaredMethod("getService", new Class[]{String.class});
            getService.setAccessible(true);
            Object iPhoneSubInfoService = getService.invoke(null, simInfoProviderServiceName);
            if (iPhoneSubInfoService == null && simSlot == 1) {
                iPhoneSubInfoService = getService.invoke(null, "iphonesubinfo1");
            }
            if (iPhoneSubInfoService == null) {
                return null;
            }
            Class<?> iPhoneSubInfoStubClass = Class.forName("com.android.internal.telephony.IPhoneSubInfo$Stub");
            Method asInterface = iPhoneSubInfoStubClass.getDeclaredMethod("asInterface", new Class[]{IBinder.class});
            asInterface.setAccessible(true);
            Object iPhoneSubInfoStubObj = asInterface.invoke(null, iPhoneSubInfoService);
            Method getSubscriberId = iPhoneSubInfoStubObj.getClass().getMethod("getSubscriberId");
            subscriberId = (String) getSubscriberId.invoke(iPhoneSubInfoStubObj);
        } catch (Exception e) {

        }
        return subscriberId;
    }

    /**
     * 取得imsi,有些手机有两个sim卡
     * @param context
     * @return
     */
    public static String getImsi(Context context) {
		
		// Each result is normalized to "" so that equals can test it. The order is slot 0, then
		// slot 1, then the public TelephonyManager call.
		String imsi = getSubscriberIdForSlot(0);
		imsi = imsi == null ? "" : imsi;

		if (imsi.equals("")) {
			imsi = getSubscriberIdForSlot(1);
			imsi = imsi == null ? "" : imsi;
			
		}

		if (imsi.equals("")) {
			// getSubscriberId3 never returns null, so the method always returns a string.
			imsi = getSubscriberId3(context);
		}
		return imsi;
	}
    
	public static final String getSubscriberId3(Context c) {
		TelephonyManager tm = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Without phone-state permission getSubscriberId throws SecurityException, which is not
		// caught here and reaches the caller.
		String id = tm.getSubscriberId();
		if (id == null) {
			id = "";
		}
		return id;
	}

	public static final String getDeviceId2(Context c) {
		TelephonyManager tm = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Same permission rule as getSubscriberId3; null becomes "".
		String id = tm.getDeviceId();
		if (id == null) {
			id = "";
		}
		return id;
	}

	public static final String getLine1Number2(Context c) {
		TelephonyManager tm = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		String id = tm.getLine1Number();
		if (id == null) {
			id = "";
		}
		return id;
	}

	public static final String getUserAgent(Context c) {
		// Builds a new WebView on every call only to read its default user-agent string; WebView
		// must be created on the main thread.
		return new WebView(c).getSettings().getUserAgentString();
	}

	public static final Object getMetaData(Context c, String key) throws PackageManager.NameNotFoundException {
        // NameNotFoundException is passed to the caller rather than caught.
        ApplicationInfo info = c.getPackageManager().getApplicationInfo(
                c.getPackageName(), PackageManager.GET_META_DATA);
        // When the manifest declares no meta-data, metaData is null and this line throws
        // NullPointerException.
        Object obj = info.metaData.get(key);
        // A missing key yields "" instead of null, so callers can call toString without a null
        // check.
        if(obj == null) obj = "";
        return obj;
	}
	
	public static final String readPremessable(Context context) {
		String result = "";
		try {
			// Only the first line of the asset is read. An empty file makes readLine return null,
			// so the result can be null. A missing file is caught and gives "".
			BufferedReader in = new BufferedReader(new InputStreamReader(
					context.getAssets().open("premessable.txt")));

			result = in.readLine();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}


    public static final String getCpId(Context context) {
        String cpId = "";
        try {
            // Drops the first 5 characters of the meta-data value; a 12-character value leaves its
            // last 7. A missing key gives "", and substring(5) on it throws. That exception is
            // caught here, as are those from getMetaData, so the result is "".
            cpId = getMetaData(context, "cpId").toString()
                    .substring(5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpId;
    }

	/**
	 * 取得AppId
	 */
	public static final String getAppId(Context context) {
		String appId = "";
		try {
			// Same as getCpId but drops 6 characters; values shorter than 6 end in the catch and
			// give "".
			appId = getMetaData(context, "AppId").toString()
					.substring(6);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appId;
	}

    /**
     * 1: like: SIM_STATE_ABSENT = 1;
     * 2: like: SIM_STATE_PIN_REQUIRED = 2;
     * 3: like: SIM_STATE_PUK_REQUIRED = 3;
     * 4: like: SIM_STATE_NETWORK_LOCKED = 4;
     * 5: like: SIM_STATE_READY = 5;
     * 0: like: SIM_STATE_UNKNOWN = 0;
     *
     */
    private static int getSimStateProperty(String index) {
        int simState = 0;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            // SystemProperties.get(String) is hidden and returns "" for an unset property, which
            // maps to 0 below.
            Method simStateMethod = clazz.getDeclaredMethod("get", new Class[]{String.class});
            simStateMethod.setAccessible(true);
            String retVal = (String) simStateMethod.invoke(null, index);

            if (retVal != null) {
                // A value listing several states separated by commas, such as "READY,ABSENT", is
                // reduced to its first entry.
                if (retVal.contains(",")) {
                    String tmpSplit[] = retVal.split(",");
                    retVal = tmpSplit[0];
                }
            }

            // The numbers match the TelephonyManager SIM_STATE constants listed above. Any
            // unrecognized text, "" or null becomes 0.
            if ("ABSENT".equals(retVal)) {
                simState = 1;
            } else if ("PIN_REQUIRED".equals(retVal)) {
                simState = 2;
            } else if ("PUK_REQUIRED".equals(retVal)) {
                simState = 3;
            } else if ("NETWORK_LOCKED".equals(retVal)) {
                simState = 4;
            } else if ("READY".equals(retVal)) {
                simState = 5;
            } else {
                simState = 0;
            }

        } catch (Exception e) {
        }
        // Any reflection failure leaves the result at 0, so 0 means unknown, unset or failed.
        return simState;
    }

    public static int getSimState2() {
        String index = "gsm.sim.state_2";
        // The second-slot property is read first. Only a result of 0 triggers a read of the first
        // slot. Example: state_2 "ABSENT" returns 1 without checking slot 1, while an unset
        // state_2 gives 0 and falls back to state_1.
        int state = getSimStateProperty(index);
        int state2 = state == 0 ? getSimStateProperty("gsm.sim.state_1") : state;
        return state2;
    }

    // 同时存在phone与phone2服务时视为双卡手机
    public static boolean isDualSim() {
        try {
            Class<?> localClass = Class.forName("android.os.ServiceManager");
            Method getService = localClass.getDeclaredMethod("getService", new Class[]{String.class});
            getService.setAccessible(true);
            // Both service names must be registered. && skips the second lookup when the first
            // returns null, and any reflection failure counts as false.
            return getService.invoke(null, "phone") != null && getService.invoke(null, "phone2") != null;
        } catch (Exception e) {
            return false;
        }
    }

	/**
	 * 取得SIM卡是否已准备好
	 *
	 * @param context
	 * @return
	 */
	public static final boolean isSimReady(Context context) {
		boolean isReady = false;
		TelephonyManager tt = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Only the default SIM is checked here; other slots are not consulted.
		int simState = tt.getSimState();
		if (simState == TelephonyManager.SIM_STATE_READY) {
			isReady = true;
		}
		return isReady;
	}

    public static boolean isUnicomSim(int simIndex){
        String subscribId = getSubscriberIdForSlot(simIndex);
        // A null or empty result from getSubscriberIdForSlot gives false. contains matches either
        // code anywhere in the string, not only at the start.
        return ((!TextUtils.isEmpty(subscribId)) &&  (subscribId.contains("46001") || subscribId.contains("46006")));
    }

    public static boolean isUnicomImsi(String subscribId){
        // startsWith tests only the leading characters, unlike isUnicomSim. An empty string fails
        // the prefix tests, and null throws from startsWith.
        return (subscribId.startsWith("46001") || subscribId.startsWith("46006")) && (!TextUtils.isEmpty(subscribId));
    }

    /**
     * 判断当前网络是否可用
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // Same test as isNetworkConnected, with a single call to getActiveNetworkInfo.
        if (info != null && info.isAvailable()) {
            return true;
        }
        return false;
    }

    public static String getNetworkExtraInfo(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // The same fixed message is returned when there is no active network and when the network
        // has no extra info, so callers cannot tell the two apart.
        if (info != null) {
            String extraInfo = info.getExtraInfo();
            if (extraInfo == null) {
                return "手机未取到网络信息";
            }
            return extraInfo;
        }
        return "手机未取到网络信息";
    }

    /**
     * 要加权限
     *
     * @param context
     * @return
     */
    public static String getNetworkType(Context context) {
        String netType = "";
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network gives the fixed message; an active network of any other kind gives a
        // type name or "unknow".
        if (networkInfo == null) {
            netType = "无网络";
        } else {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = "wifi";
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                int nSubType = networkInfo.getSubtype();

                // Only the subtypes listed here are named. Both EVDO revisions map to "EVDO", and
                // any other subtype, including newer ones, maps to "unknow".
                switch (nSubType) {
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        netType = "CDMA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        netType = "UMTS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        netType = "HSUPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        netType = "HSPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        netType = "HSDPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        netType = "EVDO";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        netType = "EVDO";
                        break;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        netType = "1xRTT";
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = "IDEN";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        netType = "GPRS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        netType = "EDGE";
                        break;
                    default:
                        netType = "unknow";
                        break;
                }

            } else {
                // Active networks that are neither Wi-Fi nor mobile, such as Ethernet, also give
                // "unknow".
                netType = "unknow";
            }
        }
        return netType;
    }

    public static int getStatusBarHeight(Context context) {
        int result = -1;
        try {
            // com.android.internal.R$dimen is a hidden class. Its status_bar_height field holds
            // the resource id, which is read by reflection.
            Class<?> clzz = Class.forName("com.android.internal.R$dimen");
            Object object = clzz.newInstance();
            Field field = clzz.getField("status_bar_height");
            // The field is static, so the instance passed to get is ignored. The id is converted
            // through toString and parseInt.
            int temp = Integer.parseInt(field.get(object).toString());
            // getDimensionPixelSize resolves the id to whole pixels for the current display. Any
            // failure above leaves the result at -1.
            result = context.getApplicationContext().getResources().getDimensionPixelSize(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void setRoundedBackground(View vw, float radius) {
        float[] outerRadius;
        if (radius == 0) {
            radius = DEFAULT_RADIUS;
        }
        // Only the two bottom corners are rounded here; the top corners are square, the reverse of
        // setTopRoundedGradientBackground.
        outerRadius = new float[]{0, 0, 0, 0,
                radius, radius, radius, radius};
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setCornerRadii(outerRadius);
        gd.setColor(Color.rgb(0xf0, 0xf0, 0xf0));
        vw.setBackgroundDrawable(gd);
    }

    public static void setGradientBackground(View vw) {
        // The colors are fixed; createTopRoundedGradient takes colors as arguments and has rounded
        // corners.
        GradientDrawable gd = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
                Color.rgb(0x18, 0xa2, 0xff), Color.rgb(0x00, 0x7d, 0xe7)});
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        vw.setBackgroundDrawable(gd);
    }

    public static void setTopRoundedGradientBackground(View vw, float radius) {
        float[] outerRadius;
        if (radius == 0) {
            radius = DEFAULT_RADIUS;
        }
        // Same shape as createTopRoundedGradient, but with the fixed colors used by
        // setGradientBackground, and the drawable is applied to the view directly.
        outerRadius = new float[]{radius, radius, radius, radius,
                0, 0, 0, 0};
        GradientDrawable gd = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
                Color.rgb(0x18, 0xa2, 0xff), Color.rgb(0x00, 0x7d, 0xe7)});
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setCornerRadii(outerRadius);
        vw.setBackgroundDrawable(gd);
    }
    
    public static String getWifiMacAddress(Context context){
    	WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Needs Wi-Fi state permission. Newer platform versions return a fixed placeholder instead
		// of the hardware address.
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

	    return wifiInfo.getMacAddress();
	}
    
    static Pattern IP_PATTERN = Pattern.compile("((25[0-5])|(2[0-4]\\d)|(1\\d\\d)|([1-9]\\d)|\\d)(\\.((25[0-5])|(2[0-4]\\d)|(1\\d\\d)|([1-9]\\d)|\\d)){3}");
    public static String getLocalIpAddress() {  
        String ipaddress = "";  
        try {  
            // Interfaces are visited in the order the platform enumerates them.
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();  
            // 遍历所用的网络接口  
            while (en.hasMoreElements()) {  
                // 得到每一个网络接口绑定的所有ip  
                NetworkInterface nif = en.nextElement();  
                Enumeration<InetAddress> inet = nif.getInetAddresses();  
                // 遍历每一个接口绑定的所有ip  
                while (inet.hasMoreElements()) {  
                    InetAddress ip = inet.nextElement();  
                    // Loopback addresses are skipped. IPv6 addresses contain colons and fail
                    // IP_PATTERN, so the first non-loopback IPv4 address found is returned.
                    if (!ip.isLoopbackAddress()) {  
                        ipaddress = ip.getHostAddress().toString();  
                        if(IP_PATTERN.matcher(ipaddress).matches()){
                        	return ipaddress;  
                        }
                    }  
                }  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        // Returns "" when no interface has a matching address or when enumeration throws.
        return "";  
    }
    
    public static String md5(String inStr) {
        MessageDigest md5 = null;
        try {
            // Returns "" only if the MD5 algorithm is unavailable.
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }

        // getBytes uses the platform default charset (UTF-8 on Android), so the digest of
        // non-ASCII text depends on that encoding.
        byte[] byteArray = inStr.getBytes();
        byte[] md5Bytes = md5.digest(byteArray);
        StringBuffer hexValue = new StringBuffer("");
        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking with 0xff turns the signed byte into 0 to 255, e.g. byte -1 becomes 255 and
            // then "ff". Values below 16 get a leading "0" (10 gives "0a"), so the result is
            // always 32 lowercase hex characters.
            int val = ((int) md5Bytes[i]) & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
	
	 public static String getStringFromPrefs(SharedPreferences sp, String key,
	            String defaultValue) {
	        // A null sp or null key only logs a warning; the caller still gets defaultValue.
	        if (sp == null) {
	            Log.w(TAG, "getStringInSP input sp is null");
	        } else if (key == null) {
	            Log.w(TAG, "getStringInSP input strKey is null");
	        } else {
	            return sp.getString(key, defaultValue);
	        }
	        return defaultValue;
	    }
	 
}
