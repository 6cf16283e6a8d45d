/*
 * Downloads a message attachment (image, audio or generic file) into a local file and reports the
 * outcome to one listener. beginDownloadAttachment wraps the url and type code in a DownloadTask
 * and hands it to HttpMsgConnectionManager. The task picks a destination through
 * getAttachmentPath, strips any ",suffix" tail from audio and file urls, and issues a GET that
 * writes into that file. Its finally block calls handDownloadResult on every path, success or not.
 * The listener is read only when a task finishes, so it must be set by then for that task to be
 * heard.
 */
package com.lanratix.shouxinparent.biz.api;

import android.net.Uri;
import android.webkit.URLUtil;

import com.github.kevinsawicki.http.HttpRequest;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.httpmsg.HttpMsgConnectionManager;
import com.lanratix.util.DeviceInfoManager;
import com.lanratix.util.FileUtil;
import com.lanratix.util.ServerUrls;

import java.io.File;

public class AttachFetch {
	/**
	 * One listener is shared by every task started from this instance; if it is null, results are
	 * dropped.
	 */
	private OnDownloadResultListener mFinishedListener;
	
	/**
	 * 设置下载回调.
	 * 
	 * @param listener
	 *            回调对象.
	 */
	public void setmFinishedListener(OnDownloadResultListener listener) {
		mFinishedListener = listener;
	}

	public interface OnDownloadResultListener {
		public void onSuccess(String path);
		public void onFailed();
	}

	/**
	 * Returns at once, since the download itself runs later. Only contentType 1, 2 or 200 yields a
	 * destination file; any other value leaves localpath null and ends in onFailed.
	 */
	public void beginDownloadAttachment(String url, int contentType) {
		HttpMsgConnectionManager executor = HttpMsgConnectionManager
				.getInstance();
		executor.executeMsgFileDown(new DownloadTask(url, contentType));
	}

	private class DownloadTask implements Runnable {
		private int contentType;
		private String url;

		public DownloadTask(String url, int contentType) {
			this.url = url;
			this.contentType = contentType;
		}

		@Override
		public void run() {
			boolean result = false;
			File localpath = null;
			try {
				// An invalid url skips straight to finally with result false and localpath null,
				// which produces onFailed.
				if (URLUtil.isValidUrl(url)) {
					localpath = getAttachmentPath(contentType);
					// The destination must already exist as a regular file, as returned by
					// FileUtil; otherwise no request is made and the task fails.
					if (localpath != null && localpath.exists()
							&& localpath.isFile()) {
						String tempUrl = url;

						// 2: image, 1: audio, 200: file; audio and file urls may carry ",suffix"
						if (contentType == 2) {
							tempUrl = url;
						} else if (contentType == 1) {
							// The part after the first comma is dropped, e.g. "a.amr,amr" becomes
							// "a.amr"; a url without a comma is used unchanged.
							int index = url.indexOf(',');
							if (index < 0) {
								tempUrl = url;
							} else {
								tempUrl = url.substring(0, index);
							}
						} else if (contentType == 200) {
							int index = url.indexOf(',');
							if (index < 0) {
								tempUrl = url;
							} else {
								tempUrl = url.substring(0, index);
							}
						}
						HttpRequest req = HttpRequest
								.get(tempUrl)
								.header("LANG", "zh_CN")
								.header("User-Agent",
										DeviceInfoManager.getUserAgent());
						// The session goes only to the app's own file host.
						if (Uri.parse(ServerUrls.RES_DOWN_URL).getHost().equalsIgnoreCase(Uri.parse(tempUrl).getHost()))
							req.header("Cookie", "SUID=" + App.getUss());
						// Gzip is requested and decompressed while writing, so the saved file
						// holds the plain body.
						req.acceptGzipEncoding().uncompress(true);
						req.receive(localpath);
						// The status is checked only after the body is written; ok() is true just
						// for code 200, so any other status reports failure.
						if(req.ok())
							result = true;
					}
				}
			} catch (Exception e) {
				// Any exception, including HttpRequest's unchecked HttpRequestException, becomes a
				// failure callback instead of leaving the run method.
				result = false;
			} finally {
				handDownloadResult(result, localpath);
			}
		}

		/**
		 * For type 200 the suffix comes from the text after the last comma: "x,report.PDF" gives
		 * ".pdf", and "x,pdf" with no dot gives ".pdf". A missing comma or an empty tail returns
		 * null.
		 */
		private File getAttachmentPath(int type) {
			File result = null;
			switch (type) {
			case 200:
				File filePath = FileUtil.getDirByType(null);
				int index = url.lastIndexOf(",");
				if (index >= 0) {
					String filename = url.substring(index + 1, url.length());
					if (null == filename || filename.equals("")) {
						return result;
					}

					String suffix;
					int idx = filename.lastIndexOf('.');
					if (idx < 0) {
						suffix = "." + filename;
					} else {
						suffix = filename.substring(idx, filename.length())
								.toLowerCase();

					}
					result = FileUtil.getFile(suffix, filePath);
				}
				break;
			case 1:
				result = FileUtil.getAudioFilePath();
				break;
			case 2:
				result = FileUtil.getImageFilePath();
				break;
			default:
				break;
			}
			return result;
		}

		/**
		 * onSuccess is reached only when result is true, and that happens only after localpath was
		 * checked to be non-null.
		 */
		private void handDownloadResult(boolean result, File localpath) {
			if (mFinishedListener != null) {
				if (result) {
					mFinishedListener.onSuccess(localpath.getAbsolutePath());
				} else {
					mFinishedListener.onFailed();
				}
			}
		}
	}
}
