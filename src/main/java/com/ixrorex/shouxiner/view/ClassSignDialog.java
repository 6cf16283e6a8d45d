/*
 * Shows a text string in a dialog pinned to the top of the window, and closes it when the text or
 * the area outside the dialog is tapped.
 */
package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;

public class ClassSignDialog extends Dialog implements View.OnClickListener {

    private TextView mBxTextView;
    /**
     * Held from the constructor and put into the text view in onCreate, once the layout exists.
     */
    private String   mSign;

    public ClassSignDialog(Activity context, String sign) {
        super(context, R.style.sharedialogFrameWindowStyle);
        mSign = sign;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_classsign_dialog);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        window.setGravity(Gravity.TOP);

        mBxTextView = (TextView) findViewById(R.id.bx_text);
        mBxTextView.setText(mSign);
        // Tapping the text routes to onClick below, which closes the dialog.
        mBxTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

}
