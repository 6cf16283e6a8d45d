/*
 * Lists the user's discussion groups, opens a group's chat on tap, lets a swiped row leave the
 * group, and creates new groups from a contact selection. Groups are fetched from the server and
 * resolved through ChatGroupManager, falling back to the local user database when the server call
 * fails or returns nothing. Creation runs as a chain of async steps: generate an icon file, upload
 * it, create the group on the server, store the group and then its members locally, and finally
 * open the chat and finish. mGroupList is the list both the adapter and the click and delete
 * handlers work on, and it is rebuilt on every reload. While resumed, a local broadcast triggers a
 * reload.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.UploadAttachResult;
import com.ixrorex.shouxiner.biz.ChatGroupManager;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.fragment.message.MessageListFragment;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.helper.DiscussGroupHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.imnew.model.ChatGroup;
import com.ixrorex.shouxiner.imnew.model.ChatGroup.ChatGroupMember;
import com.ixrorex.shouxiner.model.ContactUser;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.SwipeListView;
import com.ixrorex.shouxiner.view.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * @description 讨论组默认页面
 */

public class ChatGroupActivity extends ActivityBase implements AdapterView.OnItemClickListener{
	public static final String EXTRA_DATA_GID = "GroupID";
	public static final String EXTRA_DATA_NAME = "GroupName";
	/**
	 * Request code passed to the contact picker; onActivityResult matches on it to start group
	 * creation.
	 */
	public static final int REQUEST_ADD_GROUP = 1001;
	public static final int REQUEST_SHOW_GROUP = 1002;
	private TitleView mMTitleBar;
	private SwipeListView mSLV_DataList;
	/**
	 * Shared by the adapter, onItemClick and the delete listener; each reload replaces it with a
	 * new list and a new adapter.
	 */
	private List<ChatGroup> mGroupList;
	private ChatGroupAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discussion_group);// 显示Activity视图
		bindViews(); // 加载控件
		setTitle(); // 设置Title的相关信息
		setListenter(); // 设置监听器
		getChatGroupData();// 获取讨论组数据
	}

	@Override
	protected void onResume() {
		IntentFilter intentFilter = new IntentFilter("com.ixrorex.shouxiner.imnew.PushEvent.UpdateUI");
		// Registered in onResume and removed in onPause, so update broadcasts reload the list only
		// while this screen is in the foreground.
		BroadcastUtil.getLocalBroadcastInstance().registerReceiver(mUpdateUIReceiver, intentFilter);
		super.onResume();
	};
	
	@Override
	protected void onPause() {
		BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mUpdateUIReceiver);
		super.onPause();
	}
	

	/**
	 * @description 设置Title 相关内容
	 */
	private void setTitle() {
		mMTitleBar.setTitle(R.string.discussion_group_activity_title);
		mMTitleBar.setLeftButtonAsFinish(this);
		mMTitleBar.setRightButtonText(getString(R.string.icomoon_plus_circle_empty_127));
		mMTitleBar.setRightButtonTextSize(25);
		mMTitleBar.setFixRightButtonPadingTop();
		mMTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker is opened with the current user already in the selection list.
				ContactUser.SelectListUser selectListUser = new ContactUser.SelectListUser();
				selectListUser.users = new ArrayList<User>();
				selectListUser.users.add(AppService.getInstance().getCurrentUser());
				ContactListActivity.intentSelectContantList(ChatGroupActivity.this, selectListUser,
						REQUEST_ADD_GROUP, 0L);
			}
		});
	}

	/**
	 * @description 控件加载信息
	 */
	private void bindViews() {
		mMTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mSLV_DataList = (SwipeListView) findViewById(R.id.mSLV_DataList);
	}

	private void setListenter() {
		mSLV_DataList.setOnItemClickListener(this);
	}

	/**
	 * @description 获取讨论组数据
	 */
	private void getChatGroupData() {
		AsyncCallbackWrapper<ChatGroup[]> getChatGroupRemoteCallback = new AsyncCallbackWrapper<ChatGroup[]>() {
			@Override
			public void onComplete(ChatGroup[] result) {
				// Copied into an ArrayList because Arrays.asList is fixed-size and the delete
				// listener removes entries from mGroupList.
				mGroupList = new ArrayList<ChatGroup>(Arrays.asList(result));
				mAdapter = new ChatGroupAdapter(ChatGroupActivity.this, mGroupList);
				// The adapter needs the swipe list's right-side width so each row's delete area
				// matches it.
				mAdapter.setRightWidth(mSLV_DataList.getRightViewWidth());
				mSLV_DataList.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				super.onComplete(result);
			}

		};
		IAsyncCallback<ApiDataResult<List<ChatGroup>>> groupsCallback = new IAsyncCallback<ApiDataResult<List<ChatGroup>>>() {

			@Override
			public void onComplete(ApiDataResult<List<ChatGroup>> result) {
				// An error code, null data or an empty list all fall back to the database copy, so
				// a user with no server groups sees whatever is stored locally.
				if (result.resultCode != 0 || result.data == null || result.data.size() == 0) {
					getChatGroupDataFromDB();
				} else {
					ChatGroupManager.safeGetChatGroupsByGidsAndGversAsync(getChatGroupRemoteCallback, result.data);
				}
			}

			@Override
			public void onError(ErrorInfo info) {
				getChatGroupDataFromDB();
			}

		};
		AppService.getInstance().getGroupsAsync(groupsCallback);
	}

	/**
	 * @description 从本地数据库获取讨论组数据
	 */
	public void getChatGroupDataFromDB() {
		AsyncCallbackWrapper<List<ChatGroup>> getChatGroupListDbCallback = new AsyncCallbackWrapper<List<ChatGroup>>() {

			@Override
			public void onComplete(List<ChatGroup> result) {
				// The database list is used as-is, so later deletes remove entries from this same
				// list object.
				mGroupList = result;
				mAdapter = new ChatGroupAdapter(ChatGroupActivity.this, mGroupList);
				mAdapter.setRightWidth(mSLV_DataList.getRightViewWidth());
				mSLV_DataList.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				super.onComplete(result);
			}

		};
		UserDbService.getCurrentUserInstance().getChatGroupListAsync(getChatGroupListDbCallback);
	}

	/**
	 * @param listener
	 *            选择监听器
	 * @param choiceList
	 *            选择当前item的列表
	 * @return 选择当前的Item
	 * @description 显示dialog
	 */
	private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> choiceList) {
		SelectDialog dialog = new SelectDialog(ChatGroupActivity.this, R.style.transparentFrameWindowStyle, listener,
				choiceList);
		// The dialog is shown only while the UI can be updated, but it is returned either way.
		if (canUpdateUI()) {
			dialog.show();
		}
		return dialog;
	}

	/**
	 * <b>接收选择成员的结果，创建讨论组</b>
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_ADD_GROUP: {
			// A cancelled picker ends here without creating anything.
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			if (data != null) {
				ContactUser.SelectListUser listusers = (ContactUser.SelectListUser) data
						.getSerializableExtra("select");
				createGroup(listusers);
			}
			break;
		}
		default:
			break;
		}
	}

	private void createGroup(final ContactUser.SelectListUser listusers) {
		// An empty selection does nothing; otherwise the current user is appended so the member
		// list sent to the server includes the creator.
		if (listusers.users.size() > 0) {
			listusers.users.add(AppService.getInstance().getCurrentUser());
			final List<ChatGroupMember> groupMembers = new ArrayList<ChatGroupMember>();
			for (User user : listusers.users) {
				ChatGroupMember member = new ChatGroupMember();
				member.uid = user.uid;
				groupMembers.add(member);
			}
			// The name is generated from all selected users, including the one just appended.
			final String groupName = DiscussGroupHelper.generateName(listusers.users);

			// On success the group is saved first, then its members, and only then is the chat
			// opened, so the chat screen finds both in the database.
			final AsyncCallbackWrapper<ApiDataResult<ChatGroup>> createGroupCallback = new AsyncCallbackWrapper<ApiDataResult<ChatGroup>>() {
				@Override
				public void onComplete(ApiDataResult<ChatGroup> result) {
					if (result.resultCode == 0 && result.data != null) {
						final ChatGroup group = result.data;
						final AsyncCallbackWrapper<Void> addMemberCallback = new AsyncCallbackWrapper<Void>() {
							@Override
							public void onComplete(Void result) {
								HashMap<String, Object> extrasMap = new HashMap<String, Object>();
								extrasMap.put("chat_type", "2");
								extrasMap.put("chat_title", group.name);
								// The gid is passed as a string, matching the extras onItemClick
								// uses for the same chat type "2".
								extrasMap.put("chatid", "" + group.gid);
								IntentUtil.newIntent(ChatGroupActivity.this, ChatActivity.class, extrasMap, 0,
										true);
								// Result code 100 is set both here and in onItemClick before
								// finishing.
								setResult(100);
								finish();
							}
						};
						AsyncCallbackWrapper<Void> saveGroupCallback = new AsyncCallbackWrapper<Void>() {
							@Override
							public void onComplete(Void result) {
								UserDbService.getCurrentUserInstance().replaceModelAsync(addMemberCallback,
										group.members.toArray(new ChatGroupMember[group.members.size()]));
							}
						};
						UserDbService.getCurrentUserInstance().replaceModelAsync(saveGroupCallback, group);
					} else {
						Toast.makeText(ChatGroupActivity.this,
								getString(R.string.group_chat_create_failed), Toast.LENGTH_SHORT).show();
					}

				}

				@Override
				public void onError(ErrorInfo info) {
					Toast.makeText(ChatGroupActivity.this,
							getString(R.string.group_chat_create_failed), Toast.LENGTH_SHORT).show();
				}
			};
			// Whatever happens to the icon, the group is still created: a failed generation or
			// upload creates it with an empty icon URL.
			IAsyncCallback<File> generateIconCallback = new IAsyncCallback<File>() {

				@Override
				public void onComplete(final File result) {
					IAsyncCallback<ApiDataResult<UploadAttachResult>> uploadAvatarCallback = new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {

						@Override
						public void onComplete(ApiDataResult<UploadAttachResult> r) {
							// The generated icon file is deleted after the upload attempt, whether
							// it succeeded or failed.
							if (result.exists()) {
								result.delete();
							}
							// With no upload data the empty string is passed through getAttachUri
							// before creating the group.
							String url = r.data != null ? r.data.url : "";
							url = AttachHelper.getAttachUri(url);
							AppService.getInstance().createGroupChatAsync(groupName, url, groupMembers,
									createGroupCallback);
						}

						@Override
						public void onError(ErrorInfo info) {
							if (result.exists()) {
								result.delete();
							}
							AppService.getInstance().createGroupChatAsync(groupName, "", groupMembers,
									createGroupCallback);
						}

					};
					AppService.getInstance().uploadGroupChatIconAsync(result, uploadAvatarCallback);
				}

				@Override
				public void onError(ErrorInfo info) {
					AppService.getInstance().createGroupChatAsync(groupName, "", groupMembers, createGroupCallback);
				}

			};
			DiscussGroupHelper.generateIconAsync(listusers.users, generateIconCallback);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private class ChatGroupAdapter extends BaseAdapter {

		public final String TAG = getClass().getSimpleName();
		private LayoutInflater mInflater; // 布局
		private ViewHolder mViewHolder; // 视图缓存
		private List<ChatGroup> mDataList;// 数据集合
		private Context mContext;
		/**
		 * Width of the swipe-revealed delete area, applied to every row in getView; stays 0 until
		 * setRightWidth is called.
		 */
		private int mRightWidth = 0;

		/**
		 * @param mContext
		 *            上下文
		 * @param dataList
		 *            数据集合
		 */
		public ChatGroupAdapter(Context mContext, List<ChatGroup> dataList) {
			this.mContext = mContext;
			this.mDataList = dataList;
			mInflater = LayoutInflater.from(mContext);
		}

		public void setRightWidth(int mRightWidth) {
			this.mRightWidth = mRightWidth;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			if (mDataList != null) {
				return mDataList.size();
			}
			return 0;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			// Out-of-range positions and a null list return null instead of throwing.
			if (mDataList != null && mDataList.size() > position) {
				return mDataList.get(position);
			}
			return null;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates and caches the child views only for new rows; recycled rows reuse the
			// holder stored in the view's tag.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.view_discussion_group_listitem, null);
				mViewHolder.mItemLeft = (RelativeLayout) convertView.findViewById(R.id.item_left);
				mViewHolder.mItemRight = (RelativeLayout) convertView.findViewById(R.id.item_right);
				mViewHolder.mIv_HeadView = (ImageView) convertView.findViewById(R.id.mIv_HeadView);
				mViewHolder.mTv_GroupName = (TextView) convertView.findViewById(R.id.mTv_GroupName);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			ChatGroup group = mDataList.get(position);
			// 设置右侧删除区域的宽度
			android.widget.LinearLayout.LayoutParams lp1 = new android.widget.LinearLayout.LayoutParams(
					mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			mViewHolder.mItemRight.setLayoutParams(lp1);
			// A new listener per bind captures this row's group, so a recycled view deletes the
			// group it currently shows.
			mViewHolder.mItemRight.setOnClickListener(new OnDeletelistenter(group));

			// The image is loaded only when both image and name are present; otherwise the default
			// drawable is used for loading and error alike, and a missing name shows as empty
			// text.
			if (group != null && group.image != null && group.name != null) {
				ImageManager.displayImage(group.image, mViewHolder.mIv_HeadView,
						R.drawable.image_default, R.drawable.image_error);
				mViewHolder.mTv_GroupName.setText(group.name);

			} else {
				ImageManager.displayImage(null, mViewHolder.mIv_HeadView, R.drawable.image_default, R.drawable.image_default);
				mViewHolder.mTv_GroupName.setText(group != null && group.name != null ? group.name : "");
			}
			return convertView;
		}

		/**
		 * @description 视图缓存类
		 */
		public class ViewHolder {
			public ImageView mIv_HeadView;
			public TextView mTv_GroupName;
			public RelativeLayout mItemRight;
			public RelativeLayout mItemLeft;
		}

		class OnDeletelistenter implements View.OnClickListener {
			private ChatGroup group;

			public OnDeletelistenter(ChatGroup group) {
				this.group = group;
			}

			@Override
			public void onClick(View v) {
				// Leaving the group is started asynchronously, while the row is removed from
				// mGroupList and the list is redrawn at once, without waiting for the server
				// result.
				exitGroup(group.gid);
				mSLV_DataList.hiddenRight();
				mGroupList.remove(group);
				ChatGroupAdapter.this.notifyDataSetChanged();
			}

		}
	}

	/**
	 * @param gid
	 *            要退出的讨论组
	 */
	private void exitGroup(final long gid) {
		// Runs in order: read the group from the database, find the current user's member entry,
		// ask the server to remove it, then delete the local group and its messages and refresh
		// the unread count.
		final AsyncCallbackWrapper<Void> deleteGroupCallback = new AsyncCallbackWrapper<Void>() {
			@Override
			public void onComplete(Void result) {
				MessageListFragment.updateMessageNewCount();
			}

		};
		final AsyncCallbackWrapper<ApiDataResult<ChatGroup>> removeMemeberCallback = new AsyncCallbackWrapper<ApiDataResult<ChatGroup>>() {
			@Override
			public void onComplete(ApiDataResult<ChatGroup> result) {
				if (result.resultCode == 0) {
					UserDbService.getCurrentUserInstance().deleteChatGroupAndMsgByGidAsync(gid, deleteGroupCallback);
				} else {
					// A failed removal only shows a toast; the row already removed from the list
					// is not restored.
					Toast.makeText(ChatGroupActivity.this, getResourceString(R.string.discussion_group_detail_info_activity_delete_fail), Toast.LENGTH_SHORT).show();
				}
			}

		};
		AsyncCallbackWrapper<ChatGroup> getChatGroupCallback = new AsyncCallbackWrapper<ChatGroup>() {
			@Override
			public void onComplete(ChatGroup result) {
				if (result != null) {
					ChatGroupMember currentMember = null;
					// If the group is not in the database or the current user is not among its
					// members, no server request is made.
					for (ChatGroupMember member : result.members) {
						if (member.uid == AppService.getInstance().getCurrentUser().uid) {
							currentMember = member;
							break;
						}
					}
					if (currentMember != null) {
						List<ChatGroupMember> list = new ArrayList<ChatGroup.ChatGroupMember>();
						list.add(currentMember);
						AppService.getInstance().groupChatRemoveMemberAsync(gid, list, removeMemeberCallback);
					}
				} else {
					return;
				}
			}

		};
		UserDbService.getCurrentUserInstance().getChatGroupByGidAsync(gid, getChatGroupCallback);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads from mGroupList by the clicked position, so the list and the adapter must hold the
		// same entries in the same order.
		Long gid = mGroupList.get(position).gid;
		String groupName = mGroupList.get(position).name;
		Intent intent = new Intent(App.getAppContext(),  ChatActivity.class);
		intent.putExtra("chatid", "" + gid);
		intent.putExtra("chat_title", groupName);
		intent.putExtra("chat_type", "2");
	    // The chat is started and this screen finishes with result 100 right after.
	    startActivityForResult(intent, 0);
	    setResult(100);
		finish();

	}

	//接收外部广播
	class UpdateUIReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the update action triggers a reload; any other action delivered to this
			// receiver is ignored.
			if(intent.getAction().equals("com.ixrorex.shouxiner.imnew.PushEvent.UpdateUI")){
				//收到更新广播时，刷新讨论组数据
				getChatGroupData();
			}
		}
		
	}
	
	/**
	 * One instance is kept so onPause unregisters the same object that onResume registered.
	 */
	private UpdateUIReceiver mUpdateUIReceiver = new UpdateUIReceiver();
}
