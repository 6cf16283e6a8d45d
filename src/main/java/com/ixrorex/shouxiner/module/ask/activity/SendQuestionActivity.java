/*
 * Screen for writing and posting a question in two steps: step one takes a title, and step two
 * takes topics before the question is created. The title field triggers a delayed quick search of
 * existing questions through a weakly held handler. The rich editor body accepts image, video and
 * recorded-audio attachments, and the matching toolbar actions run only after `PermissionUtil`
 * reports a permission granted. A server-side draft is loaded on creation and fills the fields
 * when it arrives. The draft is saved again on destroy unless a create call has succeeded, which
 * sets `mCommitted`. Title, body HTML and the current step survive instance-state recreation.
 */
package com.ixrorex.shouxiner.module.ask.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.ixrorex.shouxiner.media.VoiceRecorder;
import com.ixrorex.shouxiner.model.ImageItem;
import com.ixrorex.shouxiner.module.ask.adapter.QuickSearchAdapter;
import com.ixrorex.shouxiner.module.ask.adapter.TopicItemAdapter;
import com.ixrorex.shouxiner.module.ask.api.AskService;
import com.ixrorex.shouxiner.module.ask.model.AskCategory;
import com.ixrorex.shouxiner.module.ask.model.Question;
import com.ixrorex.shouxiner.module.ask.model.QuestionCreated;
import com.ixrorex.shouxiner.module.ask.model.QuestionDraft;
import com.ixrorex.shouxiner.module.ask.model.QuestionTopic;
import com.ixrorex.shouxiner.module.ask.model.QuickSearch;
import com.ixrorex.shouxiner.module.ask.view.PopupSettingMenu;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.JavaUtil;
import com.ixrorex.shouxiner.util.PermissionUtil;
import com.ixrorex.shouxiner.util.ViewUtil;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.RichEditorView;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.view.VoiceRecordButtonView;
import com.ixrorex.shouxiner.view.VoiceRecordingView;
import com.ixrorex.shouxiner.view.WarpListView;
import com.ixrorex.shouxiner.webview.IWebViewClientCallback;

import io.vov.vitamio.utils.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SendQuestionActivity extends ActivityBase
        implements PermissionUtil.PermissionGrant {

    /**
     * Sent as a local broadcast by `saveScuess` after a question is created successfully.
     */
    public static final String BROADCAST_ACTION_CREATE = "com.ixrorex.shouxiner.SendQuestion.create";
    private static final String SAVE_STATE_NAME = "name";
    private static final String SAVE_STATE_CONTENT = "content";
    private static final String SAVE_STATE_CATEGORY = "category";
    private static final String SAVE_STATE_GID = "gid";
    private static final String SAVE_STATE_IMAGES = "images";
    private static final String SAVE_STATE_URI = "uri";
    private static final String SAVE_STATE_STEP = "step";
    private static final String SAVE_STATE_SHOW_D = "show_d";
    private static final String SAVE_STATE_SHOW_C = "show_c";

    /**
     * These request codes are passed to `startActivityForResult` or `CameraActivity` and matched
     * again in `onActivityResult`.
     */
    public static final int RESULT_CODE_CATEGORY = 102;
    public static final int RESULT_CODE_SELECTED_IMAGE = 103;
    public static final int RESULT_CODE_RECORD_VIDEO = 104;
    private static final int OPTION_TEXT_LIMIT = 13;
    private static final int ANSWER_TEXT_LIMIT = 100;
    /**
     * Passed as the first argument of `mQacreateVoiceRecord.setDuration`; 10 * 60 evaluates to
     * 600.
     */
    public static final int RECORD_MAX_DURATION = 10 * 60;


    @BindView(R.id.qacreate_titlebar)
    TitleView mMTitleBar;
    @BindView(R.id.qacreate_scroll)
    RelativeLayout mMainView;
    @BindView(R.id.qacreate_titleview_leftbtn)
    IcomoonTextView mAskindexTitleviewMyask;
    @BindView(R.id.ask_qacreate_findlist)
    ListView mAskQacreateFindlist;
    @BindView(R.id.qacreate_findlist_mask)
    View mAskQacreateFindlistMask;
    @BindView(R.id.qacreate_step_1)
    RelativeLayout mQacreateStep1;

    @BindView(R.id.qacreate_titleview_leftbtn_2)
    IcomoonTextView mQacreateTitleviewLeftbtn2;
    @BindView(R.id.qacreate_titleview_create_2)
    IcomoonTextView mAskindexTitleviewCreate2;
    @BindView(R.id.qacreate_titlebar_2)
    TitleView mQacreateTitlebar2;
    @BindView(R.id.qacreate_title_2)
    EditText mQacreateTitle2;
    @BindView(R.id.ask_qacreate_findlist_2)
    ListView mAskQacreateFindlist2;
    @BindView(R.id.ask_qacreate_title_layout_2)
    LinearLayout mAskQacreateTitleLayout2;
    @BindView(R.id.qacreate_scroll_2)
    View mQacreateScroll2;
    @BindView(R.id.qacreate_step_2)
    RelativeLayout mQacreateStep2;
    @BindView(R.id.qacreate_toolbar)
    HorizontalScrollView mQacreateToolbar;
    @BindView(R.id.qacreate_topic_suggest)
    WarpListView mQacreateTopicSuggest;
    @BindView(R.id.qacreate_voice_record)
    VoiceRecordingView mQacreateVoiceRecord;
    @BindView(R.id.qacreate_record_btn)
    VoiceRecordButtonView mQacreateRecordBtn;
    @BindView(R.id.qacreate_record_layout)
    View mQacreateRecordLayout;

    @BindView(R.id.qacreate_layout)
    RelativeLayout mRootLayout;
    @BindView(R.id.qacreate_title)
    EditText mTitle;
    @BindView(R.id.qacreate_text)
    RichEditorView mText;
    @BindView(R.id.qacreate_toolbar_insert_image)
    IcomoonTextView mBtnInsertImage;
    @BindView(R.id.qacreate_toolbar_insert_video)
    IcomoonTextView mBtnInsertVideo;
    @BindView(R.id.qacreate_toolbar_insert_audio)
    IcomoonTextView mBtnInsertAudio;
    @BindView(R.id.qacreate_toolbar_settings)
    IcomoonTextView mBtnSetting;
    @BindView(R.id.qacreate_toolbar_save)
    IcomoonTextView mBtnSave;
    @BindView(R.id.qacreate_titleview_create)
    IcomoonTextView mBtnCreate;

    @BindView(R.id.qacreate_setting_layout)
    View mViewSettingLayout;
    @BindView(R.id.qacreate_setting_private_layout)
    View mViewSettingPrivate;
    @BindView(R.id.qacreate_setting_anonymous)
    ToggleButton mViewSettingAnonymous;
    private PopupSettingMenu popupSettingMenu;

    public ArrayList<ImageItem> mDataList = new ArrayList<>();

    private int mCategoryId = -1;
    /**
     * Holds 1 or 2; `showStep` keeps it in sync with which step layout is visible, and
     * `onBackPressed` decrements it.
     */
    private int mCurStep = 1;
    /**
     * Selected topic ids; the topic adapter callback and a loaded draft fill it, and commit and
     * draft saves send it. Step two refuses to commit while it is empty.
     */
    private List<Integer> mQuestionTopicIds = new ArrayList<>();
    private boolean mSettingsAnonymous = false;
    private List<Integer> mSettingsVisibility = new ArrayList<>();
    private int mSettingsTargetUid = 0;
    /**
     * Set only in `saveScuess`; it stops `onDestroy` from saving a draft of a question that was
     * already created.
     */
    private boolean mCommitted = false;

    /**
     * Posts debounced quick-search requests and adapter refreshes; the handler holds the activity
     * only weakly.
     */
    private UIHandler mUIHandler = new UIHandler(this);
    private QuickSearchAdapter mSearchAdapter = new QuickSearchAdapter(this);
    private TopicItemAdapter mTopicAdapter = new TopicItemAdapter(this, true, 1);
    private Uri mTempUri = null;

    public static void start(Context context) {
        start(context, "", "");
    }

    /**
     * The keys `name` and `content` equal `SAVE_STATE_NAME` and `SAVE_STATE_CONTENT`, which is how
     * `onCreate` reads these extras back.
     */
    public static void start(Context context, String header, String content) {
        HashMap<String, Object> kvs = new HashMap<>();
        kvs.put("name", header);
        kvs.put("content", content);

        IntentUtil.newIntent(context, SendQuestionActivity.class, kvs);
    }

    /**
     * Pre-fills the editor with an existing question's title and body.
     */
    public static void start(Context context, Question question) {
        start(context, question.title, question.content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_ask);
        ButterKnife.bind(this);

        String title = "";
        String content = "";
        // A restored state wins over the intent extras, and the step is restored only from saved
        // state; a fresh start keeps step 1.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(SAVE_STATE_NAME);
            content = savedInstanceState.getString(SAVE_STATE_CONTENT);
            mCurStep = savedInstanceState.getInt(SAVE_STATE_STEP);
        } else {
            Intent intent = getIntent();
            if (intent != null){
                title = intent.getStringExtra(SAVE_STATE_NAME);
                content = intent.getStringExtra(SAVE_STATE_CONTENT);
            }
        }
        mTitle.setText(title);


        // Read once here so the page-finished callback can reapply the normal body text size every
        // time the editor page finishes loading.
        final int textSize = getResources().getDimensionPixelSize(R.dimen.text_size_content_normal);

        // `content` is reassigned above, so the anonymous callback needs this final copy.
        final String ct = content;

        mText.setWebViewClientCallback(new IWebViewClientCallback() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {

            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                Log.e("Sahara--setWebViewClientCallback--onPageFinished--" + mText.getHtml());
                // Restored or passed-in body HTML is applied here, after the editor page exists,
                // rather than in onCreate. An empty passed-in body leaves a loaded draft alone.
                if (savedInstanceState != null || (ct != null && ct.length() > 0)) {
                    mText.setHtml(ct);
                    mText.setFontSize(getResources().getDimensionPixelSize(R.dimen.textsize_title));
                }
                // Placeholder, font size and colour are set on every page finish, even when no
                // body HTML is applied.
                mText.setPlaceholder(getString(R.string.ask_qacreate_text_hit));
                mText.setFontSize(textSize);
                // The body text takes the title field's current text colour so both fields look
                // the same.
                mText.setEditorFontColor(mTitle.getCurrentTextColor());
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                return false;
            }

            @Override
            public void onLoadResource(WebView webView, String s) {

            }
        });

        // Insert buttons start unclickable and only become usable once the body editor gains
        // focus.
        showToolbarBtn(null, false);
        mText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                showToolbarBtn(null, b);
            }
        });
        mViewSettingLayout.setVisibility(View.GONE);
        // Tapping the panel's own background closes it.
        mViewSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewSettingLayout.setVisibility(View.GONE);
            }
        });


        // Restores the step from saved state, or shows step 1 on a fresh start.
        showStep(mCurStep);
        setListenter();

        // Both calls are asynchronous; a draft that arrives later overwrites the title and body
        // set above.
        getDraftAPI();
        getAllTopicsAPI();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending quick-search messages so none run against a finishing activity.
        mUIHandler.removeCallbacksAndMessages(null);
        if (!mCommitted) {
            // Saves whatever was typed as a draft unless a create call already succeeded.
            saveDraftAPI();
        }
        mText.clean();
        super.onDestroy();
    }

    /**
     * Back closes the topmost open element first, in this order: settings panel, quick-search
     * list, second list, recorder. It then goes back a step and finally leaves. For example, on
     * step 2 with nothing open, Back shows step 1 instead of finishing.
     */
    @Override
    public void onBackPressed() {
        if (mViewSettingLayout.getVisibility() == View.VISIBLE) {
            mViewSettingLayout.setVisibility(View.GONE);
        } else if (mAskQacreateFindlist.getVisibility() == View.VISIBLE) {
            showFindList(false);
        } else if (mAskQacreateFindlist2.getVisibility() == View.VISIBLE) {
            mAskQacreateFindlist2.setVisibility(View.GONE);
        } else if (mQacreateRecordLayout.getVisibility() == View.VISIBLE) {
            showRecordBtn(false);
        } else if (mCurStep > 1) {
            showStep(--mCurStep);
        } else {
            // Reports cancellation to a caller that started this screen for a result.
            setResult(RESULT_CANCELED);
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to `PermissionUtil`, which calls back into `onPermissionGranted` on
        // this activity.
        PermissionUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, this);
    }

    /**
     * The mask is always hidden, whichever value `show` has.
     */
    private void showFindList(boolean show) {
        ViewUtil.setVisibility(mAskQacreateFindlistMask, false);
        ViewUtil.setVisibility(mAskQacreateFindlist, show);
    }


    private void setListenter() {
        mQacreateTopicSuggest.setAdapter(mTopicAdapter);
        mAskQacreateFindlist.setAdapter(mSearchAdapter);
        // Focusing the title disables the insert buttons, because attachments go only into the
        // body.
        mTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {//获取焦点
                    showToolbarBtn(null, false);
                }
            }
        });


        mTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Cancels the previous pending search so only the latest text is searched. For
                // example, typing "ab" and then "abc" within 500 ms searches only "abc".
                if (mUIHandler.hasMessages(UIHandler.MSG_QUICKSEARCH_QUESTION)) {
                    mUIHandler.removeMessages(UIHandler.MSG_QUICKSEARCH_QUESTION);
                }

                // Fewer than two characters hides the results instead of searching.
                if (editable.length() < 2) {
                    showFindList(false);
                } else {
                    Message message = new Message();
                    message.what = UIHandler.MSG_QUICKSEARCH_QUESTION;

                    Bundle bundle = new Bundle();
                    message.setData(bundle);
                    bundle.putString(UIHandler.BUNDLE_TEXT, editable.toString());

                    // The search runs only after 500 ms with no further edits.
                    mUIHandler.sendMessageDelayed(message, 500);
                }
            }
        });

        showToolbarBtn(null, false);
        // `setOnFocusChangeListener` replaces the listener attached in `onCreate`, so this one is
        // the listener that stays in effect.
        mText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                showToolbarBtn(null, b);
                Log.e("Sahara--setOnFocusChangeListener--onFocusChange--" + mText.getHtml());
            }
        });
        mTopicAdapter.setOnItemSelectedListener(new TopicItemAdapter.OnItemSelectedListener() {
            @Override
            public void onSelected(AskCategory item, boolean selected) {
                if (selected) {
                    mQuestionTopicIds.add(item.id);
                } else {
                    // The cast to `Integer` makes this `List.remove(Object)`, which removes the id
                    // value rather than the element at index `item.id`.
                    mQuestionTopicIds.remove((Integer) item.id);
                }
            }
        });

        // Links the record button to the recording view it drives.
        mQacreateRecordBtn.setVoiceView(mQacreateVoiceRecord);
        mQacreateVoiceRecord.setDuration(RECORD_MAX_DURATION, 3);
        mQacreateVoiceRecord.setRecordType(VoiceRecorder.RecordType.MP3);
        mQacreateVoiceRecord.setRecorderListener(new VoiceRecordingView.OnRecordingListener() {
            @Override
            public void onStart() {
                // Keeps the screen on while recording; both `onComplete` and `onError` clear the
                // flag.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Log.e("Sahara--setRecorderListener--onStart--");

            }

            @Override
            public void onComplete(String path, int mediaLength) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Log.e("Sahara--setRecorderListener--onComplete--" + path, mediaLength);
                // Only a finished recording with a file path is uploaded into the body.
                if(path != null) {
                    insertAudio(path);
                }
            }

            @Override
            public void onError(String path) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Log.e("Sahara--setRecorderListener--onError--");
            }
        });
    }

    /**
     * Sends the title text, body HTML, topic ids and the three settings in one create request. On
     * success the new question's id goes to `saveScuess`; on failure the server message is shown.
     */
    private void commit() {

        String html = mText.getHtml();
        Log.e("Sahara--commit---" + html);

        AskService.getInstance().createQuestionAsync(mTitle.getText().toString(),
                html,mQuestionTopicIds,mSettingsAnonymous,mSettingsVisibility,
                mSettingsTargetUid, new AsyncCallbackWrapper<ApiDataResult<QuestionCreated>>() {
                    @Override
                    public void onCompleteSuccess(ApiDataResult<QuestionCreated> result) {
                        saveScuess(result.data.id);
                        super.onCompleteSuccess(result);
                    }

                    @Override
                    public void onFinalError(int statusCode, String errorMessage) {
                        Toast.makeText(SendQuestionActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        super.onFinalError(statusCode, errorMessage);
                    }
                });
    }

    /**
     * Marks the question as committed, so no draft is saved later, and broadcasts the creation
     * twice. It then opens the new question's details, returns `RESULT_OK` and closes.
     */
    private void saveScuess(long questionid) {
        mCommitted = true;
        //创建问题，更新UI
        Intent intent = new Intent();
        intent.setAction("com.ixrorex.shouxiner.action.ACTION_MSG_CREATE_TOPIC");
        intent.putExtra("CircleType", 3);
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);

        BroadcastUtil.sendLocalBroadcast(BROADCAST_ACTION_CREATE);

        Toast.makeText(SendQuestionActivity.this,
                getString(R.string.common_text_commit_data_complete), Toast.LENGTH_SHORT).show();
        AskQuestionDetailsActivity.start(this, questionid);
        setResult(RESULT_OK);
        finish();
    }

    private void getTopicsAPI() {
        AskService.getInstance().getTopicListAsync("", new AsyncCallbackWrapper<ApiDataResult<List<AskCategory>>>() {
            @Override
            public void onComplete(ApiDataResult<List<AskCategory>> result) {
                bindViewTopics(result.data);
                super.onComplete(result);
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                super.onError(errorInfo);
            }
        });
    }

    /**
     * Replaces the topic suggestion list with every topic from the server.
     */
    private void getAllTopicsAPI() {
        AskService.getInstance().getAllTopicListAsync(new AsyncCallbackWrapper<ApiDataResult<List<AskCategory>>>() {
            @Override
            public void onComplete(ApiDataResult<List<AskCategory>> result) {
                bindViewTopics(result.data);
                super.onComplete(result);
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                super.onError(errorInfo);
            }
        });
    }

    private void getGuessTopicsAPI() {
        String title = mTitle.getText().toString();
        String content = mText.getHtml();
        AskService.getInstance().guessQuestionTopicsAsync(title, content, new AsyncCallbackWrapper<ApiDataResult<List<QuestionTopic>>>() {
            @Override
            public void onComplete(ApiDataResult<List<QuestionTopic>> result) {
                super.onComplete(result);
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                super.onError(errorInfo);
            }
        });
    }

    /**
     * A non-null draft from the server overwrites the title, body, topics and settings through
     * `bindViewQuestion`.
     */
    private void getDraftAPI() {
        AskService.getInstance().getQuestionDraftAsync(new AsyncCallbackWrapper<ApiDataResult<QuestionDraft>>() {
            @Override
            public void onComplete(ApiDataResult<QuestionDraft> result) {
                if (result.data != null) {
                    bindViewQuestion(result.data);
                }

                super.onComplete(result);
            }
        });
    }

    /**
     * Called from `UIHandler` once the title has been stable for 500 ms.
     */
    private void searchQuestionAPI(String text) {
        AskService.getInstance().getQuickSearchQuestionListAsync(text, 0, 20, new AsyncCallbackWrapper<ApiDataResult<QuickSearch>>() {
            @Override
            public void onComplete(ApiDataResult<QuickSearch> result) {
                if (result.data != null) {
                    bindViewQuestionQuickSearch(result.data);
                }
                super.onComplete(result);
            }
        });
    }

    /**
     * Posts a draft only when at least one field has content. For example, an empty title and
     * body, no topics, not anonymous, no visibility entries and a target uid of 0 send nothing.
     */
    private void saveDraftAPI() {
        String title = mTitle.getText().toString();
        String content = mText.getHtml();

        if(title.length() > 0 || content.length()>0 || mQuestionTopicIds.size() > 0
                || mSettingsAnonymous
                || mSettingsVisibility.size() > 0 || mSettingsTargetUid > 0 ) {
            AskService.getInstance().saveQuestionDraftAsync(title, content, mQuestionTopicIds, mSettingsAnonymous, mSettingsVisibility, mSettingsTargetUid, new AsyncCallbackWrapper<ApiResult>() {
                @Override
                public void onCompleteSuccess(ApiResult result) {
                    Toast.makeText(SendQuestionActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                    super.onCompleteSuccess(result);
                }

                @Override
                public void onFinalError(int statusCode, String errorMessage) {
                    Toast.makeText(SendQuestionActivity.this, R.string.save_fail, Toast.LENGTH_LONG).show();
                    super.onFinalError(statusCode, errorMessage);
                }
            });
        }
    }

    /**
     * The adapter is always cleared first, so a null list leaves it empty.
     */
    private void bindViewTopics(List<AskCategory> data) {
        mTopicAdapter.clear();
        if (data != null) {
            mTopicAdapter.setData(data);
            mTopicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter refresh and scroll-to-top go through the handler; the list is shown only when
     * there is at least one result.
     */
    private void bindViewQuestionQuickSearch(QuickSearch data) {
        mSearchAdapter.setData(data.results);
        mUIHandler.sendEmptyMessage(UIHandler.MSG_QUICKSEARCH_QUESTION_COMPLETE);
        showFindList(data.results != null && data.results.size() > 0);
    }

    /**
     * Replaces all editable state with the draft's values: title, body HTML, topic ids taken from
     * `categories`, anonymity, visibility list and target uid.
     */
    private void bindViewQuestion(QuestionDraft q) {
        mTitle.setText(q.title);
        mText.setHtml(q.content);

        Log.e("Sahara--bindViewQuestion--" + mText.getHtml());
        mQuestionTopicIds.clear();
        if (q.categories != null) {
            for (QuestionTopic item : q.categories) {
                mQuestionTopicIds.add(item.id);
            }
        }
        mSettingsAnonymous = q.anonymous;
        mSettingsVisibility.clear();
        if (q.visibility != null) {
            mSettingsVisibility.addAll(q.visibility);
        }
        mSettingsTargetUid = q.targetUid;



    }

    /**
     * Static with a weak reference, so delayed messages do not keep a destroyed activity alive.
     */
    static class UIHandler extends Handler {
        static final int MSG_QUICKSEARCH_QUESTION = 0x01;
        static final int MSG_QUICKSEARCH_QUESTION_COMPLETE = 0x02;
        static final String BUNDLE_TEXT = "text";
        WeakReference<SendQuestionActivity> mActivity;

        UIHandler(SendQuestionActivity activity) {
            mActivity = new WeakReference<SendQuestionActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after the activity has been collected are ignored.
            SendQuestionActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_QUICKSEARCH_QUESTION:
                    activity.searchQuestionAPI(msg.getData().getString(BUNDLE_TEXT));
                    break;
                case MSG_QUICKSEARCH_QUESTION_COMPLETE:
                    // Resets the results list to the top before redrawing it with the new data.
                    activity.mAskQacreateFindlist.scrollTo(0, 0);
                    activity.mSearchAdapter.notifyDataSetChanged();
                    break;
            }

        }
    }

    /**
     * Any step other than 1 or 2 hides both step layouts; the settings panel is closed on every
     * change.
     */
    private void showStep(int step) {
        mCurStep = step;
        ViewUtil.setVisibility(mQacreateStep1, step == 1);
        ViewUtil.setVisibility(mQacreateStep2, step == 2);
        mViewSettingLayout.setVisibility(View.GONE);

        if (mCurStep == 2) {

            for (Integer id : mQuestionTopicIds) {
                for (int i = 0; i < mTopicAdapter.getCount(); i++) {

                }
            }
        }
    }

    @OnClick(R.id.qacreate_titleview_leftbtn)
    public void onMQacreateTitleviewLeftbtnClicked() {
        finish();
    }

    /**
     * The title needs at least five characters. For example, "abcd" shows the too-short message
     * and stays on step 1.
     */
    @OnClick(R.id.qacreate_titleview_create)
    public void onMQacreateTitleviewCreateClicked() {

        if (mTitle.getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.ask_qacreate_title_error, Toast.LENGTH_LONG).show();
            return;
        } else if (mTitle.getText().length() < 5) {
            Toast.makeText(this, R.string.ask_qacreate_title_too_short, Toast.LENGTH_LONG).show();
            return;
        }

        showStep(2);
    }

    @OnClick(R.id.qacreate_titleview_leftbtn_2)
    public void onMQacreateTitleviewLeftbtn2Clicked() {
        showStep(1);
    }

    /**
     * Requires at least one selected topic before the create request is sent.
     */
    @OnClick(R.id.qacreate_titleview_create_2)
    public void onMQacreateTitleviewCreate2Clicked() {


        if (mQuestionTopicIds.size() == 0) {
            Toast.makeText(this, R.string.ask_qacreate_topic_error, Toast.LENGTH_LONG).show();
            return;
        }

        commit();
    }

    // request codes: 998 images, 999 video, 3 audio
    @Override
    public void onPermissionGranted(int requestCode) {
        // Each case runs only after its permission has been granted.
        switch (requestCode) {
            case 998:
                showToolbarBtn(mBtnInsertImage);
                Intent intent = new Intent(this, ImageSelectActivity.class);
                intent.putExtra("select_size", 0);
                intent.putExtra("max_count", 3);
                // 10 * 1024 * 1024 = 10,485,760; this and the count of 3 are passed to the image
                // picker.
                intent.putExtra("max_file_size", 10 * 1024 * 1024);
                this.startActivityForResult(intent, RESULT_CODE_SELECTED_IMAGE);
                break;
            case 999:
                CameraActivity.startOnlyVideo(this, RESULT_CODE_RECORD_VIDEO);
                break;
            case 3:
                // Marks the audio button as selected; `onMQacreateToolbarInsertAudioClicked` uses
                // that state to decide whether the next tap closes the recorder.
                showToolbarBtn(mBtnInsertAudio);
                showRecordBtn(true);
                break;
        }
    }


    /**
     * Hiding the recorder also resets the insert buttons: all become clickable and none stays
     * selected.
     */
    private void showRecordBtn(boolean record) {
        if (record) {
            mQacreateRecordLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom));
            mQacreateRecordLayout.setVisibility(View.VISIBLE);
        } else {
            mQacreateRecordLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom));
            mQacreateRecordLayout.setVisibility(View.GONE);

            showToolbarBtn(null);
        }
    }

    /**
     * Sets all three insert buttons' clickability to `enabled` and selects only `v`; passing null
     * deselects all three.
     */
    private void showToolbarBtn(IcomoonTextView v, boolean enabled) {

        mBtnInsertImage.setClickable(enabled);
        mBtnInsertVideo.setClickable(enabled);
        mBtnInsertAudio.setClickable(enabled);
        mBtnInsertImage.setSelected(v != null && v == mBtnInsertImage);
        mBtnInsertVideo.setSelected(v != null && v == mBtnInsertVideo);
        mBtnInsertAudio.setSelected(v != null && v == mBtnInsertAudio);
    }

    private void showToolbarBtn(IcomoonTextView v) {
        showToolbarBtn(v, true);
    }
    @OnClick(R.id.qacreate_toolbar_insert_image)
    public void onMQacreateToolbarInsertImageClicked() {
        // Repeated fast taps are ignored before any permission request is made.
        if (DeviceHelper.isFastDoubleClick()) return;

        // Closes the recorder panel first so it does not stay open over the image picker.
        showRecordBtn(false);

        PermissionUtil.requestPermission(this, 998, this);
    }

    @OnClick(R.id.qacreate_toolbar_insert_video)
    public void onMQacreateToolbarInsertVideoClicked() {
        if (DeviceHelper.isFastDoubleClick()) return;

        showRecordBtn(false);
        PermissionUtil.requestPermission(this, 999, this);
    }

    @OnClick(R.id.qacreate_toolbar_insert_audio)
    public void onMQacreateToolbarInsertAudioClicked() {
        if (DeviceHelper.isFastDoubleClick()) return;

        // A second tap on a selected audio button closes the recorder instead of asking for
        // permission again.
        if (mBtnInsertAudio.isSelected()) {
            showRecordBtn(false);
        } else {
            PermissionUtil.requestPermission(this, 3, this);
        }
    }




    @OnClick(R.id.qacreate_toolbar_settings)
    public void onMQacreateToolbarSettingsClicked() {
        if (DeviceHelper.isFastDoubleClick()) return;

        showRecordBtn(false);

        // Toggles the settings panel, opening it if hidden and closing it if visible.
        ViewUtil.setVisibility(mViewSettingLayout, mViewSettingLayout.getVisibility() != View.VISIBLE);
    }


    @OnClick(R.id.qacreate_toolbar_save)
    public void onMQacreateToolbarSaveClicked() {
        if (DeviceHelper.isFastDoubleClick()) return;

        showRecordBtn(false);

        // Hides the recorder, then saves the current content as a draft with the same rules as on
        // destroy.
        saveDraftAPI();

    }

    @OnClick(R.id.qacreate_setting_private_layout)
    public void onSettingPrivateLayoutClicked() {
        // The popup and its two entries are built on the first tap and reused afterward.
        if (popupSettingMenu == null) {
            popupSettingMenu = new PopupSettingMenu(this);
            popupSettingMenu.addMenu(getString(R.string.ask_setting_private_public),
                    getString(R.string.ask_setting_private_public_desc), null);
            popupSettingMenu.addMenu(getString(R.string.ask_setting_private_list),
                    getString(R.string.ask_setting_private_list_desc), null);

            popupSettingMenu.setOnMenuItemClickListener(new PopupSettingMenu.OnMenuItemClick() {
                @Override
                public void OnClick(PopupSettingMenu.MenuItem item) {
                    // Picking the entry with id 0 clears the visibility list.
                    if(item.id == 0) {
                        mSettingsVisibility.clear();
                    }
                    popupSettingMenu.dismiss();
                }
            });
        }
        popupSettingMenu.show(mRootLayout);
    }

    @OnClick(R.id.qacreate_setting_anonymous)
    public void onSettingAnonymousBtnLayoutClicked() {
        Log.e("onSettingAnonymousBtnLayoutClicked......");
        // `ToggleButton` flips its checked state before click listeners run, so this stores the
        // new value.
        mSettingsAnonymous = mViewSettingAnonymous.isChecked();
    }



    @OnClick(R.id.qacreate_record_btn)
    public void onQacreateRecordBtnClicked() {
        Log.e("onQacreateRecordBtnClicked......");
        // Requests the audio permission again; when granted, case 3 re-selects the audio button
        // and keeps the recorder shown.
        PermissionUtil.requestPermission(this, 3, this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle dataExtra = null;
        // `dataExtra` stays null when no result intent came back; both handlers return early on
        // null.
        if(data!=null){
            dataExtra = data.getExtras();
        }
        switch (requestCode) {
            case RESULT_CODE_CATEGORY:
                break;
            case RESULT_CODE_SELECTED_IMAGE:
                takedImage(dataExtra);
                break;
            case RESULT_CODE_RECORD_VIDEO:
                takedVideo(dataExtra, resultCode);
                break;
        }
        // Runs for every request code, so the insert buttons end up enabled and deselected after
        // any returned activity.
        showToolbarBtn(null);
    }


    /**
     * Only title, body HTML and step are kept here; topics and settings are not stored.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVE_STATE_NAME, mTitle.getText().toString());
        outState.putString(SAVE_STATE_CONTENT, mText.getHtml());
        outState.putInt(SAVE_STATE_STEP, mCurStep);

    }

    private void takedImage(Bundle dataExtra) {
        if(dataExtra == null) {
            return;
        }
        // The picker's list is used when present; otherwise one image is built from a single
        // `files_path` extra.
        ArrayList<ImageItem> dataList = (ArrayList<ImageItem>) JavaUtil.cast(dataExtra.getSerializable("RESULT_IMAGES"));
        if (dataList == null) {
            String path = (String)dataExtra.get("files_path");
            ImageItem item = new ImageItem();
            item.PhotoPath = path;
            item.ThumbnailPath = item.PhotoPath;
            // A random string serves as the id of the fallback item.
            item.ImageId = "" + Math.random();
            dataList = new ArrayList<>();
            dataList.add(item);
        }
        insertImage(dataList);
    }
    private void takedVideo(Bundle dataExtra, int resultCode) {
        if (dataExtra == null)
            return;
        // Cancelled captures are skipped along with missing extras.
        if (resultCode != RESULT_OK)
            return;
        int type = dataExtra.getInt("media_type", 0);
        // only media type 1 is inserted
        if (type != 1) {
            return;
        }
        // A missing path skips the upload and only resets the toolbar.
        String filePath = (String)dataExtra.get("files_path");
        if (filePath != null) {
            showLoading(this, getString(R.string.common_text_upload_attach));
            mText.insertVideoAttach(new File(filePath), new AsyncCallbackWrapper<ApiDataResult<UploadAttachResult>>() {
                @Override
                public void onFinal() {
                    // Runs after success or failure, so the loading view always closes and the
                    // buttons reset.
                    stopLoading();
                    showToolbarBtn(null);
                    super.onFinal();
                }
            });
        } else {
            showToolbarBtn(null);
        }
    }

    /**
     * Called from the recorder's `onComplete` with the saved recording's path; the loading view
     * closes in `onFinal` whatever the outcome.
     */
    protected void insertAudio(String recordPath) {
        Log.e("Sahara--insertAudio---" + recordPath);
        showLoading(this, getString(R.string.common_text_upload_attach));
        mText.insertAudioAttach(new File(recordPath), new AsyncCallbackWrapper<ApiDataResult<UploadAttachResult>>() {
            @Override
            public void onFinal() {
                stopLoading();
                Log.e("Sahara--insertAudio--onFinal--" + mText.getHtml());
                super.onFinal();
            }
        });
    }
    /**
     * A null list skips the upload and only resets the toolbar.
     */
    protected void insertImage(ArrayList<ImageItem> dataList) {
        Log.e("Sahara--insertImage--dataList--" + dataList);
        if (null != dataList) {
            showLoading(this, getString(R.string.common_text_upload_attach));
            List<File> files = new ArrayList<>();
            // Each item's `PhotoPath` is turned into a `File` for one batch insert into the body.
            for (ImageItem item : dataList) {
                files.add(new File(item.PhotoPath));
            }
            mText.insertImageAttaches(files, new AsyncCallbackWrapper<ApiDataResult<UploadAttachResult[]>>() {
                @Override
                public void onFinal() {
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
