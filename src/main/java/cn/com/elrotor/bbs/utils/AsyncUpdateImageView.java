/*
 * Loads one image off the UI thread and puts it into an ImageView. The constructor turns a bare
 * path into a sized image-server URL and starts an ImageTask. doInBackground reads the cache file
 * or downloads the bytes and may save them. onPostExecute then sets the bitmap as the view's
 * background or image on the UI thread. Each instance handles one load.
 */
package cn.com.elrotor.bbs.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台载入网络图片（如用户头像），完成后显示在 ImageView 中；载入失败时保留原图。
 * 图片路径向图片服务器按指定尺寸（如 "80x80"）请求，完整的 http 地址直接请求。
 */
public class AsyncUpdateImageView {
	private final String TAG = "AsyncUpdateImageView";
	/** 图片服务器按尺寸输出图片的地址 */
	private static final String IMG_URL = "http://img.forum.example/x/";
	private Context mContext;
	private ImageView mImageView;
	private boolean mBackground;
	private boolean mCache;

	/**
	 * @param context 所在的活动，结束后不再更新；列表行的图片传入列表的上下文
	 * @param imageView 显示图片的视图
	 * @param size 图片尺寸，如 "80x80"
	 * @param url 图片路径或地址
	 * @param noimg 无图模式：不载入，保留原图
	 * @param background 图片设为视图背景，否则设为视图的图片
	 * @param cache 图片保存在缓存目录，下次从缓存读取（清除缓存时删除）
	 */
	public AsyncUpdateImageView(Context context, ImageView imageView, String size, String url,
			boolean noimg, boolean background, boolean cache) {
		mContext = context;
		mImageView = imageView;
		mBackground = background;
		mCache = cache;
		if (!noimg && !TextUtils.isEmpty(url)) {
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				// For example, size "80x80" and path "a/b.jpg" give the base address followed by
				// 80x80/auto/a/b.jpg.
				url = IMG_URL + size + "/auto/" + url;
			}
			// The thread-pool executor lets many list images load at once instead of queueing on
			// AsyncTask's serial default executor.
			new ImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
	}

	private class ImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			String url = params[0];
			// The cache file is named after the hex hash of the full URL, so the same size and
			// path map to the same file on later runs.
			File file = new File(mContext.getCacheDir(), "img_" + Integer.toHexString(url.hashCode()));
			if (mCache && file.exists()) {
				Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
				// A cached file that no longer decodes falls through to a fresh download, and that
				// download then overwrites the file.
				if (bmp != null) {
					return bmp;
				}
			}
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				// A non-200 reply or any exception returns null, and onPostExecute then leaves the
				// view's current image in place.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				InputStream in = conn.getInputStream();
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						bytes.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				byte[] data = bytes.toByteArray();
				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				// Bytes are written to the cache only after they decode, so a download that does
				// not decode is not cached.
				if (bmp != null && mCache) {
					FileOutputStream out = new FileOutputStream(file);
					try {
						out.write(data);
					} finally {
						out.close();
					}
				}
				return bmp;
			} catch (Exception e) {
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The update is skipped when the context is a finishing Activity; a context that is
			// not an Activity is always updated.
			if (result == null || (mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
				return;
			}
			if (mBackground) {
				mImageView.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), result));
			} else {
				mImageView.setImageBitmap(result);
			}
		}
	}
}
