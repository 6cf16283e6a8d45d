/*
 * Creates a new course, or edits one passed in the launching intent, from a form with name, intro,
 * start and end times, a category and an optional cropped poster image. Tapping a time row opens a
 * date-time picker. Tapping the logo runs a storage-then-camera permission chain, then a
 * camera-or-gallery choice, and onActivityResult takes that image through cropping into the poster
 * file. The category row fetches the category list once and then opens a selection screen whose
 * result comes back through onActivityResult. The title bar's right button validates the form and
 * sends an update or create request to AppService with this activity as callback, and onComplete
 * or onError ends the loading indicator and shows a toast. The chosen category, both time texts
 * and the camera and crop URIs go into saved state and are read back in onCreate before the views
 * are bound.
 */
package com.ixrorex.shouxiner.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.Convert;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.Resource;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.ClassCourse;
import com.ixrorex.shouxiner.module.ask.model.AskCategory;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.DateTimePickDialogUtil;
import com.ixrorex.shouxiner.util.PhotoUtil;
import com.ixrorex.shouxiner.util.ViewUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 创建、编辑课程
 */
public class CreateOrModifyCourseActivity extends ActivityBase implements View.OnClickListener, IAsyncCallback<ApiDataResult<ClassCourse>> {

    /**
     * Intent extra key for a serialized ClassCourse. When it is present the screen edits that
     * course, otherwise it creates a new one.
     */
    public static final String EXTRA_CLASSCOURSE_DATA = "ClassCourseData";

    /**
     * Request code for SelectCategoryActivity, whose chosen id and name are read in
     * onActivityResult.
     */
    public static final int EXTRA_CODE_CATEGORY = 102;

    private TitleView mMTitleBar;

    private EditText mCourse_name;

    private ImageView mCourse_logo;

    private LinearLayout mCourse_starttime_layout;

    private TextView mCourse_start_time;

    private LinearLayout mCourse_stoptime_layout;

    private TextView mCourse_stop_time;

    private EditText mCourse_intro;

    private LinearLayoutListItemView mCourse_classify;

    /**
     * Course being edited, or null in create mode; the title, the end-time picker's starting
     * value, the request sent and every result toast branch on it.
     */
    private ClassCourse mClassCourse;

    /**
     * Category list cached after the first non-empty fetch, so later taps on the category row open
     * the selector without another request.
     */
    private List<AskCategory> mVoteCategories;

    /**
     * -1 means no category chosen; validation rejects any id of 0 or below, so only a positive id
     * lets the form be sent.
     */
    private int mCategoryId = -1;

    private String mCategoryName="";

    /**
     * Start time text read back from saved state; stays empty when nothing was restored, which
     * lets setOldData fill the course's own times.
     */
    private String mStartTime="";

    private String mEndTime="";

    /**
     * 唯一的request_code，用于申请SDCARD权限的处理
     */
    private static final int PERMISSION_REQUEST_1 = 1;


    /**
     * 唯一的request_code，用于申请拍照权限的处理
     */
    private static final int PERMISSION_REQUEST_2 = 2;


    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String SAVE_STATE_URI = "uri";
    private static final String SAVE_STATE_ZOOM_URI = "zoom_uri";
    /**
     * Camera output URI, handed to the crop step when the REQUEST_CODE_CAMERA result arrives.
     */
    private Uri tempuri;
    /**
     * 被裁剪后的photo地址
     */
    private Uri zoomuri;
    /**
     * Cropped image sent as the poster; stays null if no image was picked, and null is then passed
     * to the service call.
     */
    private File poster;

    private static final String SAVE_STATE_CATEGORY = "category";
    private static final String SAVE_STATE_NAME = "name";
    private static final String SAVE_STATE_TIME_START = "start_time";
    private static final String SAVE_STATE_TIME_END = "end_time";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout uses it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        // Read before bindViews, because the title text depends on whether a course was passed.
        mClassCourse = (ClassCourse) getIntent().getSerializableExtra(EXTRA_CLASSCOURSE_DATA);
        setContentView(R.layout.activity_createcourse);

        // Saved values are restored before bindViews, which writes the restored category and times
        // into the views.
        if (savedInstanceState != null) {
            tempuri = savedInstanceState.getParcelable(SAVE_STATE_URI);
            zoomuri = savedInstanceState.getParcelable(SAVE_STATE_ZOOM_URI);
            mCategoryId = savedInstanceState.getInt(SAVE_STATE_CATEGORY);
            mCategoryName = savedInstanceState.getString(SAVE_STATE_NAME);
            mStartTime =savedInstanceState.getString(SAVE_STATE_TIME_START);
            mEndTime = savedInstanceState.getString(SAVE_STATE_TIME_END);
        }

        bindViews();
        setListenter();
        // Runs last, so in modify mode the course's own values fill the fields that no restored
        // state has filled.
        setOldData();
    }

    private void bindViews()
    {
        mMTitleBar = (TitleView) findViewById(R.id.mTitleBar);
        mCourse_name = (EditText) findViewById(R.id.course_name);
        mCourse_logo = (ImageView) findViewById(R.id.course_logo);
        mCourse_starttime_layout = (LinearLayout) findViewById(R.id.course_starttime_layout);
        mCourse_start_time = (TextView) findViewById(R.id.course_start_time);
        mCourse_stoptime_layout = (LinearLayout) findViewById(R.id.course_stoptime_layout);
        mCourse_stop_time = (TextView) findViewById(R.id.course_stop_time);
        mCourse_intro = (EditText) findViewById(R.id.course_intro);
        mCourse_classify = (LinearLayoutListItemView) findViewById(R.id.course_classify);
        mMTitleBar.setLeftButtonAsFinish(this);
        if (mClassCourse != null)
            mMTitleBar.setTitle(R.string.activity_title_modify);
        else
            mMTitleBar.setTitle(R.string.activity_title_create);
        mMTitleBar.setTitleTextColor(this.getResources().getColor(R.color.orange3));
        mMTitleBar.setTitleColor(this.getResources().getColor(R.color.white1));
        mMTitleBar.setRightButtonText(getString(R.string.send_back_right));
        mMTitleBar.setRightButtonTextColor(getResources().getColor(R.color.orange3));
        mMTitleBar.setRightButtonTextSize(25);
        mMTitleBar.setFixRightButtonPadingTop();
        // Both text fields get a hint built from a label and a length note, sized through
        // ViewUtil.
        ViewUtil.setTestViewHintSize(mCourse_name, getResourceString(R.string.course_name), getResourceString(R.string.course_name_size), 14, 10);
        ViewUtil.setTestViewHintSize(mCourse_intro, getResourceString(R.string.course_intro), getResourceString(R.string.course_intro_size), 14, 10);

        // Shows a category restored from saved state; an id of -1 means nothing was restored.
        if(mCategoryId!=-1)
        {
            mCourse_classify.setRightText(mCategoryName);
        }
        if(!TextUtils.isEmpty(mStartTime))
        {
            mCourse_start_time.setText(mStartTime);
        }
        if(!TextUtils.isEmpty(mEndTime))
        {
            mCourse_stop_time.setText(mEndTime);
        }
    }

    private void setListenter()
    {

        mCourse_starttime_layout.setOnClickListener(this);
        mCourse_stoptime_layout.setOnClickListener(this);
        mCourse_logo.setOnClickListener(this);
        mCourse_classify.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object data) {
                // The first tap fetches the list, and getCategoryList opens the selector itself
                // once a non-empty list arrives.
                if (mVoteCategories != null)
                    IntentCategoryList();
                else
                    getCategoryList();
            }
        });

        mMTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading indicator is shown before validation. A failed check stops it here,
                // and otherwise onComplete or onError stops it when the request ends.
                showLoading(CreateOrModifyCourseActivity.this);
                if (createVerification())
                {
                    if (mClassCourse != null)
                    {
                        ModifyCourse();
                    }
                    else
                    {
                        createCourse();
                    }
                }
                else
                {
                    stopLoading();
                }
            }
        });
    }

    private void setOldData()
    {
        if (mClassCourse != null)
        {
            mCourse_name.setText(mClassCourse.name);
            mCourse_intro.setText(mClassCourse.intro);
            // The course's own times are used only when neither time came from saved state. They
            // are stored in seconds and multiplied by 1000 for Convert.toDate3, so 1,000 s becomes
            // 1,000,000 ms.
            if (TextUtils.isEmpty(mStartTime) && TextUtils.isEmpty(mEndTime))
            {
                mCourse_start_time.setText(Convert.toDate3(mClassCourse.startTime * 1000L));
                mCourse_stop_time.setText(Convert.toDate3(mClassCourse.endTime * 1000L));
            }
            // Loads the middle-size poster, using course_pic as the image while loading and on
            // failure.
            ImageManager.displayImage(AttachHelper.getMiddleUrl(mClassCourse.posterUrl), mCourse_logo, R.drawable.course_pic, R.drawable.course_pic);
            // The -1 check keeps a category restored from saved state instead of replacing it with
            // the course's category.
            if (mClassCourse.categoryInfo !=null && mCategoryId == -1)
            {
                mCategoryId = mClassCourse.categoryInfo.id;
                mCategoryName = mClassCourse.categoryInfo.name;
                mCourse_classify.setRightText(mClassCourse.categoryInfo.name);
            }
        }
    }

    /**
     * Runs the checks in order; the first one that fails shows a toast and returns false. Lengths
     * are counted in characters: the name must be 2 to 40 and the intro 5 to 2000, so a
     * 1-character name fails as too short and a 41-character name as too long.
     */
    private boolean createVerification() {
        if (mCourse_name.getText().toString().length() < 2) {
            thisToast(R.string.course_toast_textshort);
            return false;
        }

        if (mCourse_intro.getText().toString().length() < 5) {
            thisToast(R.string.course_toast_textshort);
            return false;
        }

        if (mCourse_name.getText().toString().length() > 40) {
            thisToast(R.string.course_toast_textlong);
            return false;
        }

        if (mCourse_intro.getText().toString().length() > 2000) {
            thisToast(R.string.course_toast_textlong);
            return false;
        }

        // Both times must be filled before they are parsed with Convert.toDate2 below.
        if (TextUtils.isEmpty(mCourse_start_time.getText()) || TextUtils.isEmpty(mCourse_stop_time.getText())) {
            thisToast(R.string.course_toast_textempty);
            return false;
        }

        long nowTime = new Date().getTime();
        long startTime = Convert.toDate2(mCourse_start_time.getText().toString()).getTime();
        long endTime = Convert.toDate2(mCourse_stop_time.getText().toString()).getTime();

        // The end time may equal the start time but not come before it, and it must not be earlier
        // than now. A start time in the past passes.
        if (endTime < startTime  || endTime < nowTime) {
            thisToast(R.string.course_toast_start_error2);
            return false;
        }

        if (mCategoryId <= 0)
        {
            Toast.makeText(this, getResourceString(R.string.send_ask_activity_toast_please_select_category), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A denied or empty result, as when the dialog is cancelled, silently ends the permission
        // chain.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        switch (requestCode){
            // Storage was granted, so camera permission is asked next if it is still missing.
            // selectPhoto runs only when both are held, and a granted request 2 goes straight to
            // it.
            case PERMISSION_REQUEST_1:
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            PERMISSION_REQUEST_2);
                }
                else {
                    selectPhoto();
                }
                break;
            case PERMISSION_REQUEST_2:
                selectPhoto();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Same chain as onRequestPermissionsResult: storage first, then camera, then the photo
            // source dialog.
            case R.id.course_logo:
                // 选择图片
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSION_REQUEST_1);
                }
                else {
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA},
                                PERMISSION_REQUEST_2);
                    }
                    else {
                        selectPhoto();
                    }
                }
                break;
            case R.id.course_starttime_layout:
                // 开课时间
                hideKeyboard();
                // The picker opens at the current moment, built from the date text, a space and
                // the time text.
                String nowText = Convert.toDate2(System.currentTimeMillis()) + " " + Convert.toTime(System.currentTimeMillis());
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(CreateOrModifyCourseActivity.this, nowText);
                // When the picker calls back(), the end time is cleared, so it must be picked
                // again against the new start.
                dateTimePicKDialog.dateTimePicKDialog(mCourse_start_time, new DateTimePickDialogUtil.SettingListenter() {
                    @Override
                    public void back() {
                        mCourse_stop_time.setText("");
                    }
                });
                break;
            case R.id.course_stoptime_layout:
                hideKeyboard();
                // The end time can only be picked after a start time exists, because the start
                // text is parsed below.
                if (TextUtils.isEmpty(mCourse_start_time.getText().toString())) {
                    thisToast(R.string.course_toast_start_empty);
                } else {
                    long temp = Convert.toDate2(mCourse_start_time.getText().toString()).getTime();
                    // 根据开课时间确定结课时间可选范围
                    long targetTime;
                    if (mClassCourse != null)
                        // 修改时不需要对比时间，取当前时间
                        targetTime = System.currentTimeMillis();
                    else
                        // 新建时取开课时间
                        targetTime = temp;
                    // The picker's starting text is made from targetTime with Convert.toDate3.
                    DateTimePickDialogUtil dateTimePicKDialog2 = new DateTimePickDialogUtil(CreateOrModifyCourseActivity.this, Convert.toDate3(targetTime));
                    dateTimePicKDialog2.dateTimePicKDialog(mCourse_stop_time, null);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 修改课程
     */
    private void ModifyCourse()
    {
        // Picker texts are parsed to milliseconds and divided by 1000, so 1,234,567 ms becomes
        // 1,234 s. The service gets seconds, the same unit setOldData multiplies back.
        long start_time_seconds = Convert.toDate2(mCourse_start_time.getText().toString()).getTime() / 1000;
        long end_time_seconds = Convert.toDate2(mCourse_stop_time.getText().toString()).getTime() / 1000;

        // This activity is the callback, so the reply arrives in onComplete or onError.
        AppService.getInstance().updateBbCourseAsync(mClassCourse.id, mCourse_name.getText().toString(),
                poster, mCourse_intro.getText().toString(), start_time_seconds, end_time_seconds, mCategoryId, this);
    }

    /**
     * 创建课程
     */
    private void createCourse() {

        UserConfig user = UserConfig.getCurrentUserInstance();
        // With no current user the method returns without sending.
        if (user == null)
            return;
        // The new course is created under the user's last selected group.
        long topicId = user.getLastSelectedGroupId();

        long start_time_seconds = Convert.toDate2(mCourse_start_time.getText().toString()).getTime() / 1000;
        long end_time_seconds = Convert.toDate2(mCourse_stop_time.getText().toString()).getTime() / 1000;
        AppService apiService = AppService.getInstance();
        apiService.createBbCourseAsync(topicId, mCourse_name.getText().toString(), poster,
                mCourse_intro.getText().toString(), start_time_seconds, end_time_seconds, mCategoryId, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {

        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // Image flow: a camera or gallery result starts cropping, and the crop result under
        // REQUEST_CODE_ZOOM becomes the poster file.
        switch (requestCode) {
            case PhotoUtil.REQUEST_CODE_CAMERA:
                // 拍照返回
                if (resultCode == RESULT_CANCELED) {
                    return;
                }
                // The crop output URI is kept so that the REQUEST_CODE_ZOOM case can read the cropped file.
                zoomuri = PhotoUtil.startPhotoZoom(this, tempuri);
                break;
            case PhotoUtil.REQUEST_CODE_PHOTO:
                // 从相册选择图片返回
                if (returnedIntent == null || returnedIntent.getData() == null) {
                    return;
                }
                zoomuri = PhotoUtil.startPhotoZoom(this, returnedIntent.getData()); // photo 是 本地文件的 uri
                break;
            case PhotoUtil.REQUEST_CODE_ZOOM:
                // 裁剪返回
                if (zoomuri == null || resultCode != RESULT_OK) {
                    return;
                }

                // The cropped image's path is read from the saved crop URI, then kept as the
                // poster file and shown in the logo view.
                String url = PhotoUtil.getImageUrlFromActivityResult(this, zoomuri);
                poster = new File(url);
                ImageManager.displayImage(url, mCourse_logo, R.drawable.course_pic, R.drawable.course_pic);
                break;
            // Applies the category picked in SelectCategoryActivity; the extras keys must match
            // what that screen puts in its result.
            case EXTRA_CODE_CATEGORY:
                if (returnedIntent == null || resultCode != RESULT_OK) {
                    return;
                }
                Bundle bundle = returnedIntent.getExtras();
                mCategoryId = bundle.getInt("RESULT_CATEGORY_ID");
                mCategoryName = bundle.getString("RESULT_CATEGORY_NAME");
                mCourse_classify.setRightText(mCategoryName);
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both times are read from the views rather than the fields, so picks made after onCreate
        // are kept too.
        outState.putParcelable(SAVE_STATE_URI, tempuri);
        outState.putParcelable(SAVE_STATE_ZOOM_URI, zoomuri);
        outState.putInt(SAVE_STATE_CATEGORY, mCategoryId);
        outState.putString(SAVE_STATE_NAME, mCategoryName);
        outState.putString(SAVE_STATE_TIME_START, mCourse_start_time.getText().toString());
        outState.putString(SAVE_STATE_TIME_END, mCourse_stop_time.getText().toString());
    }

    /**
     * 简单提示
     */
    private void thisToast(int resourceId) {
        Toast.makeText(this, Resource.getResourceString(resourceId),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * 选择照片
     */
    private void selectPhoto() {
        // Item order matters: position 0 is the camera and position 1 the gallery in the listener
        // below.
        List<String> selectItem = new ArrayList<String>();
        selectItem.add(Resource.getResourceString(R.string.take_photos));
        selectItem.add(Resource.getResourceString(R.string.choose_photos));

        SelectDialog.SelectDialogListener action_listener = new SelectDialog.SelectDialogListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The camera result comes back as REQUEST_CODE_CAMERA, and the gallery pick as
                // REQUEST_CODE_PHOTO with the image URI in the intent data.
                switch (position) {
                    case 0:
                        // The camera's output URI is kept for the REQUEST_CODE_CAMERA result and for saved
                        // state.
                        tempuri = PhotoUtil.camera(CreateOrModifyCourseActivity.this);
                        break;
                    case 1:
                        PhotoUtil.getIconFromPhoto(CreateOrModifyCourseActivity.this);
                        break;
                    default:
                        break;
                }
            }
        };
        showDialog(action_listener, selectItem);
    }

    /**
     * 显示选择对话框
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> data) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, data);
        // The dialog is shown only while canUpdateUI allows it, but it is returned either way.
        if (this.canUpdateUI()) {

            dialog.show();
        }

        return dialog;
    }

    @Override
    public void onComplete(ApiDataResult<ClassCourse> result) {
        stopLoading();

        // A null result or a non-zero result code counts as failure, and the toast wording depends
        // on the mode.
        if (result == null || result.resultCode != 0) {
            if (mClassCourse != null)
                thisToast(R.string.course_toast_modify_failed);
            else
                thisToast(R.string.course_toast_send_failed);
        }
        else
        {
            if (mClassCourse != null)
                thisToast(R.string.course_toast_modify_succeed);
            else {
                thisToast(R.string.course_toast_send_succeed);

                // 创建新课以后发送本地广播
                Intent intent = new Intent();
                // Only a newly created course sends this local broadcast, and only when the
                // application context exists.
                intent.setAction("com.ixrorex.shouxiner.action.ACTION_MSG_CREATE_TOPIC");
                if (App.getAppContext()!=null)
                    BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
            }
            // On success in either mode, CourseDetialActivity.courseComit is called with this
            // activity.
            CourseDetialActivity.courseComit(CreateOrModifyCourseActivity.this);
        }

        // The cropped temp file is deleted after a reply that succeeded, so a failed submit can be
        // sent again with the same file.
        if (poster != null && result != null && result.resultCode == 0) {
            poster.delete();
        }
    }

    @Override
    public void onError(IAsyncCallback.ErrorInfo errorInfo) {
        // Any request error stops the loading indicator and shows the failure toast for the
        // current mode.
        stopLoading();
        if (mClassCourse != null)
            thisToast(R.string.course_toast_modify_failed);
        else
            thisToast(R.string.course_toast_send_failed);

    }

    /**
     * 获取课程分类列表
     */
    private void getCategoryList() {
        // Fetches the course category list; each override also calls the wrapper's own handler.
        AppService.getInstance().getBbCourseCategoryList(new AsyncCallbackWrapper<ApiDataResult<List<AskCategory>>>() {
            @Override
            public void onComplete(ApiDataResult<List<AskCategory>> result) {
                super.onComplete(result);
                // A non-zero code shows the server's message. An empty list does nothing and
                // leaves the cache null, so the next tap fetches again.
                if (result.resultCode != 0)
                    Toast.makeText(CreateOrModifyCourseActivity.this, result.resultMsg, Toast.LENGTH_LONG).show();
                else if (result.data != null && result.data.size() > 0) {
                    // Copied into an ArrayList because IntentCategoryList casts the list to
                    // ArrayList to put it in the bundle.
                    mVoteCategories = new ArrayList<AskCategory>(result.data);
                    IntentCategoryList();
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                Toast.makeText(CreateOrModifyCourseActivity.this, getString(R.string.send_ask_activity_cannot_get_category), Toast.LENGTH_LONG).show();
                super.onError(errorInfo);
            }
        });
    }

    /**
     * 跳转到分类列表
     */
    private void IntentCategoryList() {
        Intent categoryIntent = new Intent(this, SelectCategoryActivity.class);
        // The current id, -1 when none, is sent along with the parcelable list under the extras
        // keys the selection screen reads.
        categoryIntent.putExtra("EXTRA_CATEGORY_ID", mCategoryId);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("EXTRA_CATRGORY_LIST", (ArrayList<? extends Parcelable>) mVoteCategories);
        categoryIntent.putExtras(bundle);
        startActivityForResult(categoryIntent, EXTRA_CODE_CATEGORY);
    }

    /**
     * 隐藏输入法软件盘
     */
    private void hideKeyboard() {
        // Hides the soft keyboard of the focused view before a picker opens.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
