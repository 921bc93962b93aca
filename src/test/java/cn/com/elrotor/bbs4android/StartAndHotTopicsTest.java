/*
 * Checks the launch path, the main screen's five tabs and the hot topics tab against ForumServer,
 * which is reset before each test. The tests build activities with Robolectric, read started
 * intents through Steps.next(), and wait on background work with Steps.waitFor. The hot topics
 * test also pauses AsyncTask's executor so that a pull can be ordered against a load that is still
 * pending. The title() helper reads whichever title view a topic row fills.
 */
package cn.com.elrotor.bbs4android;

import static cn.com.elrotor.bbs4android.Steps.login;
import static cn.com.elrotor.bbs4android.Steps.next;
import static cn.com.elrotor.bbs4android.Steps.pull;
import static cn.com.elrotor.bbs4android.Steps.refreshing;
import static cn.com.elrotor.bbs4android.Steps.rows;
import static cn.com.elrotor.bbs4android.Steps.tab;
import static cn.com.elrotor.bbs4android.Steps.text;
import static cn.com.elrotor.bbs4android.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elrotor.bbs.utils.GuideActivity;
import cn.com.elrotor.bbs.widget.CListViewAdapter;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.ForumServer;

/** The start, the main screen's tabs and the hot topics tab. */
@RunWith(AppTestRunner.class)
public class StartAndHotTopicsTest {
	private MainApplication app;

	@Before
	public void setUp() {
		ForumServer.reset();
		app = (MainApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void firstRunShowsGuideAndPostsStatisticsLaterRunsOpenMainScreen() throws Exception {
		long t0 = System.currentTimeMillis();
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// SplashScreen has already fetched the ads, six of them, by the time setup() returns.
		assertEquals(6, app.getVocAdvs().getData().size());
		Intent guide = next();
		// The splash waits at least about 1.9 s before moving on.
		assertTrue(System.currentTimeMillis() - t0 >= 1900);
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		waitFor(() -> ForumServer.getStatistics().size() == 1); // posted off the UI thread
		Map<String, String> stat = ForumServer.getStatistics().get(0);
		assertEquals("bbs-android-phone", stat.get("pname"));
		assertTrue(stat.get("platform").startsWith("android-"));

		// Built from the splash's intent so the guide gets whatever extras it carries.
		Activity g = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		g.findViewById(R.id.btn_guide).performClick();
		assertEquals(bbs4android.class.getName(), next().getComponent().getClassName());
		assertTrue(g.isFinishing());

		// the next run goes straight to the main screen and posts nothing
		Robolectric.buildActivity(SplashScreen.class).setup();
		assertEquals(bbs4android.class.getName(), next().getComponent().getClassName());
		// Still only the one posting from the first run.
		assertEquals(1, ForumServer.getStatistics().size());
	}

	@Test
	public void mainScreenTabsSwitchAndBackTwiceQuits() throws Exception {
		bbs4android main = Robolectric.buildActivity(bbs4android.class).setup().get();
		Class<?>[] tabs = { TabHotTopicActivity.class, TabForumActivity.class, TabFavoriteActivity.class,
				TabHistoryActivity.class, TabSettingActivity.class };
		assertEquals(5, main.getTabWidget().getTabCount());
		// Clicked from the last tab down to the first, so every click changes the tab and the loop
		// ends on the hot topics tab.
		for (int i = tabs.length - 1; i >= 0; i--) {
			main.getTabWidget().getChildTabViewAt(i).performClick();
			assertEquals(tabs[i], main.getLocalActivityManager().getCurrentActivity().getClass());
		}
		Activity hot = main.getLocalActivityManager().getCurrentActivity();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		hot.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(hot.isFinishing());
		// The second Back calls System.exit(0), which AppTestRunner's guard turns into a
		// SecurityException carrying that text.
		SecurityException exit = assertThrows(SecurityException.class, () -> hot.dispatchKeyEvent(back));
		assertEquals("System.exit(0)", exit.getMessage());
		assertTrue(hot.isFinishing());
	}

	@Test
	public void hotTopicsFromServerAndCacheWithAdsRefreshMoreOpenAndLogin() throws Exception {
		app.setVocAdvs(app.getApi().getAdvs()); // as SplashScreen does
		TabHotTopicActivity hot = (TabHotTopicActivity) tab(0);
		ListView list = hot.findViewById(R.id.Topic_listview);
		// Waits until more than 8 rows are shown, so the assertions below see the loaded list.
		waitFor(() -> rows(list) != null && rows(list).getCount() > 8);
		CListViewAdapter rows = rows(list);
		// ad 1, the 20 most viewed threads, ad 2, "more"
		assertEquals(23, rows.getCount());
		assertEquals("热帖顶部广告", title(rows, list, 0));
		assertEquals("星河社区新人报到帖", title(rows, list, 1));
		assertEquals("热帖底部广告", title(rows, list, 21));
		assertEquals("查看更多帖子...", text(rows.getView(22, null, list), R.id.list_item_getmore_title));
		View ad = rows.getView(0, null, list);
		assertEquals(View.VISIBLE, ad.findViewById(R.id.list_item_topic_isadv).getVisibility());
		ad.performClick();
		Intent web = next();
		assertEquals(SysWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.forum.example/ad/1.html", web.getStringExtra("url"));
		// The 20 thread titles, kept to compare with the list rebuilt from the local database.
		Set<String> threads = new HashSet<String>();
		for (int i = 1; i <= 20; i++) {
			threads.add(title(rows, list, i));
		}

		// not logged in: the login button opens the login screen
		assertEquals(View.VISIBLE, hot.findViewById(R.id.toolbar_login).getVisibility());
		assertEquals(View.GONE, hot.findViewById(R.id.toolbar_welcomeText).getVisibility());
		hot.findViewById(R.id.toolbar_login).performClick();
		assertEquals(UserLoginActivity.class.getName(), next().getComponent().getClassName());

		// logged in, the next start greets the user and shows the threads kept in the local database
		login(app);
		TabHotTopicActivity again = (TabHotTopicActivity) tab(0);
		TextView hi = again.findViewById(R.id.toolbar_welcomeText);
		assertEquals("hi,tester", hi.getText().toString());
		assertEquals(View.VISIBLE, hi.getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.toolbar_login).getVisibility());
		ListView keptList = again.findViewById(R.id.Topic_listview);
		CListViewAdapter kept = rows(keptList);
		// 22 rows, one fewer than the server list; row 0 is still ad 1 and rows 1 to 20 are the
		// kept threads.
		assertEquals(22, kept.getCount());
		assertEquals("热帖顶部广告", title(kept, keptList, 0));
		Set<String> keptThreads = new HashSet<String>();
		for (int i = 1; i <= 20; i++) {
			keptThreads.add(title(kept, keptList, i));
			assertTrue(text(kept.getView(i, null, keptList), R.id.list_item_topic_browse).startsWith("版块："));
		}
		assertEquals(threads, keptThreads);

		// a new process shows the kept threads and replaces them with the server's, once; a pull
		// while that runs only ends the pull
		TabHotTopicActivity.isUsed = false;
		PausedExecutorService background = new PausedExecutorService();
		// Background AsyncTasks queue up on this executor instead of running, which holds the
		// server load back while the pull happens.
		ShadowPausedAsyncTask.overrideExecutor(background);
		ListView fresh = tab(0).findViewById(R.id.Topic_listview);
		pull(fresh);
		// The pull ends at once because a load is already pending.
		assertFalse(refreshing(fresh));
		background.runAll();
		// Restores the serial executor so later AsyncTasks run without being driven by hand.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
		// The second-to-last row is ad 2 only once the server's list, with its "more" row, has
		// replaced the kept one.
		waitFor(() -> "热帖底部广告".equals(title(rows(fresh), fresh, rows(fresh).getCount() - 2)));
		assertEquals(23, rows(fresh).getCount());

		// a tap opens the topic and marks it read
		View first = rows.getView(1, null, list);
		first.performClick();
		Intent topic = next();
		assertEquals(TopicViewActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(1, topic.getIntExtra("intent_extra_tid", 0));
		assertEquals(View.GONE, first.findViewById(R.id.topic_dot).getVisibility());

		// pull to refresh: the read thread comes back in the read style
		CListViewAdapter before = rows;
		pull(list);
		// A pull installs a new adapter, so waiting for a changed reference means the refresh
		// finished.
		waitFor(() -> rows(list) != before);
		rows = rows(list);
		assertEquals(23, rows.getCount());
		View read = rows.getView(1, null, list);
		assertEquals(View.VISIBLE, read.findViewById(R.id.list_item_topic_title_isRead).getVisibility());
		assertEquals("星河社区新人报到帖", text(read, R.id.list_item_topic_title_isRead));

		// "more" loads the next threads (the last 4 of 24) before ad 2 and the "more" row
		rows.getView(22, null, list).performClick();
		CListViewAdapter more = rows;
		waitFor(() -> more.getCount() > 23);
		// 27 = 23 + 4: rows 21 to 24 hold the new threads, row 25 is ad 2 and row 26 is the "more"
		// row.
		assertEquals(27, more.getCount());
		assertEquals("手机信号差", title(more, list, 24));
		assertEquals("热帖底部广告", title(more, list, 25));
	}

	@Test
	public void hotTopicsWithoutNetworkSayCannotConnect() {
		// With no active network, opening the tab shows the connection error toast instead of
		// loading.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		tab(0);
		assertEquals("网络连接错误!", ShadowToast.getTextOfLatestToast());
	}

	/** The title a row shows: unread or read style. */
	private static String title(CListViewAdapter rows, ListView list, int i) {
		View row = rows.getView(i, null, list);
		String title = text(row, R.id.list_item_topic_title);
		// An unread row leaves the plain title empty, so the read-style title view is used.
		return title.length() > 0 ? title : text(row, R.id.list_item_topic_title_isRead);
	}
}
