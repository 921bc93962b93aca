/*
 * Supplies drawables for Html image tags, choosing a source from the tag's src. Forum emoticon
 * paths map to bundled drawable resources. In no-image mode other images become a fixed logo;
 * otherwise a placeholder is returned at once and an AsyncTask fills it from the network. When the
 * download finishes on the UI thread, the task resizes the placeholder, swaps in the loaded image
 * and invalidates the container view so the text is redrawn.
 */
package cn.com.elrotor.bbs.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;

import cn.com.elrotor.bbs4android.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class URLImageParser implements Html.ImageGetter {
	Context context;
	View container;
	/**
	 * Longest side, in pixels, that downloaded images are scaled to.
	 */
	int max_width=300;
	/**
	 * When true, non-emoticon images show the logo instead of being downloaded.
	 */
	boolean noimg;
	public URLImageParser(View t, Context c,boolean noimg) {
		this.context = c;
		this.container=t;
		this.noimg=noimg;
	}
	
	public URLImageParser(View t, Context c) {
		this(t,c,false);

	}

	public Drawable getDrawable(String source) {
		Drawable drawable=null;
			Pattern p = Pattern.compile("bundle://newem(\\d+)\\.(\\d+)\\.gif");
			Matcher m = p.matcher(source);
			if (m.find()) {
				MatchResult mr = m.toMatchResult();
				String id1=mr.group(1);
				String id2=mr.group(2);
				String resName="newem"+id1+"_"+id2;
				int resourceId = context.getResources().getIdentifier(resName,"drawable", context.getPackageName());
				// getIdentifier returns 0 when no such drawable exists, so an empty BitmapDrawable
				// is used instead.
				if (resourceId>0) {
					drawable = context.getResources().getDrawable(resourceId);
					drawable.setBounds(0, 0, 25, 25);
				} else {
					drawable = new BitmapDrawable();
				}
			}else if (noimg) {
				drawable=context.getResources().getDrawable(R.drawable.logo_bg);
				drawable.setBounds(0, 0, 50, 50);
			}else {
				URLDrawable urlDrawable = new URLDrawable();
				ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask(
						urlDrawable);
				// Reserve a square area now, since the text is laid out before the download
				// completes.
				urlDrawable.setBounds(0, 0, max_width, max_width);
				asyncTask.execute("http://img.forum.example/x/150x150/auto/" + source);
				drawable = urlDrawable;
			}
		return drawable;
	}

	


	public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
		URLDrawable urlDrawable;

		public ImageGetterAsyncTask(URLDrawable d) {
			this.urlDrawable = d;
		}

		@Override
		protected Drawable doInBackground(String... params) {
			String source = params[0];
			return fetchDrawable(source);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			if (result != null) {
				int w=result.getIntrinsicWidth();
				int h=result.getIntrinsicHeight();
				// Fit the longer side to max_width keeping the aspect ratio, e.g. 600x400 becomes
				// 300x200 and 150x600 becomes 75x300; smaller images are enlarged the same way.
				if (w>h) {
					h=max_width*h/w;
					w=max_width;
				}else {
					w=max_width*w/h;
					h=max_width;
				}
				
				urlDrawable.setBounds(0,0,w,h);
				// change the reference of the current drawable to the result
				// from the HTTP call
				urlDrawable.drawable = result;

				// redraw the image by invalidating the container
				URLImageParser.this.container.invalidate();
			}
		}

		/***
		 * Get the Drawable from URL
		 */
		public Drawable fetchDrawable(String urlString) {
			// Any failure in fetching, decoding or sizing yields null, so onPostExecute keeps the
			// placeholder.
			Drawable drawable = null;
			try {
				InputStream in = fetch(urlString);
				drawable = Drawable.createFromStream(in, "src");
				in.close();
				int w=drawable.getIntrinsicWidth();
				int h=drawable.getIntrinsicHeight();
				if (w>h) {
					h=max_width*h/w;
					w=max_width;
				}else {
					w=max_width*w/h;
					h=max_width;
				}
				drawable.setBounds(0, 0, w, h);
			} catch (Exception e) {
				drawable = null;
			}
			return drawable;
		}

		private InputStream fetch(String urlString)
				throws MalformedURLException, IOException {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(urlString);
			HttpResponse response = httpClient.execute(request);
			return response.getEntity().getContent();
		}
	}
}
