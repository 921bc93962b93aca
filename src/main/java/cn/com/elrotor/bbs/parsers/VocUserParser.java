/*
 * Fills a VocUser from a user JSON object, copying ten optional keys as strings; some of them
 * reach setters whose names differ from the key.
 */
package cn.com.elrotor.bbs.parsers;

import cn.com.elrotor.bbs.types.VocUser;

import org.json.JSONException;
import org.json.JSONObject;

public class VocUserParser extends AbstractParser<VocUser> {

	@Override
	public VocUser parse(JSONObject json) throws JSONException {
		VocUser response = new VocUser();
		if (json.has("name")) {
			response.setName(json.getString("name"));
		}
		// The uid key is stored through setmUid.
		if (json.has("uid")) {
			response.setmUid(json.getString("uid"));
		}
		if (json.has("total")) {
			response.setTotal(json.getString("total"));
		}
		if (json.has("photo")) {
			response.setPhoto(json.getString("photo"));
		}
		if (json.has("level")) {
			response.setLevel(json.getString("level"));
		}
		// huasheng, weiwang and meigui are copied as plain strings without interpretation.
		if (json.has("huasheng")) {
			response.setHuasheng(json.getString("huasheng"));
		}
		if (json.has("usergroup")) {
			response.setUsergroup(json.getString("usergroup"));
		}
		// The plural postsnum key is stored through setPostnum.
		if (json.has("postsnum")) {
			response.setPostnum(json.getString("postsnum"));
		}
		if (json.has("weiwang")) {
			response.setWeiwang(json.getString("weiwang"));
		}
		if (json.has("meigui")) {
			response.setMeigui(json.getString("meigui"));
		}
		return response;
	}

	
}
