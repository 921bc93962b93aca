/*
 * STAND-IN for the counting server of VocCountly (a small working replacement, not the real
 * service): an HttpServer on 127.0.0.1:8081 that records every request under /mobile/ as the map
 * of its query and form-body parameters (plus "path") and answers {"result":"Success"}.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CountServer {
	static int port = 8081;
	private static HttpServer server;
	private static List<Map<String, String>> requests = new ArrayList<Map<String, String>>();

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/mobile/", CountServer::handle);
		server.start();
	}

	/** Requests received so far, oldest first. */
	public static synchronized List<Map<String, String>> getRequests() {
		return new ArrayList<Map<String, String>>(requests);
	}

	public static synchronized void reset() {
		requests.clear();
	}

	private static void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("path", ex.getRequestURI().getPath());
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			ForumServer.form(query, p);
		}
		ForumServer.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		synchronized (CountServer.class) {
			requests.add(p);
		}
		ForumServer.send(ex, 200, "application/json", "{\"result\":\"Success\"}".getBytes(StandardCharsets.UTF_8));
	}
}
