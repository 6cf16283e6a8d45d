/*
 * Shows long toasts through one shared static Toast, cancelling any earlier one first so that
 * rapid calls replace messages rather than queue them.
 */
package com.ixrorex.shouxiner.util;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

public class ToastUtil
{
    private static Toast toast = null;


    private static void hideLastMessage()
    {
        if (toast != null) {
            toast.cancel();
            // Cleared so a later call does not cancel the same toast twice.
            toast = null;
        }
    }


    public static void showMessageLong(Context context, String message)
    {
        hideLastMessage();
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }


    public static void showMessageLong(Context context, @StringRes int res)
    {
        showMessageLong(context, context.getString(res));
    }


}
