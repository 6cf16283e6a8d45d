/*
 * Checks the server for an upgrade and either installs a matching APK already in the WiFi download
 * cache or shows an update dialog. update drives the check; showUpDateDialog decides whether the
 * dialog appears from the upgrade level, a user-click flag and the last version saved in
 * AppConfig, so an automatic check shows a lower-level prompt once per version. selectTitle
 * formats a per-level title string.
 */
package com.ixrorex.shouxiner.util;

import android.app.Activity;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.AppConfig;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.MainActivity;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.UpgradeInfo;
import com.ixrorex.shouxiner.util.compresimage.FileUtil;
import com.ixrorex.shouxiner.view.UpdateDialog;

import java.util.ArrayList;

public class UpdateUtil
{

    public static void update(final Activity activity , final boolean isClick)
    {
        AppService.getInstance().checkUpgradeAsync(
                new IAsyncCallback<ApiDataResult<UpgradeInfo>>() {
                    @Override
                    public void onComplete(final ApiDataResult<UpgradeInfo> data)
                    {
                        // Empty results end the check silently; onError below is also empty, so a
                        // failed request shows nothing.
                        if (data == null || data.data == null)
                            return;
                        if (data.data.hasUpgrade()) {
                            // Same cache directory that WiFiDownloadUtil downloads into, with
                            // files named "<version>.apk".
                            String Path = WiFiDownloadUtil.getInstance(activity).getWiFiApkCacheFile().getAbsolutePath();
                            ArrayList<String> pathList = FileUtil.getAllEndsNameFileName(Path, ".apk");
                            long remoteLen = 0;
                            if (pathList.isEmpty() || pathList.size() <= 0) {
                                showUpDateDialog(data.data,activity,isClick,null);
                            }else{
                                // The remote size is fetched only when there are cached files to
                                // compare against.
                                remoteLen = FileUtil.getRemoteFileSize(data.data.url);
                                boolean installed = false;
                                for (String fileName : pathList) {
                                    long fileSize = FileUtil.getFileSize(Path + "/" + fileName);
                                    if (fileName.contains(data.data.version)){
                                        // A cached file is installed when its name contains the
                                        // version, it is non-empty, and it either matches the
                                        // remote size or the remote size came back as 0; e.g. a
                                        // 5,000,000-byte "2.2.0.apk" with remote size 5,000,000
                                        // installs, while a partial 3,000,000-byte file falls
                                        // through to the dialog.
                                        if ( fileSize > 0 && (fileSize == remoteLen || remoteLen == 0)){
                                            IntentUtil.installApk(activity,Path+"/"+fileName);
                                            installed = true;
                                            break;
                                        }
                                    }
                                }
                                if (!installed)
                                    showUpDateDialog(data.data,activity,isClick,null);
                            }
                        } else {
                            // The up-to-date toast appears on any activity except MainActivity.
                            if (!(activity instanceof MainActivity)){
                                Toast.makeText(activity, Resource.getResourceString(R.string.update_toast), Toast.LENGTH_LONG)
                                        .show();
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

    public static void showUpDateDialog(UpgradeInfo data,Activity activity,boolean isClick,DownloadFile.CancelListenter cancelListenter)
    {
        showUpDateDialog(data,activity,isClick,cancelListenter,null);
    }

    public static void showUpDateDialog(final UpgradeInfo data, final Activity activity , final boolean isClick, DownloadFile.CancelListenter cancelListenter , DownloadFile.OKListener okListenter)
    {
        UpdateDialog dialog = new UpdateDialog(activity, data);
        dialog.setmCancelListenter(cancelListenter);
        dialog.setmOKListener(okListenter);
        // Recommended and forced upgrades show the dialog whenever the activity is not finishing,
        // regardless of isClick or the saved version, and do not call okListenter.
        switch (data.upgradeLevel) {
            case UpgradeInfo.UPGRADE_LEVEL_RECOMMEND:
            case UpgradeInfo.UPGRADE_LEVEL_FORCE:
                if (!activity.isFinishing())
                    dialog.show();
                break;
            default:
                String UpdateVersion = AppConfig.getInstance().getUpdateVersion();
                // Other levels show only when isLastVer is true; the version is saved before
                // showing so later automatic checks skip it. Example: with "2.1.0" saved,
                // data.version "2.2.0" and isClick false, "2.2.0" is saved and the dialog shows;
                // the next automatic check for "2.2.0" reaches the last branch and only cancels.
                if(isClick && data.isLastVer){
                    AppConfig.getInstance().setUpdateVersion(data.version);
                    AppConfig.getInstance().save();
                    dialog.show();
                    if (null != okListenter)
                        okListenter.ok();
                }else if(!UpdateVersion.equals(data.version) && data.isLastVer){
                    AppConfig.getInstance().setUpdateVersion(data.version);
                    AppConfig.getInstance().save();
                    dialog.show();
                    if (null != okListenter)
                        okListenter.ok();
                }else if(isClick){//点击更新
                    if (null != cancelListenter)
                        cancelListenter.cancel();
                    Toast.makeText(activity, Resource.getResourceString(R.string.update_toast), Toast.LENGTH_LONG)
                            .show();
                }else{//自动升级
                    if (null != cancelListenter)
                        cancelListenter.cancel();
                }
                break;
        }
    }


    /**
     * Reads data.data without a null check, so it needs a non-null result; a level matching no
     * case returns the passed-in title unchanged.
     */
    private static String selectTitle(ApiDataResult<UpgradeInfo> data,String title){
        switch (data.data.upgradeLevel) {
            case UpgradeInfo.UPGRADE_LEVEL_NORMAL:
                title = String.format(Resource.getResourceString(R.string.update_level_normal), data.data.version);

                break;
            case UpgradeInfo.UPGRADE_LEVEL_RECOMMEND:
                title = String.format(Resource.getResourceString(R.string.update_level_recommend), data.data.version);
                break;
            case UpgradeInfo.UPGRADE_LEVEL_FORCE:
                title = String.format(Resource.getResourceString(R.string.update_level_force), data.data.version);
                break;
        }
        return  title;
    }


}
