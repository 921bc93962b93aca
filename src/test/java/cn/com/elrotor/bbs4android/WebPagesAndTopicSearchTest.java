/*
 * Checks that the help, about and ad web screens load their URLs in their WebViews and close on
 * the back button, and that the topic search screen fills its list. The ForumServer is reset
 * before each test.
 */
package cn.com.elrotor.bbs4android;

import static cn.com.elrotor.bbs4android.Steps.next;
import static cn.com.elrotor.bbs4android.Steps.rows;
import static cn.com.elrotor.bbs4android.Steps.tab;
import static cn.com.elrotor.bbs4android.Steps.text;
import static cn.com.elrotor.bbs4android.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.ForumServer;

/** Help, about and web pages; the topic search screen. */
@RunWith(AppTestRunner.class)
public class WebPagesAndTopicSearchTest {

	@Before
	public void setUp() {
		ForumServer.reset();
	}

	@Test
	public void helpAboutAndWebPagesLoadTheirUrlAndGoBack() throws Exception {
		// The help screen is reached from the settings tab of a new main screen; the intent it
		// starts is then used to build the help activity.
		tab(4).findViewById(R.id.tab_setting_HelpLayout).performClick();
		Intent help = next();
		assertEquals(SysHelpActivity.class.getName(), help.getComponent().getClassName());
		// Each page is built directly and checked through assertPage against the URL its WebView
		// was last told to load.
		assertPage(Robolectric.buildActivity(SysHelpActivity.class, help).setup().get(), R.id.web_help,
				"http://help.example/client/bbs/html/help.html");

		assertPage(Robolectric.buildActivity(SysAboutActivity.class).setup().get(), R.id.web_about,
				"http://app.forum.example/client/bbs/html/aboutus.html");

		// an ad row's link, as the lists send it
		Intent web = new Intent(RuntimeEnvironment.getApplication(), SysWebActivity.class)
				.putExtra("url", "http://www.forum.example/ad/2.html");
		assertPage(Robolectric.buildActivity(SysWebActivity.class, web).setup().get(), R.id.web_view,
				"http://www.forum.example/ad/2.html");
	}

	@Test
	public void topicSearchScreenShowsItsTopicListAndGoesBack() throws Exception {
		Activity search = Robolectric.buildActivity(SearchTopicResult.class).setup().get();
		ListView list = search.findViewById(R.id.SchTopic_listview);
		// The list fills in the background; the test waits for at least 20 rows before reading the
		// first row's title.
		waitFor(() -> rows(list) != null && rows(list).getCount() >= 20);
		assertEquals("星河社区新人报到帖", text(rows(list).getView(0, null, list), R.id.list_item_topic_title));
		search.findViewById(R.id.toolbar_back).performClick();
		assertTrue(search.isFinishing());
	}

	private static void assertPage(Activity page, int webId, String url) {
		WebView web = page.findViewById(webId);
		// Reads the last URL the shadow WebView was asked to load; no page content is fetched.
		// Pressing back must finish the page.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.toolbar_back).performClick();
		assertTrue(page.isFinishing());
	}
}
