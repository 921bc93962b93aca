/*
 * Flattens a JSON array whose elements are JSON-object strings into a list of strings, taking one
 * value per element.
 */
package cn.com.elrotor.bbs.parsers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringArrayParser {
	public static List<String> parse(JSONArray json) throws JSONException{
		List<String> array = new ArrayList<String>();
		int size = json.length();
		for (int i = 0; i < size; i++) {
			try{
				JSONObject obj = new JSONObject(json.getString(i));
				Iterator<String> it = obj.keys(); 
				// Only the value under the key the iterator returns first is kept; any element
				// that fails to parse or has no key is left out and the loop goes on.
				String key = it.next();
				array.add( obj.getString(key) );
			}catch (Exception e) {
				
			}
		}
		return array;
	}
}
