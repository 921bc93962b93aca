/*
 * Drives the main screen's favourites (tab 2), history (tab 3) and settings (tab 4) tabs through
 * Robolectric against the ForumServer, which is reset before each test. One main screen is built
 * per test and kept, so the tabs share it and the same activity instances; main.pause().resume()
 * stands in for coming back from another screen. Rows are read by rebuilding each row view from
 * the list's adapter and keeping only the visible titles. Background loading is awaited with
 * waitFor, which runs the main looper between checks. Login goes through the login screen, so each
 * test logs in only where its steps need it.
 */
package cn.com.elrotor.bbs4android;

import static cn.com.elrotor.bbs4android.AccountTest.login;
import static cn.com.elrotor.bbs4android.Steps.next;
import static cn.com.elrotor.bbs4android.Steps.press;
import static cn.com.elrotor.bbs4android.Steps.pull;
import static cn.com.elrotor.bbs4android.Steps.refreshing;
import static cn.com.elrotor.bbs4android.Steps.rows;
import static cn.com.elrotor.bbs4android.Steps.toast;
import static cn.com.elrotor.bbs4android.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.elrotor.bbs.sqlite.RestoreDbAdapter;
import cn.com.elrotor.bbs.sqlite.StoreDbAdapter;
import cn.com.elrotor.bbs.utils.Preferences;
import cn.com.elrotor.bbs.widget.CListViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.ForumServer;

/** The favourites, history and settings tabs of the main screen. */
@RunWith(AppTestRunner.class)
public class TabsTest {
	/**
	 * The application under test; tests read and write its preferences and access token and call
	 * its API to check what the screens did.
	 */
	private MainApplication app;
	/**
	 * Built lazily by tab(); stays null until the first tab is opened and is then reused for the
	 * rest of the test.
	 */
	private ActivityController<bbs4android> main;

	@Before
	public void setUp() {
		// Starts each test from the server's seed data and with no session left over from an
		// earlier test.
		ForumServer.reset();
		app = (MainApplication) RuntimeEnvironment.getApplication();
	}

	/** Opens the main screen (once) and switches to tab n, as a tap on its button does. */
	private Activity tab(int n) {
		// Unlike Steps.tab, which builds a new main screen on every call, the first call builds
		// the screen here and later calls reuse it. The pause/resume calls in the tests need that
		// one controller, and a tab's activity stays the same object across calls.
		if (main == null) {
			main = Robolectric.buildActivity(bbs4android.class).setup();
		}
		main.get().getTabHost().setCurrentTab(n);
		return main.get().getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Class name of the next activity started; next() fails the test if none starts within 5 s.
	 */
	private static String started() {
		return next().getComponent().getClassName();
	}

	/** The visible titles of a list's rows (forum or topic rows). */
	private static List<String> titles(ListView list) {
		// Builds each row afresh with getView(i, null, list), so the result reflects the adapter's
		// current data even if the ListView has not laid out again.
		List<String> titles = new ArrayList<String>();
		CListViewAdapter a = rows(list);
		// If rows() is still null because the list has not loaded, the loop does not run and the
		// result is empty, so waitFor(size() == n) keeps polling instead of throwing.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			// Topic rows are tried first, then forum rows. A row with neither title view, or with
			// the row or title hidden, is left out, so the count is the number of rows a user
			// sees.
			TextView t = (TextView) row.findViewById(R.id.list_item_topic_title);
			if (t == null) {
				t = (TextView) row.findViewById(R.id.list_item_forum_title);
			}
			if (row.getVisibility() == View.VISIBLE && t != null && t.getVisibility() == View.VISIBLE) {
				titles.add(t.getText().toString());
			}
		}
		return titles;
	}

	/** In edit mode: taps the row's delete mark, then its delete button. */
	private static void deleteRow(ListView list, int i, int markId, int buttonId) {
		// Expects the list to be in edit mode already. Tapping the mark must reveal the row's
		// delete button, which the assertion checks, before that button is tapped. The deletion
		// itself finishes later, so callers wait for the new row count.
		View row = rows(list).getView(i, null, list);
		row.findViewById(markId).performClick();
		assertEquals(View.VISIBLE, row.findViewById(buttonId).getVisibility());
		row.findViewById(buttonId).performClick();
	}

	private void loginAsTester() {
		// Returns once the login activity from AccountTest.login is finishing, which the test
		// takes as the login having gone through.
		waitFor(login("tester", "secret123")::isFinishing);
	}

	@Test
	public void loggedOutTabsOfferLoginAndRegister() {
		Activity fav = tab(2);
		View prompt = fav.findViewById(R.id.Loading_view);
		assertTrue(prompt.isShown());
		// With no favourites loaded, the edit button does nothing: its label stays 编辑 and the
		// forum list stays hidden behind the login prompt.
		fav.findViewById(R.id.toolbar_editfav).performClick(); // nothing to edit
		assertEquals("编辑", ((Button) fav.findViewById(R.id.toolbar_editfav)).getText().toString());
		assertFalse(fav.findViewById(R.id.FavForum_listview).isShown());
		fav.findViewById(R.id.passport_login_submit).performClick();
		assertEquals(UserLoginActivity.class.getName(), started());
		fav.findViewById(R.id.toolbar_favtopic).performClick();
		assertTrue(prompt.isShown());
		fav.findViewById(R.id.passport_goto_register).performClick();
		assertEquals(UserRegisterActivity.class.getName(), started());

		// The browse history does not need a login, so its list shows at once; only the my-posts
		// view falls back to the login prompt.
		Activity history = tab(3);
		assertTrue(history.findViewById(R.id.BrowseHistory_listview).isShown());
		history.findViewById(R.id.toolbar_hsypost).performClick();
		assertTrue(history.findViewById(R.id.Loading_view).isShown());
		history.findViewById(R.id.passport_login_submit).performClick();
		assertEquals(UserLoginActivity.class.getName(), started());
		loginAsTester();
		// Pausing and resuming the shared main screen is how the tab notices it is now logged in;
		// without it the my-posts list would stay hidden.
		main.pause().resume(); // back from the login screen: my posts show
		assertTrue(history.findViewById(R.id.PostHistory_listview).isShown());
		// Logs out again so the settings tab is opened logged out, with the account layout hidden.
		app.setAccessToken(null);

		Activity setting = tab(4);
		assertFalse(setting.findViewById(R.id.tab_setting_AccountLayout).isShown());
		setting.findViewById(R.id.tab_setting_LoginLayout).performClick();
		assertEquals(UserLoginActivity.class.getName(), started());
		setting.findViewById(R.id.tab_setting_RegisterLayout).performClick();
		assertEquals(UserRegisterActivity.class.getName(), started());
	}

	@Test
	public void favouritesShowEditDeleteAndReload() throws Exception {
		// The favourites are added through the API before the tab is opened: forums 1 and 5 and
		// threads "1" and "2". The tab's first load therefore shows two rows in each list.
		loginAsTester();
		app.getApi().addFavoriteCategory(1, app);
		app.getApi().addFavoriteCategory(5, app);
		app.getApi().addFavoriteThread("1", app);
		app.getApi().addFavoriteThread("2", app);

		Activity fav = tab(2);
		ListView forums = (ListView) fav.findViewById(R.id.FavForum_listview);
		waitFor(() -> titles(forums).size() == 2);
		assertEquals("[综合讨论, 站务公告]", titles(forums).toString());
		Button edit = (Button) fav.findViewById(R.id.toolbar_editfav);
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		// In edit mode the label is 完成. Deleting row 0 removes the first forum on screen and on
		// the server; the API then reports one favourite forum left.
		deleteRow(forums, 0, R.id.list_item_forum_delimg, R.id.list_item_forum_delbtn);
		waitFor(() -> titles(forums).size() == 1);
		assertEquals("已经删除", toast());
		assertEquals("[站务公告]", titles(forums).toString());
		assertEquals(1, app.getApi().getFavCategories(0, 99).size());
		edit.performClick();
		assertEquals("编辑", edit.getText().toString());

		fav.findViewById(R.id.toolbar_favtopic).performClick();
		ListView topics = (ListView) fav.findViewById(R.id.FavTopic_listview);
		assertTrue(topics.isShown());
		waitFor(() -> titles(topics).size() == 2);
		edit.performClick();
		deleteRow(topics, 0, R.id.list_item_topic_delimg, R.id.list_item_topic_delbtn);
		waitFor(() -> titles(topics).size() == 1);
		assertEquals(1, app.getApi().getFavThreads(0, 99).size());
		edit.performClick();

		// a topic favourited in the topic view shows when the tab comes back
		TopicViewActivity view = Robolectric.buildActivity(TopicViewActivity.class,
				new Intent(app, TopicViewActivity.class).putExtra("intent_extra_tid", 3)).setup().get();
		// The favourite button gets its listener only once the topic has loaded, so the test waits
		// for it before tapping.
		waitFor(() -> view.findViewById(R.id.topic_img_Favstate).hasOnClickListeners());
		view.findViewById(R.id.topic_img_Favstate).performClick();
		waitFor(() -> "收藏成功".equals(toast()));
		main.pause().resume();
		waitFor(() -> titles(topics).size() == 2);
		// The topic view sets fav_changed to "1" when a topic is favourited. After the resume, the
		// tab reloads the topics (2 rows again) and leaves the flag at "0".
		assertEquals("0", app.getPreference("fav_changed"));
	}

	@Test
	public void historyBySettingEditDeletesOneOrAllAndMyPosts() throws Exception {
		// 24 topics browsed: all shown by default (50), 20 once the setting says so
		new StoreDbAdapter(app).create(app.getApi().getThreads(0, 0, 0, 24, app), 4);
		// A history screen built on its own, before any setting is changed, shows all 24 stored
		// topics, which are stored and read back under list type 4.
		ListView all = (ListView) Robolectric.buildActivity(TabHistoryActivity.class).setup().get()
				.findViewById(R.id.BrowseHistory_listview);
		waitFor(() -> titles(all).size() == 24);
		Activity setting = tab(4);
		((Spinner) setting.findViewById(R.id.tab_setting_HistorySpinner)).setSelection(0);
		// The spinner's selection is handled on the main looper, so the test waits until the
		// preference has been written as "0".
		waitFor(() -> "0".equals(app.getPreference("history")));
		Activity history = tab(3);
		ListView browsed = (ListView) history.findViewById(R.id.BrowseHistory_listview);
		// The history tab opened after the change shows 20 of the 24 topics.
		waitFor(() -> titles(browsed).size() == 20);

		Button edit = (Button) history.findViewById(R.id.toolbar_edithsy);
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		assertTrue(history.findViewById(R.id.btn_del_all).isShown());
		String first = titles(browsed).get(0);
		deleteRow(browsed, 0, R.id.list_item_topic_delimg, R.id.list_item_topic_delbtn);
		// After one deletion the screen holds 19 rows and does not fill back to 20, while the
		// database drops from 24 to 23.
		waitFor(() -> titles(browsed).size() == 19);
		assertFalse(titles(browsed).contains(first));
		assertEquals(23, new RestoreDbAdapter(app).restoreThreadList(4, 0, 100).size());

		history.findViewById(R.id.btn_del_all).performClick();
		waitFor(() -> titles(browsed).isEmpty());
		assertEquals("已经删除", toast());
		assertEquals(0, new RestoreDbAdapter(app).restoreThreadList(4, 0, 100).size());

		// my posts, once logged in
		loginAsTester();
		// The edit button is hidden on the my-posts view, and the list must show as many rows as
		// the API's first 20 of the user's threads. The assertion mine > 0 makes sure the check
		// compares non-empty lists.
		history.findViewById(R.id.toolbar_hsypost).performClick();
		ListView posts = (ListView) history.findViewById(R.id.PostHistory_listview);
		assertTrue(posts.isShown());
		assertFalse(edit.isShown());
		int mine = app.getApi().getMyThreads(0, 20).size();
		assertTrue(mine > 0);
		waitFor(() -> titles(posts).size() == mine);

		// a failed pull (the server has forgotten the session) ends the pull
		ForumServer.reset();
		// Resetting the server drops the session, so the refresh started by this pull fails. The
		// header shows the refreshing label at once and must leave it once the failure comes back.
		pull(posts);
		assertTrue(refreshing(posts));
		waitFor(() -> !refreshing(posts));
	}

	@Test
	public void settingsAreKeptRestoredAndCacheCleared() throws Exception {
		Activity s = tab(4);
		// The version label shows Preferences.VERSION. The defaults are images on and full screen
		// off.
		assertEquals(Preferences.VERSION, ((TextView) s.findViewById(R.id.life_num)).getText().toString());
		ToggleButton images = (ToggleButton) s.findViewById(R.id.tab_setting_AutoImageToggle);
		ToggleButton full = (ToggleButton) s.findViewById(R.id.tab_setting_AutoFullToggle);
		assertTrue(images.isChecked());
		assertFalse(full.isChecked());
		s.findViewById(R.id.tab_setting_AutoImageLayout).performClick();
		// Tapping the whole row toggles the same setting as the toggle button: images off stores
		// "no", and turning them on again removes the key (null).
		assertEquals("no", app.getPreference("showimg"));
		images.performClick();
		assertNull(app.getPreference("showimg"));
		// Turns images off once more so the new settings screen below shows the toggle unchecked.
		images.performClick();
		full.performClick();
		assertEquals("yes", app.getPreference("fullscreen"));
		((Spinner) s.findViewById(R.id.tab_setting_FontSpinner)).setSelection(2);
		((Spinner) s.findViewById(R.id.tab_setting_HistorySpinner)).setSelection(0);
		// Font position 2 is stored as "2" and history position 0 as "0". Both are written after
		// the spinners' callbacks run on the looper, so the test waits for them together.
		waitFor(() -> "2".equals(app.getPreference("font")) && "0".equals(app.getPreference("history")));

		// kept: a new settings screen shows them
		TabSettingActivity again = Robolectric.buildActivity(TabSettingActivity.class).setup().get();
		// A second settings screen reads the stored values back: images off, full screen on, font
		// position 2, history position 0.
		assertFalse(((ToggleButton) again.findViewById(R.id.tab_setting_AutoImageToggle)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.tab_setting_AutoFullToggle)).isChecked());
		assertEquals(2, ((Spinner) again.findViewById(R.id.tab_setting_FontSpinner)).getSelectedItemPosition());
		assertEquals(0, ((Spinner) again.findViewById(R.id.tab_setting_HistorySpinner)).getSelectedItemPosition());

		// restore
		s.findViewById(R.id.tab_setting_RestorLayout).performClick();
		// Confirming the restore dialog turns the toggles and preferences back to their defaults
		// at once: showimg and fullscreen are removed, and font and history return to "1" once the
		// looper has run.
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(images.isChecked());
		assertFalse(full.isChecked());
		assertNull(app.getPreference("showimg"));
		assertNull(app.getPreference("fullscreen"));
		waitFor(() -> "1".equals(app.getPreference("font")) && "1".equals(app.getPreference("history")));

		// clear cache: confirm, progress, toast, files gone
		File cached = new File(app.getCacheDir(), "img_test");
		assertTrue(cached.createNewFile());
		s.findViewById(R.id.tab_setting_ClearCacheLayout).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		waitFor(() -> "缓存己清除".equals(toast()));
		assertFalse(cached.exists());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// help and about
		s.findViewById(R.id.tab_setting_HelpLayout).performClick();
		assertEquals(SysHelpActivity.class.getName(), started());
		s.findViewById(R.id.tab_setting_AboutLayout).performClick();
		// The about row does not open an activity of the app: it starts an ACTION_VIEW intent for
		// the portal's page.
		Intent about = next();
		assertEquals(Intent.ACTION_VIEW, about.getAction());
		assertEquals("http://portal.example/3g/", about.getDataString());
	}
}
