/*
 * Lets a user compose a homework post for a group, with required text, an optional course and
 * photos, and then sends it. onCreate binds the views, wires the group, course and send listeners,
 * and fills the course row with the "do not specify" text. Picker screens report back through
 * onActivityResult, which updates the image list, the group or the course fields. The send button
 * checks the text and the group, and passes the photos without their placeholder tile to the
 * inherited sendTopic. The base class then calls scuess or error.
 */
package com.ixrorex.shouxiner.activity.sendTopic;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.SelectCourseActivity;
import com.ixrorex.shouxiner.activity.SelectGroupActivity;
import com.ixrorex.shouxiner.adapter.SendTopicImageGridAdapter;
import com.ixrorex.shouxiner.model.ImageItem;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.PhotoUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.NoScrollingGridView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SendHomeWorkActivity extends SendTopicBaseActivity implements SendTopicBaseActivity.SendTopicResultListenter {
    private TitleView mMTitleBar;
    private LinearLayoutListItemView mMView_GroupName;
    private LinearLayout mMEdt_Container;
    private EditText mMEdt_Content;
    private LinearLayout mMLL_Behavior;
    private NoScrollingGridView mMGridView;
    private LinearLayoutListItemView mMView_Course;
    private SendTopicImageGridAdapter imageGridAdapter;
    /**
     * Stays 0 until SelectCourseActivity returns a course, and is passed to sendTopic as is.
     */
    private int mCourseID = 0;
    /**
     * Holds the course label shown in the row. It is also sent back to SelectCourseActivity so
     * that screen can mark the current choice.
     */
    private String mCourseData = "";
    private long mActivityID = 0;
    public static final int EXTRA_CODE_COURSE = 102;
    /**
     * The list the image adapter is built on in onCreate; the send handler reads it back through
     * the adapter's getmDataList.
     */
    public ArrayList<ImageItem> mDataList = new ArrayList<ImageItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_homework);
        bindViews();
        setListenter();
        initGroup(mMView_GroupName);
        setTitle(mMTitleBar, R.string.send_homework_activity_title);
        imageGridAdapter = new SendTopicImageGridAdapter(this, mDataList, true, false);
        mMGridView.setAdapter(imageGridAdapter);
        // The row starts with the "do not specify" label while mCourseID is still 0, so the label
        // and the id begin consistent.
        mCourseData = getString(R.string.select_course_activity_donotspecify);
        mMView_Course.setRightText(mCourseData);
    }

    private void bindViews() {
        mMTitleBar = (TitleView) findViewById(R.id.mTitleBar);
        mMView_GroupName = (LinearLayoutListItemView) findViewById(R.id.mView_GroupName);
        mMEdt_Container = (LinearLayout) findViewById(R.id.mEdt_Container);
        mMEdt_Content = (EditText) findViewById(R.id.mEdt_Content);
        mMLL_Behavior = (LinearLayout) findViewById(R.id.mLL_Behavior);
        mMGridView = (NoScrollingGridView) findViewById(R.id.mGridView);
        mMView_Course = (LinearLayoutListItemView) findViewById(R.id.mView_Course);
    }

    private void setListenter() {
        /**
         * 选择群
         */
        mMView_GroupName.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object data) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                // The current group name is passed along, and the result returns under request
                // code EXTRA_CODE_GROUP.
                map.put("EXTRA_GROUP_NAME", mMView_GroupName.getRightText());
                IntentUtil.newIntent(SendHomeWorkActivity.this, SelectGroupActivity.class, map, EXTRA_CODE_GROUP, true);
            }
        });
        //选择课程
        mMView_Course.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object data) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("EXTRA_COURSE_CHECKED", mCourseData);
                IntentUtil.newIntent(SendHomeWorkActivity.this, SelectCourseActivity.class, map, EXTRA_CODE_COURSE, true);
            }
        });
        mMTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the behavior screen, there is no hint check here: the typed text itself
                // must be non-empty.
                if (TextUtils.isEmpty(mMEdt_Content.getText().toString())) {
                    Toast.makeText(SendHomeWorkActivity.this, getString(R.string.send_homework_activity_content_toast), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A group id of -1 blocks sending with the no-permission toast.
                if (mGroupId == -1) {
                    Toast.makeText(SendHomeWorkActivity.this, getResourceString(R.string.send_behavior_activity_no_permission_share), Toast.LENGTH_SHORT).show();
                    return;
                }
                List<ImageItem> list = new ArrayList<ImageItem>();
                // The "add" entry is the grid's placeholder tile, not a photo, so it is left out
                // of the upload list.
                for (ImageItem com : imageGridAdapter.getmDataList()) {
                    if (!com.PhotoPath.equals("add")){
                        list.add(com);
                    }
                }
                // The listener is registered before sending so that scuess or error can stop the
                // loading indicator. No student, recommendation flags or badge apply here, hence
                // "", false, false and 0.
                setSucceedListenter(SendHomeWorkActivity.this);
                showLoading(SendHomeWorkActivity.this);
                sendTopic(mGroupId, 2,
                        mCourseID,
                        getString(R.string.send_homework_activity_title),
                        mMEdt_Content.getText().toString(),
                        list,
                        "",
                        false,
                        false,
                        mActivityID, 0);
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PhotoUtil.REQUEST_CODE_CAMERA:    //拍照
                // A camera result is ignored unless the adapter still holds the Uri of the shot it
                // started.
                if (imageGridAdapter.uri == null) {
                    break;
                }
                String url = PhotoUtil.getImageUrlFromActivityResult(this, imageGridAdapter.uri);
                try {
                    if (!TextUtils.isEmpty(url)) {
                        ExifInterface sfi = new ExifInterface(url);
                    }
                } catch (IOException e) {
                }
                // Only a non-empty file is added as a photo. The pending Uri is then cleared, so
                // the same capture is not picked up twice.
                if (!TextUtils.isEmpty(url) && new File(url).length() > 0) {
                    ImageItem item = new ImageItem();
                    item.ImageId = "newid";
                    item.PhotoPath = url;
                    imageGridAdapter.getmDataList().add(item);
                    imageGridAdapter.notifyDataSetChanged();
                    imageGridAdapter.uri = null;
                }
                break;
            case EXTRA_CODE_IMAGE:
                getSelectImageList(data, resultCode, imageGridAdapter);
                break;
            case EXTRA_CODE_GROUP:
                // The group picker started by this class's own row listener answers here, under
                // the inherited EXTRA_CODE_GROUP code.
                getResultGroupData(mMView_GroupName, resultCode, data);
                break;
            case EXTRA_CODE_COURSE:
                getCourseData(data, resultCode);
                break;
        }

    }

    private void getCourseData(Intent data, int resultCode) {
        // A cancelled course picker leaves the course label and id unchanged. A result must carry
        // both RESULT_COURSE_CHECKED and RESULT_COURSE_ID_CHECKED.
        if (null != data && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            mCourseData = bundle.getString("RESULT_COURSE_CHECKED");
            mCourseID = bundle.getInt("RESULT_COURSE_ID_CHECKED");
            mMView_Course.setRightText(mCourseData);
        }
    }

    @Override
    public void scuess(long id) {
        // Called by the base class when sending succeeds; the screen stops loading and closes.
        stopLoading();
        finish();
    }

    @Override
    public void error() {
        // On failure only the loading indicator stops, so the text, course and photos stay in
        // place for another try.
        stopLoading();
    }
}
