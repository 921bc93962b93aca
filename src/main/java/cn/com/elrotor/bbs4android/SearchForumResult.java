/*
 * Shows forum search results for a keyword. onCreate takes the keyword from the launching intent,
 * copies it into the search box and runs a first search. A tap on the search button reads the box
 * and searches again. The list work is handed to ForumListView, which is built on the first search
 * and only asked to search after that. mKeyword and sch_flv carry the state from one search to the
 * next.
 */
package cn.com.elrotor.bbs4android;

import android.app.ActivityGroup;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elrotor.bbs.utils.ForumListView;

public class SearchForumResult extends ActivityGroup {
	private MainApplication mainApp;
	private final String TAG = "SearchForumResult";
	Context baseContext;
	private ListView mSchForum_listview;
	private Button btn_Search;
	private TextView txt_Keyword;
	private String mKeyword;
	Button btn_back;
	ForumListView sch_flv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_forum_result);
		// Without this extra, mKeyword stays null, and that null goes both to the text box and to
		// the first ForumListView.
		if (getIntent().hasExtra("intent_extra_keyword")) {
			mKeyword = getIntent().getStringExtra("intent_extra_keyword");
		}
		mainApp = (MainApplication) this.getApplication();
		this.baseContext = this;
		linkUiVar();
		bindListener();
		ensureUi();

	}

	private void linkUiVar() {
		mSchForum_listview = (ListView) findViewById(R.id.SchForum_listview);

		txt_Keyword = (TextView) findViewById(R.id.tab_forum_txt_keywords);
		txt_Keyword.setText(mKeyword);
		btn_Search = (Button) findViewById(R.id.tab_forum_btn_Search);
		btn_back = (Button) findViewById(R.id.toolbar_back);

	}

	private void bindListener() {
		btn_Search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The box text replaces mKeyword, so every later search uses what the user typed
				// rather than the intent's keyword.
				mKeyword = txt_Keyword.getText().toString();
				ensureUi();
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Hides the soft keyboard in two ways before showing results: through the window's soft input
	 * state and through the box's window token. It runs on create and on every search tap.
	 */
	private void ensureUi() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txt_Keyword.getWindowToken(), 0);
		showSchForum();
	}

	private void showSchForum() {
		mSchForum_listview.setVisibility(View.VISIBLE);
		// The first call builds the ForumListView with the keyword. Later calls reuse that same
		// instance and call search with the new keyword instead of building another.
		if (sch_flv == null) {
			sch_flv = new ForumListView(mSchForum_listview, this, mKeyword);
		} else {
			sch_flv.search(mKeyword);
		}
	}
}
