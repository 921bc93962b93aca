/*
 * Builds the main tab screen. Each addTab call inflates an icon-and-title indicator and hosts one
 * activity in the TabHost, and the first tab is selected at start.
 */
package cn.com.elrotor.bbs4android;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * 主界面：热帖、论坛、收藏、历史、设置五个标签页。
 * 每个标签页是一个独立的 Activity，Back 键由当前标签页处理（连按两次退出）。
 */
public class bbs4android extends TabActivity {
	private final String TAG = "bbs4android";
	private TabHost mTabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mTabHost = getTabHost();
		addTab("hot", "热帖", R.drawable.tab_selector_hot, TabHotTopicActivity.class);
		addTab("forum", "论坛", R.drawable.tab_selector_frm, TabForumActivity.class);
		addTab("favorite", "收藏", R.drawable.tab_selector_fav, TabFavoriteActivity.class);
		addTab("history", "历史", R.drawable.tab_selector_hsy, TabHistoryActivity.class);
		addTab("setting", "设置", R.drawable.tab_selector_stg, TabSettingActivity.class);
		// Index 0 is the hot-topic tab, because tabs are numbered in the order they were added.
		mTabHost.setCurrentTab(0);
	}

	/**
	 * 添加一个标签页，标签按钮由 tab_main_nav 布局生成（图标+标题）
	 */
	private void addTab(String tag, String title, int icon, Class<?> cls) {
		// Each tab gets its own indicator view, inflated without a parent because the TabHost
		// attaches it.
		View nav = LayoutInflater.from(this).inflate(R.layout.tab_main_nav, null);
		((ImageView) nav.findViewById(R.id.tab_main_nav_ivIcon)).setImageResource(icon);
		((TextView) nav.findViewById(R.id.tab_main_nav_tvTitle)).setText(title);
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(nav)
				.setContent(new Intent(this, cls)));
	}
}
