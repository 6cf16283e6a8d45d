/*
 * Drives the main activity's left navigation drawer. It binds the drawer header (current class
 * name and avatar), builds the menu rows, and keeps the header in step with local broadcasts about
 * the class list. The constructor only looks up views, so initLeftDrawerLayoutData must be called
 * next: it fills the header, registers the receiver and builds the rows. The current group is
 * picked from the list by the id last saved in UserConfig, falling back to the first entry, and is
 * mirrored into RuntimeConfig so other screens read the same selection. The inner receiver updates
 * groups and mCurrentGroup as classes are reloaded, removed, edited or switched, and menu clicks
 * read that state to open the matching screen or web page.
 */
package com.ixrorex.shouxiner.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.activity.CircleSelectGroupActivity;
import com.ixrorex.shouxiner.activity.ClassCultureActivity;
import com.ixrorex.shouxiner.activity.ClassHonorFileActivity;
import com.ixrorex.shouxiner.activity.ClassMembersManagementActivity;
import com.ixrorex.shouxiner.activity.CourseListActivity;
import com.ixrorex.shouxiner.activity.InviteMemberActivity;
import com.ixrorex.shouxiner.activity.MainActivity;
import com.ixrorex.shouxiner.activity.ScoreRecordListActivity;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.db.DataSyncService;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.RoundImageView;

import io.vov.vitamio.utils.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawerLayoutHelper {
    private MainActivity mainActivity;
    /**
     * Shared with the receiver: replaced wholesale when the list is reloaded, and changed in place
     * when a class is removed or edited.
     */
    private List<Group> groups;
    private DrawerLayout drawerLayout;
    private TextView mLeft_class_name;
    private RelativeLayout mLeftTopLayout;
    private RoundImageView mLeft_round_image;
    private LinearLayout mLeft_list;
    private GroupChangeReceiver groupChangeReceiver;
    /**
     * Null until a group is chosen; set to an empty Group once the last class is removed.
     */
    private Group mCurrentGroup;
    /**
     * New-course badge on the first menu row; it stays null until initLeftDrawerLayoutData builds
     * the rows.
     */
    private TextView newHintView;

    public List<Group> getGroups() {
        return groups;
    }

    /**
     * Swapping the list re-runs initGroups, which re-registers the receiver, re-picks the current
     * group and refreshes the header.
     */
    public void setGroups(List<Group> groups) {
        this.groups = groups;
        initGroups();
    }

    /**
     * Only caches view references here; no data is bound until initLeftDrawerLayoutData is called.
     */
    public DrawerLayoutHelper(MainActivity mainActivity,List<Group> groups){
        this.mainActivity = mainActivity;
        this.groups = groups;
        initLeftDrawerLayout();
    }

    /**
     * The views must already be inflated in the activity's content view, because findViewById
     * returns null for ids it cannot find.
     */
    private void initLeftDrawerLayout() {
        drawerLayout = (DrawerLayout)mainActivity.findViewById(R.id.drawer_layout);
        mLeftTopLayout = (RelativeLayout)mainActivity.findViewById(R.id.left_top_layout);
        mLeft_round_image = (RoundImageView)mainActivity.findViewById(R.id.left_round_image);
        mLeft_class_name = (TextView)mainActivity.findViewById(R.id.left_class_name);
        mLeft_list = (LinearLayout)mainActivity.findViewById(R.id.left_list);
    }

    /**
     * True lets the user swipe the drawer open; false keeps it closed and blocks the swipe. The
     * receiver passes true when a reload leaves exactly one group.
     */
    public void setDrawerLockMode(boolean isOpen){
        if(isOpen){
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }else{
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Binds the header through initGroups and then appends rows to mLeft_list. Nothing clears the
     * list first, so a second call appends another set of rows.
     */
    public void initLeftDrawerLayoutData(){
        initGroups();
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        // Builds rows for positions 0 to 6. Each row's index goes to LeftItemClickListenter, where
        // it selects the switch branch.
        for(int i=0;i<7;i++){
            RelativeLayout itemView = (RelativeLayout)mainActivity.getLayoutInflater().inflate(R.layout.view_drawerlayout_left_item,null);
            itemView.setBackgroundResource(R.drawable.textview_selector);
            // A separator goes before rows 0 and 1, so the list reads: line, row 0, line, rows 1
            // to 6, then the closing line added after the loop. Row 0 also supplies the badge
            // view.
            if(i==0||i==1||i==7){
                if(i==0){
                    newHintView = itemView.findViewById(R.id.right_new);
                }
                View lineView = mainActivity.getLayoutInflater().inflate(R.layout.view_line,null);
                mLeft_list.addView(lineView);
            }
            TextView textView = itemView.findViewById(R.id.left_text);
            // menu item titles are consecutive string resources
            String name = mainActivity.getString(2131559359 + i);
            // Logs each row title as it is built.
            Log.e(name);
            textView.setText(name);
            //给菜单项添加点击事件
            itemView.setOnClickListener(new LeftItemClickListenter(i));
            mLeft_list.addView(itemView);
        }
        //这遍每一个item添加完成之后再加一根线
        View lineView = mainActivity.getLayoutInflater().inflate(R.layout.view_line,null);
        mLeft_list.addView(lineView);
    }

    /**
     * The header click listener calls getGroups() at click time, so it sees any list that replaced
     * the one present when it was attached.
     */
    private void initGroups(){
        registerReceiver();
        setCurrentGroup(groups);
        if(mCurrentGroup!=null){
            mLeft_class_name.setText(mCurrentGroup.nickName);
            // Uses the middle-size avatar URL here, while the receiver paths use the logo-size
            // URL.
            ImageManager.displayImage(""+AttachHelper.getMiddleUrl(mCurrentGroup.avatar),
                    mLeft_round_image,R.drawable.default_avatar,R.drawable.default_avatar);
        }
        //进入切换班级界面
        mLeftTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no groups, the select screen is not opened and a toast is shown instead.
                if(getGroups()!=null && getGroups().size()!=0) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    //点击头像进入选择界面
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("groups", (Serializable) groups);
                    IntentUtil.newIntent(mainActivity, CircleSelectGroupActivity.class, params);
                }else{
                    Toast.makeText(mainActivity,mainActivity.getString(R.string.group_null_toast),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Unregisters any earlier instance first, so repeated initGroups calls leave only one receiver
     * and each broadcast is handled once.
     */
    public void registerReceiver(){
        if(groupChangeReceiver != null){
            BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(groupChangeReceiver);
        }
        groupChangeReceiver = new GroupChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixrorex.shouxiner.circle.group.change");
        filter.addAction("com.ixrorex.shouxiner.fragment.CircleFragment.group_list_change");
        filter.addAction("com.ixrorex.shouxiner.activity.ChildInfoActivity.RemoveClass");
        filter.addAction("com.ixrorex.shouxiner.fragment.CircleFragment.modify.data");
        filter.addAction("com.ixrorex.shouxiner.bbcourse.action");
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(groupChangeReceiver,filter);
    }

    public void unregisterReceiver(){
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(groupChangeReceiver);
    }
    /**
     * Handles five local actions: list reload, class removal, class edit, class switch and the
     * new-course count.
     */
    class GroupChangeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // List reload fetches the groups from the server asynchronously; errors are ignored
            // and the old state is kept.
            if("com.ixrorex.shouxiner.fragment.CircleFragment.group_list_change".equals(action)){
                AppService service = AppService.getInstance();
                service.getGroupListAsync(new IAsyncCallback<ApiDataResult<List<Group>>>() {
                    @Override
                    public void onComplete(ApiDataResult<List<Group>> data) {
                        if (data != null && data.data != null) {
                            // The old list and the fetched one are handed to the sync before the
                            // field is replaced, so the sync still receives the previous contents.
                            DataSyncService.syncForFull(groups, data.data, true,
                                    UserDbService.getCurrentUserInstance(), -1);
                            groups = data.data;
                            // An existing selection is kept; a new one is picked only when none
                            // exists yet.
                            if(mCurrentGroup == null){
                                setCurrentGroup(groups);
                            }
                            // When exactly one group remains, it is forced to be current, the
                            // header and RuntimeConfig are refreshed, and the drawer is unlocked.
                            if(groups.size() == 1){
                                mCurrentGroup = groups.get(0);
                                mLeft_class_name.setText(mCurrentGroup.nickName);
                                ImageManager.displayImage(""+AttachHelper.getMmlogoUrl(mCurrentGroup.avatar),
                                        mLeft_round_image,R.drawable.default_avatar,R.drawable.default_avatar);
                                RuntimeConfig.getInstance().setLastSelectedGroup(mCurrentGroup);
                                setDrawerLockMode(true);
                            }
                        }
                    }
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                    }
                });
            }else if("com.ixrorex.shouxiner.activity.ChildInfoActivity.RemoveClass".equals(action)){//删除班级
                // The id defaults to 0 when the extra is missing.
                long groupid = intent.getLongExtra("groupid", 0L);
                UserDbService userDbService = UserDbService.getCurrentUserInstance();
                if (userDbService != null) {
                    userDbService.getDelUserByGid(groupid, null);
                }
                Group delGroup = null;
                if(groups != null){
                    // Matches are deleted from the database inside the loop, but removed from the
                    // list only after it. Removing inside a for-each would throw
                    // ConcurrentModificationException. If several groups match, only the last one
                    // is removed from the list.
                    for (Group group : groups) {
                        if (group.gid == groupid) {
                            UserDbService.getCurrentUserInstance().deleteModelAsync(null, group);
                            delGroup = group;
                        }
                    }
                }
                if(delGroup != null){
                    groups.remove(delGroup);
                }
                // If groups remain and the removed one was current, the first remaining group is
                // broadcast as a switch. This same receiver handles that switch, updating the
                // header and the saved ids.
                if(groups != null && groups.size() != 0) {
                    if (mCurrentGroup != null && mCurrentGroup.gid == groupid) {
                        Intent groupChange = new Intent();
                        groupChange.setAction("com.ixrorex.shouxiner.circle.group.change");
                        groupChange.putExtra("groups", (Serializable) groups.get(0));
                        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(groupChange);
                    }
                }else{
                    // No groups left: clear the header, drop the saved selection, and use an empty
                    // Group so later gid reads find an object. Then hide the badge and send the
                    // activity to the registration slideshow.
                    mLeft_class_name.setText("");
                    ImageManager.displayImage("",mLeft_round_image,R.drawable.default_avatar,R.drawable.default_avatar);
                    RuntimeConfig.getInstance().setLastSelectedGroup(null);
                    mCurrentGroup = new Group();
                    newHintView.setVisibility(View.GONE);
                    mainActivity.enterOpenRegisterSlideShowPage();
                }
            }else if("com.ixrorex.shouxiner.fragment.CircleFragment.modify.data".equals(action)){//修改班级信息
                // Each list entry with the edited group's gid is replaced by the edited copy; the
                // header is refreshed only when that gid is the current group.
                Group modifyGroup = (Group)intent.getSerializableExtra("modifyGroup");
                if (modifyGroup != null) {
                    for (int i = 0; i < groups.size(); i++) {
                        if (modifyGroup.gid == groups.get(i).gid) {
                            groups.set(i, modifyGroup);
                        }
                    }
                    if (mCurrentGroup.gid == modifyGroup.gid) {
                        mCurrentGroup = modifyGroup;
                        mLeft_class_name.setText(mCurrentGroup.nickName);
                        ImageManager.displayImage(""+AttachHelper.getMmlogoUrl(mCurrentGroup.avatar),
                                mLeft_round_image,R.drawable.default_avatar,R.drawable.default_avatar);
                    }
                }
            }else if("com.ixrorex.shouxiner.circle.group.change".equals(action)){
                // For this action the "groups" extra carries a single Group, not a list. It is
                // saved to both RuntimeConfig and UserConfig, so setCurrentGroup picks it again on
                // the next init.
                mCurrentGroup = (Group)intent.getSerializableExtra("groups");
                mLeft_class_name.setText(mCurrentGroup.nickName);
                ImageManager.displayImage(""+AttachHelper.getMmlogoUrl(mCurrentGroup.avatar),
                        mLeft_round_image,R.drawable.default_avatar,R.drawable.default_avatar);
                RuntimeConfig.getInstance().setLastSelectedGroup(mCurrentGroup);

                UserConfig userConfig = UserConfig.getCurrentUserInstance();
                if(userConfig != null){
                    userConfig.setLastSelectedGroupId(mCurrentGroup.gid);
                    userConfig.save();
                }
            }else if("com.ixrorex.shouxiner.bbcourse.action".equals(action)){
                // A count above 0 shows the badge; 0 or a missing extra hides it. Row 0's click
                // sends a count of 0 to clear it.
                int courseNumber = intent.getIntExtra("com.ixrorex.shouxiner.bbcourse.count",0);
                if(courseNumber > 0){
                    if(newHintView != null) {
                        newHintView.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(newHintView != null) {
                        newHintView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Example: saved id 42 with gids [10, 42, 57] picks group 42. Saved id 99 with no earlier
     * selection falls back to gid 10. If nothing matches but a group was already current, that
     * earlier group is kept. A null or empty list changes nothing. The pick is written back to
     * UserConfig and RuntimeConfig.
     */
    private void setCurrentGroup(List<Group> groups) {
        UserConfig userInfo = UserConfig.getCurrentUserInstance();
        if (groups != null && groups.size() > 0) {
            if (userInfo != null) {
                // The loop does not break, so if gids repeat, the last match wins.
                for (Group group : groups) {
                    if (group.gid == userInfo.getLastSelectedGroupId()) {
                        mCurrentGroup = group;
                    }
                }
                if (mCurrentGroup == null) {
                    mCurrentGroup = groups.get(0);
                }
            } else {
                mCurrentGroup = groups.get(0);
            }
            if (mCurrentGroup != null) {
                if(UserConfig.getCurrentUserInstance() != null){
                    UserConfig.getCurrentUserInstance().setLastSelectedGroupId(mCurrentGroup.gid);
                    UserConfig.getCurrentUserInstance().save();
                }
                RuntimeConfig.getInstance().setLastSelectedGroup(mCurrentGroup);
            }
        }
    }

    /**
     * The position is fixed when the row is built and selects the action taken on click.
     */
    class LeftItemClickListenter implements View.OnClickListener {
        private int position;
        public LeftItemClickListenter(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // With no groups, every row only shows a toast.
            if(getGroups()!=null && getGroups().size()!=0) {
                // Cases 7 to 10 gate on this RuntimeConfig group's memberType, while the other
                // cases use mCurrentGroup.
                Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
                switch (position){
                    case 0://精品微课
                    {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        // Broadcasting a count of 0 makes the receiver hide the badge before the
                        // course list opens.
                        Intent leaveOutIntent = new Intent();
                        leaveOutIntent.setAction("com.ixrorex.shouxiner.bbcourse.action");
                        leaveOutIntent.putExtra("com.ixrorex.shouxiner.bbcourse.count",0);
                        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(leaveOutIntent);
                        CourseListActivity.start(mainActivity,mCurrentGroup.gid);
                        break;
                    }
                    case 1://班级荣誉档案
                    {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        HashMap<String, Object> params = new HashMap<>();
                        if (mCurrentGroup != null) {
                            params.put("honor_group_id", mCurrentGroup.gid);
                            params.put("honor_group_name", mCurrentGroup.nickName);
                            IntentUtil.newIntent(v.getContext(), ClassHonorFileActivity.class, params);
                        }
                        break;
                    }
                    case 2://答题闯关
                    {
                        // Opens the page through the scheme parser without closing the drawer;
                        // cases 4 and 5 do the same.
                        SchemeParserManager.showScheme(mainActivity,"https://www.classapp.example/res/webview/do-exercises/dev_20190923/index.html", null);
                        break;
                    }
                    case 3://班级文化
                    {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        IntentUtil.newIntent(mainActivity, ClassCultureActivity.class);
                        break;
                    }
                    case 4://班级成长记录册
                    {
                        Map<String, Object> params = new HashMap<>();
                        // The title travels in params to the page opened by the scheme parser.
                        params.put("title",mainActivity.getString(R.string.class_book));
                        SchemeParserManager.showScheme(
                                mainActivity, "https://www.classapp.example/webview/webview_login/classbook2016/index/classbook2016",params);
                        break;
                    }
                    case 5://校长专栏
                    {
                        SchemeParserManager.showScheme(
                                mainActivity, "shouxiner://page/school-home", null);
                        break;
                    }
                    case 6://成绩记录
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        ScoreRecordListActivity.start(mainActivity, mCurrentGroup.gid);
                        break;
                    case 7://班级成员管理
                        // Only a selected group with memberType 1 opens the screen; any other
                        // group, or none, gets the toast.
                        if(group != null && group.memberType == 1){
                            drawerLayout.closeDrawer(Gravity.LEFT);
                            IntentUtil.newIntent(mainActivity, ClassMembersManagementActivity.class);
                        }else{
                            Toast.makeText(App.getAppContext(),
                                    Resource.getResourceString(R.string.circle_fragment_teacher_please_select_group),Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 8://班级资料
                        if(group != null && group.memberType == 1){
                            drawerLayout.closeDrawer(Gravity.LEFT);
                            Map<String, Object> params = new HashMap<>();
                            params.put("title", mainActivity.getResources().getString(R.string.activity_class_management_item_class_data));
                            SchemeParserManager.showScheme(
                                    mainActivity, "https://www.classapp.example/webview/webview_login/class/index/classdata", params);
                        }else{
                            Toast.makeText(App.getAppContext(),
                                    Resource.getResourceString(R.string.circle_fragment_teacher_please_select_group),Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 9://班级积分排名
                        if(group != null && group.memberType == 1){
                            drawerLayout.closeDrawer(Gravity.LEFT);
                            Map<String, Object> params = new HashMap<>();
                            params.put("title", mainActivity.getResources().getString(R.string.activity_class_management_item_class_sort));
                            SchemeParserManager.showScheme(
                                    mainActivity, "https://www.classapp.example/webview/webview_login/classrank/index/classrank/", params);
                        }else{
                            Toast.makeText(App.getAppContext(),
                                    Resource.getResourceString(R.string.circle_fragment_teacher_please_select_group),Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 10://家长邀请码
                        if(group != null && group.memberType == 1){
                            drawerLayout.closeDrawer(Gravity.LEFT);
                            IntentUtil.newIntent(mainActivity, InviteMemberActivity.class);
                        }else{
                            Toast.makeText(App.getAppContext(),
                                    Resource.getResourceString(R.string.circle_fragment_teacher_please_select_group),Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }else{
                String message = mainActivity.getString(R.string.group_null_toast_teacher);
                message = mainActivity.getString(R.string.group_null_toast);
                Toast.makeText(mainActivity,message,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the drawer from the code even when lock mode is LOCKED_CLOSED, which only blocks the
     * user's swipe.
     */
    public void openLeftDrawerLayout(){
        drawerLayout.openDrawer(Gravity.LEFT);
    }

}
