package com.ixrorex.shouxiner.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.activity.ChatActivity;
import com.ixrorex.shouxiner.activity.MainActivity;
import com.ixrorex.shouxiner.activity.MessageActivity;
import com.ixrorex.shouxiner.activity.SendCircleActivity;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.biz.ChatGroupManager;
import com.ixrorex.shouxiner.helper.DrawerLayoutHelper;
import com.ixrorex.shouxiner.imnew.model.ChatGroup;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.model.SigninInfo;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.AttachLayout;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.NoviceTaskDialog;
import com.ixrorex.shouxiner.view.PagerSlidingTabStrip;
import com.ixrorex.shouxiner.view.TitleView;

import io.vov.vitamio.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Top fragment of the circle tab: a title bar with message and sign-in badges, plus a four-page
 * ViewPager of CirclePagerFragment. It listens on the local broadcast bus for group, tab and
 * sign-in events.
 */
public class NewCircleFragment extends FragmentBase {

    private ViewPager mCircleViewPager;
    private TextView mRedView;// main_circle的红色节点

    private PagerSlidingTabStrip mTabs;

    private List<CirclePagerFragment> fragments = new ArrayList<>();

    public static final String ACTION_TAB_CHANGE = "com.ixrorex.shouxiner.tabchange";

    private TextView mRedRightView;// 右上角的红色节点

    public static final String ACTION_GROUP_LIST_CHANGE = "com.ixrorex.shouxiner.fragment.CircleFragment.group_list_change";
    public static final String ACTION_GROUP_MODIFY_DATA = "com.ixrorex.shouxiner.fragment.CircleFragment.modify.data";
    public static final String ACTION_GROUP_LIST_CHANGE_ID = "com.ixrorex.shouxiner.fragment.CircleFragment.group_list_change_id";
    public static final String EXTRA_MODIFY_GROUP = "modifyGroup";

    private TitleView mTitle_view;

    private NewCircleFragmentReceiver mCircleReceiver;
    private int mNewMessageCount = 0;
    private Group mGroup;// 当前群组的信息
    private TextView mCircle_center_text;
    private IcomoonTextView mMsgTextView;
    private IcomoonTextView mSendCircleTextView;

    private IcomoonTextView mGroupTalkTextView;

    private MyPagerAdapter myPagerAdapter;

    private static NewCircleFragment circleFragment;

    private TextView mSignRedView;

    //班级成员身份标志
    public  static  final int MEMBER_TYPE_VISITOR=0;
    public static  final int MEMBER_TYPE_TEACHER=1;

    private boolean mIsSign = false;
    private boolean mHasNewCourse = false;
    /**
     * 声音播放监听
     */
    private MediaPlayerUtil.PlayReceiver playReceiver;

    /**
     * Hands back one shared instance for the whole process, created on first call. Later calls
     * only overwrite the pending message count, which bindViews applies when the view is next
     * built.
     */
    public static NewCircleFragment newInstance(int newMessageCount) {
        if(circleFragment == null) {
            circleFragment = new NewCircleFragment();
        }
        circleFragment.mNewMessageCount = newMessageCount;
        return circleFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        mGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
        if (mGroup != null) {
            Log.e("Sahara-NewCircleFragment-onCreateView", mGroup.gradeName+""+mGroup.gid);
        }
        bindViews(rootView);

        setOnCilckListenter();
        initList();
        // Needs bindViews first, since it writes into mCircle_center_text.
        setGroupData();
        // Registered after initList because the receiver moves mCircleViewPager, which must
        // already have its adapter.
        registerReceiver();
        if (getActivity() != null) {
            LoginUser user = AppService.getInstance().getCurrentUser();
            if (user != null && user.userTaskState == 1) {//新手任务默认弹出
                NoviceTaskDialog dialog = new NoviceTaskDialog(getActivity());
                dialog.setClickListenter(new NoviceTaskDialog.OnButtonClickListenter() {
                    @Override
                    public void confirm() {

                    }

                    @Override
                    public void cancel() {
                    }
                });
                dialog.show();
            }
        }
        // Runs after registerReceiver so that the sign-in result this request broadcasts reaches
        // this fragment's own receiver and sets the sign badge.
        getSigninInfoAsync();
        startReceiver();
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops playback whenever the fragment leaves the screen.
        stopPlayer();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Passes true to the drawer lock while this fragment is shown and false while it is
        // hidden.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            DrawerLayoutHelper drawerLayoutHelper = activity.getDrawerLayoutHelper();
            if (drawerLayoutHelper != null) {
                drawerLayoutHelper.setDrawerLockMode(!hidden);
            }
        }
    }

    private void bindViews(View rootView) {
        mCircleViewPager = (ViewPager) rootView.findViewById(R.id.circle_viewpager);
        mRedView = (TextView) rootView.findViewById(R.id.red_view);
        mRedRightView = (TextView) rootView.findViewById(R.id.red_right_view);
        mSignRedView = (TextView) rootView.findViewById(R.id.red_sign_view);
        mTabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        mTitle_view = (TitleView) rootView.findViewById(R.id.title_view);
        mCircle_center_text = (TextView) rootView.findViewById(R.id.circle_center_text);
        mMsgTextView=(IcomoonTextView)rootView.findViewById(R.id.titleview_right1_text);
        mSendCircleTextView=(IcomoonTextView)rootView.findViewById(R.id.titleview_right2_text);
        mGroupTalkTextView = (IcomoonTextView) rootView.findViewById(R.id.group_talk_btn);
        mTitle_view.setLeftButtonText("\ue615");
        mTitle_view.setLeftButtonTextColor(getResources().getColor(R.color.srs_text));
        mTitle_view.showBottomLine(false);
        mTitle_view.setRootLayoutBackGround(getResources().getColor(R.color.white1));
        updateNewMessageCount(mNewMessageCount);
        // The group chat button starts hidden. Its click handler stays wired in
        // setOnCilckListenter.
        mGroupTalkTextView.setVisibility(View.GONE);
    }

    private void setOnCilckListenter() {
        mTitle_view.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openLeftLayout();
            }
        });
        mMsgTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                startActivity(intent);
            }
        });
        mSendCircleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendCircleActivity.start(getActivity());
            }
        });
        mGroupTalkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Group group = RuntimeConfig.getInstance().getLastSelectedGroup();

                if (group != null) {
                    final long defaultChatGroup = group.defaultChatGroup;

                    // A defaultChatGroup of 0 means the group has no chat to open. isAdded()
                    // avoids starting the lookup once the fragment has left its activity.
                    if (defaultChatGroup != 0 && isAdded()) {
                        ChatGroupManager.safeGetChatGroupByGidAsync(defaultChatGroup, new AsyncCallbackWrapper<ChatGroup>() {
                            @Override
                            public void onComplete(ChatGroup chatGroup) {
                                if (chatGroup != null) {
                                    Intent intent = new Intent(App.getAppContext(), ChatActivity.class);
                                    // Chat extras are passed as strings, so the numeric gid is
                                    // converted first.
                                    intent.putExtra("chatid", chatGroup.gid + "");
                                    intent.putExtra("chat_title", chatGroup.name);
                                    intent.putExtra("chat_type", "2");
                                    getActivity().startActivity(intent);
                                }
                            }
                        });
                    }
                }
            }
        });

        mCircleViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Points the title view at the list of the page now showing.
                mTitle_view.setListView(fragments.get(position).getListView());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initList() {
        mTabs.setShouldExpand(true);
        mTabs.setAllCaps(false);
        mTabs.setDividerColorResource(android.R.color.transparent);

        mTabs.setDividerPadding(0);
        mTabs.setUnderlineHeight(0);
        mTabs.setIndicatorHeight(6);
        mTabs.setIndicatorRightAndLeftPadding(UnitUtil.dip2px(26));
        mTabs.setIndicatorColorResource(R.color.orange1);
        mTabs.setTextColorResource(R.color.srs_text);
        mTabs.setTabTextSelectColor(getResources().getColor(R.color.orange1));

        // The order here must match TITLES. getItem and onPageSelected both index this list by
        // page position.
        fragments.add(CirclePagerFragment.newInstance(0));
        fragments.add(CirclePagerFragment.newInstance(1));
        fragments.add(CirclePagerFragment.newInstance(2));
        fragments.add(CirclePagerFragment.newInstance(12));

        myPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        // A limit equal to the title count (4) keeps every page created at once, so switching tabs
        // never rebuilds a page.
        mCircleViewPager.setOffscreenPageLimit(myPagerAdapter.TITLES.length);
        mCircleViewPager.setAdapter(myPagerAdapter);
        mTabs.setViewPager(mCircleViewPager);
        mCircleViewPager.setCurrentItem(0);
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Built from getResources(), so the adapter can only be created while the fragment is
         * attached.
         */
        public final String[] TITLES = { getResources().getString(R.string.activity_ask_catetory_all),
                getResources().getString(R.string.circle_state_hw),
                getResources().getString(R.string.circle_state_inform) , getResources().getString(R.string.circle_state_sign)};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Left empty so pages are never detached when they leave the offscreen window. Each
         * CirclePagerFragment keeps its view and list for the fragment's lifetime.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }

    private void getSigninInfoAsync() {
        AppService.getInstance().getSigninInfoAsync(new AsyncCallbackWrapper<ApiDataResult<SigninInfo>>(){

            @Override
            public void onComplete(ApiDataResult<SigninInfo> result) {
                // Broadcasts only on a non-null result with data and resultCode 0. Any failure
                // leaves the sign badge as it was.
                if (result != null && result.data != null) {
                    if (result.resultCode == 0) {
                        Intent intent = new Intent();
                        intent.setAction("com.ixrorex.shouxiner.sign.already");
                        intent.putExtra("com.ixrorex.shouxiner.sign.already.data",result.data.todaySignined);
                        intent.putExtra("com.ixrorex.shouxiner.sign.already.day",result.data.monthContSigninCount);
                        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
                    }
                }
            }
        });
    }

    private void setGroupData() {
        if (mGroup != null) {
            // 班级信息
            mCircle_center_text.setText(mGroup.nickName);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with startReceiver in onCreateView.
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(playReceiver);
        // Pairs with registerReceiver in onCreateView.
        unregisterReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void registerReceiver() {
        mCircleReceiver = new NewCircleFragmentReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixrorex.shouxiner.circle.group.change");
        intentFilter.addAction(ACTION_GROUP_LIST_CHANGE);
        intentFilter.addAction("com.ixrorex.shouxiner.activity.ChildInfoActivity.RemoveClass");
        intentFilter.addAction(ACTION_GROUP_MODIFY_DATA);
        intentFilter.addAction("com.ixrorex.shouxiner.bbcourse.action");
        intentFilter.addAction(ACTION_TAB_CHANGE);
        intentFilter.addAction("com.ixrorex.shouxiner.sign.already");
        intentFilter.addAction("com.ixrorex.shouxiner.sign.create");
        intentFilter.addAction("com.ixrorex.shouxiner.action.ACTION_MSG_CREATE_TOPIC");

        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(mCircleReceiver, intentFilter);
    }

    public void unregisterReceiver() {
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mCircleReceiver);
    }

    class NewCircleFragmentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (ACTION_GROUP_LIST_CHANGE.equals(action)) {

                AppService.getInstance().getGroupListAsync(new AsyncCallbackWrapper<ApiDataResult<List<Group>>>() {
                    @Override
                    public void onComplete(ApiDataResult<List<Group>> resp) {
                        // The current group is replaced only when the server returns exactly one
                        // group. Empty or multi-group lists keep the old one.
                        if (resp != null && resp.data != null && resp.data.size() == 1) {
                            mGroup = resp.data.get(0);
                            Log.e("Sahara-2-NewCircleFragment : ", mGroup.gradeName+""+mGroup.gid);
                            setGroupData();
                        }
                    }
                });

            } else if ("com.ixrorex.shouxiner.activity.ChildInfoActivity.RemoveClass".equals(action)) {

            } else if (ACTION_GROUP_MODIFY_DATA.equals(action)) {

                Group modifyGroup = (Group) intent.getSerializableExtra(EXTRA_MODIFY_GROUP);

                if (modifyGroup != null) {
                    // Only a change to the group already shown is applied. Edits to other groups
                    // are ignored.
                    if (mGroup != null && modifyGroup.gid == mGroup.gid) {
                        mGroup = modifyGroup;
                        Log.e("Sahara-3-NewCircleFragment : ", mGroup.gradeName+""+mGroup.gid);
                        setGroupData();
                    }
                }
            } else if ("com.ixrorex.shouxiner.circle.group.change".equals(action)) {
                mGroup = (Group) intent.getSerializableExtra("groups");
                if (mGroup != null) {
                    Log.e("Sahara-4-NewCircleFragment : ", mGroup.gradeName+""+mGroup.gid);
                    setGroupData();
                }
            } else if (ACTION_TAB_CHANGE.equals(action)) {
                // The extra key is the action string itself. A value of 0, also the default when
                // the extra is missing, leaves the current page unchanged.
                int tabItem = intent.getIntExtra(ACTION_TAB_CHANGE, 0);
                if (tabItem != 0) {
                    mCircleViewPager.setCurrentItem(tabItem);
                }
            } else if("com.ixrorex.shouxiner.bbcourse.action".equals(action)) {
                int count = intent.getIntExtra("com.ixrorex.shouxiner.bbcourse.count", 0);


                // mHasNewCourse and mIsSign are shared with the sign-in branch. The red dot is
                // hidden only when there is no new course and today is already signed. Which badge
                // state wins depends on the order the two broadcasts arrive.
                if (count > 0) {
                    mHasNewCourse = true;
                    if(mRedView != null) {
                        mRedView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mHasNewCourse = false;
                    if(mRedView != null && mIsSign) {
                        mRedView.setVisibility(View.GONE);
                    }
                }
            } else if("com.ixrorex.shouxiner.sign.already".equals(action)){


                boolean hassign = intent.getBooleanExtra("com.ixrorex.shouxiner.sign.already.data", false);
                mIsSign = hassign;
                // The sign badge stays visible while a new course is pending, even after signing
                // in.
                if(hassign && !mHasNewCourse){
                    mSignRedView.setVisibility(View.GONE);
                } else {
                    mSignRedView.setVisibility(View.VISIBLE);
                }
            } else if("com.ixrorex.shouxiner.sign.create".equals(action)) {
                // Index 3 is the fourth tab, whose title is circle_state_sign.
                mCircleViewPager.setCurrentItem(3);
            }

            // Kept outside the else-if chain, but no action above matches it, so it runs on its
            // own and returns to the first tab.
            if("com.ixrorex.shouxiner.action.ACTION_MSG_CREATE_TOPIC".equals(action)){
                mCircleViewPager.setCurrentItem(0);
            }
        }
    }

    /**
     * 0 hides the badge. Any other value shows it: above 99 it reads "99+" at size 9, so 150 shows
     * "99+", and otherwise the exact count at size 12. The null check covers calls made before the
     * view exists.
     */
    @Override
    public void updateNewMessageCount(int newMessageCount) {
        mNewMessageCount = newMessageCount;

        if (null != mRedRightView) {
            if (mNewMessageCount != 0) {
                mRedRightView.setVisibility(View.VISIBLE);
                if (mNewMessageCount > 99) {
                    mRedRightView.setTextSize(9);
                    mRedRightView.setText("99+");
                } else {
                    mRedRightView.setTextSize(12);
                    mRedRightView.setText("" + mNewMessageCount);
                }
            } else {
                mRedRightView.setVisibility(View.GONE);
            }
        }
    }

    private void startReceiver() {
        playReceiver = new MediaPlayerUtil.PlayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(playReceiver, filter);
    }

    /**
     * 停止当前播放的任务
     */
    private void stopPlayer() {
        // Sends the same action startReceiver registered playReceiver for, with no extras.
        Intent intent = new Intent();
        intent.setAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
        AttachLayout.onFinish();
    }

    @Override
    public @LayoutRes
    int getLayoutResId() {
        return R.layout.fragment_new_circle;
    }
}
