/*
 * Validates a username, password and email on the device, then registers on a background AsyncTask
 * behind a progress dialog. The agreement checkbox's listener enables or disables both submit
 * buttons as it changes. On a positive state code with non-empty data, the returned token is
 * stored and user info is fetched. A missing name rolls back both the token and the username. The
 * result is shown as a toast, and the screen closes only on success.
 */
package cn.com.elrotor.bbs4android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.com.elrotor.bbs.api.VocApi;
import cn.com.elrotor.bbs.types.VocResponse;
import cn.com.elrotor.bbs.types.VocUser;
import cn.com.elrotor.bbs.utils.NotificationsUtil;
import cn.com.elrotor.bbs.utils.StringFormatters;

import java.io.UnsupportedEncodingException;

public class UserRegisterActivity extends Activity {
	private final String TAG = UserRegisterActivity.class.getSimpleName();
	
	Button btn_submit;
	Button btn_back;
	private EditText edit_username;
	private EditText edit_password;
	private EditText edit_email;
	private CheckBox ckAgree;

	private ProgressDialog dialog;
	private MainApplication mainApp;
	private VocApi mApi;
	/**
	 * The last register response, read in onPostExecute for the error text; it stays null if
	 * registration throws.
	 */
	private VocResponse auth;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_register);
		
		mainApp = (MainApplication)getApplication();	
		mApi = mainApp.getApi();
		
		linkUiVar();
		bindListener();
		ensureUi();
	}
    
    private void linkUiVar(){
    	edit_username = (EditText)findViewById(R.id.user_register_username);
    	edit_password = (EditText)findViewById(R.id.user_register_password);
    	edit_email = (EditText)findViewById(R.id.user_register_email);
    	btn_submit = (Button)findViewById(R.id.toolbar_submit);
    	btn_back = (Button)findViewById(R.id.toolbar_back);	
    	ckAgree = (CheckBox)findViewById(R.id.user_register_agree);
    }
    
    private void bindListener() {
    	btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	UserRegisterActivity.this.finish();
            }
        }); 
    	
		btn_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	submit();
            }
        });
		
		findViewById(R.id.register_submit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	submit();
            }
        });
		
		// Reacts only to changes, so the buttons' starting enabled state comes from the layout.
		ckAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					findViewById(R.id.register_submit).setEnabled(true);
					btn_submit.setEnabled(true);
				}else{
					findViewById(R.id.register_submit).setEnabled(false);
					btn_submit.setEnabled(false);
				}
			}			
		});
	}

	private void ensureUi() {    
    }
	
    /**
     * Same lifecycle as the login task: dialog in onPreExecute, API calls on the worker thread,
     * toast and dismiss in onPostExecute.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
       private int mAction;
       private Exception mReason;

       public MyAsyncTask(int action) {
           mAction = action;
       }

       @Override
       protected void onPreExecute() {
           dialog = ProgressDialog.show(UserRegisterActivity.this, getString(R.string.dialog_title),
                   getString(R.string.dialog_message));
       }

       @Override
       protected Boolean doInBackground(Void... params) {
           boolean result = true;

           try
           {
          	    String userName = edit_username.getText().toString();	 
          		String password = edit_password.getText().toString();
          		String email = edit_email.getText().toString();
          		// The token comes back directly in the response data, so no separate login step
          		// follows.
          		auth = mApi.register(userName,password,email);
                //注册成功后保存令牌并获取用户信息
                if(auth.getStateCode()>0 && !TextUtils.isEmpty(auth.getData()) )  
                {
                   mainApp.setAccessToken(auth.getData()); 
                   
                   VocUser user = mApi.getUserinfo();
                   
                   // Without user info or a name, the token and username are cleared so the app
                   // never keeps a token with no username.
                   if(user != null && !TextUtils.isEmpty(user.getName())){
                	   mainApp.setUsername(user.getName());
                   }else{
                	   mainApp.setAccessToken(null);
                	   mainApp.setUsername(null);
                	   // Overrides any server text, so the toast reads "注册失败:注册发生错误".
                	   auth.setMessage("注册发生错误");
                       result = false;
                   }
               } else {
                   result = false;
               }
           }
           catch(Exception e){
              mReason = e;
              result = false;
           }
           return result;
       }
       
       @Override
       protected void onPostExecute(Boolean result) {
            if(result){
           	   NotificationsUtil.ToastMessage(getBaseContext(), "注册成功");
           	   UserRegisterActivity.this.finish();
            }else{     		 
	     		 // Falls back to mReason only when auth is null or has no message; mReason is null
	     		 // for plain API failures.
	     		 if(auth != null && !TextUtils.isEmpty(auth.getMessage())) {
	                 NotificationsUtil.ToastMessage(getBaseContext(), "注册失败:" + auth.getMessage());
	             }else
	                 NotificationsUtil.ToastReasonForFailure(getBaseContext(), mReason);
           } 
           //处理完相关显示之后赶紧dismiss掉dailog,不要占用屏幕太久
           try {
				// Exceptions from dismiss are ignored so the callback cannot crash.
				dialog.dismiss();
			} catch (Exception e) {
			}  
       }
    }
   
    private void submit(){
    	String username = edit_username.getText().toString();
    	String password = edit_password.getText().toString();
    	String email = edit_email.getText().toString();
    	
    	try {
			// Username length is counted in GB2312 bytes, where a Chinese character takes two. For
			// example, "ab中文x" is 3 + 4 = 7 bytes and passes the 5 to 15 range, while two Chinese
			// characters give 4 and fail. If the charset is unavailable, the catch below only
			// prints the trace, with no toast and no task.
			if(TextUtils.isEmpty(username) || username.getBytes("gb2312").length < 5 || username.getBytes("gb2312").length > 15){
				NotificationsUtil.ToastMessage(getBaseContext(), "用户名长度在5-15个字符");
			}else if(TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 16){
				NotificationsUtil.ToastMessage(getBaseContext(), "密码长度在6-16个字符");
			}else if(TextUtils.isEmpty(email.trim()) || !StringFormatters.validEmail(email.trim())){
				NotificationsUtil.ToastMessage(getBaseContext(), "请输入合法的email");
			}else{
				MyAsyncTask task = new MyAsyncTask(0);
				task.execute();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    }
}
