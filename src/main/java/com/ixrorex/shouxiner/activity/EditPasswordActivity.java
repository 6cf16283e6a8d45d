/*
 * Lets the user change their password by entering the old one, a new one and a confirmation.
 * onCreate only binds the three fields and wires the title bar's right button to onClick, which
 * validates locally, shows a loading indicator and calls AppService.setPasswordAsync. A zero
 * resultCode returns the new password to the caller under EXTRA_DATA with RESULT_OK. A nonzero
 * code shows the server message and keeps the screen open, and a request error shows an alert and
 * closes the screen.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.view.toast.Crouton;
import com.ixrorex.common.view.toast.Style;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.util.TextUtil;
import com.ixrorex.shouxiner.view.TitleView;

public class EditPasswordActivity extends ActivityBase implements View.OnClickListener{
    private TitleView mTitleBar;
    private EditText mMEdt_OldPwd;
    private EditText mMEdt_NewPwd;
    public static final String EXTRA_DATA = "Password";//结果Key
    public static final int EXTRA_CODE = 120;//结果编号
    private EditText mMEdt_ConfirmPwd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);
        bindView();
        setTitle();
    }


    private void setTitle(){
        mTitleBar.setTitle(R.string.activity_personal_info_settings_password);
        mTitleBar.setLeftButtonAsFinish(this);
        mTitleBar.setRightButtonText(getString(R.string.send_back_right));
        mTitleBar.setRightButtonTextSize(25);
        mTitleBar.setFixRightButtonPadingTop();
        mTitleBar.setRightButtonOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.titleview_right_parent:
                final String oldPwd= mMEdt_OldPwd.getText().toString();
                final String password  = mMEdt_NewPwd.getText().toString();
                final String confirmPwd =mMEdt_ConfirmPwd.getText().toString();
                //判断旧密码是否为空，判断新密码是否为空，判断确认密码是否为空，判断新密码与确认密码是否一致
                if(TextUtils.isEmpty(oldPwd)){
                    Crouton.makeText(this,R.string.edit_old_pwd_empty,Style.ALERT).show();
                    return ;
                }
                if(TextUtils.isEmpty(password)){
                    Crouton.makeText(this,R.string.edit_new_pwd_empty,Style.ALERT).show();
                    return ;
                }
                if(TextUtils.isEmpty(confirmPwd)){
                    Crouton.makeText(this,R.string.edit_confirm_pwd_empty,Style.ALERT).show();
                    return ;
                }
                // Bounds are inclusive, so 6 to 18 characters pass: "abc12" (5 chars) fails here,
                // and a 19-character entry fails at the next check. Only the new password is
                // checked for length and format, not the old one.
                if( password.length() < 6){
                    Crouton.makeText(this,R.string.edit_pwd_too_short,Style.ALERT).show();
                    return ;
                }
                if( password.length() > 18){
                    Crouton.makeText(this,R.string.edit_pwd_too_long,Style.ALERT).show();
                    return ;
                }
                // Format is checked before the match test, so a badly formatted new password
                // reports the format error even when the confirmation differs.
                if(!TextUtil.isLetterOrDigitOnly(password)){
                    Crouton.makeText(this,R.string.edit_pwd_bad_format,Style.ALERT).show();
                    return ;
                }

                // equals is case-sensitive, so "Abc123" and "abc123" count as different.
                if(!password.equals(confirmPwd)){
                    Crouton.makeText(this,R.string.edit_diff_new_pwd,Style.ALERT).show();
                   return ;
                }
                showLoading(this);
                // oldPwd and password are final locals so the anonymous callback can use password
                // in the result intent.
                AppService.getInstance().setPasswordAsync(oldPwd, password, new IAsyncCallback<ApiResult>() {

                    @Override
                    public void onComplete(ApiResult apiResult) {
                        stopLoading();
                        Intent i = new Intent();
                        if(apiResult.resultCode == 0){
                            i.putExtra(EXTRA_DATA,password);
                            setResult(RESULT_OK,i);
                            finish();
                        }else{
                            Toast.makeText(EditPasswordActivity.this,apiResult.resultMsg,Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        stopLoading();
                        Crouton.makeText(EditPasswordActivity.this, R.string.bind_moblie_toast4,
                                Style.ALERT).show();

                        finish();
                    }

                });

                break;
        }
    }

    private void bindView(){//把控件绑定起来，为设置属性做准备
        mTitleBar = (TitleView)findViewById(R.id.mTitleBar);
        mMEdt_OldPwd = (EditText)findViewById(R.id.mEdt_OldPwd);
        mMEdt_NewPwd = (EditText)findViewById(R.id.mEdt_NewPwd);
        mMEdt_ConfirmPwd= (EditText) findViewById(R.id.mEdt_ConfirmPwd);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
    }

}
