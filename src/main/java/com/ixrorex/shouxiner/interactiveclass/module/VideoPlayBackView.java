package com.ixrorex.shouxiner.interactiveclass.module;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.ixrorex.shouxiner.interactiveclass.model.Metadata;
import com.ixrorex.shouxiner.interactiveclass.model.message.PauseMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.PlayMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.SeekMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.StopMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.TimerMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.inner.HasPlayerEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.inner.RestorePositionEvent;

import io.vov.vitamio.utils.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Replay video module (type 8192). It plays metadata.src, drives the other modules with
 * TimerMessageEvent positions like AudioPlayBackView, and follows play/pause/seek/stop messages.
 * Actions from its own controller are posted to the other modules (filter ~type, sender type).
 */
public class VideoPlayBackView extends VideoModuleView implements VideoPlayBackController.MediaPlayerControl {

    private VideoPlayBackController mMediaController;
    /**
     * stopPlayback released the player; the next start opens mSrc again.
     */
    private boolean mStopped = false;

    private static final int UPDATE_TIMER = 1;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TIMER:
                    TimerMessageEvent event = new TimerMessageEvent(~mModuleCore.mType,
                            mModuleCore.mType, 0, getCurrentPosition());
                    EventBus.getDefault().post(event);
                    sendEmptyMessageDelayed(UPDATE_TIMER, 100);
                    break;
                default:
                    break;
            }
        }
    };

    public VideoPlayBackView(Context context) {
        super(context);
        initView();
    }

    public VideoPlayBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("video playback error: " + what + "," + extra);
                return true;
            }
        });
    }

    @Override
    public void initModule(Metadata metadata) {
        initModule(ModuleCore.MODULE_VOD_VIDEO, metadata);

        if (mSrc != null && mSrc.length() != 0) {
            setVideoPath(mSrc);
            start();
        }

        // As in AudioPlayBackView: HasPlayerEvent switches ReplayModule to this player's timer.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new HasPlayerEvent());
        mHandler.sendEmptyMessage(UPDATE_TIMER);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
        mHandler.removeMessages(UPDATE_TIMER);
        hideContorller();
        stopPlayback();
    }

    public void setMediaController(VideoPlayBackController controller) {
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

    @Override
    public void start(boolean fromSelf) {
        if (mStopped && mSrc != null && mSrc.length() != 0) {
            mStopped = false;
            setVideoPath(mSrc);
        }
        start();
        if (fromSelf)
            EventBus.getDefault().post(new PlayMessageEvent(~mModuleCore.mType, mModuleCore.mType, getCurrentPosition()));
    }

    @Override
    public void pause(boolean fromSelf) {
        pause();
        if (fromSelf)
            EventBus.getDefault().post(new PauseMessageEvent(~mModuleCore.mType, mModuleCore.mType, getCurrentPosition()));
    }

    @Override
    public void seekTo(long pos, boolean fromSelf) {
        seekTo((int) pos);
        if (fromSelf)
            EventBus.getDefault().post(new SeekMessageEvent(~mModuleCore.mType, mModuleCore.mType, 0, pos));
    }

    public void stop(boolean fromSelf) {
        stopPlayback();
        mStopped = true;
        if (fromSelf)
            EventBus.getDefault().post(new StopMessageEvent(~mModuleCore.mType, mModuleCore.mType, 0));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void playVideo(PlayMessageEvent msg) {
        if (mModuleCore == null || !Filter.canProcess(msg, mModuleCore))
            return;
        start(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pauseVideo(PauseMessageEvent msg) {
        if (mModuleCore == null || !Filter.canProcess(msg, mModuleCore))
            return;
        pause(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void seekVideo(SeekMessageEvent msg) {
        if (mModuleCore == null || !Filter.canProcess(msg, mModuleCore))
            return;
        seekTo(msg.pos, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void stopVideo(StopMessageEvent msg) {
        if (mModuleCore == null || !Filter.canProcess(msg, mModuleCore))
            return;
        stop(false);
    }

    /**
     * The position kept across recreation; VideoView applies it once the video is prepared. The
     * other modules are moved there too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRestorePos(RestorePositionEvent event) {
        if (event.mPosition > 0)
            seekTo(event.mPosition, true);
    }
}
