/*
 * Builds list rows from lists of CListViewParam, where each param names a view ID plus the value,
 * tag, click listener and visibility to apply to it. getView inflates a row once per position
 * through newView, which picks the header, footer or load-more layout by position. Each param is
 * bound with bindView, and the row is cached in mViews. setData and notifyDataSetChanged clear
 * that cache, but notifyDataSetChanged keeps the row whose child-forum panel is open.
 */
package cn.com.elrotor.bbs.widget;

import android.content.Context;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elrotor.bbs.utils.AsyncUpdateImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通用列表适配器：每行由布局和一组 CListViewParam 生成，每个参数绑定行中的一个视图。
 * 可选的表头（第一行）、表尾（最后一行）和“查看更多”行（表尾之前的最后一行）各用自己的布局。
 * 每行的视图按位置生成一次并保留，行的 Tag 为其位置（Integer）。
 */
public class CListViewAdapter extends BaseAdapter {
	private final String TAG = "CListViewAdapter";
	private LayoutInflater mInflater;
	/** 普通行的布局 */
	private int mResource;
	/** 表头、表尾、查看更多行的布局，0 为没有 */
	private int mHeaderResource = 0;
	private int mFooterResource = 0;
	private int mGetMoreResource = 0;
	/** 每行的参数 */
	private ArrayList<ArrayList<CListViewParam>> mData = new ArrayList<ArrayList<CListViewParam>>();
	/** 普通行的点击事件 */
	private View.OnClickListener mOnclickListener = null;
	/** 查看更多行的点击事件 */
	private View.OnClickListener mGetMoreClickListener = null;
	/** 已生成的行视图，按位置保存 */
	private HashMap<Integer, View> mViews = new HashMap<Integer, View>();
	/** 为真时，参数全部隐藏的空白行不可见，点击没有反应 */
	public boolean ItemViewEmptyInvisible = false;
	/** 子版块展开的行位置，-1 为没有 */
	public int isOpenChildForumTag = -1;
	/** 行中子版块面板的视图ID，0 为没有 */
	public int mChildForumResource = 0;

	public CListViewAdapter(Context context, int resource) {
		mResource = resource;
		setContext(context);
	}

	/**
	 * 设定生成行视图所用的上下文
	 */
	public void setContext(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Replacing the data drops every cached row, including an open child-forum row, because the
	 * positions now refer to new items.
	 */
	public void setData(ArrayList<ArrayList<CListViewParam>> data) {
		mData = data;
		mViews.clear();
	}

	public void setHeaderResource(int resource) {
		mHeaderResource = resource;
	}

	public void setFooterResource(int resource) {
		mFooterResource = resource;
	}

	public void setGetMoreResource(int resource) {
		mGetMoreResource = resource;
	}

	public void setOnclickLinstener(View.OnClickListener listener) {
		mOnclickListener = listener;
	}

	public void setGetMoreClickListener(View.OnClickListener listener) {
		mGetMoreClickListener = listener;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 行视图按位置保留，不交给列表回收
	 */
	@Override
	public int getItemViewType(int position) {
		// Rows are never recycled, so getView ignores convertView and each position keeps its own
		// view until the cache is cleared.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		if (isHeader(position) || isFooter(position)) {
			return false;
		}
		// Header and footer rows never take clicks, and while blank rows are hidden a blank row is
		// disabled too.
		return !(ItemViewEmptyInvisible && isEmptyRow(mData.get(position)));
	}

	/**
	 * 数据变化时重新生成各行，展开着子版块的行保留原视图，面板保持展开
	 */
	@Override
	public void notifyDataSetChanged() {
		// When no panel is open the key is -1, the lookup returns null, and nothing is kept.
		View openView = mViews.get(isOpenChildForumTag);
		mViews.clear();
		if (openView != null) {
			mViews.put(isOpenChildForumTag, openView);
		}
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mViews.get(position);
		if (view == null) {
			view = newView(position, parent);
			mViews.put(position, view);
		}
		return view;
	}

	private boolean isHeader(int position) {
		return mHeaderResource != 0 && position == 0;
	}

	private boolean isFooter(int position) {
		// The footer is the last data row, so the data list has to hold an entry for it, just as
		// the header uses row 0.
		return mFooterResource != 0 && position == mData.size() - 1;
	}

	private boolean isGetMore(int position) {
		// With a footer, load-more is the row before it: for 10 rows with a footer, row 9 is the
		// footer and row 8 is load-more; a row that is also the header is excluded.
		int last = mData.size() - 1;
		if (mFooterResource != 0) {
			last--;
		}
		return mGetMoreResource != 0 && position == last && !isHeader(position);
	}

	/**
	 * 参数全部隐藏的行是空白行
	 */
	private boolean isEmptyRow(ArrayList<CListViewParam> params) {
		for (CListViewParam p : params) {
			if (p.getVisibility()) {
				return false;
			}
		}
		// A row with no params does not count as blank, so an empty param list never hides a row.
		return !params.isEmpty();
	}

	private View newView(int position, ViewGroup parent) {
		int resource = mResource;
		if (isHeader(position)) {
			resource = mHeaderResource;
		} else if (isFooter(position)) {
			resource = mFooterResource;
		} else if (isGetMore(position)) {
			resource = mGetMoreResource;
		}
		View view = mInflater.inflate(resource, parent, false);
		// The Integer position tag lets the single shared row click listener tell which row was
		// clicked.
		view.setTag(Integer.valueOf(position));

		ArrayList<CListViewParam> params = mData.get(position);
		// Blank is decided once per row, so bindView can keep hidden child views' space instead of
		// collapsing them.
		boolean empty = ItemViewEmptyInvisible && isEmptyRow(params);
		for (CListViewParam p : params) {
			View v = view.findViewById(p.getId());
			if (v != null) {
				bindView(v, p, empty);
			}
		}
		// 子版块面板只在展开的那一行显示
		if (mChildForumResource != 0 && position != isOpenChildForumTag) {
			View child = view.findViewById(mChildForumResource);
			if (child != null) {
				child.setVisibility(View.GONE);
			}
		}

		if (empty) {
			// 空白行只占位置：不可见，也不响应点击
			view.setVisibility(View.INVISIBLE);
		} else if (isGetMore(position)) {
			if (mGetMoreClickListener != null) {
				view.setOnClickListener(mGetMoreClickListener);
			}
		} else if (!isHeader(position) && !isFooter(position)) {
			if (mOnclickListener != null) {
				view.setOnClickListener(mOnclickListener);
			}
		}
		return view;
	}

	private void bindView(View v, CListViewParam p, boolean empty) {
		Object date = p.getDate();
		// An Integer value is a drawable resource: the image for an ImageView, the background for
		// a TextView or any other view.
		if (v instanceof ImageView) {
			ImageView iv = (ImageView) v;
			if (date instanceof Integer) {
				iv.setImageResource((Integer) date);
			} else if (date instanceof String && isAdv((String) date)) {
				// 广告：adv=<图片>advhttp=<链接>，显示图片，链接存入 Tag
				String adv = (String) date;
				// For a value like "adv=p.jpgadvhttp=x", i is 9, so the picture path is "p.jpg"
				// and the tag gets "x", the text after the 8-character marker.
				int i = adv.indexOf("advhttp=");
				new AsyncUpdateImageView(v.getContext(), iv, "150x150", adv.substring(4, i), false, false, false);
				iv.setTag(adv.substring(i + 8));
			}
		} else if (v instanceof TextView) {
			TextView tv = (TextView) v;
			if (date instanceof Spanned) {
				// 内容中的图片等可点击
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				tv.setText((Spanned) date);
			} else if (date instanceof String) {
				tv.setText((String) date);
			} else if (date instanceof Integer) {
				tv.setBackgroundResource((Integer) date);
			}
		} else if (date instanceof Integer) {
			v.setBackgroundResource((Integer) date);
		}

		if (p.getItemTag() != null) {
			v.setTag(p.getItemTag());
			// When the param asks for async loading, its tag is used as the image path and fetched
			// at 150x150 without caching.
			if (p.isImgAsync() && v instanceof ImageView) {
				new AsyncUpdateImageView(v.getContext(), (ImageView) v, "150x150", p.getItemTag().toString(), false, false, false);
			}
		}
		if (p.getOnclickLinstener() != null) {
			v.setOnClickListener(p.getOnclickLinstener());
		}
		if (p.getVisibility()) {
			v.setVisibility(View.VISIBLE);
		} else {
			// 空白行的视图保留位置，使空白行与普通行等高
			v.setVisibility(empty ? View.INVISIBLE : View.GONE);
		}
	}

	private static boolean isAdv(String date) {
		// Requiring advhttp= at index 4 or later keeps substring(4, i) in bindView from getting an
		// end before its start.
		return date.startsWith("adv=") && date.indexOf("advhttp=") >= 4;
	}
}
