/*
 * Lets the user pick one string from a list passed in the launching Intent, and returns that
 * string with its index as the activity result. onCreate reads the list, the page title and a
 * preselected position from the extras, then binds the title bar and list view and installs
 * SelectListViewAdapter. A row click puts the string and its position into a result Intent with
 * RESULT_OK and finishes the activity.
 */
package com.ixrorex.shouxiner.activity;

import android.annotation.SuppressLint;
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

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择一个词条
 */
public class SelectStringItemActivity extends ActivityBase implements AdapterView.OnItemClickListener {
	/** 外部传入选择列表 */
	public static final String EXTRA_STRING_LIST = "EXTRA_STRING_LIST";
	/** 外部传入页面标题 */
	public static final String EXTRA_PAGE_TITLE = "EXTRA_PAGE_TITLE";
	/** 外部传入选择项 */
	public static final String EXTRA_POSITION = "EXTRA_POSITION";

	/** 回传结果: 显示的字符串 */
	public static final String RESULT_STRING = "RESULT_STRING";
	/** 回传结果: 选择的项 */
	public static final String RESULT_POSITION = "RESULT_POSITION";

	private TitleView mTitleBar;
	private ListView mListView;

	private List<String> mDataList;
	private String mTitle;
	/**
	 * Compared with position + 1 in the adapter, so it counts from 1: a value of 3 marks the row
	 * at index 2, and the default 0 marks no row.
	 */
	private int mPosition;

	private SelectListViewAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_category);

		// A missing list extra is replaced by an empty list, so later code never gets a null list
		// from this step.
		mDataList = getIntent().getStringArrayListExtra(EXTRA_STRING_LIST);
		if (mDataList == null) {
			mDataList = new ArrayList<String>();
		}
		mTitle = getIntent().getStringExtra(EXTRA_PAGE_TITLE);
		mPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);

		bindView();
		setTitle();

		mAdapter = new SelectListViewAdapter(this, mDataList);
		mListView.setAdapter(mAdapter);
	}

	private void bindView() {
		mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mListView = (ListView) findViewById(R.id.mLV_DataList);
		mListView.setOnItemClickListener(this);
	}

	private void setTitle() {
		mTitleBar.setTitle(mTitle);
		mTitleBar.setLeftButtonAsFinish(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A click while the list is empty returns nothing and leaves the activity open.
		if (mDataList != null && mDataList.size() > 0 && mDataList.size() >= position) {

			Intent intent = new Intent();
			// RESULT_POSITION is the 0-based list index, while EXTRA_POSITION on input is matched
			// as position plus one.
			intent.putExtra(RESULT_STRING, mDataList.get(position));
			intent.putExtra(RESULT_POSITION, position);
			setResult(RESULT_OK, intent);

			finish();
		}
	}

	/**
	 * Row adapter that shows each string and puts a check mark on the preselected row. It reads
	 * mPosition from the enclosing activity.
	 */
	class SelectListViewAdapter extends BaseAdapter {
		private ViewHolder mViewHolder;
		public List<String> mDataLists;
		private Context mContext;

		public SelectListViewAdapter(Context context, List<String> children) {
			mContext = context;
			mDataLists = children;
		}

		@Override
		public int getCount() {
			if (mDataLists == null) {
				return 0;
			} else {
				return mDataLists.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (mDataLists == null) {
				return null;
			} else {
				return mDataLists.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// New rows are inflated and their views cached in a ViewHolder tag, and recycled rows
			// reuse the cached views.
			if (view == null) {
				mViewHolder = new ViewHolder();
				LayoutInflater mInflater = LayoutInflater.from(mContext);
				view = mInflater.inflate(R.layout.view_class_info_listitem, null);

				mViewHolder.mTv_String = (TextView) view.findViewById(R.id.mTv_ClassName);
				mViewHolder.mIv_Checked = (ImageView) view.findViewById(R.id.mIv_Checked);

				view.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) view.getTag();
			}

			// A null string leaves a recycled row showing its previous text.
			if (position < mDataLists.size()) {
				String string = mDataLists.get(position);
				if (string != null) {
					mViewHolder.mTv_String.setText(string);
				}

				// 选择标记
				if (position + 1 == mPosition) {
					// The mark is shown only on the row whose index plus one equals mPosition.
					// INVISIBLE hides the icon but keeps its space in the layout.
					mViewHolder.mIv_Checked.setVisibility(View.VISIBLE);
				} else {
					mViewHolder.mIv_Checked.setVisibility(View.INVISIBLE);
				}

			}
			return view;
		}
	}

	public static class ViewHolder {
		public TextView mTv_String;
		public ImageView mIv_Checked;
	}
}
