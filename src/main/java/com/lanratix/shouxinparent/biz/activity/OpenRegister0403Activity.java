/*
 * Drives a registration step where the user enters a mobile number, requests an SMS code and
 * submits the code for checking. The mobile field reformats itself into 3-4-4 digit groups as the
 * user types, and every request strips those spaces back out before use. Tapping the code button
 * validates the number, starts a countdown runnable on the shared handler that keeps the button
 * disabled, and posts a send request. A failed send stops the countdown early. Tapping next posts
 * a verify request, whose result code either opens the next screen or ends this one with the
 * number as the account.
 */
package com.lanratix.shouxinparent.biz.activity;

import com.lanratix.shouxinparent.ui.BaseActivity;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.bean.Result;
import com.ixrorex.shouxiner.view.ImageButton;
import com.lanratix.shouxinparent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 手机号码输入验证
 */
public class OpenRegister0403Activity extends BaseActivity {
    public final String TAG = getClass().getSimpleName();
    /**
     * Used as the request code when starting the next registration screen, and matched again in
     * onActivityResult.
     */
    public static final int RESULT_CODE_OPEN_REGISTER_0403 = 0x0193;
    /**
     * Both background tasks post to this one endpoint, and the "action" form field tells the two
     * operations apart.
     */
    public static final String URL = "http://www.school.example/moregister/classApply";
    private ImageView mIv_Back;
    private TextView mTv_Title;
    private TextView mTv_License_Link;
    private EditText mEdt_Mobile;
    private EditText mEdt_SMSVerifyCode;
    private ImageButton mBtn_GetSMSVerifyCode;
    private ImageButton mBtn_Next;
    /**
     * Seconds left on the code button's countdown, reset to 120 whenever the countdown stops.
     */
    private int recLength = 120;
    private Handler handler = new Handler();
    /**
     * Each tick lowers the counter and shows it on the button, until the counter drops below zero.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The next tick is posted before the check, so removeCallbacks below must cancel that
            // just-posted tick when the countdown ends.
            handler.postDelayed(this, 1000);
            recLength--;
            mBtn_GetSMSVerifyCode.setText(getString(R.string.activity_open_register_0403_button_get_verify_code_timer, String.valueOf(recLength)));

            // Trace: ticks show 119 down to 0, and the 121st tick takes it to -1 and at once
            // restores the normal label, so the button stays disabled for about 121 seconds.
            if (recLength < 0) {
                handler.removeCallbacks(runnable);
                mBtn_GetSMSVerifyCode.setEnabled(true);
                mBtn_GetSMSVerifyCode.setText(getString(R.string.activity_open_register_0403_button_get_verify_code));
                recLength = 120;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_register_0403);

        setTitle(R.string.activity_open_register_0403_title);

        bindView();

        initView();

        setLinstener();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        onBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_CODE_OPEN_REGISTER_0403:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void onBack() {
        // Stopping the runnable before finish keeps later ticks from updating a button on a closed
        // screen.
        setResult(Activity.RESULT_CANCELED, null);
        handler.removeCallbacks(runnable);
        finish();
    }

    @Override
    public void onDestroy() {
        // Any countdown still pending is cancelled so the handler does not keep running the
        // runnable after the activity is gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    protected void bindView() {
        // Any of these views may be missing from the layout, so later methods check each one for
        // null before use.
        mIv_Back = (ImageView) findViewById(R.id.mIv_Back);
        mTv_Title = (TextView) findViewById(R.id.mTv_Title);
        mTv_License_Link = (TextView) findViewById(R.id.mTv_License_Link);
        mEdt_Mobile = (EditText) findViewById(R.id.mEdt_Mobile);
        mEdt_SMSVerifyCode = (EditText) findViewById(R.id.mEdt_SMSVerifyCode);
        mBtn_GetSMSVerifyCode = (ImageButton) findViewById(R.id.mBtn_GetSMSVerifyCode);
        mBtn_Next = (ImageButton) findViewById(R.id.mBtn_Next);
    }

    protected void initView() {
        if (null != mTv_Title) {
            mTv_Title.setText(getString(R.string.activity_open_register_0403_title));
        }
        if (null != mEdt_Mobile) {
            // 输入时按 3-4-4 分组插入空格
            mEdt_Mobile.addTextChangedListener(new TextWatcher() {
                // State is carried between the three callbacks of one edit: beforeTextChanged
                // records the old length and space count, onTextChanged copies the new text into
                // buffer, and afterTextChanged rewrites it.
                int beforeTextLength = 0;
                int onTextLength = 0;
                boolean isChanged = false;

                int location = 0;// 记录光标的位置
                private char[] tempChar;
                private StringBuffer buffer = new StringBuffer();
                int konggeNumberB = 0;

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // buffer was cleared in beforeTextChanged, so after this append it holds
                    // exactly the current text.
                    onTextLength = s.length();
                    buffer.append(s.toString());
                    // Reformatting is requested only when the length changed and exceeds 3. The
                    // !isChanged test also works as a reentry guard: the setText in
                    // afterTextChanged fires this callback while the flag is true, which turns it
                    // off so the nested pass does nothing.
                    if (onTextLength != beforeTextLength && onTextLength > 3
                            && !isChanged) {
                        isChanged = true;
                    } else {
                        isChanged = false;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                    beforeTextLength = s.length();
                    if (buffer.length() > 0) {
                        buffer.delete(0, buffer.length());
                    }
                    // The old count of spaces is kept so the cursor can be shifted by only the
                    // spaces the regrouping adds.
                    konggeNumberB = 0;
                    for (int i = 0; i < s.length(); i++) {
                        if (s.charAt(i) == ' ') {
                            konggeNumberB++;
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // location is read before setText, which would otherwise move the cursor to a
                    // new place.
                    if (isChanged) {
                        location = mEdt_Mobile.getSelectionEnd();
                        int index = 0;
                        // The index only advances when no character was deleted, because deleting
                        // shifts the next character into the current slot.
                        while (index < buffer.length()) {
                            if (buffer.charAt(index) == ' ') {
                                buffer.deleteCharAt(index);
                            } else {
                                index++;
                            }
                        }

                        index = 0;
                        int konggeNumberC = 0;
                        while (index < buffer.length()) {
                            // Example: "13812345678" gets a space at index 3, making "138
                            // 12345678", then one at 8, making "138 1234 5678"; the length is then
                            // 13, so index 13 ends the loop with two spaces added.
                            if (index == 3 || index == 8 || index == 13) {
                                buffer.insert(index, ' ');
                                konggeNumberC++;
                            }
                            index++;
                        }

                        // If typing a digit added one more space than the old text had, the cursor
                        // moves right by one to stay after the typed digit; fewer spaces leave it
                        // where it was.
                        if (konggeNumberC > konggeNumberB) {
                            location += (konggeNumberC - konggeNumberB);
                        }

                        tempChar = new char[buffer.length()];
                        buffer.getChars(0, buffer.length(), tempChar, 0);
                        String str = buffer.toString();
                        // The cursor is kept within 0 and the new length, since
                        // Selection.setSelection needs a position inside the text.
                        if (location > str.length()) {
                            location = str.length();
                        } else if (location < 0) {
                            location = 0;
                        }

                        // This setText re-enters the watcher; isChanged is still true at that
                        // point, which is what makes the nested pass skip reformatting.
                        mEdt_Mobile.setText(str);
                        Editable etable = mEdt_Mobile.getText();
                        Selection.setSelection(etable, location);
                        isChanged = false;
                    }
                }
            });
        }
    }

    /**
     * Wires the back, code, next and license views, skipping any that were not found.
     */
    protected void setLinstener() {
        if (null != mIv_Back) {
            mIv_Back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBack();
                }
            });
        }

        if (null != mBtn_GetSMSVerifyCode) {
            //获取验证码
            mBtn_GetSMSVerifyCode.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != mEdt_Mobile) {

                        // Spaces from the grouping are removed before the number is validated.
                        String strMobile = mEdt_Mobile.getText().toString().replace(" ", "").trim();
                        if (TextUtils.isEmpty(strMobile) ||
                                false == verifyMobile(strMobile)) {
                            Toast.makeText(OpenRegister0403Activity.this,
                                    getString(R.string.activity_open_register_0403_toast_mobile_invalid),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Removing any pending tick first means repeated taps restart one
                        // countdown instead of running several that each lower recLength.
                        handler.removeCallbacks(runnable);

                        handler.postDelayed(runnable, 1000);

                        // The button stays disabled until the countdown ends or the send fails.
                        mBtn_GetSMSVerifyCode.setEnabled(false);

                        new SendSMSVerifyCodeTask().execute();
                    }
                }
            });
        }

        if (null != mBtn_Next) {
            mBtn_Next.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Submission goes ahead only when isFastClick returns false and both fields
                    // exist.
                    if (false == isFastClick() &&
                            null != mEdt_Mobile && null != mEdt_SMSVerifyCode) {

                        String strTeacherMobile = mEdt_Mobile.getText().toString().replace(" ", "").trim();
                        // The code is sent as typed; only emptiness is checked here.
                        String strVerifyCode = mEdt_SMSVerifyCode.getText().toString();

                        if (false == verifyMobile(strTeacherMobile)) {
                            Toast.makeText(OpenRegister0403Activity.this, getString(R.string.activity_open_register_0403_toast_mobile_invalid),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (TextUtils.isEmpty(strVerifyCode)) {
                            Toast.makeText(OpenRegister0403Activity.this, getString(R.string.activity_open_register_0403_toast_verify_code_invalid),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        VerifyMobileTask mTask = null;
                        if (null != mBtn_Next) {
                            mTask = new VerifyMobileTask();
                            mTask.execute();
                        }
                    }
                }
            });
        }
        if (null != mTv_License_Link) {
            mTv_License_Link.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the license page in WebViewActivity after a 260 ms delay, passing the
                    // title and address as extras.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Intent intent = new Intent(OpenRegister0403Activity.this, WebViewActivity.class);
                            intent.putExtra("webview_title", getString(R.string.activity_open_register_0401_license_link));
                            intent.putExtra("webview_url", "http://www.school.example/qianxiao/reg_mobile");
                            startActivity(intent);
                        }
                    }, 260);
                }
            });
        }
    }

    /**
     * 验证手机号
     */
    public static boolean verifyMobile(String mobile) {

        String telRegex = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为34578中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。

        // Null or empty input returns false. String.matches must match the whole string, so the
        // number must be exactly 11 digits with no spaces or extra characters.
        if (TextUtils.isEmpty(mobile))
            return false;
        else
            return mobile.matches(telRegex);
    }

    public class VerifyMobileData {
        public String avatar;
    }

    /**
     * errno comes from the Result base class, and error holds the server's message shown in
     * failure toasts.
     */
    private class VerifyMobileResult extends Result {
        public String error;
        public Map<String, String> data;
    }

    private class VerifyMobileTask extends AsyncTask<String, Void, VerifyMobileResult> {

        @Override
        protected void onPreExecute() {

            // The progress dialog stays up until onPostExecute or onCancelled dismisses it.
            showProcessDialog(getResources().getString(R.string.common_text_commit_data_please_wait));
        }

        @Override
        protected VerifyMobileResult doInBackground(String... params) {
            Map<String, String> data = new HashMap<String, String>();
            // The fields are read again when the task runs, so the request carries whatever they
            // hold at that moment.
            String strMobile = mEdt_Mobile.getText().toString().replace(" ", "").trim();
            String strVerifyCode = mEdt_SMSVerifyCode.getText().toString();

            data.put("action", "mobile_code_vertify");
            data.put("mobile", strMobile);
            data.put("code", strVerifyCode);

            return HttpClient.postForm_SessionId(URL, data,
                    VerifyMobileResult.class, DefaultHttpErrorHandler.INSTANCE);
        }

        @Override
        protected void onPostExecute(VerifyMobileResult result) {
            super.onPostExecute(result);
            dismissProcessDialog();
            // Only errno 13 and 14 count as success; a null result or any other errno shows the
            // server's error text, or the generic unknown text when there is no result.
            if (null == result || (!(result.errno == 13 || result.errno == 14))) {
                String strMsgError = (null != result ? result.error : getResources().getString(R.string.common_text_unknow));
                Toast.makeText(OpenRegister0403Activity.this,
                        getString(R.string.activity_open_register_0403_toast_verify_mobile_error, strMsgError),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // On 13 the digits-only number goes to the next screen, whose OK result comes back
            // through onActivityResult.
            if (result.errno == 13) {
                String strTeacherMobile = null;
                if (null != mEdt_Mobile) {
                    strTeacherMobile = mEdt_Mobile.getText().toString().replace(" ", "").trim();
                }
                Intent intent = new Intent(OpenRegister0403Activity.this,
                        OpenRegister0404Activity.class);
                intent.putExtra("EXTRA_CODE_MOBILE", strTeacherMobile);
                startActivityForResult(intent, OpenRegister0403Activity.RESULT_CODE_OPEN_REGISTER_0403);
            } else if (result.errno == 14) {
                Toast.makeText(OpenRegister0403Activity.this,
                        getString(R.string.activity_open_register_0403_toast_alread_join),
                        Toast.LENGTH_SHORT).show();
                String strTeacherMobile = null;
                if (null != mEdt_Mobile) {
                    strTeacherMobile = mEdt_Mobile.getText().toString().replace(" ", "").trim();
                }
                Intent intentResult = new Intent();
                intentResult.putExtra("EXTRA_CODE_ACCOUNT", strTeacherMobile);
                setResult(Activity.RESULT_OK, intentResult);
                finish();
            }
        }

        @Override
        protected void onCancelled() {
            dismissProcessDialog();
        }

    }

    private void showAlertDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.common_text_tip))
                .setMessage(getResources().getString(R.string.activity_open_register_0403_alert_content_already_join))
                .setPositiveButton(getResources().getString(R.string.common_text_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {

                                String strTeacherMobile = mEdt_Mobile.getText().toString().replace(" ", "").trim();
                                Intent intentResult = new Intent();
                                intentResult.putExtra("EXTRA_CODE_ACCOUNT", strTeacherMobile);
                                setResult(Activity.RESULT_OK, intentResult);
                                finish();
                            }
                        }).create();
        dialog.setCanceledOnTouchOutside(false);// Click outside not dismiss popup
        dialog.show();
    }

    private class SendSMSVerifyCodeResult extends Result {
        public String error;
        /**
         * errno, inherited from Result, decides success in onPostExecute.
         */
        public ArrayList<String> list;
        public Map<String, String> data;
    }

    private class SendSMSVerifyCodeTask extends AsyncTask<String, Void, SendSMSVerifyCodeResult> {

        @Override
        protected void onPreExecute() {

            showProcessDialog(getResources().getString(R.string.common_text_commit_data_please_wait));
        }

        @Override
        protected SendSMSVerifyCodeResult doInBackground(String... params) {

            Map<String, String> data = new HashMap<String, String>();
            String strMobile = mEdt_Mobile.getText().toString().replace(" ", "").trim();
            // Only the cleaned number is sent; the server reports the outcome through errno.
            data.put("action", "mobile_code_send");
            data.put("mobile", strMobile);

            return HttpClient.postForm_SessionId(URL, data,
                    SendSMSVerifyCodeResult.class, DefaultHttpErrorHandler.INSTANCE);
        }

        @Override
        protected void onPostExecute(SendSMSVerifyCodeResult result) {
            super.onPostExecute(result);
            // Zero means the code was sent; null or any other value is handled as a failure.
            if (null == result || result.errno != 0) {
                String strMsgError = (null != result ? result.error : getResources().getString(R.string.common_text_unknow));
                Toast.makeText(OpenRegister0403Activity.this,
                        getString(R.string.activity_open_register_0403_toast_send_sms_verify_code_error, strMsgError),
                        Toast.LENGTH_LONG).show();
                // Stopping the countdown, re-enabling the button and resetting recLength to 120
                // lets the user ask again at once instead of waiting out the timer.
                handler.removeCallbacks(runnable);
                mBtn_GetSMSVerifyCode.setEnabled(true);
                mBtn_GetSMSVerifyCode.setText(getString(R.string.activity_open_register_0403_button_get_verify_code));
                recLength = 120;
            } else if (result.errno == 0) {
                Toast.makeText(OpenRegister0403Activity.this,
                        getString(R.string.activity_open_register_0403_toast_send_sms_verify_code_successfully),
                        Toast.LENGTH_LONG).show();
            }
            // The dialog is dismissed after either toast, so it closes on both outcomes.
            dismissProcessDialog();
        }

        @Override
        protected void onCancelled() {

        }
    }
}
