/*
 * Shows a two-row checklist: the homepage row and the upgroup row. Each row's starting check comes
 * from a "1"/"0" string extra, and tapping a row flips its check. Pressing the title bar's right
 * button returns both flags as "1"/"0" along with a display text built from the checked names. The
 * adapter and the tap handler share the same item objects, so flipping a flag and calling
 * notifyDataSetChanged is enough to redraw the list.
 */
package com.ixrorex.shouxiner.activity;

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

public class SelectRecommendToActivity extends ActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener {
	private final String TAG = getClass().getSimpleName();
	public static final String EXTRA_RECOMMENDTO_HOMEPAGE_CHECKED = "EXTRA_RECOMMENDTO_HOMEPAGE_CHECKED"; 	//首页推荐
	public static final String EXTRA_RECOMMENDTO_UPGROUP_CHECKED = "EXTRA_RECOMMENDTO_UPGROUP_CHECKED"; 	//上层中心推荐

	public static final String RESULT_RECOMMENDTO_HOMEPAGE_CHECKED = "RESULT_RECOMMENDTO_HOMEPAGE_CHECKED"; 	//首页推荐
	public static final String RESULT_RECOMMENDTO_UPGROUP_CHECKED = "RESULT_RECOMMENDTO_UPGROUP_CHECKED"; 	//上层中心推荐
	public static final String RESULT_RECOMMENDTO = "EXTRA_RECOMMENDTO"; 	//选择后的推荐文本
	private TitleView mTitleBar;
	private ListView mListView;
	/**
	 * Replaced in getDataLists by a two-item list; index 0 is always the homepage row and index 1
	 * the upgroup row, which onClick relies on.
	 */
	private List<RecommdndToItem> mDataList = new ArrayList<RecommdndToItem>();
	private SelectListViewAdapter mAdapter;

	private int mPosition = 0;
	/**
	 * Overwritten in onCreate by getStringExtra, which yields null when the extra is absent;
	 * getDataLists treats anything but "1", null included, as unchecked.
	 */
	private String mRecommend_HomePage_Checked = "0";
	private String mRecommend_UpGroup_Checked = "0";
	/**
	 * Stays "" when neither row is checked at confirm time, so the caller then receives an empty
	 * text.
	 */
	private String mRecommendTo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_recommendto);
		mRecommend_HomePage_Checked = getIntent().getStringExtra(EXTRA_RECOMMENDTO_HOMEPAGE_CHECKED);
		mRecommend_UpGroup_Checked = getIntent().getStringExtra(EXTRA_RECOMMENDTO_UPGROUP_CHECKED);

		// Must run after the extras are read and before showViews, because the adapter keeps a
		// reference to this list object rather than copying it.
		getDataLists();
		bindViews();
		showViews();
		setTitle();
		setListenter();
	}

	private void setTitle() {
		mTitleBar.setTitle(R.string.select_recommendto_activity_title);
		// The left button closes without setting a result, so the caller sees a cancel.
		mTitleBar.setLeftButtonAsFinish(this);
		mTitleBar.setRightButtonText(Resource.getResourceString(R.string.affirm));
		// Routes the right button to onClick, which matches it by the id titleview_right_parent.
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
		// Only one checked row gives its own name; both checked gives name0 + the "and" string +
		// name1; none leaves the text empty.
		if (v.getId() == R.id.titleview_right_parent) {

			if (mDataList.get(0).bolChecked) {
				mRecommendTo = mDataList.get(0).strName;
			}
			if (mDataList.get(1).bolChecked) {
				mRecommendTo = mDataList.get(1).strName;
			}

			if (mDataList.get(0).bolChecked && mDataList.get(1).bolChecked) {
				mRecommendTo = mDataList.get(0).strName + getString(R.string.select_recommendto_activity_and)
				        + mDataList.get(1).strName;
			}
			Intent intent = new Intent();
			// Flags go back in the same "1"/"0" form they arrived in, so the caller can pass them
			// straight into the next launch.
			intent.putExtra(RESULT_RECOMMENDTO_HOMEPAGE_CHECKED, mDataList.get(0).bolChecked?"1":"0");
			intent.putExtra(RESULT_RECOMMENDTO_UPGROUP_CHECKED, mDataList.get(1).bolChecked?"1":"0");
			intent.putExtra(RESULT_RECOMMENDTO, mRecommendTo);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mPosition = position;
		// The list position indexes mDataList directly because the adapter shows one row per item
		// in the same order.
		mDataList.get(mPosition).bolChecked = !mDataList.get(mPosition).bolChecked;
		mAdapter.notifyDataSetChanged();
	}

	private void getDataLists() {
		mDataList = new ArrayList<RecommdndToItem>(2);
		RecommdndToItem item = new RecommdndToItem();
		item.strName = getString(R.string.select_recommendto_activity_homepage);
		mDataList.add(item);

		item = new RecommdndToItem();
		item.strName = getString(R.string.select_recommendto_activity_upgroup);
		mDataList.add(item);

		// A value of "0", null or any other string leaves the homepage row unchecked.
		if ("1".equals(mRecommend_HomePage_Checked)) {
			mDataList.get(0).bolChecked = true;
		}
		else {
			mDataList.get(0).bolChecked = false;
		}

		if ("1".equals(mRecommend_UpGroup_Checked)) {
			mDataList.get(1).bolChecked = true;
		}
		else {
			mDataList.get(1).bolChecked = false;
		}

	}

	private void setListenter() {

	}

	/**
	 * Reads the activity's list by reference, so it always reflects the current check flags.
	 */
	class SelectListViewAdapter extends BaseAdapter {
		private ViewHolder mViewHolder;
		private Context mContext;
		public List<RecommdndToItem> mDataLists;

		public SelectListViewAdapter(Context context, List<RecommdndToItem> dataLists) {
			this.mContext = context;
			this.mDataLists = dataLists;
		}

		@Override
		public int getCount() {
			return mDataLists.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates and caches child views only for a new row; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_recommend_to_listitem, null);
				mViewHolder.ivChecked = (ImageView) convertView.findViewById(R.id.mIv_Checked);
				mViewHolder.tvName = (TextView) convertView.findViewById(R.id.mTv_Name);
				convertView.setTag(mViewHolder);
			}
			else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			if (position < mDataLists.size()) {
				RecommdndToItem item = mDataLists.get(position);
				mViewHolder.tvName.setText(item.strName);

				// A recycled row may carry the previous item's visibility, so it is set on every
				// bind; INVISIBLE keeps the icon's space so names stay aligned.
				mViewHolder.ivChecked.setVisibility(View.INVISIBLE);
				if (item.bolChecked) {
					mViewHolder.ivChecked.setVisibility(View.VISIBLE);
				}
				else {
					mViewHolder.ivChecked.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}

	}

	public static class ViewHolder {
		public TextView tvName;
		public ImageView ivChecked;
	}

	/**
	 * One row: its display name and a check flag that onItemClick flips in place.
	 */
	public static class RecommdndToItem {
		public String strName;
		public boolean bolChecked;
	}
}
