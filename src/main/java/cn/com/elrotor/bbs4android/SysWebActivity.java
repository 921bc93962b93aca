/*
 * Opens the address passed in the intent's "url" extra in a WebView with zoom controls and
 * JavaScript turned on; the toolbar back button finishes the activity.
 */
package cn.com.elrotor.bbs4android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

/**
 * Shows the page named by the "url" extra (an ad link) in a WebView. Back closes the screen.
 */
public class SysWebActivity extends Activity {
	private final String TAG = "SysWebActivity";
	WebView webView;
	Button btn_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_web);
		// The order matters: the views are found before the listeners are bound and before the
		// page is set up, and both of those use the views.
		this.linkUiVar();
		this.bindListener();
		this.ensureUi();
	}

	private void linkUiVar() {
		webView = (WebView) findViewById(R.id.web_view);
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
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面内打开
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		// Without the extra, the page stays blank.
		if (url != null) {
			webView.loadUrl(url);
		}
		webView.requestFocus();
	}
}
