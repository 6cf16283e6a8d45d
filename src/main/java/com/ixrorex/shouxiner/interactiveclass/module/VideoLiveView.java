package com.ixrorex.shouxiner.interactiveclass.module;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.ixrorex.shouxiner.activity.ActivityBase;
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
 * so the controller only plays and stops it. Being a VideoView, it is the SurfaceView that the
 * activity slides and hides.
 */
public class VideoLiveView extends VideoView implements Module, VideoLiveController.MediaPlayerController {

    public ModuleCore mModuleCore = null;
    /**
     * "small" or "fullscreen"; the activity switches it when it resizes the view.
     */
    public String mStyle = "small";
    /**
     * Height / width; 0 means use the video's own aspect ratio.
     */
    public double mVideoHeightScale = 0.0;
    public boolean mCanChangeStyle = false;

    public String mSrc;
    public int mBuffer;
    public int mProbeSize;

    private VideoLiveController mMediaController;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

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
    public void initModule(ActivityBase activity, Metadata metadata) {
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(ModuleCore.MODULE_LIVE_VIDEO, metadata.message_filter);
        mSrc = metadata.src;
        mBuffer = metadata.buffer;
        mProbeSize = metadata.probesize;
        if (metadata.style != null)
            mStyle = metadata.style;
        mVideoHeightScale = metadata.videoHeightScale;
        mCanChangeStyle = metadata.canChangeStyle;
        setVisibility(VISIBLE);

        EventBus.getDefault().register(this);

        play();
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
        hideContorller();
        stop();
    }

    /**
     * 0: the activity then derives the height from the width and videoHeightScale.
     */
    public static int getViewHeight() {
        return 0;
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
     * Width / height of the video; 16:9 until the video size is known.
     */
    public float getVideoAspectRatio() {
        if (mVideoWidth > 0 && mVideoHeight > 0)
            return (float) mVideoWidth / mVideoHeight;
        return 16f / 9f;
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

    @Override
    public boolean canChange() {
        return mCanChangeStyle;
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
