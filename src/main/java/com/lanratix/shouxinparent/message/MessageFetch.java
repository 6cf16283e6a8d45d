/*
 * Downloads the audio or image attachment of a message and reports the result to one optional
 * listener. beginDownloadAttachment wraps the message and URL in a DownloadTask and hands it to
 * HttpMsgConnectionManager. The task's run method picks a local file by content type and writes
 * the HTTP response body into it. It then always calls handDownloadResult, which turns the success
 * flag into onSuccess or onFailed. Every task this instance starts reads the same listener field,
 * so replacing the listener also redirects results of downloads still running.
 */
package com.lanratix.shouxinparent.message;

import android.webkit.URLUtil;

import com.github.kevinsawicki.http.HttpRequest;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.httpmsg.HttpMsgConnectionManager;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;
import com.lanratix.util.DeviceInfoManager;
import com.lanratix.util.FileUtil;

import java.io.File;

/**
 * 负责消息附件下载
 */
public class MessageFetch {
	
	/**
	 * This field is read when each task finishes, not when it starts; while it is null, results
	 * are dropped.
	 */
	private OnDownloadFinishedListener mFinishedListener;
	
	public void setmFinishedListener(OnDownloadFinishedListener mFinishedListener) {
		this.mFinishedListener = mFinishedListener;
	}

	/**
	 * 开始下载附件
	 * @param msg
	 * @param url
	 */
	public void beginDownloadAttachment(AlravanMsg msg,String url) {
		HttpMsgConnectionManager httpMsgConManager = HttpMsgConnectionManager.getInstance();
		// Callbacks run on whichever thread executes the task, not on the caller's thread.
		httpMsgConManager.executeMsgFileDown(new DownloadTask(msg, url));
	}
	
	
	private class DownloadTask implements Runnable {
		
		private AlravanMsg msg;
		private String url;
		
		public DownloadTask(AlravanMsg msg,String url) {
			this.msg = msg;
			this.url = url;
		}
		
		@Override
		public void run() {
			boolean success = false;
			File localpath = null;
			try {
				// An invalid URL leaves success false and localpath null, so the finally block
				// reports failure.
				if (URLUtil.isValidUrl(url)) {
					localpath = getAttachmentPath();
					// The target must already exist as a regular file; the response body is
					// written into that file rather than into a new one.
					if (localpath != null && localpath.exists()) {
						if (localpath.isFile()) {
							HttpRequest mHttpRequest = HttpRequest.get(url).header(
									"LANG", "zh_CN").header("User-Agent",
									DeviceInfoManager.getUserAgent()).header(
									"Cookie", "SUID=" + App.getUss())
									.acceptGzipEncoding().uncompress(true).receive(localpath);
							// ok() is true only for HTTP 200, so any other status is reported as
							// failure even if a body was written.
							success = mHttpRequest.ok();
						}
					}else {
						success = false;
					}
				}
			}catch (Exception e) {
				success = false;
			}finally {
				// This runs on every path, including a caught exception, so a set listener gets
				// one callback per task.
				handDownloadResult(success,localpath);
			}
		}
		
		/**
		 * 获取附件保存路径
		 * @return
		 */
		private File getAttachmentPath(){
			File localpath = null;
			// Only audio and image content types get a path; any other type returns null, and the
			// download is reported as failed.
			switch (msg.getContentType()) {
			case AlravanMsg.CONTENT_TYPE_AUDIO:
				localpath = FileUtil.getAudioFilePath();
				break;
			case AlravanMsg.CONTENT_TYPE_IMAGE:
				localpath = FileUtil.getImageFilePath();
				break;
			default:
				break;
			}
			return localpath;
		}
		
		/**
		 * 处理结果
		 * @param success
		 * @param localpath
		 */
		private void handDownloadResult(boolean success,File localpath){
			if (mFinishedListener != null) {
				if (success) {
					// success only becomes true after localpath was found non-null, so this call
					// always has a file.
					mFinishedListener.onSuccess(msg, localpath.getAbsolutePath());
				}else {
					mFinishedListener.onFailed(msg);
				}
			}
		}
	}
	
	public interface OnDownloadFinishedListener {

		/**
		 * 当下载成功时触发
		 * @param msg
		 * @param localpath 下载后文件存放的本地路径
		 */
		void onSuccess(AlravanMsg msg, String localpath);

		/**
		 * 当下载失败时触发
		 * @param msg
		 */
		void onFailed(AlravanMsg msg);
	}
}
