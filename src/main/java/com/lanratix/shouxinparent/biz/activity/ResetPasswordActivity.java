/*
 * Resets an account password by phone: the user requests an SMS code for a mobile number, then
 * sends that code, a request id and a new password to the server. The get-code button runs a
 * background GET whose reply supplies the request id stored in smsReturnID, and it starts a
 * 120-second countdown on the button through a Handler. The reset button checks the fields in
 * order and only posts the form in a second background task once smsReturnID is set, finishing the
 * activity on success.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.api.Profile;
import com.lanratix.shouxinparent.biz.view.TitleView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ResetPasswordActivity extends Activity implements View.OnClickListener {
	public static final String EXTRA_DATA="extar_data_user";
	private InputMethodManager imm = null;
	
	private TitleView mTitleBar;
	private EditText mEdt_Mobile;
	private EditText mEdt_IdentifyCode;
	private Button mBtn_GetIdentifyCode;
	private EditText mEdt_Password;
	private EditText mEdt_Password2;
	private Button mBtn_Reset;
	private Profile mProfile;
	private ProgressDialog mProgressDialog;
	private String smsReturnID;
	/**
	 * Seconds left in the countdown shown on the get-code button; run by runnable and put back to
	 * 120 when it ends.
	 */
	private int recLength = 120;  
	private Handler handler = new Handler();  


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		// Views must be bound before setListener and initData use them, so this order matters.
		findViewById();
		setListener();
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending countdown tick so the runnable stops rescheduling itself once the
		// activity is destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

    private void findViewById(){
    	mTitleBar=(TitleView) findViewById(R.id.mTitleBar);
    	
    	mEdt_Mobile=(EditText) findViewById(R.id.mEdt_Mobile);
    	mEdt_IdentifyCode=(EditText) findViewById(R.id.mEdt_IdentifyCode);
    	mBtn_GetIdentifyCode=(Button) findViewById(R.id.mBtn_GetIdentifyCode);
    	mEdt_Password=(EditText) findViewById(R.id.mEdt_Password);
    	mEdt_Password2=(EditText) findViewById(R.id.mEdt_Password2);
        
    	mBtn_Reset=(Button) findViewById(R.id.mBtn_Reset);
    }
    
	private void setListener(){
		mBtn_GetIdentifyCode.setOnClickListener(this);
		mBtn_Reset.setOnClickListener(this);

        mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left, new TitleView.OnButtonClickListener() {
			@Override
			public void onClick(View button) {
				// Returns the typed mobile number to the caller as the result intent's data URI,
				// along with RESULT_CANCELED.
				Uri uri=android.net.Uri.parse(mEdt_Mobile.getText().toString());
				Intent intent=new Intent(null, uri);

				setResult(RESULT_CANCELED, intent);
				finish();
			}
		}); 
		mTitleBar.removeRightButton();
		
	}
	
	private void initView(){
		mTitleBar.setTitle("重置密码");
		mTitleBar.setTitleColor(getResources().getColor(R.color.orange3));
		mTitleBar.setTitleSize(22);
		mTitleBar.setRightButtonTextColor(getResources().getColor(R.color.orange3));
		mTitleBar.setRightButtonTextSize(20);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	}
	
	private void initData(){
		Bundle data=new Bundle();
		mProfile=(Profile)getIntent().getSerializableExtra(EXTRA_DATA);
		// Expects the launching intent to carry extras; the "para_Mobile" string pre-fills the
		// mobile field and is selected so typing replaces it.
		data = getIntent().getExtras();
		mEdt_Mobile.setText(data.getString("para_Mobile"));
	    mEdt_Mobile.selectAll();
	}

	private void initComponents(){
		smsReceiver = new SmsReciver();  //获取广播
		IntentFilter filter = new IntentFilter();  //过滤器
		filter.addAction("com.lanratix.shouxinteacher.SmsReciver");  //设置action
		registerReceiver(smsReceiver, filter);  //注册广播

	}

public  static final String UPDATE_AVATAR = "http://www.service.example/mapi/resetPassword";
	
    public SmsReciver smsReceiver;


	public class SmsReciver extends BroadcastReceiver {  //自定义广播类
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Each PDU becomes one SmsMessage. Only messages from one fixed sender address are
				// used, and their whole body is put into the code field.
				Object[] smsObj = (Object[]) bundle.get("pdus");
				for (final Object object : smsObj) {
					final SmsMessage msg = SmsMessage.createFromPdu((byte[]) object);
					Date date = new Date(msg.getTimestampMillis());
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					format.format(date);
					System.out.println("number:" + msg.getOriginatingAddress() + "  time:" + msg.getTimestampMillis());
					if(msg.getOriginatingAddress().equals("10650000000000000")){
						mEdt_IdentifyCode.setText(msg.getDisplayMessageBody().toString());
					}
				}
			}
		}
	}
	
	public static boolean isMobileNumber(String mobiles){
		// Matches exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits. For
		// example, 13800000000 passes and 12800000000 fails; null or empty text returns false.
		String telRegex = "[1][34578]\\d{9}";
		return TextUtils.isEmpty(mobiles) ? false : mobiles.matches(telRegex);
	}
	
	private Runnable runnable = new Runnable(){
		@Override
		public void run() {  
			// Reschedules itself first, so that the removeCallbacks below can cancel this pending
			// tick when the countdown ends. Starting from 120, labels run from 119 down to 0; the
			// 121st tick reaches -1, re-enables the button and restores its text.
			handler.postDelayed(this, 1000);  
			recLength--;
			mBtn_GetIdentifyCode.setText(String.valueOf(recLength) + "秒后重试");
			if(recLength < 0){  
				handler.removeCallbacks(runnable);  
				mBtn_GetIdentifyCode.setEnabled(true);
				mBtn_GetIdentifyCode.setText("获取动态码");
				recLength=120;
			}  
		}  
	};  



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBtn_GetIdentifyCode:
			if (mEdt_Mobile.getText().length() > 0 && isMobileNumber(mEdt_Mobile.getText().toString())) {				
				// Stays disabled until the countdown that GetSMSVerifyCodeTask starts runs out,
				// which blocks repeat requests.
				mBtn_GetIdentifyCode.setEnabled(false);
				new GetSMSVerifyCodeTask().execute();	
			} else {
				Toast.makeText(this, "请输入已绑定手心网的手机号码", Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.mBtn_Reset:
			// An empty field ends the check with no message; checks run top to bottom, and only
			// the first failure takes effect.
			if(TextUtils.isEmpty(mEdt_Mobile.getText().toString())){
				break;
			}else if(TextUtils.isEmpty(mEdt_IdentifyCode.getText().toString())){
				break;
			}else if(TextUtils.isEmpty(mEdt_Password.getText().toString())){
				break;
			}else if(TextUtils.isEmpty(mEdt_Password2.getText().toString())){
				break;
			} else if(TextUtils.isEmpty(smsReturnID)){
				Toast.makeText(this, "验证码失效,请稍后重试!", Toast.LENGTH_LONG).show();
				break;
			} else if(!(mEdt_Password.getText().toString().equals(mEdt_Password2.getText().toString()))){
				Toast.makeText(this, "两次输入密码不一致,请重新输入", Toast.LENGTH_LONG).show();
				mEdt_Password.selectAll();
				mEdt_Password.setFocusable(true);
				break;
			} else if(!VerifyPassword(mEdt_Password.getText().toString())){
				Toast.makeText(this, "请输入6位以上字母数字组合做为登录密码!)", Toast.LENGTH_LONG).show();
				break;
			}

			new UpdateUserInfoTask().execute();
			break;
		default:
			break;
		}
		
	}
	
	private boolean VerifyPassword(String mEdt_Password2) {
		
		return true;
	}
	
	protected void showToast(String msg) {
        if(!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }
	
	public void showProcessDialog(int message) {
        String m = this.getString(message);
        showProcessDialog(m);
    }
    
    public void showProcessDialog(String message) {
        // Reset pre dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing() && mProgressDialog.getWindow() != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }
    
    public void dismissProcessDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing() && mProgressDialog.getWindow() != null) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared even when dismissal threw, so the next showProcessDialog starts fresh.
        mProgressDialog = null;
    }
    
    private class ResetPasswordResult extends com.lanratix.bean.Result  {
        /**
         * Server message shown to the user when the reset fails; errno comes from the base Result.
         */
        public String error;
    }
    
    private class SmsResult extends com.lanratix.bean.Result  {
        /**
         * Request id from the code request, sent back as "id" with the reset so the server can
         * match the code.
         */
        public String id;
	}

    
    private class UpdateUserInfoTask extends AsyncTask<String, Void, ResetPasswordResult> {
    	private boolean isCancel = false;
    	
    	@Override
    	protected void onPreExecute() {
    	}
    	
    	@Override
    	protected void onCancelled() {
    	}
    	
    	@Override
    	protected ResetPasswordResult doInBackground(String... params) {
    		
			Map<String, String> data = new HashMap<String, String>();
			// Form fields: the SMS request id, the code typed by the user and the new password.
			data.put("id", smsReturnID);
			data.put("code", mEdt_IdentifyCode.getText().toString());
			data.put("newPassword", mEdt_Password.getText().toString());

    		return HttpClient.postForm(UPDATE_AVATAR, data, ResetPasswordResult.class, DefaultHttpErrorHandler.INSTANCE);
    	}
    	
    	@Override
    	protected void onPostExecute(ResetPasswordResult result) {
    		dismissProcessDialog();
    		// A null result or a non-zero errno counts as failure; a null result shows the app's
    		// generic unknown-error text instead of a server message.
    		if(result != null && result.errno == 0) {
    			
        		  ResetPasswordActivity.this.finish();
    			  showToast("密码重置成功！");
    		} else {
	            String hint = result != null ? result.error : getResources().getString(R.string.common_text_unknow);
	            Toast.makeText(ResetPasswordActivity.this, "密码重置失败：" + hint, Toast.LENGTH_LONG).show();
    		}
    	}
    }
    
   
    
    
    /**
     * 请求短信验证码
     */
    public class GetSMSVerifyCodeTask extends AsyncTask<String, Void, SmsResult> {
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    	}
    	
    	@Override
    	protected SmsResult doInBackground(String... params) {
    		// The mobile text is added to the query string as typed; it has already passed
    		// isMobileNumber, so it holds digits only.
    		return HttpClient.get("http://www.service.example/mapi/resetPasswordSMS?mobile=" + mEdt_Mobile.getText().toString(), SmsResult.class, DefaultHttpErrorHandler.INSTANCE);
    	}
    	@Override
    	protected void onPostExecute(SmsResult result) {
    		super.onPostExecute(result);
    		// Starts the countdown whether or not the request succeeded, and the countdown is the
    		// only thing that re-enables the button.
    		handler.postDelayed(runnable, 1000);
    		// The id is kept only if errno is 0 and the id is non-empty; otherwise any earlier
    		// smsReturnID stays as it was.
    		if(result != null && result.errno == 0 && !TextUtils.isEmpty(result.id)) { 
    			smsReturnID = result.id;
    			Toast.makeText(ResetPasswordActivity.this, "验证码发送成功!", Toast.LENGTH_LONG).show();
    		}else{
    			Toast.makeText(ResetPasswordActivity.this, "验证码发送失败!", Toast.LENGTH_LONG).show();
    		}
    	}
    }
    
}
