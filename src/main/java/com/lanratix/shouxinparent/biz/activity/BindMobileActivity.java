/*
 * Lets the user bind a mobile number by requesting an SMS code and then submitting the number with
 * that code. The number is prefilled from the launching intent. Requesting a code disables the
 * button and starts a once-a-second countdown driven by handler and runnable, which share
 * recLength. A failed request ends that countdown early. On a successful submit, the Profile
 * received under EXTRA_DATA gets the new number and is written to the cache and to App. The
 * activity then finishes with RESULT_OK, carrying the number as the result intent's data URI.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.bean.Result;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.biz.api.Profile;
import com.lanratix.shouxinparent.biz.view.TitleView;

import java.util.HashMap;
import java.util.Map;

public class BindMobileActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Intent extra key for the Profile the caller passes in; the successful submit writes into
	 * that same object and caches it.
	 */
	public static final String EXTRA_DATA = "extar_data_user";
	/**
	 * Endpoint the confirm step posts the mobile and verifycode fields to.
	 */
	public static final String UPDATE_AVATAR = "http://www.schoolapp.example/mapi/setUserInfo";
	private TitleView mTitleBar;
	
	private EditText mEdt_Mobile;
	private EditText mEdt_IdentifyCode;
	private Button mBtn_GetIdentifyCode;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * Must be non-null before a submit succeeds, because the success path writes mobile into it
	 * and reads uid from it.
	 */
	private Profile mProfile;
	
    private int recLength = 120;//倒计时长120秒
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_mobile);
		// Order matters: the views must be looked up before setListener and initView touch them.
		findViewById();
		setListener();
		initView();
		initData();
	}
	
	@Override
	protected void onDestroy() {
		// Removes any pending tick so the self-rescheduling runnable stops touching the button
		// once the activity is destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	
	private void findViewById(){
		mTitleBar = (TitleView)findViewById(R.id.mTitleBar);
		mEdt_Mobile = (EditText)findViewById(R.id.mEdt_Mobile);
		mEdt_IdentifyCode = (EditText)findViewById(R.id.mEdt_IdentifyCode);
		mBtn_GetIdentifyCode = (Button)findViewById(R.id.mBtn_GetIdentifyCode);
		
	}
	
	private void setListener(){
		mBtn_GetIdentifyCode.setOnClickListener(this);

		mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left, new TitleView.OnButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				// 返回之前页面
				
				Uri p_mobile = Uri.parse(mEdt_Mobile.getText().toString());
				
				// Back still returns the number currently typed, as the data URI, alongside
				// RESULT_CANCELED.
				Intent data = new Intent(null,p_mobile);
				setResult(RESULT_CANCELED, data);
				finish();
			}
		});
		
		mTitleBar.setRightButton("确认", new TitleView.OnButtonClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mEdt_Mobile!= null &&
						mEdt_IdentifyCode!= null)
				{
					// Spaces are stripped before validation, so "138 0013 8000" is checked as
					// "13800138000".
					final String strMobile = mEdt_Mobile.getText().toString().replace(" ", "").trim();
					String strSMSCode = mEdt_IdentifyCode.getText().toString().replace(" ", "").trim();
					if(TextUtils.isEmpty(strMobile) || !verifyMobile(strMobile))
					{
						Toast.makeText(BindMobileActivity.this, getString(R.string.activity_open_register_0403_toast_mobile_invalid), Toast.LENGTH_LONG).show();
					}
					else
					{
						// Only emptiness is checked here; whether the code is correct is decided
						// by the server.
						if(TextUtils.isEmpty(strSMSCode))
						{
							Toast.makeText(BindMobileActivity.this, "请输入动态码!", Toast.LENGTH_LONG).show();
						}
						else{
							
							// No arguments are passed; the task reads both fields again on its
							// background thread.
							new UpdateUserInfoTask().execute();
						}
					}
				}
			}
		});
		
	}
	
	private void initView(){

		
		// TitleBar
		mTitleBar.setTitle("绑定手机");
		mTitleBar.setTitleColor(getResources().getColor(R.color.orange3));
		mTitleBar.setTitleSize(22);
		mTitleBar.setRightButtonTextColor(getResources().getColor(R.color.orange3));
		mTitleBar.setRightButtonTextSize(20);
	}
	
	private void initData(){
		Bundle p_bundle = new Bundle();
		// Returns null when the caller did not put a Profile under EXTRA_DATA.
		mProfile = (Profile) getIntent().getSerializableExtra(EXTRA_DATA);
		
		Intent p_intent = getIntent();
		// getExtras returns null when the launching intent has no extras, so callers must supply
		// at least one; a missing "para_Mobile" key just leaves the field empty.
		Bundle bundle = p_intent.getExtras();
		mEdt_Mobile.setText(bundle.getString("para_Mobile"));
		// Selecting the prefilled number lets the first keystroke replace it.
		mEdt_Mobile.selectAll();
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		
		case R.id.mBtn_GetIdentifyCode:
			if(mEdt_Mobile!= null &&
			mEdt_IdentifyCode!= null)
			{
				final String strMobile = mEdt_Mobile.getText().toString().replace(" ", "").trim();
				if(TextUtils.isEmpty(strMobile) || !verifyMobile(strMobile))
				{
					Toast.makeText(this, getString(R.string.activity_open_register_0403_toast_mobile_invalid), Toast.LENGTH_LONG).show();
				}
				else
				{
					// The first tick runs after one second and the runnable reschedules itself
					// from then on. Disabling the button keeps a second tap from starting a second
					// chain of callbacks.
					handler.postDelayed(runnable, 1000);//每秒执行一次runnable.
			        mBtn_GetIdentifyCode.setEnabled(false);
			        
					
					
					//获取动态码
					new GetSMSVerifyCodeTask().execute();
				}
			}
		break;
		
		}
	}
	
	//mobile字段是否为有效的手机号。
		public static boolean verifyMobile(String mobile) {
			// Requires exactly 11 digits, because matches tests the whole string: a leading 1,
			// then one of 3, 4, 5, 7 or 8. For example "13800138000" passes and "12800138000"
			// fails.
			String telRegex = "[1][34578]\\d{9}";
			if (TextUtils.isEmpty(mobile))
				return false;
			else
				return mobile.matches(telRegex);
		}	
	
		private Handler handler= new Handler();
		/**
		 * Each tick schedules the next one before decrementing, then shows the new count on the
		 * button. Starting from 120, the first tick shows 119. The 121st tick brings the count to
		 * -1, which cancels the pending tick, re-enables the button and resets the count to 120.
		 */
		private Runnable runnable=new Runnable() {
		         @Override
		         public void run() {
		             handler.postDelayed(this, 1000);
		             recLength--;
		             mBtn_GetIdentifyCode.setText(getString(R.string.activity_open_register_0403_button_get_verify_code_timer,String.valueOf(recLength)));
		             if(recLength <0){
		                 // Cancels the postDelayed made at the start of this same run, which ends
		                 // the chain.
		                 handler.removeCallbacks(runnable);
		                 mBtn_GetIdentifyCode.setEnabled(true);
		                 mBtn_GetIdentifyCode.setText("获取动态码");
		                 recLength = 120;
		             }
		         }
		     };
	
	
	
	//Toast
	protected void showToast(final String msg) {
		// Null or empty messages are skipped without showing anything.
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	// 显示加载对话框.
		public void showProcessDialog(int id) {
			final String message = getString(id);
			showProcessDialog(message);
		}

		/**
		 * 显示进度对话框.
		 */
		public void showProcessDialog(String message) {
			// A dialog that is still showing is dismissed before the field is overwritten, so it
			// is not left on screen with no reference to close it.
			if(mProgressDialog != null && mProgressDialog.isShowing()) {
				if(mProgressDialog.getWindow() != null) {
					mProgressDialog.dismiss();
				}
				
			}
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(message);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
		
		/**
		 * 关闭进度对话框.
		 */
		public void dismissProcessDialog() {
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			if(mProgressDialog.getWindow() != null) {
				   try 
				   { 
					   mProgressDialog.dismiss(); 
				   } catch (Exception e) 
				   { 
					   e.printStackTrace(); 
				   }
			}
		}
		    // The field is cleared even when nothing was showing, so the next showProcessDialog
		    // starts from a fresh dialog.
		    mProgressDialog = null;
		}
	
	
	
	/**
	 * Asks the server to text a code to the number currently in the field. On failure it undoes
	 * the countdown that onClick started.
	 */
	public class GetSMSVerifyCodeTask extends AsyncTask<String, Void, Result> {

    	
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		
    	}
    	

    	@Override
    	protected Result doInBackground(final String... params) {
    		final Map<String, String> data = new HashMap<String, String>();

    		data.put("mobile", mEdt_Mobile.getText().toString().replace(" ", "").trim());
    		// The result is checked for null below, so a missing result and a non-zero errno are
    		// both handled as failure.
    		final Result result = HttpClient.postForm("http://www.schoolapp.example/mapi/getSMSVerifyCode", data, Result.class, DefaultHttpErrorHandler.INSTANCE);
    		
    		
    		return result;
    	}

    	@Override
    	protected void onPostExecute(Result result) {
    		super.onPostExecute(result);
    		
    		if(result!= null && result.errno == 0)
    		{
    				//提示发送成功
    				Toast.makeText(BindMobileActivity.this, "动态码发送成功!", Toast.LENGTH_LONG).show();
    		}
    		else
    		{
    				// Same reset as the end of the countdown, so the user can ask for a new code
    				// right away.
    				handler.removeCallbacks(runnable);
    				mBtn_GetIdentifyCode.setEnabled(true);
    				mBtn_GetIdentifyCode.setText("获取动态码");
    				recLength = 120;
    				Toast.makeText(BindMobileActivity.this, "动态码发送失败!", Toast.LENGTH_LONG).show();
    		}
    	}
    	
    }
    
    
    /**
     * Posts the number and code. On success it updates the profile, both caches and the activity
     * result; otherwise it shows the server's error text.
     */
    private class UpdateUserInfoTask extends AsyncTask<String, Void, UpdateUserResult> {

    	private boolean isCancel = false;
    	
    	@Override
    	protected void onPreExecute() {
    		
    	}

    	@Override
    	protected void onCancelled() {
    	}

    	@Override
    	protected UpdateUserResult doInBackground(final String... params) {
    		final Map<String, String> data = new HashMap<String, String>();

    		data.put("mobile", mEdt_Mobile.getText().toString().replace(" ", "").trim());
    		data.put("verifycode", mEdt_IdentifyCode.getText().toString().replace(" ", "").trim());
    		final UpdateUserResult result = HttpClient.postForm(UPDATE_AVATAR, data, UpdateUserResult.class, DefaultHttpErrorHandler.INSTANCE);
    		
    		return result;
    	}

    	@Override
    	protected void onPostExecute(final UpdateUserResult result) {
    		
    		// Dismisses only when a dialog is showing, then clears the field.
    		dismissProcessDialog();
    		if(result!= null && result.errno == 0)
    		{
    				// Re-reads the field, so the stored number is what was posted only if the
    				// field was not edited during the request.
    				mProfile.mobile = mEdt_Mobile.getText().toString().replace(" ", "").trim();
    				
    				//更新缓存
    				ManageSelfAPI p_manageselfapi = ManageSelfAPI.getInstance();
    				// The cache entry is keyed by the profile's uid converted to a string.
    				p_manageselfapi.saveProfileCache(String.valueOf(mProfile.uid), mProfile);
    				App.getInstance().mProfile = mProfile;
    				Uri p_mobile = Uri.parse(mProfile.mobile);
    				
    				Intent data = new Intent(null,p_mobile);
    				setResult(RESULT_OK, data);
    				// finish only schedules the activity to close, so the toast on the next line
    				// still runs.
    				finish();
    				
    				showToast("更新成功！");
    		}
    		else
    		{
    				// Despite its name, this holds the server's error text, or "未知" when no result
    				// came back.
    				String errno = result!= null? result.error : "未知";
    				Toast.makeText(BindMobileActivity.this, "绑定失败：" + errno, Toast.LENGTH_LONG).show();
    		}
    	}

    }

    /**
     * Adds the error text that the failure branch shows to the user.
     */
    private class UpdateUserResult extends Result {
    	private String error;
    }
	
}
