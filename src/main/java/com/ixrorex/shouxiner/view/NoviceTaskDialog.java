/*
 * Modal reward dialog with two layouts: the default type shows a content block, while any other
 * type hides it and shows a coin row and tips filled from a UserTaskAward. onCreate binds the
 * views, then applies the style and text for the type given to the constructor, so the type and
 * award must be set before the dialog is first shown. Both buttons dismiss the dialog and then
 * notify the optional OnButtonClickListenter. Confirm also passes a fixed web address and an empty
 * map to SchemeParserManager.showScheme.
 */
package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.model.UserTaskAward;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;

import java.util.HashMap;

public class NoviceTaskDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private LinearLayout mNoviceCoinLayout;
    private LinearLayout mNoviceContentLayout;
    private TextView mNoviceCancelBtn;
    private TextView mNoviceConfirmBtn;
    private IcomoonTextView mSignleNoviceCoin;
    private TextView mTitle;
    private TextView mNoviceTips;

    /**
     * Only NOVICE_DEFAULT is tested in this class; every other value, including the small-dialog
     * type, takes the coin layout.
     */
    public static final int NOVICE_DEFAULT = 0;
    public static final int NOVICE_SIGN = 1;//签到
    public static final int NOVICE_SEND_CIRCLE = 2;//发站内
    public static final int NOVICE_JOIN_ACTIVITY = 3;//参加活动
    public static final int NOVICE_SEND_VOTE = 4;//发布投票，选择题
    public static final int NOVICE_SEND_QUESTION = 5;//提问
    public static final int NOVICE_ANSWER_QUESTION = 6;//回答
    public static final int NOVICE_BUY = 7;//在商城购买商品
    public static final int NOVICE_CHANGE_FACE = 8;//更新头像
    public static final int NOVICE_SMALL_DIALOG = 10;//小弹窗
    private int noviceType = NOVICE_DEFAULT;
    private UserTaskAward mUserTaskAward;

    /**
     * Optional callback; each method runs after the dialog has already been dismissed.
     */
    public interface OnButtonClickListenter{
        void cancel();
        void confirm();
    }
    private OnButtonClickListenter clickListenter;
    public void setClickListenter(OnButtonClickListenter l){
        this.clickListenter = l;
    }

    public NoviceTaskDialog(Activity context) {
        super(context, R.style.myDialogTheme);
        this.mActivity = context;
        noviceType = NOVICE_DEFAULT;
    }

    public NoviceTaskDialog(Activity context, int noviceType, UserTaskAward userTaskAward) {
        super(context, R.style.myDialogTheme);
        this.mActivity = context;
        this.noviceType = noviceType;
        this.mUserTaskAward = userTaskAward;
    }

    /**
     * This award-only constructor fixes the type to NOVICE_SMALL_DIALOG, which gets the coin
     * layout like every non-default type.
     */
    public NoviceTaskDialog(Activity context, UserTaskAward userTaskAward) {
        super(context, R.style.myDialogTheme);
        this.mActivity = context;
        this.noviceType = NOVICE_SMALL_DIALOG;
        this.mUserTaskAward = userTaskAward;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background means only the inflated layout's own background shows.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_novice_task);
        setCanceledOnTouchOutside(false);
        // Neither back press nor an outside touch closes it; only the two buttons dismiss the
        // dialog.
        setCancelable(false);
        // Views must be bound before setStyle and setSingleDialogData, which write to them.
        bindViews();
        setStyle(noviceType);
        setSingleDialogData(noviceType);
    }

    private void bindViews(){
        mNoviceCancelBtn = (TextView) findViewById(R.id.novice_cancel_btn);
        mNoviceConfirmBtn = (TextView) findViewById(R.id.novice_confirm_btn);
        mSignleNoviceCoin = (IcomoonTextView) findViewById(R.id.signle_novice_coin);
        mTitle = (TextView) findViewById(R.id.novice_title);
        mNoviceCoinLayout = (LinearLayout) findViewById(R.id.novice_coin_layout);
        mNoviceContentLayout = (LinearLayout) findViewById(R.id.novice_content_layout);
        mNoviceTips = (TextView) findViewById(R.id.novice_tips);
        mNoviceCancelBtn.setOnClickListener(this);
        mNoviceConfirmBtn.setOnClickListener(this);
    }

    /**
     * Leaves the layout text untouched for the default type or when no award was passed. Example:
     * an award of 20 gives "+20" followed by one fixed glyph character for the icon view.
     */
    private void setSingleDialogData(int type){
        if(type == NOVICE_DEFAULT) {
            return;
        }
        if(mUserTaskAward == null){
            return;
        }
        // The title is a string resource prefix joined directly to the award's honor name, with no
        // separator added.
        mTitle.setText(mActivity.getString(R.string.novice_title2) + mUserTaskAward.honorName);
        mSignleNoviceCoin.setText("+" + mUserTaskAward.award + "\ue911");
    }

    private void setStyle(int type){
        if(type == NOVICE_DEFAULT){
            mNoviceContentLayout.setVisibility(View.VISIBLE);
            mNoviceCoinLayout.setVisibility(View.GONE);
            mNoviceTips.setVisibility(View.GONE);
        } else {
            // Non-default types swap the content block for the coin row and tips, and relabel the
            // confirm button.
            mNoviceContentLayout.setVisibility(View.GONE);
            mNoviceCoinLayout.setVisibility(View.VISIBLE);
            mNoviceTips.setVisibility(View.VISIBLE);
            mNoviceConfirmBtn.setText(mActivity.getString(R.string.novice_get_coin));
        }
    }

    @Override
    public void onClick(View v) {
        // Dismiss comes first, so listeners see a closed dialog; the confirm branch builds an
        // empty parameter map for the scheme call.
        switch (v.getId()){
            case R.id.novice_cancel_btn:
                this.dismiss();
                if(clickListenter != null)
                    clickListenter.cancel();
                break;
            case R.id.novice_confirm_btn:
                this.dismiss();
                HashMap<String, Object> hashMap = new HashMap<>();
                SchemeParserManager.showScheme(mActivity, "https://www.app.example/webview/medal_list/2", hashMap);
                if(clickListenter != null)
                    clickListenter.confirm();
                break;
        }
    }
}
