/*
 * Lets the user pick one circle as the visibility range and returns its group id and title to the
 * caller. onCreate builds a row for each circle from CircleManagerService. The row whose alias
 * equals the incoming para_Title is marked default and supplies the starting group id and member
 * type. The click handler, the adapter's getView and the confirm button all read and write the
 * shared m_Current_* fields. A click copies the row's values and redraws the list, and the row
 * whose title matches the current title shows the check mark. Confirm returns RESULT_OK with
 * Result_ID and Result_Title only when the member type is nonzero. The left button returns
 * RESULT_CANCELED.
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

public class GroupSelectActivity extends Activity implements AdapterView.OnItemClickListener {
	protected static final String TAG = GroupSelectActivity.class.getSimpleName();
	
	public static final String EXTRA_SELECT_CLASS = "extra_select_class";
	private ListView mListView;
	private SelectClassAdapter mSelectClassAdapter;
	private List<Item> mItems;
	/**
	 * These defaults stay in place until a row matches the incoming title or is clicked. Member
	 * type 0 makes confirm refuse with a toast.
	 */
	private int m_Position = 0;
	private long m_Current_GroupID = 0;
	private String m_Current_Title = "";
	private long m_Current_MemberType = 0;
	private TitleView mTitleBar;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouxin_friendcycle_activity_group_select );
		final Bundle bundle = new Bundle();
		Bundle bundle_get = getIntent().getExtras();
		// The caller must supply para_Title: it is compared with equals for every circle below, so
		// a null title would throw.
		m_Current_Title = bundle_get.getString("para_Title");
		
		mTitleBar = ((TitleView) findViewById(R.id.title));
		mTitleBar.setTitle("选择可见范围");
		mTitleBar.setTitleColor(getResources().getColor(R.color.orange3));
		mTitleBar.setTitleSize(22);
		
		mTitleBar.setRightButtonTextColor(getResources().getColor(R.color.orange3));
		mTitleBar.setRightButtonTextSize(20);
		mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left,new TitleView.OnButtonClickListener(){
			@Override
			public void onClick(View button) {
				// Cancelling sends back no data, so the caller keeps its previous choice.
				setResult(RESULT_CANCELED,null);
				finish();
			}
		});
		mTitleBar.setRightButton("确认",new TitleView.OnButtonClickListener(){
			@Override
			public void onClick(View v) {
				// Member type 0 means no right to share. It is taken from the row matching the
				// incoming title, and changes on a click, or when getView draws the row whose
				// title matches.
				if(m_Current_MemberType==0){
					Toast.makeText(GroupSelectActivity.this, 
							GroupSelectActivity.this.getResources().getString(R.string.common_text_have_not_permission_share_data), 
							Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The caller reads these two keys.
					bundle.putLong("Result_ID", m_Current_GroupID);
					bundle.putString("Result_Title", m_Current_Title);
					intent.putExtras(bundle);
					setResult(RESULT_OK,intent);
					finish();
				}
			}
		});
		
		
		new CircleManagerService();
		CircleManagerService mCircleManagerService = new CircleManagerService();
		List<Circle> cList = mCircleManagerService.getAllCircles();
		mItems = new ArrayList<Item>();
		// If several circles share the incoming alias, each match overwrites the selection, so the
		// last one wins. For aliases A, B, A and title A, the third circle's group id and member
		// type are kept, and both A rows are marked default.
		for (int i = 0; i < cList.size(); i++) {
			Item item = new Item();
			Circle circle = cList.get(i);
			item.title = circle.alias;
			item.groupId = circle.groupid;
			
			item.memberType = circle.membertype;

			item.isDefault = false;
			if(m_Current_Title.equals(circle.alias)){
				item.isDefault = true;
				m_Current_GroupID = item.groupId;
				m_Current_MemberType = item.memberType;
			}
			mItems.add(item);
		}
		// initViews must come first, because updateUI sets the adapter on mListView.
		initViews();
		updateUI();
	}

	private void initViews() {
		
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
	}

	private void updateUI() {
		mSelectClassAdapter = new SelectClassAdapter(this, mItems);
		mListView.setAdapter(mSelectClassAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the clicked position, which getItemId also returns as the row id.
		m_Position = arg2;
        m_Current_GroupID = mItems.get(m_Position).getGroupId();
        m_Current_MemberType = mItems.get(m_Position).getMemberType();
        // Copying the title makes getView check this row on the redraw below, and the next confirm
        // returns it.
        m_Current_Title = mItems.get(m_Position).getTitle().toString();
        mSelectClassAdapter.notifyDataSetChanged();
	}
	class Item {

		public long id;
		public long groupId;
		public String title;
		public boolean isDefault;
		public long memberType;
		public long getId() {return id;}
		public void setId(int value) {this.id = value;}
		public long getGroupId() {return groupId;}
		public void setGroupId(int value) {this.groupId = value;}
		public String getTitle() {return title;}
		public void setLabel(String value) {this.title = value;}
		public boolean getIsDefault() {return isDefault;}
		public void setIsDefault(boolean value) {this.isDefault = value;}
		public long getMemberType() {return memberType;}
		public void setMemberType(long memberType) {this.memberType = memberType;}
	}

	class SelectClassAdapter extends BaseAdapter {
		private Context mContext;
		private List<Item> mlist = null;
		private HashMap<Integer, Boolean> itemStatus = new HashMap<Integer, Boolean>();

		public SelectClassAdapter(Context context, List<Item> list) {
			super();
			this.mContext = context;
			this.mlist = list;
		}

		public void updateListView(List<Item> list) {
			this.mlist = list;
			notifyDataSetChanged();
		}
		public int getCount() {return mlist.size();}
		public Object getItem(int position) {return mlist.get(position);}
		/**
		 * The row id is just the position, because rows carry no stable id.
		 */
		public long getItemId(int position) {return position;}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			final Item item = mlist.get(position);

			// New rows inflate the layout and cache their two views in a ViewHolder tag. Recycled
			// rows reuse that tag, so every branch below must set the check visibility explicitly.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.class_select_child, null);// 转换布局
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.mTv_Title);
				viewHolder.ivCheck = (ImageView) convertView.findViewById(R.id.mIv_Check);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvTitle.setText(mlist.get(position).getTitle());
			viewHolder.classId = item.id;
			// The check follows the title, so every row with the current title shows it. Drawing
			// such a row also resets m_Current_MemberType, so the value confirm checks comes from
			// the matching row drawn last.
			if(item.getTitle().equals(m_Current_Title)){
				viewHolder.ivCheck.setVisibility(View.VISIBLE);
				m_Current_MemberType = mlist.get(position).memberType;
			}else{
				viewHolder.ivCheck.setVisibility(View.INVISIBLE);
			}
			
			// isDefault forces the check only on the row's first draw and is then cleared. Once
			// the user clicks another row, the first row stops showing checked on later redraws.
			if (item.isDefault) {
				viewHolder.ivCheck.setVisibility(View.VISIBLE);
				item.setIsDefault(false);
			}
			return convertView;
		}

		class ViewHolder {
			public TextView tvTitle;
			public ImageView ivCheck;
			public long classId;
		}
	}
}
