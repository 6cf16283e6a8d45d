/*
 * Base for plain Sherlock activities that locks the screen to portrait and gives subclasses shared
 * helpers: one tracked blocking progress dialog, a double-tap guard, toasts and a one-button
 * alert. The progress helpers share mProgressDialog, so showProcessDialog and dismissProcessDialog
 * act on the same dialog. Pressing the action-bar home item closes the activity, and onDestroy
 * clears any croutons still queued for it.
 */
package com.lanratix.shouxinparent.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lanratix.shouxinparent.App;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;

public class BaseActivity extends SherlockActivity {
    
    public static final String BROADCAST_LOGIN ="com.alravan.account.login";
    
    public App getApp() {
        return App.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Holds the dialog from the latest showProcessDialog call, or null after dismissProcessDialog.
     */
    private ProgressDialog mProgressDialog;

    public void showProcessDialog(String message) {
        // Only the newest dialog is tracked. A dialog still showing from an earlier call is
        // dismissed first.
        dismissProcessDialog();
        ProgressDialog dialog = mProgressDialog = new ProgressDialog(BaseActivity.this);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        // Not cancelable, so back cannot close it; only dismissProcessDialog removes it.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void showProcessDialog(int message) {
        showProcessDialog(getString(message));
    }

    public void dismissProcessDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // Cleared even when the dialog was not showing, so a second dismiss call does nothing.
        mProgressDialog = null;
    }

    private long mLastClickTime;

    /**
     * 防止重复点击：与上次点击相隔不到 800 毫秒时返回 true
     */
    public boolean isFastClick() {
        long now = System.currentTimeMillis();
        // The timestamp is updated on every call, fast or not: taps at 0, 500 and 1000 ms return
        // false, true, true, because each gap is measured from the previous tap rather than the
        // last accepted one.
        boolean fast = now - mLastClickTime < 800;
        mLastClickTime = now;
        return fast;
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showAlertDialog(String msg) {  
    	Dialog dialog = new AlertDialog.Builder(BaseActivity.this)  
                .setMessage(msg)  
                .setCancelable(true)  
                .setPositiveButton("确定", null)  
				.create();  
        ((AlertDialog) dialog).show();  
    } 
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onDestroy() {
        // Croutons tied to this activity are cleared before the superclass tears it down.
        Crouton.clearCroutonsForActivity(this);
        super.onDestroy();
    }

}
