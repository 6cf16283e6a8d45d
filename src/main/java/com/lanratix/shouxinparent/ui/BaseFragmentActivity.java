/*
 * Base for fragment activities that locks portrait, routes the title into a custom inflated
 * TextView, and offers a tracked progress dialog plus alert and no-network dialogs. setupActionBar
 * runs in onCreate and sets mMainTitle, which both setTitle overloads then write into instead of
 * the framework title. showProcessDialog and dismissProcessDialog share mProgressDialog, so only
 * the newest progress dialog is tracked. In onStop, when another package's activity is on top of
 * the running task, the static CirclesFragment.listenter is asked to refresh.
 */
package com.lanratix.shouxinparent.ui;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.fragment.CirclesFragment;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;

import java.util.List;

public class BaseFragmentActivity extends SherlockFragmentActivity {

    public static final String BROADCAST_LOGIN = "com.alravan.account.login";

    public App getApp() {
        return App.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setupActionBar();

    }

    private TextView mMainTitle;

    /**
     * The action bar is hidden, yet the custom title view is still attached to it; mMainTitle
     * stays null when there is no action bar, and the setTitle overrides then fall back to the
     * framework title.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().hide();
            View title = getLayoutInflater().inflate(R.layout.custom_title, null);
            actionBar.setCustomView(title);
            mMainTitle = (TextView) title.findViewById(R.id.titleView);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (mMainTitle != null) {
            mMainTitle.setText(title);
            // The framework title is emptied so the only title text is the one in the custom view.
            super.setTitle("");
        } else {
            super.setTitle(title);
        }
    }

    public TextView getTitleView() {
        return mMainTitle;
    }

    @Override
    public void setTitle(int titleId) {
        if (mMainTitle != null) {
            mMainTitle.setText(titleId);
            super.setTitle("");
        } else {
            super.setTitle(titleId);
        }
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
        Crouton.clearCroutonsForActivity(this);
        super.onDestroy();
    }

    private ProgressDialog mProgressDialog;

    public void showSaveProcessDialog() {
        showProcessDialog(R.string.saving);
    }

    public void showProcessDialog(int message) {
        String text = getString(message);
        showProcessDialog(text);
    }

    public void showProcessDialog(String message) {
        // The old dialog is dismissed only when it is showing and still has a window; in every
        // case the field is then pointed at the new dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            Window window = mProgressDialog.getWindow();
            if (window != null) {

                mProgressDialog.dismiss();
            }
        }
        ProgressDialog dialog = mProgressDialog = new ProgressDialog(BaseFragmentActivity.this);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismissProcessDialog() {
        if (mProgressDialog != null) {
            // Any exception from dismiss is printed rather than thrown, and the field is cleared
            // afterwards regardless.
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mProgressDialog = null;
    }

    protected void showAlertDialog(String msg) {
        Dialog dialog = new AlertDialog.Builder(BaseFragmentActivity.this).setMessage(msg).setCancelable(true)
                .setPositiveButton("确定", null).create();
        ((AlertDialog) dialog).show();
    }

    /**
     * The listener fires whenever the dialog closes, by its button or by back, since it is
     * cancelable.
     */
    public void showNoConnectionDialog(DialogInterface.OnDismissListener listener) {
        Dialog dialog = new AlertDialog.Builder(this).setMessage(R.string.d_no_network_msg).setCancelable(true)
                .setPositiveButton(R.string.d_no_network_btn, null).create();
        ((AlertDialog) dialog).setOnDismissListener(listener);
        ((AlertDialog) dialog).show();
    }

    public static boolean isApplicationBroughtToBackground(final Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single top task is requested; an empty list is treated as the app still being
        // in the foreground.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            // True when the top activity of that task belongs to a different package than this
            // app.
            if (!topActivity.getPackageName().equals(mContext.getPackageName())) {
                return true;
            }
        }
        return false;
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Runs after super.onStop, and only when the app has left the foreground and a listener is
        // registered; moving between this app's own activities triggers nothing.
        if (isApplicationBroughtToBackground(this)&&CirclesFragment.listenter !=null) {
            CirclesFragment.listenter.refresh();
        }
    }

}
