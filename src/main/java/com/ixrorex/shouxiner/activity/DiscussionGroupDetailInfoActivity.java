/*
 * Shows a discussion group's name and member grid, and lets the user start a chat, add members or
 * leave the group. Loading is chained: the group is looked up by the JID from the launching
 * intent, then its members are loaded, and only then is the adapter built with a trailing add
 * tile. The activity and its adapter share one member list, so changes made through either appear
 * in the grid after notifyDataSetChanged. Adding members runs from the add tile through the
 * contact picker to onActivityResult and the IM service. Leaving runs from a confirm dialog
 * through the IM service to a local delete and a result for the caller.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.shouxiner.R;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.Resource;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.fragment.message.MessageListFragment;
import com.ixrorex.shouxiner.im.ImService;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.ContactUser;
import com.ixrorex.shouxiner.model.DiscussGroup;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.NoScrollingGridView;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 圈子详情页面
 * 
 */
public class DiscussionGroupDetailInfoActivity extends ActivityBase implements View.OnClickListener {
	/**
	 * Request code that ties the contact picker opened from the add tile to its branch in
	 * onActivityResult.
	 */
	private static final int REQUEST_ADD_MEMBER = 1001;
	/**
	 * Result extra that deleteGroup sets to true, so the caller can tell that the user left the
	 * group rather than just closing the screen.
	 */
	public static final String EXTRA_DATA_EXIT = "ExitGroup";
	/**
	 * 群jid
	 */
	private String mGJID;
	/**
	 * 群名称
	 */
	private String mGroupName;
	/**
	 * 标题
	 */
	private TitleView mMTitleBar;
	/**
	 * 开始聊天按钮
	 */
	private Button mBtn_StartChat;
	/**
	 * 退出并删除按钮
	 */
	private Button mBtn_ExitAndDelete;
	/**
	 * 群名称
	 */
	private LinearLayoutListItemView mView_GroupName;
	
	/**
	 * 群成员列表
	 */
	private GridView mGV_DataList;
	/**
	 * 用户对象适配
	 */
	private DiscussionGroupDetailInfoAdapter mAdapter;
	/**
	 * 用户对象数据列表
	 */
	private List<User> mDataList = new ArrayList<User>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discussion_group_detail_info);
		// Either extra may be absent; bindViews shows a null name as empty text, while a null JID
		// is passed to the group lookup unchanged.
		mGJID = getIntent().getStringExtra("GroupJID");
		mGroupName = getIntent().getStringExtra("GroupName");
		// bindViews must run before setTitle and setListenter, which use the views it finds; it
		// also reads mGroupName, so the extras are read first.
		bindViews();
		setTitle();
		setListenter();
		initData();
	}
	
	private void setTitle() {
		mMTitleBar.setLeftButtonAsFinish(this);
		mMTitleBar.setTitle(R.string.discussion_group_detail_info_activity_title);
	}
	
	private void bindViews() {
		mMTitleBar = (TitleView)findViewById(R.id.mTitleBar);
		mBtn_StartChat = (Button)findViewById(R.id.mBtn_Start_Chat);
		mBtn_ExitAndDelete = (Button)findViewById(R.id.mBtn_ExitAndDelete);
		mView_GroupName = (LinearLayoutListItemView) findViewById(R.id.mView_GroupName);
		mView_GroupName.setClickable(false);
		mView_GroupName.setLeftTextFontSize(20);
		mView_GroupName.setRightTextFontSize(16);
		mView_GroupName.setRightText(null == mGroupName ? "" : mGroupName);
		mGV_DataList = (NoScrollingGridView)findViewById(R.id.mGV_DataList);
	}
	
	private void setListenter() {
		mBtn_StartChat.setOnClickListener(this);
		mBtn_ExitAndDelete.setOnClickListener(this);
	}
	
	private void initData() {
		// Second step of the chain: replaces mDataList with the loaded members and builds a fresh
		// adapter, which appends the add tile to that same list, so a group of 3 members shows 4
		// cells. A null result leaves the grid without an adapter.
		AsyncCallbackWrapper<List<User>> getGroupMemberCallback = new AsyncCallbackWrapper<List<User>>() {
			@Override
			public void onComplete(List<User> result) {
				if (result != null) {
					mDataList = result;
					mAdapter = new DiscussionGroupDetailInfoAdapter(
							DiscussionGroupDetailInfoActivity.this, mDataList, true);
					mAdapter.notifyDataSetChanged();
					mGV_DataList.setAdapter(mAdapter);
				}
				super.onComplete(result);
			}
		};

		// First step: the member query runs only if a group is found for the JID; otherwise
		// nothing more is loaded.
		AsyncCallbackWrapper<DiscussGroup> getGroupCallback = new AsyncCallbackWrapper<DiscussGroup>() {
			@Override
			public void onComplete(DiscussGroup result) {
				if (result != null) {
					UserDbService.getCurrentUserInstance().getDiscussGroupMembersAsync(result,
							getGroupMemberCallback);
				}
				super.onComplete(result);
			}
		};

		UserDbService.getCurrentUserInstance().getDiscussGroupByJidAsync(mGJID, getGroupCallback);
	}
	
	private  SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names,String title) {
		SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
				listener, names, title);
		// When canUpdateUI reports false, the dialog is still built and returned but is not shown.
		if (canUpdateUI())
			dialog.show();

		return dialog;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBtn_Start_Chat:// 开始聊天
			// Passes the group JID as the chat id and the name as the title; this screen finishes
			// afterwards, so it is no longer on the back stack under the chat.
			HashMap<String, Object> extras = new HashMap<String, Object>();
			extras.put("chat_type", "2");// chat 类型
			extras.put("chat_title", mGroupName);// 聊天室标题
			extras.put("chatid", mGJID);
			IntentUtil.newIntent(this, com.ixrorex.shouxiner.activity.ChatActivity.class, extras, 0, true);
			finish();
			break;
		case R.id.mBtn_ExitAndDelete:// 退出并删除
			List<String> names = new ArrayList<String>();
			// The dialog offers a single confirm item, so position 0 is the only choice that
			// leaves the group; any other position does nothing.
			names.add(Resource.getResourceString(R.string.affirm));
			showDialog(new SelectDialog.SelectDialogListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					switch (position) {
					case 0:
						AsyncCallbackWrapper<ApiResult> deleteGroupCallback = new AsyncCallbackWrapper<ApiResult>() {

							@Override
							public void onComplete(ApiResult apiResult) {
								// Only a result code of 0 counts as success and leads to the local
								// delete; on any other code the group is kept and a toast reports
								// the failure.
								if(apiResult.resultCode == 0){
									deleteGroup();
								} else {
									Toast.makeText(DiscussionGroupDetailInfoActivity.this, 
											getResourceString(R.string.discussion_group_detail_info_activity_delete_fail), 
											Toast.LENGTH_SHORT).show();
								}
								super.onComplete(apiResult);
							}
						};
						ImService.getInstance().exitGroupAsync(mGJID, deleteGroupCallback);
					}

				}
			}, names,getString(R.string.discussion_group_detail_info_activity_delete_and_exit_dialog));
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_ADD_MEMBER:
			if(resultCode == RESULT_OK) {
				// The picker returns the chosen users; only their JIDs go to the server, while the
				// full User objects are kept to update the grid on success.
				final ContactUser.SelectListUser listUser = (ContactUser.SelectListUser) data.getSerializableExtra("select");
				List<String> jids = new ArrayList<String>();
				for (User user : listUser.users) {
					jids.add(user.jid);
				}
				AsyncCallbackWrapper<ApiResult> addGroupCallback = new AsyncCallbackWrapper<ApiResult>() {

					@Override
					public void onComplete(ApiResult apiResult) {
						if(apiResult.resultCode == 0) {
							addGroupMembers(listUser.users);
						} else {
							// The add tile was removed when the picker opened, so every failure
							// path must put it back.
							restoreAddButton();
							Toast.makeText(DiscussionGroupDetailInfoActivity.this, 
									getResourceString(R.string.discussion_group_detail_info_activity_add_member_fail), 
									Toast.LENGTH_SHORT).show();
						}
						super.onComplete(apiResult);
					}
				};
				ImService.getInstance().addGroupMembersAsync(mGJID, jids, addGroupCallback);
			} else {
				// The picker returned without RESULT_OK, so the tile is restored and the member
				// list is left as it was.
				restoreAddButton();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Finishes without calling setResult, so the caller gets a cancelled result and no exit
		// flag.
		finish();
	}
	
	/**
	 * mDataList is the same list the adapter holds, so appending the users here and then re-adding
	 * the tile keeps the tile last; for example, 3 members plus 2 added gives 6 cells.
	 */
	private void addGroupMembers(List<User> users) {
		for (User user : users) {
			mDataList.add(user);
		}
		mAdapter.insertAddButton();
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Puts the add tile back at the end when no members were added, keeping only one tile.
	 */
	private void restoreAddButton() {
		if (mAdapter != null) {
			mAdapter.removeAddButton();
			mAdapter.insertAddButton();
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Grid adapter over the member list plus a placeholder User whose userName is AddButton; that
	 * placeholder is drawn as the add tile instead of as a member.
	 */
	private class DiscussionGroupDetailInfoAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		/**
		 * Holder for the cell being bound; getView reassigns it on every call.
		 */
		private ViewHolder mViewHolder;
		private List<User> mDataList;
		
		public DiscussionGroupDetailInfoAdapter(Context context, List<User> dataList, Boolean showAddButton) {
			this.mContext = context;
			this.mDataList = dataList;
			this.mInflater = LayoutInflater.from(context);
			if (showAddButton) {
				insertAddButton();
			}
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are simply positions, so they shift when the tile is removed or members are
			// added.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell reuses its tagged holder; only a new cell inflates the layout and
			// looks up its views.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.view_discussion_group_detail_info_listitem, null);
				mViewHolder.rlItem = (RelativeLayout) convertView.findViewById(R.id.mRL_Item);
				mViewHolder.ivHead = (ImageView) convertView.findViewById(R.id.mIv_HeadView);
				mViewHolder.tvName = (TextView) convertView.findViewById(R.id.mTv_Name);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			
			if (mDataList != null && mDataList.size() > 0) {
				User userModel = mDataList.get(position);
				if (userModel != null) {
					// The placeholder is recognised only by its userName, so every User in the
					// list needs a non-null userName.
					if (userModel.userName.equals("AddButton")) {
						mViewHolder.tvName.setText("");
						ImageManager.displayImage(null, mViewHolder.ivHead, R.drawable.add_group, R.drawable.add_group);
						mViewHolder.ivHead.setOnTouchListener(onTouchListener);
						mViewHolder.ivHead.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								ContactUser.SelectListUser selectListUser = new ContactUser.SelectListUser();
								// The tile is taken out before the list goes to the picker, so it
								// is not offered as a selected contact. addGroupMembers puts it
								// back after a successful add, restoreAddButton otherwise.
								removeAddButton();
								selectListUser.users = mDataList;
								ContactListActivity.intentSelectContantList(DiscussionGroupDetailInfoActivity.this, 
										selectListUser, REQUEST_ADD_MEMBER, 0);
							}
						});
					} else {
						mViewHolder.tvName.setText(userModel.userName);
						// Member cells also get a click listener, an empty one, so that a recycled
						// cell which was the add tile no longer opens the picker.
						ImageManager.displayImage(userModel.icon, mViewHolder.ivHead, R.drawable.default_avatar, R.drawable.default_avatar);
						mViewHolder.ivHead.setOnTouchListener(onTouchListener);
						mViewHolder.ivHead.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
							}
						});
					}
				}
			}
			return convertView;
		}
		
		/**
		 * Appends the tile at the end; addGroupMembers calls this after appending the new users,
		 * so the tile stays last.
		 */
		public void insertAddButton() {
			insertAddButton(null);
		}
		
		/**
		 * A null position appends the tile; otherwise the tile goes in at that index and later
		 * items shift right. A null list is replaced with a new one, which is then no longer
		 * shared with the activity.
		 */
		public void insertAddButton(Integer position) {
			if (mDataList == null) {
				mDataList = new ArrayList<User>();
			} 
			User model = new User();
			model.userName = "AddButton";
			if (position == null) {
				mDataList.add(model);
			} else {
				mDataList.add(position.intValue(), model);
			}
		}
		
		/**
		 * Takes every item whose userName is AddButton out of the shared list; callers then notify
		 * the adapter themselves.
		 */
		public void removeAddButton() {
			if (mDataList != null) {
				for (int i = 0; i < mDataList.size(); i++) {
					if (mDataList.get(i).userName.equals("AddButton")) {
						mDataList.remove(i);
					}
				}
			}
		}
		
		/**
		 * Darkens the avatar while it is pressed and restores it on release or cancel. Returning
		 * false leaves the event unconsumed, so the click listener still fires.
		 */
		public View.OnTouchListener onTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					changeLight((ImageView) v, -60);

					break;
				case MotionEvent.ACTION_UP:

					changeLight((ImageView) v, 0);

					break;
				case MotionEvent.ACTION_CANCEL:

					changeLight((ImageView) v, 0);

					break;
				}

				return false;
			}
		};

		/**
		 * Builds a colour matrix that keeps each RGB channel and adds brightness to it, leaving
		 * alpha unchanged; -60 turns a red of 200 into 140, and 0 gives the identity matrix.
		 */
		private void changeLight(ImageView imageview, int brightness) {
			ColorMatrix matrix = new ColorMatrix();
			matrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0,
					brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
			imageview.setColorFilter(new ColorMatrixColorFilter(matrix));
		}
	}
	
	public class ViewHolder {
		public RelativeLayout rlItem;
		public ImageView ivHead;
		public TextView tvName;
		public Boolean isAddButton;
	}
	
	/**
	 * Runs only after the server has accepted the exit. It removes the group locally, then
	 * refreshes the group list and the unread count, and returns RESULT_OK with the exit flag
	 * before finishing.
	 */
	private void deleteGroup() {
		AsyncCallbackWrapper<Void> deleteGroupCallback = new AsyncCallbackWrapper<Void>() {

			@Override
			public void onComplete(Void result) {
				// 更新群聊天列表
				BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(
						new Intent("com.ixrorex.shouxiner.activity.MainActivity.GroupChangeReceiver.UpdateUI"));
				// 更新消息未读数
				MessageListFragment.updateMessageNewCount();
				// 回到主页面
				Intent intent=new Intent();  
				intent.putExtra(EXTRA_DATA_EXIT, true);  
				setResult(RESULT_OK, intent);
				DiscussionGroupDetailInfoActivity.this.finish();

			}
		};
		UserDbService.getCurrentUserInstance().deleteDiscussGroupAsync(mGJID, deleteGroupCallback);
	}
}
