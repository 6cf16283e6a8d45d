/*
 * Downloads a URL into a file on a new background thread, optionally sending the cookies of
 * AppService, and reports progress, completion and errors through callbacks. Every overload ends
 * in the five-argument downloadFileAsync. The temp-file variants first create a temp file and turn
 * the Void completion into that File. Progress events are re-posted to the main thread, while
 * completion and error go through AsyncCallbackHelper. An AtomicBoolean shared with the returned
 * handle lets cancel suppress later callbacks.
 */
package com.ixrorex.shouxiner.net;

import com.ixrorex.common.AsyncCallbackHelper;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.IAsyncResult;
import com.ixrorex.common.net.IProgressChanged;
import com.ixrorex.common.net.WebClient;
import com.ixrorex.common.view.ApplicationBase;
import com.ixrorex.shouxiner.CrashReportException;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.LocalStorageHelper;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DataDownloader {

	private static final String TAG = DataDownloader.class.getName();
	/**
	 * Created lazily by getInstance; the static download methods never use it.
	 */
	static DataDownloader mInstance;

	public static DataDownloader getInstance() {
		if (mInstance == null)
			mInstance = new DataDownloader();

		return mInstance;
	}

	public static void downloadTempFileAsync(String url,
			IAsyncCallback<File> callback) {
		downloadTempFileAsync(url, false, callback);
	}

	public static void downloadTempFileAsync(String url, boolean needCookie,
			IAsyncCallback<File> callback) {
		downloadTempFileAsync(url, needCookie, null, callback);
	}

	public static void downloadTempFileAsync(String url, boolean needCookie,
			IProgressChanged changed, final IAsyncCallback<File> complete) {
		// Only onComplete is overridden in the wrapper around complete, so on success complete
		// receives tmpFile instead of the Void result.
		final File tmpFile = LocalStorageHelper.createTempFile(null);

		downloadFileAsync(url, tmpFile, needCookie, changed,
				new AsyncCallbackWrapper<Void>(complete) {

					@Override
					public void onComplete(Void value) {
						complete.onComplete(tmpFile);
					}
				});
	}

	public static void downloadTempFileAsync(String url,
			IProgressChanged changed, IAsyncCallback<File> callback) {
		downloadTempFileAsync(url, false, changed, callback);
	}

	public static void downloadFileAsync(String url, File filePath,
			boolean needCookie, IAsyncCallback<Void> callback) {
		downloadFileAsync(url, filePath, needCookie, null, callback);
	}

	public static void downloadFileAsync(String url, File filePath,
			IAsyncCallback<Void> callback) {
		downloadFileAsync(url, filePath, false, callback);
	}

	public static IAsyncResult downloadFileAsync(final String url, final File filePath,final boolean needCookie,
			final IProgressChanged progressChanged,
			final IAsyncCallback<Void> complete) {
		// Shared by the worker thread and the handle's cancel, and checked before each progress,
		// completion or error callback is dispatched.
		final AtomicBoolean cancelled = new AtomicBoolean(false);
		final Thread thd = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Runs on the worker thread and re-posts each event to the main thread. An
					// event is dropped when no listener was given or the download was cancelled.
					IProgressChanged o = new IProgressChanged() {

							@Override
							public void onValueChanged(final int currentValue) {
								if (progressChanged != null && !cancelled.get()) {
									ApplicationBase
											.runOnMainThread(new Runnable() {

												@Override
												public void run() {
													progressChanged
															.onValueChanged(currentValue);
												}
											});
								}
							}

							@Override
							public void onMaxValue(final int maxValue) {
								if (progressChanged != null && !cancelled.get()) {
									ApplicationBase
											.runOnMainThread(new Runnable() {

												@Override
												public void run() {
													progressChanged
															.onMaxValue(maxValue);
												}
											});
								}
							}
						};

					WebClient client = new WebClient();

					// With needCookie set, the request carries the cookie store of the shared
					// AppService instance.
					if(needCookie) {
						client.downloadForFile(url, filePath, o,AppService.getInstance().getCookieStore());	
					} else {
						client.downloadForFile(url, filePath, o);
					}

					// Completion carries null because the result is the file at filePath. Any
					// exception from WebClient instead becomes an ErrorInfo passed to onError.
					if (complete != null && !cancelled.get())
						AsyncCallbackHelper.setOnComplete(complete, null);
				} catch (Exception ex) {
					if (complete != null && !cancelled.get())
						AsyncCallbackHelper.setOnError(complete,
								new IAsyncCallback.ErrorInfo(ex));
				}
			}
		});

		// The download starts right away; the returned handle only offers cancellation.
		thd.start();

		return new IAsyncResult() {

			@Override
			public void waitResult() {
				CrashReport.postCatchedException(new CrashReportException(
						"暂未实现！", new RuntimeException()));
			}

			@Override
			public void cancel() {
				try {

					cancelled.set(true);
					// The flag is set first, so callbacks stay suppressed whether or not the
					// interrupt stops the transfer.
					thd.interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	public static IAsyncResult downloadFileAsync(String url, File filePath,
			IProgressChanged changed, IAsyncCallback<Void> callback) {
		return downloadFileAsync(url, filePath, false, changed, callback);
	}

}
