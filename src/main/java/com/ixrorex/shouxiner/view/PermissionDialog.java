/*
 * Two-button prompt dialog on a custom layout: onCreate inflates the layout, binds the title,
 * prompt, cancel and ok views, and wires the buttons. Text setters and button setters write
 * straight into those views, so they only work after onCreate has run, for example after show().
 * Each button runs its stored listener, if any, and then always dismisses the dialog.
 */
package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;

/**
 * 权限的dialog
 */
public class PermissionDialog extends AlertDialog
{

    /** 上下文环境 */
    public Activity mActivity;

    /**
     * Both stored listeners are optional; when one is null, the matching button just dismisses.
     */
    private View.OnClickListener mCancelClickListener;

    private View.OnClickListener mOkClickListener;

    TextView mTv_Title;
    TextView mTv_Prompt;
    TextView mTv_Cancel;
    TextView mTv_Ok;

    public PermissionDialog(Activity context)
    {
        // The default theme is transparentFrameWindowStyle; the second constructor takes any
        // theme.
        super(context, R.style.transparentFrameWindowStyle);
        mActivity = context;
    }

    public PermissionDialog(Activity context, int theme)
    {
        super(context, theme);
        mActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Guards the window call, then sets a transparent background so only the layout's own
        // drawing shows.
        if (getWindow() != null)
        {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        setContentView(R.layout.view_set_location_dialog);

        bindView();

        setListener();
    }

    private void bindView()
    {
        mTv_Title = (TextView) findViewById(R.id.title);
        mTv_Prompt = (TextView) findViewById(R.id.prompt);
        mTv_Cancel = (TextView) findViewById(R.id.cancel);
        mTv_Ok = (TextView) findViewById(R.id.ok);

        // Fake bold makes the title's paint draw bold without needing a bold font.
        mTv_Title.getPaint().setFakeBoldText(true);
    }

    private void setListener()
    {
        mTv_Cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The caller's listener runs first; dismiss follows regardless, so a listener
                // cannot keep the dialog open.
                if (mCancelClickListener != null)
                {
                    mCancelClickListener.onClick(v);
                }
                dismiss();
            }
        });

        mTv_Ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mOkClickListener != null)
                {
                    mOkClickListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    public void setNotFocusable()
    {
        if (getWindow() != null)
        {
            // Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM leaves the window able to take
            // focus and key input.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // Overrides AlertDialog's title so the text goes into the custom layout's title view;
        // throws NullPointerException if called before onCreate has bound it.
        mTv_Title.setText(title);
    }

    @Override
    public void setMessage(CharSequence message)
    {
        // Same redirection for the message, into the prompt view.
        mTv_Prompt.setText(message);
    }

    /**
     * 设置标题
     *
     * @param titleRes 标题文本ID
     */
    @Override
    public void setTitle(@StringRes int titleRes)
    {
        mTv_Title.setText(titleRes);
    }

    /**
     * 设置提示信息
     */
    public void setMessage(@StringRes int message)
    {
        mTv_Prompt.setText(message);
    }

    /**
     * 设置取消按钮名称及监听器
     *
     * @param buttonText    按钮文本
     * @param clickListener 点击监听器
     */
    public void setCancelButton(String buttonText, View.OnClickListener clickListener)
    {
        // Replaces any earlier cancel listener; passing null leaves a plain dismiss button.
        mTv_Cancel.setText(buttonText);
        mCancelClickListener = clickListener;
    }


    /**
     * 设置确认按钮名称及监听器
     *
     * @param buttonText    按钮文本
     * @param clickListener 点击监听器
     */
    public void setOkButton(String buttonText, View.OnClickListener clickListener)
    {
        mTv_Ok.setText(buttonText);
        mOkClickListener = clickListener;
    }

    /**
     * 设置取消按钮名称及监听器
     *
     * @param buttonText    按钮文本
     * @param clickListener 点击监听器
     */
    public void setCancelButton(@StringRes int buttonText, View.OnClickListener clickListener)
    {
        // The int overload resolves a string resource through TextView.setText.
        mTv_Cancel.setText(buttonText);
        mCancelClickListener = clickListener;
    }

    /**
     * 设置确认按钮名称及监听器
     *
     * @param buttonText    按钮文本
     * @param clickListener 点击监听器
     */
    public void setOkButton(@StringRes int buttonText, View.OnClickListener clickListener)
    {
        mTv_Ok.setText(buttonText);
        mOkClickListener = clickListener;
    }

    /**
     * 设置取消按钮名称及监听器
     *
     * @param buttonText    按钮文本
     */
    public void setCancelButton(String buttonText)
    {
        // Delegates with a null listener, clearing any listener set before.
        setCancelButton(buttonText, null);
    }


    /**
     * 设置确认按钮名称及监听器
     *
     * @param buttonText    按钮文本
     */
    public void setOkButton(String buttonText)
    {
        // Likewise clears any ok listener set before.
        setOkButton(buttonText, null);
    }

    /**
     * 设置取消按钮名称及监听器
     *
     * @param buttonText    按钮文本
     */
    public void setCancelButton(@StringRes int buttonText)
    {
        setCancelButton(buttonText, null);
    }

    /**
     * 设置确认按钮名称及监听器
     *
     * @param buttonText    按钮文本
     */
    public void setOkButton(@StringRes int buttonText)
    {
        setOkButton(buttonText, null);
    }
}
