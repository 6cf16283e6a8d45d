package com.ixrorex.shouxiner.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.ProjectVersion;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ChildInfoActivity;
import com.ixrorex.shouxiner.activity.MainActivity;
import com.ixrorex.shouxiner.activity.MyHomePageActivity;
import com.ixrorex.shouxiner.activity.SettingActivity;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.model.MeMenuGroup;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.view.UserInfoView;

import java.util.HashMap;
import java.util.List;

/**
 * “我”标签页 of MainActivity: the signed-in user's header (opens the own homepage), the menu
 * groups the server sends (/mapi/getMeMenuList, each item opens its uri), the children (parents
 * only) and the settings.
 */
public class MyFragment extends FragmentBase implements MainActivity.ActiveTabChanged {

    /**
     * Shared instance returned by newInstance, so MainActivity shows the same fragment again.
     * onDestroy clears it.
     */
    private static MyFragment mInstance;

    private int mNewMessageCount = 0;

    private UserInfoView mUserInfoView;
    private LinearLayout mMenuContainer;

    public static MyFragment newInstance(int newMessageCount) {
        if (mInstance == null) {
            mInstance = new MyFragment();
        }
        mInstance.mNewMessageCount = newMessageCount;
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(getResources().getColor(R.color.main_bg_color));

        TitleView titleView = new TitleView(mActivity);
        titleView.setTitle(R.string.common_text_me);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitUtil.dip2px(48)));

        ScrollView scrollView = new ScrollView(mActivity);
        LinearLayout body = new LinearLayout(mActivity);
        body.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(body);
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        mUserInfoView = new UserInfoView(mActivity);
        mUserInfoView.setBackgroundColor(Color.WHITE);
        mUserInfoView.setItemClickable(true);
        mUserInfoView.setOnItemClickListener(new UserInfoView.OnItemClickListener() {
            @Override
            public void onItemClick() {
                // MyHomePageActivity shows the signed-in user when no uid is passed.
                startActivity(new Intent(mActivity, MyHomePageActivity.class));
            }
        });
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerParams.topMargin = UnitUtil.dip2px(10);
        body.addView(mUserInfoView, headerParams);

        mMenuContainer = new LinearLayout(mActivity);
        mMenuContainer.setOrientation(LinearLayout.VERTICAL);
        body.addView(mMenuContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout fixedGroup = newGroup(body);
        if (ProjectVersion.isParent()) {
            LinearLayoutListItemView child = newItem(fixedGroup, getResourceString(R.string.child_info_activity_title));
            child.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
                @Override
                public void onLinearLayoutListItemClick(Object item) {
                    startActivity(new Intent(mActivity, ChildInfoActivity.class));
                }
            });
        }
        LinearLayoutListItemView setting = newItem(fixedGroup, getResourceString(R.string.setting_title));
        setting.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object item) {
                startActivity(new Intent(mActivity, SettingActivity.class));
            }
        });

        bindUser();
        getMenuList();
        return root;
    }

    private LinearLayout newGroup(LinearLayout parent) {
        LinearLayout group = new LinearLayout(mActivity);
        group.setOrientation(LinearLayout.VERTICAL);
        group.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = UnitUtil.dip2px(10);
        parent.addView(group, params);
        return group;
    }

    private LinearLayoutListItemView newItem(LinearLayout group, String text) {
        LinearLayoutListItemView item = new LinearLayoutListItemView(mActivity);
        // Rows after the first get a separator line above them.
        if (group.getChildCount() > 0) {
            item.setListItemTopLineWidthSize(90);
            item.setLineShowModel(LinearLayoutListItemView.LINE_SHOW_MODEL_TOP_LINE);
        }
        item.setLeftText(text);
        group.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return item;
    }

    private void bindUser() {
        LoginUser user = AppService.getInstance().getCurrentUser();
        if (user == null || mUserInfoView == null) {
            return;
        }
        mUserInfoView.setUserName(user.userName);
        mUserInfoView.setUserSignature(user.signature);
        ImageManager.displayImage(AttachHelper.getMmlogoUrl(user.icon), mUserInfoView.getHeadImageView(),
                R.drawable.default_avatar, R.drawable.default_avatar);
    }

    private void getMenuList() {
        AppService.getInstance().getMeMenuGroupListAsync(new IAsyncCallback<ApiDataResult<List<MeMenuGroup>>>() {
            @Override
            public void onComplete(ApiDataResult<List<MeMenuGroup>> result) {
                if (!isAdded() || mMenuContainer == null || result == null || result.resultCode != 0 || result.data == null) {
                    return;
                }
                showMenuList(result.data);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
            }
        });
    }

    private void showMenuList(List<MeMenuGroup> groups) {
        mMenuContainer.removeAllViews();
        for (MeMenuGroup menuGroup : groups) {
            if (menuGroup == null || menuGroup.list == null || menuGroup.list.isEmpty()) {
                continue;
            }
            LinearLayout group = newGroup(mMenuContainer);
            for (final MeMenuGroup.MenuItem menuItem : menuGroup.list) {
                LinearLayoutListItemView item = newItem(group, menuItem.name);
                // A row without an icon keeps its label at the left edge, like the fixed rows.
                if (!TextUtils.isEmpty(menuItem.iconUrl)) {
                    ImageManager.displayImage(menuItem.iconUrl, item.getLeftIconImageView(), 0, 0);
                }
                item.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
                    @Override
                    public void onLinearLayoutListItemClick(Object object) {
                        HashMap<String, Object> args = new HashMap<String, Object>();
                        args.put("title", menuItem.name);
                        SchemeParserManager.showScheme(mActivity, menuItem.uri, args);
                    }
                });
            }
        }
    }

    @Override
    public void onTabActive(android.app.Activity last) {
        // The name, head picture or menu may have changed while another tab was shown.
        bindUser();
        getMenuList();
    }

    @Override
    public void onTabUnactive(android.app.Activity next) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mInstance = null;
    }
}
