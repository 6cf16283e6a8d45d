/*
 * Report dialog: the caller sets a user id, prompts and labels, the user types a reason, and the
 * ok button sends it through AppService.reportUserAsync. The dialog closes right after the request
 * starts, without waiting for it; the success toast appears later from the callback. setTitle and
 * the button-text setters write into views bound in onCreate, so they must follow show(); setUid
 * and setPrompt only store values.
 */
package com.ixrorex.shouxiner.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;

/**
 * 举报用的dialog
 */

public class ReportUserDialog extends AlertDialog
{
    /** 上下文环境 */
    public Context mContext;

    TextView mTv_Title;
    EditText mEt_Report;
    TextView mTv_Cancel;
    TextView mTv_Ok;

    /**
     * -1 means no user is set; ok then does nothing while text is present.
     */
    private long mUid = -1;
    private String mSuccessPrompt = "";
    private String mFailPrompt = "";


    public ReportUserDialog(Context context)
    {
        super(context, R.style.transparentFrameWindowStyle);
        mContext = context;
    }


    public ReportUserDialog(Context context, int theme)
    {
        super(context, theme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_report_user_dialog);

        bindView();

        setListener();

        // Widens the window to match the screen's width; onWindowAttributesChanged pushes the
        // edited params to the window.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        onWindowAttributesChanged(params);
    }

    public void setUid(long uid)
    {
        mUid = uid;
    }

    public void setPrompt(String successPrompt, String failPrompt)
    {
        mSuccessPrompt = successPrompt;
        mFailPrompt = failPrompt;
    }

    private void bindView()
    {
        mTv_Title = (TextView) findViewById(R.id.title);
        mEt_Report = (EditText) findViewById(R.id.report_message);
        mTv_Cancel = (TextView) findViewById(R.id.cancel);
        mTv_Ok = (TextView) findViewById(R.id.ok);
    }

    private void setListener()
    {
        mTv_Cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 关闭
                ReportUserDialog.this.dismiss();
            }
        });

        mTv_Ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cases: an id set with non-empty text sends and dismisses; empty text shows the
                // fail prompt and keeps the dialog open; an id still at -1 with text present does
                // nothing.
                if (mUid != -1 && !TextUtils.isEmpty(mEt_Report.getText()))
                {
                    // 发送举报请求，并关闭窗口
                    AppService.getInstance().reportUserAsync(
                        mUid,
                        mEt_Report.getText().toString(),
                        new AsyncCallbackWrapper<ApiResult>()
                        {
                            @Override
                            public void onComplete(ApiResult result)
                            {
                                // Shows whatever setPrompt stored, an empty string by default,
                                // before letting the wrapper finish.
                                Toast.makeText(mContext, mSuccessPrompt, Toast.LENGTH_SHORT).show();
                                super.onComplete(result);
                            }
                        }
                    );
                    ReportUserDialog.this.dismiss();
                }
                // 如果举报内容为空 给一个提示吧
                else if (TextUtils.isEmpty(mEt_Report.getText()))
                {
                    Toast.makeText(mContext, mFailPrompt, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * An overload for String arguments, not an override of AlertDialog's CharSequence setTitle; it
     * writes into the layout's title view.
     */
    public void setTitle(String title)
    {
        mTv_Title.setText(title);
    }

    public void setCancelButtonText(String text)
    {
        mTv_Cancel.setText(text);
    }

    public void setOkButtonText(String text)
    {
        mTv_Ok.setText(text);
    }
}
