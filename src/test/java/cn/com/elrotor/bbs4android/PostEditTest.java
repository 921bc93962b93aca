package cn.com.elrotor.bbs4android;

import static cn.com.elrotor.bbs4android.Steps.login;
import static cn.com.elrotor.bbs4android.Steps.waitFor;
import static cn.com.elrotor.bbs4android.TopicTest.fling;
import static cn.com.elrotor.bbs4android.TopicTest.photo;
import static cn.com.elrotor.bbs4android.TopicTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import cn.com.elrotor.bbs.types.VocThread;
import cn.com.elrotor.bbs.types.VocThreadList;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ForumServer;

/** Job 9: writing a new topic or a reply with emoticons and photos. */
@RunWith(AppTestRunner.class)
public class PostEditTest {
	MainApplication app;

	@Before
	public void setUp() throws Exception {
		ForumServer.reset();
		app = (MainApplication) RuntimeEnvironment.getApplication();
		login(app);
	}

	@Test
	public void newTopicNeedsTitleAndContentAndTakesEmoticonsFromTwoPages() throws Exception {
		Intent intent = new Intent(app, TopicPostEditActivity.class).putExtra("intent_extra_fid", 1)
				.putExtra("intent_extra_fidname", "综合讨论").putExtra("intent_extra_edittype", "isAddTopic");
		Activity a = Robolectric.buildActivity(TopicPostEditActivity.class, intent).setup().get();
		EditText title = (EditText) a.findViewById(R.id.topic_content_title);
		EditText text = (EditText) a.findViewById(R.id.topic_content_text);
		a.findViewById(R.id.toolbar_submit).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		title.setText("新话题");
		a.findViewById(R.id.toolbar_submit).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		ViewFlipper pages = (ViewFlipper) a.findViewById(R.id.ViewFlipper);
		assertEquals(2, pages.getChildCount());
		smile(pages, 0, 0, 2).performClick();
		fling(a, 400, 100);
		assertEquals(1, pages.getDisplayedChild());
		fling(a, 400, 100);
		assertEquals(1, pages.getDisplayedChild());
		smile(pages, 1, 0, 4).performClick();
		assertEquals("[newem23.3][newem23.40]", text.getText().toString());
		fling(a, 100, 400);
		assertEquals(0, pages.getDisplayedChild());

		text.setText("你好" + text.getText());
		a.findViewById(R.id.toolbar_submit).performClick();
		waitFor(a::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		VocThreadList posted = (VocThreadList) app.getApi().getThreads(1, 0, 0, 1, app).get(0);
		assertEquals("新话题", posted.getTitle());
		VocThread first = (VocThread) app.getApi().getThread(Integer.parseInt(posted.getTid()), app);
		assertEquals("你好<img src=\"bundle://newem23.3.gif\"><img src=\"bundle://newem23.40.gif\">", first.getContent());
	}

	@Test
	public void photosAreResampledUploadedFiveAtMostRemovableAndPosted() throws Exception {
		Intent intent = new Intent(app, TopicPostEditActivity.class).putExtra("intent_extra_tid", 2)
				.putExtra("intent_extra_edittype", "isReplyTopic");
		TopicPostEditActivity a = Robolectric.buildActivity(TopicPostEditActivity.class, intent).setup().get();
		LinearLayout thumbs = (LinearLayout) a.findViewById(R.id.bottom_imagelist_view);

		// The camera is given the upload file as EXTRA_OUTPUT; starting it needs the phone's media
		// provider (file Uri under targetSdk 17), so its result comes back the way a camera returns.
		File shot = new File(app.getDirectory(), "voc_upload_tmp.jpg");
		for (int n = 1; n <= 5; n++) {
			Files.copy(photo(a, 1600, 1200).toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
			a.onActivityResult(TopicPostEditActivity.BACKIMAGE_CAMERA, Activity.RESULT_OK, null);
			int count = n;
			waitFor(() -> thumbs.getChildCount() == count);
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(shot.getPath(), o);
			assertEquals(800, o.outWidth);
		}
		// a picked item that is neither a file nor a content Uri: refused
		Intent gallery = pick(a, 1);
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("http://img.forum.example/a.jpg")));
		assertEquals("无法读入图片", ShadowToast.getTextOfLatestToast());
		gallery = pick(a, 1);
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(a, 300, 200))));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("支持上传5张图片"));
		assertEquals(5, thumbs.getChildCount());

		assertEquals("upload/1.jpg", thumbs.getChildAt(0).getTag());
		thumbs.getChildAt(0).findViewById(R.id.list_item_imagelist_delete).performClick();
		assertEquals(4, thumbs.getChildCount());

		((EditText) a.findViewById(R.id.topic_content_text)).setText("看图");
		a.findViewById(R.id.toolbar_submit).performClick();
		waitFor(a::isFinishing);
		String content = ((VocThread) app.getApi().getThreadComments(2, 0, 1, 1, app).get(0)).getContent();
		assertTrue(content, content.startsWith("看图<br><img src=\"upload/2.jpg\"><br>"));
		assertTrue(content, content.contains("<img src=\"upload/5.jpg\">"));
		assertFalse(content, content.contains("upload/1.jpg"));
	}

	private static android.view.View smile(ViewFlipper pages, int page, int row, int column) {
		return ((ViewGroup) ((ViewGroup) pages.getChildAt(page)).getChildAt(row)).getChildAt(column);
	}
}
