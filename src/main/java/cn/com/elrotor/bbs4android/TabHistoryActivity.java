/*
 * Shows browse history or, for a logged-in user, the user's own posts, switched by two toolbar
 * buttons. The disabled button marks the active list, and ensureUi redraws that list from onCreate
 * and on each onResume. Helpers are built on first display and then kept. The edit/done button
 * toggles editing on browse history only and is hidden while posts or the login prompt are shown;
 * a logged-out user sees an inflated login/register prompt instead of posts.
 */
package cn.com.elrotor.bbs4android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.elrotor.bbs.utils.TopicListView;
import cn.com.elrotor.bbs.widget.CListView_PullToRefresh;

public class TabHistoryActivity extends Activity {
	// 常量定义
	@SuppressWarnings("unused")
	private final String TAG = "TabHistoryActivity";
	private MainApplication mainApp;
	Context baseContext;
	// 控件定义
	Button btn_Edit; // ToolBar-编辑/完成
	Button btn_hsybrowse;// toolbar-浏览历史
	Button btn_hsypost;// toolbar-发帖历史
	CListView_PullToRefresh mBrowseHistory_listview; // listview 浏览历史
	CListView_PullToRefresh mPostHistory_listview; // listview 发帖历史
	/**
	 * Holds the login/register prompt, which is inflated into it at most once.
	 */
	LinearLayout Loading_view;

	/**
	 * Null until first shown; the posts helper is built only when logged in, the browse helper
	 * with no login check.
	 */
	TopicListView pst_tlv; // tlv: 发帖历史
	TopicListView bro_tlv; // tlv: 浏览记录

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_history);
		baseContext = this;
		mainApp = (MainApplication) this.getApplication();
		this.linkUiVar();// 链接界面变量
		this.bindListener();// 绑定界面按钮事件
		// ensureUi runs here and again on every return (onResume); lists already built are not
		// reloaded, and my posts show once the user has logged in meanwhile.
		this.ensureUi();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.ensureUi();
	}

	/**
	 * 链接界面变量
	 */
	private void linkUiVar() {
		mBrowseHistory_listview = (CListView_PullToRefresh) findViewById(R.id.BrowseHistory_listview);
		mPostHistory_listview = (CListView_PullToRefresh) findViewById(R.id.PostHistory_listview);
		Loading_view = (LinearLayout) findViewById(R.id.Loading_view);
		btn_hsybrowse = (Button) findViewById(R.id.toolbar_hsybrowse);
		// This makes browse history the first list ensureUi shows.
		btn_hsybrowse.setEnabled(false); // 默认[浏览历史] 不可用
		btn_hsypost = (Button) findViewById(R.id.toolbar_hsypost);
		btn_Edit = (Button) findViewById(R.id.toolbar_edithsy); // 编辑按初始化
	}

	/**
	 * 界面按钮绑定
	 */
	private void bindListener() {
		btn_hsybrowse.setOnClickListener(new Button.OnClickListener() { // 显示[浏览历史]
					public void onClick(View v) {
						showBroTopic();
					}
				});
		btn_hsypost.setOnClickListener(new Button.OnClickListener() { // 显示[发帖历史]
					public void onClick(View v) {
						showPstForum();
					}
				});
		btn_Edit.setOnClickListener(new Button.OnClickListener() { // 编辑
					public void onClick(View v) {
						toEdit();
					}
				});
	}

	/**
	 * 对界面进行初始化 如设置默认按钮样式
	 */
	private void ensureUi() {
		// An enabled browse button means posts were last chosen, so that choice survives leaving
		// and returning.
		if (btn_hsybrowse.isEnabled() == true) { // 按钮[浏览历史]可用
			showPstForum(); // 显示发帖历史
		} else {
			showBroTopic(); // 显示浏览历史
		}
	}

	/**
	 * 编辑浏览历史
	 */
	private void toEdit() {
		// The edit button is visible only after showBroTopic, which builds bro_tlv first, so
		// bro_tlv exists whenever this runs.
		if (bro_tlv.isEditing() == true) {
			bro_tlv.closeEdit();
			btn_Edit.setText("编辑");
		} else {
			bro_tlv.openEdit();
			btn_Edit.setText("完成");
		}
	}

	/**
	 * 显示浏览历史
	 */
	private void showBroTopic() {
		btn_hsybrowse.setEnabled(false);
		btn_hsypost.setEnabled(true);
		mBrowseHistory_listview.setVisibility(View.VISIBLE);
		mPostHistory_listview.setVisibility(View.GONE);
		Loading_view.setVisibility(View.GONE);
		if (bro_tlv == null) {
			bro_tlv = new TopicListView(mBrowseHistory_listview, this,
					4, 0); // 浏览历史

		}
		// Shown again here because showPstForum hides it.
		btn_Edit.setVisibility(View.VISIBLE);
		if (bro_tlv == null || bro_tlv.isEditing() == false) {
			btn_Edit.setText("编辑");
		} else {
			btn_Edit.setText("完成");
		}
		return;
	}

	/**
	 * 显示我发表的帖子
	 */
	private void showPstForum() {
		btn_hsybrowse.setEnabled(true);
		btn_hsypost.setEnabled(false);

		// When logged out, the prompt replaces both lists; after a login elsewhere, the next
		// onResume takes the else branch and builds the posts list.
		if (mainApp.loggedin() == false) {
			showPassportView();
			btn_Edit.setVisibility(View.INVISIBLE);
		} else {
			mBrowseHistory_listview.setVisibility(View.GONE);
			mPostHistory_listview.setVisibility(View.VISIBLE);
			Loading_view.setVisibility(View.GONE);
			if (pst_tlv == null) {
				pst_tlv = new TopicListView(mPostHistory_listview, this,
						5, 0); // 发帖历史
			}
			// Posts are not editable here, so the button stays hidden when logged in too.
			btn_Edit.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 显示未登录时的登录/注册提示view对象
	 */
	private void showPassportView() {
		Loading_view.setVisibility(View.VISIBLE);
		mBrowseHistory_listview.setVisibility(View.GONE);
		mPostHistory_listview.setVisibility(View.GONE);
		// Inflated only once; later calls only change visibilities.
		if (Loading_view.getChildCount() > 0) {
			return;
		} else {
			LayoutInflater inflater;  
	        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	        View v = inflater.inflate(R.layout.passport_view, null);
	        Button login = (Button) v.findViewById(R.id.passport_login_submit);
	        Button register = (Button) v.findViewById(R.id.passport_goto_register);
	        login.setOnClickListener(new Button.OnClickListener() { // 进入登录界面
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(baseContext, UserLoginActivity.class);
					baseContext.startActivity(intent);
				}
			});
	        register.setOnClickListener(new Button.OnClickListener() { // 进入注册界面
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(baseContext, UserRegisterActivity.class);
					baseContext.startActivity(intent);

				}
			});
	        Loading_view.addView(v);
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
	        // Example: a press at t=5000 stores 5000; a second at 6000 gives 1000, so the process
	        // ends; one at 8000 only shows the hint again.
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
