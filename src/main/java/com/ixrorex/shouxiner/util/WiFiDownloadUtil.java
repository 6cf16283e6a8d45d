/*
 * Runs an hourly background pre-download of upgrade APKs while on WiFi. A lazily created singleton
 * owns a java.util.Timer whose task, unless paused, checks WiFi and a SharedPreferences switch,
 * then asks the server for an upgrade and downloads the APK into an Apk-Cache directory, naming
 * the file by version. UpdateUtil later reads that directory and installs a matching file instead
 * of prompting.
 */
package com.ixrorex.shouxiner.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.UpgradeInfo;
import com.ixrorex.shouxiner.net.DataDownloader;
import com.ixrorex.shouxiner.util.compresimage.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WiFiDownloadUtil
{
    private static final String TAG = "WiFiDownloadUtil";
    private Timer mTimer;
    private TimerTask mTimerTask;
    private Activity mActivity;
    public boolean allowWfiDownload;
    private static final String SHARED_PREFERENCES_ALLOW_WIFI_DOWNLOAD = "allowWiFiDownload";
    private static WiFiDownloadUtil mInstance = null;
    /**
     * 3,600,000 ms serves as both the first delay and the period, so the first check runs one hour
     * after the singleton is created.
     */
    private static int delay = 60 * 60 * 1000;
    private boolean mTimerPause;

    public static synchronized WiFiDownloadUtil getInstance(Activity activity)
    {
        // The Activity from the first call is kept for the singleton's life and activities passed
        // later are ignored; the constructor already starts the timer.
        if (mInstance == null){
            mInstance = new WiFiDownloadUtil();
            mInstance.mActivity = activity;
            return mInstance;
        }else {
            return mInstance;
        }
    }

    private WiFiDownloadUtil(){
        mTimer = new Timer();
        mTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // Runs on the Timer's own background thread, not the main thread; pausing only
                // skips the work while the timer keeps firing.
                if (!mTimerPause)
                    autoWiFiDownload();
            }
        };
        startListeningForDownloads();
    }

    public void setAllowWfiDownload(boolean allowWifiDownload){
        // The preferences file and key share one name; getAllowWifiDownload reads the same pair
        // and defaults to true when nothing was saved.
        SharedPreferences sp = mActivity.getSharedPreferences(SHARED_PREFERENCES_ALLOW_WIFI_DOWNLOAD, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SHARED_PREFERENCES_ALLOW_WIFI_DOWNLOAD, allowWifiDownload);
        editor.apply();
    }

    public boolean getAllowWifiDownload(Activity activity){
        SharedPreferences sp = activity.getSharedPreferences(SHARED_PREFERENCES_ALLOW_WIFI_DOWNLOAD, Context.MODE_PRIVATE);
        boolean allowWifiDownload = sp.getBoolean(SHARED_PREFERENCES_ALLOW_WIFI_DOWNLOAD, true);
        return allowWifiDownload;
    }

    private void startListeningForDownloads()
    {
        // The guard matters once stopListeningForDownloads has nulled both fields, since a
        // cancelled Timer cannot be scheduled again.
        if (mTimer != null && mTimerTask != null)
            mTimer.schedule(mTimerTask, delay, delay);
    }

    public void pauseListeningForDownloads()
    {
        mTimerPause = true;
    }

    public void stopListeningForDownloads()
    {
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null)
        {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    public void autoWiFiDownload(){
        Log.i(TAG,DeviceHelper.wifiConnected() + "\n" + getAllowWifiDownload(mActivity));
        if(DeviceHelper.wifiConnected() && getAllowWifiDownload(mActivity)){
                getCheckUpdate();
            }
    }

    public File getWiFiApkCacheFile(){
        File baseCacheFile = HRTools.getIndividualCacheDirectory(mActivity);
        // mkdir creates only this last level, so the base cache directory must already exist.
        File wIFiApkCacheFile = new File(baseCacheFile.getPath()+"/Apk-Cache/");
        if (!wIFiApkCacheFile.exists())
            wIFiApkCacheFile.mkdir();
        return wIFiApkCacheFile;
    }


    private void getCheckUpdate()
    {
        AppService.getInstance().checkUpgradeAsync(
                new IAsyncCallback<ApiDataResult<UpgradeInfo>>() {
                    @Override
                    public void onComplete(final ApiDataResult<UpgradeInfo> data)
                    {
                        if (data == null || data.data == null)
                            return;
                        if (data.data.hasUpgrade()) {
                            // Downloads only when isLastVer is false, whereas UpdateUtil's
                            // lower-level dialog requires it to be true.
                            if (!data.data.isLastVer) {
                                File wIFiApkCacheFile = getWiFiApkCacheFile();
                                if (!wIFiApkCacheFile.exists())
                                    wIFiApkCacheFile.mkdir();
                                ArrayList<String> pathList = FileUtil.getAllEndsNameFileName(wIFiApkCacheFile.getAbsolutePath(), ".apk");
                                // With an empty cache, the APK goes straight to "<version>.apk".
                                if (pathList.isEmpty() || pathList.size() == 0) {
                                    File apkFile = new File(getWiFiApkCacheFile().getPath()+"/"+data.data.version+".apk");
                                    DataDownloader.downloadFileAsync(data.data.url,apkFile,null,null);
                                    Log.i(TAG,"2222 download Apk...url = " + data.data.url);
                                    Log.i(TAG, "2222 download Apk...apkFile = " + apkFile);
                                } else {
                                    // 缓存中存在其他版本的安装包时清空缓存目录
                                    int versionCount = 0;
                                    for (String fileName : pathList) {
                                        Log.i(TAG, "getCheckUpdate()fileName:\n" + fileName);
                                        // Any file whose name lacks the version wipes the whole
                                        // directory and forces a download; if every file contains
                                        // it, versionCount stays positive and nothing is fetched.
                                        // Example: the cache holds "2.1.0.apk" and the version is
                                        // "2.2.0", so the directory is deleted and
                                        // Apk-Cache/2.2.0.apk is downloaded.
                                        if ((fileName.indexOf(data.data.version)!=-1) ){
                                            versionCount++;
                                        }else{
                                            FileUtil.deleteDir(wIFiApkCacheFile.getAbsolutePath());
                                            versionCount = 0;
                                            break;
                                        }
                                    }
                                    if (versionCount <= 0){
                                        // getWiFiApkCacheFile is called again so the directory is
                                        // recreated if deleteDir removed it.
                                        File apkFile = new File(getWiFiApkCacheFile().getPath()+"/"+data.data.version+".apk");
                                        DataDownloader.downloadFileAsync(data.data.url,apkFile,null,null);
                                        Log.i(TAG,"1111 download Apk...url = " + data.data.url);
                                        Log.i(TAG,"1111 download Apk...apkFile = " + apkFile);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(IAsyncCallback.ErrorInfo errorInfo)
                    {
                    }

                }
        );
    }




}
