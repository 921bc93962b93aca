/*
 * Collects a username and password, checks that both are non-empty, and logs in on a background
 * AsyncTask while a progress dialog is shown. On a positive state code with non-empty data, the
 * data is stored as the access token in MainApplication and user info is fetched. The user's uid
 * is saved to the "userid" shared preferences and their name becomes the app username. If the user
 * info or name is missing, the token and username are cleared again. onPostExecute shows a toast
 * with the outcome and closes the screen only on success.
 */
package cn.com.elrotor.bbs4android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.elrotor.bbs.api.VocApi;
import cn.com.elrotor.bbs.types.VocResponse;
import cn.com.elrotor.bbs.types.VocUser;
import cn.com.elrotor.bbs.utils.NotificationsUtil;
import cn.com.elrotor.bbs.utils.Preferences;

public class UserLoginActivity extends Activity {
	private final String TAG = UserLoginActivity.class.getSimpleName();
	
	Button btn_submit;
	Button btn_back;
	
	private EditText edit_username;
	private EditText edit_password;

	/**
	 * Shown in onPreExecute and dismissed in onPostExecute of the task.
	 */
	private ProgressDialog dialog;
	private MainApplication mainApp;
	private VocApi mApi;
	/**
	 * The last login response, written on the worker thread and read in onPostExecute to pick the
	 * error text. It stays null if the login call throws before returning.
	 */
	private VocResponse auth;
	private SharedPreferences sharedPreferences = null; 
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_login);
		
		mainApp = (MainApplication)getApplication();	
		mApi = mainApp.getApi();
		
		linkUiVar();
		bindListener();
		ensureUi();
	}
    
    private void linkUiVar(){
    	btn_submit = (Button)findViewById(R.id.toolbar_submit);
    	btn_back = (Button)findViewById(R.id.toolbar_back);
        
        edit_username = (EditText) findViewById(R.id.user_login_username);  
        edit_password = (EditText) findViewById(R.id.user_login_password);
    }

	private void bindListener() {		
		btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	UserLoginActivity.this.finish();
            }
        });
		
		btn_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submit();
            }
        });
		
		findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	submit();
            }
        }); 
		
		// Replaces this screen: it starts UserRegisterActivity and finishes itself, so pressing
		// back from registration skips the login page.
		findViewById(R.id.goto_register).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent();
            	intent.setClass(getBaseContext(), UserRegisterActivity.class);
            	UserLoginActivity.this.startActivity(intent);
            	UserLoginActivity.this.finish();
            }
        }); 
	}
	
	private void ensureUi() {
	}


    /**
     * Runs one login. onPreExecute shows the dialog on the UI thread, doInBackground calls the
     * API, and onPostExecute reports the result and dismisses the dialog.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
      
        //请求方法
        private int mAction;
        //请求中发生的异常
        private Exception mReason;


        //下面是构造方法，有一个请求方法ACTION的参数 
        public MyAsyncTask(int action) {
            mAction = action;
        }

        //执行请求方法之前首先打开一个提示框，即dialog
        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(UserLoginActivity.this, getString(R.string.dialog_title),
                    getString(R.string.dialog_message));
        }

        @Override

        protected Boolean doInBackground(Void... params) {
       	 boolean result = true;

            try

            { 
           	 
           	    // The fields are read from the EditTexts here, on the worker thread.
           	    String UserName = edit_username.getText().toString();	 
         	    String Password = edit_password.getText().toString();
           	 
                auth = mApi.login(UserName, Password,1);
	
                //登录成功后保存令牌并获取用户信息

                if(auth.getStateCode()>0 && !TextUtils.isEmpty(auth.getData())  )

                {

                   // Set before getUserinfo is called, and cleared again below if that lookup
                   // yields no name.
                   mainApp.setAccessToken(auth.getData()); 
               	   
                   VocUser user = mApi.getUserinfo();
                   
                   if(user != null) {
                       if(Preferences.DEBUG) Log.e("VocUser uid","userUID="+ user.getmUid());
                       
           		       // Stored under "uid" in a private preferences file; commit writes
           		       // synchronously, which is acceptable off the UI thread.
           		       sharedPreferences = getSharedPreferences("userid", MODE_PRIVATE);   		   
        		   
                 	   sharedPreferences.edit().putString("uid", user.getmUid().toString()).commit();// 保存用户uid
                   }
                   
                   // A user without a name counts as a failure, even though the uid may already
                   // have been saved above.
                   if(user != null && !TextUtils.isEmpty(user.getName())){
                	   Log.e("UserLoginActivity","login ok");
                	   mainApp.setUsername(user.getName());
                	   
                   }else{
                	   Log.e("UserLoginActivity","login fail");
                	   mainApp.setAccessToken(null);
                	   mainApp.setUsername(null);
                	   // Overrides any server message, so the toast reads "登录失败:登录发生错误".
                	   auth.setMessage("登录发生错误");
                       result = false;
                   }
                   
               } else {
                   result = false;
               }

            }

            catch(Exception e){
               // Kept so onPostExecute can fall back to it when auth carries no message.
               mReason = e;
               result = false;
            }
            return result;
        }
       @Override

       protected void onPostExecute(Boolean result) {

            if(result){
           	   NotificationsUtil.ToastMessage(getBaseContext(), "登录成功");
           	   UserLoginActivity.this.finish();
            }else{
           	 
	     		 // Prefers the message in auth. Only when auth is null or its message is empty is
	     		 // mReason used, and mReason is itself null when the API returned a plain failure.
	     		 if(auth != null && !TextUtils.isEmpty(auth.getMessage())) {
	                      //显示错误信息
	     			 NotificationsUtil.ToastMessage(getBaseContext(), "登录失败:" + auth.getMessage());
	                 }else
	                 	NotificationsUtil.ToastReasonForFailure(getBaseContext(), mReason);
              	 
           } 
           //处理完相关显示之后赶紧dismiss掉dailog,不要占用屏幕太久
           try {
				// Any exception from dismiss is swallowed, so it cannot crash the callback.
				dialog.dismiss();
			} catch (Exception e) {
			}  
       }

   }
    
    private void submit(){
    	String username = edit_username.getText().toString();
    	String password = edit_password.getText().toString();
    	
    	// Only emptiness is checked here; no length or format rules apply before sending.
    	if(TextUtils.isEmpty(username) || username.length() < 1){
    		NotificationsUtil.ToastMessage(getBaseContext(), "请输入用户名");
    	}else if(TextUtils.isEmpty(password) || password.length() < 1){
    		NotificationsUtil.ToastMessage(getBaseContext(), "请输入密码");
    	}else{
			// A fresh task is created on every submit, because an AsyncTask instance can run only
			// once.
			MyAsyncTask task = new MyAsyncTask(0);
			task.execute();
    	}
    }
}
