/*
 * Image button for a voice message bubble that tracks a play status and swaps its click listener
 * according to that status. setData must come before setOnClickListeners or setStatus, because
 * setStatus ignores every call while no message is attached, leaving the status null and no
 * listener installed. setOnClickListeners stores the play and stop handlers and resets the status
 * to STOPPED, which installs the play handler. The four bubble drawables are loaded in the
 * three-argument constructor, which the two-argument one delegates to; the one-argument
 * constructor skips that loading.
 */
package com.lanratix.shouxinparent.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;

public class PlayerButton extends ImageButton {
    public static final String LOG_TAG = "PlayerButton";

    /**
     * The playback status: STOPPED, PREPARING or PLAYING.
     */
    public static enum PlayStatus {
        STOPPED, PREPARING, PLAYING
    }

    private PlayStatus mStatus;
    private OnClickListener mPlayClickListener;
    private OnClickListener mStopClickListener;

    private AlravanMsg data;

    private Drawable mOtherStoppedDrawable;
    private Drawable mOtherPlayingDrawable;
    private Drawable mSelfStoppedDrawable;
    private Drawable mSelfPlayingDrawable;

    /**
     * Created on the constructing thread, so runnables posted to it run on that thread's looper.
     */
    private final Handler handler = new Handler();

    public PlayerButton(Context context) {
        super(context, null);
    }

    public PlayerButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        final Resources res = context.getResources();

        // The fields are still null on first construction, so each drawable is loaded here from
        // resources.
        if (mOtherStoppedDrawable == null) {
            mOtherStoppedDrawable = res.getDrawable(R.drawable.bg_btn_im_voice_bubble_play_other);
        }
        if (mOtherPlayingDrawable == null) {
            mOtherPlayingDrawable = res.getDrawable(R.drawable.bg_btn_im_voice_bubble_pause_other);
        }
        if (mSelfStoppedDrawable == null) {
            mSelfStoppedDrawable = res.getDrawable(R.drawable.bg_btn_im_voice_bubble_play_self);
        }
        if (mSelfPlayingDrawable == null) {
            mSelfPlayingDrawable = res.getDrawable(R.drawable.bg_btn_im_voice_bubble_pause_self);
        }

    }

    public void setData(AlravanMsg data) {
        this.data = data;

    }

    public void setOnClickListeners(final OnClickListener onPlayClickListener, final OnClickListener onStopClickListener) {
        mPlayClickListener = onPlayClickListener;
        mStopClickListener = onStopClickListener;

        setStatus(PlayStatus.STOPPED);
    }

    public void setStatus(final PlayStatus status) {
        setStatus(status, 0);
    }

    /**
     * Returns without recording anything when no message is set. STOPPED binds the play listener,
     * and PREPARING only records the status.
     */
    public void setStatus(final PlayStatus sts, final float percentage) {
        if (data == null) {
            return;
        }
        mStatus = sts;
        switch (mStatus) {
            case STOPPED: {
                setOnClickListener(mPlayClickListener);
                break;
            }
            case PLAYING: {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                    }
                });

                break;
            }
            default:
                break;
        }

    }

    /**
     * Null until a setStatus call runs with data attached.
     */
    public PlayStatus getStatus() {
        return mStatus;
    }
}
