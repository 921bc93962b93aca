/*
 * Shows an about page by loading a fixed web page into a WebView with zoom and JavaScript enabled.
 * The back button closes the activity.
 */
package cn.com.elrotor.bbs4android;

import android.app.ActivityGroup;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class SysAboutActivity extends ActivityGroup {
	private MainApplication mainApp;
	private final String TAG = "SysAboutActivity";
	Context baseContext;
	WebView webAbout;
	Button btn_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_about);
		mainApp = (MainApplication) this.getApplication();
		this.baseContext = this;
		this.linkUiVar();
		this.bindListener();
		this.ensureUi();
	}

	private void linkUiVar() {
		webAbout = (WebView) findViewById(R.id.web_about);
		btn_back = (Button) findViewById(R.id.toolbar_back);
	}

	private void bindListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void ensureUi() {
		// Zoom support together with the built-in controls allows both pinch and on-screen zoom.
		webAbout.getSettings().setSupportZoom(true);
		webAbout.getSettings().setBuiltInZoomControls(true);
		webAbout.getSettings().setJavaScriptEnabled(true);
		// Once the plain WebViewClient below is set, links followed from the page load inside this
		// WebView rather than in a separate browser app.
		webAbout.loadUrl("http://app.forum.example/client/bbs/html/aboutus.html");
		webAbout.requestFocus();  
		webAbout.setWebViewClient(new WebViewClient());
	}
}
