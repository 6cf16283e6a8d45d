/*
 * Shows the members of one chat group, named by the group id in the launching intent, and lets the
 * user add and remove members. onCreate first fills the list from the local group store. It then
 * queues a network fetch of the group and its members' profiles; on success the stored group is
 * replaced and the list reloads from the store. Adding members from the contact picker and
 * deleting a member each post a request to the server and change the store only when the server
 * answers with errno 0. All tasks share one single-thread executor, so they run one at a time in
 * submission order, and each posts its start and finish steps through the handler to the main
 * thread.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.bean.Result;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.api.IMGroupInfoResult;
import com.lanratix.shouxinparent.biz.api.UserInfo;
import com.lanratix.shouxinparent.biz.contact.model.Contact;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.shouxinparent.groupmanager.Group;
import com.lanratix.shouxinparent.groupmanager.GroupManagerService;
import com.lanratix.shouxinparent.groupmanager.GroupMember;
import com.lanratix.util.ImageLoaderFactory;
import com.lanratix.util.JidHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IMGroupSettingActivity extends Activity {
	private static final String TAG = "IMGroupSettingActivity";
	
	/**
	 * Intent key used both to read the group JID that opens this screen and to pass the same JID
	 * on to the contact picker.
	 */
	public final static 				String	EXTRA_GROUP_ID = "group_id";
	protected static final int REQUEST_ADD_GROUP_MEMBERS = 1;
	private TitleView					mTitleBar;
	private ListView					mListView;
	private GroupMemberAdapter			mAdapter;							//listview的adapter，从数据库里面查到的数据，放到了这里

	/**
	 * Local store of groups and members. It is used from the main thread (list reloads, fetch
	 * results) and from the executor thread (add and delete tasks).
	 */
	private GroupManagerService gmr = new GroupManagerService();
	private Handler  					handler = new Handler();
	
	private View 						mFooterView;
	private ImageLoader 				mImageLoader = ImageLoaderFactory.getInstance().createImageLoader();
	/**
	 * Static, so profiles fetched by one instance of this screen stay available to later ones.
	 * Keys are the numeric JID prefixes from JidHelper.GetPreJid; only profiles whose own errno is
	 * 0 are stored.
	 */
	private static Map<Long, UserInfo> 	userCache = new HashMap<Long, UserInfo>(); // 用户信息缓存

	private Group 						mGroup;								//当前的群
	private String 						mGroupJID;							//群的id
	
	/**
	 * One worker thread, so a delete or add never overlaps the group fetch and all tasks finish in
	 * the order they were queued.
	 */
	private ExecutorService 			mLoadIMGroupInfoExecutor = Executors.newSingleThreadExecutor(); //执行后台任务的单线程池

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouxin_friendcycle_activity_groupmanager);
		String group_id = IMGroupSettingActivity.this.getIntent().getStringExtra(EXTRA_GROUP_ID);
		mGroupJID = group_id;

		mTitleBar = (TitleView) findViewById(R.id.title);
		mTitleBar.setTitle("会话中的联系人");
		mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left,
				new TitleView.OnButtonClickListener(){
					@Override
					public void onClick(View button) {
						finish();
					}
		});
		mTitleBar.setRightButtonResource(R.drawable.hkcomm_add_bg, new TitleView.OnButtonClickListener() {
			@Override
			public void onClick(View button) {
				Intent i = new Intent(IMGroupSettingActivity.this, GroupTalkContactActivity.class);
				i.putExtra(EXTRA_GROUP_ID, getIntent().getStringExtra(EXTRA_GROUP_ID));
				startActivityForResult(i, REQUEST_ADD_GROUP_MEMBERS);
			}
		});

		mListView = (ListView)findViewById(R.id.listview);		
		mAdapter = new GroupMemberAdapter(new ArrayList<GroupMember>(),
				IMGroupSettingActivity.this);	
		mListView.setAdapter(mAdapter);
		// Stored members are shown right away, before the network fetch below replaces them.
		loadFromDB2Cache();	
	
		mLoadIMGroupInfoExecutor.submit(new FetchIMGroupInfoTask(handler));
	}

	@Override
	protected void onDestroy() {
		// Stops new submissions; tasks already queued still run to completion.
		mLoadIMGroupInfoExecutor.shutdown();
		super.onDestroy();
	}

	/**
	 * 先从数据库中读取出数据，然后填充到listview里面。
	 */
	private void loadFromDB2Cache() {
		// Members are attached only when the store returns a non-empty list; otherwise the Group
		// keeps whatever member list it already had.
		mGroup = gmr.getGroupByGroupJID(mGroupJID);	
		if(null != mGroup) {
			List<GroupMember> members = gmr.getGroupMembersByGroupJID(mGroupJID);
			if(null != members && members.size() > 0) {				
				mGroup.setMemberList(members);			
			}
		}	

		// The adapter gets the group's own member list object, so later addMembers and remove
		// calls change that same list. Without a group or members it gets a fresh empty list.
		if(mGroup != null && mGroup.getMemberList() != null && mGroup.getMemberList().size() > 0) {
			mAdapter.setData(mGroup.getMemberList());
			mAdapter.notifyDataSetChanged();
		}else{
			mAdapter.setData(new ArrayList<GroupMember>());
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 选择联系人的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code is handled the same way. Only RESULT_OK with at least one selected
		// contact queues an add task.
		if(resultCode == Activity.RESULT_OK) {
			Log.e(TAG, "requestCode=" + requestCode);
			List<Contact> contacts = data.getParcelableArrayListExtra("extra_select_multi_group_member");
			if (contacts != null && contacts.size() > 0) {
				//新起一个线程去做添加操作
				mLoadIMGroupInfoExecutor.submit(new AddGroupMemberTask(handler, contacts));
			} else
				Log.e(TAG, "选择组成员失败");
		}
	}

	/**
	 * 在后台线程从网络拉取群信息，结果通过handler回到主线程写入数据库并刷新列表。
	 */
	class FetchIMGroupInfoTask implements Runnable{
		private final Handler handler;

		public FetchIMGroupInfoTask(Handler handler){
			this.handler = handler;
		}
		
		protected void onPreExecute() {
			
		}

		/**
		 * Runs on the executor thread. If the group has members, their JID prefixes are joined
		 * with commas (prefixes 101 and 102 give "101,102") and fetched in one batch call. The
		 * group result is returned whether or not that profile call succeeds.
		 */
		protected IMGroupInfoResult doInBackground() {
			// 根据群ID，得到群的信息
			IMGroupInfoResult ret = HttpClient.get(
					"http://im.app.example/chat/chatgroup/getGroup?groupJID=" + Uri.encode(mGroupJID),
					IMGroupInfoResult.class,DefaultHttpErrorHandler.INSTANCE);
			if(null != ret && ret.errno == 0 && ret.group != null && ret.group.members != null 
					&& ret.group.members.size() > 0) {

					// 批量获取成员的用户信息，放入缓存
					Map<String, Object> data = new HashMap<String, Object>();
					StringBuffer uids = new StringBuffer();
					uids.append(JidHelper.GetPreJid(ret.group.members.get(0).jid) + "");
					for(int i = 1; i < ret.group.members.size();i++) {
						uids.append(",").append(JidHelper.GetPreJid(ret.group.members.get(i).jid) + "");
					}
					data.put("uids", uids);				
					BatchUserInfo list = HttpClient.postForm("http://www.app.example/mapi/getUserInfoBatch", 
							data, 
							BatchUserInfo.class, 
							DefaultHttpErrorHandler.INSTANCE);
					if(null != list && list.errno == 0 && list.list.size() > 0) {
						for (Map.Entry<Long, UserInfo> entry : list.list.entrySet()) {
							Long key = entry.getKey();
							UserInfo info = entry.getValue();
							if (info.errno == 0) {
								userCache.put(key, info);
							}
						}
					}			
				return ret;
			}		
			return ret;
		}

		protected void onPostExecute(IMGroupInfoResult ret) {
			// Runs on the main thread. An empty member list still passes this check, which stores
			// the group with no members. The old stored group is deleted before the new one is
			// created, so the store holds only the server's view. Names and avatars come from
			// userCache and are null when missing or empty.
			if(null != ret && ret.errno == 0 && ret.group != null && ret.group.members != null) {
				gmr.deleteGroup(mGroupJID);
				Group group = new Group();
				group.setGroupJID(mGroupJID);
				group.setOwnerJID(ret.group.ownerJID);
				List<GroupMember> members = new ArrayList<GroupMember>();
				for(IMGroupInfoResult.IMGroupMember mb : ret.group.members) {
					String id = mb.jid;
					UserInfo info = userCache.get(Long.valueOf(JidHelper.GetPreJid(id)));
					GroupMember member = new GroupMember();
					member.setAvatar(info != null && !TextUtils.isEmpty(info.avatar) ? info.avatar : null);
					member.setMsgGroupJID(mGroupJID);
					member.setUserJID(id);
					member.setUserName(info != null && !TextUtils.isEmpty(info.username) ? info.username : null);				
					members.add(member); 
				}
				group.setMemberList(members);
				gmr.createGroup(group);
				// The list is refreshed from the store, not from the objects built here.
				loadFromDB2Cache();
				return ;
			}
		}

		@Override
		public void run() {
			// The start step is posted first, the blocking work runs on the executor thread, then
			// the finish step is posted, so the main thread sees them in that order.
			handler.post(new Runnable() {
				@Override
				public void run() {
					onPreExecute();
				}
			});
			
			final IMGroupInfoResult result = doInBackground();
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					onPostExecute(result);
				}
			});
		}
	}

	/**
	 * Sends the picked contacts' JIDs to the server, stores them as members if the server accepts,
	 * then appends them to the shown list.
	 */
	public class AddGroupMemberTask implements Runnable {
		private final Handler handler;
		List<Contact> contacts;

		public AddGroupMemberTask(Handler handler, List<Contact> contacts){
			this.handler = handler;
			this.contacts = contacts;
		}

		protected void onPreExecute() {

		}

		protected Boolean doInBackground() {
			Boolean ret = false;
			//step 1 : add member http request to server
			Map<String, Object> map = new HashMap<String, Object>();
			List<String> jids = new ArrayList<String>();
			// The server receives the JID list under "members" together with the group JID.
			for (Contact contact : contacts)
				jids.add(contact.jid);
			map.put("members", jids);
			map.put("groupJID", mGroupJID);
			String addGroupMemberUrl = "http://im.app.example/chat/chatgroup/addGroupMember";
			Result result = HttpClient.post(addGroupMemberUrl, 
					map, 
					Result.class, 
					DefaultHttpErrorHandler.INSTANCE);
			//step 2 : add group member to db
			if(null != result) {
				if (result.errno == 0){
					List<GroupMember> members = new ArrayList<GroupMember>();
					for (Contact contact : contacts) {
						GroupMember member = new GroupMember();
						member.setAvatar(contact.avatar);
						member.setMsgGroupJID(mGroupJID);
						member.setUserJID(contact.jid);
						member.setUserName(contact.username);
						members.add(member);
					}
					// -1 means the store write failed, and -2 means a contact was already a member
					// (the user gets a toast). Any other value counts as success. A null response
					// or a nonzero errno returns false with no message.
					int errorcode = gmr.addGroupMembers(members);
					if (errorcode == -1)
						Log.e(TAG, "添加数据库失败");
					else if(errorcode == -2){
						Log.e(TAG, "已经是成员，重复添加！");
						handler.post(new Runnable() {
							@Override
							public void run() {
								showToast("重复添加群成员！");
							}
						});

					}else{
						ret = true;
					}
				}
			}

			return ret;
		}

		protected void onPostExecute(Boolean ret) {
			// The adapter builds its own GroupMember objects from the contacts and refreshes
			// itself.
			if (ret != null && ret){
				mAdapter.addMembers(contacts);
			}

		}

		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onPreExecute();
				}
			});
			
			final Boolean result = doInBackground();
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					onPostExecute(result);
				}
			});
		}
	}

	/**
	 * Removes one member on the server and in the store, then drops the row at the index captured
	 * when the delete was confirmed.
	 */
	private class DeleteMemberTask implements Runnable {
		private final Handler handler;
		private String userJid;
		private String groupJid;
		private long position;

		public DeleteMemberTask(Handler handler, String userJid, String groupJid, long position){
			this.handler = handler;
			this.userJid = userJid;
			this.groupJid = groupJid;
			this.position = position;
		}

		protected void onPreExecute() {

		}

		protected Boolean doInBackground() {
			Boolean ret = false;
			//step 1 : delete member http request to server
			Map<String, Object> map = new HashMap<String, Object>();
			List<String> jids = new ArrayList<String>();
			jids.add(userJid);
			map.put("groupJID", groupJid);
			map.put("members", jids);
			String addGroupMemberUrl = "http://im.app.example/chat/chatgroup/deleteGroupMember";
			Result result = HttpClient.post(addGroupMemberUrl, 
					map, 
					Result.class, 
					DefaultHttpErrorHandler.INSTANCE);
			//step 2 : delete group member from db
			if(null != result) {

				if (result.errno == 0){
					// The local row is deleted only after the server accepts the removal, so a
					// failed request leaves the store unchanged.
					gmr.deleteGroupMember(groupJid, userJid);
					ret = true;
				}
			}

			return ret;
		}

		protected void onPostExecute(Boolean result) {
			// The row is removed by its saved index. A failed or null outcome only shows the
			// failure toast.
			if (result != null && result){
				mAdapter.remove(position);
				mAdapter.notifyDataSetChanged();
				showToast("删除成功!");
			}else
				showToast("删除失败!");
				

		}

		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onPreExecute();
				}
			});
			
			final Boolean result = doInBackground();
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					onPostExecute(result);
				}
			});
		}
	}

	private class GroupMemberDeleteListener implements DialogInterface.OnClickListener {

		private String mUserJid;
		private int mPosition;
		public GroupMemberDeleteListener(String userJid, int position){
			mUserJid = userJid;
			mPosition = position;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only item 0 of the list dialog acts. It asks for confirmation, and OK queues the
			// delete on the shared executor.
			switch (which) {
			case 0:		
				new AlertDialog.Builder(IMGroupSettingActivity.this)
				.setMessage(R.string.alert_msg_group_manager_delete)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mLoadIMGroupInfoExecutor.submit(new DeleteMemberTask(handler, mUserJid, mGroupJID, mPosition));
					}
				}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();
				break;
			default:
				break;
			}

		}

	}
	/**
	 * 列表项的控件缓存
	 * 
	 */
	private class ViewHolder {
		public ImageView avatar;
		public TextView nickname;
		public int position;
	}
	/**
	 * Listview适配器
	 * 
	 */
	private class GroupMemberAdapter extends BaseAdapter {	
		/**
		 * After setData this is the same list object the current Group holds.
		 */
		private Context context;
		private List<GroupMember> data;

		public GroupMemberAdapter(List<GroupMember> list, Context context) {
			data = list ;
			this.context = context;
		}
		/**
		 * Null or empty input does nothing. Otherwise each contact becomes a member of the current
		 * group, is appended, and the list is redrawn.
		 */
		public void addMembers(List<Contact> contacts){
			if (contacts != null && contacts.size() > 0){
				for (Contact contact : contacts) {
					GroupMember member = new GroupMember();
					member.setAvatar(contact.avatar);
					member.setMsgGroupJID(mGroupJID);
					member.setUserJID(contact.jid);
					member.setUserName(contact.username);
					data.add(member);
				}
				notifyDataSetChanged();
			}
		}
		/**
		 * Does not redraw the list; callers call notifyDataSetChanged themselves.
		 */
		public void setData(List<GroupMember> memberList) {
			data = memberList;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just indexes, so they shift after a removal.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupMember member = data.get(position);
			ViewHolder viewHolder;
			// Inflated rows keep their ViewHolder in the tag, so a recycled row skips the
			// findViewById lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(IMGroupSettingActivity.this)
						.inflate(R.layout.shouxin_friendcycle_groupmember_item,null);
				viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.position = position;

			// An empty name is set to blank text so a recycled row doesn't keep the previous
			// member's name.
			if (!TextUtils.isEmpty(data.get(position).getUserName())) {
				viewHolder.nickname.setText(data.get(position).getUserName());
			} else {
				viewHolder.nickname.setText("");
			}
			if (!TextUtils.isEmpty(data.get(position).getAvatar())){
				mImageLoader.displayImage(data.get(position).getAvatar(), viewHolder.avatar); 	
			} else {
				// Passing null replaces a recycled row's old picture; what appears then depends on
				// the loader's empty-URI setting.
				mImageLoader.displayImage(null, viewHolder.avatar);
			}

			return convertView;
		}
		
		public void remove(long position){
			// Looks up the element at the index and removes it by object, which removes the first
			// equal element in the list.
			data.remove(data.get((int) position));
			Log.e(TAG,"元素个数为---------------" + data.size());
		}
		
	}


	/**
	 * 批量用户信息的返回结构
	 * 
	 */
	private class BatchUserInfo extends Result {
		/**
		 * Batch response body: profiles keyed by numeric user id, each carrying its own errno.
		 */
		Map<Long, UserInfo> list;
	}


	protected void showToast(String msg) {
		// Null or empty messages are ignored, so no blank toast appears.
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(IMGroupSettingActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	protected void showToast(int resId) {
		// Resolves the string resource and reuses the text overload, including its empty check.
		String msg = getString(resId);
		showToast(msg);
	}
}
