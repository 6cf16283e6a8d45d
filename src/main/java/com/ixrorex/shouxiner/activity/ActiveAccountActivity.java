/*
 * Lets a user activate an account by confirming a mobile number, requesting an SMS verification
 * code and setting a password, then hands the number and password back to the caller. The mobile
 * number is never typed: bindViews copies the preset number from the launching intent into the
 * field's hint, and both getCode and ActiveAccount read it from there. getCode starts a background
 * countdown thread that posts one message per second to handler, which updates and finally
 * re-enables the code button. The shared timeFlag lets onDestroy stop that thread, and the title's
 * right button triggers the activation request.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.StringHelper;
import com.ixrorex.common.view.toast.Crouton;
import com.ixrorex.common.view.toast.Style;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.view.TitleView;

public class ActiveAccountActivity extends ActivityBase implements View.OnClickListener {

	private TitleView mTitle;
	private EditText mMEdt_Mobile;// 手机号码
	private EditText mMEdt_IdentifyCode;// 验证码
	private Button mMBtn_GetIdentifyCode;// 获取验证码
	private EditText mMEdt_Password;// 密码
	private EditText mMEdt_Password2;// 确认密码

	public static final int EXTRA_CODE = 100;
	public static final String EXTRA_DATA_MOBILE = "EXTRA_DATA_Mobile";
	public static final String EXTRA_DATA_PASSWORD = "EXTRA_DATA_Password";

	/**
	 * Read once in onCreate and shown only as the mobile field's hint, so the field stays disabled
	 * when it is set.
	 */
	private String extraData_Mobile;// 预设的手机号码
	/**
	 * Taken from the field's hint rather than its text, and read by the activation callback when
	 * it builds the result intent.
	 */
	private String mobileNumber;// 要绑定的手机号码

	// 使用于倒计时
	private Boolean timeFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_account);
		extraData_Mobile = getIntent().getStringExtra(EXTRA_DATA_MOBILE);
		bindViews();
		setTitle();
	}

	private void bindViews() {
		mTitle = (TitleView) findViewById(R.id.title);
		mMEdt_Mobile = (EditText) findViewById(R.id.mEdt_Mobile);
		mMEdt_IdentifyCode = (EditText) findViewById(R.id.mEdt_IdentifyCode);
		mMBtn_GetIdentifyCode = (Button) findViewById(R.id.mBtn_GetIdentifyCode);
		mMEdt_Password = (EditText) findViewById(R.id.mEdt_Password);
		mMEdt_Password2 = (EditText) findViewById(R.id.mEdt_Password2);
		// The hint is the only place the number is stored, which is why it goes into setHint
		// rather than setText; disabling the field stops the user from replacing it.
		if (!TextUtils.isEmpty(extraData_Mobile)) {
			mMEdt_Mobile.setHint(extraData_Mobile);
			mMEdt_Mobile.setEnabled(false);
		}

		mMBtn_GetIdentifyCode.setOnClickListener(this);
	}

	private void setTitle() {
		mTitle.setTitle(R.string.active_activity_title);
		mTitle.setLeftButtonAsFinish(this);
		mTitle.setRightButtonText(getString(R.string.send_back_right));
		mTitle.setRightButtonTextSize(25);
		mTitle.setFixRightButtonPadingTop();
		mTitle.setRightButtonOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBtn_GetIdentifyCode:// 获取验证码
			getCode();
			break;
		// The title's right button is registered with this listener in setTitle, and the view it
		// passes carries this id.
		case R.id.titleview_right_parent:// 激活账号
			ActiveAccount();
			break;
		}
	}

	private void ActiveAccount() {
		String identifyCode = mMEdt_IdentifyCode.getText().toString();
		final String password = mMEdt_Password.getText().toString();
		// Checks run in order and only the first failure is shown: mismatched passwords, then a
		// password longer than 18 characters, then an empty code. An empty password that matches
		// an empty confirmation passes these checks.
		if (!mMEdt_Password.getText().toString()
				.equals(mMEdt_Password2.getText().toString())) {
			Crouton.makeText(this,
					getString(R.string.active_activity_toast_confirmpassword),
					Style.ALERT).show();
			mMEdt_Password.selectAll();
			mMEdt_Password.setFocusable(true);
		} else if (!TextUtils.isEmpty(mMEdt_Password.getText().toString())
				&& mMEdt_Password.getText().toString().length() > 18) {
			Crouton.makeText(this,
					getString(R.string.active_activity_toast_newpassword),
					Style.ALERT).show();
			mMEdt_Password.selectAll();
			mMEdt_Password.setFocusable(true);
		} else if (TextUtils.isEmpty(identifyCode)) {
			Crouton.makeText(this,
					R.string.active_activity_toast_identifyingcode,
					Style.ALERT).show();
		} else {
			showLoading(this);
			mobileNumber = mMEdt_Mobile.getHint().toString();
			// The first and third arguments are sent as empty strings; only mobile, password and
			// code come from the form.
			AppService.getInstance().activeAsync("", mobileNumber, "", password,
					identifyCode, new IAsyncCallback<ApiResult>() {
						@Override
						public void onComplete(ApiResult result) {
							stopLoading();
							if (result.resultCode == 0) {
								// Returns the number and the plain password under the public extra
								// keys so the caller can sign in with them; RESULT_OK is set
								// before finish() so the caller receives it.
								Intent toIntent = new Intent();
								toIntent.putExtra(EXTRA_DATA_MOBILE,
										mobileNumber);
								toIntent.putExtra(EXTRA_DATA_PASSWORD,
										password);
								setResult(RESULT_OK, toIntent);
								Crouton.makeText(
										ActiveAccountActivity.this,
										R.string.active_activity_success,
										Style.ALERT).show();
								finish();
							} else {
								Crouton.makeText(
										ActiveAccountActivity.this,
										getResources()
												.getString(
														R.string.active_activity_failure,
														result.resultMsg),
										Style.ALERT).show();
							}
						}

						@Override
						public void onError(ErrorInfo error) {
							stopLoading();
						}
					});
		}
	}

	private void getCode() {
		mobileNumber = mMEdt_Mobile.getHint().toString();
		if (TextUtils.isEmpty(mobileNumber)
				|| !StringHelper.isMobile(mobileNumber)) {
			Crouton.makeText(this, R.string.bind_moblie_toast, Style.ALERT)
					.show();
		} else {
			// Disabled before the request so repeated taps cannot send several SMS requests; only
			// onError or the end of the countdown enables it again.
			mMBtn_GetIdentifyCode.setEnabled(false);
			AppService.getInstance().getSmsVerifyCodeAsync(mobileNumber,
					new IAsyncCallback<ApiResult>() {

						@Override
						public void onComplete(ApiResult result) {
							timeFlag = true;
							mMBtn_GetIdentifyCode.setEnabled(false);
							// The countdown starts even when resultCode is nonzero, so a failed
							// request still locks the button. The loop sleeps before each post, so
							// the 120 message arrives after one second and the 0 message, which
							// unlocks the button, after about 121 seconds.
							new Thread() {
								public void run() {
									for (int i = 120; i >= 0 && timeFlag; i--) {
										try {
											sleep(1000);
											Message msg = Message.obtain();
											msg.what = i;
											handler.sendMessage(msg);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
							}.start();
							if (result.resultCode != 0) {
								Crouton.makeText(ActiveAccountActivity.this,
										getResources()
												.getString(
														R.string.active_activity_get_identifyingcode_failure,
														result.resultMsg),
										Style.ALERT).show();
							}
						}

						@Override
						public void onError(ErrorInfo error) {
							mMBtn_GetIdentifyCode.setEnabled(true);
						}

					});
		}
	}

	/**
	 * Runs on the thread that created the activity, so the worker thread never touches the button
	 * directly. Any positive value shows the remaining seconds in brackets, for example "(37)";
	 * zero restores the label and re-enables the button.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what > 0) {
				mMBtn_GetIdentifyCode.setText(getResources().getString(
						R.string.active_activity_get_identifyingcode_time,
						"(" + msg.what + ")"));
			} else {
				mMBtn_GetIdentifyCode.setEnabled(true);
				mMBtn_GetIdentifyCode
						.setText(getString(R.string.active_activity_get_identifyingcode));
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Crouton.clearCroutonsForActivity(this);
		// Stops the countdown thread so it no longer posts to handler once the activity is gone.
		timeFlag = false;
	}
}
