/*
 * First step of adding a class using only the teacher's mobile number. The number field is
 * regrouped 3-4-4 with spaces while typing. Submitting through the IME Go action or the Next
 * button strips the spaces, validates the number and calls AppService.findClassListAsync. A
 * successful non-empty list goes to SearchClassSetup2NewActivity, code 7 opens a dialog with the
 * server message, and other codes show that message as a toast. When the next step returns
 * RESULT_OK, its intent becomes this activity's result and this activity finishes.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.FindClassResultNew;
import com.ixrorex.shouxiner.util.TextUtil;
import com.ixrorex.shouxiner.view.AutoLinkDialog;
import com.ixrorex.shouxiner.view.ImageButton;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class SearchClassSetup1NewActivity extends ActivityBase {

    /**
     * Request code for SearchClassSetup2NewActivity, matched in onActivityResult.
     */
    public static final int REQUEST_CODE_SEARCH_CLASS_SETUP1 = 1000;
    public static final int RESULT_CODE_SHOW_DIALOG = 2000;

    private TitleView mTitleView;
    private EditText mEt_TeacherMobile;
    private ImageButton mBtn_Next;

    private String mTeacherMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_class_setup1_new);
        bindView();
        setTitle();
        setListener();
    }

    /**
     * 绑定ID
     */
    private void bindView() {
        mTitleView = (TitleView) findViewById(R.id.mTitleBar);
        mEt_TeacherMobile = (EditText) findViewById(R.id.mEt_TeacherMobile);
        mBtn_Next = (ImageButton) findViewById(R.id.mBtn_Next);
    }

    /**
     * 监听控件
     */
    private void setListener() {
        // Keeps the number grouped 3-4-4 while typing. beforeTextChanged clears buffer and counts
        // spaces, onTextChanged copies the new text and sets isChanged, and afterTextChanged
        // rebuilds the grouping and writes it back. The nested pass caused by that setText finds
        // isChanged set, resets it and returns, which stops the recursion.
        mEt_TeacherMobile.addTextChangedListener(new TextWatcher() {
            private char[] tempChar;
            private StringBuffer buffer = new StringBuffer();
            int konggeNumberB = 0, beforeTextLength = 0, onTextLength = 0;
            boolean isChanged = false;
            int location = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onTextLength = s.length();
                buffer.append(s.toString());
                // Text of 3 or fewer characters, and edits that leave the length unchanged, are
                // not regrouped.
                if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
                    isChanged = false;
                    return;
                }
                isChanged = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeTextLength = s.length();
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                konggeNumberB = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ') {
                        konggeNumberB++;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isChanged) {
                    location = mEt_TeacherMobile.getSelectionEnd();
                    int index = 0;
                    // All spaces are removed. One is then put back at index 3 and, once the buffer
                    // is long enough, another at index 8, so 12345678901 becomes 123 4567 8901.
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ') {
                            buffer.deleteCharAt(index);
                        } else {
                            index++;
                        }
                    }
                    int indexB = 0;
                    for (int i = 0; i < buffer.length(); i++) {
                        if (i == 3 || i == 8) {
                            buffer.insert(i, ' ');
                            indexB++;
                        }
                    }
                    // The cursor moves right by the spaces added beyond the earlier count. Typing
                    // a fourth digit turns 1234 into 123 4, so a cursor at 4 moves to 5.
                    if (indexB > konggeNumberB) {
                        location += (indexB - konggeNumberB);
                    }
                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();
                    // The cursor is clamped into the text so Selection.setSelection stays within
                    // bounds.
                    if (location > str.length()) {
                        location = str.length();
                    } else if (location < 0) {
                        location = 0;
                    }
                    mEt_TeacherMobile.setText(str);
                    Editable etable = mEt_TeacherMobile.getText();
                    if (location > etable.length()) {
                        location = etable.length();
                    }
                    Selection.setSelection(etable, location);
                    isChanged = false;
                }
            }
        });

        TextView.OnEditorActionListener keyListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Go submits, yet every action is reported as handled.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_GO:
                        getClassData();
                        break;
                }
                return true;
            }
        };
        mEt_TeacherMobile.setOnEditorActionListener(keyListener);

        mBtn_Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is ignored when DeviceHelper reports a fast double click.
                if (DeviceHelper.isFastDoubleClick()) {
                    return;
                }
                getClassData();
            }

        });
    }

    /**
     * 设置标题
     */
    private void setTitle() {
        mTitleView.setTitle(R.string.activity_search_class_setup1_add_class);
        mTitleView.setLeftButtonAsFinish(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // 后退
        onBack();
    }

    /**
     * 点击回退按钮
     */
    private void onBack() {
        // The caller receives RESULT_CANCELED with no data.
        setResult(Activity.RESULT_CANCELED, null);
        finish();
    }

    /**
     * 获取输入框内容
     */
    private void getClassData() {
        EditText edt_TeacherMobile = mEt_TeacherMobile;
        if (edt_TeacherMobile == null) {
            return;
        }
        // Grouping spaces are removed; the number must then be non-empty and pass
        // TextUtil.isMobile.
        String teacherMobile = edt_TeacherMobile.getText().toString().replace(" ", "").trim();
        if (TextUtils.isEmpty(teacherMobile)) {
            Toast.makeText(this, getString(R.string.activity_search_class_setup1_hint_teacher_mobile),
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (!TextUtil.isMobile(teacherMobile)) {
            Toast.makeText(this, getString(R.string.activity_search_class_setup1_toast_teacher_mobile_invalid),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        findClass(
                teacherMobile);
    }

    /**
     * 满足条件，请求网络获取班级数据
     *
     * @param teahcerMoblie
     */
    private void findClass(String teahcerMoblie) {
        AppService.getInstance().findClassListAsync(
                teahcerMoblie,
                new AsyncCallbackWrapper<ApiDataResult<List<FindClassResultNew>>>() {

                    @Override
                    public void onComplete(ApiDataResult<List<FindClassResultNew>> result) {
                        // Code 0 with a non-empty list opens the next step, while code 0 with a
                        // null or empty list shows nothing.
                        if (result.resultCode == 0) {
                            if (result.data != null && result.data.size() > 0) {
                                Intent intent = new Intent(SearchClassSetup1NewActivity.this,
                                        SearchClassSetup2NewActivity.class);
                                Bundle bundle = new Bundle();
                                // The list is copied into an ArrayList because
                                // putParcelableArrayList takes that type.
                                bundle.putParcelableArrayList("EXTRA_CLASS_LIST",
                                        new ArrayList<>(result.data));
                                intent.putExtras(bundle);
                                startActivityForResult(intent, REQUEST_CODE_SEARCH_CLASS_SETUP1);

                            }

                        } else if (result.resultCode == 7) {
                            // The dialog is shown only when canUpdateUI allows it.
                            if (canUpdateUI()) {
                                showDialog(result.resultMsg);
                            }
                            return;
                        } else {
                            Toast.makeText(SearchClassSetup1NewActivity.this, result.resultMsg, Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        // Reached only for code 0, since the error branches return before the
                        // wrapper's onComplete.
                        super.onComplete(result);
                    }

                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A successful next step finishes this screen and forwards its intent as the result; any
        // other outcome leaves the user here.
        if (requestCode == REQUEST_CODE_SEARCH_CLASS_SETUP1 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 请求数据错误的时候弹出得dialog
     *
     * @param msg
     */
    private void showDialog(String msg) {
        // The dialog closes on an outside touch, and the message is set after show().
        AutoLinkDialog dialog = new AutoLinkDialog(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setMessage(msg);
    }
}
