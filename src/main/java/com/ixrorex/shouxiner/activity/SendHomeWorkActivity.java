/*
 * Lets the user compose a homework post from text, a target group, an optional course and selected
 * images or a video, then send it. The group and course pickers are separate screens started for a
 * result, and the extras they return are applied in onActivityResult. Selected media lives in
 * static lists on MediaStoreConstants, shared with the media screens, so each exit path resets
 * them. commit validates the input, uploads the attachments, and only if every upload succeeded
 * creates the topic on the server and saves it locally; cancelling the loading dialog sets a flag
 * that is checked between those two stages.
 */
package com.ixrorex.shouxiner.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
import com.ixrorex.shouxiner.helper.MultiFileUploadHelper;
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

public class SendHomeWorkActivity extends ActivityBase implements View.OnClickListener{
	private String TAG = getClass().getSimpleName().toString();

	private TitleView mTitleBar;
	/**
	 * Request codes passed to IntentUtil.newIntent and matched again in onActivityResult to tell
	 * which picker answered.
	 */
	public static final int EXTRA_CODE_GROUP = 101;
	public static final int EXTRA_CODE_COURSE = 102;
	public static final int EXTRA_CODE_IMAGE = 104;
	public static final int EXTRA_CODE_CAMERA = 105;
	public static final String RESULT_DATA = "RESULT_DATA";

	private EditText mEdt_Content;

	private NoScrollingGridView mGridView;

	/**
	 * Paths shown in the image grid; the image picker result replaces the whole list, while a
	 * camera photo is appended to it.
	 */
	private ArrayList<String> mDataList = new ArrayList<String>();
	private LinearLayoutListItemView mView_GroupName;
	private LinearLayoutListItemView mView_Course;

	/**
	 * -1 means no group is chosen, and commit refuses to send in that state.
	 */
	private long mGroupId = -1;
	private String mUpGroupChecked = "0";
	/**
	 * 0 goes with the "do not specify" course text and is sent as the topic subtype.
	 */
	private int mCourseID = 0;
	private String mCourseData = "";
	
	private ImageGridAdapter mAdapter;
	/**
	 * Passed to createTopicAsync; nothing in this class changes it from 0.
	 */
	private long mActivityID = 0;
	private MultiFileUploadHelper mMultiFileUpLoadAsync = new MultiFileUploadHelper();
	/**
	 * Set by the loading dialog's back action and read after the upload finishes to skip creating
	 * the topic.
	 */
	private boolean mBol_IsCancelCommit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_homework);

		// bindViews must run first because setTitle and setListenter use the views it assigns to
		// fields.
		bindViews();
		setTitle();
		setListenter();
		initView();
		
		
	}

	@Override
	protected void onDestroy() {
		// Drops cached bitmaps from the image loader's memory cache when the screen goes away.
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Clears both the selected and the temporary static media state, so a selection left from an
	 * earlier screen does not show up in this draft.
	 */
	private void initView(){  
		MediaStoreConstants.resetMediaConstntsSelectItemAndList();
		MediaStoreConstants.resetMediaConstntsTempItemAndList();
	}
	
	

	private void setTitle() {
		mTitleBar.setTitle(R.string.send_homework_activity_title);
		mTitleBar.setLeftButtonAsFinish(this);

		// The listener set here clears the shared selection before finishing, which plain
		// finishing would leave behind.
		mTitleBar.setLeftButtonOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				MediaStoreConstants.resetMediaConstntsSelectItemAndList();
				finish();
			}
		});

		mTitleBar.setRightButtonText(getResourceString(R.string.common_text_send));
		mTitleBar.setRightButtonOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				commit();
			}
		});
	}

	private void bindViews() {
		mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mEdt_Content = (EditText) findViewById(R.id.mEdt_Content);
		mView_GroupName = (LinearLayoutListItemView) findViewById(R.id.mView_GroupName);
		mView_Course = (LinearLayoutListItemView) findViewById(R.id.mView_Course);
		mGridView = (NoScrollingGridView) findViewById(R.id.mGridView);
		
		// Prefills the group from the last selection, but only when memberType is nonzero;
		// otherwise mGroupId stays -1 and the user must pick one.
		Group g = RuntimeConfig.getInstance().getLastSelectedGroup();

		if (g != null && g.memberType != 0) {
			mView_GroupName.setRightText(g.nickName);

			mGroupId = UserConfig.getCurrentUserInstance()
					.getLastSelectedGroupId();
		}

		mGridView = (NoScrollingGridView) findViewById(R.id.mGridView);
		mAdapter = new ImageGridAdapter(this, mDataList, true, false);			
		mGridView.setAdapter(mAdapter);
		
		// The default course label is also what gets sent to the course picker as the current
		// choice until a course is picked.
		mCourseData = this.getString(R.string.select_course_activity_donotspecify);
		mView_Course.setRightText(mCourseData);
	}

	private void setListenter() {
		mView_GroupName
				.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

					@Override
					public void onLinearLayoutListItemClick(Object b) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						// Passes the shown group name so the picker can see the current choice;
						// the answer arrives under EXTRA_CODE_GROUP.
						map.put("EXTRA_GROUP_NAME", mView_GroupName.getRightText());
						IntentUtil.newIntent(SendHomeWorkActivity.this, SelectGroupActivity.class, map, SendHomeWorkActivity.EXTRA_CODE_GROUP, true);
						
					}
				});

		mView_Course
				.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

					@Override
					public void onLinearLayoutListItemClick(Object b) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("EXTRA_COURSE_CHECKED", mCourseData);						
						IntentUtil.newIntent(SendHomeWorkActivity.this, SelectCourseActivity.class, map, SendHomeWorkActivity.EXTRA_CODE_COURSE, true);
					}
				});
	}

	@Override
	public void onBackPressed() {
			
		// Asks for confirmation only when there is something to lose: any selected image, a
		// selected video, or non-empty text.
		if ((MediaStoreConstants.SelectedImageList != null && MediaStoreConstants.SelectedImageList.size() > 0)
				||(MediaStoreConstants.SelectedVideoItem != null)
				|| !TextUtils.isEmpty(mEdt_Content.getText().toString())) {
			
			// Confirming clears the shared selection and closes; cancelling does nothing, so the
			// draft stays intact.
			AlertDialog a = new AlertDialog.Builder(this)
					.setMessage(R.string.alert_create_topic_close)
					.setPositiveButton(R.string.affirm, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									MediaStoreConstants.resetMediaConstntsSelectItemAndList();
									finish();
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {

						}
					}).create();
			a.show();

		} else {
			MediaStoreConstants.resetMediaConstntsSelectItemAndList();
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SendHomeWorkActivity.EXTRA_CODE_GROUP:
			// Results are applied only when extras came back with RESULT_OK, so backing out of a
			// picker keeps the previous group, course or images.
			if (data != null && resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				
				long groupId = b
						.getLong("RESULT_GROUP_ID");
				String name = b
						.getString("RESULT_GROUP_NAME");

				mView_GroupName.setRightText(name);
				mGroupId = groupId;
			}
			break;
		case SendHomeWorkActivity.EXTRA_CODE_COURSE:
			if (data != null && resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				
				mCourseData = b
						.getString("RESULT_COURSE_CHECKED");
				
				mCourseID = b
						.getInt("RESULT_COURSE_ID_CHECKED");				
				mView_Course.setRightText(mCourseData);
			}
			break;
			
		case SendHomeWorkActivity.EXTRA_CODE_IMAGE:
			case SendHomeWorkActivity.EXTRA_CODE_CAMERA:
			if (data != null && resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				
				// The picker returns the full list of chosen paths, so it replaces the grid
				// contents rather than adding to them.
				mDataList = b
						.getStringArrayList("RESULT_IMAGES");
				
				mAdapter.setmDataList(mDataList);
				mAdapter.notifyDataSetChanged();
			}
			break;
		// Camera capture; any result other than RESULT_CANCELED counts, and nothing happens if
		// MediaStoreConstants.URI_CameraPhoto is null.
		case 50:
			// photo taken with the camera
			if (resultCode != RESULT_CANCELED){
				if(MediaStoreConstants.URI_CameraPhoto == null){
					return;
				}
				// The file is built from the URI's path part, without the scheme prefix, and that
				// path is stored as the item url.
				File cameraPhoto = new File(MediaStoreConstants.URI_CameraPhoto.getPath());
				MediaModel myItem = new MediaModel(cameraPhoto.getName(),cameraPhoto.getPath(),
						cameraPhoto.length(), "", true, false);
				// The photo is added to the selected list, which commit uploads, to the temporary
				// list, and to the grid list, so all three stay in step.
				MediaStoreConstants.SelectedImageList.add(myItem);
				MediaStoreConstants.TempImageList.add(myItem);
				mDataList.add(myItem.url);
				// Passes the captured photo's URI string to MediaStoreConstants.updateMedia.
				MediaStoreConstants.updateMedia(this, MediaStoreConstants.URI_CameraPhoto.toString());
				mAdapter.setmDataList(mDataList);
				mAdapter.notifyDataSetChanged();
			}	
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	private void commit() {

		// 判断合法性 设置数据
		mBol_IsCancelCommit = false;
		
		// Clears the cancel flag on each attempt, so an earlier cancelled send does not block this
		// one.
		if (TextUtils.isEmpty(mEdt_Content.getText().toString())) {
			Toast.makeText(this,
					this.getString(R.string.send_homework_activity_content_toast),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (mGroupId == -1) {
			Toast.makeText(this,
					this.getResourceString(R.string.send_behavior_activity_no_permission_share),
					Toast.LENGTH_SHORT).show();
			return;
		}
		//判断数据合法性完成  上传附件
		final ArrayList<MediaModelAsyncData> mAsyncDataList = new ArrayList<MediaModelAsyncData>();
		//设置数据
		for (int i = 0; i < MediaStoreConstants.SelectedImageList.size(); i++) {
			MediaModelAsyncData md = new MediaModelAsyncData();
			MediaModel mm = new MediaModel();
			mm = MediaStoreConstants.SelectedImageList.get(i);
			md.fileLength = mm.fileLength;
			md.fileName = mm.fileName;
			md.fileSize = mm.fileSize;
			md.url = mm.url;
			md.isUpLoadSuccessfully = false;
			md.groupId = mGroupId;
			mAsyncDataList.add(md);
		}
		if(MediaStoreConstants.SelectedVideoItem != null){
			MediaModelAsyncData vs = new MediaModelAsyncData();
			vs.fileLength = MediaStoreConstants.SelectedVideoItem.fileLength;
			vs.fileName = MediaStoreConstants.SelectedVideoItem.fileName;
			vs.fileSize = MediaStoreConstants.SelectedVideoItem.fileSize;
			vs.url = MediaStoreConstants.SelectedVideoItem.url;
			vs.isVideo =true;
			vs.isUpLoadSuccessfully = false;
			vs.groupId = mGroupId;
			mAsyncDataList.add(vs);
		}	
		// Removes items from the end until MAX_MEDIA_LIMIT remain; if the limit were 9, nine
		// images plus a video would lose the video, because it was added last.
		if(mAsyncDataList.size() > MediaStoreConstants.MAX_MEDIA_LIMIT){
			for(int i=mAsyncDataList.size()-1;i >= MediaStoreConstants.MAX_MEDIA_LIMIT;i--){
				mAsyncDataList.remove(i);
			}
		} 
		//处理完成  上传附件
		mMultiFileUpLoadAsync.multiFileUpLoadAsync(mAsyncDataList,new IAsyncComplete<MultiFileUpLoadAsyncResult>() {
			@Override
			public void onComplete(MultiFileUpLoadAsyncResult result) {
				// Keeps the server data of each upload that both succeeded and returned data;
				// these entries become the topic's attachment list.
				final ArrayList uploadAttachResultList = new ArrayList();
				if(result != null){
					if (result.dataList != null && result.dataList.size() > 0) {
						for (int i = 0; i < result.dataList.size(); i++) {
							if(result.dataList.get(i).upLoadResult != null && 
									result.dataList.get(i).upLoadResult.data != null && 
											result.dataList.get(i).isUpLoadSuccessfully){
								uploadAttachResultList.add(result.dataList.get(i).upLoadResult.data);
							}
						}
					}
				}
				//判断附件提交的数量 成功提交附件的数量
				if(mAsyncDataList.size() != uploadAttachResultList.size()){
					// Any shortfall aborts the whole send: 3 attachments with 2 successes shows
					// the failure toast and logs both counts. With no attachments both sizes are
					// 0, so the topic is still created even if the result is null.
					Toast.makeText(SendHomeWorkActivity.this,getString(R.string.common_text_upload_attach_failure),Toast.LENGTH_SHORT).show();
					//记录错误信息
					Log.e(TAG, getString(R.string.common_text_upload_attach_failure) + ":附件数量:" + mAsyncDataList.size() + ",成功上传数量:" + uploadAttachResultList.size() );
					stopLoading();
					return;
				}

				// Cancelling during the upload stops the send here, before the topic is created;
				// the loading dialog is not stopped on this path.
				if(mBol_IsCancelCommit){
					Log.d(TAG, "2.取消执行createTopicAsync!");
					return;
				}
				// The topic is sent with type 2, the course id as subtype, the screen title as
				// topic title, the typed content and the uploaded attachment data.
				Log.d(TAG, "3.正常执行createTopicAsync!");
					
				//调用提交服务器数据
				    AppService.getInstance()
						.createTopicAsync(
								mGroupId,
								2,		//向服务器提交类型为2
								mCourseID,
								getString(R.string.send_homework_activity_title),
								mEdt_Content.getText().toString(),
								uploadAttachResultList,
								"",
								false,
								false,
								mActivityID,
								0,
								new IAsyncCallback<ApiDataResult<CreateTopicResult>>() {

									@Override
									public void onComplete(
											ApiDataResult<CreateTopicResult> data) {
										
										// A resultCode of 0 is success; any other code shows the
										// server's message and keeps the screen open so the user
										// can retry.
										if (data.resultCode == 0) {
											Log.d(TAG, "createTopicAsync 成功!" + data.resultMsg);
											// A failure while saving locally is only logged, so a
											// topic already created on the server still ends with
											// the success toast and the screen closing.
											try{
											//保存数据库
											InsertTopicToDbAsync.TopicSyncData syncData = new InsertTopicToDbAsync.TopicSyncData();
											syncData.topicId = data.data.topicid;
											syncData.groupId = mGroupId;
											syncData.toHomePage = false;
											syncData.toUpGroup = false;
											syncData.topicType = 2;
											syncData.topicSubType = mCourseID;
											syncData.topicTitle = getString(R.string.send_homework_activity_title);
											syncData.topicContent = mEdt_Content.getText().toString();
											syncData.attachList = uploadAttachResultList;
											InsertTopicToDbAsync.insertTopicToDb(SendHomeWorkActivity.this, syncData);
											}catch(Exception e){
												Log.e(TAG, "createTopicAsync 发生异常:" + e.getMessage());
											}
											stopLoading();
											// The shared selection is cleared only after a
											// successful send, so the next compose screen starts
											// empty.
											MediaStoreConstants.resetMediaConstntsSelectItemAndList();
											Toast.makeText(SendHomeWorkActivity.this,getString(R.string.common_text_commit_data_complete),Toast.LENGTH_SHORT).show();
											finish();
										} else {
											Toast.makeText(SendHomeWorkActivity.this,getString(R.string.common_text_commit_data_failure,data.resultMsg),Toast.LENGTH_SHORT).show();
										}
										stopLoading();
									}

									@Override
									public void onError(IAsyncCallback.ErrorInfo error) {
										// Transport failures show the network error text inside
										// the same failure message and leave the draft intact.
										Log.d(TAG, "createTopicAsync 错误:"  + error.error.getMessage());
										Toast.makeText(SendHomeWorkActivity.this,getString(R.string.common_text_commit_data_failure,getString(R.string.network_error)),Toast.LENGTH_SHORT).show();
										stopLoading();
									}
								});
			}
		});
		
		// The loading dialog is shown right after the upload starts; its back action both flags
		// the cancel and asks the helper to stop the upload.
		showLoading(this, getString(R.string.common_text_upload_attach), new Loading.OnReturnListenter()
		{
			@Override
			public void back()
			{
				mBol_IsCancelCommit = true;
				mMultiFileUpLoadAsync.cancelUpload();
				Log.d(TAG, "1.取消  createTopicAsync!");
			}
		});
		
	}

	@Override
	public void onClick(View v) {
	}

}
