/*
 * Downloads a file to a fixed path under a non-cancelable progress dialog, then passes the file to
 * IntentUtil.installApk. showDownloadDiaglog builds the dialog and starts DataDownloader, passing
 * this object as both the progress callback and the completion callback. The isCancel flag links
 * the outcomes: the negative button stops the download and sets the flag, an error sets it after a
 * toast, and onComplete installs only while it is still false. The cancel listener is called on a
 * user cancel and on a first error.
 */
package com.ixrorex.shouxiner.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.IAsyncResult;
import com.ixrorex.common.Resource;
import com.ixrorex.common.net.IProgressChanged;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.LoginActivity;
import com.ixrorex.shouxiner.net.DataDownloader;

import java.io.File;

public class DownloadFile implements IProgressChanged, IAsyncCallback<Void>, DialogInterface.OnClickListener,DialogInterface.OnKeyListener {
	private Activity mActivity;
	private LayoutInflater inflater;
	private AlertDialog downloadDialog;
	private TextView textView;
	private ProgressBar progressView;
	private String mApkPath;
	private IAsyncResult asyncResult;
	/**
	 * Set on a cancel or error and never cleared, so one instance handles a single download.
	 */
	private Boolean isCancel = false;
	private CancelListenter cancelListenter;
	private OKListener okListenter;

	public CancelListenter getCancelListenter() {
		return cancelListenter;
	}

	public void setCancelListenter(CancelListenter cancelListenter) {
		this.cancelListenter = cancelListenter;
	}

	/**
	 * 取消接口
	 *
	 */
	public interface CancelListenter {
		void cancel();
	}

	/**
	 * OK接口
	 */
	public interface OKListener {
		void ok();
	}

	/**
	 * 设置OK接口
	 */
	public void setOKListenter(OKListener listenter) {
		okListenter = listenter;
	}

	public DownloadFile(Activity activity, String path) {
		mActivity = activity;
		inflater = LayoutInflater.from(activity);
		mApkPath = path;
	}

	public void showDownloadDiaglog(String apkUrl) {
		AlertDialog.Builder dgBuilder = new AlertDialog.Builder(mActivity);
		dgBuilder.setIcon(R.drawable.ic_im_not_parent).setTitle(Resource.getResourceString(R.string.download_text));
		View v = inflater.inflate(R.layout.view_upgrade_apk, null);
		textView = (TextView) v.findViewById(R.id.progressCount_text);
		textView.setText(Resource.getResourceString(R.string.download_progress));
		progressView = (ProgressBar) v.findViewById(R.id.progressbar);
		dgBuilder.setView(v);
		dgBuilder.setNegativeButton(Resource.getResourceString(R.string.alert_dialog_cancel), this);

		downloadDialog = dgBuilder.create();
        downloadDialog.setCancelable(false);//设置按回退的时候，不能取消该Dialog
		downloadDialog.setCanceledOnTouchOutside(false);//设置手动点击其他地方时，不能取消该Dialog
        downloadDialog.setOnKeyListener((DialogInterface.OnKeyListener)this);//设置按下键盘（截断了返回键）
		downloadDialog.show();

		// Started only after textView and progressView are assigned, because the progress
		// callbacks write into them. The handle is kept so the negative button can cancel the
		// transfer.
		asyncResult = DataDownloader.downloadFileAsync(apkUrl, new File(mApkPath), this, this);
	}

	@Override
	public void onError(ErrorInfo error) {
		// Skipped once isCancel is set, so an error after a user cancel shows no failure toast and
		// does not call the cancel listener again.
		if (!isCancel) {
			downloadDialog.dismiss();
			Toast.makeText(mActivity, "下载失败", Toast.LENGTH_SHORT).show();
			if (cancelListenter != null) {
				cancelListenter.cancel();
			}
			isCancel = true;
		}
	}

	@Override
	public void onValueChanged(int value) {
		progressView.setProgress(value);
		// Appends the raw value to the progress label, for example the label followed by 42. Its
		// scale follows the max passed to onMaxValue.
		textView.setText(Resource.getResourceString(R.string.download_progress) + value);
	}

	@Override
	public void onMaxValue(int maxValue) {
		progressView.setMax(maxValue);
	}

	@Override
	public void onComplete(Void result) {
		if (!isCancel) {
			downloadDialog.dismiss();
			IntentUtil.installApk(mActivity, mApkPath);
			// The login screen is closed after the install is handed off; any other activity stays
			// open.
			if (mActivity instanceof LoginActivity) {
				mActivity.finish();
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		asyncResult.cancel();
		dialog.dismiss();
		if (cancelListenter != null) {
			cancelListenter.cancel();
		}
		isCancel = true;
	}

	@Override
	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent){
		// Consumes only the search key. Other keys return false and reach the dialog, which
		// setCancelable(false) keeps open when back is pressed.
		return keyCode == KeyEvent.KEYCODE_SEARCH;//屏蔽搜索键，禁止按下搜索键会取消Dialog
	}

    }
