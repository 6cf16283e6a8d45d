/*
 * Lets the user compose a question post with text, images or a video, a group and a category, then
 * uploads the attachments and creates the question on the server. Group and category are picked in
 * other activities started for result, and onActivityResult stores their ids in mGroupId and
 * mCategoryId; images come back either as a path list or through the shared static lists in
 * MediaStoreConstants. commit checks these fields, builds one upload record per selected image
 * plus an optional video, and hands them to MultiFileUploadHelper. createQuestionAsync is called
 * only when the number of successful uploads equals the number sent and the loading dialog was not
 * backed out of. The static media selection is reset on create, from the title bar, from the back
 * dialog and after a successful post.
 */
package com.ixrorex.shouxiner.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.lanratix.shouxiner.R;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.IAsyncComplete;
import com.ixrorex.common.view.Loading;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.adapter.ImageGridAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.UploadAttachResult;
import com.ixrorex.shouxiner.async.MultiFileUpLoadAsyncResult;
import com.ixrorex.shouxiner.helper.MediaStoreConstants;
import com.ixrorex.shouxiner.helper.MultiFileUploadHelper;
import com.ixrorex.shouxiner.module.ask.model.AskCategory;
import com.ixrorex.shouxiner.model.CreateVoteResult;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.MediaModel;
import com.ixrorex.shouxiner.model.MediaModelAsyncData;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.NoScrollingGridView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SendQuestionActivity extends ActivityBase {
	private String TAG = "SendQuestion";
	private EditText mEdt_Content;
	private NoScrollingGridView mGridView;
	private TitleView mTitleBar;
	/**
	 * Holds the category list from the latest successful fetch; it is passed whole to
	 * SelectCategoryActivity.
	 */
	private List<AskCategory> mVoteCategories;
	private ImageGridAdapter mAdapter;
	/**
	 * Paths shown in the image grid; an image-picker result replaces the whole list, while the
	 * camera branch appends one path.
	 */
	private ArrayList<String> mDataList = new ArrayList<String>();
	/**
	 * -1 means no group is chosen, and commit refuses to post in that state.
	 */
	private long mGroupId = -1;
	private Uri mUri_Photo;
	private CheckBox mChk_Group_Option;
	/**
	 * Stays -1 until a category is picked; commit accepts only values above 0.
	 */
	private int mCategoryId = -1;
	private LinearLayoutListItemView mView_GroupName;
	private LinearLayoutListItemView mView_CategoryName;
	
	// 是否已经取消执行【createQuestionAsync】
	private boolean mBol_IsCancelCommit = false;
	// 异步上传文件工具类
	private MultiFileUploadHelper mMultiFileUpLoadAsync = new MultiFileUploadHelper();
	private Handler mHandler = new Handler();

	public static final String RESULT_DATA = "RESULT_DATA";
	/**
	 * Request codes matched in onActivityResult; the image and camera codes share one branch.
	 */
	public static final int EXTRA_CODE_GROUP = 101;
	public static final int EXTRA_CODE_CATEGORY = 102;
	public static final int EXTRA_CODE_IMAGE = 104;
	public static final int EXTRA_CODE_CAMERA = 105;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_question);
		// 绑定控件
		bindViews();
		// 设置标题
		setTitle();
		// 设置控件监听器
		setListenter();
		// 初始化内容
		initView();
	}

	@Override
	protected void onDestroy() {
		// Drops the ImageLoader memory cache and requests a garbage collection before the activity
		// is torn down.
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
		super.onDestroy();
	}

	private void initView() {
		// 资源变量初始化
		com.ixrorex.shouxiner.helper.MediaStoreConstants.resetMediaConstntsSelectItemAndList();
		com.ixrorex.shouxiner.helper.MediaStoreConstants.resetMediaConstntsTempItemAndList();
	}
	private void setTitle() {
		// 设置标题
		mTitleBar.setTitle(R.string.activity_ask_launch_question);
		mTitleBar.setLeftButtonAsFinish(this);
		// This listener clears the shared media selection before finishing, so the next compose
		// screen starts empty.
		mTitleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清空集合
				MediaStoreConstants.resetMediaConstntsSelectItemAndList();
				finish();
			}
		});
		mTitleBar.setRightButtonText(getResourceString(R.string.common_text_publish));
		mTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Publishing goes through commit, which validates all fields before any upload
				// starts.
				commit();
			}
		});
	}

	private void bindViews() {
		// 标题
		mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		// 内容
		mEdt_Content = (EditText) findViewById(R.id.mEdt_Content);
		// 组名
		mView_GroupName = (LinearLayoutListItemView) findViewById(R.id.mView_GroupName);
		// 分类名
		mView_CategoryName = (LinearLayoutListItemView) findViewById(R.id.mView_CategoryName);
		// 图片九宫格
		mGridView = (NoScrollingGridView) findViewById(R.id.mGridView);
		// 同步到群中心
		mChk_Group_Option = (CheckBox) findViewById(R.id.mChk_Group_Option);
		// 初始化最后选择组
		Group lastGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
		// 有权限的组，则设置初始值
		if (lastGroup != null && lastGroup.memberType != 0) {
			mView_GroupName.setRightText(lastGroup.nickName);
			mGroupId = UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
		}
		// 图片区域
		mGridView = (NoScrollingGridView) findViewById(R.id.mGridView);
		// 添加适配器
		mAdapter = new ImageGridAdapter(this, mDataList, true, false);

		// 绑定Adapter
		mGridView.setAdapter(mAdapter);
	}

	private void setListenter() {
		mView_GroupName.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
			@Override
			public void onLinearLayoutListItemClick(Object object) {
				HashMap<String, Object> hashMaps = new HashMap<String, Object>();
				// The currently shown group name goes out as EXTRA_GROUP_NAME; the chosen id and
				// name come back under EXTRA_CODE_GROUP.
				hashMaps.put("EXTRA_GROUP_NAME", mView_GroupName.getRightText());
				IntentUtil.newIntent(SendQuestionActivity.this, SelectGroupActivity.class, hashMaps,EXTRA_CODE_GROUP, true);

			}
		});
		mView_CategoryName.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
			@Override
			public void onLinearLayoutListItemClick(Object object) {
				// The category list is fetched again on every tap, and the picker opens only after
				// the fetch succeeds.
				getCategoryList();
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Confirmation is asked when any image or a video is selected or the text is non-empty.
		// The text is not trimmed, so whitespace alone also triggers the dialog. The negative
		// button only dismisses it.
		if ((MediaStoreConstants.SelectedImageList != null && MediaStoreConstants.SelectedImageList.size() > 0)
		|| MediaStoreConstants.SelectedVideoItem != null
		|| !TextUtils.isEmpty(mEdt_Content.getText().toString())) {
			new AlertDialog.Builder(SendQuestionActivity.this)
					.setMessage(R.string.alert_create_topic_close)
					.setPositiveButton(R.string.affirm,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									// 清空集合
									MediaStoreConstants.resetMediaConstntsSelectItemAndList();
									finish();
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
								}
							}).create()
					.show();
		} else {
			// 清空集合
			MediaStoreConstants.resetMediaConstntsSelectItemAndList();
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK = -1
		switch (requestCode) {
			case EXTRA_CODE_GROUP:
				// Extras are read only for RESULT_OK with non-null data; a missing RESULT_GROUP_ID
				// would read as 0.
				if (data != null && resultCode == RESULT_OK) {
					Bundle bunde = data.getExtras();
					long groupId = bunde.getLong("RESULT_GROUP_ID");
					String groupName = bunde.getString("RESULT_GROUP_NAME");
					mView_GroupName.setRightText(groupName);
					mGroupId = groupId;
				}
				break;
			case EXTRA_CODE_CATEGORY:
				if (data != null && resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					// getInt yields 0 when the key is absent, and commit then rejects the post
					// because 0 is not above 0.
					mCategoryId = bundle.getInt("RESULT_CATEGORY_ID");
					mView_CategoryName.setRightText(bundle.getString("RESULT_CATEGORY_NAME"));
				}
				break;
			case EXTRA_CODE_IMAGE:
			case EXTRA_CODE_CAMERA:
				if (data != null && resultCode == RESULT_OK) {
					// The returned RESULT_IMAGES list replaces the old paths entirely, so the
					// adapter must be pointed at the new list object.
					mDataList = data.getExtras().getStringArrayList("RESULT_IMAGES");
					mAdapter.setmDataList(mDataList);
					mAdapter.notifyDataSetChanged();
				}
				break;
			// 拍照返回
			case 50:
				// 0 is RESULT_CANCELED, and a cancelled capture leaves every list unchanged.
				if (resultCode == 0) {
					break;
				}
				if (com.ixrorex.shouxiner.helper.MediaStoreConstants.URI_CameraPhoto != null) {
					// The captured file is added to both static lists and to the grid, so it is
					// both shown and uploaded by commit, which reads SelectedImageList.
					File f = new File(com.ixrorex.shouxiner.helper.MediaStoreConstants.URI_CameraPhoto.getPath());
					// The path comes from the URI's path part, without the scheme prefix.
					MediaModel model = new MediaModel(f.getName(), f.getPath(), f.length(), "", true, false);
					com.ixrorex.shouxiner.helper.MediaStoreConstants.SelectedImageList.add(model);
					com.ixrorex.shouxiner.helper.MediaStoreConstants.TempImageList.add(model);
					// 添加至List
					mDataList.add(model.url);
					// 更新媒体
					MediaStoreConstants.updateMedia(this, MediaStoreConstants.URI_CameraPhoto.toString());
					mAdapter.setmDataList(mDataList);
					// 刷新
					mAdapter.notifyDataSetChanged();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * 获取全部分类接口
	 */
	private void getCategoryList() {
		// A non-zero resultCode shows the server's message. An empty or null list opens no picker
		// and shows no toast.
		AppService.getInstance().getAsksCategoryListAsync(0, new AsyncCallbackWrapper<ApiDataResult<List<AskCategory>>>() {

			@Override
			public void onComplete(ApiDataResult<List<AskCategory>> result) {
				if (result.resultCode != 0){
					Toast.makeText(SendQuestionActivity.this, result.resultMsg, Toast.LENGTH_LONG).show();
				}else {
					if (result.data != null && result.data.size() > 0){
						// The list is copied into an ArrayList so that the cast for
						// putParcelableArrayList holds.
						mVoteCategories = new ArrayList<AskCategory>(result.data);
						// 跳转到选择分类Activity
						Intent intent = new Intent(SendQuestionActivity.this,SelectCategoryActivity.class);
						// The current id is sent, -1 if none was picked yet.
						intent.putExtra("EXTRA_CATEGORY_ID", mCategoryId);
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("EXTRA_CATRGORY_LIST", (ArrayList) mVoteCategories);
						intent.putExtras(bundle);
						startActivityForResult(intent, EXTRA_CODE_CATEGORY);
					}
				}
				// The wrapper's own onComplete and onError run after this screen's handling.
				super.onComplete(result);
			}

			@Override
			public void onError(IAsyncCallback.ErrorInfo error) {
				Toast.makeText(SendQuestionActivity.this, getString(R.string.send_ask_activity_cannot_get_category), Toast.LENGTH_LONG).show();
				super.onError(error);
			}
		});
	}

	/**
	 * 提交
	 */
	private void commit() {
		// The cancel flag is cleared so that a cancelled earlier attempt does not block this one.
		mBol_IsCancelCommit = false;
		// 内容为空
		if (TextUtils.isEmpty(mEdt_Content.getText().toString())) {
			Toast.makeText(this, this.getString(R.string.send_ask_activity_toast_content), Toast.LENGTH_SHORT).show();
			// 只有空格没有内容
		} else if (!TextUtils.isEmpty(mEdt_Content.getText().toString()) && mEdt_Content.getText().toString().trim().isEmpty()) {
			Toast.makeText(this, getResourceString(R.string.send_ask_activity_toast_content_empty), Toast.LENGTH_SHORT).show();
			// 没有可发布的组
		} else if (mGroupId == -1 ) {
			Toast.makeText(this, getResourceString(R.string.send_behavior_activity_no_permission_share), Toast.LENGTH_SHORT).show();
		}
		// 请选择分类
		else if (mCategoryId <= 0) {
			Toast.makeText(this, getResourceString(R.string.send_ask_activity_toast_please_select_category), Toast.LENGTH_SHORT).show();
		} else {
			// 不为空附件集合
			ArrayList<MediaModelAsyncData> mAsyncDataList = new ArrayList<MediaModelAsyncData>();
			// 填充文件资料
			for (int i = 0; i < com.ixrorex.shouxiner.helper.MediaStoreConstants.SelectedImageList.size(); i++) {
				MediaModelAsyncData data = new MediaModelAsyncData();
				MediaModel mediaModel = new MediaModel();
				mediaModel = com.ixrorex.shouxiner.helper.MediaStoreConstants.SelectedImageList.get(i);
				data.fileLength = mediaModel.fileLength;
				data.fileName = mediaModel.fileName;
				data.fileSize = mediaModel.fileSize;
				data.url = mediaModel.url;
				data.isUpLoadSuccessfully = false;
				data.groupId = mGroupId;
				mAsyncDataList.add(data);
			}
			// 视频
			if (com.ixrorex.shouxiner.helper.MediaStoreConstants.SelectedVideoItem != null) {
				MediaModelAsyncData data = new MediaModelAsyncData();
				data.fileLength = com.ixrorex.shouxiner.helper.MediaStoreConstants.SelectedVideoItem.fileLength;
				data.fileName = com.ixrorex.shouxiner.helper.MediaStoreConstants.SelectedVideoItem.fileName;
				data.fileSize = com.ixrorex.shouxiner.helper.MediaStoreConstants.SelectedVideoItem.fileSize;
				data.url = com.ixrorex.shouxiner.helper.MediaStoreConstants.SelectedVideoItem.url;
				data.isVideo = true;
				data.isUpLoadSuccessfully = false;
				data.groupId = mGroupId;
				mAsyncDataList.add(data);
			}
			// 超过最大附件数时,去掉多出的记录
			if (mAsyncDataList != null && mAsyncDataList.size() > com.ixrorex.shouxiner.helper.MediaStoreConstants.MAX_MEDIA_LIMIT) {
				// Removal runs from the end backwards so the indices still to visit stay valid.
				// For example, with a limit of N and N images plus a video, only index N, the
				// video, is removed.
				for (int i = mAsyncDataList.size() - 1; i >= com.ixrorex.shouxiner.helper.MediaStoreConstants.MAX_MEDIA_LIMIT; i--) {
					mAsyncDataList.remove(i);
				}
			}
			// 发布后,执行发送数据
			mMultiFileUpLoadAsync.multiFileUpLoadAsync(mAsyncDataList, new IAsyncComplete<MultiFileUpLoadAsyncResult>() {
				@Override
				public void onComplete(MultiFileUpLoadAsyncResult data) {
					// 已上传成功的附件
					ArrayList<UploadAttachResult> uploadAttachResultList = new ArrayList<UploadAttachResult>();
					// A record counts only if it reports success and carries a result with
					// non-null data.
					if (data != null && data.dataList != null && data.dataList.size() > 0) {
						for (int i = 0; i < data.dataList.size(); i++) {
							if (data.dataList.get(i).upLoadResult != null && data.dataList.get(i).upLoadResult.data != null
									&& data.dataList.get(i).isUpLoadSuccessfully) {
								uploadAttachResultList.add(data.dataList.get(i).upLoadResult.data);
							}
						}
					}
					String groupIdtmp = String.valueOf(mGroupId);
					// The group string becomes, for example, "42" or, when the box is checked,
					// "42,-1".
					if (mChk_Group_Option.isChecked()){
						// 同步到群中心
						groupIdtmp += ",-1";
					}
					// 实际的附件数量 和 期望的附件数量不相等
					final String groupIdStr = groupIdtmp;
					// Any shortfall aborts the whole post; attachments that did upload are not
					// used, and the user can press publish again.
					if (mAsyncDataList.size() != uploadAttachResultList.size()) {
						Toast.makeText(
								SendQuestionActivity.this,
								getString(R.string.common_text_upload_attach_failure),
								Toast.LENGTH_SHORT).show();
						Log.e(TAG, getString(R.string.common_text_upload_attach_failure) + ":附件数量:" + mAsyncDataList.size()
								+ ",成功上传数量:" + uploadAttachResultList.size());
						// 暂停动画
						stopLoading();
					} else {
						if (uploadAttachResultList != null) {
							// The flag is set by the loading dialog's back listener; when it is
							// set, nothing is posted.
							if (mBol_IsCancelCommit) {
								Log.d(TAG, "2.取消执行createQuestionAsync!");
							} else {
								Log.d(TAG, "3.正常执行createQuestionAsync!");
								AppService.getInstance().createQuestionAsync(
										groupIdStr,
										// 内容
										mEdt_Content.getText().toString(),
										// 附件
										uploadAttachResultList,
										// 分类Id
										mCategoryId,
										// 回调
										new IAsyncCallback<ApiDataResult<CreateVoteResult>>() {
											@Override
											public void onComplete(
													ApiDataResult<CreateVoteResult> data) {
												if (data.resultCode == 0) {
													Log.d(TAG,
															"createQuestionAsync 成功!"
																	+ data.resultMsg);
													Intent in = new Intent();
													// The local broadcast tells receivers of
													// ACTION_MSG_CREATE_TOPIC about the new post before
													// this screen clears the selection and returns
													// RESULT_OK.
													in.setAction("com.ixrorex.shouxiner.action.ACTION_MSG_CREATE_TOPIC");
													BroadcastUtil.getLocalBroadcastInstance()
															.sendBroadcast(in);

													// 清空集合
													MediaStoreConstants.resetMediaConstntsSelectItemAndList();
													stopLoading();
													Toast.makeText(SendQuestionActivity.this,getString(R.string.common_text_commit_data_complete),Toast.LENGTH_SHORT).show();
													setResult(RESULT_OK);
													finish();
												} else {
													// On a server failure the screen stays open with its
													// selection intact, so the user can retry.
													Toast.makeText(
															SendQuestionActivity.this,
															getString(
																	R.string.common_text_commit_data_failure,
																	data.resultMsg),
															Toast.LENGTH_SHORT).show();
												} 
												// 暂停动画
												stopLoading();
											}

											@Override
											public void onError(ErrorInfo error) {
												// The error may carry no throwable; the message is
												// only logged, and the user sees the generic
												// network-error text.
												String errMsg = error.error != null ? error.error.getMessage() : null;
												Log.d(TAG,
														"createQuestionAsync 错误:"
																+ errMsg);
												Toast.makeText(
														SendQuestionActivity.this,
														getString(
																R.string.common_text_commit_data_failure,
																getString(R.string.network_error)),
														Toast.LENGTH_SHORT).show();
												// 暂停动画
												stopLoading();
											}
										});
							}
						}
					}
				}
			});
			// The dialog is shown after the upload starts. Backing out sets the cancel flag and
			// cancels the uploads; because the flag is checked in the upload callback, a cancel
			// made before that callback runs prevents createQuestionAsync.
			showLoading(this,
					getString(R.string.common_text_upload_attach),
					new Loading.OnReturnListenter() {
						@Override
						public void back() {
							mBol_IsCancelCommit = true;
							// 取消上传
							mMultiFileUpLoadAsync.cancelUpload();
							Log.d(TAG, "1.取消 createQuestionAsync!");
						}
					});

		}
	}
}
