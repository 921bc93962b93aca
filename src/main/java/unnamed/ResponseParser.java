package unnamed;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * Fills a response bean from the server's XML: each element's text goes to the bean's public
 * String field of the same name (e.g. &lt;HRet&gt;0&lt;/HRet&gt; to HRet); other elements are
 * skipped.
 */
public class ResponseParser {

	/**
	 * Returns null when the stream is not XML or the bean can't be made.
	 */
	public static Object parse(Class clazz, InputStream in) {
		try {
			Object bean = clazz.newInstance();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			String name = null;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					name = parser.getName();
				} else if (event == XmlPullParser.END_TAG) {
					name = null;
				} else if (event == XmlPullParser.TEXT && name != null) {
					setField(bean, name, parser.getText().trim());
				}
				event = parser.next();
			}
			return bean;
		} catch (Exception e) {
			return null;
		}
	}

	private static void setField(Object bean, String name, String value)
			throws IllegalAccessException {
		try {
			Field field = bean.getClass().getField(name);
			if (field.getType() == String.class) {
				field.set(bean, value);
			}
		} catch (NoSuchFieldException e) {
		}
	}
}
