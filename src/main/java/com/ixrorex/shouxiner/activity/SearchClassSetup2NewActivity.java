/*
 * Lists the classes handed in as a parcelable list extra. When the user taps one, this screen
 * opens SearchClassSetup3Activity with that class's group id, unless the user already belongs to
 * that group. At creation, getGroupListId loads the user's group ids from UserDbService in the
 * background into mGroupIds. Until that callback arrives the list is empty, so no tap is blocked.
 * A success from the next screen is passed back to the caller and this screen closes; back reports
 * RESULT_CANCELED.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.model.FindClassResultNew;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class SearchClassSetup2NewActivity extends ActivityBase implements AdapterView.OnItemClickListener {

    /**
     * Request code for SearchClassSetup3Activity. onActivityResult checks for it again; it has the
     * same value as in the other search-class screens.
     */
    public final static int RESULT_CODE_SEARCH_CLASS_SETUP2 = 2000;
    public static final String EXTRA_CLASS_LIST = "EXTRA_CLASS_LIST";
    public static final String EXTRA_RESULT_MSG = "EXTRA_RESULT_MSG";

    private TitleView mTitleBar;
    private ListView mListView;
    private SelectListViewAdapter mAdapter;
    /**
     * onCreate replaces this with the list from the extras. The activity must be started with
     * extras, because getExtras() is dereferenced directly.
     */
    private List<FindClassResultNew> mDataList = new ArrayList<>();
    /**
     * Starts empty. The background load replaces the whole list rather than adding to it.
     */
    private List<Long> mGroupIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_select_category);
        mDataList = this.getIntent().getExtras().getParcelableArrayList(EXTRA_CLASS_LIST);

        // find view
        bindView();
        setTitle();
        // Only starts the load; mGroupIds is filled later on the callback, possibly after the list
        // is already on screen.
        getGroupListId();

        // The adapter holds the same list reference as mDataList, so taps and rows refer to the
        // same entries.
        mAdapter = new SelectListViewAdapter(SearchClassSetup2NewActivity.this, mDataList);
        mListView.setAdapter(mAdapter);

    }

    private void setTitle() {
        mTitleBar.setTitle(R.string.activity_search_class_setup2_confirm_class);
        mTitleBar.setLeftButtonAsFinish(this);
    }

    private void bindView() {
        this.mTitleBar = (TitleView) this.findViewById(R.id.mTitleBar);
        this.mListView = (ListView) this.findViewById(R.id.mLV_DataList);
        this.mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores a tap that follows the previous one too closely, so the next screen is not
        // opened twice.
        if (DeviceHelper.isFastDoubleClick()) {
            return;
        }
        // Nothing happens when the list is null or empty.
        if (mDataList != null && mDataList.size() > 0 && mDataList.size() >= position) {
            long gid = mDataList.get(position).groupid;
            // Each stored Long is unboxed for the == test, so groups are compared by value. On a
            // match the user is told and nothing opens.
            for (Long groupid : mGroupIds) {
                if (groupid == gid) {
                    Toast.makeText(this, getResources().getString(R.string.activity_search_class_setup1_toast_error_15), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Intent intent = new Intent(SearchClassSetup2NewActivity.this, SearchClassSetup3Activity.class);
            // The chosen group id is the only data the next screen receives.
            intent.putExtra(SearchClassSetup3Activity.EXTRA_GROUP_ID, gid);
            startActivityForResult(intent, RESULT_CODE_SEARCH_CLASS_SETUP2);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onBack();
    }

    private void onBack() {
        this.setResult(RESULT_CANCELED, null);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the next screen's success and its data back up the chain, and closes this screen.
        if (requestCode == RESULT_CODE_SEARCH_CLASS_SETUP2 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            this.finish();
        }
    }

    /**
     * 获得群组id列表，为判断群组成员时使用
     */
    private void getGroupListId() {
        // If there is no current user the load is skipped, and mGroupIds stays empty.
        UserDbService userDbService = UserDbService.getCurrentUserInstance();
        if (UserDbService.getCurrentUserInstance() != null) {
            userDbService.getGroupIdListAsync(new IAsyncCallback<List<Long>>() {
                @Override
                public void onComplete(List<Long> value) {
                    // A null result keeps whatever list was already there.
                    if (value == null) {
                        return;
                    }
                    mGroupIds = value;
                }

                @Override
                public void onError(ErrorInfo error) {
                }
            });
        }
    }

    /**
     * Cached in each row view's tag, so a recycled row skips findViewById.
     */
    public static class ViewHolder {
        public TextView mTv_ClassName;
    }

    class SelectListViewAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Points at the holder of the row currently being bound. It is only meaningful during a
         * single getView call.
         */
        private ViewHolder mViewHolder;
        public List<FindClassResultNew> mDataLists;

        public SelectListViewAdapter(Context context, List<FindClassResultNew> datas) {
            this.mContext = context;
            this.mDataLists = datas;
        }

        public int getCount() {
            // A null list counts as zero rows, so the ListView shows nothing.
            return (mDataLists == null ? 0 : mDataLists.size());
        }

        public Object getItem(int position) {
            return (mDataLists == null ? null : mDataLists.get(position));
        }

        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup arg2) {
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_class_info_listitem, null);
                mViewHolder.mTv_ClassName = (TextView) convertView.findViewById(R.id.mTv_ClassName);

                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // A null entry leaves the recycled row showing its earlier text.
            if (position < mDataLists.size()) {
                FindClassResultNew fcrn = mDataLists.get(position);
                if (fcrn != null) {
                    // Shown as school and class joined by " - ". For example, schoolName "A" and
                    // className "3" give "A - 3".
                    mViewHolder.mTv_ClassName.setText(fcrn.schoolName + " - " + fcrn.className);
                }
            }
            return convertView;
        }
    }
}
