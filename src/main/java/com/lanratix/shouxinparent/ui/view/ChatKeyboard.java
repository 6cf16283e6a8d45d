/*
 * Custom input bar for a chat screen with two modes: a text field with a send button, or a
 * hold-to-talk record button. Child views are looked up in onFinishInflate, so the layout that
 * inflates this view must contain them before any other method runs. Typed text is capped at 208
 * characters, and the send button is enabled only while there is text. A press on the record
 * button starts an AudioEngine recording under a wake lock, and releasing it stops the recording.
 * Volume, elapsed time, start, stop and the finished file are all reported through
 * OnChatKeyboardListener.
 */
package com.lanratix.shouxinparent.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alravan.audioengine.AudioEngine;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;
import com.lanratix.util.FileUtil;
import com.lanratix.util.ReflectionUtil;
import com.lanratix.util.SystemUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ChatKeyboard extends LinearLayout implements View.OnClickListener {
    private final static String TAG = ChatKeyboard.class.getSimpleName();
    private EditText et_chat;

    private View btn_say;

    private OnChatKeyboardListener onChatKeyboardListener;
    private OnRequestImageData imageData;
    private ImageButton btn_send;
    private ImageButton img_camera;
    private View btn_paint;
    private Button btn_record;

    public void setOnRequestImageData(OnRequestImageData imageData) {
        this.imageData = imageData;
    }

    private boolean mEditFlag = true;// 是否是正在编辑的
    /**
     * Set by the text watcher: true while the typed text is longer than 208 characters and is
     * being trimmed, and reset by onSendClick.
     */
    private boolean isExceedsLimit;

    public OnChatKeyboardListener getOnChatKeyboardListener() {
        return onChatKeyboardListener;
    }

    /**
     * Reports the bar's new height together with the edit text's current height, so the listener
     * can adjust its layout as the field grows or the bar changes mode.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onChatKeyboardListener != null) {
            onChatKeyboardListener.onEditTextChanged(h, et_chat.getHeight());
        }
    }

    public void setOnChatKeyboardListener(OnChatKeyboardListener onChatKeyboardListener) {
        this.onChatKeyboardListener = onChatKeyboardListener;
    }

    public ChatKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        createWakeLock();
    }

    private void createWakeLock() {
        // FULL_WAKE_LOCK keeps the screen and CPU on. The lock is created once per view, acquired
        // in startRecord and released in stopRecord.
        wakeLock = ((PowerManager) getContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "coupleim");
    }

    private PowerManager.WakeLock wakeLock = null;

    public void acquireWakeLock() {
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    protected void onFinishInflate() {
        // Each ID must exist in the inflated layout, or the listener setup below fails on a null
        // view. The send button starts disabled because the field is empty.
        et_chat = (EditText) findViewById(R.id.et_chat);
        requestFocus();
        btn_say = findViewById(R.id.btn_say);
        btn_send = (ImageButton) findViewById(R.id.btn_im_send);
        btn_send.setEnabled(false);
        img_camera = (ImageButton) findViewById(R.id.img_camera);
        btn_paint = findViewById(R.id.img_paint);
        btn_record = (Button) findViewById(R.id.btn_record);
        initListeners();
        super.onFinishInflate();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    private StringBuilder mContent;

    @SuppressWarnings("deprecation")
    private void initListeners() {
        btn_paint.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        btn_say.setOnClickListener(this);
        et_chat.setOnClickListener(this);
        et_chat.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // str is the text from the change start to the end. Further down it is appended to
                // mContent only when it carries no spans.
                CharSequence str = s.subSequence(start, s.length());
                // A negative tmp is the number of characters over the 208 limit.
                int tmp = 208 - s.length();
                if (tmp < 0) {
                    isExceedsLimit = true;
                    Editable editable = et_chat.getText();
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String content = editable.toString();
                    // Keeps the first 208 characters. For example, 210 characters give tmp = -2,
                    // so content.substring(0, 208) is kept. Setting the text re-enters this
                    // watcher with 208 characters, where tmp = 0.
                    String newStr = content.substring(0, content.length() - Math.abs(tmp));
                    SpannableString imgStr = ChatKeyboard.this.txtToImg(newStr);
                    et_chat.setText(imgStr);
                    editable = et_chat.getText();
                    int newLen = editable.length();
                    // The cursor stays where it was unless the trim removed its position, in which
                    // case it moves to the new end.
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                } else {
                    isExceedsLimit = false;
                }
                try {
                    // Reads the span count through reflection. Any failure, including a missing
                    // property, is swallowed and the text is simply not appended.
                    int spancount = (Integer) ReflectionUtil.getProperty(str, "mSpanCount");
                    if (spancount == 0) {
                        mContent.append(str);
                    }
                } catch (Exception e) {
                }
                // The send button tracks emptiness, so clearing the field after a send disables it
                // again.
                if (s != null && s.toString().length() == 0) {
                    btn_send.setEnabled(false);
                } else {
                    btn_send.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_chat.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("ChatKeyboard", "et_chat---onFocusChange:" + hasFocus);
            }
        });
        img_camera.setOnClickListener(this);
        btn_record.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    // Clears the error flag and elapsed time from any earlier recording before
                    // starting a new one.
                    case MotionEvent.ACTION_DOWN:
                        mRecordError = false;
                        Log.d("btnRecord onTouch", "down");
                        mRecordTime = 0;
                        startRecord(ev);
                        btn_record.setBackgroundResource(R.drawable.button_talk_press);
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.d("btnRecord onTouch", "up");
                        if (isRecording) {
                            isRecording = false;
                            // A press shorter than 1500 ms counts as an error. For example, 900 ms
                            // passes true, so onFinish skips recordComplete; 2000 ms passes false.
                            stopRecord(ev.getEventTime() - ev.getDownTime() >= 1500 ? false : true);
                        }
                        btn_record.setBackgroundResource(R.drawable.button_talk);
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        Log.d("btnRecord onTouch", "out");
                        btn_record.setBackgroundResource(R.drawable.button_talk);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        Log.d(TAG, "record cancel....");
                        if (isRecording) {
                            isRecording = false;
                            // A cancelled gesture uses a 1000 ms threshold instead of 1500 ms.
                            stopRecord(ev.getEventTime() - ev.getDownTime() >= 1000 ? false : true);
                        }
                        btn_record.setBackgroundResource(R.drawable.button_talk);
                        break;
                }
                // Returning false lets the button's own touch handling run as well.
                return false;
            }
        });
    }

    /**
     * Sends clicks to mode switches, the camera request, the edit-text notice and sending, based
     * on the view ID.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_say) {
            switchToRecord();
        } else if (id == R.id.img_paint) {
            switchToText();
        } else if (id == R.id.img_camera) {
            // The camera callback is only requested when storage is available; otherwise a toast
            // is shown.
            if (SystemUtil.isSdCardAvailable()) {
                if (imageData != null) {
                    imageData.fromCamera();
                }
            } else {
                Toast.makeText(getContext(), R.string.sdcardnotfound, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.et_chat) {
            if (onChatKeyboardListener != null) {
                onChatKeyboardListener.onEditTextClick();
            }
        } else if (id == R.id.btn_im_send) {
            onSendClick();
        }
    }

    /**
     * Text mode: shows the field and the talk toggle, hides the record button, and focuses the
     * field.
     */
    private void switchToText() {
        btn_say.setVisibility(View.VISIBLE);
        btn_record.setVisibility(View.GONE);
        btn_paint.setVisibility(View.GONE);
        et_chat.setVisibility(View.VISIBLE);
        requestEditTextFocus();
        setSelection();
    }

    /**
     * Record mode: hides the field and the soft keyboard, and shows the hold-to-talk button.
     */
    private void switchToRecord() {
        btn_say.setVisibility(View.GONE);
        btn_record.setVisibility(View.VISIBLE);
        btn_paint.setVisibility(View.VISIBLE);
        et_chat.setVisibility(View.GONE);
        hideKeyboard();
    }

    /**
     * setFocus
     */
    private void requestEditTextFocus() {
        et_chat.requestFocus();
        et_chat.requestFocusFromTouch();
    }

    /**
     * 设置光标位置
     */
    private void setSelection() {
        Editable editable = et_chat.getText();
        // Collapses any selection range to its end, leaving a plain cursor.
        int selEndIndex = Selection.getSelectionEnd(editable);
        Selection.setSelection(editable, selEndIndex);
    }

    public SpannableString txtToImg(String content) {
        // Wraps the text without adding spans. Null or empty input gives an empty SpannableString.
        return TextUtils.isEmpty(content) ? new SpannableString("") : new SpannableString(content);
    }

    private boolean isRecording = false;
    private File audioRecordFile;
    private AudioEngine mAudioEngine;

    /**
     * Latest elapsed value reported by the engine. It is reset on each press and sent in
     * finishRecord.
     */
    int mRecordTime;
    /**
     * Serialises startRecord and stopRecord while they change isRecording and the wake lock.
     */
    private Lock recordLock = new ReentrantLock();

    private AudioEngine.RecordingListener mOnVoiceListener;
    private boolean mRecordError;

    /**
     * Created with the constructing thread's Looper, so record-time updates reach the listener on
     * that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECORD_LENGTH:
                    if (msg.obj != null) {
                        if (onChatKeyboardListener != null) {
                            onChatKeyboardListener.onRecordTimeChange((Integer) msg.obj);
                        }
                    }
                    break;
            }
        }
    };

    private final static int MSG_RECORD_LENGTH = 6;

    /**
     * Called on ACTION_DOWN. Every exit, including an early return, releases the lock in the
     * finally block.
     */
    private void startRecord(MotionEvent ev) {
        try {
            recordLock.lock();
            // Returns before isRecording is set, so the matching ACTION_UP does not call
            // stopRecord.
            if (!SystemUtil.isSdCardAvailable()) {
                Toast.makeText(getContext(), R.string.sdcardnotfound, Toast.LENGTH_SHORT).show();
                if (onChatKeyboardListener != null) {
                    onChatKeyboardListener.sdcardIsInvalid();
                }
                return;
            }
            if (onChatKeyboardListener != null) {
                onChatKeyboardListener.onStartRecord();
            }
            // Set before the file check, so a later UP or CANCEL still runs stopRecord and
            // releases the wake lock, even when no file could be created.
            isRecording = true;
            acquireWakeLock();
            audioRecordFile = FileUtil.getAudioFilePath();
            if (audioRecordFile == null) {
                Toast.makeText(getContext(), R.string.voice_record_error, Toast.LENGTH_SHORT).show();
                return;
            }

            mOnVoiceListener = new AudioEngine.RecordingListener() {

                @Override
                public void onVolume(int level) {
                    if (onChatKeyboardListener != null) {
                        onChatKeyboardListener.onRecordChange(level);
                    }
                }

                @Override
                public void onElapse(int time) {
                    mRecordTime = time;
                    // Posts the value through mHandler instead of calling the listener from this
                    // callback directly.
                    mHandler.obtainMessage(MSG_RECORD_LENGTH, time).sendToTarget();
                }

                @Override
                public void onError(int errNum) {
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "record finish");
                    // mRecordError is set by stopRecord from the press length. A short press
                    // therefore never produces finishRecord.
                    if (!mRecordError) {
                        recordComplete();
                    }
                }

            };

            if (mAudioEngine == null) {
                mAudioEngine = AudioEngine.getInstance();
            }
            // The engine is looked up once and reused for later recordings.
            mAudioEngine.startRecordFile(audioRecordFile.getAbsolutePath(), AudioEngine.Tone.NO_CHANGE,
                    mOnVoiceListener, getContext(), 60);

            checkSdcardSpace();
            // Posts an initial 0 so the listener's timer display starts from zero.
            mHandler.obtainMessage(MSG_RECORD_LENGTH, 0).sendToTarget();
        } finally {
            recordLock.unlock();
        }
    }

    private void checkSdcardSpace() {
    }

    /**
     * isError is true for presses under the time threshold. The engine is stopped before the lock
     * is taken, then state is reset and the listener told.
     */
    private void stopRecord(boolean isError) {
        try {
            mRecordError = isError;
            // the engine is missing when recording never started (no audio file)
            if (mAudioEngine != null) {
                mAudioEngine.stopRecordFile();
            }
            recordLock.lock();
            isRecording = false;
            releaseWakeLock();
            if (onChatKeyboardListener != null)
                onChatKeyboardListener.stopRecord(isError);
        } finally {
            recordLock.unlock();
        }
    }

    private void recordComplete() {
        Log.d(TAG, "stop the logic");
        // Passes the file path and mRecordTime multiplied by 1000; for example, an elapsed value
        // of 5 becomes 5000.
        onChatKeyboardListener.finishRecord(audioRecordFile.getAbsolutePath(), mRecordTime * 1000);
    }

    /**
     * Sends the current text, then clears the field. Clearing fires the text watcher, which
     * disables the send button.
     */
    private void onSendClick() {
        isExceedsLimit = false;
        if (et_chat.getText() == null || et_chat.getText().toString().length() != 0) {
            if (onChatKeyboardListener != null) {
                onChatKeyboardListener.onSendClick(et_chat.getText().toString());
            }
            et_chat.getText().clear();
        }
    }


    /**
     * Uses the edit text's window token, so it works only while the field is attached to a window.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_chat.getWindowToken(), 0);
    }

    public void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(et_chat, 0);
        }
    }

    /**
     * Callbacks from this bar. In this class, stopRecord receives the short-press flag, and
     * finishRecord is called only for long-enough recordings.
     */
    public interface OnChatKeyboardListener {
        void onPrepareRecord(AlravanMsg item);

        void onEditTextChanged(int panelHeight, int editHeight);

        void onSendClick(String msg);

        void onEditTextClick();

        void onStartRecord();

        void onRecordChange(int volume);

        void onRecordTimeChange(int time);

        void stopRecord(boolean isCanal);

        void finishRecord(String path, int time);

        void sdcardIsInvalid();

    }

    /**
     * Only fromCamera is called from this class.
     */
    public interface OnRequestImageData {
        public void fromCamera();

        public void fromGallery();

        public void fromVideo();
    }
    public  void release() {
    }
        /**
         * Holds this view's enabled state in place of the one stored by View. isEnabled and
         * setWidgetEnable read it.
         */
        private AtomicBoolean mEnabled = new AtomicBoolean(true);

    /**
     * Does not call super.setEnabled. It stores the flag and applies it to the child widgets.
     */
    @Override
    public void setEnabled(boolean isEnable) {
        mEnabled.set(isEnable);
        setWidgetEnable();
    }

    @Override
    public boolean isEnabled() {
        return mEnabled.get();
    }

    /**
     * Enabling turns the send button back on only if the field has text; disabling leaves the send
     * button as it is.
     */
    private void setWidgetEnable() {
        boolean isEnable = mEnabled.get();
        et_chat.setEnabled(isEnable);
        if (isEnable) {
            if (et_chat.getText() != null && et_chat.getText().length() > 0) {
                btn_send.setEnabled(isEnable);
            }
        }
        int i = isEnable ? View.VISIBLE : View.INVISIBLE;
        // Hides the field while disabled, but never changes a field that record mode has set to
        // GONE.
        if (et_chat.getVisibility() != View.GONE) {
            et_chat.setVisibility(i);
        }
    }

    public void setSayButtonEnable(boolean b) {
        btn_say.setEnabled(b);
    }

}
