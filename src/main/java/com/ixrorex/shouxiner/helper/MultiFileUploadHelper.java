/*
 * Uploads a list of media attachments one after another on a background task and reports each
 * item's outcome to a completion callback. Each image is first compressed into a temporary JPEG,
 * while a video is sent from its own path. The upload call is asynchronous, so the worker sleeps
 * in 100 ms steps until a callback clears bolFlag and advances intCount. The current item,
 * temporary file, index and flag are instance fields on a shared singleton, so the worker loop,
 * the upload callbacks and any overlapping calls all use them. cancelUpload stops the loop before
 * the next item starts.
 */
package com.ixrorex.shouxiner.helper;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.IAsyncComplete;
import com.ixrorex.common.io.FileHelper;
import com.ixrorex.shouxiner.CrashReportException;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AttService;
import com.ixrorex.shouxiner.api.UploadAttachResult;
import com.ixrorex.shouxiner.async.MultiFileUpLoadAsyncResult;
import com.ixrorex.shouxiner.model.MediaModelAsyncData;
import com.ixrorex.shouxiner.threading.CachedThreadPool;
import com.ixrorex.shouxiner.util.ImageUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;

/**
 * 多个附件上传类
 * */
public class MultiFileUploadHelper {
    private String TAG = getClass().getSimpleName().toString();
    private static MultiFileUploadHelper mInstance;
    private File mediaFile;
    private FileHelper mFileHelper = new FileHelper();
    private ProgressDialog mProgressDialog;
    /**
     * The item now being processed; the upload callbacks update and record this same object.
     */
    private MediaModelAsyncData asyncData;
    /**
     * Index of the next item. It is advanced by whichever path ends the current item: compression
     * failure, the outer catch, or one of the upload callbacks.
     */
    private int intCount = 0;
    /**
     * True while an upload is in flight. It is volatile so that a clear made by a callback thread
     * is seen by the polling loop.
     */
    private volatile boolean bolFlag = true;
    /**
     * Checked only between items, so an upload already running finishes first.
     */
    private boolean mBol_IsCancelUpload = false;

    public static MultiFileUploadHelper getInstance() {
        if (mInstance == null) {
            return mInstance = new MultiFileUploadHelper();
        } else {
            return mInstance;
        }
    }

    /**
     * 取消上传
     * */
    public void cancelUpload() {
        // Takes effect at the next check at the top of the loop. A cancel made before the worker
        // starts is undone, because doInBackground resets the flag to false.
        mBol_IsCancelUpload = true;

    }

    /**
     * 多个附件上传方法
     * @param MediaAsyncDataList 上传附件列表
     * @param mIAsyncComplete 回调接口
     */
    @SuppressWarnings("unchecked")
    public void multiFileUpLoadAsync(final ArrayList<MediaModelAsyncData> MediaAsyncDataList ,
                                     final IAsyncComplete<MultiFileUpLoadAsyncResult> mIAsyncComplete) {
        CachedThreadPool.getInstance().execute(
                new AsyncTask<ArrayList<MediaModelAsyncData>, Integer, MultiFileUpLoadAsyncResult>() {

                    @Override
                    protected MultiFileUpLoadAsyncResult doInBackground(
                            ArrayList<MediaModelAsyncData>... params) {
                        final ArrayList<MediaModelAsyncData> mAsyncDataList = new ArrayList<MediaModelAsyncData>();
                        // Shadows the outer parameter; the same list arrives here as params[0].
                        ArrayList<MediaModelAsyncData> MediaAsyncDataList = params[0];
                        mBol_IsCancelUpload = false;
                        MultiFileUpLoadAsyncResult multiFileUpLoadAsyncResult = new MultiFileUpLoadAsyncResult();

                        intCount = 0;
                        // A null or empty list skips everything and returns null, so the caller's
                        // callback receives null instead of a result.
                        if (MediaAsyncDataList != null && MediaAsyncDataList.size() > 0) {
                            Log.d(TAG, "准备上传附件,总共:" + MediaAsyncDataList.size());
                            while (intCount < MediaAsyncDataList.size()) {
                                // On cancel, the result holds only the items finished so far and
                                // is still marked isCompleteAll.
                                if (mBol_IsCancelUpload) {
                                    //取消上传
                                    Log.d(TAG, "Cancel mulit upload file!");
                                    System.gc();
                                    multiFileUpLoadAsyncResult.dataList = mAsyncDataList;
                                    multiFileUpLoadAsyncResult.isCompleteAll = true;

                                    return multiFileUpLoadAsyncResult;
                                }

                                if (intCount <= MediaAsyncDataList.size()) {
                                    asyncData = MediaAsyncDataList.get(intCount);
                                } else {
                                    System.gc();
                                    multiFileUpLoadAsyncResult.dataList = mAsyncDataList;
                                    multiFileUpLoadAsyncResult.isCompleteAll = true;
                                    return multiFileUpLoadAsyncResult;

                                }
                                try {
                                    // Raised before each item so that the wait loop below blocks
                                    // until a path that ends the item clears it.
                                    bolFlag = true;
                                    // a.单独处理图片附件
                                    if (!asyncData.isVideo) {
                                        // 创建一个临时附件文件引用

                                        mediaFile = LocalStorageHelper.createTempFile(".jpg");

                                        try {
                                            Log.d(TAG, "正在压缩第" + intCount + "图片:" + mediaFile.getPath());

                                            // Compresses the original image into the temporary
                                            // file. On failure, the item is recorded as failed and
                                            // continue skips both the upload and the wait, since
                                            // bolFlag is already false.
                                            ImageUtil.compresImage(
                                                    asyncData.url, mediaFile.getPath(), 70, 480, true);
                                        } catch (Exception ex) {
                                            // 压缩失败，上传图片失败，跳过，加入列表
                                            Log.d(TAG, "压缩第" + intCount + "错误:"
                                                    + mediaFile.getPath());
                                            asyncData.isUpLoadSuccessfully = false;
                                            mAsyncDataList.add(asyncData);
                                            intCount++;
                                            bolFlag = false;
                                            CrashReport.postCatchedException(new CrashReportException(ex));
                                            continue;
                                        }
                                    } else {
                                        // 视频直接读取
                                        mediaFile = new File(asyncData.url);
                                    }

                                    Log.d(TAG, "准备上传第" + intCount + ":" + mediaFile.getPath());
                                    AttService.getInstance().uploadAttachAsync(
                                            mediaFile,
                                            new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {

                                                @Override
                                                public void onComplete(
                                                        ApiDataResult<UploadAttachResult> upLoadResult) {
                                                    try {
                                                        // Success needs a non-null result, non-null data and
                                                        // data.success. Otherwise the item is recorded as
                                                        // failed but keeps upLoadResult for the caller to
                                                        // inspect.
                                                        if (upLoadResult != null && upLoadResult.data != null && upLoadResult.data.success) {
                                                            asyncData.isUpLoadSuccessfully = true;
                                                            asyncData.upLoadResult = upLoadResult;
                                                            mAsyncDataList.add(asyncData);
                                                            Log.d(TAG, "上传第" + intCount + "成功:"
                                                                    + upLoadResult.data.fileName);
                                                        } else {
                                                            // 上传图片失败
                                                            asyncData.isUpLoadSuccessfully = false;
                                                            asyncData.upLoadResult = upLoadResult;
                                                            mAsyncDataList.add(asyncData);
                                                        }
                                                    } catch (Exception e) {
                                                        // 解析失败
                                                        asyncData.isUpLoadSuccessfully = false;
                                                        mAsyncDataList.add(asyncData);
                                                        bolFlag = false;
                                                        CrashReport.postCatchedException(new CrashReportException(e));
                                                        e.printStackTrace();
                                                    } finally {
                                                        // 执行下一个上传
                                                        intCount++;
                                                        // Runs for every outcome of onComplete. intCount is
                                                        // raised before bolFlag is cleared, so the worker
                                                        // sees the new index when it resumes, and an image's
                                                        // temporary JPEG is deleted.
                                                        bolFlag = false;
                                                        if (!asyncData.isVideo && mediaFile != null && mediaFile.exists()) {
                                                            mediaFile.delete();
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onError(ErrorInfo error) {
                                                    // Mirrors the failure path of onComplete: the item
                                                    // is recorded as failed, the index is advanced, the
                                                    // wait is released and a temporary image file is
                                                    // deleted.
                                                    if (!TextUtils.isEmpty(mediaFile.getPath().toString())) {
                                                        Log.d(TAG, "上传第" + intCount + "错误:"
                                                                + mediaFile.getPath());
                                                    }
                                                    asyncData.isUpLoadSuccessfully = false;
                                                    mAsyncDataList.add(asyncData);
                                                    intCount++;
                                                    bolFlag = false;
                                                    CrashReport.postCatchedException(new CrashReportException(error.error));
                                                    if (!asyncData.isVideo && mediaFile != null && mediaFile.exists()) {
                                                        mediaFile.delete();
                                                    }

                                                }
                                            });

                                } catch (Exception e) {
                                    // 创建临时文件失败，执行下一次
                                    intCount++;
                                    // Reached when creating the temporary file or starting the
                                    // upload throws. The item is skipped without being added to
                                    // the result list, unlike the other failure paths, and the
                                    // cleared flag lets the wait loop exit at once.
                                    bolFlag = false;
                                    Log.d(TAG, "创建临时文件失败:" + asyncData.url);
                                    CrashReport.postCatchedException(new CrashReportException(e));
                                    e.printStackTrace();
                                }
                                // Makes the asynchronous upload a blocking step by polling every
                                // 100 ms until a callback or failure path clears the flag.
                                // Interruptions during the sleep are ignored.
                                while (bolFlag) {
                                    //确保整个上传过程是同步操作，每成功或失败后置bolFlag=false,跳出循环
                                    try {
                                        Thread.sleep(100);
                                    } catch (Exception ex) {
                                    }
                                }

                            }
                            // Every item has been handled here. dataList holds the recorded items
                            // in the order their uploads ended.
                            System.gc();
                            multiFileUpLoadAsyncResult.dataList = mAsyncDataList;
                            multiFileUpLoadAsyncResult.isCompleteAll = true;
                            return multiFileUpLoadAsyncResult;
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(MultiFileUpLoadAsyncResult result) {
                        // Passes the result to the caller's callback; it is null when the input
                        // list was null or empty.
                        mIAsyncComplete.onComplete(result);
                    }
                }, MediaAsyncDataList);
    }
}
