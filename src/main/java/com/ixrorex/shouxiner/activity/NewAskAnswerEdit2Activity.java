/*
 * Lets the user answer a question with recorded voice clips, play them back, delete them and send
 * them as the answer. On create it reads the question id, then fetches two things at once: the
 * answer config, which caps clip count and length, and the question details, which fill the header
 * through UIHandler. The config's duration picks how the record button works: tap-to-toggle when
 * it exceeds 60 seconds, press-and-hold otherwise. AmrRecorder listener callbacks drive
 * mRecordState, the button look and the popup, and each accepted clip becomes a VoiceItem in
 * VoiceAdapter, which shares the mVoiceData list. Sending uploads every clip file, joins the
 * returned URLs with "|" and posts them as the answer; on success the local files are deleted and
 * RESULT_OK is returned, which checkNeedFlushResult lets the caller test.
 */
package com.ixrorex.shouxiner.activity;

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

import com.lanratix.shouxiner.R;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.Convert;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.UploadAttachResult;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.helper.LocalStorageHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.interactiveclass.module.SendVoiceDialog;
import com.ixrorex.shouxiner.media.AmrRecorder;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.model.NoviceTaskBase;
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

public class NewAskAnswerEdit2Activity extends ActivityBase {
    /**
     * Used both as the intent extra key and as the CommandArgument key in getInfo, so both launch
     * paths read the same id.
     */
    private static final String Q_ID = "questionId";
    private static final String TITLE = "t";

    /**
     * Shared by start and checkNeedFlushResult so the caller can recognise this screen's result.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * The what codes for mUIHandler; UIHandler acts on HANDLER_MESSAGE_UPDATE_UI.
     */
    private static final int HANDLER_MESSAGE_UPDATE_UI = 0;
    private static final int HANDLER_MESSAGE_UPDATE_ANSWERS = 1;
    private static final int HANDLER_MESSAGE_FINISH = 2;
    private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 3;

    /**
     * Pixels of vertical slack above and below the record button before a drag counts as cancel;
     * horizontally there is no slack, see wantToCancel.
     */
    private static final int DISTANCE_Y_CANCEL = 50;

    private TitleView mTitle;
    private RelativeLayout ansedit_body;
    private RelativeLayout ansedit_topbody;
    private EditText ansedit_edit;
    private RelativeLayout mAudioLayout;
    private TextView mRecordBtn;
    private LinearLayout mVoice_layout;
    private ImageView mIcon;
    private ImageView mVoice;
    private TextView mLabel;

    /**
     * Created during construction on the main thread, so its messages are handled on the main
     * looper and may touch views.
     */
    private UIHandler mUIHandler = new UIHandler();
    private ListView mVoiceList;
    private TextView anscom_title_text;
    private TextView anscom_title_arrow;
    private String titleString = "";
    private TextView qAuthorName;
    private TextView qCreateTime;
    private TextView qContent;
    private RoundImageView qAuthorIcon;
    private SendVoiceDialog mSendVoiceDialog = null;
    /**
     * One-shot flag so the global layout listener runs its body only on the first layout pass.
     */
    private boolean fixEdit = true;

    /**
     * The same list object backs VoiceAdapter, so the adapter's add and remove change it and
     * voiceObjects sees the change.
     */
    private List<VoiceItem> mVoiceData = new LinkedList<>();
    private VoiceAdapter mVoiceAdapter;
    private AmrRecorder mAmrRecorder = new AmrRecorder();
    /**
     * These values are used for both mRecordState, what the recorder is logically doing, and
     * mRecordBtnState, what the button currently shows.
     */
    private static final int RECORD_STATE_UNRECORD = 0;
    private static final int RECORD_STATE_RECORDING = 1;
    private static final int RECORD_STATE_RECORDED = 2;
    private static final int RECORD_STATE_CANCEL = 3;
    /**
     * In seconds. The config duration is clamped into the range 2 to 600, and a non-cancelled clip
     * of 2 seconds or less is discarded as too short.
     */
    private static final int RECORD_MIN_DURATION = 2;
    private static final int RECORD_MAX_DURATION = 60 * 10;
    /**
     * Logical record state; CANCEL marks a clip that onComplete must throw away.
     */
    private int mRecordState = RECORD_STATE_UNRECORD;
    /**
     * Last look applied to the button, letting changeRecordBtnState skip redundant redraws.
     */
    private int mRecordBtnState = RECORD_STATE_UNRECORD;
    /**
     * File of the clip being recorded; it is set back to null once the clip is handed to a
     * VoiceItem, deleted or discarded.
     */
    private File mAudioFile;
    /**
     * Seconds left before the configured cap, shown in the popup label.
     */
    private int remainDuration = 0;

    private MediaPlayerUtil.PlayReceiver playReceiver;
    private long questionId;
    private Question mQuestion;

    /**
     * Until the config response arrives, a fresh QuestionAnswerConfig supplies the record mode,
     * count limit and duration.
     */
    private QuestionAnswerConfig mAnswerCfg = new QuestionAnswerConfig();

    /**
     * Launches for a result; the caller's onActivityResult can pass its codes to
     * checkNeedFlushResult to learn whether an answer was posted.
     */
    public static void start(Activity mActivity, long questionId, String title) {
        Intent intent = new Intent(mActivity, NewAskAnswerEdit2Activity.class);
        intent.putExtra(Q_ID, questionId);
        intent.putExtra(TITLE, title);
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_answer_edit_layout2);
        // getInfo must run before the two requests below because they use questionId, and initView
        // must run before setClick because setClick uses mRecordBtn.
        getInfo();
        initTitle();
        initView();
        setClick();

        // The listener stays registered and fires on every layout pass, but fixEdit limits its
        // work to the first.
        ansedit_body.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (fixEdit) {
                    fixEditHeight();
                    fixEdit = false;
                }
            }
        });


        // Registered here and unregistered in onDestroy; stopPlayer sends the action this receiver
        // listens for.
        startReceiver();

        // The adapter must exist before any recording finishes, since addVoiceItem and
        // recordRealStop call it without a null check.
        mVoiceAdapter = new VoiceAdapter(this, R.layout.view_asks_chatvoice_item, mVoiceData);
        mVoiceAdapter.activity = this;
        mVoiceList.setAdapter(mVoiceAdapter);

        // On a non-zero result code the screen shows the message and closes. Otherwise the config
        // is normalised, for example count 0 becomes 1, duration 900 becomes 600 and duration 1
        // becomes 2.
        AppService.getInstance().getRewardQustionConfigAsync(questionId, new AsyncCallbackWrapper<ApiDataResult<QuestionAnswerConfig>>() {
            @Override
            public void onComplete(ApiDataResult<QuestionAnswerConfig> result) {
                if (result.resultCode != 0) {
                    Toast.makeText(NewAskAnswerEdit2Activity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    mAnswerCfg = result.data;
                    if (mAnswerCfg.count < 1) {
                        // 默认为1
                        mAnswerCfg.count = 1;
                    }
                    if (mAnswerCfg.duration > RECORD_MAX_DURATION) {
                        mAnswerCfg.duration = RECORD_MAX_DURATION;
                    } else if (mAnswerCfg.duration < RECORD_MIN_DURATION) {
                        mAnswerCfg.duration = RECORD_MIN_DURATION;
                    }
                    // Resets the countdown shown in the popup to the normalised cap.
                    remainDuration = mAnswerCfg.duration;
                    // The touch listener is cleared before setClick runs again. Otherwise a switch
                    // to tap mode would leave the old press-and-hold listener consuming every
                    // touch, so the click listener would never fire.
                    mRecordBtn.setOnTouchListener(null);
                    setClick();
                }
                super.onComplete(result);
            }
        });

        // On success the question is stored and UIHandler is asked to fill the header; when data
        // is null the header stays empty.
        AppService.getInstance().getQuestionDetailsAsync(questionId, new AsyncCallbackWrapper<ApiDataResult<Question>>() {
            @Override
            public void onComplete(ApiDataResult<Question> result) {
                if (result.resultCode != 0) {
                    Toast.makeText(NewAskAnswerEdit2Activity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                    finish();
                } else if (result.data != null) {
                    mQuestion = result.data;
                    mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_UI);
                }
                super.onComplete(result);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sends the local broadcast handled by the PlayReceiver registered in startReceiver.
        stopPlayer();
    }

    @Override
    protected void onDestroy() {
        // Deletes every listed clip file so unsent recordings do not outlive the screen; this runs
        // before the receiver is unregistered.
        deleteAllAudioFile();
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(playReceiver);
        super.onDestroy();
    }

    private void getInfo() {
        // A scheme launch carries a CommandArgument, which takes precedence; otherwise the plain
        // long extra from start is used, and 0 is the fallback.
        CommandArgument commandArgument = (CommandArgument) this.getIntent().getSerializableExtra("command_argument");
        if (commandArgument != null) {
            questionId = commandArgument.getArg(Q_ID, 0).longValue();
        } else {
            questionId = this.getIntent().getLongExtra(Q_ID, 0);
        }
    }

    private void initTitle() {
        titleString = getResourceString(R.string.ask_expert_answer_title);
        mTitle = (TitleView) findViewById(R.id.mTitleBar);

        View title = getLayoutInflater().inflate(R.layout.activity_ask_anscom_detial_title_layout, null);

        anscom_title_text = (TextView) title.findViewById(R.id.anscom_title_text);
        anscom_title_text.setText(titleString);
        anscom_title_text.setTextColor(this.getResources().getColor(R.color.srs_text));

        anscom_title_arrow = (TextView) title.findViewById(R.id.anscom_title_arrow);
        anscom_title_arrow.setTextColor(this.getResources().getColor(R.color.srs_text));

        mTitle.setTitle(titleString);

        // The left button finishes the screen. The right, send button starts greyed with no
        // listener until changeTitleRight enables it.
        mTitle.setLeftButtonAsFinish(this);
        mTitle.setRightButtonTextSize(25);
        mTitle.setRightButtonText(getString(R.string.send_back_right));
        mTitle.setLeftButtonText(getString(R.string.send_back_left));

        mTitle.changeRightButtonTextColor(getResources().getColor(R.color.white3));
        mTitle.setFixRightButtonPadingTop();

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
     * The mode comes from recordClickOrTouch. For example, a duration of 120 gives tap-to-toggle,
     * while a duration of 60 gives press-and-hold.
     */
    private void setClick() {
        if (recordClickOrTouch()) {
            mRecordBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Once the clip count limit is reached, a tap only redraws the button in its
                    // recorded look and records nothing.
                    if (recordLimited()) {
                        changeRecordBtnState(RECORD_STATE_RECORDED);
                        return;
                    }
                    // Each tap toggles: from idle or recorded it starts a recording, and while
                    // recording it stops.
                    if (mRecordState == RECORD_STATE_UNRECORD ||
                            mRecordState == RECORD_STATE_RECORDED) {
                        mRecordState = RECORD_STATE_RECORDING;
                        changeRecordBtnState(RECORD_STATE_RECORDING);
                        startRecord();
                    } else if (mRecordState == RECORD_STATE_RECORDING) {
                        // The state stays RECORDING on purpose; onComplete then treats the clip as
                        // accepted rather than cancelled and sets RECORDED itself.
                        mRecordState = RECORD_STATE_RECORDING;
                        changeRecordBtnState(RECORD_STATE_RECORDED);
                        // Passing false makes recordRealStop also call stopRecord on the recorder.
                        recordRealStop(false);
                    }
                }
            });
        } else {
            mRecordBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Asks the list's ancestors not to intercept, so a hold or drag on the button
                    // is not taken over by scrolling.
                    if (mVoiceList != null) {
                        mVoiceList.requestDisallowInterceptTouchEvent(true);
                    }

                    switch (action) {
                        // startRecord may drop the state back to UNRECORD when permission is
                        // missing or no file could be created.
                        case MotionEvent.ACTION_DOWN:
                            mRecordState = RECORD_STATE_RECORDING;
                            changeRecordBtnState(RECORD_STATE_RECORDING);
                            startRecord();
                            break;
                        case MotionEvent.ACTION_UP:
                            changeRecordBtnState(RECORD_STATE_RECORDED);
                            recordRealStop(false);
                            // With no pending file there is nothing left to finish, so the logical
                            // state returns to idle.
                            if (mAudioFile == null) {
                                mRecordState = RECORD_STATE_UNRECORD;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // The popups are rebuilt only on a change between cancel and
                            // recording, and the non-forced button update skips redraws when the
                            // look is unchanged. A state of CANCEL makes onComplete delete the
                            // clip.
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
                                updateVoiceDuration();
                            }
                            break;
                    }
                    // Consuming every event means the button's click listener never fires while
                    // this mode is active.
                    return true;
                }
            });
        }

        // A forced redraw, so the button matches the mode just chosen even if its state value has
        // not changed.
        changeRecordBtnState(RECORD_STATE_UNRECORD);
    }

    private void fixEditHeight() {
        int editHeight = ansedit_body.getMeasuredHeight();
        int titleHeight = mTitle.getMeasuredHeight();
    }

    /**
     * With content, the send button gets the normal text colour and a listener that calls
     * send2Web; without content it is greyed and inert.
     */
    private void changeTitleRight(boolean hasContent) {
        if (hasContent) {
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
     * On each ACTION_DOWN, the soft keyboard is hidden when SoftInputMethodUtil reports the touch
     * should hide it for the focused view; the event is then passed on as usual.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (SoftInputMethodUtil.isHideInput(view, ev)) {
                SoftInputMethodUtil.HideSoftInput(view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void checkHasContent() {
        boolean hasCotnent = false;
        {
            if (ansedit_edit.getText().toString().trim().length() != 0) {
                hasCotnent = true;
            }
        }
        {
            if (mVoiceAdapter == null) {
                // nothing
            } else {
                boolean hasVoice = mVoiceAdapter.getCount() > 0;
                hasCotnent = hasCotnent || hasVoice;
            }
        }
        changeTitleRight(hasCotnent);
    }

    /**
     * The answer body comes from the uploaded clip URLs, so the text content is empty and the
     * reply uid is 0.
     */
    private void send2Web() {
        answerQuestionWithType(this.questionId, "", 0);
    }

    private void answerQuestionWithType(final long qid, final String content, final long replyUid) {
        // Uploads the file of every listed clip. Empty URLs are skipped and the rest are joined;
        // for example, results "a", "" and "b" give "a|b", posted with answer type 1. When there
        // is no URL at all, or the code is non-zero, a failure toast is shown.
        AppService.getInstance().uploadAttachAsync(mVoiceAdapter.getAllFiles(), new IAsyncCallback<ApiDataResult<UploadAttachResult[]>>() {
            @Override
            public void onError(ErrorInfo error) {
                Toast.makeText(NewAskAnswerEdit2Activity.this, "发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(ApiDataResult<UploadAttachResult[]> result) {
                if (result.resultCode == 0) {
                    List<String> content = new ArrayList<>();
                    for (UploadAttachResult ret : result.data) {
                        if (!TextUtils.isEmpty(ret.url)) {
                            content.add(ret.url);
                        }
                    }
                    if (content.size() > 0) {
                        // Local files are deleted only after the answer is accepted. On any failure
                        // they stay so the user can send again.
                        answerQuestion(qid, 1, TextUtils.join("|", content), replyUid);
                        return;
                    }
                }
                Toast.makeText(NewAskAnswerEdit2Activity.this, "发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 回答问题
     */
    private void answerQuestion(final long qid, final int answerType, final String content, final long replyUid) {
        // On success the clip files are deleted, then the screen closes with RESULT_OK. When the
        // result carries a task award, a NoviceTaskDialog is shown first, and either of its
        // buttons finishes the same way.
        AppService.getInstance().answerQuestionAsync(qid, answerType, content, replyUid, new AsyncCallbackWrapper<ApiDataResult<NoviceTaskBase>>() {
            public void onComplete(ApiDataResult<NoviceTaskBase> result) {
                if (result != null && result.resultCode == 0) {
                    deleteAllAudioFile();
                    if (result.data == null || result.data.userTaskAward == null) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        NoviceTaskDialog noviceTaskDialog = new NoviceTaskDialog(NewAskAnswerEdit2Activity.this, result.data.userTaskAward);
                        noviceTaskDialog.setClickListenter(new NoviceTaskDialog.OnButtonClickListenter() {
                            @Override
                            public void cancel() {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }

                            @Override
                            public void confirm() {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        });
                        noviceTaskDialog.show();
                    }
                } else {
                    Toast.makeText(NewAskAnswerEdit2Activity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                }
            }

            public void onError(ErrorInfo error) {
                // Network errors keep the files and the screen, so the user can retry sending.
                Toast.makeText(NewAskAnswerEdit2Activity.this, getString(R.string.activity_ask_comments_reply_network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * True only for this screen's request code combined with RESULT_OK.
     */
    public static boolean checkNeedFlushResult(int requestCode, int resultCode) {
        if (requestCode == NewAskAnswerEdit2Activity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Redraws only when the state changes unless force is set; the one-argument overload always
     * forces. For CANCEL no branch matches, so only mRecordBtnState changes and the button keeps
     * its recording look.
     */
    private void changeRecordBtnState(int state, boolean force) {
        if (mRecordBtnState != state || force) {
            boolean isClick = this.recordClickOrTouch();
            mRecordBtnState = state;
            switch (state) {
                case RECORD_STATE_UNRECORD:
                case RECORD_STATE_RECORDED:
                    if (isClick) {
                        mRecordBtn.setBackgroundResource(R.drawable.answer_record_btn);
                        mRecordBtn.setText(R.string.ask_start_record);
                    } else {
                        mRecordBtn.setBackgroundResource(R.drawable.btn_recorder_normal);
                        mRecordBtn.setText(R.string.chat_click);
                    }
                    // Grey text signals that the clip count limit has been reached.
                    if (recordLimited()) {
                        mRecordBtn.setTextColor(getResources().getColor(R.color.white3));
                    } else {
                        mRecordBtn.setTextColor(getResources().getColor(R.color.srs_text));
                    }
                    break;
                case RECORD_STATE_RECORDING:
                    if (isClick) {
                        mRecordBtn.setBackgroundResource(R.drawable.answer_record_btn);
                        mRecordBtn.setTextColor(getResources().getColor(R.color.srs_text));
                        mRecordBtn.setText(R.string.ask_end_record);
                    } else {
                        mRecordBtn.setBackgroundResource(R.drawable.btn_recording);
                        mRecordBtn.setText(R.string.chat_voice_finish);
                    }
                    break;
            }
        }
    }

    private void changeRecordBtnState(int state) {
        changeRecordBtnState(state, true);
    }

    /**
     * True means tap-to-toggle. It is read after the clamp, so only configured caps above 60
     * seconds give it.
     */
    private boolean recordClickOrTouch() {
        return mAnswerCfg.duration > 60;
    }

    /**
     * True once the list holds as many clips as the config allows; for example, count 3 with 3
     * clips gives true. It is false while the adapter is not yet built.
     */
    private boolean recordLimited() {
        if (mVoiceAdapter != null && mAnswerCfg.count <= mVoiceAdapter.getCount()) {
            return true;
        }
        return false;
    }

    private void startRecord() {
        // Without permission it requests RECORD_AUDIO and resets to idle, so recording starts only
        // on a later press once permission is granted.
        if (ContextCompat.checkSelfPermission(NewAskAnswerEdit2Activity.this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    0);
            mRecordState = RECORD_STATE_UNRECORD;
            changeRecordBtnState(RECORD_STATE_UNRECORD);
        } else {
            // While recording, the back button is greyed and inert; recordRealStop restores it,
            // and onBackPressed also ignores back in this state.
            mTitle.changeLeftButtonTextColor(getResources().getColor(R.color.white3));
            mTitle.setLeftButtonOnClickListener(null);

            LoginUser user = AppService.getInstance().getCurrentUser();
            mAudioFile = LocalStorageHelper.createChatAudioFile(user.uid);
            // When no file could be created the attempt is abandoned, and recordRealStop(true)
            // restores the UI without touching the recorder.
            if (mAudioFile == null) {
                Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
                mRecordState = RECORD_STATE_UNRECORD;
                changeRecordBtnState(RECORD_STATE_UNRECORD);
                recordRealStop(true);
            } else {
                // The configured cap is passed to the recorder as the longest allowed clip.
                mAmrRecorder.startRecord(mAudioFile.getPath(), mAnswerCfg.duration);
                mAmrRecorder.setRecorderListener(new AmrRecorder.RecorderListener() {
                    @Override
                    public void onStart() {
                        // Restarts the countdown, shows the recording popup and keeps the screen
                        // on until onComplete or onError clears the flag.
                        remainDuration = mAnswerCfg.duration;
                        showRecordingPopup();
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }

                    @Override
                    public void onVolumeChanged(double volume) {
                        // Maps the reported volume to levels 1 to 7. For example, 18.5 is at least
                        // 18.4 but below 18.7, so it gives level 5, which shows drawable "v5".
                        int level;
                        Log.i("AmrRecorder", "分贝：" + volume);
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
                        // For example, a cap of 120 with 45 seconds elapsed leaves 75, which is
                        // shown as 1 minute. The label is only updated while recording, so the
                        // cancel popup's text is not overwritten.
                        remainDuration = mAnswerCfg.duration - duration;
                        if (mRecordState == RECORD_STATE_RECORDING) {
                            updateVoiceDuration();
                        }
                    }

                    @Override
                    public void onComplete(int duration) {
                        // recordRealStop(true) hides the popup and restores the back button; the
                        // recorder has already stopped by itself.
                        recordRealStop(true);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                        // A clip of 2 seconds or less that was not cancelled is deleted, and the
                        // too-short popup is shown; one second later mHandler hides it through
                        // syncDeleteAudioView.
                        if (duration <= RECORD_MIN_DURATION && mRecordState != RECORD_STATE_CANCEL) {
                            mRecordState = RECORD_STATE_UNRECORD;
                            changeRecordBtnState(RECORD_STATE_UNRECORD);
                            deleteCurrentAudioFile();
                            showTooShortPopup();
                            mHandler.sendEmptyMessageDelayed(0, 1000);
                        } else {
                            changeRecordBtnState(RECORD_STATE_RECORDED);
                            // A cancelled clip is deleted. Otherwise the file is handed to a new
                            // VoiceItem and the send button is enabled.
                            if (mRecordState == RECORD_STATE_CANCEL) {
                                deleteCurrentAudioFile();
                            } else {
                                addVoiceItem(mAudioFile, duration);
                                changeTitleRight(true);
                                recordRealStop(true);
                                changeRecordBtnState(RECORD_STATE_RECORDED);
                            }
                            // Clearing mAudioFile hands ownership of the file to the VoiceItem, so
                            // deleteCurrentAudioFile cannot remove an accepted clip.
                            mRecordState = RECORD_STATE_RECORDED;
                            mAudioFile = null;
                        }
                    }

                    @Override
                    public void onError(String errorText) {
                        // On error the popup is hidden, the back button is restored and the record
                        // state is reset.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        mVoice_layout.setVisibility(View.GONE);
                        mRecordState = RECORD_STATE_UNRECORD;
                        changeRecordBtnState(RECORD_STATE_UNRECORD);
                        deleteCurrentAudioFile();
                        recordRealStop(true);
                    }
                });
            }
        }

    }

    /**
     * Adding through the adapter appends to mVoiceData and refreshes the list.
     */
    private void addVoiceItem(File path, int duration) {
        VoiceItem item = new VoiceItem();
        item.authorIcon = AppService.getInstance().getCurrentUser().icon;
        item.mAudioPath = path;
        item.mAudioDuration = duration;
        mVoiceAdapter.add(item);
    }

    /**
     * Hides the popup, syncs the send button with the clip count, restores the back button, and
     * disables the record button once the limit is reached. isAuto is true when the recorder has
     * already stopped by itself, so stopRecord is not called again.
     */
    private void recordRealStop(boolean isAuto) {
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
        if (!isAuto) {
            mAmrRecorder.stopRecord();
        }
    }

    /**
     * Used after a clip is deleted and after the too-short popup times out, to bring the popup,
     * title and record button in line with the list.
     */
    private void syncDeleteAudioView() {
        recordRealStop(true);
        changeTitleRight(mVoiceAdapter.getCount() > 0);
    }

    /**
     * 开始录音
     */
    private void showRecordingPopup() {
        mVoice_layout.setVisibility(View.VISIBLE);
        mIcon.setVisibility(View.VISIBLE);
        mVoice.setVisibility(View.VISIBLE);
        mLabel.setVisibility(View.VISIBLE);

        mIcon.setImageResource(R.drawable.recorder);
        // Fills the label with the remaining time; mLabel's background is cleared in case the
        // cancel look set one.
        updateVoiceDuration();
        mLabel.setBackgroundDrawable(null);
    }

    /**
     * 想要取消录音
     */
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
     * 更新声音的级别
     *
     * @param level
     */
    public void updateVoiceLevel(int level) {
        // Looks up the drawable by name, "v" plus the level, so levels 1 to 7 need drawables v1 to
        // v7. getIdentifier returns 0 when no such name exists.
        int resId = getResources().getIdentifier("v" + level, "drawable", getPackageName());
        mVoice.setImageResource(resId);
    }

    /**
     * 录音时间太短
     */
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
     * Shows whole minutes from 60 seconds up, otherwise seconds. For example, 125 is shown as 2
     * through the minute string, and 45 is shown as 45 through the second string.
     */
    private void updateVoiceDuration() {
        if (remainDuration >= 60) {
            mLabel.setText(getString(R.string.ask_recording_duration_min, remainDuration / 60));
        } else {
            mLabel.setText(getString(R.string.ask_recording_duration_sec, remainDuration % 60));
        }
    }

    /**
     * Every message triggers syncDeleteAudioView; onComplete posts one with a one-second delay to
     * end the too-short popup.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            syncDeleteAudioView();
        }

    };

    private void deleteAllAudioFile() {
        mVoiceAdapter.deleteAllAudioFile();
    }

    /**
     * Delete failures are ignored, and the field is cleared either way so later calls do nothing.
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
     * Listens on the local broadcast manager for the same action that stopPlayer sends.
     */
    private void startReceiver() {
        playReceiver = new MediaPlayerUtil.PlayReceiver();

        IntentFilter playFilter = new IntentFilter();
        playFilter.addAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(playReceiver, playFilter);
    }

    private void stopPlayer() {
        Intent i = new Intent();
        i.setAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");

        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(i);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a recording is in progress, so a recording is never abandoned
        // without passing through onComplete.
        if (mRecordState != RECORD_STATE_RECORDING) {
            super.onBackPressed();
        }
    }

    /**
     * Fills the question header with the sender's avatar, name, relative creation time and title.
     * It is guarded by mQuestion so that an early message is harmless.
     */
    class UIHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_UPDATE_UI:
                    if (mQuestion != null) {
                        ImageManager.displayImage(AttachHelper.getMmlogoUrl(mQuestion.sender.icon),
                                qAuthorIcon, R.drawable.default_avatar, R.drawable.default_avatar);
                        qAuthorName.setText(mQuestion.sender.userName);
                        qCreateTime.setText(Convert.getDiffTime(mQuestion.time));
                        qContent.setText(mQuestion.title);
                    }
                    break;
            }
        }
    }

    private void showSIM() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) ansedit_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(ansedit_edit, 0);
            }
        }, 500);
    }

    private void hideSIM() {
        // 隐藏输入法
        InputMethodManager imm =
                (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ansedit_edit.getWindowToken(), 0);
    }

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
     * Horizontally any point outside the button cancels; vertically 50 px of slack applies. For
     * example, with a height of 100, y = -60 and y = 151 cancel, while y = 140 does not.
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
     * Each row's view is built fresh and bound to its VoiceItem, so an item's view fields always
     * point at the row most recently drawn.
     */
    public class VoiceAdapter extends ArrayAdapter<VoiceItem> {
        public List<VoiceItem> voiceObjects;
        public Activity activity;
        private int resourceId;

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
            LayoutInflater inflater = LayoutInflater.from(getContext());

            // The view is not recycled. Rebinding attaches a new OnVoiceClickListener, so that
            // row's play toggle starts again from not-playing.
            View view = inflater.inflate(resourceId, null);
            item.setView(view);
            item.setClick();
            return view;
        }

        /**
         * Deletes the file of every item but keeps the items in the list.
         */
        public void deleteAllAudioFile() {
            for (VoiceItem item : voiceObjects) {
                item.deleteAudioFile();
            }
        }

        /**
         * Returns one File per item in list order, which is the order the clips are uploaded.
         */
        public List<File> getAllFiles() {
            List<File> files = new ArrayList<>(1);
            for (VoiceItem item : voiceObjects) {
                files.add(item.mAudioPath);
            }
            return files;
        }
    }

    /**
     * Holds one recorded clip, its file and its length in seconds, along with the views of the row
     * that currently shows it.
     */
    public class VoiceItem {
        String authorIcon;

        File mAudioPath;
        int mAudioDuration;
        private RelativeLayout mAudioPreviewLayout;
        private RoundImageView mHeaderView;
        private ImageView mAudioView;
        private ImageView mAudioIconView;
        private TextView mAudioDurationTv;
        private ImageView mAudioDeleteView;


        public void setView(View view) {
            mAudioPreviewLayout = (RelativeLayout) view.findViewById(R.id.voice_preview_layout);
            mHeaderView = (RoundImageView) view.findViewById(R.id.author_headset);
            mAudioView = (ImageView) view.findViewById(R.id.voice_answer);
            mAudioIconView = (ImageView) view.findViewById(R.id.voice_answer_icon);
            mAudioDurationTv = (TextView) view.findViewById(R.id.voice_answer_time);
            mAudioDeleteView = (ImageView) view.findViewById(R.id.voice_delete);

            // The row avatar is always the current user's icon, loaded through AttachHelper with
            // the default avatar as placeholder and on error.
            ImageManager.displayImage(AttachHelper.getMmlogoUrl(
                    AppService.getInstance().getCurrentUser().icon), mHeaderView,
                    R.drawable.default_avatar, R.drawable.default_avatar);
            showAudioPreviewLayout();
            stopAnim();
        }

        public void setClick() {
            mAudioView.setOnClickListener(new OnVoiceClickListener());

            mAudioDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IPhoneStyleDialog dialog = new IPhoneStyleDialog(
                            NewAskAnswerEdit2Activity.this,
                            null,
                            getString(R.string.ask_audio_delete),
                            getString(R.string.novice_cancel),
                            getString(R.string.circle_delete));

                    dialog.setListener(null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
         * Clips of up to 30 seconds get a width of 220. Each second beyond that adds px2dip(3.0F),
         * capped at 700, or at 470 on screens narrower than 800.
         */
        private void showAudioPreviewLayout() {
            mAudioPreviewLayout.setVisibility(View.VISIBLE);
            mAudioDurationTv.setText(genDurationString(mAudioDuration));
            ViewGroup.LayoutParams params = mAudioView.getLayoutParams();
            int maxWidth = 700;
            if (ScreenUtil.getScreenWidth(NewAskAnswerEdit2Activity.this) < 800) {
                maxWidth = 470;
            }

            int view_width = maxWidth;

            if (mAudioDuration <= 30) {
                view_width = 220;
            } else if (mAudioDuration > 30) {
                view_width = 220 + UnitUtil.px2dip(3.0F) * (mAudioDuration - 30);
                if (view_width > maxWidth) {
                    view_width = maxWidth;
                }
            }

            params.width = view_width;
            mAudioView.setLayoutParams(params);
        }

        /**
         * Swaps in the frame animation as the icon's background and starts it; stopAnim puts back
         * the static icon, which also ends the animation.
         */
        private void startAnim() {
            mAudioIconView.setBackgroundResource(R.drawable.play_expert_anim);
            AnimationDrawable anim = (AnimationDrawable) mAudioIconView.getBackground();
            anim.start();
        }

        private void stopAnim() {
            mAudioIconView.setBackgroundResource(R.drawable.expert_voice_answer_icon_3);
        }

        /**
         * Formats seconds as minutes and seconds. For example, 75 gives 1'15", 60 gives 1' with
         * the zero seconds dropped, 5 gives 5", and 0 gives 0".
         */
        private String genDurationString(long _duration) {
            long d = _duration;
            long min = d / 60;
            long sec = d % 60;

            String time = "";
            if (min != 0) {
                time += min + "'";
            }
            if (sec != 0 || min == 0) {
                time += sec + "\"";
            }
            return time;
        }

        /**
         * One instance per bound row; isPlaying only tracks this row's own play and stop taps and
         * finish callbacks.
         */
        public class OnVoiceClickListener implements View.OnClickListener, MediaPlayerUtil.IPlayerListener {
            private boolean isPlaying = false;
            private MediaPlayerUtil mPlayer = MediaPlayerUtil.getInstance();

            private void play() {
                isPlaying = true;
                // Passes this listener for progress and finish callbacks, along with the clip
                // length.
                mPlayer.play(mAudioPath.getPath(), OnVoiceClickListener.this, mAudioDuration);
                startAnim();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            @Override
            public void onClick(View view) {
                // Taps that DeviceHelper judges too quick are dropped, so a double tap cannot
                // start and stop at once.
                if (DeviceHelper.isFastDoubleClick()) {
                    return;
                } else {
                    if (isPlaying) {
                        isPlaying = false;
                        mPlayer.stop();
                        stopAnim();
                    } else {
                        // An item whose file was deleted has no path and a duration of 0, so it
                        // cannot be played.
                        if (mAudioPath == null || mAudioDuration == 0) {
                            return;
                        }
                        play();
                    }
                }
            }

            @Override
            public void change(long location) {
                // The location is in milliseconds and is shown as whole elapsed seconds; for
                // example, 12500 becomes 12".
                mAudioDurationTv.setText(genDurationString(location / 1000));
            }

            @Override
            public void onPause(MediaPlayer mp) {
            }

            @Override
            public void error() {
                Toast.makeText(NewAskAnswerEdit2Activity.this, "playError", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished(MediaPlayer mp) {
                // Restores the full length label, the static icon and normal screen timeout once
                // playback ends.
                isPlaying = false;
                mAudioDurationTv.setText(genDurationString(mAudioDuration));
                stopAnim();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

        }
    }
}
