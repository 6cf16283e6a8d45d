/*
 * Screen that activates an account by phone number: the user requests an SMS verification code,
 * enters it with a password twice, and the form is posted to the server. Requesting a code starts
 * a 120-second countdown on the button, driven by a self-reposting Runnable on the main Handler,
 * which is stopped when it runs out, when the request fails, or when the activity is destroyed.
 * Activation runs in a background task behind a non-cancelable progress dialog and opens Whatsnew
 * on success. A broadcast receiver can fill the code field from an incoming SMS sent by a fixed
 * sender.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.lanratix.bean.Result;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.view.TitleView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * 激活页面
 * 
 */
public class ActiveActivity extends Activity implements View.OnClickListener {
	private TitleView mTitleBar;

	private EditText mEdt_Account;
	private EditText mEdt_IdentifyCode;
	private EditText mEdt_Password;
	private EditText mEdt_Password2;

	private Button mBtn_GetIdentifyCode;
	private Button mBtn_Activate;

	private ProgressDialog mProgressDialog;

	private InputMethodManager imm = null;

	public SmsReciver smsReceiver;
	/**
	 * Seconds left in the countdown; reset to 120 whenever the countdown stops.
	 */
	private int recLength = 120;
	private Timer timer = new Timer();// 创建一个新的定时器
	private Handler handler = new Handler();
	/**
	 * Each run first reposts itself one second later, then decrements and shows the count;
	 * starting at 120 the first run shows 119, and once the count goes below 0 the repost just
	 * made is removed, the button is re-enabled and its label restored.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			handler.postDelayed(this, 1000);
			recLength--;
			mBtn_GetIdentifyCode.setText(String.valueOf(recLength)+"秒后重试");
			if (recLength <0) {
				handler.removeCallbacks(runnable);  
				mBtn_GetIdentifyCode.setEnabled(true);
				mBtn_GetIdentifyCode.setText(getString(R.string.common_text_get_verify_code));
				recLength = 120;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_activate_account);

		// 标题栏
		mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mTitleBar.setTitle("激活");
		mTitleBar.setTitleColor(getResources().getColor(R.color.orange3));
		mTitleBar.setTitleSize(22);
		mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left, new TitleView.OnButtonClickListener() {
			@Override
			public void onClick(View button) {
				ActiveActivity.this.setResult(RESULT_CANCELED, null);
				ActiveActivity.this.finish();
			}
		});
		mTitleBar.removeRightButton();
		
		
		// 控件
		mEdt_Account = (EditText) findViewById(R.id.mEdt_Account);
		mEdt_IdentifyCode = (EditText) findViewById(R.id.mEdt_IdentifyCode);
		mEdt_Password = (EditText) findViewById(R.id.mEdt_Password);
		mEdt_Password2 = (EditText) findViewById(R.id.mEdt_Password2);
		mBtn_GetIdentifyCode = (Button) findViewById(R.id.mBtn_GetIdentifyCode);
		mBtn_Activate = (Button) findViewById(R.id.mBtn_Activate);

		mBtn_Activate.setOnClickListener(this);
		mBtn_GetIdentifyCode.setOnClickListener(this);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// A valid number passed by the caller is filled in and locked; otherwise the field starts
		// empty for the user to type.
		String account = this.getIntent().getStringExtra("para_Mobile");
		if(isMobileNumber(account)){
			mEdt_Account.setText(account);
			mEdt_Account.setEnabled(false);
		}else{
			mEdt_Account.setText("");
		}
	}

	private void initComponents() {
		// Registers the SMS receiver for a custom action string; only broadcasts with that action
		// reach it.
		smsReceiver = new SmsReciver();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanratix.shouxinteacher.SmsReciver");

		registerReceiver(smsReceiver, filter);
	}

	/**
	 * Accepts only a whole 11-digit string, for example 13812345678 matches while 12812345678 or
	 * 1381234567 do not; null or empty returns false.
	 */
	public static boolean isMobileNumber(String mobiles) {
		Boolean flag = false;
		String telRegex = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为34578中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。

		if (TextUtils.isEmpty(mobiles)) {
			flag = false;
		} else {
			flag = mobiles.matches(telRegex);
		}

		return flag;
	}
	
	private boolean VerifyPassword(String password){
		boolean bIsValid = true;
		return bIsValid;
	}

	@Override
	public void onClick(View v) {
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 强制隐藏键盘

		switch (v.getId()) {
		case R.id.mBtn_GetIdentifyCode:
			if(mEdt_Account.getText().length() > 0 && isMobileNumber(mEdt_Account.getText().toString())){
				// The first countdown tick comes one second later, and the button stays disabled
				// until the countdown ends or the request fails.
				handler.postDelayed(runnable, 1000);
				mBtn_GetIdentifyCode.setEnabled(false);
				new GetSMSVerifyCodeTask().execute();
			}else{
				Toast.makeText(this, "请输入已绑定示例平台的手机号码", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.mBtn_Activate:
			// Mismatched passwords stop here and select the first field's text for re-entry.
			if (!mEdt_Password.getText().toString().equals(mEdt_Password2.getText().toString())) {
				Toast.makeText(this, "两次输入密码不一致,请重新输入", Toast.LENGTH_LONG).show();
				mEdt_Password.selectAll();
				mEdt_Password.setFocusable(true);
			} else if(!VerifyPassword(mEdt_Password.getText().toString())){
				Toast.makeText(this, "请输入6位以上字母数字组合做为登录密码!)" , Toast.LENGTH_LONG).show();
			}else {
				String mobile = mEdt_Account.getText().toString();
				String password = mEdt_Password.getText().toString();
				String verifycode = mEdt_IdentifyCode.getText().toString();
				// Arguments go in the order mobile, password, code, matching how ActiveTask reads
				// them.
				new ActiveTask().execute(mobile, password, verifycode);
			}

			break;
		}
	}

	protected void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public void showSaveProcessDialog() {
		showProcessDialog(R.string.saving);
	}

	public void showProcessDialog(int message) {
		String m = getString(message);
		showProcessDialog(m);
	}

	public void showProcessDialog(String message) {
		// Any dialog still showing is dismissed first so only the newest one stays on screen.
		if (mProgressDialog != null && mProgressDialog.isShowing() && mProgressDialog.getWindow() != null) {
			mProgressDialog.dismiss();
		}

		ProgressDialog dialog = new ProgressDialog(this);
		mProgressDialog = dialog;
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so it stays until dismissProcessDialog is called.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		// Removing the countdown stops it from touching the button after the activity is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	public void dismissProcessDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing() && mProgressDialog.getWindow() != null) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The field is cleared even when nothing was showing or dismissing threw.
		mProgressDialog = null;
	}

	/**
	 * 获取短信验证码
	 * 
	 */
	public class GetSMSVerifyCodeTask extends AsyncTask<String, Void, Result> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(String... params) {

			// 准备请求参数信息
			Map<String, String> data = new HashMap<String, String>();
			// Sends only the mobile number currently in the account field as a form post.
			data.put("mobile", mEdt_Account.getText().toString());

			return HttpClient.postForm("https://www.service.example/mapi/getSMSVerifyCode", data, Result.class,
					DefaultHttpErrorHandler.INSTANCE);
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// A failed request stops the countdown and enables the button again.
			if (result != null && result.errno == 0 ) {
				Toast.makeText(ActiveActivity.this, "动态码发送成功!", Toast.LENGTH_LONG).show();
			} else {
				handler.removeCallbacks(runnable);
				mBtn_GetIdentifyCode.setEnabled(true);
				mBtn_GetIdentifyCode.setText(getString(R.string.common_text_get_verify_code));
				recLength = 120;
				Toast.makeText(ActiveActivity.this, "动态码发送失败!", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private class ActiveResult extends Result{
		/**
		 * Carries the server's error text, which the activation failure toast shows.
		 */
		public String error;
	}

	private class ActiveTask extends AsyncTask<String, Void, ActiveResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown on the main thread before the request and dismissed in
			// onPostExecute either way.
			showProcessDialog("发送中，请稍后...");
		}

		@Override
		protected ActiveResult doInBackground(String... params) {

			if (params == null || params.length < 1) {
				return null;
			}

			String mobile = params[0];
			String password = params[1];
			String verifycode = params[2];

			// 准备请求参数信息
			Map<String, String> data = new HashMap<String, String>();
			data.put("mobile", mobile);
			data.put("password", password);
			data.put("verifycode", verifycode);

			return HttpClient.postForm("https://www.service.example/mapi/active", data, ActiveResult.class,
					DefaultHttpErrorHandler.INSTANCE);
		}

		@Override
		protected void onPostExecute(ActiveResult ret) {
			super.onPostExecute(ret);
			dismissProcessDialog();
			// Success means a non-null response with errno 0; then the Whatsnew screen starts.
			if (ret != null && ret.errno == 0) {
				Intent intent = new Intent();
				intent.setClass(ActiveActivity.this, Whatsnew.class); 
				
				ActiveActivity.this.startActivity(intent);
			} else {
				// A null response shows 未知 in place of the server's error text.
				String error = ret!= null ? ret.error : "未知";
				Toast.makeText(ActiveActivity.this, "激活失败：" + error, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 短信监听
	 * 
	 */
	public class SmsReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// The pdus extra holds one raw PDU per message part; each is parsed separately.
				Object smsObj[] = (Object[]) bundle.get("pdus");
				for (Object object : smsObj) {
					SmsMessage msg = SmsMessage.createFromPdu((byte[]) object);
					Date date = new Date(msg.getTimestampMillis());// 时间
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String receiveTime = format.format(date);
					System.out.println("number:" + msg.getOriginatingAddress() + "  time:" + msg.getTimestampMillis());
					// Only messages from one fixed sender address are used, and their whole body,
					// not just a code, replaces the code field's text.
					if (msg.getOriginatingAddress().equals("10600000000000000")) {
						mEdt_IdentifyCode.setText(msg.getDisplayMessageBody().toString());
					}
				}
			}
		}
	}

}
