/*
 * Reads one thread-list entry from JSON into a VocThreadList, setting each of seven fields only
 * when its key is present, all as strings.
 */
package cn.com.elrotor.bbs.parsers;

import cn.com.elrotor.bbs.types.VocThreadList;

import org.json.JSONException;
import org.json.JSONObject;

public class VocThreadListParser extends AbstractParser<VocThreadList> {

	@Override
	public VocThreadList parse(JSONObject json) throws JSONException {
		VocThreadList response = new VocThreadList();
		if (json.has("tid")) {
			response.setTid(json.getString("tid"));
		}
		if (json.has("title")) {
			response.setTitle(json.getString("title"));
		}
		if (json.has("author")) {
			response.setAuthor(json.getString("author"));
		}
		if (json.has("fid")) {
			response.setFid(json.getString("fid"));
		}
		// postdate is passed through unchanged; StoreDbAdapter later stores it through
		// getRawPostdate.
		if (json.has("postdate")) {
			response.setPostdate(json.getString("postdate"));
		}
		if (json.has("fidname")) {
			response.setFidname(json.getString("fidname"));
		}
		if (json.has("views")) {
			response.setViews(json.getString("views"));
		}
		return response;
	}

	
}
