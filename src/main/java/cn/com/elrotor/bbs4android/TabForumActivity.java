/*
 * Shows either the hot boards or all boards, switched by two toolbar buttons, along with a keyword
 * search box and an optional banner image. onCreate looks up the views and sets up the banner,
 * binds the buttons, then hides the soft keyboard and shows the hot list. Each list's helper is
 * built on first display and kept, so switching back only changes visibility. Pressing back twice
 * within two seconds ends the process.
 */
package cn.com.elrotor.bbs4android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elrotor.bbs.types.VocAdvsData;
import cn.com.elrotor.bbs.utils.ForumListView;

import com.bumptech.glide.Glide;

public class TabForumActivity extends Activity {
	// 常量定义
	private final String TAG = "TabForumActivity";
	// 控件定义
	MainApplication mainApp; // 应用程序上下文
	/**
	 * The activity itself; listeners use it to start other screens.
	 */
	Context baseContext;
	LinearLayout mAdvLayout; // 广告布局
	private ListView mHotForum_listview; // listview 最热论坛
	private ListView mAllForum_listview; // listview 所有论坛

	private Button btn_Search; // 搜索按钮
	private TextView txt_Keyword; // 搜索输入框
	private Button btn_hotforum; // ToolBar-最热论坛
	private Button btn_allforum; // ToolBar-所有论坛
	Button btn_post; // ToolBar-发帖

	ImageView advImage = null;

	/**
	 * Null until that list is first shown; once built, it is never rebuilt by this class.
	 */
	ForumListView hot_flv; // flv: 最热论坛
	ForumListView all_flv; // flv: 所有论坛

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_forum);

		mainApp = (MainApplication) this.getApplication();
		baseContext = this;
		this.linkUiVar(); // 链接界面变量
		this.bindListener(); // 绑定界面按钮事件
		this.ensureUi();
	}

	/**
	 * 链接界面变量
	 */
	private void linkUiVar() {
		mHotForum_listview = (ListView) findViewById(R.id.HotForum_listview);
		mAllForum_listview = (ListView) findViewById(R.id.AllForum_listview);
		txt_Keyword = (TextView) findViewById(R.id.tab_forum_txt_keywords);
		btn_Search = (Button) findViewById(R.id.tab_forum_btn_Search); // 搜索按钮初始
		btn_hotforum = (Button) findViewById(R.id.toolbar_hotforum);
		btn_allforum = (Button) findViewById(R.id.toolbar_allforum);
		btn_post = (Button) findViewById(R.id.toolbar_post); // 发帖按钮初始化
		btn_post.setVisibility(View.GONE);

		// 广告部分
		mAdvLayout = (LinearLayout) findViewById(R.id.ForumAdv_layout);
		advImage = (ImageView) findViewById(R.id.ForumAdv_image);
		// The banner is set up only when the image view, the application, the ad object and its
		// data list are all present; otherwise the layout keeps its default visibility.
		if (advImage != null && mainApp != null
				&& mainApp.getVocAdvs() != null
				&& mainApp.getVocAdvs().getData() != null) {
			VocAdvsData vocAdvsData = null;
			// Every entry of type "3" is applied in turn to the same image view, so the last match
			// wins; for example, matching entries at index 1 and 4 leave entry 4's picture and
			// link.
			for (int i = 0; i < mainApp.getVocAdvs().getData().size(); i++) {
				vocAdvsData = mainApp.getVocAdvs().getData().get(i);
				if (vocAdvsData.getType().equals("3")) {// 论坛广告设置
					mAdvLayout.setVisibility(View.VISIBLE);// 显示广告布局
					Glide.with(getApplicationContext()).load(vocAdvsData.getPic()).placeholder(null).into(advImage);
					// The link is stored on the view's tag, so the click listener reads the URL
					// current at click time.
					advImage.setTag(vocAdvsData.getUrl());
					advImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Handed on under the key "url" for SysWebActivity.
							String url = (String) v.getTag();
							Intent intent = new Intent(TabForumActivity.this,
									SysWebActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("url", url);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});

				}
			}
		}
	}

	/**
	 * 界面按钮绑定
	 */
	private void bindListener() {
		btn_hotforum.setOnClickListener(new Button.OnClickListener() { // 显示最热论坛
					public void onClick(View v) {
						showHotForum();
					}
				});
		btn_allforum.setOnClickListener(new Button.OnClickListener() { // 显示所有论坛
					public void onClick(View v) {
						showAllForum();
					}
				});
		btn_Search.setOnClickListener(new Button.OnClickListener() { // 进入搜索
					public void onClick(View v) {
						Intent intent = new Intent();
						// The raw text is sent as typed, including an empty string.
						intent.putExtra("intent_extra_keyword",
								txt_Keyword.getText().toString());
						intent.setClass(baseContext, SearchForumResult.class);
						baseContext.startActivity(intent);
					}
				});

		btn_post.setOnClickListener(new Button.OnClickListener() { // 对点击发帖进行处理
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(baseContext, TopicPostEditActivity.class);
						intent.putExtra("intent_extra_edittype",
								"isAddTopic");
						baseContext.startActivity(intent);
					}
				});
	}

	/**
	 * 显示界面
	 */
	private void ensureUi() {
		// 强制软件盘隐藏
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Using the search box's window token closes any soft keyboard shown for this window when
		// the screen is first built.
		imm.hideSoftInputFromWindow(txt_Keyword.getWindowToken(), 0);
		showHotForum();
	}

	/**
	 * 显示最热论坛
	 */
	private void showHotForum() {
		// Disabling the chosen button and enabling the other marks which list is active.
		btn_hotforum.setEnabled(false);
		btn_allforum.setEnabled(true);
		mHotForum_listview.setVisibility(View.VISIBLE);
		mAllForum_listview.setVisibility(View.GONE);

		if (hot_flv == null) {
			hot_flv = new ForumListView(mHotForum_listview, this,
					1); // 最热论坛
			if(hot_flv.getmListview() != null){
	   			// Both callbacks are empty, so this listener reacts to nothing; setting it
	   			// replaces any scroll listener the list had before.
	   			hot_flv.getmListview().setOnScrollListener(new AbsListView.OnScrollListener() {
	   				
	   					@Override
	   					public void onScrollStateChanged(AbsListView view, int scrollState) {
	   					}
	   					
	   					@Override
	   					public void onScroll(AbsListView listView, int firstVisibleItem,
	   							int visibleItemCount, int totalItemCount) {
	   					
	   					}
	   				});
	   			}
		}
	}

	/**
	 * 显示所有论坛
	 */
	private void showAllForum() {
		btn_hotforum.setEnabled(true);
		btn_allforum.setEnabled(false);

		mHotForum_listview.setVisibility(View.GONE);
		mAllForum_listview.setVisibility(View.VISIBLE);

		if (all_flv == null) {
			all_flv = new ForumListView(mAllForum_listview, this,
					3); // 所有论坛
		}
	}

	/**
	 * Time of the last back press that showed the hint; starting at 0 makes the first press always
	 * show it.
	 */
	private long exitTime = 0;  
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{  
	    if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN)   
	    {  
	        // Example: presses 1500 ms apart end the process, while presses 2500 ms apart show the
	        // hint twice.
	        if ((System.currentTimeMillis() - exitTime) > 2000)  
	        {  
	            Toast.makeText(getApplicationContext(), "再按一次退出程序",  
	                    Toast.LENGTH_SHORT).show();  
	            exitTime = System.currentTimeMillis();   
	        }   
	        else   
	        {  
	            finish();  
	          System.exit(0);  
	        }  
	        return true;  
	    }  
	    return super.onKeyDown(keyCode, event);  
	 }
}
