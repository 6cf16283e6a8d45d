/*
 * A hold-to-talk button that follows a press, the drag away from the press point and the release,
 * and drives an optional VoiceRecordingView and OnSlideListener from them. A press shows the pull
 * text and starts recording. Each move classifies the drag by its dominant axis into one of four
 * directions with a distance, and switches the label to the cancel text once the drag runs far
 * enough in the cancel direction. A release stops recording, also cancels it if the drag ended
 * past the cancel threshold, and restores the push text. The protected on* hooks hold the
 * recording-view side and can be overridden.
 */
package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.util.ViewUtil;

public class VoiceRecordButtonView extends AppCompatTextView {
    private String mPushText;
    private String mPullText;
    private String mCancelText;

    /**
     * Press point captured on ACTION_DOWN. Moves are measured from it and not from the previous
     * move, so each delta is the total drag.
     */
    private int lastX = 0;
    private int lastY = 0;
    private int mTouchSlop = 0;
    /**
     * Direction and distance of the current drag. Both are 0 when nothing has moved beyond the
     * touch slop, and a release then counts as a click.
     */
    private int mDirect = 0;
    private int mDelta = 0;

    public static final int DIRECT_UP = 1;
    public static final int DIRECT_DOWN = 2;
    public static final int DIRECT_RIGHT = 3;
    public static final int DIRECT_LEFT = 4;

    private int mCancelDirect = DIRECT_UP;
    /**
     * Cancel threshold in pixels, used when the attribute is absent.
     */
    private int mCancelDistance = 100;


    private VoiceRecordingView mVoiceView;
    private VoiceRecordButtonView.OnSlideListener mListener;


    public VoiceRecordButtonView(Context context) {
        this(context, null);
    }

    public VoiceRecordButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceRecordButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // styleable indices: 4 push text, 3 pull text, 2 cancel text, 1 cancel distance, 0 cancel direction
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VoiceRecordButtonView);
        mPushText = a.getString(4);
        mPullText = a.getString(3);
        mCancelText = a.getString(2);

        mCancelDistance = a.getDimensionPixelSize(1, mCancelDistance);
        mCancelDirect = a.getInt(0, mCancelDirect);

        // Missing texts fall back in a chain: the pull text to the view's text from XML, then the
        // push text to the pull text.
        if (mPullText == null) {
            mPullText = getText().toString();
        }
        if (mPushText == null) {
            mPushText = mPullText;
        }
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Movement no larger than this slop counts as no drag.
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        setText(mPushText);

        a.recycle();
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.mListener = listener;
    }

    public void setVoiceView(VoiceRecordingView view) {
        this.mVoiceView = view;
        ViewUtil.hideView(mVoiceView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean cancel = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            // Each press resets the drag state, so a previous gesture cannot carry over into this
            // one.
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                mDirect = mDelta = 0;
                setText(mPullText);
                onPush();

                if (mListener != null) {
                    mListener.OnPush();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastX = x;
                lastY = y;

                // onPull runs on every release and stops the recorder; when the drag ended past
                // the threshold in the cancel direction, onCancel then discards the recording.
                onPull(mDirect, mDelta);
                if (mDirect == mCancelDirect && mDelta > mCancelDistance) {
                    onCancel(mDirect, mDelta);
                }
                setText(mPushText);

                // A release with no drag beyond the slop is reported as a click, and the slide
                // listener's OnPull only fires when a direction was set.
                if (mDirect == 0) {
                    performClick();
                }

                if (null != mListener && mDirect > 0) {
                    mListener.OnPull(mDirect, mDelta);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: with the cancel direction up and a distance of 100, a drag 20 px right
                // and 150 px up gives deltaY 150 over deltaX 20. If 150 also exceeds the slop, the
                // direction becomes DIRECT_UP because y decreased, the delta is 150, and 150 > 100
                // marks a cancel. Equal deltas fall to the reset branch.
                int deltaX = Math.abs(x - lastX);
                int deltaY = Math.abs(y - lastY);
                if (deltaX > deltaY && deltaX > mTouchSlop) {
                    mDirect = (x - lastX) > 0 ? DIRECT_RIGHT : DIRECT_LEFT;
                    mDelta = deltaX;
                } else if (deltaX < deltaY && deltaY > mTouchSlop) {
                    mDirect = (y - lastY) > 0 ? DIRECT_DOWN : DIRECT_UP;
                    mDelta = deltaY;
                } else {
                    mDirect = mDelta = 0;
                }

                if (mDirect > 0 && mDelta > 0) {
                    onSlide(mDirect, mDelta);
                    cancel = mDirect == mCancelDirect && mDelta > mCancelDistance;
                    if (mListener != null) {
                        mListener.OnSlide(mDirect, mDelta);
                    }
                }

                if (cancel) {
                    if (mCancelText != null) {
                        setText(mCancelText);
                    }
                    onCancelChangeText(true, mCancelText);
                } else if (!getText().toString().equals(mPullText)) {
                    setText(mPullText);
                    onCancelChangeText(false, mPullText);
                }
                break;
        }
        // The superclass still sees every event, while returning true keeps MOVE and UP events for
        // this gesture coming whatever it returns.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public interface OnSlideListener {
        void OnPush();
        void OnSlide(int direct, int delta);
        void OnPull(int direct, int delta);
    }

    protected void onPush() {
        if (mVoiceView != null) {
            mVoiceView.setLabel(mPullText);
            mVoiceView.setVisibility(View.VISIBLE);
            mVoiceView.startRecorder();
        }
    }

    protected void onSlide(int direct, int delta) {
        if (mVoiceView != null) {
            mVoiceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A true flag freezes the countdown so the cancel text stays on the recording view's label.
     */
    protected void onCancelChangeText(boolean flag, String text) {
        if (mVoiceView != null) {
            mVoiceView.setUpdateDuration(!flag);
            mVoiceView.setLabel(text);
        }
    }

    protected void onPull(int direct, int delta) {
        if (mVoiceView != null) {
            mVoiceView.setLabel(mPushText);
            mVoiceView.setUpdateDuration(true);
            mVoiceView.stopRecorder();
            mVoiceView.setVisibility(View.GONE);
        }
    }

    protected void onCancel(int direct, int delta) {
        if (mVoiceView != null) {
            mVoiceView.setUpdateDuration(true);
            mVoiceView.cancelRecorder();
            mVoiceView.setVisibility(View.GONE);
        }
    }
}
