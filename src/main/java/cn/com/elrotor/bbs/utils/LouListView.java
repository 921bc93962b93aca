/*
 * Shows one forum thread as a paged list of floors (the opening post followed by replies) in a
 * ListView, and drives the hosting activity's favourite, share and page controls. Network loads
 * and the favourite and share actions run through MyAsyncTask. Its action code picks the request
 * in doInBackground and the UI update in onPostExecute. Paging state lives in shared fields:
 * mOffset marks the first reply of the current page, and mTotal and mMaxPage come from the first
 * load. mListItems holds the posts that initListView turns into adapter rows through
 * newCListViewParam. The constructor runs action 0 first, which fetches the thread and finds the
 * page label that later updates reuse.
 */
package cn.com.elrotor.bbs.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elrotor.bbs.api.VocApi;
import cn.com.elrotor.bbs.parsers.VocThreadParser;
import cn.com.elrotor.bbs.types.VocResponse;
import cn.com.elrotor.bbs.types.VocThread;
import cn.com.elrotor.bbs.types.VocType;
import cn.com.elrotor.bbs.widget.CListViewAdapter;
import cn.com.elrotor.bbs.widget.CListViewParam;
import cn.com.elrotor.bbs4android.MainApplication;
import cn.com.elrotor.bbs4android.R;
import cn.com.elrotor.bbs4android.ShareAct;
import cn.com.elrotor.bbs4android.TopicViewActivity;
import cn.com.elrotor.bbs4android.UserLoginActivity;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class LouListView {
	private final String TAG = "LouListView"; // 调试用
	CListViewAdapter mAdapter;
	/**
	 * Adapter rows, one inner list of cell values per row, in the order header, posts, an optional
	 * next-page row, then footer.
	 */
	ArrayList<ArrayList<CListViewParam>> mDateList;
	private Context mContext;
	private Activity mActivity;
	private int mType;// 回复类型
	private int mPage = 1;
	private int mTotal = 0;
	private int mMaxPage = 0;
	/**
	 * Index of the first reply on the current page. Page 1 holds the opening post plus mPerpage -
	 * 1 replies, so later pages start at 9, 19, 29 and so on.
	 */
	private int mOffset = 0;
	private int mPerpage = 10;
	private VocApi mApi;
	private int actionType = 0;
	public MainApplication mApp;
	/**
	 * Posts of the current page, cleared by each page load; on the first page the thread itself
	 * sits at position 0.
	 */
	private ArrayList<VocType> mListItems;
	/**
	 * Opening post, fetched once by action 0 and reused for the subject, tid, favourite state and
	 * sharing.
	 */
	private VocThread thread;
	private int mThreadID;
	private boolean isfav = false;
	private boolean noimg = false; // 设置无图模式
	ListView mListview;
	// toolbar 主题分页相关
	TextView mGotoPage;
	ImageView mImgFav;
	ImageButton mFirstPage;
	ImageButton mPrePage;
	ImageButton mNextPage;
	Button btn_favTopic;
	Button btn_shareTopic;
	private int fontsize = 16;
	LinearLayout segmentView;

	private int imageIndex;

	/**
	 * Enlarged-image URLs of every jpg on the page, in page order; handed to the image viewer and
	 * searched by getIndex.
	 */
	ArrayList<String> imgList = new ArrayList<String>();

	/**
	 * Assigned by the share button before toShareTopic runs, and written by AuthDialogListener
	 * once authorisation completes.
	 */
	private SharedPreferences pre;
	public static Oauth2AccessToken accessToken;
	private Weibo mWeibo;
	private SharedPreferences.Editor editor;

	public LouListView(ListView lv, Activity activity, int type, int threadID) {
		mActivity = activity;
		mContext = activity.getBaseContext();
		mApi = ((MainApplication) activity.getApplication()).getApi();
		mApp = (MainApplication) activity.getApplication();

		// Any non-empty showimg value turns no-image mode on; the flag is passed to every
		// URLImageParser.
		String showimg = ((MainApplication) activity.getApplication())
				.getPreference("showimg");
		if (TextUtils.isEmpty(showimg)) {
			noimg = false;
		} else {
			noimg = true;
		}

		// Empty or "1" gives 16, "0" gives 18 and anything else 14; the size is applied in dip to
		// each post body.
		final String font = ((MainApplication) activity.getApplication())
				.getPreference("font");
		if (TextUtils.isEmpty(font) || font.equalsIgnoreCase("1")) {
			fontsize = 16;
		} else if (font.equalsIgnoreCase("0")) {
			fontsize = 18;
		} else {
			fontsize = 14;
		}

		mThreadID = threadID;
		mListview = lv;
		mType = type;
		mListItems = new ArrayList<VocType>();
		// The page buttons must be found before the first task reaches updatePagination, which
		// enables and disables them.
		initPagination();
		new MyAsyncTask(0).execute();
	}

	private ProgressDialog dialog;

	/**
	 * Looks up the favourite and share views on each call. The icon and listeners are set only
	 * once the thread is known, so a failed first load leaves these controls without handlers.
	 */
	private void initFav() {
		mImgFav = (ImageView) mActivity.findViewById(R.id.topic_img_Favstate);
		btn_favTopic = (Button) mActivity.findViewById(R.id.topic_btn_fav);
		segmentView = (LinearLayout) mActivity
				.findViewById(R.id.btn_Segment);
		btn_shareTopic = (Button) mActivity.findViewById(R.id.topic_btn_share);
		if (thread != null) {
			// A favourited thread is marked "1"; isfav then decides whether doFave removes or
			// adds.
			if (thread.getIsFav().equals("1")) {
				mImgFav.setImageResource(R.drawable.fav_state_on);
				isfav = true;
			} else {
				mImgFav.setImageResource(R.drawable.fav_state_off);
				isfav = false;
			}
			mImgFav.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					doFave();
				}
			});
			btn_favTopic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					doFave();
				}
			});
			segmentView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					doFave();
				}
			});
			btn_shareTopic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Loads the settings store here so the authorisation listener can save the
					// token if toShareTopic has to call authSina.
					pre = mContext
							.getSharedPreferences("setting", Context.MODE_PRIVATE);
					toShareTopic();
				}
			});
		}

	}

	/**
	 * Logged-in users remove a favourite after confirming (action 3) or add one directly (action
	 * 4); others are offered the login screen instead.
	 */
	public void doFave() {
		if (mApi.loggedin()) {
			if (isfav) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle("取消收藏");
				builder.setMessage("是否取消收藏当前帖子？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new MyAsyncTask(3).execute();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {
				new MyAsyncTask(4).execute();
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle("请先登录");
			builder.setMessage("请先登陆星河社区，才能收藏帖子");
			builder.setPositiveButton("登录",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final Intent intent = new Intent();
							intent.setClass(mContext, UserLoginActivity.class);
							mActivity.startActivity(intent);
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	/**
	 * With a stored token the user confirms and action 5 opens the share screen; without one,
	 * authorisation runs first and starts the share itself on success.
	 */
	private void toShareTopic() {
		if (!TextUtils.isEmpty(mApp.getSinaAccessToken())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle("分享到新浪微博");
			builder.setMessage("是否分享到新浪微博？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							accessToken = new Oauth2AccessToken(mApp
									.getSinaAccessToken(), "12554200");
							new MyAsyncTask(5).execute();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			authSina();
		}
	}

	/**
	 * Opens the Weibo authorisation dialog; the result arrives in AuthDialogListener. Any
	 * exception is only printed.
	 */
	public void authSina() {
		try {

			Weibo mWeibo = Weibo.getInstance("YOUR_WEIBO_SHARE_APP_KEY",
					"http://www.forum.example");
			mWeibo.authorize(mActivity, new AuthDialogListener());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 用于更新回复类型
	 * 
	 * @param type
	 */
	public void updateType(int type) {
		// Action 0 reloads from the first page and resets offset, total and page count for the new
		// reply type.
		mType = type;
		new MyAsyncTask(0).execute();
	}

	private int pages;

	/**
	 * Pages above mMaxPage are clamped to it; values of 1 or less give action 6 a non-positive
	 * offset and so load the first page.
	 */
	public void updatePages(int page) {
		if (page > mMaxPage) {
			pages = mMaxPage;
		} else {
			pages = page;
		}
		new MyAsyncTask(6).execute();
	}

	public void gotoLastPages() {
		pages = mMaxPage;
		new MyAsyncTask(6).execute();
	}

	/**
	 * mMaxPage is 0 only right after action 0, so that first call takes the else branch, finds the
	 * page label and computes the page count. Later calls derive the page from mOffset, e.g.
	 * mOffset 9 gives (9 + 1) / 10 + 1 = 2.
	 */
	private void updatePagination() {
		if (mMaxPage > 0) {
			mPage = (mOffset + 1) / mPerpage + 1;
			mGotoPage.setText(mPage + "/" + mMaxPage);
		} else {
			mPage = 1;
			mGotoPage = (TextView) mActivity
					.findViewById(R.id.base_thread_view_page);
			// One is added because the opening post takes a slot on page 1: 25 replies give
			// ceil(26 / 10) = 3 pages, and 0 replies give 1.
			mMaxPage = (int) Math.ceil((mTotal + 1.0) / mPerpage);
			if (mMaxPage <= 0) {
				mMaxPage = 1;
			}
			mGotoPage.setText(mPage + "/" + mMaxPage);
		}
		// Back buttons are off on the first page and next is off on the last.
		if (mPage <= 1) {
			mFirstPage.setEnabled(false);
			mPrePage.setEnabled(false);
		} else {
			mFirstPage.setEnabled(true);
			mPrePage.setEnabled(true);
		}
		if (mPage >= mMaxPage) {
			mNextPage.setEnabled(false);
		} else {
			mNextPage.setEnabled(true);
		}
	}

	/**
	 * The first-page button reruns action 0; previous and next run actions 1 and 2.
	 */
	private void initPagination() {

		mFirstPage = (ImageButton) mActivity
				.findViewById(R.id.base_thread_view_firstpage);
		mPrePage = (ImageButton) mActivity
				.findViewById(R.id.base_thread_view_prepage);
		mNextPage = (ImageButton) mActivity
				.findViewById(R.id.base_thread_view_nextpage);

		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				new MyAsyncTask(0).execute();
			}

		};
		mFirstPage.setOnClickListener(listener);
		listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				new MyAsyncTask(1).execute();
			}
		};
		mPrePage.setOnClickListener(listener);
		listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				new MyAsyncTask(2).execute();
			}
		};
		mNextPage.setOnClickListener(listener);
	}

	/**
	 * Rebuilds the adapter and all row data from scratch for the given page, so no rows carry over
	 * between pages.
	 */
	private void initListView(ArrayList<VocType> mList) {
		mAdapter = new CListViewAdapter(mActivity, R.layout.list_item_lou);
		mDateList = new ArrayList<ArrayList<CListViewParam>>();
		imgList.clear(); // the rows below list the images on screen again

		mAdapter.setHeaderResource(R.layout.list_item_louheader);
		ArrayList<CListViewParam> headerLVP = new ArrayList<CListViewParam>();

		// The subject stays empty when the thread failed to load.
		String subject = "";
		if (thread != null) {
			subject = thread.getSubject();
		}
		headerLVP.add(new CListViewParam(R.id.list_item_louheader_title,
				subject));
		mDateList.add(headerLVP);

		for (int i = 0; i < mList.size(); i++) {
			ArrayList<CListViewParam> LVP = newCListViewParam(i, mList);
			mDateList.add(LVP);
		}
		// A full page (10 rows, counting the opening post on page 1) may have more replies after
		// it, so the next-page row is added; a shorter page is treated as the last.
		if (mList.size() >= mPerpage) {
			mAdapter.setGetMoreResource(R.layout.list_item_getmore);
			ArrayList<CListViewParam> getMaoreLVP = new ArrayList<CListViewParam>();
			getMaoreLVP.add(new CListViewParam(R.id.list_item_getmore_title,
					"查看下一页回复"));
			mDateList.add(getMaoreLVP);
		}

		mAdapter.setFooterResource(R.layout.list_item_loufooter);
		ArrayList<CListViewParam> footerLVP = new ArrayList<CListViewParam>();
		footerLVP.add(new CListViewParam(R.id.list_item_loufooter_title, "页脚"));
		mDateList.add(footerLVP);
		mAdapter.setData(mDateList);
		mAdapter.ItemViewEmptyInvisible = true;
		mAdapter.setGetMoreClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressBar pbar = (ProgressBar) v
						.findViewById(R.id.list_item_getmore_progress);
				pbar.setVisibility(View.VISIBLE);
				TextView label = (TextView) v
						.findViewById(R.id.list_item_getmore_title);
				label.setText("正在加载...");
				new MyAsyncTask(2).execute();
			}
		});
		mAdapter.setOnclickLinstener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		mListview.setDividerHeight(0);
		mListview.setAdapter(mAdapter);
	}

	/**
	 * Builds the cells of one post row: avatar, name, date, counts, floor label, reply action,
	 * rendered body and the more link.
	 */
	@SuppressLint("NewApi")
	private ArrayList<CListViewParam> newCListViewParam(int index,
			ArrayList<VocType> mList) {
		// Final copy of the floor number for the reply listener, since index is reassigned below.
		final int lou;
		VocThread item = (VocThread) mList.get(index);
		ArrayList<CListViewParam> LVP = new ArrayList<CListViewParam>();
		CListViewParam v = new CListViewParam(
				R.id.list_item_lou_avatar, R.drawable.noavatar);
		// The avatar URL rides on the tag and is loaded asynchronously over the noavatar
		// placeholder.
		v.setItemTag(item.getAvatar());
		v.setImgAsync(true);
		LVP.add(v);
		LVP.add(new CListViewParam(R.id.list_item_lou_nickname, item
				.getUsername()));
		LVP.add(new CListViewParam(R.id.list_item_lou_creatat, item
				.getPostdate()));
		// Turns the row index into a position in the whole thread. On page 1 mOffset is 0 and the
		// thread sits at index 0; on page 2 mOffset is 9, so the first row becomes 9 + 0 + 1 = 10,
		// shown as floor 11.
		if (mOffset > 0) {
			index = mOffset + index + 1;
		}
		// Only the opening post shows the views/replies count.
		if (index == 0) {
			LVP.add(new CListViewParam(R.id.list_item_lou_reviewcount, "浏览/回复："
					+ item.getViews() + "/" + item.getReplies()));
		} else {
			LVP.add(new CListViewParam(R.id.list_item_lou_reviewcount, ""));
		}

		String louIndex;
		if (index == 0) {
			louIndex = "楼主";
		} else {
			louIndex = (index + 1) + "楼";
		}
		lou = index + 1;
		LVP.add(new CListViewParam(R.id.list_item_lou_index, louIndex));
		CListViewParam c;
		if (index == 0) {
			c = new CListViewParam(R.id.list_item_lou_reply, "");
		} else {
			c = new CListViewParam(R.id.list_item_lou_reply, "回复");
		}
		// The floor number goes to the activity's reply only when it is a TopicViewActivity.
		c.setOnclickLinstener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActivity instanceof TopicViewActivity) {
					((TopicViewActivity) mActivity).doReply(lou);
				}
			}
		});
		LVP.add(c);
		URLImageParser p = new URLImageParser(mListview, mContext, noimg);
		Spanned htmlSpan = Html.fromHtml(item.getContent(), p, null);

		SpannableStringBuilder s = new SpannableStringBuilder(htmlSpan);
		ImageSpan[] image_spans = s.getSpans(0, s.length(), ImageSpan.class);

		// Only sources ending in jpg are collected, each with the fixed enlarged-image prefix.
		for (ImageSpan span : image_spans) {
			String image_src = span.getSource();
			if (image_src.endsWith("jpg")) {
				imgList.add("http://img.forum.example/x/400x320/auto/"
						+ image_src);
			}
		}
		// 非表情图片可点击，打开大图浏览
		for (int i = 0; i < image_spans.length; i++) {
			// Start and end are read from the builder on every pass, because the two spaces
			// inserted after each earlier image shift the spans that follow.
			ImageSpan span = image_spans[i];
			final String image_src = span.getSource();
			imageIndex = i;
			// Images matching the bundled emoticon pattern stay plain; every other image gets a
			// click span over its own range.
			Pattern pattern = Pattern.compile("bundle://newem\\d+\\.\\d+\\.gif");
			if (!pattern.matcher(image_src).find()) {
				final int start = s.getSpanStart(span);
				final int end = s.getSpanEnd(span);
				s.insert(end, "  ");
				ClickableSpan click_span = new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						final Intent intent = new Intent();
						intent.setClass(mContext, ImageViewFlipper.class);
						intent.putExtra("intent_extra_uri", image_src);
						SharedPreferences myPrefs = mActivity
								.getSharedPreferences("currentIndex",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = myPrefs.edit();
						// The image's position in imgList lets the viewer open on it; images that
						// were not collected fall back to 0.
						editor.putInt("currentIndex", getIndex(image_src));
						editor.commit();
						intent.putExtra("intent_extra_tid", thread.getTid());
						intent.putExtra("intent_extra_subject",
								thread.getSubject());
						intent.putStringArrayListExtra("intent_extra_array",
								imgList);
						mActivity.startActivity(intent);
					}
				};
				s.setSpan(click_span, start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		// One size span over the whole body sets the text size from the font preference.
		s.setSpan(new AbsoluteSizeSpan(fontsize, true), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		LVP.add(new CListViewParam(R.id.list_item_lou_content, s));

		CListViewParam getmore;
		if (index == 0) {
			getmore = new CListViewParam(R.id.list_item_lou_getmore, "查看更多");
		} else {
			getmore = new CListViewParam(R.id.list_item_lou_getmore, "");
		}
		getmore.setOnclickLinstener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		LVP.add(getmore);
		return LVP;
	}

	/**
	 * Case-insensitive linear search of imgList for the prefixed URL; returns 0 when absent, the
	 * same as for the first image.
	 */
	public int getIndex(String url) {
		int i = 0;
		for (; i < imgList.size(); i++) {
			if (("http://img.forum.example/x/400x320/auto/" + url)
					.equalsIgnoreCase(imgList.get(i))) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Receives the Weibo authorisation result, saves the token and expiry into the settings store,
	 * and continues to the share on success.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
			Log.i("MainActivity", "expires_in" + expires_in);
			editor = pre.edit();
			editor.putString("token", token);
			editor.putString("expires_in", expires_in);
			boolean b = editor.commit();
			Log.i("loulistview", String.valueOf(b));
			// Only a valid session goes on to the share action; otherwise the token is saved but
			// nothing else happens.
			if (accessToken.isSessionValid()) {
				Toast.makeText(mContext, "授权成功", Toast.LENGTH_LONG).show();
				new MyAsyncTask(5).execute();
			}

		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(mContext,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(mContext, "Auth error : " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(mContext, "Auth cancel : ", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Action codes: 0 first page, 1 previous, 2 next, 3 remove favourite, 4 add favourite, 5
	 * share, 6 jump to the page in pages.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private Exception mReason;
		private int mAction;
		private VocResponse reponse;

		public MyAsyncTask(int action) {
			mAction = action;
		}

		@Override
		protected void onPreExecute() {
			// Every task overwrites the shared dialog field, and onPostExecute dismisses whatever
			// it holds.
			dialog = ProgressDialog.show(mActivity, mContext.getString(
					R.string.dialog_title), mContext.getString(R.string.dialog_message));
			dialog.setCancelable(true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			ArrayList<VocType> tmpList;
			Boolean b = false;
			try {
				switch (mAction) {
				case 0: {
					// The thread is fetched only once and kept for later reloads.
					if (thread == null) {
						thread = (VocThread) mApi.getThread(mThreadID,
								mContext);
					}
					mListItems.clear();
					mListItems.add(thread);
					// Resetting mMaxPage to 0 makes updatePagination recompute the page count from
					// the fresh total.
					mTotal = 0;
					mMaxPage = 0;
					mOffset = 0;
					// Page 1 asks for mPerpage - 1 replies because the opening post fills the
					// first slot.
					VocResponse response = mApi.getRawThreadComments(mThreadID,
							mType, mOffset, mPerpage - 1, mContext);
					mTotal = response.getTotal();
					tmpList = response.parse(new VocThreadParser());
					int m = tmpList.size();
					for (int i = 0; i < m; i++) {
						VocThread c = (VocThread) tmpList.get(i);
						mListItems.add(c);
					}
					b = true;
					break;
				}
				case 1: {
					mListItems.clear();
					// From mOffset 19 this gives 9 and a full page. From 9 it gives -1, which is
					// snapped to 0 and becomes page 1 with the opening post and 9 replies.
					mOffset = mOffset - mPerpage;
					int count = mPerpage;
					if (mOffset <= 0) {
						mOffset = 0;
						count = mPerpage - 1;
						mListItems.add(thread);
					}
					tmpList = mApi.getThreadComments(mThreadID, mType, mOffset,
							count, mContext);
					int m = tmpList.size();
					for (int i = 0; i < m; i++) {
						VocThread c = (VocThread) tmpList.get(i);
						mListItems.add(c);
					}
					b = true;
					break;
				}
				case 2: {
					mListItems.clear();
					mOffset = mOffset + mPerpage;
					tmpList = mApi.getThreadComments(mThreadID, mType, mOffset,
							mPerpage, mContext);
					int m = tmpList.size();
					for (int i = 0; i < m; i++) {
						VocThread c = (VocThread) tmpList.get(i);
						// Only next-page results drop entries without a tid.
						if (!TextUtils.isEmpty(c.getTid())) {
							mListItems.add(c);
						}
					}
					b = true;
					break;
				}
				case 3: {
					reponse = mApi.delFavoriteThread(thread.getTid(), mContext);
					b = true;
					break;
				}
				case 4: {
					reponse = mApi.addFavoriteThread(thread.getTid(), mContext);
					b = true;
					break;
				}
				case 5: {
					// The share text joins the trimmed subject, the topic link and the tag text;
					// onPostExecute has no branch for this action, so only the dialog is closed.
					String status = thread.getSubject().trim()
							+ "http://bbs.forum.example/topic-" + mThreadID
							+ "-1-1.html更多精彩尽在#星河社区# @星河社区官方微博";
					Intent intent = new Intent(mActivity, ShareAct.class);
					intent.putExtra("status", status);
					intent.putExtra("nophoto", false);
					intent.putExtra("albumpath", "");
					mActivity.startActivity(intent);
					b = true;
					break;
				}
				case 6: {
					mListItems.clear();
					// Page 3 gives 10 * 2 - 1 = 19, the same offset that next-page steps reach;
					// page 1 gives -1 and takes the first-page branch.
					mOffset = mPerpage * (pages - 1) - 1;
					int count = mPerpage;
					if (mOffset <= 0) {
						mOffset = 0;
						count = mPerpage - 1;
						mListItems.add(thread);
					}
					tmpList = mApi.getThreadComments(mThreadID, mType,
							mOffset, count, mContext);
					int m = tmpList.size();
					for (int i = 0; i < m; i++) {
						VocThread c = (VocThread) tmpList.get(i);
						mListItems.add(c);
					}
					b = true;
					break;
				}
				case 7: {
					mListItems.clear();
					tmpList = mApi.getThreadComments(mThreadID, mType,
							mMaxPage - 1, 10, mContext);
					int m = tmpList.size();
					for (int i = 0; i < m; i++) {
						VocThread c = (VocThread) tmpList.get(i);
						mListItems.add(c);
					}
					b = true;
					break;
				}
				default:
					b = true;
					break;
				}
			} catch (Exception e) {
				// A failed first load still counts as success so the list is built; onPostExecute
				// then warns when the thread is missing.
				if (mAction == 0) {
					b = true;
				} else {
					mReason = e;
				}
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				switch (mAction) {
				case 0: {
					initFav();
					updatePagination();
					initListView(mListItems);
					// Parks mOffset at -1 so the next-page step lands on reply 9 (-1 + 10).
					mOffset = -1;
					if (thread == null) {
						NotificationsUtil.ToastMessage(mActivity,
								"请确认您的网络是否通畅");
					}
					break;
				}
				case 1:
				case 2: {
					updatePagination();
					initListView(mListItems);
					// Back on page 1, the offset is parked at -1 for the same reason.
					if (mOffset <= 0) {
						mOffset = -1;
					}
					break;
				}
				case 3: {
					mImgFav.setImageResource(R.drawable.fav_state_off);
					isfav = false;
					NotificationsUtil.ToastMessage(mActivity, "已取消收藏");
					// Records in the app preferences that the favourites changed.
					mApp.setPreference("fav_changed", "1");
					break;
				}
				case 4: {
					mImgFav.setImageResource(R.drawable.fav_state_on);
					NotificationsUtil.ToastMessage(mActivity, "收藏成功");
					isfav = true;
					mApp.setPreference("fav_changed", "1");
					break;
				}
				case 6: {
					updatePagination();
					initListView(mListItems);
					if (mOffset <= 0) {
						mOffset = -1;
					}
					break;
				}
				}
			} else {
				// The reason is shown. With a known thread, the list is rebuilt from mListItems. It
				// was cleared before the request, so it may be empty or partial.
				NotificationsUtil.ToastReasonForFailure(mContext, mReason);
				if (thread != null) {
					updatePagination();
					initListView(mListItems);
					if (mOffset <= 0) {
						mOffset = -1;
					}
				}
			}
			// Any exception from closing the dialog is ignored.
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
