/*
 * Lets a user compose a behavior post for a group, with text, an optional badge, and either photos
 * or one video, and then sends it. onCreate binds the views and wires the listeners. The picker
 * screens report back through onActivityResult, which fills the image adapter, the video fields,
 * the group, the recommendation flags and the student id. The title bar's right button checks the
 * input, builds the attachment list and hands everything to the inherited sendTopic. Its outcome
 * arrives through scuess or error. The chosen badge is not held here: it is read from
 * BadgeAdapter's static fields, which onResume checks each time the screen returns.
 */
package com.ixrorex.shouxiner.activity.sendTopic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.BadgeActivity;
import com.ixrorex.shouxiner.adapter.BadgeAdapter;
import com.ixrorex.shouxiner.adapter.SendTopicImageGridAdapter;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.ContactUser;
import com.ixrorex.shouxiner.model.ImageItem;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.PhotoUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.NoScrollingGridView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.view.VideoListItemView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SendBehaviorActivity extends SendTopicBaseActivity implements View.OnClickListener,SendTopicBaseActivity.SendTopicResultListenter {
    private TitleView mMTitleBar;
    private LinearLayoutListItemView mMView_GroupName;
    private LinearLayout mMEdt_Container;
    private EditText mMEdt_Content;
    private LinearLayout mMLL_Behavior;
    private NoScrollingGridView mMGridView;
    private LinearLayoutListItemView mMView_Reward;
    private LinearLayoutListItemView mMView_RecommendTo;
    /**
     * Path of the one picked video; while it is non-empty, sending attaches only this video and
     * ignores the image grid.
     */
    private String mVideoUrl;
    private ImageView mHonor_icon_image;


    public static final int EXTRA_CODE_RECOMMEND = 102;
    public static final int EXTRA_CODE_STUDENT = 103;
    /**
     * Passed to BadgeActivity when the badge icon is tapped, and emptied by cleanSelectStudent
     * when the group changes.
     */
    private ContactUser.SelectListUser mSelectListUser = new ContactUser.SelectListUser();
    private ArrayList<String> mStudentList = new ArrayList<String>();
    /**
     * Sent as the student argument of sendTopic. getSelectUser stores the returned targetUserType
     * number as text, so a result without that extra gives "0".
     */
    private String mStudentID = "";
    private String mUpGroupChecked = "0";
    private String mHomePageChecked = "0";
    /**
     * Set to true only by getRecommend when the picker returns "1" for the matching flag; both
     * booleans are passed straight to sendTopic.
     */
    private boolean mUpGroup = false;
    private boolean mHomePage = false;
    private String mRecommendTo = "";
    private VideoListItemView mMView_Video;
    private long mActivityID = 0;
    private SendTopicImageGridAdapter imageGridAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_behavior);
        // This runs before the first onResume reads BadgeAdapter's static choice fields. Those
        // fields are shared across screens rather than owned by this activity.
        BadgeAdapter.cleanChoose();
        bindViews();
        setListenter();
        setTitle(mMTitleBar, R.string.send_behavior_activity_title);
        initGroup(mMView_GroupName);

        // mDataList is not declared in this class, so the adapter wraps the inherited list. The
        // send handler later reads it back through getmDataList.
        imageGridAdapter = new SendTopicImageGridAdapter(this, mDataList, true, true);
        mMGridView.setAdapter(imageGridAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including coming back from BadgeActivity, so the
        // icon always reflects the current static badge choice.
        if (!TextUtils.isEmpty(BadgeAdapter.mChooseImageUrl)) {
            mHonor_icon_image.setVisibility(View.VISIBLE);
            ImageManager.displayImage(AttachHelper.getMmlogoUrl(BadgeAdapter.mChooseImageUrl), mHonor_icon_image,
                    R.drawable.image_default, R.drawable.image_default);
        }else {
            mHonor_icon_image.setVisibility(View.GONE);
        }
        // Once a badge name has been chosen, the hint is blanked. The send handler relies on this:
        // a hint that differs from the default string counts as "badge chosen".
        if(mMEdt_Content!=null&&!TextUtils.isEmpty(BadgeAdapter.mChooseHonorName)){
            mMEdt_Content.setHint("");
        }else if (mMEdt_Content!=null){
            mMEdt_Content.setHint(R.string.send_behavior_activity_content_hint);
        }
    }

    private void bindViews() {
        mMTitleBar = (TitleView) findViewById(R.id.mTitleBar);
        mMView_GroupName = (LinearLayoutListItemView) findViewById(R.id.mView_GroupName);
        mHonor_icon_image = (ImageView) findViewById(R.id.honor_icon_image);
        mMEdt_Container = (LinearLayout) findViewById(R.id.mEdt_Container);
        mMEdt_Content = (EditText) findViewById(R.id.mEdt_Content);
        mMLL_Behavior = (LinearLayout) findViewById(R.id.mLL_Behavior);
        mMView_Video = (VideoListItemView) findViewById(R.id.mView_Video);
        mMGridView = (NoScrollingGridView) findViewById(R.id.mGridView);
        mMView_Reward = (LinearLayoutListItemView) findViewById(R.id.mView_Reward);
        mMView_RecommendTo = (LinearLayoutListItemView) findViewById(R.id.mView_RecommendTo);

        mMView_RecommendTo.setLeftText(Resource.getResourceString(R.string.panent_praise_teacher));
        mMView_Reward.setLeftText(Resource.getResourceString(R.string.panent_praise_child));

    }


    private void setListenter() {
        setSelectGroupListenter(mMView_GroupName);
        mHonor_icon_image.setOnClickListener(this);

        // Both this row and the recommend row open BadgeActivity under EXTRA_CODE_STUDENT; only
        // the targetUserType extra differs (-1 here, -2 below).
        mMView_Reward.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object data) {
                Intent intent = new Intent(SendBehaviorActivity.this, BadgeActivity.class);
                intent.putExtra("targetUserType",-1);
                startActivityForResult(intent, EXTRA_CODE_STUDENT);
            }
        });
        /**
         * 推荐对话框
         */
        mMView_RecommendTo.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object data) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("targetUserType",-2);
                IntentUtil.newIntent(SendBehaviorActivity.this, BadgeActivity.class, map, EXTRA_CODE_STUDENT, true);
            }
        });
        mMTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String myHint = getResourceString(R.string.send_behavior_activity_content_hint);
                // Empty text is refused only while the default hint is showing. With a badge
                // chosen the hint is "", so an empty message can still be sent.
                if (TextUtils.isEmpty(mMEdt_Content.getText().toString()) && mMEdt_Content.getHint().toString().equals(myHint)) {
                    Toast.makeText(SendBehaviorActivity.this, getString(R.string.send_behavior_activity_content_toast), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A group id of -1 means no group can be posted to, so sending stops with a
                // permission toast.
                if (mGroupId == -1) {
                    Toast.makeText(SendBehaviorActivity.this, getResourceString(R.string.send_behavior_activity_no_permission_share), Toast.LENGTH_SHORT).show();
                    return;
                }
                String content = mMEdt_Content.getText().toString();
             String tagLine="";
                // Any hint other than the default is put in front of the typed text. For example,
                // hint "" and text "well done" give tagLine "well done".
                if(!mMEdt_Content.getHint().toString().equals(myHint)){
                    tagLine =  mMEdt_Content.getHint().toString()+content;
                }else{
                    tagLine= content;
                }
                List<ImageItem> list = new ArrayList<ImageItem>();
                // Photos and video are exclusive: with no video, every grid item except the "add"
                // placeholder tile is sent. Otherwise a single item marked IsVideo carries the
                // video path.
                if (TextUtils.isEmpty(mVideoUrl)) {
                    for (ImageItem com : imageGridAdapter.getmDataList()) {
                        if (!com.PhotoPath.equals("add")) {
                            list.add(com);
                        }
                    }
                } else {
                    ImageItem imageItem = new ImageItem();
                    imageItem.IsVideo = true;
                    imageItem.PhotoPath = mVideoUrl;
                    list.add(imageItem);
                }
                // The listener must be registered before sendTopic, so that scuess or error reach
                // this activity and can stop the loading indicator.
                setSucceedListenter(SendBehaviorActivity.this);
                showLoading(SendBehaviorActivity.this);
                sendTopic(mGroupId, 4, 1,
                        getString(R.string.send_behavior_activity_title),
                        tagLine,
                        list,
                        mStudentID,
                        mHomePage,
                        mUpGroup,
                        mActivityID, BadgeAdapter.mChooseId);
            }
        });
        mMView_Video.setOnVideoListItemClickListener(new VideoListItemView.OnVideoListItemViewClickListener() {
            @Override
            public void onVideoListItemViewClick() {
                if (!TextUtils.isEmpty(mVideoUrl)) {
                    File mp4 = new File(mVideoUrl);
                    Uri uri = Uri.fromFile(mp4);
                    IntentUtil.playVideo(SendBehaviorActivity.this, uri.toString());
                }

            }
        });
        mMView_Video.setOnVideoListItemLongClickListener(new VideoListItemView.OnVideoListItemViewLongClickListener() {
            @Override
            public void onVideoListItemViewLongClick() {
                // A long press toggles the remove button between shown and hidden, based on its
                // current visibility.
                mMView_Video.setRemoveButtonVisibility(mMView_Video.getImageRemove().getVisibility()==View.GONE?View.VISIBLE:View.GONE);
            }
        });
        mMView_Video.setOnRemoveVideoItemClickListener(new VideoListItemView.OnRemoveVideoItemClickListener(){
            @Override
            public void onRemoveVideoItemmClick() {
                // Clearing the path matters beyond the view: it makes the send handler fall back
                // to the image grid.
                mVideoUrl = null;
                mMView_Video.setVisibility(View.GONE);
                mMGridView.setVisibility(View.VISIBLE);
                mMView_Video.setRemoveButtonVisibility(View.GONE);
            }
        });


    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            // Tapping the badge icon reopens BadgeActivity with the current selection, and the
            // result comes back under the same request code as the reward row.
            case R.id.honor_icon_image:
                Intent intent = new Intent(SendBehaviorActivity.this, BadgeActivity.class);
                intent.putExtra("select", mSelectListUser);
                startActivityForResult(intent, EXTRA_CODE_STUDENT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PhotoUtil.REQUEST_CODE_CAMERA:    //拍照
                // The adapter keeps the Uri of the pending camera shot; without one there is
                // nothing to collect.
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
                // A photo is added only if its file exists with non-zero length. The adapter's Uri
                // is cleared only on success, so a failed capture leaves it set.
                if (!TextUtils.isEmpty(url) && new File(url).length() > 0) {
                    ImageItem item = new ImageItem();
                    item.ImageId = "newid";
                    item.PhotoPath = url;
                    imageGridAdapter.getmDataList().add(item);
                    imageGridAdapter.notifyDataSetChanged();
                    imageGridAdapter.uri = null;
                }
                break;
            case EXTRA_CODE_IMAGE:    //直接从相册获取
                getSelectImageList(data, resultCode, imageGridAdapter);
                break;
            case EXTRA_CODE_CAMERA:    //选择视频或图片
                if (null != data && resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();
                    int type = extras.getInt("media_type", 0);
                    // media_type 1 means a video came back. The grid's images are dropped and the
                    // grid is hidden, keeping photos and video exclusive; any other type is
                    // treated as an image selection.
                    if (1 == type) {
                        imageGridAdapter.getmDataList().clear();
                        imageGridAdapter.notifyDataSetChanged();
                        mMView_Video.setVisibility(View.VISIBLE);
                        mMGridView.setVisibility(View.GONE);
                        mVideoUrl = (String) extras.get("files_path");
                        Bitmap b = ThumbnailUtils.createVideoThumbnail(mVideoUrl, 2);
                        mMView_Video.setVideo(b);
                    } else {
                        getSelectImageList(data, resultCode, imageGridAdapter);
                    }
                }
                break;
            case EXTRA_CODE_GROUP:    //返回选择班级
                getResultGroupData(mMView_GroupName, resultCode, data);
                // Switching group discards the previous badge and student choice, as long as the
                // group picker returned data.
                if (null != data) {
                    cleanSelectStudent();
                }
                break;
            case EXTRA_CODE_RECOMMEND:    //返回推荐点击结果
                getRecommend(resultCode, data);
                break;
            case EXTRA_CODE_STUDENT:    //选择学生
                getSelectUser(data, resultCode);
                break;
        }

    }

    private void getRecommend(int resultCode, Intent data) {
        if (null != data && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            // All three extras must be present. A "1" flag turns the matching boolean on, and any
            // other value leaves it as it was.
            mHomePageChecked = bundle.getString("RESULT_RECOMMENDTO_HOMEPAGE_CHECKED");
            mUpGroupChecked = bundle.getString("RESULT_RECOMMENDTO_UPGROUP_CHECKED");
            mRecommendTo = bundle.getString("EXTRA_RECOMMENDTO");
            mMView_RecommendTo.setRightText(mRecommendTo);
            if (mUpGroupChecked.equals("1")) {
                mUpGroup = true;
            }
            if (mHomePageChecked.equals("1")) {
                mHomePage = true;
            }
        }
    }

    /**
     * 清除学生
     */
    private void cleanSelectStudent() {
        // Beyond the fields of this activity, this also resets the static badge choice, which
        // onResume reads when the screen returns.
        BadgeAdapter.cleanChoose();
        mStudentID = "";

        if (null != mStudentList) {
            mStudentList.clear();
        }
        mMView_Reward.setRightText("");
        if (mSelectListUser != null && mSelectListUser.users != null) {
            mSelectListUser.users.clear();
        }
    }

    /**
     * 获取选中学生的结果
     *
     * @param data
     * @param resultCode
     */
    private void getSelectUser(Intent data, int resultCode) {
        if (null != data && resultCode == Activity.RESULT_OK) {
            mStudentID = data.getIntExtra("targetUserType", 0)+"";
        }
    }

    @Override
    public void scuess(long id) {
        // Called back by the base class after sendTopic succeeds; the screen closes once the
        // loading indicator stops.
        stopLoading();
        finish();
    }

    @Override
    public void error() {
        // On failure the screen stays open with its input kept, so the user can press send again.
        stopLoading();
    }
}
