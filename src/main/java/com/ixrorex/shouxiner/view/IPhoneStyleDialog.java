/*
 * Shows a two-button modal dialog at full screen width, with an optional title and message, that
 * back or an outside touch cannot close. Texts come through the constructor and are applied in
 * onCreate by bindViews, and setListener supplies the cancel and confirm handlers. A click on
 * either button dismisses the dialog before calling its handler.
 */
package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;

public class IPhoneStyleDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private String mTitle;
    private String mContent;
    private String mCancel;
    private String mConfirm;
    private View.OnClickListener mOnCancelClickListener;
    private View.OnClickListener mOnConfirmClickListener;

    private TextView mTitleView;
    private TextView mContentView;
    private TextView mCancelView;
    private TextView mConfirmView;

    /**
     * An empty or null title or content hides that view; an empty cancel or confirm text keeps the
     * button text from the layout.
     */
    public IPhoneStyleDialog(Activity context, String title, String content, String cancel, String confirm) {
        super(context, R.style.transparentFrameWindowStyle);
        this.mActivity = context;
        mTitle = title;
        mContent = content;
        mCancel = cancel;
        mConfirm = confirm;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_iphone_dialog);

        bindViews();

        // Widens the window to the screen width after the content view is set, leaving other
        // window attributes unchanged.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        onWindowAttributesChanged(lp);
    }

    private void bindViews() {
        mTitleView = (TextView) findViewById(R.id.title);
        mContentView = (TextView) findViewById(R.id.content);
        mCancelView = (TextView) findViewById(R.id.cancel);
        mConfirmView = (TextView) findViewById(R.id.confirm);
        mCancelView.setOnClickListener(this);
        mConfirmView.setOnClickListener(this);

        if (!TextUtils.isEmpty(mTitle)) {
            mTitleView.setText(mTitle);
            mTitleView.setVisibility(View.VISIBLE);
        } else {
            mTitleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mContent)) {
            mContentView.setText(mContent);
            mContentView.setVisibility(View.VISIBLE);
        } else {
            mContentView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mCancel)) {
            mCancelView.setText(mCancel);
        }

        if (!TextUtils.isEmpty(mConfirm)) {
            mConfirmView.setText(mConfirm);
        }
    }

    /**
     * Handlers are read at click time, so this may be called before or after show; a null handler
     * is skipped.
     */
    public void setListener(View.OnClickListener onCancelClickListener, View.OnClickListener onConfirmClickListener) {
        mOnCancelClickListener = onCancelClickListener;
        mOnConfirmClickListener = onConfirmClickListener;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, so either handler runs with it already closed; ids other
        // than cancel and confirm only dismiss.
        dismiss();

        switch (v.getId()) {
            case R.id.cancel:
                if (mOnCancelClickListener != null) {
                    mOnCancelClickListener.onClick(v);
                }
                break;

            case R.id.confirm:
                if (mOnConfirmClickListener != null) {
                    mOnConfirmClickListener.onClick(v);
                }
                break;
        }
    }
}
