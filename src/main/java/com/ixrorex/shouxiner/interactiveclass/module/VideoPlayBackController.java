package com.ixrorex.shouxiner.interactiveclass.module;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.interactiveclass.model.message.inner.ChangePlaybackVideoSizeEvent;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.IcomoonTextView;

import io.vov.vitamio.utils.Log;
import io.vov.vitamio.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * The control bar of the replay video: play/pause, a seek bar with times and the size button.
 * Like VideoLiveController it floats in a PopupWindow over the bottom of the anchor view and
 * hides itself after a timeout.
 */
public class VideoPlayBackController extends FrameLayout {
    /**
     * The bar calls the player with fromSelf true: the action started here.
     */
    public interface MediaPlayerControl {
        void start(boolean fromSelf);
        void pause(boolean fromSelf);
        void seekTo(long pos, boolean fromSelf);
        int getDuration();
        int getCurrentPosition();
        boolean isPlaying();
        int getBufferPercentage();
        boolean canChange();
    }

    private MediaPlayerControl mPlayer;
    private Context mContext;
    private PopupWindow mWindow;
    private View mAnchor;
    private View mRoot;
    private IcomoonTextView mPauseButton, mChangeSizeBtn;
    private SeekBar mProgress;
    private TextView mEndTime, mCurrentTime;
    private boolean mShowing;
    private boolean mDragging;
    private static final int sDefaultTimeout = 3000;
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private AudioManager mAM;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    long pos = setProgress();
                    if (!mDragging && mShowing) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        updatePausePlay();
                    }
                    break;
            }
        }
    };

    public VideoPlayBackController(Context context) {
        super(context);
        mContext = context;
        mAM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        mWindow = new PopupWindow(mContext);
        mWindow.setFocusable(false);
        mWindow.setBackgroundDrawable(null);
        mWindow.setOutsideTouchable(true);
        mWindow.setAnimationStyle(android.R.style.Animation);
    }

    /**
     * Call this before show(): without an anchor, show() does nothing.
     */
    public void setAnchorView(View view) {
        mAnchor = view;

        removeAllViews();
        mRoot = LayoutInflater.from(mContext).inflate(R.layout.view_video_playback_controller, this);
        mWindow.setContentView(mRoot);
        mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        initControllerView(mRoot);
    }

    private void initControllerView(View v) {
        mPauseButton = (IcomoonTextView) v.findViewById(R.id.mediacontroller_play_pause);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }

        mChangeSizeBtn = (IcomoonTextView) v.findViewById(R.id.mediacontroller_change_size);
        if (mChangeSizeBtn != null) {
            mChangeSizeBtn.setOnClickListener(mChangeSizeListener);
            if (mPlayer != null && !mPlayer.canChange())
                mChangeSizeBtn.setVisibility(GONE);
        }

        mProgress = (SeekBar) v.findViewById(R.id.mediacontroller_seekbar);
        if (mProgress != null) {
            mProgress.setOnSeekBarChangeListener(mSeekListener);
            mProgress.setMax(1000);
        }

        mEndTime = (TextView) v.findViewById(R.id.mediacontroller_time_total);
        mCurrentTime = (TextView) v.findViewById(R.id.mediacontroller_time_current);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        if (mChangeSizeBtn != null)
            mChangeSizeBtn.setVisibility(mPlayer.canChange() ? VISIBLE : GONE);
        updatePausePlay();
    }

    public void show() {
        show(sDefaultTimeout);
    }

    /**
     * A timeout of 0 keeps the bar up until hide() is called.
     */
    public void show(int timeout) {
        if (!mShowing && mAnchor != null && mAnchor.getWindowToken() != null) {
            if (mPauseButton != null)
                mPauseButton.requestFocus();

            int[] location = new int[2];
            mAnchor.getLocationOnScreen(location);
            Rect anchorRect = new Rect(location[0], location[1], location[0] + mAnchor.getWidth(), location[1] + mAnchor.getHeight());

            // Same place as the live bar: 36dp above the anchor's bottom edge.
            mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, anchorRect.left, anchorRect.bottom - UnitUtil.dip2px(36.0F));
            mShowing = true;
        }

        updatePausePlay();
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void hide() {
        if (mAnchor == null)
            return;

        if (mShowing) {
            try {
                mHandler.removeMessages(SHOW_PROGRESS);
                mWindow.dismiss();
            } catch (IllegalArgumentException ex) {
                Log.d("MediaController already removed");
            }
            mShowing = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        show(sDefaultTimeout);
        return true;
    }

    private long setProgress() {
        if (mPlayer == null || mDragging)
            return 0;

        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        if (mProgress != null) {
            if (duration > 0) {
                long pos = 1000L * position / duration;
                mProgress.setProgress((int) pos);
            }
            mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        }

        if (mEndTime != null)
            mEndTime.setText(StringUtils.generateTime(duration));
        if (mCurrentTime != null)
            mCurrentTime.setText(StringUtils.generateTime(position));

        return position;
    }

    private void updatePausePlay() {
        if (mRoot == null || mPauseButton == null || mPlayer == null)
            return;

        if (mPlayer.isPlaying())
            mPauseButton.setText(mContext.getString(R.string.player_pause));
        else
            mPauseButton.setText(mContext.getString(R.string.player_play));
    }

    private void doPauseResume() {
        if (mPlayer.isPlaying())
            mPlayer.pause(true);
        else
            mPlayer.start(true);
        updatePausePlay();
    }

    private View.OnClickListener mPauseListener = new View.OnClickListener() {
        public void onClick(View v) {
            doPauseResume();
            show(sDefaultTimeout);
        }
    };

    private View.OnClickListener mChangeSizeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The activity resizes the view on this event.
            EventBus.getDefault().post(new ChangePlaybackVideoSizeEvent());
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            show(3600000);
            mHandler.removeMessages(SHOW_PROGRESS);
            mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser)
                return;

            long newposition = (mPlayer.getDuration() * (long) progress) / 1000L;
            if (mCurrentTime != null)
                mCurrentTime.setText(StringUtils.generateTime(newposition));
        }

        public void onStopTrackingTouch(SeekBar bar) {
            mPlayer.seekTo((mPlayer.getDuration() * (long) bar.getProgress()) / 1000L, true);
            show(sDefaultTimeout);
            mHandler.removeMessages(SHOW_PROGRESS);
            mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
            mDragging = false;
            mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
        }
    };
}
