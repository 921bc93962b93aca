package cn.com.elrotor.bbs.parsers;

import cn.com.elrotor.bbs.types.VocType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析器的基类
 * 
 */
public abstract class AbstractParser<T extends VocType> implements Parser<T> {

	/**
	 * 解析json数据
	 * 
	 * @param json
	 * @return
	 * @throws JSONException 
	 */
	@Override
	public abstract T parse(JSONObject json) throws JSONException;

}
