/*
 * Shows who visited a user's space. Two background requests fetch visitor totals and ranks for the
 * header, and a page of visit records for the list. onCreate resolves the user id, binds the
 * views, sets an empty adapter and starts both requests, and each pull-down or pull-up repeats
 * both. Visit records build up in mUserList across pages and are deduplicated, then rebuilt into
 * mDataList, a flat list where date title rows sit among visitor rows. A fresh adapter is then set
 * over that list. mDataList_Index, mDataList_Count and mRefreshDataList carry paging state between
 * the pull listener and the list task's callbacks.
 */
package com.lanratix.shouxinparent.biz.activity;

import com.lanratix.shouxinparent.ui.BaseActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.common.myspace.utils.CircleTransform;
import com.lanratix.common.myspace.view.LinearLayoutListItemView;
import com.lanratix.common.myspace.view.LinearLayoutUserInvolvedActivitiesView;
import com.lanratix.common.utils.DisplayMetrics;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 访客信息
 * @Description: VisitorInfoActivity.java
 */
public class VisitorInfoActivity extends BaseActivity {

	public final String TAG = getClass().getSimpleName();

	public static final String URL_GET_USER_VISITOR_INFO = "http://www.schoolapp.example/mapi/getUserVisitorInfo";
	public static final String URL_GET_USER_VISITOR_LIST = "http://www.schoolapp.example/mapi/getUserVisitorList";

	/**
	 * Intent extra key holding a long user id; it is also used to pass a visitor's uid to
	 * MyHomePage when a visitor row is tapped.
	 */
	public static final String EXTRA_CODE_UID = "EXTRA_CODE_UID";

	private ListViewAdapter mListViewAdapter;

	// Views
	private TitleView mTitleBar;
	/** 头部布局 **/
	private View mLL_DataList_HeaderView = null;
	private LinearLayoutUserInvolvedActivitiesView mUIAV_VisitorInfo;
	private PullToRefreshListView mLv_DataList 				= null;

	/**
	 * A value of -1 means no usable id, and onCreate finishes the activity in that case.
	 */
	private long 															mLong_Ext_UID;			//用户id

	/**
	 * Every visit record received so far, across all pages; mDataList is rebuilt from it after
	 * each successful list response.
	 */
	private ArrayList<UserList> mUserList								= new ArrayList<UserList>();
	private ArrayList<String> mGroupList								= new ArrayList<String>();
	/**
	 * Rows shown by the adapter: title rows (isTitle true, uid -1) mixed in among visitor rows.
	 */
	private ArrayList<VisitorData> mDataList 			= new ArrayList<VisitorData>();
	/**
	 * Set by pull-down. It makes the next list request ask for page 0 and insert results at the
	 * front, and it is cleared after a successful response.
	 */
	private boolean 														mRefreshDataList 				= false;
	/**
	 * Page number sent when not refreshing; it advances only when a load grows mDataList beyond
	 * mDataList_Count.
	 */
	private long 															mDataList_Index 					= 0;
	private final long 														mDataList_PageSize 				= 10;
 	/**
 	 * Size of mDataList after the previous successful load, used to tell whether a new page added
 	 * rows.
 	 */
 	private int															mDataList_Count						= 0;
	/**
	 * List position to restore after a pull-up load, captured as the row count before the request.
	 */
	private int 															mInt_ListView_Position 				= 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitor_info);
		setTitle(R.string.activity_visitor_title);

		// A command_argument extra takes precedence and defaults a missing uid to -1, while the
		// plain extra falls back to the current user's id from App.getUid().
		CommandArgument commandArgument = (CommandArgument) getIntent().getSerializableExtra("command_argument");
		if (commandArgument != null) {
			mLong_Ext_UID = commandArgument.getArg("uid", -1L);
		} else {

			mLong_Ext_UID = getIntent().getLongExtra(EXTRA_CODE_UID, App.getUid());
		}
		if (mLong_Ext_UID == -1) {
			// 参数校验
			finish();
			// Returning here keeps bindView and both requests from running on a finishing
			// activity.
			return;
		}
		mDataList_Index = 0;
		bindView();
		initView();
		setLinstener();
	}

	/**
	 * 绑定View
	 */
	protected void bindView() {
		mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mLL_DataList_HeaderView = LayoutInflater.from(this).inflate(
				R.layout.view_visitor_info_header_view, null);
		mUIAV_VisitorInfo = (LinearLayoutUserInvolvedActivitiesView) mLL_DataList_HeaderView
				.findViewById(R.id.mUIAV_VisitorInfo);
		mLv_DataList = (PullToRefreshListView) findViewById(R.id.mLv_DataList);
		// The header goes into the inner ListView, so it takes position 0 and data rows start at
		// 1.
		mLv_DataList.getRefreshableView().addHeaderView(mLL_DataList_HeaderView);
	}

	/**
	 * 界面初始化
	 */
	protected void initView() {
		if (mTitleBar != null) {
			// Viewing one's own id selects the "me" variant of the title.
			if (mLong_Ext_UID == App.getUid()) {
				mTitleBar.setTitle(getString(R.string.activity_visitor_title_me));
			} else {
				mTitleBar.setTitle(getString(R.string.activity_visitor_title));
			}
			mTitleBar.setTitleColor(getResources().getColor(R.color.orange3));
			mTitleBar.setTitleSize(22);
			mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left,
					new TitleView.OnButtonClickListener() {

						public void onClick(View button) {
							onBack();
						}
					});
		}
		if (mUIAV_VisitorInfo != null) {

		}
		// Starts with a null list, so getCount returns 0 until the first list response arrives.
		mListViewAdapter = new ListViewAdapter(VisitorInfoActivity.this, null);
		mLv_DataList.setAdapter(mListViewAdapter);
		// Header statistics and the list are fetched by separate tasks, each with its own result
		// handling and error toast.
		new GetUserVisitorInfoTask().execute();
		new GetUserVisitorListTask().execute();
	}

	/**
	 * 设置监听事件
	 */
	protected void setLinstener() {
		// BOTH enables pull-down (reload from page 0) and pull-up (next page); both also
		// re-request the header statistics.
		mLv_DataList.setMode(PullToRefreshBase.Mode.BOTH);
		mLv_DataList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						mRefreshDataList = true;
						new GetUserVisitorInfoTask().execute();
						new GetUserVisitorListTask().execute();

					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Remembers the current row count so the list can scroll back to where the
						// new rows begin.
						mInt_ListView_Position = mDataList.size();
						new GetUserVisitorInfoTask().execute();
						new GetUserVisitorListTask().execute();

					}
				});
	}

	/**
	 * 获取用户访客统计信息
	 */
	private class GetUserVisitorInfoTask extends
			AsyncTask<String, Void, UserInfoResult> {
		private boolean isCancel = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected UserInfoResult doInBackground(String... params) {

			Map<String, Long> data = new HashMap<String, Long>();
			data.put("uid", mLong_Ext_UID);

			UserInfoResult result = HttpClient.postForm(URL_GET_USER_VISITOR_INFO,
					data, UserInfoResult.class, DefaultHttpErrorHandler.INSTANCE);

			return result;
		}

		@Override
		protected void onPostExecute(UserInfoResult result) {
			super.onPostExecute(result);
			// errno 0 means success; otherwise the server's error text, or a generic unknown text
			// when the result is null, goes into a toast. Ranks get a percent sign appended before
			// formatting.
			if (result != null && result.errno == 0) {
				if (mUIAV_VisitorInfo != null) {
					mUIAV_VisitorInfo.setLeftText1(result.totalVisitorCount);
					mUIAV_VisitorInfo.setLeftText3(getString(
							R.string.common_text_percent, result.totalVisitorRank
									+ "%"));
					mUIAV_VisitorInfo.setRightText1(result.todayVisitorCount);
					mUIAV_VisitorInfo.setRightText3(getString(
							R.string.common_text_percent, result.todayVisitorRank
									+ "%"));
				}
			}else {
				String error = result != null ? result.error : getResources()
						.getString(R.string.common_text_unknow);
				Toast.makeText(
						VisitorInfoActivity.this,
						getString(R.string.common_text_toast_get_data_fail, error),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	/**
	 * 获取用户访客列表信息
	 */
	private class GetUserVisitorListTask extends
			AsyncTask<String, Void, UserInfoListResult> {
		private boolean isCancel = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is dismissed at the end of onPostExecute on both the success and the
			// failure path.
			showProcessDialog(getResources().getString(
					R.string.common_text_get_date_please_wait));
		}

		@Override
		protected UserInfoListResult doInBackground(String... params) {

			Map<String, Long> data = new HashMap<String, Long>();
			data.put("uid", mLong_Ext_UID);
			// A refresh always asks for page 0, whatever page paging has reached, and leaves
			// mDataList_Index unchanged.
			if (mRefreshDataList) {
				data.put("pageIndex", Long.parseLong("0"));
			} else {
				data.put("pageIndex", mDataList_Index);
			}
			data.put("pageSize", mDataList_PageSize);
			UserInfoListResult result = HttpClient.postForm(URL_GET_USER_VISITOR_LIST,
					data, UserInfoListResult.class,
					DefaultHttpErrorHandler.INSTANCE);

			return result;
		}

		@Override
		protected void onPostExecute(UserInfoListResult result) {
			super.onPostExecute(result);
			// Stops the pull indicator whether or not the request succeeded.
			mLv_DataList.onRefreshComplete();

			Log.e("Vistitor Info Activity Currrent PageIndex:", String.valueOf(mDataList_Index));
			//result.list可能会返回NULL
			if (result != null && result.errno == 0) {
				
				if (result != null && result.list != null && mUserList != null) {

					// A refresh inserts the new page before the existing records and a pull-up
					// appends it; duplicates from overlapping pages are removed on the next line.
					mUserList.addAll(mRefreshDataList ? 0 : mUserList.size(), result.list);
					// Drops records with the same visitor uid and visit time, keeping the earliest
					// position.
					removeDuplicate(mUserList);
					// mDataList is rebuilt from scratch from all accumulated records on every
					// successful load.
					mDataList.clear();
					mGroupList.clear();
					for (int i = 0; i < mUserList.size(); i++) {
						mGroupList.add(mGroupList.size(), convertDateToString(mUserList.get(i).visitTime));	
					}
					removeDuplicateWithOrder(mGroupList);
					// Each record yields a title row followed by a visitor row. For example,
					// visits by A and B on one day give [T, A, T, B], and the dedupe below removes
					// the second T (same uid -1 and date), giving [T, A, B]. Grouping relies on
					// records of the same day being adjacent.
					for (UserList u :mUserList) {
						VisitorData headerTitle = new VisitorData();
						headerTitle.isTitle = true;
						headerTitle.uid = -1;
						headerTitle.groupTitle = convertDateToString(u.visitTime);
						mDataList.add(headerTitle);
						
						VisitorData visitorData = new VisitorData();
						visitorData.isTitle = false;
						visitorData.groupTitle = convertDateToString(u.visitTime);
						visitorData.avatar = u.visitor.avatar;
						visitorData.cityname = u.visitor.cityname;
						visitorData.maxClass = u.visitor.maxClass;
						visitorData.uid = u.visitor.uid;
						visitorData.username = u.visitor.username;
						
						mDataList.add(visitorData);
						
					}
					removeDuplicate_VisitorData(mDataList);				
					// Only a non-refresh load that produced more rows than before moves to the
					// next page. For example, a count going from 10 to 18 advances the index,
					// while 18 to 18 keeps it, so the same page is requested again.
					if (!mRefreshDataList) {
						if (mDataList.size() > mDataList_Count) {
							mDataList_Index ++;
						}
					}
					mDataList_Count = mDataList.size();
					// A new adapter is set instead of updating the old one, so the scroll position
					// is set explicitly below.
					mListViewAdapter = new ListViewAdapter(VisitorInfoActivity.this, mDataList);
					mLv_DataList.setAdapter(mListViewAdapter);
					mListViewAdapter.notifyDataSetChanged();
					// After a refresh, position 1 is the first row below the header view.
					if (mRefreshDataList) {
						((ListView) mLv_DataList.getRefreshableView()).setSelection(1);
					} else {
						((ListView) mLv_DataList.getRefreshableView()).setSelection(mInt_ListView_Position);
					}
				}
				mRefreshDataList = false;
			} else {
				String error = result != null ? result.error : getResources()
						.getString(R.string.common_text_unknow);
				Toast.makeText(
						VisitorInfoActivity.this,
						getString(
								R.string.activity_visitor_toast_get_visitor_list_fail,
								error), Toast.LENGTH_SHORT).show();
				// On failure the rows already held are shown again and the list scrolls to the
				// top.
				mListViewAdapter = new ListViewAdapter(VisitorInfoActivity.this, mDataList);
				mLv_DataList.setAdapter(mListViewAdapter);
				((ListView) mLv_DataList.getRefreshableView()).setSelection(0);
			}
			// The empty-state text is shown or hidden after every response, success or failure.
			if (mDataList.size() == 0 || mDataList == null) {
				findViewById(R.id.mTv_DataNull).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.mTv_DataNull).setVisibility(View.GONE);
			}
			dismissProcessDialog();
		}

		@Override
		protected void onCancelled() {

		}
	}

	public void onBackPressed() {
		super.onBackPressed();

		onBack();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	private void onBack() {
		setResult(RESULT_CANCELED, null);
		finish();
	}

	// Entity
	private class UserInfoResult extends com.lanratix.bean.Result {
		/**
		 * Counts and ranks arrive as strings and are shown as received; the errno checked by the
		 * tasks is inherited from Result.
		 */
		public String totalVisitorCount;
		public String totalVisitorRank;
		public String todayVisitorCount;
		public String todayVisitorRank;
		public String error;
	}

	private class UserInfoListResult extends com.lanratix.bean.Result {
		public String error;
		/**
		 * Can be null even when errno is 0, so the list task checks it before use.
		 */
		private ArrayList<UserList> list;
	}

	private class UserList {
		private VisitorInfo visitor;
		/**
		 * Seconds since the epoch as a decimal string, turned into a date label by
		 * convertDateToString.
		 */
		private String visitTime;
	}

	private class VisitorInfo {
		public String username;
		public String avatar;
		public String cityname;
		public String maxClass;
		public long uid;
	}

	/**
	 * One type serves both row kinds: title rows use isTitle and groupTitle, and visitor rows use
	 * the inherited fields.
	 */
	private class VisitorData extends VisitorInfo{
		public boolean isTitle;
		public String groupTitle;
	}

	public class ListViewAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<VisitorData> mList;
		private ViewHolder mViewHolder;

		/**
		 * False only until the first row is bound; every row bound after that shows its top
		 * separator line.
		 */
		private boolean mShowTopLine = false;
		/**
		 * Avatar edge in pixels for 55 dp, passed to Picasso's resize.
		 */
		private int mHeadImageWidth = DisplayMetrics.dip2px(VisitorInfoActivity.this, 55);

		public ListViewAdapter(Context context, ArrayList<VisitorData> dataList) {
			this.mContext = context;
			this.mList = dataList;
		}

		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}

		/**
		 * getItem and getItemId return placeholders; each row passes its data to the click
		 * listener through setObject instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Relies on mList being non-null; getCount returns 0 for a null list, so no row is
			// requested then.
			VisitorData dataModel = mList.get(position);
			if (convertView == null) {
				// The ViewHolder stored as the row's tag caches its three child views, so
				// findViewById runs only when a row is inflated.
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.view_visitor_info_child, null);

				mViewHolder.mLIV_Activities = (LinearLayoutListItemView) convertView
						.findViewById(R.id.mLIV_Activities);
				mViewHolder.mLL_Group_Title = (LinearLayout) convertView.findViewById(R.id.mLL_Group_Title);
				mViewHolder.mTv_Group_Title = (TextView) convertView.findViewById(R.id.mTv_Group_Title);

				convertView.setTag(mViewHolder);

			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			if (dataModel != null) {
				if (mViewHolder.mLIV_Activities != null) {
					// The avatar is loaded for title rows too, before the row type is checked.
					Picasso.with(mContext)
					.load(dataModel.avatar)
					.resize(mHeadImageWidth, mHeadImageWidth)
					.centerCrop()
					.placeholder(R.drawable.default_avatar)
					.transform(new CircleTransform())
					.into(mViewHolder.mLIV_Activities.getLeftIconImageView());
					// One layout holds both a title bar and a visitor item, and visibility picks
					// which one a recycled row shows.
					if (!dataModel.isTitle) {
						mViewHolder.mLL_Group_Title.setVisibility(View.GONE);
						mViewHolder.mLIV_Activities.setVisibility(View.VISIBLE);

						mViewHolder.mLIV_Activities.setObject(dataModel);
						mViewHolder.mLIV_Activities
						.showListItemTopLine(mShowTopLine);
						mViewHolder.mLIV_Activities.setLeftText(dataModel.username != null
								? dataModel.username : "");
						mViewHolder.mLIV_Activities.setRightText2(dataModel.cityname != null
								? dataModel.cityname : "");
						mViewHolder.mLIV_Activities.setRightText(dataModel.maxClass != null
								? dataModel.maxClass : "");
						mViewHolder.mLIV_Activities
						.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
							
							@Override
							public void onLinearLayoutListItemClick(Object object) {
								// The tapped row's own VisitorData, set via setObject, supplies
								// the uid for the home page.
								if (object != null) {
									Intent intent = new Intent(VisitorInfoActivity.this, MyHomePage.class);
									intent.putExtra(EXTRA_CODE_UID, ((VisitorData) object).uid);
									VisitorInfoActivity.this.startActivity(intent);
								}
							}
						});
					} else {
						mViewHolder.mLL_Group_Title.setVisibility(View.VISIBLE);
						mViewHolder.mTv_Group_Title.setText(dataModel.groupTitle);
						mViewHolder.mLIV_Activities.setVisibility(View.GONE);
					}

					mShowTopLine = true;
				}
			}
			return convertView;
		}
	}

	private class ViewHolder {
		private LinearLayoutListItemView mLIV_Activities;
		private LinearLayout mLL_Group_Title;
		private TextView mTv_Group_Title;
		
	}
	
	
	/**
	 * * 从 ArrayList 中删除重复元素，比较UID ‘和时间 值
	 * 
	 * 
	 * */
	public static void removeDuplicate(ArrayList<UserList> list) {
		// For each i, later matching entries are removed scanning backwards from the end, so a
		// removal never shifts an index still to be visited and the first occurrence survives.
		// This is quadratic in list size, and visitor and visitTime must be non-null.
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).visitor.uid == list.get(i).visitor.uid && list.get(j).visitTime.equals(list.get(i).visitTime)) {
					list.remove(j);
				}
			}
		}
		System.out.println(list);

	}
	/**删除重复的分组标题
	 * */
	public static void removeDuplicate_GroupTitle(ArrayList<String> list) {
		// Same backward-removal scheme as removeDuplicate, comparing whole strings.
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).equals(list.get(i))) {
					list.remove(j);
				}
			}
		}
		System.out.println(list);
	}
	/**删除重复的访客数据，比较UID和分组标题
	 * */
	public static void removeDuplicate_VisitorData(ArrayList<VisitorData> list) {
		// Rows are duplicates when uid and groupTitle both match. All title rows carry uid -1, so
		// one title per date survives. groupTitle must be non-null.
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).uid == list.get(i).uid && list.get(j).groupTitle.equals(list.get(i).groupTitle)) {
					list.remove(j);
				}
			}
		}
		System.out.println(list);
	}
	
	
	/**
	* 删除ArrayList中重复元素，保持顺序
	*/
	public static void removeDuplicateWithOrder(List list) {
		// HashSet.add returns false for an element already seen, so only first occurrences are
		// copied, in their original order. The list is then refilled in place, so callers keep the
		// same reference.
		Set set = new HashSet();
		List newList = new ArrayList();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
		Object element = iter.next();
		if (set.add(element))
		newList.add(element);
		}
		list.clear();
		list.addAll(newList);
		System.out.println( " remove duplicate " + list );
	}
    
	
	/**
	 * 把时间戳转化为String
	 * @param timeStamp
	 * @return
	 */
	private String convertDateToString(String timeStamp) {
		// SimpleDateFormat formats in the device's default time zone, so the same timestamp can
		// fall on different days on different devices.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		// A null or non-numeric string throws NumberFormatException, which is not caught here.
		Long longTime = Long.parseLong(timeStamp); // timeStamp 是string类型的，将其转换为long型的
		// Converts seconds to milliseconds; for example, "90" becomes 90000 ms.
		return sdf.format(new Date(longTime * 1000));
	}
	
	 public int Dp2Px(Context context, float dp) {
	        final float scale = context.getResources().getDisplayMetrics().density;
	        // Adding 0.5 before truncating rounds to the nearest pixel: 55 dp at density 1.5 gives
	        // 82.5 + 0.5, which truncates to 83 px.
	        return (int) (dp * scale + 0.5f);
	    }	

}
