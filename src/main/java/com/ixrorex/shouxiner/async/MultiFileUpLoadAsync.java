/*
 * Uploads a list of media items one at a time on the AsyncTask background thread and hands the
 * outcome to a listener. Image items are first written through ImageUtil.compresImage into a new
 * file from FileHelper.getImageFilePath, while videos are sent from their own path. doInBackground
 * turns each asynchronous AppService callback into a sequential step through two volatile fields
 * shared with the callbacks: intCount, the index of the current item, and bolFlag, which is true
 * while an upload is pending. Every item, whether it succeeded or failed, is added to the result
 * list, and onPostExecute passes the result to the listener.
 */
package com.ixrorex.shouxiner.async;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.io.FileHelper;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.UploadAttachResult;
import com.ixrorex.shouxiner.model.MediaModelAsyncData;
import com.ixrorex.shouxiner.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 多文件上传
 */
public class MultiFileUpLoadAsync extends AsyncTask<ArrayList<MediaModelAsyncData>, Integer, MultiFileUpLoadAsyncResult> {
	private ProgressDialog mProgressDialog;
	private OnUpLoadCompleteAllListener mOnUpLoadCompleteAllListener;
	private FileHelper mFileHelper = new FileHelper();
	/**
	 * Index into params[0] of the item being uploaded. It is written from the upload callbacks and
	 * read by the polling loop, which is why it is volatile.
	 */
	private volatile int intCount = 0;
	/**
	 * True means "start or await an upload"; false means the last item has finished and the loop
	 * should check whether all items are done.
	 */
	private volatile boolean bolFlag = true;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected MultiFileUpLoadAsyncResult doInBackground(
			final ArrayList<MediaModelAsyncData>... params) {
		final ArrayList<MediaModelAsyncData> mAsyncDataList = new ArrayList<MediaModelAsyncData>();
		MultiFileUpLoadAsyncResult result = new MultiFileUpLoadAsyncResult();
		// Only params[0] is read. A null or empty list returns null, and onPostExecute still hands
		// that null to the listener.
		if (params[0] != null && params[0].size() > 0) {
			// Each pass with bolFlag set starts an upload of the item at intCount and then sleeps in
			// 500 ms steps until bolFlag is cleared; the upload callbacks advance intCount and clear
			// bolFlag, and the next pass acts on that.
			while (true) {
				// bolFlag is cleared once an upload has finished (or failed)
				if (!bolFlag) {
					bolFlag = true;
					// With 3 items, the third callback leaves intCount at 3, so the loop returns
					// here; otherwise bolFlag, now true again, starts the next item on the
					// following pass.
					if (intCount >= params[0].size()) {
						result.dataList = mAsyncDataList;
						result.isCompleteAll = true;
						return result;
					}
				}
				else {
					try {
						final MediaModelAsyncData asyncData = params[0].get(intCount);
						File mediaFile = null;
						//如果不是视频
						if (!params[0].get(intCount).isVideo) {
							mediaFile = FileHelper.getImageFilePath();
							ImageUtil.compresImage(params[0].get(intCount).url,
									mediaFile.getPath(), 70, 720, true);
						}
						else {
							mediaFile = new File(params[0].get(intCount).url);
						}
						final MediaModelAsyncData finalAsyncData = asyncData;
						IAsyncCallback<ApiDataResult<UploadAttachResult>> asyncCallback = new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
							@Override
							public void onComplete(
									ApiDataResult<UploadAttachResult> t) {
								try {
									// A non-null response counts as success and a null one as
									// failure, but both are kept, so dataList gets one entry for
									// each finished item, in the order they finished.
									if (t != null) {
										finalAsyncData.isUpLoadSuccessfully = true;
										finalAsyncData.upLoadResult = t;
										mAsyncDataList.add(finalAsyncData);
									}
									else {
										finalAsyncData.isUpLoadSuccessfully = false;
										finalAsyncData.upLoadResult = t;
										mAsyncDataList.add(finalAsyncData);
									}
								}
								catch (Exception ex) {
									ex.printStackTrace();
								}
								// The index is advanced before the flag is cleared, so by the time
								// the loop sees bolFlag false, intCount already points past this
								// item.
								intCount++; 
								bolFlag = false;
							}

							@Override
							public void onError(ErrorInfo error) {
								finalAsyncData.isUpLoadSuccessfully = false;
								mAsyncDataList.add(finalAsyncData);
								intCount++;
								bolFlag = false;
							}
						};
						AppService.getInstance().uploadAttachAsync(mediaFile,
								asyncCallback);
						
						while (bolFlag) {
							Thread.sleep(500);
						}
					}
					catch (InterruptedException e) {
						// An interrupt clears bolFlag without advancing intCount, so the loop
						// reaches the same item again.
						bolFlag = false;
						e.printStackTrace();
					}
					catch (Exception e) {
						// Any other failure, for example during compression or the upload call,
						// marks the current item failed and moves on, so one bad file does not
						// stop the rest.
						MediaModelAsyncData failedData = params[0].get(intCount);
						failedData.isUpLoadSuccessfully = false;
						mAsyncDataList.add(failedData);
						intCount++;
						bolFlag = false;
						e.printStackTrace();
					}
				}
			}
		}
		else {
			return null;
		}
	}

	@Override
	protected void onPostExecute(MultiFileUpLoadAsyncResult result) {
		// The listener is optional and runs on the UI thread with the result, or with null for an
		// empty list.
		if(mOnUpLoadCompleteAllListener != null){
			mOnUpLoadCompleteAllListener.onUpLoadCompleteAll(result);
		}
	}
	
	public void setOnUpLoadCompleteAllListener(OnUpLoadCompleteAllListener onUpLoadCompleteAllListener){
		mOnUpLoadCompleteAllListener = onUpLoadCompleteAllListener;
	}
	public interface OnUpLoadCompleteAllListener{
		public void onUpLoadCompleteAll(MultiFileUpLoadAsyncResult result);
	}
}
