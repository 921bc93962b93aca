/*
 * Placeholder drawable that draws nothing until its public drawable field is assigned, then hands
 * each draw call to that drawable.
 */
package cn.com.elrotor.bbs.utils;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * URLImageParser 先交出的占位图：图片下载完成后填入 drawable，重绘时画出
 */
public class URLDrawable extends BitmapDrawable {
	/** 下载得到的图片，为空时不画 */
	public Drawable drawable;

	@Override
	public void draw(Canvas canvas) {
		if (drawable != null) {
			drawable.draw(canvas);
		}
	}
}
