/*
 * Edits the user's signature text and sends it to the server through AppService.setSignAsync.
 * onCreate fills the field from the EXTRA_DATA extra when present. The title bar's right button
 * triggers onClick, which shows a loading indicator, substitutes a default string for empty input
 * and sends the request. On a zero resultCode, the text that was sent is returned under EXTRA_DATA
 * with RESULT_OK.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.view.toast.Crouton;
import com.ixrorex.common.view.toast.Style;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.util.ViewUtil;
import com.ixrorex.shouxiner.view.TitleView;

public class EditSignatureActivity extends ActivityBase implements View.OnClickListener{
    private TitleView mMTitleBar;
    private EditText mMEdt_Signature;
    public static final String EXTRA_DATA = "Signature";//结果Key
    public static final int EXTRA_CODE = 100;//结果编号
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editsignature);
        bindViews();
        setTitle();
        String signature = getIntent().getStringExtra(EXTRA_DATA);
        if(!TextUtils.isEmpty(signature)){
            mMEdt_Signature.setText(signature);
            ViewUtil.setCursorLocation(mMEdt_Signature);
        }
    }

    private void setTitle(){
        mMTitleBar.setTitle(R.string.edit_signature);
        mMTitleBar.setLeftButtonAsFinish(this);
        mMTitleBar.setRightButtonText(getString(R.string.send_back_right));
        mMTitleBar.setRightButtonTextSize(25);
        mMTitleBar.setFixRightButtonPadingTop();
        mMTitleBar.setRightButtonOnClickListener(this);
    }
    private void bindViews(){
        mMTitleBar = (TitleView)findViewById(R.id.mTitleBar);
        mMEdt_Signature = (EditText)findViewById(R.id.mEdt_Signature);
    }
    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.titleview_right_parent:
                // Loading starts before the text is read, and both callbacks stop it.
                showLoading(this);

                String text = mMEdt_Signature.getText().toString();
                // Empty input is not rejected: the activity_personal_info_say_something string is
                // sent instead and also returned, so the caller never gets an empty signature from
                // this screen.
                if(TextUtils.isEmpty(text)){
                    text = getString(R.string.activity_personal_info_say_something);
                }
                // text is reassigned above, so it is not effectively final and the anonymous
                // callback cannot capture it; this copy can be captured.
                final String finalText = text;
                //调网络接口更新Signature标签内容
                AppService.getInstance().setSignAsync(text, new IAsyncCallback<ApiResult>() {
                    @Override
                    public void onComplete(ApiResult apiResult) {
                        stopLoading();
                        Intent intent = new Intent();
                        // A nonzero resultCode shows an alert and keeps the screen open, so
                        // RESULT_OK is only set with EXTRA_DATA present.
                        if(apiResult.resultCode != 0) {
                            Crouton.makeText(EditSignatureActivity.this,R.string.bind_moblie_toast4,Style.ALERT).show();
                            return;
                        }
                        intent.putExtra(EXTRA_DATA, finalText);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        stopLoading();
                        Crouton.makeText(EditSignatureActivity.this,R.string.bind_moblie_toast4,Style.ALERT).show();
                        finish();
                    }
                });
                break;
        }
    }
}
