/*
 * Builds a screen for composing a group notice from text and attached images or video, then
 * publishes it. Selected media live in static lists on MediaStoreConstants, which are cleared when
 * the screen is set up and again on every way out. The group comes from the last selected group or
 * from SelectGroupActivity, and picked images come back through onActivityResult. Sending runs in
 * three steps: upload every attachment with MultiFileUploadHelper, create the topic with
 * AppService.createTopicAsync, then store a local copy with InsertTopicToDbAsync. A cancel flag
 * set from the loading view can stop the chain between the upload and the topic creation.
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

/** 主页通知
 * 本类功能：发送通知中公告
 */
public class SendNoticeActivity extends ActivityBase implements View.OnClickListener {
	public final static String RESULT_DATA="RESULT_DATA";
	/**
	 * Request code for SelectGroupActivity; its result carries RESULT_GROUP_ID and
	 * RESULT_GROUP_NAME.
	 */
	public final static int EXTRA_CODE_GROUP = 101;
	/**
	 * Request codes whose results replace the grid's whole path list with the RESULT_IMAGES extra.
	 */
	public final static int EXTRA_CODE_IMAGE = 104;
	public final static int EXTRA_CODE_CAMERA = 105;
	private TitleView mTitleBar;
	private EditText mEdt_Content;
	private NoScrollingGridView mGridView;
	/**
	 * Image paths shown by the grid; the adapter receives this reference and is handed the new
	 * list whenever it is replaced or appended to.
	 */
	private ArrayList<String> mDataList = new ArrayList<String>();
	private ImageGridAdapter mAdapter;	
	//Camera 图片uri
	private Uri mUri_Photo;
	private String TAG = getClass().getSimpleName().toString();
	private LinearLayoutListItemView mView_GroupName;
	/**
	 * -1 means no group is chosen, and commit refuses to send while it stays -1.
	 */
	private long mGroupId = -1;
	/**
	 * Passed as the activity id to createTopicAsync; nothing in this class changes it from 0.
	 */
	private long mActivityID = 0;
	/** 按钮提交之后,是否取消提交? */
	private boolean mBol_IsCancelCommit = false;
	
	@Override
	//以下为通用activity方法
	//-----------------------------------------------------------------------
	protected void onCreate(Bundle savedInstanceState) 
	{
		//加载界面
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_notice);
		// bindViews must run first, because setTitle and setListenter use the views it looks up.
		bindViews();
		setTitle();
		setListenter();
		initView();
	}
	
	@Override
	protected void onDestroy() {
		// Drops cached bitmaps from the image loader when the screen closes, since the grid may
		// have decoded many photos.
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
		super.onDestroy();
	}

	/**
	 * 初始化组件
	 */
	private void initView(){
		//初始化静态变量创建Topic时涉及的所有静态变量
		MediaStoreConstants.resetMediaConstntsSelectItemAndList();
		//初始化临时变量
		MediaStoreConstants.resetMediaConstntsTempItemAndList();
	}
	@Override
	//以下为自定义方法
	//-----------------------------------------------------------------------
	public void onClick(View v)
	{
	}
	/**
	 * 设置titleBar
	 */
	private void setTitle() {
		mTitleBar.setTitle(R.string.send_notice_activity_title);
		mTitleBar.setLeftButtonAsFinish(this);//setLeftButtonAsFinish（）默认的功能是点击左按钮finish当前的activity
		// Resets the static media selection before finishing, so the next compose screen does not
		// start with these attachments.
		mTitleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MediaStoreConstants.resetMediaConstntsSelectItemAndList();
				finish();
			}
		});
		// 右侧Button
		mTitleBar.setRightButtonText(getResourceString(R.string.common_text_send));
		mTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//发送当前界面内容
					commit();
				}
			});
	}

	// 绑定页面上的控件
	private void bindViews(){
		mTitleBar =  (TitleView)this.findViewById(R.id.mTitleBar);
		mEdt_Content = (EditText)findViewById(R.id.mEdt_Content);
		mView_GroupName = (LinearLayoutListItemView)findViewById(R.id.mView_GroupName);
		mGridView = (NoScrollingGridView)findViewById(R.id.mGridView);
		Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
		// The group is pre-filled only when a last group exists and its memberType is nonzero;
		// otherwise mGroupId stays -1 until the user picks one. The id comes from UserConfig, not
		// from the Group object.
		if(group != null && group.memberType != 0)
		{
			mView_GroupName.setRightText(group.nickName);
			mGroupId = UserConfig.getCurrentUserInstance()
			.getLastSelectedGroupId();
		}
		mGridView = (NoScrollingGridView) findViewById(R.id.mGridView);
        // Last two flags are passed as true and false; the adapter shares mDataList until
        // onActivityResult hands it a replacement.
        mAdapter = new ImageGridAdapter(this, mDataList, true,
				false);
		mGridView.setAdapter(mAdapter);
	}
	// 页面监听事件
	private void setListenter(){
		mView_GroupName.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
			@Override
			public void onLinearLayoutListItemClick(Object obj) {
		        //选择组
				HashMap<String,Object> map=new HashMap<String,Object>();
				// Sends the currently shown group name so the picker can show the current choice.
				map.put("EXTRA_GROUP_NAME", mView_GroupName.getRightText());
				IntentUtil.newIntent(SendNoticeActivity.this, SelectGroupActivity.class,map,EXTRA_CODE_GROUP,true);
			}
		});
	}
	@Override
	/**返回上一个页面，有未发送的内容时先确认*/
	public void onBackPressed() {
		// Asks before discarding when any image, a video or any text is present. Confirming clears
		// the static selection and finishes, and cancelling leaves everything in place.
		if ((MediaStoreConstants.SelectedImageList != null && MediaStoreConstants.SelectedImageList
				.size() > 0)
				|| MediaStoreConstants.SelectedVideoItem != null
				|| !TextUtils.isEmpty(mEdt_Content.getText().toString())) {
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.alert_create_topic_close)
					.setPositiveButton(R.string.affirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									MediaStoreConstants
											.resetMediaConstntsSelectItemAndList();
									finish();
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
			dialog.show();
		} else {
			// 如果没有写任何内容，就直接finish当前Activity。
			MediaStoreConstants.resetMediaConstntsSelectItemAndList();
			finish();
		}
	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		//选中组
		case EXTRA_CODE_GROUP:
			if(data != null && resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				// getLong returns 0 when the extra is absent, so a result without RESULT_GROUP_ID
				// would select group 0.
				long groupid = bundle.getLong("RESULT_GROUP_ID");
				String groupName = bundle.getString("RESULT_GROUP_NAME");
				mView_GroupName.setRightText(groupName);
				mGroupId = groupid;
		      }
			  break;
		case EXTRA_CODE_IMAGE:
		case EXTRA_CODE_CAMERA:
			if(data != null && resultCode == RESULT_OK){
		       // Replaces the list outright, so earlier camera additions survive only if the
		       // returned list includes them.
		       mDataList = data.getExtras().getStringArrayList("RESULT_IMAGES");
		       mAdapter.setmDataList(mDataList);
		       mAdapter.notifyDataSetChanged();
			}
			break;
		// Request code 50 reads the photo saved at MediaStoreConstants.URI_CameraPhoto. A cancel,
		// or a null URI, leaves all lists untouched.
		case 50:
					if (resultCode == RESULT_CANCELED
							|| MediaStoreConstants.URI_CameraPhoto == null) {
						return;
					}
					// 获取图片路径
					File file = new File(
							MediaStoreConstants.URI_CameraPhoto.getPath());
					// The File is built from the URI's path part, without the scheme prefix.
					MediaModel mediaModel = new MediaModel(file.getName(),
							file.getPath(), file.length(), "", true,false);
					
					// The photo is added to the selected list that commit uploads, to the temp
					// list, and to the grid's path list.
					MediaStoreConstants.SelectedImageList.add(mediaModel);
					MediaStoreConstants.TempImageList.add(mediaModel);
					mDataList.add(mediaModel.url);
				
		        	// Passes the photo URI string to MediaStoreConstants.updateMedia before the
		        	// grid refreshes.
		        	MediaStoreConstants.updateMedia(SendNoticeActivity.this,MediaStoreConstants.URI_CameraPhoto.toString());
				    mAdapter.setmDataList(mDataList);
					mAdapter.notifyDataSetChanged();
					
		  break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	private MultiFileUploadHelper mMultiFileUpLoadAsync = new MultiFileUploadHelper();
	/**
	 * 思路
	 * 1.将SelectedImageList List 拷贝到 ArrayList<MediaModelAsyncData>, 并将isUpLoadSuccessfully设置为false
	 * 2.上传全部附件
	 * 3.统计出上传成功的对象的个数为X，如果X = SUM,执行createTopicAsync 否则，报错！
	 */
	// 发送动态
	private void commit(){
		mBol_IsCancelCommit = false;
		//判断content内容
		if(TextUtils.isEmpty(mEdt_Content.getText().toString())){
			Toast.makeText(this,getString(R.string.send_notice_activity_content_toast),Toast.LENGTH_SHORT).show();
			return ;
		}
		// 必须已选择组
		if(mGroupId == -1){
			Toast.makeText(this,getResourceString(R.string.send_behavior_activity_no_permission_share),Toast.LENGTH_SHORT).show();
			return ;
		}
		// Upload queue: one entry per selected image, then the video if there is one. Each entry
		// is tagged with the group and marked not yet uploaded.
		final ArrayList<MediaModelAsyncData> mAsyncDataList = new ArrayList<MediaModelAsyncData>();
		for (int i = 0; i < MediaStoreConstants.SelectedImageList.size(); i++) {
			MediaModelAsyncData mediaModelAsyncdata = new MediaModelAsyncData();
			MediaModel mediamodel = new MediaModel();
			mediamodel = MediaStoreConstants.SelectedImageList.get(i);
			mediaModelAsyncdata.fileLength = mediamodel.fileLength;
			mediaModelAsyncdata.fileName = mediamodel.fileName;
			mediaModelAsyncdata.fileSize = mediamodel.fileSize;
			mediaModelAsyncdata.url = mediamodel.url;
			mediaModelAsyncdata.isUpLoadSuccessfully = false;
			mediaModelAsyncdata.groupId = mGroupId;
			mAsyncDataList.add(mediaModelAsyncdata);
		}
		//获取要提交的选择的视频
		if (MediaStoreConstants.SelectedVideoItem != null) {
			MediaModelAsyncData mediaModelAsyncdata = new MediaModelAsyncData();
			mediaModelAsyncdata.fileLength = MediaStoreConstants.SelectedVideoItem.fileLength;
			mediaModelAsyncdata.fileName = MediaStoreConstants.SelectedVideoItem.fileName;
			mediaModelAsyncdata.fileSize = MediaStoreConstants.SelectedVideoItem.fileSize;
			mediaModelAsyncdata.url = MediaStoreConstants.SelectedVideoItem.url;
			mediaModelAsyncdata.isVideo = true;
			mediaModelAsyncdata.isUpLoadSuccessfully = false;
			mediaModelAsyncdata.groupId = mGroupId;
			mAsyncDataList.add(mediaModelAsyncdata);
		}
		
		
		
		//【限制个数】个图片时，截取【限制个数】个图片作为上传对象
		if(mAsyncDataList.size()> MediaStoreConstants.MAX_MEDIA_LIMIT){
			for(int i=mAsyncDataList.size()-1;i>=MediaStoreConstants.MAX_MEDIA_LIMIT;i--){
				mAsyncDataList.remove(i);
			}
		}
		// Only entries with a non-null upLoadResult.data and isUpLoadSuccessfully set count as
		// uploaded. Their data objects become the attachment list for the topic.
		mMultiFileUpLoadAsync.multiFileUpLoadAsync(mAsyncDataList, new IAsyncComplete<MultiFileUpLoadAsyncResult>() {
			public void onComplete(MultiFileUpLoadAsyncResult UpLoadResult) {
				// 收集上传成功的附件
				final ArrayList uploadAttachResultList = new ArrayList();
				// A null or empty result leaves uploadAttachResultList empty. That matches the
				// queue size only when nothing was queued, so a text-only notice still goes on to
				// creation.
				if (UpLoadResult != null && UpLoadResult.dataList != null
						&& UpLoadResult.dataList.size() > 0) {

					for (int i = 0; i < UpLoadResult.dataList.size(); i++) {
						if (UpLoadResult.dataList.get(i).upLoadResult != null
								&& UpLoadResult.dataList.get(i).upLoadResult.data != null
								&& UpLoadResult.dataList.get(i).isUpLoadSuccessfully) {
							uploadAttachResultList
									.add(UpLoadResult.dataList
											.get(i).upLoadResult.data);
						}
					}
				}
				
				
				//只有全部附件都上传成功时才创建话题，否则报错
				if (mAsyncDataList.size() == uploadAttachResultList.size()) {

					// Reached only when every queued item uploaded. The flag catches a cancel that
					// arrived after the upload had already finished.
					if(mBol_IsCancelCommit)// 判断按钮是否被取消!
					{
						Log.d(TAG, "2.取消执行createTopicAsync!");
						return ;
					}
					Log.d(TAG, "3.正常执行createTopicAsync!");
					// Sends type 1, subtype 1 and the fixed screen title with the typed text. The
					// local copy below stores the same values.
					AppService
							.getInstance()
							.createTopicAsync(
									mGroupId,
									1,
									1L,
									getString(R.string.send_notice_activity_title),
										mEdt_Content.getText().toString(),
										uploadAttachResultList, "", false,
										false, mActivityID,0L,
										new IAsyncCallback<ApiDataResult<CreateTopicResult>>() {
											@Override
											public void onComplete(final ApiDataResult<CreateTopicResult> apiResult) {
												// resultCode 0 means success. The returned topicid
												// is stored locally, the selection is cleared and
												// the screen closes. Any other code shows resultMsg
												// in a toast and keeps the draft.
												if (apiResult.resultCode == 0) {
													Log.d(TAG, "createTopicAsync 成功!"+apiResult.resultMsg);// 成功
													try{
														InsertTopicToDbAsync.TopicSyncData topicSyncData = new InsertTopicToDbAsync.TopicSyncData();
														topicSyncData.topicId = apiResult.data.topicid;
														topicSyncData.groupId = mGroupId;
														topicSyncData.toHomePage = false;
														topicSyncData.toUpGroup = false;
														topicSyncData.topicType = 1;
														topicSyncData.topicSubType = 1;
														topicSyncData.topicTitle = getString(R.string.send_notice_activity_title);
														topicSyncData.topicContent = mEdt_Content.getText().toString();
														topicSyncData.attachList = uploadAttachResultList;
														// A failure while saving locally is only logged; the
														// notice already exists on the server, so the screen
														// still finishes.
														InsertTopicToDbAsync.insertTopicToDb(SendNoticeActivity.this, topicSyncData);
													}catch(Exception eSql)
													{
														Log.e(TAG, "createTopicAsync 发生异常:"+eSql.getMessage());
														stopLoading();
													}
													
													stopLoading();
													MediaStoreConstants
															.resetMediaConstntsSelectItemAndList();
													Toast.makeText(SendNoticeActivity.this, getString(R.string.common_text_commit_data_complete),Toast.LENGTH_SHORT).show();
													finish();
												}else{
													Toast.makeText(SendNoticeActivity.this, getString(R.string.common_text_commit_data_failure,apiResult.resultMsg),Toast.LENGTH_SHORT).show();
												}
												stopLoading();
											}

											@Override
											public void onError(
													ErrorInfo error) {
												// Errors are only logged and the loading view is
												// hidden; the user gets no toast here.
												Log.d(TAG, "createTopicAsync 错误:"+error.error.getMessage());
												stopLoading();
											}
										});
					}
				else 
				{
					// A single failed attachment aborts the whole send and no topic is created,
					// keeping the draft for another try.
					Toast.makeText(SendNoticeActivity.this,getString(R.string.common_text_upload_attach_failure)
							,Toast.LENGTH_SHORT).show();
					Log.e(TAG,getString(R.string.common_text_upload_attach_failure)+":"+"附件数量:"+mAsyncDataList.size()+",成功上传数量:"+uploadAttachResultList.size());
					stopLoading();
					return ;
				}
			}
		});
		//显示加载页面，点击后取消
		showLoading(this,getString(R.string.common_text_upload_attach),new Loading.OnReturnListenter() {
			@Override
			public void back() 
			{
				mBol_IsCancelCommit = true;
				mMultiFileUpLoadAsync.cancelUpload();
				Log.d(TAG, "1.取消 createTopicAsync!");
			}
		});
	}
}
