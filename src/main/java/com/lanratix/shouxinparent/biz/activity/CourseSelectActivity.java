/*
 * Lets the user pick one course from a fixed list of three and returns its list position.
 * "extra_select_course_id" chooses the row checked at start. Tapping a row moves cur_pos and
 * redraws the list, so only that row shows a check. Confirm returns cur_pos under KEY_COURSE_ID
 * with RESULT_OK. Back returns RESULT_CANCELED with an empty intent.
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

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class CourseSelectActivity extends Activity implements
		AdapterView.OnItemClickListener {
	/**
	 * The value stored under this key is the row position; it equals Course.course only because
	 * the entries are added in order 0, 1, 2.
	 */
	protected static final String KEY_COURSE_ID = "course";
	private TitleView mTitleBar;
	private ArrayList<Course> mCourses = new ArrayList<CourseSelectActivity.Course>();
	private CourseAdapter mAdapter;
	private ListView mListview;
	/**
	 * Shared by the adapter, which decides which row is checked, and by onItemClick, which changes
	 * it. Defaults to the first row.
	 */
	private int cur_pos = 0;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouxin_friendcycle_activity_course_select);
		Intent intent = getIntent();
		// There is no range check: a value of 5 leaves no row checked, and confirm returns 5
		// unchanged.
		cur_pos = intent.getIntExtra("extra_select_course_id", 0);
		mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		
		mTitleBar.setTitle("选择科目");
		mTitleBar.setTitleColor(getResources().getColor(R.color.orange3));
		mTitleBar.setTitleSize(22);
		mTitleBar.setRightButtonTextColor(getResources().getColor(R.color.orange3));
		mTitleBar.setRightButtonTextSize(20);
		mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left, new TitleView.OnButtonClickListener() {

			@Override
			public void onClick(View button) {
 
				Intent intent = new Intent();

				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
		
		mTitleBar.setRightButton("确认", new TitleView.OnButtonClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(KEY_COURSE_ID, cur_pos);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		Course course = new Course();
		course.name = "不指定科目";
		course.tagResId = R.drawable.course_all;
		course.course =  0;
		Course course2 = new Course();
		course2.name = "数学";
		course2.tagResId = R.drawable.course_shuxue;
		course2.course =  1;
		Course course3 = new Course();
		course3.name = "语文";
		course3.tagResId = R.drawable.course_yuwen;
		course3.course =  2;
		
		// Insertion order sets each entry's position, and that position is what gets returned.
		mCourses.add(course);
		mCourses.add(course2);
		mCourses.add(course3);
		mAdapter = new CourseAdapter(this, mCourses);
		mListview = (ListView) findViewById(R.id.listview);
		mListview.setOnItemClickListener(this);
		mListview.setAdapter(mAdapter);
		
		
	}

	private class CourseAdapter extends BaseAdapter {

		/**
		 * The initial list is discarded; the constructor points items at the activity's mCourses
		 * list itself.
		 */
		private List<Course> items = new ArrayList<Course>();
		private LayoutInflater inflater;

		public CourseAdapter(Context context, List<Course> list) {
			inflater = LayoutInflater.from(context);
			this.items = list;

		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Course course = items.get(position);
			ViewHold viewHold;
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = inflater.inflate(
						R.layout.course_select_child, null,
						false);

		 		viewHold.tag = (ImageView) convertView.findViewById(R.id.tag);
				viewHold.check = (ImageView) convertView.findViewById(R.id.check);
				viewHold.name = (TextView) convertView.findViewById(R.id.course);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			viewHold.tag.setBackgroundResource(course.tagResId);
			viewHold.name.setText(course.name);
			viewHold.course = course.course;
			// The else branch clears a check left on a recycled view. INVISIBLE rather than GONE
			// keeps every row's layout the same width.
			if(position==cur_pos)
			{
				viewHold.check.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHold.check.setVisibility(View.INVISIBLE);
			}
			
			

			return convertView;
		}

		class ViewHold {
			public ImageView  tag;
			public TextView name;
			public ImageView check;
			public int course;
		}

	}
	private class Course
	{
		public String name;
		public int tagResId;
		public int course;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the tapped position. notifyDataSetChanged rebinds the visible rows so the check
		// moves to that row.
		cur_pos = arg2;
		mAdapter.notifyDataSetChanged();
		
	}
}
