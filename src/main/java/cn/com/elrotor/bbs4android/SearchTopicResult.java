/*
 * Shows a topic list in a pull-to-refresh list, inflated from the search_forum_result layout,
 * along with a keyword box, a search button and a back button. onCreate links the views, sets the
 * listeners, hides the keyboard and builds a TopicListView with the fixed arguments 1 and 0. The
 * back button closes the activity.
 */
package cn.com.elrotor.bbs4android;

import android.app.ActivityGroup;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import cn.com.elrotor.bbs.utils.TopicListView;
import cn.com.elrotor.bbs.widget.CListView_PullToRefresh;

public class SearchTopicResult extends ActivityGroup {
	private MainApplication mainApp;
	private final String TAG = "SearchTopicResult";
	Context baseContext;
	private CListView_PullToRefresh mSchTopic_listview;
	private Button btn_Search;
	private TextView txt_Keyword;
	Button btn_back;
	TopicListView sch_tlv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_forum_result);

		mainApp = (MainApplication) this.getApplication();
		this.baseContext = this;
		linkUiVar();
		bindListener();
		ensureUi();

	}

	private void linkUiVar() {
		// This id must exist in search_forum_result, the layout set in onCreate, and must be a
		// CListView_PullToRefresh, or the cast fails.
		mSchTopic_listview = (CListView_PullToRefresh) findViewById(R.id.SchTopic_listview);

		txt_Keyword = (TextView) findViewById(R.id.tab_forum_txt_keywords);
		btn_Search = (Button) findViewById(R.id.tab_forum_btn_Search);
		btn_back = (Button) findViewById(R.id.toolbar_back);

	}

	private void bindListener() {
		btn_Search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
	 * Hides the keyboard both through the window's soft input state and through the box's window
	 * token, then shows the list.
	 */
	private void ensureUi() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txt_Keyword.getWindowToken(), 0);
		showSchTopic();
	}

	private void showSchTopic() {
		mSchTopic_listview.setVisibility(View.VISIBLE);
		// The null check means later calls only set visibility, so the TopicListView is built once
		// per activity instance.
		if (sch_tlv == null) {
			sch_tlv = new TopicListView(mSchTopic_listview, this, 1, 0);
		}
	}
}
