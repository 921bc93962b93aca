/*
 * Builds a VocThread from a single thread JSON object, copying ten optional keys as strings and
 * leaving the setter of any absent key uncalled.
 */
package cn.com.elrotor.bbs.parsers;

import cn.com.elrotor.bbs.types.VocThread;

import org.json.JSONException;
import org.json.JSONObject;

public class VocThreadParser extends AbstractParser<VocThread> {

	@Override
	public VocThread parse(JSONObject json) throws JSONException {
		VocThread response = new VocThread();
		if (json.has("tid")) {
			response.setTid(json.getString("tid"));
		}
		// postdate and dateline are read from separate keys and kept in separate fields; neither
		// is derived from the other.
		if (json.has("postdate")) {
			response.setPostdate(json.getString("postdate"));
		}
		if (json.has("subject")) {
			response.setSubject(json.getString("subject"));
		}
		if (json.has("username")) {
			response.setUsername(json.getString("username"));
		}
		if (json.has("avatar")) {
			response.setAvatar(json.getString("avatar"));
		}
		if (json.has("views")) {
			response.setViews(json.getString("views"));
		}
		if (json.has("replies")) {
			response.setReplies(json.getString("replies"));
		}
		// content is stored as the raw string from the JSON, with no processing of its markup
		// here.
		if (json.has("content")) {
			response.setContent(json.getString("content"));
		}
		if (json.has("dateline")) {
			response.setDateline(json.getString("dateline"));
		}
		// The lower-case isfav key goes to setIsFav.
		if (json.has("isfav")) {
			response.setIsFav(json.getString("isfav"));
		}
		return response;
	}

	
}
