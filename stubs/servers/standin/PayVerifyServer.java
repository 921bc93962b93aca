/*
 * STAND-IN for the operator's verify-type server behind AppConfig.backupServiceUrl2 (a small
 * working replacement, not the real service): an HttpServer on 127.0.0.1:9098 (the port of that
 * URL; runs and tests set AppConfig.backupServiceUrl2 = "http://127.0.0.1:9098/servicedata.do?").
 * It answers ConsumeQueryRequester's QueryVerifyType request (serviceid, cpid, phonenum, hmac) with
 * the XML fields of GetMessageRsp, from its table of phone numbers open to phone-bill payment and
 * their verify type. A known number answers HRet 0, status 00000; an unknown one status 10001; a
 * request without serviceid QueryVerifyType or hmac HRet 1, status 10002.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PayVerifyServer {
	static int port = 9098;
	private static HttpServer server;
	// phone number -> verify type (1: code filled in, 2: typed by the user)
	private static final Map<String, String> verifyTypes = new HashMap<String, String>();

	static {
		verifyTypes.put("18600000001", "1");
		verifyTypes.put("18600000002", "2");
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/servicedata.do", PayVerifyServer::handle);
		server.start();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			ForumServer.form(query, q);
		}
		String phone = q.getOrDefault("phonenum", "");
		Map<String, String> rsp = new LinkedHashMap<String, String>();
		String verifyType = verifyTypes.get(phone);
		if (!"QueryVerifyType".equals(q.get("serviceid")) || q.getOrDefault("hmac", "").isEmpty()) {
			rsp.put("HRet", "1");
			rsp.put("status", "10002");
			rsp.put("MENO", "请求参数错误");
		} else if (verifyType == null) {
			rsp.put("HRet", "0");
			rsp.put("status", "10001");
			rsp.put("MENO", "号码未开通话费支付");
		} else {
			rsp.put("HRet", "0");
			rsp.put("status", "00000");
			rsp.put("MENO", "");
			rsp.put("verifyType", verifyType);
		}
		rsp.put("cpId", q.getOrDefault("cpid", ""));
		rsp.put("phonenum", phone);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><GetMessageRsp>");
		for (Map.Entry<String, String> e : rsp.entrySet()) {
			xml.append('<').append(e.getKey()).append('>').append(escape(e.getValue()))
					.append("</").append(e.getKey()).append('>');
		}
		xml.append("</GetMessageRsp>");
		ForumServer.send(exchange, 200, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
