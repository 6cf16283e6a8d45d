/*
 * Composes a question with text, optional images, a target group and a category, then submits it.
 * onCreate restores the draft from saved state or, on first creation, takes the group and category
 * from a command argument, then binds the views and the image grid. Choosing a category first
 * fetches the category list and opens SelectCategoryActivity. Its result, the group picker's
 * result and image results all come back through onActivityResult. commit checks the input,
 * uploads the chosen images with UpLoadFilesAsyncTask, then passes the upload results to
 * createQuestionAsync; on success it sends a local broadcast and finishes with RESULT_OK.
 */
package com.ixrorex.shouxiner.module.ask.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.SelectCategoryActivity;
import com.ixrorex.shouxiner.activity.SelectGroupActivity;
import com.ixrorex.shouxiner.activity.sendTopic.SendTopicBaseActivity;
import com.ixrorex.shouxiner.adapter.SendTopicImageGridAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.UploadAttachResult;
import com.ixrorex.shouxiner.model.CreateVoteResult;
import com.ixrorex.shouxiner.model.ImageItem;
import com.ixrorex.shouxiner.module.ask.model.AskCategory;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.PhotoUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.NoScrollingGridView;
import com.ixrorex.shouxiner.view.NoviceTaskDialog;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as its own SendTopicResultListenter in commit.
 */
public class SendQuestionOldActivity extends SendTopicBaseActivity implements SendTopicBaseActivity.SendTopicResultListenter{

    /**
     * Request code for SelectCategoryActivity, matched in onActivityResult.
     */
    public static final int EXTRA_CODE_CATEGORY = 102;
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate.
     */
    private static final String SAVE_STATE_URI = "uri";
    private static final String SAVE_STATE_IMAGES = "images";
    private static final String SAVE_STATE_GID = "gid";
    private static final String SAVE_STATE_CATEGORY = "category";
    private static final String SAVE_STATE_NAME = "name";

    private TitleView mMTitleBar;
    private ScrollView mMSV_ScrollView;
    private LinearLayout mMLL_Content;
    private LinearLayoutListItemView mMView_GroupName;
    private CheckBox mMChk_Group_Option;
    private LinearLayout mMLL_Container;
    private EditText mMEdt_Content;
    private LinearLayout mMLL_Behavior;

    private List<AskCategory> mVoteCategories;
    /**
     * -1 means no category. bindViews shows the name only when the id is not -1, and commit
     * rejects any value of 0 or less.
     */
    private int mCategoryId = -1;
    private LinearLayoutListItemView mMView_CategoryName;

    private SendTopicImageGridAdapter imageGridAdapter;
    private NoScrollingGridView mMGridView;

    /**
     * Handed to the image grid adapter in onCreate. Later code reads and writes images through the
     * adapter's getmDataList.
     */
    public ArrayList<ImageItem> mDataList = new ArrayList<>();

    /**
     * Set only from saved state, then given to the adapter, so request 50 in onActivityResult
     * still has a uri to read after the activity is recreated.
     */
    private Uri mTempUri = null;
    /**
     * Images restored from saved state and appended to the grid in onCreate.
     */
    private ArrayList<ImageItem> mImageList = null;

    private String mCategoryName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_question);
        // Saved state is read first. Command arguments, when present, set the group, category and
        // name only on first creation.
        if(savedInstanceState!=null){
            mTempUri = (Uri) savedInstanceState.getParcelable(SAVE_STATE_URI);
            mImageList = (ArrayList<ImageItem>) savedInstanceState.getSerializable(SAVE_STATE_IMAGES);
            mGroupId = savedInstanceState.getLong(SAVE_STATE_GID);
            mCategoryId = savedInstanceState.getInt(SAVE_STATE_CATEGORY);
            mCategoryName = savedInstanceState.getString(SAVE_STATE_NAME);
        }
        //获取命令参数
        CommandArgument arg = (CommandArgument)getIntent().getSerializableExtra("command_argument");
        if(arg!=null && savedInstanceState==null){
            mGroupId = arg.getArg("groupId",-1L);
            mCategoryId = (int) arg.getArg("categoryId",-1);
            mCategoryName = arg.getArg("categoryName","");
        }
        // Views are bound only after state and arguments are read, because bindViews shows the
        // category name from mCategoryId and mCategoryName.
        bindViews();
        setListenter();
        setTitle(mMTitleBar,R.string.activity_ask_launch_question);
        initGroup(mMView_GroupName);
        imageGridAdapter = new SendTopicImageGridAdapter(this,mDataList,true,false);
        mMGridView.setAdapter(imageGridAdapter);
        // Restored images are appended after the adapter is built, and removeIndex is reset to -1
        // before the grid is refreshed.
        if(mImageList!=null){
            imageGridAdapter.getmDataList().addAll(mImageList);
            imageGridAdapter.removeIndex = -1;
            imageGridAdapter.notifyDataSetChanged();
        }
        if(mTempUri!=null){
            imageGridAdapter.uri = mTempUri;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array or a denied first permission ends here without further action.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        switch (requestCode) {
            // Once request 1 is granted, camera permission is asked for separately with code 2. If
            // it is already held, the adapter's add handler runs at once.
            case 1:
                //申请摄像头权限
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{Manifest.permission.CAMERA},
                            2
                    );
                }else if(imageGridAdapter!=null){
                        imageGridAdapter.addClickListenter();
                }
                break;
            // Code 2 is the camera request made above; once it is granted the adapter's add
            // handler runs.
            case 2://使用摄像头权限获取成功
                if(imageGridAdapter!=null){
                    imageGridAdapter.addClickListenter();
                }
                break;
        }
    }

    private void bindViews(){
        mMTitleBar = (TitleView) findViewById(R.id.mTitleBar);
        mMSV_ScrollView = (ScrollView) findViewById(R.id.mSV_ScrollView);
        mMLL_Content = (LinearLayout) findViewById(R.id.mLL_Content);
        mMView_GroupName = (LinearLayoutListItemView) findViewById(R.id.mView_GroupName);
        mMChk_Group_Option = (CheckBox) findViewById(R.id.mChk_Group_Option);
        mMLL_Container = (LinearLayout) findViewById(R.id.mLL_Container);
        mMEdt_Content = (EditText) findViewById(R.id.mEdt_Content);
        mMLL_Behavior = (LinearLayout) findViewById(R.id.mLL_Behavior);
        mMGridView = (NoScrollingGridView) findViewById(R.id.mGridView);
        mMView_CategoryName = (LinearLayoutListItemView) findViewById(R.id.mView_CategoryName);
        if(mCategoryId!=-1){
            mMView_CategoryName.setRightText(mCategoryName);
        }
    }

    private void setListenter(){
        mMView_GroupName.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object data) {
                HashMap<String,Object> params = new HashMap<>();
                params.put("EXTRA_GROUP_NAME",mMView_GroupName.getRightText());
                // Request code 101 brings the chosen group back to onActivityResult, which hands
                // it to getResultGroupData.
                IntentUtil.newIntent(SendQuestionOldActivity.this, SelectGroupActivity.class, params, 101, true);
            }
        });
        mMView_CategoryName.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object data) {
                getCategoryList();
            }
        });
        mMTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }
    private void commit(){
        // Checks run in order: empty text, whitespace-only text, no group (-1), then no category
        // (0 or less). The first failing check shows a toast and stops the commit.
        if(TextUtils.isEmpty(mMEdt_Content.getText().toString())){
            Toast.makeText(this,getString(R.string.send_ask_activity_toast_content),Toast.LENGTH_SHORT).show();
            return;
        }
        if(!TextUtils.isEmpty(mMEdt_Content.getText().toString()) && mMEdt_Content.getText().toString().trim().isEmpty()){
            Toast.makeText(this,getResourceString(R.string.send_ask_activity_toast_content_empty),Toast.LENGTH_SHORT).show();
            return;
        }
        if(mGroupId == -1){
            Toast.makeText(this,getResourceString(R.string.send_behavior_activity_no_permission_share),Toast.LENGTH_SHORT).show();
            return;
        }
        if(mCategoryId<=0){
            Toast.makeText(this,getResourceString(R.string.send_ask_activity_toast_please_select_category),Toast.LENGTH_SHORT).show();
            return;
        }
        List<ImageItem> content = new ArrayList<>();
        // Items whose PhotoPath is "add" are left out. Every other grid entry goes to the upload
        // task.
        for(ImageItem item : imageGridAdapter.getmDataList()){
            if(!item.PhotoPath.equals("add")){
                content.add(item);
            }
        }
        // This activity becomes the base class's result listener before the upload starts; its
        // scuess(long) only stops the loading indicator.
        setSucceedListenter(this);
        showLoading(this);
        new UpLoadFilesAsyncTask(new SendTopicListenter() {
            @Override
            public void send(UploadAttachResult[] items) {
                // A null upload result becomes an empty list, so a question without images still
                // reaches createQuestionAsync.
                List<UploadAttachResult> resultList = null;
                if (items != null) {
                    resultList = java.util.Arrays.asList(items);
                } else {
                    resultList = new ArrayList<>();
                }
                // The group is sent as text: group 57 gives "57", or "57,-1" when the checkbox is
                // checked.
                String group = String.valueOf(mGroupId);
                if(mMChk_Group_Option.isChecked()){
                    group = group + ",-1";
                }
                AppService.getInstance().createQuestionAsync(group,mMEdt_Content.getText().toString(),resultList,mCategoryId,new IAsyncCallback<ApiDataResult<CreateVoteResult>>() {
                    @Override
                    public void onComplete(ApiDataResult<CreateVoteResult> result) {
                        stopLoading();
                        // Only resultCode 0 counts as success. For any other code the failure text
                        // gets the server message, or an empty string when result is null.
                        if(result!=null && result.resultCode==0){
                            // When the response carries a task award, a NoviceTaskDialog is shown
                            // first, and either of its buttons leads to the same scuess() call.
                            if(result.data != null && result.data.userTaskAward != null){
                                NoviceTaskDialog noviceTaskDialog = new NoviceTaskDialog(SendQuestionOldActivity.this,result.data.userTaskAward);
                                noviceTaskDialog.setClickListenter(new NoviceTaskDialog.OnButtonClickListenter() {
                                    @Override
                                    public void cancel() {
                                        scuess();
                                    }

                                    @Override
                                    public void confirm() {
                                        scuess();
                                    }
                                });
                                noviceTaskDialog.show();
                            }else{
                                scuess();
                            }

                        }else{
                            Toast.makeText(SendQuestionOldActivity.this,getString(R.string.common_text_commit_data_failure,result!=null ? result.resultMsg : ""),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        stopLoading();
                        Toast.makeText(SendQuestionOldActivity.this,getString(R.string.common_text_commit_data_failure,""),Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }).execute(content);
    }
    /**
     * Announces the new question with a local broadcast, confirms with a toast and closes with
     * RESULT_OK.
     */
    private void scuess(){
        Intent intent = new Intent();
        intent.setAction("com.ixrorex.shouxiner.action.ACTION_MSG_CREATE_TOPIC");
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
        Toast.makeText(SendQuestionOldActivity.this,getString(R.string.common_text_commit_data_complete),Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }


    /**
     * Listener callback from the base activity. It only stops the loading indicator; closing the
     * screen happens in scuess().
     */
    @Override
    public void scuess(long topicId) {
        stopLoading();

    }

    @Override
    public void error() {

    }
    private void getCategoryList(){
        // Categories are fetched every time the row is tapped, with 0 as the first argument.
        AppService.getInstance().getAsksCategoryListAsync(0,new AsyncCallbackWrapper<ApiDataResult<List<AskCategory>>>() {
            @Override
            public void onComplete(ApiDataResult<List<AskCategory>> result) {
                // A non-zero resultCode shows the server message. A null or empty list opens
                // nothing, so the tap has no visible effect.
                if(result.resultCode != 0){
                    Toast.makeText(SendQuestionOldActivity.this,result.resultMsg,Toast.LENGTH_LONG).show();
                }else{
                    if(result.data!=null && result.data.size()>0) {
                        // The list is copied into an ArrayList for putParcelableArrayList, and the
                        // current category id is passed along with it.
                        mVoteCategories = new ArrayList<>(result.data);
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent(SendQuestionOldActivity.this, SelectCategoryActivity.class);
                        intent.putExtra("EXTRA_CATEGORY_ID", mCategoryId);
                        bundle.putParcelableArrayList("EXTRA_CATRGORY_LIST", (ArrayList) mVoteCategories);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, EXTRA_CODE_CATEGORY);
                    }
                }
                // The wrapper's own onComplete runs after either branch.
                super.onComplete(result);
            }

            @Override
            public void onError(ErrorInfo error) {
                Toast.makeText(SendQuestionOldActivity.this,getString(R.string.send_ask_activity_cannot_get_category),Toast.LENGTH_LONG).show();
                super.onError(error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Request 50 takes a file path for the adapter's pending uri from PhotoUtil. Only a
            // non-empty path whose file has a length above 0 is added, as a new ImageItem with
            // ImageId "newid". The uri is cleared only in that case.
            case 50:
                if(imageGridAdapter.uri != null ){
                    String url = PhotoUtil.getImageUrlFromActivityResult(this, imageGridAdapter.uri);
                    try {
                        new ExifInterface(url);
                    } catch (IOException e) {
                    }
                    if(!TextUtils.isEmpty(url)){
                        File file = new File(url);
                        // File.length() also returns 0 for a file that does not exist, so both
                        // cases are skipped here.
                        if (file.length() > 0) {
                            ImageItem addItem = new ImageItem();
                            addItem.ImageId = "newid";
                            addItem.PhotoPath = url;
                            imageGridAdapter.getmDataList().add(addItem);
                            imageGridAdapter.notifyDataSetChanged();
                            imageGridAdapter.uri = null;
                        }
                    }
                }
                break;
            case EXTRA_CODE_CATEGORY:
                // A cancelled pick or a null intent keeps the previous category.
                if(data!=null && resultCode == RESULT_OK){
                    Bundle extras = data.getExtras();
                    mCategoryId = extras.getInt("RESULT_CATEGORY_ID");
                    mCategoryName = extras.getString("RESULT_CATEGORY_NAME");
                    mMView_CategoryName.setRightText(mCategoryName);
                }
                break;
            case 101:
                getResultGroupData(mMView_GroupName,resultCode,data);
                break;
            case 104:
                // Request 104 hands the returned images to getSelectImageList along with the grid
                // adapter.
                getSelectImageList(data,resultCode,imageGridAdapter);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SAVE_STATE_URI,imageGridAdapter.uri);
        // When hasAddButton is true, the last entry is dropped before saving: with four entries,
        // only the first three are stored.
        if (imageGridAdapter.hasAddButton()){
            outState.putSerializable(SAVE_STATE_IMAGES,new ArrayList<ImageItem>(imageGridAdapter.getmDataList().subList(0,imageGridAdapter.getmDataList().size()-1)));
        }else {
            // Otherwise the adapter's list is stored as it is.
            outState.putSerializable(SAVE_STATE_IMAGES,imageGridAdapter.getmDataList());
        }
        outState.putLong(SAVE_STATE_GID,mGroupId);
        outState.putInt(SAVE_STATE_CATEGORY,mCategoryId);
        outState.putString(SAVE_STATE_NAME,mCategoryName);
    }
}
