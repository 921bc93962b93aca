/*
 * Shows a panel of emoticon buttons split across pages of a ViewFlipper, with a row of page dots.
 * After inflation the layout is loaded and the dot bar hidden. The caller then sets the click and
 * touch listeners and calls ViewFlipperInit, which builds the pages once and shows the dots.
 * ShowNextPage and ShowPreviousPage animate the flipper and move mDatePageIndex, which ShowNavBar
 * uses to mark the current dot. Each emoticon ImageView carries its 1-based number as its tag,
 * which a click listener can read.
 */
package cn.com.elrotor.bbs.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import cn.com.elrotor.bbs4android.R;

public class SmilesFlipperView extends LinearLayout {
	private final String TAG = "SmilesFlipperView";
	private ViewFlipper mVF = null;
	private LinearLayout mNavBar = null;
	/**
	 * Total emoticons, numbered 1 to mSmileCount and shown from drawables newem23_1 onward.
	 */
	private int mSmileCount = 40;
	/**
	 * Emoticons per page; the first emoticon on page i is number mPageSize*i+1.
	 */
	private int mPageSize = 35;
	private int mPageCount = 2;
	/**
	 * Index of the selected dot, kept in step by ShowNextPage, ShowPreviousPage and
	 * ViewFlipperClean.
	 */
	public int mDatePageIndex = 0;
	public int mDatePageCount = 0;
	private int imgPxSize = 44;
	private int imgPadding = 8;
	private Activity mParentsActivity = null;
	private LayoutInflater mInflater = null;
	private OnClickListener mItemOCL = null;
	private OnTouchListener mItemOTL = null;
	private Context mContext;

	public SmilesFlipperView(Context context) {
		super(context);
		mContext = context;
	}

	public SmilesFlipperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	public void onFinishInflate() {
		// The layout is inflated through the context cast to Activity, so this view must be
		// created within an Activity.
		super.onFinishInflate();
		((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.widget_smiles_flipper_view, this);
		mVF = (ViewFlipper) findViewById(R.id.ViewFlipper);
		mNavBar = (LinearLayout) findViewById(R.id.Navigationbar);
		mNavBar.setVisibility(GONE);

		mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Resets only the dot index; the page the flipper displays is left as is.
	 */
	public void ViewFlipperClean() {
		mDatePageIndex = 0;
	}

	public void ViewFlipperInit(Activity activity) {
		Resources r = this.getResources();
		// Convert the 44dp cell size and 8dp padding to pixels for the current screen density.
		float imgSize = TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
						r.getDisplayMetrics());
		imgPxSize = Math.round(imgSize);

		float padding = TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
						r.getDisplayMetrics());
		imgPadding = Math.round(padding);
		mParentsActivity = activity;
		// Pages are built only on the first call; later calls just refresh sizes and the activity.
		if (mVF.getChildCount() > 0) {
			return;
		}

		// Listeners are attached while building, so setmItemOCL and setmItemOTL must be called
		// before the first ViewFlipperInit.
		for (int LoopCount = 0; LoopCount < mPageCount; LoopCount++) {
			mVF.addView(AddPageView(LoopCount));
		}
		// Setting a listener makes the flipper clickable; the click itself does nothing.
		mVF.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		mVF.setOnTouchListener(mItemOTL);
		this.setOnTouchListener(mItemOTL);
		mDatePageCount = mPageCount;
		ShowNavBar();
	}

	private View AddPageView(int Index) {
		LinearLayout lPage = new LinearLayout(mParentsActivity);
		lPage.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		lPage.setOrientation(LinearLayout.VERTICAL);
		int RowCount = 5;
		// Non-final pages get 5 rows of 7; the last page gets only the rows it needs, e.g. with 40
		// emoticons and 35 per page, page 1 gets ceil(5/7)=1 row.
		if ((Index + 1) == mPageCount) {
			RowCount = (int) Math.ceil((double) (mSmileCount - (mPageSize * Index)) / 7);
		}

		for (int RowLoopCount = 0; RowLoopCount < RowCount; RowLoopCount++) {
			// 行
			LinearLayout lRow = new LinearLayout(mParentsActivity);
			lRow.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
			lRow.setOrientation(LinearLayout.HORIZONTAL);
			for (int ColumnLoopCount = 0; ColumnLoopCount < 7; ColumnLoopCount++) {
				int imgIndex = (mPageSize * Index) + (7 * RowLoopCount)
						+ ColumnLoopCount + 1;
				// Cells past the last emoticon are skipped, so that row holds numbers 36 to 40 and
				// stays short.
				if (imgIndex <= mSmileCount) {
					ImageView iv = new ImageView(mParentsActivity);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iv.setLayoutParams(new LayoutParams(imgPxSize, imgPxSize));
					iv.setPadding(imgPadding, imgPadding - 2, imgPadding,
							imgPadding - 2);
					String RsName = "newem23_" + (imgIndex);
					iv.setTag(imgIndex);
					iv.setImageResource(getIdbyRsName(RsName, "drawable",
							getResources()));
					iv.setOnClickListener(this.mItemOCL);
					iv.setOnTouchListener(mItemOTL);
					lRow.addView(iv);
				}
			}
			lRow.setOnTouchListener(mItemOTL);
			lPage.addView(lRow);
		}
		lPage.setOnTouchListener(mItemOTL);
		return lPage;
	}

	public void ShowNavBar() {
		mNavBar.removeAllViews();
		// All dots are rebuilt on each call, with the one at mDatePageIndex marked as selected.
		for (int LoopCount = 0; LoopCount < this.mDatePageCount; LoopCount++) {
			if (LoopCount == mDatePageIndex) {
				mNavBar.addView(pagepoint_select());
			} else {
				mNavBar.addView(pagepoint_normal());
			}

		}

		mNavBar.setVisibility(VISIBLE);

	}

	public ImageView pagepoint_normal() {
		ImageView iv = new ImageView(mParentsActivity);
		iv.setImageResource(R.drawable.pagepoint_normal);
		return iv;
	}

	public ImageView pagepoint_select() {
		ImageView iv = new ImageView(mParentsActivity);
		iv.setImageResource(R.drawable.pagepoint_select);
		return iv;
	}

	public ImageView pagepoint_next() {
		ImageView iv = new ImageView(mParentsActivity);
		iv.setImageResource(R.drawable.pagepoint_next);
		return iv;
	}

	public ImageView pagepoint_prev() {
		ImageView iv = new ImageView(mParentsActivity);
		iv.setImageResource(R.drawable.pagepoint_prev);
		return iv;
	}

	public ImageView pagepoint_more() {
		ImageView iv = new ImageView(mParentsActivity);
		iv.setImageResource(R.drawable.pagepoint_more);
		return iv;
	}

	public void ShowNextPage() {
		mVF.setInAnimation(AnimationUtils.loadAnimation(getContext(),
				R.anim.animation_right_in));
		mVF.setOutAnimation(AnimationUtils.loadAnimation(getContext(),
				R.anim.animation_left_out));
		mVF.showNext();
		mDatePageIndex++;
		ShowNavBar();
	}

	public void ShowPreviousPage() {
		mVF.setInAnimation(AnimationUtils.loadAnimation(getContext(),
				R.anim.animation_left_in));
		mVF.setOutAnimation(AnimationUtils.loadAnimation(getContext(),
				R.anim.animation_right_out));
		mVF.showPrevious();
		mDatePageIndex--;
		ShowNavBar();
	}

	public int getIdbyRsName(String name, String defType, Resources mRs) {
		// -1 is returned if the lookup throws; a name that is simply absent gives 0 from
		// getIdentifier.
		int resId = -1;
		try {
			resId = mRs.getIdentifier(name, defType, mContext.getPackageName());
		} catch (IllegalArgumentException e) {
		}
		return resId;
	}

	public void setmItemOCL(OnClickListener ItemOnClickListener) {
		this.mItemOCL = ItemOnClickListener;
	}

	public OnClickListener getmItemOCL() {
		return mItemOCL;
	}

	public void setPageSize(int pageSize) {
		this.mPageSize = pageSize;
	}

	public int getPageSize() {
		return this.mPageSize;
	}

	public void setmItemOTL(OnTouchListener mItemOTL) {
		this.mItemOTL = mItemOTL;
	}

	public OnTouchListener getmItemOTL() {
		return mItemOTL;
	}
}
