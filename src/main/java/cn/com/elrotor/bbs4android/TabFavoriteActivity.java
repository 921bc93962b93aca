/*
 * Shows either the user's favourite boards or favourite topics, switched by two toolbar buttons,
 * plus an edit/done button. The disabled toolbar button marks which list is active, and ensureUi
 * reads it on every onResume to redraw that same list. Each list's helper is built on first
 * display while logged in and then kept; its editing state sets the edit button's label. When
 * logged out, a login/register prompt replaces both lists. Pressing back twice within two seconds
 * ends the process.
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
import android.widget.ListView;
import android.widget.Toast;

import cn.com.elrotor.bbs.types.VocAdvs;
import cn.com.elrotor.bbs.utils.ForumListView;
import cn.com.elrotor.bbs.utils.TopicListView;
import cn.com.elrotor.bbs.widget.CListView_PullToRefresh;

public class TabFavoriteActivity extends Activity {
	// 常量定义
	private final String TAG = "TabFavoriteActivity";
	/**
	 * Supplies the login state and the string preference used as a change flag.
	 */
	private MainApplication mainApp;
	Context baseContext;
	// 控件定义
	Button btn_Edit; // ToolBar-编辑/完成
	Button btn_Favforum; // ToolBar-收藏论区
	Button btn_Favtopic; // ToolBar-收藏帖子
	ListView mFavForum_listview; // listview 收藏版块
	CListView_PullToRefresh mFavTopic_listview; // listview 收藏帖子
	LinearLayout Loading_view;

	/**
	 * Both stay null until their list is first shown while logged in; later visits reuse them.
	 */
	ForumListView fav_flv; // flv: 收藏版块
	TopicListView fav_tlv; // tlv: 收藏帖子

	VocAdvs mVocAdvs = null;// 广告对象

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_favorite);
		baseContext = this;
		mainApp = (MainApplication) this.getApplication();
		if (mainApp != null) {
			mVocAdvs = mainApp.getVocAdvs();// 获取广告对象
		}
		this.linkUiVar();// 链接界面变量
		this.bindListener();// 绑定界面按钮事件

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so a login made elsewhere or a changed favourite
		// shows up when the user comes back.
		this.ensureUi();
	}

	/**
	 * 链接界面变量
	 */
	private void linkUiVar() {
		mFavForum_listview = (ListView) findViewById(R.id.FavForum_listview);
		mFavTopic_listview = (CListView_PullToRefresh) findViewById(R.id.FavTopic_listview);
		Loading_view = (LinearLayout) findViewById(R.id.Loading_view);
		btn_Favforum = (Button) findViewById(R.id.toolbar_favforum);
		// Starting disabled makes favourite boards the first list ensureUi shows.
		btn_Favforum.setEnabled(false);
		btn_Favtopic = (Button) findViewById(R.id.toolbar_favtopic);
		btn_Edit = (Button) findViewById(R.id.toolbar_editfav); // 编辑按钮初始化
	}

	/**
	 * 界面按钮绑定
	 */
	private void bindListener() {
		btn_Favforum.setOnClickListener(new Button.OnClickListener() { // 显示收藏版块
					public void onClick(View v) {
						showFavForum();
					}
				});
		btn_Favtopic.setOnClickListener(new Button.OnClickListener() { // 显示收藏帖子
					public void onClick(View v) {
						showFavTopic();
					}
				});
		btn_Edit.setOnClickListener(new Button.OnClickListener() { // 进入编辑
					public void onClick(View v) {
						toEdit();
					}
				});
	}

	/**
	 * 对界面进行初始化 如设置默认按钮样式
	 */
	private void ensureUi() {
		// An enabled boards button means topics were last on screen, so returning shows topics
		// again.
		if (btn_Favforum.isEnabled() == true) { // 按钮[收藏版块]
			showFavTopic(); // 显示收藏帖子
			if (fav_tlv == null || fav_tlv.isEditing() == false) {
				btn_Edit.setText("编辑");
			} else {
				btn_Edit.setText("完成");
			}
		} else {
			showFavForum(); // 显示收藏版块
			if (fav_flv == null || fav_flv.isEditing() == false) {
				btn_Edit.setText("编辑");
			} else {
				btn_Edit.setText("完成");
			}
		}
	}

	/**
	 * 编辑收藏(版块/帖子）
	 */
	private void toEdit() {
		// Logged out, no list exists and there is nothing to edit.
		if (mainApp.loggedin() == false) {
			return;
		}
		// An enabled boards button means the topic list is showing, so the toggle goes to the
		// topic helper; otherwise it goes to the board helper.
		if (btn_Favforum.isEnabled() == true) { // 按钮[收藏版块]
			if (fav_tlv.isEditing() == true) { // fav_tlv为列表对象
				fav_tlv.closeEdit();
				btn_Edit.setText("编辑");
			} else {
				fav_tlv.openEdit();
				btn_Edit.setText("完成");
			}
		} else { // 按钮[收藏帖子]
			if (fav_flv.isEditing() == true) { // fav_flv为列表对象
				fav_flv.closeEdit();
				btn_Edit.setText("编辑");
			} else {
				fav_flv.openEdit();
				btn_Edit.setText("完成");
			}
		}
	}

	/**
	 * 显示收藏版块
	 */
	private void showFavForum() {
		// Swapping enabled states records this list as the active one for ensureUi and toEdit,
		// even when logged out, so after a login the same list appears on return.
		btn_Favforum.setEnabled(false);
		btn_Favtopic.setEnabled(true);

		if (mainApp.loggedin() == false) {
			showPassportView();
		} else {
			mFavForum_listview.setVisibility(View.VISIBLE);
			mFavTopic_listview.setVisibility(View.GONE);
			Loading_view.setVisibility(View.GONE);
			if (fav_flv == null) {
				// Building the helper fills the list; later visits refresh it with update instead.
				fav_flv = new ForumListView(mFavForum_listview, this,
						2); // 收藏版块
			} else {
				fav_flv.update();
			}
			if (fav_flv.isEditing() == true) {
				btn_Edit.setText("完成");
			} else {
				btn_Edit.setText("编辑");
			}
		}
	}

	/**
	 * 显示收藏帖子
	 */
	private void showFavTopic() {
		btn_Favforum.setEnabled(true);
		btn_Favtopic.setEnabled(false);

		if (mainApp.loggedin() == false) {
			showPassportView();
		} else {
			mFavForum_listview.setVisibility(View.GONE);
			mFavTopic_listview.setVisibility(View.VISIBLE);
			Loading_view.setVisibility(View.GONE);
			if (fav_tlv == null) {
				fav_tlv = new TopicListView(mFavTopic_listview, this,
						2, 0); // 收藏帖子
			} else if("1".equals(mainApp.getPreference("fav_changed"))){
				fav_tlv.update();
				mainApp.setPreference("fav_changed","0");
			}
			if (fav_tlv != null && fav_tlv.isEditing() == true) {
				btn_Edit.setText("完成");
			} else {
				btn_Edit.setText("编辑");
			}
		}
	}
	
	/**
	 * 显示未登录时的登录/注册提示view对象
	 */
	private void showPassportView() {
		Loading_view.setVisibility(View.VISIBLE);
		mFavForum_listview.setVisibility(View.GONE);
		mFavTopic_listview.setVisibility(View.GONE);
		// The prompt is inflated once; later calls find a child already present and only change
		// visibilities.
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
	        // Example: a press at t=10000 shows the toast and stores 10000; a second at 11500
	        // gives 1500, not above 2000, so the process ends; a second at 12500 only shows the
	        // toast again.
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
