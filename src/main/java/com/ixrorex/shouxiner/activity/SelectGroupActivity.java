/*
 * Lets the user pick one of their groups and returns its id and name; groups whose memberType is 0
 * are refused with a toast. onCreate reads the preselected group name and starts an async load
 * from the current user's local database. That callback falls back to a server request when it
 * errors or returns nothing. Both loaders append groups to mDataList, record the id and member
 * type of the group whose nickName equals the incoming name, and install a new adapter. The
 * adapter checks the row whose gid equals m_Current_GroupID. A tap copies the row's fields into
 * the current-group fields and calls returnGroup, which decides whether the screen finishes.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupActivity extends ActivityBase implements
        AdapterView.OnItemClickListener {

    public static final String RESULT_GROUP_ID = "RESULT_GROUP_ID";
    public static final String RESULT_GROUP_NAME = "RESULT_GROUP_NAME";
    public static final String EXTRA_GROUP_NAME = "EXTRA_GROUP_NAME";

    private TitleView mTitleBar;
    private ListView mListView;
    private SelectListViewAdapter mAdapter;


    private List<Group> mDataList = new ArrayList<Group>();
    private int m_Position = 0;
    /**
     * Stays 0 until a loaded group's nickName matches the incoming name or a row is tapped; the
     * adapter checks rows by comparing gid to this value.
     */
    private long m_Current_GroupID = 0;
    private String m_Current_GroupName = "";
    /**
     * 0 means sharing to this group is refused. This value is only acted on after a tap, and the
     * tap overwrites it.
     */
    private int m_Current_GroupMemberType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_group);

        // Used only for equality against each loaded group's nickName, to find the preselected
        // group.
        m_Current_GroupName = getIntent().getStringExtra(EXTRA_GROUP_NAME);

        // Starts the async local load; the list and adapter are filled from its callback, not from
        // this call.
        getGropListFromDataBase();

        bindViews();
        showViews();

        setTitle();
        setListenter();
    }

    private void setTitle() {
        mTitleBar.setTitle(R.string.select_group_activity_title);
        mTitleBar.setLeftButtonAsFinish(this);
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
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        m_Position = position;

        if (mDataList != null && mDataList.size() > 0) {
            if (mDataList.size() >= m_Position) {
                m_Current_GroupID = mDataList.get(m_Position).gid;
                m_Current_GroupName = mDataList.get(m_Position).nickName;
                // All three fields come from the same tapped row, so returnGroup sees a consistent
                // id, name and permission.
                m_Current_GroupMemberType = mDataList.get(m_Position).memberType;

                returnGroup();
            }
        }
    }

    private void returnGroup() {
        // The permission is checked first, so a memberType 0 group is refused even with a valid
        // name. A permitted group with an empty nickName does nothing, and the screen stays open.
        if (m_Current_GroupMemberType == 0) {
            Toast.makeText(this, getString(R.string.send_behavior_activity_no_permission_share),
                    Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(m_Current_GroupName)) {
            Intent intent = new Intent();
            // The id is put as a long, so callers must read it with a long getter to get the value
            // back.
            intent.putExtra(RESULT_GROUP_ID, m_Current_GroupID);
            intent.putExtra(RESULT_GROUP_NAME, m_Current_GroupName);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private void getGropListFromNewWork() {
        AppService.getInstance().getGroupListAsync(new IAsyncCallback<ApiDataResult<List<Group>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Group>> results) {
                // Only resultCode 0 is treated as success. Any other code leaves the list empty
                // with no message; an error shows a toast.
                if (results.resultCode == 0) {
                    // Same per-item steps as the database path; both paths append to the one
                    // mDataList.
                    for (int i = 0; i < results.data.size(); i++) {
                        Group item = results.data.get(i);
                        item.nickName = item.nickName;
                        item.fullName = item.fullName;
                        item.school = item.school;
                        item.gid = item.gid;
                        item.memberType = item.memberType;

                        // No break, so if several groups share the incoming name the last one's id
                        // and member type are kept.
                        if (m_Current_GroupName.equals(item.nickName)) {
                            m_Current_GroupID = item.gid;
                            m_Current_GroupMemberType = item.memberType;
                        }

                        mDataList.add(item);
                    }

                    // A new adapter is installed instead of notifying the old one, so the ListView
                    // rebinds to mDataList with the preselected id now set.
                    mAdapter = new SelectListViewAdapter(SelectGroupActivity.this, mDataList);
                    mListView.setAdapter(mAdapter);
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                Toast.makeText(SelectGroupActivity.this, getString(R.string.network_error),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getGropListFromDataBase() {
        UserDbService.getCurrentUserInstance().getGroupListAsync(new IAsyncCallback<List<Group>>() {

            @Override
            public void onComplete(List<Group> result) {
                // A null or empty local result is handled the same way as an error below, by
                // asking the server.
                if (result != null && result.size() != 0) {
                    for (int i = 0; i < result.size(); i++) {
                        Group item = result.get(i);
                        item.nickName = item.nickName;
                        item.fullName = item.fullName;
                        item.school = item.school;
                        item.gid = item.gid;
                        item.memberType = item.memberType;

                        if (m_Current_GroupName.equals(item.nickName)) {
                            m_Current_GroupID = item.gid;
                            m_Current_GroupMemberType = item.memberType;
                        }

                        mDataList.add(item);
                    }

                    // Setting the adapter only after the loop means the first draw already knows
                    // m_Current_GroupID from the name match.
                    mAdapter = new SelectListViewAdapter(SelectGroupActivity.this, mDataList);
                    mListView.setAdapter(mAdapter);
                } else {
                    // nothing cached locally, fall back to the server
                    getGropListFromNewWork();
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                // A database error also falls back to the server, so the list can still fill when
                // the local read fails.
                getGropListFromNewWork();
            }
        });
    }

    /**
     * Cached on each row via setTag so recycled rows reuse their looked-up views.
     */
    public static class ViewHolder {
        public TextView tvAliasName;
        public TextView tvFullName;
        public ImageView ivChecked;

        public long groupId;
    }

    class SelectListViewAdapter extends BaseAdapter {
        public List<Group> mDataLists;
        private Context mContext;

        /**
         * Replaced on each getView call; only meaningful within that call.
         */
        private ViewHolder mViewHolder;

        public SelectListViewAdapter(Context context, List<Group> list) {
            mContext = context;
            mDataLists = list;
        }

        @Override
        public int getCount() {
            // No null check is needed here, since mDataList starts as an empty list and the
            // loaders only append to it.
            return mDataLists.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataLists.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.view_group_info_listitem, null);
                mViewHolder.ivChecked = (ImageView) convertView.findViewById(R.id.mIv_Checked);
                mViewHolder.tvAliasName = (TextView) convertView.findViewById(R.id.mTv_AliasName);
                mViewHolder.tvFullName = (TextView) convertView.findViewById(R.id.mTv_FullName);

                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            if (position < mDataLists.size()) {
                Group item = mDataLists.get(position);

                if (item != null) {
                    mViewHolder.tvAliasName.setText(item.nickName);
                    mViewHolder.tvFullName.setText(item.fullName);
                    mViewHolder.ivChecked.setVisibility(View.INVISIBLE);

                    mViewHolder.groupId = item.gid;
                    // Example: after the user's incoming name matches a group with gid 42, only
                    // that row shows the check. Other rows are set invisible explicitly because
                    // recycled views may carry an old mark.
                    if (item.gid == m_Current_GroupID) {
                        mViewHolder.ivChecked.setVisibility(View.VISIBLE);
                    } else {
                        mViewHolder.ivChecked.setVisibility(View.INVISIBLE);
                    }
                }
            }

            return convertView;
        }
    }

    private void setListenter() {

    }

}
