/*
 * Builds a payment confirmation dialog entirely in code, with no XML layout. init sizes the window
 * from the screen and then stacks a header (logos, title, cancel button), a centre block (item,
 * fee, verification code), a service phone row and a confirm button, each block's height taken as
 * a share of the window height. Images come from classpath resources through
 * getBitmapByResourceName. The cancel and confirm buttons hand touch and click handling to the
 * DialogButtonTouchListener and DialogButtonClickListener helpers with codes 0 and 1, the same
 * codes setBackgroudDrawable uses to pick the cancel and confirm images. The Back key reports
 * cancellation to an optional SecondConfirmListener.
 */
package com.unicom.wounipaysms.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import unnamed.BitmapDrawables;
import unnamed.OrderInfo;
import unnamed.DialogButtonClickListener;
import unnamed.DialogButtonTouchListener;

public class SecondConfirmSMSDialog extends Dialog {

	/**
	 * mContext and bean must be assigned before init runs, because init reads both while it builds
	 * the views.
	 */
	public SecondConfirmSMSDialog(Context context,OrderInfo bean) {
		super(context);
		mContext = context;
		this.bean = bean;
		init();
	}

	/**
	 * requestWindowFeature has to come before the setContentView call at the end of init; Android
	 * rejects feature requests once content has been added.
	 */
	private void init(){
		//去掉标题
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

//		先得知屏幕大小
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// The width is 80% of the shorter screen side, so the size is the same in portrait and
		// landscape. On a 1080x1920 screen this gives 864 px, and the height is 95% of that, 820
		// px.
		if(dm.widthPixels > dm.heightPixels ){
			p.width = (int)(dm.heightPixels*0.8f);
		}else{
			p.width = (int)(dm.widthPixels*0.8f);

		}
	    p.height = (int)(p.width*0.95f);
        p.gravity = Gravity.CENTER;
        getWindow().setAttributes(p);    //设置生效
        // 0xffffff has zero alpha, so the window background is transparent and only mainLl's
        // nine-patch background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0xffffff));
        //点击对话框外部不关闭
        setCanceledOnTouchOutside(false);


        //根布局
        LayoutParams mainLlLp = new LinearLayout.LayoutParams(p.width,LayoutParams.WRAP_CONTENT);
        LinearLayout mainLl = new LinearLayout(mContext);
        mainLl.setLayoutParams(mainLlLp);
        mainLl.setGravity(Gravity.CENTER_HORIZONTAL);
        mainLl.setOrientation(LinearLayout.VERTICAL);
        mainLl.setBackgroundDrawable(BitmapDrawables.toNinePatchDrawable(getBitmapByResourceName("images/main_bg.9.png")));

        // Sizes in this dialog are raw pixels, not dp, so this rule is 2 px tall on every screen
        // density.
        LayoutParams headerLineParams = new LayoutParams(p.width,2);
		LinearLayout headerLine = new LinearLayout(mContext);
		headerLine.setLayoutParams(headerLineParams);
		headerLine.setBackgroundColor(0xffDDDDDD);

        //分割线
		LayoutParams lineParams = new LayoutParams((int)(p.width*0.93),1);
		// Line1 and Line2 share lineParams, so both separators are 93% of the dialog width and 1
		// px tall.
		LinearLayout Line1 = new LinearLayout(mContext);
		Line1.setLayoutParams(lineParams);
		Line1.setPadding(10, 0, 10, 0);
		Line1.setBackgroundColor(0xffDDDDDD);
		LinearLayout Line2 = new LinearLayout(mContext);
		Line2.setLayoutParams(lineParams);
		Line2.setPadding(10, 0, 10, 0);
		Line2.setBackgroundColor(0xffDDDDDD);

        // Block heights are counted in 35ths of p.height: header 6, centre 14, phone row 6 and
        // button row 9, which add up to 35. With p.height 820 they are 140, 328, 140 and 210 px,
        // and the separators add 4 px on top.
        LayoutParams topLlLp = new LinearLayout.LayoutParams(p.width,(int)(p.height*6/35.0f));
        LinearLayout topLl = new LinearLayout(mContext);
        topLl.setLayoutParams(topLlLp);
        topLl.setGravity(Gravity.CENTER_VERTICAL);
        topLl.setOrientation(LinearLayout.HORIZONTAL);

        ImageView unicomLogoImg = new ImageView(mContext);
        unicomLogoImg.setBackgroundDrawable(BitmapDrawables.bitmapToDrawable(getBitmapByResourceName("images/unicom.png")));
        // Header sizes are fractions of the header width. With 864 px, the Unicom logo is 129x86
        // px with a 17 px left margin.
        LayoutParams unicom_logoLp = new LayoutParams((int)(topLlLp.width*0.15d),(int)(topLlLp.width*0.1d));
        unicom_logoLp.leftMargin = (int)(topLlLp.width*0.02d);
        unicomLogoImg.setLayoutParams(unicom_logoLp);
        topLl.addView(unicomLogoImg);

        ImageView woReaderLogoImg = new ImageView(mContext);
        woReaderLogoImg.setBackgroundDrawable(BitmapDrawables.bitmapToDrawable(getBitmapByResourceName("images/woreader.png")));
        LayoutParams woReader_logoLp = new LayoutParams((int)(topLlLp.width*0.1d),(int)(topLlLp.width*0.1d));
        woReader_logoLp.leftMargin = (int)(topLlLp.width*0.01d);
        woReaderLogoImg.setLayoutParams(woReader_logoLp);
        topLl.addView(woReaderLogoImg);

        TextView title = new TextView(mContext);
        // Across the header row, the logos (0.15, 0.1), the margins (0.02, 0.01, 0.05), the title
        // (0.52) and the cancel button (0.1) add up to 0.95 of the width.
        LayoutParams title_Lp = new LayoutParams((int)(topLlLp.width*0.52d),LayoutParams.WRAP_CONTENT);
        title_Lp.leftMargin = (int)(topLlLp.width*0.05d);
        title.setLayoutParams(title_Lp);
        title.setText("沃阅读统一支付");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        topLl.addView(title);

        Button cancel = new Button(mContext);
        cancel.setBackgroundDrawable(BitmapDrawables.bitmapToDrawable(getBitmapByResourceName("images/cancel.png")));
        LayoutParams cancelLp = new LayoutParams((int)(topLlLp.width*0.1d),(int)(topLlLp.width*0.1d));
        cancel.setLayoutParams(cancelLp);
        topLl.addView(cancel);


        LayoutParams centerLlLp = new LinearLayout.LayoutParams(p.width,(int)(p.height*14/35.0f));
        LinearLayout centerLl = new LinearLayout(mContext);
        centerLl.setPadding((int)(p.width*0.05d), 0, (int)(p.width*0.05d), 0);
        centerLl.setLayoutParams(centerLlLp);
        centerLl.setGravity(Gravity.CENTER_VERTICAL);
        centerLl.setOrientation(LinearLayout.VERTICAL);

        // commodityTvlp is also given to feeLl, so the item line and the fee row each get 31% of
        // the centre height, and the verification row below gets 40%.
        android.widget.LinearLayout.LayoutParams commodityTvlp = new android.widget.LinearLayout.LayoutParams(centerLlLp.width,(int)(centerLlLp.height*0.31));
        LinearLayout feeLl = new LinearLayout(mContext);
        feeLl.setLayoutParams(commodityTvlp);
        feeLl.setGravity(Gravity.CENTER_VERTICAL);
        feeLl.setOrientation(LinearLayout.HORIZONTAL);
        TextView commodityTv = new TextView(mContext);
        commodityTv.setText("您将购买："+bean.getItemDesc());
        commodityTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        commodityTv.setGravity(Gravity.CENTER_VERTICAL);
        commodityTv.setLayoutParams(commodityTvlp);
        commodityTv.setTextColor(Color.BLACK);
        centerLl.addView(commodityTv);

		TextView paymentCharge = new TextView(mContext);

		String paymentText = "<font color=#ff000000>支付话费：</font>";
		// Html.fromHtml lets one TextView show the label in black and the fee from bean in red.
		paymentText = paymentText + "<font color=#ff0000>"+bean.getFee()+"</font></font>";
		paymentCharge.setText(Html.fromHtml(paymentText));
		paymentCharge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		LayoutParams payTextParams = new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		paymentCharge.setLayoutParams(payTextParams);

		feeLl.addView(paymentCharge);

		TextView _sms_Charge = new TextView(mContext);
		_sms_Charge.setText("（不含短信费）");
		_sms_Charge.setTextColor(0xff999999);
		_sms_Charge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		// The note shares payTextParams with the fee text, so both wrap their content side by side
		// in feeLl.
		_sms_Charge.setLayoutParams(payTextParams);
		feeLl.addView(_sms_Charge);

		centerLl.addView(feeLl);

		LayoutParams fl_Lp = new LinearLayout.LayoutParams(centerLlLp.width,(int)(centerLlLp.height*0.4d));
		LinearLayout etLl = new LinearLayout(mContext);
        etLl.setGravity(Gravity.CENTER_VERTICAL);
        etLl.setOrientation(LinearLayout.HORIZONTAL);
        etLl.setLayoutParams(fl_Lp);

        LayoutParams et_tv_Lp = new LayoutParams(LayoutParams.WRAP_CONTENT,(int)(centerLlLp.height*0.25));

        TextView verifyCodeTv = new TextView(mContext);
        verifyCodeTv.setText("验 证 码：");
        verifyCodeTv.setGravity(Gravity.CENTER_VERTICAL);
        verifyCodeTv.setTextColor(Color.BLACK);
        verifyCodeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        verifyCodeTv.setLayoutParams(et_tv_Lp);
        etLl.addView(verifyCodeTv);

        final EditText verifyCodeEt = new EditText(mContext);
        verifyCodeEt.setGravity(Gravity.CENTER_VERTICAL);
        verifyCodeEt.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        verifyCodeEt.setLayoutParams(et_tv_Lp);
		verifyCodeEt.setBackgroundDrawable(BitmapDrawables.toNinePatchDrawable(getBitmapByResourceName("images/verify_et.9.png")));
		verifyCodeEt.setPadding(15, 0, 15, 0);
        // This replaces et_tv_Lp set two lines earlier, so the field ends up 150 px wide with
        // wrapped height instead of 25% of the centre height.
        verifyCodeEt.setLayoutParams(new LinearLayout.LayoutParams(150, LayoutParams.WRAP_CONTENT));
		// With verify type "2" the field is editable, empty and focused so the user can type the
		// code. Any other value, null included, shows bean.getVerifyCode() in a disabled field.
		if(TextUtils.equals("2", bean.getVerifyType())){
			verifyCodeEt.setEnabled(true);
			verifyCodeEt.setText("");
			verifyCodeEt.requestFocus();
		}else{
			verifyCodeEt.setEnabled(false);
			verifyCodeEt.setText(bean.getVerifyCode());
		}
        etLl.addView(verifyCodeEt);

        centerLl.addView(etLl);

        LayoutParams bottomLlLp = new LinearLayout.LayoutParams(p.width,(int)(p.height*6/35.0f));
        LinearLayout bottomLl = new LinearLayout(mContext);
        bottomLl.setLayoutParams(bottomLlLp);
        bottomLl.setGravity(Gravity.CENTER_VERTICAL);
        bottomLl.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams bottom_tv_Lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        TextView kefuphone = new TextView(mContext);
        kefuphone.setPadding((int)(p.width*0.05d), 0, (int)(p.width*0.01d), 0);
        kefuphone.setLayoutParams(bottom_tv_Lp);
        kefuphone.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        kefuphone.setText("客服电话：");
        kefuphone.setTextColor(Color.BLACK);
        bottomLl.addView(kefuphone);
        TextView iphonetext = new TextView(mContext);
        iphonetext.setLayoutParams(bottom_tv_Lp);
        iphonetext.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        iphonetext.setText(bean.getServicePhone());
        bottomLl.addView(iphonetext);

        LayoutParams buttomBtLp = new LinearLayout.LayoutParams(p.width,(int)(p.height*9/35.0f));
        LinearLayout buttomBtn = new LinearLayout(mContext) ;
        buttomBtn.setLayoutParams(buttomBtLp);
        buttomBtn.setGravity(Gravity.CENTER);
        Button btn_ok = new Button(mContext);
        // The confirm button takes 80% of the row width and 65% of its height, which is 691x136 px
        // for an 864x210 row.
        LayoutParams btnLp = new android.widget.LinearLayout.LayoutParams((int)(buttomBtLp.width*0.8),(int)(buttomBtLp.height*0.65));
        btn_ok.setText("确认话费支付");
        btn_ok.setTextColor(Color.WHITE);
        btn_ok.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        btn_ok.setLayoutParams(btnLp);
		btn_ok.setBackgroundDrawable(BitmapDrawables.toNinePatchDrawable(getBitmapByResourceName("images/confirm_bt.9.png")));
        buttomBtn.addView(btn_ok);

        // The order of addView calls sets the top-to-bottom order on screen, with each separator
        // placed after the block it closes.
        mainLl.addView(topLl);
		mainLl.addView(headerLine);
        mainLl.addView(centerLl);
		mainLl.addView(Line1);
        mainLl.addView(bottomLl);
		mainLl.addView(Line2);
        mainLl.addView(buttomBtn);
        this.setContentView(mainLl, mainLlLp);
        // Both buttons get this dialog and their 0 or 1 code; the click listeners also receive
        // verifyCodeEt.
        cancel.setOnTouchListener(new DialogButtonTouchListener(this, 0));
        cancel.setOnClickListener(new DialogButtonClickListener(this, 0, verifyCodeEt));

        btn_ok.setOnTouchListener(new DialogButtonTouchListener(this, 1));
        btn_ok.setOnClickListener(new DialogButtonClickListener(this, 1, verifyCodeEt));

	}

	/**
	 * Switches a button between its normal and pressed images. touchType 0 uses the plain cancel
	 * bitmaps and 1 the confirm nine-patches; any other value leaves d null, which clears the
	 * background.
	 */
	public final void setBackgroudDrawable(View view,int touchType, boolean isClick){
		Drawable d = null;
		if(touchType == 0){
			if(isClick){
				d = BitmapDrawables.bitmapToDrawable(getBitmapByResourceName("images/cancel_on.png"));
			}else{
				d = BitmapDrawables.bitmapToDrawable(getBitmapByResourceName("images/cancel.png"));
			}
		}else if(1 == touchType){
			if(isClick){
				d = BitmapDrawables.toNinePatchDrawable(getBitmapByResourceName("images/confirm_bt_on.9.png"));
			}else{
				d = BitmapDrawables.toNinePatchDrawable(getBitmapByResourceName("images/confirm_bt.9.png"));
			}
		}
		view.setBackgroundDrawable(d);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// For Back, the listener (if set) gets cancel() before the dialog is dismissed, and the
		// event is still passed to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(secondConfirmListener != null){
				secondConfirmListener.cancel();
			}
			this.dismiss();
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * The path is resolved relative to this class's package because it has no leading slash. If
	 * the resource is missing, the stream is null, decodeStream returns null, and that null bitmap
	 * is returned to the caller.
	 */
	protected Bitmap getBitmapByResourceName(String string){
		InputStream is = getClass().getResourceAsStream(string);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try {
			if (is != null) is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/*运营商确认框*/
	public interface SecondConfirmListener{
		/**
		 * cancel is called from dispatchKeyEvent when Back is pressed; confirm receives a
		 * verification code string.
		 */
		public void cancel();
		public void confirm(String verifyCode);
	}
	private Context mContext;
	private OrderInfo bean;
	/**
	 * Public and possibly null; dispatchKeyEvent checks for null before using it.
	 */
	public SecondConfirmListener secondConfirmListener;
	public void setSecondConfirmListener(SecondConfirmListener secondConfirmListener){
		this.secondConfirmListener = secondConfirmListener;
	}
}
