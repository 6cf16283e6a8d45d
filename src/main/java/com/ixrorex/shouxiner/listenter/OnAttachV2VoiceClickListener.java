/*
 * Plays a post's voice attachment on click. If there is no local copy, it downloads the audio
 * first. It also drives the row's play animation, its duration label and the screen-on flag.
 * onClick chooses between stopping, playing the cached file, and downloading then playing. play()
 * starts the shared MediaPlayerUtil with this object as the callback, which then reports progress
 * through change() and the end through onFinished(). isPlaying and playingUrl are static, so every
 * instance shares one playback state, and a click on one attachment can stop audio started from
 * another.
 */
package com.ixrorex.shouxiner.listenter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.helper.LocalStorageHelper;
import com.ixrorex.shouxiner.model.AttachV2;
import com.ixrorex.shouxiner.net.DataDownloader;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;
import com.ixrorex.shouxiner.view.AttachLayout;

import java.io.File;

//新版的attachment声音点击播放listenter
public class OnAttachV2VoiceClickListener implements View.OnClickListener, MediaPlayerUtil.IPlayerListener {

    private Activity            mActivity;
    private AttachV2.Audio      mAudio;
    private MediaPlayerUtil     mPlayer;
    private AttachLayout        mAttachLayout;
    /**
     * Shared by all instances: set in play(), cleared by a stopping click or in onFinished().
     */
    private static boolean      isPlaying = false;
    /**
     * Holds the local file path last handed to the player, not a remote URL. It is compared with
     * the clicked audio's path to tell a repeat click from a switch to other audio.
     */
    public static String        playingUrl="";

    public OnAttachV2VoiceClickListener(Activity activity, AttachV2.Audio audio, AttachLayout attachLayout) {
        super();
        mActivity = activity;
        mAudio    = audio;
        mPlayer   = MediaPlayerUtil.getInstance();
        mAttachLayout = attachLayout;
    }

    @Override
    public void onClick(View v) {
        //防止重复点击
        if (DeviceHelper.isFastDoubleClick()) {
            return;
        }

        // Current playback is stopped in both cases. Only a click on different audio goes on to
        // start new playback.
        if (isPlaying) {
            isPlaying = false;
            mPlayer.stop();

            stopAnim();
            //再次点击正在播放的语音时只停止播放
            if (playingUrl.equals(mAudio.filePath)) {
                return;
            }
        }

        if (mAudio.hasLocalCache()) {
            play();
        } else {

            // The file is named under the logged-in user's uid.
            File amrFile = LocalStorageHelper.createChatAudioFile(AppService.getInstance().getCurrentUser().uid);
            if (amrFile == null) {
                Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
                return;
            }
            // filePath is assigned only once the download completes, so play() reads the
            // downloaded file rather than an unset path.
            DataDownloader.downloadFileAsync(AttachHelper.getAmrUrl(mAudio.url), amrFile, new AsyncCallbackWrapper<Void>() {
                @Override
                public void onComplete(Void result) {
                    mAudio.filePath = amrFile.getPath();
                    play();
                }
            });
        }
    }

    private void play() {
        isPlaying = true;
        playingUrl=mAudio.filePath;
        // The player gets this listener, so its callbacks update this instance's layout.
        mPlayer.play(mAudio.filePath, this, mAudio.duration);
        startAnim();
        //保持屏幕方式
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //语音播放开始
        AttachLayout.onPlay();

    }

    @Override
    public void onPause(MediaPlayer player) {

    }

    @Override
    public void change(long duration) {
        if (mAttachLayout != null) {
            // Milliseconds are cut to whole seconds: 75400 ms becomes 75, shown as 1'15".
            mAttachLayout.mAudioDurationTv.setText(genDurationString((int) (duration / 1000)));
        }
    }

    @Override
    public void error() {
        Toast.makeText(mActivity, "playError", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinished(MediaPlayer player) {
        isPlaying = false;
        if (mAttachLayout != null) {
            // The full duration label is restored only when a path has been recorded.
            if (!TextUtils.isEmpty(playingUrl)) {
                mAttachLayout.mAudioDurationTv.setText(genDurationString(mAudio.duration));
            }
            stopAnim();
        }
        //清除保持屏幕唤醒的标志
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AttachLayout.onFinish();
    }

    /**
     * Formats seconds as minutes marked with ' and seconds marked with ". A zero part is dropped
     * unless both parts are zero: 75 gives 1'15", 60 gives 1', 0 gives 0".
     */
    private  String genDurationString(long totalSec) {
        long min = totalSec / 60;
        long sec = totalSec % 60;

        String time = "";
        if (min != 0)
            time += min + "'";
        if (sec != 0 || min == 0)
            time += sec + "\"";
        return time;
    }

    //开始动画
    private void startAnim(){
        if (mAttachLayout != null) {
            mAttachLayout.mAudioIconView.setBackgroundResource(R.drawable.play_expert_anim);
            // The cast depends on the resource set just above being an animation drawable.
            AnimationDrawable mAnimationDrawable = (AnimationDrawable) mAttachLayout.mAudioIconView.getBackground();
            mAnimationDrawable.start();
        }
    }

    //停止动画
    private void stopAnim(){
        if (mAttachLayout != null) {
            // Replacing the animated background with a static icon also ends the animation.
            mAttachLayout.mAudioIconView.setBackgroundResource(R.drawable.expert_voice_answer_icon_3);
        }
    }
}
