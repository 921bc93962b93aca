/*
 * Shows one forum topic, chosen by the "intent_extra_tid" extra, as a list of floors driven by a
 * LouListView bound to a single ListView. onCreate gets the application, its API and its ad
 * config. linkUiVar then finds the views and sets up the ad banner, bindListener attaches the
 * click handlers, and ensureUi applies the full-screen preference and loads the all-floors view.
 * Both segment buttons switch modes on the same all_llv instance, while setBtnDisable tracks which
 * segment is selected. A page-jump dialog, a reply flow that falls back to a login prompt, and a
 * jump to the last page after a reply finish the screen.
 */
package cn.com.elrotor.bbs4android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elrotor.bbs.api.VocApi;
import cn.com.elrotor.bbs.types.VocAdvs;
import cn.com.elrotor.bbs.types.VocAdvsData;
import cn.com.elrotor.bbs.utils.LouListView;
import cn.com.elrotor.bbs.utils.NotificationsUtil;
import cn.com.elrotor.bbs.utils.StringFormatters;

import com.bumptech.glide.Glide;

public class TopicViewActivity extends Activity {
	private final String TAG = TopicViewActivity.class.getSimpleName();

    Button btn_allItem;
    Button btn_lzItem;
    Button btn_favTopic;
    Button btn_shareTopic;
    ListView listview_Show;
    ListView mLouItems_listview;
    ListView mLzItems_listview;
    LinearLayout segmentView;
    ImageView imgFavstate;
    Button btn_back;
    Button btn_reply;
    ImageButton btn_fullScreen;
    TextView text_pages;
    EditText textPages;
    LouListView all_llv;
    LouListView lz_llv;
    Button btn_Disable;
    boolean isFaved = false;
    /**
     * Built on the first tap of the page indicator and reused afterwards, so the EditText held in
     * textPages keeps its last input between openings.
     */
    Dialog pagesDialog;
    /**
     * Stays 0 when the launching intent lacks the tid extra; it is passed to the LouListView and
     * to reply intents.
     */
    private int mTid;
    /**
     * Set from the "fullscreen" preference in ensureUi.
     */
    boolean isAutoFullScreen = false;
    /**
     * Starts false, so the first toFullScreen call hides the banners.
     */
    boolean isFullScreen = false;

	Context baseContext;
    
    private VocAdvs mVocAdvs;
    LinearLayout mAdvLayout;
    ImageView mAdvImage;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.topic_view);
		
		if(getIntent().hasExtra("intent_extra_tid"))
			mTid = getIntent().getIntExtra("intent_extra_tid",0);
		
		baseContext = this;
		// mApp and mApi must be set before linkUiVar and ensureUi, because both read through them.
		mApp = (MainApplication) getApplication();
		mApi = ((MainApplication) getApplication()).getApi();
		
        // Must be assigned before linkUiVar, whose ad loop reads mVocAdvs.
        mVocAdvs = mApp.getVocAdvs();
		
		// Order matters: views must be found before listeners bind to them, and ensureUi needs
		// btn_fullScreen and the list view.
		linkUiVar();
		bindListener();
		ensureUi();
	}
    
    private void linkUiVar(){
    	btn_allItem = (Button) findViewById(R.id.topic_btn_all);
    	btn_lzItem = (Button) findViewById(R.id.topic_btn_lz);
    	btn_favTopic = (Button) findViewById(R.id.topic_btn_fav);
    	btn_shareTopic = (Button) findViewById(R.id.topic_btn_share);
        mLouItems_listview = (ListView) findViewById(R.id.LouItems_listview);
    	segmentView = (LinearLayout) findViewById(R.id.btn_Segment);
        imgFavstate= (ImageView)findViewById(R.id.topic_img_Favstate);
        btn_back = (Button) findViewById(R.id.toolbar_back);
        btn_reply = (Button) findViewById(R.id.toolbar_reply);
        text_pages = (TextView)findViewById(R.id.base_thread_view_page);
        btn_fullScreen = (ImageButton)findViewById(R.id.base_thread_view_fullScreen);
        mAdvLayout = (LinearLayout)findViewById(R.id.Adv_layout);
        mAdvImage  = (ImageView)findViewById(R.id.Adv_image);
        
        // 设定广告块
        if (mVocAdvs != null && mAdvImage != null && mVocAdvs.getData() != null){
        	for(int i = 0 ; i < mVocAdvs.getData().size() ; i++){
         		VocAdvsData advsData = mVocAdvs.getData().get(i);
         		// Only entries of type "6" are shown. If several match, each reloads the same
         		// image view and overwrites its tag, so the last match is the one displayed and
         		// opened.
         		if (advsData.getType().equals("6")){
         			mAdvLayout.setVisibility(View.VISIBLE);
         			Glide.with(getApplicationContext()).load(advsData.getPic()).placeholder(null).into(mAdvImage);
         			// The target URL rides on the view tag, so the listener reads it back at click
         			// time rather than capturing the loop variable.
         			mAdvImage.setTag(advsData.getUrl());            				
         			mAdvImage.setOnClickListener(new android.view.View.OnClickListener()
         			{
         				@Override
         				public void onClick(View view) {
         					String url = (String)view.getTag();
         					Intent intent = new Intent(TopicViewActivity.this, SysWebActivity.class);
         		     		Bundle bundle = new Bundle();  
         		     		bundle.putString("url", url); 
         		     		intent.putExtras(bundle); 
         		     		TopicViewActivity.this.startActivity(intent);
         				}    		
         			});
         		}
         	}
        }
    }

    /**
     * 回帖成功后，更新列表界面
     */
    @Override
	protected void onResume() {
    	super.onResume();

    	// A non-empty "reply_success" preference marks a posted reply. It is cleared first, so the
    	// jump fires once per reply. all_llv already exists here because onCreate runs before
    	// onResume.
    	if(!TextUtils.isEmpty(mApp.getPreference("reply_success")) ){
    		mApp.setPreference("reply_success", "");
    		gotoLast();
    	}
	}

	private void bindListener() {  
		btn_allItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
    			showAllItem();
            }
        });
		
		btn_lzItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	showLZItem();
            }
        });
		
		btn_shareTopic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
		
		btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	TopicViewActivity.this.finish();
            }
        });
		
		
		btn_reply.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { 	
            	// A floor number of 0 means no quoted-floor prefix.
            	doReply(0);
            }
        });
		
		btn_fullScreen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	toFullScreen();
            }
        });
		
		text_pages.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {  
            	 BuildEditDialog(TopicViewActivity.this);
            }
        });
	}
    
	/**
	 * When logged in, starts TopicPostEditActivity in reply mode with the tid. A nonzero lou adds
	 * a prefix extra built from the floor number, e.g. lou 5 gives "5楼" followed by a closing
	 * quote and a newline. Otherwise it shows a dialog whose positive button opens
	 * UserLoginActivity without finishing this screen, so returning lands back here.
	 */
	public void doReply(int lou)
	{

		if (mApi.loggedin()) {
			Intent intent = new Intent();
			intent.setClass(baseContext, TopicPostEditActivity.class);
			intent.putExtra("intent_extra_tid", mTid);
			intent.putExtra("intent_extra_edittype", "isReplyTopic");
            if (lou!=0) {
                intent.putExtra("intent_extra_extra", lou + "楼”\n");
            }
            baseContext.startActivity(intent);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请先登录");
			builder.setMessage("登陆华声论坛，才能回复帖子");
			builder.setPositiveButton("登录", 
					   new DialogInterface.OnClickListener()
					   { 
					       public void onClick(DialogInterface dialog, int which) 
					       { 
					    	   Intent intent = new Intent();
					    	   intent.setClass(TopicViewActivity.this, UserLoginActivity.class);
					    	   TopicViewActivity.this.startActivity(intent);
					       } 
					   });
			builder.setNegativeButton("取消",  
				    new DialogInterface.OnClickListener()
				    {  
				          public void onClick(DialogInterface dialog, int which) 
				          {  
				              dialog.dismiss();
				          }
				    });
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}  
	
    /**
     * 弹出页面跳转的对话框
     * @param context
     * @return
     */
    private Dialog BuildEditDialog(Context context) {
    	// The dialog and its view are created only once; later calls just show the cached
    	// instance.
    	if (pagesDialog == null)
    	{
    		LayoutInflater factory = LayoutInflater.from(this);
    		
    		final View baseedit = factory.inflate(R.layout.thread_skip_pages, null);
    		AlertDialog.Builder builder = new AlertDialog.Builder(context);  
    		builder.setTitle("输入页数");
    		builder.setView(baseedit); 
    		// textPages is read by the positive handler at click time, so it must point at this
    		// inflated view.
    		textPages=(EditText)baseedit.findViewById(R.id.thread_skip_pages);
    		
    		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() { 
    			public void onClick(DialogInterface dialog, int which) { 
    				String pageText=textPages.getText().toString();
    				// Empty input only shows a toast. Any other text goes through
    				// StringFormatters.str2int before updatePages, so that helper decides what
    				// page non-numeric input requests.
    				if(TextUtils.isEmpty(pageText))
    				{
    					NotificationsUtil.ToastMessage(getBaseContext(), "页数不能为空");
    				}
    				else
    				{
    					// Page jumps always target all_llv, whichever mode it currently shows.
    					all_llv.updatePages(StringFormatters.str2int(textPages.getText().toString()));
    				}
    			}
    		});
    		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
    			public void onClick(DialogInterface dialog, int whichButton) {
    			} }); 
    		pagesDialog = builder.create();
    	} 
    	pagesDialog.show();
    	

    	return pagesDialog; 
    } 
    
    private void ensureUi(){
    	String fullScreen=mApp.getPreference("fullscreen");
    	// Any non-empty stored value turns on automatic full screen; only the empty string or null
    	// keeps it off.
    	isAutoFullScreen = !TextUtils.isEmpty(fullScreen);
    	if(isAutoFullScreen)
    		toFullScreen();
    	// The first showAllItem creates all_llv, so it must run before anything calls gotoLast or
    	// updatePages.
    	showAllItem();
    }

    /**
     * Toggles on isFullScreen. From normal view it hides the tips and secondary banners, gives the
     * bottom bar the tran50 background and shows the unfull icon; from full screen it reverses
     * each step. The views are looked up on every call.
     */
    private void toFullScreen(){
    	RelativeLayout tips_banner = (RelativeLayout) findViewById(R.id.tips_banner);
    	LinearLayout sec_banner =(LinearLayout)findViewById(R.id.sec_banner);
    	LinearLayout bottom_banner = (LinearLayout) findViewById(R.id.bottom_banner);
		
		if(isFullScreen){
			tips_banner.setVisibility(View.VISIBLE);
			sec_banner.setVisibility(View.VISIBLE);
			bottom_banner.setBackgroundResource(R.drawable.btm_bar_bg_tran75);
			btn_fullScreen.setImageResource(R.drawable.tool_bar_full);
			isFullScreen = false;
		}else{
			tips_banner.setVisibility(View.GONE);
			sec_banner.setVisibility(View.GONE);
			bottom_banner.setBackgroundResource(R.drawable.btm_bar_bg_tran50);
			btn_fullScreen.setImageResource(R.drawable.tool_bar_unfull);
			isFullScreen = true;
		}
    }

    /**
     * The first call creates all_llv on the shared list view with mode 0; later calls only switch
     * its type, so one LouListView serves both segments.
     */
    private void showAllItem(){
    	setBtnDisable(btn_allItem);
		if(all_llv == null)
			all_llv = new LouListView(mLouItems_listview,this,0,mTid);
		else
			all_llv.updateType(0);
    }    
    private void showLZItem(){
    	// Mirrors showAllItem for the other segment. If no view exists yet it creates one with 3;
    	// otherwise it switches the existing one to type 1.
    	setBtnDisable(btn_lzItem);
		if(all_llv == null)
			all_llv = new LouListView(mLouItems_listview,this,3,mTid);
		else
			all_llv.updateType(1);
    }
    
    private void gotoLast(){
    	// Depends on all_llv, which ensureUi creates during onCreate.
    	all_llv.gotoLastPages();
    }

    /**
     * Restores the previously selected button to black text with a white shadow and enables it
     * again. It then styles the new one white on black and disables it, so the current segment
     * cannot be tapped again. On the first call btn_Disable is null and only the new button is
     * styled.
     */
    private void setBtnDisable(Button toDisable){
		if(btn_Disable != null){
			btn_Disable.setTextColor(Color.rgb(0, 0, 0));
			btn_Disable.setShadowLayer(0.1f, 0, 1, Color.rgb(255, 255, 255));
			btn_Disable.setEnabled(true);
		}
		btn_Disable = toDisable;
		btn_Disable.setTextColor(Color.rgb(255, 255, 255));
		btn_Disable.setShadowLayer(0.1f, 0, 1, Color.rgb(0, 0, 0));
		btn_Disable.setEnabled(false);    	
    }
    
    /**
     * Assigned in onCreate; null before that.
     */
    public MainApplication mApp;
    private VocApi mApi;
}
