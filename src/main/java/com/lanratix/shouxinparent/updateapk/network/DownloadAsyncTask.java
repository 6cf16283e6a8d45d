package com.lanratix.shouxinparent.updateapk.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件：参数为 { 地址, 保存路径, 名称 }，进度和结果交给 DownloadCallback
 */
public class DownloadAsyncTask extends AsyncTask<String, Integer, Boolean> {
	private static final String TAG = "DownloadAsyncTask";

	private final DownloadCallback mCallback;
	private String mErrorMsg;

	public DownloadAsyncTask(DownloadCallback callback) {
		mCallback = callback;
	}

	@Override
	protected void onPreExecute() {
		mCallback.onDownloadPreare();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String url = params[0];
		String path = params[1];
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				mErrorMsg = "下载失败(" + conn.getResponseCode() + ")";
				return false;
			}
			int total = conn.getContentLength();
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int len;
			long done = 0;
			while ((len = in.read(buf)) != -1) {
				if (mCallback.onCancel() || isCancelled()) {
					mErrorMsg = "下载已取消";
					return false;
				}
				out.write(buf, 0, len);
				done += len;
				if (total > 0) {
					publishProgress((int) (done * 100 / total));
				}
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "download " + url, e);
			mErrorMsg = "下载失败";
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mCallback.onChangeProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mCallback.onCompleted(result, mErrorMsg);
	}
}
