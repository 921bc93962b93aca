/*
 * Shows the hot topics list under a toolbar that holds either a login button or a greeting with
 * the user's name. onCreate shows a toast when NetHelper.detect reports no connection but still
 * builds the list. onResume sets the static isUsed flag and swaps the login button and greeting by
 * login state, so a login made elsewhere shows on return. Pressing back twice within two seconds
 * ends the process.
 */
package cn.com.elrotor.bbs4android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elrotor.bbs.utils.NetHelper;
import cn.com.elrotor.bbs.utils.TopicListView;
import cn.com.elrotor.bbs.widget.CListView_PullToRefresh;

public class TabHotTopicActivity extends Activity {
	// 常量定义
	public static boolean isUsed = false;
	private final String TAG = "TabHotTopicActivity";
	private MainApplication mainApp;
	Context baseContext;

	// 控件定义
	Button btn_login; // ToolBar-登录
	TextView welcomeText; // 欢迎
	CListView_PullToRefresh mTopic_listview; // listview

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_hottopic);
		mainApp = (MainApplication) this.getApplication();
		baseContext = this;
		this.linkUiVar(); // 链接界面变量
		this.bindListener(); // 绑定界面按钮事件
		if(!NetHelper.detect(baseContext)){
			Toast.makeText(baseContext,"网络连接错误!", Toast.LENGTH_LONG).show();
		}
		this.ensureUi();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isUsed = true;
		// Checked on every resume, so returning from the login screen replaces the button with the
		// greeting.
		if (this.mainApp.loggedin()) {
			this.welcomeText.setText("hi," + this.mainApp.getUsername());
			this.welcomeText.setVisibility(View.VISIBLE);
			this.btn_login.setVisibility(View.GONE);
		} else {
			this.welcomeText.setVisibility(View.GONE);
			this.btn_login.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 链接界面变量
	 */
	private void linkUiVar() {
		mTopic_listview = (CListView_PullToRefresh) findViewById(R.id.Topic_listview);
		btn_login = (Button) findViewById(R.id.toolbar_login);
		welcomeText = (TextView) findViewById(R.id.toolbar_welcomeText);
	}

	/**
	 * 界面按钮绑定
	 */
	private void bindListener() {
		btn_login.setOnClickListener(new Button.OnClickListener() { // 进入登录界面
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(baseContext, UserLoginActivity.class);
						baseContext.startActivity(intent);

					}
				});
	}

	/**
	 * 对界面进行初始化，加载帖子列表
	 */
	private void ensureUi() {

		// The helper is not kept in a field and this runs only from onCreate, so returning to the
		// screen does not rebuild the list.
		new TopicListView(mTopic_listview, this, 1, 0);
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
