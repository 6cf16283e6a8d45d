/*
 * Shows one class course: a header with its name, owner, date range, counts and a collapsible
 * intro, and below it a grid of the course's topics loaded six at a time through pull-to-refresh.
 * loading() fetches the header and the first page together, and pull-up fetches the next page
 * using pageIndex, which advances only after a full page. The title's right button depends on role
 * and on whether the course is still open, and leads to sharing, editing or closing the course.
 * Results from the topic detail and edit screens return through onActivityResult, and changes are
 * reported to the caller through a static NotifyInterface set in start().
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixrorex.common.Convert;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.CourseGvAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.ClassCourse;
import com.ixrorex.shouxiner.model.Topic;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.IPhoneStyleDialog;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//班级课程详情
public class CourseDetialActivity extends ActivityBase {

    /**
     * Sent with every topic opened from the grid as the name of the activity that opened it.
     */
    public static final String ACTIVITY_NAME = "CourseDetialActivity";

    /**
     * Stored as the tag of the intro TextView: the full intro, the shortened intro and whether the
     * full one is shown, so contentLineChange can switch between them without recomputing.
     */
    static class Holder{
        private String allContent;
        private String content20;
        private boolean showAll;
    }



    /**
     * Receives the caller's row position and a course id: the real id when the course expired, was
     * closed or was saved and this screen finished, and 0 after this screen only refreshed.
     */
    public static interface NotifyInterface{
        public void notifyItem(int pn,long CourseId);
    }


    /**
     * Static, so it is shared by all instances and replaced by each start() call; when the screen
     * opens from a command argument it keeps whatever the last start() set, possibly null.
     */
    private static NotifyInterface notifyInterface;
    private static final String KEY_C = "cid";
    private static final String KEY_G = "gid";
    private static final String POSITION = "pn";
    private TitleView mTitle;
    private IPhoneStyleDialog dialog;
    private long courseId;
    private ClassCourse classCourse;
    private static final String EXTRA_DELETE = "d";
    private static final String EXTRA_HEART = "h";
    private static final String KEY = "k";
    private static final String EXTRA_COUNT = "c";
    /**
     * Delivered either as the result code or as the KEY extra by createOrEditScuess; either form
     * makes onActivityResult refresh this screen instead of finishing it.
     */
    private static final int FLUSH_DETIAL_RESULT_CODE = 130;
    private static final int REQUESET_CODE_SELECT2CREATE = 124;
    /**
     * Intros longer than this are cut to MAX_LEN - 1 characters plus the point string.
     */
    private static final int MAX_LEN = 20;
    /**
     * Row index in the caller's list, echoed back through notifyItem; stays 0 when the screen is
     * opened from a command argument.
     */
    private int position;
    private boolean isParent = false;

    /**
     * Stores the listener before launching, so the new instance can reach it through the static
     * field; the position travels as an extra under POSITION.
     */
    public static void start(Context context, long groupId, long courseId, int pn, NotifyInterface notifyInterface){
        CourseDetialActivity.notifyInterface = notifyInterface;
        HashMap<String,Object> data = new HashMap<String,Object>();
        data.put(KEY_C, courseId);
        data.put(KEY_G, groupId);
        data.put(POSITION, pn);
        IntentUtil.newIntent(context, CourseDetialActivity.class, data);
    }

    private PullToRefreshScrollView course_scroll;
    private TextView course_detial_content1;
    private TextView course_detial_content2;
    private TextView course_detial_content3;
    private TextView course_detial_content4;
    private TextView course_detial_content5;
    private TextView course_detial_content6;
    private GridView course_detial_gv;
    private CourseGvAdapter adapter;
    private String course_select1;
    private String course_select2;
    private String course_select3;
    private ImageView course_detial_content_more;
    /**
     * Also the threshold for paging: a reply with fewer topics than this is treated as the last
     * page.
     */
    private static final int PAGE_SIZE = 6;
    private static final int REUQEST_CODE_MY_DETIALS = 112;
    /**
     * Zero-based page requested next; loading() resets it and getGvInfoFromWeb increments it only
     * after a full page.
     */
    private int pageIndex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initTitle, so initTitle skips the teacher menu and titleRightSet later builds
        // the parent publish button.
        isParent = true;//默认家长
        setContentView(R.layout.activity_course_detial_layout);
        course_select1 = getString(R.string.course_select1);
        course_select2 = getString(R.string.course_select2);
        course_select3 = getString(R.string.course_select3);
        // A command argument supplies only the course id, so position keeps its default of 0 on
        // that path.
        CommandArgument argument = (CommandArgument)getIntent().getSerializableExtra("command_argument");
        if (null != argument) {
            this.courseId = argument.getArg("id", 0L);
        }else{
            position = getIntent().getIntExtra(POSITION, 0);
            courseId = getIntent().getLongExtra(KEY_C, 0);
        }
        // initView must run before loading(), because the network callbacks write into the scroll
        // view, grid and text views it looks up.
        initTitle();
        initView();
        loading();
        // Created once and reused; finishCourseConfirm attaches its confirm listener each time it
        // is shown.
        dialog = new IPhoneStyleDialog(this, getString(R.string.course_close_toast), null,null, null);
    }

    private void initTitle(){
        mTitle = (TitleView) findViewById(R.id.mTitleBar);
        mTitle.setTitle(R.string.course_detial_title);
        mTitle.setLeftButtonAsFinish(this);
        mTitle.setRightButtonTextSize(16);
        mTitle.setTitleColor(this.getResources().getColor(R.color.white1));
        mTitle.setTitleTextColor(this.getResources().getColor(R.color.orange3));
        mTitle.setRightButtonTextColor(this.getResources().getColor(R.color.orange3));
        if (isParent == false){
            teacherTitleRightInit();
        }
    }

    /**
     * Runs from setTop once classCourse holds fresh data; an open course gets a clickable publish
     * button, otherwise the button only shows the ended text.
     */
    private void titleRightSet(){
        if (isParent == true){
            if (checkCourseOnTime() == true){
                mTitle.setRightButtonText(this.getString(R.string.common_text_publish));
                mTitle.setRightButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        parentRightClick();
                    }
                });
            }else{
                mTitle.setRightButtonText(getString(R.string.course_parent_gone));
            }
            mTitle.setFixRightButtonPadingTop(5);
        }
    }

    private void teacherTitleRightInit(){
        mTitle.setRightButtonTextSize(25);
        mTitle.setRightButtonText(this.getString(R.string.report_card_right_icon));
        mTitle.setFixRightButtonPadingTop();
        mTitle.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teacherRightClick();
            }
        });
    }

    /**
     * endTime is in seconds, hence the * 1000L before comparing with milliseconds; an endTime of
     * 1,700,000,000 is compared as 1,700,000,000,000 ms. A state-1 course whose end has passed
     * also notifies the caller with the real course id.
     */
    private boolean checkCourseOnTime(){
        if (classCourse != null && classCourse.state == 1 && classCourse.endTime*1000L > System.currentTimeMillis()){
            return true;
        }else{
            if (classCourse.state == 1 && (classCourse.endTime*1000L < System.currentTimeMillis())){
                //自动关闭课程
                notifyItem(position, courseId);
            }
        }
        return false;
    }

    /**
     * Same open-course test as checkCourseOnTime but without notifying, so it is safe to call just
     * to decide whether the close option appears.
     */
    private boolean checkShowCloseCourse(){
        if (classCourse != null){
            if (classCourse.state == 1 && classCourse.endTime*1000L > System.currentTimeMillis()){
                    return true;
            }else{
                    return false;
            }
        }
        return false;
    }

    /**
     * Builds the option list from three labels, then drops edit and close for a user who is not
     * the course owner, and drops close when the course is no longer open.
     */
    private void teacherRightClick(){
        if(classCourse != null){

            final List<String> names = new ArrayList<String>();

            // 只有课程发起者才能编辑和关闭课程
            names.add(course_select1);
            names.add(course_select2);
            names.add(course_select3);

             // The removal happens only when every object in the chain is present and the uids
             // differ; if the current user or owner is unknown, all options stay.
             if (AppService.getInstance() != null
                   && AppService.getInstance().getCurrentUser() != null
                   && classCourse != null
                   && classCourse.ownerUser != null
                   && AppService.getInstance().getCurrentUser().uid != classCourse.ownerUser.uid){
                   names.remove(course_select2);
                   names.remove(course_select3);
             }

            if (checkShowCloseCourse() == false){
                names.remove(course_select3);
            }

            SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                    new SelectDialog.SelectDialogListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            // position indexes the already-filtered names list, so the action is
                            // chosen by comparing the label text, not by a fixed index.
                            String userName = names.get(position);
                            if (userName.equals(course_select1)) {
                                sendCourse();
                            }else if(userName.equals(course_select2)){
                                editCourse();
                            }else if(userName.equals(course_select3)){
                                finishCourseConfirm();
                            }
                        }
                    },names);
            dialog.show();
        }
    }

    private void parentRightClick(){
        // Checked again at click time, since the course may have expired after the button was set
        // up.
        if (checkCourseOnTime()){
            SendCircleActivity.startFromCourse(this, courseId,new SendCircleActivity.SendBacker(){

                @Override
                public void backCourse() {
                    // Starting the pull-to-refresh runs the pull-down listener, which calls
                    // loading() and reloads header and topics.
                    course_scroll.setRefreshing();
                }

                @Override
                public void finish() {
                }

            }, classCourse.name, getString(R.string.course_share_title));
        } else{
            Toast.makeText(getApplicationContext(), getString(R.string.course_check_toast), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Wires the grid, the intro arrow and the two refresh directions; pull-down reloads from page
     * 0, pull-up appends the next page.
     */
    private void initView(){
        course_scroll = (PullToRefreshScrollView) findViewById(R.id.course_scroll);
        course_detial_content1 = (TextView) findViewById(R.id.course_detial_content1);
        course_detial_content2= (TextView) findViewById(R.id.course_detial_content2);
        course_detial_content3= (TextView) findViewById(R.id.course_detial_content3);
        course_detial_content4= (TextView) findViewById(R.id.course_detial_content4);
        course_detial_content5= (TextView) findViewById(R.id.course_detial_content5);
        course_detial_content6= (TextView) findViewById(R.id.course_detial_content6);
        course_detial_content_more= (ImageView) findViewById(R.id.course_detial_content_more);
        course_detial_gv = (GridView) findViewById(R.id.course_detial_gv);
        course_detial_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                gvItemClick(position);
                // Remembered so flushGvItem knows which topic the returning detail screen refers
                // to.
                gvPosition = position;
            }
        });
        course_detial_content_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentLineChange();
            }
        });
        course_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                loading();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadmore();
            }
        });
        // Only pull-down until a full page shows that more topics may exist.
        course_scroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * Flips between full and shortened intro and swaps the arrow; requires the Holder tag set by
     * setTop, which exists only after header data has loaded.
     */
    private void contentLineChange(){
        Holder holder = (Holder) course_detial_content6.getTag();
        if (holder.showAll == false){
            course_detial_content6.setText(holder.allContent);
            course_detial_content_more.setImageResource(R.drawable.ic_arrow_up);
        }else{
            course_detial_content6.setText(holder.content20);
            course_detial_content_more.setImageResource(R.drawable.ic_arrow_down);
        }
        holder.showAll = !holder.showAll;
        course_detial_content6.setTag(holder);
    }

    private void gvItemClick(int position){
        List<Topic> list = adapter.getList();
        Topic topic = list.get(position);
        HashMap<String,Object> data = new HashMap<String, Object>();
        // Passes the topic id and this activity's name as extras, opened for a result so likes or
        // a deletion can be applied on return.
        data.put("E" + "X" + "T" + "R" + "A" + "_" + "D" + "A" + "T" +
                "A" + "_" + "T" + "O" + "P" + "I" + "C" + "I" + "D", topic.tid);
        data.put("E" + "X" + "T" + "R" + "A" + "_" + "D" + "A" + "T" +
                "A" + "_"  + "A" + "C" + "T" + "I" + "V" + "I" + "T" + "Y" + "_" +
                "N" + "A" + "M" + "E", ACTIVITY_NAME);
        IntentUtil.newIntent(this, MyDetailsActivity.class, data,
                REUQEST_CODE_MY_DETIALS, true);
    }

    private void setTop(ClassCourse data){
        boolean tag = false;
        classCourse = data;
        // Clearing the tag first means a new Holder is always built from this data, so every
        // reload starts in its collapsed or full state afresh.
        course_detial_content6.setTag(null);
        course_detial_content1.setText(data.name);
        course_detial_content2.setText(data.ownerUser.userName);
        String start =  Convert.toDate3new(data.startTime*1000L);
        String end = Convert.toDate3new(data.endTime*1000L);
        course_detial_content3.setText(start + " - " + end);
        course_detial_content4.setText(data.participateCount + "人");
        course_detial_content5.setText(data.articleCount + "篇");

        String content20 = data.intro;
        String allContent = data.intro;
        // For a 25-character intro, content20 becomes the first 19 characters plus the point
        // string and showAll is false, so the down arrow appears; an intro of 20 characters or
        // fewer sets showAll true and hides the arrow.
        if (content20.length() > MAX_LEN) {
            content20 = content20.substring(0, MAX_LEN - 1) + getString(R.string.point);
            tag = false;
        }else{
            tag = true;
        }

        Holder holder = null;
        if (course_detial_content6.getTag() != null){
            holder = (Holder) course_detial_content6.getTag();
        }else{
            holder = new Holder();
            holder.allContent = allContent;
            holder.content20 = content20;
            holder.showAll = tag;
            course_detial_content6.setTag(holder);
        }
        if (holder.showAll == true){
            course_detial_content6.setText(holder.allContent);
            course_detial_content_more.setVisibility(View.GONE);
        }else{
            course_detial_content6.setText(holder.content20);
            course_detial_content_more.setImageResource(R.drawable.ic_arrow_down);
            course_detial_content_more.setVisibility(View.VISIBLE);
        }
        // The title button depends on classCourse, so it is set only after the field is updated
        // here.
        titleRightSet();
    }


    /**
     * Fetches the course header; a nonzero resultCode shows the server message, success with data
     * fills the header, and errors are ignored.
     */
    private void getInfoFromWeb() {
        AppService.getInstance().getBbCourseInfoAsync(courseId,
                new IAsyncCallback<ApiDataResult<ClassCourse>>() {
                    @Override
                    public void onComplete(ApiDataResult<ClassCourse> result) {
                        if (result.resultCode != 0) {
                            Toast.makeText(CourseDetialActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            if (result.data != null) {
                                setTop(result.data);
                                return;
                            }
                        }
                    }

                    @Override
                    public void onError(IAsyncCallback.ErrorInfo error) {
                    }
                });
    }

    private int gvPosition = 0;
    /**
     * Requests page pageIndex of PAGE_SIZE topics; loadmore decides whether the reply replaces the
     * grid or is appended to it.
     */
    private void getGvInfoFromWeb(final boolean loadmore) {
        AppService.getInstance().getBbCourseTopicListAsync(courseId,pageIndex,PAGE_SIZE,
                new IAsyncCallback<ApiDataResult<List<Topic>>>() {
                    @Override
                    public void onComplete(ApiDataResult<List<Topic>> result) {
                        if (result.resultCode != 0) {
                            Toast.makeText(CourseDetialActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                        }
                        if (result.resultCode == 0) {
                                setAdapter(loadmore, result.data);
                                if (result.data != null) {
                                    // With PAGE_SIZE 6, a full page of 6 on page 0 enables pull-up
                                    // and moves pageIndex to 1; a later reply of 3 is appended and
                                    // pull-up is turned off again.
                                    if (result.data.size() < PAGE_SIZE) {
                                        course_scroll.onRefreshComplete();
                                        course_scroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    } else if (result.data.size() >= PAGE_SIZE) {
                                        course_scroll.onRefreshComplete();
                                        course_scroll.setMode(PullToRefreshBase.Mode.BOTH);
                                        pageIndex++;
                                    }
                                } else {
                                    course_scroll.onRefreshComplete();
                                    course_scroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                        }
                        // Ends the refresh animation on every completed reply, including failures
                        // that were only shown as a toast.
                        course_scroll.onRefreshComplete();
                    }

                    @Override
                    public void onError(IAsyncCallback.ErrorInfo error) {
                        if (course_scroll.isRefreshing()){
                            course_scroll.onRefreshComplete();
                        }
                    }
                });
    }

    /**
     * Resets paging before fetching, so the first-page reply replaces the grid rather than
     * appending to it.
     */
    private void loading() {
        pageIndex = 0;
        getInfoFromWeb();
        getGvInfoFromWeb(false);
    }

    private void loadmore() {
        getGvInfoFromWeb(true);
    }

    /**
     * A null list becomes empty so the adapter always has a list; the append path needs an adapter
     * created by an earlier first-page load.
     */
    private void setAdapter(boolean loadmore, List<Topic> list) {
        if (list == null) {
            list = new ArrayList<Topic>();
        }
        if (!loadmore) {
            adapter = new CourseGvAdapter(this, list);
            course_detial_gv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.getList().addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when no listener was registered through start().
     */
    private void notifyItem(int pn,long cid){
        if (notifyInterface != null){
            notifyInterface.notifyItem(pn,cid);
        }
    }

    /**
     * Writes the like flag into the given activity's own intent under the key flushGvItem reads
     * from the result intent.
     */
    public static void heartChang(Activity activity,boolean isMyLike){
        Intent intent = activity.getIntent();
        intent.putExtra(EXTRA_HEART, isMyLike);
        activity.setIntent(intent);
    }

    /**
     * Same as heartChang but for the deletion flag.
     */
    public static void deleteChange(Activity activity,boolean isDelete){
        Intent intent = activity.getIntent();
        intent.putExtra(EXTRA_DELETE, isDelete);
        activity.setIntent(intent);
    }

    /**
     * Applies the returned changes to the topic at gvPosition; an empty or missing adapter means
     * nothing to update.
     */
    private void flushGvItem(Intent intent){
        if (adapter == null || adapter.getList().size() == 0){
            return;
        }
        List<Topic> list = adapter.getList();
        int praiseCount = list.get(gvPosition).praiseCount;
        boolean isMyLike = list.get(gvPosition).isMyLike;
        // Missing extras mean no change: the like flag defaults to the current value and deletion
        // to false.
        boolean newIsMyLike = intent.getBooleanExtra(EXTRA_HEART, isMyLike);
        boolean isDelete = intent.getBooleanExtra(EXTRA_DELETE, false);
        if (isDelete){
            list.remove(gvPosition);
        }else{
            // The count moves only when the flag actually changes: a topic with 4 praises that was
            // not liked and comes back liked shows 5.
            if (newIsMyLike == true&& isMyLike == false) {
                praiseCount++;
            } else if(newIsMyLike == false&& isMyLike == true) {
                praiseCount--;
            }
            list.get(gvPosition).isMyLike = newIsMyLike;
            list.get(gvPosition).praiseCount = praiseCount;
        }
        adapter.setList(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REUQEST_CODE_MY_DETIALS && data != null){
            flushGvItem(data);
        }
        // The refresh code can arrive inside the KEY extra when the result code itself carries
        // another value.
        int EXTRA_TAG = 0;
        if (data != null){
            EXTRA_TAG = data.getIntExtra(KEY, 0);
        }
        // RESULT_OK finishes this screen with the real course id sent to the caller, while the
        // refresh code, as result code or as extra, reloads here and sends 0.
        if(requestCode==REQUESET_CODE_SELECT2CREATE&&(resultCode==RESULT_OK||resultCode==FLUSH_DETIAL_RESULT_CODE || EXTRA_TAG == FLUSH_DETIAL_RESULT_CODE)){
            if(resultCode == FLUSH_DETIAL_RESULT_CODE || EXTRA_TAG == FLUSH_DETIAL_RESULT_CODE){
                course_scroll.setRefreshing();
                notifyItem(position, 0L);
            } else{
                notifyItem(position, courseId);
                finish();
            }

        }
    }

    @Override
    public void finish() {
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        super.finish();
    }

    /**
     * Opens the share screen for this course; when it reports back, the screen reloads and the
     * caller is notified with id 0.
     */
    private void sendCourse(){
        SendCircleActivity.startFromCourse(this, courseId,new SendCircleActivity.SendBacker(){

            @Override
            public void backCourse() {
                course_scroll.setRefreshing();
                notifyItem(position, 0L);
            }

            @Override
            public void finish() {

            }

        }, classCourse.name, getString(R.string.course_share_title));
    }

    /**
     * Hands the current course object to the edit screen for a result handled under
     * REQUESET_CODE_SELECT2CREATE.
     */
    private void editCourse(){
        HashMap<String,Object> data = new HashMap<String, Object>();
        data.put("C" + "l" + "a" + "s" + "s" + "C" + "o" + "u" + "r" + "s" + "e" + "D" +
                "a" + "t" + "a", classCourse);
        IntentUtil.newIntent(this, CreateOrModifyCourseActivity.class,
                data, REQUESET_CODE_SELECT2CREATE, true);
    }

    /**
     * Binds the confirm action each time and avoids showing the dialog twice if it is already
     * open.
     */
    private void finishCourseConfirm(){
        dialog.setListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCourse();
            }
        });
        if(!dialog.isShowing()){
            dialog.show();
        }
    }

    /**
     * Only a non-null result with resultCode 0 notifies the caller and closes the screen; failures
     * and errors leave it open without a message.
     */
    private void finishCourse(){
        AppService.getInstance().stopBbCourseAsync(courseId,new IAsyncCallback<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                if(result != null && result.resultCode == 0){
                    notifyItem(position,courseId);
                    finish();
                }
            }
            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
            }
        });
    }

    /**
     * For the edit screen to return the refresh code directly as its result code.
     */
    public static void createOrEditScuess(Activity activity){
        activity.setResult(FLUSH_DETIAL_RESULT_CODE);
        activity.finish();
    }

    /**
     * For screens that must return their own result code; the refresh code then rides in the KEY
     * extra, which onActivityResult also checks.
     */
    public static void createOrEditScuess(Activity activity, Intent intent, int RESULT_CODE){
        intent.putExtra(KEY, (Integer)FLUSH_DETIAL_RESULT_CODE);
        activity.setResult(RESULT_CODE, intent);
        activity.finish();
    }

    /**
     * Falls back to the refresh result here when CourseListActivity.createScuess returns false for
     * this activity.
     */
    public static void courseComit(Activity activity){
        if (!CourseListActivity.createScuess(activity)){
            CourseDetialActivity.createOrEditScuess(activity);
        }
    }

}
