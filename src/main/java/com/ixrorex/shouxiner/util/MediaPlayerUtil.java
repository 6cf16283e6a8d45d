/*
 * Keeps one shared MediaPlayer that plays a voice clip from a file path or URL, reports the
 * remaining time about once a second and stops when it receives a broadcast. play resets the
 * player, prepares it synchronously, starts it and posts a first message to TimeHandler. Each
 * TimeHandler tick reports mTime minus the current position and posts the next tick 1000 ms later
 * while isPlaying is true. stop, onCompletion and onError clear isPlaying, and onError swaps in a
 * freshly configured player. Each play replaces the stored listener and clears the tag and
 * position, so callers set those after play returns.
 */
package com.ixrorex.shouxiner.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.ixrorex.shouxiner.activity.WeakUIHandler;

import java.io.IOException;

public class MediaPlayerUtil implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Set true only after start succeeds in play, and cleared by stop, pause, onError and
     * onCompletion; TimeHandler keeps rescheduling itself only while this is true.
     */
    private boolean isPlaying = false;
    private String mPlayTag = "";
    /**
     * Expected length of the clip in milliseconds; TimeHandler subtracts the player's position
     * from it to get the time left.
     */
    private long mTime;// 语音总时长
    /**
     * -1 means no list item is playing; play and stop reset it to -1.
     */
    private int mPlayPosition = -1;
    private Handler timeHandler;
    private static MediaPlayerUtil mPlayer;
    private MediaPlayer mediaPlayer;
    private IPlayerListener mPlayerListener;
    public static final String PLAY_RECEIVER_ACTION = "com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action";

    private MediaPlayerUtil() {
        // This handler drives the once-a-second remaining-time updates for the player below.
        timeHandler = new TimeHandler(this);
        mediaPlayer = new MediaPlayer();
        //播放的同一流(内容)类型
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        //在播放完毕被回调
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    /*
    *获取播放器对象
     */
    public static MediaPlayerUtil getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each building a player.
        if (mPlayer == null) {
            synchronized (MediaPlayerUtil.class) {
                if (mPlayer == null)
                    mPlayer = new MediaPlayerUtil();
            }
        }
        return mPlayer;
    }

    /*
    *播放语音。传入播放文件，播放监听接口，时长
     */
    public boolean play(String file, IPlayerListener listener, int times) {
        // Converts seconds to milliseconds before delegating; for example, 3 becomes 3000L.
        return play(file, listener, (long) (times * 1000));
    }

    /*
   *播放语音。传入播放文件，播放监听接口，时长。播放文件路径可以是文件路径, a URL
    */
    public boolean play(String file, IPlayerListener listener, long times) {
        // The duration and listener are stored before the try, so they are replaced even when the
        // new clip then fails to start.
        mTime = times;
        mPlayerListener = listener;
        try {
            setPlayTag("");
            setPlayPosition(-1);
            // reset returns the player to the idle state, so setDataSource is allowed whether the
            // previous clip was playing, paused, finished or never set.
            this.mediaPlayer.reset();

            //该方法设置将要播放的多媒体，该资源可以是文件路径, a URL
            this.mediaPlayer.setDataSource(file);
            //播放前准备
            this.mediaPlayer.prepare();
            //开始播放
            this.mediaPlayer.start();
            isPlaying = true;
            //开始定时更新剩余播放时长
            Message msg = Message.obtain();
            // The first tick goes out at once; after that the handler reschedules itself.
            timeHandler.sendMessage(msg);
            return true;
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            // On failure play returns false without calling the listener.
            e.printStackTrace();
        }
        return false;
    }


    /*
   *播放停止。
    */
    public void stop() {
        // The state is captured before it is cleared because MediaPlayer.stop is only called when
        // a clip was started; the player may already be idle after a completion or an error.
        boolean wasPlaying = isPlaying;
        isPlaying = false;
        setPlayTag("");
        setPlayPosition(-1);
        if (mediaPlayer != null) {
            //统一停止播放
            if (wasPlaying) {
                mediaPlayer.stop();
            }
            //使MedioPlayer回到未初始化状态
            mediaPlayer.reset();

            //通知监听者播放结束
            if (mPlayerListener != null) {
                // A manual stop reports onFinished, just like a natural end of playback.
                mPlayerListener.onFinished(mediaPlayer);
            }
            //清除未处理的计时消息
            timeHandler.removeMessages(0);
        }
    }

    /*
   *播放暂停。
    */
    public void pause() {
        // Pending ticks are not removed here; the next tick still reports the time left, sees
        // isPlaying false and does not reschedule.
        isPlaying = false;
        if (mediaPlayer != null) {
            //可以重新启动
            mediaPlayer.pause();

            //通知监听者播放暂停
            if (mPlayerListener != null) {
                mPlayerListener.onPause(mediaPlayer);
            }
        }
        //这里不用清除未更新的图标，因为有可能不是播放完了
    }

    /*
        *设置播放音频的TAG，用于记录查询
         */
    public void setPlayTag(String tag) {
        // A null tag is stored as "", so getPlayTag never returns null.
        if (null == tag) {
            tag = "";
        }
        mPlayTag = tag;
    }

    /*
     *设置第几个音频播放
     */
    public void setPlayPosition(int position) {
        mPlayPosition = position;
    }

    /*
     *播放音频的TAG，用于记录查询
     */
    public String getPlayTag() {
        return mPlayTag;
    }

    /*
     *第几个音频播放
     */
    public int getPlayPosition() {
        return mPlayPosition;
    }

    /*
     *是否在播放中
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The failed player is released and replaced by a new idle one with the same stream type
        // and listeners, so the next play can reset it and start again.
        isPlaying = false;
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setOnCompletionListener(this);
            this.mediaPlayer.setOnErrorListener(this);
        }
        if (mPlayerListener != null) {
            mPlayerListener.error();
        }
        // Returns false, so the error is reported as not handled.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        isPlaying = false;
        //通知监听者播放完毕
        if (mPlayerListener != null) {
            mPlayerListener.onFinished(mp);
        }
        //清除未处理的计时消息
        timeHandler.removeMessages(0);
    }

    //实现接口，来实现动画，播放完毕，播放暂停
    public interface IPlayerListener {
        void error();

        // 剩余语音播放时长。毫秒
        void change(long timeLeft);

        //播放完毕
        void onFinished(MediaPlayer mp);

        //播放暂停
        void onPause(MediaPlayer mp);
    }

    /*
   *设置一个handler传递来更新语音播放剩余时间
    */
    private static class TimeHandler extends WeakUIHandler<MediaPlayerUtil> {

        TimeHandler(MediaPlayerUtil target) {
            super(target);
        }

        @Override
        public void handleMessage(Message msg) {
            //通知剩余播放时长
            MediaPlayerUtil player = getTarget();
            if (player.mPlayerListener != null) {
                player.mPlayerListener.change(player.mTime - player.mediaPlayer.getCurrentPosition());
            }
            // A 5000 ms clip at position 1200 reports change(3800) and, while still playing,
            // schedules the next tick 1000 ms later.
            if (player.isPlaying) {
                // 延时更新
                sendMessageDelayed(Message.obtain(), 1000);
            }
        }
    }

    //收到广播时停止播放
    public static class PlayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked so that only the stop broadcast halts the shared player.
            if (PLAY_RECEIVER_ACTION.equals(intent.getAction())) {
                //统一停止播放
                MediaPlayerUtil.getInstance().stop();
            }
        }
    }
}
