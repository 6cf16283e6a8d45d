/*
 * Screen where a user writes an answer to a question in a rich HTML editor, can add images, a
 * video or a voice recording, and can mark the answer anonymous. The question id arrives in the
 * launch intent from start, and the editor's HTML, the anonymous flag and mAnswerSent are the
 * state shared by sending, draft saving and restoring. Toolbar clicks go through permission
 * requests whose granted codes open an image picker, the video camera or the record panel. The
 * returned media is uploaded and inserted by the editor, with a loading dialog shown until each
 * upload's onFinal. A successful send finishes with RESULT_OK, and leaving without sending saves a
 * draft from onDestroy.
 */
package com.ixrorex.shouxiner.module.ask.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.activity.CameraActivity;
import com.ixrorex.shouxiner.activity.sendTopic.ImageSelectActivity;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.api.UploadAttachResult;
import com.ixrorex.shouxiner.model.ImageItem;
import com.ixrorex.shouxiner.model.NoviceTaskBase;
import com.ixrorex.shouxiner.module.ask.api.AskService;
import com.ixrorex.shouxiner.module.ask.model.AnswerDraft;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.JavaUtil;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;
import com.ixrorex.shouxiner.util.PermissionUtil;
import com.ixrorex.shouxiner.util.SoftInputMethodUtil;
import com.ixrorex.shouxiner.util.ViewUtil;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.NoviceTaskDialog;
import com.ixrorex.shouxiner.view.RichEditorView;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.view.VoiceRecordButtonView;
import com.ixrorex.shouxiner.view.VoiceRecordingView;
import com.ixrorex.shouxiner.webview.IWebViewClientCallback;

import io.vov.vitamio.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 回答问题页面
 */

public class SendAnswerActivity extends ActivityBase implements PermissionUtil.PermissionGrant {

    /**
     * Intent extra keys that start writes and getInfo reads back; the two must stay in step.
     */
    private static final String Q_ID = "q";
    private static final String TITLE = "t";
    /**
     * Request code that start passes when launching this screen; checkNeedFlushResult compares
     * against it.
     */
    private static final int REQUEST_CODE = 1;

    @BindView(R.id.newanswer_TitleBar)
    TitleView mMTitleBar;
    @BindView(R.id.newanswer_toolbar_insert_image)
    IcomoonTextView mNewanswerToolbarInsertImage;
    @BindView(R.id.newanswer_toolbar_insert_video)
    IcomoonTextView mNewanswerToolbarInsertVideo;
    @BindView(R.id.newanswer_toolbar_insert_audio)
    IcomoonTextView mNewanswerToolbarInsertAudio;
    @BindView(R.id.newanswer_toolbar_settings)
    IcomoonTextView mNewanswerToolbarSettings;
    @BindView(R.id.newanswer_toolbar_save)
    IcomoonTextView mNewanswerToolbarSave;
    @BindView(R.id.newanswer_toolbar)
    HorizontalScrollView mNewanswerToolbar;
    @BindView(R.id.ansedit_edit)
    RichEditorView mAnseditEdit;
    @BindView(R.id.newanswer_record_btn)
    VoiceRecordButtonView mNewanswerRecordBtn;
    @BindView(R.id.newanswer_record_layout)
    RelativeLayout mNewanswerRecordLayout;
    @BindView(R.id.newanswer_voice_record)
    VoiceRecordingView mNewanswerVoiceRecord;
    @BindView(R.id.newanswer_setting_anonymous)
    ToggleButton mNewanswerSettingAnonymous;
    @BindView(R.id.newanswer_setting_anonymous_layout)
    LinearLayout mNewanswerSettingAnonymousLayout;
    @BindView(R.id.newanswer_setting_layout)
    RelativeLayout mNewanswerSettingLayout;
    @BindView(R.id.ansedit_body)
    RelativeLayout mAnseditBody;

    private static final int RECORD_STATE_RECORDING = 1;
    private static final int RECORD_STATE_RECORDED = 2;
    private static final int RECORD_STATE_UNRECORD = 0;
    private static final int RECORD_MAX_DURATION = 600;

    /**
     * Used as the request code when opening the image picker and matched again in
     * onActivityResult's switch.
     */
    public static final int RESULT_CODE_SELECTED_IMAGE = 103;

    /**
     * Passed to the video camera and matched in onActivityResult to route the result to
     * takedVideo.
     */
    public static final int RESULT_CODE_RECORD_VIDEO = 104;

    //发送广播携带参数，表示广播的action
    public static final String BROADCAST_ACTION_ANSWER_CREATE = "com.ixrorex.shouxiner.SendAnswer.create";
    //答案创建后发送广播携带参数，标识当前答者的身份
    public static final String BROADCAST_ARG_ANSWER_USERTYPE = "identity";

    /**
     * Read once from the intent, 0 when the extra is absent, and sent with every draft save and
     * answer.
     */
    private long questionId;
    private String titleString;
    /**
     * Mirrors the anonymous toggle; it is updated on toggle clicks and when a draft is bound.
     */
    private boolean mSettingAnonymous;
    /**
     * Set only after the server accepts the answer, so that onDestroy skips saving a draft.
     */
    private boolean mAnswerSent;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.e("SendAnswerActivity.........");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_create_layout);
        ButterKnife.bind(this);
        // getInfo has to run before any send or draft save, since both read questionId.
        getInfo();
        initTitle();
        setClick();

        //final局部变量，便于下面匿名内部类访问
        final String content;
        // On recreation the HTML comes from onSaveInstanceState; on first launch a 'content' extra
        // is read, or an empty string when there is no intent.
        if (savedInstanceState != null) {
            content = savedInstanceState.getString(SAVE_STATE_CONTENT);
        } else {
            Intent intent = getIntent();
            if (intent != null)
                content = intent.getStringExtra("content");
            else
                content = "";
        }
        Log.e("Sahara--onCreate--" + content);
        mAnseditEdit.setWebViewClientCallback(new IWebViewClientCallback() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e("Sahara--setWebViewClientCallback-onReceivedError--");
            }

            @Override
            public void onLoadResource(WebView view, String url) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("Sahara--onPageFinished--" + mAnseditEdit.getHtml() + "|--" + content);
                // Restored HTML is applied here, after the editor's page has finished loading; a
                // first launch leaves the editor to the draft request.
                if (savedInstanceState != null) {
                    mAnseditEdit.setHtml(content);
                }

                // Font size, colour and placeholder are set again on every page finish.
                mAnseditEdit.setFontSize(getResources().getDimensionPixelSize(R.dimen.textsize_title));
                mAnseditEdit.setEditorFontColor(getResources().getColor(R.color.srs_text));
                mAnseditEdit.setPlaceholder(getString(R.string.newmsg_edit_hint1));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        // The screen starts with the insert buttons clickable, none of them selected, and the
        // settings panel hidden.
        showToolbarBtn(null, true);
        mNewanswerSettingLayout.setVisibility(View.GONE);
        // A view holds one click listener, so this replaces the one bound for this layout by
        // ButterKnife.bind; both only hide the panel.
        mNewanswerSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNewanswerSettingLayout.setVisibility(View.GONE);
            }
        });

        // When the editor loses focus, the insert buttons become non-clickable and lose any
        // selection; regaining focus makes them clickable again.
        mAnseditEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                showToolbarBtn(null, b);
            }
        });
        // Each text change rechecks whether the send button should be enabled.
        mAnseditEdit.setOnTextChangeListener(new RichEditorView.OnTextChangeListener() {
            @Override
            public void onTextChange(String s) {
                checkHasContent();
            }
        });
        showSIM();
        startReceiver();
        // The draft arrives asynchronously and, when it is non-null, overwrites the editor HTML
        // and the anonymous flag.
        getDraftAPI();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sends the play receiver's action each time the screen stops.
        stopPlayer();
    }

    @Override
    protected void onDestroy() {
        //关闭语音监听器
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(playReceiver);
        //保存草稿
        if (!mAnswerSent)
            saveDraftAPI();

        // clean runs after saveDraftAPI because the draft is read from the editor's HTML.
        mAnseditEdit.clean();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads when the activity is recreated.
        outState.putString(SAVE_STATE_CONTENT, mAnseditEdit.getHtml());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtil calls back onPermissionGranted with the same request code once access is
        // granted.
        PermissionUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Code 998 opens the image picker, 999 the video camera and 3 the record panel; these must
        // match the codes that the click handlers pass to requestPermission.
        switch (requestCode) {
            case 998:
                showToolbarBtn(mNewanswerToolbarInsertImage);
                Intent intent = new Intent(this, ImageSelectActivity.class);
                // Picker limits: up to 3 images, each at most 10 * 1024 * 1024 = 10485760 bytes;
                // the image button stays selected until onActivityResult resets the toolbar.
                intent.putExtra("select_size", 0);
                intent.putExtra("max_count", 3);
                intent.putExtra("max_file_size", 10 * 1024 * 1024);
                startActivityForResult(intent, RESULT_CODE_SELECTED_IMAGE);
                break;
            case 999:
                CameraActivity.startOnlyVideo(this, RESULT_CODE_RECORD_VIDEO);
                break;
            case 3:
                // Selecting the audio button is what later tells the audio handler that the record
                // panel is open.
                showToolbarBtn(mNewanswerToolbarInsertAudio);
                showRecordBtn(true);
                break;
        }
    }

    /**
     * Showing only slides the panel in; hiding also clears every toolbar selection, including the
     * audio button's, so the next audio tap requests permission again.
     */
    private void showRecordBtn(boolean b) {
        if (b) {
            mNewanswerRecordLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom));
            mNewanswerRecordLayout.setVisibility(View.VISIBLE);
        } else {
            mNewanswerRecordLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom));
            mNewanswerRecordLayout.setVisibility(View.GONE);
            showToolbarBtn(null);
        }
    }

    /**
     * 显示状态，在已有状态上进行设定
     */
    private void showToolbarBtn(IcomoonTextView bt, boolean clickable) {
        // Example: showToolbarBtn(mNewanswerToolbarInsertImage, true) makes all three insert
        // buttons clickable and selects only the image button, while passing null clears all three
        // selections; the settings and save buttons are never touched.
        mNewanswerToolbarInsertImage.setClickable(clickable);
        mNewanswerToolbarInsertVideo.setClickable(clickable);
        mNewanswerToolbarInsertAudio.setClickable(clickable);
        mNewanswerToolbarInsertImage.setSelected(bt != null && bt == mNewanswerToolbarInsertImage);
        mNewanswerToolbarInsertVideo.setSelected(bt != null && bt == mNewanswerToolbarInsertVideo);
        mNewanswerToolbarInsertAudio.setSelected(bt != null && bt == mNewanswerToolbarInsertAudio);
    }

    /**
     * 清除其他选中状态，重新设定状态
     */
    private void showToolbarBtn(IcomoonTextView bt) {
        // Always re-enables clicking, so it also undoes the non-clickable state left by a focus
        // loss.
        showToolbarBtn(bt, true);
    }

    private void getInfo() {
        questionId = getIntent().getLongExtra(Q_ID, 0);
        titleString = getIntent().getStringExtra(TITLE);
    }

    /**
     * 标题
     */
    private void initTitle() {
        mMTitleBar.setTitle(R.string.ask_expert_answer_title);
        mMTitleBar.setLeftButtonAsFinish(this);
        mMTitleBar.setRightButtonTextSize(25);
        mMTitleBar.setRightButtonText(getString(R.string.send_back_right));
        mMTitleBar.setLeftButtonText(getString(R.string.send_back_left));
        mMTitleBar.changeRightButtonTextColor(getResources().getColor(R.color.white3));
        mMTitleBar.setFixRightButtonPadingTop();
        // The send button starts grey and has no listener; changeTitleRight enables it once the
        // editor has content.
        mMTitleBar.setRightButtonOnClickListener(null);
    }

    private void setClick() {
        // Links the record button to the recording view, whose listener below receives the
        // recording's outcome.
        mNewanswerRecordBtn.setVoiceView(mNewanswerVoiceRecord);
        mNewanswerVoiceRecord.setRecorderListener(new VoiceRecordingView.OnRecordingListener() {
            @Override
            public void onStart() {
                //等待在录音状态，保证始终屏亮
                SendAnswerActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Log.e("Sahara--setRecorderListener--onStart--");
            }

            @Override
            public void onComplete(String audioPath, int duration) {

                //录音保存在audioPath中
                Log.e("Sahara--setRecorderListener--onComplete--" + audioPath + duration);
                // The keep-screen-on flag added in onStart is cleared on both completion and
                // error.
                SendAnswerActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                //插入语音链接
                if (audioPath != null) {
                    // Uploads the recording and inserts it into the editor; a null path inserts
                    // nothing.
                    insertAudio(audioPath);
                    Log.e("Sahara--setRecorderListener--onComplete--" + audioPath + duration);
                }
            }

            @Override
            public void onError(String errorInfo) {
                SendAnswerActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Log.e("Sahara--setRecorderListener--onError--");
            }
        });

    }

    /**
     * 改变标题右按钮的颜色和点击事件
     */
    private void changeTitleRight(boolean b) {
        // true gives the send button the active colour and the send listener; false greys it and
        // removes the listener, so taps do nothing.
        if (b) {
            mMTitleBar.changeRightButtonTextColor(getResources().getColor(R.color.srs_text));
            mMTitleBar.setRightButtonOnClickListener(mTitleRightBtnClickListener);
        } else {
            mMTitleBar.changeRightButtonTextColor(getResources().getColor(R.color.white3));
            mMTitleBar.setRightButtonOnClickListener(null);
        }
    }

    /**
     * Sends whatever HTML the editor holds at the moment of the tap.
     */
    private View.OnClickListener mTitleRightBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            send2Web();
        }
    };

    // 获取点击事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only the initial press is checked, and the event always goes on to super, so hiding the
        // keyboard never swallows the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (SoftInputMethodUtil.isHideInput(v, ev)) {
                SoftInputMethodUtil.HideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    private void getDraftAPI() {
        // Only a non-null draft is applied; an empty response leaves the editor as it was restored
        // or blank.
        AskService.getInstance().getAnswerDraftAsync(new AsyncCallbackWrapper<ApiDataResult<AnswerDraft>>() {

            @Override
            public void onComplete(ApiDataResult<AnswerDraft> result) {
                //草稿不为空
                if (result.data != null) {
                    bindViewAnswer(result.data);
                }
                super.onComplete(result);
            }
        });

    }

    private void saveDraftAPI() {
        String c = mAnseditEdit.getHtml();
        // Saves when the HTML is non-empty or the anonymous flag is set; for example, an empty
        // editor with anonymous off makes no request and shows no toast.
        if (c.length() > 0 || mSettingAnonymous)
            AskService.getInstance().saveAnswerDraftAsync(c, questionId, mSettingAnonymous, new AsyncCallbackWrapper<ApiResult>() {
                @Override
                public void onCompleteSuccess(ApiResult apiResult) {
                    // Every save reports success or failure in a toast, including the save started
                    // from onDestroy.
                    Toast.makeText(SendAnswerActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                    super.onCompleteSuccess(apiResult);
                }

                @Override
                public void onFinalError(int errorCode, String errorMessage) {
                    Toast.makeText(SendAnswerActivity.this, R.string.save_fail, Toast.LENGTH_LONG).show();
                    super.onFinalError(errorCode, errorMessage);
                }
            });
    }

    private void bindViewAnswer(AnswerDraft answerDraft) {
        // The draft replaces any HTML the editor already holds.
        mAnseditEdit.setHtml(answerDraft.content);
        // This sets the toggle's checked state and mSettingAnonymous together from the draft.
        mNewanswerSettingAnonymous.setChecked(mSettingAnonymous = answerDraft.isAnonymouse);
    }

    private void checkHasContent() {
        // The trimmed HTML decides: "  " trims to "" and keeps send disabled, while any markup
        // enables it.
        String c = mAnseditEdit.getHtml();
        c = c.trim();
        changeTitleRight(c.length() != 0);
    }

    @OnClick(R.id.newanswer_setting_layout)
    public void onViewClicked() {
        mNewanswerSettingLayout.setVisibility(View.GONE);
    }

    private void send2Web() {
        String s = mAnseditEdit.getHtml();
        // Sending uses the live anonymous flag and questionId, not the values from the draft.
        answerQuestion(questionId, s, mSettingAnonymous);
    }

    //答复
    private void answerQuestion(long id, String answer, boolean isAnonymous) {
        Log.e("Sahara--answerQuestion--" + id + answer + isAnonymous);
        AskService.getInstance().answerQuestionAsync(id, answer, isAnonymous, new AsyncCallbackWrapper<ApiDataResult<NoviceTaskBase>>() {
            @Override
            public void onComplete(ApiDataResult<NoviceTaskBase> result) {
                // resultCode 0 counts as success; any other code, or a null result, shows a toast
                // and keeps the screen open.
                if (result != null && result.resultCode == 0) {
                    //通过本地广播发送一个回答提问的广播
                    BroadcastUtil.sendLocalBroadcast(BROADCAST_ACTION_ANSWER_CREATE, BROADCAST_ARG_ANSWER_USERTYPE, 0);
                    // Set before finishing so that onDestroy does not save a draft of an answer
                    // already sent.
                    mAnswerSent = true;
                    // With a task award the screen finishes only after either dialog button is
                    // pressed; otherwise it finishes right away with RESULT_OK.
                    if (result.data != null && result.data.userTaskAward != null) {
                        //弹窗显示新手任务
                        NoviceTaskDialog dialog = new NoviceTaskDialog(SendAnswerActivity.this, result.data.userTaskAward);
                        dialog.setClickListenter(new NoviceTaskDialog.OnButtonClickListenter() {
                            @Override
                            public void cancel() {
                                SendAnswerActivity.this.setResult(RESULT_OK);
                                SendAnswerActivity.this.finish();
                            }

                            @Override
                            public void confirm() {
                                SendAnswerActivity.this.setResult(RESULT_OK);
                                SendAnswerActivity.this.finish();
                            }
                        });
                        dialog.show();
                    }else {
                        SendAnswerActivity.this.setResult(RESULT_OK);
                        SendAnswerActivity.this.finish();
                    }
                } else {
                    // Falls back to the network error text when no result came back.
                    String msg = result != null ? result.resultMsg : getString(R.string.activity_ask_comments_reply_network_error);
                    Toast.makeText(SendAnswerActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                // Errors reported through onError show the same network error text and keep the
                // screen open.
                Toast.makeText(SendAnswerActivity.this, getString(R.string.activity_ask_comments_reply_network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 显示键盘
     */
    private void showSIM() {
        Timer timer = new Timer();
        //延时半秒显示键盘
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mAnseditEdit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Nothing is shown if the input method service is unavailable.
                if (imm != null) {
                    imm.showSoftInput(mAnseditEdit, 0);
                }
            }
        }, 500);
    }

    /**
     * 隐藏键盘
     */
    private void hideSIM() {
        // Hides the keyboard attached to the editor's window, and does nothing if the service is
        // unavailable.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(mAnseditEdit.getWindowToken(), 0);
    }

    @OnClick(R.id.newanswer_toolbar_insert_audio)
    public void onMNewanswerToolbarInsertAudioClicked() {
        // Fast repeat taps are also ignored here, on top of the listener's debouncing.
        if (DeviceHelper.isFastDoubleClick())
            return;
        // A selected audio button means the record panel is open, so a second tap closes the panel
        // instead of requesting permission.
        if (mNewanswerToolbarInsertAudio.isSelected()) {
            showRecordBtn(false);
            return;
        }
        PermissionUtil.requestPermission(this, 3, this);
    }

    @OnClick(R.id.newanswer_toolbar_insert_image)
    public void onMNewanswerToolbarInsertImageClicked() {
        if (DeviceHelper.isFastDoubleClick())
            return;
        // Closing the record panel first also clears toolbar selections before the permission
        // request.
        showRecordBtn(false);
        PermissionUtil.requestPermission(this, 998, this);

    }

    @OnClick(R.id.newanswer_toolbar_insert_video)
    public void onMNewanswerToolbarInsertVideoClicked() {
        if (DeviceHelper.isFastDoubleClick())
            return;
        showRecordBtn(false);
        PermissionUtil.requestPermission(this, 999, this);

    }

    @OnClick(R.id.newanswer_toolbar_settings)
    public void onMNewanswerToolbarSettingsClicked() {
        if (DeviceHelper.isFastDoubleClick())
            return;
        showRecordBtn(false);
        //切换可视性
        ViewUtil.setVisibility(mNewanswerSettingLayout, mNewanswerSettingLayout.getVisibility() != View.VISIBLE);

    }

    @OnClick(R.id.newanswer_toolbar_save)
    public void onMNewanswerToolbarSaveClicked() {
        if (DeviceHelper.isFastDoubleClick())
            return;
        // The draft is saved under the same conditions as in saveDraftAPI, so an empty,
        // non-anonymous answer is not saved.
        showRecordBtn(false);
        //调用接口保存草稿
        saveDraftAPI();
    }

    @OnClick(R.id.newanswer_record_btn)
    public void onMNewanswerRecordBtnClicked() {
        // Uses the same permission code as the audio toolbar button, so granting it reopens the
        // panel and reselects the audio button.
        PermissionUtil.requestPermission(this, 3, this);
    }

    @OnClick(R.id.newanswer_setting_anonymous)
    public void onMNewanswerSettingAnonymousClicked() {
        // CompoundButton toggles its checked state before click listeners run, so isChecked
        // already holds the new value.
        mSettingAnonymous = mNewanswerSettingAnonymous.isChecked();
    }


    private static final String SAVE_STATE_CONTENT = "content";

    /**
     * Created and registered in startReceiver and unregistered in onDestroy, so it lives exactly
     * as long as the activity.
     */
    private MediaPlayerUtil.PlayReceiver playReceiver;

    //开始监听器
    private void startReceiver() {
        playReceiver = new MediaPlayerUtil.PlayReceiver();
        //注册本地广播
        IntentFilter playFilter = new IntentFilter();
        // This action string must match the one stopPlayer sends.
        playFilter.addAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(playReceiver, playFilter);
    }

    //发送广播
    private void stopPlayer() {
        Intent intent = new Intent();
        intent.setAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
        // Sent through the same local broadcast manager that the receiver is registered with.
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Extras may be absent, for example after a cancelled child activity; the handlers below
        // return early on a null bundle.
        Bundle bundle = null;
        if (data != null) {
            bundle = data.getExtras();
        }
        Log.e("Sahara--onActivityResult--data--" + mAnseditEdit.getHtml() + "\n" + bundle);

        switch (requestCode) {
            case RESULT_CODE_SELECTED_IMAGE:
                takedImage(bundle);
                break;
            case RESULT_CODE_RECORD_VIDEO:
                takedVideo(bundle, resultCode);
                break;
        }
        // Runs for every result, so the image button selected before the picker opened is cleared
        // even after a cancel.
        showToolbarBtn(null);
    }

    /**
     * Lets a caller of start decide whether to refresh: (REQUEST_CODE, RESULT_OK) after a
     * successful send gives true, while a back press sets RESULT_CANCELED and gives false.
     */
    public static boolean checkNeedFlushResult(int requestCode, int resultCode) {
        return requestCode == REQUEST_CODE && ActivityBase.RESULT_OK == resultCode;
    }

    /**
     * Launches for a result with REQUEST_CODE so the caller can use checkNeedFlushResult
     * afterwards.
     */
    public static void start(Activity activity, long id, String title) {
        Intent intent = new Intent(activity, SendAnswerActivity.class);
        intent.putExtra(Q_ID, id);
        intent.putExtra(TITLE, title);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open settings panel first, then an open record panel, and only then
        // leaves with RESULT_CANCELED.
        if (mNewanswerSettingLayout.getVisibility() == View.VISIBLE) {
            mNewanswerSettingLayout.setVisibility(View.GONE);
            return;
        }
        if (mNewanswerRecordLayout.getVisibility() == View.VISIBLE) {
            showRecordBtn(false);
            return;
        }
        setResult(RESULT_CANCELED);
        finish();

        super.onBackPressed();
    }

    //拍照或使用图片返回的处理
    private void takedImage(Bundle bundle) {
        if (bundle == null) return;
        // The image list under RESULT_IMAGES is preferred; otherwise a single item is built from
        // files_path, with that path as both photo and thumbnail and a random number as its id.
        ArrayList<ImageItem> imageItems = (ArrayList<ImageItem>) JavaUtil.cast(bundle.getSerializable("RESULT_IMAGES"));
        if (imageItems == null) {
            String filepath = (String) bundle.get("files_path");
            ImageItem img = new ImageItem();
            img.PhotoPath = filepath;
            img.ThumbnailPath = filepath;
            img.ImageId = "" + Math.random();
            imageItems = new ArrayList<>();
            imageItems.add(img);
        }
        insertImage(imageItems);

    }

    //录制视频返回的处理
    private void takedVideo(final Bundle bundle, int resultCode) {
        if (bundle == null)
            return;
        // Only an OK result whose media_type is 1 is handled; any other result leaves the editor
        // unchanged.
        if (resultCode == RESULT_OK && 1 == bundle.getInt("media_type", 0)) {
            String filepath = (String) bundle.get("files_path");
            if (filepath != null) {
                // The loading dialog stays up until onFinal, which also resets the toolbar.
                showLoading(this, getString(R.string.common_text_upload_attach));
                mAnseditEdit.insertVideoAttach(new File(filepath), new AsyncCallbackWrapper<ApiDataResult<UploadAttachResult>>() {
                    @Override
                    public void onFinal() {
                        Log.e("Sahara--takedVideo--onFinal--" + mAnseditEdit.getHtml());
                        stopLoading();
                        showToolbarBtn(null);
                        super.onFinal();
                    }
                });
            } else {
                showToolbarBtn(null);
            }
        }
    }

    //向编辑器中插入录制语音
    protected void insertAudio(final String path) {
        Log.e("Sahara--insertAudio--" + path);
        // Unlike the image and video paths, finishing this upload does not reset the toolbar.
        showLoading(this, getString(R.string.common_text_upload_attach));
        mAnseditEdit.insertAudioAttach(new File(path), new AsyncCallbackWrapper<ApiDataResult<UploadAttachResult>>() {
            @Override
            public void onFinal() {
                stopLoading();
                Log.e("Sahara--insertAudio--onFinal--" + mAnseditEdit.getHtml());
                super.onFinal();
            }
        });
    }

    //向编辑器中插入图片
    protected void insertImage(final ArrayList<ImageItem> dataList) {

        // A null list skips uploading and only resets the toolbar.
        if (dataList != null) {
            showLoading(this, getString(R.string.common_text_upload_attach));
            List<File> files = new ArrayList<>();
            for (ImageItem info : dataList) {
                // Only PhotoPath is uploaded; the thumbnail path is not used here.
                files.add(new File(info.PhotoPath));
            }
            mAnseditEdit.insertImageAttaches(files, new AsyncCallbackWrapper<ApiDataResult<UploadAttachResult[]>>() {
                @Override
                public void onFinal() {
                    Log.e("Sahara--insertImage--onFinal--" + mAnseditEdit.getHtml());
                    stopLoading();
                    showToolbarBtn(null);
                    super.onFinal();
                }
            });
        } else {
            showToolbarBtn(null);
        }
    }


}
