/*
 * Lets the user pick a school in a given area and of a given type, or create one by name, and
 * returns the choice to the caller as an OK result with the school's id and name. On start it
 * requires the area id and school type extras, then fetches the area's schools once into
 * mDataList. Each edit of the name field filters that list by substring into a fresh
 * SelectListViewAdapter. Tapping a match returns it, while the title's confirm button creates a
 * school from the typed name and returns the new id instead.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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

public class CreateSchoolActivity extends ActivityBase implements AdapterView.OnItemClickListener {
    /**
     * Both fields start at -1, the value onCreate treats as missing, and the activity closes
     * itself when either extra is absent.
     */
    private long mAreaId = -1;
    private int mSchoolType = -1;

    private TitleView mTitleBar;
    private EditText mEt_SchoolName;
    private SelectListViewAdapter mAdapter;
    private LinearLayout mResultView;
    private ListView mListView;

    /**
     * Holds the full school list for the area and type. It stays the initial empty list until a
     * lookup returns a non-empty list, and it is only ever replaced, never appended to.
     */
    private List<FindSchoolItem> mDataList = new ArrayList<FindSchoolItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_school);

        // The extras are checked in order, and each early return skips binding views and the
        // lookup, so no listener or request is set up for a screen that is closing.
        mAreaId = getIntent().getLongExtra("EXTRA_AREA_ID", -1);
        if (mAreaId == -1) {
            finish();
            return;
        }

        mSchoolType = getIntent().getIntExtra("EXTRA_SCHOOL_TYPE", -1);
        if (mSchoolType == -1) {
            finish();
            return;
        }

        bindView();
        setTitle();
        setListener();
        findSchool();
    }

    private void bindView() {
        mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
        mEt_SchoolName = (EditText) findViewById(R.id.school_name);
        mResultView = (LinearLayout) findViewById(R.id.search_result);
        mListView = (ListView) findViewById(R.id.mLV_DataList);
        mListView.setOnItemClickListener(this);
    }

    private void setTitle() {
        mTitleBar.setTitle(R.string.activity_create_school_title);
        mTitleBar.setLeftButtonAsFinish(this);
        mTitleBar.setRightButtonText(getResourceString(R.string.affirm));
        mTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createSchool();
            }
        });
    }

    private void setListener() {
        mEt_SchoolName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the field hides the suggestions rather than showing every school.
                if (editable.length() == 0) {
                    mResultView.setVisibility(View.GONE);
                    return;
                }

                // Matching is a plain case-sensitive substring test against the whole typed text:
                // typing "No.1" keeps "City No.1 School" and drops "city no.1 school". A new
                // adapter is built on each change, so a school list that arrives after typing is
                // not shown until the text changes again.
                List<FindSchoolItem> matchedList = new ArrayList<FindSchoolItem>();
                for (int i = 0; i < mDataList.size(); i ++) {
                    if (mDataList.get(i).name.indexOf(editable.toString()) != -1)
                        matchedList.add(mDataList.get(i));
                }

                mAdapter = new SelectListViewAdapter(CreateSchoolActivity.this, matchedList);
                mListView.setAdapter(mAdapter);
                mResultView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The bounds check ignores positions outside the current filtered list. The chosen
        // school's id and name go back as an OK result, under the same keys that createSchool uses
        // for a new school.
        int count = mAdapter.getCount();
        if (position < 0 || position >= count)
            return;

        FindSchoolItem item = (FindSchoolItem) mAdapter.getItem(position);

        Intent intent = new Intent();
        intent.putExtra("RESULT_SCHOOL_ID", item.schoolId);
        intent.putExtra("RESULT_SCHOOL_NAME", item.name);
        setResult(RESULT_OK, intent);

        finish();
    }

    private void findSchool() {
        AppService.getInstance().findSchoolAsync(mAreaId, mSchoolType, new AsyncCallbackWrapper<ApiDataResult<FindSchoolResult>>() {
            @Override
            public void onComplete(ApiDataResult<FindSchoolResult> result) {
                // On a failed lookup the server message is shown and super.onComplete is skipped.
                // mDataList keeps its earlier contents, so typing then finds no matches.
                if (result.resultCode != 0) {
                    Toast.makeText(CreateSchoolActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                    return;
                }

                // An empty or missing school list leaves mDataList unchanged.
                if (result.data != null && result.data.schools != null && result.data.schools.size() != 0)
                    mDataList = result.data.schools;

                super.onComplete(result);
            }
        });
    }

    private void createSchool() {
        // Removing every space before the emptiness check rejects input made only of spaces: "   "
        // becomes "" and shows the prompt. The name actually sent and returned is the unstripped
        // field text.
        String name = mEt_SchoolName.getText().toString().replace(" ", "").trim();

        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, getString(R.string.activity_create_school_null_prompt), Toast.LENGTH_SHORT).show();
            return;
        }

        AppService.getInstance().createSchoolAsync(mSchoolType, mEt_SchoolName.getText().toString(), mAreaId, new AsyncCallbackWrapper<ApiDataResult<Long>>() {
            @Override
            public void onComplete(ApiDataResult<Long> result) {
                // A failed create shows the message and closes without setting a result here. On
                // success, the server's returned id and the typed text become the result, using
                // the same keys as onItemClick.
                if (result.resultCode != 0) {
                    Toast.makeText(CreateSchoolActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("RESULT_SCHOOL_ID", result.data);
                    intent.putExtra("RESULT_SCHOOL_NAME", mEt_SchoolName.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }

                super.onComplete(result);
            }
        });
    }

    public static class ViewHolder {
        public TextView mTv_SchoolName;
    }

    /**
     * Shows the filtered list under the search field. It is rebuilt on every text change, so each
     * instance holds the result of one filter.
     */
    class SelectListViewAdapter extends BaseAdapter {
        public List<FindSchoolItem> mDataLists;
        private Context mContext;
        private ViewHolder mViewHolder;

        public SelectListViewAdapter(Context context, List<FindSchoolItem> dataLists) {
            mContext = context;
            mDataLists = dataLists;
        }

        @Override
        public int getCount() {
            if (mDataLists == null)
                return 0;
            return mDataLists.size();
        }

        @Override
        public Object getItem(int position) {
            if (mDataLists == null)
                return null;
            return mDataLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just row positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled. A new view gets a ViewHolder stored in its tag, and a reused
            // view returns its holder, so findViewById runs once per row view. mViewHolder only
            // holds whichever holder was used last.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.view_school_info_listitem, null);

                mViewHolder.mTv_SchoolName = (TextView) convertView.findViewById(R.id.mTv_SchoolName);

                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            // Binding is skipped when the position is past the list or the item is null, which
            // leaves whatever text the recycled row already had.
            if (position < mDataLists.size()) {
                FindSchoolItem item = mDataLists.get(position);

                if (item != null)
                    mViewHolder.mTv_SchoolName.setText(item.name);
            }

            return convertView;
        }
    }
}
