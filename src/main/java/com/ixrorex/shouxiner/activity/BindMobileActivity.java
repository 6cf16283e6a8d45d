/*
 * Changes the account's mobile number in two steps. getCode checks the typed number, asks the
 * server to text a code to it, and remembers that number in mobilephone. It then starts a
 * 60-second worker thread that drives the button countdown through handler. ModifyPhone later
 * requires the code and requires the field to still hold that same number before calling
 * setMobileAsync. The timeFlag field is shared with the worker so that onDestroy can stop the
 * countdown.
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
import com.ixrorex.common.Resource;
import com.ixrorex.common.view.toast.Crouton;
import com.ixrorex.common.view.toast.Style;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.util.TextUtil;
import com.ixrorex.shouxiner.view.TitleView;

/**
 * <p>
 * Title: BindMobileActivity.java
 * </p>
 * <p>
 * Description: 修改手机号。
 * </p>
 * 
 */
 
public class BindMobileActivity extends ActivityBase implements View.OnClickListener {
	public final static int EXTRA_CODE = 90;
	/**
	 * The same key carries the current number in and the new number back out.
	 */
	public final static String EXTRA_DATA = "phone";
	private TitleView mTitle;
	private EditText mMEdt_Mobile, mMEdt_IdentifyCode;
	private Button mMBtn_GetIdentifyCode;
	/**
	 * phone is the current number, shown only as a hint; mobilephone is the number a code was last
	 * requested for, null until getCode runs.
	 */
	private String phone,mobilephone;
	private Boolean timeFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindmobile);
		phone = getIntent().getStringExtra(EXTRA_DATA);
		bindViews();
		setTitle();
	}

	/**
	 * 
	 * bindViews: 绑定控件。
	 * 
	 */
	private void bindViews() {
		mTitle = (TitleView) findViewById(R.id.title);
		mMEdt_Mobile = (EditText) findViewById(R.id.mEdt_Mobile);
		mMEdt_IdentifyCode = (EditText) findViewById(R.id.mEdt_IdentifyCode);
		mMBtn_GetIdentifyCode = (Button) findViewById(R.id.mBtn_GetIdentifyCode);
		mMEdt_Mobile.setHint(phone);
		mMBtn_GetIdentifyCode.setOnClickListener(this);
	}

	/**
	 * 
	 * setTitle: 设置Title。
	 *
	 */
	private void setTitle() {
		mTitle.setTitle(R.string.bind_moblie);
		mTitle.setLeftButtonAsFinish(this);
		mTitle.setRightButtonText(getString(R.string.send_back_right));
		mTitle.setRightButtonTextSize(25);
		mTitle.setFixRightButtonPadingTop();
		mTitle.setRightButtonOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title's right button submits the change.
		case R.id.titleview_right_parent:
			ModifyPhone();
			break;
		case R.id.mBtn_GetIdentifyCode:
			getCode();
			break;
		}

	}

	/**
	 * 
	 * ModifyPhone: 修改手机号。
	 * 
	 */
	private void ModifyPhone() {
		String code = mMEdt_IdentifyCode.getText().toString();
		// The number is read again at submit time; it must still be the one the code was sent to.
		String number = mMEdt_Mobile.getText()
				.toString();
		if (TextUtils.isEmpty(code)) {
			Crouton.makeText(this, R.string.bind_moblie_toast2,Style.ALERT).show();
		} else if (TextUtils.isEmpty(number)) {
			Crouton.makeText(this, R.string.bind_moblie_toast, Style.ALERT).show();
		} else if (!TextUtil.isMobile(number)) {
			Crouton.makeText(this,
							R.string.activity_open_register_setup1_toast_mobile_invalid,Style.ALERT).show();
		} else if (!number.equals(mobilephone)) {
			Crouton.makeText(this,
							R.string.activity_open_register_setup1_toast_verify_code_invalid,Style.ALERT).show();
		} else {
			showLoading(this);
			AppService.getInstance().setMobileAsync(
					mobilephone, code,
					new IAsyncCallback<ApiResult>() {
						@Override
						public void onComplete(ApiResult obj) {
							stopLoading();
							Intent intent = new Intent();
							// RESULT_OK is returned either way; the new number is attached only
							// when the server reports resultCode 0, so the caller must check for
							// the extra.
							if (obj.resultCode == 0) {
								intent.putExtra(EXTRA_DATA, mobilephone);
							}
							setResult(RESULT_OK, intent);
							finish();
						}

						@Override
						public void onError(IAsyncCallback.ErrorInfo error) {
							stopLoading();
							Crouton.makeText(BindMobileActivity.this,
									R.string.bind_moblie_toast4, Style.ALERT).show();
							// Finishes without setResult, so the caller gets RESULT_CANCELED.
							finish();
						}
					});
		}
	}

	/**
	 * 
	 * getCode: 获取验证码。
	 * 
	 */
	private void getCode() {
		// Stored before validation, so an invalid entry replaces the earlier number and a later
		// submit must match it.
		mobilephone = mMEdt_Mobile
				.getText().toString();
		if (TextUtils.isEmpty(mobilephone)) {
			Crouton.makeText(this, R.string.bind_moblie_toast, Style.ALERT)
					.show();
		} else if (!TextUtil.isMobile(mobilephone)) {
			Crouton.makeText(this,
							R.string.activity_open_register_setup1_toast_mobile_invalid,Style.ALERT).show();
		} else {
			AppService.getInstance().getSmsVerifyCodeAsync(mobilephone,
					new IAsyncCallback<ApiResult>() {
						@Override
						public void onComplete(ApiResult obj) {
							if (obj.resultCode == 0) {
								// Reset so a new countdown runs even after an earlier one was
								// stopped.
								timeFlag = true;
								// Stays disabled until the handler receives 0.
								mMBtn_GetIdentifyCode.setEnabled(false);
								new Thread() {
									@Override
									public void run() {
										// Sends 60, 59, … 0, one per second, about 61 seconds in
										// all, and stops early once timeFlag is false.
										for (int i = 60; i >= 0 && timeFlag; i--) {
											try {
												sleep(1 * 1000);
												Message msg = Message.obtain();
												msg.what = i;
												// The handler was created on the main thread, so the
												// button is changed there and not on this worker.
												handler.sendMessage(msg);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}
								}.start();
							} else {
								Crouton.makeText(BindMobileActivity.this, obj.resultMsg, Style.ALERT).show();
							}
						}

						@Override
						public void onError(IAsyncCallback.ErrorInfo error) {
							Crouton.makeText(BindMobileActivity.this, R.string.bind_moblie_toast3, Style.ALERT).show();
						}
					});
		}
	}

	/**
	 * 时间倒计时。
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// For example, 5 shows the label followed by "(5)"; 0 restores the plain label and
			// re-enables the button.
			if (msg.what > 0) {
				mMBtn_GetIdentifyCode.setText(Resource
						.getResourceString(R.string.get_verification_code)
						+ "(" + msg.what + ")");
			} else {
				mMBtn_GetIdentifyCode.setEnabled(true);
				mMBtn_GetIdentifyCode.setText(Resource
						.getResourceString(R.string.get_verification_code));
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The worker sees the flag at its next loop check, at most about a second later.
		timeFlag =false;
	}

}
