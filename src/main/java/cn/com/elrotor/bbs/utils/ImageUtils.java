/*
 * Shrinks an image file for upload and writes it as JPEG at quality 85. It reads only the bounds
 * first, then decodes at a power-of-two reduction, then scales to the exact size.
 */
package cn.com.elrotor.bbs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理
 */
public class ImageUtils {
	/** 上传图片的最大边长 */
	private static final int IMAGE_MAX_SIZE = 800;

	/**
	 * 把图片缩小到最大边长不超过 IMAGE_MAX_SIZE，存为 JPEG；输入输出可以是同一个文件
	 */
	public static void resampleImageAndSaveToNewLocation(String pathInput, String pathOutput)
			throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathInput, options);
		int max = Math.max(options.outWidth, options.outHeight);
		// A file that cannot be read as an image reports no usable bounds and is rejected here,
		// before any pixel decode.
		if (max <= 0) {
			throw new IOException("无法读入图片");
		}
		// 先按2的幂缩小读入，再缩放到准确大小
		int sampleSize = 1;
		// Doubles while half the sampled side still reaches 800. For a 3000 px side, 3000/2=1500
		// passes and 3000/4=750 fails, so sampleSize ends at 2 and the 1500 px bitmap is scaled
		// down to 800.
		while (max / (sampleSize * 2) >= IMAGE_MAX_SIZE) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bmp = BitmapFactory.decodeFile(pathInput, options);
		if (bmp == null) {
			throw new IOException("无法读入图片");
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		if (Math.max(w, h) > IMAGE_MAX_SIZE) {
			float scale = (float) IMAGE_MAX_SIZE / Math.max(w, h);
			bmp = Bitmap.createScaledBitmap(bmp, Math.round(w * scale), Math.round(h * scale), true);
		}
		FileOutputStream out = new FileOutputStream(pathOutput);
		try {
			bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
		} finally {
			out.close();
		}
	}
}
