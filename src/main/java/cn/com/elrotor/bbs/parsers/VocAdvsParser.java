/*
 * Parses an ads response: it copies both spellings of the state code and, when a data array is
 * present, builds one VocAdvsData per element from the same six optional keys VocAdvsDataParser
 * reads.
 */
package cn.com.elrotor.bbs.parsers;

import cn.com.elrotor.bbs.types.VocAdvs;
import cn.com.elrotor.bbs.types.VocAdvsData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VocAdvsParser extends AbstractParser<VocAdvs> {

	@Override
	public VocAdvs parse(JSONObject json) throws JSONException {
		VocAdvs response = new VocAdvs();
		if (json.has("StateCode")) {
			response.setStateCode(json.getString("StateCode"));
		}
		// StateCode and statecode are separate keys with separate setters, so a response can carry
		// either one or both.
		if (json.has("statecode")) {
			response.setstatecode(json.getString("statecode"));
		}
		if(json.has("data")){
			ArrayList<VocAdvsData> datas = new ArrayList<VocAdvsData>();
			JSONArray jsonArray = json.getJSONArray("data");
			for (int i=0;i<jsonArray.length();i++) {
				VocAdvsData data = new VocAdvsData();
				// Each array element must be a JSON object, or this cast throws ClassCastException
				// rather than JSONException.
				JSONObject jsondata = (JSONObject)jsonArray.get(i);
				if (jsondata.has("Title")) {
					data.setTitle(jsondata.getString("Title"));
				}
				if (jsondata.has("pic")) {
					data.setPic(jsondata.getString("pic"));
				}
				if (jsondata.has("Width")) {
					data.setWidth(jsondata.getString("Width"));
				}
				if (jsondata.has("Height")) {
					data.setHeight(jsondata.getString("Height"));
				}
				if (jsondata.has("url")) {
					data.setUrl(jsondata.getString("url"));
				}
				if (jsondata.has("type")) {
					data.setType(jsondata.getString("type"));
				}
				datas.add(data);
			}
			// An empty data array still sets an empty list; setData is called only when the data
			// key exists.
			response.setData(datas);
			return response;
		}
		return response;
	}

	
}
