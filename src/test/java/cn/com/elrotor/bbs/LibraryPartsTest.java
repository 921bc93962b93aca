/*
 * These Robolectric tests run on the application context from AppTestRunner. They call the JSON
 * parsers, the SQLite thread-list store, OrderedStore, a query request bean and BitmapDrawables
 * helpers directly, then check the results. Each test builds its own inputs, and the thread-list
 * test writes rows into the app database and reads the same rows back.
 */
package cn.com.elrotor.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.com.elrotor.bbs.parsers.StringArrayParser;
import cn.com.elrotor.bbs.parsers.VocUserParser;
import cn.com.elrotor.bbs.sqlite.RestoreDbAdapter;
import cn.com.elrotor.bbs.sqlite.StoreDbAdapter;
import cn.com.elrotor.bbs.types.VocThreadList;
import cn.com.elrotor.bbs.types.VocType;
import cn.com.elrotor.bbs.types.VocUser;
import cn.com.elrotor.bbs4android.AppTestRunner;

import com.unicom.wounipaysms.bean.QueryConsumeReq;
import com.unicom.wounipaysms.duandai.WoUniPay;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import unnamed.BitmapDrawables;
import unnamed.OrderedStore;

/** The public calls of the library parts other than ApiV1. */
@RunWith(AppTestRunner.class)
public class LibraryPartsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void parsersMapTheirKeys() throws Exception {
		// The array holds JSON text as strings, and the middle entry is not JSON. The expected
		// result keeps the single value of each valid object in order and drops the bad entry,
		// giving ["x","y"].
		JSONArray array = new JSONArray("[\"{\\\"a\\\":\\\"x\\\"}\", \"not json\", \"{\\\"b\\\":\\\"y\\\"}\"]");
		assertEquals(Arrays.asList("x", "y"), StringArrayParser.parse(array));

		// The JSON key "postsnum" has to reach getPostnum, which checks the parser's key mapping
		// and not just its field names.
		VocUser user = new VocUserParser().parse(new JSONObject("{\"uid\":\"7\",\"postsnum\":\"16\",\"name\":\"n\"}"));
		assertEquals("7", user.getmUid());
		assertEquals("16", user.getPostnum());
	}

	@Test
	public void threadListsAreStoredRestoredAndDeleted() {
		ArrayList<VocType> threads = new ArrayList<VocType>();
		for (String tid : new String[] { "1", "2" }) {
			VocThreadList t = new VocThreadList();
			t.setTid(tid);
			t.setTitle("title " + tid);
			t.setPostdate("1700000000");
			threads.add(t);
		}
		// Both threads are stored under the number 4. Restoring under 4 returns both of them,
		// while restoring under 1 returns none.
		new StoreDbAdapter(context).create(threads, 4);
		RestoreDbAdapter restore = new RestoreDbAdapter(context);
		assertEquals(2, restore.restoreThreadList(4, 0, 20).size());
		assertEquals(0, restore.restoreThreadList(1, 0, 20).size());
		// The post date comes back exactly as it was stored, without reformatting.
		assertEquals("1700000000", ((VocThreadList) restore.restoreThreadList(4, 0, 20).get(0)).getRawPostdate());

		// The list overload flags each thread in the given list that is already stored as history;
		// the first thread is checked.
		restore.isExistedThreadList(threads, 4);
		assertTrue(((VocThreadList) threads.get(0)).isHistory());
		// Only tid "1" under 4 is deleted, and tid "2" stays.
		new StoreDbAdapter(context).delThreadlist(4, "1");
		assertFalse(restore.isExistedThreadList(4, "1"));
		assertTrue(restore.isExistedThreadList(4, "2"));
	}

	@Test
	public void orderedStoreKeepsOrderAndReplacesInPlace() {
		OrderedStore store = new OrderedStore();
		store.put("b", "1");
		store.put("a", "2");
		// Putting the existing key "b" again replaces its value at index 0 instead of appending,
		// so the order stays b, a. keyAt past the end returns "" and indexOf of an absent key
		// returns -1.
		store.put("b", "3");
		assertEquals("b", store.keyAt(0));
		assertEquals("3", store.valueAt(0));
		assertEquals("", store.keyAt(5));
		assertEquals(-1, store.indexOf("c"));
		// removeAt shifts the later entry down to index 0.
		store.removeAt(0);
		assertEquals("a", store.keyAt(0));
		assertEquals(1, store.size());
	}

	@Test
	public void queryRequestPadsTheCpId() {
		QueryConsumeReq req = new QueryConsumeReq();
		// A six-digit id is kept as given, a five-digit id is left-padded with zeros to eight
		// digits, and null becomes eight zeros. ckeckPamas cuts "123456789" to its first 6
		// characters.
		req.setfullCpId("123456");
		assertEquals("123456", req.getfullCpId());
		req.setfullCpId("12345");
		assertEquals("00012345", req.getfullCpId());
		req.setfullCpId(null);
		assertEquals("00000000", req.getfullCpId());
		assertEquals("123456", req.ckeckPamas("123456789", 6));
	}

	@Test
	public void bitmapDrawablesHelpers() {
		// The 11-digit number starting with 1 is accepted, and the same number starting with 2 is
		// refused.
		assertTrue(BitmapDrawables.isPhoneNumber("18600000001"));
		assertFalse(BitmapDrawables.isPhoneNumber("28600000001"));
		// Leading whitespace does not produce an empty first element.
		assertEquals(Arrays.asList("a", "b"), Arrays.asList(BitmapDrawables.splitByWhitespace("  a \t b")));
		// The expected value is the well-known lower-case hex MD5 of "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", BitmapDrawables.md5("abc"));
		assertEquals("86000123", BitmapDrawables.getCpId(context));
		// A missing resource gives an empty result rather than an exception.
		assertFalse(BitmapDrawables.loadPropertiesFromResource(WoUniPay.class, "vcode/vCode.txt").isEmpty());
		assertTrue(BitmapDrawables.loadPropertiesFromResource(WoUniPay.class, "vcode/none.txt").isEmpty());

		// A saved preference reads back unchanged, and a key never saved reads as "".
		BitmapDrawables.saveUserPref(context, "phone", "18600000001");
		assertEquals("18600000001", BitmapDrawables.getUserPrefValue(context, "phone"));
		assertEquals("", BitmapDrawables.getUserPrefValue(context, "missing"));
	}
}
