/*
 * A recording overlay that owns a VoiceRecorder, writes each take to a new MP3 file for the
 * current user, and shows a volume icon and a countdown or status label while recording.
 * onFinishInflate inflates and binds its layout, so the view must come from XML before any method
 * touches the bound views. startRecorder creates the file, starts the recorder with the maximum
 * duration, and installs a listener. That listener maps volume readings to icon levels and
 * duration ticks to countdown text, and reports completion to OnRecordingListener with the file
 * path, or null when the take is too short. Cancel and detach both stop the recorder and delete
 * the current file.
 */
package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.LocalStorageHelper;
import com.ixrorex.shouxiner.media.VoiceRecorder;

import java.io.File;

public class VoiceRecordingView extends FrameLayout {

    @BindView(R.id.id_recorder_dialog_icon)
    ImageView mIdRecorderDialogIcon;
    @BindView(R.id.id_recorder_dialog_voice)
    ImageView mIdRecorderDialogVoice;
    @BindView(R.id.id_recorder_dialog_label)
    TextView mIdRecorderDialogLabel;
    @BindView(R.id.voice_layout)
    LinearLayout mVoiceLayout;

    private VoiceRecorder mVoiceRecorder = new VoiceRecorder();

    /**
     * Limits in seconds: the maximum goes to the recorder and drives the countdown, and the
     * minimum decides whether a finished take is kept.
     */
    private int mMaxDuration = 60, mMinDuration = 2;
    /**
     * When false, duration ticks still update mCurDura but leave the label alone, so a cancel
     * prompt stays visible.
     */
    private boolean updateDuration = true;
    /**
     * Last elapsed second reported by the recorder, read by setRecordComplete.
     */
    private int mCurDura;

    private Context mContext;
    private File mAudioFile;

    private OnRecordingListener mListener;

    public VoiceRecordingView(@NonNull Context context) {
        this(context, null);
    }

    public VoiceRecordingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceRecordingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VoiceRecordingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    public void setRecordType(VoiceRecorder.RecordType recordType) {
        mVoiceRecorder.setRecordType(recordType);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children declared in XML are dropped and replaced by the inflated view_chat_voice layout
        // before binding, so the @BindView fields point into that layout.
        removeAllViews();
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_chat_voice, null);
        addView(view);
        ButterKnife.bind(this, view);
        mVoiceLayout.setVisibility(VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops recording and deletes whatever file mAudioFile still points to. A file
        // already passed to onComplete is no longer referenced there.
        mVoiceRecorder.stopRecord();
        deleteAudioFile();
    }

    public void setDuration(int maxDuration, int minDuration) {
        mMaxDuration = maxDuration;
        mMinDuration = minDuration;
        // Refreshes the label to the full remaining time; for example, setDuration(60, 2) shows
        // the minute text with 1.
        updateVoiceDuration(0);
    }

    private void setRecordComplete() {
        // Only replaces the label for short takes; otherwise the last countdown text stays.
        if(mCurDura < mMinDuration) {
            mIdRecorderDialogLabel.setText(mContext.getString(R.string.chat_voice_too_short));
        }
    }

    public void setRecorderListener(OnRecordingListener listener) {
        mListener = listener;
    }

    /**
     * The parameters shadow the fields of the same names, and setDuration copies them in before
     * starting.
     */
    public boolean startRecorder(int mMaxDuration, int mMinDuration) {
        setDuration(mMaxDuration, mMinDuration);
        return startRecorder();
    }

    public void setLabel(String text) {
        mIdRecorderDialogLabel.setText(text);
    }

    public void setUpdateDuration(boolean flag) {
        updateDuration = flag;
    }

    public void stopRecorder() {
        mVoiceRecorder.stopRecord();
    }

    /**
     * Clears mAudioFile as well, so a later onComplete with a long enough duration passes a null
     * path.
     */
    public void cancelRecorder() {
        deleteAudioFile();
        mVoiceRecorder.stopRecord();
    }

    public boolean startRecorder() {
        // A user must be logged in, or this throws. Each call creates a new file
        // and replaces the reference to the previous one.
        String uid = String.valueOf(AppService.getInstance().getCurrentUser().uid);
        mAudioFile = LocalStorageHelper.createMP3AudioFile(uid);
        if (null == mAudioFile) {
            return false;
        }
        mVoiceRecorder.startRecord(mAudioFile.getPath(), mMaxDuration);
        mVoiceRecorder.setRecorderListener(new VoiceRecorder.RecorderListener() {
            @Override
            public void onStart() {
                if (mListener != null) {
                    mListener.onStart();
                }
            }

            @Override
            public void onVolumeChanged(double value) {
                // Raw readings become levels piecewise: above 30 as (v - 50) / 5, above 18 as v -
                // 16, otherwise unchanged, and updateVoiceLevel then clamps to 1..7. Example: 60
                // gives 2, 25 gives 9 and clamps to 7, and 40 gives -2 and clamps to 1.
                if (value > 30) {
                    value = (value - 50) / 5;
                } else if (value > 18) {
                    value = value - 16;
                }
                int level = (int) value;
                updateVoiceLevel(level);
            }

            @Override
            public void onDurationChanged(int sec) {
                updateVoiceDuration(sec);
            }

            @Override
            public void onComplete(int duration) {
                setRecordComplete();
                // A recording shorter than mMinDuration seconds is deleted and reported with a null
                // path. Example: with a minimum of 2, a 1-second recording is discarded.
                if (duration < mMinDuration) {
                    deleteAudioFile();
                    if (mListener != null) {
                        mListener.onComplete(null, duration);
                    }
                } else {
                    if (mListener != null) {
                        String path = null != mAudioFile ? mAudioFile.getPath() : null;
                        // The reference is cleared before the callback, so from here on the file
                        // belongs to the listener.
                        mAudioFile = null;
                        mListener.onComplete(path, duration);
                    }
                }
            }

            @Override
            public void onError(String errText) {
                // The label shows a fixed error text; the recorder's own message only goes to the
                // listener.
                mIdRecorderDialogLabel.setText("未知错误");
                if (mListener != null) {
                    mListener.onError(errText);
                }
            }
        });
        return true;
    }

    /**
     * Any exception from the delete is printed and swallowed, and the reference is cleared whether
     * or not a file existed.
     */
    private void deleteAudioFile() {
        try {
            if (null != mAudioFile && mAudioFile.exists()) {
                mAudioFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAudioFile = null;
    }

    private void updateVoiceLevel(int level) {
        if (level > 7) {
            level = 7;
        }

        if (level < 1) {
            level = 1;
        }

        // Drawables named v1 to v7 are found by name; getIdentifier returns 0 when one is missing.
        int resId = getResources().getIdentifier("v" + level, "drawable", mContext.getPackageName());
        mIdRecorderDialogVoice.setImageResource(resId);
    }

    private void updateVoiceDuration(int sec) {
        mCurDura = sec;
        if (updateDuration) {
            // Example: with a maximum of 60, second 0 leaves 60 and shows the minute text with 1,
            // and second 15 leaves 45 and shows the seconds text with 45. With a maximum of 120,
            // any remainder of 60 or more shows whole minutes, so 119 shows 1.
            int duration = mMaxDuration - sec;
            if (duration >= 60) {
                mIdRecorderDialogLabel.setText(mContext.getString(R.string.ask_recording_duration_min, duration / 60));
            } else {
                mIdRecorderDialogLabel.setText(mContext.getString(R.string.ask_recording_duration_sec, duration % 60));
            }
        }
    }

    public interface OnRecordingListener {
        void onStart();

        void onComplete(String path, int duration);

        void onError(String errmsg);
    }
}
