/*
 * Runs the topic-list screen for one forum: it has three topic lists (all, top, dig) and a search
 * panel, a favourite toggle and a new-post button. onCreate reads the forum id and name from the
 * intent, then calls linkUiVar, bindListener and ensureUi in that order, because the later two use
 * the views the first one finds. Each show method hides the other panes and, on the first visit
 * only, builds a TopicListView controller for its list. MyAsyncTask queries, adds or removes the
 * favourite in the background, and its onPostExecute sets isFaved, readyForFav and the star image
 * that toFavForum reads to decide what a tap does.
 */
package cn.com.elrotor.bbs4android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elrotor.bbs.api.VocApi;
import cn.com.elrotor.bbs.types.VocResponse;
import cn.com.elrotor.bbs.utils.NotificationsUtil;
import cn.com.elrotor.bbs.utils.TopicListView;
import cn.com.elrotor.bbs.utils.VocException;
import cn.com.elrotor.bbs.widget.CListView_PullToRefresh;

public class ForumTopicListActivity extends Activity {


	private final String TAG = "ForumTopicListActivity";//用于Log调试
	private ProgressDialog dialog;
	LinearLayout searchView;
	LinearLayout segmentView;
	Context baseContext;//建立一个基础的Context备忘，之后取用

	/**
	 * One controller per pane. Each is created the first time its pane is shown and reused after
	 * that, so switching panes does not rebuild a list.
	 */
	TopicListView all_tlv,dig_tlv,top_tlv,sch_tlv;
	/**
	 * The last known favourite state. It is false until the background query returns, and stays
	 * false while logged out.
	 */
	boolean isFaved = false;
	boolean readyForFav = false;

	Button btn_allTopic,btn_topTopic,btn_digTopic,btn_favForum,btn_schTopic;
	private Button btn_Search;
	/**
	 * Holds the currently selected segment button. It is null until setBtnDisable first runs, and
	 * setBtnDisable re-enables it when another pane is chosen.
	 */
	Button btn_post,btn_back,btn_Disable;
	CListView_PullToRefresh mAllTopicList_listview,mTopTopicList_listview,mDigTopicList_listview,mSchTopicList_listview;

	/**
	 * Stays 0 when the intent carries no "intent_extra_fid".
	 */
	private int mFid;
	private String mFidname = "";
	private TextView txt_Keyword;
	ImageView imgFavstate;
	TextView textTitle;
	private VocApi mApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_topiclist);
 
		mApi = ((MainApplication)getApplication()).getApi();
		
		// These extra keys must match the ones the caller uses. The post button forwards the same
		// keys to TopicPostEditActivity.
		if (getIntent().hasExtra("intent_extra_fid")) //此处约定ExtraFid
		{
			mFid = getIntent().getIntExtra("intent_extra_fid", 0);
		}
		
		if (getIntent().hasExtra("intent_extra_fidname")) //此处约定ExtraFidname
		{
			mFidname = getIntent().getStringExtra("intent_extra_fidname");			
		}
		this.baseContext = this;//建立一个基础的Context备忘，之后取用
		
		// Must run after the extras are read, because linkUiVar puts mFidname into the title, and
		// before bindListener and ensureUi, which use the views it finds.
		linkUiVar();//这个关联按钮变量函数要执行一次	
		bindListener();//这个绑定事件函数要执行一次
		ensureUi();
	}
	
	private void linkUiVar()
	{
		btn_allTopic = (Button) findViewById(R.id.forum_topiclist_btn_all);
		btn_topTopic = (Button) findViewById(R.id.forum_topiclist_btn_top);
		btn_digTopic = (Button) findViewById(R.id.forum_topiclist_btn_dig);
		btn_favForum = (Button) findViewById(R.id.forum_topiclist_btn_fav);
	    btn_schTopic = (Button) findViewById(R.id.forum_topiclist_btn_sch);
		mAllTopicList_listview = (CListView_PullToRefresh)findViewById(R.id.AllTopicList_listview);
		mTopTopicList_listview = (CListView_PullToRefresh)findViewById(R.id.TopTopicList_listview);
		mDigTopicList_listview = (CListView_PullToRefresh)findViewById(R.id.DigTopicList_listview);
		mSchTopicList_listview = (CListView_PullToRefresh)findViewById(R.id.SchTopicList_listview);
		searchView = (LinearLayout)findViewById(R.id.SearchTopicList_listview);
		txt_Keyword = (TextView)findViewById(R.id.forum_topiclist_txt_keywords);
		btn_Search = (Button)findViewById(R.id.forum_topiclist_btn_Search);
		segmentView = (LinearLayout)findViewById(R.id.btn_Segment);
		imgFavstate = (ImageView) findViewById(R.id.forum_topiclist_img_Favstate);
		textTitle = (TextView) findViewById(R.id.forum_topiclist_text_Title);
		textTitle.setText(mFidname);
		btn_back = (Button) findViewById(R.id.toolbar_back);
		btn_post = (Button) findViewById(R.id.toolbar_post);
	}
	

	private void bindListener()//绑定事件
	{
		btn_allTopic.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showAllTopic();
			}
		});
		
		btn_topTopic.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showTopTopic();
			}
		});
		
		btn_digTopic.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
				showDigTopic();
			}
		});
		
		btn_favForum.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				toFavForum();
			}
		});
		// Tapping the segment bar goes to the same favourite toggle as btn_favForum.
		segmentView.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				toFavForum();
			}			
		});
		
		btn_schTopic.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showSchTopic();
			}
		});
		
		btn_Search.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				toSchTopic();
			}
		});
		
		btn_back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		btn_post.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// When logged in, opens the editor with this forum's id and name and the edit type
				// "isAddTopic". Otherwise it shows a dialog whose positive button opens
				// UserLoginActivity.
				if (mApi.loggedin()) {														//检查是否已经登录
					Intent intent = new Intent();
					intent.setClass(baseContext, TopicPostEditActivity.class);
					intent.putExtra("intent_extra_fid", mFid);
					intent.putExtra("intent_extra_fidname", mFidname);
					intent.putExtra("intent_extra_edittype", "isAddTopic"); //注意此处注明是新增一条帖子  
					baseContext.startActivity(intent);
				} else 
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(ForumTopicListActivity.this);
					builder.setTitle("请先登录");
					builder.setMessage("登陆华声论坛，才能发表帖子");
					builder.setPositiveButton("登录",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setClass(ForumTopicListActivity.this, UserLoginActivity.class);
							ForumTopicListActivity.this.startActivity(intent);
						}
					});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}
		});
		
	}
	
	/**
	 * When logged in, starts the favourite query (action 0). execute returns at once, so the image
	 * set just below reflects isFaved as it is now, and onPostExecute replaces it when the query
	 * finishes.
	 */
	private void ensureUi() // 确保界面各种设置的初始化
	{
		if(mApi.loggedin()==false)
		{ isFaved = false; }
		else
		new MyAsyncTask(0).execute();//查询当前版块的收藏状态
		if (isFaved) {
			imgFavstate.setImageResource(R.drawable.fav_state_on);
		} else if (!isFaved) {
			imgFavstate.setImageResource(R.drawable.fav_state_off);
		}//根据当前收藏状态调整UI
		
		// Selects the "all" pane as the starting view. The advert fetch after it runs on its own
		// and its result is not used here.
		showAllTopic();//修改UI按钮的激活状态
		(new MyAdvAsyncTask()).execute();
	}

	/**
	 * Each pane's TopicListView gets its own mode number: 3 here, 6 for top, 7 for dig and null
	 * for search, plus the forum id.
	 */
	private void showAllTopic()
	{
		setBtnDisable(btn_allTopic);
		mAllTopicList_listview.setVisibility(View.VISIBLE);
		mTopTopicList_listview.setVisibility(View.GONE);
		mDigTopicList_listview.setVisibility(View.GONE);
		searchView.setVisibility(View.GONE);
		
		if (all_tlv==null)
		{
			//关联到主题帖列表ListView，同时得到一个用于管理此ListView事件的类all_tlv
			all_tlv =  new TopicListView(mAllTopicList_listview, this,3,mFid);
		}
	}
	
	private void showTopTopic()
	{
		setBtnDisable(btn_topTopic); 
		mAllTopicList_listview.setVisibility(View.GONE);
		mTopTopicList_listview.setVisibility(View.VISIBLE);
		mDigTopicList_listview.setVisibility(View.GONE);
		searchView.setVisibility(View.GONE);

		if (top_tlv==null)
		{
			//关联到主题帖列表ListView，同时得到一个用于管理此ListView事件的类top_tlv
			top_tlv = new TopicListView(mTopTopicList_listview, this,6,mFid);
		}
	}
	
	private void showDigTopic()
	{
		setBtnDisable(btn_digTopic);
		mAllTopicList_listview.setVisibility(View.GONE);
		mTopTopicList_listview.setVisibility(View.GONE);
		mDigTopicList_listview.setVisibility(View.VISIBLE);
		searchView.setVisibility(View.GONE);
		
		if (dig_tlv==null)
		{
			//关联到主题帖列表ListView，同时得到一个用于管理此ListView事件的类dig_tlv
			dig_tlv = new TopicListView(mDigTopicList_listview, this,7,mFid);
		}
	}
	
	/**
	 * The first visit only creates the search controller. Later visits rerun the search with
	 * whatever keyword is in the box.
	 */
	private void showSchTopic()
	{
		setBtnDisable(btn_schTopic);
		mAllTopicList_listview.setVisibility(View.GONE);
		mTopTopicList_listview.setVisibility(View.GONE);
		mDigTopicList_listview.setVisibility(View.GONE);
		searchView.setVisibility(View.VISIBLE);
		
		if (sch_tlv==null)
		{
			//关联到主题帖列表ListView，同时得到一个用于管理此ListView事件的类sch_tlv
			sch_tlv = new TopicListView(mSchTopicList_listview, this,null,mFid);
		}else
		{
			toSchTopic();
		}
	}
	
	/**
	 * Does nothing when the search controller does not exist yet or the keyword is empty.
	 * Otherwise it hides the soft keyboard, then hands the keyword to sch_tlv.
	 */
	private void toSchTopic()
	{
		String keyword = txt_Keyword.getText().toString();
		if(sch_tlv!=null && !TextUtils.isEmpty(keyword))
		{
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txt_Keyword.getWindowToken(), 0);
			sch_tlv.search(keyword);
		}
	}
	
	private void toFavForum()
	{
		// This stays false until the favourite-state query succeeds, so the button cannot add or
		// remove before the real state is known. Logged out, a tap asks the user to log in.
		if(readyForFav || mApi.loggedin()==false)
		{
			// The logged-out case is checked first, so a logged-out user always gets the login
			// prompt, even if readyForFav was set during an earlier logged-in query.
			if(mApi.loggedin()==false)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(baseContext);
				builder.setTitle("请先登录");
				builder.setMessage("请先登陆华声论坛，才能收藏版块");
				builder.setPositiveButton("登录",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(baseContext, UserLoginActivity.class);
						baseContext.startActivity(intent);
					}
				});
				builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}else if(isFaved)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(baseContext);
				builder.setTitle("取消收藏");
				builder.setMessage("是否取消收藏当前版块？");
				builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new MyAsyncTask(2).execute();
					}
				});
				builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}else if(!isFaved)
			{
				new MyAsyncTask(1).execute();
			}
		}
	}
	
	/**
	 * Calls getAdvs in the background, prints any exception and returns null. There is no
	 * onPostExecute, so nothing on screen changes.
	 */
	private class MyAdvAsyncTask extends AsyncTask<Void,Void,Boolean> {
		@Override
		protected Boolean doInBackground(Void... arg0)
		{
			try 
			{	
				mApi.getAdvs();
			} catch (VocException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}		
	}

	
	/**
	 * mAction selects the call: 0 queries the favourite state, 1 adds the favourite, 2 removes it.
	 * Any other value calls nothing and still counts as a success.
	 */
	private class MyAsyncTask extends AsyncTask<Void,Void,Boolean> 
	{
        private int mAction;
        public MyAsyncTask(int action) 
        {
        	mAction = action;
        }
		private VocResponse response;
		private Exception mReason;
		@Override
		protected void onPreExecute() { // 任务启动，收藏/取消收藏时显示一个对话框
			// Only add and remove show the shared progress dialog, so the query run from ensureUi
			// runs without a dialog.
			if(mAction>0)
			{
				dialog = ProgressDialog.show(baseContext, getBaseContext().getString(R.string.dialog_title),getBaseContext().getString(R.string.dialog_message));
			}
		}
 
		@Override
		protected Boolean doInBackground(Void... arg0)
		{
			try {
				switch (mAction) {
				case 0:
				{
					response = ((MainApplication) baseContext.getApplicationContext()).getApi().isFavorateCategory(mFid, ForumTopicListActivity.this);
				}
					break;
				case 1:
				{
					response = ((MainApplication) baseContext.getApplicationContext()).getApi().addFavoriteCategory(mFid, ForumTopicListActivity.this); // 封装对API的调用
				}
					break;
					
				case 2:
				{
					response = ((MainApplication) baseContext.getApplicationContext()).getApi().delFavoriteCategory(mFid, ForumTopicListActivity.this); // 封装对API的调用
				}
					break;
					
				default:{
				}
					break;
				}
			} catch (Exception e) {
			    mReason = e;
			    return false;
			}
			return true;
		}
 
		@Override
		protected void onPostExecute(final Boolean success)
		{
			if (success) 
			{
				//此处设置收藏状态，并提示用户已收藏
				switch (mAction) 
				{
				case 0:
				{
					// Only a data value of exactly "1" counts as favourited. Any other value shows
					// the off state.
					if(response.getData().equals("1"))
					{
						imgFavstate.setImageResource(R.drawable.fav_state_on);
						isFaved = true;
					}
					else
					{
						imgFavstate.setImageResource(R.drawable.fav_state_off);
						isFaved = false;
					}
					// Only a successful query sets this flag. If the query fails, it only toasts
					// and nothing retries it, so the toggle stays inert for a logged-in user.
					readyForFav = true;//标识已经获取了收藏状态，可以启动收藏按钮
				}
					break;
				case 1:
				{
					isFaved = true;
					NotificationsUtil.ToastMessage(baseContext, "收藏成功");
					imgFavstate.setImageResource(R.drawable.fav_state_on);
				}
					break;
					
				case 2:
				{
					isFaved = false;
					NotificationsUtil.ToastMessage(baseContext, "已取消收藏");
					imgFavstate.setImageResource(R.drawable.fav_state_off);
				}
					break;
					
				default:{
				}
					break;
				}
			} else {
				NotificationsUtil.ToastReasonForFailure(baseContext, mReason);
			}
			// Dismisses only for actions that opened the dialog. Any exception from the dismiss is
			// swallowed so that a failure to close it cannot crash the callback.
			try
			{
				if(mAction>0)
					dialog.dismiss();
			}catch(Exception e)
			{
				
			}
		}
	}
	
	/**
	 * Restores the previous button to black text with a white shadow and enables it, then gives
	 * the new one white text with a black shadow and disables it, so the active pane's button
	 * cannot be tapped again. For example, going from all to top re-enables btn_allTopic and
	 * disables btn_topTopic.
	 */
	private void setBtnDisable(Button toDisable)//将btn_Disable按钮重置，将toDisable按钮禁用
	{
		if(btn_Disable!=null){
		btn_Disable.setTextColor(Color.rgb(0, 0, 0));
		btn_Disable.setShadowLayer(0.1f, 0f, 1f, Color.rgb(255, 255, 255));
		btn_Disable.setEnabled(true);}
		btn_Disable = toDisable;
		btn_Disable.setTextColor(Color.rgb(255, 255, 255));
		btn_Disable.setShadowLayer(0.1f, 0f, 1f, Color.rgb(0, 0, 0));
		btn_Disable.setEnabled(false);
	}
	
}
