/*
 * Builds the contacts layout as a plain object owned by an activity. bindViews must be called
 * first: it finds the rows, sets their labels and starts the async group query that fills the
 * school and class sections. showView and hideView toggle the root scroll view. On show, the
 * groups are queried again and both sections are rebuilt if the group count has changed.
 * mOldGroups holds the last list used, and createList builds the rows for both the first load and
 * rebuilds.
 */
package com.ixrorex.shouxiner.fragment.message;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ChatGroupActivity;
import com.ixrorex.shouxiner.activity.ContactListActivity;
import com.ixrorex.shouxiner.activity.ServiceNumberActivity;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.util.IntentUtil;

import java.util.HashMap;
import java.util.List;

/** 
 * 类说明：通讯录
 */
public class ContactsView implements View.OnClickListener{
	private Activity mActivity;
	private ScrollView rootView;
	private LinearLayout mClass_layout;
	private LinearLayout mGroup_layout;
	private LinearLayout mSchool_layout;
	private LinearLayout mServicenumber_layout;
	//上次加载的群组列表，用于判断群组列表是否发生变化
	private List<Group> mOldGroups;
	/**
	 * The layout is inflated from the application context when the object is constructed;
	 * bindViews only looks up views in it.
	 */
	private LayoutInflater inflater = LayoutInflater.from(App.getAppContext());

	private View view = inflater.inflate(R.layout.fragment_concacts, null);
	
	public ContactsView(Activity mActivity) {
		super();
		this.mActivity = mActivity;
	}

	/**
	 * Must run before showView, hideView or isVisibly have any effect, because rootView and the
	 * section layouts stay null until then.
	 */
	public View bindViews(){
		mClass_layout = (LinearLayout)view.findViewById(R.id.class_layout);
		mGroup_layout = (LinearLayout)view.findViewById(R.id.group_layout);
		mSchool_layout = (LinearLayout)view.findViewById(R.id.school_layout);
		mServicenumber_layout = (LinearLayout)view.findViewById(R.id.servicenumber_layout);
		rootView = (ScrollView)view.findViewById(R.id.contacts_layout_root);
		mServicenumber_layout.setOnClickListener(this);
		mGroup_layout.setOnClickListener(this);
		TextView groupNameView = (TextView) mGroup_layout.findViewById(R.id.item_name);
		TextView serviceNameView = (TextView) mServicenumber_layout.findViewById(R.id.item_name);
		groupNameView.setText(Resource.getResourceString(R.string.message_group));
		serviceNameView.setText(Resource.getResourceString(R.string.message_service));
		setGroup(inflater);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.group_layout:
				// The chat-group screen is started for a result with request code 4321; the
				// service-number screen is started without a result.
				IntentUtil.newIntentForResult(mActivity, ChatGroupActivity.class, 4321);
				break;
			case R.id.servicenumber_layout:
				IntentUtil.newIntent(mActivity, ServiceNumberActivity.class);
				break;
		}
	}

	private void setGroup(final LayoutInflater inflater){
		final UserDbService service = UserDbService.getCurrentUserInstance();
		if(service == null){
			return;
		}
		service.getGroupListAsync(new AsyncCallbackWrapper<List<Group>>() {
			@Override
			public void onComplete(List<Group> groups) {
				if (groups != null) {
					// Records the list so that showView can compare the next query's size with it.
					mOldGroups = groups;
					createList(inflater, groups);
				}
			}
		});
	}

	/**
	 * 圈子界面可见时的回调函数,检查群组是否有变化，再刷新群组列表
	 */
	public void showView() {
		// Before bindViews, rootView is null and only the group query runs. mOldGroups is also
		// null then, so no rebuild happens.
		if (rootView != null) {
			rootView.setVisibility(View.VISIBLE);
		}
		final UserDbService service = UserDbService.getCurrentUserInstance();
		if (service == null) {
			return;
		}
		service.getGroupListAsync(new AsyncCallbackWrapper<List<Group>>() {
			@Override
			public void onComplete(List<Group> groups) {
				if (groups != null) {
					// Only the list sizes are compared. For example, 5 groups before and 6 now
					// triggers a rebuild, while a rename that keeps the count at 5 keeps the old
					// rows. Nothing is rebuilt until a first list has been stored in mOldGroups.
					if (((mOldGroups!=null)&&(groups.size() != mOldGroups.size()))) {
						// The old rows are removed first so that createList does not append
						// duplicates.
						mSchool_layout.removeAllViews();
						mClass_layout.removeAllViews();
						mOldGroups = groups;
						createList(inflater, groups);
					}
				}
			}

		});
	}
	
		/**
	 * 圈子界面不可见时的回调函数
	 */
	public void hideView() {
		if (rootView != null) {
			rootView.setVisibility(View.GONE);
		}
	}
	
    /**
     * True only after bindViews, and only while the root scroll view is VISIBLE.
     */
    public boolean isVisibly(){
    	if(rootView != null){
    		if(rootView.getVisibility() == View.VISIBLE){
    			return true;
    		}else{
    			return false;
    		}
    	}else{
    		return false;
    	}
    }
    
    /**
     * Inflates one row per group and sends groupType 2 to the school section and 3 to the class
     * section, making a section visible if it was gone. Rows for other group types are not
     * attached.
     */
    private void createList(LayoutInflater inflater,List<Group> groups){
		for (int i = 0; i < groups.size(); i++) {
			final Group group = groups.get(i);
			RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.view_message_item, null);
			layout.setBackgroundResource(R.drawable.view_selector);
			//填写群组名称
			TextView nickname = (TextView) layout.findViewById(R.id.item_name);
			nickname.setText(group.nickName);
			layout.setTag(i);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//浏览者只显示提示，不进入联系人列表
					if (group.memberType == 0) {
						Toast.makeText(mActivity, Resource.getResourceString(R.string.message_contact_visitor), Toast.LENGTH_SHORT).show();
					} else {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("gid", group.gid);
						map.put("title", group.nickName);
						map.put("groupType", group.groupType);
						// Opens the contact list with gid, nickName and groupType as extras, using
						// the IntentUtil.newIntent overload that takes request code 4321.
						IntentUtil.newIntent(mActivity, ContactListActivity.class, map, 4321, true);
					}
				}
			});
			if (group.groupType == 2)
			{
				if (mSchool_layout.getVisibility() == View.GONE)
					mSchool_layout.setVisibility(View.VISIBLE);
				mSchool_layout.addView(layout);
				mSchool_layout.setBackgroundResource(R.drawable.view_selector);
			}

			if (group.groupType == 3)
			{
				if (mClass_layout.getVisibility() == View.GONE)
					mClass_layout.setVisibility(View.VISIBLE);
				mClass_layout.addView(layout);
				mClass_layout.setBackgroundResource(R.drawable.view_selector);
			}


		}
	}
}
