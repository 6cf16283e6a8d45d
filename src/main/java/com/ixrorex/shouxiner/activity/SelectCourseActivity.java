/*
 * Shows a fixed, locally built list of course choices, tracks the tapped choice, and returns its
 * name and id only when the title bar's right button is pressed. onCreate reads the preselected
 * course name and an invite flag from the intent. getDataLists then builds the rows from string
 * resources, with the flag deciding the first row and whether English appears, and the adapter and
 * title bar are set up after that. The activity and its adapter share mCurrent_Item: a row is
 * checked when its name equals it, and a tap replaces it. Back press finishes without setting a
 * result.
 */
package com.ixrorex.shouxiner.activity;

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

import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class SelectCourseActivity extends ActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String RESULT_COURSE_ID_CHECKED = "RESULT_COURSE_ID_CHECKED";
	public static final String RESULT_COURSE_CHECKED = "RESULT_COURSE_CHECKED";
	public static final String EXTRA_COURSE_CHECKED = "EXTRA_COURSE_CHECKED";
	public static final String EXTRA_CODE_IS_INVITE = "EXTRA_CODE_IS_INVITE";


	private TitleView mTitleBar;
	private ListView mListView;
	private SelectListViewAdapter mAdapter;


	private final String TAG = getClass().getSimpleName();
	private List<CourseItem> mDataList = new ArrayList<CourseItem>();
	private int mPosition = 0;
	/**
	 * Selection is tracked by display name, not id: both the preselect loop and the adapter
	 * compare strName to this value.
	 */
	private String mCurrent_Item = "";
	/**
	 * Starts at 0, then follows the row matching the incoming name, or the tapped row.
	 */
	private int mCurrent_ItemID = 0;
	private int mInt_IsInvite = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_course);
		// May be null when the extra is absent; then no row's name equals it and nothing starts
		// checked.
		mCurrent_Item = getIntent().getStringExtra(EXTRA_COURSE_CHECKED);
		// Defaults to -1 when absent, which getDataLists treats as its own case, distinct from 0
		// and from other values.
		mInt_IsInvite = getIntent().getIntExtra(EXTRA_CODE_IS_INVITE,-1);

		// Must run before showViews, because the adapter wraps mDataList as it stands. It also
		// sets mCurrent_ItemID from the preselected name.
		getDataLists();
		bindViews();
		showViews();

		setTitle();
		setListenter();
	}

	private void setTitle() {
		mTitleBar.setTitle(R.string.select_course_activity_title);
		mTitleBar.setLeftButtonAsFinish(this);
		mTitleBar.setRightButtonText(Resource.getResourceString(R.string.affirm));
		mTitleBar.setRightButtonOnClickListener(this);
	}

	private void bindViews() {
		mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mListView = (ListView) findViewById(R.id.mLV_DataList);
		mListView.setOnItemClickListener(this);
	}

	private void showViews() {
		mAdapter = new SelectListViewAdapter(this, mDataList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only the right title button returns a result; row taps alone just move the check mark.
		if (v.getId() == R.id.titleview_right_parent) {
			Intent intent = new Intent();
			// If nothing was tapped and the incoming name matched no row, this returns that
			// incoming name with id 0.
			intent.putExtra(RESULT_COURSE_CHECKED, mCurrent_Item);
			intent.putExtra(RESULT_COURSE_ID_CHECKED, mCurrent_ItemID);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		mPosition = arg2;
		// Stores both the name and the id of the tapped row; the adapter then checks rows by the
		// new name.
		mCurrent_Item = mDataList.get(mPosition).strName;
		mCurrent_ItemID = mDataList.get(mPosition).intID;
		mAdapter.notifyDataSetChanged();
	}

	public static class CourseItem{
		public String strName;
		/**
		 * Set only for the row matching the incoming name; the adapter clears it after drawing
		 * that row once.
		 */
		public boolean bolChecked;
		public int intID;
	}


	private void getDataLists(){

		//如果是邀请学生，就展示不指定科目；
		//如果不是，就展示其他；
		if(mInt_IsInvite == 0){
			CourseItem other = new CourseItem();
			other.intID = -1;
			other.strName = getString(R.string.select_course_activity_other);
			mDataList.add(other);
		}else{
			CourseItem course = new CourseItem();
			course.intID = 0;
			course.strName = getString(R.string.select_course_activity_donotspecify);
			mDataList.add(course);
		}

		// Mathematics (id 1) and Chinese (id 2) are always present.
		CourseItem course = new CourseItem();
		course.intID = 1;
		course.strName = getString(R.string.select_course_activity_mathematics);
		mDataList.add(course);
		course = new CourseItem();
		course.intID = 2;
		course.strName = getString(R.string.select_course_activity_chinese);
		mDataList.add(course);

		// Example rows: flag 0 gives other, math, Chinese, English; flag -1 gives do-not-specify,
		// math, Chinese; flag 1 gives do-not-specify, math, Chinese, English.
		if(mInt_IsInvite != -1){
			course = new CourseItem();
			course.intID = 3;
			course.strName = getString(R.string.select_course_activity_english);
			mDataList.add(course);
		}


		// There is no break, so if two rows shared a name the later row's id would win.
		for (int i = 0;i<mDataList.size();i++){
			if(mDataList.get(i).strName.equals(mCurrent_Item)) {
				mDataList.get(i).bolChecked = true;
				mCurrent_ItemID = mDataList.get(i).intID;
			}
		}

	}



	public static class ViewHolder {
		public TextView tvName;
		public ImageView ivChecked;
	}

	class SelectListViewAdapter extends BaseAdapter {
		private Context mContext;

		public List<CourseItem> mDataLists;
		private ViewHolder mViewHolder;

		public SelectListViewAdapter(Context context, List<CourseItem> list) {
			mContext = context;
			mDataLists = list;
		}

		public int getCount() {
			return mDataLists.size();
		}

		public Object getItem(int position) {
			return mDataLists.get(position);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.view_recommend_to_listitem, null);
				mViewHolder.ivChecked = (ImageView) convertView.findViewById(R.id.mIv_Checked);
				mViewHolder.tvName = (TextView) convertView.findViewById(R.id.mTv_Name);

				convertView.setTag(mViewHolder);

			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			if (position < mDataLists.size()) {
				CourseItem item = mDataLists.get(position);

					mViewHolder.tvName.setText(item.strName);
					mViewHolder.ivChecked.setVisibility(View.INVISIBLE);

					// strName comes from getString, so equals is called on a non-null value; a
					// null mCurrent_Item simply matches no row.
					if (item.strName.equals(mCurrent_Item)) {
						mViewHolder.ivChecked.setVisibility(View.VISIBLE);
					} else {
						mViewHolder.ivChecked.setVisibility(View.INVISIBLE);
					}

					// the initial check mark is shown only on the first draw
					if(item.bolChecked){
						mViewHolder.ivChecked.setVisibility(View.VISIBLE);
						item.bolChecked = false;
					}

			}

			return convertView;
		}
	}

	private void setListenter() {

	}

}
