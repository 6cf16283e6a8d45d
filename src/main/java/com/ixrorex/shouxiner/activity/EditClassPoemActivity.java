/*
 * Shows, and when allowed edits, the poem title and content of the currently selected group. The
 * caller's EXTRA_CAN_EDIT flag chooses between two modes. In edit mode there are editable fields
 * with live character counters and a submit button. In read-only mode there are plain text views,
 * with a placeholder image when nothing is set. Initial values come from the group held by
 * RuntimeConfig. On submit, both fields are length-checked and sent through AppService; on success
 * they are written back to that group, the local database and a local broadcast before the screen
 * closes.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.Timer;
import java.util.TimerTask;

public class EditClassPoemActivity extends ActivityBase implements View.OnClickListener {

    /**
     * Limits in chars for the title and the content. onClick rejects text over them, and the two
     * counters show the remaining count against them.
     */
    public static final int POEM_TITLE_LIMIT_LENGTH = 20;
    public static final int POEM_CONTENT_LIMIT_LENGTH = 500;
    /**
     * Boolean Intent extra; when it is absent, the screen is editable because the default is true.
     */
    public static final String EXTRA_CAN_EDIT = "EXTRA_CAN_EDIT";
    private TitleView mTitleView;

    private boolean mBoolean_Ext_EDIT = true;
    private long mLong_Ext_GID = -1;
    private EditText mEdt_PoemTitle;
    private EditText mEdt_PoemContent;
    private TextView mTv_PoemTitle;
    private TextView mTv_PoemContent;
    /**
     * Placeholder image shown in place of mLayoutContent, only in read-only mode with neither a
     * title nor content.
     */
    private ImageView mIv_NoContent;

    private TextView mTv_LimitTitle;
    private TextView mTv_LimitContent;
    private LinearLayout mLayoutContent;
    private RelativeLayout mLayoutBody;

    private int mLayoutBodyHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_class_poem);
        // This must be read before setTitle runs, because setTitle checks it to decide whether the
        // submit button is set up at all.
        mBoolean_Ext_EDIT = getIntent().getBooleanExtra(EXTRA_CAN_EDIT, true);

        bindView();
        setTitle();
        setListener();

        // -1 stays when no user config exists. It then blocks all pre-filling below, but it is
        // still passed to setClassPoem on submit.
        if (UserConfig.getCurrentUserInstance() != null) {
            mLong_Ext_GID = UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
        }

        String title = "";
        String content = "";
        // Title and content come from the same group object. If RuntimeConfig has none, both stay
        // empty, and read-only mode then shows the placeholder.
        if (RuntimeConfig.getInstance() != null && RuntimeConfig.getInstance().getLastSelectedGroup() != null) {
            title = RuntimeConfig.getInstance().getLastSelectedGroup().poemName;
            content = RuntimeConfig.getInstance().getLastSelectedGroup().poemContent;
        }

        // Without a group id, nothing is pre-filled and the read-only switch below is not applied.
        // In that case the edit fields stay visible whatever the flag says.
        if(mLong_Ext_GID != -1){
            // Both the edit field and the read-only view get the same text, so either mode can
            // show it. setListener ran earlier, so setText here fires the watcher; a 6-char title
            // shows "14/20" at once.
            if(!TextUtils.isEmpty(title)){
                mEdt_PoemTitle.setText(title);
                mTv_PoemTitle.setText(title);
            }

            if(!TextUtils.isEmpty(content)){
                mEdt_PoemContent.setText(content);
                mTv_PoemContent.setText(content);
            }

            if(mBoolean_Ext_EDIT){
                // The cursor goes to the end of the title, and the keyboard is requested for the
                // title field after 500 ms on a Timer thread. Calling cancel in run ends the timer
                // after this one task.
                mEdt_PoemTitle.setSelection(mEdt_PoemTitle.length());
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) mEdt_PoemTitle.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(mEdt_PoemTitle, 0);
                        timer.cancel();
                    }
                }, (long) 500);
            }else{
                //改成不可编辑
                mTv_PoemTitle.setVisibility(View.VISIBLE);
                // In read-only mode the content view scrolls by itself through
                // ScrollingMovementMethod, so long poems stay reachable. The edit fields and
                // counters are set to GONE, so they take no space.
                mTv_PoemContent.setVisibility(View.VISIBLE);
                mTv_PoemContent.setMovementMethod(ScrollingMovementMethod.getInstance());

                mEdt_PoemTitle.setVisibility(View.GONE);
                mEdt_PoemContent.setVisibility(View.GONE);
                mTv_LimitTitle.setVisibility(View.GONE);
                mTv_LimitContent.setVisibility(View.GONE);
            }
        }

        mLayoutBodyHeight = ((LinearLayout.LayoutParams)mLayoutBody.getLayoutParams()).height;

        // With neither title nor content, a placeholder image replaces the whole content area in
        // read-only mode, while edit mode keeps the empty fields and their hints; otherwise the
        // hints are cleared.
        if(TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && !mBoolean_Ext_EDIT){
            ImageManager.displayImage("drawable://2131231006", mIv_NoContent, R.drawable.culture_no_content, R.drawable.culture_no_content);
            mIv_NoContent.setVisibility(View.VISIBLE);
            mLayoutContent.setVisibility(View.GONE);
        }else if(!TextUtils.isEmpty(title) || !TextUtils.isEmpty(content)){
            mEdt_PoemTitle.setHint("");
            mEdt_PoemContent.setHint("");
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titleview_right_parent:
                // Unlike the name screen, an empty title or empty content is accepted, so a poem
                // can be cleared. Only over-long text is rejected, and the title is checked first:
                // a 25-char title with 600-char content shows only the title toast.
                final String title = mEdt_PoemTitle.getText().toString();
                final String content = mEdt_PoemContent.getText().toString();
                if(title.length() > POEM_TITLE_LIMIT_LENGTH){
                    Toast.makeText(this, getString(R.string.activity_edit_class_info_title_max), Toast.LENGTH_SHORT).show();
                    return;
                } else if(content.length() > POEM_CONTENT_LIMIT_LENGTH){
                    Toast.makeText(this, getString(R.string.activity_edit_class_info_content_max), Toast.LENGTH_SHORT).show();
                    return;
                }

                // stopLoading runs in both callbacks, so the indicator is cleared on every
                // outcome.
                showLoading(EditClassPoemActivity.this);
                AppService.getInstance().setClassPoem(mLong_Ext_GID, title, content, new IAsyncCallback<ApiDataResult<String>>() {
                    @Override
                    public void onComplete(ApiDataResult<String> apiDataResult) {
                        stopLoading();
                        // resultCode 0 is success. Other codes show resultMsg and leave both
                        // fields as typed for another attempt.
                        if (apiDataResult.resultCode == 0) {

                            if (RuntimeConfig.getInstance() != null && RuntimeConfig.getInstance().getLastSelectedGroup() != null) {
                                Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
                                // Title and content are written together to the group and then to
                                // the database, asynchronously with no callback, when a
                                // UserDbService instance exists.
                                group.poemName = title;
                                group.poemContent = content;

                                if (UserDbService.getCurrentUserInstance() != null) {
                                    UserDbService.getCurrentUserInstance().updateGroupPoemAsync(group.gid, title, content, null);
                                }
                                // Uses the same action and "modifyGroup" key as the class-name
                                // screen, so receivers of that action get both kinds of group
                                // change.
                                Intent broadcast = new Intent("com.ixrorex.shouxiner.fragment.CircleFragment.modify.data");
                                broadcast.putExtra("modifyGroup", group);
                                BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(broadcast);
                            }

                            EditClassPoemActivity.this.finish();
                        } else {
                            Toast.makeText(EditClassPoemActivity.this,
                                    apiDataResult.resultMsg,
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    @Override
                    public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                        // Failures that reach onError show a fixed string resource instead of a
                        // server message.
                        stopLoading();
                        Toast.makeText(EditClassPoemActivity.this,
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

    /**
     * Looks up every view used later. It must run before setTitle, setListener and the pre-filling
     * in onCreate.
     */
    private void bindView() {
        mIv_NoContent = (ImageView) this.findViewById(R.id.mIv_NoContent);
        mLayoutContent = (LinearLayout) this.findViewById(R.id.layou_content);
        mLayoutBody = (RelativeLayout) this.findViewById(R.id.layout_body);

        mTitleView = (TitleView) this.findViewById(R.id.mTitleBar);
        mTv_PoemTitle = (TextView) this.findViewById(R.id.mTv_Poem_Title);
        mEdt_PoemTitle = (EditText) this.findViewById(R.id.mEdt_Poem_Title);

        mTv_PoemContent = (TextView) this.findViewById(R.id.mTv_Poem_Content);
        mEdt_PoemContent = (EditText) this.findViewById(R.id.mEdt_Poem_Content);

        mTv_LimitTitle = (TextView) this.findViewById(R.id.mTv_Limit_Title);
        mTv_LimitContent = (TextView) this.findViewById(R.id.mTv_Limit_Content);
    }

    private void setTitle() {
        mTitleView.setTitle(R.string.activity_class_poem_title);
        mTitleView.setLeftButtonAsFinish(this);

        // In read-only mode no right-button text or listener is set, so onClick is never
        // registered and the poem cannot be submitted.
        if(mBoolean_Ext_EDIT) {
            mTitleView.setRightButtonText(getString(R.string.send_back_right));
            mTitleView.setRightButtonTextSize(25);
            mTitleView.setFixRightButtonPadingTop();

            mTitleView.setRightButtonOnClickListener(this);
        }
    }

    private void setListener() {
        mEdt_PoemTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The remaining count is 20 minus the title length. An empty title hides the
                // counter; 8 chars shows "12/20", and 22 chars shows "-2/20".
                final int limitLenght = POEM_TITLE_LIMIT_LENGTH - editable.length();
                if (limitLenght == POEM_TITLE_LIMIT_LENGTH) {
                    mTv_LimitTitle.setVisibility(View.GONE);
                } else {
                    mTv_LimitTitle.setVisibility(View.VISIBLE);

                    if (limitLenght >= 0) {
                        mTv_LimitTitle.setText(limitLenght + "/" + POEM_TITLE_LIMIT_LENGTH);
                    } else {
                        String numString = String.valueOf(limitLenght);
                        // The span length equals the char count of the negative number including
                        // its minus sign, so -2 colours range 0..2 red.
                        int start = numString.length();
                        mTv_LimitTitle.setText(limitLenght + "/" + POEM_TITLE_LIMIT_LENGTH, TextView.BufferType.SPANNABLE);
                        Spannable sp = (Spannable) mTv_LimitTitle.getText();
                        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, start,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        });

        mEdt_PoemContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same scheme as the title, with a limit of 500. For example, 480 chars shows
                // "20/500", while 503 chars shows "-3/500" with "-3" in red.
                final int limitLenght = POEM_CONTENT_LIMIT_LENGTH - editable.length();
                if (limitLenght == POEM_CONTENT_LIMIT_LENGTH) {
                    mTv_LimitContent.setVisibility(View.GONE);
                } else {
                    mTv_LimitContent.setVisibility(View.VISIBLE);

                    if (limitLenght >= 0) {
                        mTv_LimitContent.setText(limitLenght + "/" + POEM_CONTENT_LIMIT_LENGTH);
                    } else {
                        String numString = String.valueOf(limitLenght);
                        int start = numString.length();
                        mTv_LimitContent.setText(limitLenght + "/" + POEM_CONTENT_LIMIT_LENGTH, TextView.BufferType.SPANNABLE);
                        Spannable sp = (Spannable) mTv_LimitContent.getText();
                        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, start,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        });
    }

    // Shrinks the body to the visible area while the soft keyboard is shown, restores it otherwise
    private void computEditHeight(){
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        int statusBarHeight = r.top;

        Rect r1 = new Rect();
        mEdt_PoemContent.getRootView().getWindowVisibleDisplayFrame(r1);
        int screenHeight = mEdt_PoemContent.getRootView().getHeight();
        int heightDifference = r1.bottom-r1.top;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayoutBody.getLayoutParams();


        if(screenHeight - statusBarHeight - heightDifference != 0){
            params.height = heightDifference - mTitleView.getHeight() - mEdt_PoemTitle.getHeight() - 90;
        } else{
            params.height = mLayoutBodyHeight;
        }
        mLayoutBody.setLayoutParams(params);
    }
}
