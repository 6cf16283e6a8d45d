/*
 * Shows a discussion group's name and member grid and offers rename, start chat, add members and
 * quit. Members are first read from the local group store into the grid. A single-thread executor
 * then fetches the group from the server, looks up member names and avatars in one batch request,
 * rewrites the local record and reloads the grid. Each task runs its network step on the executor
 * and posts its before and after steps to a Handler made on the main thread. Once members are
 * loaded, the grid ends with an add tile, and members picked through it are sent to the server
 * before they are added to the grid.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.bean.Result;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.api.CreateGroupInfo;
import com.lanratix.shouxinparent.biz.api.IMGroupInfoResult;
import com.lanratix.shouxinparent.biz.api.UserInfo;
import com.lanratix.shouxinparent.biz.contact.model.Contact;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.shouxinparent.groupmanager.Group;
import com.lanratix.shouxinparent.groupmanager.GroupManagerService;
import com.lanratix.shouxinparent.groupmanager.GroupMember;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;
import com.lanratix.shouxinparent.message.MessageCenter;
import com.lanratix.util.ImageLoaderFactory;
import com.lanratix.util.JidHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles clicks for the name row and both buttons in one onClick, switching on the view id.
 */
public class DiscussionGroupDetailInfoActivity extends Activity  implements
		View.OnClickListener {

	private TitleView mTitleBar;
	private LinearLayout mLL_Name;
	private TextView mTv_Name;
	private Button mBtn_StartChat;
	private Button mBtn_Exit;
	/**
	 * Group id taken from the launching intent. It keys the local store, every server request and
	 * the message-center calls.
	 */
	private String mGroupJID;
	private String mGroupName;
	private GridView gridview;
	private GridViewDataAdapter mAdapter;
	public static final String EXTRA_GROUP_NAME = "group_chat_name";
	public static final String EXTRA_GROUP_ID = "group_chat_id";
	protected static final int REQUEST_ADD_GROUP_MEMBERS = 101;
	private ProgressDialog mProgressDialog;
	private final static int DELAY_IMAG = 500;
	/**
	 * Static, so it is shared by every instance of this activity for the life of the process. It
	 * is keyed by JidHelper.GetPreJid of a member JID, written on the executor thread and read on
	 * the main thread in onPostExecute.
	 */
	private static Map<Long, UserInfo> userCache = new HashMap<Long, UserInfo>();
	private ImageLoader mImageLoader = ImageLoaderFactory.getInstance().createImageLoader();
	private Group mGroup;
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it; activity fields are
	 * set on the main thread, so posted runnables touch views there.
	 */
	private Handler handler = new Handler();
	/**
	 * One worker thread, so tasks run in submit order: a member add submitted later waits for the
	 * initial server fetch to finish.
	 */
	private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
	public static final String EXTRA_GROUP_START_TYPE = "group_start_type";
	/**
	 * Value "1" makes the start-chat button just finish. initData overwrites this default with the
	 * extra, which is null when absent.
	 */
	private String mGroupStartType = "0";
	private GroupManagerService gmr = new GroupManagerService();
	/**
	 * Used only by QuitGroupTask for its dialog, toast and finish steps.
	 */
	private Handler delayHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be looked up before setListener, initView and initData, since each
		// dereferences them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discussiongroup_detailinfo);
		findViewById();
		setListener();
		initView();
		initData();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown stops new submissions, but tasks already queued still run.
		mExecutorService.shutdown();
	}

	/**
	 * Takes no arguments, so the calls inside resolve to Activity.findViewById(int) rather than
	 * recursing.
	 */
	private void findViewById() {
		mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mLL_Name = (LinearLayout) findViewById(R.id.mLL_Name);
		mTv_Name = (TextView) findViewById(R.id.mTv_Name);
		mBtn_StartChat = (Button) findViewById(R.id.mBtn_Start_Chat);
		mBtn_Exit = (Button) findViewById(R.id.mBtn_Exit);
		gridview = (GridView) findViewById(R.id.gridview);
	}

	private void setListener() {
		mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left,
				new TitleView.OnButtonClickListener() {
					@Override
					public void onClick(View button) {
						DiscussionGroupDetailInfoActivity.this.finish();
					}
				});
		mLL_Name.setOnClickListener(this);
		mBtn_StartChat.setOnClickListener(this);
		mBtn_Exit.setOnClickListener(this);
	}

	private void initView() {
		mTitleBar.setTitle("讨论组详情");
		mTitleBar.setTitleColor(getResources().getColor(R.color.orange3));
		mTitleBar.setTitleSize(22);
		mTitleBar.removeRightButton();
	}



	/**
	 * Missing extras come back as null. The adapter starts on an empty list that loadFromDB2Cache
	 * replaces.
	 */
	private void initData() {
		Intent intent = getIntent();
		String group_id = intent.getStringExtra(EXTRA_GROUP_ID);
		String group_name = intent.getStringExtra(EXTRA_GROUP_NAME);
		String group_staty_type = intent.getStringExtra(EXTRA_GROUP_START_TYPE);
		mGroupJID = group_id;
		mGroupName = group_name;
		mGroupStartType = group_staty_type;
		mAdapter = new GridViewDataAdapter(new ArrayList<GroupMember>(), DiscussionGroupDetailInfoActivity.this);
		gridview.setAdapter(mAdapter);
		// Local data is shown first so the grid is filled while the server request is pending.
		loadFromDB2Cache();
		//从服务器同步 群
		mExecutorService.submit(new FetchIMGroupInfoTask(handler));
		mTv_Name.setText(mGroupName);
	}

	/**
	 * When the store has members, the adapter is given the group's own list object, so later
	 * adapter edits such as the add tile also change mGroup's list. With no group or no members,
	 * the grid gets an empty list and no add tile.
	 */
	private void loadFromDB2Cache() {
		mGroup = gmr.getGroupByGroupJID(mGroupJID);
		if (mGroup != null) {
			List<GroupMember> members = gmr.getGroupMembersByGroupJID(mGroupJID);
			List<GroupMember> gmlist = new ArrayList<GroupMember>();
			if (members != null && members.size() > 0) {
				mGroup.setMemberList(members);
			}
		}
		if (mGroup != null && mGroup.getMemberList() != null && mGroup.getMemberList().size() > 0) {
			mAdapter.setData(mGroup.getMemberList());
			mAdapter.notifyDataSetChanged();
			// Removing first keeps a reload after the server sync from leaving two add tiles.
			mAdapter.removeAddButton();
			mAdapter.insertAddButton();
		} else {
			mAdapter.setData(new ArrayList<GroupMember>() );
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mLL_Name:
			Intent intent = new Intent(DiscussionGroupDetailInfoActivity.this,
					ChangeDiscussionGroupActivity.class);
			intent.putExtra(EXTRA_GROUP_ID, mGroupJID);
			intent.putExtra(EXTRA_GROUP_NAME, mGroupName);
			startActivity(intent);
			break;

		case R.id.mBtn_Start_Chat:
			if(!TextUtils.isEmpty(mGroupJID)){
				// For type "1" the chat screen is not opened; this activity just closes.
				if(mGroupStartType != null && mGroupStartType.equals("1")){
					finish();
				}else{
					Intent intent2 = new Intent(DiscussionGroupDetailInfoActivity.this,
							GroupChatMessageList.class);
					intent2.putExtra("group_chat_id", mGroupJID);
					startActivity(intent2);
					finish();
				}
			}
			break;
		case R.id.mBtn_Exit:
			new AlertDialog.Builder(this)
					.setMessage("退出后将不再接收该群的任何消息，是否退出？")
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The task's constructor runs here on the main thread and
									// posts the progress dialog. The message-center updates below
									// run at once, before the server quit finishes.
									mExecutorService.submit(new QuitGroupTask(delayHandler,mGroupJID));
									MessageCenter.getInstance().changeGroupMessageToReaded(JidHelper.GetPreJid(mGroupJID));
								    MessageCenter.getInstance().changeMessageToReaded(JidHelper.GetPreJid(mGroupJID));
								    MessageCenter.getInstance().refreshMessageCount();
									MessageCenter.getInstance().notifyNewMessage(new AlravanMsg());
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create().show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// The picker returns its chosen contacts under this key; an empty selection submits
			// nothing.
			List<Contact> contacts = data.getParcelableArrayListExtra("extra_select_multi_group_member");
			if(contacts != null && contacts.size() > 0){
				mExecutorService.submit(new AddGroupMemberTask(handler,contacts));
			}
		}
	}
	
	/**
	 * Backs the member grid. The entry flagged as add button is drawn as an icon that opens the
	 * contact picker.
	 */
	private class GridViewDataAdapter extends BaseAdapter {

		private List<GroupMember> mLists;
		private GroupMember addButton = null;
		private Context context;

		/**
		 * 构造函数
		 * 
		 * @param list
		 */
		public GridViewDataAdapter(List<GroupMember> list, Context context) {
			mLists = list;
			this.context = context;

		}

		/**
		 * Builds a pseudo member with the add icon bitmap and an empty nickname and appends it.
		 * getView tells it apart only by its add-button flag.
		 */
		public void insertAddButton() {
			GroupMember mGroupMember = new GroupMember();
			mGroupMember.setHeadImage(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.add_group));
			mGroupMember.setAddButton(true);
			mGroupMember.setNickName("");
			mLists.add(mGroupMember);

			notifyDataSetChanged();
		}
		
		public void removeAddButton() {
			for (int i = 0; i < mLists.size(); i++) {
				if (mLists.get(i).getAddButton()) {
					mLists.remove(mLists.get(i));
				}
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Inserts each contact at getCount() - 1, which is just before the last entry, the add
		 * tile. For [A, B, +], adding C then D gives [A, B, C, +] and then [A, B, C, D, +]. The
		 * list must hold at least one entry, because on an empty list the index is -1, which
		 * List.add rejects.
		 */
		public void addMembers(List<Contact> contacts){
			if(contacts != null && contacts.size() > 0){
				for (Contact contact : contacts) {
					GroupMember mGroupMember = new GroupMember();
					mGroupMember.setAvatar(contact.avatar);
					mGroupMember.setMsgGroupJID(mGroupJID);
					mGroupMember.setUserJID(contact.jid);
					mGroupMember.setUserName(contact.username);
					mLists.add(getCount() - 1, mGroupMember);
				}
				notifyDataSetChanged();
			}
		}
		
		/**
		 * Keeps the given list by reference; later changes made through this adapter reach the
		 * caller's list too.
		 */
		public void setData(List<GroupMember> memberList){
			mLists = memberList;
			notifyDataSetChanged();
		}
		
		/**
		 * 获取数据大小
		 */
		@Override
		public int getCount() {
			return mLists.size();
		}

		/**
		 * 获取item
		 */
		@Override
		public Object getItem(int position) {
			return mLists.get(position);
		}

		/**
		 * 获取ItemId
		 */
		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change whenever entries are inserted or removed.
			return position;
		}

		/**
		 * 获取View
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			GroupMember member = mLists.get(position);
			// Inflates a row only when no recycled view is given. Otherwise the ViewHolder stored
			// in the tag saves the findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(DiscussionGroupDetailInfoActivity.this).inflate(
						R.layout.item_discussiongroup, null);
				holder.Tv_Name = (TextView) convertView.findViewById(R.id.mTv_Name);
				holder.Iv_Head = (ImageView) convertView.findViewById(R.id.mRIV_Head);
				holder.LL_Item = (LinearLayout) convertView.findViewById(R.id.mLL_Name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.position = position;// 可要可不要
			// The add tile uses the bitmap prepared in insertAddButton rather than a URL.
			if (member.getAddButton()) {
				holder.Iv_Head.setImageBitmap(member.getHeadImage());

				holder.Tv_Name.setText("");

				// Opens the picker with the group id and the string form of each entry's JID in
				// mLists. Selections come back to onActivityResult for REQUEST_ADD_GROUP_MEMBERS.
				holder.LL_Item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DiscussionGroupDetailInfoActivity.this,
								GroupTalkContactActivity.class);
						intent.putExtra("group_id", getIntent().getStringExtra(EXTRA_GROUP_ID));
						ArrayList<String> mGMList = new ArrayList<String>();
						for (int i = 0; i < mLists.size(); i++) {
							mGMList.add(String.valueOf(mLists.get(i).getUserJID()));
						}
						intent.putStringArrayListExtra("group_member_list", mGMList);

						// 跳转
						startActivityForResult(intent, REQUEST_ADD_GROUP_MEMBERS);

					}
				});

			} else {
				if (!TextUtils.isEmpty(mLists.get(position).getUserName())) {
					holder.Tv_Name.setText(mLists.get(position).getUserName());
				} else {
					holder.Tv_Name.setText("");
				}
				// Avatars with a URL load through the image loader; the rest get the default
				// drawable.
				if(!TextUtils.isEmpty(mLists.get(position).getAvatar())){
					mImageLoader.displayImage(mLists.get(position).getAvatar(), holder.Iv_Head);
				}else{
					holder.Iv_Head.setImageBitmap(BitmapFactory.decodeResource(
							context.getResources(), R.drawable.default_avatar));
				}
				// Clears any click listener a recycled view kept from being the add tile.
				holder.LL_Item.setOnClickListener(null);
			}
			return convertView;
		}

		/**
		 * Casts the long position to int and removes that entry without notifying the grid.
		 */
		public void remove(long position) {
			mLists.remove(mLists.get((int) position));
		}
	}

	/**
	 * 设置ItemTag
	 */
	static class ViewHolder {
		public LinearLayout LL_Item;
		public TextView Tv_Name;
		public ImageView Iv_Head;

		public int position;
	}

	/**
	 * Empty or null messages show no toast.
	 */
	protected void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	protected void showToast(int resId) {
		String msg = getString(resId);
		showToast(msg);
	}

	public void showProcessDialog(int message) {
		String m = getString(message);
		showProcessDialog(m);
	}

	/**
	 * Any dialog still showing is dismissed before the new one replaces it. The spinner cannot be
	 * cancelled, so only dismissProcessDialog closes it.
	 */
	public void showProcessDialog(String message) {
		if (mProgressDialog != null && mProgressDialog.isShowing()
				&& mProgressDialog.getWindow() != null) {
			mProgressDialog.dismiss();
		}
		ProgressDialog dialog = mProgressDialog = new ProgressDialog(this);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Exceptions from dismiss are printed and ignored, and the field is cleared in every case.
	 */
	public void dismissProcessDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()
				&& mProgressDialog.getWindow() != null) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mProgressDialog = null;
	}
	
	/**
	 * Works like an AsyncTask: run executes on the executor thread, while onPreExecute and
	 * onPostExecute are posted to the main-thread handler.
	 */
	class FetchIMGroupInfoTask implements Runnable{
		private final Handler handler;

		public FetchIMGroupInfoTask(Handler handler) {
			this.handler = handler;
		}

		protected void onPreExecute() {
		}

		protected IMGroupInfoResult doInBackground() {
			String url = "http://im.groupchat.example/chat/chatgroup/getGroup?groupJID="
					+ mGroupJID;
			
			IMGroupInfoResult ret = HttpClient.get(url,IMGroupInfoResult.class,DefaultHttpErrorHandler.INSTANCE);
			// Name lookup runs only when the group reply has errno 0 and at least one member.
			if (ret != null && ret.errno == 0 && ret.group != null && ret.group.members != null && ret.group.members.size() > 0) {
				// 获取用户信息
				Map<String, Object> data = new HashMap<String, Object>();
				StringBuffer uids = new StringBuffer();
				// Builds a comma-separated id list. For members whose GetPreJid values are 11, 12
				// and 13, uids becomes "11,12,13".
				uids.append(String.valueOf(JidHelper.GetPreJid(ret.group.members.get(0).jid)));
				for (int i = 1; i < ret.group.members.size(); i++) {
					uids.append(","); 
					uids.append(String.valueOf(JidHelper.GetPreJid(ret.group.members.get(i).jid)));
				}
				data.put("uids", uids);
				
				BatchUserInfo userInfo = HttpClient.postForm("http://www.groupchat.example/mapi/getUserInfoBatch",data,BatchUserInfo.class,DefaultHttpErrorHandler.INSTANCE);
				if (userInfo != null && userInfo.errno == 0  && userInfo.list.size() > 0) {
					for (Map.Entry<Long, UserInfo> entry : userInfo.list.entrySet()) {
						Long key = entry.getKey();
						UserInfo info = entry.getValue();
						// Entries with a nonzero errno are skipped, and entries from earlier
						// fetches stay in the cache.
						if(info.errno == 0){
							userCache.put(key, info);
						}
					}
				}
			}
			return ret;
		}

		/**
		 * On a successful reply the local group is deleted and recreated from the server's member
		 * list, then the grid reloads from the store. Members missing from the cache get null name
		 * and avatar. On failure the local data is left as it was.
		 */
		protected void onPostExecute(IMGroupInfoResult result) {
			if (result != null && result.errno == 0 && result.group != null && result.group.members != null) {
				// 插入数据库，刷新界面
				gmr.deleteGroup(mGroupJID);
				// This local hides the mGroup field; loadFromDB2Cache sets the field again
				// afterwards.
				Group mGroup = new Group();
				mGroup.setGroupJID(mGroupJID);
				mGroup.setOwnerJID(result.group.ownerJID);
				List<GroupMember> members = new ArrayList<GroupMember>();
				for (IMGroupInfoResult.IMGroupMember mb : result.group.members) {
					String id = mb.jid;
					UserInfo info = userCache.get(Long.valueOf(JidHelper.GetPreJid(id)));
					GroupMember member = new GroupMember();
					member.setAvatar((info != null && !TextUtils.isEmpty(info.avatar)) ? info.avatar : null);
					member.setMsgGroupJID(mGroupJID);
					member.setUserJID(id);
					member.setUserName((info != null && !TextUtils.isEmpty(info.username)) ? info.username : null);
					members.add(member);
				}
				mGroup.setMemberList(members);
				gmr.createGroup(mGroup);
				loadFromDB2Cache();
			}
		}

		public void run() {
			handler.post(new Runnable() {
				public void run() {
					onPreExecute();
				}
			});

			final IMGroupInfoResult result = doInBackground();

			handler.post(new Runnable() {
				public void run() {
					onPostExecute(result);
				}
			});
		}
		
	}
	
	
	
	/**
	 * Batch reply whose map goes from numeric user id to that user's info.
	 */
	private class BatchUserInfo extends Result {
		Map<Long,UserInfo> list;
	}
	
	public class AddGroupMemberTask implements Runnable{
		private final Handler handler;

		List<Contact> contacts;

		public AddGroupMemberTask(Handler handler,List<Contact> contacts) {
			this.handler = handler;
			this.contacts = contacts;
		}

		protected void onPreExecute() {
		}

		/**
		 * The server is asked first, and members are written to the local store only after it
		 * answers errno 0. A store result of -1 fails quietly; -2 shows a duplicate-member toast
		 * on the main thread.
		 */
		protected Boolean doInBackground() {
			Map<String,Object> map = new HashMap<String,Object>();
			List<String> jids = new ArrayList<String>();
			for (Contact contact : contacts) {
				jids.add(contact.jid);
			}
			map.put("members", jids);
			map.put("groupJID", mGroupJID);
			
			String addGroupMemberUrl = "http://im.groupchat.example/chat/chatgroup/addGroupMember";
			Result result =  HttpClient.post(addGroupMemberUrl,map,Result.class, DefaultHttpErrorHandler.INSTANCE);
			if(result != null && result.errno == 0){
				
				//插入数据库
				 List<GroupMember> members = new ArrayList<GroupMember>();
				 for (Contact contact : contacts) {
					GroupMember member = new GroupMember();
					member.setAvatar(contact.avatar);
					member.setMsgGroupJID(mGroupJID);
					member.setUserJID(contact.jid);
					member.setUserName(contact.username);
					members.add(member);
				 }
				 int errorcode = gmr.addGroupMembers(members);
				 if(errorcode == -1){
					 return false;
				 }
				 if(errorcode == -2){
					 handler.post(new Runnable() {
						public void run() {
							showToast("重复添加群成员！");
						}
					 });
					return false;
				 }
				 return true;
			}
			else {
				return false;
			}
		}

		/**
		 * Only a true result adds the contacts to the grid, placed before the add tile.
		 */
		protected void onPostExecute(Boolean ret) {
			if (ret != null && ret) {
				mAdapter.addMembers(contacts);
			}
		}

		public void run() {
			handler.post(new Runnable() {
				public void run() {
					onPreExecute();
				}
			});

			final Boolean result = doInBackground();

			handler.post(new Runnable() {
				public void run() {
					onPostExecute(result);
				}
			});
		}
		
	}
	
	/**
	 * Quits the group on the server and then removes it locally. Its before step is posted from
	 * the constructor rather than from run.
	 */
	public class QuitGroupTask implements Runnable{
		private final Handler handler;

		String jid;

		public QuitGroupTask(Handler handler,String... jid) {
			this.handler = handler;
			// Only the first vararg is used; at least one JID must be passed, or jid[0] throws.
			this.jid = jid[0];
			handler.post(new Runnable() {
				public void run() {
					onPreExecute();
				}
			});
		}

		protected void onPreExecute() {
			showProcessDialog("请稍后....");
		}

		/**
		 * Returns true even when the server call fails, so the session is still deleted and the
		 * screen still closes; failure only adds a toast.
		 */
		protected Boolean doInBackground() {
			String quitGroupUrl = "http://im.groupchat.example/chat/chatgroup/quitGroup";
			
			Map<String,String> data = new HashMap<String,String>();
			data.put("groupJID", jid);
			CreateGroupInfo  info = HttpClient.post(quitGroupUrl,data,CreateGroupInfo.class,DefaultHttpErrorHandler.INSTANCE);
			//即使不成功也要把群删除
			if(info == null || info.errno != 0){
				handler.post(new Runnable() {
					public void run() {
						showToast("退群操作失败，请稍后再试！");
					}
				});
			}
			return true;
		}

		/**
		 * Deletes the message session and returns RESULT_OK with data Uri "DELETE_GROUP" to the
		 * caller before finishing.
		 */
		protected void onPostExecute(Boolean ret) {
				dismissProcessDialog();
				MessageCenter.getInstance().deleteSession(jid);
				Uri data = Uri.parse("DELETE_GROUP");
				Intent intent = new Intent(null,data);
				DiscussionGroupDetailInfoActivity.this.setResult(RESULT_OK,intent);
				DiscussionGroupDetailInfoActivity.this.finish();
		}

		public void run() {
			final Boolean result =	doInBackground();
				handler.post(new Runnable() {
					public void run() {
						onPostExecute(result);
					}
				});
		}
	}
}
