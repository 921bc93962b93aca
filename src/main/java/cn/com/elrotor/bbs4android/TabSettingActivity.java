/*
 * Builds the settings tab, which turns taps on its rows into calls to the application object's
 * named preferences and into launches of other activities. It then redraws its toggles and
 * spinners from those same preferences. onCreate binds the views first, then attaches the
 * listeners, then fills the UI; ensureUi runs again on every resume. This lets a change in login
 * state or stored settings made elsewhere show up when the tab returns. Clearing the cache runs
 * off the UI thread in an AsyncTask, which shares the progress dialog field with the activity.
 */
package cn.com.elrotor.bbs4android;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.elrotor.bbs.utils.NotificationsUtil;
import cn.com.elrotor.bbs.utils.Preferences;

public class TabSettingActivity extends ActivityGroup {
	Context baseContext;
	/**
	 * Shown by MyAsyncTask before the cache clear and dismissed when it finishes; no other code
	 * touches it.
	 */
	private ProgressDialog dialog;
	TextView version;
	ToggleButton AutoImageToggle, AutoFullToggle;
	RelativeLayout AccountLayout, LoginLayout, RegisterLayout, AutoImageLayout,
			AutoFullLayout, FontLayout, HistoryLayout, ClearCacheLayout,
			RestorLayout, VisonLayout, HelpLayout, AboutLayout;
	Spinner FontSpinner, HistorySpinner;
	ArrayAdapter<String> fontAdapter, historyAdapter;
	private MainApplication mainApp;
	private final String TAG = "TabSettingActivity";
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
	 * the first press always show the hint.
	 */
	private long exitTime = 0;

	/**
	 * Index order matters: spinner position 0, 1 and 2 is stored as font "0", "1" and "2", and
	 * setSpins maps the stored text back to the same positions.
	 */
	private static final String[] fontTypes = { "大号字体", "中号字体", "小号字体" };
	/**
	 * Same position-to-value rule as fontTypes, stored under the "history" key.
	 */
	private static final String[] historyTypes = { "保存20条", "保存50条", "保存100条" };

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_setting);

		// setup classes
		this.mainApp = (MainApplication) this.getApplication();
		baseContext = this;

		// Must run before bindListener and ensureUi, which dereference the view fields it assigns.
		linkUiVar();

		// bind listener
		bindListener();

		ensureUi();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds adapters and reapplies preferences so that returning from the login or account
		// screens updates which rows are visible.
		ensureUi();
	}

	private void linkUiVar() {
		AccountLayout = (RelativeLayout) findViewById(R.id.tab_setting_AccountLayout);
		LoginLayout = (RelativeLayout) findViewById(R.id.tab_setting_LoginLayout);
		RegisterLayout = (RelativeLayout) findViewById(R.id.tab_setting_RegisterLayout);
		AutoImageLayout = (RelativeLayout) findViewById(R.id.tab_setting_AutoImageLayout);
		AutoFullLayout = (RelativeLayout) findViewById(R.id.tab_setting_AutoFullLayout);
		FontLayout = (RelativeLayout) findViewById(R.id.tab_setting_FontLayout);
		HistoryLayout = (RelativeLayout) findViewById(R.id.tab_setting_HistoryLayout);
		ClearCacheLayout = (RelativeLayout) findViewById(R.id.tab_setting_ClearCacheLayout);
		RestorLayout = (RelativeLayout) findViewById(R.id.tab_setting_RestorLayout);
		VisonLayout = (RelativeLayout) findViewById(R.id.tab_setting_VisonLayout);
		HelpLayout = (RelativeLayout) findViewById(R.id.tab_setting_HelpLayout);
		AboutLayout = (RelativeLayout) findViewById(R.id.tab_setting_AboutLayout);
		AutoImageToggle = (ToggleButton) findViewById(R.id.tab_setting_AutoImageToggle);
		AutoFullToggle = (ToggleButton) findViewById(R.id.tab_setting_AutoFullToggle);
		FontSpinner = (Spinner) findViewById(R.id.tab_setting_FontSpinner);
		HistorySpinner = (Spinner) findViewById(R.id.tab_setting_HistorySpinner);
		version = (TextView) findViewById(R.id.life_num);
	}

	private void bindListener() {

		AccountLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(baseContext, SysAccountActivity.class);
				baseContext.startActivity(intent);
			}
		});

		LoginLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(baseContext, UserLoginActivity.class);
				baseContext.startActivity(intent);
			}
		});

		RegisterLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(baseContext, UserRegisterActivity.class);
				baseContext.startActivity(intent);
			}
		});

		// Shared by the row and its toggle. A ToggleButton flips its own checked state before its
		// click listener runs, so only a click on the row flips it here. Images are on when
		// "showimg" is null and off when it is "no", which matches the isEmpty test in setSpins.
		View.OnClickListener oclAutoImage = new View.OnClickListener() {
			public void onClick(View v) {
				if (v instanceof RelativeLayout)
					AutoImageToggle.setChecked(!AutoImageToggle.isChecked());
				if (AutoImageToggle.isChecked())
					mainApp.setPreference("showimg", null);
				else
					mainApp.setPreference("showimg", "no");
			}
		};
		AutoImageLayout.setOnClickListener(oclAutoImage);
		AutoImageToggle.setOnClickListener(oclAutoImage);

		// Same pattern as oclAutoImage but with reversed storage: "fullscreen" is "yes" when on
		// and null when off.
		View.OnClickListener oclAutoFull = new View.OnClickListener() {
			public void onClick(View v) {
				if (v instanceof RelativeLayout)
					AutoFullToggle.setChecked(!AutoFullToggle.isChecked());
				if (AutoFullToggle.isChecked())
					mainApp.setPreference("fullscreen", "yes");
				else
					mainApp.setPreference("fullscreen", null);
			}
		};
		AutoFullLayout.setOnClickListener(oclAutoFull);
		AutoFullToggle.setOnClickListener(oclAutoFull);

		FontLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
			}
		});

		HistoryLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
			}
		});

		// Spinner selections write the preference immediately; there is no separate save step.
		FontSpinner.setOnItemSelectedListener(new FontListener());
		HistorySpinner.setOnItemSelectedListener(new HistoryListener());

		ClearCacheLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String title = "清除缓存";
				String message = "将清除本地图片等缓存数据…";
				AlertDialog.Builder builder = new AlertDialog.Builder(baseContext);
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Runs the cache clear off the UI thread; the confirm dialog
								// closes on its own when a button is pressed.
								new MyAsyncTask().execute();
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
		});

		RestorLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String title = "恢复设置";
				String message = "恢复所有设置到初始状态…";
				AlertDialog.Builder builder = new AlertDialog.Builder(baseContext);
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Null for every key is the default state: images shown,
								// fullscreen off, history and font at the middle choice (index 1).
								mainApp.setPreference("showimg", null);
								mainApp.setPreference("fullscreen", null);
								mainApp.setPreference("history", null);
								mainApp.setPreference("font", null);
								// Redraws the controls from the preferences just cleared, so the
								// UI matches the reset without leaving the screen.
								setSpins();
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
		});

		HelpLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(baseContext, SysHelpActivity.class);
				baseContext.startActivity(intent);
			}
		});

		AboutLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Uri uri = Uri.parse("http://portal.example/3g/");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);

			}
		});
	}

	/**
	 * Creates fresh adapters on each call, so the spinner positions come only from setSpins at the
	 * end, not from any earlier selection.
	 */
	private void ensureUi() {
		this.fontAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_text_style, fontTypes);
		this.fontAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.historyAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_text_style, historyTypes);
		this.historyAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		FontSpinner.setAdapter(fontAdapter);
		HistorySpinner.setAdapter(historyAdapter);
		version.setText(Preferences.VERSION);

		// Account row only when logged in; login and register rows only when logged out, so
		// exactly one group is visible.
		if (mainApp.loggedin()) {
			AccountLayout.setVisibility(View.VISIBLE);
			LoginLayout.setVisibility(View.GONE);
			RegisterLayout.setVisibility(View.GONE);
		} else {
			AccountLayout.setVisibility(View.GONE);
			LoginLayout.setVisibility(View.VISIBLE);
			RegisterLayout.setVisibility(View.VISIBLE);
		}
		setSpins();
	}

	/**
	 * Maps stored text to control state. For history and font, an empty value or "1" selects index
	 * 1 and "0" selects index 0. Any other text selects index 2; for example, "2" or an unexpected
	 * "5" both give position 2.
	 */
	private void setSpins() {
		String showimg = mainApp.getPreference("showimg");
		// An empty or null "showimg" means images are on, so only a non-empty value such as "no"
		// unchecks the toggle.
		if (TextUtils.isEmpty(showimg)) {
			AutoImageToggle.setChecked(true);
		} else {
			AutoImageToggle.setChecked(false);
		}

		String fullscreen = mainApp.getPreference("fullscreen");
		// An empty or null value means fullscreen is off; any non-empty value turns it on.
		if (TextUtils.isEmpty(fullscreen)) {
			AutoFullToggle.setChecked(false);
		} else {
			AutoFullToggle.setChecked(true);
		}

		String history = mainApp.getPreference("history");
		if(!TextUtils.isEmpty(history) && !history.equalsIgnoreCase("1")){
			if (history.equalsIgnoreCase("0")) 
				HistorySpinner.setSelection(0);
			else 
				HistorySpinner.setSelection(2);
		} else {
			HistorySpinner.setSelection(1);
		}

		String font = mainApp.getPreference("font");
		if(!TextUtils.isEmpty(font) && !font.equalsIgnoreCase("1")){
			if (font.equalsIgnoreCase("0")) 
				FontSpinner.setSelection(0);
			else 
				FontSpinner.setSelection(2);
		} else {
			FontSpinner.setSelection(1);
		}
	}

	/**
	 * Writes the chosen position as the string "0", "1" or "2" under "font"; positions outside 0–2
	 * write nothing.
	 */
	private class FontListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			switch (position) {
			case 0:
				mainApp.setPreference("font", "0");
				break;
			case 1:
				mainApp.setPreference("font", "1");
				break;
			case 2:
				mainApp.setPreference("font", "2");
				break;
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Same scheme as FontListener, storing under the "history" key.
	 */
	private class HistoryListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			switch (position) {
			case 0:
				mainApp.setPreference("history", "0");
				break;
			case 1:
				mainApp.setPreference("history", "1");
				break;
			case 2:
				mainApp.setPreference("history", "2");
				break;
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * The Boolean result carries success; on failure the caught exception is kept in mReason so
	 * onPostExecute can report it on the UI thread.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private int mAction;
		private Exception mReason;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog is visible for the whole
			// clear.
			dialog = ProgressDialog.show(TabSettingActivity.this,
					getString(R.string.dialog_title),
					getString(R.string.dialog_message));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Every exception is caught here, so the task always yields true or false and never
			// fails in the background.
			try {
				mainApp.clearCache();
				return true;
			} catch (Exception e) {
				this.mReason = e;
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {
				NotificationsUtil.ToastMessage(TabSettingActivity.this
						.getBaseContext(), "缓存己清除");
			} else {
				NotificationsUtil.ToastReasonForFailure(TabSettingActivity.this
						.getBaseContext(), this.mReason);
			}

			// Any exception from dismissing the dialog is caught and ignored, so the toast above
			// is still shown.
			try {
				dialog.dismiss();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * The back key needs two presses within 2000 ms to exit; all other keys go to the default
	 * handling. Example: a press at t=10000 shows the hint and stores 10000. A press at 11500
	 * (1500 ms later) exits, while one at 12500 (2500 ms later) shows the hint again and stores
	 * 12500.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// Finishes this activity and then ends the whole process with System.exit(0).
				finish();
				System.exit(0);
			}
		} else
			result = super.onKeyDown(keyCode, event);

		return result;
	}
}
