/*
 * Holds what one view in a list row should show. The three data constructors store an Integer
 * resource id, a String or a Spanned in the same Object field, so a binder must check its type.
 * The tag, the async flag and the click listener are set afterwards through setters.
 */
package cn.com.elrotor.bbs.widget;

import android.text.Spanned;
import android.view.View;

/**
 * 列表行中一个视图的绑定参数：视图ID、显示的内容（文字、图片资源或 Spanned）、是否可见、
 * 视图的 Tag、是否按 Tag 中的地址异步载入图片、点击事件。
 */
public class CListViewParam {
	/** 视图ID */
	private int mId;
	/** 内容：String、Integer（图片资源ID）或 Spanned */
	private Object mDate;
	/** 是否可见 */
	private boolean mVisibility = true;
	/** 视图的 Tag，异步图片时为图片地址 */
	private Object mItemTag = null;
	/** 是否按 Tag 异步载入图片 */
	private boolean mImgAsync = false;
	/** 视图自己的点击事件 */
	private View.OnClickListener mOnclickListener = null;

	public CListViewParam(int id, int drawable) {
		this(id, drawable, true);
	}

	public CListViewParam(int id, int drawable, boolean visibility) {
		mId = id;
		// Boxed so that getDate can hand back one Object type for all three kinds of content.
		mDate = Integer.valueOf(drawable);
		mVisibility = visibility;
	}

	public CListViewParam(int id, String text) {
		this(id, text, true);
	}

	public CListViewParam(int id, String text, boolean visibility) {
		mId = id;
		mDate = text;
		mVisibility = visibility;
	}

	/**
	 * Takes no visibility argument, so the field keeps its default of true.
	 */
	public CListViewParam(int id, Spanned text) {
		mId = id;
		mDate = text;
	}

	public int getId() {
		return mId;
	}

	public Object getDate() {
		return mDate;
	}

	public boolean getVisibility() {
		return mVisibility;
	}

	public Object getItemTag() {
		return mItemTag;
	}

	public void setItemTag(Object tag) {
		mItemTag = tag;
	}

	public boolean isImgAsync() {
		return mImgAsync;
	}

	public void setImgAsync(boolean imgAsync) {
		mImgAsync = imgAsync;
	}

	public View.OnClickListener getOnclickLinstener() {
		return mOnclickListener;
	}

	public void setOnclickLinstener(View.OnClickListener listener) {
		mOnclickListener = listener;
	}
}
