/*
 * Shows a user's home page: a header with profile details and four counters above a paged,
 * pull-to-refresh list of that user's posts, with a chat bar at the bottom. The uid comes from a
 * command argument or an intent extra and falls back to the logged-in user. A pull-down asks
 * AppService for the header data and the first page of posts, and a pull-up asks for the next
 * page. The async callbacks store results in fields and in the adapter, then post message codes to
 * UIHandler, which makes the view changes. Row taps open a detail screen, and a result from it can
 * remove that row again.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.Attach;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.model.Topic;
import com.ixrorex.shouxiner.model.UserHomeInfo;
import com.ixrorex.shouxiner.module.ask.activity.AskMineQuestionActivity;
import com.ixrorex.shouxiner.module.ask.activity.AskOtherActivity;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.DateTimeUtil;
import com.ixrorex.shouxiner.util.ImageResourceUtil;
import com.ixrorex.shouxiner.util.ScreenUtil;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.LinearLayoutMyMemoeiesBarView;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.view.UserInfoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyHomePageActivity extends ActivityBase {
    private static final int HANDLER_MESSAGE_UPDATE_UI = 0;         //更新界面
    private static final int HANDLER_MESSAGE_UPDATE_EMPTY_UI = 1;   //更新空界面
    private static final int HANDLER_MESSAGE_UPDATE_ADAPTER = 2;    //更新适配器
    /**
     * Ends the pull-to-refresh indicator. It is posted with a 300 ms delay after an error, a null
     * result or a full page.
     */
    private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 3;
    /**
     * Posted when a page comes back with fewer than mPageSize items. The handler adds the
     * end-of-list footer and turns off pull-up.
     */
    private static final int HANDLER_MESSAGE_UPDATE_LASTDATA = 4;
        /*-----------------------------------控件------------------------------------------------------*/
    private TitleView mTitleView = null;                                                 //标题栏
    private PullToRefreshListView mPullToRefreshListView = null;                         //下拉刷新控件
    private View mHeadView = null;                                                       //页面头部
    private View mFootView = null;
    private UserInfoView mUserInfoView = null;                                           //页面顶部
    private LinearLayoutMyMemoeiesBarView mMemoeiesBarView = null;                       //中间部分
    private RelativeLayout mDataLayout = null;
    private LinearLayout mBottomTalk = null;                                                        //底部按钮
    private UserHomeInfo mPageInfo = null;                                               //页面信息实体类
    private ListViewAdapter mListViewAdapter = null;                                     //列表适配器
    private EmptyAdapter mEmptyAdapter= null;
   /*-----------------------------------变量------------------------------------------------------*/
    private int mPageIndex = 0;                                                         //页码
    /**
     * Page size sent with each topic request. A returned page smaller than this is taken as the
     * last one, so with 10 and 23 posts, pages 0 and 1 are full and page 2 brings 3 and ends
     * paging.
     */
    private int mPageSize = 10;                                                         //加载数量
    /**
     * Tells the onError callback whether the failed request was a pull-up, which had already
     * advanced mPageIndex.
     */
    private boolean mListViewScrollState = false;                                       //列表刷新状态  false 下拉刷新   true 上拉加载
    /**
     * Created when the activity is constructed, so it is bound to that thread's looper, the main
     * thread for an activity. Network callbacks send codes here instead of touching views
     * themselves.
     */
    private UIHandler mUIHandler = new UIHandler();                                     //ＵＩ处理对象
    /**
     * Holds the adapter's row count at the moment a pull-up starts, before the new page is
     * appended.
     */
    private int mPosition=0;
    /**
     * Uid of the user whose page is shown. Every request and every screen launched from here takes
     * it, and comparing it with the logged-in uid picks between own-page and other-user variants.
     */
    private long mLong_Ext_UID;
    public static final String EXTRA_DATA_UID = "EXTRA_DATA_UID";
    /**
     * Second condition for the chat bar: the bar shows only when this is true and the server
     * allows chat.
     */
    private boolean isContact = true;
    private ModifyReceiver modifyReceiver;
    /**
     * Used as a request code, not a result code. When the profile settings screen returns, the
     * header is refreshed from the logged-in user.
     */
    public static final int RESULT_CODE_PERSONAL_INFO_SETTINGS = 101;
    /**
     * Request code for the topic detail screen. A RESULT_OK reply removes the row that was last
     * tapped.
     */
    public static final int RESULT_CODE_DELETETOPICINFO = 201;

    /**
     * Order matters here: the views must be bound before the listeners and adapter attach to them.
     * The refresh listener must be set before setRefreshing() so the initial load runs through it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myhomepage);

        // A command argument takes priority over the plain extra. Its "uid" defaults to the
        // current user's uid, or, when nobody is logged in, to the field's existing value of 0.
        CommandArgument ca = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if(ca != null){
            LoginUser currentUser = AppService.getInstance().getCurrentUser();
            mLong_Ext_UID = ca.getArg("uid", currentUser != null ? currentUser.uid : mLong_Ext_UID);
        }else{
            // Without a logged-in user, no uid is read from the intent here and mLong_Ext_UID
            // stays 0.
            if (AppService.getInstance() != null && AppService.getInstance().getCurrentUser() != null) {
                mLong_Ext_UID = getIntent().getLongExtra(EXTRA_DATA_UID, AppService.getInstance().getCurrentUser().uid);
            }
        }
        // finish() only schedules the activity to close. The setup below still runs in this call.
        if (mLong_Ext_UID == -1) {
            finish();
        }
        bindView();
        setTitle();
        setListener();
        modifyReceiver = new ModifyReceiver();
        // 只接收指定的BroadCast
        IntentFilter intentFilter = new IntentFilter("com.ixrorex.shouxiner.activity.PersonalActivity.modify_head_action");
        // Registered on the app-local broadcaster so a new avatar picked elsewhere shows up here
        // at once. The matching unregister is in onDestroy.
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(modifyReceiver, intentFilter);

        // Starts with an empty list. Rows arrive only through addData() from the topic callback.
        mListViewAdapter = new ListViewAdapter(this , null);
        // Built here but never attached to the list in the code shown.
        mEmptyAdapter =  new EmptyAdapter(this,1);

        mPullToRefreshListView.setAdapter(mListViewAdapter);
        // Shows the refresh indicator and makes the initial load (the pull-down listener). The
        // indicator is cleared by the delayed finish message or the last-page message.
        mPullToRefreshListView.setRefreshing();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(modifyReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 绑定控件
     */
    private void bindView(){
        // The header and its two child views are inflated from a separate layout and added as a
        // list header, so they scroll with the posts.
        mTitleView = (TitleView)findViewById(R.id.mTitleBar);
        mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.listView_UserTopicList);
        mDataLayout = (RelativeLayout) findViewById(R.id.mRL_DataList);
        mHeadView = LayoutInflater.from(this).inflate(R.layout.activity_myhomepage_item_headview,null);
        mUserInfoView = (UserInfoView)mHeadView.findViewById(R.id.userinfo);
        mMemoeiesBarView = (LinearLayoutMyMemoeiesBarView)mHeadView.findViewById(R.id.mLBV_ToolBar);
        mBottomTalk = (LinearLayout) findViewById(R.id.bottomTalk);
        ((ListView)mPullToRefreshListView.getRefreshableView()).addHeaderView(mHeadView);

        // The "last item" footer is only inflated here. It is added when the final page arrives
        // and removed on each pull-down, so it appears at most once.
        mFootView = LayoutInflater.from(this).inflate(R.layout.view_last_item, null);
        // Adds 5 dp of top padding to the footer while keeping its other padding from the layout.
        mFootView.setPadding(mFootView.getPaddingLeft(),
                mFootView.getPaddingTop() + UnitUtil.dip2px(5),
                mFootView.getPaddingRight(),
                mFootView.getPaddingBottom());
    }

    /**
     * 设置标题栏
     */
    private void setTitle(){
        mTitleView.setTitle(R.string.activity_my_memories_title);                                   //设置标题
        mTitleView.setLeftButtonAsFinish(this);                                                     //设置返回事件
        // A trailing space is appended to the label text, probably to offset it from the title
        // bar's right edge.
        mTitleView.setRightButtonText(getString(R.string.groupup_my_memory_right_title) + " ");     //设置右边按钮文字
        mTitleView.setRightButtonTextSize(14);                                                      //设置右边按钮文字大小
        mTitleView.setFixRightButtonPadingTop(5);
        mTitleView.setRightButtonTextColor(getResources().getColor(R.color.gray9));                 //设置右边按钮文字颜色
        mTitleView.setRightButtonOnClickListener( new View.OnClickListener() {                      //设置右边按钮事件
            @Override
            public void onClick(View v) {
                // Ignores taps that come too quickly after the previous one, so repeated taps do
                // not open the tag screen twice.
                if (DeviceHelper.isFastDoubleClick()) {
                    return;
                }
                Intent i = new Intent(MyHomePageActivity.this , BabyTagActivity.class);
                // The shown user's uid is passed under a "PARENTID" key for the tag screen.
                i.putExtra("EXTRA_DATA_PARENTID" , mLong_Ext_UID);
                startActivity(i);
            }
        });
    }

    /**
     * 设置监听器
     */
    private void setListener(){
        // Both pull directions start enabled. After the last page the mode drops to
        // PULL_FROM_START, and a pull-down sets it back to BOTH.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down starts paging again from page 0 and empties the adapter, so both
                // requests fill a fresh page. The header info and the first topic page are
                // requested in parallel.
                mListViewScrollState = false;
                mPageIndex = 0;
                mListViewAdapter.clearData();
                ((ListView) mPullToRefreshListView.getRefreshableView()).removeFooterView(mFootView);
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                getHomePageInfo();
                getTopicList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page index goes up before the request and is reset to 0 only by a pull-down.
                // onError undoes the increment when a pull-up fails.
                mListViewScrollState = true;
                if(mListViewAdapter!=null) {
                    mPageIndex = mPageIndex + 1;
                    mPosition = mListViewAdapter.getCount();
                }
                getTopicList();
            }
        });


        if (mUserInfoView != null) {
            // Own page opens the editable profile screen for a result, so the header can refresh
            // when it closes. Another user's page opens a read-only profile.
            mUserInfoView.setItemClickable(true);
            mUserInfoView.setOnItemClickListener(new UserInfoView.OnItemClickListener() {
                @Override
                public void onItemClick() {
                    if (AppService.getInstance().getCurrentUser() != null && mLong_Ext_UID == AppService.getInstance().getCurrentUser().uid) {
                        Intent i = new Intent(MyHomePageActivity.this, PersonalActivity.class);
                        startActivityForResult(i,RESULT_CODE_PERSONAL_INFO_SETTINGS);
                    } else {
                        Intent i = new Intent(MyHomePageActivity.this, PersonalOtherActivity.class);
                        i.putExtra("EXTRA_DATA_UID", mLong_Ext_UID);
                        startActivity(i);
                    }
                }
            });
        }


        if (mMemoeiesBarView != null) {
            //疑问
            mMemoeiesBarView.setOnItem1ClickListener(new LinearLayoutMyMemoeiesBarView.OnItem1ClickListener() {
                @Override
                public void onItem1Click() {
                    // Own page opens the questions list, and any other user opens that user's
                    // public questions screen. Both receive the uid.
                    if (AppService.getInstance() != null && AppService.getInstance().getCurrentUser() != null  && mLong_Ext_UID == AppService.getInstance().getCurrentUser().uid) {
                        Intent i = new Intent(MyHomePageActivity.this, AskMineQuestionActivity.class);
                        i.putExtra("EXTRA_DATA_UID", mLong_Ext_UID);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(MyHomePageActivity.this, AskOtherActivity.class);
                        i.putExtra("EXTRA_DATA_UID", mLong_Ext_UID);
                        startActivity(i);
                    }
                }
            });
            //参与
            mMemoeiesBarView.setOnItem2ClickListener(new LinearLayoutMyMemoeiesBarView.OnItem2ClickListener() {
                @Override
                public void onItem2Click() {
                    Intent i = new Intent(MyHomePageActivity.this, UserInvolvedActivitiesActivity.class);
                    i.putExtra("EXTRA_DATA_UID", mLong_Ext_UID);
                    startActivity(i);
                }
            });
            //奖励
            mMemoeiesBarView.setOnItem3ClickListener(new LinearLayoutMyMemoeiesBarView.OnItem3ClickListener() {
                @Override
                public void onItem3Click() {
                    // getText31() holds the reward count set from the header info. When that is
                    // exactly "0", only a toast shows. Any other value, including the initial one
                    // before data arrives, opens the reward page.
                    if (mMemoeiesBarView.getText31() != null && mMemoeiesBarView.getText31().equals("0")) {
                        Toast.makeText(MyHomePageActivity.this , getString(R.string.activity_my_memories_toast_no_data), Toast.LENGTH_SHORT).show();
                    } else {
                        // The map passes a page title to the scheme handler: one title for the
                        // user's own rewards, another for someone else's.
                        HashMap mapData = new HashMap<>();
                        if (AppService.getInstance().getCurrentUser() != null && mLong_Ext_UID == AppService.getInstance().getCurrentUser().uid) {
                            mapData.put("title", Resource.getResourceString(R.string.activity_award_title_me));
                        } else {
                            mapData.put("title", Resource.getResourceString(R.string.activity_award_title));
                        }
                        // The reward list opens through the scheme manager as a web page, with the
                        // shown uid appended to the path.
                        SchemeParserManager.showScheme(MyHomePageActivity.this, "https://www.shouxiner.com/webview/medal_list/1/" + mLong_Ext_UID,mapData);
                    }
                }
            });
            //访客
            mMemoeiesBarView.setOnItem4ClickListener(new LinearLayoutMyMemoeiesBarView.OnItem4ClickListener() {
                @Override
                public void onItem4Click() {
                    Intent i = new Intent(MyHomePageActivity.this, VisitorInfoActivity.class);
                    i.putExtra("EXTRA_DATA_UID", mLong_Ext_UID);
                    startActivity(i);
                }
            });
        }
    }

    /**
     * 处理页面返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These branches check requestCode. Only the delete branch also looks at resultCode, so
        // the header refreshes however the settings screen was closed.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_CODE_PERSONAL_INFO_SETTINGS:
                updateUserInfo();
                break;
            case RESULT_CODE_DELETETOPICINFO:
                if (resultCode == Activity.RESULT_OK) {
                    // Removes the entry at the adapter's deletePosition, which the last row tap
                    // recorded before opening the detail screen.
                    mListViewAdapter.deleteItem();
                    mListViewAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Refreshes the header from the locally cached logged-in user, not from the server, and only
     * when this is the user's own page. The VIP badge is redrawn only once header info has loaded,
     * because mPageInfo holds the levels.
     */
    private void updateUserInfo(){
        if(AppService.getInstance().getCurrentUser() != null && mLong_Ext_UID == AppService.getInstance().getCurrentUser().uid){
            LoginUser u = AppService.getInstance().getCurrentUser();
            mUserInfoView.setUserName(u.userName);
            mUserInfoView.setUserSignature(u.signature);
            ImageManager.displayImage(u.icon, mUserInfoView.getHeadImageView(), R.drawable.default_avatar, R.drawable.default_avatar);
            if(mPageInfo !=null){
                // An empty VIP text means no badge, so the icon is hidden. Otherwise the text and
                // its color resource are applied before the icon is shown.
                String vipText = ImageResourceUtil.getVIPText(mPageInfo.vipLevel,mPageInfo.vippLevel);
                int vipColor = ImageResourceUtil.getVIPTextColor(mPageInfo.vipLevel, mPageInfo.vippLevel);
                if (TextUtils.isEmpty(vipText)) {
                    mUserInfoView.hideVipIcon();
                } else {
                    mUserInfoView.setVipResource(vipText);
                    mUserInfoView.setVipColor(getResources().getColor(vipColor));
                    mUserInfoView.showVipIcon();
                }
            }
        }
    }

    /**
     * 查询首页信息
     */
    private void getHomePageInfo() {
        // On success the result is stored in mPageInfo before the UI message is sent, because the
        // handler reads the field rather than the message. Any null or nonzero result code sends
        // the empty-UI message instead.
        AppService.getInstance().getHomePageInfoAsync(mLong_Ext_UID, new AsyncCallbackWrapper<ApiDataResult<UserHomeInfo>>() {
            @Override
            public void onComplete(ApiDataResult<UserHomeInfo> result) {
                if( result != null && result.data != null && result.resultCode == 0) {
                    mPageInfo = result.data;
                    // Counters are matched by comparing each navigation entry's name with four
                    // string resources. An entry whose name matches none of them is skipped, and a
                    // counter with no matching entry keeps its previous text.
                    for(UserHomeInfo.Navigation n: mPageInfo.navigationList){
                        if(n.name.equals(getResourceString(R.string.activity_my_memories_bar_01_title))){
                            mMemoeiesBarView.setText11(n.count+"");
                        }else if(n.name.equals(getResourceString(R.string.activity_my_memories_bar_02_title))){
                            mMemoeiesBarView.setText21(n.count+"");
                        }else if(n.name.equals(getResourceString(R.string.activity_my_memories_bar_03_title))){
                            mMemoeiesBarView.setText31(n.count+"");
                        }else if(n.name.equals(getResourceString(R.string.activity_my_memories_bar_04_title))){
                            mMemoeiesBarView.setText41(n.count+"");
                        }
                    }
                    // super.onComplete is reached only on the success path. The failure branch
                    // does not call it.
                    mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_UI);
                    super.onComplete(result);
                } else{
                    mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_EMPTY_UI);
                }
            }
        });
    }

    /**
     * 查询踪迹列表
     */
    private void getTopicList() {
        // Sends the page index and size as they are when the call is made. A pull-down has already
        // reset the index to 0, and a pull-up has already raised it.
        AppService.getInstance().getUserTopicListAsync(mLong_Ext_UID, mPageIndex, mPageSize,
                new AsyncCallbackWrapper<ApiDataResult<List<Topic>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Topic>> result) {
                if (result == null || result.data == null){
                    mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                    return;
                }
                // Results are appended to the existing list; only a pull-down clears it. A null
                // result or null data only ends the refresh.
                mListViewAdapter.addData(result.data);//加载列表
                // The list change is announced through the handler so notifyDataSetChanged runs on
                // the looper thread.
                mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ADAPTER);
                // A short page means the end of the data: 7 items with page size 10 goes to the
                // last-data path. A full page only clears the indicator after 300 ms and leaves
                // pull-up on.
                if(result.data.size()==0 || result.data.size()< mPageSize) {
                    mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_LASTDATA);
                }else {
                    mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                }
                super.onComplete(result);
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                // Rolls back the pull-up increment so the next pull-up asks for the same page
                // again. A failed pull-down keeps page 0.
                if (mListViewScrollState && mPageIndex > 0) {
                    mPageIndex = mPageIndex - 1;
                }
                mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                super.onError(errorInfo);
            }
        });

    }

    /**
     * Builds the preview image URL for a video attachment by adding "preview" as a path suffix
     * through getUrlByExt.
     */
    private String getPreviewUrl(String orginUrl){
        return getUrlByExt(orginUrl, "preview");
    }

    /**
     * Returns "" for null or empty input, and returns non-http URLs unchanged. If the URL does not
     * end in ".." or "./", splits on "/" into exactly seven pieces, and its seventh piece does not
     * start with a comma, it is also returned unchanged. Otherwise the suffix is appended, after
     * cutting the URL short when it contains "/get/".
     */
    private static String getUrlByExt(String url, String ext){
        if(TextUtils.isEmpty(url)){
            return "";
        }

        if(!url.startsWith("http")){
            return url;
        }

        if(!url.endsWith("..") && !url.endsWith("./")){
            String[] array = url.split("/");
            if(array.length == 7 && !array[6].startsWith(",")){
                return url;
            }
        }

        int idx = url.indexOf("/get/");
        int ptr = idx + "/get/".length() + 52;
        if(idx > 0 && ptr < url.length()){
            return url.substring(0,ptr) + "/" + ext;
        }
        else{
            return url + "/" + ext;
        }
    }

    /**
     * Caches the child views of one post row. The one-to-four image grids, the text/forward box
     * and the audio bar are all found here, and getView toggles which ones are visible.
     */
    class HomePageViewHolder{
        TextView day;
        TextView content;
        ImageView image_one_one;
        ImageView image_two_one;
        ImageView image_two_two;
        ImageView image_three_one;
        ImageView image_three_two;
        ImageView image_three_three;
        ImageView image_four_one;
        ImageView image_four_two;
        ImageView image_four_three;
        ImageView image_four_four;
        TextView textView_date;
        TextView textView_month;
        RelativeLayout RelativeLayout_imageone;
        LinearLayout linearLayout_imagetwo;
        LinearLayout linearLayout_imagethree;
        LinearLayout linearLayout_imagefour;
        LinearLayout linearLayout_imageviewbox;
        TextView imageCount;          //图片数量
        TextView text_title;
        ImageView text_image;
        TextView text_content;
        LinearLayout textbox;
        LinearLayout imagebox;
        LinearLayout mItemClick;
        LinearLayout itemlayout;
        ImageView dvicon;
        RelativeLayout mAudioLayout;
        ImageView mAudioBg;
        ImageView mAudioIcon;
        TextView  mAudioDuration;


        public HomePageViewHolder(View view){
            day            = (TextView)view.findViewById(R.id.day);
            content        = (TextView)view.findViewById(R.id.content);
            image_one_one  = (ImageView)view.findViewById(R.id.image_one_one);
            image_two_one  = (ImageView)view.findViewById(R.id.image_two_one);
            image_two_two  = (ImageView)view.findViewById(R.id.image_two_two);
            image_three_one= (ImageView)view.findViewById(R.id.image_three_one);
            image_three_two= (ImageView)view.findViewById(R.id.image_three_two);
            image_three_three=(ImageView)view.findViewById(R.id.image_three_three);
            image_four_one =(ImageView)view.findViewById(R.id.image_four_one);
            image_four_two =(ImageView)view.findViewById(R.id.image_four_two);
            image_four_three=(ImageView)view.findViewById(R.id.image_four_three);
            image_four_four=(ImageView)view.findViewById(R.id.image_four_four);
            textView_date  = (TextView)view.findViewById(R.id.date);
            textView_month = (TextView)view.findViewById(R.id.month);
            RelativeLayout_imageone = (RelativeLayout)view.findViewById(R.id.image_one);
            linearLayout_imagetwo   = (LinearLayout)  view.findViewById(R.id.image_two);
            linearLayout_imagethree = (LinearLayout)  view.findViewById(R.id.image_three);
            linearLayout_imagefour  = (LinearLayout)  view.findViewById(R.id.image_four);
            linearLayout_imageviewbox=(LinearLayout)  view.findViewById(R.id.imageviewbox);
            imageCount = (TextView)view.findViewById(R.id.imageCount);
            text_title = (TextView)view.findViewById(R.id.text_title);
            text_image = (ImageView)view.findViewById(R.id.text_image);
            text_content=(TextView)view.findViewById(R.id.text_content);
            textbox    = (LinearLayout) view.findViewById(R.id.textbox);
            imagebox   = (LinearLayout) view.findViewById(R.id.imagebox);
            mItemClick = (LinearLayout)view.findViewById(R.id.itemclick);
            itemlayout = (LinearLayout)view.findViewById(R.id.itemLayout);
            dvicon     = (ImageView)view.findViewById(R.id.dv_icon);
            mAudioLayout=(RelativeLayout)view.findViewById(R.id.attach_voice_layout);
            mAudioBg   =(ImageView) view.findViewById(R.id.voice_bg);
            mAudioIcon =(ImageView)view.findViewById(R.id.voice_icon);
            mAudioDuration =(TextView)view.findViewById(R.id.voice_time);
            // A missing required child makes the constructor throw NullPointerException. getView
            // catches it and returns the row with none of its data bound.
            if(day==null)
            {
                 throw new NullPointerException("R.id.date is null");
            }
            if(content==null)
            {
                 throw new NullPointerException("R.id.date is null");
            }
            if (image_one_one==null)
            {
                 throw new NullPointerException("R.id.image_one_one is null");
            }
            if(textView_date==null)
            {
                 throw new NullPointerException("R.id.date is null");
            }
            if (textView_month==null)
            {
                 throw new NullPointerException("R.id.month is null");
            }
            if (text_image==null)
            {
                 throw new NullPointerException("R.id.text_image is null");
            }
            if (mAudioLayout==null)
            {
                throw new NullPointerException("R.id.attach_voice_layout is null");
            }
            if (mAudioBg==null)
            {
                throw new NullPointerException("R.id.voice_bg is null");
            }
            if (mAudioIcon==null)
            {
                throw new NullPointerException("R.id.voice_icon is null");
            }
            if (mAudioDuration==null)
            {
                throw new NullPointerException("R.id.voice_time is null");
            }
        }
    }

    /**
     * Android UI界面跟新
     */
    class UIHandler extends Handler{
        /**
         * Each code works from activity fields such as mPageInfo and the adapter, not from the
         * Message, so those fields must be set before the code is sent.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case HANDLER_MESSAGE_UPDATE_UI:
                    // Fills the header from the stored home info: avatar, signature, level, VIP
                    // badge and praise count.
                    if (mPageInfo != null) {
                        ImageManager.displayImage(mPageInfo.userInfo.icon,
                                mUserInfoView.getHeadImageView(),
                                R.drawable.default_avatar,R.drawable.default_avatar);
                        mUserInfoView.setUserSignature(mPageInfo.userInfo.signature);
                        mUserInfoView.setLevel(mPageInfo.levelName);
                        String vipText = ImageResourceUtil.getVIPText(mPageInfo.vipLevel, mPageInfo.vippLevel);
                        int vipColor = ImageResourceUtil.getVIPTextColor(mPageInfo.vipLevel, mPageInfo.vippLevel);
                        if (TextUtils.isEmpty(vipText)) {
                            mUserInfoView.hideVipIcon();
                        } else {
                            mUserInfoView.setVipResource(vipText);
                            mUserInfoView.setVipColor(getResources().getColor(vipColor));
                            mUserInfoView.showVipIcon();
                        }
                        mUserInfoView.setFavorite("" + mPageInfo.praiseCount);

                        // The title bar shows the fixed "my" title on the user's own page and that
                        // user's name otherwise.
                        if (AppService.getInstance().getCurrentUser() != null && mLong_Ext_UID == AppService.getInstance().getCurrentUser().uid) {             //根据uid确定页面标题
                            mTitleView.setTitle(getString(R.string.activity_my_memories_title));
                        } else {
                            mTitleView.setTitle(mPageInfo.userInfo.userName);
                        }

                        // When the chat bar is hidden, the list height is set to MATCH_PARENT so
                        // the list takes the bar's space.
                        if (!mPageInfo.canChat || !isContact) {
                            //动态修改LinearLayout高度，以达到不显示BottomTalkView
                            ViewGroup.LayoutParams layoutParams = mPullToRefreshListView.getLayoutParams();
                            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            mPullToRefreshListView.setLayoutParams(layoutParams);
                            mBottomTalk.setVisibility(View.GONE);
                        } else {
                            mBottomTalk.setVisibility(View.VISIBLE);
                            // Sends the server's user object and its uid as a string, so the chat
                            // screen needs no further lookup. The listener reads mPageInfo when
                            // tapped, so it always uses the latest loaded info.
                            mBottomTalk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(MyHomePageActivity.this, ChatActivity.class);
                                    i.putExtra("chat_type", "0");
                                    i.putExtra("chat_user", mPageInfo.userInfo);
                                    i.putExtra("chatid", "" + mPageInfo.userInfo.uid);
                                    i.putExtra("chat_title", mPageInfo.userInfo.userName);
                                    startActivity(i);
                                }
                            });
                        }
                    }else{
                        mBottomTalk.setVisibility(View.GONE);
                    }
                    break;
                case HANDLER_MESSAGE_UPDATE_ADAPTER:
                    // The new page was already added to the adapter's list in the callback, and
                    // this only redraws the rows.
                    mListViewAdapter.notifyDataSetChanged();
                    break;
                case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
                    mPullToRefreshListView.onRefreshComplete();
                    break;
                case HANDLER_MESSAGE_UPDATE_LASTDATA:
                    ((ListView) mPullToRefreshListView.getRefreshableView()).addFooterView(mFootView);
                    // Ends the indicator at once, not after the 300 ms delay. PULL_FROM_START
                    // removes pull-up until the next pull-down sets BOTH again.
                    mPullToRefreshListView.onRefreshComplete();
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    break;
                case HANDLER_MESSAGE_UPDATE_EMPTY_UI:
                    // Used when header info fails: like the hidden-chat case, the list is
                    // stretched and the chat bar is hidden.
                    ViewGroup.LayoutParams layoutParams = mPullToRefreshListView.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mPullToRefreshListView.setLayoutParams(layoutParams);
                    mBottomTalk.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * 适配器类
     */
    class ListViewAdapter extends BaseAdapter{
        /**
         * Character limits for trimming text. Only TITLE_MAX_LENGTH and CONTENT_MAX_LENGTH are
         * read, in the style 3 branch.
         */
        private final static int TEXT_MAX_LENGTH = 70;//文本最大值
        private final static int TITLE_MAX_LENGTH = 20;
        private final static int CONTENT_MAX_LENGTH = 45;
        private final static int CONTENT_IMAGE_MAX_LENGTH = 30;
        /**
         * The adapter owns this list. addData appends, clearData empties it on pull-down, and
         * deleteItem removes the tapped row.
         */
        private List<Topic> mTopicList = null;
        private Context mContext = null;
        private View mView = null;
        private HomePageViewHolder mViewHolder = null;
        private Activity mActivity = null;
        /**
         * Row index recorded by the last row tap and used by deleteItem after the detail screen
         * returns RESULT_OK.
         */
        private int deletePosition=0;
        /*--------------------构造函数---------------------------*/
        public  ListViewAdapter(Context mContext, List<Topic> topicList){
            this.mContext   = mContext;
            this.mActivity  =(Activity)mContext;
            this.mTopicList = topicList == null ? new ArrayList<Topic>() : topicList;
        }

        /**
         * Does nothing on an empty list. Otherwise it removes the entry at deletePosition, so that
         * index must still be in range when the detail screen returns.
         */
        public void deleteItem(){
            if(mTopicList == null  || mTopicList.size() == 0){
                return;
            }
            mTopicList.remove(deletePosition);
        }

        public void clearData(){
            if (mTopicList != null) {
                mTopicList.clear();
            }
        }

        /**
         * A null page is ignored. Anything else is added at the end, in server order, after the
         * rows already loaded.
         */
        public void addData(List<Topic> list){
            if (list == null) {
                return;
            }
            mTopicList.addAll(list);
        }

        @Override
        public int getCount() {
            if (mTopicList == null) {
                return 0;
            }
            return mTopicList.size();
        }

        @Override
        public Object getItem(int position) {
            if (mTopicList == null) {
                return null;
            }
            // Reads straight from the list, so an index outside 0..getCount()-1 throws
            // IndexOutOfBoundsException.
            return mTopicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            Attach attach=null;
            // A fresh row layout is inflated and a new holder built on every call, so each row
            // starts from the layout's default visibility.
            mView = LayoutInflater.from(mContext).inflate(R.layout.activity_myhomepage_item, null); //加载页面
            if(mView == null){
                return null;
            }
            try {
                mViewHolder = new HomePageViewHolder(mView);
                //判断当前数据是否同一天
                if(position == 0){
                    // getDay returns a label for the post's time that is compared as text. On its
                    // "today" and "yesterday" labels the single day view shows; for any other
                    // value the date and a month converted by month_en2ch show instead.
                    String today = DateTimeUtil.getDay(mTopicList.get(position).createTime);
                    if (today.equals("今天") || today.equals("昨天"))
                    {
                        mViewHolder.day.setVisibility(View.VISIBLE);
                        mViewHolder.textView_date.setVisibility(View.GONE);
                        mViewHolder.textView_month.setVisibility(View.GONE);
                        mViewHolder.day.setText(today);
                    }
                    else
                    {
                        mViewHolder.day.setVisibility(View.GONE);
                        mViewHolder.textView_date.setVisibility(View.VISIBLE);
                        mViewHolder.textView_month.setVisibility(View.VISIBLE);
                        mViewHolder.textView_date.setText(today);
                        mViewHolder.textView_month.setText(DateTimeUtil.month_en2ch( DateTimeUtil.getMonth(mTopicList.get(position).createTime) ));
                    }
                }else{
                    // A row shows a date header only when its day label differs from the row
                    // above. It then gets a 35 px top margin. Rows on the same day get 10 px and
                    // no header, so the posts of one day group under one heading.
                    String today = DateTimeUtil.getDay(mTopicList.get(position).createTime);
                    String yesterDay = DateTimeUtil.getDay(mTopicList.get(position - 1).createTime);
                    if(!today.equals(yesterDay)){
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mViewHolder.itemlayout.getLayoutParams();
                        layoutParams.setMargins(0,35,0,0);
                        mViewHolder.itemlayout.setLayoutParams(layoutParams);
                        if (today.equals("今天") || today.equals("昨天"))
                        {
                            mViewHolder.day.setVisibility(View.VISIBLE);
                            mViewHolder.textView_date.setVisibility(View.GONE);
                            mViewHolder.textView_month.setVisibility(View.GONE);
                            mViewHolder.day.setText(today);
                        }
                        else
                        {
                            mViewHolder.day.setVisibility(View.GONE);
                            mViewHolder.textView_date.setVisibility(View.VISIBLE);
                            mViewHolder.textView_month.setVisibility(View.VISIBLE);
                            mViewHolder.textView_date.setText(today);
                            mViewHolder.textView_month.setText(DateTimeUtil.month_en2ch( DateTimeUtil.getMonth(mTopicList.get(position).createTime) ));
                        }
                    }else{
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mViewHolder.itemlayout.getLayoutParams();
                        layoutParams.setMargins(0,10,0,0);
                        mViewHolder.itemlayout.setLayoutParams(layoutParams);
                        mViewHolder.day.setVisibility(View.GONE);
                        mViewHolder.textView_date.setVisibility(View.GONE);
                        mViewHolder.textView_month.setVisibility(View.GONE);
                    }
                }
                // showStyle selects the row layout: 1 is an image/video post, 2 a text post with
                // an optional voice clip, 3 a forwarded link card. Other values get only the date
                // handling and the click listener.
                if (mTopicList.get(position).showStyle == 1)
                {
                    mViewHolder.linearLayout_imageviewbox.setVisibility(View.VISIBLE);
                    attach = mTopicList.get(position).getAttach();
                    if(attach != null && attach.images != null){
                        // The count badge appears only when there are two or more images, for
                        // example showing 6 for six images. One image keeps the layout's default
                        // state.
                        if ( attach.images.size() > 1 ){
                            mViewHolder.imageCount.setVisibility(View.VISIBLE);
                            mViewHolder.imageCount.setText("共" + attach.images.size() + "张");
                        }

                        mViewHolder.textbox.setVisibility(View.GONE);
                        mViewHolder.imagebox.setVisibility(View.VISIBLE);
                        mViewHolder.content.setBackgroundColor(Color.parseColor("#ffffff"));
                        mViewHolder.imagebox.setBackgroundColor(Color.parseColor("#ffffff"));
                        mViewHolder.content.setVisibility(View.VISIBLE);
                        mViewHolder.mAudioLayout.setVisibility(View.GONE);

                        // Exactly one grid is shown, chosen by the number of images: four or more
                        // shows the first four in a 2x2 grid (any beyond four are left out), and
                        // 3, 2 and 1 use their own grids. An empty image list leaves all grids in
                        // their default state.
                        if(attach.images.size() >= 4){
                            mViewHolder.linearLayout_imageviewbox.setVisibility(View.VISIBLE);
                            mViewHolder.RelativeLayout_imageone.setVisibility(View.GONE);
                            mViewHolder.linearLayout_imagethree.setVisibility(View.GONE);
                            mViewHolder.linearLayout_imagetwo.setVisibility(View.GONE);
                            mViewHolder.linearLayout_imagefour.setVisibility(View.VISIBLE);
                            // Grid thumbnails use the URL from AttachHelper.getMlogoUrl, with a
                            // placeholder while loading and an error image on failure.
                            ImageManager.displayImage(AttachHelper.getMlogoUrl(attach.images.get(0)),
                                    mViewHolder.image_four_one,
                                    R.drawable.image_default, R.drawable.image_error);
                            ImageManager.displayImage(AttachHelper.getMlogoUrl(attach.images.get(1)),
                                    mViewHolder.image_four_two,
                                    R.drawable.image_default, R.drawable.image_error);
                            ImageManager.displayImage(AttachHelper.getMlogoUrl(attach.images.get(2)),
                                    mViewHolder.image_four_three,
                                    R.drawable.image_default, R.drawable.image_error);
                            ImageManager.displayImage(AttachHelper.getMlogoUrl(attach.images.get(3)),
                                    mViewHolder.image_four_four,
                                    R.drawable.image_default, R.drawable.image_error);

                        }

                        if(attach.images.size() == 3){
                            mViewHolder.linearLayout_imageviewbox.setVisibility(View.VISIBLE);
                            mViewHolder.RelativeLayout_imageone.setVisibility(View.GONE);
                            mViewHolder.linearLayout_imagethree.setVisibility(View.VISIBLE);
                            mViewHolder.linearLayout_imagetwo.setVisibility(View.GONE);
                            mViewHolder.linearLayout_imagefour.setVisibility(View.GONE);
                            ImageManager.displayImage(AttachHelper.getMlogoUrl(attach.images.get(0)),
                                    mViewHolder.image_three_one,
                                    R.drawable.image_default, R.drawable.image_error);
                            ImageManager.displayImage(AttachHelper.getMlogoUrl(attach.images.get(1)),
                                    mViewHolder.image_three_two,
                                    R.drawable.image_default, R.drawable.image_error);
                            ImageManager.displayImage(AttachHelper.getMlogoUrl(attach.images.get(2)),
                                    mViewHolder.image_three_three,
                                    R.drawable.image_default, R.drawable.image_error);
                        }
                        if(attach.images.size() == 2){
                            mViewHolder.linearLayout_imageviewbox.setVisibility(View.VISIBLE);
                            mViewHolder.RelativeLayout_imageone.setVisibility(View.GONE);
                            mViewHolder.linearLayout_imagethree.setVisibility(View.GONE);
                            mViewHolder.linearLayout_imagetwo.setVisibility(View.VISIBLE);
                            mViewHolder.linearLayout_imagefour.setVisibility(View.GONE);
                            ImageManager.displayImage(AttachHelper.getMlogoUrl(attach.images.get(0)),
                                    mViewHolder.image_two_one,
                                    R.drawable.image_default, R.drawable.image_error);
                            ImageManager.displayImage(AttachHelper.getMlogoUrl(attach.images.get(1)),
                                    mViewHolder.image_two_two,
                                    R.drawable.image_default, R.drawable.image_error);
                        }
                        if(attach.images.size() == 1){
                            mViewHolder.linearLayout_imageviewbox.setVisibility(View.VISIBLE);
                            mViewHolder.RelativeLayout_imageone.setVisibility(View.VISIBLE);
                            mViewHolder.linearLayout_imagethree.setVisibility(View.GONE);
                            mViewHolder.linearLayout_imagetwo.setVisibility(View.GONE);
                            mViewHolder.linearLayout_imagefour.setVisibility(View.GONE);
                            ImageManager.displayImage(AttachHelper.getMlogoUrl(attach.images.get(0)),
                                    mViewHolder.image_one_one,
                                    R.drawable.image_default, R.drawable.image_error);
                        }
                    }
                    // Videos are checked after images, so a post with both ends up showing the
                    // first video's preview in the single-image slot. The video icon is overlaid
                    // and the image count is hidden.
                    if (attach != null && attach.videos != null && attach.videos.size() > 0) {
                        mViewHolder.imageCount.setVisibility(View.GONE);
                        mViewHolder.linearLayout_imageviewbox.setVisibility(View.VISIBLE);
                        mViewHolder.RelativeLayout_imageone.setVisibility(View.VISIBLE);
                        mViewHolder.linearLayout_imagethree.setVisibility(View.GONE);
                        mViewHolder.linearLayout_imagetwo.setVisibility(View.GONE);
                        mViewHolder.linearLayout_imagefour.setVisibility(View.GONE);
                        ImageManager.displayImage(getPreviewUrl(attach.videos.get(0).url),
                                mViewHolder.image_one_one,
                                R.drawable.image_default, R.drawable.image_error);
                        mViewHolder.dvicon.setVisibility(View.VISIBLE);
                    }
                    // In this style the caption has a fixed height of 77 dp and at most 3 lines,
                    // so every image row has the same height. Null content shows as an empty
                    // caption.
                    ViewGroup.LayoutParams layoutParams = mViewHolder.content.getLayoutParams();
                    layoutParams.height = UnitUtil.dip2px(77);
                    mViewHolder.content.setLayoutParams(layoutParams);
                    mViewHolder.content.setMaxLines(3);
                    if (mTopicList.get(position).content != null) {
                        mViewHolder.content.setText(mTopicList.get(position).content);
                    } else {
                        mViewHolder.content.setText("");
                    }
                }
                if (  mTopicList.get(position).showStyle == 2 )
                {
                    mViewHolder.imageCount.setVisibility(View.GONE);
                    mViewHolder.linearLayout_imageviewbox.setVisibility(View.GONE);
                    mViewHolder.textbox.setVisibility(View.GONE);
                    mViewHolder.imagebox.setVisibility(View.VISIBLE);
                    // Text posts use a gray background on both the caption and its box, unlike the
                    // white of image posts.
                    mViewHolder.content.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    mViewHolder.imagebox.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    mViewHolder.imageCount.setVisibility(View.GONE);
                    boolean mb_Audio = false;
                    attach = mTopicList.get(position).getAttach();
                    if(attach != null && attach.audios != null && attach.audios.size() >0){
                        mViewHolder.mAudioLayout.setVisibility(View.VISIBLE);
                        // Only the first audio clip is shown. Its duration in seconds becomes
                        // minutes plus seconds: 125 gives 2'5", 120 gives 2' with the zero seconds
                        // left out, and 0 gives 0".
                        Attach.Media mAudio= attach.audios.get(0);
                        String mString_time="";
                        long mLong_Time=mAudio.duration /60;
                        long mLong_S =mAudio.duration %60;
                        if(mLong_Time!=0)
                        {
                            mString_time = mString_time+mLong_Time+"'";
                        }
                        if(mLong_S!=0||mLong_Time==0)
                        {
                            mString_time= mString_time+mLong_S+"\"";
                        }
                        mViewHolder.mAudioDuration.setText(mString_time);
                        ViewGroup.LayoutParams layoutParams_Audio = mViewHolder.mAudioBg.getLayoutParams();
                        // Width limit for the voice bar: 630, or 400 when the screen is narrower
                        // than 800, as reported by ScreenUtil.
                        int mInt_DisplayWidth= 630;
                        if(ScreenUtil.getScreenWidth(MyHomePageActivity.this)<800)
                        {
                            mInt_DisplayWidth=400;
                        }

                        // Clips up to 60 s get a fixed width of 150.
                        if(mAudio.duration<=60)
                        {
                            mInt_DisplayWidth=150;
                        }
                        else if(mAudio.duration>60)
                        {
                            //按时长计算宽度，不超过屏幕对应的最大宽度
                            int mInt_AudioWidth=   (mAudio.duration-60)+150;
                            // Longer clips grow by one unit per extra second: 90 s gives (90 - 60)
                            // + 150 = 180, scaled by UnitUtil.px2dip(3). That width is used only
                            // if it fits within the limit above. Otherwise the bar stays at the
                            // limit.
                            mInt_AudioWidth= mInt_AudioWidth* UnitUtil.px2dip(3);
                            if(mInt_AudioWidth<=mInt_DisplayWidth)
                            {
                                mInt_DisplayWidth=mInt_AudioWidth;
                            }
                        }
                        layoutParams_Audio.width = mInt_DisplayWidth;
                        mViewHolder.mAudioBg.setLayoutParams(layoutParams_Audio);
                        mViewHolder.mAudioBg.setBackgroundResource(R.drawable.circle_voice_bg);
                        mViewHolder.mAudioIcon.setBackgroundResource(R.drawable.expert_voice_answer_icon_3);
                        mb_Audio=true;
                    }
                    else
                    {
                        mViewHolder.mAudioLayout.setVisibility(View.GONE);
                    }

                    ViewGroup.LayoutParams layoutParams = mViewHolder.itemlayout.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mViewHolder.itemlayout.setLayoutParams(layoutParams);

                    ViewGroup.LayoutParams layoutParams_C = mViewHolder.content.getLayoutParams();
                    layoutParams_C.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mViewHolder.content.setLayoutParams(layoutParams_C);
                    // With a voice bar the caption is cut to one line so the row stays compact.
                    // Without one it may wrap to four lines. Empty text hides the caption
                    // entirely.
                    if(mb_Audio)
                    {
                        mViewHolder.content.setMaxLines(1);
                    }
                    else
                    {
                        mViewHolder.content.setMaxLines(4);
                    }
                    if (!TextUtils.isEmpty(mTopicList.get(position).content))
                    {
                        mViewHolder.content.setText(mTopicList.get(position).content);
                        mViewHolder.content.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mViewHolder.content.setText("");
                        mViewHolder.content.setVisibility(View.GONE);
                    }
                }
                if (  mTopicList.get(position).showStyle == 3 )
                {
                    mViewHolder.imagebox.setVisibility(View.GONE);
                    mViewHolder.linearLayout_imageviewbox.setVisibility(View.GONE);
                    mViewHolder.textbox.setVisibility(View.VISIBLE);
                    String substringTitle;
                    // Content of CONTENT_MAX_LENGTH (45) characters or more is cut to its first
                    // TITLE_MAX_LENGTH (20) plus "...". Shorter or null content is shown as it is,
                    // so a 44-character text stays whole.
                    if (mTopicList.get(position).content != null && mTopicList.get(position).content.length() >= CONTENT_MAX_LENGTH){
                        substringTitle = mTopicList.get(position).content.substring(0,TITLE_MAX_LENGTH)+"...";

                    }else{
                        substringTitle = mTopicList.get(position).content;
                    }
                    mViewHolder.text_title.setText(substringTitle);

                    attach = mTopicList.get(position).getAttach();
                    // Only the first forward fills the card. Its poster is loaded into the card
                    // image.
                    if(attach != null && attach.forwards != null && attach.forwards.size() > 0) {
                        if (attach.forwards.get(0) != null) {
                            String substringContent = "";
                            if (attach.forwards.get(0).summary != null ) {
                                substringContent = attach.forwards.get(0).title;
                            }
                            mViewHolder.text_content.setText(substringContent == null ? "" : substringContent);
                            ImageManager.displayImage(attach.forwards.get(0).poster,
                                    mViewHolder.text_image,
                                    R.drawable.image_default, R.drawable.image_error);
                        }
                    }
                }
                // The position is captured for this row. Tapping records it in deletePosition,
                // then opens the detail screen through the activity, so the result returns to the
                // activity's onActivityResult.
                mViewHolder.mItemClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deletePosition=position;
                        Intent i = new Intent();
                        i.setClass(mContext, MyDetailsActivity.class);
                        i.putExtra("EXTRA_DATA_TOPICID", mTopicList.get(position).tid);
                        mActivity.startActivityForResult(i,RESULT_CODE_DELETETOPICINFO);
                    }
                });
            } catch (NullPointerException e) {

            }
            // The row is returned even when binding stopped early on a caught
            // NullPointerException.
            return mView;
        }
    }
    /**
     * Reacts only to the avatar-change action it was registered for, and loads the new avatar into
     * the header from the "resulturl" extra.
     */
    class ModifyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 头像修改后更新头像
            if("com.ixrorex.shouxiner.activity.PersonalActivity.modify_head_action".equals(intent.getAction())){
                // The URL goes straight to the image loader, which shows the default avatar while
                // loading and if loading fails.
                String url = intent.getStringExtra("resulturl");
                ImageManager.displayImage(url, mUserInfoView.getHeadImageView() ,R.drawable.default_avatar,R.drawable.default_avatar);

            }
        }
    }
}
