/*
 * Lets the user pick one question category from a list supplied by the caller, and returns the
 * chosen category's id and name as the activity result. onCreate reads the current category id and
 * the parcelable category list from the launching intent, looks up the views, and hands the list
 * to the inner adapter. The adapter reads m_Current_CategoryID from the enclosing activity to
 * decide which row gets the check mark and tint, so the mark always follows that field. A row tap
 * updates the field and redraws, but finishes only when the tapped category has a non-empty name
 * and a positive id.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.module.ask.model.AskCategory;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class SelectCategoryActivity extends ActivityBase implements
        AdapterView.OnItemClickListener {

    public static final String RESULT_CATEGORY_ID = "RESULT_CATEGORY_ID";
    public static final String RESULT_CATEGORY_NAME = "RESULT_CATEGORY_NAME";
    public static final String EXTRA_CATEGORY_ID = "EXTRA_CATEGORY_ID";
    public static final String EXTRA_CATEGORY_LIST = "EXTRA_CATRGORY_LIST";

    private TitleView mTitleBar;
    private ListView mListView;
    private SelectListViewAdapter mAdapter;

    private List<AskCategory> mDataList = new ArrayList<AskCategory>();
    private int m_Position = 0;
    /**
     * -1 marks "none selected"; since a result needs an id above 0, this value never matches a row
     * that could be returned.
     */
    private int m_Current_CategoryID = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_category);

        // Falls back to -1 when the caller sends no id, so no row starts checked unless some
        // category has id -1.
        m_Current_CategoryID = getIntent().getIntExtra(EXTRA_CATEGORY_ID, -1);

        // The list is not copied here; the adapter works on this same list object, and a null list
        // shows as an empty list because getCount returns 0 for null.
        mDataList = getIntent().getExtras().getParcelableArrayList(EXTRA_CATEGORY_LIST);

        // Must run before setTitle and setAdapter, because both use the views that bindView looks
        // up.
        bindView();

        setTitle();

        mAdapter = new SelectListViewAdapter(this, mDataList);
        mListView.setAdapter(mAdapter);
    }

    private void setTitle() {
        mTitleBar.setTitle(R.string.send_ask_activity_choose_category);
        mTitleBar.setLeftButtonAsFinish(this);
    }

    private void bindView() {
        mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
        mListView = (ListView) findViewById(R.id.mLV_DataList);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Kept in a field, but only read within this method.
        m_Position = position;

        if (mDataList != null && mDataList.size() > 0) {
            if(mDataList.size() >= m_Position) {
                m_Current_CategoryID = mDataList.get(m_Position).id;
                String categoryName = mDataList.get(m_Position).name;
                // Redraws so the check mark moves to the tapped row; this matters when the row is
                // rejected below and the screen stays open.
                mAdapter.notifyDataSetChanged();

                // Example: a tapped category with id 0 or an empty name changes the check mark but
                // sets no result and does not finish, so the user must tap another row.
                if(!TextUtils.isEmpty(categoryName) && m_Current_CategoryID > 0) {
                    Intent intent = new Intent();
                    intent.putExtra(RESULT_CATEGORY_ID, m_Current_CategoryID);
                    intent.putExtra(RESULT_CATEGORY_NAME, categoryName);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    /**
     * Cached on each row view via setTag, so recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder {
        public TextView mTv_CategoryName;
        public ImageView mIv_Checked;
        /**
         * Holds the text colors the layout had at inflate time, so a recycled row that was tinted
         * as selected can be put back to normal.
         */
        public ColorStateList mDefaultTextColors;

        public int mCategoryId;
    }

    class SelectListViewAdapter extends BaseAdapter {
        public List<AskCategory> mDataLists;
        private Context mContext;

        /**
         * Overwritten on every getView call, so it is only valid inside the call that set it.
         */
        private ViewHolder mViewHolder;

        public SelectListViewAdapter(Context context, List<AskCategory> list) {
            mContext = context;
            mDataLists = list;
        }

        public int getCount() {
            // A null list gives 0 rows, so the ListView never calls getView and never indexes into
            // it.
            if (mDataLists == null) {
                return 0;
            }
            return mDataLists.size();
        }

        public Object getItem(int position) {
            if (mDataLists == null) {
                return null;
            }
            return mDataLists.get(position);
        }

        public long getItemId(int arg0) {
            return arg0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.view_category_info_listitem, null);
                mViewHolder.mIv_Checked = (ImageView) convertView.findViewById(R.id.mIv_Checked);
                mViewHolder.mTv_CategoryName = (TextView) convertView.findViewById(R.id.mTv_CategoryName);
                // Read once, before any tint is applied, so this is the layout's own color and not
                // the selected tint.
                mViewHolder.mDefaultTextColors = mViewHolder.mTv_CategoryName.getTextColors();

                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            if (position < mDataLists.size()) {
                AskCategory item = mDataLists.get(position);

                if (item != null) {
                    mViewHolder.mTv_CategoryName.setText(item.name);
                    mViewHolder.mIv_Checked.setVisibility(View.INVISIBLE);

                    mViewHolder.mCategoryId = item.id;
                    // Example: with m_Current_CategoryID 7, only the row whose id is 7 shows the
                    // check icon in gray_blue. Every other row is reset, because a recycled view
                    // may still carry the previous row's styling.
                    if (item.id == m_Current_CategoryID) {
                        mViewHolder.mIv_Checked.setVisibility(View.VISIBLE);
                        mViewHolder.mTv_CategoryName.setTextColor(getResources().getColor(R.color.gray_blue));
                    } else {
                        mViewHolder.mIv_Checked.setVisibility(View.INVISIBLE);
                        mViewHolder.mTv_CategoryName.setTextColor(mViewHolder.mDefaultTextColors);
                    }
                }
            }

            return convertView;
        }
    }
}
