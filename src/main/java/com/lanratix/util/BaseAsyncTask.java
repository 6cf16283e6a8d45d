/*
 * Base for background jobs that may show an indeterminate progress dialog and pass their result on
 * to a follow-up step. onPreExecute checks the network, then either calls executeNetworkError or
 * opens the dialog. doWork runs on the worker thread and stores its output through setResult.
 * onPostExecute then dismisses the dialog, hands the stored result and getId to the flow, and
 * calls onWorkFinished.
 */
package com.lanratix.util;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.lanratix.shouxinparent.App;

public abstract class BaseAsyncTask<T, Result> extends AsyncTask<T, Integer, Result>  implements DialogInterface.OnKeyListener{

    public interface AsyncTaskFlow<Result> {
        public void doNextTask(int id, Result preResult);
    }

    private Result result;
    protected ProgressDialog dialog;
    /**
     * String resource id for the dialog message; -1 means no dialog is created.
     */
    protected int progressString;
    protected AsyncTaskFlow<Result> flow;

    public BaseAsyncTask() {
        this(null, -1);
    }

    public BaseAsyncTask(int progressString) {
        this(null, progressString);
    }

    public BaseAsyncTask(AsyncTaskFlow<Result> flow) {
        this(flow, -1);
    }


    public BaseAsyncTask(AsyncTaskFlow<Result> flow, int progressString) {
        super();
        this.flow = flow;
        this.progressString = progressString;
    }

    protected void showOnStart() {
        if (progressString != -1) {
            String msg = App.getInstance().getString(progressString);
            dialog = new ProgressDialog(App.getInstance());
            dialog.setMessage(msg);
            dialog.setIndeterminate(true);
            dialog.setOnKeyListener(this);
            dialog.setCancelable(dialogCancelable());
            dialog.show();
        }
    }

    protected void onWorkFinished(Result result) {

    }

    ;

    protected void executeNetworkError() {

    }

    ;

    @Override
    protected final void onPreExecute() {
        // A failed network check only calls executeNetworkError and does not cancel the task, so
        // doWork still runs afterward.
        if (requireNetwork() && !SystemUtil.networkAvailable()) {
            executeNetworkError();
        } else {
            showOnStart();
        }
    }

    // Subclasses hand their result over via setResult(); the return value is unused.
    @Override
    protected final Result doInBackground(T... params) {
        doWork(params);
        return null;
    }

    protected abstract void doWork(T... params);

    @Override
    protected final void onPostExecute(Result param) {
        // The dialog is closed first, then the flow gets the stored result, then onWorkFinished
        // runs.
        showOnEnd();
        if (flow != null) {
            flow.doNextTask(getId(), result);
        }
        onWorkFinished(result);
    }

    protected void setResult(Result result) {
        this.result = result;
    }

    protected Result getResult() {
        return result;
    }

    protected int getId() {
        return 0;
    }

    protected boolean dialogCancelable() {
        return false;
    }

    protected boolean requireNetwork() {
        return true;
    }

    protected void showOnEnd() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes BACK, so a non-cancelable dialog stays open; any other key is
        // passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK && !dialogCancelable()) {
            return true;
        } else {
            return false;
        }
    }
}
