/*
 * Drives the forums tab, the forum search screen and a forum's topic list against ForumServer,
 * which is reset before every test. Tests open screens through tab() from Steps or
 * Robolectric.buildActivity, tap views directly, and read the next started intent with next(). The
 * helpers at the end build intents, check intents for the web and topic list screens, and wait
 * until a list's adapter has loaded before reading rows from it.
 */
package cn.com.elrotor.bbs4android;

import static cn.com.elrotor.bbs4android.Steps.idle;
import static cn.com.elrotor.bbs4android.Steps.login;
import static cn.com.elrotor.bbs4android.Steps.next;
import static cn.com.elrotor.bbs4android.Steps.press;
import static cn.com.elrotor.bbs4android.Steps.tab;
import static cn.com.elrotor.bbs4android.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.elrotor.bbs.widget.CListViewAdapter;
import standin.ForumServer;

/** The forums tab, the forum search and a forum's topic list. */
@RunWith(AppTestRunner.class)
public class ForumsTest {
	private MainApplication app;

	@Before
	public void setUp() {
		ForumServer.reset();
		app = (MainApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void forumsTabListsForumsOpensGroupsForumsAdsAndSearch() throws Exception {
		// The banner and the ad rows asserted below come from these ads.
		app.setVocAdvs(app.getApi().getAdvs()); // as SplashScreen does
		// Index 1 of the main screen's tabs is the forums tab.
		Activity tab = tab(1);
		assertTrue(tab instanceof TabForumActivity);

		// banner: the type 3 ad
		assertEquals(View.VISIBLE, tab.findViewById(R.id.ForumAdv_layout).getVisibility());
		tab.findViewById(R.id.ForumAdv_image).performClick();
		assertWeb(next(), "/ad/3.html");

		// hot forums: ad 4 first, forums (no groups), ad 5 last
		ListView hot = tab.findViewById(R.id.HotForum_listview);
		CListViewAdapter rows = rows(hot);
		// Six rows: ad 4, four forums and ad 5, so row 5 is the last ad.
		assertEquals(6, rows.getCount());
		assertEquals("adv", title(rows, hot, 0));
		row(rows, hot, 0).performClick();
		assertWeb(next(), "/ad/4.html");
		row(rows, hot, 5).performClick();
		assertWeb(next(), "/ad/5.html");

		// all forums: a group opens its children in place, a forum its topic list
		tab.findViewById(R.id.toolbar_allforum).performClick();
		ListView all = tab.findViewById(R.id.AllForum_listview);
		CListViewAdapter allRows = rows(all);
		assertEquals("数码天地", title(allRows, all, 2));
		// Row 2 is a group: tapping it opens its children inside the same row view instead of
		// starting an activity.
		View group = row(allRows, all, 2);
		group.performClick();
		LinearLayout child = group.findViewById(R.id.list_item_forum_child);
		// The children are filled in asynchronously, so the test waits for them before checking
		// visibility.
		waitFor(() -> child.getChildCount() > 0);
		assertEquals(View.VISIBLE, child.getVisibility());
		assertNull(shadowOf(tab).getNextStartedActivity());
		// The first child row's first text is the forum named in the next assertion; tapping it
		// opens that forum's topic list with fid 3.
		TextView phone = (TextView) ((LinearLayout) child.getChildAt(0)).getChildAt(0);
		assertEquals("手机", phone.getText().toString());
		phone.performClick();
		assertTopicList(next(), 3, "手机");
		row(allRows, all, 1).performClick();
		assertTopicList(next(), 1, "综合讨论");

		// the search box opens the forum search with the typed keyword
		((TextView) tab.findViewById(R.id.tab_forum_txt_keywords)).setText("电脑");
		tab.findViewById(R.id.tab_forum_btn_Search).performClick();
		Intent search = next();
		assertEquals(SearchForumResult.class.getName(), search.getComponent().getClassName());
		assertEquals("电脑", search.getStringExtra("intent_extra_keyword"));
	}

	@Test
	public void forumSearchFindsForumsAndSearchesAgain() {
		SearchForumResult a = Robolectric.buildActivity(SearchForumResult.class,
				searchIntent("手机")).setup().get();
		ListView list = a.findViewById(R.id.SchForum_listview);
		CListViewAdapter rows = rows(list);
		assertEquals(1, rows.getCount());
		assertEquals("手机", title(rows, list, 0));

		((TextView) a.findViewById(R.id.tab_forum_txt_keywords)).setText("电");
		a.findViewById(R.id.tab_forum_btn_Search).performClick();
		// A second search installs a new adapter, so waiting for the reference to change means the
		// new results arrived.
		waitFor(() -> list.getAdapter() != rows);
		CListViewAdapter again = rows(list);
		assertEquals(1, again.getCount());
		assertEquals("电脑", title(again, list, 0));
		row(again, list, 0).performClick();
		assertTopicList(next(), 4, "电脑");
	}

	@Test
	public void forumSearchWithEmptyKeywordFetchesNothing() throws Exception {
		SearchForumResult a = Robolectric.buildActivity(SearchForumResult.class,
				searchIntent("")).setup().get();
		a.findViewById(R.id.tab_forum_btn_Search).performClick();
		// About one second of looper pumping; the list still has no adapter afterwards, so nothing
		// was fetched for the empty keyword.
		pause();
		assertNull(((ListView) a.findViewById(R.id.SchForum_listview)).getAdapter());
	}

	@Test
	public void forumTopicListShowsListsSearchesFavouritesAndPosts() throws Exception {
		login(app);
		// Marks forum 5 as a favourite beforehand, so the favourite state read later is on.
		app.getApi().addFavoriteCategory(5, app);
		ForumTopicListActivity a = Robolectric.buildActivity(ForumTopicListActivity.class,
				forumIntent(5, "站务公告")).setup().get();
		assertEquals("站务公告", ((TextView) a.findViewById(R.id.forum_topiclist_text_Title)).getText().toString());

		// all topics, newest first; top; digest (none in this forum)
		CListViewAdapter all = topics(a, R.id.AllTopicList_listview);
		assertEquals("论坛活动预告", topicTitle(all, 0));
		assertEquals("站务公告：版规更新", topicTitle(all, 1));
		// Index 2 comes after the forum's two topics and shows no topic title.
		assertEquals("", topicTitle(all, 2));
		a.findViewById(R.id.forum_topiclist_btn_top).performClick();
		CListViewAdapter top = topics(a, R.id.TopTopicList_listview);
		assertEquals("站务公告：版规更新", topicTitle(top, 0));
		assertEquals("", topicTitle(top, 1));
		a.findViewById(R.id.forum_topiclist_btn_dig).performClick();
		ListView dig = a.findViewById(R.id.DigTopicList_listview);
		waitFor(() -> dig.getAdapter() != null);
		// With no digest topics the list is given a SimpleAdapter, which topics() would never
		// accept, so this list is checked directly.
		assertTrue(((HeaderViewListAdapter) dig.getAdapter()).getWrappedAdapter() instanceof SimpleAdapter);

		// search in the forum: 21 found, 20 a page, "more" adds the 21st below them
		for (int i = 1; i <= 20; i++) {
			app.getApi().postThread(5, "活动" + i, "内容", app);
		}
		a.findViewById(R.id.forum_topiclist_btn_sch).performClick();
		((TextView) a.findViewById(R.id.forum_topiclist_txt_keywords)).setText("活动");
		a.findViewById(R.id.forum_topiclist_btn_Search).performClick();
		CListViewAdapter found = topics(a, R.id.SchTopicList_listview);
		// 21 rows: the first page of 20 results and the row that loads more.
		assertEquals(21, found.getCount());
		String first = topicTitle(found, 0);
		// Row 20 is that loading row; tapping it appends the next page.
		found.getView(20, null, null).performClick();
		waitFor(() -> found.getCount() > 21);
		// The first row is unchanged, so the next page was appended and the earlier results kept.
		assertEquals(first, topicTitle(found, 0));
		// Row 20 now holds the 21st result.
		assertEquals("论坛活动预告", topicTitle(found, 20));

		// favourite: the state is read first, so the tap asks to remove; adding runs at once
		waitFor(() -> a.readyForFav);
		assertEquals(R.drawable.fav_state_on, shadowOf(((android.widget.ImageView)
				a.findViewById(R.id.forum_topiclist_img_Favstate)).getDrawable()).getCreatedFromResId());
		a.findViewById(R.id.forum_topiclist_btn_fav).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("取消收藏", shadowOf(confirm).getTitle().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		// The server now reports forum 5 as not a favourite.
		assertEquals("0", app.getApi().isFavorateCategory(5, app).getData());
		// When the forum is not a favourite, the tap adds it without a confirmation dialog.
		a.findViewById(R.id.forum_topiclist_btn_fav).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", app.getApi().isFavorateCategory(5, app).getData());

		// post a new topic in this forum
		a.findViewById(R.id.toolbar_post).performClick();
		Intent post = next();
		assertEquals(TopicPostEditActivity.class.getName(), post.getComponent().getClassName());
		// The editor gets the forum id and the edit type for a new topic.
		assertEquals(5, post.getIntExtra("intent_extra_fid", 0));
		assertEquals("isAddTopic", post.getStringExtra("intent_extra_edittype"));
	}

	@Test
	public void forumTopicListWithoutLoginPromptsToLoginToFavouriteOrPost() throws Exception {
		ForumTopicListActivity a = Robolectric.buildActivity(ForumTopicListActivity.class,
				forumIntent(5, "站务公告")).setup().get();
		// Waits for the topic list to load before tapping, so the screen is fully set up.
		topics(a, R.id.AllTopicList_listview);
		a.findViewById(R.id.forum_topiclist_btn_fav).performClick();
		assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(a.isFaved);

		a.findViewById(R.id.toolbar_post).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先登录", shadowOf(prompt).getTitle().toString());
		// Nothing is started until the dialog is answered; the positive button then opens the
		// login screen.
		assertNull(shadowOf(a).getNextStartedActivity());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(UserLoginActivity.class.getName(), next().getComponent().getClassName());
	}

	// ---------------------------------------------------------------- helpers

	private Intent searchIntent(String keyword) {
		return new Intent(app, SearchForumResult.class).putExtra("intent_extra_keyword", keyword);
	}

	private Intent forumIntent(int fid, String name) {
		return new Intent(app, ForumTopicListActivity.class).putExtra("intent_extra_fid", fid)
				.putExtra("intent_extra_fidname", name);
	}

	/**
	 * The URL itself is the failure message, so a wrong URL shows up in the report.
	 */
	private static void assertWeb(Intent i, String path) {
		assertEquals(SysWebActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getStringExtra("url"), i.getStringExtra("url").endsWith(path));
	}

	private static void assertTopicList(Intent i, int fid, String name) {
		assertEquals(ForumTopicListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(fid, i.getIntExtra("intent_extra_fid", 0));
		assertEquals(name, i.getStringExtra("intent_extra_fidname"));
	}

	/** The forum list's adapter once loaded. */
	private static CListViewAdapter rows(ListView list) {
		// Until loading finishes the adapter is absent or of another type, so the wait checks the
		// type.
		waitFor(() -> list.getAdapter() instanceof CListViewAdapter);
		return (CListViewAdapter) list.getAdapter();
	}

	private static View row(CListViewAdapter rows, ListView list, int i) {
		// A null convertView makes the adapter inflate a new row on each call, so views from
		// separate calls are different objects.
		return rows.getView(i, null, list);
	}

	private static String title(CListViewAdapter rows, ListView list, int i) {
		return ((TextView) row(rows, list, i).findViewById(R.id.list_item_forum_title)).getText().toString();
	}

	/** A pull-to-refresh topic list's adapter once loaded (behind its header). */
	private static CListViewAdapter topics(Activity a, int id) {
		ListView list = a.findViewById(id);
		// The pull-to-refresh list wraps the app's adapter in a HeaderViewListAdapter behind its
		// header, so the wait looks inside it.
		waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof CListViewAdapter);
		return (CListViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String topicTitle(Adapter rows, int i) {
		return ((TextView) rows.getView(i, null, null).findViewById(R.id.list_item_topic_title)).getText().toString();
	}

	/** Lets anything started run its course. */
	private static void pause() throws InterruptedException {
		// Twenty rounds of idling and 50 ms sleeps, about one second in all.
		for (int i = 0; i < 20; i++) {
			idle();
			Thread.sleep(50);
		}
	}
}
