/*
 * Plays a video on click: the stored URL is converted by AttachHelper.getMp4Url and passed with
 * the activity to IntentUtil.playVideo.
 */
package com.ixrorex.shouxiner.listenter;

import android.app.Activity;
import android.view.View;

import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.util.IntentUtil;

//视频点击listenter
public class PlayVideoListenter implements View.OnClickListener {

    private Activity mActivity;
    private String   mUrl;

    public PlayVideoListenter(Activity activity, String url) {
        super();
        mActivity = activity;
        mUrl      = url;
    }

    @Override
    public void onClick(View v) {

        IntentUtil.playVideo(mActivity, AttachHelper.getMp4Url(mUrl));

    }

}
