/*
 * Checks the topic view on the seed thread (tid 1, an opening post and 14 replies), along with the
 * reply editor and the image viewer it opens, using Robolectric against the ForumServer, which is
 * reset before each test. Pages hold ten floors, so the thread spans "1/2" and "2/2", with floors
 * 11 to 15 on the second page. Every topic view is opened by open(), which waits until the page
 * label and the first floor row are there. Loads run in the background, so each check waits with
 * waitFor or waitPage; clicks are followed by one idle of the main looper. Floors are read from
 * list position i, which for i from 1 is the i-th floor on the page.
 */
package cn.com.elrotor.bbs4android;

import static cn.com.elrotor.bbs4android.Steps.idle;
import static cn.com.elrotor.bbs4android.Steps.login;
import static cn.com.elrotor.bbs4android.Steps.press;
import static cn.com.elrotor.bbs4android.Steps.text;
import static cn.com.elrotor.bbs4android.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elrotor.bbs.types.VocThread;
import cn.com.elrotor.bbs.utils.ImageViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ForumServer;

/** The topic view of the seed thread (opening post and 14 replies) and the image viewer. */
@RunWith(AppTestRunner.class)
public class TopicTest {
	/**
	 * The application under test, used for its API, login token and preferences.
	 */
	MainApplication app;

	@Before
	public void setUp() {
		ForumServer.reset();
		app = (MainApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void pagesTenAFloorWithFirstPreviousNextAndJump() {
		Activity a = open();
		// Position 1 of page 1 is the opening post (楼主), and position 10 is the tenth floor. On
		// page 2, position 1 is floor 11 and position 5 floor 15, the last one, so the next-page
		// button is disabled there.
		assertEquals("楼主", floor(a, 1));
		assertEquals("10楼", floor(a, 10));
		click(a, R.id.base_thread_view_nextpage);
		waitPage(a, "2/2");
		assertEquals("11楼", floor(a, 1));
		assertEquals("15楼", floor(a, 5));
		assertFalse(a.findViewById(R.id.base_thread_view_nextpage).isEnabled());
		click(a, R.id.base_thread_view_prepage);
		waitPage(a, "1/2");
		assertEquals("楼主", floor(a, 1));

		// jump: empty input refused, then page 2, then first page
		click(a, R.id.base_thread_view_page);
		// d is the jump dialog from the first tap. Confirming it empty shows a toast and leaves
		// the page unchanged. Typing "2" into d after the second tap works because that tap shows
		// the same dialog again.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("页数不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("1/2", page(a));
		click(a, R.id.base_thread_view_page);
		((EditText) d.findViewById(R.id.thread_skip_pages)).setText("2");
		press(DialogInterface.BUTTON_POSITIVE);
		waitPage(a, "2/2");
		assertEquals("11楼", floor(a, 1));
		click(a, R.id.base_thread_view_firstpage);
		waitPage(a, "1/2");
	}

	@Test
	public void authorOnlyShowsTheOpeningPostersReplies() {
		// With only the author's posts shown, everything fits on one page ("1/1").
		Activity a = open();
		click(a, R.id.topic_btn_lz);
		waitPage(a, "1/1");
		ListView list = (ListView) a.findViewById(R.id.LouItems_listview);
		// Ten adapter positions: the opening post and 7 replies by forumadmin at positions 1 to 8,
		// plus one position before them and one after.
		assertEquals(1 + 1 + 7 + 1, list.getAdapter().getCount());
		for (int i = 1; i <= 8; i++) {
			assertEquals("forumadmin", text(row(a, i), R.id.list_item_lou_nickname));
		}
		click(a, R.id.topic_btn_all);
		waitPage(a, "1/2");
	}

	@Test
	public void favouriteAndReplyNeedLogin() throws Exception {
		Activity a = open();
		click(a, R.id.topic_btn_fav);
		assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		click(a, R.id.toolbar_reply);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先登录", shadowOf(prompt).getTitle());
		press(DialogInterface.BUTTON_POSITIVE);
		// Logged out, both the favourite and the reply buttons ask to log in first; confirming the
		// prompt starts the login screen.
		assertEquals(UserLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		login(app);
		click(a, R.id.topic_btn_fav);
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The favourite is checked on the server's copy of the thread ("1"), and fav_changed is
		// set to "1" so the favourites tab knows to reload.
		assertEquals("1", serverThread().getIsFav());
		assertEquals("1", app.getPreference("fav_changed"));
		// Tapping favourite on a topic that is already a favourite asks for confirmation before
		// removing it; the server then reports "0".
		click(a, R.id.topic_btn_fav);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("取消收藏", shadowOf(confirm).getTitle());
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", serverThread().getIsFav());

		// the server has forgotten the session: the failure says why
		ForumServer.reset();
		// After the reset the session token is no longer known, so the favourite call fails and
		// the toast gives the login message as the reason.
		click(a, R.id.topic_btn_fav);
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void replyToAFloorWithAPhotoThenShowsTheLastPage() throws Exception {
		login(app);
		// The controller is kept so the view can be paused and resumed after the reply; open()
		// does not keep it.
		ActivityController<TopicViewActivity> topic = Robolectric.buildActivity(TopicViewActivity.class, topicIntent()).setup();
		Activity a = topic.get();
		waitPage(a, "1/2");
		// Replying on position 3, the third floor, starts the post editor with that floor to
		// quote.
		row(a, 3).findViewById(R.id.list_item_lou_reply).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(TopicPostEditActivity.class.getName(), edit.getComponent().getClassName());

		Activity e = Robolectric.buildActivity(TopicPostEditActivity.class, edit).setup().get();
		// Item 1 of the camera dialog picks from the gallery. The picked 1600x1200 photo is handed
		// back as an activity result, and a thumbnail appears once it has been processed in the
		// background.
		Intent pick = pick(e, 1);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(e, 1600, 1200))));
		LinearLayout thumbs = (LinearLayout) e.findViewById(R.id.bottom_imagelist_view);
		waitFor(() -> thumbs.getChildCount() == 1);
		((EditText) e.findViewById(R.id.topic_content_text)).setText("同意");
		e.findViewById(R.id.toolbar_submit).performClick();
		waitFor(e::isFinishing);
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		// The new reply is the 15th, so the API call with 14 and 10 returns exactly one comment.
		// Its content holds the quoted floor, the text and the uploaded image, joined by <br>.
		List<?> replies = app.getApi().getThreadComments(1, 0, 14, 10, app);
		assertEquals(1, replies.size());
		assertEquals("3楼”<br>同意<br><img src=\"upload/1.jpg\">", ((VocThread) replies.get(0)).getContent());

		// Resuming the topic view after the reply moves it to the last page, where the new floor
		// 16 sits at position 6 after floors 11 to 15.
		topic.pause().resume();
		waitPage(a, "2/2");
		assertEquals("16楼", floor(a, 6));
	}

	@Test
	public void fullScreenByButtonAndFromTheSetting() {
		Activity a = open();
		View banner = a.findViewById(R.id.tips_banner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		click(a, R.id.base_thread_view_fullScreen);
		// Full screen hides both banners; a second press shows them again.
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.sec_banner).getVisibility());
		click(a, R.id.base_thread_view_fullScreen);
		assertEquals(View.VISIBLE, banner.getVisibility());

		// With the full-screen preference set, a topic view opened afterwards starts with the
		// banner hidden.
		app.setPreference("fullscreen", "1");
		Activity auto = open();
		assertEquals(View.GONE, auto.findViewById(R.id.tips_banner).getVisibility());
	}

	@Test
	public void adOfType6OpensItsPage() throws Exception {
		// getAdvs() is called before the view opens; the view then shows its ad layout, and
		// tapping the ad image opens SysWebActivity with the ad's page in the "url" extra.
		app.getApi().getAdvs();
		Activity a = open();
		assertEquals(View.VISIBLE, a.findViewById(R.id.Adv_layout).getVisibility());
		click(a, R.id.Adv_image);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(SysWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.forum.example/ad/6.html", web.getStringExtra("url"));
	}

	@Test
	public void tappedImageOpensTheViewerWhichFlips() {
		Activity a = open();
		// the viewer lists the images on screen, not those of pages seen before
		click(a, R.id.base_thread_view_nextpage);
		waitPage(a, "2/2");
		click(a, R.id.base_thread_view_prepage);
		waitPage(a, "1/2");
		TextView content = (TextView) row(a, 1).findViewById(R.id.list_item_lou_content);
		ClickableSpan[] images = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
		assertEquals(2, images.length); // the emoticon is not one
		images[1].onClick(content);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageViewFlipper.class.getName(), intent.getComponent().getClassName());

		Activity v = Robolectric.buildActivity(ImageViewFlipper.class, intent).setup().get();
		TextView index = (TextView) v.findViewById(R.id.tips_banner2);
		assertEquals("2/2", index.getText().toString());
		// A swipe leftwards (400 to 100) on the last image keeps "2/2", and a swipe rightwards
		// goes back to "1/2". On the first image a further rightward swipe keeps "1/2". The index
		// stays within 1 to 2 at both ends.
		fling(v, 400, 100);
		assertEquals("2/2", index.getText().toString());
		fling(v, 100, 400);
		assertEquals("1/2", index.getText().toString());
		fling(v, 100, 400);
		assertEquals("1/2", index.getText().toString());
		fling(v, 400, 100);
		assertEquals("2/2", index.getText().toString());
	}

	// ------------------------------------------------------------------ helpers

	private Intent topicIntent() {
		// tid 1 is the seed thread that every test here opens.
		return new Intent(app, TopicViewActivity.class).putExtra("intent_extra_tid", 1);
	}

	private Activity open() {
		Activity a = Robolectric.buildActivity(TopicViewActivity.class, topicIntent()).setup().get();
		// Each test starts on page "1/2" with the first floor row built.
		waitPage(a, "1/2");
		return a;
	}

	private VocThread serverThread() throws Exception {
		return (VocThread) app.getApi().getThread(1, app);
	}

	static String page(Activity a) {
		// Reads the page label through the window's decor view.
		return text(a.getWindow().getDecorView(), R.id.base_thread_view_page);
	}

	static void waitPage(Activity a, String page) {
		// The label alone is not enough: row(a, 1) stays null until the list has an adapter, so
		// both must hold. The final assertion only restates the label check for a clear failure
		// message.
		waitFor(() -> page.equals(page(a)) && row(a, 1) != null);
		assertEquals(page, page(a));
	}

	static View row(Activity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.LouItems_listview);
		// Builds the row afresh from the adapter rather than from the ListView's laid-out
		// children, and returns null until the list has an adapter.
		return list.getAdapter() == null ? null : list.getAdapter().getView(i, null, list);
	}

	static String floor(Activity a, int i) {
		return text(row(a, i), R.id.list_item_lou_index);
	}

	static void click(Activity a, int id) {
		// One idle runs work the click posted to the main looper, such as showing a dialog;
		// results of background loads still need waitFor.
		a.findViewById(id).performClick();
		idle();
	}

	/** A horizontal swipe across the screen from x to toX. */
	static void fling(Activity a, float x, float toX) {
		// Sends down, two moves and up at y 300, each 20 ms apart, stepping x by a third each
		// time. For 400 to 100 the steps are 300, 200 and 100. The looper is then run for a
		// simulated second so the flip's delayed work completes before the index is read.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
		for (int i = 1; i <= 3; i++) {
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i < 3 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
					x + (toX - x) * i / 3, 300, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Taps the camera button and picks item (0 camera, 1 gallery); returns the intent started for the result. */
	static Intent pick(Activity a, int item) {
		// The camera button opens a list dialog whose item is clicked through the shadow; the
		// returned intent is the one started for a result, which the test answers with
		// receiveResult.
		a.findViewById(R.id.btns_banner_camera).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** A JPEG photo of the given size in the app's files. */
	static File photo(Context c, int w, int h) throws Exception {
		// The file is named after the width, for example photo1600.jpg. It is filled with one
		// colour and compressed as JPEG at quality 90.
		File f = new File(c.getFilesDir(), "photo" + w + ".jpg");
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}
}
