/*
 * A playback bar with a play/stop button and a resize button. When inflated from XML it shows and
 * hides by toggling its own visibility; otherwise it lives in a PopupWindow placed over the anchor
 * view. show schedules a FADE_OUT message that later calls hide, and touches on the bar restart
 * that timer. The play/stop button toggles the MediaPlayerController and relabels itself, while
 * the resize button posts ChangeLiveVideoSizeEvent on EventBus. setAnchorView must be called
 * before show or hide have any effect, and setMediaPlayer before show.
 */
package com.ixrorex.shouxiner.interactiveclass.module;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.interactiveclass.model.message.inner.ChangeLiveVideoSizeEvent;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.IcomoonTextView;

import io.vov.vitamio.utils.Log;
import io.vov.vitamio.widget.MediaController;

import org.greenrobot.eventbus.EventBus;

public class VideoLiveController extends FrameLayout {
    /**
     * Player the bar drives; canChange decides whether the resize button is visible, and it is
     * checked only when buttons are bound after a player is set.
     */
    public interface MediaPlayerController {
        void play();
        void stop();
        boolean isPlaying();
        boolean canChange();
    }

    private MediaPlayerController mPlayer;
    private Context mContext;
    private PopupWindow mWindow;
    private View mAnchor;
    private View mRoot;
    private IcomoonTextView mStopButton, mChangeSizeBtn;
    /**
     * mFromXml selects inline mode (true, set by the XML constructor) or popup mode (false); show
     * and hide branch on it.
     */
    private boolean mShowing, mFromXml = false;
    private static final int sDefaultTimeout = 3000;
    private static final int FADE_OUT = 1;
    private int mAnimStyle;
    private MediaController.OnShownListener mShownListener;
    private MediaController.OnHiddenListener mHiddenListener;

    /**
     * Receives the FADE_OUT message scheduled by show(timeout) and hides the bar on the thread
     * that created the view.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
            }
        }
    };

    public VideoLiveController(Context context) {
        super(context);

        if (!mFromXml) {
            if (initController(context))
                initFloatingWindow();
        }
    }

    /**
     * XML bar: the view itself is the root, and its child buttons are bound in onFinishInflate
     * once inflation has added them.
     */
    public VideoLiveController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRoot = this;
        mFromXml = true;
        initController(context);
    }

    private boolean initController(Context context) {
        mContext = context;
        mAM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        return true;
    }

    /**
     * Only the XML constructor has set mRoot by now, so a code-created bar binds its buttons in
     * setAnchorView instead.
     */
    @Override
    public void onFinishInflate() {
        if (mRoot != null)
            initControllerView(mRoot);
    }

    private void initFloatingWindow() {
        mWindow = new PopupWindow(mContext);
        mWindow.setFocusable(false);
        mWindow.setBackgroundDrawable(null);
        mWindow.setOutsideTouchable(true);
        mAnimStyle = android.R.style.Animation;
    }

    public void setAnchorView(View view) {
        mAnchor = view;

        // removeAllViews keeps repeated calls from stacking copies of the layout. Inflating with
        // this as root attaches the layout to this view and returns this, so mRoot becomes the bar
        // itself, which is then set as the full-width popup content.
        if (!mFromXml) {
            removeAllViews();
            mRoot = makeControllerView();
            mWindow.setContentView(mRoot);
            mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        initControllerView(mRoot);
    }

    protected View makeControllerView() {
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflate.inflate(R.layout.view_video_live_controller, this);
    }

    /**
     * Binds the two buttons from the given root; play/stop starts hidden, and only
     * setEnabled(true) makes it visible again.
     */
    private void initControllerView(View v) {
        mStopButton = (IcomoonTextView)v.findViewById(R.id.mediacontroller_play_pause);
        mStopButton.setVisibility(View.GONE);
        mChangeSizeBtn = (IcomoonTextView)v.findViewById(R.id.mediacontroller_change_size);

        if (mStopButton != null) {
            mStopButton.requestFocus();
            mStopButton.setOnClickListener(mStopListener);
        }

        if (mChangeSizeBtn != null) {
            mChangeSizeBtn.setOnClickListener(mChangeSizeListener);
        }

        if (mPlayer != null) {
            if (mPlayer.canChange())
                mChangeSizeBtn.setVisibility(VISIBLE);
            else
                mChangeSizeBtn.setVisibility(GONE);
        }
    }

    public void setMediaPlayer(MediaPlayerController player) {
        mPlayer = player;
        updatePlayStop();
    }

    public void show() {
        show(sDefaultTimeout);
    }

    public void setAnimationStyle(int animationStyle) {
        mAnimStyle = animationStyle;
    }
    /**
     * Displays the bar only when it is hidden and the anchor is attached to a window, but always
     * refreshes the label and reschedules hiding. A timeout of 0 leaves the bar up until hide is
     * called. Otherwise the pending FADE_OUT is replaced, so show(3000) at 0 s and again at 1 s
     * hides the bar at 4 s.
     */
    public void show(int timeout) {
        if (!mShowing && mAnchor != null && mAnchor.getWindowToken() != null) {
            if (mStopButton != null) {
                mStopButton.requestFocus();
            }

            if (mFromXml) {
                setVisibility(View.VISIBLE);
            } else {
                int[] location = new int[2];

                mAnchor.getLocationOnScreen(location);
                Rect anchorRect = new Rect(location[0], location[1], location[0] + mAnchor.getWidth(), location[1] + mAnchor.getHeight());

                mWindow.setAnimationStyle(mAnimStyle);
                // The left edge is aligned with the anchor and the top is placed 36 dip (converted
                // by UnitUtil) above the anchor's bottom, so the bar overlaps the anchor's lower
                // strip.
                mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, anchorRect.left, anchorRect.bottom - UnitUtil.dip2px(36.0F));
            }

            mShowing = true;
            if (mShownListener != null)
                mShownListener.onShown();
        }

        updatePlayStop();

        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Does nothing without an anchor or while already hidden. An IllegalArgumentException from
     * dismiss is only logged, so mShowing is still cleared and the hidden listener still runs.
     */
    public void hide() {
        if (mAnchor == null)
            return;

        if (mShowing) {
            try {
                if (mFromXml) {
                    setVisibility(View.GONE);
                } else {
                    mWindow.dismiss();
                }
            } catch (IllegalArgumentException ex) {
                Log.d("MediaController already removed");
            }
            mShowing = false;
            if (mHiddenListener != null)
                mHiddenListener.onHidden();
        }
    }

    public void setOnShownListener(MediaController.OnShownListener l) {
        mShownListener = l;
    }

    public void setOnHiddenListener(MediaController.OnHiddenListener l) {
        mHiddenListener = l;
    }

    /**
     * Any touch on the bar keeps it up and restarts the auto-hide timer; returning true consumes
     * the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        show(sDefaultTimeout);
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(sDefaultTimeout);
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (mStopButton != null) {
            if (enabled) {
                mStopButton.setVisibility(VISIBLE);
            } else {
                mStopButton.setVisibility(GONE);
            }

            mStopButton.setEnabled(enabled);
        }

        super.setEnabled(enabled);
    }

    /**
     * Sets the label to player_stop while playing and player_play otherwise; it is skipped until
     * the buttons are bound.
     */
    private void updatePlayStop() {
        if (mRoot == null || mStopButton == null)
            return;

        if (mPlayer.isPlaying())
            mStopButton.setText(mContext.getString(R.string.player_stop));
        else
            mStopButton.setText(mContext.getString(R.string.player_play));
    }

    private void doPlayStop() {
        if (mPlayer.isPlaying())
            mPlayer.stop();
        else
            mPlayer.play();
        updatePlayStop();
    }

    private View.OnClickListener mStopListener = new View.OnClickListener() {
        // A click also restarts the auto-hide timer, so the bar stays up after the user interacts
        // with it.
        public void onClick(View v) {
            doPlayStop();
            show(sDefaultTimeout);
        }
    };

    private View.OnClickListener mChangeSizeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventBus.getDefault().post(new ChangeLiveVideoSizeEvent());
        }
    };

    private AudioManager mAM;
}
