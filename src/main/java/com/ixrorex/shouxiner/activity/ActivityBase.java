package com.ixrorex.shouxiner.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.ixrorex.common.view.Loading;
import com.ixrorex.shouxiner.net.HttpServiceClient;
import com.ixrorex.shouxiner.util.StatusBarCompat;

/**
 * Base of the program's screens: status bar color, the shared loading dialog, resource strings,
 * and the global http listener while the screen is in front.
 */
public class ActivityBase extends FragmentActivity implements Loading.OnDismissListener, HttpServiceClient.GlobalCallbackListener {

    /**
     * Status bar color, applied once the content view is set. Subclasses set it before
     * super.onCreate; -1 uses StatusBarCompat's default color.
     */
    protected int statusBarColor = -1;

    private Loading mLoading = new Loading();
    private Dialog mLoadingDialog;
    private DialogInterface.OnCancelListener mOnCancelListener;
    private boolean mDestroyed = false;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After the subclass's onCreate: its window features and content view are in place, and
        // the layout root can be fitted below the status bar.
        StatusBarCompat.compat(this, statusBarColor);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HttpServiceClient.addCallbackListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HttpServiceClient.removeCallbackListener(this);
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        stopLoading();
        super.onDestroy();
    }

    /**
     * False once the screen is finishing or destroyed, so late callbacks don't show dialogs.
     */
    public boolean canUpdateUI() {
        return !mDestroyed && !isFinishing();
    }

    public String getResourceString(int resId) {
        return getResources().getString(resId);
    }

    public String getResourceString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public void showLoading(Context context) {
        showLoading(context, null, null);
    }

    public void showLoading(Context context, String text) {
        showLoading(context, text, null);
    }

    public void showLoading(Context context, String text, Loading.OnReturnListenter listenter) {
        if (!canUpdateUI()) {
            return;
        }
        mLoading.setOnDismissListener(this);
        mLoadingDialog = mLoading.showLoading(context, text, listenter, Loading.LOGOSTYLE);
        if (mLoadingDialog != null && mOnCancelListener != null) {
            mLoadingDialog.setOnCancelListener(mOnCancelListener);
        }
    }

    public void stopLoading() {
        // the screen's own dismiss: onDismiss hears only the user's (back key)
        mLoading.setOnDismissListener(null);
        mLoading.dialogDismiss(mLoadingDialog);
    }

    /**
     * Called when the user cancels the loading dialog (back key); kept for the later dialogs too.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mOnCancelListener = listener;
        if (mLoadingDialog != null) {
            mLoadingDialog.setOnCancelListener(listener);
        }
    }

    /**
     * The user dismissed the loading dialog (back key) before the screen stopped it.
     */
    @Override
    public void onDismiss() {
    }

    @Override
    public void onHttpClientComplete() {
    }

    /**
     * A request failed while this screen was in front: the loading dialog goes away.
     */
    @Override
    public void onHttpClientError(VolleyError error) {
        stopLoading();
    }
}
