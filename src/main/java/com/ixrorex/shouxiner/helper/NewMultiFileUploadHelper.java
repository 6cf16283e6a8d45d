/*
 * Uploads a list of local media files one at a time on a background thread and reports the outcome
 * to listeners on the activity's UI thread. Each call starts an UploadThread. For each item, the
 * thread compresses photos to a file, hands the file to AttService's asynchronous upload, and then
 * spins until the upload callback clears a volatile waiting flag before moving to the next item.
 * Each callback appends one result record to a shared list. Cancelling sets the thread's cancel
 * flag and releases the wait, and the completion listener then receives null. A read or
 * compression exception triggers the matching ExceptionListener method, followed by a null
 * completion.
 */
package com.ixrorex.shouxiner.helper;

import android.app.Activity;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.IAsyncComplete;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AttService;
import com.ixrorex.shouxiner.api.UploadAttachResult;
import com.ixrorex.shouxiner.async.MultiFileUpLoadAsyncResult;
import com.ixrorex.shouxiner.model.MediaModelAsyncData;
import com.ixrorex.shouxiner.util.compresimage.BitmapCompresUtil;
import com.ixrorex.shouxiner.util.compresimage.FileUtil;
import com.ixrorex.shouxiner.util.compresimage.LowMemoryException;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NewMultiFileUploadHelper {
    private String TAG = this.getClass().getSimpleName().toString();
    /**
     * Only the most recently started thread is kept: starting another upload replaces this
     * reference, so cancelUpload reaches only the newest thread.
     */
    private UploadThread uploadThread;

    /**
     * 多文件异步上传
     *
     * @param packageList 要上传的list集合参数,该list存的要数据模型有个本地url(本地的文件路径)，方便本地读取上传
     * @param listener    监听上传完成
     */
    public void multiFileUpLoadAsync(Activity activity, final ArrayList<MediaModelAsyncData> packageList, IAsyncComplete<MultiFileUpLoadAsyncResult> listener) {
        uploadThread = new UploadThread(packageList, listener, activity);
        uploadThread.start();
    }


    /**
     * Same as above, but failures are also reported to exceptionListener; with the three-argument
     * overload the exception runnables skip their call because the listener is null.
     */
    public void multiFileUpLoadAsync(Activity activity, final ArrayList<MediaModelAsyncData> packageList, IAsyncComplete<MultiFileUpLoadAsyncResult> listener, ExceptionListener exceptionListener) {
        uploadThread = new UploadThread(packageList, listener, activity, exceptionListener);
        uploadThread.start();
    }

    /**
     * 取消上传
     */
    public void cancelUpload() {
        if (uploadThread != null) {
            // destory sets the cancel flag and clears the wait flag, so the loop stops after the
            // current item.
            uploadThread.destory();
            uploadThread.interrupt();
            // Clearing the field makes a repeated cancel call do nothing.
            uploadThread = null;
        }
    }

    /**
     * Wraps the completion call so it can be posted to the UI thread; result may be null, and
     * listeners must handle that.
     */
    private Runnable runableOnComplete(final IAsyncComplete<MultiFileUpLoadAsyncResult> listener, final MultiFileUpLoadAsyncResult result) {
        return new Runnable() {
            @Override
            public void run() {
                listener.onComplete(result);
            }
        };
    }

    /**
     * The three exception runnables check for null, so a missing ExceptionListener just skips the
     * notification.
     */
    private Runnable runnableLowMemoryException(final ExceptionListener listener) {
        return new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.lowMemoryException();
            }
        };
    }

    private Runnable runnableIOException(final ExceptionListener listener) {
        return new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.iOException();
            }
        };
    }

    private Runnable runnableFileNotFoundException(final ExceptionListener listener) {
        return new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.fileNotFoundException();
            }
        };
    }

    class UploadThread extends Thread {

        /**
         * Filled only after runUpLoad returns normally; otherwise dataList stays null, and the
         * finally block treats that as failure.
         */
        private MultiFileUpLoadAsyncResult result;
        private IAsyncComplete<MultiFileUpLoadAsyncResult> listener;
        private List<MediaModelAsyncData> list;
        private Activity mActivity;
        /**
         * Raised by the worker before each item and cleared by the upload callback or destory on
         * another thread; volatile so the spinning worker sees the change.
         */
        private volatile boolean watingFlag = false;
        /**
         * Checked between items in the loop condition and again in the finally block to decide
         * whether a null result is reported.
         */
        private boolean cancelUpload = false;
        private ExceptionListener exceptionListener;

        public UploadThread(List<MediaModelAsyncData> list, IAsyncComplete<MultiFileUpLoadAsyncResult> listener, Activity mActivity) {
            this.list = list;
            this.listener = listener;
            this.mActivity = mActivity;
            result = new MultiFileUpLoadAsyncResult();
        }

        public UploadThread(List<MediaModelAsyncData> list, IAsyncComplete<MultiFileUpLoadAsyncResult> listener, Activity mActivity, ExceptionListener exceptionListener) {
            this.list = list;
            this.listener = listener;
            this.mActivity = mActivity;
            this.exceptionListener = exceptionListener;
            result = new MultiFileUpLoadAsyncResult();
        }

        @Override
        public void run() {
            System.gc();
            try {
                //执行文件上传
                ArrayList<MediaModelAsyncData> dataList = runUpLoad(list, mActivity);
                // A cancelled run also reaches this point, because the loop simply exits early,
                // but the finally block still reports null in that case.
                result.isCompleteAll = true;
                result.dataList = dataList;
            } catch (FileNotFoundException e) {
                // Each caught failure is reported to CrashReport, then the matching exception
                // callback is posted to the UI thread before the null completion posted by
                // finally, so listeners see the exception first.
                CrashReport.postCatchedException(e);
                System.out.println("FileNotFoundException");
                onUiTreadRun(mActivity, runnableFileNotFoundException(exceptionListener));
                e.printStackTrace();
                // Marks only this thread cancelled, so the finally block reports null.
                destory();
            } catch (IOException e) {
                CrashReport.postCatchedException(e);
                System.out.println("IOException");
                onUiTreadRun(mActivity, runnableIOException(exceptionListener));
                e.printStackTrace();
                destory();
            } catch (LowMemoryException e) {
                CrashReport.postCatchedException(e);
                System.out.println("LowMemoryException");
                onUiTreadRun(mActivity, runnableLowMemoryException(exceptionListener));
                e.printStackTrace();
                destory();
            } finally {
                //返回上传的结果信息
                if (cancelUpload || result.dataList == null) {
                    onUiTreadRun(mActivity, runableOnComplete(listener, null));
                } else {
                    onUiTreadRun(mActivity, runableOnComplete(listener, result));
                }
            }
            System.gc();
        }

        /**
         * Processes items in strict sequence: raise the wait flag, compress the item if it is a
         * photo, start the upload, spin until the callback clears the flag, then delete the
         * compressed file. Example with three photos where compression of the second returns null:
         * files 1 and 3 are uploaded and the returned list has two records, so it can be shorter
         * than the input.
         */
        private ArrayList<MediaModelAsyncData> runUpLoad(List<MediaModelAsyncData> list, Activity activity) throws FileNotFoundException, IOException, LowMemoryException {

            //将上传结果放到一个新的容器
            ArrayList<MediaModelAsyncData> dataList = new ArrayList<MediaModelAsyncData>();
            BitmapCompresUtil bitmapCompresUtil = new BitmapCompresUtil(activity);
            // Cancellation is checked only between items, so a cancel during an item lets that
            // item's remaining steps finish before the loop stops.
            for (int i = 0; i < list.size() && !cancelUpload; i++) {
                System.out.println("number:" + i);
                // The flag is raised before the upload starts, so even a callback that fires very
                // quickly clears it after it is set and the wait below cannot miss it.
                startWating();
                MediaModelAsyncData data = list.get(i);
                String path = data.url;
                //无论是照片还是拍摄视频，都是本地文件作为上传的参数，如果是照片还要进行压缩一下
                if (!data.isVideo)
                    path = bitmapCompresUtil.reSizeBitmap2File(data.url, activity);
                // A null path skips the item entirely: nothing is uploaded and no record is added.
                if (path != null) {
                    File file = new File(path);
                    //对文件进行上传
                    upLoadFile(file, dataList, i);
                    //等待上一个上传完成（一个一个的上传）
                    watingRun();
                    //每次上传后删除对应的文件（视频是用户的原文件，不删除）
                    if (!data.isVideo)
                        FileUtil.deletFile(file);
                }
            }
            System.out.println("runUpLoad");
            return dataList;
        }

        /**
         * Starts one asynchronous upload and returns at once; each of the callback's outcomes
         * appends exactly one record and then releases the waiting worker.
         */
        private void upLoadFile(File file, final ArrayList<MediaModelAsyncData> dataList, final int index) {

            AttService.getInstance().uploadAttachAsync(file, new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
                @Override
                public void onComplete(ApiDataResult<UploadAttachResult> upLoadResult) {
                    // A null response, null data, or data.success being false all count as
                    // failure; the response, even a null one, is still kept on the error record.
                    if (upLoadResult == null || upLoadResult.data == null || !upLoadResult.data.success) {
                        dataList.add(setErrorData(upLoadResult));
                        noWating();
                    } else {
                        dataList.add(setScuessData(upLoadResult));
                        noWating();
                    }
                }

                @Override
                public void onError(ErrorInfo error) {
                    dataList.add(setExceptionData());
                    noWating();
                }
            });

        }

        private MediaModelAsyncData setScuessData(ApiDataResult<UploadAttachResult> upLoadResult) {

            MediaModelAsyncData data = new MediaModelAsyncData();
            data.isUpLoadSuccessfully = true;
            data.upLoadResult = upLoadResult;

            return data;
        }

        private MediaModelAsyncData setErrorData(ApiDataResult<UploadAttachResult> upLoadResult) {

            MediaModelAsyncData data = new MediaModelAsyncData();
            data.isUpLoadSuccessfully = false;
            data.upLoadResult = upLoadResult;

            return data;
        }

        /**
         * Used when the upload call itself reports an error; no response is attached, unlike the
         * records from setScuessData and setErrorData.
         */
        private MediaModelAsyncData setExceptionData() {

            MediaModelAsyncData data = new MediaModelAsyncData();
            data.isUpLoadSuccessfully = false;

            return data;
        }

        /**
         * Spins without sleeping and returns only after noWating runs, from the upload callback or
         * from destory.
         */
        private void watingRun() {
            while (needWating()) {

            }
        }

        private boolean needWating() {
            return watingFlag;
        }

        private void startWating() {
            watingFlag = true;
        }

        private void noWating() {
            watingFlag = false;
        }

        /**
         * Called from cancelUpload on the caller's thread and from the worker's own catch blocks;
         * clearing the wait flag as well lets a spinning loop exit.
         */
        public void destory() {
            cancelUpload = true;
            noWating();
        }
    }

    /**
     * Every listener call passes through here, so activity must be non-null and listeners always
     * run on its main thread.
     */
    private void onUiTreadRun(Activity activity, Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    /**
     * 异常的类型
     */
    public interface ExceptionListener {
        /**
         * At most one of these methods is invoked per run, on the UI thread, for the first
         * exception that aborts the run.
         */
        void fileNotFoundException();

        void iOException();

        void lowMemoryException();
    }
}
