/*
 * Sends one blocking request built from an OrderedStore of parameters, with each key and value
 * URL-encoded in the store's order. open keeps its connection in a field so that close can
 * disconnect it later, so callers read the returned stream first and then call close. A status
 * other than 200 ends in an IOException instead of a stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One blocking HTTP request with the timeouts of AppConfig (0 waits without limit).
 */
public class HttpConnection {
	private HttpURLConnection connection;

	/**
	 * "GET" appends the encoded parameters to the url, which ends with "?"; any other method posts
	 * them as a form. A status other than 200 throws.
	 */
	public InputStream open(String url, String method, OrderedStore params)
			throws IOException {
		// The query is built before the method is chosen because GET puts it in the URL and POST
		// sends it as the body. For example, a store holding a="x y" and b=null gives "a=x+y&b=".
		String query = encode(params);
		if ("GET".equals(method)) {
			connection = (HttpURLConnection) new URL(url + query).openConnection();
			connection.setRequestMethod("GET");
		} else {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
		}
		connection.setConnectTimeout(AppConfig.connectTimeout);
		connection.setReadTimeout(AppConfig.readTimeout);
		// Only the POST branch sets doOutput, so a GET never opens an output stream.
		if (connection.getDoOutput()) {
			OutputStream out = connection.getOutputStream();
			out.write(query.getBytes("UTF-8"));
			out.close();
		}
		// This call sends the request and waits for the status line, within the read timeout set
		// above.
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			// The caller gets no stream on an error status, so the connection is dropped here, and
			// a later close disconnects it again.
			connection.disconnect();
			throw new IOException("HTTP " + code + " from " + url);
		}
		return connection.getInputStream();
	}

	/**
	 * close does nothing before the first open.
	 */
	public void close() {
		if (connection != null) {
			connection.disconnect();
		}
	}

	private static String encode(OrderedStore params)
			throws UnsupportedEncodingException {
		StringBuffer query = new StringBuffer();
		for (int i = 0; i < params.size(); i++) {
			if (i > 0) {
				query.append('&');
			}
			String value = params.valueAt(i);
			// A null value is sent as an empty value ("key="), and URLEncoder turns spaces into
			// "+".
			query.append(URLEncoder.encode(params.keyAt(i), "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		}
		return query.toString();
	}
}
