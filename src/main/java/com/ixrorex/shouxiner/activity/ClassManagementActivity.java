/*
 * Shows the class management menu and opens a separate screen for each of its entries. bindView
 * finds the six entry views, setTitle sets the title bar, and setListener attaches a click handler
 * to each entry it found. The honor entry passes the last selected group's id and nickname to
 * ClassHonorFileActivity. The class data and ranking entries open fixed web pages through
 * SchemeParserManager with a title taken from string resources, and the remaining three open their
 * activities directly.
 */
package com.ixrorex.shouxiner.activity;

import android.os.Bundle;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.HashMap;

/**
 * 班级管理
 *
 */
public class ClassManagementActivity extends ActivityBase {
    private TitleView mTitleBar;

    /**
     * 班级文化
     */
    private LinearLayoutListItemView mLIV_ClassCulture;

    /**
     * 成员管理
     */
    private LinearLayoutListItemView mLIV_MemberManagement;

    /**
     * 班级资料
     */
    private LinearLayoutListItemView mLIV_ClassData;

    /**
     * 班级排名
     */
    private LinearLayoutListItemView mLIV_ClassSort;

    /**
     * 邀请成员
     */
    private LinearLayoutListItemView mLIV_InviteMember;

    /**
     * 荣誉档案
     */
    private LinearLayoutListItemView mLIV_Class_honor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before ActivityBase's onCreate runs, so that onCreate already has the
        // content view.
        setContentView(R.layout.activity_class_management);
        super.onCreate(savedInstanceState);

        bindView();
        setTitle();
        setListener();
    }

    private void bindView() {
        mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
        mLIV_ClassCulture = (LinearLayoutListItemView) findViewById(R.id.mLIV_ClassCulture);
        mLIV_MemberManagement = (LinearLayoutListItemView) findViewById(R.id.mLIV_MemberManagement);
        mLIV_ClassData = (LinearLayoutListItemView) findViewById(R.id.mLIV_ClassData);
        mLIV_ClassSort = (LinearLayoutListItemView) findViewById(R.id.mLIV_ClassSort);
        mLIV_InviteMember = (LinearLayoutListItemView) findViewById(R.id.mLIV_InviteMember);
        mLIV_Class_honor = (LinearLayoutListItemView) findViewById(R.id.mLIV_class_honor);
    }

    private void setTitle() {
        // Each view is null-checked, so a layout without one of these ids leaves that part unset
        // instead of crashing.
        if (mTitleBar != null) {
            mTitleBar.setTitle(R.string.activity_class_management_title);
            mTitleBar.setLeftButtonAsFinish(this);
        }
    }

    private void setListener() {
        //荣誉档案
        if (mLIV_Class_honor != null) {
            mLIV_Class_honor.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
                @Override
                public void onLinearLayoutListItemClick(Object o) {
                    // The group comes from the runtime config each time the item is tapped, so it
                    // reflects the group selected at that moment.
                    Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
                    HashMap<String, Object> hashMap = new HashMap<>();
                    // With no selected group the tap does nothing.
                    if (group != null) {
                        // The keys are the extras that ClassHonorFileActivity.getIntentData reads;
                        // it turns the nickname into its title.
                        hashMap.put(ClassHonorFileActivity.EXTRA_HONOR_GROUPID, group.gid);
                        hashMap.put(ClassHonorFileActivity.EXTRA_HONOR_GROUPNAME, group.nickName);
                        IntentUtil.newIntent(ClassManagementActivity.this, ClassHonorFileActivity.class, hashMap);
                    }
                }
            });
        }

        //班级文化
        if (mLIV_ClassCulture != null) {
           mLIV_ClassCulture.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
                @Override
                public void onLinearLayoutListItemClick(Object o) {
                    //班级文化界面
                    IntentUtil.newIntent(ClassManagementActivity.this, ClassCultureActivity.class);
                }
            });
        }

        //成员管理
        if (mLIV_MemberManagement != null){
            mLIV_MemberManagement.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
                @Override
                public void onLinearLayoutListItemClick(Object o) {
                    //成员管理界面
                    IntentUtil.newIntent(ClassManagementActivity.this,ClassMembersManagementActivity.class);
                }
            });
        }

        //班级资料
        if (mLIV_ClassData != null){
            mLIV_ClassData.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
                @Override
                public void onLinearLayoutListItemClick(Object o) {
                    //班级资料界面
                    HashMap<String,Object> params = new HashMap<>();
                    // The page title comes from the same string resource as the menu label, and
                    // the web page is opened by the scheme parser.
                    params.put("title", getResources().getString(R.string.activity_class_management_item_class_data));
                    SchemeParserManager.showScheme(ClassManagementActivity.this, "https://www.school-app.example/webview/webview_login/class/index/classdata",params);
                }
            });
        }

        //班级排名
        if (mLIV_ClassSort != null){
            mLIV_ClassSort.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
                @Override
                public void onLinearLayoutListItemClick(Object o) {
                    //班级排名界面
                    HashMap<String,Object> params = new HashMap<>();
                    // As with class data, the ranking page gets its title from the menu label's
                    // string resource.
                    params.put("title", getResources().getString(R.string.activity_class_management_item_class_sort));
                    SchemeParserManager.showScheme(ClassManagementActivity.this, "https://www.school-app.example/webview/webview_login/classrank/index/classrank/",params);
                }
            });
        }

        //邀请成员
        if (mLIV_InviteMember != null){
            mLIV_InviteMember.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
                @Override
                public void onLinearLayoutListItemClick(Object o) {
                    //邀请成员界面
                    IntentUtil.newIntent(ClassManagementActivity.this,InviteMemberActivity.class);
                }
            });
        }
    }

}
