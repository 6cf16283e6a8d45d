/*
 * Presents an upgrade prompt built from an UpgradeInfo and carries out the choice made in it. The
 * dialog cannot be dismissed by back or by an outside tap, so the cancel and setup buttons are the
 * only ways out. Setup first looks in the WiFi cache directory for an APK whose name contains the
 * target version and installs it; failing that, it starts a download into that directory, named
 * after the version. Both cancel paths, the one in the dialog and the one in the download, finish
 * the activity when upgradeLevel is 2 and otherwise notify the optional cancel listener.
 */
package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.model.UpgradeInfo;
import com.ixrorex.shouxiner.util.DownloadFile;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.WiFiDownloadUtil;
import com.ixrorex.shouxiner.util.compresimage.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class UpdateDialog extends Dialog implements View.OnClickListener {
    private UpgradeInfo mUpgradeInfo;
    private TextView mUpdate_title, mUpdate_content, mUpdate_cancel, mUpdate_setup;
    private Activity mActivity;
    private DownloadFile.CancelListenter mCancelListenter;
    private DownloadFile.OKListener mOKListener;

    public void setmCancelListenter(DownloadFile.CancelListenter mCancelListenter) {
        this.mCancelListenter = mCancelListenter;
    }

    public void setmOKListener(DownloadFile.OKListener mOKListener) {
        this.mOKListener = mOKListener;
    }

    /**
     * 自定义对话框的类
     *
     * @param context
     * @param upgradeInfo
     */
    public UpdateDialog(Activity context, UpgradeInfo upgradeInfo) {
        super(context, R.style.transparentFrameWindowStyle);
        mActivity = context;
        mUpgradeInfo = upgradeInfo;
        // 不可取消
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_update);
        bindViews();
        //得到这个dialog界面的参数对象
        WindowManager.LayoutParams params = getWindow().getAttributes();
        //设置dialog的界面宽度
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        // Only the width is changed, so the dialog fills the screen; onWindowAttributesChanged
        // pushes the edited params to the window.
        onWindowAttributesChanged(params);
    }

    private void bindViews() {
        mUpdate_title = (TextView) findViewById(R.id.update_title);
        mUpdate_content = (TextView) findViewById(R.id.update_content);
        mUpdate_cancel = (TextView) findViewById(R.id.update_cancel);
        mUpdate_setup = (TextView) findViewById(R.id.update_setup);

        mUpdate_cancel.setOnClickListener(this);
        mUpdate_setup.setOnClickListener(this);

        mUpdate_title.setText(mUpgradeInfo.title);
        // Long release notes can scroll inside the text view; the content is rendered as HTML and
        // left unset when it is empty.
        mUpdate_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        if (mUpgradeInfo != null && !TextUtils.isEmpty(mUpgradeInfo.content))
            mUpdate_content.setText(Html.fromHtml(mUpgradeInfo.content));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_cancel:
                //升级等级为2时强制升级，取消即退出
                if (mUpgradeInfo.upgradeLevel == 2) {
                    // On this path the dialog is cancelled before the host activity finishes, and
                    // the cancel listener is not called.
                    cancel();
                    mActivity.finish();
                } else {
                    if (mCancelListenter != null) {
                        mCancelListenter.cancel();
                    }
                    cancel();
                }
                break;
            case R.id.update_setup:
                // The dialog is closed and the OK listener notified before any install or download
                // starts.
                cancel();
                if (mOKListener != null) {
                    mOKListener.ok();
                }
                String filePath = WiFiDownloadUtil.getInstance(mActivity).getWiFiApkCacheFile().getAbsolutePath();
                ArrayList<String> apkList = FileUtil.getAllEndsNameFileName(filePath, ".apk");
                if(!apkList.isEmpty() && apkList.size()>0){
                    for (String fileName : apkList) {
                        // Substring match: with version 3.2, a cached name such as app_3.2.apk
                        // matches; the first match is installed and the method returns, so no
                        // download starts.
                        if (fileName.indexOf(mUpgradeInfo.version) != -1) {
                            //安装
                            IntentUtil.installApk(mActivity, filePath+"/"+fileName);
                            return;
                        }
                    }
                }
                // The download target is named version.apk in the same directory, so a later tap
                // finds it through the loop above.
                File file = new File(filePath + "/" + mUpgradeInfo.version + ".apk");
                DownloadFile downloadFile = new DownloadFile(mActivity, file.getPath());
                downloadFile.showDownloadDiaglog(mUpgradeInfo.url);
                // Cancelling the download follows the same rule as the cancel button: a level 2
                // upgrade finishes the activity, and any other level reports to the cancel
                // listener.
                downloadFile.setCancelListenter(new DownloadFile.CancelListenter() {
                    @Override
                    public void cancel() {
                        if (mUpgradeInfo.upgradeLevel == 2) {
                            mActivity.finish();
                        } else {
                            if (mCancelListenter != null) {

                                mCancelListenter.cancel();
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
}
