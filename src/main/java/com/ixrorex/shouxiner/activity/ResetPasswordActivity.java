/*
 * Resets an account password with an SMS code in two steps. The get-code button checks the mobile
 * number and calls getResetPasswordSmsAsync, keeps the returned sms id, and starts a background
 * countdown that posts each remaining second to handler. The title's right button checks the
 * inputs and calls resetPasswordAsync with that sms id. On success, it returns the mobile number
 * and new password to the caller as RESULT_OK extras and finishes. timeFlag is shared by the
 * countdown thread and onDestroy, which clears it to end the loop.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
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
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.util.ViewUtil;
import com.ixrorex.shouxiner.view.TitleView;

public class ResetPasswordActivity extends ActivityBase implements
		View.OnClickListener {
	private TitleView mTitle;
	private EditText mMEdt_Mobile;
	private EditText mMEdt_IdentifyCode;
	private Button mMBtn_GetIdentifyCode;
	private EditText mMEdt_Password;
	private EditText mMEdt_Password2;
	/**
	 * Null until a code request completes with result code 0; ResetPassword refuses to proceed
	 * without it.
	 */
	private String smsId;
	/**
	 * Captured when the code is requested and returned on success, so the caller gets the number
	 * the code was sent to even if the field was edited afterwards.
	 */
	private String mobileNumber;
	/**
	 * Checked by the countdown loop before each step; set true on every code response and false in
	 * onDestroy.
	 */
	private Boolean timeFlag = true;
	private String extraData_Mobile;
	public static final String EXTRA_DATA_MOBILE = "EXTRA_DATA_Mobile";
	public static final String EXTRA_DATA_PASSWORD = "EXTRA_DATA_Password";
	public static final int EXTRA_CODE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		Intent intent = getIntent();
		extraData_Mobile = intent.getStringExtra(EXTRA_DATA_MOBILE);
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

		// Prefills the mobile field from the caller's extra when one was given.
		if (!TextUtils.isEmpty(extraData_Mobile)) {
			mMEdt_Mobile.setText(extraData_Mobile);
			ViewUtil.setCursorLocation(mMEdt_Mobile);
		}
		mMBtn_GetIdentifyCode.setOnClickListener(this);
	}

	private void setTitle() {
		mTitle.setTitle(R.string.reset_password_title);
		mTitle.setLeftButtonAsFinish(this);
		mTitle.setRightButtonText(getString(R.string.send_back_right));
		mTitle.setRightButtonTextSize(25);
		mTitle.setFixRightButtonPadingTop();
		mTitle.setRightButtonOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBtn_GetIdentifyCode:
			getCode();
			break;

		// setTitle registers this activity as the right button's listener, and clicks arrive with
		// this view id.
		case R.id.titleview_right_parent:
			ResetPassword();
			break;

		default:
			break;
		}

	}

	private void ResetPassword() {
		final String smsCode = mMEdt_IdentifyCode.getText().toString();
		final String newPassword = mMEdt_Password.getText().toString();

		// Without a requested code, this check runs before any of the field checks.
		if (smsId == null) {
			Crouton.makeText(this,
					R.string.reset_password_get_identifyingcode, Style.ALERT)
					.show();
			return;
		}

		// Checks run in order: passwords must match, the code must be entered, and the password
		// must be non-empty and at most 18 characters.
		if (!mMEdt_Password.getText().toString()
				.equals(mMEdt_Password2.getText().toString())) {
			Crouton.makeText(this,
					getString(R.string.reset_password_toast_confirmpassword),
					Style.ALERT).show();
			// Selects the first password so the user can retype it.
			mMEdt_Password.selectAll();
			mMEdt_Password.setFocusable(true);
		} else if (TextUtils.isEmpty(smsCode)) {
			Crouton.makeText(this,
					R.string.reset_password_toast_identifyingcode, Style.ALERT)
					.show();
		} else if (TextUtils.isEmpty(mMEdt_Password.getText().toString())
				|| mMEdt_Password.getText().toString().length() > 18) {
			Crouton.makeText(this, R.string.active_activity_toast_newpassword,
					Style.ALERT).show();
		} else {
			showLoading(this);
			// The result carries the mobile number the code was requested for.
			AppService.getInstance().resetPasswordAsync(smsId, smsCode,
					newPassword, new IAsyncCallback<ApiResult>() {

						@Override
						public void onError(ErrorInfo errorInfo) {
							// On error, only the loading indicator is removed; no message is
							// shown.
							stopLoading();

						}

						@Override
						public void onComplete(ApiResult result) {
							stopLoading();
							if (result.resultCode == 0) {
								Intent intent = new Intent();
								intent.putExtra(EXTRA_DATA_MOBILE,
										mobileNumber);
								intent.putExtra(EXTRA_DATA_PASSWORD,
										newPassword);
								setResult(Activity.RESULT_OK, intent);
								Crouton.makeText(ResetPasswordActivity.this,
										R.string.reset_password_success,
										Style.ALERT).show();
								finish();
							} else {
								Crouton.makeText(
										ResetPasswordActivity.this,
										getResources().getString(
												R.string.reset_password_failure,
												result.resultMsg),
										Style.ALERT).show();
							}

						}
					});
		}

	}

	private void getCode() {
		mobileNumber = mMEdt_Mobile.getText().toString();
		if (TextUtils.isEmpty(mobileNumber)
				|| !StringHelper.isMobile(mobileNumber)) {
			Crouton.makeText(this, R.string.reset_password_toast_mobile_number,
					Style.ALERT).show();
		} else {
			// Disabled during the request and re-enabled on error; after a response it stays
			// disabled until the countdown reaches 0.
			mMBtn_GetIdentifyCode.setEnabled(false);
			AppService.getInstance().getResetPasswordSmsAsync(mobileNumber,
					new IAsyncCallback<ApiDataResult<String>>() {

						@Override
						public void onError(ErrorInfo errorInfo) {
							mMBtn_GetIdentifyCode.setEnabled(true);

						}

						@Override
						public void onComplete(ApiDataResult<String> result) {
							// The countdown starts whatever the result code is, so the button
							// stays locked for the countdown even after a failed request.
							timeFlag = true;
							mMBtn_GetIdentifyCode.setEnabled(false);
							new Thread() {
								@Override
								public void run() {
									// Counts from 120 down to 0, sleeping one second before each
									// message, so the first label "(120)" appears after one second
									// and the button re-enables about 121 seconds after the
									// response.
									for (int i = 120; i >= 0 && timeFlag; i--) {
										try {
											sleep(1000);
											Message message = Message
													.obtain();
											message.what = i;
											handler.sendMessage(message);

										} catch (InterruptedException e) {
											e.printStackTrace();
										}

									}
								}
							}.start();

							if (result.resultCode == 0) {
								smsId = result.data;
							} else {
								Crouton.makeText(ResetPasswordActivity.this,
										getResources()
												.getString(
														R.string.reset_password_get_identifyingcode_failure,
														result.resultMsg),
										Style.ALERT).show();
							}

						}

					});
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Positive values show the remaining seconds in the label; 0 restores the original
			// text and re-enables the button.
			if (msg.what > 0) {
				mMBtn_GetIdentifyCode.setText(getResources().getString(
						R.string.reset_password_get_identifyingcode_time,
						"(" + msg.what + ")"));
			} else {
				mMBtn_GetIdentifyCode.setEnabled(true);
				mMBtn_GetIdentifyCode
						.setText(getString(R.string.reset_password_get_identifyingcode));
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Crouton.clearCroutonsForActivity(this);
		// The loop sees the cleared flag at its next check, so one more message may still be
		// posted after the current sleep.
		timeFlag = false;
	}

}
