/*
 * Composes a forum post, either a new topic with a title and body or a reply with only a body, and
 * lets the user insert smiley tags and attach up to five uploaded images. The bottom panel
 * switches between a smiley pager, an image list and the soft keyboard. Each captured or picked
 * image is resampled into one temp file, then uploaded by a background task that stores the
 * returned URL in imgs and adds a thumbnail row. On submit, a second task of the same class
 * appends every stored URL to the body as an [img] tag, adds any quoted text in front, and posts
 * it.
 */
package cn.com.elrotor.bbs4android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elrotor.bbs.api.VocApi;
import cn.com.elrotor.bbs.types.VocResponse;
import cn.com.elrotor.bbs.utils.ImageUtils;
import cn.com.elrotor.bbs.utils.NotificationsUtil;
import cn.com.elrotor.bbs.utils.UiUtil;
import cn.com.elrotor.bbs.widget.SmilesFlipperView;

import java.io.File;
import java.util.ArrayList;

public class TopicPostEditActivity extends Activity implements
		OnGestureListener {
	private final String TAG = "TopicAddActivity";
	private MainApplication mainApp;
	SmilesFlipperView mFV;
	LinearLayout bottomview;
	LinearLayout imagelistview;
	Button btn_submit, btn_back;
	ImageButton btn_camera, btn_smile, btn_keyboard;
	TextView toolbarTitle;
	EditText mTitle;
	EditText mText;
	EditText mFocus;
	/**
	 * One shared temp path: every camera shot or gallery pick is resampled into this file before
	 * upload, so each image overwrites the previous one, and updateImg reads the thumbnail back
	 * from it.
	 */
	private String ImagePath;
	private int mTid;
	private int mFid;
	private String mFidname;
	private String extra;
	private ProgressDialog dialog;
	private VocResponse response;
	/**
	 * URLs returned by uploads, kept in upload order; deleting a row removes its URL, and submit
	 * appends what remains to the body.
	 */
	ArrayList<String> imgs;
	private Dialog AddPhotoDialog = null;
	private VocApi mApi;
	/**
	 * Set only by the panel switches below; onFling ignores swipes unless it is true.
	 */
	boolean smileIsShow = false;
	boolean isAddTopic = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.topic_postedit);

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// 输入法： 自动弹出输入框
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		/* 得到传递过来的参数 */
		if (this.getIntent().hasExtra("intent_extra_tid")) {
			// Each extra is read only when present, so a missing one leaves the field at its
			// default of 0 or null.
			mTid = this.getIntent().getIntExtra("intent_extra_tid", 0);
		}
		if (this.getIntent().hasExtra("intent_extra_fid")) {
			mFid = this.getIntent().getIntExtra("intent_extra_fid", 0);
		}
		if (this.getIntent().hasExtra("intent_extra_fidname")) {
			mFidname = this.getIntent().getStringExtra("intent_extra_fidname");
		}
		if (this.getIntent().hasExtra("intent_extra_extra")) {
			extra = this.getIntent().getStringExtra("intent_extra_extra");
		}
		// Only the exact value "isAddTopic" selects new-topic mode; any other value, or no extra,
		// means a reply.
		if (this.getIntent().hasExtra("intent_extra_edittype")) {
			if (this.getIntent().getStringExtra("intent_extra_edittype")
					.equals("isAddTopic"))
				isAddTopic = true;
		}

		mainApp = (MainApplication) getApplication();
		mApi = mainApp.getApi();
		imgs = new ArrayList<String>();
		ImagePath = mainApp.getDirectory() + "/voc_upload_tmp.jpg";
		// Runs after isAddTopic is set, because it picks the toolbar title, title visibility and
		// hint from it, and before bindListener and showSmile, which use the views it looks up.
		linkUiVar();

		// Initial target for the keyboard: the title field for a new topic, the body for a reply.
		// The focus listeners later replace it with whichever field gains focus.
		if (isAddTopic) {
			mFocus = mTitle;
		} else {
			mFocus = mText;
		}

		bindListener();
		ensureUi();

		// Creates gd, which onTouchEvent and the smiley touch listener call, so it must run in
		// onCreate before any touch arrives.
		ViewFlipperInit();
		// 初始显示表情区域
		showSmile();
	}

	private void linkUiVar() {
		mFV = (SmilesFlipperView) findViewById(R.id.bottom_smiles_FlipperView);
		imagelistview = (LinearLayout) findViewById(R.id.bottom_imagelist_view);
		bottomview = (LinearLayout) findViewById(R.id.bottom_view);
		toolbarTitle = (TextView) findViewById(R.id.topic_text_Title);
		if (isAddTopic) {
			toolbarTitle.setText("发贴@" + mFidname);
		} else {
			toolbarTitle.setText("回复贴子");
		}
		mTitle = (EditText) findViewById(R.id.topic_content_title);
		mText = (EditText) findViewById(R.id.topic_content_text);
		if (isAddTopic) {
			mTitle.setVisibility(View.VISIBLE);
		} else {
			mTitle.setVisibility(View.GONE);
			mText.setHint("回复内容");
		}
		mText = (EditText) findViewById(R.id.topic_content_text);
		btn_camera = (ImageButton) findViewById(R.id.btns_banner_camera);
		btn_smile = (ImageButton) findViewById(R.id.btns_banner_smile);
		btn_keyboard = (ImageButton) findViewById(R.id.btns_banner_keyboard);
		btn_submit = (Button) findViewById(R.id.toolbar_submit);
		btn_back = (Button) findViewById(R.id.toolbar_back);
	}

	/**
	 * Tapping or focusing either text field hides the bottom panel so the keyboard has room, and
	 * focus also records that field as mFocus.
	 */
	private void bindListener() {
		/* 添加单击监听处理方式 */
		mTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomview.setVisibility(View.GONE);
			}
		});
		mTitle.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.isFocused()) {
					mFocus = (EditText) v;
					bottomview.setVisibility(View.GONE);
				}
			}
		});
		mText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomview.setVisibility(View.GONE);
			}
		});
		mText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.isFocused()) {
					mFocus = (EditText) v;
					bottomview.setVisibility(View.GONE);
				}
			}
		});
		btn_camera.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showCamera();
			}
		});
		btn_smile.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showSmile();
			}
		});
		btn_keyboard.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showKeyboard();
			}
		});
		btn_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// A new topic needs both a non-empty title and body, and only that path disables the
		// button until the task finishes. A reply is sent without checks.
		btn_submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String title = mTitle.getText().toString();
				String content = mText.getText().toString();
				if (isAddTopic) {
					if (TextUtils.isEmpty(title))
						NotificationsUtil.ToastMessage(getBaseContext(),
								"请输入标题");
					else if (TextUtils.isEmpty(content))
						NotificationsUtil.ToastMessage(getBaseContext(),
								"请输入内容");
					else {
						btn_submit.setEnabled(false);
						new MyAsyncTask(0).execute();
					}
				} else {
					new MyAsyncTask(0).execute();
				}
			}
		});
	}

	private void ensureUi() {
	}

	/* ################# 表情部分 start上################# */
	private GestureDetector gd;

	/**
	 * A smiley click appends to the end of the body, whatever field has focus. For example, an
	 * item tagged 5 adds "[newem23.5]". Touches on items go to gd, so a horizontal swipe over the
	 * grid turns pages.
	 */
	private void ViewFlipperInit() {
		mFV.setVisibility(View.VISIBLE);
		gd = new GestureDetector(this);
		mFV.setmItemOCL(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mText.setText(mText.getText() + "[newem23."
						+ (Integer) v.getTag() + "]");
			}
		});
		mFV.setmItemOTL(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return gd.onTouchEvent(arg1);
			}
		});
		mFV.ViewFlipperInit(this);
	}

	// 拍照上传
	static final int BACKIMAGE_CAMERA = 1;
	static final int BACKIMAGE_SDCARD = 2;

	/**
	 * The camera app writes straight to ImagePath through EXTRA_OUTPUT, so onActivityResult reads
	 * that file and does not use the returned intent.
	 */
	public void startCameraIntent() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(ImagePath);
		Uri mImageCaptureUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		startActivityForResult(intent, BACKIMAGE_CAMERA);
	}

	// 本机上传
	public void startGalleryIntent() {
		// Any exception, such as no app able to handle the intent, is swallowed, so the tap then
		// does nothing.
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, BACKIMAGE_SDCARD);

		} catch (Exception e) {
		}
	}

	// 本机上传
	private void startGallery() {
		startGalleryIntent();
	}

	// 拍照上传
	private void openCamera() {
		startCameraIntent();
	}

	// 弹出Dialog
	private void AddPhotoDialog() {
		// 设置AlertDialog属性信息
		CharSequence[] menuCS = { "拍一张照片", "从本机上传" };
		// Item index 0 opens the camera and 1 opens the gallery, matching the order of menuCS.
		UiUtil.buildListDialog(this, AddPhotoDialog, "添加图片", menuCS,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							openCamera();
							break;
						case 1:
							startGallery();
							break;
						}
					}
				});
	}

	/**
	 * Results that are not RESULT_OK are ignored. A camera result is resampled onto itself. A
	 * gallery result is first resolved to a file path and then resampled into ImagePath. In both
	 * cases the upload task starts, and any exception shows the same "cannot read image" toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		String pathInput = "";
		switch (requestCode) {
		case BACKIMAGE_CAMERA:
			if (resultCode == RESULT_OK) {
				if (resultCode == RESULT_OK) {
					try {
						ImageUtils.resampleImageAndSaveToNewLocation(ImagePath,
								ImagePath);

						uploadImg();
					} catch (Exception e) {
						e.printStackTrace();
						NotificationsUtil.ToastMessage(getBaseContext(),
								"无法读入图片");

					}
				}
			}
			break;
		case BACKIMAGE_SDCARD:
			if (resultCode == RESULT_OK) {
				try {
					Uri uri = data.getData();

					String urlScheme = uri.getScheme();
					// A file URI gives its path directly. A content URI is looked up in the media
					// store. Any other scheme leaves pathInput empty, which leads to the toast
					// below.
					if (urlScheme.equals("file")) {
						pathInput = uri.getPath();// 获取选择图片的路径
					} else if (urlScheme.equals("content")) {
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = managedQuery(uri, proj, null, null,
								null);
						// getColumnIndexOrThrow throws when the provider has no DATA column, and
						// the catch below turns that into the toast.
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						pathInput = cursor.getString(column_index);
						cursor.close();
					}
					if (!TextUtils.isEmpty(pathInput)) {
						ImageUtils.resampleImageAndSaveToNewLocation(pathInput,
								ImagePath);
						uploadImg();
					} else {
						NotificationsUtil.ToastMessage(getBaseContext(),
								"无法读入图片");
					}
				} catch (Exception e) {
					e.printStackTrace();
					NotificationsUtil.ToastMessage(getBaseContext(),
							"无法读入图片");
				}
			}
			break;
		}
	}

	// 上传当前图片
	private void uploadImg() {
		// Action 1 uploads whatever ImagePath holds now; on success onPostExecute calls updateImg
		// with the returned URL.
		new MyAsyncTask(1).execute();
	}

	// 上传成功后加载图片
	private void updateImg(String url) {
		// If decoding fails, bmp is null and the row keeps the default icon.
		Bitmap bmp = BitmapFactory.decodeFile(ImagePath);
		Add_imagelistview(bmp, url);
	}

	/**
	 * showCamera, showSmile and showKeyboard are the three panel modes. The first two hide the
	 * keyboard using mFocus's window token and show the bottom panel, each with one of its two
	 * children. Only showSmile enables swiping.
	 */
	private void showCamera() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mFocus.getWindowToken(), 0);// 强制关闭键盘
		bottomview.setVisibility(View.VISIBLE);
		imagelistview.setVisibility(View.VISIBLE);
		mFV.setVisibility(View.GONE);
		smileIsShow = false;
		// 弹出添加图片的选择框
		AddPhotoDialog();
	}

	private void showSmile() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mFocus.getWindowToken(), 0);// 强制关闭键盘
		bottomview.setVisibility(View.VISIBLE);
		imagelistview.setVisibility(View.GONE);
		mFV.setVisibility(View.VISIBLE);
		smileIsShow = true;
	}

	private void showKeyboard() {
		bottomview.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mFocus, 0);// 显示键盘
		smileIsShow = false;
	}

	private void Add_imagelistview(Bitmap bm, String imgName) {
		// The limit counts existing rows, so with five rows shown the sixth upload is refused,
		// after it has already reached the server.
		if (imagelistview.getChildCount() >= 5) {
			imgs.remove(imgName); // a refused photo is not posted
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("");
			builder.setMessage("支持上传5张图片，如需更多请访问：forum.example");
			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss(); // 关闭alertDialog
						}
					});
			builder.create().show();

		} else {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View lRow = inflater.inflate(R.layout.list_item_imagelist, null);
			// The row's tag holds the URL, and the delete icon's tag holds the row, so a click can
			// find both the URL to drop and the view to remove.
			lRow.setTag(imgName);
			ImageView takeimg = (ImageView) lRow
					.findViewById(R.id.list_item_imagelist_img);
			takeimg.setImageResource(R.drawable.icon);
			if (bm != null)
				takeimg.setImageBitmap(bm);
			TextView title = (TextView) lRow
					.findViewById(R.id.list_item_imagelist_title);
			title.setText("图片己上传");
			ImageView delimg = (ImageView) lRow
					.findViewById(R.id.list_item_imagelist_delete);
			delimg.setTag(lRow);
			delimg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = ((View) v.getTag()).getTag().toString();
					// remove(Object) drops only the first equal entry, so if the same URL was
					// uploaded twice, one copy stays.
					imgs.remove(url);
					int m = imgs.size();
					for (int i = 0; i < m; i++) {
						Log.e(TAG, "[img]" + imgs.get(i) + "[/img]");
					}
					imagelistview.removeView(((View) v.getTag()));
				}
			});
			imagelistview.addView(lRow);
		}
	}

	// ************************ 滑动部分*****************************
	/*
	 * 处理向左向右滑动时所作出的动作
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches on the activity go to gd, which calls onFling below.
		return gd.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	/*
	 * 滑动所做的具体事件
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean isVFD = false;
		if (smileIsShow) {
			// A swipe counts only when it moves more than 100 px horizontally. For example, a
			// start at x=300 and an end at x=150 gives 150, so it shows the next page if
			// mDatePageIndex + 1 is below mDatePageCount.
			if (e1.getX() - e2.getX() > 100) {
				if (mFV.mDatePageIndex + 1 < mFV.mDatePageCount) {
					mFV.ShowNextPage();
				}
				// The swipe is reported as handled even on the first or last page, where no page
				// change happens.
				isVFD = true;
			} else if (e1.getX() - e2.getX() < -100) {
				if (mFV.mDatePageIndex > 0) {
					mFV.ShowPreviousPage();
				}
				isVFD = true;
			}
		}
		return isVFD;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	/* ################# 表情部分 end################# */

	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Set only when doInBackground catches an exception; onPostExecute passes it to the
		 * failure toast.
		 */
		private Exception mReason;
		private int mAction;

		/**
		 * Action 0 submits the post and action 1 uploads the current image; any other value does
		 * nothing and counts as success.
		 */
		public MyAsyncTask(int action) {
			mAction = action;
		}

		@Override
		protected void onPreExecute() {
			// Each task keeps its progress dialog in the activity's dialog field, and
			// onPostExecute dismisses it.
			dialog = ProgressDialog.show(TopicPostEditActivity.this,
					getString(R.string.dialog_title),
					getString(R.string.dialog_message));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				switch (mAction) {
				case 0:
					String title = mTitle.getText()
							.toString();
					String content = mText.getText().toString();
					// For example, body "hi" with URLs a and b becomes
					// "hi\r\n[img]a[/img]\r\n[img]b[/img]". Any extra text is then put in front
					// without a separator.
					int m = imgs.size();
					for (int i = 0; i < m; i++) {
						content += "\r\n[img]" + imgs.get(i) + "[/img]";
					}
					// 插入引用
					if (!TextUtils.isEmpty(extra)) {
						content = extra + content;
					}
					// A new topic posts to the forum id with its title. A reply posts to the topic
					// id with an empty title.
					if (isAddTopic)
						response = mApi.postThread(mFid, title, content,
								TopicPostEditActivity.this);
					else
						response = mApi.postComment(mTid, "", content,
								TopicPostEditActivity.this);
					return true;
				case 1:
					response = mApi.uploadImg(mFid, ImagePath,
							TopicPostEditActivity.this);
					// The URL is stored here, before onPostExecute runs, so a refused sixth image
					// is dropped again by Add_imagelistview.
					imgs.add(response.getData());
					return true;
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				mReason = e;
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				switch (mAction) {
				case 0:
					// A successful reply also sets the "reply_success" preference to "1" before
					// the activity closes.
					if (isAddTopic)
						NotificationsUtil.ToastMessage(getBaseContext(), "发布成功");
					else {
						NotificationsUtil.ToastMessage(getBaseContext(), "回复成功");
						mainApp.setPreference("reply_success", "1");
					}
					btn_submit.setEnabled(true);
					finish();
					break;
				case 1:
					updateImg(response.getData());
					break;
				}
			} else {
				NotificationsUtil.ToastReasonForFailure(getBaseContext(),
						mReason);
				btn_submit.setEnabled(true);
			}
			// Exceptions from dismissing are ignored, for example when the dialog's window has
			// gone after finish().
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
