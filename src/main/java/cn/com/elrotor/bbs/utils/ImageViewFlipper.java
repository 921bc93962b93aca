/*
 * Full-screen viewer for a post's images, with one flipper page per URL, a title from the intent
 * and a current/total counter. ensureUi builds the pages and starts a Glide load for each one,
 * which hides that page's spinner on success or failure. It then opens on a saved index. The
 * static flingDetector is shared with GuideActivity: it pages a flipper on horizontal flings, then
 * runs the caller's callback.
 */
package cn.com.elrotor.bbs.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.com.elrotor.bbs4android.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

/**
 * 帖子图片浏览：显示 intent_extra_array 中的图片（帖子里的 jpg 图片），每次一张，
 * 从 "currentIndex" 设置中记录的被点击图片开始，左右滑动切换上一张/下一张。
 */
public class ImageViewFlipper extends Activity {
	private final String TAG = "ImageViewFlipper";

	ViewFlipper mFlipper;
	TextView textTitle;
	TextView textIndex;
	Button btn_back;
	GestureDetector mGestureDetector;
	ArrayList<String> mImages;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view_flipper);
		this.linkUiVar();
		this.bindListener();
		this.ensureUi();
	}

	private void linkUiVar() {
		mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		textTitle = (TextView) findViewById(R.id.topic_text_Title);
		textIndex = (TextView) findViewById(R.id.tips_banner2);
		btn_back = (Button) findViewById(R.id.toolbar_back);
	}

	private void bindListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The callback refreshes the counter after every fling, including flings at either end
		// that do not change the page.
		mGestureDetector = flingDetector(this, mFlipper, new Runnable() {
			@Override
			public void run() {
				updateIndex();
			}
		});
	}

	private void ensureUi() {
		textTitle.setText(getIntent().getStringExtra("intent_extra_subject"));
		mImages = getIntent().getStringArrayListExtra("intent_extra_array");
		if (mImages == null || mImages.isEmpty()) {
			// 帖子中没有 jpg 图片时只显示被点击的这一张
			mImages = new ArrayList<String>();
			mImages.add("http://img.forum.example/x/400x320/auto/"
					+ getIntent().getStringExtra("intent_extra_uri"));
		}
		for (String url : mImages) {
			View page = getLayoutInflater().inflate(R.layout.widget_imageview, mFlipper, false);
			final ProgressBar progress = (ProgressBar) page.findViewById(R.id.progressBar1);
			ImageView image = (ImageView) page.findViewById(R.id.bigpic);
			// Loading through the application context means these requests are not tied to this
			// activity's lifecycle.
			Glide.with(getApplicationContext()).load(url).listener(new RequestListener<String, GlideDrawable>() {
				@Override
				public boolean onException(Exception e, String model, Target<GlideDrawable> target,
						boolean isFirstResource) {
					progress.setVisibility(View.GONE);
					// Returning false lets Glide continue its default handling, so the loaded
					// drawable is still set into the view.
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource, String model,
						Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
					progress.setVisibility(View.GONE);
					return false;
				}
			}).into(image);
			mFlipper.addView(page);
		}
		// The start index comes from a private preferences file written elsewhere. An out-of-range
		// value, such as 5 with three images, falls back to the first image.
		int index = getSharedPreferences("currentIndex", Context.MODE_PRIVATE).getInt("currentIndex", 0);
		if (index < 0 || index >= mImages.size()) {
			index = 0;
		}
		mFlipper.setDisplayedChild(index);
		updateIndex();
	}

	/**
	 * 左右滑动翻页（引导页也用它）：向左滑显示下一页，从右侧滑入；向右滑显示上一页，从左侧滑入；
	 * 第一页和最后一页之外不再翻动。每次滑动后调用 onFlip 更新页码显示。
	 */
	static GestureDetector flingDetector(final Activity activity, final ViewFlipper flipper,
			final Runnable onFlip) {
		return new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				int current = flipper.getDisplayedChild();
				// Only the sign of the horizontal speed matters: a negative value (finger moving
				// left) advances and a positive one goes back. Vertical speed and distance are
				// ignored, and the bounds checks stop at the first and last page instead of
				// wrapping around.
				if (velocityX < 0 && current < flipper.getChildCount() - 1) {
					flipper.setInAnimation(activity, R.anim.animation_right_in);
					flipper.setOutAnimation(activity, R.anim.animation_left_out);
					flipper.showNext();
				} else if (velocityX > 0 && current > 0) {
					flipper.setInAnimation(activity, R.anim.animation_left_in);
					flipper.setOutAnimation(activity, R.anim.animation_right_out);
					flipper.showPrevious();
				}
				onFlip.run();
				return true;
			}
		});
	}

	private void updateIndex() {
		// Shows a 1-based position, for example 2/5 while the second of five images is displayed.
		textIndex.setText((mFlipper.getDisplayedChild() + 1) + "/" + mImages.size());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
}
