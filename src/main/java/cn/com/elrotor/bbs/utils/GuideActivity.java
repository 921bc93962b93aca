/*
 * Shows the first-run guide: three full-screen images in a ViewFlipper, three dots marking the
 * current page, and a button that opens the main activity. onCreate binds the views, then the
 * listeners, then adds the pages. This order makes sure the dot array and flipper exist before
 * updateDots first runs. Touches reach the shared ImageViewFlipper.flingDetector through
 * onTouchEvent, and it calls updateDots after each fling.
 */
package cn.com.elrotor.bbs.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import cn.com.elrotor.bbs4android.R;
import cn.com.elrotor.bbs4android.bbs4android;

/**
 * 首次运行的引导页：三张图片左右滑动切换，下方圆点指示当前页，按钮进入主界面。
 */
public class GuideActivity extends Activity {
	private final String TAG = "GuideActivity";
	/**
	 * Pages and dots are matched by index: updateDots highlights dot i while page i is displayed,
	 * so a page added here beyond the third would have no dot.
	 */
	private static final int[] PAGES = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };

	ViewFlipper mFlipper;
	ImageView[] mDots;
	Button btn_guide;
	GestureDetector mGestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		this.linkUiVar();
		this.bindListener();
		this.ensureUi();
	}

	private void linkUiVar() {
		mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		mDots = new ImageView[] { (ImageView) findViewById(R.id.zero),
				(ImageView) findViewById(R.id.one), (ImageView) findViewById(R.id.two) };
		btn_guide = (Button) findViewById(R.id.btn_guide);
	}

	private void bindListener() {
		btn_guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GuideActivity.this, bbs4android.class);
				startActivity(intent);
				// Finishing removes the guide from the back stack, so Back from the main screen
				// does not return to it.
				finish();
			}
		});
		mGestureDetector = ImageViewFlipper.flingDetector(this, mFlipper, new Runnable() {
			@Override
			public void run() {
				updateDots();
			}
		});
	}

	private void ensureUi() {
		for (int page : PAGES) {
			ImageView image = new ImageView(this);
			image.setImageResource(page);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			mFlipper.addView(image);
		}
		updateDots();
	}

	private void updateDots() {
		for (int i = 0; i < mDots.length; i++) {
			mDots[i].setImageResource(i == mFlipper.getDisplayedChild() ? R.drawable.pagepoint_select
					: R.drawable.pagepoint_normal);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
}
