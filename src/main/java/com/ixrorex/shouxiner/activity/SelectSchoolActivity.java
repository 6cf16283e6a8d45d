/*
 * Lets the user pick a school for an area and school type given by extras, and returns the chosen
 * id and name. The school list is fetched asynchronously, with a check mark on the previously
 * selected id, and can be filtered by the search text when the keyboard's Done is pressed. When
 * the server reports canCreate, an extra "add school" item is appended as the last row. Tapping it
 * opens CreateSchoolActivity, and a successful result from there is forwarded unchanged as this
 * activity's result. The fetch callback, the search listener and the click handler share
 * mDataList, mAdapter and mCanCreate, and all three rely on that last-row convention.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.FindSchoolItem;
import com.ixrorex.shouxiner.model.FindSchoolResult;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class SelectSchoolActivity extends ActivityBase implements AdapterView.OnItemClickListener {
	private TitleView mTitleBar;
	private ListView mListView;
	private EditText mSearchEditText;
	public static final String EXTRA_AREA_ID = "EXTRA_AREA_ID";
	public static final String EXTRA_SCHOOL_TYPE = "EXTRA_SCHOOL_TYPE";
	public static final String RESULT_SCHOOL_ID = "RESULT_SCHOOL_ID";
	public static final String RESULT_SCHOOL_NAME = "RESULT_SCHOOL_NAME";
	public static final String EXTRA_SCHOOL_ID = "EXTRA_SCHOOL_ID";
	private SelectListViewAdapter mAdapter;
	/**
	 * -1 marks a missing area id or school type, and onCreate finishes in that case.
	 */
	private long mAreaId = -1;
	private int mSchoolType = -1;
	/**
	 * 0 means no preselected school; getView never shows a check mark for id 0.
	 */
	private long mSchoolId = 0;
	/**
	 * Set only by the fetch callback, so it stays false until the list arrives.
	 */
	private boolean mCanCreate = false;
	private LinearLayout mSearchLayout;
	/**
	 * Keeps this empty list when the server returns no schools, so the add item can still be
	 * appended to it.
	 */
	private List<FindSchoolItem> mDataList = new ArrayList<FindSchoolItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_school);
		mAreaId = getIntent().getLongExtra(EXTRA_AREA_ID, -1);
		if (mAreaId == -1) {
			finish();
		}
		mSchoolType = getIntent().getIntExtra(EXTRA_SCHOOL_TYPE, -1);
		if (mSchoolType == -1) {
			finish();
		}
		// Falls back to the field's own 0 when the caller passes no preselected id.
		mSchoolId = getIntent().getLongExtra(EXTRA_SCHOOL_ID, mSchoolId);
		bindView();
		setTitle();
		setListener();
		// The adapter is created only when this call completes, so the list stays empty until
		// then.
		findSchool();
	}

	private void bindView() {
		mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mSearchLayout = (LinearLayout) findViewById(R.id.layout_search);
		mSearchEditText = (EditText) findViewById(R.id.mEt_Search);
		mListView = (ListView) findViewById(R.id.mLV_DataList);
		mListView.setOnItemClickListener(this);
	}

	private void setTitle() {
		mTitleBar.setTitle(getString(R.string.activity_apply_class_choose_school));
		mTitleBar.setLeftButtonAsFinish(this);
	}

	private void setListener() {
		mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The search layout is hidden while the field has focus or holds text, and shown
				// again only when it is unfocused and empty.
				if (!hasFocus) {
					if (TextUtils.isEmpty(mSearchEditText.getText())) {
						mSearchLayout.setVisibility(View.VISIBLE);
					}
					else {
						mSearchLayout.setVisibility(View.GONE);
					}

				}
				else {
					mSearchLayout.setVisibility(View.GONE);
				}
			}
		});

		TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Filtering runs only on the Done action, but the listener returns true for every
				// action, consuming them all.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					List<FindSchoolItem> tempList = new ArrayList<FindSchoolItem>();
					// The last element is left out here because it may be the add row. Example:
					// [A, B, Add] with canCreate and query "B" yields [B] here and [B, Add] below.
					// An empty query matches every name, since indexOf("") is 0.
					for (int i = 0; i < mDataList.size() - 1; i++) {
						if (mDataList.get(i).name.indexOf(v.getText().toString()) != -1) {
							tempList.add(mDataList.get(i));
						}
					}
					// Guards size()-1 against an empty list; with canCreate the add row is always
					// kept, otherwise the last school is matched like the others.
					if (mDataList.size() != 0) {
						if (mCanCreate) {
							tempList.add(mDataList.get(mDataList.size() - 1));
						}
						else {
							if (mDataList.get(mDataList.size() - 1).name.indexOf(v.getText().toString()) != -1)
								tempList.add(mDataList.get(mDataList.size() - 1));
						}
					}
					// The filtered rows get a new adapter while mDataList stays whole, so each new
					// search filters the full list again; onItemClick reads positions from this
					// adapter.
					mAdapter = new SelectListViewAdapter(SelectSchoolActivity.this, tempList);
					mListView.setAdapter(mAdapter);

					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					//隐藏软键盘
					imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
				}
				return true;
			}
		};
		mSearchEditText.setOnEditorActionListener(listener);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The count comes from whichever adapter is current, either the full list or the last
		// filter result.
		int count = mAdapter.getCount();
		if (position >= 0 && position < count) {
			// The last row under canCreate is the add row, not a school; it is handled by the
			// check below.
			if (position == count - 1 && mCanCreate) {
			}
			else {
				FindSchoolItem schoolItem = (FindSchoolItem) mAdapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra(RESULT_SCHOOL_ID, schoolItem.schoolId);
				intent.putExtra(RESULT_SCHOOL_NAME, schoolItem.name);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		// --count turns count into the last index; a school tap never matches here with canCreate,
		// because the branch above handles every other position.
		if (position == --count && mCanCreate) {
			Intent intent = new Intent(this, CreateSchoolActivity.class);
			intent.putExtra(EXTRA_AREA_ID, mAreaId);
			intent.putExtra(EXTRA_SCHOOL_TYPE, mSchoolType);
			// Request code 200 is the value onActivityResult checks for.
			startActivityForResult(intent, 200);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancel or null data leaves this screen open; a success is passed to the caller
		// unchanged.
		if (requestCode == 200 && data != null) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, data);
				finish();
			}

		}
	}

	private void findSchool() {
		AppService.getInstance().findSchoolAsync(mAreaId, mSchoolType,
		        new AsyncCallbackWrapper<ApiDataResult<FindSchoolResult>>() {
			        @Override
			        public void onComplete(ApiDataResult<FindSchoolResult> result) {
				        // On an error code the message is shown, but control still falls through,
				        // so the list is set up anyway (possibly with only the add row).
				        if (result.resultCode != 0)
					        Toast.makeText(SelectSchoolActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
				        else if (result.data != null) {
					        mCanCreate = result.data.canCreate;
					        // A null or empty school list keeps the current mDataList instead of
					        // replacing it.
					        if (result.data.schools == null || result.data.schools.size() == 0) {
					        }
					        else {
						        // From here the add item is appended to the server's own list
						        // object.
						        mDataList = result.data.schools;
					        }
				        }
				        // mCanCreate is only set when the server result has data; otherwise it
				        // keeps its current value.
				        if (mCanCreate) {
					        FindSchoolItem item = new FindSchoolItem();
					        item.name = getString(R.string.activity_select_school_add_school);
					        mDataList.add(item);
				        }

				        mAdapter = new SelectListViewAdapter(SelectSchoolActivity.this, mDataList);
				        mListView.setAdapter(mAdapter);
				        super.onComplete(result);
			        }
		        });
	}

	class SelectListViewAdapter extends BaseAdapter {
		private ViewHolder mViewHolder;
		private Context mContext;
		public List<FindSchoolItem> mDataLists;

		public SelectListViewAdapter(Context context, List<FindSchoolItem> dataLists) {
			this.mContext = context;
			this.mDataLists = dataLists;
		}

		@Override
		public int getCount() {
			// Returns a null-safe count in case a null list was passed in.
			if (mDataLists == null)
				return 0;
			else
				return mDataLists.size();
		}

		@Override
		public Object getItem(int position) {
			if (mDataLists == null)
				return null;
			else
				return mDataLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_class_info_listitem, null);
				// This layout's class-name text view is reused to show the school name.
				mViewHolder.mTv_SchoolName = (TextView) convertView.findViewById(R.id.mTv_ClassName);
				mViewHolder.mIv_Checked = (ImageView) convertView.findViewById(R.id.mIv_Checked);
				convertView.setTag(mViewHolder);
			}
			else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// Binds the name, a color and the check mark; the check mark shows only when the
			// item's id equals a non-zero mSchoolId.
			if (position < mDataLists.size()) {
				FindSchoolItem schoolItem = mDataLists.get(position);
				if (schoolItem != null) {
					mViewHolder.mTv_SchoolName.setText(schoolItem.name);
					// Every row's color is set again on bind because recycled views keep their old
					// color; only the add row is orange.
					if (position == mDataLists.size() - 1 && mCanCreate) {
						mViewHolder.mTv_SchoolName.setTextColor(getResources().getColor(R.color.orange8));
					}
					else {
						mViewHolder.mTv_SchoolName.setTextColor(getResources().getColor(R.color.gray14));
					}
				}
				//显示对号
				if(mSchoolId == schoolItem.schoolId && mSchoolId != 0){
					mViewHolder.mIv_Checked.setVisibility(View.VISIBLE);
				}else{
					mViewHolder.mIv_Checked.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}

	}

	/**
	 * Caches one row's name text and check icon in the row's tag.
	 */
	public static class ViewHolder {
		public TextView mTv_SchoolName;
		public ImageView mIv_Checked;
	}

}
