package com.ixrorex.shouxiner.interactiveclass.module;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import com.ixrorex.shouxiner.interactiveclass.model.Metadata;
import com.ixrorex.shouxiner.interactiveclass.model.message.PauseMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.PlayMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.StopMessageEvent;

import io.vov.vitamio.utils.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Live video module (type 4096): plays the stream at metadata.src. A live stream cannot pause,
 * so the controller only plays and stops it.
 */
public class VideoLiveView extends VideoModuleView implements VideoLiveController.MediaPlayerController {

    public int mProbeSize;

    private VideoLiveController mMediaController;

    public VideoLiveView(Context context) {
        super(context);
        initView();
    }

    public VideoLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                // The play/stop button is shown once the stream is there.
                if (mMediaController != null)
                    mMediaController.setEnabled(true);
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Typically the stream has not begun yet; the play button opens it again.
                Log.e("live video error: " + what + "," + extra);
                if (mMediaController != null)
                    mMediaController.setEnabled(true);
                return true;
            }
        });
    }

    @Override
    public void initModule(Metadata metadata) {
        initModule(ModuleCore.MODULE_LIVE_VIDEO, metadata);
        mProbeSize = metadata.probesize;

        EventBus.getDefault().register(this);

        play();
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
        hideContorller();
        stop();
    }

    public void setMediaController(VideoLiveController controller) {
        mMediaController = controller;
        mMediaController.setMediaPlayer(this);
    }

    public void toggleMediaControlsVisiblity() {
        if (mMediaController == null)
            return;
        if (mMediaController.isShowing())
            mMediaController.hide();
        else
            mMediaController.show();
    }

    public void hideContorller() {
        if (mMediaController != null)
            mMediaController.hide();
    }

    /**
     * (Re)opens the stream from the live edge.
     */
    @Override
    public void play() {
        if (mSrc == null || mSrc.length() == 0)
            return;
        setVideoPath(mSrc);
        start();
    }

    @Override
    public void stop() {
        stopPlayback();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void playVideo(PlayMessageEvent msg) {
        if (mModuleCore == null || !Filter.canProcess(msg, mModuleCore))
            return;
        if (!isPlaying())
            play();
    }

    /**
     * A live stream cannot pause: pause stops it, play opens it again at the live edge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pauseVideo(PauseMessageEvent msg) {
        if (mModuleCore == null || !Filter.canProcess(msg, mModuleCore))
            return;
        stop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void stopVideo(StopMessageEvent msg) {
        if (mModuleCore == null || !Filter.canProcess(msg, mModuleCore))
            return;
        stop();
    }
}
