/*
 * Shows a three-option dialog screen. Tapping the first or second text runs a callback registered
 * through the static setters and then closes; the third text or the background closes without a
 * callback. The callbacks are static, so every instance shares them and they stay set until
 * replaced.
 */
package com.lanratix.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanratix.common.R;

public class DialogActivity extends Activity implements View.OnClickListener {
    private TextView mDiglogText1;
    private TextView mDiglogText2;
    private TextView mDiglogText3;

    /**
     * Must be set through setFindpwdinterface before the first text is tapped, because onClick
     * calls it directly; serviceInterface is used the same way for the second text.
     */
    private static DialogInterface findpwdinterface;
    private static DialogInterface serviceInterface;

    public static DialogInterface getFindpwdinterface() {
        return findpwdinterface;
    }

    public static void setFindpwdinterface(DialogInterface findpwdinterface) {
        DialogActivity.findpwdinterface = findpwdinterface;
    }

    public static DialogInterface getServiceInterface() {
        return serviceInterface;
    }

    public static void setServiceInterface(DialogInterface serviceInterface) {
        DialogActivity.serviceInterface = serviceInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hkcomm_dialog);
        mDiglogText1 = (TextView) findViewById(R.id.dialog_text1);
        mDiglogText2 = (TextView) findViewById(R.id.dialog_text2);
        mDiglogText3 = (TextView) findViewById(R.id.dialog_text3);
        mDiglogText1.setOnClickListener(this);
        mDiglogText2.setOnClickListener(this);
        mDiglogText3.setOnClickListener(this);
        // Tapping the surrounding layout closes the screen, like touching outside a dialog.
        findViewById(R.id.dialog_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (R.id.dialog_text1 == v.getId()) {
            findpwdinterface.onclick();
            finish();
        } else if(R.id.dialog_text2 == v.getId()){
            serviceInterface.onclick();
            finish();
        } else {
            // Reached by the third text, which has no callback.
            finish();
        }
    }


    public interface DialogInterface {
        public void onclick();
    }
}
