/*
 * Checks that opening screens sends counting events, and that sharing a topic goes from the topic
 * screen to the share screen and posts. Each test starts the app's screens under Robolectric, then
 * polls the local counting server's recorded requests until a wanted request shows up. Requests
 * are matched by their "tid" and "fid" parameters. Because the server's list is cleared in setUp,
 * each test sees only the requests it caused itself. await is the one waiting loop: it runs the
 * main looper and sleeps until a condition holds or ten seconds pass.
 */
package cn.com.elrotor.countly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.elrotor.bbs.types.VocThread;
import cn.com.elrotor.bbs4android.ForumTopicListActivity;
import cn.com.elrotor.bbs4android.MainApplication;
import cn.com.elrotor.bbs4android.R;
import cn.com.elrotor.bbs4android.ShareAct;
import cn.com.elrotor.bbs4android.TopicViewActivity;
import standin.CountServer;

/** Counting (VocCountly to the counting stand-in) and sharing a topic through Weibo. */
@RunWith(cn.com.elrotor.bbs4android.AppTestRunner.class)
public class CountingAndShareTest {
	private MainApplication app;

	@Before
	public void setUp() {
		app = (MainApplication) RuntimeEnvironment.getApplication();
		// Clears the recorded requests so that find cannot match an event sent by an earlier test.
		CountServer.reset();
	}

	@Test
	public void openingForumAndThreadSendsTheirEvents() {
		Robolectric.buildActivity(ForumTopicListActivity.class,
				new Intent(app, ForumTopicListActivity.class).putExtra("intent_extra_fid", 1)).setup();
		// The forum list for fid 1 is expected to report tid "0" and fid "1".
		Map<String, String> forum = awaitEvent("0", "1");
		assertEquals("/mobile/i", forum.get("path"));
		assertEquals("500", forum.get("app_key"));
		assertFalse(forum.get("device_id").isEmpty());
		// With no user given, the uid parameter is sent as an empty string rather than left out.
		assertEquals("", forum.get("uid"));

		Robolectric.buildActivity(TopicViewActivity.class,
				new Intent(app, TopicViewActivity.class).putExtra("intent_extra_tid", 1)).setup();
		// The thread screen reverses the pattern: tid "1" and fid "0".
		awaitEvent("1", "0");
	}

	@Test
	public void eventsRecordedBeforeInitArriveAfterIt() throws Exception {
		VocCountly countly = new VocCountly();
		countly.recordEvents("71", "72", "73");
		// Gives any background sender time to post, so the null check below shows the event is
		// held back until init rather than merely not sent yet.
		Thread.sleep(300);
		assertEquals(null, find("71", "72"));

		countly.init(app, "http://click.stats.example:8081/mobile/", "500");
		// The third argument of recordEvents ("73") comes back as the uid parameter once init
		// supplies the server and app key.
		assertEquals("73", awaitEvent("71", "72").get("uid"));
	}

	@Test
	public void sampleScreenClickRecordsOneEventEach() {
		MainActivity sample = Robolectric.buildActivity(MainActivity.class).setup().get();
		sample.findViewById(R.id.toolbar_post).performClick();
		sample.findViewById(R.id.toolbar_post).performClick();
		// the forum api always sends one id as "0"; the sample sends tid == fid, counting up
		await(() -> {
			for (Map<String, String> r : CountServer.getRequests()) {
				String tid = r.get("tid");
				// Skips the forum's own events, whose id is "0", and looks for a click event whose
				// tid equals its fid. If that event is "5"/"5", the loop then checks that "4"/"4"
				// also arrived, so the two clicks sent consecutive numbers.
				if (tid != null && !tid.equals("0") && tid.equals(r.get("fid"))) {
					String before = String.valueOf(Integer.parseInt(tid) - 1);
					return find(before, before) != null;
				}
			}
			return false;
		});
	}

	@Test
	public void sharingTopicReachesShareActAndPostsIt() throws Exception {
		String subject = ((VocThread) app.getApi().getThread(1, app)).getSubject().trim();
		TopicViewActivity topic = Robolectric.buildActivity(TopicViewActivity.class,
				new Intent(app, TopicViewActivity.class).putExtra("intent_extra_tid", 1)).setup().get();
		ListView lou = (ListView) topic.findViewById(R.id.LouItems_listview);
		// Waits until the floors have loaded, so the share button acts on a thread that has been
		// fetched.
		await(() -> lou.getAdapter() != null && lou.getAdapter().getCount() > 0);

		topic.findViewById(R.id.topic_btn_share).performClick();
		// A one-slot array lets the lambda store the started intent, since a lambda can only
		// capture effectively final locals.
		Intent[] share = new Intent[1];
		await(() -> (share[0] = shadowOf(topic).getNextStartedActivity()) != null);
		assertEquals(ShareAct.class.getName(), share[0].getComponent().getClassName());
		String status = share[0].getStringExtra("status");
		assertTrue(status, status.startsWith(subject) && status.contains("topic-1-1-1.html"));

		ShareAct act = Robolectric.buildActivity(ShareAct.class, share[0]).setup().get();
		assertEquals(status, ((EditText) act.findViewById(R.id.share_info)).getText().toString());
		act.findViewById(R.id.btn).performClick();
		// Runs the posted work so the toast from the post has been shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Returns the oldest request whose tid and fid both match, because getRequests lists requests
	 * oldest first. It returns null when none match.
	 */
	private static Map<String, String> find(String tid, String fid) {
		for (Map<String, String> r : CountServer.getRequests()) {
			if (tid.equals(r.get("tid")) && fid.equals(r.get("fid"))) {
				return r;
			}
		}
		return null;
	}

	private static Map<String, String> awaitEvent(String tid, String fid) {
		// The second find returns at least the request the wait saw, because requests are only
		// appended between resets.
		await(() -> find(tid, fid) != null);
		return find(tid, fid);
	}

	/** Runs the main looper until the condition holds (background work and servers answer). */
	private static void await(BooleanSupplier condition) {
		// Allows ten seconds in total. On timeout, the failure message lists every request that
		// did arrive.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out; counting server got " + CountServer.getRequests());
			}
			// Idling runs the callbacks that background work has posted to the main thread. The 50
			// ms sleep lets worker threads and the local servers make progress between checks.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
