/*
 * Runs the first step of opening an account. The user types a phone number, which is regrouped as
 * 3-4-4 digits while typing, then requests an SMS code, which needs an image captcha while that
 * view is visible, and submits the code for checking. onCreate binds the views, wires the
 * listeners and loads the first captcha. The send button starts a one-second Handler countdown
 * that locks the phone, captcha and send controls until it runs out or the request fails. A passed
 * check opens OpenRegisterSetup2Activity for a result, and an already-registered answer returns
 * the phone number to this activity's caller instead.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.StringHelper;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.VerifyInfo;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.util.DateTimeUtil;
import com.ixrorex.shouxiner.util.ImageUtil;
import com.ixrorex.shouxiner.util.OSUtil;
import com.ixrorex.shouxiner.util.TextUtil;
import com.ixrorex.shouxiner.view.ImageButton;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.HashMap;

/**
 * 开通服务--设置1
 */
public class OpenRegisterSetup1Activity extends ActivityBase {

    /**
     * 注册结果--开通服务-设置一
     */
    public static final int RESULT_CODE_OPEN_REGISTER_SETUP1 = 1;

    //标题
    private TitleView mTitleView;

    /**
     * Link text that opens the registration agreement page through the scheme manager, titled with
     * a string resource.
     */
    private TextView mLicense;
    //手机号
    private EditText mMobile;
    //短信验证码
    private EditText mVerifyCode;
    //获取短信验证码
    private ImageButton mGetVerifyCode;
    //下一步
    private ImageButton mNext;

    //图形验证
    private RelativeLayout mPicVerifyView;
    //图形验证码
    private ImageView mIvPicVerifyCode;
    //图形自定义验证码图片
    private String mPicCode;
    //刷新图形验证码
    private ImageButton mIvPicVerifyRefresh;

    /**
     * Captcha text input. Its content goes into the SMS request and the signature only while
     * mPicVerifyView is visible, and it is cleared whenever a fresh captcha is loaded after a
     * failed send or a finished countdown.
     */
    private EditText mEdtPicVerify;

    /**
     * The order here matters: views must be bound before setTitle and setListener use them, and
     * the captcha callback writes into mIvPicVerifyCode, so getPicCode comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_register_setup1);

        //绑定视图
        bindView();
        //设置标题
        setTitle();
        //设置事件
        setListener();

        //获取图形自定义验证码
        getPicCode();
    }

    /**
     * 绑定视图
     */
    private void bindView() {
        // Each view is looked up once. The countdown runnable and the request callbacks use the
        // captcha views and mIvPicVerifyRefresh directly, so these IDs must exist in the layout.
        mTitleView = (TitleView) findViewById(R.id.mTitleBar);
        mLicense = (TextView) findViewById(R.id.mTv_License_Link);
        mMobile = (EditText) findViewById(R.id.mEdt_Mobile);
        mVerifyCode = (EditText) findViewById(R.id.mEdt_SMSVerifyCode);
        mGetVerifyCode = (ImageButton) findViewById(R.id.mBtn_GetSMSVerifyCode);
        mNext = (ImageButton) findViewById(R.id.mBtn_Next);
        //图形验证相关控件
        mPicVerifyView = (RelativeLayout) findViewById(R.id.view_PicVerify);
        mEdtPicVerify = (EditText) findViewById(R.id.mEdt_PicVerifyCode);
        mIvPicVerifyCode = (ImageView) findViewById(R.id.mBtn_VerifyImg);
        mIvPicVerifyRefresh = (ImageButton) findViewById(R.id.mBtn_Refresh);
    }

    /**
     * 设置事件
     */
    private void setListener() {
        if (mMobile != null) {
            // Regroups the phone number as digits in groups of 3, 4 and 4, e.g. 13812345678
            // becomes "138 1234 5678", and keeps the cursor next to the digit the user just typed.
            mMobile.addTextChangedListener(new TextWatcher() {
                // beforeTextLength and konggeNumberB record the length and space count before each
                // edit, and buffer receives the edited text. isChanged tells afterTextChanged to
                // regroup and also blocks the re-entry caused by its own setText.
                int beforeTextLength = 0;
                int onTextLength = 0;
                boolean isChanged = false;

                int location = 0;
                private char[] tempChar;
                private StringBuffer buffer = new StringBuffer();
                int konggeNumberB = 0;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    onTextLength = s.length();
                    buffer.append(s.toString());
                    // Three cases skip regrouping and clear the flag: edits that leave the length
                    // unchanged, texts of three characters or fewer, and the nested call triggered
                    // by setText below, where isChanged is still true. The last case is what stops
                    // the watcher from recursing.
                    if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
                        isChanged = false;
                        return;
                    }
                    isChanged = true;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Runs first for every edit, so the buffer is emptied here and holds only the
                    // text appended by the following onTextChanged.
                    beforeTextLength = s.length();
                    if (buffer.length() > 0) {
                        buffer.delete(0, buffer.length());
                    }
                    konggeNumberB = 0;
                    // The old space count is compared later with the number of spaces inserted, to
                    // decide how far the cursor moves.
                    for (int i = 0; i < s.length(); i++) {
                        if (s.charAt(i) == ' ')
                            konggeNumberB++;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (isChanged) {
                        // The cursor is read before the text is replaced and is later shifted by
                        // the spaces this pass adds.
                        location = mMobile.getSelectionEnd();
                        int index = 0;
                        // Strips every space so grouping starts from bare digits. The index only
                        // advances when nothing was deleted, so adjacent spaces are all removed.
                        while (index < buffer.length()) {
                            if (buffer.charAt(index) == ' ') {
                                buffer.deleteCharAt(index);
                            } else {
                                index++;
                            }
                        }

                        index = 0;
                        int konggeNumberC = 0;
                        // Each insertion lengthens the buffer, so positions 3, 8 and 13 are
                        // checked against the growing text. With 11 digits, spaces land at 3 and
                        // 8, the text reaches 13 characters and the loop stops before 13. A third
                        // space appears only from 12 digits on, e.g. "123 4567 8901 2".
                        while (index < buffer.length()) {
                            if ((index == 3 || index == 8 || index == 13)) {
                                buffer.insert(index, ' ');
                                konggeNumberC++;
                            }
                            index++;
                        }

                        // Only added spaces move the cursor. Typing a fourth digit after "138"
                        // gives konggeNumberB 0 and konggeNumberC 1, so the cursor moves from 4 to
                        // 5, past the new space. When spaces disappear, the cursor keeps its
                        // position and is only clamped.
                        if (konggeNumberC > konggeNumberB) {
                            location += (konggeNumberC - konggeNumberB);
                        }

                        tempChar = new char[buffer.length()];
                        buffer.getChars(0, buffer.length(), tempChar, 0);
                        String str = buffer.toString();
                        // Kept within 0 and the new length, because Selection.setSelection needs
                        // an index inside the text.
                        if (location > str.length()) {
                            location = str.length();
                        } else if (location < 0) {
                            location = 0;
                        }

                        // setText calls this watcher again. The still-true isChanged makes the
                        // nested onTextChanged reset it and return, so the nested afterTextChanged
                        // does nothing.
                        mMobile.setText(str);
                        Editable etable = mMobile.getText();
                        if (location > etable.length()) {
                            location = etable.length();
                        }
                        Selection.setSelection(etable, location);
                        isChanged = false;
                    }
                }
            });
        }
        //获取验证码
        if (mGetVerifyCode != null) {
            mGetVerifyCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMobile != null) {
                        // The grouping spaces are removed before validation and signing, so only
                        // digits are checked and sent.
                        String mobile = mMobile.getText().toString().replace(" ", "").trim();
                        if (TextUtils.isEmpty(mobile) || !TextUtil.isMobile(mobile)) {
                            Toast.makeText(OpenRegisterSetup1Activity.this, getString(R.string.activity_open_register_setup1_toast_mobile_invalid), Toast.LENGTH_LONG).show();
                        } else {
                            // The captcha text is required only while its container is visible.
                            if (mPicVerifyView.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mEdtPicVerify.getText())) {
                                Toast.makeText(OpenRegisterSetup1Activity.this, getString(R.string.activity_open_register_setup1_toast_pic_verify_null), Toast.LENGTH_SHORT).show();
                            } else {
                                //添加Handler定时器，倒计时
                                mHandler.removeCallbacks(mTimerRunnable);
                                // Any pending tick is removed before a new one is posted, so a
                                // second tap cannot run two countdowns. The first tick comes
                                // mDelayTime (1000 ms) later.
                                mHandler.postDelayed(mTimerRunnable, mDelayTime);
                                //获取短信验证码之后设置新的显示
                                mGetVerifyCode.setEnabled(false);
                                // These controls stay disabled until the countdown ends or the
                                // send fails. Both paths re-enable them.
                                mIvPicVerifyRefresh.setEnabled(false);
                                mEdtPicVerify.setEnabled(false);
                                mMobile.setEnabled(false);
                                //获取短信验证码
                                String picCode = "";
                                if (mPicVerifyView.getVisibility() == View.VISIBLE) {
                                    picCode = mEdtPicVerify.getText().toString();
                                }
                                // The native helper combines the phone, the captcha text and the
                                // server timestamp as a string, and the MD5 of that result is
                                // sent. The same ts goes to the request, so it must be the value
                                // that was signed.
                                long ts = DateTimeUtil.getServerTs();
                                String sign = OSUtil.getSignNativeForMobile(mobile, picCode, ts + "");
                                sign = StringHelper.getMD5String(sign);
                                getVerifyCode(mobile, picCode, ts, sign);
                            }
                        }
                    }
                }
            });
        }
        //下一步
        if (mNext != null) {
            mNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //防止快速点击
                    if (com.ixrorex.common.view.ActivityBase.isFastClick()) {
                        // Repeated taps inside the fast-click window are dropped, so one tap sends
                        // only one verification request.
                        return;
                    }
                    if (mMobile != null && mVerifyCode != null) {
                        //手机号码
                        String mobile = mMobile.getText().toString().replace(" ", "").trim();
                        //手机验证码
                        String verifyCode = mVerifyCode.getText().toString();
                        //验证手机合法性
                        if (!TextUtil.isMobile(mobile)) {
                            Toast.makeText(OpenRegisterSetup1Activity.this, getString(R.string.activity_open_register_setup1_toast_mobile_invalid), Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.isEmpty(verifyCode)) {
                            Toast.makeText(OpenRegisterSetup1Activity.this, getString(R.string.activity_open_register_setup1_toast_verify_code_invalid), Toast.LENGTH_SHORT).show();
                        } else {
                            if (mNext != null) {
                                verifyMobileAndCode(mobile, verifyCode);
                            }
                        }
                    }
                }
            });
        }
        if (mLicense != null) {
            mLicense.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title is passed to the scheme handler together with the agreement page
                    // address.
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("title", getString(R.string.activity_open_register_setup2_license_link));

                    SchemeParserManager.showScheme(OpenRegisterSetup1Activity.this, "https://www.school-app.example/qianxiao/reg_mobile", params);
                }
            });
        }
        //刷新图形验证码
        if (mIvPicVerifyRefresh != null) {
            mIvPicVerifyRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Also reached through performClick after a rejected send and when the
                    // countdown ends, so each new SMS attempt works against a fresh captcha.
                    getPicCode();
                }
            });
        }
    }

    /**
     * 获取图形验证码
     */
    private void getPicCode() {
        // Loads the captcha asynchronously. On resultCode 0 with non-empty data, the string is
        // kept in mPicCode and decoded into a bitmap. A null bitmap leaves the previous image in
        // place, and any other result or an error only shows a toast.
        AppService.getInstance().getVerifyCaptchaCodeAsync(new IAsyncCallback<ApiDataResult<String>>() {
            @Override
            public void onError(ErrorInfo info) {
                Toast.makeText(OpenRegisterSetup1Activity.this, getString(R.string.activity_open_register_setup1_toast_send_sms_verify_pic_code_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(ApiDataResult<String> result) {
                if (result.resultCode == 0 && result.data != null && !TextUtils.isEmpty(result.data)) {
                    mPicCode = result.data;
                    Bitmap bitmap = ImageUtil.decodeString(mPicCode, 0);
                    if (bitmap != null) {
                        mIvPicVerifyCode.setImageBitmap(bitmap);
                    }
                } else {
                    Toast.makeText(OpenRegisterSetup1Activity.this, getString(R.string.activity_open_register_setup1_toast_send_sms_verify_pic_code_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 设置标题
     */
    private void setTitle() {
        mTitleView.setTitle(R.string.activity_open_register_setup1_title);
        //左边按钮设置为finish
        mTitleView.setLeftButtonAsFinish(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CODE_OPEN_REGISTER_SETUP1 serves as the request code for step two. An OK from
        // step two is forwarded with its data to this activity's caller, which closes the flow
        // from here.
        if (requestCode == RESULT_CODE_OPEN_REGISTER_SETUP1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports cancellation to the caller and drops the pending tick, so the self-reposting
        // runnable does not keep updating views.
        setResult(RESULT_CANCELED, null);
        //移除Handler等待消息
        mHandler.removeCallbacks(mTimerRunnable);
        finish();
    }

    @Override
    protected void onDestroy() {
        //移除Handler等待消息
        mHandler.removeCallbacks(mTimerRunnable);
        // Removing the tick here covers every way the activity can end, because the runnable
        // schedules itself again on every run.
        super.onDestroy();
    }

    //定义时间（秒）
    private int mRemainingTime = 120;
    //定义延时时间（1秒）
    private int mDelayTime = 1000;

    //定义定时Handler
    private Handler mHandler = new Handler();

    //定义定时Runnable
    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before anything else, so it ticks every mDelayTime until removed.
            // From 120 the label shows 119 on the first tick, and the tick that reaches -1 cancels
            // the pending post, so about 121 seconds pass.
            mHandler.postDelayed(this, mDelayTime);
            //递减秒数
            mRemainingTime--;
            //重新显示倒计时
            mGetVerifyCode.setText(getString(R.string.activity_open_register_setup1_button_get_verify_code_timer, String.valueOf(mRemainingTime)));
            //判断是否结束
            if (mRemainingTime < 0) {
                //移除Handler等待消息
                mHandler.removeCallbacks(mTimerRunnable);
                // Once time runs out, the screen is reset as after a failed send: controls are
                // re-enabled, a new captcha is requested, both code inputs are cleared and the
                // label is restored.
                mGetVerifyCode.setEnabled(true);
                mIvPicVerifyRefresh.setEnabled(true);
                mEdtPicVerify.setEnabled(true);
                mMobile.setEnabled(true);
                //重新获取自定义图形验证码
                mIvPicVerifyRefresh.performClick();
                mEdtPicVerify.setText("");
                mVerifyCode.setText("");
                //设置默认显示
                mGetVerifyCode.setText(getString(R.string.activity_open_register_setup1_button_get_verify_code));
                // Restores the full count so the next tap starts again from 120 instead of below
                // zero.
                mRemainingTime = 120;
            }
        }
    };

    /**
     * 获取验证码
     */
    private void getVerifyCode(String mobile, String verifyCode, final long ts, final String sign) {
        // A null result or a non-zero resultCode shows the server message, or the unknown-error
        // text. It then refreshes and clears the captcha, stops the countdown and unlocks the
        // controls so the user can retry at once. On success only a toast is shown and the
        // countdown keeps running.
        AppService.getInstance().sendVerifyCodeAsync(mobile, verifyCode, ts, sign, new AsyncCallbackWrapper<ApiDataResult<VerifyInfo>>() {
            @Override
            public void onComplete(ApiDataResult<VerifyInfo> result) {
                if (result == null || result.resultCode != 0) {
                    String text = result != null ? result.resultMsg : getString(R.string.common_text_unknow);
                    //获取图形验证码
                    mIvPicVerifyRefresh.performClick();
                    mEdtPicVerify.setText("");
                    Toast.makeText(OpenRegisterSetup1Activity.this, getString(R.string.activity_open_register_setup1_toast_send_sms_verify_code_error, text), Toast.LENGTH_LONG).show();
                    //移除Handler等待消息
                    mHandler.removeCallbacks(mTimerRunnable);
                    mGetVerifyCode.setEnabled(true);
                    mIvPicVerifyRefresh.setEnabled(true);
                    mEdtPicVerify.setEnabled(true);
                    mMobile.setEnabled(true);
                    //设置默认显示
                    mGetVerifyCode.setText(getString(R.string.activity_open_register_setup1_button_get_verify_code));
                    mRemainingTime = 120;
                }
                else {
                    Toast.makeText(OpenRegisterSetup1Activity.this, getString(R.string.activity_open_register_setup1_toast_send_sms_verify_code_successfully), Toast.LENGTH_LONG).show();
                }
                super.onComplete(result);
            }

            @Override
            public void onError(ErrorInfo info) {
                // A transport error gets the same reset as a rejected send, but without a captcha
                // refresh and with the generic unknown-error text.
                Toast.makeText(OpenRegisterSetup1Activity.this, getString(R.string.common_text_unknow), Toast.LENGTH_LONG).show();
                //移除Handler等待消息
                mHandler.removeCallbacks(mTimerRunnable);
                mGetVerifyCode.setEnabled(true);
                mIvPicVerifyRefresh.setEnabled(true);
                mEdtPicVerify.setEnabled(true);
                mMobile.setEnabled(true);
                //设置默认显示
                mGetVerifyCode.setText(getString(R.string.activity_open_register_setup1_button_get_verify_code));
                mRemainingTime = 120;
                super.onError(info);
            }

        });
    }

    /**
     * 验证手机号和短信验证码
     */
    private void verifyMobileAndCode(final String mobile, String verifyCode) {
        // Only resultCode 0 and 14 are accepted. Any other code, and a null result, only shows a
        // toast with the server message.
        AppService.getInstance().verifyRegisterVerifyCodeAsync(mobile, verifyCode, new AsyncCallbackWrapper<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                if (result == null || (result.resultCode != 0 && result.resultCode != 14)) {
                    String text = result != null ? result.resultMsg : getString(R.string.common_text_unknow);
                    Toast.makeText(OpenRegisterSetup1Activity.this, getString(R.string.activity_open_register_setup1_toast_verify_mobile_error, text), Toast.LENGTH_SHORT).show();
                } else {
                    if (result.resultCode == 0) {
                        //传入手机号
                        Intent nextIntent = new Intent(OpenRegisterSetup1Activity.this, OpenRegisterSetup2Activity.class);
                        // The phone number is handed to step two digits-only, under
                        // EXTRA_CODE_MOBILE.
                        nextIntent.putExtra("EXTRA_CODE_MOBILE", mobile);
                        startActivityForResult(nextIntent, RESULT_CODE_OPEN_REGISTER_SETUP1);
                    } else if (result.resultCode == 14) {
                        // Code 14 means the number is already registered. The caller receives
                        // RESULT_OK with the number under EXTRA_CODE_ACCOUNT, so an OK from this
                        // activity can carry either this extra or whatever step two returned.
                        Toast.makeText(OpenRegisterSetup1Activity.this, getString(R.string.activity_open_register_setup1_toast_alread_join), Toast.LENGTH_SHORT).show();
                        //已注册账号，返回手机号
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_CODE_ACCOUNT", mobile);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                super.onComplete(result);
            }
        });

    }
}
