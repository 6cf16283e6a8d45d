/*
 * Lets the user rename the currently selected group and submit the new name to the server.
 * onCreate binds the views and sets up the title bar, whose right button submits. It also attaches
 * a live remaining-characters counter, pre-fills the field from the group held by RuntimeConfig,
 * and opens the soft keyboard after a short delay. On submit, the name is checked for emptiness
 * and length and sent through AppService. On success, the in-memory group, the local database and
 * a local broadcast are updated before the screen closes.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.Timer;
import java.util.TimerTask;

public class EditClassNameActivity extends ActivityBase implements View.OnClickListener {

    /**
     * Maximum accepted name length in chars. onClick rejects longer names, and the counter shows
     * how far under or over this limit the text is.
     */
    public static final int NAME_LIMIT_LENGTH = 20;
    private TitleView mTitleView;
    private EditText mEdt_Name;
    private TextView mTv_Limit;
    /**
     * -1 means no current user config was found; onCreate then skips pre-filling, and this value
     * is still what setClassName receives on submit.
     */
    private long mLong_Ext_GID = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_class_name);

        // bindView must run first, because setTitle and setListener use the views it looks up.
        bindView();
        setTitle();
        setListener();

        if (UserConfig.getCurrentUserInstance() != null) {
            mLong_Ext_GID = UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
        }

        String className = "";
        if (RuntimeConfig.getInstance() != null && RuntimeConfig.getInstance().getLastSelectedGroup() != null) {
            className = RuntimeConfig.getInstance().getLastSelectedGroup().nickName;
        }
        // Pre-fills only when both a group id and a non-empty current name exist. The cursor is
        // placed after the last char so typing appends; setListener already ran, so this setText
        // also updates the counter.
        if (mLong_Ext_GID != -1 && !TextUtils.isEmpty(className)) {
            mEdt_Name.setText(className);
            mEdt_Name.setSelection(className.length());
            // The keyboard is requested 500 ms later from a Timer thread. Calling cancel inside
            // run ends the timer's thread once this single task is done.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    InputMethodManager inputManager = (InputMethodManager) mEdt_Name.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(mEdt_Name, 0);
                }
            }, (long) 500);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titleview_right_parent:
                // Validation runs in order: empty first, then length. For example, a 21-char name
                // shows the max toast and no request is sent.
                final String name = mEdt_Name.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, getString(R.string.activity_edit_class_info_empty), Toast.LENGTH_SHORT).show();
                    return;
                } else if(name.length() > NAME_LIMIT_LENGTH){
                    Toast.makeText(this, getString(R.string.activity_edit_class_info_max), Toast.LENGTH_SHORT).show();
                    return;
                }

                // stopLoading is called in both onComplete and onError, so every outcome clears
                // the indicator.
                showLoading(EditClassNameActivity.this);
                AppService.getInstance().setClassName(mLong_Ext_GID, name, new IAsyncCallback<ApiDataResult<String>>() {
                    @Override
                    public void onComplete(ApiDataResult<String> apiDataResult) {
                        stopLoading();
                        // resultCode 0 means success. Any other code shows the server's resultMsg
                        // and keeps the screen open for another try.
                        if (apiDataResult.resultCode == 0) {

                            if (RuntimeConfig.getInstance() != null && RuntimeConfig.getInstance().getLastSelectedGroup() != null) {
                                Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
                                // The in-memory group is updated first. The database row is then
                                // updated asynchronously with no callback, and only when a
                                // UserDbService instance exists.
                                group.nickName = name;

                                if (UserDbService.getCurrentUserInstance() != null) {
                                    UserDbService.getCurrentUserInstance().updateGroupNameAsync(group.gid, name, null);
                                }
                                // The action string and the "modifyGroup" extra key must match
                                // what receivers listen for. The edit-poem screen sends the same
                                // action and key.
                                Intent broadcast = new Intent("com.ixrorex.shouxiner.fragment.CircleFragment.modify.data");
                                broadcast.putExtra("modifyGroup", group);
                                BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(broadcast);
                            }

                            EditClassNameActivity.this.finish();
                        } else {
                            Toast.makeText(EditClassNameActivity.this,
                                    apiDataResult.resultMsg,
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    @Override
                    public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                        stopLoading();
                        // Failures that reach onError show a fixed string resource instead of a
                        // server message.
                        Toast.makeText(EditClassNameActivity.this,
                                getString(R.string.bind_moblie_toast4),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                });
                break;
            default:
                break;
        }
    }

    private void bindView() {
        mTitleView = (TitleView) this.findViewById(R.id.mTitleBar);
        mEdt_Name = (EditText) this.findViewById(R.id.mEdt_Name);
        mTv_Limit = (TextView) this.findViewById(R.id.mTv_Limit);
    }

    private void setTitle() {
        mTitleView.setTitle(R.string.activity_class_name_title);
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setRightButtonText(getString(R.string.send_back_right));
        mTitleView.setRightButtonTextSize(25);
        mTitleView.setFixRightButtonPadingTop();

        mTitleView.setRightButtonOnClickListener(this);
    }

    private void setListener() {
        mEdt_Name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The remaining count is 20 minus the text length. An empty field (remaining 20)
                // hides the counter; 15 chars shows "5/20", and 23 chars shows "-3/20".
                final int limitLenght = NAME_LIMIT_LENGTH - editable.length();
                if (limitLenght == NAME_LIMIT_LENGTH) {
                    mTv_Limit.setVisibility(View.GONE);
                } else {
                    mTv_Limit.setVisibility(View.VISIBLE);

                    if (limitLenght >= 0) {
                        mTv_Limit.setText(limitLenght + "/" + NAME_LIMIT_LENGTH);
                    } else {
                        String numString = String.valueOf(limitLenght);
                        // The red span covers exactly the minus sign and digits of the negative
                        // count. For example, "-3" gives span 0..2, leaving "/20" in the normal
                        // colour.
                        int start = numString.length();
                        mTv_Limit.setText(limitLenght + "/" + NAME_LIMIT_LENGTH, TextView.BufferType.SPANNABLE);
                        Spannable sp = (Spannable) mTv_Limit.getText();
                        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, start,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        });
    }
}
