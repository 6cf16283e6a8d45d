/*
 * Shows the score reports of the user's last selected class group as a searchable list, each row
 * opening the report's detail screen. On creation, the views are bound and listeners attached, and
 * then searchScoreSet loads the unfiltered list. The search box, its clear button, the keyboard
 * Done/Enter action and any returning child screen each re-run searchScoreSet, with the box text
 * or an empty filter. Every completed request rebuilds ScoreGroupListViewAdapter over mDataList
 * and resets it on the ListView.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.ScoreGroup;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class ScoreGroupListActivity extends ActivityBase implements AdapterView.OnItemClickListener {

	public static void start(Context context) {
		context.startActivity(new Intent(context, ScoreGroupListActivity.class));
	}

	private TitleView mTitleBar;

	private LinearLayout mSearchLayout;
	private EditText mSearchEditText;
	private IcomoonTextView mDeleteTextBtn;
	private ListView mListView;
	private ImageView mIvInter;
	private List<ScoreGroup> mDataList = new ArrayList<ScoreGroup>();
	private ScoreGroupListViewAdapter mAdapter;
	/**
	 * Group id read once in onCreate, so every later search queries the same group even if the
	 * stored selection changes while this screen is open.
	 */
	private long mGid;
	/**
	 * With mPageIndex fixed at 0 and nothing changing either field, only the first page of at most
	 * 100 reports is ever requested.
	 */
	private int mPageSize = 100;
	private int mPageIndex = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_scoreset);
		// Must run before searchScoreSet on the last line, which sends mGid with the request.
		mGid = UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
		bindView();
		setTitle();
		setListener();
		searchScoreSet("");
	}

	private void bindView() {
		mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mSearchLayout = (LinearLayout) findViewById(R.id.layout_search);
		mSearchEditText = (EditText) findViewById(R.id.mEt_Search);
		mDeleteTextBtn = (IcomoonTextView) findViewById(R.id.delete_text);
		mListView = (ListView) findViewById(R.id.mLV_DataList);
		mIvInter = (ImageView) findViewById(R.id.inter_img);
		mListView.setOnItemClickListener(this);
	}

	private void setTitle() {
		mTitleBar.setTitle(R.string.score_group_title);
		mTitleBar.setLeftButtonAsFinish(this);
		mTitleBar.setRightButtonText(getString(R.string.add_text_img));
		mTitleBar.setRightButtonTextSize(25);
		mTitleBar.setFixRightButtonPadingTop();
		mTitleBar.setRightButtonTextColor(getResources().getColor(R.color.srs_text));
		mTitleBar.setTitleTextColor(getResources().getColor(R.color.srs_text));
		mTitleBar.setLeftButtonTextColor(getResources().getColor(R.color.srs_text));
		// Clears any listener set earlier before attaching the create-group one; the button is
		// then hidden, so the listener takes effect only if it is made visible again.
		mTitleBar.setRightButtonOnClickListener(null);
		mTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 0 brings the user back through onActivityResult, which reloads the
				// list.
				IntentUtil.newIntentForResult(ScoreGroupListActivity.this, CreateScoreGroupActivity.class, 0);
			}
		});
		mTitleBar.setRightButtonTextVisibility(View.INVISIBLE);
	}

	private void setListener() {
		mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The search layout shows only while the box is unfocused and empty, e.g. after
				// the clear button empties and unfocuses it; typing or focusing hides it.
				if (!hasFocus) {
					if (TextUtils.isEmpty(mSearchEditText.getText())) {
						mSearchLayout.setVisibility(View.VISIBLE);
					} else {
						mSearchLayout.setVisibility(View.GONE);
					}
				} else {
					mSearchLayout.setVisibility(View.GONE);
				}
			}
		});
		TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// Accepts the keyboard Done action or a hardware Enter key; event is null for pure
				// IME actions, hence the null check.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// search
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
					// Blank or whitespace-only input, such as "  ", hides the keyboard but
					// triggers no search; non-blank text is sent untrimmed.
					if (TextUtils.isEmpty(mSearchEditText.getText().toString().trim())) {
						return true;
					}
					searchScoreSet(mSearchEditText.getText().toString());
				}
				// Returns true for every action, so the editor never falls back to its default
				// handling.
				return true;
			}
		};
		mSearchEditText.setOnEditorActionListener(onEditorActionListener);
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					// The clear button is visible only while the box holds at least one character.
					mDeleteTextBtn.setVisibility(View.GONE);
				} else {
					mDeleteTextBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		mDeleteTextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchEditText.setText("");
				mSearchEditText.clearFocus();
				// Clearing the text reloads the full unfiltered list rather than leaving the last
				// filtered result on screen.
				searchScoreSet("");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
			}
		});
		mIvInter.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the prompt image hides it and persists the prompt flag as false so the
				// user's config records it as seen.
				mIvInter.setVisibility(View.GONE);
				UserConfig.getCurrentUserInstance().setUserScoreTeacherPrompt3(false);
				UserConfig.getCurrentUserInstance().save();
				return true;
			}
		});
		mIvInter.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final int count = mAdapter.getCount();
		// Guards against positions outside the adapter's current list before casting the item.
		if (position >= 0 && position < count) {
			ScoreGroup scoreGroup = (ScoreGroup) mAdapter.getItem(position);
			ScoreRecordTermEndDetialActivity.startForResult(this, scoreGroup.name, scoreGroup.id, scoreGroup.testType, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-runs the search whatever the request or result code, keeping the current box text as
		// the filter.
		searchScoreSet(mSearchEditText.getText().toString());
	}

	/**
	 * 根据条件查询班级成绩单列表
	 */
	private void searchScoreSet(String filter) {
		AppService.getInstance().getScoreReportCollectListAsync(mGid, mPageIndex, mPageSize, filter, new AsyncCallbackWrapper<ApiDataResult<List<ScoreGroup>>>() {
			@Override
			public void onComplete(ApiDataResult<List<ScoreGroup>> response) {
				// On a non-zero result code the message is shown and mDataList keeps its previous
				// contents; a success with null data also keeps them.
				if (response.resultCode != 0) {
					Toast.makeText(ScoreGroupListActivity.this, response.resultMsg, Toast.LENGTH_SHORT).show();
				} else {
					if (response.data != null) {
						mDataList = response.data;
					}
				}
				// The adapter is recreated on every response, error or success, so the list always
				// reflects mDataList after each request.
				mAdapter = new ScoreGroupListViewAdapter(ScoreGroupListActivity.this, mDataList);
				mListView.setAdapter(mAdapter);
				super.onComplete(response);
			}
		});
	}

	public static class ViewHolder {
		public TextView mTv_ScoreGroupName;
	}

	/**
	 * Reads the list passed to its constructor, which searchScoreSet replaces with a new adapter
	 * on each response.
	 */
	class ScoreGroupListViewAdapter extends BaseAdapter {
		private Context mContext;
		public List<ScoreGroup> mDataLists;
		private ViewHolder mViewHolder;

		public ScoreGroupListViewAdapter(Context mContext, List<ScoreGroup> mDataLists) {
			this.mContext = mContext;
			this.mDataLists = mDataLists;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows instead of failing.
			if (mDataLists == null) {
				return 0;
			}
			return mDataLists.size();
		}

		@Override
		public Object getItem(int position) {
			if (mDataLists == null) {
				return null;
			}
			return mDataLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id; the click handler reads the real report through
			// getItem.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is offered, storing its holder in the tag
			// so recycled rows skip the findViewById lookup.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_scoregroup_listitem, null);
				mViewHolder.mTv_ScoreGroupName = (TextView) convertView.findViewById(R.id.mTv_ScoreGroupName);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// Bounds check so a position past the list's end leaves the row's old text unchanged.
			if (position < mDataLists.size()) {
				mViewHolder.mTv_ScoreGroupName.setText(mDataLists.get(position).name);
			}
			return convertView;
		}
	}
}
