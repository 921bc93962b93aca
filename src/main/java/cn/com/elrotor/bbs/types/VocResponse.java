/*
 * Parses one JSON reply into state code, message, total and a raw data string, which callers then
 * decode with a Parser. The constructor throws JSONException on malformed JSON, while missing
 * fields fall back to 0, "" and "". parse and parseone check the first character of the stored
 * data to tell an array from an object.
 */
package cn.com.elrotor.bbs.types;

import cn.com.elrotor.bbs.parsers.Parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次API调用的应答：{"statecode":1,"message":"","total":0,"data":...}
 * data 为数组时由 parse 解析，为对象时由 parseone 解析，其它（令牌、"1"/"0"、图片地址）由 getData 取得
 */
public class VocResponse {

	private int mStateCode;
	private String mMessage;
	private int mTotal;
	private String mData;

	public VocResponse(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		mStateCode = obj.optInt("statecode", 0);
		mMessage = obj.optString("message", "");
		mTotal = obj.optInt("total", 0);
		Object data = obj.opt("data");
		// Storing "" instead of null lets parse and parseone call startsWith without a null check;
		// a number or boolean here is kept as its text.
		mData = (data == null || data == JSONObject.NULL) ? "" : data.toString();
	}

	public int getStateCode() {
		return mStateCode;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public int getTotal() {
		return mTotal;
	}

	public String getData() {
		return mData;
	}

	/**
	 * 解析数组数据，没有数据时为空列表
	 */
	public ArrayList<VocType> parse(Parser<? extends VocType> parser) throws JSONException {
		ArrayList<VocType> list = new ArrayList<VocType>();
		if (mData.startsWith("[")) {
			JSONArray array = new JSONArray(mData);
			for (int i = 0; i < array.length(); i++) {
				list.add(parser.parse(array.getJSONObject(i)));
			}
		}
		return list;
	}

	/**
	 * 解析单个对象数据，没有数据时为null
	 */
	public VocType parseone(Parser<? extends VocType> parser) throws JSONException {
		if (mData.startsWith("{")) {
			return parser.parse(new JSONObject(mData));
		}
		return null;
	}
}
