/*
 * Lets a user answer a question with one or more recorded voice clips, list them for playback or
 * deletion, and upload them as the answer. onCreate reads the question id, builds the title bar
 * and views, and makes two async requests. The config reply caps the clip count and the seconds
 * per clip, and it decides whether the record button toggles on tap or records while held. The
 * question-details reply is drawn through UIHandler. The recorder listener moves mRecordState
 * between unrecorded, recording, recorded and cancel, and appends finished clips to mVoiceData
 * through VoiceAdapter, which enables the title's send button. Sending uploads every clip file,
 * joins the returned urls with "|" and posts them as the answer, then returns RESULT_OK to the
 * caller and deletes the local clips.
 */
package com.ixrorex.shouxiner.module.ask.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.Convert;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.AttService;
import com.ixrorex.shouxiner.api.UploadAttachResult;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.helper.LocalStorageHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.interactiveclass.module.SendVoiceDialog;
import com.ixrorex.shouxiner.media.VoiceRecorder;
import com.ixrorex.shouxiner.model.NoviceTaskBase;
import com.ixrorex.shouxiner.module.ask.api.AskService;
import com.ixrorex.shouxiner.module.ask.model.Question;
import com.ixrorex.shouxiner.module.ask.model.QuestionAnswerConfig;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;
import com.ixrorex.shouxiner.util.ScreenUtil;
import com.ixrorex.shouxiner.util.SoftInputMethodUtil;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.IPhoneStyleDialog;
import com.ixrorex.shouxiner.view.NoviceTaskDialog;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.ixrorex.shouxiner.view.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Launched for a result through start; RESULT_OK is set after an answer is accepted, and
 * checkNeedFlushResult lets the caller test for it.
 */
public class SendAnswerOldActivity extends ActivityBase {
    /**
     * Intent extra key written by start; getInfo also reads the same key from a CommandArgument.
     */
    private static final String Q_ID = "questionId";
    private static final String TITLE = "t";
    /**
     * Shared by start and checkNeedFlushResult so the caller can tell this activity's result from
     * others.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Pixel slack above and below the record button before a held finger counts as cancelling;
     * wantToCancel gives no slack left or right.
     */
    private static final int DISTANCE_Y_CANCEL = 50;
    /**
     * Message codes; UIHandler acts on HANDLER_MESSAGE_UPDATE_UI.
     */
    private static final int HANDLER_MESSAGE_UPDATE_UI = 0;
    private static final int HANDLER_MESSAGE_UPDATE_ANSWERS = 1;
    private static final int HANDLER_MESSAGE_FINISH = 2;
    private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 3;
    /**
     * The config duration is clamped between these bounds in onCreate; RECORD_MAX_DURATION / 10 is
     * also the 60-second line recordClickOrTouch uses.
     */
    private static final int RECORD_MAX_DURATION = 600;     //录音秒数
    private static final int RECORD_MIN_DURATION = 2;     //录音秒数
    /**
     * These four values serve both mRecordState (recording progress) and mRecordBtnState (button
     * look).
     */
    private static final int RECORD_STATE_UNRECORD = 0;     //未录音
    private static final int RECORD_STATE_RECORDING = 1;     //正在录音
    private static final int RECORD_STATE_RECORDED = 2;     //已经录音
    private static final int RECORD_STATE_CANCEL = 3;     //取消发送语音
    //view
    private RelativeLayout ansedit_body;
    private RelativeLayout ansedit_topbody;
    private EditText ansedit_edit;
    private TitleView mTitle;
    private TextView anscom_title_arrow;
    private TextView anscom_title_text;
    /**
     * Registered in startReceiver and unregistered in onDestroy; stopPlayer's broadcast is aimed
     * at it.
     */
    private MediaPlayerUtil.PlayReceiver playReceiver;
    private VoiceAdapter mVoiceAdapter;
    private ListView mVoiceList;
    private RelativeLayout mAudioLayout;
    private TextView mRecordBtn;
    private LinearLayout mVoice_layout;
    private ImageView mIcon; //录音状态变化时控制的图标
    private ImageView mVoice; //显示音量变化
    private TextView mLabel; //录音时间或者是需要滑动控制的区域
    private RoundImageView qAuthorIcon;
    private TextView qAuthorName;
    private TextView qCreateTime;
    private TextView qContent;

    //data
    private UIHandler mUIHandler = new UIHandler();
    private String titleString = "";
    private long questionId;
    private SendVoiceDialog mSendVoiceDialog = null;
    /**
     * Makes the global-layout adjustment in onCreate run on the first layout pass only.
     */
    private boolean fixEdit = true;
    /**
     * Backing list handed to VoiceAdapter; the adapter's add and remove change this same list.
     */
    private List<VoiceItem> mVoiceData = new LinkedList<>();
    /**
     * One recorder is reused for every clip; its listener is replaced each time startRecord runs.
     */
    private VoiceRecorder mAmrRecorder = new VoiceRecorder();
    /**
     * File of the clip being recorded. It is set to null once the file is handed to a VoiceItem or
     * deleted, so deleteCurrentAudioFile never removes a listed clip.
     */
    private File mAudioFile;
    private int mRecordState = RECORD_STATE_UNRECORD;
    private int mRecordBtnState = RECORD_STATE_UNRECORD; //按钮的状态与记录是否录音完成是两个维度
    /**
     * Seconds left in the current clip, shown by updateVoiceDuration; reset to the configured
     * duration on each recording start.
     */
    private int remainDuration = 0; // 剩余时间(s)
    /**
     * Sent as the anonymous flag in answerQuestion; it is not assigned in this class, so it stays
     * false.
     */
    private boolean mSettingAnonymous;
    /**
     * Defaults apply until the config reply arrives, and setClick's first choice of mode is based
     * on them.
     */
    private QuestionAnswerConfig mAnswerCfg = new QuestionAnswerConfig();
    private Question mQuestion;

    /**
     * Starts the activity for a result under REQUEST_CODE; the title extra is stored under TITLE.
     */
    public static void start(Activity currentActivity, long questionId, String title) {
        Intent intent = new Intent(currentActivity, SendAnswerOldActivity.class);
        intent.putExtra(Q_ID, questionId);
        intent.putExtra(TITLE, title);
        currentActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_answer_edit_layout2);
        getInfo();
        initTitle();
        initView();
        // The listener type is chosen here from the default mAnswerCfg, and chosen again once the
        // config request below returns.
        setClick();
        // onGlobalLayout fires on every layout pass, so fixEdit is cleared after the first call to
        // stop repeats.
        ansedit_body.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //调整对齐布局
                if (fixEdit) {
                    fixEditHeight();
                    fixEdit = false;
                }
            }
        });
        // Registered before any clip can be played, so stopPlayer's broadcast has a receiver for
        // the whole life of the screen.
        startReceiver();
        // The adapter shares mVoiceData, so clips added through it are what getAllFiles and
        // recordLimited see.
        mVoiceAdapter = new VoiceAdapter(this, R.layout.view_asks_chatvoice_item, mVoiceData);
        mVoiceAdapter.activity = this;
        mVoiceList.setAdapter(mVoiceAdapter);
        // 获取配置
        AppService.getInstance().getRewardQustionConfigAsync(questionId, new AsyncCallbackWrapper<ApiDataResult<QuestionAnswerConfig>>() {
            @Override
            public void onComplete(ApiDataResult<QuestionAnswerConfig> result) {
                if (result.resultCode != 0) {
                    Toast.makeText(SendAnswerOldActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                    SendAnswerOldActivity.this.finish();
                } else {
                    mAnswerCfg = result.data;
                    // Clamps the server values, e.g. count 0 becomes 1, duration 900 becomes 600,
                    // and duration 1 becomes 2.
                    if (mAnswerCfg.count < 1) mAnswerCfg.count = 1;
                    if (mAnswerCfg.duration > RECORD_MAX_DURATION) {
                        mAnswerCfg.duration = RECORD_MAX_DURATION;
                    } else if (mAnswerCfg.duration < RECORD_MIN_DURATION) {
                        mAnswerCfg.duration = RECORD_MIN_DURATION;
                    }
                    remainDuration = mAnswerCfg.duration;
                    // The earlier touch listener returns true and so would swallow taps before a
                    // click listener ran; it is removed before setClick installs the listener for
                    // the new mode.
                    mRecordBtn.setOnTouchListener(null);
                    setClick();
                }
                super.onComplete(result);
            }
        });
        // A failed request closes the screen; a success with data is drawn via a
        // HANDLER_MESSAGE_UPDATE_UI message.
        AskService.getInstance().getQuestionDetailsAsync(questionId, new AsyncCallbackWrapper<ApiDataResult<Question>>() {
            @Override
            public void onComplete(ApiDataResult<Question> result) {
                if (result.resultCode != 0) {
                    Toast.makeText(SendAnswerOldActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                    SendAnswerOldActivity.this.finish();
                } else {
                    if (result.data != null) {
                        mQuestion = result.data;
                        mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_UI);
                    }
                }
                super.onComplete(result);
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Broadcasts a stop so that clip playback does not go on after the screen is hidden.
        stopPlayer();
    }

    @Override
    protected void onDestroy() {
        // The state is set to cancel before stopping, so any recorder completion that follows
        // takes the cancel branch and deletes the file instead of listing it.
        if (mRecordState == RECORD_STATE_RECORDING || mRecordState == RECORD_STATE_CANCEL) {
            mRecordState = RECORD_STATE_CANCEL;
            mAmrRecorder.stopRecord();
        }
        // Removes the in-progress file, then every listed clip's file; the receiver is
        // unregistered between the two steps.
        deleteCurrentAudioFile();
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(playReceiver);
        deleteAllAudioFile();
        super.onDestroy();
    }

    /**
     * Fills the question header from mQuestion on the main looper; other message codes are
     * ignored.
     */
    class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_MESSAGE_UPDATE_UI) {
                if (mQuestion != null) {
                    // Loads the sender's avatar from the url built by AttachHelper, using
                    // default_avatar as both placeholder and error image.
                    ImageManager.displayImage(AttachHelper.getMmlogoUrl(mQuestion.sender.icon), qAuthorIcon, R.drawable.default_avatar, R.drawable.default_avatar);
                    qAuthorName.setText(mQuestion.sender.userName);
                    qCreateTime.setText(Convert.getDiffTime(mQuestion.time));
                    qContent.setText(mQuestion.title);
                }
            }
        }
    }

    /**
     * Scheme launches carry a CommandArgument and take the id from it; either path falls back to 0
     * when the id is absent.
     */
    private void getInfo() {
        CommandArgument arg = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (arg != null) {
            questionId = arg.getArg(Q_ID, 0L);
        } else {
            // Without command_argument the id is read from the plain extra set by start.
            questionId = getIntent().getLongExtra(Q_ID, 0L);
        }
    }

    /**
     * Only the plain title string is set on the TitleView; the inflated custom title view just
     * supplies the text and arrow TextViews used by topBodyControl.
     */
    private void initTitle() {
        titleString = getResourceString(R.string.ask_expert_answer_title);
        mTitle = (TitleView) findViewById(R.id.mTitleBar);
        View titleView = getLayoutInflater().inflate(R.layout.activity_ask_anscom_detial_title_layout, null);
        anscom_title_text = (TextView) titleView.findViewById(R.id.anscom_title_text);
        anscom_title_text.setText(titleString);
        anscom_title_text.setTextColor(getResources().getColor(R.color.srs_text));
        anscom_title_arrow = (TextView) titleView.findViewById(R.id.anscom_title_arrow);
        anscom_title_arrow.setTextColor(getResources().getColor(R.color.srs_text));
        mTitle.setTitle(titleString);
        mTitle.setLeftButtonAsFinish(this);
        mTitle.setRightButtonTextSize(25);
        mTitle.setRightButtonText(getString(R.string.send_back_right));
        mTitle.setLeftButtonText(getString(R.string.send_back_left));
        mTitle.changeRightButtonTextColor(getResources().getColor(R.color.white3));
        mTitle.setFixRightButtonPadingTop();
        // The send button starts greyed and inert; changeTitleRight enables it once a clip exists.
        mTitle.setRightButtonOnClickListener(null);
    }

    private void initView() {
        ansedit_body = (RelativeLayout) findViewById(R.id.ansedit_body);
        ansedit_topbody = (RelativeLayout) findViewById(R.id.ansedit_topbody);
        mAudioLayout = (RelativeLayout) findViewById(R.id.audio_layout);
        mRecordBtn = (TextView) findViewById(R.id.record_btn);
        mVoice_layout = (LinearLayout) findViewById(R.id.voice_layout);

        mIcon = (ImageView) findViewById(R.id.id_recorder_dialog_icon);
        mVoice = (ImageView) findViewById(R.id.id_recorder_dialog_voice);
        mLabel = (TextView) findViewById(R.id.id_recorder_dialog_label);
        qAuthorIcon = (RoundImageView) findViewById(R.id.qAuthorIcon);
        qAuthorName = (TextView) findViewById(R.id.qAuthorName);
        qCreateTime = (TextView) findViewById(R.id.qTime);
        qContent = (TextView) findViewById(R.id.qContent);
        mVoiceList = (ListView) findViewById(R.id.chat_meassage_list);
    }

    /**
     * Installs the record-button listener for the mode that recordClickOrTouch picks. In tap mode
     * each tap starts or stops a clip. In hold mode, pressing starts a clip, dragging out of range
     * marks it cancelled, and lifting stops it. The button look is then reset to unrecorded.
     */
    private void setClick() {
        if (recordClickOrTouch()) {
            mRecordBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once the clip limit is reached, a tap only redraws the button in its
                    // recorded look and records nothing.
                    if (recordLimited()) {
                        changeRecordBtnState(RECORD_STATE_RECORDED);
                    } else {
                        // RECORDED is accepted as well as UNRECORD so the user can record more
                        // clips until the limit.
                        if (mRecordState == RECORD_STATE_UNRECORD
                                || mRecordState == RECORD_STATE_RECORDED) {
                            mRecordState = RECORD_STATE_RECORDING;
                            changeRecordBtnState(RECORD_STATE_RECORDING);
                            startRecord();
                        } else if (mRecordState == RECORD_STATE_RECORDING) {
                            mRecordState = RECORD_STATE_RECORDING;
                            changeRecordBtnState(RECORD_STATE_RECORDED);
                            recordRealStop(false);
                        }
                    }
                }
            });
        } else {
            mRecordBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    // Coordinates are relative to the button, which is what wantToCancel compares
                    // against its width and height.
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if (mVoiceList != null) {
                        // Stops the list from intercepting the gesture to scroll, which would cut
                        // off a held recording.
                        mVoiceList.requestDisallowInterceptTouchEvent(true);
                    }
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            mRecordState = RECORD_STATE_RECORDING;
                            changeRecordBtnState(RECORD_STATE_RECORDING);
                            startRecord();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // The cancel popup is shown only on the change into cancel; the false
                            // flag skips redrawing the button when the state has not changed, so
                            // repeated moves cost little.
                            if (wantToCancel(x, y)) {
                                if (mRecordState != RECORD_STATE_CANCEL) {
                                    showWantToCancelPopup();
                                }
                                mRecordState = RECORD_STATE_CANCEL;
                                changeRecordBtnState(RECORD_STATE_CANCEL, false);
                            } else {
                                if (mRecordState != RECORD_STATE_RECORDING) {
                                    showRecordingPopup();
                                }
                                mRecordState = RECORD_STATE_RECORDING;
                                changeRecordBtnState(RECORD_STATE_RECORDING, false);
                                // Coming back from the cancel popup, the label still shows the
                                // cancel text, so the remaining time is written again.
                                updateVoiceDuration();
                            }

                            break;
                        case MotionEvent.ACTION_UP:
                            // Lifting always stops the recorder; a cancel state set during the
                            // drag stays, so onComplete deletes the file.
                            changeRecordBtnState(RECORD_STATE_RECORDED);
                            recordRealStop(false);
                            break;
                    }
                    // Consumes every event, so a click listener on the same button never fires in
                    // this mode.
                    return true;
                }
            });
        }
        changeRecordBtnState(RECORD_STATE_UNRECORD);
    }

    private void fixEditHeight() {
        int bodyHeight = ansedit_body.getMeasuredHeight();
        int bodyIn = mTitle.getMeasuredHeight();
    }

    /**
     * Enabling darkens the send text and wires it to send2Web; disabling greys it and drops the
     * listener so taps do nothing.
     */
    private void changeTitleRight(boolean able) {
        if (able) {
            mTitle.changeRightButtonTextColor(getResources().getColor(R.color.srs_text));
            mTitle.setRightButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send2Web();
                }
            });
        } else {
            mTitle.changeRightButtonTextColor(getResources().getColor(R.color.white3));
            mTitle.setRightButtonOnClickListener(null);
        }
    }

    /**
     * On each ACTION_DOWN, hides the soft keyboard when SoftInputMethodUtil.isHideInput judges the
     * touch to be away from the focused view; the event is then dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (SoftInputMethodUtil.isHideInput(v, ev)) {
                IBinder token = v.getWindowToken();
                SoftInputMethodUtil.HideSoftInput(token);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Enables sending if the edit text has non-blank text or the adapter holds at least one clip.
     */
    private void checkHasContent() {
        boolean able = true;
        if (ansedit_edit.getText().toString().trim().length() == 0) {
            able = false;
        }
        if (null == mVoiceAdapter) {
            changeTitleRight(able);
        } else {
            if (mVoiceAdapter.getCount() > 0) able = true;
            changeTitleRight(able);
        }
    }

    /**
     * The answer is built from uploaded clip urls; the text and image arguments are not used by
     * answerQuestionWithType.
     */
    private void send2Web() {
        answerQuestionWithType(questionId, "", 0);
    }


    /**
     * Uploads every listed clip file, then posts the non-empty returned urls joined by "|". For
     * example, urls "a", "" and "b" give "a|b". If no url comes back, a failure toast is shown and
     * nothing is posted.
     */
    private void answerQuestionWithType(long qid, String text, long imgId) {
        List<File> files = mVoiceAdapter.getAllFiles();
        AttService.getInstance().uploadAttachAsync(files, new IAsyncCallback<ApiDataResult<UploadAttachResult[]>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                Toast.makeText(SendAnswerOldActivity.this, "发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(ApiDataResult<UploadAttachResult[]> apiDataResult) {
                if (apiDataResult.resultCode != 0) {
                    Toast.makeText(SendAnswerOldActivity.this, "发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
                } else {
                    List<String> urls = new ArrayList<>();
                    // The url order follows the order of the upload result array.
                    for (UploadAttachResult at : apiDataResult.data) {
                        if (!TextUtils.isEmpty(at.url)) urls.add(at.url);
                    }
                    if (urls.size() > 0) {
                        // Local clips are deleted once the answer request succeeds.
                        answerQuestion(qid, TextUtils.join("|", urls), mSettingAnonymous);
                    } else {
                        Toast.makeText(SendAnswerOldActivity.this, "发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    /**
     * On resultCode 0 the local clips are deleted. If an award is returned, NoviceTaskDialog is
     * shown and either of its buttons sets RESULT_OK and finishes; otherwise the screen finishes
     * at once. Any other code shows the server message.
     */
    private void answerQuestion(long qid, String text, boolean anonymous) {
        AskService.getInstance().answerQuestionAsync(qid, text, anonymous, new AsyncCallbackWrapper<ApiDataResult<NoviceTaskBase>>() {
            @Override
            public void onComplete(ApiDataResult<NoviceTaskBase> data) {
                if (data != null && data.resultCode == 0) {
                    //删除音频文件
                    deleteAllAudioFile();
                    if (data.data != null && data.data.userTaskAward != null) {
                        NoviceTaskDialog stickerEnableDialog = new NoviceTaskDialog(SendAnswerOldActivity.this, data.data.userTaskAward);
                        stickerEnableDialog.setClickListenter(new NoviceTaskDialog.OnButtonClickListenter() {
                            @Override
                            public void confirm() {
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void cancel() {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                        stickerEnableDialog.show();
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    Toast.makeText(SendAnswerOldActivity.this, data.resultMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                Toast.makeText(SendAnswerOldActivity.this, getString(R.string.activity_ask_comments_reply_network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Redraws the record button for a state. With stateOnce false, the call returns early when the
     * state is unchanged, e.g. repeated ACTION_MOVE events while recording. CANCEL changes no
     * visuals but is still stored in mRecordBtnState.
     */
    private void changeRecordBtnState(int state, boolean stateOnce) {
        if (mRecordBtnState == state && !stateOnce) return;
        boolean isClickOrTouch = recordClickOrTouch();
        switch (state) {
            case RECORD_STATE_UNRECORD:
            case RECORD_STATE_RECORDED:
                if (isClickOrTouch) {
                    mRecordBtn.setBackgroundResource(R.drawable.answer_record_btn);
                    mRecordBtn.setText(R.string.ask_start_record);
                } else {
                    mRecordBtn.setBackgroundResource(R.drawable.btn_recorder_normal);
                    mRecordBtn.setText(R.string.chat_click);
                }
                // Greys the button text once the clip limit is reached, as a cue that no more
                // clips can be recorded.
                if (recordLimited()) {
                    mRecordBtn.setTextColor(getResources().getColor(R.color.white3));
                } else {
                    mRecordBtn.setTextColor(getResources().getColor(R.color.srs_text));
                }

                break;
            case RECORD_STATE_RECORDING:
                if (isClickOrTouch) {
                    mRecordBtn.setBackgroundResource(R.drawable.answer_record_btn);
                    mRecordBtn.setTextColor(getResources().getColor(R.color.srs_text));
                    mRecordBtn.setText(R.string.ask_end_record);
                } else {
                    mRecordBtn.setBackgroundResource(R.drawable.btn_recording);
                    mRecordBtn.setText(R.string.chat_voice_finish);
                }
                break;
            case RECORD_STATE_CANCEL:
            default:
                break;
        }
        mRecordBtnState = state;
    }

    /**
     * The single-argument form always redraws, even if the state is unchanged.
     */
    private void changeRecordBtnState(int state) {
        changeRecordBtnState(state, true);
    }

    /**
     * True selects tap-to-toggle mode: a clip allowed to run past 60 s (600 / 10) is tapped to
     * start and stop. For example, 90 s gives tap mode, while 60 s or less gives hold-to-record.
     */
    private boolean recordClickOrTouch() {
        return mAnswerCfg.duration > (RECORD_MAX_DURATION / 10);
    }

    /**
     * True once the listed clips reach the configured count, e.g. count 1 with one clip listed;
     * false before the adapter exists.
     */
    private boolean recordLimited() {
        if (null != mVoiceAdapter) {
            return mAnswerCfg.count <= mVoiceAdapter.getCount();
        }
        return false;
    }

    /**
     * If RECORD_AUDIO is not granted, requests it and resets to unrecorded, so the user must press
     * again after granting. Otherwise the title's back button is disabled while recording, and a
     * per-user file is created to record into, capped at the configured duration.
     */
    private void startRecord() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            mRecordState = RECORD_STATE_UNRECORD;
            changeRecordBtnState(RECORD_STATE_UNRECORD);
            return;
        }
        mTitle.changeLeftButtonTextColor(getResources().getColor(R.color.white3));
        mTitle.setLeftButtonOnClickListener(null);
        mAudioFile = LocalStorageHelper.createChatAudioFile(AppService.getInstance().getCurrentUser().uid);
        if (null == mAudioFile) {
            Toast.makeText(SendAnswerOldActivity.this, "error", Toast.LENGTH_SHORT).show();
            return;
        }
        mAmrRecorder.startRecord(mAudioFile.getPath(), mAnswerCfg.duration);
        mAmrRecorder.setRecorderListener(new VoiceRecorder.RecorderListener() {
            @Override
            public void onStart() {
                // Resets the countdown for each clip and keeps the screen on while recording.
                remainDuration = mAnswerCfg.duration;
                showRecordingPopup();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            @Override
            public void onVolumeChanged(double volume) {
                // Maps the reported volume onto drawable levels 1 to 7, e.g. 18.5 gives 5, 19.2
                // gives 7, and 16 gives 1.
                Log.i("VoiceRecorder", "分贝：" + volume);
                int level = 1;
                if (volume >= 19) {
                    level = 7;
                } else if (volume >= 18.7) {
                    level = 6;
                } else if (volume >= 18.4) {
                    level = 5;
                } else if (volume >= 18) {
                    level = 4;
                } else if (volume >= 17.5) {
                    level = 3;
                } else if (volume >= 17) {
                    level = 2;
                } else {
                    level = 1;
                }
                updateVoiceLevel(level);
            }

            @Override
            public void onDurationChanged(int duration) {
                // Remaining seconds, e.g. a 120 s limit after 45 s gives 75; the label is not
                // touched while the cancel popup is showing.
                remainDuration = mAnswerCfg.duration - duration;
                if (mRecordState == RECORD_STATE_RECORDING) updateVoiceDuration();
            }

            // recordRealStop(true) hides the popup and restores the title without asking the
            // already-stopped recorder to stop. A clip of RECORD_MIN_DURATION (2 s) or less counts
            // as too short; the 2 s case is included.
            @Override
            public void onComplete(int duration) {
                recordRealStop(true);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (duration <= RECORD_MIN_DURATION) {
                    if (mRecordState != RECORD_STATE_CANCEL) {
                        //录音过短
                        mRecordState = RECORD_STATE_UNRECORD;
                        changeRecordBtnState(RECORD_STATE_UNRECORD);
                        deleteCurrentAudioFile();
                        showTooShortPopup();
                        // After one second mHandler calls syncDeleteAudioView, which hides the
                        // too-short popup.
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        // A short clip that was cancelled has its file deleted and leaves the
                        // button in its recorded look.
                        changeRecordBtnState(RECORD_STATE_RECORDED);
                        if (mRecordState == RECORD_STATE_CANCEL) {
                            //取消发送
                            deleteCurrentAudioFile();
                        } else {
                            //滑动到发送区域又滑动回去了
                            addVoiceItem(mAudioFile, duration);
                            changeTitleRight(true);
                        }
                        mRecordState = RECORD_STATE_RECORDED;
                        mAudioFile = null;
                    }

                } else {
                    // Normal length: a cancelled clip's file is deleted; otherwise the clip is
                    // appended and sending is enabled.
                    changeRecordBtnState(RECORD_STATE_RECORDED);
                    if (mRecordState == RECORD_STATE_CANCEL) {
                        //取消发送
                        deleteCurrentAudioFile();
                    } else {
                        //正常
                        addVoiceItem(mAudioFile, duration);
                        recordRealStop(true);
                        changeTitleRight(true);
                    }
                    // Clearing mAudioFile hands the file over to its VoiceItem, so later
                    // deleteCurrentAudioFile calls cannot remove it.
                    mRecordState = RECORD_STATE_RECORDED;
                    mAudioFile = null;
                }
            }

            @Override
            public void onError(String message) {
                // On a recorder error, the keep-screen-on flag is cleared and the popup is hidden.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mVoice_layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The item stores the current user's icon and the clip; ArrayAdapter.add appends it to
     * mVoiceData and refreshes the list.
     */
    private void addVoiceItem(File mAudioPath, int mAudioDuration) {
        VoiceItem voiceItem = new VoiceItem();
        voiceItem.authorIcon = AppService.getInstance().getCurrentUser().icon;
        voiceItem.mAudioPath = mAudioPath;
        voiceItem.mAudioDuration = mAudioDuration;
        mVoiceAdapter.add(voiceItem);
    }

    /**
     * Shared stop path. self is true when the recorder already stopped on its own (onComplete),
     * and false when the user stops it, which calls stopRecord. The back button is restored, and
     * the record button is disabled once the clip limit is reached.
     */
    private void recordRealStop(boolean self) {
        mVoice_layout.setVisibility(View.GONE);
        changeTitleRight(mVoiceAdapter.getCount() > 0);
        mTitle.setLeftButtonAsFinish(this);
        mTitle.setLeftButtonText(getString(R.string.send_back_left));
        if (recordLimited()) {
            mRecordBtn.setEnabled(false);
            mRecordBtn.setClickable(false);
        } else {
            mRecordBtn.setEnabled(true);
            mRecordBtn.setClickable(true);
        }
        if (!self) mAmrRecorder.stopRecord();
    }

    /**
     * Runs after a clip is deleted or the too-short popup times out: hides the popup and re-checks
     * whether sending is allowed.
     */
    private void syncDeleteAudioView() {
        recordRealStop(true);
        changeTitleRight(mVoiceAdapter.getCount() > 0);
    }

    /**
     * Each getView inflates a fresh row and binds the item's views to it, so a VoiceItem holds
     * references to the last row built for it.
     */
    public class VoiceAdapter extends ArrayAdapter<VoiceItem> {
        private int resourceId;
        public List<VoiceItem> voiceObjects;
        public Activity activity;

        public VoiceAdapter(Context context, int textViewResourceId,
                            List<VoiceItem> objects) {
            super(context, textViewResourceId, objects);
            voiceObjects = objects;
            resourceId = textViewResourceId;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VoiceItem item = getItem(position);
            convertView = LayoutInflater.from(getContext()).inflate(resourceId,
                    null);    //重新加载一项

            item.setView(convertView);
            item.setClick();
            return convertView;
        }

        /**
         * Deletes each item's file but leaves the items listed, with null paths.
         */
        public void deleteAllAudioFile() {
            for (VoiceItem item : voiceObjects) {
                item.deleteAudioFile();
            }
        }

        /**
         * Files are returned in list order, which sets the upload order and so the order of urls
         * in the answer.
         */
        public List<File> getAllFiles() {
            List<File> list = new ArrayList<>(1);
            for (VoiceItem item : voiceObjects) {
                list.add(item.mAudioPath);
            }
            return list;
        }
    }

    /**
     * One recorded clip (path and duration from addVoiceItem) plus the views of its row, its
     * playback listener and its delete action.
     */
    public class VoiceItem {
        private RelativeLayout mAudioPreviewLayout;
        private RoundImageView mHeaderView;
        private ImageView mAudioView;
        private ImageView mAudioIconView;
        private TextView mAudioDurationTv;
        private ImageView mAudioDeleteView;
        String authorIcon;
        File mAudioPath;
        int mAudioDuration;

        /**
         * Binds the row views, loads the current user's avatar, sizes the clip bar and shows the
         * static icon.
         */
        public void setView(View convertView) {
            mAudioPreviewLayout = (RelativeLayout) convertView.findViewById(R.id.voice_preview_layout);
            mHeaderView = (RoundImageView) convertView.findViewById(R.id.author_headset);
            mAudioView = (ImageView) convertView.findViewById(R.id.voice_answer);
            mAudioIconView = (ImageView) convertView.findViewById(R.id.voice_answer_icon);
            mAudioDurationTv = (TextView) convertView.findViewById(R.id.voice_answer_time);
            mAudioDeleteView = (ImageView) convertView.findViewById(R.id.voice_delete);
            //加载图片
            ImageManager.displayImage(AttachHelper.getMmlogoUrl(AppService.getInstance().getCurrentUser().icon), mHeaderView, R.drawable.default_avatar, R.drawable.default_avatar);
            //显示预览布局
            showAudioPreviewLayout();
            stopAnim();
        }

        /**
         * The play listener is created fresh on each bind. Delete asks for confirmation;
         * confirming removes the file and the item, resets the button look (the limit may no
         * longer be reached), and re-checks sending.
         */
        public void setClick() {
            mAudioView.setOnClickListener(new OnVoiceClickListener());
            mAudioDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IPhoneStyleDialog dialog = new IPhoneStyleDialog(SendAnswerOldActivity.this, null, getString(R.string.ask_audio_delete),
                            getString(R.string.novice_cancel), getString(R.string.circle_delete));
                    dialog.setListener(null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteAudioFile();
                            mVoiceAdapter.remove(VoiceItem.this);
                            mVoiceAdapter.notifyDataSetChanged();
                            changeRecordBtnState(RECORD_STATE_UNRECORD);

                            syncDeleteAudioView();
                        }
                    });
                    dialog.show();
                }
            });
        }

        /**
         * Failures while deleting are ignored. The path and duration are cleared anyway, so the
         * play click skips this item afterwards.
         */
        private void deleteAudioFile() {
            try {
                if (mAudioPath != null && mAudioPath.exists()) {
                    mAudioPath.delete();
                }
            } catch (Exception e) {
            }
            mAudioPath = null;
            mAudioDuration = 0;
        }

        /**
         * Clips up to 30 s get width 220. Each further second adds UnitUtil.px2dip(3), capped at
         * 700 on screens at least 800 wide and 470 otherwise. For example, with px2dip(3) = k, a
         * 50 s clip gives 220 + 20k.
         */
        private void showAudioPreviewLayout() {
            mAudioPreviewLayout.setVisibility(View.VISIBLE);

            mAudioDurationTv.setText(genDurationString(mAudioDuration));
            ViewGroup.LayoutParams params = mAudioView.getLayoutParams();

            int screenWidth = ScreenUtil.getScreenWidth(SendAnswerOldActivity.this);
            int maxWidth = screenWidth >= 800 ? 700 : 470;
            int newWidth = 220;
            if (mAudioDuration <= 30) {
                newWidth = 220;
            } else if (mAudioDuration > 30) {
                newWidth = 220 + UnitUtil.px2dip(3) * (mAudioDuration - 30);
                if (newWidth > maxWidth) {
                    newWidth = maxWidth;
                }
            }
            params.width = newWidth;
            mAudioView.setLayoutParams(params);
        }


        /**
         * Swaps in the animated playing drawable and starts it; stopAnim restores the static icon.
         */
        private void startAnim() {
            mAudioIconView.setBackgroundResource(R.drawable.play_expert_anim);
            AnimationDrawable animDrawable =
                    (AnimationDrawable) mAudioIconView.getBackground();
            animDrawable.start();
        }

        private void stopAnim() {
            mAudioIconView.setBackgroundResource(R.drawable.expert_voice_answer_icon_3);
        }

        /**
         * Formats seconds as minutes' and seconds", leaving out zero parts, e.g. 75 gives 1'15",
         * 120 gives 2', 45 gives 45", and 0 gives 0".
         */
        private String genDurationString(long duration) {
            String result = "";
            long m = duration / 60;
            long s = duration % 60;
            if (m != 0) result += m + "'";
            if (s != 0 || m == 0) result += s + "\"";
            return result;
        }

        /**
         * Toggles playback of one clip through the shared MediaPlayerUtil instance; isPlaying
         * belongs to this listener only.
         */
        public class OnVoiceClickListener implements View.OnClickListener, MediaPlayerUtil.IPlayerListener {
            private MediaPlayerUtil mPlayer;
            private boolean isPlaying = false;

            public OnVoiceClickListener() {
                this.mPlayer = MediaPlayerUtil.getInstance();
            }

            @Override
            public void onClick(View v) {
                // Taps that DeviceHelper treats as a fast double click are ignored, so a play-stop
                // pair does not fire at once.
                if (DeviceHelper.isFastDoubleClick()) {
                    return;
                }
                if (isPlaying) {
                    isPlaying = false;
                    mPlayer.stop();
                    stopAnim();
                } else {
                    // Items whose file was deleted (null path or zero duration) do not play.
                    if (mAudioPath != null && mAudioDuration != 0) {
                        play();
                    }
                }
            }

            private void play() {
                isPlaying = true;
                // Passes this as the player listener, so change and onFinished update this row's
                // label and icon.
                mPlayer.play(mAudioPath.getPath(), this, mAudioDuration);
                startAnim();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            @Override
            public void onPause(final MediaPlayer player) {
            }

            @Override
            public void onFinished(final MediaPlayer player) {
                // Puts the full clip length back on the label after the playback countdown, and
                // lets the screen sleep again.
                isPlaying = false;
                mAudioDurationTv.setText(genDurationString(mAudioDuration));
                stopAnim();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            @Override
            public void change(final long time) {
                // time is in milliseconds, e.g. 12500 gives 12 and shows 12".
                mAudioDurationTv.setText(genDurationString((int) (time / 1000)));
            }

            @Override
            public void error() {
                Toast.makeText(SendAnswerOldActivity.this, "playError", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Delegates to the adapter, which deletes the file of each listed clip.
     */
    private void deleteAllAudioFile() {
        mVoiceAdapter.deleteAllAudioFile();
    }

    /**
     * Deletes only the in-progress recording file, ignoring failures, then clears the reference.
     */
    private void deleteCurrentAudioFile() {
        try {
            if (mAudioFile != null && mAudioFile.exists()) {
                mAudioFile.delete();
            }
        } catch (Exception e) {
        }
        mAudioFile = null;
    }

    /**
     * Registers PlayReceiver with the local broadcast manager for the same action that stopPlayer
     * sends.
     */
    private void startReceiver() {
        playReceiver = new MediaPlayerUtil.PlayReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
        BroadcastUtil.getLocalBroadcastInstance(
        ).registerReceiver(
                playReceiver, intentFilter);
    }

    /**
     * Sends an empty intent with the action PlayReceiver listens for.
     */
    private void stopPlayer() {
        Intent intent = new Intent();
        intent.setAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while recording; a hold that has moved into cancel state still allows
        // leaving.
        if (mRecordState == RECORD_STATE_RECORDING) return;
        super.onBackPressed();
    }

    /**
     * Shows the keyboard for ansedit_edit after 500 ms, from a java.util.Timer background thread.
     */
    private void showSIM() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) ansedit_edit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(ansedit_edit, 0);
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 500);
    }

    private void hideSIM() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(ansedit_edit.getWindowToken(), 0);
    }

    /**
     * Toggles ansedit_topbody between visible and gone and flips the arrow text to match.
     */
    private void topBodyControl() {
        if (ansedit_topbody.getVisibility() == View.GONE) {
            anscom_title_arrow.setText(getString(R.string.text_arrow_up));
            ansedit_topbody.setVisibility(View.VISIBLE);
        } else if (ansedit_topbody.getVisibility() == View.VISIBLE) {
            anscom_title_arrow.setText(getString(R.string.text_arrow_down));
            ansedit_topbody.setVisibility(View.GONE);
        }
    }

    /**
     * x must stay within the button's width, while y gets DISTANCE_Y_CANCEL of slack. For a button
     * 100 high, y = -30 keeps recording, while y = -60 or y = 160 cancels.
     */
    private boolean wantToCancel(int x, int y) {
        if (x < 0 || x > mRecordBtn.getWidth()) {
            return true;
        }
        if (y < -DISTANCE_Y_CANCEL || y > mRecordBtn.getHeight() + DISTANCE_Y_CANCEL) {
            return true;
        }
        return false;
    }


    /**
     * Clears the cancel background and writes the remaining time on the label.
     */
    private void showRecordingPopup() {
        mVoice_layout.setVisibility(View.VISIBLE);
        mIcon.setVisibility(View.VISIBLE);
        mVoice.setVisibility(View.VISIBLE);
        mLabel.setVisibility(View.VISIBLE);

        mIcon.setImageResource(R.drawable.recorder);
        updateVoiceDuration();
        mLabel.setBackgroundDrawable(null);
    }

    public void showWantToCancelPopup() {
        mVoice_layout.setVisibility(View.VISIBLE);
        mIcon.setVisibility(View.VISIBLE);
        mVoice.setVisibility(View.GONE);
        mLabel.setVisibility(View.VISIBLE);

        mIcon.setImageResource(R.drawable.cancel);
        mLabel.setText(R.string.chat_voice_want_to_cancel);
        mLabel.setBackgroundResource(R.drawable.btn_want_to_cancel);
    }


    /**
     * Looks up drawables "v1" to "v7" by name at runtime; getIdentifier returns 0 when no drawable
     * has that name.
     */
    public void updateVoiceLevel(int value) {
        int resId = getResources().getIdentifier("v" + value, "drawable", getPackageName());
        mVoice.setImageResource(resId);
    }

    public void showTooShortPopup() {

        mVoice_layout.setVisibility(View.VISIBLE);
        mIcon.setVisibility(View.VISIBLE);
        mVoice.setVisibility(View.GONE);
        mLabel.setVisibility(View.VISIBLE);

        mIcon.setImageResource(R.drawable.voice_to_short);
        mLabel.setText(R.string.chat_voice_too_short);
        mLabel.setBackgroundDrawable(null);
    }

    /**
     * At 60 s or more, shows whole minutes, e.g. 125 gives 2 in the minute string; below that,
     * shows seconds, e.g. 45.
     */
    private void updateVoiceDuration() {
        if (remainDuration >= 60) {
            mLabel.setText(getString(R.string.ask_recording_duration_min, remainDuration / 60));
        } else {
            mLabel.setText(getString(R.string.ask_recording_duration_sec, remainDuration % 60));
        }
    }

    /**
     * Any message triggers syncDeleteAudioView; it is posted with a one-second delay after the
     * too-short popup.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            syncDeleteAudioView();
        }
    };

    /**
     * For the caller's onActivityResult: true only for this activity's request code when an answer
     * was sent.
     */
    public static boolean checkNeedFlushResult(int requestCode, int resultCode) {
        return requestCode == REQUEST_CODE && resultCode == RESULT_OK;
    }
}
