/*
 * STAND-IN for the forum's servers (a small working replacement, not the real service).
 * Servers on 127.0.0.1 answer every host name of the app (stubs/hosts maps them here):
 *   POST https :443 /app/mobile/mobileapi.php  every "action" of ApiV1 (form fields, or multipart
 *                                           for mobile_upload; "accesstoken" field once logged in),
 *                                           with the self-signed key of forum-tls.p12 (trusted by
 *                                           the tests through stubs/forum-trust.p12)
 * and on :80 plain http:
 *   GET  /app/push/push.php?action=get_ads  one ad of each type 1..6
 *   GET  /x/WxH/auto/path                   images: uploads as kept, any other path a solid PNG of
 *                                           W x H pixels (32 x 32 where the path names no size)
 *   POST /statistics/icount.php             install statistics (remembered)
 * Answers are {"statecode":n,"message":"...","total":n,"data":...}; statecode <= 0 is a failure.
 * Thread types: 0 all (newest activity first), 1 hot (most viewed), 2 top, 3 digest.
 * Comment types: 0 all, any other the thread author's only. Category fid: -1 hot, 0 top level,
 * a group's fid its children. Image paths in answers (avatar, icon, photo) are relative to
 * http://img.forum.example/x/size/auto/.
 * Data lives in memory, seeded from forum-seed.json; reset() seeds again.
 * Seed accounts: tester / secret123 and forumadmin / admin123.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumServer {
	static int port = 80;
	static int tlsPort = 443;
	private static HttpServer server;
	private static HttpsServer tlsServer;

	private static class User {
		int uid;
		String name, password, level, huasheng, weiwang, photo;
		Set<Integer> favForums = new LinkedHashSet<Integer>();
		Set<Integer> favThreads = new LinkedHashSet<Integer>();
	}

	private static class Forum {
		int fid, fup;
		String type, name;
	}

	private static class Post {
		User author;
		long dateline;
		String content;
	}

	private static class Topic {
		int tid, fid, views;
		boolean top, digest;
		String title;
		Post first;
		List<Post> replies = new ArrayList<Post>();

		long lastActivity() {
			return replies.isEmpty() ? first.dateline : replies.get(replies.size() - 1).dateline;
		}
	}

	private static String version;
	private static List<String> adTitles = new ArrayList<String>();
	private static Map<String, User> users = new LinkedHashMap<String, User>();
	private static Map<Integer, Forum> forums = new LinkedHashMap<Integer, Forum>();
	private static Map<Integer, Topic> topics = new LinkedHashMap<Integer, Topic>();
	private static Map<String, User> tokens = new HashMap<String, User>();
	private static Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private static List<Map<String, String>> statistics = new ArrayList<Map<String, String>>();
	private static List<Map<String, String>> unicomLogs = new ArrayList<Map<String, String>>();
	private static int nextUid, nextTid, nextUpload;

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		reset();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = ForumServer.class.getResourceAsStream("forum-tls.p12")) {
			keys.load(in, "standin".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "standin".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", tlsPort), 0);
		tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
		tlsServer.createContext("/app/mobile/mobileapi.php", ForumServer::handleApi);
		tlsServer.start();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/app/push/push.php", ForumServer::handleAds);
		server.createContext("/x/", ForumServer::handleImage);
		server.createContext("/statistics/icount.php", ForumServer::handleStatistics);
		server.start();
	}

	/** Seeds the data again and forgets what was received (also by CountServer). */
	public static synchronized void reset() {
		users.clear();
		forums.clear();
		topics.clear();
		tokens.clear();
		uploads.clear();
		statistics.clear();
		unicomLogs.clear();
		adTitles.clear();
		nextUpload = 0;
		nextUid = 0;
		CountServer.reset();
		try (InputStream in = ForumServer.class.getResourceAsStream("forum-seed.json")) {
			JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			version = seed.getString("version");
			JSONArray a = seed.getJSONArray("ads");
			for (int i = 0; i < a.length(); i++) {
				adTitles.add(a.getString(i));
			}
			a = seed.getJSONArray("users");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				User u = newUser(o.getString("name"), o.getString("password"));
				u.level = o.getString("level");
				u.huasheng = o.getString("huasheng");
				u.weiwang = o.getString("weiwang");
			}
			a = seed.getJSONArray("forums");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				Forum f = new Forum();
				f.fid = o.getInt("fid");
				f.fup = o.getInt("fup");
				f.type = o.getString("type");
				f.name = o.getString("name");
				forums.put(f.fid, f);
			}
			// Threads are an hour apart, the last one an hour ago; replies follow a minute apart.
			a = seed.getJSONArray("threads");
			long time = System.currentTimeMillis() / 1000 - (a.length() + 1) * 3600L;
			nextTid = 0;
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				time += 3600;
				Topic t = newTopic(o.getInt("fid"), o.getString("title"), users.get(o.getString("author")),
						o.optString("content", o.getString("title")), time);
				t.views = o.optInt("views");
				t.top = o.optBoolean("top");
				t.digest = o.optBoolean("digest");
				JSONArray r = o.optJSONArray("replies");
				for (int k = 0; r != null && k < r.length(); k++) {
					JSONObject ro = r.getJSONObject(k);
					t.replies.add(newPost(users.get(ro.getString("author")), ro.getString("content"), time + 60 * (k + 1)));
				}
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("forum-seed.json", e);
		}
	}

	/** Install statistics posts received, each as its form fields. */
	public static synchronized List<Map<String, String>> getStatistics() {
		return new ArrayList<Map<String, String>>(statistics);
	}

	/** mobile_10010_log posts received, each as its form fields. */
	public static synchronized List<Map<String, String>> getUnicomLogs() {
		return new ArrayList<Map<String, String>>(unicomLogs);
	}

	// ------------------------------------------------------------------ data

	private static User newUser(String name, String password) {
		User u = new User();
		u.uid = ++nextUid;
		u.name = name;
		u.password = password;
		u.level = "1";
		u.huasheng = "0";
		u.weiwang = "0";
		u.photo = "avatar/" + u.uid + ".jpg";
		users.put(name, u);
		return u;
	}

	private static Post newPost(User author, String content, long dateline) {
		Post p = new Post();
		p.author = author;
		p.content = content;
		p.dateline = dateline;
		return p;
	}

	private static Topic newTopic(int fid, String title, User author, String content, long dateline) {
		Topic t = new Topic();
		t.tid = ++nextTid;
		t.fid = fid;
		t.title = title;
		t.first = newPost(author, content, dateline);
		topics.put(t.tid, t);
		return t;
	}

	private static String login(User u) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, u);
		return token;
	}

	private static boolean postedBy(Topic t, User u) {
		if (t.first.author == u) {
			return true;
		}
		for (Post p : t.replies) {
			if (p.author == u) {
				return true;
			}
		}
		return false;
	}

	/** [img]path[/img] and [newem23.N] become img tags, line breaks br; other text is escaped. */
	private static String render(String text) {
		String s = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		s = s.replaceAll("\\[img\\](.*?)\\[/img\\]", "<img src=\"$1\">");
		s = s.replaceAll("\\[newem(\\d+)\\.(\\d+)\\]", "<img src=\"bundle://newem$1.$2.gif\">");
		return s.replace("\r\n", "<br>").replace("\n", "<br>");
	}

	private static String date(long dateline) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(dateline * 1000));
	}

	private static JSONObject category(Forum f, User me) throws JSONException {
		return new JSONObject().put("fid", "" + f.fid).put("type", f.type).put("name", f.name)
				.put("icon", "icon/" + f.fid + ".jpg").put("isfav", me != null && me.favForums.contains(f.fid) ? "1" : "0");
	}

	/** Posts of a forum: its threads and their replies. */
	private static int posts(Forum f) {
		int posts = 0;
		for (Topic t : topics.values()) {
			posts += t.fid == f.fid ? 1 + t.replies.size() : 0;
		}
		return posts;
	}

	private static JSONObject threadItem(Topic t) throws JSONException {
		Forum f = forums.get(t.fid);
		return new JSONObject().put("tid", "" + t.tid).put("title", t.title).put("author", t.first.author.name)
				.put("postdate", "" + t.first.dateline).put("fidname", f == null ? "" : f.name)
				.put("views", "" + t.views);
	}

	private static JSONObject post(Topic t, Post p) throws JSONException {
		return new JSONObject().put("tid", "" + t.tid).put("postdate", date(p.dateline)).put("username", p.author.name)
				.put("avatar", p.author.photo).put("content", render(p.content));
	}

	private static JSONObject userinfo(User u) throws JSONException {
		int posts = 0;
		for (Topic t : topics.values()) {
			posts += t.first.author == u ? 1 : 0;
			for (Post p : t.replies) {
				posts += p.author == u ? 1 : 0;
			}
		}
		return new JSONObject().put("name", u.name).put("uid", "" + u.uid).put("photo", u.photo)
				.put("level", u.level).put("huasheng", u.huasheng).put("postsnum", "" + posts).put("weiwang", u.weiwang);
	}

	private static <T> List<T> page(List<T> list, Map<String, String> p, String countName) {
		int start = Math.max(0, num(p, "startpos", 0));
		int end = Math.min(list.size(), start + Math.max(0, num(p, countName, 20)));
		return start >= end ? new ArrayList<T>() : list.subList(start, end);
	}

	private static JSONArray threadItems(List<Topic> list) throws JSONException {
		JSONArray a = new JSONArray();
		for (Topic t : list) {
			a.put(threadItem(t));
		}
		return a;
	}

	private static List<Topic> byActivity(List<Topic> list) {
		list.sort(Comparator.comparingLong(Topic::lastActivity).reversed());
		return list;
	}

	// ------------------------------------------------------------------ api

	private static JSONObject ok(Object data) throws JSONException {
		return new JSONObject().put("statecode", 1).put("message", "").put("data", data);
	}

	private static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("statecode", 0).put("message", message);
	}

	private static int num(Map<String, String> p, String name, int def) {
		try {
			return Integer.parseInt(p.get(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String text(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null ? "" : v.trim();
	}

	private static synchronized JSONObject api(Map<String, String> p, byte[] file) throws JSONException {
		String action = text(p, "action");
		User me = tokens.get(text(p, "accesstoken"));
		switch (action) {
		case "mobile_login": {
			User u = users.get(text(p, "username"));
			if (u == null || !u.password.equals(p.get("password"))) {
				return fail("用户名或密码错误");
			}
			return ok(login(u));
		}
		case "mobile_register": {
			String name = text(p, "username");
			if (name.length() == 0 || text(p, "password").length() == 0) {
				return fail("用户名和密码不能为空");
			}
			if (users.containsKey(name)) {
				return fail("该用户名已被注册");
			}
			return ok(login(newUser(name, p.get("password"))));
		}
		case "mobile_version":
			return ok(version);
		case "mobile_10010_log":
			unicomLogs.add(new LinkedHashMap<String, String>(p));
			return ok("1");
		case "mobile_get_categories": {
			int fid = num(p, "fid", 0);
			List<Forum> list = new ArrayList<Forum>();
			for (Forum f : forums.values()) {
				if (fid == -1 ? !f.type.equals("group") : f.fup == fid) {
					list.add(f);
				}
			}
			if (fid == -1) {
				// 热门版块：帖子最多的在前
				list.sort(Comparator.comparingInt(ForumServer::posts).reversed());
			}
			JSONArray a = new JSONArray();
			for (Forum f : list) {
				a.put(category(f, me));
			}
			return ok(a);
		}
		case "mobile_get_threads": {
			int fid = num(p, "getfid", 0);
			int type = num(p, "type", 0);
			List<Topic> list = new ArrayList<Topic>();
			for (Topic t : topics.values()) {
				if ((fid <= 0 || t.fid == fid) && (type != 2 || t.top) && (type != 3 || t.digest)) {
					list.add(t);
				}
			}
			byActivity(list);
			if (type == 1) {
				list.sort(Comparator.comparingInt((Topic t) -> t.views).reversed());
			}
			return ok(threadItems(page(list, p, "count")));
		}
		case "mobile_get_thread": {
			Topic t = topics.get(num(p, "tid", 0));
			if (t == null) {
				return fail("帖子不存在");
			}
			t.views++;
			return ok(post(t, t.first).put("subject", t.title).put("views", "" + t.views)
					.put("replies", "" + t.replies.size())
					.put("isfav", me != null && me.favThreads.contains(t.tid) ? "1" : "0"));
		}
		case "mobile_get_thread_comments": {
			Topic t = topics.get(num(p, "tid", 0));
			if (t == null) {
				return fail("帖子不存在");
			}
			List<Post> list = new ArrayList<Post>();
			for (Post r : t.replies) {
				if (num(p, "type", 0) == 0 || r.author == t.first.author) {
					list.add(r);
				}
			}
			JSONArray a = new JSONArray();
			for (Post r : page(list, p, "count")) {
				a.put(post(t, r));
			}
			return ok(a).put("total", list.size());
		}
		case "mobile_search_category": {
			String key = text(p, "keywords").toLowerCase();
			JSONArray a = new JSONArray();
			for (Forum f : forums.values()) {
				if (key.length() > 0 && !f.type.equals("group") && f.name.toLowerCase().contains(key)) {
					a.put(category(f, me));
				}
			}
			return ok(a);
		}
		case "mobile_search_threads": {
			String key = text(p, "keywords").toLowerCase();
			int fid = num(p, "fid", 0);
			List<Topic> list = new ArrayList<Topic>();
			for (Topic t : topics.values()) {
				if (key.length() > 0 && (fid <= 0 || t.fid == fid) && t.title.toLowerCase().contains(key)) {
					list.add(t);
				}
			}
			return ok(threadItems(page(byActivity(list), p, "count")));
		}
		}
		// 以下操作需要登录
		if (me == null) {
			return fail("请先登录");
		}
		switch (action) {
		case "mobile_get_userinfo":
			return ok(userinfo(me));
		case "mobile_get_favorite_category": {
			JSONArray a = new JSONArray();
			for (int fid : page(new ArrayList<Integer>(me.favForums), p, "getcount")) {
				a.put(category(forums.get(fid), me));
			}
			return ok(a);
		}
		case "mobile_get_favorite_threads": {
			List<Topic> list = new ArrayList<Topic>();
			for (int tid : me.favThreads) {
				list.add(topics.get(tid));
			}
			return ok(threadItems(page(list, p, "getcount")));
		}
		case "mobile_is_fav_category":
			return ok(me.favForums.contains(num(p, "fid", 0)) ? "1" : "0");
		case "mobile_add_favorite_category": {
			Forum f = forums.get(num(p, "fid", 0));
			if (f == null) {
				return fail("版块不存在");
			}
			me.favForums.add(f.fid);
			return ok("1");
		}
		case "mobile_del_favorite_category":
			me.favForums.remove(num(p, "fid", 0));
			return ok("1");
		case "mobile_add_favorite_thread": {
			Topic t = topics.get(num(p, "tid", 0));
			if (t == null) {
				return fail("帖子不存在");
			}
			me.favThreads.add(t.tid);
			return ok("1");
		}
		case "mobile_del_favorite_thread":
			me.favThreads.remove(num(p, "tid", 0));
			return ok("1");
		case "mobile_get_post_threads": {
			List<Topic> list = new ArrayList<Topic>();
			for (Topic t : topics.values()) {
				if (postedBy(t, me)) {
					list.add(t);
				}
			}
			return ok(threadItems(page(byActivity(list), p, "count")));
		}
		case "mobile_post_thread": {
			Forum f = forums.get(num(p, "fid", 0));
			if (f == null || f.type.equals("group")) {
				return fail("版块不存在");
			}
			if (text(p, "title").length() == 0 || text(p, "content").length() == 0) {
				return fail("标题和内容不能为空");
			}
			Topic t = newTopic(f.fid, text(p, "title"), me, p.get("content"), System.currentTimeMillis() / 1000);
			return ok("" + t.tid);
		}
		case "mobile_post_comment": {
			Topic t = topics.get(num(p, "tid", 0));
			if (t == null) {
				return fail("帖子不存在");
			}
			if (text(p, "content").length() == 0) {
				return fail("内容不能为空");
			}
			t.replies.add(newPost(me, p.get("content"), Math.max(System.currentTimeMillis() / 1000, t.lastActivity())));
			return ok("" + t.tid);
		}
		case "mobile_upload": {
			if (file == null || file.length == 0) {
				return fail("没有收到图片");
			}
			String path = "upload/" + (++nextUpload) + ".jpg";
			uploads.put(path, file);
			return ok(path);
		}
		}
		return fail("未知操作:" + action);
	}

	// ------------------------------------------------------------------ http

	private static void handleApi(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> p = new LinkedHashMap<String, String>();
		byte[] file = null;
		if (type != null && type.startsWith("multipart/form-data")) {
			file = multipart(body, type.substring(type.indexOf("boundary=") + 9), p);
		} else {
			form(new String(body, StandardCharsets.UTF_8), p);
		}
		try {
			send(ex, 200, "application/json; charset=utf-8", api(p, file).toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void handleAds(HttpExchange ex) throws IOException {
		JSONObject answer = new JSONObject();
		try {
			JSONArray a = new JSONArray();
			synchronized (ForumServer.class) {
				for (int i = 0; i < adTitles.size(); i++) {
					int n = i + 1;
					a.put(new JSONObject().put("Title", adTitles.get(i)).put("Width", "320").put("Height", "50")
							.put("pic", "http://img.forum.example/x/320x50/auto/ad/" + n + ".jpg")
							.put("url", "http://www.forum.example/ad/" + n + ".html").put("type", "" + n));
				}
			}
			answer.put("StateCode", "1").put("statecode", "1").put("data", a);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void handleImage(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int at = path.indexOf("/auto/");
		// 路径中的尺寸，如 /x/320x50/auto/...；没有时为 32x32
		String[] size = (at < 3 ? "" : path.substring(3, at)).split("x");
		int w = size.length == 2 ? Integer.parseInt(size[0]) : 32;
		int h = size.length == 2 ? Integer.parseInt(size[1]) : 32;
		path = at < 0 ? "" : path.substring(at + 6);
		byte[] data;
		synchronized (ForumServer.class) {
			data = uploads.get(path);
		}
		if (data != null) {
			send(ex, 200, "image/jpeg", data);
		} else if (path.length() == 0 || path.startsWith("upload/")) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			// 种子图片：按路径取一种颜色、按路径中的尺寸画的色块
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
			for (int x = 0; x < w; x++) {
				for (int y = 0; y < h; y++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			send(ex, 200, "image/png", out.toByteArray());
		}
	}

	private static void handleStatistics(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		synchronized (ForumServer.class) {
			statistics.add(p);
		}
		send(ex, 200, "text/plain; charset=utf-8", "1".getBytes(StandardCharsets.UTF_8));
	}

	static void form(String body, Map<String, String> p) {
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** Puts the text parts into p and returns the bytes of the file part (null if none). */
	private static byte[] multipart(byte[] body, String boundary, Map<String, String> p) {
		byte[] file = null;
		// ISO-8859-1 keeps one char per byte, so the file bytes come back unchanged
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + boundary.replace("\"", "")))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0 || !part.endsWith("\r\n")) {
				continue;
			}
			String headers = part.substring(0, head);
			byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			int n = headers.indexOf("name=\"");
			String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
			if (headers.contains("filename=")) {
				file = value;
			} else {
				p.put(name, new String(value, StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
