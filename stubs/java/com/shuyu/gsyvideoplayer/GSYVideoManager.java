// Stand-in for GSYVideoPlayer (not served): only the members the app calls.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The one media player shared by every video view: plays one video at a time and remembers the
 * play tag and list position of the view that plays it.
 */
public class GSYVideoManager {

    private static GSYVideoManager sInstance;

    private MediaPlayer mMediaPlayer;
    private StandardGSYVideoPlayer mListener;
    private String mPlayTag = "";
    private int mPlayPosition = -22;
    private boolean mNeedMute = false;

    public static synchronized GSYVideoManager instance() {
        if (sInstance == null) {
            sInstance = new GSYVideoManager();
        }
        return sInstance;
    }

    public String getPlayTag() {
        return mPlayTag;
    }

    public int getPlayPosition() {
        return mPlayPosition;
    }

    public void setNeedMute(boolean needMute) {
        mNeedMute = needMute;
        applyMute();
    }

    private void applyMute() {
        if (mMediaPlayer != null) {
            float volume = mNeedMute ? 0f : 1f;
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    /** Stops whatever plays now and starts url for player. */
    public void prepare(final StandardGSYVideoPlayer player, String url) {
        releaseMediaPlayer();
        mListener = player;
        mPlayTag = player.getPlayTag();
        mPlayPosition = player.getPlayPosition();
        final MediaPlayer mediaPlayer = new MediaPlayer();
        mMediaPlayer = mediaPlayer;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mMediaPlayer || mListener == null) {
                    return;
                }
                applyMute();
                mp.start();
                mListener.onPrepared();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mMediaPlayer && mListener != null) {
                    mListener.onAutoCompletion();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mMediaPlayer && mListener != null) {
                    mListener.onError(what, extra);
                }
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            player.onError(0, 0);
        }
    }

    public void pausePlayer() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.pause();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public void startPlayer() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.start();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    /** The fullscreen copy takes over (or hands back) the playing video. */
    public void replaceListener(StandardGSYVideoPlayer from, StandardGSYVideoPlayer to) {
        if (mListener == from) {
            mListener = to;
        }
    }

    private void releaseMediaPlayer() {
        StandardGSYVideoPlayer listener = mListener;
        mListener = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPlayTag = "";
        mPlayPosition = -22;
        if (listener != null) {
            listener.onCompletion();
        }
    }

    /** Stops and releases the video that plays now. */
    public static void releaseAllVideos() {
        instance().releaseMediaPlayer();
    }

    /** Pauses the video that plays now. */
    public static void onPause() {
        StandardGSYVideoPlayer listener = instance().mListener;
        if (listener != null) {
            listener.onVideoPause();
        }
    }

    /**
     * Closes a fullscreen player opened over the activity's content.
     *
     * @return true if there was one (the back press is used up)
     */
    public static boolean backFromWindowFull(Context context) {
        Activity activity = StandardGSYVideoPlayer.scanForActivity(context);
        if (activity == null) {
            return false;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return false;
        }
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View child = content.getChildAt(i);
            if (child instanceof StandardGSYVideoPlayer
                    && ((StandardGSYVideoPlayer) child).isIfCurrentIsFullscreen()) {
                ((StandardGSYVideoPlayer) child).clearFullscreenLayout();
                return true;
            }
        }
        return false;
    }
}
