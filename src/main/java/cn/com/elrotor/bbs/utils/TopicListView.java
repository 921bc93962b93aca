/*
 * Shows forum threads in a pull-to-refresh list, and lets the user edit (delete from) the
 * favourites and history lists. mType picks where threads come from: the forum API, a keyword
 * search, or the local history table. MyAsyncTask fills the shared mListItems on a worker thread.
 * Its action then decides how the UI thread shows the result: initListView rebuilds every row,
 * moreListView appends rows, and a pull only ends the refresh. Each row is a list of
 * CListViewParam held in mDateList, and its hidden tid field holds the row's index into
 * mListItems, which links a tapped row back to its thread.
 */
package cn.com.elrotor.bbs.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elrotor.bbs.api.VocApi;
import cn.com.elrotor.bbs.sqlite.RestoreDbAdapter;
import cn.com.elrotor.bbs.sqlite.StoreDbAdapter;
import cn.com.elrotor.bbs.types.VocAdvs;
import cn.com.elrotor.bbs.types.VocAdvsData;
import cn.com.elrotor.bbs.types.VocThreadList;
import cn.com.elrotor.bbs.types.VocType;
import cn.com.elrotor.bbs.widget.CListViewAdapter;
import cn.com.elrotor.bbs.widget.CListViewParam;
import cn.com.elrotor.bbs.widget.CListView_PullToRefresh;
import cn.com.elrotor.bbs.widget.CListView_PullToRefresh.OnRefreshListener;
import cn.com.elrotor.bbs4android.MainApplication;
import cn.com.elrotor.bbs4android.R;
import cn.com.elrotor.bbs4android.SysWebActivity;
import cn.com.elrotor.bbs4android.TabHotTopicActivity;
import cn.com.elrotor.bbs4android.TopicViewActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one list view, its data and its adapter; one instance serves one list screen for the
 * lifetime of the activity that creates it.
 */
public class TopicListView {
	
	private final String TAG = "TopicListView";
	
	/**
	 * Pull-to-refresh list this object fills; it receives either mAdapter or a blank
	 * SimpleAdapter.
	 */
	CListView_PullToRefresh mListview;
	/**
	 * Threads and advert pseudo-threads, in display order; every row's index field points into
	 * this list, so it must stay in step with mDateList.
	 */
	private ArrayList<VocType> mListItems;
	
	/**
	 * One entry per displayed row: real threads first, then blank padding rows or a trailing
	 * "more" row.
	 */
	ArrayList<ArrayList<CListViewParam>> mDateList;
	
	private VocApi mApi;
	private Activity mActivity;
	private Context mContext;
	private ProgressDialog dialog;
	
	/**
	 * Source selector used by MyAsyncTask: 1 home list with adverts, 2 favourites, 3/6/7 thread
	 * lists, 8 search that replaces, 9 search that appends, 4 local history, 5 own threads, 10
	 * home list without adverts.
	 */
	private int mType;
	private int mForumID;
	/**
	 * Paging offset for API calls: reset to 0 by a pull, raised by mPerpage on each "more" tap.
	 */
	private int mOffset = 0;
	/**
	 * Page size; a list of at least this many items gets a "more" row.
	 */
	private int mPerpage = 20;
	private String mKeyword;
	
	/**
	 * Action for the next load: 1 initial or full reload, 2 pull-to-refresh, 3 load more.
	 */
	private int actionType = 0;
	private ImageView imgLogo;
	private Button delButton;
	private int mResource;
	/**
	 * Current row adapter, replaced whenever the list is rebuilt in normal or edit mode.
	 */
	CListViewAdapter mAdapter;
	/**
	 * Adverts from the application; type "1" entries go at the top of the home list and type "2"
	 * entries at its bottom.
	 */
	private VocAdvs mVocAdvs = null;
	public MainApplication mainApp;
	private Button btnEdit;
	boolean isEditing = false;
	boolean isFirst = false;
	/** 载入中：后台线程正在填充 mListItems */
	boolean isLoading = false;
	
	/**
	 * Stores the screen state and wires pull-to-refresh, but loads nothing itself; the other two
	 * constructors start the first load.
	 */
	@SuppressWarnings("unchecked")
	public TopicListView(CListView_PullToRefresh lv, Activity activity, int type, int forumID, String keyword){
		mActivity = activity;
		mContext = activity.getBaseContext();
		mListview = lv;
		mType = type;
		mForumID = forumID;
		mKeyword = keyword;
		
		// The API and the advert set both come from the shared MainApplication.
		mApi = ((MainApplication)activity.getApplication()).getApi();
		
		mainApp = (MainApplication)activity.getApplication();
		if (mainApp != null)
		{
			mVocAdvs = mainApp.getVocAdvs();
		}
		
		
		// A pull restarts from offset 0 with action 2; MyAsyncTask is given needRefresh true, so
		// no progress dialog appears.
		mListview.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull while a load is still filling the list only ends the pull.
				if (isLoading) {
					mListview.onRefreshComplete();
					return;
				}
				actionType = 2;
				mOffset = 0;
				// Without a network the list and its data are left as they are.
				if (NetHelper.detect(mActivity)) {
				mListItems.clear();
				new MyAsyncTask(actionType,true).execute();
				
				}
			}
		});
		// Created after the listener is registered; the listener only reads it when a pull
		// happens, by which time the field is set.
		mListItems = new ArrayList<VocType>();
		// Loads started from the constructors and from update() use action 1 until a pull or a
		// "more" tap changes it.
		actionType = 1;
		
		// These toolbar views may be absent from the activity layout, so every use checks them for
		// null first.
		imgLogo = (ImageView) mActivity.findViewById(R.id.img_logo);
		delButton = (Button) mActivity.findViewById(R.id.btn_del_all);
		
		
		btnEdit = (Button) mActivity.findViewById(R.id.toolbar_edithsy);
		
	}
	
	/**
	 * Search screen: type 8 with the given keyword, and the search starts at once when the keyword
	 * is not empty.
	 */
	public TopicListView(CListView_PullToRefresh lv, Activity activity, String keyword, int forumID){
		this(lv,activity,8,forumID,keyword);
		search();
	}
	
	/**
	 * Wraps an advert as a thread with no tid; isAdv holds "adv=" + picture + "advhttp=" + url,
	 * and the "adv" substring is what the row builders and moreListView look for.
	 */
	private VocThreadList getAdvItem(VocAdvsData data){
		VocThreadList item = new VocThreadList();
		
		item.setFid("-1");
		item.setAuthor("advhttp="+data.getUrl());
		item.setFidname("");
		
		item.setHistory(false);
		item.setPostdate("");
		item.setTid("");
		item.setTitle(data.getTitle());
		item.setViews("");
		item.setIsAdv("adv="+data.getPic()+"advhttp="+data.getUrl());
		return item;
		
	}
	/*
	 * @param int type 2 我的收藏，4 历史浏览
	 */
	public TopicListView(CListView_PullToRefresh lv, Activity activity,
			int type, int forumID) {
		// For type 1, shows the cached home list at once, then may refresh it from the network.
		// Every other type fetches straight away with action 1 and a progress dialog.
		this(lv,activity,type,forumID,null);
		Log.e(TAG, "###############################TopicListView");
		
		if (type == 1){
			//先取缓存
			ArrayList<VocType> listItems= new RestoreDbAdapter(mContext).restoreThreadList(1,0,20);
			// Flags the cached threads that also appear in the history table (4), so they are
			// drawn as read.
			new RestoreDbAdapter(mContext).isExistedThreadList(listItems, 4);
			
			// Top adverts (type "1") go first, so they stay above the threads.
			if (mVocAdvs != null && !mVocAdvs.getData().isEmpty() ){
				for (int i=0; i< mVocAdvs.getData().size(); i++){
					VocAdvsData data = mVocAdvs.getData().get(i);
					if (data == null) continue;
					if (data.getType().equals("1")){
						mListItems.add(getAdvItem(data));
					}
				}
			}

			//倒序规回原位，不影响主页排序
			for(int i = listItems.size() - 1;i >= 0;i--){
				// Cached rows come back in reverse of display order, so walking from the end
				// restores it; threads without a title are dropped.
				VocThreadList c = (VocThreadList)listItems.get(i);
				if (!TextUtils.isEmpty(c.getTitle())) {
					mListItems.add(c);
				}
			}

			// Shows the cache right away; the rows are built from mListItems, so clearing the list
			// below does not blank the screen.
			initListView(mListItems);
			// With an empty cache the fetch runs with needRefresh false, which shows the progress
			// dialog.
			if (listItems.size() == 0){//如果本地为空那么在线更新
				mListItems.clear();
				new MyAsyncTask(actionType,false).execute();
			}else{
				
				// The background refresh runs only once per process: TabHotTopicActivity.isUsed is
				// a static flag, and later instances show only the cache.
				if (TabHotTopicActivity.isUsed == false){ //如果已经下拉启动过，就不要再更新了
					//已取缓存时，同时执行更新
					mListItems.clear();
					new MyAsyncTask(actionType,true).execute();
					TabHotTopicActivity.isUsed = true;
				}
			}
		}else {
			new MyAsyncTask(actionType,false).execute();
		}
	}
	/**
	 * Switches to edit layout rows; isEditing is set even when the list is empty and no rows are
	 * rebuilt.
	 */
	public void openEdit(){
		if ( mListItems.size() > 0){
			editListView(mListItems);
		}
		isEditing = true;
	}
	/**
	 * Goes back to the normal rows for the current items; with no items the view is left as it is.
	 */
	public void closeEdit(){
		if ( mListItems.size() > 0){
			initListView(mListItems);
		}
		isEditing = false;
	}
	public boolean isEditing(){
		return isEditing;
	}
	
	/**
	 * Clears the data and refetches from mOffset using the current actionType, which is 2 after
	 * any pull, so onPostExecute then takes the pull branch.
	 */
	public void update() {
		mListItems.clear();
		new MyAsyncTask(actionType,false).execute();
		
	}
	
	/**
	 * An empty or null keyword starts no request.
	 */
	public void search() {
		if (!TextUtils.isEmpty(mKeyword)) {
			new MyAsyncTask(actionType,false).execute();
		}
	}
	
	public void search(String keyword) {
		mKeyword = keyword;
		search();
	}
	
	
	/**
	 * Rebuilds the whole list from mList; every call here passes mListItems. The template depends
	 * on mType: 1, 3, 6, 7 and 8 use the full topic row, 2 uses the favourite row, and all others
	 * use the row without read state.
	 */
	private void initListView(ArrayList<VocType> mList)
	{
		if (imgLogo != null && delButton != null) {
			imgLogo.setVisibility(View.VISIBLE);
			delButton.setVisibility(View.GONE);
		}
		
		//默认使用正常显示模版
		if ((mType == 1) || (mType == 3) || (mType == 6) || (mType == 7) || (mType == 8)){
			mAdapter = new CListViewAdapter(mContext,R.layout.list_item_topic);
		} else if (mType == 2){ //我的收藏
		mAdapter = new CListViewAdapter(mContext,R.layout.list_item_topic_fav);
	} else{
			mAdapter = new CListViewAdapter(mContext,R.layout.list_item_topic_nostate);
		}
		mAdapter.setContext(mContext);
		
		
		// A new row list each time, so this call also discards rows that moreListView appended
		// earlier.
		mDateList= new ArrayList<ArrayList<CListViewParam>>();
		
		for (int i=0;i<mList.size();i++)
		{
			ArrayList<CListViewParam> LVP= new ArrayList<CListViewParam>();
			
			// Every entry is cast to VocThreadList, so mList may hold only that subtype.
			VocThreadList item = (VocThreadList)mList.get(i);
			if ((mType == 1) || (mType == 3) || (mType == 6) || (mType == 7) || (mType == 8)){
			
				
				// Read threads (found in history) show the title in the "read" text view and hide
				// the unread dot; unread ones do the reverse.
				boolean isRead = false;
				if(item.isHistory()){
					isRead=true;
				}
				if(isRead){// if history read
					LVP.add(new CListViewParam(R.id.topic_dot,R.drawable.dot,false));
					LVP.add(new CListViewParam(R.id.list_item_topic_title,"",false));
					LVP.add(new CListViewParam(R.id.list_item_topic_title_isRead,item.getTitle(),true));
					//to show advs
					if (item.getIsAdv().contains("adv")){
						// The advert image field is visible only for advert pseudo-threads; it
						// carries the whole isAdv string.
						LVP.add(new CListViewParam(R.id.list_item_topic_isadv,item.getIsAdv(),true));
					}
					else{
						LVP.add(new CListViewParam(R.id.list_item_topic_isadv,item.getIsAdv(),false));
					}
				}else{
					LVP.add(new CListViewParam(R.id.topic_dot,R.drawable.dot,true));
					if (item.getTitle() != null){
						LVP.add(new CListViewParam(R.id.list_item_topic_title,item.getTitle(),true));
					}
					LVP.add(new CListViewParam(R.id.list_item_topic_title_isRead,"",false));
					//to show advs
					if (item.getIsAdv().contains("adv")){
						LVP.add(new CListViewParam(R.id.list_item_topic_isadv,item.getIsAdv(),true));
					}
					else{
						LVP.add(new CListViewParam(R.id.list_item_topic_isadv,item.getIsAdv(),false));
					}
				}
				
			}else{ //收藏的帖子则不显示标题颜色和右上角的点
				LVP.add(new CListViewParam(R.id.list_item_topic_title,item.getTitle(),true));

				if (!TextUtils.isEmpty(item.getTid())) {
					LVP.add(new CListViewParam(R.id.topic_fav, "", true));
				} else {
					LVP.add(new CListViewParam(R.id.topic_fav, "", false));
				}

				
			}
			// Fields shared by every row type follow: date, views or forum, author and hidden
			// index.
			LVP.add(new CListViewParam(R.id.list_item_topic_creatat,item.getPostdate(),true));
			if ((mType == 1) || (mType == 3) || (mType == 6) || (mType == 7) || (mType == 8)){
				
				// Threads with a view count show it; those without show the forum name.
				if (item.getViews() != null) {
					LVP.add(new CListViewParam(R.id.list_item_topic_browse,"共浏览"+item.getViews()+"次"));
				}else{
					LVP.add(new CListViewParam(R.id.list_item_topic_browse,"版块："+item.getFidname(),true));
				}
				
			}else{
				LVP.add(new CListViewParam(R.id.list_item_topic_browse,"版块："+item.getFidname(),true));
			}
			
			LVP.add(new CListViewParam(R.id.list_item_topic_author,"作者："+item.getAuthor(),true));

			// Hidden field holding the row's position in mList; the click handler reads it back to
			// find the thread.
			LVP.add(new CListViewParam(R.id.list_item_topic_tid,""+i,false));
			
			
			
			mDateList.add(LVP);
		}

		// Pads short lists to 8 rows with invisible rows whose index is "-1". For example, 3
		// threads give 5 padding rows, and a tap on one is ignored because its index is negative.
		if (mList.size() < 8) {
			int addCount = 8 - mList.size();
			for (int n = 0; n < addCount; n++) {
				ArrayList<CListViewParam> LVP = new ArrayList<CListViewParam>();

				LVP.add(new CListViewParam(R.id.topic_dot, R.drawable.dot,
						false));
				LVP.add(new CListViewParam(R.id.list_item_topic_title, "",
						false));
				LVP.add(new CListViewParam(R.id.list_item_topic_creatat, "",
						false));
				LVP.add(new CListViewParam(R.id.list_item_topic_browse, "",
						false));
				LVP.add(new CListViewParam(R.id.list_item_topic_author, "",
						false));

				LVP.add(new CListViewParam(R.id.list_item_topic_tid, "-1",
						false));

				LVP.add(new CListViewParam(R.id.topic_toview, R.drawable.more,
						false));
				LVP.add(new CListViewParam(R.id.topic_fav,
						R.drawable.fav_state_on, false));

				mDateList.add(LVP);
			}
		}
		
			// Adds a "more" row only when a full page (20 or more items) is shown and the list is
			// not history. A short list gets padding rows and no "more" row, so the two never
			// appear together.
			if ((mList.size() >= mPerpage) && (mType != 4)){
				
				mAdapter.setGetMoreResource(R.layout.list_item_getmore);
				ArrayList<CListViewParam> getMaoreLVP = new ArrayList<CListViewParam>();
				CListViewParam moreView = new CListViewParam(R.id.list_item_getmore_title,"查看更多帖子...");
				getMaoreLVP.add(moreView);
				moreView.setOnclickLinstener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each "more" handler moves the offset forward one page and starts an
						// action 3 load, which appends through moreListView.
						mOffset = mOffset + mPerpage;
						new MyAsyncTask(3,false).execute();
					}
					
				});
				mDateList.add(getMaoreLVP);
			}
			// Hands the finished rows to the adapter before the click listeners are set.
			mAdapter.setData(mDateList);
			mAdapter.ItemViewEmptyInvisible = true;
			
			mAdapter.setGetMoreClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					ProgressBar pbar = (ProgressBar)v.findViewById(R.id.list_item_getmore_progress);
					pbar.setVisibility(View.VISIBLE);
					TextView tv = (TextView)v.findViewById(R.id.list_item_getmore_title);
					tv.setText("正在加载...");
					// The offset and actionType change here, so a later update() also loads from
					// this page with action 3.
					mOffset = mOffset + mPerpage;
					actionType = 3;
					new MyAsyncTask(actionType,false).execute();
				}
		});
			
			mAdapter.setOnclickLinstener(new OnClickListener() {
				
				public void onClick(View v) {
					TextView tv = (TextView)v.findViewById(R.id.list_item_topic_tid);
					// Reads back the index written into the hidden tid field; padding rows yield
					// -1 and are skipped.
					int i = StringFormatters.str2int(tv.getText().toString());
					
					if(i>=0){
						
						TextView titleTv = (TextView)v.findViewById(R.id.list_item_topic_title);
						String title = titleTv.getText().toString();
						// Greys the title and hides the dot at once, so the row looks read without
						// a rebuild; read rows have an empty title view and are left alone.
						if (!TextUtils.isEmpty(title)) {
								ImageView topicDot = (ImageView)v.findViewById(R.id.topic_dot);
								TextView tvIsRead = (TextView)v.findViewById(R.id.list_item_topic_title_isRead);
								titleTv.setTextColor(mContext.getResources().getColor(R.color.gray999));
						
								if(topicDot != null){
									topicDot.setVisibility(View.GONE);
						}
								
							}

						// A visible advert image marks an advert row; its tag, set by the adapter,
						// is used as the page to open.
						ImageView advView = (ImageView)v.findViewById(R.id.list_item_topic_isadv);
						if (advView != null && advView.getVisibility() == View.VISIBLE){ 
							String url = (String) advView.getTag();
							OpenAdvActivity(url);
						}
						else {
							// The index points into mListItems, so the list must not have changed
							// since these rows were built.
							VocThreadList item = (VocThreadList)mListItems.get(i);
							if (item != null) {
								//把数据存入数据库帖子浏览列表
								new StoreDbAdapter(mContext).create(item, 4);
								// The thread is written to the history table (4) first, which lets
								// later loads draw it as read.
								openTopicView(item.getTid());
							}
						}
						}
					}});
			
		mListview.setDividerHeight(1);
		
		// Ten entries that all share one map, each with an empty name; they fill the list with
		// blank rows when there is no data.
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();   
		Map<String, Object> hashmap = new HashMap<String, Object>(); 
		for ( int i=0;i<10;i++){
			hashmap.put("itemsrc", 0);   
			hashmap.put("itemname", "");     
			list.add(hashmap);
		}
		
		
		// With no items the blank SimpleAdapter replaces the topic adapter, so padding rows and
		// "more" rows are not shown.
		if (mListItems.size() == 0){
			SimpleAdapter simpleAdapter = new SimpleAdapter(mContext, list, R.layout.simpleadpter, new String[]{"itemsrc","itemname"}, new int[]{ R.id.text1, R.id.text2});   
			
			mListview.setAdapter(simpleAdapter);
			if (Preferences.DEBUG){
				Log.e("HuodongListView", "add more");
			}
		}else{
			mListview.setAdapter(mAdapter);
		}
		
	}
	
	/**
	 * Opens the in-app web activity, passing the url in the bundle under "url".
	 */
	private void OpenAdvActivity(String url) {

		Intent intent = new Intent(mActivity, SysWebActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		intent.putExtras(bundle);
		mActivity.startActivity(intent);
	}
	
	
	/**
	 * Appends rows for items that mListItems gained since the rows were last built, keeping the
	 * "more" row last, then refreshes the adapter.
	 */
	private void moreListView(ArrayList<VocType> mList)
	{
		//delete ads
		if (!mDateList.isEmpty() && mDateList.size() >= 2){
			// The row just above the "more" row is checked; if any of its fields contains "adv",
			// that bottom advert row is removed, matching the advert that the type 1 load more
			// removes from mListItems.
			int index = mDateList.size()-2;
			ArrayList<CListViewParam> tmpLVP = mDateList.get(index);
			if (tmpLVP != null && !tmpLVP.isEmpty()){
				for (int i=0; i < tmpLVP.size();i++){
					// getDate() is read on every field of the row, so each field must hold a
					// value.
					if (tmpLVP.get(i).getDate().toString().contains("adv")){
						mDateList.remove(index);
					break;
					}
				}
			
			}
			
			
		}
		
		// Starts at the index just before the "more" row. Example: 20 item rows plus "more" gives
		// 21 rows, so with 40 items, rows 20 to 39 are inserted at their own indexes and "more"
		// ends up at index 40.
		for (int i=mDateList.size()-1;i<mList.size();i++)
		{
			ArrayList<CListViewParam> LVP= new ArrayList<CListViewParam>();
			
			VocThreadList item = (VocThreadList)mList.get(i);
			if ((mType == 1) || (mType == 3) || (mType == 6) || (mType == 7) || (mType == 8)){
				
				boolean isRead = false;
				if(item.isHistory()){
					isRead=true;
				}
				if(isRead){// if history read
					LVP.add(new CListViewParam(R.id.topic_dot,R.drawable.dot,false));
					LVP.add(new CListViewParam(R.id.list_item_topic_title,"",false));
					LVP.add(new CListViewParam(R.id.list_item_topic_title_isRead,item.getTitle(),true));
					//to show advs
					if (item.getIsAdv().contains("adv")){
						LVP.add(new CListViewParam(R.id.list_item_topic_isadv,item.getIsAdv(),true));
					}
					else{
						LVP.add(new CListViewParam(R.id.list_item_topic_isadv,item.getIsAdv(),false));
					}
				}else{
					LVP.add(new CListViewParam(R.id.topic_dot,R.drawable.dot,true));
					LVP.add(new CListViewParam(R.id.list_item_topic_title,item.getTitle(),true));
					LVP.add(new CListViewParam(R.id.list_item_topic_title_isRead,"",false));
					//to show advs
					if (item.getIsAdv().contains("adv")){
						LVP.add(new CListViewParam(R.id.list_item_topic_isadv,item.getIsAdv(),true));
					}
					else{
						LVP.add(new CListViewParam(R.id.list_item_topic_isadv,item.getIsAdv(),false));
					}
				}
				
			}else { //收藏的帖子则不显示标题颜色和右上角的点
				if (item.getTitle() != null){
					LVP.add(new CListViewParam(R.id.list_item_topic_title,item.getTitle(),true));
				}

				if (!TextUtils.isEmpty(item.getTid())) {
					LVP.add(new CListViewParam(R.id.topic_fav, "", true));
				} else {
					LVP.add(new CListViewParam(R.id.topic_fav, "", false));
				}
				if (item.getIsAdv().contains("adv")) {
					LVP.add(new CListViewParam(R.id.list_item_topic_isadv, item
							.getIsAdv(), true));
				} else {
					LVP.add(new CListViewParam(R.id.list_item_topic_isadv, item
							.getIsAdv(), false));
				}
				
			}
			LVP.add(new CListViewParam(R.id.list_item_topic_creatat,item.getPostdate(),true));
			if ((mType == 1) || (mType == 3) || (mType == 6) || (mType == 7) || (mType == 8)){
				LVP.add(new CListViewParam(R.id.list_item_topic_browse,"共浏览"+item.getViews()+"次",true));
			}else{
				LVP.add(new CListViewParam(R.id.list_item_topic_browse,"版块："+item.getFidname(),true));
			}
			
			LVP.add(new CListViewParam(R.id.list_item_topic_author,"作者："+item.getAuthor(),true));
			
			// The index written here matches the item's position in mListItems, as in
			// initListView.
			LVP.add(new CListViewParam(R.id.list_item_topic_tid,""+i,false));
			
			// Inserting at i rather than appending keeps each row at its item's index and pushes
			// the "more" row down.
			mDateList.add(i,LVP);
		}
		// The same adapter and row list are kept, so a data change notice is enough and the scroll
		// position is not reset.
		mAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Passes the tid to the topic screen as an int under "intent_extra_tid".
	 */
	private void openTopicView(String tid) {
		Intent i = new Intent();
		i.setClass(mContext, TopicViewActivity.class);
		i.putExtra("intent_extra_tid", StringFormatters.str2int(tid));
			mActivity.startActivity(i);
	}
	
	/**
	 * Builds the edit rows: each has a toggle image that reveals a per-row delete button, and the
	 * toolbar delete-all button clears the whole history.
	 */
	private void editListView(ArrayList<VocType> mList)
	{
		// The logo gives way to the delete-all button only when both views exist in the activity
		// layout.
		if (imgLogo != null && delButton != null) {
			imgLogo.setVisibility(View.GONE);
			delButton.setVisibility(View.VISIBLE);
			delButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new DelAsyncTask( 1,null).execute();
				}
			});
		}
		
		
		mAdapter = new CListViewAdapter(mContext,R.layout.list_item_topic_edit);
		mDateList= new ArrayList<ArrayList<CListViewParam>>();
		for (int i=0;i<mList.size();i++)
		{
			ArrayList<CListViewParam> LVP= new ArrayList<CListViewParam>();
			
			VocThreadList item = (VocThreadList)mList.get(i);
			//编辑模式
			
			CListViewParam delLVP = new CListViewParam(R.id.list_item_topic_delimg, R.drawable.delete_icon);
			// The toggle keeps its state in the image view's tag: "normal" means the delete button
			// is hidden, and "Notnormal" means it is shown.
			delLVP.setItemTag("normal");
			delLVP.setOnclickLinstener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					View Cell = (View)v.getParent();
					ImageView i = (ImageView) v; 
					// The delete button is looked up in the image's direct parent, so both must
					// sit in the same container in the edit layout.
					if (v.getTag().toString().equals("normal")) {
						i.setImageResource(R.drawable.delete_icon_on);
						Cell.findViewById (R.id.list_item_topic_delbtn).setVisibility(View.VISIBLE);
						v.setTag("Notnormal");
					}else{
						i.setImageResource(R.drawable.delete_icon);
						Cell.findViewById (R.id.list_item_topic_delbtn).setVisibility(View.GONE);
						v.setTag("normal");
					}
				}
			});

			LVP.add(delLVP);

			LVP.add(new CListViewParam(R.id.list_item_topic_title,item.getTitle(),true));
			LVP.add(new CListViewParam(R.id.list_item_topic_creatat,item.getPostdate(),true));
			if ((mType == 1) || (mType == 3) || (mType == 6) || (mType == 7) || (mType == 8)){
				LVP.add(new CListViewParam(R.id.list_item_topic_browse,"共浏览"+item.getViews()+"次",true));
			}else{
				LVP.add(new CListViewParam(R.id.list_item_topic_browse,"版块："+item.getFidname(),true));
			}
			
			LVP.add(new CListViewParam(R.id.list_item_topic_author,"作者："+item.getAuthor(),true));
			
			// As in normal mode, the hidden field holds the row's position in mList.
			LVP.add(new CListViewParam(R.id.list_item_topic_tid,""+i,false));
			CListViewParam btnLVP = new CListViewParam(R.id.list_item_topic_delbtn,"删除",false);
			// The row index is also the button's tag; DelAsyncTask reads it to find the thread in
			// mListItems.
			btnLVP.setItemTag(i);
			btnLVP.setOnclickLinstener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new DelAsyncTask( 0,v).execute();
				}
			});
			
			LVP.add(btnLVP);
			
			mDateList.add(LVP);
		}
		

		// Pads to 8 rows, as in normal mode, with the delete views hidden.
		if (mList.size() < 8){
			int addCount = 8-mList.size();
			for (int n=0;n<addCount;n++){
				ArrayList<CListViewParam> LVP= new ArrayList<CListViewParam>();
				
				LVP.add(new CListViewParam(R.id.list_item_topic_title,"",false));
				LVP.add(new CListViewParam(R.id.list_item_topic_creatat,"",false));
				LVP.add(new CListViewParam(R.id.list_item_topic_browse,"",false));
				LVP.add(new CListViewParam(R.id.list_item_topic_author,"",false));
				
				LVP.add(new CListViewParam(R.id.list_item_topic_tid,"-1",false));
				LVP.add(new CListViewParam(R.id.list_item_topic_delbtn, R.drawable.dot, false));
				LVP.add(new CListViewParam(R.id.list_item_topic_delimg, R.drawable.dot, false));
				
				mDateList.add(LVP);
			}
		
		
		}
		
			
		// Unlike normal mode, the "more" row is always added, whatever the list length.
		mAdapter.setGetMoreResource(R.layout.list_item_getmore);
		ArrayList<CListViewParam> getMaoreLVP = new ArrayList<CListViewParam>();
		CListViewParam moreView2 = new CListViewParam(R.id.list_item_getmore_title,"查看更多帖子...");
		getMaoreLVP.add(moreView2);
		mDateList.add(getMaoreLVP);
			
			
			
		mAdapter.setData(mDateList);
		mAdapter.ItemViewEmptyInvisible = true;
		
		
		mAdapter.setGetMoreClickListener(new OnClickListener() {
				
			public void onClick(View v) {
				ProgressBar pbar = (ProgressBar)v.findViewById(R.id.list_item_getmore_progress);
				pbar.setVisibility(View.VISIBLE);
				TextView tv = (TextView)v.findViewById(R.id.list_item_getmore_title);
				tv.setText("正在加载...");
				mOffset = mOffset + mPerpage;
				actionType = 3;
				new MyAsyncTask(actionType,false).execute();
			}
		});
			
		// A tap on a row body does nothing in edit mode; only the delete controls act.
		mAdapter.setOnclickLinstener(new OnClickListener() {
				
			public void onClick(View v) {
			}
		});
		
		
		// No divider between edit rows, where normal mode uses a height of 1.
		mListview.setDividerHeight(0);
		
		
		mListview.setAdapter(mAdapter);
	}

	/**
	 * Deletes in the background, then rebuilds the edit rows on the UI thread. Action 0 removes
	 * the single thread named by the button's tag; action 1 clears the whole history.
	 */
	private class DelAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private Exception mReason;
		private int mAction;
		private View mView;
		
		public DelAsyncTask( int action,View view) {
			
			mAction = action; 
			mView = view;
		}

		@Override
		protected void onPreExecute() {
			//0 删除当前条目  1 清空全部
			if (mAction == 0){
				// Only a single-row delete shows a progress dialog; clear-all shows none.
				dialog  = ProgressDialog.show(mActivity, mContext.getString(R.string.dialog_title), mContext.getString(R.string.dialog_message));
				dialog.setCancelable(true);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
    		try {
				// Any exception makes the result false, and onPostExecute then changes nothing.
				switch (mAction){
					case 0: 
						// History rows are deleted from the local table by tid; on every other
						// screen the favourite is removed through the API.
						if (mType == 4){//历史帖子浏览需要单独处理
							VocThreadList t = (VocThreadList)mListItems.get(StringFormatters.str2int(mView.getTag().toString()));
							new StoreDbAdapter(mContext).delThreadlist(4, t.getTid());
						}
						else{//普通条目是网络收藏
						VocThreadList t = (VocThreadList)mListItems.get(StringFormatters.str2int(mView.getTag().toString()));
						mApi.delFavoriteThread(t.getTid(), mContext);
						}
						break;
					case 1: 
						// Clear-all empties the local thread store, whatever the current mType.
						new StoreDbAdapter(mContext).clearThreadlist();
						break;
				}
	            
                return true;
            } catch (Exception e) {
                mReason = e;
                return false;
            }
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result){
				switch(mAction){
				case 0: 
					
					// Removes the item at the tagged index after the background step succeeds; the
					// rebuild that follows numbers the remaining rows again from 0.
					mListItems.remove(StringFormatters.str2int(mView.getTag().toString()));
					NotificationsUtil.ToastMessage(mContext, "已经删除");
					// Stays in edit mode after a single delete.
					editListView(mListItems);
					break;
				case 1: 
					mListItems.clear();
					NotificationsUtil.ToastMessage(mContext, "已经删除");
					editListView(mListItems);
					imgLogo.setVisibility(View.VISIBLE);
					delButton.setVisibility(View.GONE);
					// closeEdit does not rebuild rows for an empty list; it only keeps isEditing
					// false, as the button reads "编辑".
					isEditing = false;
					closeEdit();
					if (btnEdit != null){
						btnEdit.setText("编辑");
					}
					
					break;
				
				}
			
			}
			
			// The dialog exists only for action 0; any exception from dismissing it is ignored.
			try{
				if (mAction == 0)
					dialog.dismiss();
			}
			catch(Exception e){
			};
		}
		}

	/**
	 * Fetches threads for mType on a worker thread, adding them straight to mListItems. mAction
	 * then decides how the UI thread shows the result. isLoading is true from start to finish,
	 * which blocks pull-to-refresh while the list is being filled.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private Exception mReason;
		private int mAction;
		private boolean needRefresh;
		
		public MyAsyncTask( int action, boolean refresh) {
			
			mAction = action; 
			needRefresh = refresh;
		}

		@Override
		protected void onPreExecute() {
			isLoading = true;
			//1是刷新，3是更多，2 是下拉刷新
			if (mAction == 1 && mType !=9&& needRefresh == false){
				// A progress dialog is shown only for an action 1 load that is not a background
				// refresh and not a type 9 search.
				dialog  = ProgressDialog.show(mActivity, mContext.getString(R.string.dialog_title), mContext.getString(R.string.dialog_message));
				dialog.setCancelable(true);
			}
			
		}

		@Override
		protected Boolean doInBackground(Void... params) {
    		try {
				// The branch is chosen by mType, not by action, so every action loads data the
				// same way for a given list type.
				switch (mType){
					case 1: 
						
						// API list selector 1 with the current page; fetched threads are checked
						// against history before they are added.
						ArrayList<VocType> listItems= mApi.getThreads( mForumID, 1, mOffset, mPerpage, mContext);
						
						//标记已读
						new RestoreDbAdapter(mContext).isExistedThreadList(listItems, 4);
						

						//先删除原有广告，再插入
						if (!mListItems.isEmpty()){ 
							// On a later page, a bottom advert still at the end is dropped, so the
							// bottom adverts can be appended again after the new threads.
							int index = mListItems.size()-1;
							VocThreadList item = (VocThreadList)mListItems.get(index);
							if (item != null){
								if (item.getIsAdv().contains("adv")){
									mListItems.remove(index);
								}
							}
						}
						
						else{//如果为空，则添加广告

							// An empty list means a first page, so the top adverts (type "1") go
							// first.
							if (mVocAdvs != null && !mVocAdvs.getData().isEmpty() ){
								for (int i=0; i< mVocAdvs.getData().size(); i++){
									VocAdvsData data = mVocAdvs.getData().get(i);
									if (data == null) continue;
									if (data.getType().equals("1")){
										mListItems.add(getAdvItem(data));
									}
								}
							}
						}
						
						
						for(int i = 0,m = listItems.size();i < m;i++){
							VocThreadList c = (VocThreadList)listItems.get(i);
							if (!TextUtils.isEmpty(c.getTitle())) {
								mListItems.add(c);
							}
						}
						
						
						//在列表底部添加广告
						if (mVocAdvs != null && !mVocAdvs.getData().isEmpty() ){
							// Bottom adverts (type "2") are appended after each page of threads.
							for (int i=0; i< mVocAdvs.getData().size(); i++){
								VocAdvsData data = mVocAdvs.getData().get(i);
								if (data == null) continue;
								if (data.getType().equals("2")){
									mListItems.add(getAdvItem(data));
								}
							}
						}
						
						
						//把数据存入数据库
						new StoreDbAdapter(mContext).create(listItems, mType);
						// Only the fetched threads were saved to the local table for this type,
						// without adverts; the constructor reads table 1 back as the home cache.
						break;
					case 2: 
						// Favourites page, marked read against history; a failure in this case is
						// treated as success further down.
						ArrayList<VocType> listItems2= mApi.getFavThreads(mOffset, mPerpage);
						new RestoreDbAdapter(mContext).isExistedThreadList(listItems2, 4);
						for(int i = 0,m = listItems2.size();i < m;i++){
							VocThreadList c = (VocThreadList)listItems2.get(i);
							if (!TextUtils.isEmpty(c.getTitle())) {
								mListItems.add(c);
							}
						}
						break; 
					case 3:
						// Types 3, 6 and 7 differ only in the list selector passed to getThreads:
						// 0, 2 and 3.
						ArrayList<VocType> listItems3= mApi.getThreads( mForumID, 0, mOffset, mPerpage, mContext);
						new RestoreDbAdapter(mContext).isExistedThreadList(listItems3, 4);
						for(int i = 0,m = listItems3.size();i < m;i++){
							VocThreadList c = (VocThreadList)listItems3.get(i);
							if (!TextUtils.isEmpty(c.getTitle())) {
								mListItems.add(c);
							}
						}
						
						break; 
					case 6:
						ArrayList<VocType> listItems4= mApi.getThreads( mForumID, 2, mOffset, mPerpage, mContext);
						new RestoreDbAdapter(mContext).isExistedThreadList(listItems4, 4);
						for(int i = 0,m = listItems4.size();i < m;i++){
							VocThreadList c = (VocThreadList)listItems4.get(i);
							if (!TextUtils.isEmpty(c.getTitle())) {
								mListItems.add(c);
							}
						}
						
						break; 
					case 7:
						ArrayList<VocType> listItems5= mApi.getThreads( mForumID, 3, mOffset, mPerpage, mContext);
						new RestoreDbAdapter(mContext).isExistedThreadList(listItems5, 4);
						for(int i = 0,m = listItems5.size();i < m;i++){
							VocThreadList c = (VocThreadList)listItems5.get(i);
							if (!TextUtils.isEmpty(c.getTitle())) {
								mListItems.add(c);
							}
						}
						break; 
					case 8:
						ArrayList<VocType> listItems6= mApi.searchThreads(mKeyword ,mForumID, mOffset, mPerpage, mContext);
						new RestoreDbAdapter(mContext).isExistedThreadList(listItems6, 4);
						// Type 8 replaces previous results, and load more (action 3) appends. Type 9
						// appends, using the current list size as the offset.
						if (mAction != 3) {
							mListItems.clear();
						}
						for(int i = 0,m = listItems6.size();i < m;i++){
							VocThreadList c = (VocThreadList)listItems6.get(i);
							if (!TextUtils.isEmpty(c.getTitle())) {
								mListItems.add(c);
							}
						}
						
						break; 
					case 9:
						// The offset is the number of results already held. Example: with 20
						// results shown, the next request starts at offset 20.
						ArrayList<VocType> listItems7= mApi.searchThreads(mKeyword ,mForumID, mListItems.size(), mPerpage, mContext);
						new RestoreDbAdapter(mContext).isExistedThreadList(listItems7, 4);
						for(int i = 0,m = listItems7.size();i < m;i++){
							VocThreadList c = (VocThreadList)listItems7.get(i);
							if (!TextUtils.isEmpty(c.getTitle())) {
								mListItems.add(c);
							}
						}
						break;
					case 4: 
						// History length comes from the "history" preference: "1" gives 50, "0"
						// gives 20, any other non-empty value gives 100, and empty or missing
						// gives 50.
						String history = ((MainApplication)mActivity.getApplication()).getPreference("history");
						int size = 50;
						if (!TextUtils.isEmpty(history)){
							if (history.equalsIgnoreCase("1")){
								size  = 50;
							}else if (history.equalsIgnoreCase("0")){
								size  = 20;
							}else{
								size  = 100;
							}
						}
						// History is read from local table 4 with no network call, starting at
						// mOffset.
						ArrayList<VocType> His= new RestoreDbAdapter(mContext).restoreThreadList(4,mOffset,size);
						for(int i = 0,m = His.size();i < m;i++){
							VocThreadList c = (VocThreadList)His.get(i);
							if (!TextUtils.isEmpty(c.getTitle())) {
								mListItems.add(c);
							}
						}
						
						break;
					case 5:
						// Own threads come from the API and are not checked against history.
						ArrayList<VocType> mytthreads= mApi.getMyThreads(mOffset, mPerpage);
						for(int i = 0,m = mytthreads.size();i < m;i++){
							VocThreadList c = (VocThreadList)mytthreads.get(i);
							if (!TextUtils.isEmpty(c.getTitle())) {
								mListItems.add(c);
							}
						}
						break;
					case 10:
						// Same fetch and store as type 1, with no adverts.
						ArrayList<VocType> listItems8= mApi.getThreads( mForumID, 1, mOffset, mPerpage, mContext);
						
						//标记已读
						new RestoreDbAdapter(mContext).isExistedThreadList(listItems8, 4);
						for(int i = 0,m = listItems8.size();i < m;i++){
							VocThreadList c = (VocThreadList)listItems8.get(i);
							if (!TextUtils.isEmpty(c.getTitle())) {
								mListItems.add(c);
							}
						}
						
						//把数据存入数据库
						new StoreDbAdapter(mContext).create(listItems8, mType);
						break;
				
				}
	            
                return true;
            } catch (Exception e) {
            	
            	// For favourites an exception still counts as success, so whatever items were
            	// added before the failure are shown.
            	if (mType == 2){
            		return true;
            	}
            	
                mReason = e;
                return false;
            }
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Cleared before any rebuild, so a pull made from now on is allowed to start.
			isLoading = false;
			if (result){
				// Action 1 rebuilds the list, action 2 rebuilds only if something came back and
				// then ends the pull, and action 3 appends rows.
				switch(mAction){
				case 1: 
					initListView(mListItems);
					break;
				case 2:  //下拉刷新 
					if (mListItems.size()>0){
						initListView(mListItems);
						mListview.onRefreshComplete();
					}else{
						mListview.onRefreshComplete();
					}
					
					break;
				case 3:
					moreListView(mListItems);
					break;
				
				}
				
				// The pull header's "last updated" text is the local time of this success.
				SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E");
				mListview.setLastUpdated(dateformat.format(new Date()));
			} else{
				// On failure, a direct search with no results shows the empty list and a "not
				// found" toast. An initial type 1 load asks the user to check the network. A
				// pull-to-refresh of the home list falls back to the cached threads.
				if (mAction == 1 && mType == 8){//如果直接搜索，而非底部搜索， 进一步提示
					if (mListItems.size() == 0){
						initListView(mListItems);
						NotificationsUtil.ToastMessage(mContext, "对不起，没有找到匹配结果");
					}
				}
				else if (mAction == 1 && mType == 1){
					initListView(mListItems);
					NotificationsUtil.ToastMessage(mContext, "请确认您的网络是否通畅");
				}
				else if (mAction == 2 ){
					if (mType == 1) {
					ArrayList<VocType> listItems= new RestoreDbAdapter(mContext).restoreThreadList(1,0,20);
					new RestoreDbAdapter(mContext).isExistedThreadList(listItems, 4);
					
					//倒序规回原位，不影响主页排序
					for(int i = listItems.size() - 1;i >= 0;i--){
						VocThreadList c = (VocThreadList)listItems.get(i);
						if (!TextUtils.isEmpty(c.getTitle())) {
							mListItems.add(c);
						}
					}
					}
					
					initListView(mListItems);
					mListview.onRefreshComplete();
				}
			}
			
			// The dialog is shown only for some action 1 loads, so dismissing it may fail; the
			// catch ignores any exception.
			try{
				if (mAction == 1)
					dialog.dismiss();
			}
			catch(Exception e){
			};
		}
		}
}
