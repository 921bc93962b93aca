/*
 * Adds a header to a ListView that the user drags down from the top of the list. The header is
 * hidden by a negative top padding that grows back as the finger moves. onTouchEvent tracks where
 * the drag starts and how far it goes, and pullHeader and resetHeader move the header and switch
 * among the four values of mRefreshState. A release past the header height calls prepareForRefresh
 * and then the listener, and touches go straight to the list until the caller calls
 * onRefreshComplete.
 */
package cn.com.elrotor.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.elrotor.bbs4android.R;

/**
 * 下拉刷新列表：列表在顶部时向下拉出表头，拉过表头高度后松开即开始刷新，
 * 调用 OnRefreshListener.onRefresh()，刷新完成后由 onRefreshComplete() 收起表头。
 */
public class CListView_PullToRefresh extends ListView {
	private final String TAG = "CListView_PullToRefresh";
	/** 表头收起 */
	private static final int TAP_TO_REFRESH = 1;
	/** 下拉中，未到刷新高度 */
	private static final int PULL_TO_REFRESH = 2;
	/** 下拉已过刷新高度，松开即刷新 */
	private static final int RELEASE_TO_REFRESH = 3;
	/** 刷新中 */
	private static final int REFRESHING = 4;

	private OnRefreshListener mOnRefreshListener;
	private View mRefreshView;
	private TextView mRefreshViewText;
	private ImageView mRefreshViewImage;
	private ProgressBar mRefreshViewProgress;
	private TextView mRefreshViewLastUpdated;
	private int mRefreshState;
	private int mRefreshViewHeight;
	private int mRefreshOriginalTopPadding;
	/** 开始下拉时手指的位置，-1 为未在下拉 */
	private float mStartY = -1;

	public CListView_PullToRefresh(Context context) {
		super(context);
		init(context);
	}

	public CListView_PullToRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CListView_PullToRefresh(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mRefreshView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mRefreshViewText = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_text);
		mRefreshViewImage = (ImageView) mRefreshView.findViewById(R.id.pull_to_refresh_image);
		mRefreshViewProgress = (ProgressBar) mRefreshView.findViewById(R.id.pull_to_refresh_progress);
		mRefreshViewLastUpdated = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_updated_at);
		mRefreshOriginalTopPadding = mRefreshView.getPaddingTop();
		// Measured once with unspecified specs so the height is known before the first layout;
		// that height sets both how far the header is hidden and how far it must be pulled.
		mRefreshView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mRefreshViewHeight = mRefreshView.getMeasuredHeight();
		addHeaderView(mRefreshView, null, false);
		resetHeader();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	/**
	 * 显示最近更新时间，null 时隐藏
	 */
	public void setLastUpdated(CharSequence lastUpdated) {
		if (lastUpdated != null) {
			mRefreshViewLastUpdated.setVisibility(View.VISIBLE);
			mRefreshViewLastUpdated.setText(lastUpdated);
		} else {
			mRefreshViewLastUpdated.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新完成，收起表头
	 */
	public void onRefreshComplete() {
		resetHeader();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// During a refresh every gesture goes to the list, so a second pull cannot start until
		// onRefreshComplete resets the state.
		if (mRefreshState != REFRESHING) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// -1 means not pulling; a later move can still start the pull once the list
				// reaches the top.
				mStartY = isAtTop() ? event.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// 按下时列表不在顶部，滚到顶部后从此处开始计算下拉距离
				if (mStartY < 0 && isAtTop()) {
					mStartY = event.getY();
				}
				if (mStartY >= 0) {
					// 表头随手指移动一半的距离
					int pulled = (int) ((event.getY() - mStartY) / 2);
					// For example, a finger 120 px below the start gives pulled = 60. Zero or less
					// means the finger went back to or above the start, so a header that is
					// showing is hidden again.
					if (pulled > 0) {
						pullHeader(pulled);
						// Consumed so the list does not also scroll while the header is being
						// pulled.
						return true;
					} else if (mRefreshState != TAP_TO_REFRESH) {
						resetHeader();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mStartY = -1;
				if (mRefreshState == PULL_TO_REFRESH || mRefreshState == RELEASE_TO_REFRESH) {
					// Only a lift past the threshold refreshes; a cancel, or a lift short of the
					// threshold, hides the header.
					if (mRefreshState == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
						prepareForRefresh();
						if (mOnRefreshListener != null) {
							mOnRefreshListener.onRefresh();
						}
					} else {
						resetHeader();
					}
					// 下拉不算点击：列表按取消结束这次触摸
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					// The copy came from obtain, so it goes back to the pool once the list has
					// seen it.
					cancel.recycle();
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 列表显示着第一行且第一行顶端没有滚出
	 */
	private boolean isAtTop() {
		// A list with no children counts as at the top; otherwise the first child must not sit
		// above the list's top padding.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void pullHeader(int pulled) {
		// Top padding = original - height + pulled. With a 60 px header and no original padding,
		// pulled 30 puts the padding at -30 and shows half the header, and pulled 60 shows all of
		// it.
		mRefreshView.setPadding(mRefreshView.getPaddingLeft(),
				mRefreshOriginalTopPadding - mRefreshViewHeight + pulled,
				mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
		// The refresh is armed only when pulled goes strictly beyond the height, and the arrow and
		// text change only when the state changes, not on every move.
		int state = pulled > mRefreshViewHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
		if (state != mRefreshState) {
			mRefreshState = state;
			mRefreshViewProgress.setVisibility(View.GONE);
			mRefreshViewImage.setVisibility(View.VISIBLE);
			if (state == RELEASE_TO_REFRESH) {
				// 箭头向上
				mRefreshViewImage.setRotation(180);
				mRefreshViewText.setText(R.string.pull_to_refresh_release_label);
			} else {
				mRefreshViewImage.setRotation(0);
				mRefreshViewText.setText(R.string.pull_to_refresh_pull_label);
			}
		}
	}

	private void prepareForRefresh() {
		mRefreshState = REFRESHING;
		mRefreshView.setPadding(mRefreshView.getPaddingLeft(), mRefreshOriginalTopPadding,
				mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
		mRefreshViewImage.setVisibility(View.GONE);
		mRefreshViewProgress.setVisibility(View.VISIBLE);
		mRefreshViewText.setText(R.string.pull_to_refresh_refreshing_label);
	}

	private void resetHeader() {
		// Called from init, from onRefreshComplete and when a pull goes back above its start; it
		// also turns the arrow back to 0 degrees.
		mRefreshState = TAP_TO_REFRESH;
		mRefreshView.setPadding(mRefreshView.getPaddingLeft(), mRefreshOriginalTopPadding - mRefreshViewHeight,
				mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
		mRefreshViewImage.setRotation(0);
		mRefreshViewImage.setVisibility(View.VISIBLE);
		mRefreshViewProgress.setVisibility(View.GONE);
		mRefreshViewText.setText(R.string.pull_to_refresh_pull_label);
	}

	/**
	 * 下拉刷新的回调
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}
}
