/*
 * Composes and posts a notice. The user writes text, picks a group and attaches images, then the
 * title bar's right button sends them through the inherited sendTopic. The group choice and camera
 * or picked images come back through onActivityResult, which updates the group row or the
 * adapter's image list. The submit path reads that same adapter list, so an image must be added
 * there to be sent. The activity registers itself as the result listener just before sending, so
 * scuess or error is what ends the loading state.
 */
package com.ixrorex.shouxiner.activity.sendTopic;

import android.content.Intent;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixrorex.shouxiner.R;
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

/**
 * 发布通知
 *
 */
public class SendNoticeActivity extends SendTopicBaseActivity implements SendTopicBaseActivity.SendTopicResultListenter {
    /**
     * Request code EXTRA_CODE_GROUP here and in onActivityResult must match. Code
     * PhotoUtil.REQUEST_CODE_CAMERA delivers a camera photo and code EXTRA_CODE_IMAGE a picked
     * image list.
     */
    private TitleView mMTitleBar;

    /**
     * 群分组
     */
    private LinearLayoutListItemView mMView_GroupName;

    /**
     * 内容编辑器
     */
    private LinearLayout mMEdt_Container;
    private EditText mMEdt_Content;

    /**
     * 行为分享
     */
    private LinearLayout mMLL_Behavior;
    /**
     * Backing list handed to the image grid adapter in onCreate; the submit and camera paths read
     * and add through imageGridAdapter.getmDataList().
     */
    public ArrayList<ImageItem> mDataList = new ArrayList<ImageItem>();
    private SendTopicImageGridAdapter imageGridAdapter;
    private NoScrollingGridView mMGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_notice);
        bindViews();
        setListenter();
        initGroup(mMView_GroupName);
        setTitle(mMTitleBar, R.string.send_notice_activity_title);
        // The adapter is built last, after the views are bound and the listeners attached; the
        // click and result paths all dereference imageGridAdapter, so they depend on onCreate
        // having finished.
        imageGridAdapter = new SendTopicImageGridAdapter(this, mDataList, true, false);
        mMGridView.setAdapter(imageGridAdapter);
    }

    private void bindViews() {
        mMTitleBar = (TitleView) findViewById(R.id.mTitleBar);
        mMView_GroupName = (LinearLayoutListItemView) findViewById(R.id.mView_GroupName);
        mMEdt_Container = (LinearLayout) findViewById(R.id.mEdt_Container);
        mMEdt_Content = (EditText) findViewById(R.id.mEdt_Content);
        mMLL_Behavior = (LinearLayout) findViewById(R.id.mLL_Behavior);
        mMGridView = (NoScrollingGridView) findViewById(R.id.mGridView);
    }

    private void setListenter() {
        mMView_GroupName.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

            @Override
            public void onLinearLayoutListItemClick(Object object) {
                // Passes the currently shown group name so the picker can start from it; its
                // answer returns under EXTRA_CODE_GROUP and is handled in onActivityResult.
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("EXTRA_GROUP_NAME", mMView_GroupName.getRightText());
                IntentUtil.newIntent(SendNoticeActivity.this, SelectGroupActivity.class, hashMap, EXTRA_CODE_GROUP, true);
            }
        });

        mMTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The checks run in order: empty text first, then an mGroupId of -1, which is
                // reported as a no-permission message. Nothing is sent unless both pass.
                if (TextUtils.isEmpty(mMEdt_Content.getText().toString())) {
                    Toast.makeText(SendNoticeActivity.this, getString(R.string.send_notice_activity_content_toast), Toast.LENGTH_SHORT).show();
                } else if (mGroupId == -1) {
                    Toast.makeText(SendNoticeActivity.this, getResourceString(R.string.send_behavior_activity_no_permission_share), Toast.LENGTH_SHORT).show();
                } else {
                    // Entries whose PhotoPath is "add" are skipped so only real images are passed
                    // on; for example, a grid list of [photoA, add] sends just [photoA].
                    List<ImageItem> list = new ArrayList<ImageItem>();
                    for (ImageItem imageItem : imageGridAdapter.getmDataList()) {
                        if (!imageItem.PhotoPath.equals("add")) {
                            list.add(imageItem);
                        }
                    }
                    // The listener is set before sendTopic is called so that its scuess or error
                    // callback reaches this activity.
                    setSucceedListenter(SendNoticeActivity.this);
                    showLoading(SendNoticeActivity.this);
                    // Sent with type 1 and id 1L, the notice title string as subject, the typed
                    // text and the filtered images; the remaining arguments are fixed at empty,
                    // false, false, 0, 0.
                    sendTopic(mGroupId, 1, 1L, getString(R.string.send_notice_activity_title), mMEdt_Content.getText().toString(), list, "", false,
                            false, 0, 0);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case EXTRA_CODE_GROUP:
                getResultGroupData(mMView_GroupName, resultCode, data);
                break;

            case PhotoUtil.REQUEST_CODE_CAMERA:
                // Acts only when the adapter holds a capture uri. The uri is resolved to a file
                // path, and the photo is appended only if that file has non-zero length, which
                // also rules out a missing file. The uri is cleared only after a successful
                // append.
                if (imageGridAdapter.uri != null) {
                    String path = "";
                    path = PhotoUtil.getImageUrlFromActivityResult(SendNoticeActivity.this, imageGridAdapter.uri);
                    try {
                        new ExifInterface(path);
                    } catch (IOException e) {
                    }
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        long len = file.length();
                        if (len > 0) {
                            ImageItem imageItem = new ImageItem();
                            // New camera photos carry the fixed id "newid" together with their
                            // local path.
                            imageItem.ImageId = "newid";
                            imageItem.PhotoPath = path;
                            imageGridAdapter.getmDataList().add(imageItem);
                            imageGridAdapter.notifyDataSetChanged();
                            imageGridAdapter.uri = null;
                        }
                    }

                }
                break;
            case EXTRA_CODE_IMAGE:
                // Picked images are merged into the adapter by the inherited getSelectImageList,
                // which also receives the result code.
                getSelectImageList(data, resultCode, imageGridAdapter);
                break;
            default:
                break;
        }
    }


    @Override
    public void scuess(long tid) {
        // On success the loading indicator is dismissed and the screen closes.
        stopLoading();
        finish();
    }

    @Override
    public void error() {
        // On failure only the loading indicator is dismissed, leaving the text and images in place
        // for another attempt.
        stopLoading();
    }
}
