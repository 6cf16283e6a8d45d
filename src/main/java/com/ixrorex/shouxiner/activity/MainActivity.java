/*
 * MainActivity is the main screen: it shows one tab page at a time in a fragment container and
 * switches pages from a RadioGroup of four tab buttons. Each page fragment is created once, cached
 * in fragmentMap under its class name, and then hidden or shown again rather than replaced. Local
 * broadcast receivers update the tab badges and the shared new-message count, finish the screen on
 * logout, and refetch the group list when it changes. At startup an async group fetch decides
 * whether the circle tab shows the circle page or the registration slideshow. The tab to open
 * first comes from the intent or saved state and is applied once by gotoFirstPage. Deep links are
 * opened in onResume.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.AppConfig;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.TabbarService;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.async.NewMessageCountAsync;
import com.ixrorex.shouxiner.biz.StateManager;
import com.ixrorex.shouxiner.db.DataSyncService;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.fragment.ClassFragment;
import com.ixrorex.shouxiner.fragment.EventFragment;
import com.ixrorex.shouxiner.fragment.FragmentBase;
import com.ixrorex.shouxiner.fragment.MyFragment;
import com.ixrorex.shouxiner.fragment.NewCircleFragment;
import com.ixrorex.shouxiner.fragment.OpenRegisterSlideShowFragment;
import com.ixrorex.shouxiner.fragment.message.MessageListFragment;
import com.ixrorex.shouxiner.hardware.LocationManager;
import com.ixrorex.shouxiner.helper.ADHelper;
import com.ixrorex.shouxiner.helper.DrawerLayoutHelper;
import com.ixrorex.shouxiner.helper.QiYuCloudServerHelper;
import com.ixrorex.shouxiner.im.NotificationManager;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.module.ask.fragment.AskIndexFragment;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.service.NettyPushService;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.FontCustomHelper;
import com.ixrorex.shouxiner.util.HandleBackUtil;
import com.ixrorex.shouxiner.util.LocationUtil;
import com.ixrorex.shouxiner.util.NotificationUtil;
import com.ixrorex.shouxiner.util.WiFiDownloadUtil;
import com.ixrorex.shouxiner.view.IcomoonRadioButton;
import com.ixrorex.shouxiner.view.PermissionDialog;

import io.vov.vitamio.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 主界面
 */
public class MainActivity extends FragmentActivityBase implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private static final String TAG = "MainActivity";

    /**
     * Intent extra holding the tab index to open first. getIntentInfo reads it and gotoFirstPage
     * applies it.
     */
    public static final String ARG_FIRSTPAGE = "firstPage";

    /**
     * Request code used when opening the system location settings; onActivityResult matches it and
     * tries to locate again.
     */
    public static final int REQUEST_SET_LOCATION = 1234;
    /**
     * Tab indices used by changeCurrentTab and saved as mCurrentTab. Index 0 selects the circle
     * button and index 1 selects the class button.
     */
    public static final int TAB_INDEX_CLASS = 0;
    public static final int TAB_INDEX_XUETANG = 1;
    public static final int TAB_INDEX_ASK = 2;
    public static final int TAB_INDEX_ME = 3;

    /**
     * showFragment calls onTabUnactive when a fragment that implements this is hidden, and
     * onTabActive when an already added instance is shown again. A fragment's first add gets no
     * onTabActive call.
     */
    public interface ActiveTabChanged {
        public void onTabActive(Activity act);
        public void onTabUnactive(Activity act);
    }

    /**
     * Handles tab badge updates registered through TabbarService. Item type 1 carries the message
     * count, type 2 drives the event badge, type 3 drives the Me badge, and any other type is
     * ignored.
     */
    static class TabbarServiceReceiver extends BroadcastReceiver {
        MainActivity mMain;

        public TabbarServiceReceiver(MainActivity main) {
            mMain = main;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults: a missing type counts as 1, a missing count as 0, and a missing reset flag
            // as true.
            int itemType = intent.getIntExtra("tab_item_type", 1);
            int itemCount = intent.getIntExtra("tab_item_new_count", 0);
            boolean needReset = intent.getBooleanExtra("tab_item_need_reset", true);

            // just to improve the user experience before goto the real fragment
            TextView tabView = null;
            if (itemType == 1) {
                // The message count has no badge view here. It goes into the shared static count
                // and is pushed to every cached fragment below.
                mNewMessageCount = itemCount;
            } else if (itemType == 2) {
                tabView = mMain.mTabEventNews;
            } else if (itemType == 3) {
                tabView = mMain.mTabMeNesws;
            } else {
                return;
            }

            // 通知各个fragment消息数改变
            if (itemType == 1) {
                for (FragmentBase fb : mMain.fragmentMap.values()) {
                    fb.updateNewMessageCount(itemCount);
                }
            }

            // With needReset the incoming count alone decides visibility. Otherwise it is added to
            // the stored Me-tab count: stored 2 plus 3 gives 5 and shows the badge, while stored 2
            // plus -2 gives 0 and hides it. Only type 3 writes the result back to RuntimeConfig.
            if (tabView != null) {
                if (needReset) {
                    tabView.setVisibility((itemCount > 0) ? View.VISIBLE : View.GONE);
                    if (itemType == 3) {
                        RuntimeConfig.getInstance().setTabMeNewCount(itemCount);
                    }
                } else {
                    int count = RuntimeConfig.getInstance().getTabMeNewCount() + itemCount;
                    tabView.setVisibility((count > 0) ? View.VISIBLE : View.GONE);
                    if (itemType == 3) {
                        RuntimeConfig.getInstance().setTabMeNewCount(count);
                    }
                }
                // The badge is shown as an empty marker; the count only decides whether it is
                // visible.
                tabView.setText("");
            }
        }

    }

    /**
     * Each broadcast it receives counts as one new message.
     */
    class NewMessageServiceReceiver extends BroadcastReceiver {

        MainActivity mMain;

        public NewMessageServiceReceiver(MainActivity main) {
            mMain = main;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            mNewMessageCount = mNewMessageCount + 1;
            // Clamp: if the count was Integer.MAX_VALUE, adding 1 wraps it to a negative value,
            // which is reset to 0 here.
            if (mNewMessageCount < 0) mNewMessageCount = 0;
            // Reports the total as item type 1, the type that TabbarServiceReceiver treats as the
            // message count.
            TabbarService.setTabItemNewCount(1, mNewMessageCount);
        }
    }

    /**
     * Finishes this activity on the logout action. The filter set up in registerReceiver admits
     * only that action, and the check repeats it.
     */
    class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.ixrorex.shouxiner.logout.action".equals(intent.getAction())) {
                finish();
            }
        }
    }

    /**
     * Refetches the group list when it is told the list has changed. A non-empty result clears
     * mShouldShowOpenRegister, so the circle tab stops falling back to the slideshow. If the
     * drawer held no groups, it stores the new ones, shows the circle page and runs a full sync.
     * If the drawer already held groups, only a one-group result replaces them. An empty or failed
     * result changes nothing.
     */
    class GroupListChangeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            AppService.getInstance().getGroupListAsync(new IAsyncCallback<ApiDataResult<List<Group>>>() {
                @Override
                public void onComplete(ApiDataResult<List<Group>> result) {
                    if ((result != null) && (result.data != null) && !result.data.isEmpty()) {
                        mShouldShowOpenRegister = false;
                        if (drawerLayoutHelper.getGroups().size() == 0) {
                            drawerLayoutHelper.setGroups(result.data);
                            // When the circle button is already checked, setChecked(true) would
                            // not fire onCheckedChanged, so the page is shown directly. Otherwise
                            // checking the button triggers it.
                            if (mTabCirclr.isChecked()){
                                showCircleFragment();
                            }else{
                                mTabCirclr.setChecked(true);
                            }
                            DataSyncService.syncForFull(result.data, result.data, true, UserDbService.getCurrentUserInstance(), -1);
                        }else if (result.data.size() == 1){
                            if (drawerLayoutHelper.getGroups().size() == 0){
                                return;
                            }
                            drawerLayoutHelper.setGroups(result.data);
                            if (mTabCirclr.isChecked()){
                                showCircleFragment();
                            }else{
                                mTabCirclr.setChecked(true);
                            }
                            DataSyncService.syncForFull(result.data, result.data, true, UserDbService.getCurrentUserInstance(), -1);
                        }
                    }
                }

                @Override
                public void onError(ErrorInfo error) {

                }
            });
        }
    }

    /**
     * Fragment cache keyed by class name. showFragment adds each tag once and reuses the cached
     * instance afterwards. TabbarServiceReceiver walks it to push message counts, and onDestroy
     * clears it.
     */
    public HashMap<String, FragmentBase> fragmentMap = new HashMap<String, FragmentBase>();
    static private final String SAVE_STATE_GROUPS = "groups";
    static private final String SAVE_STATE_CURTAB = "tabIndex";

    /**
     * The visible fragment and the one before it. Whether they differ decides whether a page
     * statistic is reported.
     */
    private FragmentBase mCurrent;
    private FragmentBase mPrevious;
    private FrameLayout mFragment_container;
    private RadioGroup mTabGroup;//上部导航条
    public IcomoonRadioButton mTabCirclr;//上部导航条中的圈子导航元素
    private IcomoonRadioButton mTabClass;//上部导航条中的课程导航元素
    private IcomoonRadioButton mTabAsk;
    private IcomoonRadioButton mTabMe;

    private TextView mTabEventNews;
    private TextView mTabMeNesws;
    private DrawerLayoutHelper drawerLayoutHelper;//以下是左侧导航栏成员
    /**
     * Set when a group fetch returns nothing, which makes the circle tab show the registration
     * slideshow. Cleared when a fetch returns groups.
     */
    private boolean mShouldShowOpenRegister = false;
    /**
     * Static, so the static TabbarServiceReceiver and getmNewMessageCount can reach it. Each newly
     * created tab fragment receives it.
     */
    static private int mNewMessageCount = 0;
    NewMessageServiceReceiver mMessageServiceReceiver;
    LogoutReceiver mLogoutReceiver;
    GroupListChangeReceiver mGroupListChangeReceiver;
    /**
     * Time of the last back press that showed the exit toast; onBackPressed compares the next
     * press against it.
     */
    private long mExitTime= 0L;//全局用于记录按下退出键点击时间
    private TextView mClassPrompt;
    private TextView mStorePrompt;
    private int mPageIndex=0;
    private int mGuidePageIndex = 0;
    private int tag = 0;
    /**
     * True from onCreate until the first onResume ends, so the first resume does not report a page
     * that showFragment has already reported.
     */
    private boolean mIsLaunch = true;
    /**
     * Tab index still to be opened; -1 means none is pending. It is set from the intent or saved
     * state and consumed by gotoFirstPage.
     */
    private int mFirstPageIndex = TAB_INDEX_CLASS; //第一页的选中，默认是圈子
    /**
     * Last selected tab index. onSaveInstanceState stores it so a recreated activity reopens that
     * tab.
     */
    private int mCurrentTab = TAB_INDEX_CLASS;

    /**
     * Views are bound before listeners are attached, and the intent is read before any tab is
     * chosen. hasGroup starts the async group fetch. The drawer helper is created next with an
     * empty list; on recreation it is refilled with the saved groups, and the saved tab becomes
     * the pending first page. No tab is selected here; gotoFirstPage does that once the window is
     * attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("Sahara-MainActivity","onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mIsLaunch = true;
        FontCustomHelper.getInstance().init(this.getApplicationContext());
        NewMessageCountAsync.instance().getNewAskCount();
        //检查是否要重置新手功能引导的标志位
        if (AppConfig.getInstance().setFeatureGuideFlag(-1)) {
            AppConfig.getInstance().save();
        }

        bindViews();
        setListenter();
        getIntentInfo(getIntent());
        registerReceiver();

        hasGroup();
        drawerLayoutHelper = new DrawerLayoutHelper(this,new ArrayList<Group>());
        drawerLayoutHelper.initLeftDrawerLayoutData();
        if (savedInstanceState != null){
            drawerLayoutHelper.setGroups((ArrayList<Group>) savedInstanceState.getSerializable(SAVE_STATE_GROUPS));
            mFirstPageIndex = savedInstanceState.getInt(SAVE_STATE_CURTAB, mFirstPageIndex);
        }

        //启动 netty推送服务
        NettyPushService.start(this);
        // Marks the main screen as initialised once; later creations leave the flag set.
        if(!RuntimeConfig.getInstance().getMainInited()){
            RuntimeConfig.getInstance().setMainInited(true);
        }

        MessageListFragment.updateMessageNewCount();
        // Locates right away when location is available; otherwise it may ask the user to turn
        // location on.
        showLoactionDialog();

        if(StateManager.isLogin()) {
            //ysf 用户登录后才需要刷新用户或头像
            QiYuCloudServerHelper.setUserIcon(true);
            QiYuCloudServerHelper.setUserInfo(true);
        }

        //wifi情况下的下载
        WiFiDownloadUtil.getInstance(this).autoWiFiDownload();
        ADHelper.instance().showLoginAfterAd(MainActivity.this,null);
    }

    /**
     * The groups are copied into a new ArrayList so a Serializable list is stored whatever
     * getGroups returns. onCreate casts it back to ArrayList<Group>.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SAVE_STATE_GROUPS, new ArrayList<Group>(drawerLayoutHelper.getGroups()));
        outState.putInt(SAVE_STATE_CURTAB, mCurrentTab);
    }

    /**
     * The new intent may carry a new first-page index, which gotoFirstPage applies at once because
     * the window is already attached. getIntent() is not replaced here, so browserOpenAppFunction
     * keeps reading the stored intent. A scheme notification's link reaches it through
     * StateManager instead.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getIntentInfo(intent);
        gotoFirstPage();
    }

    /**
     * The first tab is chosen here, once views are attached, rather than in onCreate.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        gotoFirstPage();
    }

    /**
     * Applies the pending index once and then sets it to -1. Later calls from onAttachedToWindow
     * or onNewIntent do nothing unless a new intent supplies ARG_FIRSTPAGE again.
     */
    private void gotoFirstPage(){
        if (mFirstPageIndex >= 0) {
            changeCurrentTab(mFirstPageIndex);
            mFirstPageIndex = -1;
        }
    }

    private void getIntentInfo(Intent intent){
        // 0 when the extra is absent. getGroupListAsync later opens the message screen when this
        // is 10.
        tag = intent.getIntExtra(NotificationUtil.EXTRA_CLASS_NAME,0);
        // A scheme notification hands its link to browserOpenAppFunction, which opens it in onResume.
        if (tag == NotificationUtil.NOTIFICATION_SX_SCHEME_TAG) {
            StateManager.setOpenAppUri(intent.getStringExtra(NotificationUtil.EXTRA_SCHEME_URI));
        }
        // The current value is the default, so an intent without the extra keeps any pending
        // index, or -1 once it has been consumed.
        mFirstPageIndex = intent.getIntExtra(ARG_FIRSTPAGE, mFirstPageIndex);
    }

    /**
     * When location is available it fetches the location. Otherwise the prompt dialog appears only
     * after more than two whole days since the stored prompt date. The stored date is reset to 0
     * just before the dialog, and its "later" button records the current time.
     */
    private void showLoactionDialog() {
        if (LocationUtil.canLocation(this)) {
            getLocation();
        } else {
//            检测是否超过2天，超过则更改为未提示状态。
            long date = AppConfig.getInstance().getLocationPromptDate();
            long long_current = new Date().getTime();
            // There are 86,400,000 ms in a day. Integer division floors, so 2.9 days counts as 2
            // and shows nothing, while 3 days shows the dialog. A stored date of 0 makes the
            // difference the whole current epoch time, so the dialog shows. abs keeps a clock set
            // backwards from giving a negative difference.
            long nd = 1000 * 24 * 60 * 60;
            long diff = Math.abs(long_current - date);
            long day = diff / nd;
            if (day > 2){
                AppConfig.getInstance().setLocationPromptDate(0);
                popupDialog();
            }
        }
    }

    public void openLeftLayout() {
        if (drawerLayoutHelper != null) {
            drawerLayoutHelper.openLeftDrawerLayout();
        }
    }

    /**
     * Registers logout, new-message and group-list-change receivers through local broadcasts, and
     * the tab badge receiver through TabbarService. onDestroy unregisters each of these.
     */
    private void registerReceiver() {
        mMessageServiceReceiver = new NewMessageServiceReceiver(this);
        mLogoutReceiver = new LogoutReceiver();
        mGroupListChangeReceiver = new GroupListChangeReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixrorex.shouxiner.logout.action");
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(mLogoutReceiver, intentFilter);

        intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixrorex.shouxiner.imnew.PushEvent.UpdateTabNewCount");
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(mMessageServiceReceiver, intentFilter);

        TabbarService.registerReceiver(new TabbarServiceReceiver(this));

        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(mGroupListChangeReceiver,
                new IntentFilter("com.ixrorex.shouxiner.fragment.CircleFragment.group_list_change"));
    }

    /**
     * Each tab label is a prefix character, a newline, then the localized title.
     * AbsoluteSizeSpan(21, true) covers only the prefix, from 0 to its length, so it renders at
     * 21dip while the title keeps the default size.
     */
    private void bindViews() {
        mFragment_container = (FrameLayout) findViewById(R.id.fragment_container);
        mTabGroup = (RadioGroup)findViewById(R.id.tabGroup);
        mTabCirclr = (IcomoonRadioButton)findViewById(R.id.tab_btn_circle);
        mTabClass = (IcomoonRadioButton)findViewById(R.id.tab_btn_class);
        mTabAsk = (IcomoonRadioButton)findViewById(R.id.tab_btn_ask);
        mTabMe = (IcomoonRadioButton)findViewById(R.id.tab_btn_me);

        mTabEventNews = (TextView)findViewById(R.id.tab_btn_event_news);
        mTabMeNesws = (TextView)findViewById(R.id.tab_btn_me_news);
        mClassPrompt = (TextView)findViewById(R.id.class_Prompt);
        mStorePrompt = (TextView)findViewById(R.id.store_Prompt);

        String strPrefix = "";
        SpannableString span;
        //圈子
        strPrefix = "\ue900";
        String tmp = strPrefix + "\n" + getResources().getString(R.string.circle_title);
        span = new SpannableString(tmp);
        span.setSpan(new AbsoluteSizeSpan(21, true), 0, strPrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTabCirclr.setText(span);

        //课堂
        strPrefix = "\ue919";
        tmp = strPrefix + "\n" + getResources().getString(R.string.class_title);
        span = new SpannableString(tmp);
        span.setSpan(new AbsoluteSizeSpan(21, true), 0, strPrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTabClass.setText(span);

        //问答
        strPrefix = "\ue930";
        tmp = strPrefix + "\n" + getResources().getString(R.string.activity_ask_plaza_title);
        span = new SpannableString(tmp);
        span.setSpan(new AbsoluteSizeSpan(21, true), 0, strPrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTabAsk.setText(span);

        //我
        strPrefix = "\ue903";
        tmp = strPrefix + "\n" + getResources().getString(R.string.fragment_my_self_title);
        span = new SpannableString(tmp);
        span.setSpan(new AbsoluteSizeSpan(21, true), 0, strPrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTabMe.setText(span);
    }

    /**
     * The activity listens to the tab group and to both prompt views, and dispatches on their ids
     * in onCheckedChanged and onClick.
     */
    private void setListenter() {
        mTabGroup.setOnCheckedChangeListener(this);
        mStorePrompt.setOnClickListener(this);
        mClassPrompt.setOnClickListener(this);
    }

    /**
     * 是否开启GPS
     */
    private void popupDialog(){
        // The dialog cannot be dismissed by touching outside it. "Later" stores the current time
        // as the prompt date, so showLoactionDialog waits more than two days before asking again.
        // "Now" opens the system location settings with REQUEST_SET_LOCATION, and shows a toast if
        // no activity handles that intent.
        PermissionDialog promptDialog = new PermissionDialog(this);
        promptDialog.setCanceledOnTouchOutside(false);
        promptDialog.show();
        promptDialog.setTitle(getString(R.string.set_location_title));
        promptDialog.setMessage(getString(R.string.set_location_prompt));
        promptDialog.setCancelButton(getString(R.string.set_location_later), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long date = new Date().getTime();
                AppConfig.getInstance().setLocationPromptDate(date);
            }
        });
        promptDialog.setOkButton(getString(R.string.set_location_now), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, REQUEST_SET_LOCATION);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(MainActivity.this,
                            getString(R.string.set_location_cant_found),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        promptDialog.setNotFocusable();
    }

    /**
     * Notifications stay off while this screen is in the foreground and are turned back on in
     * onStop. A page statistic is reported on resume only when the last switch changed the visible
     * fragment, this is not the first resume, and the resume does not follow onActivityResult.
     * Both flags are cleared after every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager.setNotifyEnable(MainActivity.this, false);
        //每次进入前台，判断是否需要跳转参数URI
        browserOpenAppFunction();

        if (!mIsActivityResult && (mPrevious != mCurrent) && !mIsLaunch) {
            statisticPage(mCurrent);
        }
        mIsActivityResult = false;
        mIsLaunch = false;
    }

    //通过URI判断浏览器打开APP加载对应页面
    private void browserOpenAppFunction(){
        Intent intent = getIntent();
        if (intent != null) {
            String uri = null;
            if (intent.getData() != null) {
                uri = String.valueOf(intent.getData());
                int nPro = uri.indexOf("://");
                if (nPro >= 0) {
                    uri = "shouxiner" + uri.substring(nPro);
                }
            }

            if (uri != null) {
                StateManager.setOpenAppUri(uri);
            }

            if ((StateManager.getOpenAppUri() != null) && !StateManager.getOpenAppUri().isEmpty()) {
                if (StateManager.isLogin()) {
                    String url = new String(StateManager.getOpenAppUri().toString());
                    setIntent(null);
                    StateManager.setOpenAppUri(null);
                    SchemeParserManager.showScheme(MainActivity.this, url, null);
                } else {
                    StateManager.setOpenAppUri(StateManager.getOpenAppUri());
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    finish();
                }
            }
        }
    }

    /**
     * 获取地理信息
     */
    private void getLocation() {
        // On success the coordinates are stored in AppConfig and saved. Errors are ignored, which
        // leaves the previous location in place.
        LocationManager.getInstance().getLocation(new IAsyncCallback<LocationManager.LongitudeLatitude>() {
            @Override
            public void onComplete(LocationManager.LongitudeLatitude longitudeLatitude) {
                AppConfig.getInstance().setLocation(longitudeLatitude);
                AppConfig.getInstance().save();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {

            }
        });
    }

    /**
     * Turns notifications back on once the screen leaves the foreground, pairing the call in
     * onResume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        NotificationManager.setNotifyEnable(MainActivity.this,true);
    }

    /**
     * Undoes onCreate: it unregisters every receiver from registerReceiver plus the drawer's own,
     * clears the fragment cache, and calls askstop to pair getNewAskCount. It then cancels
     * notifications and cleans the ad helper. The guide-flag reset is repeated, and it is saved
     * only when the call returns true.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mMessageServiceReceiver);
        TabbarService.unregisterReceiver();
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mLogoutReceiver);
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mGroupListChangeReceiver);
        if ( drawerLayoutHelper != null ) {
            drawerLayoutHelper.unregisterReceiver();
        }

        fragmentMap.clear();
        NewMessageCountAsync.instance().askstop();
        NotificationUtil.cancelAllNotification();
        ADHelper.instance().adClean();

        //检查是否要重置新手功能引导的标志位
        if (AppConfig.getInstance().setFeatureGuideFlag(-1)) {
            AppConfig.getInstance().save();
        }
    }

    /**
     * Hides the current fragment, then adds c under tag if that tag is new. Otherwise it ignores c
     * and shows the cached instance, so callers can pass a fresh newInstance each time: only the
     * first is kept, and later message counts passed in this way have no effect. The isFinishing
     * guard avoids starting a transaction on a closing activity. Reselecting the same tab leaves
     * mPrevious equal to mCurrent, so no statistic is reported.
     */
    public void showFragment(FragmentBase c, String tag) {
        if (isFinishing()) return;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCurrent != null) {
            transaction.hide(mCurrent);
            if (mCurrent instanceof ActiveTabChanged) {
                ((ActiveTabChanged)mCurrent).onTabUnactive(this);
            }
        }
        if (fragmentMap.get(tag) == null) {
            transaction.add(R.id.fragment_container, c, tag);
            fragmentMap.put(tag, c);
        }else {
            c = fragmentMap.get(tag);
            transaction.show(c);
            if (c instanceof ActiveTabChanged) {
                ((ActiveTabChanged)c).onTabActive(this);
            }
        }
        mPrevious = mCurrent;
        mCurrent = c;
        transaction.addToBackStack(null);
        //transaction.commit() 必须在activity.onSaveInstanceState()之前调用，这里允许状态丢失
        transaction.commitAllowingStateLoss();

        if (mPrevious != mCurrent) {
            statisticPage(c);
        }
    }

    /**
     * Maps the fragment's class to a page code for behaviorTrackAsync. Any other type, including
     * OpenRegisterSlideShowFragment, reports the default code, which is the same as the circle
     * page.
     */
    private void statisticPage(FragmentBase c) {
        // 上报统计
        String pageNo = "a0010100";
        if (c instanceof NewCircleFragment) {
            pageNo = "a0010100";
        } else if (c instanceof ClassFragment) {
            pageNo = "a0011000";
        } else if (c instanceof EventFragment) {
            pageNo = "a0011100";
        } else if (c instanceof AskIndexFragment) {
            pageNo = "a0011200";
        } else if (c instanceof MyFragment) {
            pageNo = "a0010400";
        }
        AppService.getInstance().behaviorTrackAsync(pageNo, 0, "", null);
    }

    /**
     * Called by the RadioGroup, and also directly by changeCurrentTab with a null group. The class
     * and Me tabs hide their guide prompt and set the same guide flag that onClick sets.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.tab_btn_class:
                mCurrentTab = TAB_INDEX_XUETANG;
                mClassPrompt.setVisibility(View.GONE);
                if (AppConfig.getInstance().setFeatureGuideFlag(1024)) {
                    AppConfig.getInstance().save();
                }

                mPageIndex=checkedId;
                showFragment(ClassFragment.newInstance(mNewMessageCount), ClassFragment.class.getName());
                break;
            case R.id.tab_btn_circle:
                mCurrentTab =TAB_INDEX_CLASS;
                mPageIndex=checkedId;
                // The circle tab shows the slideshow when the last fetch found no groups or the
                // drawer holds none. Otherwise it shows the circle fragment.
                if(mShouldShowOpenRegister) {
                    Log.e("Sahara-MainActivity-onCheckedChanged-", drawerLayoutHelper.getGroups().size());
                    enterOpenRegisterSlideShowPage();
                }else if (drawerLayoutHelper != null ) {
                    if (drawerLayoutHelper.getGroups() == null || drawerLayoutHelper.getGroups().size() == 0) {
                        enterOpenRegisterSlideShowPage();
                    }else {
                        showCircleFragment();
                    }
                } else {
                    showCircleFragment();
                }
                break;
            case R.id.tab_btn_ask:
                mCurrentTab = TAB_INDEX_ASK;
                mPageIndex=checkedId;
                showFragment(AskIndexFragment.newInstance(mNewMessageCount), AskIndexFragment.class.getName());
                break;
            case R.id.tab_btn_me:
                mCurrentTab = TAB_INDEX_ME;
                mStorePrompt.setVisibility(View.GONE);
                if (AppConfig.getInstance().setFeatureGuideFlag(2048)) {
                    AppConfig.getInstance().save();
                }

                mPageIndex=checkedId;
                showFragment(MyFragment.newInstance(mNewMessageCount), MyFragment.class.getName());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.class_Prompt:
                //设置引导页
                mClassPrompt.setVisibility(View.GONE);
                if (AppConfig.getInstance().setFeatureGuideFlag(1024)) {
                    AppConfig.getInstance().save();
                }
                break;
            case R.id.store_Prompt:
                //设置引导页
                mStorePrompt.setVisibility(View.GONE);
                if (AppConfig.getInstance().setFeatureGuideFlag(2048)) {
                    AppConfig.getInstance().save();
                }
                break;
        }
    }

    @Override
    public void onBackPressed(){
        if(HandleBackUtil.handleBackPress(this, false)){
            return;
        }else{
            if((System.currentTimeMillis()-mExitTime)>2000){
                Toast.makeText(this,R.string.exit_toast,Toast.LENGTH_SHORT).show();
                mExitTime=System.currentTimeMillis();
            }else {
                finish();
            }
        }
    }

    private boolean mIsActivityResult = false;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mIsActivityResult = true;
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SET_LOCATION) {
            if (LocationUtil.canLocation(this)) {
                getLocation();
            }
        }
    }

    public void enterOpenRegisterSlideShowPage() {
        //圈子的引导界面
        showFragment(OpenRegisterSlideShowFragment.newInstance(mNewMessageCount), OpenRegisterSlideShowFragment.class.getName());
    }

    /**
     * Starts the async group fetch; its callback applies the result.
     */
    public void hasGroup() {
        getGroupListAsync();
    }

    /**
     * RadioGroup notifies its listener only when the checked button changes. An already checked
     * button therefore gets onCheckedChanged called directly to show its fragment, and its
     * setChecked(true) does nothing. An unchecked button is checked and the listener fires. An
     * index outside 0..3, for example 7, falls back to the circle tab.
     */
    private void changeCurrentTab(int index) {
        if ((index < TAB_INDEX_CLASS) || (index > TAB_INDEX_ME)) {
            if (mTabCirclr.isChecked()) this.onCheckedChanged(null, R.id.tab_btn_circle);
            mTabCirclr.setChecked(true);
        } else {
            switch (index) {
            case TAB_INDEX_CLASS:
                if (mTabCirclr.isChecked()) this.onCheckedChanged(null, R.id.tab_btn_circle);
                mTabCirclr.setChecked(true);
                break;
            case TAB_INDEX_XUETANG:
                if (mTabClass.isChecked()) this.onCheckedChanged(null, R.id.tab_btn_class);
                mTabClass.setChecked(true);
                break;
            case TAB_INDEX_ASK:
                if (mTabAsk.isChecked()) this.onCheckedChanged(null, R.id.tab_btn_ask);
                mTabAsk.setChecked(true);
                break;
            case TAB_INDEX_ME:
                if (mTabMe.isChecked()) this.onCheckedChanged(null, R.id.tab_btn_me);
                mTabMe.setChecked(true);
                break;
            }
        }
    }

    /**
     * A non-empty list clears the slideshow flag and fills the drawer. If the circle tab showed
     * the slideshow before the list arrived, it swaps in the circle page. When tag is 10, it also
     * opens MessageActivity. A null or empty result sets the flag, shows the slideshow and checks
     * the class tab, which switches to the class page if that tab was not already checked.
     */
    private void getGroupListAsync(){
        AppService.getInstance().getGroupListAsync(new AsyncCallbackWrapper<ApiDataResult<List<Group>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Group>> groupListApiDataResult) {
                super.onComplete(groupListApiDataResult);
                if((groupListApiDataResult != null) && (groupListApiDataResult.data != null) && (groupListApiDataResult.data.size() != 0)){
                    mShouldShowOpenRegister = false;
                    drawerLayoutHelper.setGroups(groupListApiDataResult.data);
                    // the circle tab may have shown the no-class page before the list came
                    if (mTabCirclr.isChecked() && mCurrent instanceof OpenRegisterSlideShowFragment) {
                        showCircleFragment();
                    }
                    // tag为10时跳转到消息页面
                    if(tag == 10){
                        Intent intent = new Intent(MainActivity.this, MessageActivity.class);
                        startActivity(intent);
                    }
                }else{
                    mShouldShowOpenRegister=true;
                    enterOpenRegisterSlideShowPage();
                    mTabClass.setChecked(true);
                }
            }
        });
    }

    /**
     * The circle fragment is cached under its class name, so repeated calls reshow the same
     * instance.
     */
    private void showCircleFragment(){
        showFragment(NewCircleFragment.newInstance(mNewMessageCount), NewCircleFragment.class.getName());
    }

    /**
     * Returns null before onCreate has created the helper.
     */
    public DrawerLayoutHelper getDrawerLayoutHelper(){
        return drawerLayoutHelper;
    }

    /**
     * Static so that other code can read the shared message count without holding this activity.
     */
    public static int getmNewMessageCount(){
        return mNewMessageCount;
    }

}
