/*
 * Builds a centered notice dialog entirely in code, picking its title and message from the bean's
 * pay index, success flag and subject, and drawing its backgrounds from images loaded off the
 * classpath. Each constructor stores the context and bean, then runs initDescribe before init,
 * since init copies the title and message into its text views. The single confirm button hands
 * clicks and touches to listener objects built around this dialog.
 */
package com.unicom.wounipaysms.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.unicom.wounipaysms.bean.NoticeDialogBean;

import java.io.IOException;
import java.io.InputStream;

import unnamed.BitmapDrawables;
import unnamed.DialogClickListener;
import unnamed.DialogTouchListener;

public class NoticeDialog extends Dialog{

	private Context context;
	/**
	 * Set only by the three-argument constructor; stays null when the two-argument one is used.
	 */
	public NoticeDialogListener listener;
	private String title;
	private String message;
	private NoticeDialogBean bean;
	public NoticeDialog(Context context, NoticeDialogBean bean) {
		super(context, android.R.style.Theme_Dialog);
		this.context = context;
		this.bean = bean;
		// Must run before init, or init would place still-unset title and message fields into the
		// views.
		initDescribe();
		init();
	}

	public NoticeDialog(Context context, NoticeDialogBean bean, NoticeDialogListener listener) {
		super(context, android.R.style.Theme_Dialog);
		this.context = context;
		this.listener = listener;
		this.bean = bean;
		initDescribe();
		init();
	}

	private void init() {
		// Android requires window features to be requested before content is set, which happens at
		// the end of this method with setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		android.view.WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		this.getWindow().setAttributes(lp);
		this.getWindow().setBackgroundDrawable(BitmapDrawables.toNinePatchDrawable(getBitmapByResourceName("images/message_box_bg.9.png")));
		this.setCanceledOnTouchOutside(true);
		
		// Width is 80% of the screen width in pixels, e.g. 1080 px gives 864 px; the same params
		// object is shared by the outer and title layouts.
		LayoutParams paramsTop = new LayoutParams((int) (0.8F * dm.widthPixels),
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		LayoutParams paramsFP = new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout mainLinear = new LinearLayout(context);
		mainLinear.setLayoutParams(paramsTop);
		mainLinear.setGravity(Gravity.CENTER_HORIZONTAL);
		mainLinear.setOrientation(LinearLayout.VERTICAL);
		mainLinear.setPadding(20, 20, 20, 20);
		
		LinearLayout titleLinear = new LinearLayout(context);
		titleLinear.setLayoutParams(paramsTop);
		titleLinear.setPadding(0, 0, 0, 5);
		titleLinear.setGravity(Gravity.CENTER_HORIZONTAL);
		titleLinear.setOrientation(LinearLayout.HORIZONTAL);
		TextView titleText = new TextView(context);
		titleText.setText(title);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleText.setTextColor(Color.DKGRAY);
		titleLinear.addView(titleText);

		ImageView imageLine = new ImageView(context);
		imageLine.setLayoutParams(paramsFP);
		imageLine.setBackgroundDrawable(BitmapDrawables.bitmapToDrawable(getBitmapByResourceName("images/message_line_bg.png")));

		TextView text = new TextView(context);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		text.setLineSpacing(1.35F, 1.2F);
		text.setTextColor(Color.DKGRAY);
		text.setPadding(0, 10, 0, 5);
		text.setText(message);
		
		LinearLayout buttomLinear = new LinearLayout(context);
		buttomLinear.setLayoutParams(paramsFP);
		buttomLinear.setPadding(0, 10, 0, 10);
		buttomLinear.setOrientation(LinearLayout.HORIZONTAL);
		buttomLinear.setGravity(Gravity.CENTER);

		// Height is twice the title's text size in pixels, e.g. 18 sp at a scale of 2.0 is 36 px,
		// giving 72 px; weight 1 lets the button take the row's spare width.
		LayoutParams paramsButton = new LayoutParams((int) (0.8F * dm.widthPixels),
				(int) (2.0F * titleText.getTextSize()), 1.0F);
		paramsButton.gravity = Gravity.CENTER;
		Button button = new Button(this.context);
		button.setLayoutParams(paramsButton);
		button.setText("确认");
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setPadding(10, 10, 10, 10);
		button.setBackgroundDrawable(BitmapDrawables.toNinePatchDrawable(getBitmapByResourceName("images/message_btn_bg.9.png")));
		button.setTextColor(Color.WHITE);
		button.setOnClickListener(new DialogClickListener(this, 0));
		button.setOnTouchListener(new DialogTouchListener(this, null));
		buttomLinear.addView(button);

		mainLinear.addView(titleLinear);
		mainLinear.addView(imageLine);
		mainLinear.addView(text);
		mainLinear.addView(buttomLinear);
		// The views are added top to bottom in the order title row, divider image, message, button
		// row.
		setContentView(mainLinear);
	}
	
	private void initDescribe(){
		// Only indexes 0 and 3 set text; any other index leaves title and message null.
		switch(bean.getPayIndex()){
			// payment result
			case 0:{
				if(bean.getIsSuccess()==true){
					title = "支付成功";
					message = "您已经成功购买《"+bean.getSubject()+"》";
				}else{
					title = "支付失败";
					message = "您购买《"+bean.getSubject()+"》失败";
				}
				break;
			}
			// price query failed
			case 3:{
				title = "金额查询失败";
				message = "您购买的《"+bean.getSubject()+"》金额查询失败，请稍后再试";
				break;
			}
		}
	}
	
	public Bitmap getBitmapByResourceName(String paramString) {
		// A path without a leading slash is resolved relative to this class's package on the
		// classpath.
		InputStream is = this.getClass().getResourceAsStream(paramString);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try {
			// The stream is null when the resource is not found, so close only when one was
			// opened; a close failure is just printed and the decoded bitmap is still returned.
			if (is != null) is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
