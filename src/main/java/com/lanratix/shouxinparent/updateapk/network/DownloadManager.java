/*
 * Checks the server for a newer app version and offers a dialog that starts the APK download.
 * checkDownload first clears a remembered download that the running version has reached. It then
 * runs the check on a background thread, which stores the result in mUpdateInfo and posts a CHECK_
 * code to handler; handler dismisses the progress dialog and shows either a toast or the update
 * dialog.
 */
package com.lanratix.shouxinparent.updateapk.network;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.updateapk.util.Const;
import com.lanratix.shouxinparent.updateapk.util.IntentUtil;
import com.lanratix.shouxinparent.updateapk.util.UpdateSharedPref;

import java.io.File;
import java.text.SimpleDateFormat;

public class DownloadManager {
	private AlertDialog noticeDialog;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private Context mContext;
	static final int CHECK_SUCCESS = 1;
	static final int CHECK_FAIL = 0;
	static final int CHECK_NOUPGRADE = 2;
	static final int CHECK_NETFAIL = 3;
	/**
	 * When true, a progress dialog and result toasts appear; otherwise only the update dialog can
	 * appear.
	 */
	private boolean manul;
	private UpdateAPI.UpdateInfoResult mUpdateInfo;
	private ProgressDialog progressDialog;
	public DownloadManager(Context context, boolean isAccord) {
		this.mContext = context;
		this.manul = isAccord;
	}

	/**
	 * Compares dot-separated versions part by part, padding the shorter one with "0". Numeric
	 * parts compare as numbers, so "1.2" vs "1.10" gives a negative result; other parts compare as
	 * strings, and "1.0" equals "1".
	 */
	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i].trim() : "0", q = i < y.length ? y[i].trim() : "0";
			int c;
			try {
				c = Long.valueOf(p).compareTo(Long.valueOf(q));
			} catch (NumberFormatException e) {
				c = p.compareTo(q);
			}
			if (c != 0) return c;
		}
		return 0;
	}

	public void checkDownload() {
		if (manul) {
			progressDialog = ProgressDialog.show(mContext, "", "请稍后，正在检查更新...");
		}
		// Once the running version is at least the remembered one, e.g. both "2.0", the remembered
		// APK file is deleted and both stored values are reset to empty.
		if(TextUtils.isEmpty(UpdateSharedPref.getLastUpdateVersion()) || compareVersion(UpdateAPI.getVersionName(), UpdateSharedPref.getLastUpdateVersion()) >= 0){
			if(!TextUtils.isEmpty(UpdateSharedPref.getLastUpdatePath())) {
				File f = new File(UpdateSharedPref.getLastUpdatePath());
				if(f != null && f.exists()) {
					f.delete();
				}
			}
			UpdateSharedPref.setLastUpdatePath("");
			UpdateSharedPref.setLastUpdateVersion("");
		}
		new Thread() {
			@Override
			public void run() {
				// 判断没网络
				if (!IntentUtil.isConnect(mContext)) {
					// Even without a network, handler still gets a message, so the progress dialog
					// is dismissed.
					handler.sendEmptyMessage(CHECK_NETFAIL);
					return;
				}
				try {
					UpdateAPI.UpdateInfoResult info = UpdateAPI.checkVersion();
					if (info != null) {
						// Only a strictly newer server version counts as an update.
						if (compareVersion(UpdateAPI.getVersionName(), info.version) < 0) {
							mUpdateInfo = info;
							mUpdateInfo.log = "有新版本"+info.version;
							handler.sendEmptyMessage(CHECK_SUCCESS);
						} else {
							handler.sendEmptyMessage(CHECK_NOUPGRADE);
						}
					} else {
						handler.sendEmptyMessage(CHECK_FAIL);
					}
				} catch (Exception e) {
					mUpdateInfo = null;
					e.printStackTrace();
					handler.sendEmptyMessage(CHECK_FAIL);
				}
			}
		}.start();

	}

	/**
	 * The no-argument Handler uses the looper of the thread that creates this object, and dialogs
	 * and toasts run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case CHECK_FAIL:
				if (manul) {
					Toast.makeText(mContext, "从服务器获取更新数据失败。", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case CHECK_SUCCESS:
				showNoticeDialog();
				break;
			case CHECK_NOUPGRADE:
				// 有数据说明请求到服务器数据，但没有更新。
				if (manul) {
					Toast.makeText(mContext, "当前版本是最新版。", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case CHECK_NETFAIL:
				if (manul) {
					Toast.makeText(mContext, "网络连接不正常。", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		}
	};

	/**
	 * 升级对话框
	 */
	private void showNoticeDialog() {
		// 构造对话框
		StringBuffer sb = new StringBuffer();
		// Avoids stacking a second dialog when an update dialog is already showing.
		if(noticeDialog != null && noticeDialog.isShowing())
			return;
		sb.append("检测到新版本号："+mUpdateInfo.version+"\n")
		.append("为节省您的流量，请开启wifi后下载！\n");
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(R.drawable.ic_im_not).setTitle("版本更新")
				.setMessage(sb.toString());
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(IntentUtil.checkSoftStage(mContext)) {
					// Saves under external storage as Const.apkSavepath plus the version, e.g.
					// "2.1" gives /downloads/2.1.apk; the task receives url, path and version in
					// that order.
					String apkPath = Environment
							.getExternalStorageDirectory() + Const.apkSavepath
							+ mUpdateInfo.version + ".apk";
					DownloadCallback downCallback = new DownloadInstall(mContext, apkPath, mUpdateInfo.version);
					DownloadAsyncTask request = new DownloadAsyncTask(
							downCallback);
					request.execute(new String[] { mUpdateInfo.url, apkPath,
							mUpdateInfo.version});
					dialog.dismiss();
					noticeDialog = null;
				}
			}
		});
		// Forced updates get no dismiss button, and setCancelable(false) also stops back presses
		// and outside taps from closing the dialog.
		if(!mUpdateInfo.force) {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					noticeDialog = null;
				}
			});
		}
		noticeDialog = builder.create();
		noticeDialog.setCancelable(false);
		noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes the search key so it cannot act on the dialog.
				return keyCode == KeyEvent.KEYCODE_SEARCH;
			}
		});
		noticeDialog.show();
	}
}
