/*
 * Lets a user compose and publish a post for a class group: text with an optional homework, notice
 * or activity prefix, pictures up to a media limit, one short video, one voice recording, or a
 * praise for chosen students. Static start methods pack launch options into intent extras, which
 * onCreate reads before it builds the views and wires the listeners. The bottom buttons open
 * picker screens, and their answers come back through onActivityResult. Much of the state lives in
 * view tags and visibility, which sendContent2Web reads to choose the post type and attachments
 * before calling sendTopic. The result returns through scuess or error and is passed on to the
 * static SendBacker or ActivityBacker.
 */
package com.ixrorex.shouxiner.activity;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.activity.sendTopic.ImageSelectActivity;
import com.ixrorex.shouxiner.activity.sendTopic.SendTopicBaseActivity;
import com.ixrorex.shouxiner.adapter.BadgeAdapter;
import com.ixrorex.shouxiner.adapter.SendTopicImageGridAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.helper.LocalStorageHelper;
import com.ixrorex.shouxiner.helper.MediaStoreConstants;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.media.VoiceRecorder;
import com.ixrorex.shouxiner.model.ContactUser;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.Honor;
import com.ixrorex.shouxiner.model.ImageItem;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.JavaUtil;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;
import com.ixrorex.shouxiner.util.PhotoUtil;
import com.ixrorex.shouxiner.util.ScreenUtil;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.IPhoneStyleDialog;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.view.VideoListItemView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class SendCircleActivity extends SendTopicBaseActivity implements SendTopicBaseActivity.SendTopicResultListenter {

    /**
     * Request codes for child screens, matched in onActivityResult. They must stay distinct from
     * one another and from the literal codes 50, 104 and 105 handled there, or a result would land
     * in the wrong case.
     */
    public static final int EXTRA_CODE_ACTIVITYS_REQUEST = 205;
    public static final int EXTRA_CODE_GROUP_REQUEST = 201;
    public static final int EXTRA_CODE_PRAISE_REQUEST = 202;
    public static final int EXTRA_CODE_PRAISE_STUDENT = 203;
    public static final int EXTRA_CODE_PRAISE_TYPE_REQUEST = 302;
    public static final int EXTRA_CODE_PRAISE_USER_REQUESET = 402;
    public static final int REQUEST_CODE_PUBLISH_TOPIC = 207;

    /**
     * Intent extra keys written by the private start method and read back in initIntentInfo. Both
     * sides use these constants, so renaming one key changes both ends together.
     */
    private static final String TITLE_NAME = "t";
    private static final String ACTIVITY_NAME = "aname";
    private static final String COURSE_ID = "cid";
    private static final String START_KEY2 = "start-type2";
    private static final String START_KEY1 = "start-type1";
    private static final String ACTIVITY_ID = "aid";
    private static final String SHOULD_IMG = "img";
    private static final String PRAISE_AUTO = "pauto";

    /**
     * Permission request codes, named after the bottom button that asks. The suffix is the step in
     * a chain: for video, 5_1 asks for storage, 5_2 for camera and 5_3 for the microphone.
     * onRequestPermissionsResult uses the code to ask for the next missing permission or to run
     * the action.
     */
    private static final int PERMISSION_REQUEST_BTN_2 = 1;
    private static final int PERMISSION_REQUEST_BTN_3 = 2;
    private static final int PERMISSION_REQUEST_BTN_4_1 = 3;
    private static final int PERMISSION_REQUEST_BTN_4_2 = 4;
    private static final int PERMISSION_REQUEST_BTN_5_1 = 5;
    private static final int PERMISSION_REQUEST_BTN_5_2 = 6;
    private static final int PERMISSION_REQUEST_BTN_5_3 = 7;

    // 获奖人名之间的分隔符
    private static final String PREFIX = "\u3001";

    private String TAG = this.getClass().getSimpleName().toString();

    private TitleView mTitle;

    // 分类
    private TextView sendcircl_class;

    private LinearLayout sendcircl_bottom;
    private TextView sendcircl_bottom1, sendcircl_bottom2, sendcircl_bottom3, sendcircl_bottom4, sendcircl_bottom5, sendcircl_bottom6;// 点赞，录音，选图，拍图，小视频，活动

    private EditText sendcircl_edit;

    private GridView sendcircl_picgv;
    private VideoListItemView sendecircl_videoview;

    private ScrollView sendcircl_scroll;
    private RelativeLayout sendcircle_body;
    /**
     * Prefix put in front of every group name shown in sendcircl_class: one fixed character
     * followed by a tab. setClassInfo concatenates it with the group's nickName.
     */
    private String classTitle = new String("\ue637" + "\t");
    /**
     * Selected group id. The value -1 means no group: sendCheck refuses to send and the teacher
     * praise path shows a toast instead of opening the student list.
     */
    private long mGroupId = -1;
    /**
     * Praise target returned by BadgeActivity.getTargetUserType; it is passed to sendTopic. When
     * it is empty, deleting a recording re-enables the activity button.
     */
    private String mStudentID = "";
    private boolean mUpGroup = false;
    private boolean mHomePage = false;
    private long mActivityID = 0;

    /**
     * Backing list handed to SendTopicImageGridAdapter in initView. The rest of the class reaches
     * the list through mAdapter.getmDataList().
     */
    public ArrayList<ImageItem> mDataList = new ArrayList<ImageItem>();

    private SendTopicImageGridAdapter mAdapter = null;

    boolean computed = true;

    private String titleName = null;

    /**
     * Launch options from initIntentInfo. Coming from an activity or a course locks the praise,
     * audio, video and activity buttons in fromCourseBottom and changes the hint; shouldImg asks
     * for a confirmation when such a post has no image.
     */
    private boolean isFromActivity = false;
    private boolean isFromCourse = false;
    private boolean shouldImg = false;
    private long courseId = 0;
    private boolean praiseAuto = false;

    private TextView sendcircl_praise_name, sendcircl_praise_user_size, sendcircl_praise_user_name;
    private ImageView sendcircl_praise_pic;
    private RelativeLayout sendcircl_praise_body, sendcircl_praise_uselist;
    /**
     * Request code used when start launches for a result in praiseAuto mode. Callers pass their
     * own onActivityResult arguments to needFlush, which compares the code with this value.
     */
    private static final int HONOR_START_REQUESTCODE = 220;

    private String activityName;

    private TextView mHomework_Tv;
    private TextView mNotify_Tv;

    /**
     * Set from the NewActivitysAtivity result. It decides whether the returned id is stored in
     * mActivityID or in courseId; classClickCheck asks for confirmation only in the course case.
     */
    private boolean isActOrCourse; // true activity false course
    // 作业、通知工具名
    private String toolName1;
    /**
     * toolName1 and toolName2 are loaded from string resources in onCreate. Text that starts with
     * one of them is treated as a homework or a notice post by the tool-prefix logic.
     */
    private String toolName2;
    /**
     * Name of the chosen activity or course, used as a third tool prefix. While it is null, only
     * the homework and notice names count as prefixes, and a parent's text never counts as
     * prefixed.
     */
    private String toolChange = null;
    private String toolChangeBefore = null;

    /**
     * Switches between the teacher rules and the parent rules for the hint, the praise flow,
     * prefix detection and enabling the send button.
     */
    private boolean isTeacher = false;

    /**
     * Selects the post mode: 0 plain, 1 homework, 2 notice. sendContent2Web maps 1 to type 2 and 2
     * to type 1, and logEventSend broadcasts the raw value as CircleType.
     */
    private int toolsTabType = 0;

    // 选中的荣誉名称
    private String sHonorName = null;
    // 选中的荣誉id
    private long sHonorId = -1;

    // 切换分班时是否清除课程
    private boolean cleanCrouse = false;

    /**
     * The tool prefix currently at the start of the text. setTools2EditText replaces exactly that
     * many leading characters when the user switches to another tool.
     */
    private String nowToolName;

    // view重画 恢复内容
    private Uri mTempUri = null;
    /**
     * mTempUri and mImageList are restored from the saved state in onCreate and pushed into the
     * adapter by initView. For that reason they must be read before initView runs.
     */
    private ArrayList<ImageItem> mImageList = null;

    private ImageView mAudioDeleteView;

    private VoiceRecorder mAmrRecorder = new VoiceRecorder();

    /**
     * Recording states. startRecord moves UNRECORD to RECORDING, stopRecord moves to RECORDED, and
     * deleting the clip or a clip that is too short returns to UNRECORD. onBackPressed is ignored
     * while the state is RECORDING.
     */
    private static final int RECORD_STATE_UNRECORD = 0;
    private static final int RECORD_STATE_RECORDING = 1;
    private static final int RECORD_STATE_RECORDED = 2;
    /**
     * The recorded file and its length in seconds. deleteAudioFile resets both fields.
     * checkHasContent and the TextWatcher treat a non-null file as an attached recording.
     */
    private File mAudioFile;
    private int mAudioDuration;

    private int mRecordState = RECORD_STATE_UNRECORD;

    private RelativeLayout mAudioPreviewLayout;

    private ImageView mAudioView;
    private ImageView mAudioIconView;
    private TextView mAudioDurationTv;

    private RelativeLayout mAudioLayout;
    private IcomoonTextView mSwitchToTextBtn;
    private TextView mRecordBtn;

    private static final String SAVE_STATE_URI = "uri";
    private static final String SAVE_STATE_IMAGES = "images";
    private static final String SAVE_STATE_GID = "gid";

    /**
     * Longest recording, in seconds, passed to the recorder. The countdown label also uses it: at
     * the start, 600 / 60 shows 10 minutes.
     */
    private static final int RECORD_MAX_DURATION = 10 * 60;

    private LinearLayout mVoice_layout;
    private ImageView mIcon;
    private ImageView mVoice;
    private TextView mLabel;

    /**
     * Selection object shared with the student selection screens. After they return,
     * editPraiseUserBody reads its users list to build the names label.
     */
    private ContactUser.SelectListUser mSelectListUser = new ContactUser.SelectListUser();

    /**
     * Character budget for the student names label. editPraiseUserBody stops adding names once the
     * next name and separator would reach this length.
     */
    private static final int USRS_MAX_LENGHT = 20;

    /**
     * Static so that the callbacks given to startFromCourse and startFromActivity reach the new
     * instance. onDestroy clears sendBacker, and setActivityResult clears activityBacker after its
     * first use.
     */
    private static SendBacker sendBacker;
    private static ActivityBacker activityBacker;

    /**
     * Text color loaded in onCreate. checkToolHasGone uses it to repaint the whole text once a
     * colored tool prefix has been removed.
     */
    private int editColor;

    /**
     * Registered in onCreate through startReceiver and unregistered in onDestroy if it was
     * created.
     */
    private MediaPlayerUtil.PlayReceiver playReceiver;

    /**
     * Callback for course launches. backCourse runs after a send succeeds or fails, and finish
     * runs whenever this activity finishes, including a back press.
     */
    public interface SendBacker {
        void backCourse();

        void finish();
    }

    /**
     * Callback for activity launches. It receives the new post id on success or -1 on error, and
     * it is called at most once because it is cleared after use.
     */
    public interface ActivityBacker {
        void backId(long id);
    }

    /**
     * Plain launch: no activity, no course and no praise, opened without waiting for a result.
     */
    public static void start(Activity activity) {
        start(activity, 0, 0, false, false, null, null, false, false);
    }

    /**
     * Sets praiseAuto, so the screen opens through startActivityForResult with
     * HONOR_START_REQUESTCODE and onCreate opens the praise flow at once.
     */
    public static void startFromPraise(Activity activity) {
        start(activity, 0, 0, false, false, null, null, false, true);
    }

    /**
     * Stores the callback statically before launching, so the new instance can report the post id
     * through setActivityResult.
     */
    public static void startFromActivity(Activity activity, long id, String activityName, ActivityBacker activityBacker, boolean shouldImg) {
        SendCircleActivity.activityBacker = activityBacker;
        start(activity, id, 0, false, true, activityName, null, shouldImg, false);
    }

    /**
     * The course name travels in the ACTIVITY_NAME extra; setEditHint shows it as the hint, and
     * the title shows titleName.
     */
    public static void startFromCourse(Activity activity, long cId, SendBacker sendBacker, String courseName, String titleName) {
        SendCircleActivity.sendBacker = sendBacker;
        start(activity, 0, cId, true, false, courseName, titleName, false, false);
    }

    /**
     * Packs every launch option into extras. praiseAuto alone decides between startActivity and
     * startActivityForResult, so only praise launches can deliver a result that needFlush
     * recognizes.
     */
    private static void start(Activity activity, long id, long cId, boolean isCoures, boolean isActivity, String activityName, String titleName, boolean shouldImg, boolean praiseAuto) {
        Intent intent = new Intent(activity, SendCircleActivity.class);
        intent.putExtra(ACTIVITY_ID, id);
        intent.putExtra(COURSE_ID, cId);
        intent.putExtra(START_KEY2, isCoures);
        intent.putExtra(START_KEY1, isActivity);
        intent.putExtra(ACTIVITY_NAME, activityName);
        intent.putExtra(TITLE_NAME, titleName);
        intent.putExtra(SHOULD_IMG, shouldImg);
        intent.putExtra(PRAISE_AUTO, praiseAuto);
        if (praiseAuto == false) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, HONOR_START_REQUESTCODE);
        }
    }

    // onCreate
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the tool names and intent flags must exist before the view setup
        // reads them, and the saved state must be read before initView copies it into the adapter.
        // setClassInfo(null, mGroupId) then shows either the last selected group or the restored
        // id.
        super.onCreate(savedInstanceState);
        toolName1 = getString(R.string.tools_homework);
        toolName2 = getString(R.string.tools_notice);
        editColor = getResources().getColor(R.color.black);

        isTeacher = false;

        initIntentInfo();

        setContentView(R.layout.activity_sendcircle_layout);

        if (savedInstanceState != null) {
            mTempUri = savedInstanceState.getParcelable(SAVE_STATE_URI);
            mImageList = (ArrayList<ImageItem>) JavaUtil.cast(savedInstanceState.getSerializable(SAVE_STATE_IMAGES));
            mGroupId = savedInstanceState.getLong(SAVE_STATE_GID);
        }

        initView();
        setTitle();
        setOnClick();
        setClassInfo(null, mGroupId);
        fromCourseBottom();
        setEditHint();
        setVideoClick();
        // Clears the static honor choice left by an earlier visit, so showPraiseBody(String) does
        // not show a stale medal.
        BadgeAdapter.cleanChoose();

        sendcircl_scroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                computEditHeight();
            }
        });

        // Runs after setOnClick has installed the listeners; clicking earlier would do nothing. In
        // praiseAuto mode this opens the praise or student picker immediately.
        if (praiseAuto == true) {
            sendcircl_bottom1.performClick();
        }

        // Registers the playback receiver. onStop's stopPlayer then broadcasts to it to end voice
        // playback.
        startReceiver();
    }

    /**
     * Ends any voice playback when the screen leaves view, through the broadcast that
     * startReceiver's receiver listens for.
     */
    protected void onStop() {
        super.onStop();
        // 停止语音播放
        stopPlayer();
    }

    /**
     * Picks the hint. A teacher posting freely gets the teacher hint. A launch from an activity or
     * course that carries a name shows that name, locks the activity button and sets its tag to
     * false, which turns off tool tracking in the TextWatcher. Every other case gets the parent
     * hint.
     */
    private void setEditHint() {

        if (isTeacher && isFromActivity == false && isFromCourse == false) {
            sendcircl_edit.setHint(getString(R.string.activity_sendcircle_eidthint_teacher));
        } else {
            if (TextUtils.isEmpty(activityName) == false && (isFromActivity || isFromCourse)) {
                sendcircl_edit.setHint(activityName);
                sendcircl_bottom6.setClickable(false);
                sendcircl_bottom6.setTag(false);
                sendcircl_bottom6.setTextColor(getResources().getColor(R.color.white3));
                mHomework_Tv.setVisibility(View.GONE);
                mNotify_Tv.setVisibility(View.GONE);
            } else {
                sendcircl_edit.setHint(getString(R.string.activity_sendcircle_eidthint_parent));
            }
        }
    }

    /**
     * Reads the launch extras, with defaults for a plain launch: 0 ids, false flags and null
     * names. An extra command_name equal to create-honor also turns on praiseAuto, so onCreate
     * opens the praise flow.
     */
    private void initIntentInfo() {

        isFromActivity = getIntent().getBooleanExtra(START_KEY1, false);
        isFromCourse = getIntent().getBooleanExtra(START_KEY2, false);
        mActivityID = getIntent().getLongExtra(ACTIVITY_ID, 0);
        courseId = getIntent().getLongExtra(COURSE_ID, 0);
        activityName = getIntent().getStringExtra(ACTIVITY_NAME);

        titleName = getIntent().getStringExtra(TITLE_NAME);
        shouldImg = getIntent().getBooleanExtra(SHOULD_IMG, false);
        praiseAuto = getIntent().getBooleanExtra(PRAISE_AUTO, false);

        String command = getIntent().getStringExtra("command_name");
        if (command != null && command.equals("create-honor")) {
            praiseAuto = true;
        }
    }

    /**
     * Finds the views and sets the initial tags. The tags on bottom1, bottom5, bottom6 and the
     * edit box must be Booleans, because later code unboxes them with (Boolean) casts; a missing
     * tag would throw a NullPointerException.
     */
    private void initView() {

        sendcircl_scroll = (ScrollView) findViewById(R.id.sendcircl_scroll);

        sendcircle_body = (RelativeLayout) findViewById(R.id.sendcircle_body);

        mTitle = (TitleView) findViewById(R.id.mTitleBar);
        sendcircl_bottom = (LinearLayout) findViewById(R.id.sendcircl_bottom);
        sendcircl_bottom1 = (TextView) findViewById(R.id.sendcircl_bottom1);
        sendcircl_bottom1.setTag(true);
        sendcircl_bottom2 = (TextView) findViewById(R.id.sendcircl_bottom2);

        sendcircl_bottom3 = (TextView) findViewById(R.id.sendcircl_bottom3);
        sendcircl_bottom4 = (TextView) findViewById(R.id.sendcircl_bottom4);
        sendcircl_bottom5 = (TextView) findViewById(R.id.sendcircl_bottom5);
        sendcircl_bottom5.setTag(true);
        sendcircl_bottom6 = (TextView) findViewById(R.id.sendcircl_bottom6);
        sendcircl_bottom6.setTag(true);
        sendcircl_edit = (EditText) findViewById(R.id.sendcircl_edit);
        sendcircl_edit.setTag(false);
        sendcircl_picgv = (GridView) findViewById(R.id.sendcircl_picgv);
        sendecircl_videoview = (VideoListItemView) findViewById(R.id.sendecircl_videoview);
        sendcircl_class = (TextView) findViewById(R.id.sendcircl_class);
        mHomework_Tv = (TextView) findViewById(R.id.send_homework);
        mNotify_Tv = (TextView) findViewById(R.id.send_notify);

        mHomework_Tv.setVisibility(View.GONE);
        mNotify_Tv.setVisibility(View.GONE);

        // 点赞
        sendcircl_praise_body = (RelativeLayout) findViewById(R.id.sendcircl_praise_body);
        sendcircl_praise_name = (TextView) findViewById(R.id.sendcircl_praise_name);
        sendcircl_praise_pic = (ImageView) findViewById(R.id.sendcircl_praise_pic);
        sendcircl_praise_uselist = (RelativeLayout) findViewById(R.id.sendcircl_praise_uselist);
        sendcircl_praise_user_size = (TextView) findViewById(R.id.sendcircl_praise_user_size);
        sendcircl_praise_user_name = (TextView) findViewById(R.id.sendcircl_praise_user_name);

        // Passing true makes photosCountCheck count one item fewer than the list holds, treating
        // the image being deleted as already gone, so the video and audio buttons come back once
        // the last picture is removed.
        mAdapter = new SendTopicImageGridAdapter(this, mDataList, false, true);

        mAdapter.setmDeleteListenter(new SendTopicImageGridAdapter.DeleteListenter() {
            @Override
            public void delete(int position) {
                photosCountCheck(true);
            }
        });
        sendcircl_picgv.setAdapter(mAdapter);

        // Restored pictures are appended to the adapter list. When there is at least one, the grid
        // is shown and the button states are recomputed as after a normal pick.
        if (mImageList != null) {
            mAdapter.getmDataList().addAll(mImageList);
            mAdapter.removeIndex = -1;
            mAdapter.notifyDataSetChanged();
            if (mImageList.size() > 0) {
                showGridView();
                photosCountCheck(false);
            }
        }
        // Restores the pending camera capture URI, so the request 50 result can still find the
        // photo after the activity was recreated.
        if (mTempUri != null) {
            mAdapter.uri = mTempUri;
        }

        mAudioLayout = (RelativeLayout) findViewById(R.id.audio_layout);
        mSwitchToTextBtn = (IcomoonTextView) findViewById(R.id.switch_text);
        mRecordBtn = (TextView) findViewById(R.id.record_btn);
        mVoice_layout = (LinearLayout) findViewById(R.id.voice_layout);
        mIcon = (ImageView) findViewById(R.id.id_recorder_dialog_icon);
        mVoice = (ImageView) findViewById(R.id.id_recorder_dialog_voice);
        mLabel = (TextView) findViewById(R.id.id_recorder_dialog_label);

        mAudioPreviewLayout = (RelativeLayout) findViewById(R.id.sendcircle_voice);
        mAudioView = (ImageView) findViewById(R.id.voice_answer);
        mAudioIconView = (ImageView) findViewById(R.id.voice_answer_icon);
        mAudioDurationTv = (TextView) findViewById(R.id.voice_answer_time);

        mAudioDeleteView = (ImageView) findViewById(R.id.voice_delete);

    }

    /**
     * The right button starts grey with no listener. changeTitleRight enables sending once
     * checkHasContent or a recording finds something to post.
     */
    private void setTitle() {
        if (titleName != null && isFromCourse) {
            mTitle.setTitle(titleName);
        } else {
            mTitle.setTitle(R.string.activity_sendcircle_title);
        }
        mTitle.setLeftButtonAsFinish(this);
        mTitle.changeRightButtonTextColor(getResources().getColor(R.color.white3));
        mTitle.setLeftButtonText(getString(R.string.send_back_left));
        mTitle.setRightButtonText(getString(R.string.send_back_right));
        mTitle.setRightButtonTextSize(25);
        mTitle.setFixRightButtonPadingTop();
        mTitle.setRightButtonOnClickListener(null);
    }

    /**
     * With canClick, the right button hides the keyboard and runs send2Web. Otherwise it is greyed
     * and its listener removed, so a tap does nothing.
     */
    private void changeTitleRight(boolean canClick) {
        if (canClick) {
            mTitle.changeRightButtonTextColor(getResources().getColor(R.color.srs_text));
            mTitle.setRightButtonOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    goneInput(v);
                    send2Web();
                }
            });
        } else {
            mTitle.changeRightButtonTextColor(getResources().getColor(R.color.white3));
            mTitle.setRightButtonOnClickListener(null);
        }
    }

    private void showGridView() {
        showGridView(true);
    }

    /**
     * Shows the picture grid and hides the video. Clearing the video tag matters: sendContent2Web
     * attaches a video only when that tag is non-null.
     */
    private void showGridView(boolean needNotify) {
        if (sendecircl_videoview.getVisibility() == VISIBLE) {
            sendecircl_videoview.setVisibility(View.GONE);
            sendecircl_videoview.setTag(null);
        }
        if (sendcircl_picgv.getVisibility() != View.VISIBLE) {
            sendcircl_picgv.setVisibility(View.VISIBLE);
        }

        if (mAdapter != null && needNotify) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the video instead of the grid. The path is kept in the view's tag for playback and
     * sending, and voideShowCheck then disables the picture, audio and activity buttons.
     */
    private void showVideoView(String videoPath) {
        if (sendcircl_picgv.getVisibility() == View.VISIBLE) {
            sendcircl_picgv.setVisibility(View.GONE);
        }
        if (sendecircl_videoview.getVisibility() != View.VISIBLE) {
            sendecircl_videoview.setVisibility(View.VISIBLE);
        }
        Bitmap video = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);

        sendecircl_videoview.setVideo(video);
        sendecircl_videoview.setTag(videoPath);
        voideShowCheck();
    }

    /**
     * cleanCourseShow runs before mGroupId changes, because it compares the new gid with the old
     * one. With a message, the label uses it directly. Otherwise the last selected group wins if
     * its memberType is not 0, and its gid replaces the argument. If there is no last group but an
     * id is known, the group list is fetched asynchronously and the matching group is stored and
     * shown; a last group with memberType 0 leaves the label unchanged.
     */
    private void setClassInfo(String msg, long gid) {
        cleanCourseShow(gid);
        mGroupId = gid;
        if (msg != null) {
            sendcircl_class.setText(classTitle + msg);
        } else {
            Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
            if (group != null && group.memberType != 0) {
                sendcircl_class.setText(classTitle + group.nickName);
                mGroupId = group.gid;
            } else {
                if (group == null && mGroupId != -1) {
                    // Runs only when no group was remembered but an id exists, as after a restore.
                    // The label stays as it was until the fetch returns a list containing that
                    // gid.
                    AppService.getInstance().getGroupListAsync(
                            new AsyncCallbackWrapper<ApiDataResult<List<Group>>>() {
                                public void onComplete(
                                        ApiDataResult<List<Group>> result) {
                                    if (result.resultCode == 0
                                            && result.data != null
                                            && result.data.size() > 0) {
                                        for (Group current : result.data) {
                                            if (current.gid == mGroupId) {
                                                RuntimeConfig.getInstance()
                                                        .setLastSelectedGroup(
                                                                current);
                                                sendcircl_class.setText(classTitle + current.nickName);
                                                mGroupId = current.gid;
                                            }
                                        }
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Only the first entry of grantResults is checked, and a denial does nothing. A grant either
     * runs the action or asks for the next permission in the chain; for example, granting storage
     * for video leads to a camera request, then a microphone request, then takeVideoClickDo. A
     * grant for PERMISSION_REQUEST_BTN_2 matches no case, so the user must tap record again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case PERMISSION_REQUEST_BTN_3:
                    selectPhotoClickDo();
                    break;
                case PERMISSION_REQUEST_BTN_4_1:
                    if (ContextCompat.checkSelfPermission(SendCircleActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(SendCircleActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_BTN_4_2);
                    } else {
                        takePicClickDo();
                    }
                    break;
                case PERMISSION_REQUEST_BTN_4_2:
                    takePicClickDo();
                    break;
                case PERMISSION_REQUEST_BTN_5_1:
                    if (ContextCompat.checkSelfPermission(SendCircleActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(SendCircleActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_BTN_5_2);
                    } else if (ContextCompat.checkSelfPermission(SendCircleActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(SendCircleActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_BTN_5_3);
                    } else {
                        takeVideoClickDo();
                    }
                    break;
                case PERMISSION_REQUEST_BTN_5_2:
                    if (ContextCompat.checkSelfPermission(SendCircleActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(SendCircleActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_BTN_5_3);
                    } else {
                        takeVideoClickDo();
                    }
                    break;
                case PERMISSION_REQUEST_BTN_5_3:
                    takeVideoClickDo();
                    break;
            }
        }
    }

    // 各种事件监听
    private void setOnClick() {

        // Praise button. Teachers go to student selection, parents to the praise screen; see
        // praiseClickDo.
        sendcircl_bottom1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                logEventXiaoHongHua();
                goneInput(v);
                praiseClickDo();
            }
        });

        // Audio button: swaps the bottom bar for the recording panel and hides the keyboard.
        sendcircl_bottom2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendcircl_bottom.setVisibility(View.GONE);
                mAudioLayout.setVisibility(View.VISIBLE);
                hideSIM();
            }
        });

        // 点图显示出图片视图
        sendcircl_bottom3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                logEventZhaoPian();
                goneInput(v);

                // Needs storage access before opening the album picker; otherwise
                // onRequestPermissionsResult opens the picker after the grant.
                if (ContextCompat.checkSelfPermission(SendCircleActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SendCircleActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_BTN_3);
                } else {
                    selectPhotoClickDo();
                }
            }
        });

        sendcircl_bottom4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                logEventPaiZhaoPian();
                // photosCountCheck puts a non-null tag on this button once the picture count
                // reaches MediaStoreConstants.MAX_MEDIA_LIMIT, so the camera is refused with a
                // toast naming the limit.
                if (v.getTag() != null) {
                    String format = String.format(getString(R.string.image_fragment_max_limit_file), String.valueOf(MediaStoreConstants.MAX_MEDIA_LIMIT));
                    Toast.makeText(SendCircleActivity.this, format, Toast.LENGTH_SHORT).show();
                } else {
                    goneInput(v);

                    if (ContextCompat.checkSelfPermission(SendCircleActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(SendCircleActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_BTN_4_1);
                    } else if (ContextCompat.checkSelfPermission(SendCircleActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(SendCircleActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_BTN_4_2);
                    } else {
                        takePicClickDo();
                    }
                }
            }
        });

        sendcircl_bottom5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                logEventPaiShiPin();
                goneInput(v);

                // The three permission checks run in a fixed order: storage, then camera, then
                // microphone. Each denial-free grant continues the chain in
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(SendCircleActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SendCircleActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_BTN_5_1);
                } else if (ContextCompat.checkSelfPermission(SendCircleActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SendCircleActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_BTN_5_2);
                } else if (ContextCompat.checkSelfPermission(SendCircleActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SendCircleActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_BTN_5_3);
                } else {
                    takeVideoClickDo();
                }
            }
        });

        sendcircl_bottom6.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                logEventHuodong();
                goneInput(v);
                activitysClickDo();
            }
        });

        // Hides the keyboard when the grid is touched. Returning false lets the grid still handle
        // the touch.
        sendcircl_picgv.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                goneInput(v);
                return false;
            }
        });

        // 选班级
        sendcircl_class.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the group picker, first asking for confirmation when a course is attached.
                goneInput(v);
                classClickCheck();
            }
        });

        mHomework_Tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Choosing homework drops any attached course or activity and forgets toolChange,
                // so the activity name no longer counts as a prefix; then the homework name is
                // written at the start of the text.
                cleanToolTableType();
                toolChange = null;
                setTools2EditText(getString(R.string.tools_homework));
            }
        });

        mNotify_Tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cleanToolTableType();
                toolChange = null;
                setTools2EditText(getString(R.string.tools_notice));
            }
        });

        // Hides the keyboard on any touch of the title bar. Returning false keeps its buttons
        // working.
        mTitle.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                goneInput(v);
                return false;
            }
        });

        // 点赞点击里显示点赞选项
        sendcircl_praise_body.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A teacher tapping the praise box re-chooses only the medal; a parent goes
                // through the whole praise screen again.
                goneInput(v);
                if (isTeacher) {
                    praiseTypeOnly();
                } else {
                    praiseClickDo();
                }
            }
        });

        sendcircl_praise_uselist.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-opens the student list with the current selection so only the students
                // change.
                praiseUserOnly();
                goneInput(v);
            }
        });

        // While a finger is on the edit box, the ScrollView may not take the gesture, so dragging
        // scrolls the text itself. ACTION_UP hands control back. Returning false lets the EditText
        // still handle the touch.
        sendcircl_edit.setOnTouchListener(new OnTouchListener() {
            // 触摸父亲，让父亲不拦截事件
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of
                // child view
                sendcircl_scroll.requestDisallowInterceptTouchEvent(true);
                // 放开父亲，让父亲拦截事件
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    sendcircl_scroll.requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        // EditText监听
        sendcircl_edit.addTextChangedListener(new TextWatcher() {
            // Remembers whether the text started with a tool prefix before the change.
            // afterTextChanged compares it with the state after the change: a prefix that vanished
            // clears the tool mode through checkToolHasGone, otherwise editInputTools may style a
            // new prefix. This runs only while the activity button's tag, the tool-tracking flag,
            // is true.
            private boolean hasToolBefore = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                hasToolBefore = hasToolsString();
                checkHasContent();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 检查是否有语句在进行
                if (checkToolsRuning()) {
                    boolean hasTool = hasToolsString();
                    if (hasToolBefore && !hasTool) {
                        checkToolHasGone();
                    } else {
                        editInputTools(hasTool);
                    }
                    if (!hasTool) {
                        nowToolName = null;
                    }
                }
                // Re-evaluates the send button after every change.
                checkHasContent();

                // While a recording is attached, every text change disables all media and activity
                // buttons again, keeping the recording the only attachment.
                if (mAudioFile != null) {
                    sendcircl_bottom2.setTextColor(getResources().getColor(R.color.white3));
                    sendcircl_bottom2.setClickable(false);

                    sendcircl_bottom3.setTextColor(getResources().getColor(R.color.white3));
                    sendcircl_bottom3.setClickable(false);
                    sendcircl_bottom4.setTextColor(getResources().getColor(R.color.white3));
                    sendcircl_bottom4.setClickable(false);

                    sendcircl_bottom5.setTextColor(getResources().getColor(R.color.white3));
                    sendcircl_bottom5.setClickable(false);
                    sendcircl_bottom6.setTextColor(getResources().getColor(R.color.white3));
                    sendcircl_bottom6.setClickable(false);
                }
            }
        });

        // Returns from the recording panel to the text bar and brings the keyboard back.
        mSwitchToTextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendcircl_bottom.setVisibility(View.VISIBLE);
                mAudioLayout.setVisibility(View.GONE);
                showSIM();
            }
        });

        mRecordBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tap with microphone permission: locks the back button, the send button,
                // the mode switch, the class label and the edit box, then starts recording.
                // Without permission, it asks and returns without recording.
                if (mRecordState == RECORD_STATE_UNRECORD) {
                    if (ContextCompat.checkSelfPermission(SendCircleActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(SendCircleActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_BTN_2);
                        return;
                    }
                    mTitle.changeLeftButtonTextColor(getResources().getColor(R.color.white3));
                    mTitle.setLeftButtonOnClickListener(null);

                    changeTitleRight(false);
                    mSwitchToTextBtn.setTextColor(getResources().getColor(R.color.white3));
                    mSwitchToTextBtn.setClickable(false);

                    mHomework_Tv.setVisibility(View.GONE);
                    mNotify_Tv.setVisibility(View.GONE);
                    sendcircl_class.setVisibility(View.GONE);

                    sendcircl_edit.setEnabled(false);

                    startRecord();
                } else if (mRecordState == RECORD_STATE_RECORDING) {
                    mTitle.changeLeftButtonTextColor(getResources().getColor(R.color.srs_text));
                    mTitle.setLeftButtonAsFinish(SendCircleActivity.this);
                    mTitle.setLeftButtonText(getString(R.string.send_back_left));
                    mSwitchToTextBtn.setTextColor(getResources().getColor(R.color.srs_text));
                    mSwitchToTextBtn.setClickable(true);

                    if (TextUtils.isEmpty(mStudentID)) {
                    }

                    mHomework_Tv.setVisibility(View.GONE);
                    mNotify_Tv.setVisibility(View.GONE);
                    sendcircl_class.setVisibility(View.VISIBLE);

                    sendcircl_edit.setEnabled(true);

                    stopRecord(false);
                }
            }
        });

        // A tap plays or stops the recording; a long press reveals the delete button.
        mAudioView.setOnClickListener(new OnVoiceClickListener());
        mAudioView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mAudioDeleteView.setVisibility(View.VISIBLE);
                return true;
            }
        });

        mAudioDeleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion asks first. The second button of the dialog gets the listener; the
                // first gets null.
                final IPhoneStyleDialog dialog = new IPhoneStyleDialog(SendCircleActivity.this, null, getString(R.string.ask_audio_delete), getString(R.string.novice_cancel),
                        getString(R.string.circle_delete));

                dialog.setListener(null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On confirmation, the recorder state, the file and the record button are
                        // reset, the send button is re-evaluated, and the media buttons return.
                        // The activity button comes back only when no praise student is set, since
                        // praise and activity exclude each other.
                        mRecordState = RECORD_STATE_UNRECORD;

                        // 删除语音
                        deleteAudioFile();
                        mAudioPreviewLayout.setVisibility(View.GONE);

                        mRecordBtn.setText(getString(R.string.ask_start_record));
                        mRecordBtn.setTextColor(getResources().getColor(R.color.srs_text));
                        mRecordBtn.setBackgroundResource(R.drawable.answer_record_btn);
                        mRecordBtn.setEnabled(true);
                        mRecordBtn.setClickable(true);

                        checkHasContent();
                        mAudioDeleteView.setVisibility(View.GONE);

                        sendcircl_bottom2.setTextColor(getResources().getColor(R.color.gray3));
                        sendcircl_bottom2.setClickable(true);

                        sendcircl_bottom3.setTextColor(getResources().getColor(R.color.gray3));
                        sendcircl_bottom3.setClickable(true);

                        sendcircl_bottom4.setTextColor(getResources().getColor(R.color.gray3));
                        sendcircl_bottom4.setClickable(true);

                        sendcircl_bottom5.setTextColor(getResources().getColor(R.color.gray3));
                        sendcircl_bottom5.setClickable(true);

                        if (TextUtils.isEmpty(mStudentID)) {
                            sendcircl_bottom6.setTextColor(getResources().getColor(R.color.gray3));
                            sendcircl_bottom6.setClickable(true);
                        } else {
                            sendcircl_bottom6.setTextColor(getResources().getColor(R.color.white3));
                            sendcircl_bottom6.setClickable(false);
                        }
                    }
                });
                dialog.show();
            }
        });

    }

    /**
     * 切换到作业模式
     */
    // 作业
    private void setToolTabTypeHomeWork() {
        // Marks the post as homework; sendContent2Web then sends type 2.
        toolsTabType = 1;
    }

    /**
     * 切换到通知模式
     */
    // 通知
    private void setToolTabTypeNotifaction() {
        // Marks the post as a notice; sendContent2Web then sends type 1.
        toolsTabType = 2;
    }

    /**
     * 获取编辑框非工具字串
     *
     * @return
     */

    private String getNoToolsContent() {
        // Builds the text to send. For a teacher with a praise, the honor sentence kept in the
        // praise name's tag is put in front, separated by a tab. Otherwise, when the text starts
        // with a tool, the tool names are removed. For example, if toolName1 were H, the text H,
        // two tabs, read becomes read after the removal and the trim.
        String content = sendcircl_edit.getText().toString();
        if (sendcircl_praise_body.getVisibility() == VISIBLE && isTeacher) {
            if (sendcircl_praise_name.getTag() != null) {
                content = sendcircl_praise_name.getTag() + "\t" + content;
            }
        } else {
            if (hasToolsString()) {
                // Each tool name is quoted, so it is matched as literal text. Only the first
                // occurrence of each is removed.
                content = content.replaceFirst(Pattern.quote(toolName1), new String()).replaceFirst(Pattern.quote(toolName2), new String()).trim();
                // The activity or course name is removed too, when one is attached.
                if (toolChange != null) {
                    content = content.replaceFirst(Pattern.quote(toolChange), new String());
                }
            }
        }

        return content.trim();
    }

    /**
     * 清除tool显示
     */
    private void cleanToolTableType() {
        // Drops the attached course or activity and the homework or notice mode. It runs on a
        // successful or failed send, when a tool is picked or dropped, and before a new activity
        // is attached.
        courseId = 0;
        mActivityID = 0;
        activityName = null;
        toolsTabType = 0;
    }

    /**
     * 编辑输入
     *
     * @param hasTool
     */
    private void editInputTools(boolean hasTool) {
        // Checks whether the text starts with a tool name. For a teacher, any of the three names
        // counts; for a parent, only the activity name counts. Styling happens only when a prefix
        // is present and the edit's tag shows it is not styled yet, which keeps repeated edits
        // from stacking spans.
        String content = sendcircl_edit.getText().toString();

        // 计算无tool和有tool的情况
        boolean isTool = false;
        if (content.startsWith(toolName1) || content.startsWith(toolName2) || (toolChange != null && content.startsWith(toolChange))) {
            isTool = true;
        }
        // 家长计算条件
        if (!isTeacher) {
            isTool = toolChange != null && content.startsWith(toolChange);
        }

        boolean isEditTag = (Boolean) sendcircl_edit.getTag();
        if (hasTool && !isEditTag && isTool) {
            String toolNameTemp = null;
            boolean shouldSetTool = true;
            // 剔除视频tools强制
            boolean hasV = sendecircl_videoview.getVisibility() == VISIBLE;
            if (content.startsWith(toolName1)) {
                toolNameTemp = toolName1;
            } else if (content.startsWith(toolName2)) {
                toolNameTemp = toolName2;
            } else {
                toolNameTemp = toolChange;
                if (hasV) {
                    shouldSetTool = false;
                }
            }

            nowToolName = toolNameTemp;
            if (shouldSetTool) {

                setTools2EditTextByInput(toolNameTemp);
            }
        }

    }

    // 检查是否有有效输入，决定跳转有效
    private void checkHasContent() {
        // A parent needs text beyond any tool prefix. A teacher can also send with only a
        // recording, or with a praise whose honor name is set.
        if (!isTeacher) {
            if (getNoToolsContent().length() == 0) {
                changeTitleRight(false);
            } else {
                changeTitleRight(true);
            }
        } else {
            if (mAudioFile != null) {
                changeTitleRight(true);
            } else if (getNoToolsContent().length() != 0 || checkHasPraiseAndName()) {
                changeTitleRight(true);
            } else {
                changeTitleRight(false);
            }
        }
    }

    /**
     * 检查工具是否只有修饰
     */
    private void checkToolHasGone() {
        // When praise and video are both locked, a tool had been active; with its prefix gone,
        // praise is re-enabled and the picture and video states are recomputed.
        boolean isTag = ((Boolean) sendcircl_bottom1.getTag() == false && (Boolean) sendcircl_bottom5.getTag() == false);
        if (isTag) {
            cleanToolTableType();
            sendcircl_bottom1.setClickable(true);
            sendcircl_bottom1.setTag(true);

            photosCountCheck(false);
            voideShowCheck();
            sendcircl_bottom1.setTextColor(getResources().getColor(R.color.gray3));
        }
        // If the prefix had been colored, the whole text is repainted in editColor and the flag is
        // cleared, so the next prefix gets styled afresh.
        boolean isTag1 = (Boolean) sendcircl_edit.getTag();
        Editable s = sendcircl_edit.getEditableText();
        if (isTag1) {

            ForegroundColorSpan span = new ForegroundColorSpan(editColor);
            s.setSpan(span, 0, sendcircl_edit.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sendcircl_edit.setTag(false);
        }
        cleanToolTableType();
    }

    // 选择活动
    private void activitysClickDo() {
        // Passes the current group id so the activity list can match the group.
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("Gid", mGroupId);
        IntentUtil.newIntent(this, NewActivitysAtivity.class, hashMap, EXTRA_CODE_ACTIVITYS_REQUEST, true);
    }

    /**
     * Confirmation is asked only when a course, not an activity, is attached with a name.
     * Confirming sets cleanCrouse, so cleanCourseShow drops the course once a different group is
     * picked; cancelling leaves everything unchanged.
     */
    private void classClickCheck() {
        cleanCrouse = false;
        if (TextUtils.isEmpty(activityName) == false && courseId != 0 && isActOrCourse == false) {
            SendCircleClassActivitySelectToastActivity.startSelectClass(this, new SendCircleClassActivitySelectToastActivity.SelectToastBacker() {
                @Override
                public void ok() {
                    cleanCrouse = true;
                    classClickDo();
                }

                @Override
                public void cancel() {
                    cleanCrouse = false;
                }
            });
        } else {
            classClickDo();
        }
    }

    private void classClickDo() {
        NewClassSelectActivity.start(this, mGroupId, EXTRA_CODE_GROUP_REQUEST);
    }

    /**
     * 相册
     */
    private void selectPhotoClickDo() {
        // Passes the number already chosen so the picker knows how many are left.
        ImageSelectActivity.startImageSelect(this, getHasSelectImgsSize());
    }

    /**
     * Parents go to the praise screen. Teachers pick students, but only after a group is chosen,
     * since the list is loaded for mGroupId.
     */
    private void praiseClickDo() {
        if (isTeacher == false) {
            IntentUtil.newIntentForResult(this, PraiseActivty.class, EXTRA_CODE_PRAISE_REQUEST);
        } else {
            // 未选班级时提示先选班级
            if (mGroupId != -1) {
                SelectStudentListActivity.intentSelectContantList(this, mSelectListUser, EXTRA_CODE_PRAISE_STUDENT, mGroupId);
            } else {
                Toast.makeText(this, R.string.send_behavior_activity_please_select_group, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 只是选择奖章
    private void praiseTypeOnly() {
        // Passes the current honor id, -1 when none, so the medal list can mark it.
        MedallibraryActivity.start(this, sHonorId, EXTRA_CODE_PRAISE_TYPE_REQUEST);
    }

    // 只是选择人
    private void praiseUserOnly() {
        // Limits the list to the current group and keeps the shared selection.
        SelectStudentListActivity.startOnlySelectChild(this, mSelectListUser, EXTRA_CODE_PRAISE_USER_REQUESET, mGroupId);
    }

    /**
     * 拍照
     */
    private void takePicClickDo() {
        // The capture target URI lives in the adapter. onSaveInstanceState keeps it, and the
        // request 50 result reads the picture from it.
        mAdapter.uri = PhotoUtil.camera(this);
    }

    /**
     * 从视频
     */
    private void takeVideoClickDo() {
        // 105 is the request code handled by the video case of onActivityResult.
        CameraActivity.startOnlyVideo(this, 105);
    }

    /**
     * 取消软键盘
     */
    private void goneInput(View v) {
        // Hides the keyboard for the window that holds v.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void showInput(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 编辑奖章人名字
     *
     * @param data
     */
    private void editPraiseUserBody(List<User> data) {
        // Fills the names label greedily. With separator length 1 and names Ann, Bob and
        // Christopher: Ann gives a length of 4, Bob 8, and Christopher would make 20, which is not
        // below the limit, so the loop stops there. The trailing separator is cut off, and the
        // more-users label, which shows the total count, appears only when a name was left out. A
        // later shorter name is skipped once any name fails to fit.
        if (data == null || data.size() == 0) {
            return;
        }
        sendcircl_praise_uselist.setVisibility(VISIBLE);
        StringBuffer buffer = new StringBuffer();
        int lenght = 0;
        boolean showAll = true;
        for (int i = 0; showAll && i < data.size(); i++) {
            String name = data.get(i).userName;
            lenght = buffer.length() + name.length() + PREFIX.length();
            if (lenght < USRS_MAX_LENGHT) {
                buffer.append(name);
                buffer.append(PREFIX);
            } else {
                showAll = false;
            }
        }
        String userNamesStr = buffer.toString();
        if (userNamesStr.endsWith(PREFIX)) {
            userNamesStr = userNamesStr.substring(0, userNamesStr.length() - PREFIX.length());

        }
        if (showAll == false) {
            sendcircl_praise_user_size.setVisibility(VISIBLE);
        } else {
            sendcircl_praise_user_size.setVisibility(GONE);
        }
        sendcircl_praise_user_name.setText(userNamesStr);
        sendcircl_praise_user_size.setText(String.format(getString(R.string.sc_user_more), data.size()));
    }

    /**
     * 显示奖章奖励
     *
     * @param
     */
    private void showPraiseBody(String type) {
        // Uses the static choice in BadgeAdapter. When no honor name is set, only the type is
        // shown. Otherwise the label shows type, a colon and the name, and for the two known types
        // the tag gets the honor sentence that getNoToolsContent puts in front of the text.
        sendcircl_praise_body.setVisibility(VISIBLE);
        sendcircl_edit.setHint(new String());

        if (BadgeAdapter.mChooseHonorName == null || "".equals(BadgeAdapter.mChooseHonorName)) {
            sendcircl_praise_name.setText(type);
        } else {
            if (isTeacher) {
                changeTitleRight(true);
            }
            sendcircl_praise_name.setText(type + ":" + BadgeAdapter.mChooseHonorName);
            if (type.equals(getString(R.string.badge_title_left))) {
                String str = getString(R.string.honor_text);
                sendcircl_praise_name.setTag(String.format(str, BadgeAdapter.mChooseHonorName));
                setImprove(false);
            } else if (type.equals(getString(R.string.badge_title_right))) {
                String str = getString(R.string.honor_text_improve);
                sendcircl_praise_name.setTag(String.format(str, BadgeAdapter.mChooseHonorName));
                setImprove(true);
            }
            ImageManager.displayImage(AttachHelper.getMmlogoUrl(BadgeAdapter.mChooseImageUrl), sendcircl_praise_pic, R.drawable.image_default, R.drawable.image_error);
        }
        // The id and name are copied even when empty, so a previous medal is forgotten. A real id
        // also goes into the picture's tag, where sendContent2Web reads it.
        sHonorId = BadgeAdapter.mChooseId;
        sHonorName = BadgeAdapter.mChooseHonorName;
        if (sHonorId != -1) {
            sendcircl_praise_pic.setTag(sHonorId);
        }
    }

    /**
     * 显示奖章奖励
     *
     * @param
     */
    private void showPraiseBody(String type, Honor honor) {
        // Same as the overload above but fed by the Honor object from the medal library. A null
        // honor shows the type alone and resets the id to -1 and the name to null.
        sendcircl_praise_body.setVisibility(VISIBLE);
        sendcircl_edit.setHint(new String());
        if (honor == null) {
            sendcircl_praise_name.setText(type);
        } else {
            if (isTeacher) {
                changeTitleRight(true);
            }
            sendcircl_praise_name.setText(type + ":" + honor.name);
            if (type.equals(getString(R.string.badge_title_left))) {
                String str = getString(R.string.honor_text);
                sendcircl_praise_name.setTag(String.format(str, honor.name));
                setImprove(false);
            } else if (type.equals(getString(R.string.badge_title_right))) {
                String str = getString(R.string.honor_text_improve);
                sendcircl_praise_name.setTag(String.format(str, honor.name));
                setImprove(true);
            }
            ImageManager.displayImage(AttachHelper.getMmlogoUrl(honor.icon), sendcircl_praise_pic, R.drawable.image_default, R.drawable.image_error);
        }
        // With no honor chosen, the id is -1 and the name is null.
        sHonorId = honor != null ? honor.id : -1;
        sHonorName = honor != null ? honor.name : null;
        if (sHonorId != -1) {
            sendcircl_praise_pic.setTag(sHonorId);
        }
    }

    /**
     * Praise counts as present as soon as its box is visible, even before a medal is chosen.
     */
    private boolean checkHasPraise() {
        if (sendcircl_praise_body.getVisibility() == VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Stricter than checkHasPraise: the box must be visible and an honor name must be non-empty.
     * checkHasContent uses it to decide whether a teacher may send without text.
     */
    private boolean checkHasPraiseAndName() {
        if (sendcircl_praise_body.getVisibility() == VISIBLE && (sHonorName != null && "".equals(sHonorName) == false)) {
            return true;
        }
        return false;
    }

    /**
     * 发送
     */
    private void send2Web() {
        // Validates first. An activity launch that expects a picture but has none asks for
        // confirmation; on ok the post is sent, on cancel nothing happens and the user stays on
        // the screen.
        if (sendCheck() == true) {
            if (activityShouldImgToast() == true) {
                SendCircleClassActivitySelectToastActivity.startSelectActivity(this, new SendCircleClassActivitySelectToastActivity.SelectToastBacker() {
                    @Override
                    public void ok() {
                        sendContent2Web();
                    }

                    @Override
                    public void cancel() {

                    }
                });
            } else {
                sendContent2Web();
            }
        }
    }

    /**
     * True only for an activity launch that wants images while the grid list is empty.
     */
    private boolean activityShouldImgToast() {
        return (isFromActivity && shouldImg && mAdapter.getmDataList().size() == 0);
    }

    /**
     * Broadcasts the create-topic action locally with the mode as CircleType, so listeners can
     * tell homework from notice from plain posts.
     */
    private void logEventSend() {
        if (sendecircl_videoview.getVisibility() == VISIBLE) {
        }

        if (sendcircl_praise_body.getVisibility() == VISIBLE) {
        }

        if (isActOrCourse && mActivityID != 0 && !TextUtils.isEmpty(activityName)) {
        }
        if (isActOrCourse == false && courseId != 0 && !TextUtils.isEmpty(activityName)) {
        }

        Intent intent = new Intent();
        intent.setAction("com.ixrorex.shouxiner.action.ACTION_MSG_CREATE_TOPIC");
        intent.putExtra("CircleType", toolsTabType);
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
    }

    /**
     * Chooses the post type. Default: type 4, with typeParam 1 if praise is shown, else 0. An
     * attached course gives type 51, with typeParam set to the course id and the activity id
     * cleared; for example, course 37 gives 51/37. A visible praise or video then forces typeParam
     * to 1, so course 37 with a video sends 51/1. Homework or notice mode overrides everything
     * with type 2 or 1 and typeParam 0.
     */
    private void sendContent2Web() {
        showLoading(this);
        int typeParam = checkHasPraise() ? 1 : 0;
        int type;
        if (courseId != 0) {
            type = 51;
            typeParam = (int) courseId;
            mActivityID = 0;
        } else {
            type = 4;
        }
        if (sendcircl_praise_body.getVisibility() == VISIBLE || sendecircl_videoview.getVisibility() == VISIBLE) {
            typeParam = 1;
        }

        // 作业、通知
        if (toolsTabType == 1) {
            type = 2;
            typeParam = 0;
        } else if (toolsTabType == 2) {
            type = 1;
            typeParam = 0;
        }
        // Registers this activity as the result listener before sending, so scuess or error is
        // called here.
        setSucceedListenter(this);

        List<ImageItem> imgList = new ArrayList<ImageItem>();

        // Only one kind of attachment is sent: a visible recording first, then a visible video
        // with a path, otherwise the adapter's own picture list.
        if (mAudioPreviewLayout.getVisibility() == VISIBLE && mAudioFile != null && !TextUtils.isEmpty(mAudioFile.getPath())) {
            ImageItem image = new ImageItem();
            image.IsAudio = true;
            image.PhotoPath = mAudioFile.getPath();
            imgList.add(image);
        } else if (sendecircl_videoview.getVisibility() == VISIBLE && sendecircl_videoview.getTag() != null) {
            ImageItem image = new ImageItem();
            image.IsVideo = true;
            image.PhotoPath = (String) sendecircl_videoview.getTag();
            imgList.add(image);
        } else {
            imgList = mAdapter.getmDataList();
        }
        // The honor id stored in the picture's tag takes precedence over the field.
        if (sendcircl_praise_pic.getTag() != null) {
            sHonorId = (Long) sendcircl_praise_pic.getTag();
        }

        sendTopic(mGroupId, type, typeParam, getString(R.string.activity_sendcircle_title), getNoToolsContent(), imgList, mStudentID, mHomePage, mUpGroup, mActivityID, sHonorId);
    }

    // sendCheck
    private boolean sendCheck() {
        // Text beyond tool prefixes is required unless a recording preview is shown; after that, a
        // group is required. Only the first failing check shows a toast.
        boolean checkPass = true;
        // 检查输入
        if (mAudioPreviewLayout.getVisibility() == GONE && TextUtils.isEmpty(getNoToolsContent())) {
            Toast.makeText(this, getString(R.string.send_behavior_activity_content_toast), Toast.LENGTH_SHORT).show();
            checkPass = false;
        } else if (mGroupId == -1) {
            // 检查是否有班级
            Toast.makeText(this, getResourceString(R.string.send_behavior_activity_no_permission_share), Toast.LENGTH_SHORT).show();
            checkPass = false;
        }
        return checkPass;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case EXTRA_CODE_GROUP_REQUEST:
                // On a new group, any praise is cleared, because the chosen students belong to the
                // group being left.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    Group group = NewClassSelectActivity.getSelectGroup(data);
                    long gid = group.gid;
                    setClassInfo(group.nickName, gid);
                    // 如果切换分班清空点赞
                    cleanPraise();
                }
                break;
            case EXTRA_CODE_PRAISE_REQUEST:
                // Stores the praise target, shows the chosen badge, and locks the activity button,
                // since praise and activity exclude each other.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    mStudentID = BadgeActivity.getTargetUserType(data);
                    showPraiseBody(BadgeActivity.getTargetTitleName(data));
                    goneOtherClick(sendcircl_bottom1);
                }
                break;
            case EXTRA_CODE_PRAISE_STUDENT:
                // Teacher path: the result carries both students and medal, shown by
                // getSelectUser.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    getSelectUser(data, resultCode, false);
                    goneOtherClick(sendcircl_bottom1);
                }
                break;
            case EXTRA_CODE_ACTIVITYS_REQUEST:
                // Drops any earlier tool, then stores the name and files the id as an activity or
                // as a course. Making the name toolChange lets the prefix logic recognize it
                // before it is written into the text. Audio is disabled while a prefix is
                // attached.
                if (data != null && data.getExtras() != null && resultCode == RESULT_OK) {
                    cleanToolTableType();
                    activityName = NewActivitysAtivity.getAcitivityName(data);
                    isActOrCourse = NewActivitysAtivity.getIsActivity(data);
                    if (isActOrCourse) {
                        mActivityID = NewActivitysAtivity.getAcitivityId(data);
                        courseId = 0;
                    } else {
                        courseId = NewActivitysAtivity.getAcitivityId(data);
                        mActivityID = 0;
                    }
                    toolChange = activityName;
                    setTools2EditText(activityName);
                    enableAudioBtn(false);
                }
                break;
            // 拍照
            case 50:
                // Uses the URI saved by takePicClickDo. A picture is added only if the path is
                // non-empty and the file has bytes, so a cancelled capture adds nothing. The URI
                // is cleared after use.
                if (mAdapter.uri != null) {
                    String picturePath = PhotoUtil.getImageUrlFromActivityResult(this, mAdapter.uri);
                    try {
                        new ExifInterface(picturePath);
                    } catch (IOException e) {

                    }
                    if (!TextUtils.isEmpty(picturePath) && new File(picturePath).length() > 0) {
                        ImageItem item = new ImageItem();
                        item.ImageId = "newid";
                        item.PhotoPath = picturePath;
                        mAdapter.getmDataList().add(item);
                        mAdapter.uri = null;
                        showGridView();

                        photosCountCheck(false);
                        enableAudioBtn(false);
                    }
                }
                break;
            // 拍视频
            case 105:
                // media_type 1 means a video: any pictures are dropped, since a video replaces
                // them. Any other value is treated as a picture list. In both cases audio is
                // disabled.
                if (data != null && resultCode == RESULT_OK) {
                    Bundle d = data.getExtras();
                    if (1 == (d.getInt("media_type", 0))) {// 视频啊
                        mAdapter.getmDataList().clear();
                        mAdapter.notifyDataSetChanged();
                        showVideoView((String) d.get("files_path"));
                    } else {// 图片啊
                        getSelectImageList(data, resultCode, mAdapter);
                        showGridView();
                    }
                    enableAudioBtn(false);
                }
                break;
            // 相册选图
            case 104:
                // Album result, handled whatever the result code; getSelectImageList receives the
                // code itself. Audio is re-enabled only when the list ends up empty.
                getSelectImageList(data, resultCode, mAdapter);
                showGridView();
                photosCountCheck(false);
                if (mAdapter.getmDataList().size() == 0) {
                    enableAudioBtn(true);
                } else {
                    enableAudioBtn(false);
                }
                break;
            case EXTRA_CODE_PRAISE_TYPE_REQUEST:
                // Medal-only result: refresh the praise box with the new honor and keep activity
                // locked.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    showPraiseBody(MedallibraryActivity.getTypeFromIntent(data), MedallibraryActivity.getHonorFromIntent(data));
                    goneOtherClick(sendcircl_bottom1);
                }
                break;
            case EXTRA_CODE_PRAISE_USER_REQUESET:
                // Students-only result: refresh just the names label.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    getSelectUser(data, resultCode, true);
                    goneOtherClick(sendcircl_bottom1);
                }
                break;
            default:
                // Any other code, such as one used by the base class, goes to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Saves what onCreate restores: the pending camera URI, the picture list and the group id. The
     * list is read back with a cast to ArrayList.
     */
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putParcelable(SAVE_STATE_URI, mAdapter.uri);
        state.putSerializable(SAVE_STATE_IMAGES, mAdapter.getmDataList());
        state.putLong(SAVE_STATE_GID, mGroupId);
    }

    /**
     * 输入时加入tools
     *
     * @param toolName
     */
    // 输入时候的处理
    private void setTools2EditTextByInput(String toolName) {
        // Colors the prefix: orange for homework, red for notice, gray3 for an activity or course
        // name. The homework and notice cases also set the mode. The tag is set true so
        // editInputTools does not style the prefix again.
        Editable s = sendcircl_edit.getEditableText();
        int color = getResources().getColor(R.color.gray3);
        boolean homeWorkTab = false;
        if (toolName.equals(toolName1)) {
            color = getResources().getColor(R.color.orange);

            setToolTabTypeHomeWork();
            homeWorkTab = true;
        } else if (toolName.equals(toolName2)) {
            color = getResources().getColor(R.color.red);

            setToolTabTypeNotifaction();
            homeWorkTab = true;
        }

        ForegroundColorSpan span = new ForegroundColorSpan(color);
        s.setSpan(span, 0, toolName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sendcircl_edit.setTag(true);
        // Two tabs are inserted right after the prefix unless a double tab already starts within
        // the prefix length. With a prefix of length 4: text Xxxx, two tabs, abc has its first
        // double tab at 4 and is left alone, while Xxxxabc becomes Xxxx, two tabs, abc.
        int end = sendcircl_edit.getText().toString().indexOf("\t\t");
        // 切换替换
        if (end == -1 || end > toolName.length()) {
            // 加入tab
            s.insert(toolName.length(), "\t\t");
        }

        // Any tool locks praise and video. Homework and notice then get the video button back, so
        // only an activity or course name keeps it locked.
        goneOtherClick(sendcircl_bottom6);

        if (homeWorkTab == true) {
            sendcircl_bottom5.setTextColor(getResources().getColor(R.color.gray3));
            sendcircl_bottom5.setClickable(true);
        }

    }

    /**
     * 编辑添加tools
     *
     * @param toolName
     */
    // 选择的地方
    private void setTools2EditText(String toolName) {
        // Picking a different tool clears the styled flag. When the text is unstyled or has no
        // prefix, the current prefix is replaced by the new name, or the name is inserted at the
        // start. The edit fires the TextWatcher, which styles it through editInputTools while
        // tracking is on. If the same tool is already styled, only the mode changes.
        if (nowToolName != null && !toolName.equals(nowToolName)) {
            sendcircl_edit.setTag(false);
        }
        if ((Boolean) sendcircl_edit.getTag() == false || hasToolsString() == false) {

            Editable s = sendcircl_edit.getEditableText();

            if (nowToolName != null) {
                s.replace(0, nowToolName.length(), toolName);
            } else {
                s.insert(0, toolName);
            }
            nowToolName = toolName;

        } else {
            if (toolName.equals(toolName1)) {
                toolsTabType = 1;
            } else if (toolName.equals(toolName2)) {
                toolsTabType = 2;
            }
        }
        toolChangeBefore = toolChange;
    }

    /**
     * The activity button's tag doubles as the tool-tracking flag. goneOtherClick, setEditHint and
     * fromCourseBottom set it false, which stops the TextWatcher from handling prefixes.
     */
    private boolean checkToolsRuning() {
        return (Boolean) sendcircl_bottom6.getTag();
    }

    /**
     * 是否有工具
     *
     * @return
     */
    private boolean hasToolsString() {
        // Returns true only when the text starts with a tool name. A parent's text counts only
        // with the activity name; a teacher's empty text returns false at once.
        boolean result = false;

        String content = sendcircl_edit.getText().toString();
        if (!isTeacher) {
            if (toolChange != null && content.contains(toolChange)) {
                if (content.startsWith(toolChange)) {
                    result = true;
                }
            }
        } else {
            if (content.length() == 0) {
                return false;
            }

            if (content.contains(toolName1) && content.startsWith(toolName1)) {
                result = true;
            } else if (content.contains(toolName2) && content.startsWith(toolName2)) {
                result = true;
            } else if (toolChange != null && content.contains(toolChange) && content.startsWith(toolChange)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Keeps praise, video and activity apart. Praise or video locks the activity button and stops
     * tool tracking; an activity or tool locks praise and video and sets their tags false, which
     * checkToolHasGone later tests.
     */
    private void goneOtherClick(View click) {
        if (click.equals(sendcircl_bottom1) || click.equals(sendcircl_bottom5)) {
            sendcircl_bottom6.setClickable(false);
            sendcircl_bottom6.setTag(false);
            sendcircl_bottom6.setTextColor(getResources().getColor(R.color.white3));
            mHomework_Tv.setVisibility(View.GONE);
            mNotify_Tv.setVisibility(View.GONE);
        }

        if (click.equals(sendcircl_bottom6)) {
            sendcircl_bottom1.setClickable(false);
            sendcircl_bottom1.setTag(false);

            sendcircl_bottom5.setClickable(false);
            sendcircl_bottom5.setTag(false);
            sendcircl_bottom1.setTextColor(getResources().getColor(R.color.white3));
            sendcircl_bottom5.setTextColor(getResources().getColor(R.color.white3));

        }
    }

    /**
     * 判断是否清除作业
     *
     * @param gid
     */
    private void cleanCourseShow(long gid) {
        // Acts only after the user confirmed the class switch and the group really changed. The
        // flag is consumed, the course and name are dropped, the praise, audio and video buttons
        // come back, the hint is reset and the text is cleared.
        if (cleanCrouse && gid != mGroupId) {
            cleanCrouse = false;
            courseId = 0;
            activityName = null;
            sendcircl_bottom1.setClickable(true);
            sendcircl_bottom2.setClickable(true);
            sendcircl_bottom5.setClickable(true);
            sendcircl_bottom1.setTextColor(getResources().getColor(R.color.gray3));
            sendcircl_bottom2.setTextColor(getResources().getColor(R.color.gray3));
            sendcircl_bottom5.setTextColor(getResources().getColor(R.color.gray3));
            setEditHint();
            sendcircl_edit.setText("");
        }
    }

    /**
     * 设置对小视频监听
     */
    private void setVideoClick() {
        // A tap plays the local file through a file URI taken from the view's tag. A long press
        // toggles the remove button. Removal clears the tag and the view, re-runs the prefix
        // styling skipped while a video was shown, brings back the grid if pictures remain, and
        // recomputes the buttons.
        sendecircl_videoview.setOnVideoListItemClickListener(new VideoListItemView.OnVideoListItemViewClickListener() {

            @Override
            public void onVideoListItemViewClick() {
                if (sendecircl_videoview.getTag() != null) {
                    String videoPath = (String) sendecircl_videoview.getTag();
                    // 本地视频文件播放
                    File videoFile = new File(videoPath);
                    Uri uri = Uri.fromFile(videoFile);
                    IntentUtil.playVideo(SendCircleActivity.this, uri.toString());
                }
            }
        });

        sendecircl_videoview.setOnVideoListItemLongClickListener(new VideoListItemView.OnVideoListItemViewLongClickListener() {

            @Override
            public void onVideoListItemViewLongClick() {
                if (sendecircl_videoview.getImageRemove().getVisibility() == View.GONE) {
                    sendecircl_videoview.setRemoveButtonVisibility(View.VISIBLE);
                } else {
                    sendecircl_videoview.setRemoveButtonVisibility(View.GONE);
                }
            }
        });

        // 删除监听
        sendecircl_videoview.setOnRemoveVideoItemClickListener(new VideoListItemView.OnRemoveVideoItemClickListener() {

            @Override
            public void onRemoveVideoItemmClick() {
                sendecircl_videoview.setTag(null);
                sendecircl_videoview.setVisibility(View.GONE);
                sendecircl_videoview.setRemoveButtonVisibility(View.GONE);

                // 恢复话题框编辑
                editInputTools(hasToolsString());

                if (mAdapter != null && mAdapter.getCount() != 0) {
                    if (sendcircl_picgv.getVisibility() != View.VISIBLE) {

                        sendcircl_picgv.setVisibility(View.VISIBLE);
                    }
                }
                voideShowCheck();
            }

        });
    }

    /**
     * 从班级过来的处理
     */
    private void fromCourseBottom() {
        // A launch from a course or activity locks praise, audio, video and activity, and sets the
        // tracking flag false. A course launch also hides the class picker, so the group cannot be
        // changed.
        if (isFromCourse || isFromActivity) {
            sendcircl_bottom1.setClickable(false);
            sendcircl_bottom2.setClickable(false);
            sendcircl_bottom5.setClickable(false);
            sendcircl_bottom6.setClickable(false);
            sendcircl_bottom6.setTag(false);
            sendcircl_bottom1.setTextColor(getResources().getColor(R.color.white3));
            sendcircl_bottom2.setTextColor(getResources().getColor(R.color.white3));
            sendcircl_bottom5.setTextColor(getResources().getColor(R.color.white3));
            sendcircl_bottom6.setTextColor(getResources().getColor(R.color.white3));
            mHomework_Tv.setVisibility(View.GONE);
            mNotify_Tv.setVisibility(View.GONE);
        }

        if (isFromCourse) {
            sendcircl_class.setVisibility(View.GONE);
        }
    }

    /**
     * Reports the id to the activity callback once, then drops it. In praiseAuto mode RESULT_OK is
     * set, which needFlush reports to the caller. error calls this with -1.
     */
    private void setActivityResult(long id) {
        if (isFromActivity && activityBacker != null) {
            activityBacker.backId(id);
            activityBacker = null;
        }

        if (praiseAuto) {
            setResult(Activity.RESULT_OK);
        }
    }

    /**
     * Tells the course screen the send has ended; both scuess and error call it.
     */
    private void parentCourseComitBack() {
        if (isFromCourse && sendBacker != null) {
            sendBacker.backCourse();
        }
    }

    /**
     * With removal pending the count is one less: deleting the last of one picture gives 0. At 0,
     * with no activity or course context, the video and audio buttons come back; otherwise they
     * are locked. At or above MediaStoreConstants.MAX_MEDIA_LIMIT, the camera and album buttons
     * get a non-null tag, which the camera button checks before shooting.
     */
    private void photosCountCheck(boolean isRemoveFlag) {
        if (mAdapter != null) {
            int size = mAdapter.getmDataList().size();
            if (isRemoveFlag) {
                size = size - 1;
            }
            if (size <= 0 && isFromActivity == false && isFromCourse == false && TextUtils.isEmpty(activityName) == true) {
                sendcircl_bottom5.setTextColor(getResources().getColor(R.color.gray3));
                sendcircl_bottom5.setClickable(true);
                // 录音图标恢复
                sendcircl_bottom2.setTextColor(getResources().getColor(R.color.gray3));
                sendcircl_bottom2.setClickable(true);
            } else {
                sendcircl_bottom5.setTextColor(getResources().getColor(R.color.white3));
                sendcircl_bottom5.setClickable(false);
                // 录音图标禁用
                sendcircl_bottom2.setTextColor(getResources().getColor(R.color.white3));
                sendcircl_bottom2.setClickable(false);
            }

            if (size >= MediaStoreConstants.MAX_MEDIA_LIMIT) {
                sendcircl_bottom4.setTextColor(getResources().getColor(R.color.white3));
                sendcircl_bottom4.setTag(true);
                sendcircl_bottom3.setTextColor(getResources().getColor(R.color.white3));
                sendcircl_bottom3.setTag(true);
            } else {
                sendcircl_bottom4.setTextColor(getResources().getColor(R.color.gray3));
                sendcircl_bottom4.setTag(null);
                sendcircl_bottom3.setTextColor(getResources().getColor(R.color.gray3));
                sendcircl_bottom3.setTag(null);
            }
        }
    }

    private void voideShowCheck() {
        // Reads the tracking flag first, so the activity button's tag must be set. Without a
        // video, the picture buttons return, activity returns only if tracking is on, and audio
        // only if there are no pictures. With a video, all of them are locked and the homework and
        // notice choices are hidden.
        boolean isTag = (Boolean) sendcircl_bottom6.getTag();
        if (sendecircl_videoview.getVisibility() != VISIBLE) {
            sendcircl_bottom3.setTextColor(getResources().getColor(R.color.gray3));
            sendcircl_bottom3.setClickable(true);
            sendcircl_bottom4.setTextColor(getResources().getColor(R.color.gray3));
            sendcircl_bottom4.setClickable(true);
            if (isTag) {
                sendcircl_bottom6.setTextColor(getResources().getColor(R.color.gray3));
                sendcircl_bottom6.setClickable(true);
            }
            if (mAdapter != null && mAdapter.getmDataList().size() == 0) {
                sendcircl_bottom2.setTextColor(getResources().getColor(R.color.gray3));
                sendcircl_bottom2.setClickable(true);
            }
        } else {
            sendcircl_bottom2.setTextColor(getResources().getColor(R.color.white3));
            sendcircl_bottom2.setClickable(false);

            sendcircl_bottom3.setTextColor(getResources().getColor(R.color.white3));
            sendcircl_bottom3.setClickable(false);
            sendcircl_bottom4.setTextColor(getResources().getColor(R.color.white3));
            sendcircl_bottom4.setClickable(false);
            sendcircl_bottom6.setTextColor(getResources().getColor(R.color.white3));
            sendcircl_bottom6.setClickable(false);

            mHomework_Tv.setVisibility(View.GONE);
            mNotify_Tv.setVisibility(View.GONE);
        }
    }

    private void computEditHeight() {
    }

    // 小工具
    private int getHasSelectImgsSize() {
        // Returns 0 when there is no adapter or list yet.
        if (mAdapter != null && mAdapter.getmDataList() != null) {
            return mAdapter.getmDataList().size();
        }
        return 0;
    }

    private void logEventXiaoHongHua() {

    }

    private void logEventZhaoPian() {

    }

    private void logEventHuodong() {

    }

    private void logEventPaiShiPin() {

    }

    private void logEventPaiZhaoPian() {

    }

    /**
     * Stores the praise target. The full path shows the medal and the names; the students-only
     * path refreshes just the names from the shared selection.
     */
    private void getSelectUser(Intent intent, int resultCode, boolean isOnlyOne) {
        mStudentID = BadgeActivity.getTargetUserType(intent);
        if (!isOnlyOne) {
            showPraiseBody(MedallibraryActivity.getTypeFromIntent(intent), MedallibraryActivity.getHonorFromIntent(intent));
            editPraiseUserBody(mSelectListUser.users);
        } else {
            editPraiseUserBody(mSelectListUser.users);
        }
    }

    /**
     * Acts only when a praise is shown. It clears every praise label and tag, gives back the
     * activity button and tracking flag, and re-styles any prefix already in the text.
     */
    private void cleanPraise() {
        if (sendcircl_praise_body.getVisibility() == VISIBLE) {
            sendcircl_praise_body.setVisibility(GONE);
            sendcircl_praise_name.setText(new String());
            sendcircl_praise_name.setTag(null);
            sendcircl_praise_uselist.setVisibility(View.GONE);
            sendcircl_praise_user_size.setText(new String());
            sendcircl_praise_user_name.setText(new String());
            sendcircl_bottom6.setTextColor(getResources().getColor(R.color.gray3));
            sendcircl_bottom6.setClickable(true);
            sendcircl_bottom6.setTag(true);
            editInputTools(hasToolsString());
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while recording; the title's back button is also locked then, so the
        // screen cannot close mid-capture.
        if (mRecordState == RECORD_STATE_RECORDING) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void finish() {
        if (sendBacker != null) {
            sendBacker.finish();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        sendBacker = null;

        super.onDestroy();

        deleteAudioFile();

        if (playReceiver != null) {
            BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(playReceiver);
        }
    }

    /**
     * Lets a caller, in its own onActivityResult, recognize the praiseAuto launch that ended with
     * RESULT_OK.
     */
    public static boolean needFlush(int requestCode, int resultCode) {
        if (requestCode == HONOR_START_REQUESTCODE && resultCode == Activity.RESULT_OK) {
            return true;
        }
        return false;
    }

    // 发表成功
    @Override
    public void scuess(long id) {
        // On success: broadcast the mode, stop the spinner, notify the course screen, clear the
        // tool state, report the id, and close. The broadcast runs before cleanToolTableType
        // resets the mode it sends.
        logEventSend();
        // 成功
        stopLoading();
        parentCourseComitBack();
        cleanToolTableType();
        setActivityResult(id);

        finish();
    }

    @Override
    public void error() {
        // 失败
        stopLoading();
        // On failure the screen stays open for another try; the tool state is cleared and -1 is
        // reported.
        cleanToolTableType();
        parentCourseComitBack();
        setActivityResult(-1);
    }

    /**
     * Audio is re-enabled only when asked and no activity, course or activity name is attached;
     * every other call locks it.
     */
    private void enableAudioBtn(boolean b) {
        if (b && isFromCourse == false && isFromActivity == false && TextUtils.isEmpty(activityName) == true) {
            sendcircl_bottom2.setTextColor(getResources().getColor(R.color.gray3));
            sendcircl_bottom2.setClickable(true);
        } else {
            sendcircl_bottom2.setTextColor(getResources().getColor(R.color.white3));
            sendcircl_bottom2.setClickable(false);
        }
    }

    /**
     * Hides the keyboard for the edit box's window.
     */
    private void hideSIM() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(sendcircl_edit.getWindowToken(), 0);
    }

    /**
     * Asks for the keyboard 500 ms later from a java.util.Timer task, after the bottom bar has
     * been swapped back.
     */
    private void showSIM() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) sendcircl_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(sendcircl_edit, 0);
            }
        }, 500);
    }

    /**
     * Re-checks the microphone permission. On recording, it creates a file named for the current
     * user's uid; if that fails, every control locked by the record tap is restored, the send
     * button is re-evaluated and a toast is shown. The listener is attached right after recording
     * starts.
     */
    private void startRecord() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_BTN_2);
        } else {
            mRecordState = RECORD_STATE_RECORDING;
            mRecordBtn.setText(getString(R.string.ask_end_record));
            mSwitchToTextBtn.setTextColor(getResources().getColor(R.color.gray3));
            mSwitchToTextBtn.setEnabled(false);
            mSwitchToTextBtn.setClickable(false);

            LoginUser user = AppService.getInstance().getCurrentUser();
            mAudioFile = LocalStorageHelper.createChatAudioFile(user.uid);
            if (mAudioFile == null) {
                mRecordState = RECORD_STATE_UNRECORD;
                mRecordBtn.setText(getString(R.string.ask_start_record));
                mSwitchToTextBtn.setTextColor(getResources().getColor(R.color.srs_text));
                mSwitchToTextBtn.setEnabled(true);
                mSwitchToTextBtn.setClickable(true);
                mTitle.changeLeftButtonTextColor(getResources().getColor(R.color.srs_text));
                mTitle.setLeftButtonAsFinish(SendCircleActivity.this);
                mTitle.setLeftButtonText(getString(R.string.send_back_left));
                sendcircl_class.setVisibility(View.VISIBLE);
                sendcircl_edit.setEnabled(true);
                checkHasContent();
                Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
                return;
            }

            mAmrRecorder.startRecord(mAudioFile.getPath(), RECORD_MAX_DURATION);
            mAmrRecorder.setRecorderListener(new VoiceRecorder.RecorderListener() {

                @Override
                public void onStart() {
                    showRecordingPopup();
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                @Override
                public void onVolumeChanged(double volume) {
                    // Maps loudness to a bar image from 1 to 7 in steps of 0.2: 19.0 or more gives
                    // 7, 18.5 gives 4, and below 18.0 gives 1.
                    int level = 2;
                    if (volume >= 19.0) {
                        level = 7;
                    } else if (volume >= 18.8) {
                        level = 6;
                    } else if (volume >= 18.6) {
                        level = 5;
                    } else if (volume >= 18.4) {
                        level = 4;
                    } else if (volume >= 18.2) {
                        level = 3;
                    } else if (volume >= 18.0) {
                        level = 2;
                    } else {
                        level = 1;
                    }
                    updateVoiceLevel(level);
                }

                @Override
                public void onDurationChanged(int duration) {
                    updateVoiceDuration(duration);
                }

                // A clip of 2 or less is discarded: the file is deleted, the record button is
                // reset, and mHandler re-enables it one second later. A longer clip is kept:
                // stopRecord(true) runs because the recorder has already ended, the preview
                // appears, sending is enabled, and the other attachment buttons are locked.
                @Override
                public void onComplete(int duration) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    if (duration <= 2) {
                        showTooShortPopup();
                        mRecordState = RECORD_STATE_UNRECORD;

                        // 提前删除语音
                        deleteAudioFile();

                        mRecordBtn.setText(getString(R.string.ask_start_record));
                        mRecordBtn.setTextColor(getResources().getColor(R.color.srs_text));
                        mRecordBtn.setBackgroundResource(R.drawable.answer_record_btn);

                        mHandler.sendEmptyMessageDelayed(0, 1000);

                        checkHasContent();
                    } else {
                        mAudioDuration = duration;

                        mVoice_layout.setVisibility(View.GONE);

                        mTitle.changeLeftButtonTextColor(getResources().getColor(R.color.srs_text));
                        mTitle.setLeftButtonAsFinish(SendCircleActivity.this);
                        mTitle.setLeftButtonText(getString(R.string.send_back_left));

                        stopRecord(true);
                        showAudioPreviewLayout();

                        changeTitleRight(true);

                        sendcircl_bottom2.setTextColor(getResources().getColor(R.color.white3));
                        sendcircl_bottom2.setClickable(false);
                        sendcircl_bottom3.setTextColor(getResources().getColor(R.color.white3));
                        sendcircl_bottom3.setClickable(false);
                        sendcircl_bottom4.setTextColor(getResources().getColor(R.color.white3));
                        sendcircl_bottom4.setClickable(false);
                        sendcircl_bottom5.setTextColor(getResources().getColor(R.color.white3));
                        sendcircl_bottom5.setClickable(false);
                        sendcircl_bottom6.setTextColor(getResources().getColor(R.color.white3));
                        sendcircl_bottom6.setClickable(false);

                        sendcircl_bottom.setVisibility(View.VISIBLE);
                        mAudioLayout.setVisibility(View.GONE);

                        showSIM();
                        mSwitchToTextBtn.setTextColor(getResources().getColor(R.color.srs_text));
                        mSwitchToTextBtn.setClickable(true);

                        if (TextUtils.isEmpty(mStudentID)) {
                        }

                        mHomework_Tv.setVisibility(View.GONE);
                        mNotify_Tv.setVisibility(View.GONE);
                        sendcircl_class.setVisibility(View.VISIBLE);

                        sendcircl_edit.setEnabled(true);
                    }
                }

                @Override
                public void onError(String error) {
                    mVoice_layout.setVisibility(View.GONE);
                }
            });
        }
    }

    // 停止录制
    private void stopRecord(boolean isCancel) {
        // Moves to RECORDED and locks the record button so only one clip exists. isCancel true
        // means the recorder has already stopped; false stops it here.
        mRecordState = RECORD_STATE_RECORDED;
        mRecordBtn.setText(getString(R.string.ask_recorded));
        mRecordBtn.setTextColor(getResources().getColor(R.color.white1));
        mRecordBtn.setBackgroundResource(R.drawable.answer_record_unable_btn);
        mRecordBtn.setEnabled(false);
        mRecordBtn.setClickable(false);
        mSwitchToTextBtn.setTextColor(getResources().getColor(R.color.srs_text));
        mSwitchToTextBtn.setEnabled(true);
        mSwitchToTextBtn.setClickable(true);
        if (!isCancel) {
            mAmrRecorder.stopRecord();
        }
    }

    /**
     * Shows the recording popup with the full time limit in minutes: 600 / 60 gives 10.
     */
    private void showRecordingPopup() {
        mVoice_layout.setVisibility(View.VISIBLE);
        mIcon.setVisibility(View.VISIBLE);
        mVoice.setVisibility(View.VISIBLE);
        mLabel.setVisibility(View.VISIBLE);
        mIcon.setImageResource(R.drawable.recorder);
        mLabel.setText(getString(R.string.ask_recording_duration_min, RECORD_MAX_DURATION / 60));
        mLabel.setBackgroundDrawable(null);
    }

    /**
     * Looks the image up by name in the drawable resources: level 3 loads v3.
     */
    private void updateVoiceLevel(int level) {
        int resId = getResources().getIdentifier("v" + level, "drawable", getPackageName());
        mVoice.setImageResource(resId);
    }

    /**
     * Shows the time left, in whole minutes while at least 60 seconds remain. For example, 30
     * seconds in leaves 570, shown as 9 minutes; 550 seconds in leaves 50, shown as 50 seconds.
     */
    private void updateVoiceDuration(int duration) {
        int time_remaining = RECORD_MAX_DURATION - duration;
        if (time_remaining >= 60) {
            mLabel.setText(getString(R.string.ask_recording_duration_min, time_remaining / 60));
        } else {
            mLabel.setText(getString(R.string.ask_recording_duration_sec, time_remaining % 60));
        }
    }

    /**
     * Same popup as during recording, but with the too-short icon and text and without the volume
     * bars.
     */
    private void showTooShortPopup() {
        mVoice_layout.setVisibility(View.VISIBLE);
        mIcon.setVisibility(View.VISIBLE);
        mVoice.setVisibility(View.GONE);
        mLabel.setVisibility(View.VISIBLE);
        mIcon.setImageResource(R.drawable.voice_to_short);
        mLabel.setText(R.string.chat_voice_too_short);
        mLabel.setBackgroundDrawable(null);
    }

    /**
     * Any exception during deletion is swallowed, and both fields are reset either way, so a later
     * send no longer sees a recording.
     */
    private void deleteAudioFile() {
        try {
            if (mAudioFile != null && mAudioFile.exists()) {
                mAudioFile.delete();
            }
        } catch (Exception e) {
        }

        mAudioFile = null;
        mAudioDuration = 0;
    }

    /**
     * Formats the length as minutes then seconds, leaving out zero parts: 75 gives 1'15" and 60
     * gives 1'. The bubble is 150 wide up to 60 seconds and grows by UnitUtil.px2dip(3) for each
     * extra second, capped at 700, or at 470 on screens narrower than 800.
     */
    private void showAudioPreviewLayout() {
        mAudioPreviewLayout.setVisibility(View.VISIBLE);
        long minute = mAudioDuration / 60;
        long second = mAudioDuration % 60;
        String durationTimeStr = "";
        if (minute != 0) {
            durationTimeStr = minute + "'";
        }

        if (second != 0) {
            durationTimeStr = durationTimeStr + second + "\"";
        }

        mAudioDurationTv.setText(durationTimeStr);

        ViewGroup.LayoutParams params = mAudioView.getLayoutParams();
        int maxWidth = 700;
        if (ScreenUtil.getScreenWidth(this) < 800) {
            maxWidth = 470;
        }
        if (mAudioDuration <= 60) {
            params.width = 150;
        } else if (mAudioDuration > 60) {
            int tempWidth = (mAudioDuration - 60) * UnitUtil.px2dip(3) + 150;
            params.width = tempWidth > maxWidth ? maxWidth : tempWidth;
        }

        mAudioView.setLayoutParams(params);
    }

    /**
     * Listens on the action string that stopPlayer broadcasts; the two strings must match for
     * onStop to reach the player.
     */
    private void startReceiver() {
        playReceiver = new MediaPlayerUtil.PlayReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(playReceiver, intentFilter);
    }

    /**
     * Sends the player's action with no extras; the receiver registered in startReceiver handles
     * it.
     */
    private void stopPlayer() {
        Intent intent = new Intent();
        intent.setAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
    }

    /**
     * Toggles playback of the recording and animates the icon. isPlaying belongs to this listener
     * instance and is cleared by a second tap or by onFinished.
     */
    public class OnVoiceClickListener implements View.OnClickListener, MediaPlayerUtil.IPlayerListener {
        private MediaPlayerUtil mPlayer = MediaPlayerUtil.getInstance();
        private boolean isPlaying = false;

        /**
         * Rapid double taps are ignored. Playback starts only when a file and a non-zero duration
         * exist.
         */
        public void onClick(View v) {
            if (DeviceHelper.isFastDoubleClick()) {
                return;
            }

            if (isPlaying) {
                isPlaying = false;
                mPlayer.stop();
                stopAnim();
            } else if (mAudioFile != null && mAudioDuration != 0) {
                play();
            }
        }

        /**
         * Plays through the shared MediaPlayerUtil instance, starts the animation, and keeps the
         * screen on until onFinished clears the flag.
         */
        private void play() {
            isPlaying = true;
            mPlayer.play(mAudioFile.getPath(), this, mAudioDuration);
            startAnim();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        /**
         * Receives elapsed time in milliseconds and shows it in seconds: 15000 gives 15".
         */
        public void change(long time) {
            mAudioDurationTv.setText(genDurationString((int) (time / 1000)));
        }

        @Override
        public void onPause(MediaPlayer mp) {

        }

        public void error() {
            Toast.makeText(SendCircleActivity.this, "playError", Toast.LENGTH_SHORT).show();
        }

        /**
         * Restores the full length in the label and stops the animation.
         */
        public void onFinished(MediaPlayer mp) {
            isPlaying = false;
            mAudioDurationTv.setText(genDurationString(mAudioDuration));
            stopAnim();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        /**
         * Unlike the preview format, zero seconds still appear when there are no minutes: 0 gives
         * 0", 60 gives 1', and 75 gives 1'15".
         */
        private String genDurationString(long duration) {
            long tempMinute = duration / 60;
            long remainDurationTime = duration % 60;
            String returnTime = "";
            if (tempMinute != 0) {
                returnTime = tempMinute + "'";
            }

            if (remainDurationTime != 0 || tempMinute == 0) {
                returnTime = returnTime + remainDurationTime + "\"";
            }

            return returnTime;
        }

        /**
         * The icon's background becomes an AnimationDrawable that is started; stopAnim swaps in a
         * still image.
         */
        private void startAnim() {
            mAudioIconView.setBackgroundResource(R.drawable.play_expert_anim);
            AnimationDrawable bg = (AnimationDrawable) mAudioIconView.getBackground();
            bg.start();
        }

        private void stopAnim() {
            mAudioIconView.setBackgroundResource(R.drawable.expert_voice_answer_icon_3);
        }
    }

    // 录音过短提示后恢复录音按钮
    Handler mHandler = new Handler() {
        // Treats every message the same way. onComplete sends what 0 one second after a too-short
        // clip, so the popup stays up briefly before the record button works again.
        @Override
        public void handleMessage(Message message) {
            // 在主线程中执行UI更新操作
            mRecordBtn.setEnabled(true);
            mRecordBtn.setClickable(true);
            mVoice_layout.setVisibility(View.GONE);
        }
    };
}
