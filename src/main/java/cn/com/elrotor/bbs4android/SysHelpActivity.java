/*
 * Shows the help page in a web view with a toolbar back button that closes the screen. onCreate
 * sets the layout, then looks up the views, binds the button and configures and loads the page, in
 * that order, because each later step uses fields the earlier one fills.
 */
package cn.com.elrotor.bbs4android;

import android.app.ActivityGroup;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class SysHelpActivity extends ActivityGroup {
	private final String TAG = "SysHelpActivity";
	private MainApplication mainApp;
	Context baseContext;
	WebView webHelp;
	Button btn_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_help);
		mainApp = (MainApplication) this.getApplication();

		baseContext = this;
		this.linkUiVar();// 链接界面变量
		this.bindListener();// 绑定界面按钮事件
		this.ensureUi();
	}

	/**
	 * 链接界面变量
	 */
	private void linkUiVar() {
		webHelp = (WebView) findViewById(R.id.web_help);
		btn_back = (Button) findViewById(R.id.toolbar_back);
	}

	/**
	 * 界面按钮绑定
	 */
	private void bindListener() {
		btn_back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Only this screen is closed; nothing is saved or handed back.
				SysHelpActivity.this.finish();
			}
		});
	}

	/**
	 * 对界面进行初始化，加载帮助页面
	 */
	private void ensureUi() {
		Log.e("----1", "-----" + webHelp);
		webHelp.getSettings().setSupportZoom(true);
		webHelp.getSettings().setBuiltInZoomControls(true);
		// JavaScript is switched on before loadUrl so the page's scripts run on its first load.
		webHelp.getSettings().setJavaScriptEnabled(true);
		webHelp.loadUrl("http://help.example/client/bbs/html/help.html");
		webHelp.requestFocus();
	}
}
