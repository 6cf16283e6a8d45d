package com.lanratix.shouxinparent.httpmsg.interfaces;

import com.lanratix.shouxinparent.http.FxHttpMsgRequest;

/**
 * The Http Request listener.
 * <p> When get or post or any httpNet request is occur,the listener will listen the progress.
 */

public interface HttpRequestProgressListener {
	/**
	 * Called when the download progress of the Http request is updated.
	 * 
	 * @param request, the {@link FxHttpMsgRequest}
	 * @param progress, the download progress
	 */
	public void onHttpDownloadProgressUpdated(FxHttpMsgRequest request, int progress);

	/**
	 * Called when the upload progress of the Http request is updated.
	 * 
	 * @param request, the {@link FxHttpMsgRequest}
	 * @param totalSize, the total size of upload
	 * @param fileIndex, the current file index
	 * @param fileSize, the size of current file
	 */
	public void onHttpUploadProgressUpdated(FxHttpMsgRequest request, int totalSize, int fileIndex, int fileSize);
	
}
