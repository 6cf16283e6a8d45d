/*
 * Runs a two-step phone verification screen. The user types an 11-digit number and taps the
 * button, which starts a 60-second cooldown and asks the server, via ManageSelfAPI.Bind, to send a
 * code. Once that succeeds, the same input field takes the code and a menu item submits it through
 * BindVerify. Phone, send timestamp and the send-success flag live in the verification_info
 * preferences, so onCreate can resume a running countdown and the menu item's visibility after the
 * activity is recreated. A Handler message each second re-checks the cooldown and refreshes the
 * button until it expires.
 */
package com.lanratix.shouxinparent.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.json.CoinConfig;
import com.lanratix.util.BaseAsyncTask;
import com.lanratix.util.ErrorDesc;
import com.lanratix.util.LogUtil;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

public class Verification2 extends BaseFragmentActivity implements View.OnClickListener 
{
	private static final String TAG = "Verification2";

	/**
	 * What code of the once-per-second countdown message handled by DelayDisplayTime.
	 */
	private static final int MSG_WAHT_COUNTDOWN = 1;
	
	private static final String SP_KEY_PHONE = "phone";
	private static final String SP_KEY_RESULT = "result";
	private static final String SP_KEY_TIMESTAMP = "timestamp";
	private static final String SP_KEY_VALIDATED = "validated";
	
	/**
	 * Cooldown between code requests in milliseconds (60 seconds); both isOutdate and the
	 * remaining-seconds label derive from it.
	 */
	private static final int VER_TIME_LIMIT = 1000 * 60;
	/**等待验证码状态*/
	private static final int PENDING = 1;
	/**已经成功发出验证码*/
	private static final int SENDING = 2;
	
	private static final String VERIFICATION_SP_NAME = "verification_info";
	private Button getCodeBtn;	
	/**保存当前的状态*/
	private int currentState = PENDING;
	private EditText mEdit;
	private TextView sendNotifyText;
	private String mPhone;
	/**
	 * Drives the countdown; DelayDisplayTime handles every message it delivers.
	 */
	private Handler mHandler = new Handler(new DelayDisplayTime());

	/**
	 * Time in milliseconds when the current code request was sent; 0 means none, which isOutdate
	 * treats as expired.
	 */
	private long lastTime;
	/**
	 * True once a code was sent successfully; decides whether the submit-code menu item is shown.
	 */
	private boolean phoneVerifyResult;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_two);
		
		setTitle(R.string.title_activity_verification2);
		
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	
		initWeigets();
		
		// Order matters: the stored timestamp must be loaded before checkSendState picks PENDING
		// or SENDING, and that state must be set before updateState draws the button and possibly
		// starts the countdown.
		restoreLastSendInfo();
		
		checkSendState();
		
		updateEditTextState();
		
		updateState();
	}

	/**
	 * 更新输入框的状态
	 */
	private void updateEditTextState() 
	{
		mEdit.setHint(R.string.v2_phone_hint);
	}
	
	private void restoreLastSendInfo() 
	{
		VerificationInfo info = getInfo();
		
		lastTime = info.time;
		mPhone = info.phone;
		phoneVerifyResult = info.result;
	}

	/**
	 * 更新信息
	 */
	private void updateState()
	{
		if (currentState == PENDING)
		{
			getCodeBtn.setText(R.string.v2_get_code);
			getCodeBtn.setEnabled(true);
		}
		else
		{	
			// In SENDING the button stays disabled and one countdown message is queued;
			// DelayDisplayTime calls back here, so the loop repeats each second until
			// checkSendState flips back to PENDING.
			updateText();
			
			getCodeBtn.setEnabled(false);
			mHandler.sendEmptyMessageDelayed(MSG_WAHT_COUNTDOWN, 1000);
		}
	}
	
	/**
	 * 更新文本
	 */
	private void updateText() 
	{
		// 提示过期时间,刷新触发时刷新
		long remainingTime = VER_TIME_LIMIT/1000 - (System.currentTimeMillis() - lastTime)/1000;
		
		// Remaining seconds come from whole-second differences: with lastTime 15,500 ms ago, 60 -
		// 15 = 45 is shown.
		String btnText = getString(R.string.v2_reget_code, remainingTime);
		getCodeBtn.setText(btnText);
		
		// 设置文本
		if (!TextUtils.isEmpty(mPhone)) 
		{
			// v2_send_text is a format string taking the phone as its argument, rendered as HTML.
			String textStr = getString(R.string.v2_send_text);
			String text = String.format(textStr, mPhone);
			sendNotifyText.setText(Html.fromHtml(text));
			sendNotifyText.setVisibility(View.VISIBLE);
		} 
		else
		{
			sendNotifyText.setText("");
			sendNotifyText.setVisibility(View.GONE);
		}
	}

	private void initWeigets() 
	{
		getCodeBtn = (Button) findViewById(R.id.v2_send_btn);
		sendNotifyText = (TextView) findViewById(R.id.v2_send_text);
		mEdit = (EditText) findViewById(R.id.v2_input);
		
		getCodeBtn.setOnClickListener(this);
	}

	private void checkSendState()
	{
		if (isOutdate()) // 过期、置为等待状态
		{
			currentState = PENDING;
		}
		else
		{
			currentState = SENDING;
		}
	}

	private VerificationInfo getInfo()
	{
		VerificationInfo info = new VerificationInfo();
		
		// Mode 0 is MODE_PRIVATE. Missing keys default to an empty phone, time 0 and result false,
		// so a first launch starts in PENDING with the menu item hidden.
		SharedPreferences settings = getSharedPreferences(VERIFICATION_SP_NAME, 0);
		info.phone = settings.getString(SP_KEY_PHONE, "");
		info.time = settings.getLong(SP_KEY_TIMESTAMP, 0);
		info.result = settings.getBoolean(SP_KEY_RESULT, false);
		
		return info;
	}
	
	/**
	 * Holder for one snapshot of the three stored values read by getInfo.
	 */
	private class VerificationInfo 
	{
		public long time;
		public String phone;
		public boolean result;
	}
	
	private void saveTime(long time)
	{
		SharedPreferences settings = getSharedPreferences(VERIFICATION_SP_NAME, 0);
		settings.edit().putLong(SP_KEY_TIMESTAMP, time).commit();
	}
	
	private void savePhone(String phone)
	{
		SharedPreferences settings = getSharedPreferences(VERIFICATION_SP_NAME, 0);
		settings.edit().putString(SP_KEY_PHONE, phone).commit();
	}
	
	/**
	 * Reads the phone from preferences rather than mPhone; VerifyCodeTask relies on it, so it
	 * yields a number only after a successful send stored one.
	 */
	public String getPhone()
	{
		SharedPreferences settings = getSharedPreferences(VERIFICATION_SP_NAME, 0);
		String phone = settings.getString(SP_KEY_PHONE, "");
		return phone;
	}
	
	private void verified()
	{
		SharedPreferences settings = getSharedPreferences(VERIFICATION_SP_NAME, 0);
		settings.edit().putBoolean(SP_KEY_RESULT, true).commit();
	}
	
	private boolean isOutdate() 
	{
		// At exactly 60,000 ms elapsed the request already counts as expired.
		boolean outdate = (System.currentTimeMillis() - lastTime) >= (VER_TIME_LIMIT);
		
		return outdate;
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		
		// Only a running cooldown is persisted; otherwise 0 is stored so the next onCreate starts
		// in PENDING.
		long time = 0;
		if (currentState == SENDING)
		{
			time = lastTime;
		}
		
		saveTime(time);
	}
	
	@Override
	public void onClick(View v) 
	{
		if (v == getCodeBtn)
		{
			// The field holds the phone at this point; after a successful send its hint switches
			// to asking for the code.
			boolean isValidPhone = isValidPhone(mEdit.getText().toString());
			
			if (!isValidPhone)
			{
				mEdit.setError("手机号码输入错误");
				return;
			}

			// Re-evaluated from the clock, so a click while the cooldown is still running sends
			// nothing.
			checkSendState();
			if (currentState == PENDING)
			{
				prepareGetVerifyCode();
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void prepareGetVerifyCode()
	{
		// State and lastTime are set before updateState so the button disables and the countdown
		// starts at once, before the server replies.
		currentState = SENDING;
		mPhone = mEdit.getText().toString().trim();
		lastTime = System.currentTimeMillis();
		updateState();
		invalidateOptionsMenu();
		getVerCode(mPhone);
	}
	
	/**
	 * Called after a failed send: clears the cooldown so the button is enabled again, while stored
	 * preferences stay unchanged.
	 */
	public void reset()
	{
		currentState = PENDING;
		lastTime = 0;
		mEdit.setHint(R.string.v2_phone_hint);
		updateState();
		sendNotifyText.setText("");
		sendNotifyText.setVisibility(View.GONE);
	}
	
	private class DelayDisplayTime implements Handler.Callback
	{
		@Override
		public boolean handleMessage(Message msg) 
		{
			checkSendState();
			updateState();
			
			return true;
		}
	}
	
	private boolean isValidPhone(String phone)
	{
		// Accepts exactly eleven digits after trimming surrounding whitespace, e.g. " 12345678901
		// " passes while a 10-digit entry or one with a leading plus fails.
		boolean valid = phone.trim().matches("[0-9]{11}");
		
		return valid;
	}
	
	private void getVerCode(String phoneNum) 
	{
	    RequestVerifyCodeTask dealer = new RequestVerifyCodeTask();
	    dealer.execute(phoneNum);
		
		// Empties the field right after starting the request so it is ready for the code.
		mEdit.getEditableText().clear();
	}

	private class RequestVerifyCodeTask extends BaseAsyncTask<String, Integer>
	{
		private String phoneNumber;

		@Override
		protected void doWork(String... params) 
		{
			if (params == null || params.length == 0) {
				Toast.makeText(Verification2.this,"无法获得电话号码", Toast.LENGTH_SHORT).show();
				return;
			}
			
			phoneNumber = params[0];
			
			// The country code "86" is passed with the number; onWorkFinished treats 0 as a sent
			// code.
			int code = ManageSelfAPI.Bind(params[0],"86");
			setResult(code);
		}

		@Override
		protected void onWorkFinished(Integer result) {
			boolean success = false;
			// A null result changes nothing, so the cooldown simply runs on.
			if (result != null)
			{
				success = (result == 0);
				if (success)
				{
					// On success the number and the sent flag are persisted so the submit-code
					// item survives restarts, and invalidateOptionsMenu makes onPrepareOptionsMenu
					// show it now.
					mPhone = phoneNumber;
					savePhone(phoneNumber);
					verified();
					phoneVerifyResult = true;
					invalidateOptionsMenu();
					mEdit.setHint(R.string.v2_code_hint);
					
					Toast.makeText(Verification2.this,"验证码已发送，请稍后查收短信", Toast.LENGTH_SHORT).show();
				} 
				else 
				{
					String desc = ErrorDesc.getErrorDesc(result);
					showError(desc);
					// A failure re-enables the button at once instead of waiting out the cooldown.
					reset();
				}
			}
		}
	}
	
	private void verification() 
	{
		String codeStr = mEdit.getText().toString();
		if (TextUtils.isEmpty(codeStr)) {
			mEdit.setError("验证码不合法");
			return;
		}

		int code = 0;
		try {
			// The code must parse as an int, so non-numeric input or values beyond int range are
			// rejected here.
			code = Integer.parseInt(codeStr);
		} catch (NumberFormatException e) {
			mEdit.setError("验证码不合法");
			return;
		}

		VerifyCodeTask task = new VerifyCodeTask();
		task.execute(code);
	}
	
	private class VerifyCodeTask extends BaseAsyncTask<Integer, Integer> {
		
		public VerifyCodeTask() {
			super(R.string.verifying);
		}
		
		@Override
		protected void doWork(Integer... params) {
			
			// Missing input yields a null result, which onWorkFinished reports as a phone error.
			if (params == null || params.length == 0 || params[0] == null)
			{
				setResult(null);
				return;
			}
			
			// The phone comes from preferences, which hold it only after a successful send.
			String phone = getPhone();
			if (!TextUtils.isEmpty(phone)) 
			{
				LogUtil.d(TAG, "phone = " + phone);
				
				int code = ManageSelfAPI.BindVerify(phone, "86",params[0]);
				
				setResult(code);
			}
		}

		@SuppressLint("NewApi")
		@Override
		protected void onWorkFinished(Integer result) {
			boolean success = false;
			if (result == null) {
				showError("无法获取电话号码，请重新输入电话号码");
			} else {
				success = (result == 0);
				if (success) 
				{
					ManageSelfAPI m = ManageSelfAPI.getInstance();
					m.syncVStatus(2, 2);
					
					CoinConfig cc = App.getInstance().mCoinConfig;
					// Bonus points come from the app's coin config, falling back to 50 when the
					// config or its v2 value is absent.
					int v2 = (cc == null || cc.v2 == null) ? 50 : cc.v2;
					
					ManageSelfAPI.getInstance().addedScore(v2);
					
					Toast.makeText(Verification2.this,"验证通过 获得 " + v2 +"积分" , Toast.LENGTH_SHORT).show();
					
					// The screen closes only on success; on error the user can retry with the
					// field still filled.
					finish();

				} else {
					String desc = ErrorDesc.getErrorDesc(result);
					showError(desc);
				}
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getSupportMenuInflater().inflate(R.menu.activity_v_two_send_code, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		MenuItem item = menu.findItem(R.id.menu_send_code);

		// Submit-code action is shown only after a code was sent successfully, in this session or
		// a previous one.
		if (phoneVerifyResult)
		{
			item.setVisible(true);
		} 
		else
		{
			item.setVisible(false);
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			case R.id.menu_send_code:
				verification();
				break;
				
			default:
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	private void showError(String text)
	{
		Crouton.makeText(this, text,Style.ALERT).show();
	}
}
