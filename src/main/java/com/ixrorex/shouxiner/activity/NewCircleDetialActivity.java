/*
 * Shows one circle topic in detail: the author header, content, attachments, praise and comment
 * counts, a line naming users who praised it, and a paged comment list with an input box for new
 * comments or replies. onCreate reads the TopicV2 and flags from the intent, builds the header
 * views that go in as list headers, fills them, then starts two asynchronous loads (comment pages
 * and praise users) and registers a media-play receiver. Reply state is kept in replytoUser and
 * replytoName; tapping a commenter sets it, and sending or touching outside the input clears it.
 * Praise and comment changes go back to the list that opened the screen, the circle list or the
 * sign-in wall as chosen by isSimple, through broadcasts that carry the position and topic id.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.Convert;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.adapter.NewCircleCommentAdapter;
import com.ixrorex.shouxiner.adapter.NewCircleListAdapter;
import com.ixrorex.shouxiner.adapter.SignInWallListAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.listenter.NewPraiseListerner;
import com.ixrorex.shouxiner.listenter.TopicCopyListenter;
import com.ixrorex.shouxiner.model.CommentV2;
import com.ixrorex.shouxiner.model.CommentV2List;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.TopicV2;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.model.UserBase;
import com.ixrorex.shouxiner.parser.ubb.Ubb;
import com.ixrorex.shouxiner.text.richtext.RichTextMovementMethod;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.ImageResourceUtil;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;
import com.ixrorex.shouxiner.util.SoftInputMethodUtil;
import com.ixrorex.shouxiner.view.AttachLayout;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业圈 - 作业详情
 */
public class NewCircleDetialActivity extends ActivityBase {

    //传入签到墙的标志
    private boolean isSimple = false;
    //主话题
    private TopicV2 topicV2;

    //如果打开时，焦点在EditText上，标志为true
    private boolean autoInput = false;

    //列表中的位置，用于广播更新赞和评论数目
    private int position = 0;

    /**
     * Comments, praise users and new comments are all requested with this id; getIntentInfo
     * replaces this initial value with the topic's own id whenever an intent is present.
     */
    private long topicId = 3633542339371l;
    /**
     * Zero means a new comment goes to the topic itself; any other value is the uid of the
     * commenter being replied to, passed to commentTopicAsync as the reply target.
     */
    private long replytoUser = 0;
    //主图
    private TextView new_circle_name;
    private ImageView new_circle_portrait;
    private TextView new_circle_date;
    private TextView new_circle_arrow;
    private TextView new_circle_jewel;

    private ImageView new_circle_honor;
    private TextView new_circle_content;
    private AttachLayout new_circle_attach_layout;
    //点赞+评论+赞列表
    private LinearLayout new_circle_praise_layout;
    private TextView new_circle_praise_count;
    private TextView new_circle_praise_heart;
    private LinearLayout new_circle_comment_layout;
    private TextView new_circle_comment_count;
    private TextView buttom_line;

    private TextView supportText;
    private View supportLine;


    /**
     * Kept in step with replytoUser so that a sent reply can be shown with its target and restored
     * into the editor if sending fails.
     */
    private UserBase replytoName;
    //顶部视图
    private RelativeLayout topView;
    //赞列表视图
    private LinearLayout topSupportView;

    //控制重复刷新
    private boolean flageOnce = true;

    //工具类话题的链接前缀
    private String toolName1;

    private String toolName2;

    private String toolName3;

    /**
     * Holds the list last passed to setSupportText, so a praise toggle can add or remove the
     * current user without fetching the list again.
     */
    private List<User> supportList;

    /**
     * Registered in startReceiver during onCreate and unregistered in onDestroy.
     */
    private MediaPlayerUtil.PlayReceiver playReceiver ;

    /**
     * 赞显示的最大数量
     */
    private static final int MAX_SUPPORT_USER = 8;

    /**
     * 界面主体布局
     */
    private RelativeLayout ncd_body;
    /**
     * 评论的adapter
     */
    private NewCircleCommentAdapter adapter;
    /**
     * 评论每页的获取数量
     */

    private static final int PAGE_SIZE = 20;
    /**
     * 评论页数
    */
    private int pageIndex = 0;
    /**累计的的数量*/
    private int totalRecordCount = -1;
    /**底部加载布局*/
    private View footer;
    /**标志有没有更多的内容要加载*/
    private boolean hasMoreLoad = false;


    /**
     * 编辑框可输入的最大大小
     */
    private static final int MAX_EDIT_LENGHT = 500;
    /**
     * 编辑框输入提示框显示的最小的大小
     */
    private static final int WARM_LENGTH = 480;

    /**
     * 回复列表对象
     */

    private ListView ncd_list;
    /**
     * 编辑框对象
     */
    private EditText ncd_edit;

    private TitleView mTitle;
    /**
     * 编辑框提示信息 - 最大大小控制框
     */
    private TextView ncd_edit_text;
    /**
     * 发送按钮的对象
    */
    private TextView ncd_send;

    /**
     * 签到墙跳转
     */
    public static void startfromSignInWall(Activity activity,TopicV2 topicV2 , int position){
        // Sets EXTRA_SIMPLE so that the title, the item menu and the broadcasts use the sign-in
        // wall variants; the input keyboard is not opened automatically.
        Intent intent = new Intent(activity,NewCircleDetialActivity.class);
        intent.putExtra(EXTRA_KEY,topicV2);
        intent.putExtra(EXTRA_POSITION,position);
        intent.putExtra(EXTRA_SIMPLE,true);
        activity.startActivity(intent);
    }

    private static final String EXTRA_KEY = "v";
    private static final String EXTRA_POSITION = "p";
    private static final String EXTRA_SHOW_INPUT = "s";
    private static final String EXTRA_SIMPLE = "si";
    /**
     * 作业圈跳转
     */
    public static void start(Activity activity,TopicV2 topicV2  ,int position){
        // Neither EXTRA_SIMPLE nor EXTRA_SHOW_INPUT is set, so both read as false in
        // getIntentInfo.
        Intent intent = new Intent(activity,NewCircleDetialActivity.class);
        intent.putExtra(EXTRA_KEY,topicV2);
        intent.putExtra(EXTRA_POSITION,position);
        activity.startActivity(intent);
    }
    /**
     * 签到墙跳转并弹出评论输入
     */
    public static void startCommentfromSignInWall(Activity activity,TopicV2 topicV2 , int position){
        // Sets both flags, so the screen uses the sign-in wall behaviour and opens the soft
        // keyboard after the first layout pass.
        Intent intent = new Intent(activity,NewCircleDetialActivity.class);
        intent.putExtra(EXTRA_KEY,topicV2);
        intent.putExtra(EXTRA_SHOW_INPUT,true);
        intent.putExtra(EXTRA_POSITION,position);
        intent.putExtra(EXTRA_SIMPLE,true);
        activity.startActivity(intent);
    }
    /**
     * 作业圈跳转并弹出评论输入
     */
    public static void startComment(Activity activity,TopicV2 topicV2 , int position){
        // Only EXTRA_SHOW_INPUT is set, which makes the first global layout pass open the keyboard
        // for the circle list variant.
        Intent intent = new Intent(activity,NewCircleDetialActivity.class);
        intent.putExtra(EXTRA_KEY,topicV2);
        intent.putExtra(EXTRA_SHOW_INPUT,true);
        intent.putExtra(EXTRA_POSITION,position);
        activity.startActivity(intent);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before setContentView and initTitle because the title text and later setup
        // depend on isSimple, topicV2 and topicId.
        getIntentInfo();
        setContentView(R.layout.activity_new_circle_detial_layout);
        // The three UBB link prefixes have to exist before setInfo2View, which puts them in front
        // of the content for the copy text.
        toolName1 = "[uri=shouxiner://page/circle_tab_homework]"+getString(R.string.tools_homework)+"[/uri]";
        toolName2 = "[uri=shouxiner://page/circle_tab_notice]"+getString(R.string.tools_notice)+"[/uri]";
        toolName3 = "[uri=shouxiner://page/circle_tab_vote]"+getString(R.string.tools_vote)+"[/uri]";
        initTitle();
        // Views must be found and the list headers added before setInfo2View fills them and before
        // any async callback touches the list or footer.
        initView();
        setInfo2View();
        getCommentInfo();
        getSupportUsers();
        startReceiver();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration made in startReceiver during onCreate.
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(playReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping here halts media playback whenever the screen leaves view, not only when it is
        // destroyed.
        stopPlayer();
    }

    private void initTitle(){
        mTitle = (TitleView) findViewById(R.id.mTitleBar);
        if (isSimple) {
            // A sign-in wall entry gets its own title, while every other entry uses the circle
            // detail title.
            mTitle.setTitle(R.string.signin_mood_detial_title);
        } else {
            mTitle.setTitle(R.string.new_cd_title);
        }
        mTitle.setLeftButtonAsFinish(this);
    }

    private void getIntentInfo(){
        if (getIntent() != null) {
            isSimple = getIntent().getBooleanExtra(EXTRA_SIMPLE, false);
            topicV2 = (TopicV2) getIntent().getSerializableExtra(EXTRA_KEY);
            autoInput = getIntent().getBooleanExtra(EXTRA_SHOW_INPUT, false);
            position = getIntent().getIntExtra(EXTRA_POSITION,0);
            // Uses topicV2 directly, so the topic extra must be present whenever the activity is
            // started through one of the start helpers.
            topicId = topicV2.id;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only on the first touch of a gesture; move and up events pass straight to the
        // superclass.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The keyboard is hidden only when the touch falls outside both the input and the send
            // button, so tapping send keeps the text for sendCommentCheck.
            if (SoftInputMethodUtil.isHideInput(ncd_edit, ev)
            && SoftInputMethodUtil.isHideInput(ncd_send, ev)) {
                SoftInputMethodUtil.HideSoftInput(ncd_edit.getWindowToken());
                // A pending reply target is dropped together with its typed text, and the editor
                // goes back to a plain comment.
                setHitSelf();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void showKeybord() {
        // Asks the input method manager to show the keyboard for ncd_edit with flags 0; the caller
        // decides when that is wanted.
        InputMethodManager m = (InputMethodManager) ncd_edit.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        m.showSoftInput(ncd_edit, 0);
    }

    private void initView() {
        ncd_body = (RelativeLayout) findViewById(R.id.ncd_body);
        ncd_body.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // flageOnce limits the auto-open to the first layout pass; the runnable is posted
                // so that showing the keyboard happens after the current layout finishes, and the
                // flag is cleared there.
                if (flageOnce) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (NewCircleDetialActivity.this.autoInput) {
                                showKeybord();
                            }
                            flageOnce = false;
                        }
                    });
                }
            }
        });

        ncd_list = (ListView) findViewById(R.id.ncd_list);
        ncd_edit = (EditText) findViewById(R.id.ncd_edit);
        ncd_edit_text = (TextView) findViewById(R.id.ncd_edit_text);
        ncd_send = (TextView) findViewById(R.id.ncd_send);

        ncd_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommentCheck();
            }
        });

        // The topic header is inflated without a parent because ListView.addHeaderView attaches it
        // below.
        topView = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_new_circle_item, null);

        new_circle_portrait = (ImageView) topView.findViewById(R.id.new_circle_portrait);

        new_circle_honor = (ImageView) topView.findViewById(R.id.new_circle_honor);

        new_circle_name = (TextView) topView.findViewById(R.id.new_circle_name);

        new_circle_date = (TextView) topView.findViewById(R.id.new_circle_date);

        new_circle_jewel = (TextView) topView.findViewById(R.id.new_circle_jewel);

        new_circle_arrow = (TextView) topView.findViewById(R.id.new_circle_arrow);

        new_circle_content = (TextView) topView.findViewById(R.id.new_circle_content);
        new_circle_attach_layout = (AttachLayout) topView.findViewById(R.id.new_circle_attach_layout);


        new_circle_praise_layout = (LinearLayout) topView.findViewById(R.id.new_circle_praise_layout);
        new_circle_praise_count = (TextView) topView.findViewById(R.id.new_circle_praise_count);
        new_circle_praise_heart = (TextView) topView.findViewById(R.id.new_circle_praise_heart);


        new_circle_comment_layout = (LinearLayout) topView.findViewById(R.id.new_circle_comment_layout);
        new_circle_comment_count = (TextView) topView.findViewById(R.id.new_circle_comment_count);
        buttom_line = (TextView) topView.findViewById(R.id.buttom_line);

        // The divider line of the reused item layout is hidden on this screen.
        buttom_line.setVisibility(View.GONE);

        topSupportView = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_new_circle_detial_support, null);
        supportText = (TextView) topSupportView.findViewById(R.id.ncd_support_text);
        supportLine = topSupportView.findViewById(R.id.ncd_line2);

        // The adapter starts empty; setAdapter and commentScuessed add to it, and tapping a name
        // calls changeHit through the callback.
        adapter = new NewCircleCommentAdapter(this, getLayoutInflater(), new ArrayList<CommentV2>(),new NewCircleCommentAdapter.ReNameClickBacker() {
            @Override
            public void replay2(UserBase userName) {
                changeHit(userName);
            }
        });

        footer = getLayoutInflater().inflate(R.layout.view_circle_footer,null);

        // Headers are added before setAdapter, which keeps the topic view at index 0 and the
        // praise row at index 1 above the comments.
        ncd_list.addHeaderView(topView);
        ncd_list.addHeaderView(topSupportView);
        ncd_list.setAdapter(adapter);
        // The footer stays hidden until a full page arrives and getCommentInfo shows it.
        footer.setVisibility(View.GONE);
        ncd_list.addFooterView(footer);
        //滑动事件处理
        ncd_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row is the one just above the final row; with 2
                // headers, 20 comments and the footer (23 rows), first 10 plus visible 12 gives
                // 22, which equals 23 minus 1, so the next page loads just before the footer
                // scrolls in.
                if (firstVisibleItem + visibleItemCount == totalItemCount - 1) {
                    if (hasMoreLoad) {
                        // The flag is cleared before the request so further scroll events cannot
                        // start a second load of the same page.
                        hasMoreLoad = false;
                        getCommentInfo();
                    } else {
                        // With no more pages the footer is detached, which also lowers
                        // totalItemCount for later scroll events.
                        ncd_list.removeFooterView(footer);
                    }
                }
            }
        });
        setEditMaxWarmControl();
    }

    private void setInfo2View() {
        //话题为空时不显示
        if (topicV2 == null) {
            // Without a topic the header keeps its layout defaults, and none of its click or
            // praise listeners are set.
            return;
        }
        final User author = topicV2.author;

        if (author != null) {
            if (topicV2.author.icon != null) {
                // Shows the default avatar while loading and the error image on failure; a null
                // icon leaves the view as it is.
                ImageManager.displayImage(topicV2.author.icon, new_circle_portrait, R.drawable.default_avatar, R.drawable.image_error);
            }

            if (author.userName != null) {
                new_circle_name.setText(author.userName);
            }


            new_circle_portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    start2User(NewCircleDetialActivity.this, author.uid);
                }
            });

            new_circle_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the name repeats the portrait click, so both open the author's home
                    // page.
                    new_circle_portrait.performClick();
                }
            });
        }

        // createTs is multiplied by 1000, which treats it as seconds and passes milliseconds to
        // Convert.toDate3.
        new_circle_date.setText(Convert.toDate3(topicV2.createTs * 1000L));

        //根据来源设置列表菜单
        if (!isSimple) {
            // The item menu on the arrow is set up by the adapter that matches the source list,
            // with the same position used for broadcasts.
            NewCircleListAdapter.setCircleListDialog(this, new_circle_arrow, null ,topicV2,position);
        } else {
            SignInWallListAdapter.setCircleListDialog(this, new_circle_arrow, null , topicV2 ,position);
        }

        if (topicV2.content != null) {
            //加上可点击
            TextView textView = new_circle_content;
            textView.setMovementMethod(RichTextMovementMethod.getInstance());
            // userContent is used only for the long-press copy text; the displayed text is built
            // separately below.
            String userContent = topicV2.content;

            if (topicV2.topicType == 2) {
                userContent = toolName1 + userContent;
            } else if (topicV2.topicType == 1) {
                userContent = toolName2 + userContent;
            } else if (topicV2.topicType == 50) {
                // For type 50 the copy text is the link prefix alone, with the topic content left
                // out.
                userContent = toolName3;
            }

            if (TextUtils.isEmpty(userContent)) {
                new_circle_content.setVisibility(View.GONE);
            } else {
                new_circle_content.setVisibility(View.VISIBLE);
            }


            // Orange is the default label colour; only type 1 changes it to red.
            int color = getResources().getColor(R.color.orange);
            String text = new String();
            if (topicV2.topicType == 2) {
                text = getString(R.string.tools_homework);
            } else if (topicV2.topicType == 1) {
                text = getString(R.string.tools_notice);
                color = getResources().getColor(R.color.red);
            } else if (topicV2.topicType == 50) {
                text = getString(R.string.tools_vote);
            }

            if (TextUtils.isEmpty(text)) {
                // Topics without a type label show their content parsed from UBB; labelled topics
                // below show the label plus raw content as a plain SpannableString.
                new_circle_content.setText(Ubb.fromUbb(topicV2.content));
            } else {
                SpannableString ss;
                if (topicV2.topicType != 50) {
                    ss = new SpannableString(text + topicV2.content);
                } else {
                    ss = new SpannableString(text);
                }
                // Only the label is coloured; for example a 2-character label gets the span over
                // 0..2, and the content after it keeps the default colour.
                ss.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                new_circle_content.setText(ss);
            }

            new_circle_content.setOnLongClickListener(new TopicCopyListenter(this, new_circle_content, userContent));
        }

        // Sign-in wall topics hide the honour and VIP views and create the attachment layout with
        // null instead of the topic's attachments.
        if (isSimple) {
            new_circle_honor.setVisibility(View.GONE);
            new_circle_jewel.setVisibility(View.GONE);
            new_circle_attach_layout.create(this, null);
        } else {
            NewCircleListAdapter.setHonorIcon(new_circle_honor, topicV2);
            // The VIP text and its colour both come from the author's two VIP levels through
            // ImageResourceUtil.
            new_circle_jewel.setText(ImageResourceUtil.getVIPText(topicV2.author.vipLevel, topicV2.author.vippLevel));
            new_circle_jewel.setTextColor(getResources().getColor(ImageResourceUtil.getVIPTextColor(topicV2.author.vipLevel, topicV2.author.vippLevel)));
            new_circle_attach_layout.create(this, topicV2.getAttach());
        }


        // A zero count shows an empty label instead of "0"; the comment count below works the same
        // way.
        if (topicV2.praiseCount == 0) {
            new_circle_praise_count.setText(new String());
        } else {
            new_circle_praise_count.setText(String.valueOf(topicV2.praiseCount));
        }


        NewPraiseListerner.setPraiseHeartColor(topicV2.isIPraised, this, new_circle_praise_heart);

        if (topicV2.commentCount == 0) {
            new_circle_comment_count.setText(new String());
        } else {
            new_circle_comment_count.setText(String.valueOf(topicV2.commentCount));
        }

        //打开评论
        new_circle_comment_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeybord();
            }
        });

        // The listener receives the topic and hands back the updated one through flush, which
        // swaps it into this activity and updates the praise row and the source list.
        new_circle_praise_layout.setOnClickListener(new NewPraiseListerner(getApplicationContext(), new_circle_praise_heart, new_circle_praise_count, topicV2 , new NewPraiseListerner.PraiseBacker() {
            @Override
            public void flush(TopicV2 topicV2) {
                NewCircleDetialActivity.this.topicV2 = topicV2;
                // isIPraised on the returned topic tells which way the toggle went: true adds the
                // current user to the praise line and sends an add broadcast, false removes them
                // and sends a delete broadcast.
                if (NewCircleDetialActivity.this.topicV2.isIPraised){
                    addSupportFlushText();
                    if(!isSimple){
                        NewCircleListAdapter.sendAddPriseBrocast(position ,NewCircleDetialActivity.this.topicV2.id);
                    }else{
                        SignInWallListAdapter.sendAddPriseBrocast(position ,NewCircleDetialActivity.this.topicV2.id);
                    }
                }else{
                    deletSupportFlushText();
                    if(!isSimple){
                        NewCircleListAdapter.sendDeletPriseBrocast(position ,NewCircleDetialActivity.this.topicV2.id);
                    }else{
                        SignInWallListAdapter.sendDeletPriseBrocast(position ,NewCircleDetialActivity.this.topicV2.id);
                    }
                }
            }
        }));
    }

    /**
     * 回复对象的改变
     *
     * @param userName 回复的对象
     */
    private void changeHit(UserBase userName) {
        // When rePlySelf is true for the tapped user, the editor goes back to a plain comment with
        // no reply target; otherwise the hint names that user, the target is stored and the
        // keyboard opens.
        if (adapter.rePlySelf(userName)) {
            // The text is cleared in both branches, so switching the reply target discards any
            // draft.
            ncd_edit.setText(new String());
            ncd_edit.setHint(getString(R.string.new_cd_edit_hint));
            replytoUser = 0;
            replytoName = null;
        } else {
            String who2Reply = getString(R.string.new_cd_edit_reply_hit);
            ncd_edit.setText(new String());
            ncd_edit.setHint(String.format(who2Reply, userName.userName));
            replytoUser = userName.uid;
            replytoName = userName;
            showKeybord();
        }
    }

    private void setHitSelf(){
        // Does nothing when no reply is pending, so a plain draft is kept when the user touches
        // outside the input.
        if(0!=replytoUser) {
            ncd_edit.setText(new String());
            ncd_edit.setHint(getString(R.string.new_cd_edit_hint));
            replytoUser = 0;
            replytoName = null;
        }
    }

    /**
     * Unlike setHitSelf, this always empties the editor and drops the reply target; it runs right
     * after a comment is handed to sendComment.
     */
    private void cleanEdit() {
        ncd_edit.setText(new String());
        ncd_edit.setHint(getString(R.string.new_cd_edit_hint));
        replytoUser = 0;
        replytoName = null;
    }

    /**
     * 控制EditText的字数变化造成的行为
     */
    private void setEditMaxWarmControl() {
        ncd_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-runs the length check, which also updates the send button colour.
                editMaxCheck();
            }
        });
    }

    /**
     * 控制显示的提示信息
     */
    private void editMaxCheck() {
        // Counts trimmed text, so leading and trailing spaces never count towards the limit or
        // turn the send button orange.
        int length = ncd_edit.getText().toString().trim().length();
        editHasContentCheck(length);
        String message = new String();

        // From 480 to 500 characters an orange hint shows the remainder, e.g. 490 gives 10; above
        // 500 a red hint shows the excess, e.g. 505 gives 5; below 480 the hint is hidden.
        if (length >= WARM_LENGTH && length <= MAX_EDIT_LENGHT) {
            if (ncd_edit_text.getVisibility() != View.VISIBLE) {
                ncd_edit_text.setVisibility(View.VISIBLE);
            }
            ncd_edit_text.setTextColor(getResources().getColor(R.color.orange));
            message = String.format(getString(R.string.new_cd_edit_lenght_warm), MAX_EDIT_LENGHT - length);
        } else if (length > MAX_EDIT_LENGHT) {
            if (ncd_edit_text.getVisibility() != View.VISIBLE) {
                ncd_edit_text.setVisibility(View.VISIBLE);
            }
            ncd_edit_text.setTextColor(getResources().getColor(R.color.red));
            message = String.format(getString(R.string.new_cd_edit_lenght_warm_out), length - MAX_EDIT_LENGHT);
        } else {
            ncd_edit_text.setVisibility(View.GONE);
        }
        // The text is set in every branch; below the warning range it becomes the empty message
        // while the view stays hidden.
        ncd_edit_text.setText(message);
    }

    private void editHasContentCheck(int length) {
        // Only the colour changes; the button stays clickable, and sendCommentCheck ignores empty
        // input.
        if (length > 0) {
            ncd_send.setTextColor(getResources().getColor(R.color.orange));
        } else {
            ncd_send.setTextColor(getResources().getColor(R.color.gray19));
        }

    }

    private void setAdapter(List<CommentV2> list) {
        // A null page is ignored and the list keeps its current rows.
        if (list == null) {
            return;
        }
        // Pages are appended to the adapter's own list, so the comments stay in the order the
        // server returns them, page after page.
        List<CommentV2> back = adapter.getList();
        back.addAll(list);
        adapter.setList(back);
        adapter.notifyDataSetChanged();
    }

    /**
     * 检查发送信息，主要是长度检查
     */
    private void sendCommentCheck() {
        String content = ncd_edit.getText().toString().trim();
        // Input over 500 trimmed characters is refused with a toast and stays in the editor for
        // the user to shorten.
        if (content.length() > MAX_EDIT_LENGHT) {
            String toast = String.format(getString(R.string.new_cd_edit_lenght_toast), MAX_EDIT_LENGHT);
            Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
        } else if (content.length() != 0) {
            SoftInputMethodUtil.HideSoftInput(ncd_edit.getWindowToken());
            Toast.makeText(getApplicationContext(), getString(R.string.activity_my_details_comment_sending), Toast.LENGTH_SHORT).show();
            sendComment(content, replytoUser ,replytoName);
            // The editor is cleared before the request finishes; onError refills it only if the
            // user has not typed anything new in the meantime.
            cleanEdit();
        }
    }

    private void commentScuessed(String content, long timeStamp ,long replyToUser ,UserBase replyToName) {
        CommentV2 commentV2 = new CommentV2();
        commentV2.content = content;
        commentV2.createTs = timeStamp;
        // getRightNameUser may replace the current user's userName with their nickname in the last
        // selected group before it is used as the sender.
        commentV2.sender = getRightNameUser(AppService.getInstance().getCurrentUser());

        // The reply target is attached only when both parts of it were captured at send time;
        // otherwise the comment shows as a plain comment.
        if(topicV2!=null&& replyToUser!=0&&replyToName!=null) {
            commentV2.replyto = replyToName;
        }
        // The new comment is placed before all loaded comments rather than appended, so it appears
        // at the top of the list.
        List<CommentV2> list = new ArrayList();
        list.add(commentV2);
        list.addAll(adapter.getList());
        adapter.setList(list);
        adapter.notifyDataSetChanged();

        // The local count is raised by one and shown at once, even if it was shown as empty
        // before, and the source list is told through the broadcast that matches isSimple.
        topicV2.commentCount++;
        new_circle_comment_count.setText(String.valueOf(topicV2.commentCount));

        if(!isSimple){
            NewCircleListAdapter.sendAddCommentBrocast(position ,topicV2.id);
        }else{
            SignInWallListAdapter.sendAddCommentBrocast(position ,topicV2.id);
        }
    }

    private void sendComment(final String content, final long replyToUser , final UserBase replyToUserName) {
        // On an error a toast is shown and the text and reply target are put back into an empty
        // editor. A non-zero result only shows the server message.
        AppService.getInstance().commentTopicAsync(topicId, replyToUser, content, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                Toast.makeText(NewCircleDetialActivity.this, getString(R.string.activity_ask_comments_reply_network_error), Toast.LENGTH_SHORT).show();
                if (ncd_edit.getText().length() == 0) {
                    ncd_edit.setText(content);
                    if (replyToUser != 0 && replyToUserName != null) {
                        ncd_edit.setHint(String.format(getString(R.string.new_cd_edit_reply_hit), replyToUserName.userName));
                        replytoUser = replyToUser;
                        replytoName = replyToUserName;
                    }
                }
            }

            @Override
            public void onComplete(ApiResult res) {
                // A null result is dropped silently, with no toast and no change to the editor.
                if (res == null) {
                    return;
                }
                if (res.resultCode != 0) {
                    Toast.makeText(NewCircleDetialActivity.this, res.resultMsg, Toast.LENGTH_SHORT).show();
                }

                if (res.resultCode == 0) {
                    // The server timestamp from the result becomes the new comment's creation
                    // time.
                    commentScuessed(content, res.timestamp, replyToUser ,replyToUserName);
                }

            }
        });
    }

    /**
     * 获取回复信息
     */
    private void getCommentInfo() {
        // Cleared before every request so the scroll listener cannot trigger another load while
        // this page is pending.
        hasMoreLoad = false;
        // totalRecordCount is -1 on the first request and after any failure; later requests pass
        // the total the server reported for the last page.
        AppService.getInstance().getTopicCommentListAsync(topicId, pageIndex, PAGE_SIZE, totalRecordCount, new IAsyncCallback<ApiDataResult<CommentV2List>>() {
            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                totalRecordCount = -1;
                hasMoreLoad = false;
                // On a failure the footer is removed and paging stops for this screen, while the
                // comments already shown stay in place.
                ncd_list.removeFooterView(footer);
            }

            @Override
            public void onComplete(ApiDataResult<CommentV2List> res) {
                if (res.resultCode != 0) {
                    Toast.makeText(NewCircleDetialActivity.this, res.resultMsg, Toast.LENGTH_SHORT).show();
                    totalRecordCount = -1;
                    hasMoreLoad = false;
                    ncd_list.removeFooterView(footer);
                }
                if (res.resultCode == 0) {
                    if (res.data != null) {
                        totalRecordCount = res.data.totalRecordCount;
                        List<CommentV2> list = res.data.comments;
                        setAdapter(list);
                        int countComment = adapter.getCount();
                        // Paging continues only after a full page while the shown count is still
                        // below the server total; e.g. with a total of 45 and pages of 20, 20 and
                        // 5, pageIndex goes 0 to 1 to 2 and the short third page removes the
                        // footer.
                        if (list != null && list.size() >= PAGE_SIZE&& totalRecordCount!=countComment) {
                            if (footer.getVisibility() != View.VISIBLE) {
                                footer.setVisibility(View.VISIBLE);
                            }
                            pageIndex++;
                            hasMoreLoad = true;
                        }else{
                            hasMoreLoad = false;
                            ncd_list.removeFooterView(footer);
                        }
                    }else{
                        hasMoreLoad = false;
                        ncd_list.removeFooterView(footer);
                        totalRecordCount = -1;
                    }
                }
            }
        });
    }

    private void getSupportUsers() {
        // Asks for the first 8 praise users from offset 0; errors are ignored and the praise line
        // keeps its current state.
        AppService.getInstance().getTopicPraiseUserListAsync(topicId, 0, MAX_SUPPORT_USER, new IAsyncCallback<ApiDataResult<List<User>>>() {
            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
            }

            @Override
            public void onComplete(ApiDataResult<List<User>> res) {
               int code =  res.resultCode;
               if(res.resultCode == 0){
                   setSupportText(res.data);
               }
            }
        });
    }

    private void addSupportFlushText(){
        // The current user is placed first, ahead of any users already listed; the list is not
        // checked for duplicates before it is passed to setSupportText.
        List<User> addMeList = new ArrayList<User>();
        User currentUser = AppService.getInstance().getCurrentUser();
        addMeList.add(currentUser);
        if(supportList!=null) {
            addMeList.addAll(supportList);
        }
        setSupportText(addMeList);
    }

    private void deletSupportFlushText(){
        // With no list loaded yet there is nothing to remove and the praise line is not redrawn.
        if(supportList==null){
            return;
        }
        User currentUser = AppService.getInstance().getCurrentUser();
        boolean needRemove = false;
        int index = 0;
        // The loop runs over the whole list and keeps the last index whose uid matches the current
        // user, and at most one entry is removed.
        for(int i = 0 ; i<supportList.size();i++){
            User temp = supportList.get(i);
            if(currentUser.uid==temp.uid){
                needRemove = true;
                index = i;
            }
        }

        if(needRemove){
            supportList.remove(index);
        }
        setSupportText(supportList);
    }

    private void setSupportText(List<User> list) {
        // The field is stored even when the method returns early, so later praise toggles work
        // from this list.
        supportList = list;
        // An empty or null list hides both the line and the text.
        if (list == null || list.size() == 0) {
            supportLine.setVisibility(View.GONE);
            supportText.setVisibility(View.GONE);
            return;
        }
        int sum = topicV2.praiseCount;
        // With no praises counted on the topic, the row is left as it was, text and visibility
        // unchanged.
        if (sum <= 0) {
            return;
        }
        Group currentGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            User user = list.get(i);
            String name = user.userName;
            //取组内成员名字
            if (currentGroup != null && user.groupsIdentity != null) {
                String nickName = User.getGroup(user.groupsIdentity, currentGroup.gid).nickName;
                if (nickName != null) {
                    name = nickName;
                }
            }
            sb.append(name);
            if (i != list.size()-1) {
                sb.append("、");
            }
        }
        String countText = getString(R.string.new_cd_praise_count);
        String userText = sb.toString();
        // Above 8 praises the count is formatted into new_cd_praise_count, because the names cover
        // only the first page; up to 8, the fixed new_cd_praise_count2 text is used.
        if (sum > MAX_SUPPORT_USER) {
            countText = String.format(countText, sum);
        } else {
            countText = getString(R.string.new_cd_praise_count2);
        }
        userText = userText + countText;

        int color = getResources().getColor(R.color.srs_name_text);

        SpannableString ss = new SpannableString(userText);
        // Only the joined names are coloured; for names "A" and "B" the span covers "A、B", indices
        // 0 to 3, and the count text after it keeps the default colour.
        ss.setSpan(new ForegroundColorSpan(color), 0, sb.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        supportText.setText(ss);

        if (sum > 0) {
            supportLine.setVisibility(View.VISIBLE);
            supportText.setVisibility(View.VISIBLE);
        } else {
            supportLine.setVisibility(View.GONE);
            supportText.setVisibility(View.GONE);
        }
    }

    public static void start2User(Context c, long uid) {
        Intent intent = new Intent();
        intent.setClass(c, MyHomePageActivity.class);
        // The uid goes under the key EXTRA_DATA_UID for MyHomePageActivity.
        intent.putExtra("EXTRA_DATA_UID", uid);
        c.startActivity(intent);
    }

    /**
     * Changes userName on the passed object itself when a group nickname exists, and returns that
     * same object.
     */
    public User getRightNameUser(User user) {
        Group currentGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
        String newName = null;
        if (currentGroup != null && user.groupsIdentity != null) {
            // Assumes User.getGroup returns an entry for the selected group id, since nickName is
            // read from it without a null check.
            newName = User.getGroup(user.groupsIdentity, currentGroup.gid).nickName;
        }
        if (newName != null) {
            user.userName = newName;
        }
        return user;
    }

    private void startReceiver(){
        playReceiver = new MediaPlayerUtil.PlayReceiver();
        IntentFilter intent =new IntentFilter();
        // The action string must match the one stopPlayer sends for playReceiver to get the stop
        // broadcast.
        intent.addAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(playReceiver, intent);
    }

    private void stopPlayer(){
        Intent intent = new Intent();
        intent.setAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
        // Sends the action that startReceiver registered playReceiver for, then calls
        // AttachLayout.onFinish.
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
        AttachLayout.onFinish();
    }
}
