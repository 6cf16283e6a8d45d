package com.lanratix.shouxinparent.updateapk.network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * 网页里下载的应用安装包：下载完打开安装界面
 */
public class DownloadApk implements DownloadCallback {
	private final Context mContext;
	private final String mSavePath;

	public DownloadApk(Context context, String savePath) {
		mContext = context;
		mSavePath = savePath;
	}

	@Override
	public void onDownloadPreare() {
		Toast.makeText(mContext, "开始下载", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onChangeProgress(int position) {
	}

	@Override
	public void onCompleted(boolean success, String errorMsg) {
		if (success) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(mSavePath)), "application/vnd.android.package-archive");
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
