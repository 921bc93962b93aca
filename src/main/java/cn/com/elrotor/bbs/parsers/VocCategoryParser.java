/*
 * Maps one category JSON object onto a VocCategory, copying each of nine keys only if it exists;
 * count-like fields such as fid, posts and threads stay strings.
 */
package cn.com.elrotor.bbs.parsers;

import cn.com.elrotor.bbs.types.VocCategory;

import org.json.JSONException;
import org.json.JSONObject;

public class VocCategoryParser extends AbstractParser<VocCategory> {

	@Override
	public VocCategory parse(JSONObject json) throws JSONException {
		VocCategory response = new VocCategory();
		if (json.has("fid")) {
			response.setFid(json.getString("fid"));
		}
		if (json.has("fup")) {
			response.setFup(json.getString("fup"));
		}
		if (json.has("type")) {
			response.setType(json.getString("type"));
		}
		if (json.has("posts")) {
			response.setPosts(json.getString("posts"));
		}
		if (json.has("name")) {
			response.setName(json.getString("name"));
		}
		if (json.has("threads")) {
			response.setThreads(json.getString("threads"));
		}
		if (json.has("todayposts")) {
			response.setTodayposts(json.getString("todayposts"));
		}
		if (json.has("icon")) {
			response.setIcon(json.getString("icon"));
		}
		// isfav is copied as a raw string, with no conversion to a boolean here.
		if (json.has("isfav")) {
			response.setIsfav(json.getString("isfav"));
		}
		return response;
	}

	
}
