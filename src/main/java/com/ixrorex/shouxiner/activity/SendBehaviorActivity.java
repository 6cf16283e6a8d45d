/*
 * Runs the screen where a teacher writes and posts a comment topic, with optional badge, pictures
 * or one video, to a group. Child screens for group, badge and media choice return through
 * onActivityResult, which updates the fields and views; picked media lives in the static lists of
 * MediaStoreConstants and the badge choice in static fields of BadgeAdapter, so both are cleared
 * when the screen opens and closes. commit() checks the input, uploads every attachment through
 * MultiFileUploadHelper, and only when all uploads succeed calls createTopicAsync, then stores a
 * local copy through InsertTopicToDbAsync and finishes. A loading dialog shown during the upload
 * lets the user cancel.
 */
package com.ixrorex.shouxiner.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.IAsyncComplete;
import com.ixrorex.common.Resource;
import com.ixrorex.common.io.FileHelper;
import com.ixrorex.common.view.Loading;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.adapter.BadgeAdapter;
import com.ixrorex.shouxiner.adapter.ImageGridAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.async.InsertTopicToDbAsync;
import com.ixrorex.shouxiner.async.MultiFileUpLoadAsyncResult;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.helper.MediaStoreConstants;
import com.ixrorex.shouxiner.helper.MultiFileUploadHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.ContactUser;
import com.ixrorex.shouxiner.model.CreateTopicResult;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.MediaModel;
import com.ixrorex.shouxiner.model.MediaModelAsyncData;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.NoScrollingGridView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.view.VideoListItemView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发布老师点评
 */
public class SendBehaviorActivity extends ActivityBase implements android.view.View.OnClickListener {

	/**
	 * Log tag, taken from the runtime class name.
	 */
	private String TAG = this.getClass().getSimpleName().toString();
	private TitleView mTitleBar;
	private EditText mEdt_Content;// 内容
	private LinearLayoutListItemView mView_GroupName;// 群组名称
	private LinearLayoutListItemView mView_RecommendTo;// 推荐到哪里
	private LinearLayoutListItemView mView_Reward;// 奖励给学生
	private NoScrollingGridView mGridView;
	 private VideoListItemView mVideoListItemView;
	/**
	 * Paths shown by mAdapter; onActivityResult either replaces this list with one returned by the
	 * picker or appends camera paths to it, then hands it to the adapter again.
	 */
	private ImageGridAdapter mAdapter;// 图像显示Adatper
	private ArrayList<String> mDataList = new ArrayList<String>();// 加载图片路径List

	private Uri mUri_Photo; // Camera拍照存储路径
	private ArrayList<String> mStudentList;// 学生名称
	private ArrayList<String> mStudentIDList;// 学生ID
	/**
	 * -1 means no group is chosen; commit() refuses to send while it stays -1.
	 */
	private long mGroupId = -1;// 分享到群组的ID
	/**
	 * Holds the "0" or "1" strings returned by the recommend picker; only "1" turns on mUpGroup.
	 */
	private String mUpGroupChecked = "0";// 是否共享到讲台
	private String mHomePageChecked = "0";// 是否推荐到首页
	private String mRecommendTo = "";// 推荐到哪里
	/**
	 * Passed to BadgeActivity when the badge icon is tapped; its user list is emptied whenever a
	 * group result comes back.
	 */
	private ContactUser.SelectListUser mSelectListUser = new ContactUser.SelectListUser();
	/**
	 * Sent as the student field of the topic; getSelectUser fills it with the returned
	 * targetUserType as text, and a group change clears it.
	 */
	private String mStudentID = "";// 被评学生列表
	/**
	 * Only ever switched to true by a recommend result; sent with the topic and stored in the
	 * local copy.
	 */
	private boolean mUpGroup = false; // 是否推荐到讲台
	private boolean mHomePage = false;// 是否推荐到首页
	private long mActivityID = 0; // 活动ID
	private FileHelper mFileHelper = new FileHelper();
	private MultiFileUploadHelper mMultiFileUpLoadAsync = new MultiFileUploadHelper();
	/**
	 * Set by the loading dialog's back action and checked after the upload finishes, so a
	 * cancelled send never reaches createTopicAsync; commit() resets it first.
	 */
	private boolean mBol_IsCancelCommit = false;// 是否取消执行createTopicAsync
	public static final String RESULT_DATA = "RESULT_DATA";

	/**
	 * Request codes that onActivityResult switches on; the badge rows and the badge icon all use
	 * EXTRA_CODE_STUDENT.
	 */
	public static final int EXTRA_CODE_GROUP = 101;
	public static final int EXTRA_CODE_RECOMMEND = 102;
	public static final int EXTRA_CODE_STUDENT = 103;
	public static final int EXTRA_CODE_IMAGE = 104;
	public static final int EXTRA_CODE_CAMERA = 105;
	private ImageView mhonorImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_behavior);
		
		// Clears any badge left in BadgeAdapter's static fields by an earlier screen before the
		// views read them in onResume.
		BadgeAdapter.cleanChoose();
		bindViews();
		setTitle();
		setListenter();
		initView();
		 
	}
	
	

	@Override
		protected void onResume() {
		 
		 
			super.onResume();
			
			// The chosen badge image is shown only while BadgeAdapter holds a non-empty image URL,
			// which is reread each time the screen returns from a child activity.
			if (!TextUtils.isEmpty(BadgeAdapter.mChooseImageUrl)) {
				mhonorImage.setVisibility(View.VISIBLE);
				ImageManager.displayImage(AttachHelper.getMmlogoUrl(BadgeAdapter.mChooseImageUrl), mhonorImage, R.drawable.image_default, R.drawable.image_default); 
	        } else {
	        mhonorImage.setVisibility(View.GONE);
	        }
			 
			 
			//在这里也同步一下mEdt_Content (输入的表情符)
			if( mEdt_Content!=null&&!TextUtils.isEmpty(BadgeAdapter.mChooseHonorName)){
				// With a badge name chosen the hint becomes empty, which also lets commit() accept
				// empty text, since its check needs the hint to equal the default placeholder.
				mEdt_Content.setHint("" );

				 
			}else if(mEdt_Content!=null){
				// No badge name: restore the default placeholder, which commit() compares against.
				mEdt_Content.setHint(R.string.send_behavior_activity_content_hint);

				 
			}
			
		}
	
	@Override
	protected void onDestroy() {
		// Drops cached bitmaps from the image loader when the screen goes away.
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
		// Clears the badge choice so the next instance starts without it.
		BadgeAdapter.cleanChoose();		
		
		super.onDestroy();
		 
	}
	
	private void initView() {
		// Empties the shared selected and temp media lists so media picked on another screen does
		// not appear in this post.
		MediaStoreConstants.resetMediaConstntsSelectItemAndList();
		MediaStoreConstants.resetMediaConstntsTempItemAndList();
	}

	// 初始化
	private void initData() {
		mSelectListUser.users = new ArrayList<>();
	}

	private void setTitle() {
		mTitleBar.setTitle(R.string.send_behavior_activity_title);
		mTitleBar.setLeftButtonAsFinish(this);
		// Replaces the plain finish button so the shared selection is cleared before leaving.
		mTitleBar.setLeftButtonOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MediaStoreConstants.resetMediaConstntsSelectItemAndList();
				finish();
			}
		});
		mTitleBar.setRightButtonText(getResourceString(R.string.common_text_send));
		mTitleBar.setRightButtonOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title bar's send button is the only caller of commit().
				commit();
			}
		});
	}

	private void bindViews() {
		mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mEdt_Content = (EditText) findViewById(R.id.mEdt_Content);
		mhonorImage = (ImageView) findViewById(R.id.honor_icon_image);
		mhonorImage.setOnClickListener(this);
 
		
		mView_GroupName = (LinearLayoutListItemView) findViewById(R.id.mView_GroupName);
		mView_RecommendTo = (LinearLayoutListItemView) findViewById(R.id.mView_RecommendTo);
		mView_Reward = (LinearLayoutListItemView) findViewById(R.id.mView_Reward);
		mVideoListItemView =  (VideoListItemView) findViewById(R.id.mView_Video);
		mGridView = (NoScrollingGridView) findViewById(R.id.mGridView);
		Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
		if (group != null) {
			// The last selected group is preset only when its memberType is not 0; otherwise
			// mGroupId stays -1 and the user must pick a group.
			if (group.memberType != 0) {
				mView_GroupName.setRightText(group.nickName);
				mGroupId = UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
			}
		}

		// The adapter shares mDataList; later results pass the list again through setmDataList and
		// notifyDataSetChanged.
		mAdapter = new ImageGridAdapter(this, mDataList, true, true);
		mGridView.setAdapter(mAdapter);
		
		mView_RecommendTo.setLeftText(Resource.getResourceString(R.string.panent_praise_teacher));
		mView_Reward.setLeftText(Resource.getResourceString(R.string.panent_praise_child));
	}

	private void setListenter() {
		mView_GroupName.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

			@Override
			public void onLinearLayoutListItemClick(Object sender) {
				
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				// Passes the shown group name so the picker can mark the current choice.
				dataMap.put("EXTRA_GROUP_NAME", mView_GroupName.getRightText());
				IntentUtil.newIntent(SendBehaviorActivity.this, SelectGroupActivity.class, dataMap, EXTRA_CODE_GROUP, true);
			}
		});
		mView_RecommendTo.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

			@Override
			public void onLinearLayoutListItemClick(Object sender) {
				
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				// Both badge rows open BadgeActivity with the same request code and differ only in
				// targetUserType, -2 here and -1 for the reward row.
				dataMap.put("targetUserType", -2);
				IntentUtil.newIntent(SendBehaviorActivity.this, BadgeActivity.class, dataMap, EXTRA_CODE_STUDENT, true);
			}
		});
		mView_Reward.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

			@Override
			public void onLinearLayoutListItemClick(Object sender) {
				Intent intent = new Intent(SendBehaviorActivity.this,BadgeActivity.class);
				
				intent.putExtra("targetUserType", -1);
				
				SendBehaviorActivity.this.startActivityForResult(intent, EXTRA_CODE_STUDENT);
				
			}			
		});
		mVideoListItemView.setOnVideoListItemClickListener( new VideoListItemView.OnVideoListItemViewClickListener() { 
		 

			@Override
			public void onVideoListItemViewClick() {
				// Plays the selected video by turning its stored path into a file URI; nothing
				// happens when no video is selected.
				if( MediaStoreConstants.SelectedVideoItem!=null){
					File file = new File(MediaStoreConstants.SelectedVideoItem.url);					 
					IntentUtil.playVideo(SendBehaviorActivity.this, Uri.fromFile(file).toString());
				}
				
			} 
		});
		mVideoListItemView.setOnVideoListItemLongClickListener(new VideoListItemView.OnVideoListItemViewLongClickListener() { 
			
			@Override
			public void onVideoListItemViewLongClick() {
				  
				// A long click toggles the remove button between shown and hidden.
				mVideoListItemView.setRemoveButtonVisibility(mVideoListItemView.getImageRemove().getVisibility() == View.GONE ? View.VISIBLE : View.GONE);

			}
		}
		);
		mVideoListItemView.setOnRemoveVideoItemClickListener( new VideoListItemView.OnRemoveVideoItemClickListener() {
			
			@Override
			public void onRemoveVideoItemmClick() {
				
				// Removing the video clears the shared selection and shows the image grid again,
				// because a video hides the grid.
				MediaStoreConstants.SelectedVideoItem = null;
				mVideoListItemView.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
				mVideoListItemView.setRemoveButtonVisibility(View.GONE);
			}
		});
	}

	 
	@Override
	public void onBackPressed() {
 
		// Asks for confirmation only when something would be lost: a picked image, a picked video
		// or typed text; otherwise it leaves at once.
		if ((MediaStoreConstants.SelectedImageList != null && MediaStoreConstants.SelectedImageList.size() > 0) ||MediaStoreConstants.SelectedVideoItem  !=null||
				!TextUtils.isEmpty(mEdt_Content.getText().toString())) {

			new AlertDialog.Builder(this).setMessage(R.string.alert_create_topic_close)
					.setPositiveButton(R.string.affirm, new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming clears the shared selection before finishing; the
							// negative button just closes the dialog.
							MediaStoreConstants.resetMediaConstntsSelectItemAndList();
							finish();
						}
					})
					.setNegativeButton(R.string.alert_dialog_cancel, new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create().show();
			
		}else{
			MediaStoreConstants.resetMediaConstntsSelectItemAndList();
			finish();
		}
	
	 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		 
		case R.id.honor_icon_image:
			  
			// Reopens BadgeActivity with the current selection under "select"; the result goes
			// through the EXTRA_CODE_STUDENT branch.
			Intent intent_honor = new Intent(SendBehaviorActivity.this, BadgeActivity.class);
			intent_honor.putExtra("select", mSelectListUser);
			startActivityForResult(intent_honor, EXTRA_CODE_STUDENT);	
			 
			break;	
			
		 
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case EXTRA_CODE_GROUP: {
			// Each branch ignores a result with no data or a non-OK code, except the camera
			// branch, which also handles code -2.
			if (data != null && resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				long groupId = bundle.getLong("RESULT_GROUP_ID");
				String groupName = bundle.getString("RESULT_GROUP_NAME");
				mView_GroupName.setRightText(groupName);
				// Switching to another group drops the student ID, the student list and the reward
				// text, since those belong to the old group.
				if (mGroupId != groupId) {
					mGroupId = groupId;
					mStudentID = "";
					if (mStudentList != null)
						mStudentList.clear();
					mView_Reward.setRightText("");
				}

				// The selected users are cleared on any group result, even when the same group is
				// picked again.
				if (mSelectListUser != null && mSelectListUser.users != null)
					mSelectListUser.users.clear();
			}
			break;
		}
		case EXTRA_CODE_RECOMMEND: {
			if (data != null && resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				// Reads both flags and the label; mHomePage and mUpGroup are set only when the
				// flag equals "1" and are not switched back here.
				mHomePageChecked = bundle.getString("RESULT_RECOMMENDTO_HOMEPAGE_CHECKED");
				mUpGroupChecked = bundle.getString("RESULT_RECOMMENDTO_UPGROUP_CHECKED");
				mRecommendTo = bundle.getString("EXTRA_RECOMMENDTO");
				mView_RecommendTo.setRightText(mRecommendTo);

				if (mUpGroupChecked.equals("1")) {
					mUpGroup = true;
				}
				if (mHomePageChecked.equals("1")) {
					mHomePage = true;
				}
			}
			break;
		}
		case EXTRA_CODE_STUDENT: {
			if (data != null && resultCode == RESULT_OK) {

				// Badge and student results only update mStudentID through getSelectUser.
				getSelectUser(data);

			}
			break;
		}
		case EXTRA_CODE_IMAGE: {
			if (data != null && resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (mDataList == null) {
					mDataList = new ArrayList<String>();
				}
				// The picker returns the full image list, which replaces the local one rather than
				// being merged with it.
				mDataList = bundle.getStringArrayList("RESULT_IMAGES");
				mAdapter.setmDataList(mDataList);
				mAdapter.notifyDataSetChanged();
				
				mVideoListItemView.setVisibility(View.GONE);
				// After an image pick the video row is shown only if a video with a non-empty path
				// is still selected; in this branch the grid stays visible.
				if( MediaStoreConstants.SelectedVideoItem!=null && !TextUtils.isEmpty( MediaStoreConstants.SelectedVideoItem.url)){
					mVideoListItemView.setVisibility(View.VISIBLE);
					// Builds a thumbnail from the video file for the row.
					Bitmap videoBitmap = ThumbnailUtils.createVideoThumbnail(MediaStoreConstants.SelectedVideoItem.url, 2);
					mVideoListItemView.setVideo(videoBitmap);
					mVideoListItemView.setFileLengthText(MediaStoreConstants.SelectedVideoItem.fileLength);
					// Size label in whole kilobytes by integer division: 5120 bytes gives 5, and
					// 1500 bytes gives 1.
					mVideoListItemView.setLeftText(getString(R.string.video_fragment_kb, ((MediaStoreConstants.SelectedVideoItem.fileSize)/1024)));
					
					
				}
				
				 
			}
			break;
		}
		case EXTRA_CODE_CAMERA: {
			if (data != null && data.getExtras() != null) {
				if (resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					// The camera screen returns a file path and a media type; nothing is added
					// when the path is empty or the file does not exist.
					String filesPath = bundle.getString("files_path");
					int media_type =  bundle.getInt("media_type");
					if (!TextUtils.isEmpty(filesPath)) {
						File file = new File(filesPath);
						if (file.exists()) {
							MediaStoreConstants.URI_CameraPhoto = Uri.fromFile(file);
							MediaStoreConstants.updateMedia(this, MediaStoreConstants.URI_CameraPhoto.toString());
							// Media type 0 is treated as a photo: it is added to both shared lists
							// and to the grid list; any other value becomes the single selected
							// video.
							if ( media_type==0) {
								
								MediaModel item = new MediaModel(file.getName(), file.getPath().replace("file:", "").toString(), file.length(), "", true,false); 
								MediaStoreConstants.SelectedImageList.add(item);
								MediaStoreConstants.TempImageList.add(item);
								
								if (mDataList == null) {
									mDataList = new ArrayList<String>();
								}
								mDataList.add(filesPath);
								mAdapter.setmDataList(mDataList);
								mAdapter.notifyDataSetChanged();
							}else{
								// A captured video replaces any earlier selected video, and the
								// grid is then hidden while the video row is shown.
								MediaStoreConstants.SelectedVideoItem =  new MediaModel(file.getName(),file.getPath().replace("file:","").toString(),file.length(),"",true,true);

								mAdapter.setmDataList(mDataList);
								mAdapter.notifyDataSetChanged();
								
								mVideoListItemView.setVisibility(View.GONE);
								if( MediaStoreConstants.SelectedVideoItem!=null && !TextUtils.isEmpty( MediaStoreConstants.SelectedVideoItem.url)){
									mVideoListItemView.setVisibility(View.VISIBLE);

									mGridView.setVisibility(View.GONE);		
									Bitmap videoBitmap = ThumbnailUtils.createVideoThumbnail(MediaStoreConstants.SelectedVideoItem.url, 2);
									mVideoListItemView.setVideo(videoBitmap);
									mVideoListItemView.setFileLengthText(MediaStoreConstants.SelectedVideoItem.fileLength);
									mVideoListItemView.setLeftText(getString(R.string.video_fragment_kb, ((MediaStoreConstants.SelectedVideoItem.fileSize)/1024)));	
								}
								
							}
							
						}
					}
				}
				
				// A result code of -2 carries a full image list, handled the same way as the image
				// picker result.
				if( resultCode == -2){
					Bundle bundle = data.getExtras();
					if (mDataList == null) {
						mDataList = new ArrayList<String>();
					}
					mDataList = bundle.getStringArrayList("RESULT_IMAGES");
					mAdapter.setmDataList(mDataList);
					mAdapter.notifyDataSetChanged();
					
					mVideoListItemView.setVisibility(View.GONE);
					if( MediaStoreConstants.SelectedVideoItem!=null && !TextUtils.isEmpty( MediaStoreConstants.SelectedVideoItem.url)){
						mVideoListItemView.setVisibility(View.VISIBLE);
						
						Bitmap videoBitmap = ThumbnailUtils.createVideoThumbnail(MediaStoreConstants.SelectedVideoItem.url, 2);
						mVideoListItemView.setVideo(videoBitmap);
						mVideoListItemView.setFileLengthText(MediaStoreConstants.SelectedVideoItem.fileLength);
						mVideoListItemView.setLeftText(getString(R.string.video_fragment_kb, ((MediaStoreConstants.SelectedVideoItem.fileSize)/1024)));
						
						
					}
				}
				
			}
			break;
		}
		// This request code reads the photo from MediaStoreConstants.URI_CameraPhoto rather than
		// from the returned intent; a cancelled result changes nothing.
		case 50: {
			if (resultCode == RESULT_CANCELED) {
				return;
			} else {
				if (MediaStoreConstants.URI_CameraPhoto != null) {
					File file = new File(MediaStoreConstants.URI_CameraPhoto.getPath());

					if (mDataList == null) {
						mDataList = new ArrayList<String>();
					}
					// Any "file:" text is stripped from the path so the grid and the MediaModel
					// hold a plain path.
					mDataList.add(file.getPath().replace("file:", ""));
					MediaModel mediaModel = new MediaModel(file.getName(), file.getPath().replace("file:", "").toString(), file.length(), "",
							true,false);
					MediaStoreConstants.SelectedImageList.add(mediaModel);
					MediaStoreConstants.TempImageList.add(mediaModel);
					mAdapter.setmDataList(mDataList);
					mAdapter.notifyDataSetChanged();

				}
			}
			break;
		}
		
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	
	/**
	 * 从返回结果中读取目标用户类型
	 */
	private void getSelectUser(Intent data) {
		
		if (data == null)
			return;
		// Stores the returned targetUserType as text, defaulting to "0" when the extra is absent;
		// for example -1 becomes "-1".
		mStudentID =""+ data.getIntExtra("targetUserType", 0);
		
	
	}
	
	private void commit() {
		// A new send starts uncancelled, even after an earlier cancelled attempt.
		mBol_IsCancelCommit = false;
		String placesHolderContent = getResourceString(R.string.send_behavior_activity_content_hint);
		// Empty text is refused only while the default placeholder is the hint; with a badge
		// chosen the hint is empty and empty text passes.
		if (TextUtils.isEmpty(mEdt_Content.getText().toString()) && mEdt_Content.getHint().toString().equals(placesHolderContent)) {
			Toast.makeText(this, getString(R.string.send_behavior_activity_content_toast), Toast.LENGTH_SHORT).show();
			return;
		}

		// A topic needs a group; -1 is the unset value from the field default.
		if (mGroupId == -1 ) {
			Toast.makeText(this, getResourceString(R.string.send_behavior_activity_no_permission_share), Toast.LENGTH_SHORT).show();
			return;
		}
		
		
		

		// Copies each shared selected image into an upload record tagged with the group and marked
		// not yet uploaded.
		final ArrayList<MediaModelAsyncData> mAsyncDataList = new ArrayList<MediaModelAsyncData>();
		for (int i = 0; i < MediaStoreConstants.SelectedImageList.size(); i++) {
			MediaModelAsyncData item = new MediaModelAsyncData();
			MediaModel temp = new MediaModel();
			temp = MediaStoreConstants.SelectedImageList.get(i);
			item.fileLength = temp.fileLength;
			item.fileName = temp.fileName;
			item.fileSize = temp.fileSize;
			item.url = temp.url;
			item.isUpLoadSuccessfully = false;
			item.groupId = mGroupId;
			mAsyncDataList.add(item);
		}
		
		// The video, if any, goes last in the upload list and is flagged as a video.
		if( MediaStoreConstants.SelectedVideoItem !=null){
			MediaModelAsyncData item = new MediaModelAsyncData();
			item.fileLength = MediaStoreConstants.SelectedVideoItem.fileLength;
			item.fileName =  MediaStoreConstants.SelectedVideoItem.fileName;
			item.fileSize =  MediaStoreConstants.SelectedVideoItem.fileSize;
			item.url =  MediaStoreConstants.SelectedVideoItem.url;
			item.isVideo =  true;
			item.isUpLoadSuccessfully = false;
			item.groupId = mGroupId;
			mAsyncDataList.add(item);
		}
		
	
		
		//如果mAsyncDataList数量大于MAX_MEDIA_LIMIT则进行截取
		if(mAsyncDataList.size()>MediaStoreConstants.MAX_MEDIA_LIMIT){
		 
			// Removes from the end until the size equals the limit, so extra images after the
			// limit and the video are the first dropped; with a limit of 9 and 11 entries, indexes
			// 10 and 9 go.
			for(int i = mAsyncDataList.size()-1;i>=MediaStoreConstants.MAX_MEDIA_LIMIT;i--){
				mAsyncDataList.remove(i);
			}
			 
		}

		// The upload starts before the loading dialog is shown; the rest of the send happens in
		// this callback.
		mMultiFileUpLoadAsync.multiFileUpLoadAsync(mAsyncDataList, new IAsyncComplete<MultiFileUpLoadAsyncResult>() {

			@Override
			public void onComplete(MultiFileUpLoadAsyncResult result) {
				// Collects the server data of each entry that reports success and has a non-null
				// result and data.
				final ArrayList uploadAttachResultList = new ArrayList();
				if (result != null && result.dataList != null && result.dataList.size() > 0) {
					for (int i = 0; i < result.dataList.size(); i++) {
						if (result.dataList.get(i).upLoadResult != null && result.dataList.get(i).upLoadResult.data != null
								&& result.dataList.get(i).isUpLoadSuccessfully) {
							uploadAttachResultList.add(result.dataList.get(i).upLoadResult.data);
						}
					}
				}

				// The post goes ahead only if every upload succeeded: 3 attachments with 2
				// successes stops here with a toast, and 0 attachments with 0 results passes.
				if (mAsyncDataList.size() != uploadAttachResultList.size()) {
					Toast.makeText(SendBehaviorActivity.this, getString(R.string.common_text_upload_attach_failure), Toast.LENGTH_SHORT).show();
					Log.e(TAG, getString(R.string.common_text_upload_attach_failure) + ":附件数量:" + mAsyncDataList.size() + ",成功上传数量:" + uploadAttachResultList.size());
					stopLoading();
					return;
				}
				// A cancel from the loading dialog during the upload stops the send here.
				if (mBol_IsCancelCommit) {

					Log.d(TAG, "2.取消执行createTopicAsync!");
					stopLoading();
					return;
				} else {

					Log.d(TAG, "3.正常执行createTopicAsync!");
					Log.d(TAG, "4.createTopicAsync,mGroupId=" + mGroupId + ",Content=" + mEdt_Content.getText().toString() + ",Attach Number="
							+ uploadAttachResultList.size());

					String content = mEdt_Content.getText().toString();
					String placesHolderContent = getResourceString(R.string.send_behavior_activity_content_hint);

					// 提示文字不是默认提示时（已选徽章），将其拼接到内容前
					if (!mEdt_Content.getHint().toString().equals(placesHolderContent)) {
						// When the hint is not the default placeholder it is put in front of the
						// typed text; with a badge chosen onResume made it empty, so the text is
						// sent as typed.
						content = mEdt_Content.getHint().toString()+content;
					}
					
					// The topic is created with type 4 and subtype 1, the same values written to
					// the local copy below, plus the uploaded attachments, flags and
					// BadgeAdapter.mChooseId.
					AppService.getInstance().createTopicAsync(mGroupId, 4, 1L,
							getString(R.string.send_behavior_activity_title), content, uploadAttachResultList, 
							mStudentID, mHomePage, mUpGroup, mActivityID, BadgeAdapter.mChooseId,new IAsyncCallback<ApiDataResult<CreateTopicResult>>() {

								@Override
								public void onComplete(ApiDataResult<CreateTopicResult> result) {
									// A result code of 0 is the success path; any other code only
									// shows a failure toast with the server message.
									if (result.resultCode == 0) {

										try {
										
											// Writes the new topic to the local store; an
											// exception here is logged and the success steps below
											// still run.
											InsertTopicToDbAsync.TopicSyncData data = new InsertTopicToDbAsync.TopicSyncData();
											data.topicId = result.data.topicid;
											data.groupId = mGroupId;
											data.toHomePage = mHomePage;
											data.toUpGroup = mUpGroup;
											data.topicType = 4;
											data.topicSubType = 1;
											data.topicTitle = getString(R.string.send_behavior_activity_title);
											// The local copy keeps the edit text alone, without
											// the hint prefix added to the sent content.
											data.topicContent = mEdt_Content.getText().toString();
											data.awards = mView_Reward.getRightText().toString();
											data.attachList = uploadAttachResultList;
											InsertTopicToDbAsync.insertTopicToDb(SendBehaviorActivity.this, data);
										} catch (Exception e) {
											Log.e(TAG, "createTopicAsync 发生异常:" + e.getMessage());
											stopLoading();
											
										}

										// After a successful post the shared selected and temp
										// lists are cleared so the next screen starts empty.
										MediaStoreConstants.resetMediaConstntsSelectItemAndList();
										MediaStoreConstants.resetMediaConstntsTempItemAndList();
										
										
										
										// A badge type of -2 selects a different success toast.
										if( BadgeAdapter.mChooseHonorType==-2){											 
											Toast.makeText(SendBehaviorActivity.this, getString(R.string.honor_improve_toast), Toast.LENGTH_SHORT).show();	
											 
										}else{
											Toast.makeText(SendBehaviorActivity.this, getString(R.string.common_text_commit_data_complete), Toast.LENGTH_SHORT).show();
										}
										
										
										stopLoading();
										finish();

									} else {
										// On failure the screen stays open with the text and media
										// kept, so the user can send again; the stopLoading after
										// this branch runs on both paths.
										Toast.makeText(SendBehaviorActivity.this, getString(R.string.common_text_commit_data_failure, result.resultMsg),
												Toast.LENGTH_SHORT).show();
									}
									stopLoading();

								}

								@Override
								public void onError(IAsyncCallback.ErrorInfo error) {
									// Network or call errors are only logged and the loading
									// dialog is closed; no toast is shown.
									Log.d(TAG, "createTopicAsync 错误:" + error.error.getMessage());
									stopLoading();
								}

								

							});
				}
			}
		});

		// The dialog's back action is the cancel path for the whole send.
		showLoading(this, getString(R.string.common_text_upload_attach), new Loading.OnReturnListenter() {

			@Override
			public void back() {
				// Sets the flag before cancelling the upload so the upload callback, when it runs,
				// skips createTopicAsync.
				mBol_IsCancelCommit = true;
				mMultiFileUpLoadAsync.cancelUpload();
				Log.d(TAG, "1.取消 createTopicAsync!");
			}
		});
	}

}
