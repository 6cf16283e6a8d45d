package com.ixrorex.shouxiner.interactiveclass.module;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;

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
 * Live audio module (type 16384): plays the stream at metadata.src and shows nothing (the
 * activity gives it a height of 1 px). Pause and stop close the stream; play opens it again at
 * the live edge.
 */
public class AudioLiveView extends View implements Module {

    public ModuleCore mModuleCore = null;
    public String mSrc;
    public int mBuffer;

    private MediaPlayer mMediaPlayer = null;

    public AudioLiveView(Context context) {
        super(context);
    }

    public AudioLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(ModuleCore.MODULE_LIVE_AUDIO, metadata.message_filter);
        mSrc = metadata.src;
        mBuffer = metadata.buffer;

        EventBus.getDefault().register(this);

        play();
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
        stop();
    }

    /**
     * 本模块UI控件的高度
     *
     * @return 0，不显示UI控件
     */
    public static int getViewHeight() {
        return 0;
    }

    private void play() {
        if (mMediaPlayer != null || mSrc == null || mSrc.length() == 0)
            return;

        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e("live audio error: " + what + "," + extra);
                    stop();
                    return true;
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            mMediaPlayer.setDataSource(mSrc);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e("Unable to open live audio: " + mSrc, e);
            stop();
        }
    }

    private void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void playAudio(PlayMessageEvent msg) {
        if (mModuleCore == null || !Filter.canProcess(msg, mModuleCore))
            return;
        play();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pauseAudio(PauseMessageEvent msg) {
        if (mModuleCore == null || !Filter.canProcess(msg, mModuleCore))
            return;
        stop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void stopAudio(StopMessageEvent msg) {
        if (mModuleCore == null || !Filter.canProcess(msg, mModuleCore))
            return;
        stop();
    }
}
