/*
 * Lists the groups passed in by the launching intent, marks the one currently selected, and on a
 * tap makes the tapped group the current selection. The choice goes into the shared runtime config
 * and, when a user config exists, is saved there as well. The list then redraws, a new-message
 * count request starts, a local broadcast announces the change, and the screen closes.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.adapter.CircleSelectGroupAdapter;
import com.ixrorex.shouxiner.async.NewMessageCountAsync;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class CircleSelectGroupActivity extends ActivityBase implements AdapterView.OnItemClickListener {
    /**
     * 选择的Group发生变化
     */
    public final static String ACTION_GROUP_CHANGE = "com.ixrorex.shouxiner.circle.group.change";

    /**
     * 选择的一般数据group
     */
    public final static String EXTRA_GROUP_DATA = "groups";

    private TitleView mTitle;
    private ListView mSelect_list;

    private List<Group> mGroups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_select_group);

        bindViews();
        // The extra holds the whole list under the same key that the change broadcast later uses
        // for a single Group. A missing extra leaves an empty list, so nothing can be tapped.
        mGroups = (List<Group>) getIntent().getSerializableExtra(EXTRA_GROUP_DATA);
        if (mGroups == null) {
            mGroups = new ArrayList<>();
        }

        // The adapter and onItemClick share mGroups, so a row position indexes the same group in
        // both. A last selected group must already exist, because its gid is read without a null
        // check.
        mSelectGroupAdapter = new CircleSelectGroupAdapter(mGroups,
                this,
                RuntimeConfig.getInstance().getLastSelectedGroup().gid);

        mSelect_list.setAdapter(mSelectGroupAdapter);
        mSelect_list.setOnItemClickListener(this);

    }

    private void bindViews() {
        mTitle = (TitleView) findViewById(R.id.title);
        mSelect_list = (ListView) findViewById(R.id.select_list);

        mTitle.setTitleTextColor(getResources().getColor(R.color.srs_text));
        mTitle.setLeftButtonTextColor(getResources().getColor(R.color.srs_text));
        mTitle.setTitle(getString(R.string.select_group_title));
        mTitle.setLeftButtonAsFinish(this);
    }

    /**
     * Created in onCreate and used in onItemClick to move the selection mark to the tapped group.
     */
    private CircleSelectGroupAdapter mSelectGroupAdapter;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Group group = mGroups.get(position);

        // The runtime config holds the new group before the broadcast below is sent. The per-user
        // saved id is written only when a current user config exists.
        RuntimeConfig.getInstance().setLastSelectedGroup(group);
        UserConfig config = UserConfig.getCurrentUserInstance();
        if (config != null) {
            config.setLastSelectedGroupId(group.gid);
            config.save();
        }

        mSelectGroupAdapter.setSelectGroupId(group.gid);
        mSelectGroupAdapter.notifyDataSetChanged();

        NewMessageCountAsync.instance().getAskNewMessageCountAsync();

        //数据变化,发送本地广播
        Intent intent = new Intent();
        // Receivers registered for ACTION_GROUP_CHANGE get the tapped Group under
        // EXTRA_GROUP_DATA.
        intent.setAction(ACTION_GROUP_CHANGE);
        intent.putExtra(EXTRA_GROUP_DATA, group);
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);

        finish();
    }
}
