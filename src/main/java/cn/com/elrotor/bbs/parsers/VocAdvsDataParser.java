/*
 * Builds a VocAdvsData from one JSON object, copying each of six keys as a string only when that
 * key exists, so a missing key leaves its setter uncalled.
 */
package cn.com.elrotor.bbs.parsers;

import cn.com.elrotor.bbs.types.VocAdvsData;

import org.json.JSONException;
import org.json.JSONObject;

public class VocAdvsDataParser extends AbstractParser<VocAdvsData> {

	@Override
	public VocAdvsData parse(JSONObject json) throws JSONException {
		VocAdvsData response = new VocAdvsData();
		// Keys are matched case-sensitively: Title, Width and Height are capitalized, while pic,
		// url and type are lower case.
		if (json.has("Title")) {
			response.setTitle(json.getString("Title"));
		}
		if (json.has("pic")) {
			response.setPic(json.getString("pic"));
		}
		if (json.has("Width")) {
			response.setWidth(json.getString("Width"));
		}
		if (json.has("Height")) {
			response.setHeight(json.getString("Height"));
		}
		if (json.has("url")) {
			response.setUrl(json.getString("url"));
		}
		if (json.has("type")) {
			response.setType(json.getString("type"));
		}
		return response;
	}

	
}
