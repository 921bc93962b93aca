/*
 * Wraps every call to one mobile forum endpoint as a POST whose "action" field picks the
 * operation, sent through a shared HttpApi instance that carries the access token and user-agent.
 * Most calls first rebuild that instance with newHttpApi so each request starts from a new HttpApi
 * holding the stored token and UA. Forum and thread calls also log an analytics event tagged with
 * the saved user id before sending. Results come back either raw as VocResponse or run through a
 * parser into VocType lists or single objects. Ad data is fetched separately over plain GET from
 * another host, parsed by hand and cached in mVocAdvs.
 */
package cn.com.elrotor.bbs.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.com.elrotor.bbs.parsers.VocCategoryParser;
import cn.com.elrotor.bbs.parsers.VocThreadListParser;
import cn.com.elrotor.bbs.parsers.VocThreadParser;
import cn.com.elrotor.bbs.parsers.VocUserParser;
import cn.com.elrotor.bbs.types.VocAdvs;
import cn.com.elrotor.bbs.types.VocAdvsData;
import cn.com.elrotor.bbs.types.VocResponse;
import cn.com.elrotor.bbs.types.VocType;
import cn.com.elrotor.bbs.types.VocUnicom;
import cn.com.elrotor.bbs.types.VocUser;
import cn.com.elrotor.bbs.utils.Preferences;
import cn.com.elrotor.bbs.utils.VocException;
import cn.com.elrotor.countly.VocCountly;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ApiV1 {
	/**
	 * Every POST in the class targets this one URL; the operation is chosen by the "action"
	 * parameter, not by the path.
	 */
	private static String BASEURL = "https://bbs.board.example/app/mobile/mobileapi.php";
	private final boolean DEBUG = Preferences.DEBUG;

	private final String TAG = "ApiV1";
	private SharedPreferences sharedPreferences;

	/**
	 * Kept here as well as in httpApi so that newHttpApi can copy it into each replacement
	 * instance; empty means not logged in.
	 */
	private String mAccessToken = "";
	private String mUa = "";
	private HttpApi httpApi = new HttpApi();
	/**
	 * Last successfully parsed ad payload, or whatever setVocAdvs stored; getAdvs keeps it
	 * unchanged when the ad request does not return status 200.
	 */
	private VocAdvs mVocAdvs = null;
	/**
	 * Plain string concatenation onto BASEURL, so a relative part such as "?x=1" becomes BASEURL
	 * followed by "?x=1" with no separator added.
	 */
	public static String fullUrl(String url) {
		return (BASEURL + url);
	}
	
	/**
	 * Updates both the stored token and the current httpApi, so the change applies immediately and
	 * also survives later newHttpApi calls.
	 */
	public void setAccessToken(String accesstoken) {
		mAccessToken = accesstoken;
		httpApi.setAccessToken(mAccessToken);
	}
	
	public void setUA(String ua) {
		mUa = ua;
		httpApi.setUA(mUa);
	}
	
	/**
	 * The token must be set before the rebuild, since newHttpApi copies mAccessToken into the new
	 * instance.
	 */
	public void newHttpApi(String accesstoken) {
		setAccessToken(accesstoken);
		newHttpApi();
	}
	
	/**
	 * Replaces the whole HttpApi object and re-applies token and UA.
	 */
	public void newHttpApi() {
		httpApi = new HttpApi();
		httpApi.setAccessToken(mAccessToken);
		httpApi.setUA(mUa);
	}
	
	/**
	 * TextUtils.isEmpty treats both null and "" as empty, so either value reads as logged out.
	 */
	public boolean loggedin() {
		return !(TextUtils.isEmpty(mAccessToken));
	}
	
	public void requireLoggedin() throws VocException {
		if (!loggedin()) {
			throw new VocException("需要登录才能进行");
		}
	}
	
	/**
	 * Rebuilds httpApi first, so the login request carries whatever token is currently stored; the
	 * returned response is handed back unparsed and the token is not updated here.
	 */
	public VocResponse login(String username, String password, int loginmode) throws VocException, Exception {
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL, 
				new BasicNameValuePair("action","mobile_login"),
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password),
				new BasicNameValuePair("loginmode", ""+loginmode)
		);
		VocResponse response = httpApi.runHttpRequest(httppost);
		return response;
	}
	
	/**
	 * Unlike most calls this reuses the current httpApi without rebuilding it; the email goes
	 * through ""+ so a null email is sent as the text "null".
	 */
	public VocResponse register(String username, String password,String email) throws VocException, Exception {
		HttpPost httppost = httpApi.createHttpPost(BASEURL, 
				new BasicNameValuePair("action","mobile_register"),
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password),
				new BasicNameValuePair("email", ""+email)
		);
		VocResponse response = httpApi.runHttpRequest(httppost);
		return response;
	}
	
	public VocResponse getApiVersion() throws VocException, Exception {
		HttpPost httppost = httpApi.createHttpPost(BASEURL, 
				new BasicNameValuePair("action", "mobile_version")
				);
		VocResponse response = httpApi.runHttpRequest(httppost);
		return response;
	}
	
	/**
	 * Sends each VocUnicom field as its own form parameter; payCount and appId go through ""+ to
	 * become strings. Reuses the existing httpApi instance.
	 */
	public VocResponse postUnicomLog(VocUnicom vocUnicom) throws VocException, Exception {
		
		HttpPost httppost = httpApi.createHttpPost(BASEURL, 
				new BasicNameValuePair("action", "mobile_10010_log"),
				new BasicNameValuePair("time", vocUnicom.getTime()),
				new BasicNameValuePair("username", vocUnicom.getUsername()),
				new BasicNameValuePair("orderid", vocUnicom.getOrderid()),
				new BasicNameValuePair("payTypes", vocUnicom.getPayTypes()),
				new BasicNameValuePair("consumcode", vocUnicom.getConsumcode()),
				new BasicNameValuePair("payCount", ""+vocUnicom.getPayCount()),
				new BasicNameValuePair("appId", ""+vocUnicom.getAppId()),
				new BasicNameValuePair("cpId", vocUnicom.getCpId()),
				new BasicNameValuePair("UnicomStatus", vocUnicom.getUnicomStatus())
				);
		VocResponse response;
		response = httpApi.runHttpRequest(httppost);
		return response;
		
	}
	/**
	 * Reads the saved "uid" (null when absent) and records an analytics event with "0" as the
	 * first argument and the forum id as the second; it also overwrites the sharedPreferences
	 * field on each call.
	 */
	private void initfid(Context context, int fid) {
		sharedPreferences = context.getSharedPreferences("userid", Context.MODE_PRIVATE);
		String userid = sharedPreferences.getString("uid",null);
		VocCountly.sharedInstance().recordEvents("0", ""+fid, userid);
	}

	/**
	 * Mirror of initfid: the thread id goes in the first argument and "0" in the second, so one
	 * event slot is always "0".
	 */
	private void inittid(Context context, int tid) {
		sharedPreferences = context.getSharedPreferences("userid", Context.MODE_PRIVATE);
		String userid = sharedPreferences.getString("uid",null);
		VocCountly.sharedInstance().recordEvents(""+tid, "0", userid);
	}
	/**
	 * Order per call: log the analytics event, rebuild httpApi, post, then parse the reply into a
	 * list of categories.
	 */
	public ArrayList<VocType> getCategories(int fid,Context contex) throws VocException, Exception {
		initfid(contex,fid);
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL, 
				new BasicNameValuePair("action", "mobile_get_categories"),
				new BasicNameValuePair("fid", ""+fid)
				);
		VocResponse response = httpApi.runHttpRequest(httppost);
		return response.parse(new VocCategoryParser());
	}
	/**
	 * The forum id is sent under the key "getfid" here, not "fid" as in the other forum calls;
	 * startpos and count page through the list.
	 */
	public ArrayList<VocType> getThreads(int fid, int type, int startpos, int count, Context contex) throws VocException, Exception {
		initfid(contex,fid);
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL, 
				new BasicNameValuePair("action", "mobile_get_threads"),
				new BasicNameValuePair("getfid", ""+fid),
				new BasicNameValuePair("type", ""+type),
				new BasicNameValuePair("startpos", ""+startpos),
				new BasicNameValuePair("count", ""+count)
				);
		VocResponse response = httpApi.runHttpRequest(httppost);
		return response.parse(new VocThreadListParser());
	}
	/**
	 * Uses parseone, so only a single thread object is returned even though the same
	 * VocThreadParser is used as a list parser for comments.
	 */
	public VocType getThread(int tid, Context contex) throws VocException, Exception {
		inittid(contex,tid);
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL, 
				new BasicNameValuePair("action", "mobile_get_thread"),
				new BasicNameValuePair("tid", ""+tid)
				);
		VocResponse response = httpApi.runHttpRequest(httppost);
		return response.parseone(new VocThreadParser());
	}
	/**
	 * Same request as getRawThreadComments, but the reply is parsed into a list of thread entries.
	 */
	public ArrayList<VocType> getThreadComments(int tid, int type, int startpos, int count, Context contex) throws VocException, Exception {
		inittid(contex,tid);
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL, 
				new BasicNameValuePair("action", "mobile_get_thread_comments"),
				new BasicNameValuePair("tid", ""+tid),
				new BasicNameValuePair("type", ""+type),
				new BasicNameValuePair("startpos", ""+startpos),
				new BasicNameValuePair("count", ""+count)
				);
		VocResponse response = httpApi.runHttpRequest(httppost);
		return response.parse(new VocThreadParser());
	}
	
	/**
	 * Identical parameters to getThreadComments; returns the unparsed VocResponse so the caller
	 * can read the raw reply.
	 */
	public VocResponse getRawThreadComments(int tid, int type, int startpos, int count, Context contex) throws VocException, Exception {
		inittid(contex,tid);
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL, 
				new BasicNameValuePair("action", "mobile_get_thread_comments"),
				new BasicNameValuePair("tid", ""+tid),
				new BasicNameValuePair("type", ""+type),
				new BasicNameValuePair("startpos", ""+startpos),
				new BasicNameValuePair("count", ""+count)
				);
		VocResponse response = httpApi.runHttpRequest(httppost);
		return response;
	}
	
	/**
	 * The cast assumes VocUserParser yields a VocUser; any other VocType from parseone would raise
	 * ClassCastException.
	 */
	public VocUser getUserinfo() throws VocException, Exception {
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL, 
				new BasicNameValuePair("action", "mobile_get_userinfo")
				);
		VocResponse response = httpApi.runHttpRequest(httppost);
		return (VocUser) response.parseone(new VocUserParser());
	}
	
	/**
	 * Paging here uses the key "getcount", while getMyThreads sends its count under "count".
	 */
	public ArrayList<VocType> getFavCategories(int startpos, int getcount) throws VocException, Exception {
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL, 
				new BasicNameValuePair("action", "mobile_get_favorite_category"),
				new BasicNameValuePair("startpos", ""+startpos),
				new BasicNameValuePair("getcount", ""+getcount)
				);
		VocResponse response = httpApi.runHttpRequest(httppost);
		return response.parse(new VocCategoryParser());
	}
	
	public ArrayList<VocType> getFavThreads(int startpos, int getcount) throws VocException, Exception {
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL, 
				new BasicNameValuePair("action", "mobile_get_favorite_threads"),
				new BasicNameValuePair("startpos", ""+startpos),
				new BasicNameValuePair("getcount", ""+getcount)
				);
		VocResponse response = httpApi.runHttpRequest(httppost);
		return response.parse(new VocThreadListParser());
	}
	
	/**
	 * The string id is parsed only for the analytics event, so a non-numeric tid throws
	 * NumberFormatException before any request is sent; "123" becomes 123 for the event and is
	 * posted as "123".
	 */
	public VocResponse addFavoriteThread(String tid, Context contex) throws VocException, Exception {
		inittid(contex,Integer.parseInt(tid));
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL, 
				new BasicNameValuePair("action", "mobile_add_favorite_thread"),
				new BasicNameValuePair("tid", tid)
				);
		VocResponse response = httpApi.runHttpRequest(httppost);
		return response;
	}
	
	/**
	 * Same parse step and failure mode as addFavoriteThread.
	 */
	public VocResponse delFavoriteThread(String tid, Context contex) throws VocException, Exception {
		inittid(contex,Integer.parseInt(tid));
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL, 
				new BasicNameValuePair("action", "mobile_del_favorite_thread"),
				new BasicNameValuePair("tid", tid)
				);
		VocResponse response = httpApi.runHttpRequest(httppost);
		return response;
	}
	
	/**
	 * Returns the raw response; the caller reads the favourite state from it.
	 */
	public VocResponse isFavorateCategory(int fid, Context contex) throws VocException, Exception {
		initfid(contex,fid);
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL, 
				new BasicNameValuePair("action", "mobile_is_fav_category"),
				new BasicNameValuePair("fid", ""+fid)
				);
		VocResponse response = httpApi.runHttpRequest(httppost);
		return response;
	}
	
	public VocResponse addFavoriteCategory(int fid, Context contex) throws VocException, Exception {
		initfid(contex,fid);
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL, 
				new BasicNameValuePair("action", "mobile_add_favorite_category"),
				new BasicNameValuePair("fid", ""+fid)
				);
		VocResponse response = httpApi.runHttpRequest(httppost);
		return response;
	}
	
	public VocResponse delFavoriteCategory(int fid, Context contex) throws VocException, Exception {
		initfid(contex,fid);
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL, 
				new BasicNameValuePair("action", "mobile_del_favorite_category"),
				new BasicNameValuePair("fid", ""+fid)
				);
		VocResponse response = httpApi.runHttpRequest(httppost);
		return response;
	}
	
	/**
	 * The getcount argument is sent under the parameter name "count".
	 */
	public ArrayList<VocType> getMyThreads(int startpos, int getcount) throws VocException, Exception {
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL, 
				new BasicNameValuePair("action", "mobile_get_post_threads"),
				new BasicNameValuePair("startpos", ""+startpos),
				new BasicNameValuePair("count", ""+getcount)
				);
		VocResponse response = httpApi.runHttpRequest(httppost);
		return response.parse(new VocThreadListParser());
	}
	
	/**
	 * No analytics event and no httpApi rebuild, so the request reuses the current instance.
	 */
	public ArrayList<VocType> searchCategories(String keywords) throws VocException, Exception {
		HttpPost httppost = httpApi.createHttpPost(BASEURL, 
				new BasicNameValuePair("action", "mobile_search_category"),
				new BasicNameValuePair("keywords", keywords)
				);
		VocResponse response = httpApi.runHttpRequest(httppost);
		return response.parse(new VocCategoryParser());
	}
	
	/**
	 * Logs the forum event but, unlike the other forum calls, does not rebuild httpApi before
	 * posting.
	 */
	public ArrayList<VocType> searchThreads(String keywords, int fid, int startpos, int count, Context contex) throws VocException, Exception {
		initfid(contex,fid);
		HttpPost httppost = httpApi.createHttpPost(BASEURL, 
				new BasicNameValuePair("action", "mobile_search_threads"),
				new BasicNameValuePair("keywords", keywords),
				new BasicNameValuePair("fid", ""+fid),
				new BasicNameValuePair("startpos", ""+startpos),
				new BasicNameValuePair("count", ""+count)
				);
		VocResponse response = httpApi.runHttpRequest(httppost);
		return response.parse(new VocThreadListParser());
	}
	
	/**
	 * The subject argument is posted under the key "content", with title sent separately.
	 */
	public VocResponse postThread(int fid, String title, String subject, Context contex) throws VocException, Exception {
		initfid(contex,fid);
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL, 
				new BasicNameValuePair("action", "mobile_post_thread"),
				new BasicNameValuePair("fid", ""+fid),
				new BasicNameValuePair("title", title),
				new BasicNameValuePair("content", subject)
				);

		VocResponse response = httpApi.runHttpRequest(httppost);
		return response;
	}
	
	/**
	 * Same field mapping as postThread, keyed by thread id instead of forum id.
	 */
	public VocResponse postComment(int tid, String title, String subject, Context contex) throws VocException, Exception {
		inittid(contex,tid);
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL, 
				new BasicNameValuePair("action", "mobile_post_comment"),
				new BasicNameValuePair("tid", "" + tid),
				new BasicNameValuePair("title", title),
				new BasicNameValuePair("content", subject)
				);
		VocResponse response = httpApi.runHttpRequest(httppost);
		return response;
	}
	
	/**
	 * Delegates to httpApi.httpUpload with the local image path plus the action and forum id
	 * fields, after the usual event log and rebuild.
	 */
	public VocResponse uploadImg(int fid, String imagePathToJpg, Context context) throws VocException, Exception {
		initfid(context,fid);
		newHttpApi();
		
		VocResponse response = httpApi.httpUpload(BASEURL, 
			imagePathToJpg,
			new BasicNameValuePair("action", "mobile_upload"),
			new BasicNameValuePair("fid", "" + fid)
			);
		return response;
	}

	/**
	 * Bypasses httpApi entirely: a new DefaultHttpClient sends a GET with no token or UA. Only a
	 * 200 reply replaces mVocAdvs; any other status returns the previously cached value, which may
	 * be null.
	 */
	public VocAdvs getAdvs() throws VocException, Exception {
		String url = "http://cgi.board.example/app/push/push.php?action=get_ads";
		HttpGet request = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();
		HttpResponse response = client.execute(request);
		if (response.getStatusLine().getStatusCode() == 200) {
			String data = EntityUtils.toString(response.getEntity());
			mVocAdvs = JsonAdv(data);
		}
		// Shutting down the connection manager releases this one-off client's connections, since a
		// new client is built per call.
		client.getConnectionManager().shutdown();
		return mVocAdvs;
	}
	/**
	 * Parses the ad JSON by hand; the top-level value is cast to JSONObject, so a top-level array
	 * or scalar throws ClassCastException.
	 */
	private VocAdvs JsonAdv(String data) throws JSONException{
		VocAdvs vocAdvs = new VocAdvs();
		VocAdvsData advData = null;
		JSONTokener jsonParser = new JSONTokener(data);
		JSONObject json = (JSONObject) jsonParser.nextValue();
		String StateCode=null;
		String statecode = null;
		String Title = null;
		String pic = null;
		String Height = null;
		String Width= null;
		String url = null;
		String type = null;
		JSONArray jsonArray = null;
		JSONObject jsondata = null;
		
		// "StateCode" and "statecode" are checked independently and stored in separate setters, so
		// a reply may set either, both or neither.
		if (json.has("StateCode")) {
			StateCode= json.getString("StateCode");
			vocAdvs.setStateCode(StateCode);
		}
		if (json.has("statecode")) {
			statecode = json.getString("statecode");
			vocAdvs.setstatecode(statecode);
		}
		// When "data" is absent the result has no data list set at all; when present, getJSONArray
		// throws JSONException if it is not an array.
		if(json.has("data")){
			ArrayList<VocAdvsData> datas = new ArrayList<VocAdvsData>();
			jsonArray = json.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				Object obj = jsonArray.get(i);
				// JSON null entries come back as JSONObject.NULL, whose toString is "null", so
				// this skips them instead of failing on the cast below.
				if (obj == null || obj.toString().equals("null")) {
					continue;
				}
				advData = new VocAdvsData();
				// Any remaining non-object entry, such as a bare string, fails this cast with
				// ClassCastException.
				jsondata = (JSONObject) jsonArray.get(i);
				if (jsondata != null) {
					// Each key is optional and missing ones leave the field unset; getString also
					// coerces numbers, so a Width of 320 is stored as "320".
					if(jsondata.has("Title")){
						Title = jsondata.getString("Title");
						advData.setTitle(Title);
					}
					if(jsondata.has("pic")){
						pic = jsondata.getString("pic");
						advData.setPic(pic);
					}
					if(jsondata.has("Width")){
						Width = jsondata.getString("Width");
						advData.setWidth(Width);
					}
					if(jsondata.has("Height")){
						Height = jsondata.getString("Height");
						advData.setHeight(Height);
					}
					if(jsondata.has("url")){
						url = jsondata.getString("url");
						advData.setUrl(url);
					}
					if(jsondata.has("type")){
						type = jsondata.getString("type");
						advData.setType(type);
					}
				}
				// Added after the field checks, so every non-null entry yields one VocAdvsData,
				// even if it carried none of the known keys.
				datas.add(advData);
			}
			vocAdvs.setData(datas);
		}
		return vocAdvs;
	}
	
	public VocAdvs getVocAdvs() {
		return mVocAdvs;
	}

	/**
	 * Lets callers seed or clear the cache that getAdvs falls back to on a non-200 reply.
	 */
	public void setVocAdvs(VocAdvs mVocAdvs) {
		this.mVocAdvs = mVocAdvs;
	}
	

}
