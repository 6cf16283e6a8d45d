/*
 * An AlertDialog with its own layout: a title, two message lines and one button. The TextViews are
 * looked up in onCreate, which runs when the dialog is first created or shown, so every setter
 * must be called after that point; before it the fields are null.
 */
package com.ixrorex.shouxiner.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;

public class ShowAnswerDialog extends AlertDialog {

    TextView mTv_Title;

    TextView mTv_Msg1;

    TextView mTv_Msg2;

    TextView mTv_Button;

    public Context mContext;

    public ShowAnswerDialog(Context context) {
        super(context);
        mContext = context;
    }

    public ShowAnswerDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        // A transparent window background lets the custom layout's own shape show in place of the
        // default dialog background.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.view_show_answer_dialog);
        bindView();
    }

    private void bindView() {
        mTv_Title = (TextView) findViewById(R.id.title);
        mTv_Msg1 = (TextView) findViewById(R.id.message1);
        mTv_Msg2 = (TextView) findViewById(R.id.message2);
        mTv_Button = (TextView) findViewById(R.id.button);
    }

    @Override
    public void setTitle(int resId) {
        // Overrides the AlertDialog title so the text lands in the layout's own title view.
        mTv_Title.setText(resId);
    }

    public void setTitle(String text) {
        mTv_Title.setText(text);
    }

    public void setMsg1(int resId) {
        // The SPANNABLE buffer type makes getText return a Spannable, which the cast below relies
        // on.
        mTv_Msg1.setText(resId, TextView.BufferType.SPANNABLE);
        Spannable spanStr = (Spannable) mTv_Msg1.getText();
        int end = spanStr.length();
        // Colours exactly one character, the fourth from the end: for a 7-character text, end is 7
        // and the span covers index 3 up to 4. The text needs at least four characters, or the
        // start index goes negative.
        spanStr.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.orange5)), end - 4,
                end - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void setMsg1(String text) {
        mTv_Msg1.setText(text, TextView.BufferType.SPANNABLE);
        Spannable spanStr = (Spannable) mTv_Msg1.getText();
        int end = spanStr.length();
        // Same single-character highlight as the resource-id version.
        spanStr.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.orange5)), end - 4,
                end - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void setMsg2(int resId) {
        mTv_Msg2.setText(resId);
    }

    public void setMsg2(String text) {
        mTv_Msg2.setText(text);
    }

    public void setButtonText(int resId) {
        mTv_Button.setText(resId);
    }

    public void setButton(String text) {
        mTv_Button.setText(text);
    }

    public void setButtonListener(View.OnClickListener l) {
        // Only the click is wired here; the listener decides whether the dialog is dismissed.
        mTv_Button.setOnClickListener(l);
    }

}
