package com.lanratix.shouxinparent.updateapk.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lanratix.shouxinparent.updateapk.util.UpdateSharedPref;

import java.io.File;

/**
 * 新版本安装包的下载：显示进度，下载完记下路径和版本并打开安装界面
 */
public class DownloadInstall implements DownloadCallback {
	private final Context mContext;
	private final String mApkPath;
	private final String mVersion;
	private ProgressDialog mProgressDialog;

	public DownloadInstall(Context context, String apkPath, String version) {
		mContext = context;
		mApkPath = apkPath;
		mVersion = version;
	}

	@Override
	public void onDownloadPreare() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMessage("正在下载新版本...");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMax(100);
		mProgressDialog.show();
	}

	@Override
	public void onChangeProgress(int position) {
		if (mProgressDialog != null) {
			mProgressDialog.setProgress(position);
		}
	}

	@Override
	public void onCompleted(boolean success, String errorMsg) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (success) {
			UpdateSharedPref.setLastUpdatePath(mApkPath);
			UpdateSharedPref.setLastUpdateVersion(mVersion);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(mApkPath)), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} else {
			Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCancel() {
		return false;
	}
}
