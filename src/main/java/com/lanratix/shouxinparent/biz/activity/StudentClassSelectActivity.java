/*
 * Shows every circle from CircleManagerService as a selectable class list and returns the chosen
 * one to the caller. onCreate reads the preselected group id and title from the intent, then
 * builds one Item per circle and marks the item whose alias equals that title. Tapping a row
 * updates the shared m_Current_* fields and redraws the list, and getView draws the check mark by
 * comparing titles against m_Current_Title. The confirm button returns id, member type and title
 * with RESULT_OK unless the member type is 0; the back arrow returns RESULT_CANCELED.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.shouxinparent.circlemanager.Circle;
import com.lanratix.shouxinparent.circlemanager.CircleManagerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StudentClassSelectActivity extends Activity implements
		AdapterView.OnItemClickListener {
	public static final String EXTRA_SELECT_CLASS = "extra_select_class";
	protected static final String TAG = "StudentClassSelectActivity";
	private TitleView mTitleBar;
	private ListView mListView;
	private List<Item> mItems;
	private int m_Position = 0;
	/**
	 * Current selection, shared by onCreate, onItemClick, getView and the confirm button. The
	 * member type stays 0 until a circle alias matches the passed title or a row is tapped.
	 */
	private long m_Current_GroupID = 0;
	private long m_Current_MemberType = 0;
	private String m_Current_Title = "";
	private SelectClassAdapter mSelectClassAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_class_select);
		
		Bundle bundle = new Bundle();
		// The new Bundle above is replaced. The intent must carry extras, and "para_Title" must be
		// present because the matching loop below calls equals on it.
		bundle = getIntent().getExtras();
		m_Current_GroupID = bundle.getLong("Group_ID");
		m_Current_Title = bundle.getString("para_Title");
	
		mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mTitleBar.setTitle("选择班级");
		mTitleBar.setTitleColor(getResources().getColor(R.color.orange3));
		mTitleBar.setTitleSize(22);
		mTitleBar.setRightButtonTextColor(getResources().getColor(R.color.orange3));
		mTitleBar.setRightButtonTextSize(20);
		
		mTitleBar
				.setLeftButtonResource(R.drawable.ic_arrow_left,
						new TitleView.OnButtonClickListener() {

							@Override
							public void onClick(View v) {
								setResult(RESULT_CANCELED, null);
								finish();
							}
						});
		
		mTitleBar
		.setRightButton("确认", new TitleView.OnButtonClickListener() {
			@Override
			public void onClick(View v) {
				// A member type of 0 means nothing has been picked or matched yet, so a permission
				// message is shown and the activity stays open.
				if (m_Current_MemberType == 0)
				{
					Toast.makeText(StudentClassSelectActivity.this, getResources().getString(R.string.common_text_have_not_permission_share_data), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					
					// The caller reads these three keys from the result intent.
					bundle.putLong("Result_ID", m_Current_GroupID);
					bundle.putLong("Result_UserType", m_Current_MemberType);
					bundle.putString("Result_Title", m_Current_Title);
					
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
		new CircleManagerService();

		List<Circle> cList = new CircleManagerService().getAllCircles();

		mItems = new ArrayList<Item>();
		
		for (int i = 0; i < cList.size(); i++) {
			Item mItem = new Item();
			Circle mCircle = cList.get(i);
			mItem.title = mCircle.alias;
			mItem.groupId = mCircle.groupid;
			mItem.memberType = mCircle.membertype;
			mItem.isDefault = false;
			
			// the class passed in by the caller starts out selected
			if (m_Current_Title.equals(mCircle.alias))
			{
				// Matching is by alias, so if two circles share the passed title, both are
				// preselected and the later one's member type is kept.
				mItem.isDefault = true;
				m_Current_MemberType = mItem.memberType;
			}
			mItems.add(mItem);
		}

		// initViews must run first, because updateUI attaches the adapter to mListView, which
		// initViews looks up.
		initViews();
		updateUI();
	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.mLL_Country);

		mListView.setOnItemClickListener(this);
	}

	private void updateUI() {
		mSelectClassAdapter = new SelectClassAdapter(this, mItems);
		mListView.setAdapter(mSelectClassAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// No header views are added, so the row position indexes mItems directly.
		m_Position = arg2;
		m_Current_GroupID = mItems.get(m_Position).getGroupId();
		m_Current_MemberType = mItems.get(m_Position).getMemberType();
		m_Current_Title = mItems.get(m_Position).getTitle().toString();
		
		// This re-runs getView for the visible rows, so the check mark moves to the row whose
		// title now equals m_Current_Title.
		mSelectClassAdapter.notifyDataSetChanged();
	}

	class SelectClassAdapter extends BaseAdapter {

		private Context mContext;
		private List<Item> mlist = null;
		private HashMap<Integer, Boolean> itemStatus = new HashMap<Integer, Boolean>();

		public SelectClassAdapter(Context context, List<Item> list) {
			this.mContext = context;
			mlist = list;
		}

		public void updateListView(List<Item> list) {
			mlist = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item mItem = mlist.get(position);
			ViewHolder holder;

			// Inflation happens only when no recycled row is offered. The ViewHolder is stored in
			// the view's tag so reused rows skip the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.class_select_child, null);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.mTv_Title);
				holder.ivCheck = (ImageView) convertView
						.findViewById(R.id.mIv_Check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvTitle.setText(mlist.get(position).getTitle());
			
            holder.classId = mItem.id;
			
			String temptitle = mItem.getTitle();
			
			// Selection is shown by title, not group id, so rows with identical aliases all show
			// the check.
			if ( temptitle.equals(m_Current_Title))
			{
				holder.ivCheck.setVisibility(View.VISIBLE);
			}
			else
				holder.ivCheck.setVisibility(View.INVISIBLE);
			
			// isDefault forces the check on only the first time the row is drawn and is then
			// cleared, so afterwards the title comparison alone decides. For example, with "Class
			// A" passed in, after tapping "Class B" the A row redraws without the check.
			if (mItem.isDefault) {
				holder.ivCheck.setVisibility(View.VISIBLE);
				
				mItem.setIsDefault(false);
			}

			return convertView;
		}

		class ViewHolder {
			public TextView tvTitle;
			public ImageView ivCheck;
			public long classId;
		}
	}

	/**
	 * Row model copied from a Circle: alias as title, group id and member type. isDefault flags
	 * the caller's preselected row until its first draw.
	 */
	class Item {
		public long id;
		public long groupId;
		public String title;
		public boolean isDefault;
		public long memberType;

		public long getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public long getGroupId() {
			return groupId;
		}

		public void setGroupId(int groupId) {
			this.groupId = groupId;
		}

		public String getTitle() {
			return title;
		}

		public void setLabel(String title) {
			this.title = title;
		}

		public boolean getIsDefault() {
			return isDefault;
		}

		public void setIsDefault(boolean isDefault) {
			this.isDefault = isDefault;
		}

		public long getMemberType() {
			return memberType;
		}

		public void setMemberType(long memberType) {
			this.memberType = memberType;
		}
	}
}
