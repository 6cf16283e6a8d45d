/*
 * Provides the chat input bar of an interactive class screen: a text field or a hold-to-record
 * voice button, a send button, and an attachment panel with gallery, camera and red-packet
 * entries. Text, voice and image messages follow one path: the content is built (for media, an
 * upload URL from AttService wrapped in a tag) and put in a small JSON object with version,
 * content and from. That object is posted with a position to the upload address from the metadata,
 * and a ChatMessageEvent is echoed locally on EventBus. Shared state comes from initModule (sender
 * identity, upload address, red packet) and from TimerMessageEvent, which keeps the position that
 * outgoing messages are stamped with. initModule must run before any interaction, and
 * destroyModule balances its EventBus registration. Recording feedback is handed to a
 * SendVoiceListenter the host sets.
 */
package com.ixrorex.shouxiner.interactiveclass.module;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.activity.RedpackActivity;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.AttService;
import com.ixrorex.shouxiner.api.UploadAttachResult;
import com.ixrorex.shouxiner.helper.LocalStorageHelper;
import com.ixrorex.shouxiner.interactiveclass.model.Metadata;
import com.ixrorex.shouxiner.interactiveclass.model.message.ChatMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.TimerMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.inner.HideAttachEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.inner.ShowAttachEvent;
import com.ixrorex.shouxiner.media.VoiceRecorder;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.model.RedpackMetadata;
import com.ixrorex.shouxiner.util.PhotoUtil;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.util.compresimage.BitmapCompresUtil;
import com.ixrorex.shouxiner.view.IcomoonTextView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Module so the host can feed it Metadata and tear it down; as the OnClickListener for
 * its buttons it routes every tap through one switch on view id.
 */
public class ChatView extends RelativeLayout implements View.OnClickListener, Module {
    private IcomoonTextView mLeft_btn;
    /**
     * Hold-to-record button shown in voice mode in place of mInput_edittext; its touches drive
     * recording, and its text and background follow mCurState.
     */
    private TextView mInput_editvoice;

    /**
     * The text watcher keeps only one of these two visible: send while the field has text, attach
     * while it is empty.
     */
    private IcomoonTextView mAttach_btn;
    private IcomoonTextView mSend_btn;

    private IcomoonTextView mImage_btn;
    private IcomoonTextView mCapture_btn;
    private IcomoonTextView mRedpack_btn;
    /**
     * Wraps the red-packet entry; initModule hides it when the metadata carries no red packet.
     */
    private LinearLayout mRedpack_layout;

    public EditText mInput_edittext;
    private LinearLayout mAttach_layout;

    private Context mContext;
    /**
     * Created in initModule with the metadata's message filter; null until then.
     */
    public ModuleCore mModuleCore = null;

    /**
     * Set only by the two-argument initModule; permission checks, toasts, photo helpers and the
     * red-packet screen all use it, so those paths need that overload to have run.
     */
    private ActivityBase mActivity = null;
    /**
     * Optional; when set, the voice touch listener asks it not to intercept touches.
     */
    private ScrollView mScrollView = null;

    /**
     * Sender identity copied from metadata; mFrom goes into each JSON body, the avatar and name
     * into each local echo.
     */
    public String mFrom, mUname, mAvatar;
    public RedpackMetadata mRedpack;
    /**
     * Destination passed to uploadChatAsync for every message; taken from metadata.dst.
     */
    public String mUploadUrl = "";
    /**
     * Latest position from TimerMessageEvent; each send reads it when the message is built, and
     * media sends capture it before their upload starts.
     */
    private long mPos = 0;

    private static final int STATE_NORMAL = 1; // 默认的状态
    private static final int STATE_RECORDING = 2; // 录音
    private static final int STATE_WANT_TO_CANCEL = 3; // 取消发送

    /**
     * Pixels of slack above and below the voice button before a drag counts as cancel; horizontal
     * drags get none.
     */
    private static final int DISTANCE_Y_CANCEL = 50;
    /**
     * Only changeState writes this, and only on a real change.
     */
    private int mCurState = STATE_NORMAL;

    // 语音和文本
    private static final int STYLE_VOICE = 1;
    private static final int STYLE_TEXT = 2;
    /**
     * Starts in text mode; the left button flips it.
     */
    private int editStyle = STYLE_TEXT;
    /**
     * True while the finger is outside the cancel bounds; reset on each ACTION_DOWN and read when
     * recording completes to decide whether to drop the clip.
     */
    private boolean mCancelVoice;
    /**
     * File of the clip in progress; replaced on each recording start and set to null by
     * deleteAudioFile.
     */
    File audioFile;
    /**
     * Read once at construction; its uid names the chat audio and image files.
     */
    LoginUser loginUser = AppService.getInstance().getCurrentUser();
    VoiceRecorder amrRecorder = new VoiceRecorder();

    // 录音太短提示结束后，恢复按钮并隐藏弹窗
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            enableVoiceButton(true);
            if (sendVoiceListenter != null) {
                sendVoiceListenter.hidePopup();
            }
        }
    };

    public ChatView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        // Passing null as root means the layout's own root layout parameters are not applied;
        // addView then gives it default ones.
        View v = LayoutInflater.from(mContext).inflate(R.layout.view_chat_input_interactive, null);
        bindViews(v);
        addView(v);
    }

    private void bindViews(View v) {
        mLeft_btn = (IcomoonTextView) v.findViewById(R.id.left_btn);
        mInput_edittext = (EditText) v.findViewById(R.id.input_edittext);
        mInput_editvoice = (TextView) v.findViewById(R.id.input_editvoice);
        mAttach_btn = (IcomoonTextView) v.findViewById(R.id.attach_btn);
        mSend_btn = (IcomoonTextView) v.findViewById(R.id.send_btn);
        mAttach_layout = (LinearLayout) v.findViewById(R.id.attach_layout);

        mImage_btn = (IcomoonTextView) v.findViewById(R.id.image_btn);
        mCapture_btn = (IcomoonTextView) v.findViewById(R.id.capture_btn);
        mRedpack_btn = (IcomoonTextView) v.findViewById(R.id.redpack_btn);
        mRedpack_layout = (LinearLayout) v.findViewById(R.id.answer_redpack_layout);

        mInput_editvoice.setOnClickListener(this);
        mLeft_btn.setOnClickListener(this);
        mAttach_btn.setOnClickListener(this);
        mSend_btn.setOnClickListener(this);
        mImage_btn.setOnClickListener(this);
        mCapture_btn.setOnClickListener(this);
        mRedpack_btn.setOnClickListener(this);

        // Handles press, drag and release on the voice button; the click listener set above on the
        // same view has no case in onClick and falls to default.
        mInput_editvoice.setOnTouchListener(new VoictTouchListenter());

        // Returns true for every action id, so the IME's default action handling never runs; only
        // IME_ACTION_SEND sends.
        TextView.OnEditorActionListener action = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendTextMsg();
                    // Clearing must come after sendTextMsg, which reads the field; the cleared
                    // text fires afterTextChanged, swapping send back to attach.
                    mInput_edittext.setText("");
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mInput_edittext.getWindowToken(), 0); //强制隐藏键盘
                }
                return true;
            }
        };
        mInput_edittext.setOnEditorActionListener(action);

        mInput_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Whitespace-only text counts as non-empty here, so send appears even though
                // sendTextMsg will ignore it.
                if (TextUtils.isEmpty(mInput_edittext.getText().toString())) {
                    mSend_btn.setVisibility(View.GONE);
                    mAttach_btn.setVisibility(View.VISIBLE);
                } else {
                    mAttach_btn.setVisibility(View.GONE);
                    mSend_btn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Compares the view's bottom with the bottom of the visible window frame and treats a gap over
     * 100 dp as a keyboard. Example: density 3 gives a 300 px threshold, so a bottom of 1920
     * against a frame bottom of 1100 (gap 820) returns true, while a gap of 150 returns false.
     */
    private boolean keyboardShown(View view) {
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        int heightDiff = view.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    @Override
    public void onClick(View view) {
        // Ids with no case, including the voice button, do nothing.
        switch (view.getId()) {
        case R.id.left_btn:
            // Any mode switch closes the attachment panel first.
            if (mAttach_layout != null) {
                mAttach_layout.setVisibility(View.GONE);
            }
            // Flips editStyle, swaps which input view is visible and sets the left button's glyph
            // to match the new mode.
            switch (editStyle) {
            case STYLE_VOICE:
                editStyle = STYLE_TEXT;
                mInput_edittext.setVisibility(View.VISIBLE);
                mInput_editvoice.setVisibility(View.GONE);
                mLeft_btn.setText("\ue926");

                // Focus is taken now, but the keyboard is requested 200 ms later from a one-shot
                // Timer that cancels itself, after the field has been made visible.
                mInput_edittext.requestFocus();
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        InputMethodManager inputManager = (InputMethodManager) mInput_edittext
                                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(mInput_edittext, 0);
                    }
                }, 200);
                break;
            case STYLE_TEXT:
                // Voice mode has no text field to type in, so the keyboard is hidden before the
                // swap.
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mInput_edittext.getWindowToken(), 0); //强制隐藏键盘

                editStyle = STYLE_VOICE;
                mInput_edittext.setVisibility(View.GONE);
                mInput_editvoice.setVisibility(View.VISIBLE);
                mLeft_btn.setText("\ue922");
                break;
            }
            break;
        case R.id.send_btn:
            // Same sequence as the IME send action: send, clear, hide keyboard.
            sendTextMsg();
            mInput_edittext.setText("");
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mInput_edittext.getWindowToken(), 0); //强制隐藏键盘
            break;
        case R.id.attach_btn:
            // From voice mode the text field returns without requesting the keyboard; from text
            // mode the keyboard is hidden before the panel opens.
            if (editStyle == STYLE_VOICE) {
                editStyle = STYLE_TEXT;
                mInput_edittext.setVisibility(View.VISIBLE);
                mInput_editvoice.setVisibility(View.GONE);
                mLeft_btn.setText("\ue926");
            } else if (editStyle == STYLE_TEXT) {
                InputMethodManager manager = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(mInput_edittext.getWindowToken(), 0); //强制隐藏键盘
            }
            // Only opens the panel: tapping again while it is visible does nothing, and
            // ShowAttachEvent is posted only on the change from GONE to VISIBLE; HideAttachEvent
            // closes it.
            if (mAttach_layout.getVisibility() == View.GONE) {
                mAttach_layout.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new ShowAttachEvent());
            }
            break;
        case R.id.image_btn:
            // Without storage permission this only asks for it (request code 3) and returns; the
            // user must tap again to reach choosePic.
            int perWriteStorage = ContextCompat.checkSelfPermission(mActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (perWriteStorage != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 3);
            } else {
                choosePic();
            }
            break;
        case R.id.capture_btn:
            int perWriteStorage1 = ContextCompat.checkSelfPermission(mActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int perCam = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);

            // Checks storage before camera and asks for one permission per tap (codes 1 and 2), so
            // a user lacking both needs up to three taps before chooseCap runs.
            if (perWriteStorage1 != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
            } else if (perCam != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity,
                        new String[] { Manifest.permission.CAMERA }, 2);
            } else {
                chooseCap();
            }
            break;
        case R.id.redpack_btn:
            // Does nothing when the metadata carried no red packet.
            if (mRedpack != null) {
                // todo 这里不用传From和Pos吗..
                RedpackActivity.start(mActivity, mRedpack.toUid, mRedpack.scene, mRedpack.sceneInfo);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Down starts recording, each move sets the cancel state from the finger position, and up
     * stops the recorder, which then reports through the listener's onComplete.
     */
    private class VoictTouchListenter implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            // 这句，防止父控件获取到消息，中断事件
            if (mScrollView != null) {
                mScrollView.requestDisallowInterceptTouchEvent(true);
            }
            switch (action) {
            // mCancelVoice is reset before recording so a cancel from a previous press cannot
            // carry over.
            case MotionEvent.ACTION_DOWN:
                mCancelVoice = false;
                changeState(STATE_RECORDING);
                onClickDown(view);
                break;
            case MotionEvent.ACTION_UP:
                // Only stops the recorder; whether the clip is sent, dropped or rejected as too
                // short is decided in onComplete.
                changeState(STATE_NORMAL);
                onClickUp(view);
                break;
            case MotionEvent.ACTION_MOVE:
                // Every move re-evaluates, so dragging back inside the bounds before release
                // restores sending.
                if (wantToCancel(x, y)) {
                    changeState(STATE_WANT_TO_CANCEL);
                    onMove(view, true);
                } else {
                    changeState(STATE_RECORDING);
                    onMove(view, false);
                }
                break;
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            return false;
        }
    }

    /**
     * x uses the button width with no slack; y allows DISTANCE_Y_CANCEL on either side. Example
     * with a 100 px tall button: y = -60 or y = 151 cancels, y = -50 or y = 150 does not, and x =
     * -1 always cancels.
     */
    private boolean wantToCancel(int x, int y) {
        if (x < 0 || x > mInput_editvoice.getWidth()) {
            return true;
        }
        if (y < -DISTANCE_Y_CANCEL || y > mInput_editvoice.getHeight() + DISTANCE_Y_CANCEL) {
            return true;
        }
        return false;
    }

    /**
     * Locks the button during the too-short notice; the disabled look reuses the recording
     * background, and true restores the normal one.
     */
    public void enableVoiceButton(boolean isEnable) {
        mInput_editvoice.setEnabled(isEnable);
        mInput_editvoice.setClickable(isEnable);
        if (isEnable) {
            mInput_editvoice.setBackgroundResource(R.drawable.btn_recorder_normal);
        } else {
            mInput_editvoice.setBackgroundResource(R.drawable.btn_recording);

        }
    }

    /**
     * Repeated calls with the current state are ignored, so the stream of ACTION_MOVE events only
     * touches the view on an actual change. Recording and want-to-cancel look the same on the
     * button; only the popup from onMove tells them apart.
     */
    private void changeState(int state) {
        if (mCurState != state) {
            mCurState = state;
            switch (state) {
            case STATE_NORMAL:
                mInput_editvoice.setBackgroundResource(R.drawable.btn_recorder_normal);
                mInput_editvoice.setText(R.string.chat_click);
                break;
            case STATE_RECORDING:
                mInput_editvoice.setBackgroundResource(R.drawable.btn_recording);
                mInput_editvoice.setText(R.string.chat_voice_finish);
                break;
            case STATE_WANT_TO_CANCEL:
                mInput_editvoice.setBackgroundResource(R.drawable.btn_recording);
                mInput_editvoice.setText(R.string.chat_voice_finish);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Hides the popup at once; the recorder's onComplete then handles the clip.
     */
    private void onClickUp(View view) {
        if (sendVoiceListenter != null) {
            sendVoiceListenter.hidePopup();
        }
        amrRecorder.stopRecord();
    }

    /**
     * Without RECORD_AUDIO permission this only requests it (code 0) and returns, so the press
     * records nothing while the release still calls stopRecord.
     */
    private void onClickDown(View view) {
        int permission = ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.RECORD_AUDIO);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity,
                    new String[] { Manifest.permission.RECORD_AUDIO }, 0);
            return;
        }
        // A new file per press, named from the user's uid; a null result aborts with a toast.
        audioFile = LocalStorageHelper
                .createChatAudioFile(loginUser.uid);

        if (audioFile == null) {
            Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
            return;
        }

        amrRecorder.startRecord(audioFile.getPath(), 60);

        amrRecorder.setRecorderListener(new VoiceRecorder.RecorderListener() {
            // -1 marks that no volume was saved, so onComplete restores music volume only if
            // onStart stored one.
            int mCurrentVolume = -1;

            @Override
            public void onStart() {
                // Music volume is saved and muted only when a listener is set; without one the
                // volume is left alone.
                if (sendVoiceListenter != null) {
                    sendVoiceListenter.showRecordingPopup();
                    AudioManager mAudioManager = (AudioManager) mContext
                            .getSystemService(Context.AUDIO_SERVICE);
                    mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
                            0);
                }

            }

            @Override
            public void onVolumeChanged(double v) {
                int level;
                // Maps the recorder's value onto levels 1 to 7 in steps of 0.2 from 18.0 upward.
                // Example: 18.5 fails the 18.6 test and passes 18.4, giving level 4; anything
                // under 18.0 is 1, and 19 or more is 7.
                if (v >= 19) {
                    level = 7;
                } else if (v >= 18.8) {
                    level = 6;
                } else if (v >= 18.6) {
                    level = 5;
                } else if (v >= 18.4) {
                    level = 4;
                } else if (v >= 18.2) {
                    level = 3;
                } else if (v >= 18.0) {
                    level = 2;
                } else {
                    level = 1;
                }
                if (sendVoiceListenter != null) {
                    sendVoiceListenter.updateVoiceLevel(level);
                }
            }

            @Override
            public void onComplete(int duration) {
                AudioManager mAudioManager = (AudioManager) mContext
                        .getSystemService(Context.AUDIO_SERVICE);
                if (mCurrentVolume >= 0) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
                }
                // A clip of 1 or less is too short unless the user was cancelling: the file is
                // deleted, the button is disabled with a notice, and mHandler re-enables it after
                // 1000 ms. Otherwise the popup closes and the clip is dropped if cancelled or sent
                // if not.
                if (duration <= 1 && !mCancelVoice) {
                    enableVoiceButton(false);
                    if (sendVoiceListenter != null) {
                        sendVoiceListenter.showTooShortPopup();
                    }
                    deleteAudioFile();
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    if (sendVoiceListenter != null) {
                        sendVoiceListenter.hidePopup();
                    }
                    if (mCancelVoice) {
                        deleteAudioFile();
                    } else {
                        sendVoiceMsg(duration);
                    }
                }
            }

            @Override
            public void onDurationChanged(int duration) {
            }

            @Override
            public void onError(String msg) {
                // Only the popup closes; no message is sent.
                if (sendVoiceListenter != null) {
                    sendVoiceListenter.hidePopup();
                }
            }
        });
    }

    /**
     * Called on every move event, so the flag and popup follow the finger; the value left at
     * release decides in onComplete whether to send.
     */
    private void onMove(View view, boolean wantToCancel) {
        if (wantToCancel) {
            mCancelVoice = true;
            if (sendVoiceListenter != null) {
                sendVoiceListenter.showWantToCancelPopup();
            }
        } else {
            mCancelVoice = false;
            if (sendVoiceListenter != null) {
                sendVoiceListenter.showRecordingPopup();
            }
        }
    }

    /**
     * Optional host callbacks for recording feedback; every call site checks for null, so
     * recording works without one.
     */
    private SendVoiceListenter sendVoiceListenter;

    public void setSendVoiceListenter(SendVoiceListenter sendVoiceListenter) {
        this.sendVoiceListenter = sendVoiceListenter;
    }

    /**
     * Hooks for the recording, want-to-cancel and too-short popups, hiding them, and a volume
     * level from 1 to 7 computed in onVolumeChanged.
     */
    public interface SendVoiceListenter {
        void showTooShortPopup();

        void showRecordingPopup();

        void showWantToCancelPopup();

        void hidePopup();

        void updateVoiceLevel(int i);
    }

    /**
     * Failures from delete are swallowed; audioFile is cleared in every case so a later send
     * cannot pick up the deleted file.
     */
    private void deleteAudioFile() {
        try {
            if (audioFile != null && audioFile.exists()) {
                audioFile.delete();
            }
        } catch (Exception e) {
        }
        audioFile = null;
    }

    /**
     * Only this overload sets mActivity, so it must be the one used before any permission, toast
     * or photo path runs.
     */
    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        mActivity = activity;
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        // 256L is also the value given to every ChatMessageEvent this view posts.
        mModuleCore = new ModuleCore(256L, metadata.message_filter);
        mFrom = metadata.from;
        mUname = metadata.uname;
        mAvatar = metadata.avatar;
        mUploadUrl = metadata.dst;
        mRedpack = metadata.redpacket;
        // Hidden when the red packet is null or empty; nothing here shows it again.
        if ((mRedpack == null || mRedpack.isEmpty()) && mRedpack_layout != null) {
            mRedpack_layout.setVisibility(View.GONE);
        }
        // Balanced by destroyModule; EventBus rejects registering the same subscriber twice, so
        // initModule should not run again before it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, the same thread whose click and touch handlers read mPos for
     * sends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimer(TimerMessageEvent event) {
        mPos = event.pos;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideAttachLayout(HideAttachEvent event) {
        if (mAttach_layout != null) {
            mAttach_layout.setVisibility(View.GONE);
        }
    }

    /**
     * 46 dp converted to pixels for the current display.
     */
    public static int getViewHeight() {
        return UnitUtil.dip2px(46f);
    }

    /**
     * Text messages skip the upload step: the raw text is the content.
     */
    private void sendTextMsg() {
        String content = mInput_edittext.getText().toString();
        // Both empty and whitespace-only text are ignored; the text itself is sent untrimmed.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (TextUtils.isEmpty(content.trim())) {
            return;
        }
        final String avatar = mAvatar;
        final String name = mUname;
        final long pos = mPos;
        // JSON body shared by all message kinds: version 1, the content string and mFrom.
        JSONObject jc = new JSONObject();
        try {
            jc.put("version", 1);
            jc.put("content", content);
            jc.put("from", mFrom);
        } catch (JSONException e) {
        }
        // The server post passes no callback, and the local echo below is posted regardless of its
        // outcome.
        AttService.getInstance().uploadChatAsync(mUploadUrl, mPos, jc.toString(), null);
        // Local echo with contentType 0, marked read, carrying the position captured above.
        ChatMessageEvent msg = new ChatMessageEvent(-1, 256L, 0, "", "", avatar, name,
                content, pos, "#4d4d4d");
        msg.isReaded = true;
        msg.contentType = 0;
        EventBus.getDefault().post(msg);
    }

    /**
     * Uploads the clip first; on success the returned url goes into an audio tag that is posted to
     * the chat address, and on failure only a local echo with the file path and no url is posted.
     */
    private void sendVoiceMsg(final int duration) {
        final String avatar = mAvatar;
        final String name = mUname;
        final long pos = mPos;
        // Captured because audioFile is a field that the next recording replaces.
        final File file = audioFile;
        AttService.getInstance().uploadAttachAsync(file,
                new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
                    @Override
                    public void onError(IAsyncCallback.ErrorInfo error) {
                        // Failure path: a local voice item (contentType 2) with duration and path
                        // but empty content; nothing is posted to the chat address.
                        ChatMessageEvent msg = new ChatMessageEvent(-1, 256L, 0, "", "", avatar, name,
                                "", pos, "#4d4d4d");
                        msg.duration = duration;
                        msg.filePath = file.getPath();
                        msg.isReaded = true;
                        msg.contentType = 2;
                        EventBus.getDefault().post(msg);
                    }

                    @Override
                    public void onComplete(ApiDataResult<UploadAttachResult> ret) {
                        // A missing result, data or url counts as failure and gets the same
                        // local-only item.
                        if (ret == null || ret.data == null || TextUtils.isEmpty(ret.data.url)) {
                            ChatMessageEvent msg = new ChatMessageEvent(-1, 256L, 0, "", "", avatar, name,
                                    "", pos, "#4d4d4d");
                            msg.duration = duration;
                            msg.filePath = file.getPath();
                            msg.isReaded = true;
                            msg.contentType = 2;
                            EventBus.getDefault().post(msg);
                            return;
                        }
                        // Example: url u and duration 5 give "[audio=u,5/]".
                        String content = getVoiceContent(ret.data.url, duration);
                        JSONObject jc = new JSONObject();
                        try {
                            jc.put("version", 1);
                            jc.put("content", content);
                            jc.put("from", mFrom);
                        } catch (JSONException e) {
                        }
                        // pos is the value captured when the send began, not the current mPos.
                        AppService.getInstance().uploadChatAsync(mUploadUrl, pos, jc.toString(), null);
                        ChatMessageEvent msg = new ChatMessageEvent(-1, 256L, 0, "", "", avatar, name,
                                content, pos, "#4d4d4d");
                        msg.duration = duration;
                        msg.filePath = file.getPath();
                        msg.url = ret.data.url;
                        msg.isReaded = true;
                        msg.contentType = 2;
                        EventBus.getDefault().post(msg);
                    }
                });
    }

    /**
     * Stamps the message with the current position.
     */
    public void sendImageMsg() {
        sendImageMsg(mPos);
    }

    /**
     * Reads the picked or captured image through mTempuri, compresses it and uploads the result,
     * then follows the same success and failure paths as voice with contentType 1.
     */
    public void sendImageMsg(final long pos) {
        final String avatar = mAvatar;
        final String name = mUname;
        // A null result aborts with a toast before any compression.
        File imgFile = LocalStorageHelper
                .createChatImageFile(loginUser.uid);
        if (imgFile == null) {
            Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
            return;
        }
        // Depends on mTempuri, which chooseCap or setTempUri sets.
        String imgFilePath = PhotoUtil.getImageUrlFromActivityResult(mActivity, mTempuri);
        boolean isokay = false;
        // 压缩图片，以px为单位
        try {
            // Any Throwable from compression, as well as a null path, ends in the compress-failure
            // toast with no upload.
            String newPath = new BitmapCompresUtil(mActivity).reSizeBitmap2File(
                    imgFilePath, mActivity);
            if (newPath != null) {
                imgFile = new File(newPath);
                isokay = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (!isokay) {
            Toast.makeText(mActivity, Resource.getResourceString(R.string.photo_compress_fail),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Final copy for the callbacks, which run after this method returns.
        final File uploadFile = imgFile;
        AttService.getInstance().uploadAttachAsync(uploadFile,
                new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
                    @Override
                    public void onError(IAsyncCallback.ErrorInfo error) {
                        ChatMessageEvent msg = new ChatMessageEvent(-1, 256L, 0, "", "", avatar, name,
                                "", pos, "#4d4d4d");
                        msg.filePath = uploadFile.getPath();
                        msg.isReaded = true;
                        msg.contentType = 1;
                        EventBus.getDefault().post(msg);
                    }

                    @Override
                    public void onComplete(ApiDataResult<UploadAttachResult> ret) {
                        // A missing result, data or url counts as failure: only a local image item
                        // with the file path is posted.
                        if (ret == null || ret.data == null || TextUtils.isEmpty(ret.data.url)) {
                            ChatMessageEvent msg = new ChatMessageEvent(-1, 256L, 0, "", "", avatar, name,
                                    "", pos, "#4d4d4d");
                            msg.filePath = uploadFile.getPath();
                            msg.isReaded = true;
                            msg.contentType = 1;
                            EventBus.getDefault().post(msg);
                            return;
                        }
                        // Example: url u gives "[img=u/]".
                        String content = getImageContent(ret.data.url);
                        JSONObject jc = new JSONObject();
                        try {
                            jc.put("version", 1);
                            jc.put("content", content);
                            jc.put("from", mFrom);
                        } catch (JSONException e) {
                        }
                        AppService.getInstance().uploadChatAsync(mUploadUrl, pos, jc.toString(), null);
                        ChatMessageEvent msg = new ChatMessageEvent(-1, 256L, 0, "", "", avatar, name,
                                content, pos, "#4d4d4d");
                        msg.filePath = uploadFile.getPath();
                        msg.url = ret.data.url;
                        msg.isReaded = true;
                        msg.contentType = 1;
                        EventBus.getDefault().post(msg);
                    }
                });
    }

    private String getVoiceContent(String voiceUrl, int duration) {
        return "[audio=" + voiceUrl + "," + duration + "/]";
    }

    private String getImageContent(String imgUrl) {
        return "[img=" + imgUrl + "/]";
    }

    /**
     * Exposes the uri that chooseCap stores and sendImageMsg reads.
     */
    public void setTempUri(Uri uri) {
        mTempuri = uri;
    }

    public Uri getTempUri() {
        return mTempuri;
    }

    private Uri mTempuri;

    /**
     * Leaves mTempuri unchanged; whatever uri it held is what sendImageMsg passes on.
     */
    public void choosePic() {
        PhotoUtil.getIconFromPhoto(mActivity);
    }

    /**
     * Stores the uri returned by PhotoUtil.camera for sendImageMsg to resolve later.
     */
    public void chooseCap() {
        mTempuri = PhotoUtil.camera(mActivity);
    }

    /**
     * Optional; with no scroll view the touch listener skips the intercept request.
     */
    public void setScrollView(ScrollView scrollView) {
        mScrollView = scrollView;
    }
}
