/*
 * Builds and runs a forum category list inside a given ListView. A MyAsyncTask fetches a root list
 * of one of four kinds, or a child list, on a background thread and stores it in the shared fields
 * mListItems or mChildListItems. On the UI thread it then rebuilds the adapter with initListView,
 * or fills the expanded row with initChildView. Row clicks either expand a group row, open a web
 * page for an ad row, or open the topic list activity. Edit mode switches to a layout with delete
 * toggles, and DelAsyncTask removes a favourite and redraws. A failed load sets needUpdate so that
 * update() fetches again.
 */
package cn.com.elrotor.bbs.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elrotor.bbs.api.VocApi;
import cn.com.elrotor.bbs.types.VocAdvs;
import cn.com.elrotor.bbs.types.VocAdvsData;
import cn.com.elrotor.bbs.types.VocCategory;
import cn.com.elrotor.bbs.types.VocType;
import cn.com.elrotor.bbs.widget.CListViewAdapter;
import cn.com.elrotor.bbs.widget.CListViewParam;
import cn.com.elrotor.bbs4android.ForumTopicListActivity;
import cn.com.elrotor.bbs4android.MainApplication;
import cn.com.elrotor.bbs4android.R;
import cn.com.elrotor.bbs4android.SysWebActivity;

import java.util.ArrayList;

/**
 * ForumListView.java
 * 封装版块列表视图及其基本操作
 */
public class ForumListView {

	private final String TAG = "ForumListView";
	/** 编辑模式 */
	private boolean isEditing = false;
	/** 开启子版块的标记数值 */
	int isOpenChildForumTag = -1;
	/** 上下文 */
	private Context mContext;
	/** 活动上下文 */
	private Activity mActivity;
	/** 根VIEW */
	private View tappedView;
	/** 判断根列表有没有正在开启的子列表 */
	LinearLayout isOpenChildView;
	/** 子版块列表的资源ID */
	private int mResource;
	/** 是否需要更新版块列表，载入失败时设定，下次再次载入数据 **/
	private boolean needUpdate = false;
	/** 操作类型 */
	private int mType;
	/** 关键词搜索的关键词 */
	private String mKeyword;
	/** 根版块列表 */
	ListView mListview;
	/** 适配器视图 */
	CListViewAdapter mAdapter;
	/** API调用类 */
	private VocApi mApi;
	/** 根版块列表数组 */
	private ArrayList<VocType> mListItems;
	/** 子版块列表数组 */
	private ArrayList<VocType> mChildListItems;
	/** 子版块展开行的FID值 */
	private int mForumID;
	/** 排队进程框 */
	private ProgressDialog dialog;
	/** 系统全局应用变量 */
	MainApplication mainApp = null;
	/** 广告全局变量 */
	VocAdvs mVocAdvs = null;

	/**
	 * 构造函数版块列表，立即载入指定类型的列表
	 * @param: lv ListView
	 * @param: activity Activity
	 * @param: type int
	 */
	public ForumListView(ListView lv, Activity activity, int type) {
		// The four-argument constructor has already set mType, so this first fetch uses the type
		// passed in.
		this(lv, activity, type, null);

		new MyAsyncTask(mType).execute();
	}

	/**
	 * 构造函数版块列表，搜索版块列表
	 * @param: lv ListView
	 * @param: activity Activity
	 * @param: keyword String
	 */
	public ForumListView(ListView lv, Activity activity, String keyword) {
		// Action 4 is the search action. search() sends no request when the keyword is null or
		// empty, so the list stays blank until search(String) is called.
		this(lv, activity, 4, keyword);

		search();
	}

	/**
	 * Only stores state and starts no loading; each of the two shorter constructors adds the first
	 * fetch.
	 */
	public ForumListView(ListView lv, Activity activity, int type,	String keyword) {
		mActivity = activity;
		mContext = activity.getBaseContext();
		mListview = lv;
		mType = type;
		mKeyword = keyword;
		// The cast requires the activity's application to be a MainApplication, otherwise a
		// ClassCastException is thrown here.
		mApi = ((MainApplication) activity.getApplication()).getApi();
		mListItems = new ArrayList<VocType>();
		mChildListItems = new ArrayList<VocType>();
		// 获得广告全局变量
		mainApp = (MainApplication) activity.getApplication();
		// Read once at construction, so the ad rows that actions 1 to 3 insert come from whatever
		// this call returned then.
		mVocAdvs = mainApp.getVocAdvs();
	}

	/**
	 * 开始搜索，根据关键词
	 */
	public void search() {
		// An empty or null keyword starts no task and shows no progress dialog.
		if (!TextUtils.isEmpty(mKeyword)) {
			new MyAsyncTask(mType).execute();
		}
	}

	/**
	 * 开始搜索，根据关键词
	 * @param keyword String
	 */
	public void search(String keyword) {
		mKeyword = keyword;
		search();
	}

	/**
	 * 更新版块列表，如果上次载入失败
	 */
	public void update() {
		// Refetches only after a failed load. The flag is cleared at once either way, and a new
		// failure sets it again in onPostExecute.
		if (needUpdate) {
			new MyAsyncTask(mType).execute();
		}
		needUpdate = false;
	}

	/**
	 * 开启编辑模式
	 */
	public void openEdit() {
		// The list is re-rendered only when items have been loaded, but the mode flag changes even
		// when the list is empty.
		if (mListItems.size() > 0) {
			editListView(mListItems);
		}
		isEditing = true;
	}

	/**
	 * 关闭编辑模式
	 */
	public void closeEdit() {
		if (mListItems.size() > 0) {
			initListView(mListItems);
		}
		isEditing = false;
	}

	/**
	 * 检测是否处于编辑模式
	 */
	public boolean isEditing() {
		return isEditing;
	}

	/**
	 * 显示列表
	 * @param: mList ArrayList<VocType>
	 */
	private void initListView(ArrayList<VocType> mList) {
		// Builds one parameter list per item in a fixed order: icon, title, fid, type, favourite
		// flag, ad data. Views are then found by these ids in the click handler.
		mAdapter = new CListViewAdapter(mActivity, R.layout.list_item_forum);
		mAdapter.setContext(mContext);
		ArrayList<ArrayList<CListViewParam>> LVPs = new ArrayList<ArrayList<CListViewParam>>();
		for (int i = 0; i < mList.size(); i++) {
			VocCategory item = (VocCategory) mList.get(i);
			ArrayList<CListViewParam> LVP = new ArrayList<CListViewParam>();
			CListViewParam v = new CListViewParam(R.id.forum_icon, R.drawable.forum_icon);
			// The item's icon value travels as the parameter's tag, and the image is flagged for
			// asynchronous loading.
			v.setItemTag(item.getIcon());
			v.setImgAsync(true);
			LVP.add(v);
			LVP.add(new CListViewParam(R.id.list_item_forum_title, item.getName()));
			LVP.add(new CListViewParam(R.id.list_item_forum_fid, item.getFid()));
			LVP.add(new CListViewParam(R.id.list_item_forum_type, item.getType()));
			LVP.add(new CListViewParam(R.id.list_item_forum_isfav, item.getIsfav()));//是否收藏
			// The boolean is true only when the item carries ad data. Rows built by getAdvItem
			// carry "adv=" plus the picture and "advhttp=" plus the URL; ordinary categories may
			// have none.
			if (item.getIsadv() != null) {
				LVP.add(new CListViewParam(R.id.list_item_forum_isadv, item.getIsadv(), true));//版块图片和URL
			} else {
				LVP.add(new CListViewParam(R.id.list_item_forum_isadv, item.getIsadv(), false));//版块图片和URL
			}
			LVPs.add(LVP);
		}
		mAdapter.setData(LVPs);
		// 点击空白行没有反应
		mAdapter.ItemViewEmptyInvisible = true;
		// 设置点击事件监听器
		mAdapter.setOnclickLinstener(new View.OnClickListener() {
			// Routing by the row's hidden fields: type "group" (any case) expands children, title
			// "adv" opens the web page, and anything else opens the topic list. For example,
			// getAdvItem sets type "666" and name "adv", so an ad row takes the second branch.
			@Override
			public void onClick(View v) {

				TextView typetv = (TextView) v.findViewById(R.id.list_item_forum_type);
				if (typetv.getText().toString().equalsIgnoreCase("group")) {
					// 是子版块主题分类，所以展开子行
					showChildForum(v);
				} else {
					// 取值
					TextView fidtv = (TextView) v.findViewById(R.id.list_item_forum_fid);
					String fid = fidtv.getText().toString();
					TextView fidnametv = (TextView) v.findViewById(R.id.list_item_forum_title);
					String fidname = fidnametv.getText().toString();
					ImageView mAdvImage = (ImageView) v.findViewById(R.id.list_item_forum_isadv);
					// 判断
					if (fidname.equals("adv")) {
						if (mAdvImage != null) {
							// 显示广告URL
					    	Intent intent = new Intent(mActivity, SysWebActivity.class); 
					    	Bundle bundle = new Bundle();
					    	// The URL is read from the ad image's tag. If no tag is set the tap
					    	// does nothing, and no activity is started.
					    	String url = (String) mAdvImage.getTag();
					    	if (url != null) {
						    	bundle.putString("url", url);
						    	intent.putExtras(bundle);
						    	mActivity.startActivity(intent);
					    	}
						}
					} else {
						// 普通操作，展开主题版块
						openForumTopicList(fid, fidname);
					}
				}
			}
		});
		mListview.setDividerHeight(0);
		mListview.setAdapter(mAdapter);
	}

	/**
	 * 开启编辑模式的版块列表
	 * @param: mList ArrayList<VocType>
	 */
	private void editListView(ArrayList<VocType> mList) {
		// The edit layout adds a delete toggle and a hidden delete button per row and leaves out
		// the favourite and ad fields. Ad rows in mListItems are listed here too.
		mAdapter = new CListViewAdapter(mActivity, R.layout.list_item_forum_edit);
		ArrayList<ArrayList<CListViewParam>> LVPs = new ArrayList<ArrayList<CListViewParam>>();
		for (int i = 0; i < mList.size(); i++) {
			VocCategory item = (VocCategory) mList.get(i);
			ArrayList<CListViewParam> LVP = new ArrayList<CListViewParam>();
			CListViewParam delLVP = new CListViewParam(R.id.list_item_forum_delimg, R.drawable.delete_icon);
			// The tag records the toggle state: "normal" means the delete button is hidden, and
			// the listener flips it to "Notnormal" and back.
			delLVP.setItemTag("normal");
			delLVP.setOnclickLinstener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Relies on the delete button being under the toggle icon's direct parent, so
                	// the row layout must keep them as siblings.
                	View Cell = (View)v.getParent();
                	ImageView i = (ImageView) v;
                	if (v.getTag().toString().equals("normal")) {
                        i.setImageResource(R.drawable.delete_icon_on);
	                	Cell.findViewById(R.id.list_item_forum_delbtn).setVisibility(View.VISIBLE);
	                	v.setTag("Notnormal");
                	} else {
                		i.setImageResource(R.drawable.delete_icon);
	                	Cell.findViewById(R.id.list_item_forum_delbtn).setVisibility(View.GONE); 
	                	v.setTag("normal");
                	}
                }
            });
			LVP.add(delLVP);
			CListViewParam v = new CListViewParam(R.id.forum_icon, R.drawable.forum_icon);
			v.setItemTag(item.getIcon());
			v.setImgAsync(true);
			LVP.add(v);
			LVP.add(new CListViewParam(R.id.list_item_forum_title, item.getName()));
			LVP.add(new CListViewParam(R.id.list_item_forum_fid, item.getFid()));
			LVP.add(new CListViewParam(R.id.list_item_forum_type, item.getType()));
			CListViewParam btnLVP = new CListViewParam(R.id.list_item_forum_delbtn, "删除", false);
			// The row index is stored so DelAsyncTask can find the item in mListItems. Indices
			// shift after a removal, which is why the list is rebuilt after each delete. For
			// example, deleting row 2 of 5 moves rows 3 and 4 to 2 and 3.
			btnLVP.setItemTag(i);
			btnLVP.setOnclickLinstener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Action 0 is the only delete action; the button view is passed so its tag can
                	// give the row index.
                	new DelAsyncTask(0, v).execute();
                }
            });
			LVP.add(btnLVP);
			LVPs.add(LVP);
		}
		mAdapter.setData(LVPs);
		mAdapter.ItemViewEmptyInvisible = true;
		mListview.setDividerHeight(0);
		mListview.setAdapter(mAdapter);
	}

    /**
     * 展开子版块
     * @param forumView
     */
    private void showChildForum(View forumView)
    {
    	// Each row has its own child container. Another row's open container is hidden first, so
    	// expanding one row collapses the previous one.
    	LinearLayout childView = (LinearLayout) forumView.findViewById(R.id.list_item_forum_child);
    	if (isOpenChildView != null && isOpenChildView != childView) {
    		isOpenChildView.setVisibility(View.GONE);
    		isOpenChildView = null;
    	}
    	// Tapping an open row collapses it. isOpenChildView still points at it, and the next
    	// different row hides it again, which does no harm.
    	if (childView.getVisibility() == View.VISIBLE) {
    		childView.setVisibility(View.GONE);
    	} else {
    		childView.setVisibility(View.VISIBLE);
    		isOpenChildView = childView;
    		
    		// The row view's tag is cast to Integer, so rows must be tagged with boxed ints or
    		// this throws.
    		isOpenChildForumTag = (Integer) forumView.getTag();
    		mAdapter.isOpenChildForumTag = isOpenChildForumTag;
    		mAdapter.mChildForumResource = R.id.list_item_forum_child;
    		
    		// 设定ID，检查是否需要重新载入数据
    		childView.setTag(forumView.getTag());

    		TextView fidtv = (TextView) forumView.findViewById(R.id.list_item_forum_fid);
        	String fid = fidtv.getText().toString();
    		// 展开子行，主版块改变
    		mForumID = StringFormatters.str2int(fid);
    		// Every expansion fetches the children again; no earlier result is reused.
    		new MyAsyncTask(5).execute();
    	}
    }

    /**
     * 从数据源更新并显示子版块列表
     * @param mList
     */
    private void initChildView(ArrayList<VocType> mList) {
    	// Results go into whichever container is open when the task finishes, and nothing is drawn
    	// if none is open.
    	if (isOpenChildView != null) {
    		isOpenChildView.removeAllViews();
    		
        	double colCount = 3;
        	// colCount is a double, so the division is not truncated. Seven children give ceil(7 /
        	// 3.0) = 3 rows, the last holding one child and two blanks. An empty list gives zero
        	// rows and leaves the container cleared.
        	int RowCount = (int) Math.ceil(mList.size() / colCount);
        	for (int i = 0; i < RowCount; i++) {
        		LinearLayout lChildRow = new LinearLayout(mContext);
        		lChildRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 60));
        		lChildRow.setOrientation(LinearLayout.HORIZONTAL);
        		// 设置分割行
        		if (RowCount == 1) {  //只有一行
        			lChildRow.setBackgroundResource(R.drawable.forum_row_bg_single);
        		} else if (i == 0) {
        			lChildRow.setBackgroundResource(R.drawable.forum_row_bg_top);
        		} else if (i > 0	&& i < RowCount - 1) {
        			lChildRow.setBackgroundResource(R.drawable.forum_row_bg_mid);
        		} else if (i + 1 == RowCount) {
        			lChildRow.setBackgroundResource(R.drawable.forum_row_bg_bottom);
        		}
        		// 填入数据
        		for (int n = 0; n < colCount; n ++) {
        			// Flat index n + i*3 checked against the list size. With seven children, row
        			// i=2 at column n=1 gives 7, which is not below 7, so that cell is blank.
        			if (n + i * colCount < mList.size()) { //测试是否数据超界
	        			VocCategory cate = (VocCategory) mList.get((int)(n + i * colCount));
	        	    	TextView item = new TextView(mContext);
	        	        // Fixed 107x60 pixel size, but the weight of 1.0 lets the three cells
	        	        // share the row's width.
	        	        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(107, 60, 1.0F);
	        	        item.setLayoutParams(lp);
	        	        item.setGravity(Gravity.CENTER);
	        	        item.setTextSize(14);
	        	        item.setSingleLine(true);
	        	        item.setEllipsize(TextUtils.TruncateAt.MIDDLE);
	        	        item.setTextColor(Color.rgb(255, 255, 255));
	        	        item.setText(cate.getName());
	        	        item.setBackgroundResource(R.drawable.forum_row_item_bg);
	        	        
	        	        // 存放点击时候的数据
	        	        item.setTag(cate.getFid());
	        	        // 点击打开子版块的帖子列表
	        	        item.setOnClickListener(new View.OnClickListener() {
	        				@Override
	        				public void onClick(View v) {
			    				String fid = ((TextView) v).getTag().toString();
			    				String fidname = ((TextView) v).getText().toString();
			    				openForumTopicList(fid, fidname);
	        				}
	        			});
	
	        	        lChildRow.addView(item);
        			} else {
	        	    	// Blank filler cells keep the last row's items in the same columns as the
	        	    	// full rows above.
	        	    	TextView item = new TextView(mContext);
	        	        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(107, 60, 1.0F);
	        	        item.setLayoutParams(lp);
	        	        item.setGravity(Gravity.CENTER);
	        	        item.setTextSize(14);
	        	        item.setTextColor(Color.rgb(255, 255, 255));
	        	        item.setText("");
	        	        lChildRow.addView(item);
        			}
        		}
        		// Setting a listener makes the row itself clickable, while taps between cells do
        		// nothing.
        		lChildRow.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    				}
        		});
        		isOpenChildView.addView(lChildRow);
        	}
    	}
    }

	// ----------------------------------------------------------------------
	// Open ForumTopicList Function
	// ----------------------------------------------------------------------
    /**
     * 跳转到帖子列表VIEW中
     * @param fid
     * @param fidname
     */
	private void openForumTopicList(String fid, String fidname) {
		Intent intent = new Intent();
		intent.setClass(mContext, ForumTopicListActivity.class);
		// The fid string is converted to an int before being passed, so the receiving activity
		// gets a number under "intent_extra_fid".
		intent.putExtra("intent_extra_fid", StringFormatters.str2int(fid));
		intent.putExtra("intent_extra_fidname", fidname);
		mActivity.startActivity(intent);
	}

	// ----------------------------------------------------------------------
	// Getter and Seter Function
	// ----------------------------------------------------------------------
	/**
	 * 返回列表视图
	 * @return: ListView
	 */
	public ListView getmListview() {
		return mListview;
	}

	// ----------------------------------------------------------------------
	// Inner Class
	// ----------------------------------------------------------------------
	/**
	 * 负责删除版块收藏的线程对象
	 *
	 */
	private class DelAsyncTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * mReason keeps the exception for the failure toast. mView is the delete button whose tag
		 * holds the row index.
		 */
		private Exception mReason;
		private int mAction;
		private View mView;

		/**
		 * 构造函数
		 */
		public DelAsyncTask(int action, View view) {
			mAction = action;
			mView = view;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is tied to action 0, the only action this task handles; onPostExecute
			// dismisses it under the same condition.
			if ((mAction == 0)) {
				dialog = ProgressDialog.show(mActivity, mContext.getString(R.string.dialog_title), mContext.getString(R.string.dialog_message));
				dialog.setCancelable(true);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				switch (mAction) {
				// 0 = 删除版块收藏
				case 0:
					// 删除动作在后台处理
					VocCategory c = (VocCategory) mListItems.get(StringFormatters.str2int(mView.getTag().toString()));
					mApi.delFavoriteCategory(Integer.parseInt(c.getFid()), mContext);
					break;
				}
				// An action with no case still returns true, and onPostExecute then does nothing
				// for it.
				return true;
			} catch (Exception e) {
				// Doesn't really matter what happens here, if the request failed, we'll only warn the user
				mReason = e;
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A failed delete removes nothing and shows the reason. The dialog is still dismissed.
			if (result == true) {
				switch (mAction) {
				// 0 = 删除列表
				case 0:
					// str2int yields an int, so this is the index overload of remove, not removal
					// by value. The item is dropped locally only after the server call succeeded.
					mListItems.remove(StringFormatters.str2int(mView.getTag().toString()));
					NotificationsUtil.ToastMessage(mContext, "已经删除");
					// 刷新ListView
					editListView(mListItems);
					break;
				}
			} else {
				NotificationsUtil.ToastReasonForFailure(mContext, mReason);
			}

			// Dismissal is wrapped so that an exception, for example when the window is already
			// gone, is swallowed.
			try {
				if (mAction == 0) {
					dialog.dismiss();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 负责提取板块列表的线程对象
	 *
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private Exception mReason;
		private int mAction;

		/**
		 * 构造函数
		 */
		public MyAsyncTask(int action) {
			mAction = action;
		}
		
		@Override
		protected void onPreExecute() {
			// Shown for every action, including the child list fetch started by expanding a row.
			dialog = ProgressDialog.show(mActivity, mContext.getString(R.string.dialog_title), mContext.getString(R.string.dialog_message));
			dialog.setCancelable(true);
		}
		

		/**
		 * 生成广告类型
		 * @return VocCategory
		 */
		private VocCategory getAdvItem(VocAdvsData data) {
			// Builds a placeholder category for an ad. Name "adv" is what the row click handler
			// tests, and type "666" keeps it from matching "group". The ad's picture is used as
			// the icon.
			VocCategory item = new VocCategory();
			item.setFid("-1");
			item.setFup("666");
			item.setIcon(data.getPic());
			item.setIsfav("0");
			item.setName("adv");
			item.setPosts("666");
			item.setThreads("666");
			item.setTodayposts("666");
			item.setType("666");
			// Packs the picture and the target URL into one string for the adapter's ad view.
			item.setIsadv("adv=" + data.getPic() + "advhttp=" + data.getUrl());
			return item;
		}

		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				ArrayList<VocType> cats = null;
				switch (mAction) {
				// 1 = 主版块列表
				case 1:
				    // Ads of type "4" go before the categories and ads of type "5" after them.
				    // Entries are appended to mListItems as they are read, into an emptied list.
				    mListItems.clear();
				    cats = mApi.getCategories(-1, mContext);
				    // 加入广告，首：4
					int i = 0;
				    if (mVocAdvs != null && !mVocAdvs.getData().isEmpty()) {
			    		for (i = 0; i < mVocAdvs.getData().size(); i++) {
			    			VocAdvsData data = mVocAdvs.getData().get(i);
			    			if (data != null && data.getType().equals("4")) {
			    				mListItems.add(getAdvItem(data));
			    			}
			    		}
				    }
				    // 版块内容
					int m = cats.size();
				    for (i = 0; i < m; i++) {
				    	VocCategory c = (VocCategory) cats.get(i);
				    	mListItems.add(c);
				    }

				    // 加入广告，尾：5
				    if (mVocAdvs != null && !mVocAdvs.getData().isEmpty()) {
			    		for (i = 0; i < mVocAdvs.getData().size(); i++) {
			    			VocAdvsData data = mVocAdvs.getData().get(i);
			    			if (data != null && data.getType().equals("5")) {
			    				mListItems.add(getAdvItem(data));
			    			}
			    		}
				    }
					break;
					
				// 2 = 收藏版块列表
				case 2:
				    mListItems.clear();
				    // Same ad wrapping as case 1, but the favourite categories come from
				    // getFavCategories(0, 999).
				    cats = mApi.getFavCategories(0, 999);
				    // 加入广告，首：4
					int j = 0;
				    if (mVocAdvs != null && !mVocAdvs.getData().isEmpty()) {
			    		for (j = 0; j < mVocAdvs.getData().size(); j++) {
			    			VocAdvsData data = mVocAdvs.getData().get(j);
			    			if (data != null && data.getType().equals("4")) {
			    				mListItems.add(getAdvItem(data));
			    			}
			    		}
				    }
				    // 版块内容
					int count = cats.size();
				    for (j = 0; j < count; j++) {
				    	VocCategory c = (VocCategory) cats.get(j);
				    	mListItems.add(c);
				    }

				    // 加入广告，尾：5
				    if (mVocAdvs != null && !mVocAdvs.getData().isEmpty()) {
			    		for (j = 0; j < mVocAdvs.getData().size(); j++) {
			    			VocAdvsData data = mVocAdvs.getData().get(j);
			    			if (data != null && data.getType().equals("5")) {
			    				mListItems.add(getAdvItem(data));
			    			}
			    		}
				    }
					break;
					
				// 3 = 上级为0的版块列表
				case 3:
				    mListItems.clear();
				    // Same as case 1, with the categories under parent 0 requested.
				    cats = mApi.getCategories(0, mContext);
				    // 加入广告，首：4
					int k = 0;
				    if (mVocAdvs != null && !mVocAdvs.getData().isEmpty()) {
			    		for (k = 0; k < mVocAdvs.getData().size(); k++) {
			    			VocAdvsData data = mVocAdvs.getData().get(k);
			    			if (data != null && data.getType().equals("4")) {
			    				mListItems.add(getAdvItem(data));
			    			}
			    		}
				    }
				    // 版块内容
					int countk = cats.size();
				    for (k = 0; k < countk; k++) {
				    	VocCategory c = (VocCategory) cats.get(k);
				    	mListItems.add(c);
				    }

				    // 加入广告，尾：5
				    if (mVocAdvs != null && !mVocAdvs.getData().isEmpty()) {
			    		for (k = 0; k < mVocAdvs.getData().size(); k++) {
			    			VocAdvsData data = mVocAdvs.getData().get(k);
			    			if (data != null && data.getType().equals("5")) {
			    				mListItems.add(getAdvItem(data));
			    			}
			    		}
				    }
					break;
					
					
				// 4 = 搜索版块列表
				case 4:
					// 清空列表
					mListItems.clear();
					// 搜索列表
					cats = mApi.searchCategories(mKeyword);
					// Search results are listed without any ad rows.
					int countm = cats.size();
					for (int l = 0; l < countm; l++) {
						VocCategory c = (VocCategory) cats.get(l);
						mListItems.add(c);
					}
					break;
					
				// 5 = 二级版块列表
				case 5:
					// 清空数组
					mChildListItems.clear();
					// The returned list replaces the field, so the clear on the line before only
					// empties the old list object.
					mChildListItems = mApi.getCategories(mForumID, mContext);
					break;
					
				}

				return true;
			} catch (Exception e) {
				// Doesn't really matter what happens here, if the request failed, we'll only warn the user
				mReason = e;
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// All four root actions redraw the normal layout with initListView, even if edit mode
			// had been turned on.
			if (result == true) {
				switch (mAction) {
				// 1 ~ 4 = 显示版块列表
				case 1:
				case 2:
				case 3:
				case 4:
					initListView(mListItems);
					break;
					
				// 5 = 子版块列表
				case 5:
					initChildView(mChildListItems);
					break;
				}
			} else {
				// 如果出现错误，设定下次需要再次载入数据
				needUpdate = true;
				// The stored exception is shown to the user. The adapter keeps showing what it had
				// before, while mListItems may already have been cleared.
				NotificationsUtil.ToastReasonForFailure(mContext, mReason);
			}

			try {
			    // Wrapped because dismiss can throw, for example when the activity's window has
			    // gone. Any such exception is ignored.
			    dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
	
}
