/*
 * Writes a new topic and a reply through TopicPostEditActivity, signed in beforehand, and checks
 * what ForumServer stores. The emoticon test taps faces in a two-page ViewFlipper and swipes with
 * TopicTest.fling. The photo test answers camera and gallery intents from TopicTest.pick with
 * receiveResult, using TopicTest.photo for images and PhoneMedia as the media provider the camera
 * path asks for a file's Uri.
 */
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.net.Uri;
import android.provider.MediaStore;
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

/** Writing a new topic or a reply with emoticons and photos. */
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
		// A new topic in forum 1; "isAddTopic" selects the new-topic mode.
		Intent intent = new Intent(app, TopicPostEditActivity.class).putExtra("intent_extra_fid", 1)
				.putExtra("intent_extra_fidname", "综合讨论").putExtra("intent_extra_edittype", "isAddTopic");
		Activity a = Robolectric.buildActivity(TopicPostEditActivity.class, intent).setup().get();
		EditText title = (EditText) a.findViewById(R.id.topic_content_title);
		EditText text = (EditText) a.findViewById(R.id.topic_content_text);
		// Submitting with both fields empty reports the missing title first; the content is
		// checked only once a title is there.
		a.findViewById(R.id.toolbar_submit).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		title.setText("新话题");
		a.findViewById(R.id.toolbar_submit).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		ViewFlipper pages = (ViewFlipper) a.findViewById(R.id.ViewFlipper);
		assertEquals(2, pages.getChildCount());
		// Page 0, row 0, column 2 of the emoticon grid.
		smile(pages, 0, 0, 2).performClick();
		fling(a, 400, 100);
		assertEquals(1, pages.getDisplayedChild());
		// A second fling the same way keeps page 1, since there are only two pages.
		fling(a, 400, 100);
		assertEquals(1, pages.getDisplayedChild());
		smile(pages, 1, 0, 4).performClick();
		// Each tapped emoticon is written into the text as its code in square brackets, in tap
		// order.
		assertEquals("[newem23.3][newem23.40]", text.getText().toString());
		fling(a, 100, 400);
		assertEquals(0, pages.getDisplayedChild());

		text.setText("你好" + text.getText());
		a.findViewById(R.id.toolbar_submit).performClick();
		// The activity finishes once the post is accepted, so waiting for that means the request
		// completed.
		waitFor(a::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// Reads forum 1's threads back and takes the first as the one just posted.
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

		// The camera writes its photo to the EXTRA_OUTPUT file it is given, then returns.
		Robolectric.setupContentProvider(PhoneMedia.class, "media");
		File shot = new File(app.getDirectory(), "voc_upload_tmp.jpg");
		for (int n = 1; n <= 5; n++) {
			Intent camera = pick(a, 0);
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			// Plays the camera's part: a 1600×1200 photo is copied to the output file before the
			// result is delivered with no data Intent.
			Files.copy(photo(a, 1600, 1200).toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
			shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
			int count = n;
			waitFor(() -> thumbs.getChildCount() == count);
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(shot.getPath(), o);
			// Reading only the bounds shows the file was resampled in place to 800 wide, half of
			// the 1600 it had.
			assertEquals(800, o.outWidth);
		}
		// a picked item that is neither a file nor a content Uri: refused
		Intent gallery = pick(a, 1);
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("http://img.forum.example/a.jpg")));
		assertEquals("无法读入图片", ShadowToast.getTextOfLatestToast());
		gallery = pick(a, 1);
		// A sixth photo, a valid file Uri this time, meets the limit of five and is refused with a
		// dialog.
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(a, 300, 200))));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("支持上传5张图片"));
		assertEquals(5, thumbs.getChildCount());

		// Uploads are numbered in order, so the first thumbnail's tag is upload/1.jpg.
		assertEquals("upload/1.jpg", thumbs.getChildAt(0).getTag());
		thumbs.getChildAt(0).findViewById(R.id.list_item_imagelist_delete).performClick();
		assertEquals(4, thumbs.getChildCount());

		((EditText) a.findViewById(R.id.topic_content_text)).setText("看图");
		a.findViewById(R.id.toolbar_submit).performClick();
		waitFor(a::isFinishing);
		// Reads back thread 2's comments and takes the first.
		String content = ((VocThread) app.getApi().getThreadComments(2, 0, 1, 1, app).get(0)).getContent();
		// With upload 1 deleted, the images start at upload/2.jpg, and a <br> separates the text
		// from the first image.
		assertTrue(content, content.startsWith("看图<br><img src=\"upload/2.jpg\"><br>"));
		assertTrue(content, content.contains("<img src=\"upload/5.jpg\">"));
		assertFalse(content, content.contains("upload/1.jpg"));
		assertFalse(content, content.contains("upload/6.jpg")); // the refused sixth
	}

	/**
	 * Walks page, then row, then column through the flipper's view tree.
	 */
	private static android.view.View smile(ViewFlipper pages, int page, int row, int column) {
		return ((ViewGroup) ((ViewGroup) pages.getChildAt(page)).getChildAt(row)).getChildAt(column);
	}

	/** The phone's media provider, as far as a camera intent needs it: a scanned file's Uri. */
	public static class PhoneMedia extends ContentProvider {
		@Override
		public Bundle call(String authority, String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The remaining operations do nothing: query, getType and insert return null, while
			// delete and update return 0.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
