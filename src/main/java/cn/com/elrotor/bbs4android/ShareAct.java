/*
 * Posts a status to Sina Weibo through the SDK's StatusesAPI, either as text alone or together
 * with an image file. onCreate reads the text, the nophoto flag and the image path from the intent
 * extras. It restores the OAuth2 token from the "setting" preferences, and when the flag is true
 * it previews the image. Tapping the send button chooses upload or update from that same flag.
 * Every SDK callback shows its toast through runOnUiThread, which moves the toast onto the UI
 * thread from whatever thread calls the listener.
 */
package cn.com.elrotor.bbs4android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class ShareAct extends Activity implements View.OnClickListener {
	private Button btn;
	Bitmap bitmap = null;
	private EditText share_info;
	String status;
	boolean noPhoto;
	String urlShareString;
	private Button share_back;
	private Oauth2AccessToken access_token;
	private String shareUrl;
	private SharedPreferences pre;
	private String cacheDir;
	String albumPath = null;
	ImageView iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xinlangshare);
		share_info = (EditText) findViewById(R.id.share_info);
		// getExtras returns null when the intent carries no extras, and getString would then
		// throw, so the launcher must supply a bundle.
		Bundle bundle = this.getIntent().getExtras();
		status = bundle.getString("status");
		noPhoto = bundle.getBoolean("nophoto");
		albumPath = bundle.getString("albumpath");

		share_info.setText(status);

		pre = getSharedPreferences("setting", Context.MODE_PRIVATE);
		// If the preferences are missing, the token is empty and the expiry string is "0", so the
		// API object is still built but holds no stored credentials.
		access_token = new Oauth2AccessToken(pre.getString("token", ""),
				pre.getString("expires_in", "0"));
		cacheDir = Environment.getExternalStorageDirectory() + "";
		iv = (ImageView) findViewById(R.id.image_info);
		// When nophoto is true, the file at albumpath is decoded and shown. bitmap is always null
		// at this point in onCreate, so the inner check always decodes. decodeFile returns null
		// for an unreadable path, which leaves the ImageView empty.
		if(noPhoto){
			if(bitmap == null){
				bitmap = BitmapFactory
						.decodeFile(albumPath, null);
			}
			iv.setImageBitmap(bitmap);
		}
		btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(this);
		share_back = (Button) findViewById(R.id.share_back);
		share_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// One listener serves both buttons, and the view id tells them apart.
		switch (v.getId()) {
		case R.id.share_back:
			finish();
			break;
		case R.id.btn:
			StatusesAPI api = new StatusesAPI(access_token);
			// The flag that showed the preview also chooses upload with the image path. The text
			// is read from the edit box, so any edits the user made to the prefilled status are
			// what gets posted.
			if (noPhoto) {
				Log.e("ShareAct", noPhoto + "图片分享");
				api.upload(share_info.getText().toString(), albumPath, " ", " ",
						new RequestListener() {

							@Override
							public void onIOException(final IOException e) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(ShareAct.this, e.getMessage(), Toast.LENGTH_SHORT).show();
									}
								});
								
							}

							@Override
							public void onError(final WeiboException e) {
								// Every WeiboException is shown to the user with its message,
								// which also goes to the log.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(ShareAct.this,
												e.getMessage(), Toast.LENGTH_SHORT).show();
										Log.e("ShareAct shareError photo", e.getMessage());
									}
								});

							}

							@Override
							public void onComplete(String response) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(ShareAct.this, "分享成功",
												Toast.LENGTH_SHORT).show();
									}
								});
							}
						});

			} else {
				Log.e("ShareAct", noPhoto + "文字分享");
				// After the text, this request passes the two fixed strings shown, spaces
				// included.
				api.update(share_info.getText().toString(), " 0.0", "0.0 ",
						new RequestListener() {

							@Override
							public void onIOException(final IOException e) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(ShareAct.this, e.getMessage(), Toast.LENGTH_SHORT).show();
									}
								});
							}

							@Override
							public void onError(final WeiboException e) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(ShareAct.this,
												e.getMessage(), Toast.LENGTH_SHORT).show();
										Log.e("ShareAct shareError word", e.getMessage());
									}
								});

							}

							@Override
							public void onComplete(String response) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(ShareAct.this, "分享成功",
												Toast.LENGTH_SHORT).show();
									}
								});
							}

						});
			}
			break;
		}

	}

}
