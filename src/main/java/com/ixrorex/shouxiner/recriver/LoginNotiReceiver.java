/*
 * A broadcast receiver tied to one activity. On the login-notify action it reads the serialized
 * LoginNotify extra and, when its message is non-empty, shows that message in a dialog over the
 * activity.
 */
package com.ixrorex.shouxiner.recriver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixrorex.shouxiner.model.LoginNotify;
import com.ixrorex.shouxiner.util.DialogUtil;

public class LoginNotiReceiver extends BroadcastReceiver {
    /**
     * Kept so the dialog is shown over this activity instead of the broadcast's context.
     */
    private Activity mActivity;

    public LoginNotiReceiver(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if ("com.ixrorex.shouxiner.loginnotify".equals(intent.getAction())) {
            LoginNotify loginNotify = (LoginNotify) intent.getSerializableExtra("com.ixrorex.shouxiner.loginnotify.data");
            if (!TextUtils.isEmpty(loginNotify.message)) {
                DialogUtil.shouLoginNotifyDialog(mActivity, loginNotify.message);
            }
        }
    }
}
