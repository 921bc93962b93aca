package cn.com.elrotor.bbs.parsers;

import cn.com.elrotor.bbs.types.VocType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns one JSON object into a VocType entity; a malformed field surfaces as JSONException.
 */
public interface Parser<T extends VocType> {	/**
 * * 解析json对象 得到实体 
 * @param json
 * @return
 * @throws JSONException 
 */
public T parse(JSONObject json) throws JSONException;
}
