/*
 * Lets the user edit either their own real name or a child's name, and returns the accepted name
 * to the caller. onCreate reads the launching intent, fills the field with any name passed in,
 * selects it, and opens the keyboard shortly after. The title bar's right button routes to
 * onClick, which validates the text, shows a loading indicator and calls AppService. The child id
 * and child name extras fix the mode: with neither, the user's real name is set; otherwise the
 * child's name is set for mLong_ChildId. A zero resultCode sends the name back under EXTRA_DATA
 * with RESULT_OK.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.util.TextUtil;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditNameActivity extends  ActivityBase implements View.OnClickListener{
    private TitleView mTitleBar;
    private EditText mMEdt_Name;
    public static final int EXTRA_CODE = 110;//结果编号和Code
    public static final String EXTRA_DATA = "Name";//结果Key
    public static final String EXTRA_DATA_CHILD_ID = "EXTRA_DATA_CHILD_ID";//孩子ID
    public static final String EXTRA_DATA_CHILD_NAME = "EXTRA_DATA_CHILD_NAME";//孩子Name
    /**
     * Holds -1 when the intent carries no EXTRA_DATA_CHILD_ID; together with mStr_ChildName it
     * decides which server call onClick makes.
     */
    private long mLong_ChildId;//传入进来的孩子id
    private String mStr_ChildName;//传入进来的孩子名字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);
        bindView();
        setTitle();
        String sname = getIntent().getStringExtra(EXTRA_DATA);
        mLong_ChildId = getIntent().getLongExtra(EXTRA_DATA_CHILD_ID,-1);
        mStr_ChildName = getIntent().getStringExtra(EXTRA_DATA_CHILD_NAME);

        if(mLong_ChildId != -1&&!TextUtils.isEmpty(mStr_ChildName)){//如果是编辑孩子的名字，则直接输入法弹出来获取焦点
            mMEdt_Name.setText(mStr_ChildName);
            Selection.selectAll(mMEdt_Name.getText());
            // A one-shot Timer runs the task once on its background thread 500 ms later. The task
            // asks the input method to show for the field, then cancels the Timer so its thread
            // ends.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager)
                            mMEdt_Name.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mMEdt_Name, 0);
                    timer.cancel();
                }
            }, 500);
        }
        // This block runs independently of the child block above. If both EXTRA_DATA and the child
        // extras are present, this text replaces the child name and a second keyboard timer is
        // scheduled.
        if(!TextUtils.isEmpty(sname)){
            mMEdt_Name.setText(sname);
            Selection.selectAll(mMEdt_Name.getText());

            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager)
                            mMEdt_Name.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mMEdt_Name, 0);
                    timer.cancel();
                }
            }, 500);
        }
    }
    /**
     * 判断输入字符串中是否含有中文
     */
    public static boolean isContainChinese(String str) {

        // Returns true as soon as any character in the U+4E00 to U+9FA5 range appears anywhere in
        // str, even among Latin letters. The pattern is compiled again on every call.
        Pattern p = Pattern.compile("[\\u4E00-\\u9FA5]+");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.titleview_right_parent:
                // name is final so that both async callbacks below can put it into the result
                // intent.
                final String name = mMEdt_Name.getText().toString();
                // Checks run in order; the first one that fails shows its toast and returns before
                // any loading indicator or network call.
                if(!TextUtil.isChinese(name)){
                    Toast.makeText(this,getResources().getString(R.string.edit_name_activity_toast_chinese_name),Toast.LENGTH_SHORT).show();
                    return;
                }
                // Length counts UTF-16 chars and the bounds are inclusive: a 2-character name
                // passes, while 1 or 9 characters are rejected.
                if(name.length()<2||name.length()>8){
                    Toast.makeText(this,getResources().getString(R.string.edit_name_activity_toast_name_length),Toast.LENGTH_SHORT).show();
                    return;
                }

                if(TextUtils.isEmpty(name)){
                    Toast.makeText(this,getString(R.string.edit_name_empty),Toast.LENGTH_SHORT).show();
                    return ;
                }
                if(name.length()<2||name.length()>8){
                    Toast.makeText(this,getString(R.string.edit_name_error),Toast.LENGTH_SHORT).show();
                    return ;
                }

                // The indicator is shown before the request, and every callback path below calls
                // stopLoading first.
                showLoading(this);
                // User mode applies only when no child id was passed and the child name is empty.
                // Any child id or non-empty child name sends the request to setChildInfoAsync
                // instead.
                if(mLong_ChildId == -1&&TextUtils.isEmpty(mStr_ChildName)){//用户名称
                    AppService.getInstance().setRealNameAsync(name, new IAsyncCallback<ApiResult>() {
                        @Override
                        public void onComplete(ApiResult apiResult) {
                            stopLoading();

                            Intent i = new Intent();
                            // Only resultCode 0 counts as success; any other code shows the
                            // server's resultMsg and leaves the screen open for another try.
                            if(apiResult.resultCode == 0){
                                i.putExtra(EXTRA_DATA,name);
                                setResult(RESULT_OK,i);
                                finish();
                            }else{
                                Toast.makeText(EditNameActivity.this,apiResult.resultMsg,Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(ErrorInfo errorInfo) {
                            stopLoading();
                            Toast.makeText(EditNameActivity.this, getString(R.string.bind_moblie_toast4),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }else{
                    //编辑孩子的名字：
                    AppService.getInstance().setChildInfoAsync(mLong_ChildId, name, null, new IAsyncCallback<ApiResult>() {
                        // Handles the outcome the same way as the user-name branch: resultCode 0
                        // returns the name under EXTRA_DATA, and anything else shows resultMsg.
                        @Override
                        public void onComplete(ApiResult apiResult) {
                            stopLoading();
                            Intent i = new Intent();
                            if(apiResult.resultCode == 0){
                                i.putExtra(EXTRA_DATA,name);
                                setResult(RESULT_OK,i);
                                finish();
                            }else{
                                Toast.makeText(EditNameActivity.this,apiResult.resultMsg,Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(ErrorInfo errorInfo) {
                            stopLoading();
                            Toast.makeText(EditNameActivity.this, getString(R.string.bind_moblie_toast4),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                break;
        }
    }


    private void bindView(){
        mTitleBar = (TitleView)findViewById(R.id.mTitleBar);
        mMEdt_Name = (EditText)findViewById(R.id.mEdt_Name);
    }
    /**
     * The right button is the save action; its click reaches onClick as
     * R.id.titleview_right_parent, so saving depends on registering this activity as its listener
     * here.
     */
    private void setTitle(){
        mTitleBar.setTitle(R.string.edit_name);
        mTitleBar.setLeftButtonAsFinish(this);
        mTitleBar.setRightButtonText(getString(R.string.send_back_right));
        mTitleBar.setRightButtonTextSize(25);
        mTitleBar.setFixRightButtonPadingTop();
        mTitleBar.setRightButtonOnClickListener(this);
    }
}
