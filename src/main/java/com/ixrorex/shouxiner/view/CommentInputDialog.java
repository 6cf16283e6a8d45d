/*
 * Builds and shows a one-line comment input dialog, with an optional label naming the user being
 * replied to. Each call to showLoading inflates a fresh layout and dialog and stores them in the
 * fields, replacing the ones from any earlier call. The send button passes the input field to the
 * caller's SendClickListenter. About half a second after showing, the soft keyboard is requested
 * for the field. The field is also returned so the caller can keep a handle on it.
 */
package com.ixrorex.shouxiner.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.model.User;

import java.util.Timer;
import java.util.TimerTask;

public class CommentInputDialog {

    private TextView   mInput_text;
    private EditText   mInput_sendmessage;
    private Button     mInput_send;
    private Dialog     mDialog;

    /**
     * toUser is read only when isNested is true, to build the reply label from the reply string
     * plus the user name.
     */
    public EditText showLoading(Boolean isNested, Context context, User toUser,
            SendClickListenter clickListener) {
        final SendClickListenter mlistener = clickListener;
        View mView = LayoutInflater.from(context).inflate(R.layout.view_input, null);
        mInput_sendmessage = (EditText) mView.findViewById(R.id.input_sendmessage);
        mInput_text = (TextView) mView.findViewById(R.id.input_text);
        mInput_send = (Button) mView.findViewById(R.id.input_send);
        if (isNested) {
            mInput_text.setText(Resource.getResourceString(R.string.circle_reply)+ toUser.userName);
            mInput_text.setVisibility(View.VISIBLE);
        } else {
            mInput_text.setVisibility(View.GONE);
        }
        mDialog = new Dialog(context, R.style.loadingstyle);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.setContentView(mView);
        mDialog.show();

        mInput_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes only when some text was entered, but the listener runs either
                // way, so it also receives an empty field and must check it itself.
                if (!TextUtils.isEmpty(mInput_sendmessage.getText())) {
                    mDialog.dismiss();
                }
                mlistener.onClick(v, mInput_sendmessage);
            }
        });
        // A tap on the inflated root view, outside its child widgets, closes the dialog.
        mView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        // The keyboard request waits 500 ms so the dialog is showing before the field asks for
        // input, and the timer cancels itself so it runs just once.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager) mInput_sendmessage
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mInput_sendmessage, 0);
            }
        }, 500);

        return mInput_sendmessage;
    }

    /**
     * Called on each send tap with the button that was tapped and the input field holding the
     * text.
     */
    public interface SendClickListenter {

        void onClick(View v, EditText editText);
    }
}
