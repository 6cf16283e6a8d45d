/*
 * Lists the current user's discussion groups and lets the user open one, leave one by swiping, or
 * create a new one. getDiscssionGroupDataFromDB reads the groups from the user database
 * asynchronously, maps each to a RecentContact row and builds a fresh adapter. It runs on create,
 * after every activity result, after a leave, and when the local UpdateUI broadcast arrives while
 * the screen is resumed. Creating a group is a chain of callbacks: pick contacts, create the group
 * on the IM service, build its name and icon, save it locally, then open its chat.
 * mDiscussGroupList and mRecentContactList are filled in the same order, so one list position
 * indexes both.
 */
package com.ixrorex.shouxiner.activity;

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

import com.lanratix.shouxiner.R;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.fragment.message.MessageListFragment;
import com.ixrorex.shouxiner.helper.DiscussGroupHelper;
import com.ixrorex.shouxiner.im.ImService;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.ContactUser;
import com.ixrorex.shouxiner.model.DiscussGroup;
import com.ixrorex.shouxiner.model.RecentContact;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.SwipeListView;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/* 讨论组列表界面 */
public class DiscussionGroupActivity extends ActivityBase implements AdapterView.OnItemClickListener,View.OnClickListener
{
    private TitleView mMTitleBar;
    private SwipeListView mSLV_DataList;
	/**
	 * Raw groups from the database; onItemClick looks up the jid and name here by position,
	 * relying on the one-to-one order with mRecentContactList.
	 */
	private List<DiscussGroup> mDiscussGroupList;
	private ArrayList<RecentContact> mRecentContactList;
	private DiscussionGroupAdapter mAdapter;
	
	/**
	 * Keys under which onItemClick passes the group's JID and name to the detail screen.
	 */
	public static final String EXTRA_DATA_GJID = "GroupJID";
	public static final String EXTRA_DATA_NAME = "GroupName";
	
	/**
	 * Request code for the contact picker opened by the title bar's add button; onActivityResult
	 * acts only on this code.
	 */
	public static final int REQUEST_ADD_GROUP = 1001;
	public static final int REQUEST_SHOW_GROUP = 1002;
	/**
	 * Registered in onResume and unregistered in onPause, so group-change broadcasts are handled
	 * only while the screen is in the foreground.
	 */
	private UpdateUIReceiver mUpdateUIReceiver = new UpdateUIReceiver();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discussion_group);
		
		bindViews();
		setTitle();
		setListenter();
		getDiscssionGroupDataFromDB();
	}
	
	@Override
	protected void onResume() 
	{
		// This action string must match the one tested in UpdateUIReceiver.onReceive.
		IntentFilter filter = new IntentFilter("com.ixrorex.shouxiner.activity.MainActivity.GroupChangeReceiver.UpdateUI");
		BroadcastUtil.getLocalBroadcastInstance().registerReceiver(mUpdateUIReceiver, filter);
		super.onResume();
	}
	
	@Override
	protected void onPause() 
	{
		BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mUpdateUIReceiver);
		super.onPause();
	}
	
	private void setTitle()
	{
		mMTitleBar.setTitle(R.string.discussion_group_activity_title);
		mMTitleBar.setLeftButtonAsFinish(this);
		mMTitleBar.setRightButtonImage(R.drawable.button_add, 38, 38);
		mMTitleBar.setRightButtonOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				ContactUser.SelectListUser selectListUser = new ContactUser.SelectListUser();
				selectListUser.users = new ArrayList<User>();
				// The current user is put into the selection before the picker opens.
				selectListUser.users.add(AppService.getInstance().getCurrentUser());
				ContactListActivity.intentSelectContantList(DiscussionGroupActivity.this, selectListUser, REQUEST_ADD_GROUP, 0);
			}
		});
	}
	
	private void bindViews()
	{
	    mMTitleBar = (TitleView) findViewById(R.id.mTitleBar);	    
	    mSLV_DataList = (SwipeListView) findViewById(R.id.mSLV_DataList);
	}
	
	private void setListenter()
	{
		mSLV_DataList.setOnItemClickListener(this);
	}
	
	private void getDiscssionGroupDataFromDB()
	{
		AsyncCallbackWrapper<List<DiscussGroup>> getGroupCallback = new AsyncCallbackWrapper<List<DiscussGroup>>()
		{
			@Override
			public void onComplete(List<DiscussGroup> result) 
			{
				// If result is null or empty, the row list stays empty and a new adapter is still
				// set, which clears the list on screen.
				mDiscussGroupList = result;
				mRecentContactList = new ArrayList<RecentContact>();
				if(mDiscussGroupList != null && mDiscussGroupList.size() > 0)
				{
					for(DiscussGroup model: mDiscussGroupList)
					{
					    RecentContact recentContact = new RecentContact();
					    recentContact.contactName = model.name;
					    recentContact.icon = model.icon;
					    // Every group must carry a non-null lastContactRecord, since its fields
					    // are read here without a check.
					    recentContact.lastMessage = model.lastContactRecord.lastMessage;
					    recentContact.newMessageCount = model.lastContactRecord.newMessageCount;
					    recentContact.contactId = model.jid;
					    mRecentContactList.add(recentContact);
					}
				}
				// Each load replaces the adapter; the swipe pane width is passed in before
				// setAdapter so the first rows bound already use it.
				mAdapter = new DiscussionGroupAdapter(DiscussionGroupActivity.this, mRecentContactList);
				mAdapter.setRightWidth(mSLV_DataList.getRightViewWidth());
				mSLV_DataList.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				
				super.onComplete(result);
			}
		};
		UserDbService.getCurrentUserInstance().getDiscussGroupListAsync(getGroupCallback);
	}
	
	@Override
	public void onClick(View v) 
	{
		v.getId();
	}
	
	private SelectDialog showDialog(SelectDialog.SelectDialogListener listent,List<String> valueList)
	{
		SelectDialog mSelectDialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,listent,valueList);
		// The dialog is shown only when canUpdateUI() allows it, but it is returned in either
		// case.
		if(this.canUpdateUI())
			mSelectDialog.show();
		return mSelectDialog;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Reloads on every returned result, whatever its request or result code, before the picker
		// result is handled.
		getDiscssionGroupDataFromDB();
		switch(requestCode)
		{
		case REQUEST_ADD_GROUP:
			if(resultCode == RESULT_OK && data != null)
			{
			    final ContactUser.SelectListUser listUser = (ContactUser.SelectListUser) data.getSerializableExtra("select");
				// A group is created only when more than one user comes back from the picker; with
				// one or none, nothing beyond the reload happens.
				if(listUser.users.size() > 1)
				{
					List<String> jids = new ArrayList<String>();
					for(User user: listUser.users)
					{
						jids.add(user.jid);	
					}
					// The current user's jid and User are appended after the loop, so both the
					// create request and the member list given to addGroup include the caller.
					// Example: if the picker returns A and B, jids becomes [A, B, current user].
					jids.add(AppService.getInstance().getCurrentUser().jid);
					listUser.users.add(AppService.getInstance().getCurrentUser());
	
					AsyncCallbackWrapper<ApiDataResult<String>> createGroupCallback = new AsyncCallbackWrapper<ApiDataResult<String>>()
					{
						@Override
						public void onComplete(ApiDataResult<String> result) 
						{
							// result.data holds the new group's JID; if it is null the chain stops
							// here and nothing is stored.
							String jid = result.data;
							if(jid != null)
								addGroup(jid, listUser.users);	
							super.onComplete(result);
						}
					};
					
					ImService.getInstance().createGroupAsync(jids, createGroupCallback);
				}
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		finish();
	}
	
	/**
	 * Finishes group creation in steps, each started from the previous step's callback: generate
	 * the icon, save the group, open the chat. The chat therefore opens only after the group is
	 * stored with its icon.
	 */
	private void addGroup(final String jid, List<User> users)
	{
		final DiscussGroup group = new DiscussGroup();
		group.jid = jid;
		// The creating user is recorded as the group owner.
		group.ownerUserId = AppService.getInstance().getCurrentUser().uid;
		group.setMembers(users);
		
		group.name = DiscussGroupHelper.generateName(users);
		AsyncCallbackWrapper<String> iconCallback = new AsyncCallbackWrapper<String>()
		{
			@Override
			public void onComplete(String result) 
			{
				group.icon = result;
				AsyncCallbackWrapper<Void> addGroupCallback = new AsyncCallbackWrapper<Void>()
				{
					@Override
					public void onComplete(Void result) 
					{
						// The chat is opened with the group's name as its title and its JID as the
						// chat id.
						HashMap<String, Object> extras = new HashMap<String, Object>();
						extras.put("chat_type", "2");
						extras.put("chat_title", group.name);
						extras.put("chatid", group.jid);
						IntentUtil.newIntent(DiscussionGroupActivity.this, ChatActivity.class, extras, 0, true);
						super.onComplete(result);
					}
				};
				UserDbService.getCurrentUserInstance().replaceModelAsync(addGroupCallback, group);
				super.onComplete(result);
			}
		};
		DiscussGroupHelper.generateIconAsync(jid, users, iconCallback);
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    {
	    // position indexes mDiscussGroupList directly, which works because the rows were built
	    // from it in the same order.
	    String jid = mDiscussGroupList.get(position).jid;
	    String name = mDiscussGroupList.get(position).name;
	    HashMap<String, Object> extras = new HashMap<String, Object>();
	    extras.put(EXTRA_DATA_GJID, jid);
	    extras.put(EXTRA_DATA_NAME, name);
	    IntentUtil.newIntent(this, DiscussionGroupDetailInfoActivity.class, extras, 0, true);
    }
    
    private class DiscussionGroupAdapter extends BaseAdapter
    {
        public final String TAG = getClass().getSimpleName();
        private Context mContext;
        private LayoutInflater mInflater;
        private ArrayList<RecentContact> mDataList;
        private ViewHolder mViewHolder;
        /**
         * Width of the swipe-revealed right pane; it stays 0 until setRightWidth is called.
         */
        private int mRightWidth = 0; 
        
        public DiscussionGroupAdapter(Context context, ArrayList<RecentContact> dataList)
        {
            mContext = context;
            mDataList = dataList;
            mInflater = LayoutInflater.from(mContext);
        }
        
        public void setRightWidth(int value)
        {
        	mRightWidth = value;
        }
        
        @Override
        public int getCount()
        {
            return mDataList.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return mDataList.get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        public class ViewHolder
        {
            public RelativeLayout mItemLeft;
            public RelativeLayout mItemRight;
            public ImageView mIv_HeadView;
            public TextView mTv_GroupName;
            public TextView mTv_LastMessage;
            public TextView mTv_NewMessageCount;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {   
            // A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if(convertView == null)
            {
                mViewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.view_discussion_group_listitem, null);
                mViewHolder.mItemLeft = (RelativeLayout) convertView.findViewById(R.id.item_left);
                mViewHolder.mItemRight = (RelativeLayout) convertView.findViewById(R.id.item_right);
                mViewHolder.mIv_HeadView = (ImageView) convertView.findViewById(R.id.mIv_HeadView); 
                mViewHolder.mTv_GroupName = (TextView) convertView.findViewById(R.id.mTv_GroupName);
                mViewHolder.mTv_LastMessage = (TextView) convertView.findViewById(R.id.mTv_LastMessage);
                mViewHolder.mTv_NewMessageCount = (TextView) convertView.findViewById(R.id.mTv_NewMessageCount);
                convertView.setTag(mViewHolder);
            }
            else
            {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            RecentContact model = mDataList.get(position);
            
            // The right pane width is reapplied on every bind, so recycled rows always match
            // mRightWidth.
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            mViewHolder.mItemRight.setLayoutParams(lp2);
            
            // A new listener is bound on every bind so that delete acts on this row's group, not
            // on the group the recycled view showed before.
            mViewHolder.mItemRight.setOnClickListener(new OnDeletelistenter(model.contactId));
            
            ImageManager.displayImage(model.icon, mViewHolder.mIv_HeadView, R.drawable.image_default, R.drawable.image_error);
            mViewHolder.mTv_GroupName.setText(model.contactName);
            mViewHolder.mTv_LastMessage.setText(model.lastMessage);
            // Counts of 0 or below hide the badge; the GONE branch is needed to clear a badge left
            // on a recycled row.
            if(model.newMessageCount > 0)
            {
                mViewHolder.mTv_NewMessageCount.setVisibility(View.VISIBLE);
                mViewHolder.mTv_NewMessageCount.setText(model.newMessageCount + "");
            }
            else
            {
                mViewHolder.mTv_NewMessageCount.setVisibility(View.GONE);
            }
            return convertView;
        }
        
        /**
         * Leaves the group on the IM service first and removes it locally only when the server
         * returns resultCode 0; any other code shows a failure toast and keeps the row.
         */
        class OnDeletelistenter implements View.OnClickListener
        {
        	private String mJid;
        	public OnDeletelistenter(String jid)
        	{
        		mJid = jid;
        	}
			@Override
			public void onClick(View v) 
			{
				AsyncCallbackWrapper<ApiResult> deleteGroupCallback = new AsyncCallbackWrapper<ApiResult>()
				{
					@Override
					public void onComplete(ApiResult result) 
					{
						if(result.resultCode == 0)
							deleteGroup();
						else
							Toast.makeText(DiscussionGroupActivity.this, getResourceString(R.string.discussion_group_detail_info_activity_delete_fail), Toast.LENGTH_SHORT).show();
						super.onComplete(result);
					}
				};
				
				ImService.getInstance().exitGroupAsync(mJid, deleteGroupCallback);
			}
			
			private void deleteGroup()
			{
			    AsyncCallbackWrapper<Void> deleteGroupCallback = new AsyncCallbackWrapper<Void>()
                {
                    @Override
                    public void onComplete(Void result) 
                    {
                        // Reloading after the local delete rebuilds the list without the group,
                        // and then the message list's new-message count is updated.
                        getDiscssionGroupDataFromDB();
                        MessageListFragment.updateMessageNewCount();
                        super.onComplete(result);
                    }
                };
                UserDbService.getCurrentUserInstance().deleteDiscussGroupAsync(mJid, deleteGroupCallback);
			}
        }
    }
    
    
    class UpdateUIReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Reloads only for the UpdateUI action that onResume registered.
			if(intent.getAction().equals("com.ixrorex.shouxiner.activity.MainActivity.GroupChangeReceiver.UpdateUI"))
				getDiscssionGroupDataFromDB();
		}
	}
    
}
