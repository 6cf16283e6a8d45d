/*
 * Fragment that shows the contacts layout. Two fixed rows open the chat-group and service-number
 * screens, and group rows loaded asynchronously from UserDbService are added to the school and
 * class sections. newInstance hands out a static instance, and onDestroy clears it. onCreateView
 * binds the fixed rows first, then setGroup queries the groups and inflates one clickable row per
 * group.
 */
package com.ixrorex.shouxiner.fragment.message;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ChatGroupActivity;
import com.ixrorex.shouxiner.activity.ContactListActivity;
import com.ixrorex.shouxiner.activity.ServiceNumberActivity;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.fragment.FragmentBase;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.util.IntentUtil;

import java.util.HashMap;
import java.util.List;

public class ContactsFragment extends FragmentBase implements View.OnClickListener{
	/**
	 * Shared instance for newInstance; onDestroy resets it.
	 */
	private static ContactsFragment contactsFragment;
	private LinearLayout mClass_layout;
	private LinearLayout mGroup_layout;
	private LinearLayout mSchool_layout;
	private LinearLayout mServicenumber_layout;

	@Override
	@LayoutRes
	public int getLayoutResId() {
		return R.layout.fragment_concacts;
	}

	public static ContactsFragment newInstance(){
		if(contactsFragment == null){
			contactsFragment = new ContactsFragment();
		}
		return contactsFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		bindViews(view);//需要将加载好的布局显示出来之后才能捕获每个控件，然后才能设置内容
		// The group rows are added when the async query completes, which can be after this method
		// has returned the view.
		setGroup(inflater);
		return view;
	}

	/**
	 * Only the group and service-number rows use this fragment as their click listener. The school
	 * and class layouts only receive rows from setGroup.
	 */
	private void bindViews(View  view){
		mClass_layout = (LinearLayout)view.findViewById(R.id.class_layout);
		mGroup_layout = (LinearLayout)view.findViewById(R.id.group_layout);
		mSchool_layout = (LinearLayout)view.findViewById(R.id.school_layout);
		mServicenumber_layout = (LinearLayout)view.findViewById(R.id.servicenumber_layout);
		mServicenumber_layout.setOnClickListener(this);
		mGroup_layout.setOnClickListener(this);
		TextView groupNameView = (TextView) mGroup_layout.findViewById(R.id.item_name);
		TextView serviceNameView = (TextView) mServicenumber_layout.findViewById(R.id.item_name);
		groupNameView.setText(getResourceString(R.string.message_group));
		serviceNameView.setText(getResourceString(R.string.message_service));
	}

	private void setGroup(final LayoutInflater inflater){
		// If there is no current user database, no group rows are added.
		UserDbService service = UserDbService.getCurrentUserInstance();
		if(service == null){
			return;
		}
		service.getGroupListAsync(new AsyncCallbackWrapper<List<Group>>() {
			@Override
			public void onComplete(List<Group> groups) {
				// A null list leaves both sections empty.
				if(groups != null){
					for(int i= 0; i< groups.size(); i++) {
						final Group group = groups.get(i);
						RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.view_message_item, null);
						//填写群组名称
						TextView nickname = (TextView) layout.findViewById(R.id.item_name);
						nickname.setText(group.nickName);
						layout.setTag(i);
						layout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (group.memberType == 0)//浏览者点击的话会显示提示
									Toast.makeText(getActivity(), Resource.getResourceString(R.string.circle_comment_visitor), Toast.LENGTH_SHORT).show();
								else {
									// Opens the contact list for this group, passing its gid and
									// nickName as extras.
									HashMap<String, Object> maps = new HashMap<String, Object>();
									maps.put("gid", group.gid);
									maps.put("title", group.nickName);
									IntentUtil.newIntent(getActivity(), ContactListActivity.class, maps);
								}
							}
						});
						// Rows are attached only for groups whose memberType is not 0: groupType 2
						// goes to the school section and 3 to the class section. Rows for other
						// groups are inflated but not added.
						if ((group.groupType == 2) && (group.memberType!=0 ))
							mSchool_layout.addView(layout);
						if ((group.groupType == 3)&& (group.memberType!=0 ))
							mClass_layout.addView(layout);
						}
					}
				}
		});
	}

	@Override
	public void onClick(View v) {
		// The ids match the two fixed rows registered in bindViews.
		switch (v.getId()){
			case R.id.group_layout:
				IntentUtil.newIntent(getActivity(), ChatGroupActivity.class);
				break;
			case R.id.servicenumber_layout:
				IntentUtil.newIntent(getActivity(), ServiceNumberActivity.class);
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets newInstance create a new fragment after this one is destroyed.
		contactsFragment = null;
	}
}
