package cn.com.elrotor.bbs4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elrotor.bbs.widget.CListViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.ForumServer;

/** Jobs 17 and 19: help, about and web pages; the topic search screen. */
@RunWith(AppTestRunner.class)
public class WebPagesAndTopicSearchTest {

	@Before
	public void setUp() {
		ForumServer.reset();
	}

	@Test
	public void helpAboutAndWebPagesLoadTheirUrlAndGoBack() throws Exception {
		bbs4android main = Robolectric.buildActivity(bbs4android.class).setup().get();
		main.getTabHost().setCurrentTab(4);
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.tab_setting_HelpLayout).performClick();
		Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SysHelpActivity.class.getName(), help.getComponent().getClassName());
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
		CListViewAdapter rows = null;
		for (int i = 0; i < 100 && (rows == null || rows.getCount() < 20); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			if (((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof CListViewAdapter) {
				rows = (CListViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
			}
		}
		assertEquals("星河社区新人报到帖", ((TextView) rows.getView(0, null, list)
				.findViewById(R.id.list_item_topic_title)).getText().toString());
		search.findViewById(R.id.toolbar_back).performClick();
		assertTrue(search.isFinishing());
	}

	private static void assertPage(Activity page, int webId, String url) {
		WebView web = page.findViewById(webId);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.toolbar_back).performClick();
		assertTrue(page.isFinishing());
	}
}
