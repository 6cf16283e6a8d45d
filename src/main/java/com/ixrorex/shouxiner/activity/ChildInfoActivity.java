/*
 * Shows the signed-in user's children in a pull-to-refresh list. Each row has the child's avatar,
 * name, score and honor entries, and a nested list of the classes the child is in. getDataList
 * loads the whole list through AppService, builds a new ListViewAdapter and falls back to
 * EmptyAdapter when there are no rows. Changing an avatar runs as a chain: the avatar click, then
 * selectPhoto, then the camera or gallery, then the crop, then the upload in onActivityResult,
 * then a reload. Renaming runs through request code 110. mListView_Position is shared by these
 * flows and restores the scroll position after each reload.
 */
package com.ixrorex.shouxiner.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.Resource;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.TabbarService;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.ChildInfo;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.NewMessageCount;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.ListViewHeightUtil;
import com.ixrorex.shouxiner.util.PhotoUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.view.UserInfoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ChildInfoActivity extends ActivityBase {

	/**
	 * Local broadcast action sent after a child leaves a class; its "groupid" extra carries the
	 * Group gid that was left.
	 */
	public static final String ACTION_REMOVE_CLASS = "com.ixrorex.shouxiner.activity.ChildInfoActivity.RemoveClass";
	public static final String EXTRA_NEW_SCORE_MESSAGE = "com.ixrorex.shouxiner.activity.ChildInfoActivity.NewScoreMsg";

	private TitleView mTitleView;
	private PullToRefreshListView mPullToRefreshListView;
	private List<ChildInfo> mDataList = new ArrayList<>();
	private ListViewAdapter mListViewAdapter;
	private EmptyAdapter mEmptyAdapter;
	/**
	 * Built during field initialisation with the no-argument Handler constructor, so it delivers
	 * to the looper of the thread that creates the activity.
	 */
	private UIHandler mUIHandler = new UIHandler();
	/**
	 * Output uri that PhotoUtil.camera returns. It is saved and restored under "uri" so the camera
	 * result can still be cropped if the activity is recreated while the camera is open.
	 */
	private Uri tempuri;
	/**
	 * Crop uri that startPhotoZoom returns. It is read only by the REQUEST_CODE_ZOOM case and is
	 * not saved in instance state.
	 */
	private Uri zoomuri;
	/**
	 * Child whose avatar was last tapped, set by the avatar click listener; the cropped image is
	 * uploaded for this child. It is not saved, so after recreation it is null and the upload is
	 * skipped.
	 */
	private ChildInfo mChildInfo;
	/**
	 * Adapter position the list is scrolled to after the next successful load; getDataList then
	 * resets it to 0. updateItemView also uses it as an index into the adapter's data.
	 */
	private int mListView_Position = 0;
	/**
	 * Only message code UIHandler handles; it ends the refresh indicator.
	 */
	private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 0;
	private String mNewIconUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// tempuri is restored before any view setup so a pending camera result can still find its
		// file.
		if (savedInstanceState != null) {
			tempuri = savedInstanceState.getParcelable("uri");
		}
		setContentView(R.layout.activity_child_info);
		bindView();
		setTitle();
		setListener();
		// The first load; until it succeeds the list shows EmptyAdapter.
		getDataList();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("uri", tempuri);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	private void bindView() {
		mTitleView = (TitleView) findViewById(R.id.mTitleBar);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mLv_DataList);
		
		// Placeholder with an empty list; getDataList replaces it with a new adapter on every
		// successful load.
		mListViewAdapter = new ListViewAdapter(this , null);
		mEmptyAdapter = new EmptyAdapter(this, 5);
		mPullToRefreshListView.setAdapter(mEmptyAdapter);
	}

	private void setTitle() {
		mTitleView.setTitle(R.string.child_info_activity_title);
		mTitleView.setLeftButtonAsFinish(this);
	}

	private void setListener() {
		// Only pull-down is enabled. The pull-up handler stores the current row count as the
		// selection target before reloading, so the new list opens at the end of the rows shown
		// before.
		mPullToRefreshListView
				.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
							getDataList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (mDataList != null) {
							mListView_Position = mDataList.size();
						}
						getDataList();
					}

				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case PhotoUtil.REQUEST_CODE_CAMERA:
			// A cancelled capture leaves tempuri unused; any other result code goes on to
			// cropping.
			if (resultCode == RESULT_CANCELED)
				return;
			// Starting the crop leads to a REQUEST_CODE_ZOOM result, which reads zoomuri.
			zoomuri = PhotoUtil.startPhotoZoom(this, tempuri);
			break;
		case PhotoUtil.REQUEST_CODE_PHOTO:
			// Gallery results carry the picked image in the intent data; without it there is
			// nothing to crop.
			if (data == null || data.getData() == null )
				return;
			zoomuri = PhotoUtil.startPhotoZoom(this, data.getData());
			break;
		// Crop result. It needs the zoomuri produced by the REQUEST_CODE_CAMERA or
		// REQUEST_CODE_PHOTO case. The new icon goes up with an empty name for the child whose
		// avatar was clicked.
		case PhotoUtil.REQUEST_CODE_ZOOM:
			if (zoomuri == null || resultCode != RESULT_OK)
				return;
			String imagePath =  PhotoUtil.getImageUrlFromActivityResult(this, zoomuri);
			File newIconFile = new File(imagePath);
			if (mChildInfo != null) {
				AppService.getInstance().setChildInfoAsync(mChildInfo.uid, "", newIconFile, new IAsyncCallback<ApiResult>() {

					@Override
					public void onComplete(ApiResult result) {
						// A nonzero resultCode means the server refused the change; its message is
						// shown and the list is left as it is.
						if (result.resultCode != 0) {
							Toast.makeText(ChildInfoActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(ChildInfoActivity.this, R.string.modification_toast, Toast.LENGTH_SHORT).show();
						getDataList();
					}

					@Override
					public void onError(ErrorInfo errorInfo) {
						Toast.makeText(ChildInfoActivity.this, R.string.modification_error, Toast.LENGTH_SHORT).show();
					}
				});
			}
			break;
		// 110 is the request code setName passes for EditNameActivity. The list is reloaded
		// whatever the result code, so a changed name appears.
		case 110:
			getDataList();
			break;
		}
	}

	/**
	 * Replaces mDataList with the server list and builds a fresh ListViewAdapter. If that adapter
	 * has rows, it is set and scrolled to mListView_Position; otherwise EmptyAdapter is shown. A
	 * null result or null data shows a toast and skips super.onComplete.
	 */
	private void getDataList() {
		AppService.getInstance().getChildInfoListAsync(
				new AsyncCallbackWrapper<ApiDataResult<List<ChildInfo>>>() {
					@Override
					public void onComplete(
							ApiDataResult<List<ChildInfo>> result) {
						// The refresh indicator is ended first, so it stops on both the data and
						// no-data paths.
						mPullToRefreshListView.onRefreshComplete();
						if (result != null && result.data != null) {
							mDataList = result.data;
							mListViewAdapter = new ListViewAdapter(ChildInfoActivity.this, mDataList);
							if (mListViewAdapter.getCount() > 0) {
								mPullToRefreshListView
										.setAdapter(mListViewAdapter);
								((ListView) mPullToRefreshListView
										.getRefreshableView())
										.setSelection(mListView_Position);
								// Reset so later plain reloads open at the top unless a click sets
								// a new position.
								mListView_Position = 0;
							} else {
								mPullToRefreshListView.setAdapter(mEmptyAdapter);
							}
							super.onComplete(result);
						} else {
							Toast.makeText(
									ChildInfoActivity.this,
									getString(R.string.child_info_activity_unknow),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(
							com.ixrorex.common.IAsyncCallback.ErrorInfo errorInfo) {
						// Ends the refresh indicator through UIHandler about 300 ms after a
						// failure.
						mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
						super.onError(errorInfo);
					}

				});
	}

	/**
	 * One row per child. It keeps its own list, separate from the activity's mDataList field, and
	 * a single mViewHolder field that each getView call overwrites. Click listeners capture the
	 * row's model and position as finals.
	 */
	private class ListViewAdapter extends BaseAdapter {
		private Context mContext;
		private List<ChildInfo> mDataList;
		private ViewHolder mViewHolder;

		public ListViewAdapter(Context context, List<ChildInfo> dataList) {
			this.mContext = context;
			// A null list becomes empty, so getCount returns 0 and getDataList shows EmptyAdapter
			// instead.
			this.mDataList = dataList == null ? new ArrayList<ChildInfo>()
					: dataList;
		}

		@Override
		public int getCount() {
			if (mDataList != null) {
				return mDataList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (mDataList != null) {
				return mDataList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Set to the new-score message for this row's child, if any; the score click listener
			// reads it.
			NewMessageCount.StudInfoMsg finalMsg = null;
			// Row views are recycled. The holder is created once per inflated view and kept in its
			// tag.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.view_child_info_item, null);
				mViewHolder.mUIV_UserInfo = (UserInfoView) convertView.findViewById(R.id.mUIV_UserInfo);
				mViewHolder.mLIV_Name = (LinearLayoutListItemView) convertView.findViewById(R.id.mLIV_Name);
				mViewHolder.mLIV_Score = (LinearLayoutListItemView) convertView.findViewById(R.id.mLIV_Score);
				mViewHolder.mLIV_Honor = (LinearLayoutListItemView) convertView.findViewById(R.id.mLIV_Honor);
				mViewHolder.mLIV_Class = (LinearLayoutListItemView) convertView.findViewById(R.id.mLIV_Class);
				mViewHolder.mLv_ClassList = (ListView) convertView.findViewById(R.id.mLv_ClassList);
				
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			final ChildInfo model = mDataList.get(position);
			if (model != null) {
				// 头像、姓名
				if (mViewHolder.mUIV_UserInfo != null) {
					mViewHolder.mUIV_UserInfo.setHeight(54);
					mViewHolder.mUIV_UserInfo.setHeadImageSize(40);
					mViewHolder.mUIV_UserInfo.setUserNameText(getResources().getString(R.string.child_info_activity_head_image_text));
					mViewHolder.mUIV_UserInfo.setUserNameTextFontSize(TypedValue.COMPLEX_UNIT_SP, 16);
					mViewHolder.mUIV_UserInfo.setBackgroundImage(R.drawable.background_linearlayout_listitem);
					
					ImageManager.displayImage(AttachHelper
							.getMmlogoUrl(model.icon),
							mViewHolder.mUIV_UserInfo.getHeadImageView(),
							R.drawable.default_avatar, R.drawable.image_error);
					// Records the child and its position before opening the photo dialog, so
					// onActivityResult knows whose avatar to upload and the reload scrolls back to
					// this row.
					mViewHolder.mUIV_UserInfo.setOnItemClickListener(new UserInfoView.OnItemClickListener() {
						@Override
						public void onItemClick() {
							 mChildInfo = model;
							 mListView_Position = position;
							 selectPhoto();
						}
					});
				}
				if (mViewHolder.mLIV_Name != null) {
					mViewHolder.mLIV_Name.setRightText(model.userName);
					// Opens EditNameActivity through setName; its result comes back as request
					// code 110 and triggers a reload.
					mViewHolder.mLIV_Name.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
						
						@Override
						public void onLinearLayoutListItemClick(Object object) {
							mListView_Position = position;
							setName(model.uid,model.userName);
						}
					});
				}
				
				final List<NewMessageCount.StudInfoMsg> scoreMsgs = RuntimeConfig.getInstance().getStudentScoreNewMsgs();
				// The badge is hidden first because a recycled row may still show the previous
				// child's badge.
				mViewHolder.mLIV_Score.hideNewMsg();
				if (scoreMsgs != null) {
					NewMessageCount.StudInfoMsg msg = null;
					Iterator<NewMessageCount.StudInfoMsg> it = scoreMsgs.iterator();
					// The whole list is scanned. If several entries match this uid with a positive
					// count, the badge shows and finalMsg keeps the last match.
					while (it.hasNext()) {
						msg = it.next();
						if (msg.uid == model.uid && msg.count > 0) {
							mViewHolder.mLIV_Score.showNewMsg();
							finalMsg = msg;
						}
					}
				}
				if (mViewHolder.mLIV_Score != null) {
					final NewMessageCount.StudInfoMsg finalMsg_1 = finalMsg;
					mViewHolder.mLIV_Score.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
						@Override
						public void onLinearLayoutListItemClick(Object object) {
							if (finalMsg_1 != null) {
								// Clearing the badge subtracts the message count from tab item 3
								// (a count of 2 gives a delta of -2) and zeroes the message. It
								// sends the local broadcast, zeroes the matching entry in
								// RuntimeConfig's list and stores that list back.
								TabbarService.setTabItemNewCount(3, 0 - finalMsg_1.count, false);
								finalMsg_1.count = 0;
								Intent intent = new Intent();
								intent.setAction("com.ixrorex.shouxiner.source.action");
								BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
								
								List<NewMessageCount.StudInfoMsg> studInfoMsgs = RuntimeConfig.getInstance().getStudentScoreNewMsgs();
								if(studInfoMsgs != null){
									for(NewMessageCount.StudInfoMsg temp:studInfoMsgs){
										if(temp.uid == finalMsg_1.uid){
											temp.count = 0;
											break;
										}
									}
								}
								RuntimeConfig.getInstance().setStudentSocreNewMsgs(studInfoMsgs);
							}
							// The row is redrawn in place so its badge disappears before the score
							// record screen opens.
							mListView_Position = position;
							updateItemView();
							ScoreRecordSomeoneActivity.start(ChildInfoActivity.this, model.uid);
						}
						
					});
				}
				if(mViewHolder.mLIV_Honor != null){
					mViewHolder.mLIV_Honor.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
						
						@Override
						public void onLinearLayoutListItemClick(Object object) {
							// The honor screen gets the child's uid and name under the keys
							// "honor_user_id" and "honor_user_name".
							HashMap<String, Object> param = new HashMap<>();
							RuntimeConfig.getInstance().getLastSelectedGroup();
							param.put("honor_user_id",model.uid);
							param.put("honor_user_name", model.userName);
							IntentUtil
									.newIntent(
											ChildInfoActivity.this,
											PersonalHonorFileActivity.class,
											param);
						}
					});
				}
				
				if (mViewHolder.mLv_ClassList != null) {
					// A new class adapter is built on each bind. The height utility runs after the
					// adapter is set, so it measures the new class rows inside the parent row.
					ListView_Class_Adapter mListViewClassAdapter = new ListView_Class_Adapter(
							mContext, model.ownClasses, model);
					mViewHolder.mLv_ClassList.setAdapter(mListViewClassAdapter);
					ListViewHeightUtil.setListViewHeightBasedOnChildren(mViewHolder.mLv_ClassList);
					mListViewClassAdapter.notifyDataSetChanged();
				}
			}
			return convertView;
		}

		/**
		 * Redraws only the row for mListView_Position instead of notifying the whole adapter. It
		 * scans the visible range and matches the row by reference. Example: with first visible 0
		 * and last 3, a target at adapter position 2 matches list position 3 at j = 2, and
		 * getView(2) rebinds child view 2 - 0 + 1 = 3.
		 */
		private void updateItemView(){
			if (mPullToRefreshListView != null && mDataList != null) {
				int i = ((ListView) mPullToRefreshListView.getRefreshableView())
						.getFirstVisiblePosition();
				ChildInfo visiblePositionObject = mDataList
						.get(mListView_Position);
				int last = ((ListView) mPullToRefreshListView
						.getRefreshableView()).getLastVisiblePosition();
				// list positions are offset by one from adapter positions
				for (int j = i - 1; j < last; j++) {
					if (visiblePositionObject == ((ListView) mPullToRefreshListView
							.getRefreshableView()).getItemAtPosition(j + 1)) {
						View firstView = ((ListView) mPullToRefreshListView
								.getRefreshableView()).getChildAt(j - i + 1);
						mListViewAdapter.getView(j , firstView,
								(ViewGroup) mPullToRefreshListView
										.getRefreshableView());

					}
				}
			}
		}
	}

	/**
	 * Views of one child row, looked up once per inflated view and kept in its tag.
	 */
	private class ViewHolder {
		private UserInfoView mUIV_UserInfo;
		private LinearLayoutListItemView mLIV_Name;
		private LinearLayoutListItemView mLIV_Score;
		private LinearLayoutListItemView mLIV_Honor;
		private LinearLayoutListItemView mLIV_Class;
		private ListView mLv_ClassList;
	}

	/**
	 * Runs on the looper captured when the activity creates it; it is used to end the refresh
	 * indicator after a delay.
	 */
	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
				mPullToRefreshListView.onRefreshComplete();
				break;
			}
		}
	}

	/**
	 * The dialog is always built and returned, but shown only when canUpdateUI allows it.
	 */
	private SelectDialog showDialog(SelectDialog.SelectDialogListener listener,
			List<String> list) {
		SelectDialog dialog = new SelectDialog(this,
				R.style.transparentFrameWindowStyle, listener, list);

		if (canUpdateUI()) {
			dialog.show();
		}
		return dialog;
	}

	/**
	 * Offers two choices whose dialog positions map to the switch cases: 0 opens the camera and 1
	 * opens the gallery.
	 */
	private void selectPhoto() {
		List<String> photoSelectList = new ArrayList<>();
		photoSelectList.add(Resource.getResourceString(R.string.take_photos));
		photoSelectList.add(Resource.getResourceString(R.string.choose_photos));
		showDialog(new SelectDialog.SelectDialogListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				// 拍照
				case 0:
					// The camera case in onActivityResult reads this stored uri rather than the
					// returned intent.
					tempuri = PhotoUtil.camera(ChildInfoActivity.this);
					break;
				// 从照片选择
				case 1:
					// The picked image arrives later as REQUEST_CODE_PHOTO with the uri in the
					// intent data.
					PhotoUtil.getIconFromPhoto(ChildInfoActivity.this);
					break;
				default:
					break;
				}
			}
		}, photoSelectList);
	}

	/**
	 * Passes the child's id and current name to EditNameActivity under the shown keys, using
	 * request code 110 so onActivityResult reloads the list.
	 */
	private void setName(long childId, String childName) {
		HashMap<String, Object> param = new HashMap<>();
		param.put("EXTRA_DATA_CHILD_ID", childId);
		param.put("EXTRA_DATA_CHILD_NAME", childName);
		IntentUtil.newIntent(this, EditNameActivity.class, param,110,true);
	}
	
	/**
	 * One row per class (Group) of a child, each offering to leave that class. A null list becomes
	 * empty, and a null child becomes a new ChildInfo so mChildInfo.uid can still be read.
	 */
	private class ListView_Class_Adapter extends BaseAdapter  {
		private Context mContext;
		private List<Group> mDataList;
		private ChildInfo mChildInfo;
		private ViewHolder_Class mViewHolder;
		
		public ListView_Class_Adapter(Context context,List<Group> dataList,ChildInfo childInfo){
			this.mContext = context;
			this.mDataList =dataList == null?new ArrayList<Group>():dataList;
			this.mChildInfo = childInfo == null?new ChildInfo():childInfo;
		}
		
		@Override
		public int getCount() {
			if (mDataList != null) {
				return mDataList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (mDataList != null) {
				return mDataList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				mViewHolder = new ViewHolder_Class();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_child_class_info, null);
				mViewHolder.mLIV_Class = (LinearLayoutListItemView)convertView.findViewById(R.id.mLIV_Class);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder_Class)convertView.getTag();
			}
			final Group model = mDataList.get(position);
			
			if (model != null && mViewHolder.mLIV_Class != null) {
				// The first row gets a full-width top line (mode 1) and the last row a full-width
				// bottom line (mode 3). In a one-class list both branches run and mode 3 is
				// applied last.
				if (position == 0) {
					mViewHolder.mLIV_Class.setListItemTopLineWidthSize(100);
					mViewHolder.mLIV_Class.setLineShowModel(1);
				}
				if (position == mDataList.size() - 1) {
					mViewHolder.mLIV_Class.setListItemBottomLineWidthSize(100);
					mViewHolder.mLIV_Class.setLineShowModel(3);
				}
				mViewHolder.mLIV_Class.setLeftText(model.fullName);
				mViewHolder.mLIV_Class.setLeftTextFontSize(TypedValue.COMPLEX_UNIT_SP, 14);
				mViewHolder.mLIV_Class.setLeftText_MarginLeft(48);
				mViewHolder.mLIV_Class.setLeftText_MarginRight(120);
				mViewHolder.mLIV_Class.setLeftTextMaxEms(15, true, true);
				mViewHolder.mLIV_Class.setRightIconVisiblity(false);
				mViewHolder.mLIV_Class.setRightText(getString(R.string.child_info_activity_exit_class));
				mViewHolder.mLIV_Class.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
					@Override
					public void onLinearLayoutListItemClick(Object object) {
						// Leaving needs confirmation. Only the affirm button calls exitClassAsync
						// with this class's gid and the child's uid.
						new AlertDialog.Builder(ChildInfoActivity.this).setMessage(
								R.string.child_info_activity_alert_remove)
								.setPositiveButton(R.string.affirm,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												AppService.getInstance()
														.exitClassAsync(
																model.gid,
																mChildInfo.uid,
																new AsyncCallbackWrapper<ApiResult>() {
																	@Override
																	public void onComplete(
																			ApiResult result) {
																		// On success the user sees a toast, the list is
																		// reloaded and ACTION_REMOVE_CLASS is broadcast. On
																		// failure the toast shows the server message, or a
																		// generic unknown text when the result is null.
																		if (result != null
																				&& result.resultCode == 0) {
																			if (result.resultCode == 0) {
																				Toast.makeText(
																								ChildInfoActivity.this,
																								getString(R.string.child_info_activity_toast_remove_successfully),
																								Toast.LENGTH_SHORT)
																						.show();
																				getDataList();

																				if (model != null) {
																					Intent intent = new Intent(
																							ACTION_REMOVE_CLASS);
																					intent.putExtra(
																							"groupid",
																							model.gid);
																					BroadcastUtil
																							.getLocalBroadcastInstance()
																							.sendBroadcast(
																									intent);
																				}
																			}
																		} else {
																			String resultMsg = result != null ? result.resultMsg
																					: getString(R.string.common_text_unknow);
																			Toast.makeText(
																					ChildInfoActivity.this,
																					getString(
																							R.string.child_info_activity_toast_remove_fail,
																							resultMsg),
																					Toast.LENGTH_SHORT)
																					.show();
																		}
																		// Called on both the success and failure paths.
																		super.onComplete(result);
																	}

																});
											}
										})
								.setNegativeButton(R.string.alert_dialog_cancel,
										new DialogInterface.OnClickListener() {
											// Cancel only closes the dialog; nothing is sent.
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												
											}
										}).create().show();
					}
				});
				
			}
				return convertView;
		}		
	}
	
	private class ViewHolder_Class{
		private LinearLayoutListItemView mLIV_Class;
	}
}
