/*
 * Builds and sends a text post with optional image or video attachments to a chosen group.
 * onCreate binds the views and reads the intent extras: preset text, activity id, course id, title
 * and whether an image is required. It then clears the shared MediaStoreConstants selection.
 * Attachments arrive through onActivityResult into mDataList and the static MediaStoreConstants
 * lists. The send button runs commit(), which uploads the selected files with
 * NewMultiFileUploadHelper. Only when every file succeeds and nothing has cancelled does it call
 * AppService.createTopicAsync, hand the topic to InsertTopicToDbAsync and finish with the new
 * topic id. The flag mBol_IsCancelCommit is shared by the loading dialog's back action, the upload
 * exception listener and the upload completion callback.
 */
package com.ixrorex.shouxiner.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.IAsyncComplete;
import com.ixrorex.common.view.Loading;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.adapter.ImageGridAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.async.InsertTopicToDbAsync;
import com.ixrorex.shouxiner.async.MultiFileUpLoadAsyncResult;
import com.ixrorex.shouxiner.helper.MediaStoreConstants;
import com.ixrorex.shouxiner.helper.NewMultiFileUploadHelper;
import com.ixrorex.shouxiner.model.CreateTopicResult;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.MediaModel;
import com.ixrorex.shouxiner.model.MediaModelAsyncData;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.NoScrollingGridView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SendSomethingActivity extends ActivityBase implements View.OnClickListener {

    public static final String TITLE = "title";
    public static final String RESULT_DATA = "RESULT_DATA";
    public static final String EXTRA_TOPIC_ID = "tid";
    /**
     * Request codes for startActivityForResult: EXTRA_CODE_GROUP returns a group id and name,
     * while EXTRA_CODE_IMAGE and EXTRA_CODE_CAMERA both replace mDataList with the "RESULT_IMAGES"
     * list.
     */
    public static final int EXTRA_CODE_GROUP = 101;
    public static final int EXTRA_CODE_IMAGE = 104;
    public static final int EXTRA_CODE_CAMERA = 105;
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_TITLE = "title";
    /**
     * The value "1" under this key makes the send button warn before sending when too few images
     * are picked.
     */
    public static final String SHOULDIMG = "shouldImg";
    public static final String EXTRA_ACTIVITYID = "activityid";
    public static final String EXTRA_COURSEID = "courseid";

    private TitleView mTitleBar;
    private TextView mWebtext;
    private EditText mEdt_Content;
    private LinearLayoutListItemView mView_GroupName;
    private NoScrollingGridView mGridView;
    private ImageGridAdapter mAdapter;
    private Uri mUri_Photo;
    private String TAG = this.getClass().getSimpleName().toString();
    /**
     * Paths shown in the image grid; the adapter holds this same list, so replacing it requires a
     * new setmDataList call.
     */
    private ArrayList<String> mDataList = new ArrayList<String>();
    /**
     * -1 means no group is chosen, and commit() refuses to send in that state.
     */
    private long mGroupId = -1;
    private String shouldImg;
    private String title;
    /**
     * Stays 0 unless the "activityid" extra is present, and is passed unchanged to
     * createTopicAsync.
     */
    private long mActivityID = 0;

    /**
     * 课程相关发帖
     */
    private long mCourseID = 0;

    /**
     * Kept as a field so the loading dialog's back action can cancel the same upload that commit()
     * started.
     */
    private NewMultiFileUploadHelper mMultiFileUpLoadAsync = new NewMultiFileUploadHelper();
    /**
     * Reset at the start of each commit(), set by cancelling the loading dialog or by an upload
     * exception, and read after the upload to skip topic creation.
     */
    private boolean mBol_IsCancelCommit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_something);
        // bindViews must run before setIntentData and setCourseData because both write to
        // mWebtext; setTitle runs after them because it reads title.
        bindViews();
        setListenter();
        setIntentData();
        setCourseData();
        setTitle();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Drops the image loader's memory cache when the screen closes, since the grid may have
        // loaded large bitmaps.
        ImageLoader.getInstance().clearMemoryCache();
        java.lang.System.gc();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    private void initView() {
        // Clears the static selected and temporary media so that attachments from an earlier
        // compose screen do not carry over into this post.
        MediaStoreConstants.resetMediaConstntsSelectItemAndList();
        MediaStoreConstants.resetMediaConstntsTempItemAndList();
    }

    private void setIntentData() {
        Intent intent = getIntent();
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String activityid = intent.getStringExtra(EXTRA_ACTIVITYID);
        shouldImg = intent.getStringExtra(SHOULDIMG);
        title = intent.getStringExtra(EXTRA_TITLE);
        // Preset content is shown read-only in mWebtext rather than placed in the edit box, and
        // stays hidden when the extra is missing or empty.
        if (!TextUtils.isEmpty(content)) {
            mWebtext.setVisibility(View.VISIBLE);
            mWebtext.setText(content);
        }
        if (!TextUtils.isEmpty(activityid)) {
            // A non-numeric id makes Long.parseLong throw NumberFormatException here.
            mActivityID = Long.parseLong(activityid);
        }
    }

    private void setCourseData() {
        Intent intent = getIntent();
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String courseid = intent.getStringExtra(EXTRA_COURSEID);
        // Reads the same title extra as setIntentData, so the value does not change.
        title = intent.getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(content)) {
            mWebtext.setVisibility(View.VISIBLE);
            mWebtext.setText(content);
        }
        if (!TextUtils.isEmpty(courseid)) {
            // A non-zero course id later switches the topic type from 4 to 51 in commit().
            mCourseID = Long.parseLong(courseid);
        }
    }

    private void setTitle() {
        // Sets the default title first and replaces it only when a non-empty title extra was
        // passed.
        mTitleBar.setTitle(R.string.send_something_activity_title);
        if (!TextUtils.isEmpty(title)) {
            mTitleBar.setTitle(title);
        }
        mTitleBar.setLeftButtonAsFinish(this);
        // The back action resets the shared media selection before finishing, so picked files are
        // not kept for the next compose screen.
        mTitleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                MediaStoreConstants.resetMediaConstntsSelectItemAndList();
                finish();
            }
        });
        mTitleBar.setRightButtonText(this.getResourceString(R.string.common_text_send));
        mTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 图片为必选时校验
                if (!TextUtils.isEmpty(shouldImg) && shouldImg.equals("1") && mDataList.size() <= 1) {
                    // The required-image check treats one or fewer paths as too few; the positive
                    // button still sends, and the negative button does nothing.
                    new AlertDialog.Builder(SendSomethingActivity.this).setMessage(R.string.send_something_alert_picture)
                            .setPositiveButton(R.string.send_something_alert_go, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    commit();
                                }
                            }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    }).create().show();
                } else {
                    commit();
                }
            }
        });
    }

    private void bindViews() {
        mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
        mEdt_Content = (EditText) findViewById(R.id.mEdt_Content);
        // Starts with an empty edit box, which onBackPressed relies on to detect whether the user
        // typed anything.
        mEdt_Content.setText("");
        mView_GroupName = (LinearLayoutListItemView) findViewById(R.id.mView_GroupName);
        mGridView = (NoScrollingGridView) findViewById(R.id.mGridView);
        mWebtext = (TextView) findViewById(R.id.webtext);

        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
        // Preselects the last group only when its memberType is non-zero; otherwise mGroupId stays
        // -1 and the user has to pick a group.
        if (group != null && group.memberType != 0) {
            mView_GroupName.setRightText(group.nickName);
            // The id comes from UserConfig rather than from the group object whose name is shown.
            mGroupId = UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
        }
        mGridView = (NoScrollingGridView) findViewById(R.id.mGridView);
        // The adapter shares the mDataList reference, so appending to it in place (the camera
        // case) only needs notifyDataSetChanged.
        mAdapter = new ImageGridAdapter(this, mDataList, true, false);
        mGridView.setAdapter(mAdapter);
    }

    private void setListenter() {
        mView_GroupName.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object sender) {
                // Passes the currently shown group name to the selection screen; the choice comes
                // back under EXTRA_CODE_GROUP in onActivityResult.
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("EXTRA_GROUP_NAME", mView_GroupName.getRightText());
                IntentUtil.newIntent(SendSomethingActivity.this, SelectGroupActivity.class, params,
                        SendSomethingActivity.EXTRA_CODE_GROUP, true);
            }
        });
    }

    /**
     * 设置物理回退键的监听
     */
    @Override
    public void onBackPressed() {
        // Asks for confirmation only when something would be lost: any selected image, a selected
        // video or typed text. Otherwise it resets the selection and closes at once.
        if ((MediaStoreConstants.SelectedImageList != null && MediaStoreConstants.SelectedImageList.size() > 0)
                || MediaStoreConstants.SelectedVideoItem != null || !TextUtils.isEmpty(mEdt_Content.getText().toString())) {
            AlertDialog.Builder mBuilder_Dialog = new AlertDialog.Builder(this);
            mBuilder_Dialog.setMessage(R.string.alert_create_topic_close);
            mBuilder_Dialog.setPositiveButton(R.string.affirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MediaStoreConstants.resetMediaConstntsSelectItemAndList();
                    finish();
                }
            });
            mBuilder_Dialog.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            mBuilder_Dialog.create().show();
        } else {
            MediaStoreConstants.resetMediaConstntsSelectItemAndList();
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case EXTRA_CODE_CAMERA:
                if (data == null)
                    return;
                if (resultCode == RESULT_OK) {
                    // The picker's list replaces the current one instead of being merged, and the
                    // adapter is pointed at the new list before it refreshes.
                    mDataList = data.getExtras().getStringArrayList("RESULT_IMAGES");
                    mAdapter.setmDataList(mDataList);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            // Result of a camera capture; resultCode 0 equals RESULT_CANCELED, so nothing is
            // added.
            case 50:
                // 拍照返回
                if (resultCode == 0) {
                    return;
                } else {
                    // Without a stored capture URI there is no file to add.
                    if (MediaStoreConstants.URI_CameraPhoto == null)
                        return;
                    // The photo path is the URI's path part, without the scheme prefix, for
                    // example "file:///sdcard/a.jpg" gives "/sdcard/a.jpg".
                    File tempFile = new File(MediaStoreConstants.URI_CameraPhoto.getPath());
                    // 照相时变量载入
                    MediaModel mTempMediaModel = new MediaModel(tempFile.getName(), tempFile.getPath(),
                            tempFile.length(), "", true, false);
                    // Adds the photo to both static lists and to mDataList. commit() reads
                    // SelectedImageList, so this is what makes the photo upload, while mDataList
                    // makes it appear in the grid.
                    MediaStoreConstants.SelectedImageList.add(mTempMediaModel);
                    MediaStoreConstants.TempImageList.add(mTempMediaModel);
                    mDataList.add(mTempMediaModel.url);
                    // Passes the capture URI string to MediaStoreConstants.updateMedia.
                    MediaStoreConstants.updateMedia(this, MediaStoreConstants.URI_CameraPhoto.toString());
                    mAdapter.setmDataList(mDataList);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case EXTRA_CODE_IMAGE:
                if (data == null)
                    return;
                if (resultCode == RESULT_OK) {
                    mDataList = data.getExtras().getStringArrayList("RESULT_IMAGES");
                    mAdapter.setmDataList(mDataList);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case EXTRA_CODE_GROUP:
                if (data == null)
                    return;
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    long groupId = bundle.getLong("RESULT_GROUP_ID");
                    String groupName = bundle.getString("RESULT_GROUP_NAME");
                    // Shows the returned group name and stores its id, which commit() then sends
                    // with every attachment and with the topic.
                    mView_GroupName.setRightText(groupName);
                    mGroupId = groupId;
                }
                break;
            default:
                // Request codes not handled here go to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * 将发布的内容组合同附件一起提交
     */
    private void commit() {
        // Clears any earlier cancel so that a previous attempt cannot block this one.
        mBol_IsCancelCommit = false;
        // TextUtils.isEmpty checks only the length, so text made of spaces alone still passes.
        if (TextUtils.isEmpty(mEdt_Content.getText().toString())) {
            Toast.makeText(this, getString(R.string.send_something_activity_content_toast), Toast.LENGTH_SHORT).show();
            return;
        }

        if (mGroupId == -1) {
            Toast.makeText(this, getResourceString(R.string.send_behavior_activity_no_permission_share), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // Pressing back on the loading dialog sets the cancel flag and stops the upload in
        // progress.
        showLoading(this, getString(R.string.common_text_upload_attach), new Loading.OnReturnListenter() {
            @Override
            public void back() {
                mBol_IsCancelCommit = true;
                mMultiFileUpLoadAsync.cancelUpload();
                Log.d(TAG, "1.取消 createTopicAsync!");
            }
        });

        // Attachments are built from the static SelectedImageList, not from mDataList. Each one
        // copies the file fields, starts marked as not uploaded and carries the current group id.
        final ArrayList<MediaModelAsyncData> mAsyncDataList = new ArrayList<MediaModelAsyncData>();
        for (int i = 0; i < MediaStoreConstants.SelectedImageList.size(); i++) {
            MediaModelAsyncData mAsyncItem = new MediaModelAsyncData();
            MediaModel mTempItem = new MediaModel();

            mTempItem = MediaStoreConstants.SelectedImageList.get(i);

            mAsyncItem.fileLength = mTempItem.fileLength;
            mAsyncItem.fileName = mTempItem.fileName;
            mAsyncItem.fileSize = mTempItem.fileSize;
            mAsyncItem.url = mTempItem.url;
            mAsyncItem.isUpLoadSuccessfully = false;
            mAsyncItem.groupId = mGroupId;
            mAsyncDataList.add(mAsyncItem);
        }

        // A selected video is appended after all the images and flagged with isVideo.
        if (MediaStoreConstants.SelectedVideoItem != null) {
            MediaModelAsyncData mAsyncItem = new MediaModelAsyncData();

            mAsyncItem.fileLength = MediaStoreConstants.SelectedVideoItem.fileLength;
            mAsyncItem.fileName = MediaStoreConstants.SelectedVideoItem.fileName;
            mAsyncItem.fileSize = MediaStoreConstants.SelectedVideoItem.fileSize;
            mAsyncItem.url = MediaStoreConstants.SelectedVideoItem.url;
            mAsyncItem.isVideo = true;
            mAsyncItem.isUpLoadSuccessfully = false;
            mAsyncItem.groupId = mGroupId;
            mAsyncDataList.add(mAsyncItem);
        }

        // Trims the list from the end down to MAX_MEDIA_LIMIT, so a video goes first. With a limit
        // of N and N images plus a video, the list has N+1 items and only index N, the video, is
        // removed.
        if (mAsyncDataList.size() > MediaStoreConstants.MAX_MEDIA_LIMIT) {
            for (int i = mAsyncDataList.size() - 1; i >= MediaStoreConstants.MAX_MEDIA_LIMIT; i--) {
                mAsyncDataList.remove(i);
            }
        }
        // Uploads all the attachments; the first callback receives the per-file results, and the
        // listener reports low memory, IO or missing-file failures.
        mMultiFileUpLoadAsync.multiFileUpLoadAsync(SendSomethingActivity.this, mAsyncDataList,
                new IAsyncComplete<MultiFileUpLoadAsyncResult>() {
                    @Override
                    public void onComplete(MultiFileUpLoadAsyncResult result) {
                        // 组合生成新的图片上传成功集合
                        final ArrayList mSuccessfullyList = new ArrayList();
                        // A file counts as uploaded only when its success flag is set and its
                        // upload result carries data; that data is what gets attached to the
                        // topic.
                        if (null != result && null != result.dataList && result.dataList.size() > 0) {
                            for (int i = 0; i < result.dataList.size(); i++) {
                                if (result.dataList.get(i).upLoadResult != null
                                        && result.dataList.get(i).upLoadResult.data != null
                                        && result.dataList.get(i).isUpLoadSuccessfully) {
                                    mSuccessfullyList.add(result.dataList.get(i).upLoadResult.data);
                                }
                            }
                        }
                        // All or nothing: if 3 files were sent and 2 succeeded, the user sees a
                        // toast, the counts are logged, loading stops and no topic is created.
                        // With no attachments both counts are 0, so the check passes.
                        if (mAsyncDataList.size() != mSuccessfullyList.size()) {
                            Toast.makeText(SendSomethingActivity.this, getString(R.string.common_text_upload_attach_failure),
                                    Toast.LENGTH_SHORT).show();
                            Log.e(TAG, getString(R.string.common_text_upload_attach_failure) + ":附件数量:"
                                    + mAsyncDataList.size() + ",成功上传数量:" + mSuccessfullyList.size());
                            stopLoading();
                            return;
                        }

                        // Cancellation is checked only after the counts match, so a cancelled run
                        // whose files all uploaded still stops here without creating a topic.
                        if (mBol_IsCancelCommit) {
                            Log.d(TAG, "2.取消执行createTopicAsync!");
                            return;
                        }
                        Log.d(TAG, "3.正常执行createTopicAsync!");
                        // Course posts send their course id with topic type 51; all other posts
                        // send course id 0 with type 4.
                        long courseId = 0;
                        int topicType = 4;
                        if (mCourseID != 0) {
                            courseId = mCourseID;
                            topicType = 51;
                        }
                        //调用接口，执行创建topic
                        AppService.getInstance().createTopicAsync(mGroupId, topicType,
                                courseId, getString(R.string.send_something_activity_title),
                                mEdt_Content.getText().toString(),
                                mSuccessfullyList, "", false, false, mActivityID, 0,
                                new IAsyncCallback<ApiDataResult<CreateTopicResult>>() {
                                    // The server receives the fixed title resource and only the
                                    // edit box text; the mWebtext content is not sent but is added
                                    // to the local copy below.
                                    @Override
                                    public void onComplete(final ApiDataResult<CreateTopicResult> data) {
                                        // resultCode 0 is treated as success; any other code shows
                                        // resultMsg in a failure toast.
                                        if (data.resultCode == 0) {
                                            Log.d(TAG, "createTopicAsync 成功!" + data.resultMsg);
                                            try {
                                                // The local record always uses topic type 4 and
                                                // sub-type 0, puts the mWebtext text in front of the
                                                // typed text, and uses the uploaded data as the
                                                // attachment list.
                                                InsertTopicToDbAsync.TopicSyncData mSyncData = new InsertTopicToDbAsync.TopicSyncData();
                                                mSyncData.topicId = data.data.topicid;
                                                mSyncData.groupId = mGroupId;
                                                mSyncData.toHomePage = false;
                                                mSyncData.toUpGroup = false;
                                                mSyncData.topicType = 4;
                                                mSyncData.topicSubType = 0;
                                                mSyncData.topicTitle = getString(R.string.send_something_activity_title);
                                                mSyncData.topicContent = mWebtext.getText().toString() + mEdt_Content.getText().toString();
                                                mSyncData.attachList = mSuccessfullyList;
                                                InsertTopicToDbAsync.insertTopicToDb(SendSomethingActivity.this, mSyncData);
                                            } catch (Exception mException) {
                                                Log.e(TAG, "createTopicAsync 发生异常:" + mException.getMessage());
                                                stopLoading();
                                            }

                                            // On success the shared selection is reset so the next
                                            // compose screen starts empty, then the user sees a
                                            // toast.
                                            stopLoading();
                                            MediaStoreConstants.resetMediaConstntsSelectItemAndList();
                                            Toast.makeText(SendSomethingActivity.this, getString(R.string.common_text_commit_data_complete),
                                                    Toast.LENGTH_SHORT).show();
                                            Intent webIntent = new Intent(SendSomethingActivity.this, WebViewActivity.class);
                                            long tid = -1;
                                            // This branch already requires resultCode 0, so tid
                                            // ends up as the returned topic id.
                                            if (data.resultCode == 0) {
                                                tid = data.data.topicid;
                                            }
                                            webIntent.putExtra(EXTRA_TOPIC_ID, tid);
                                            // The result code is 1, not RESULT_OK, so the calling
                                            // screen must check for 1 to read the "tid" extra.
                                            setResult(1, webIntent);
                                            // Calls CourseDetialActivity.createOrEditScuess with
                                            // this activity before closing the screen.
                                            CourseDetialActivity.createOrEditScuess(SendSomethingActivity.this);
                                            finish();
                                        } else {
                                            Toast.makeText(SendSomethingActivity.this,
                                                    getString(R.string.common_text_commit_data_failure, data.resultMsg),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                        // Runs after both the success and the failure branch, so
                                        // the loading dialog is always dismissed once the server
                                        // answers.
                                        stopLoading();
                                    }

                                    @Override
                                    public void onError(ErrorInfo error) {
                                        // A request error is only logged and the loading dialog is
                                        // dismissed; the user gets no toast.
                                        Log.d(TAG, "createTopicAsync 错误:" + error.error.getMessage());
                                        stopLoading();
                                    }
                                });
                    }
                }, new NewMultiFileUploadHelper.ExceptionListener() {
                    // Each upload exception only sets the cancel flag; if the completion callback
                    // still runs with all files counted as successful, no topic is created.
                    @Override
                    public void lowMemoryException() {
                        mBol_IsCancelCommit = true;
                    }

                    @Override
                    public void iOException() {
                        mBol_IsCancelCommit = true;
                    }

                    @Override
                    public void fileNotFoundException() {
                        mBol_IsCancelCommit = true;
                    }
                });
    }
}
