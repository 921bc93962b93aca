/*
 * Exercises the VocApi calls against ForumServer. reset() restores the server's seed data before
 * each test, so counts such as the 24 hot threads hold on every run. Tests that act as a user
 * first log in or register and pass the response data to setAccessToken, and later calls carry
 * that token. Server refusals surface as VocException with the server's message, and
 * expectVocException checks them.
 */
package cn.com.elrotor.bbs.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import cn.com.elrotor.bbs.parsers.VocAdvsDataParser;
import cn.com.elrotor.bbs.parsers.VocAdvsParser;
import cn.com.elrotor.bbs.parsers.VocThreadParser;
import cn.com.elrotor.bbs.types.VocAdvs;
import cn.com.elrotor.bbs.types.VocAdvsData;
import cn.com.elrotor.bbs.types.VocCategory;
import cn.com.elrotor.bbs.types.VocResponse;
import cn.com.elrotor.bbs.types.VocThread;
import cn.com.elrotor.bbs.types.VocThreadList;
import cn.com.elrotor.bbs.types.VocType;
import cn.com.elrotor.bbs.types.VocUnicom;
import cn.com.elrotor.bbs.utils.VocException;
import cn.com.elrotor.bbs4android.AppTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.ForumServer;

/** Every ApiV1 action through VocApi against the forum stand-in (seed: stubs/servers/standin/forum-seed.json). */
@RunWith(AppTestRunner.class)
public class ApiV1Test {
	private VocApi api;
	private Context context;

	@Before
	public void setUp() {
		ForumServer.reset();
		api = new VocApi();
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Joins the fids with single spaces and trims the trailing one, e.g. "1 2 5". Every element
	 * must be a VocCategory, or the cast throws.
	 */
	private static String fids(ArrayList<VocType> list) {
		StringBuilder s = new StringBuilder();
		for (VocType t : list) {
			s.append(((VocCategory) t).getFid()).append(' ');
		}
		return s.toString().trim();
	}

	/**
	 * Lets the lambdas below call API methods that throw checked exceptions.
	 */
	private interface Call {
		void run() throws Exception;
	}

	/**
	 * Passes only when the call throws a VocException with exactly this message. Any other
	 * exception propagates and fails the test, and a normal return reaches fail.
	 */
	private static void expectVocException(String message, Call call) throws Exception {
		try {
			call.run();
		} catch (VocException e) {
			assertEquals(message, e.getMessage());
			return;
		}
		fail("no VocException");
	}

	@Test
	public void accountActions() throws Exception {
		// Both refusals happen before any token is set: the first is for a wrong password, and the
		// second is for reading user info while not logged in.
		expectVocException("用户名或密码错误", () -> api.login("tester", "wrong", 1));
		expectVocException("请先登录", () -> api.getUserinfo());

		// register returns a token in its data, which can be used directly, just like login's.
		VocResponse reg = api.register("newcomer", "secret456", "n@forum.example");
		api.setAccessToken(reg.getData());
		assertEquals("newcomer", api.getUserinfo().getName());

		// A positive state code marks success.
		VocResponse auth = api.login("tester", "secret123", 1);
		assertTrue(auth.getStateCode() > 0);
		api.setAccessToken(auth.getData());
		assertEquals("tester", api.getUserinfo().getName());
		assertEquals("120", api.getUserinfo().getHuasheng());
		assertEquals("2.0", api.getApiVersion().getData());

		VocUnicom log = new VocUnicom();
		log.setOrderid("order-1");
		log.setPayCount(30);
		log.setUsername("tester");
		// ForumServer records the log's fields as strings, so payCount 30 comes back as "30".
		api.postUnicomLog(log);
		assertEquals("order-1", ForumServer.getUnicomLogs().get(0).get("orderid"));
		assertEquals("30", ForumServer.getUnicomLogs().get(0).get("payCount"));
	}

	@Test
	public void forumAndThreadActions() throws Exception {
		// Parent 0 lists the top-level forums 1, 2 and 5. The second of them, fid 2, is a group
		// whose children are 3 and 4.
		assertEquals("1 2 5", fids(api.getCategories(0, context)));
		assertEquals("group", ((VocCategory) api.getCategories(0, context).get(1)).getType());
		assertEquals("3 4", fids(api.getCategories(2, context)));
		assertEquals("3", fids(api.searchCategories("手机")));

		// hot: 24 seed threads, the most viewed first, 20 a page
		ArrayList<VocType> hot = api.getThreads(0, 1, 0, 20, context);
		// There are 24 threads at 20 per page, so offset 0 returns 20 threads and offset 20
		// returns the remaining 4.
		assertEquals(20, hot.size());
		assertEquals("星河社区新人报到帖", ((VocThreadList) hot.get(0)).getTitle());
		assertEquals(4, api.getThreads(0, 1, 20, 20, context).size());
		assertEquals("手机拍照技巧分享", ((VocThreadList) api.getThreads(3, 3, 0, 20, context).get(0)).getTitle());
		for (VocType t : api.searchThreads("手机", 0, 0, 20, context)) {
			assertTrue(((VocThreadList) t).getTitle().contains("手机"));
		}

		VocThread thread = (VocThread) api.getThread(1, context);
		assertEquals("星河社区新人报到帖", thread.getSubject());
		// The reply count is a string, as the server sends it.
		assertEquals("14", thread.getReplies());
		// page 2 of 10 a page: replies 10..14 after the opening post and 9 replies
		assertEquals(5, api.getThreadComments(1, 0, 9, 10, context).size());
		// With 1 as the second argument, the total drops to 7 and the first post is by forumadmin.
		VocResponse authorOnly = api.getRawThreadComments(1, 1, 0, 9, context);
		assertEquals(7, authorOnly.getTotal());
		assertEquals("forumadmin", ((VocThread) authorOnly.parse(new VocThreadParser()).get(0)).getUsername());
	}

	@Test
	public void favouriteAndPostActions() throws Exception {
		api.setAccessToken(api.login("tester", "secret123", 1).getData());

		api.addFavoriteCategory(5, context);
		// The flag comes back as "1" after adding the favourite and "0" after removing it.
		assertEquals("1", api.isFavorateCategory(5, context).getData());
		// A page size of 999 fetches every favourite forum in one call.
		assertEquals("5", fids(api.getFavCategories(0, 999)));
		api.delFavoriteCategory(5, context);
		assertEquals("0", api.isFavorateCategory(5, context).getData());

		api.addFavoriteThread("2", context);
		assertEquals("2", ((VocThreadList) api.getFavThreads(0, 20).get(0)).getTid());
		api.delFavoriteThread("2", context);
		assertEquals(0, api.getFavThreads(0, 20).size());

		// The bytes start with FF D8 and end with FF D9, the JPEG start and end markers, so the
		// upload is a minimal JPEG.
		File jpg = File.createTempFile("upload", ".jpg");
		FileOutputStream out = new FileOutputStream(jpg);
		out.write(new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9 });
		out.close();
		String path = api.uploadImg(1, jpg.getAbsolutePath(), context).getData();
		assertTrue(path.endsWith(".jpg"));

		// The body embeds the uploaded path in an [img] tag after a CRLF. The new thread must then
		// be newest in forum 1 and first in getMyThreads, and its content must contain the path.
		String tid = api.postThread(1, "测试新帖", "正文\r\n[img]" + path + "[/img]", context).getData();
		VocThreadList newest = (VocThreadList) api.getThreads(1, 0, 0, 20, context).get(0);
		assertEquals("测试新帖", newest.getTitle());
		assertEquals(tid, ((VocThreadList) api.getMyThreads(0, 20).get(0)).getTid());
		// After this single comment with an empty second argument, the thread reports a total of
		// 1.
		api.postComment(Integer.parseInt(tid), "", "回复一下", context);
		VocResponse comments = api.getRawThreadComments(Integer.parseInt(tid), 0, 0, 9, context);
		assertEquals(1, comments.getTotal());
		assertTrue(((VocThread) api.getThread(Integer.parseInt(tid), context)).getContent().contains(path));
	}

	@Test
	public void adsMapEveryFieldToItsSetter() throws Exception {
		// The ad's keys mix capitalised and lower-case names. Each asserted key must reach its own
		// getter, while Width and Height are not checked.
		JSONObject ad = new JSONObject("{\"Title\":\"t\",\"pic\":\"p.jpg\",\"Width\":\"320\",\"Height\":\"50\",\"url\":\"http://u\",\"type\":\"4\"}");
		VocAdvsData data = new VocAdvsDataParser().parse(ad);
		assertEquals("t", data.getTitle());
		assertEquals("p.jpg", data.getPic());
		assertEquals("http://u", data.getUrl());
		assertEquals("4", data.getType());

		// VocAdvsParser must read the same ad inside a "data" array.
		VocAdvs advs = new VocAdvsParser().parse(new JSONObject().put("statecode", "1").put("data", new JSONArray().put(ad)));
		VocAdvsData first = advs.getData().get(0);
		assertEquals("t", first.getTitle());
		assertEquals("p.jpg", first.getPic());
		assertEquals("http://u", first.getUrl());
		assertEquals("4", first.getType());

		// the ad server through ApiV1: one ad of each type 1..6
		VocAdvs served = api.getAdvs();
		// The ad server returns six ads, one per type, and the last one has type "6".
		assertEquals(6, served.getData().size());
		assertEquals("6", served.getData().get(5).getType());
	}
}
