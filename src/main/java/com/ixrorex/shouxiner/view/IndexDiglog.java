/*
 * Shows a full-screen launch dialog whose center image fades in over one second, using a cached ad
 * image while it is unexpired and a built-in drawable otherwise. getAdsAsync is a separate static
 * step that fetches ad data, downloads the image to a local file and stores the file URI and
 * expiry in CacheUtil, so the dialog shows whatever the cache held when it was created.
 * delayDismiss waits on a background thread and then posts the dismissal to the activity's UI
 * thread.
 */
package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.helper.LocalStorageHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.AdV2;
import com.ixrorex.shouxiner.net.DataDownloader;
import com.ixrorex.shouxiner.util.CacheUtil;

import java.io.File;

/**
 * 启动时的返回的对话框
 *
 */
public class IndexDiglog extends Dialog {

    /**
     * 显示的照片
     */
    private ImageView mIndex_bottom_image;

    private ImageView mIndex_center_image;

    /**
     * Needed to post the delayed dismissal onto its UI thread and to check whether it is
     * finishing.
     */
    private Activity mActivity;

    public IndexDiglog(Activity activity) {
        super(activity, R.style.Dialog_Fullscreen);
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Window dialogWindow = getWindow();

        // A transparent window background, so only the layout's own drawing shows around the
        // content.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

        setContentView(R.layout.dialog_index);

        bindViews();
        // Started after bindViews, so the fade applies once the image load has been requested.
        Animation mAnimation = new AlphaAnimation(0.0f, 1.0f);
        mAnimation.setDuration(1000);
        mIndex_center_image.startAnimation(mAnimation);
    }

    /**
     * 关联视图变量和布局资源
     */
    private void bindViews() {

        mIndex_center_image = (ImageView) findViewById(R.id.index_center_image);
        mIndex_bottom_image = (ImageView) findViewById(R.id.index_bottom_image);

        String adImageUrl = CacheUtil.getInstance().getAdUrl();

        // The stored expiry is multiplied by 1000, so it is kept in seconds while
        // currentTimeMillis is in milliseconds; an empty URL or a passed expiry falls back to the
        // built-in image.
        if (!TextUtils.isEmpty(adImageUrl) && System.currentTimeMillis() < CacheUtil.getInstance().getAdExpireTs() * 1000L) {
            ImageManager.displayImage(adImageUrl,
                    mIndex_center_image,
                    R.drawable.index_image1,
                    R.drawable.index_image1,
                    true);
        } else {
            ImageManager.displayImage("drawable://2131231129",
                    mIndex_center_image,
                    0,
                    0,
                    true);
        }

    }

    public static void getAdsAsync() {

        // Nothing is stored unless the result and its data exist and resultCode is 0.
        AppService.getInstance().getAdsAsync(0L, new AsyncCallbackWrapper<ApiDataResult<AdV2>>() {
            @Override
            public void onComplete(final ApiDataResult<AdV2> result) {

                if (null != result && null != result.data) {
                    if (result.resultCode == 0) {

                        // Rewrites the URL through AttachHelper.getBigUrl before it is downloaded.
                        result.data.imgUrl = AttachHelper.getBigUrl(result.data.imgUrl);

                        //get target out put uri

                        final File adImageFile = LocalStorageHelper.createAdImageFile();

                        //download file async to
                        DataDownloader.downloadFileAsync(result.data.imgUrl, adImageFile, new AsyncCallbackWrapper<Void>() {
                            @Override
                            public void onComplete(Void aVoid) {

                                CacheUtil.getInstance().setAdUrl("file://" + adImageFile.getPath());

                                CacheUtil.getInstance().setAdExpireTs(result.data.expireTs);

                                CacheUtil.getInstance().save();
                            }
                        });
                    }
                }
            }
        });
    }

    // 延迟关闭
    public void delayDismiss(final int time) {
        // A plain thread sleeps for time milliseconds, so the UI thread is not blocked while
        // waiting.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(time);
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // Dismisses only when the activity is still alive and the dialog is
                            // still showing, so a dialog closed earlier or a finishing activity is
                            // left alone.
                            if (!mActivity.isFinishing() && IndexDiglog.this.isShowing()) {
                                IndexDiglog.this.dismiss();
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    IndexDiglog.this.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
