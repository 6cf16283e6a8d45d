/*
 * Alert dialog with a transparent window background that shows an icon, a prompt and one button
 * from view_no_vote_dialog. The views are looked up in onCreate, so every setter works only after
 * the dialog has been created, for example after show(); before that the fields are null.
 */
package com.ixrorex.shouxiner.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;

public class NoVoteDialog extends AlertDialog {

    private Context mContext;
    private ImageView mIv_icon;
    private TextView mTv_prompt;
    private TextView mTv_button;


    public NoVoteDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public NoVoteDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the default dialog frame so only the layout's own background is visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.view_no_vote_dialog);
        bindView();
    }

    private void bindView() {
        mIv_icon = (ImageView) findViewById(R.id.image);
        mTv_prompt = (TextView) findViewById(R.id.prompt);
        mTv_button = (TextView) findViewById(R.id.button);
    }

    public void setImage(int resId) {
        // Sets the image as the view's background rather than its content, so it is scaled to the
        // view's bounds.
        mIv_icon.setBackgroundResource(resId);
    }

    public void setPrompt(int id) {
        mTv_prompt.setText(id);
    }

    public void setPrompt(String str) {
        mTv_prompt.setText(str);
    }

    public void setButton(String str) {
        mTv_button.setText(str);
    }

    public void setButtonListener(View.OnClickListener listener) {
        mTv_button.setOnClickListener(listener);
    }

}
