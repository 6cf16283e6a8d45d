/*
 * Shows one topic in detail (author, rich-text content, voice, image, video and forwarded
 * attachments, the users who praised it, and its comments) and lets the viewer praise it, comment
 * on it or delete it. onCreate reads a topic id from the launching intent, hides the scrolling
 * content and fetches the topic through AppService. Each successful fetch stores the topic in
 * mTopic and posts HANDLER_MESSAGE_UPDATE_UI, whose handler rebuilds the whole screen from mTopic.
 * Praising and commenting call the service and then, on success, fetch the topic again, so the
 * screen is redrawn from server data rather than patched locally. Deleting ends the activity with
 * RESULT_OK, while back and the title button end it with RESULT_CANCELED; voice playback goes
 * through the shared MediaPlayerUtil and is stopped by a local broadcast sent in onStop.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.CommentsAdapter;
import com.ixrorex.shouxiner.adapter.MyDetaiMoreImageGridAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.helper.LocalStorageHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.listenter.PlayVideoListenter;
import com.ixrorex.shouxiner.model.Attach;
import com.ixrorex.shouxiner.model.Topic;
import com.ixrorex.shouxiner.model.UserBase;
import com.ixrorex.shouxiner.net.DataDownloader;
import com.ixrorex.shouxiner.parser.ubb.Ubb;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.text.richtext.RichTextMovementMethod;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.DateTimeUtil;
import com.ixrorex.shouxiner.util.ImageResourceUtil;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;
import com.ixrorex.shouxiner.util.ScreenUtil;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.NoScrollingGridView;
import com.ixrorex.shouxiner.view.NoScrollingListView;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.ixrorex.shouxiner.view.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyDetailsActivity extends ActivityBase implements OnClickListener, OnKeyListener {
    /**
     * Message codes handled by UIHandler: 0 redraws the screen from mTopic, and 1 ends the
     * activity with RESULT_OK.
     */
    private static final int HANDLER_MESSAGE_UPDATE_UI = 0;
    private static final int HANDLER_MESSAGE_FINISH = 1;
    /**
     * Extra naming the launching screen; only the two values checked in onCreate change behaviour,
     * by letting the author avatar open a home page.
     */
    public static final String EXTRA_ACTIVITY_NAME = "EXTRA_DATA_ACTIVITY_NAME";
    /**
     * Extra carrying the topic id as a long; it is read only when no command_argument extra is
     * present.
     */
    public static final String EXTRA_DATA_TOPICID = "EXTRA_DATA_TOPICID";

    private NoScrollingGridView moreHeadView;
    private LinearLayout middleAreaClose;
    private LinearLayout middleAreaOpen;
    private LinearLayout updown_open;
    private LinearLayout updown_close;
    private IcomoonTextView vip;
    private LinearLayout praised;
    private TextView delete;
    private ScrollView scrollView;
    private LinearLayout moreShow;
    private LinearLayout bottomLayout;
    private ImageView redHeart;
    private EditText commentText;
    private GridView imageGridView;
    private NoScrollingListView listviewcomments;
    private LinearLayout praise;
    private TextView num_paraise_close;
    private TextView num_paraise_open;
    private TextView date;
    private RoundImageView headView;
    private ImageView headViewOne;
    private ImageView headViewTwo;
    private ImageView headViewThree;
    private ImageView headViewFour;
    private ImageView headViewFive;
    private TextView headViewIsMore;
    private RelativeLayout forwardLayout;
    private LinearLayout bottomArea;
    private ImageView clearRedHeart;
    private RelativeLayout videoBox;
    private ImageView video;
    private TextView moreClick;
    RelativeLayout mAudioLayout;
    ImageView mAudioIcon;
    TextView mAudioDuration;
    ImageView mAudioBg;
    private TextView name;
    private TextView forwardText;
    private ImageView forwardImage;
    private TextView content;
    private TitleView mTitleView;

    /**
     * Last topic received from the server; null until the first fetch succeeds, and replaced
     * wholesale on each refetch.
     */
    private Topic mTopic;
    /**
     * Text of the most recent comment sent from the input field.
     */
    private String comment;
    /**
     * Created while the activity is constructed on the main thread, so messages posted from
     * service callbacks are handled on that thread, where the views may be touched.
     */
    private UIHandler mUIHandler = new UIHandler();
    private ImageGridAdapter mImageGridAdapter = null;
    private CommentsAdapter mCommentsAdapter = null;
    /**
     * Adapter for the expanded praise grid; it stays null until a redraw sees more than five
     * praises or finds the expanded area open. The moreShow click reads it.
     */
    private MyDetaiMoreImageGridAdapter moreImageGridAdapter = null;
    /**
     * Topic id used for every service call made here; -1 marks a launch with no id.
     */
    private long mLong_Ext_TID;
    private MediaPlayerUtil.PlayReceiver playReceiver;
    /**
     * True only when launched from the two screens named in onCreate; it gates the click listener
     * on the author avatar.
     */
    private boolean mCanJumpHomePage = false;

    @Override
    public void onBackPressed() {
        // Returning the launching intent with RESULT_CANCELED lets the caller tell a plain exit
        // from a deletion, which returns RESULT_OK.
        setResult(Activity.RESULT_CANCELED, getIntent());
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_details);
        // A launch through the scheme parser carries a CommandArgument with a tid entry; direct
        // launches use EXTRA_DATA_TOPICID instead. Both paths default to -1 when the value is
        // absent.
        CommandArgument arg = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (arg != null) {
            mLong_Ext_TID = arg.getArg("tid", -1L);
        } else {
            mLong_Ext_TID = getIntent().getLongExtra(EXTRA_DATA_TOPICID, -1L);
        }
        String activityName = getIntent().getStringExtra(MyDetailsActivity.EXTRA_ACTIVITY_NAME);
        if (activityName != null) {
            // Only these two callers enable tapping the author avatar to open MyHomePageActivity;
            // any other name, or none, leaves it off.
            if (activityName.equals("PersonalHonorFileActivity") || activityName.equals("CourseDetialActivity")) {
                mCanJumpHomePage = true;
            }
        }

        if (mLong_Ext_TID == -1) {
            finish();
        }
        // Views are bound and listeners set before the fetch starts, because the fetch result is
        // rendered through the handler into these fields.
        bindView();
        setTitle();
        setListener();
        getTopicInfoById(mLong_Ext_TID);
        // Registered here and unregistered in onDestroy, so the broadcast sent from onStop reaches
        // it for as long as the activity lives.
        startReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any voice playback when the screen leaves view, through the broadcast sent in
        // stopPlayer.
        stopPlayer();
    }

    @Override
    protected void onDestroy() {
        // Pairs with startReceiver in onCreate; the receiver is removed before the activity goes
        // away.
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(playReceiver);
        super.onDestroy();
    }

    /**
     * Looks up every view once; the render code in UIHandler assumes these fields are set.
     */
    private void bindView() {
        mTitleView = (TitleView) findViewById(R.id.title);
        headView = (RoundImageView) findViewById(R.id.HeadView);
        name = (TextView) findViewById(R.id.name);
        vip = (IcomoonTextView) findViewById(R.id.vip);
        content = (TextView) findViewById(R.id.content);
        imageGridView = (GridView) findViewById(R.id.image_list);
        forwardLayout = (RelativeLayout) findViewById(R.id.details_forwards);
        forwardImage = (ImageView) findViewById(R.id.forward_active_image);
        forwardText = (TextView) findViewById(R.id.forward_active_content);
        num_paraise_close = (TextView) findViewById(R.id.num_paraise_close);
        num_paraise_open = (TextView) findViewById(R.id.num_paraise_open);
        updown_close = (LinearLayout) findViewById(R.id.updown_close);
        updown_open = (LinearLayout) findViewById(R.id.updown_open);
        headViewIsMore = (TextView) findViewById(R.id.HeadViewIsMore);
        headViewOne = (ImageView) findViewById(R.id.HeadViewOne);
        headViewTwo = (ImageView) findViewById(R.id.HeadViewTwo);
        headViewThree = (ImageView) findViewById(R.id.HeadViewThree);
        headViewFour = (ImageView) findViewById(R.id.HeadViewFour);
        headViewFive = (ImageView) findViewById(R.id.HeadViewFive);
        middleAreaOpen = (LinearLayout) findViewById(R.id.middleAreaOpen);
        middleAreaClose = (LinearLayout) findViewById(R.id.middleAreaClose);
        listviewcomments = (NoScrollingListView) findViewById(R.id.listviewcomments);
        bottomArea = (LinearLayout) findViewById(R.id.bottomArea);
        date = (TextView) findViewById(R.id.date);
        delete = (TextView) findViewById(R.id.delete);
        praise = (LinearLayout) findViewById(R.id.praise);
        praised = (LinearLayout) findViewById(R.id.praised);
        video = (ImageView) findViewById(R.id.video);
        videoBox = (RelativeLayout) findViewById(R.id.videobox);
        redHeart = (ImageView) findViewById(R.id.redHeart);
        commentText = (EditText) findViewById(R.id.commentText);
        moreHeadView = (NoScrollingGridView) findViewById(R.id.MoreHeadView);
        moreShow = (LinearLayout) findViewById(R.id.moreShow);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        clearRedHeart = (ImageView) findViewById(R.id.clearRedHeart);
        moreClick = (TextView) findViewById(R.id.moreClick);
        mAudioLayout = (RelativeLayout) findViewById(R.id.attach_voice_layout);
        mAudioBg = (ImageView) findViewById(R.id.voice_bg);
        mAudioIcon = (ImageView) findViewById(R.id.voice_icon);
        mAudioDuration = (TextView) findViewById(R.id.voice_time);
        imageGridView.setFocusable(false);
        listviewcomments.setFocusable(false);// 不抢占焦点，避免ScrollView自动滚动
        moreHeadView.setFocusable(false);// 不抢占焦点，避免ScrollView自动滚动

        // The content and the comment bar stay hidden until the first successful fetch;
        // HANDLER_MESSAGE_UPDATE_UI makes them visible.
        scrollView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * The custom left-button listener returns RESULT_CANCELED with the launching intent before
     * closing, the same result that onBackPressed gives.
     */
    private void setTitle() {
        mTitleView.setTitle(R.string.activity_my_details_title);
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {// 左上角的返回管理
            @Override
            public void onClick(View arg0) {
                setResult(Activity.RESULT_CANCELED, getIntent());
                MyDetailsActivity.this.finish();
            }
        });
    }

    /**
     * Each listed view routes to this activity's onClick, and the comment field's Enter key routes
     * to onKey. The author avatar is not listed here; it gets its own listener during rendering.
     */
    private void setListener() {
        updown_close.setOnClickListener(this);
        updown_open.setOnClickListener(this);
        commentText.setOnKeyListener(this);
        redHeart.setOnClickListener(this);
        clearRedHeart.setOnClickListener(this);
        moreShow.setOnClickListener(this);
        headViewOne.setOnClickListener(this);
        headViewTwo.setOnClickListener(this);
        headViewThree.setOnClickListener(this);
        headViewFour.setOnClickListener(this);
        headViewFive.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The two updown buttons swap between the collapsed row of up to five avatars and the
        // expanded grid. The redraw that follows builds the grid adapter when the expanded area is
        // open.
        if (view.getId() == R.id.updown_close) {
            middleAreaClose.setVisibility(View.GONE);
            middleAreaOpen.setVisibility(View.VISIBLE);
            mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_UI);
        } else if (view.getId() == R.id.updown_open) {
            middleAreaClose.setVisibility(View.VISIBLE);
            middleAreaOpen.setVisibility(View.GONE);
            mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_UI);
        }
        // Both heart images toggle the current like state: the request asks for the opposite of
        // mTopic.isMyLike, and the heart icons change only after the refetch that follows success.
        if (view.getId() == R.id.redHeart) {
            praiseTopicById(mLong_Ext_TID, !mTopic.isMyLike);
        }
        if (view.getId() == R.id.clearRedHeart) {
            praiseTopicById(mLong_Ext_TID, !mTopic.isMyLike);
        }
        // Pages the expanded praise grid. When the adapter already reports 500 items the button is
        // hidden; otherwise addSize grows the shown count, and once that reaches the adapter's
        // result size the label switches to the no-more text.
        if (view.getId() == R.id.moreShow) {
            if (moreImageGridAdapter.getCount() == 500) {
                moreShow.setVisibility(View.GONE);
            }
            moreImageGridAdapter.addSize();
            if (moreImageGridAdapter.getAddSize() >= moreImageGridAdapter.getResultSize()) {
                moreClick.setText(R.string.activity_my_details_is_more);
            }
            moreImageGridAdapter.notifyDataSetChanged();
        }

        // Each small avatar carries the praising user's id as its tag, set during rendering; the
        // tag is cast to Long and passed to MyHomePageActivity.
        if (view.getId() == R.id.HeadViewOne) {
            Intent intent = new Intent(this, MyHomePageActivity.class);
            intent.putExtra("EXTRA_DATA_UID", (Long) headViewOne.getTag());
            startActivity(intent);
        }
        if (view.getId() == R.id.HeadViewTwo) {
            Intent intent = new Intent(this, MyHomePageActivity.class);
            intent.putExtra("EXTRA_DATA_UID", (Long) headViewTwo.getTag());
            startActivity(intent);
        }
        if (view.getId() == R.id.HeadViewThree) {
            Intent intent = new Intent(this, MyHomePageActivity.class);
            intent.putExtra("EXTRA_DATA_UID", (Long) headViewThree.getTag());
            startActivity(intent);
        }
        if (view.getId() == R.id.HeadViewFour) {
            Intent intent = new Intent(this, MyHomePageActivity.class);
            intent.putExtra("EXTRA_DATA_UID", (Long) headViewFour.getTag());
            startActivity(intent);
        }
        if (view.getId() == R.id.HeadViewFive) {
            Intent intent = new Intent(this, MyHomePageActivity.class);
            intent.putExtra("EXTRA_DATA_UID", (Long) headViewFive.getTag());
            startActivity(intent);
        }
        // The author avatar's tag is the author uid, which every render sets.
        if (view.getId() == R.id.HeadView) {
            Intent intent = new Intent(this, MyHomePageActivity.class);
            intent.putExtra("EXTRA_DATA_UID", (Long) headView.getTag());
            startActivity(intent);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down half of Enter acts, so one press sends one comment.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Hides the soft keyboard using the window token of the decor view.
            View view = getWindow().peekDecorView();
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);

            Toast.makeText(MyDetailsActivity.this, getString(R.string.activity_my_details_comment_sending), Toast.LENGTH_SHORT).show();
            // The field is cleared as soon as its text is copied, and the copy is what goes to the
            // server.
            comment = commentText.getText().toString();
            commentText.setText("");
            commentTopic(mLong_Ext_TID, comment);
            // Scrolls to the end so the comments area is in view; the scroll runs on the handler
            // one second later, whether or not the comment request has returned by then.
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }, 1000);

        }
        // Returning false leaves the key event to the default handling as well.
        return false;
    }

    /**
     * Runs on the main thread. UPDATE_UI rebuilds every section from mTopic, creating fresh
     * adapters and listeners each time, so it can be sent repeatedly after refetches or after
     * expand and collapse. FINISH ends the activity after a successful delete.
     */
    class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLER_MESSAGE_UPDATE_UI:
                // Reveals the content hidden in bindView; on later redraws this changes nothing.
                scrollView.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                imageGridView.setVisibility(View.VISIBLE);
                ImageManager.displayImage(mTopic.author.icon, headView, R.drawable.default_avatar, R.drawable.default_avatar);
                // The avatar listener is attached only for the two callers named in onCreate;
                // otherwise no listener is set on the avatar here.
                if (mCanJumpHomePage) {
                    headView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent();
                            intent.setClass(MyDetailsActivity.this, MyHomePageActivity.class);
                            intent.putExtra("EXTRA_DATA_UID", mTopic.author.uid);
                            MyDetailsActivity.this.startActivity(intent);
                        }
                    });
                }
                // The tag mirrors the author uid, so the HeadView branch of the activity's onClick
                // can read it.
                headView.setTag(mTopic.author.uid);
                name.setText(mTopic.author.userName);
                // Both the text and the colour come from the author's two VIP levels; an empty
                // text hides the badge.
                String vipString = ImageResourceUtil.getVIPText(mTopic.authorVipLevel, mTopic.authorVippLevel);
                // 判断加载VIP的显示字体
                int vipColor = ImageResourceUtil.getVIPTextColor(mTopic.authorVipLevel, mTopic.authorVippLevel);
                if (TextUtils.isEmpty(vipString)) {
                    vip.setVisibility(View.GONE);
                } else {
                    vip.setText(vipString);
                    // vipColor is a colour resource id, resolved here through the resources.
                    vip.setTextColor(getResources().getColor(vipColor));
                    vip.setVisibility(View.VISIBLE);
                }
                // The movement method lets the spans produced from the UBB content respond to
                // taps.
                content.setMovementMethod(RichTextMovementMethod.getInstance());
                content.setText(Ubb.fromUbb(mTopic.content));
                // 判断主题内容，如果没有，收起布局。
                if (TextUtils.isEmpty(mTopic.content)) {
                    content.setVisibility(View.GONE);
                } else {
                    content.setVisibility(View.VISIBLE);
                }
                // The collapsed and expanded areas show the same count, followed by the localised
                // label.
                num_paraise_close.setText(mTopic.praiseCount + getResources().getString(R.string.activity_my_details_praised));
                num_paraise_open.setText(mTopic.praiseCount + getResources().getString(R.string.activity_my_details_praised));
                date.setText(DateTimeUtil.getCommentsDate(mTopic.createTime));
                if (mTopic.canComment) {
                    praise.setVisibility(View.GONE); // 允许评论
                    praised.setVisibility(View.VISIBLE);
                } else {
                    praise.setVisibility(View.VISIBLE); // 禁止评论
                    praised.setVisibility(View.GONE);
                }

                // The heart images reflect isMyLike from the latest fetch, which is how a
                // successful praise toggle becomes visible.
                if (mTopic.isMyLike) {
                    redHeart.setImageResource(R.drawable.praised);
                    clearRedHeart.setImageResource(R.drawable.praised);
                } else {
                    redHeart.setImageResource(R.drawable.praise);
                    clearRedHeart.setImageResource(R.drawable.praise);
                }

                // When the topic has no attachment object, none of the audio, image, video or
                // forward sections is touched, so each keeps its previous or layout-default
                // visibility.
                if (mTopic.getAttach() != null) {

                    // Only the first audio entry is shown.
                    if (mTopic.getAttach().audios != null && mTopic.getAttach().audios.size() != 0) {
                        mAudioLayout.setVisibility(View.VISIBLE);
                        final Attach.Media audio = mTopic.getAttach().audios.get(0);
                        // The duration is split into minutes and seconds: 75 gives 1'15", 60 gives
                        // 1' alone because zero seconds are dropped once minutes exist, and 0
                        // gives 0".
                        long min = audio.duration / 60;
                        long sec = audio.duration % 60;
                        String strMin = "";
                        String strSec = "";
                        if (min != 0) {
                            strMin = min + "'";
                        }
                        if (sec != 0 || min == 0) {
                            strSec = sec + "\"";
                        }
                        String str = strMin + strSec;

                        mAudioDuration.setText(str);
                        // The bubble widens with length. Up to 60 seconds it stays at 150; beyond
                        // that it grows one unit per extra second, is scaled by UnitUtil.px2dip(3)
                        // and is capped at 630, or at 400 on screens narrower than 800. For
                        // example, 90 seconds gives 180 before scaling.
                        ViewGroup.LayoutParams lp = mAudioBg.getLayoutParams();
                        int maxSize = 630;
                        if (ScreenUtil.getScreenWidth(MyDetailsActivity.this) < 800) {
                            maxSize = 400;
                        }
                        int w = 150;
                        if (audio.duration <= 60) {
                            w = 150;
                        } else if (audio.duration > 60) {
                            w = 150 + audio.duration - 60;
                            w = (int) (w * UnitUtil.px2dip(3));
                            if (w > maxSize) {
                                w = maxSize;
                            }
                        }
                        lp.width = w;
                        mAudioBg.setLayoutParams(lp);
                        mAudioBg.setBackgroundResource(R.drawable.circle_voice_bg);
                        mAudioIcon.setBackgroundResource(R.drawable.expert_voice_answer_icon_3);
                        // A new listener is made on each redraw, so its playing state starts fresh
                        // after any refetch.
                        mAudioBg.setOnClickListener(new OnVoiceClickListener(audio));
                    } else {
                        mAudioLayout.setVisibility(View.GONE);
                    }

                    // Images use the inner ImageGridAdapter; a null or empty list hides the grid.
                    if (mTopic.getAttach().images != null && mTopic.getAttach().images.size() != 0) {
                        imageGridView.setVisibility(View.VISIBLE);
                        mImageGridAdapter = new ImageGridAdapter(MyDetailsActivity.this, mTopic.getAttach().images);
                        imageGridView.setAdapter(mImageGridAdapter);
                    } else {
                        imageGridView.setVisibility(View.GONE);
                    }

                    // Only the first video is shown, as a preview image from
                    // AttachHelper.getPreviewUrl; tapping the preview hands its url to
                    // PlayVideoListenter.
                    if (mTopic.getAttach().videos != null && mTopic.getAttach().videos.size() != 0) {
                        videoBox.setVisibility(View.VISIBLE);
                        ImageManager.displayImage(AttachHelper.getPreviewUrl(mTopic.getAttach().videos.get(0).url), video, R.drawable.image_default,
                                R.drawable.image_error);

                        video.setOnClickListener(new PlayVideoListenter(MyDetailsActivity.this, mTopic.getAttach().videos.get(0).url));
                    } else {
                        videoBox.setVisibility(View.GONE);
                    }

                    // Shown whenever the list has an entry, and only its first entry is read.
                    if (mTopic.getAttach().forwards == null || mTopic.getAttach().forwards.isEmpty()) {
                        forwardLayout.setVisibility(View.GONE);
                    } else {
                        forwardLayout.setVisibility(View.VISIBLE);
                        forwardText.setText(mTopic.getAttach().forwards.get(0).title);
                        ImageManager.displayImage(mTopic.getAttach().forwards.get(0).poster, forwardImage, R.drawable.image_default,
                                R.drawable.image_error);
                        // The listener reads mTopic when tapped, so it follows the latest fetch.
                        // It opens the first forward's urlEx through SchemeParserManager, with
                        // this screen's title as the title argument.
                        forwardLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HashMap<String, Object> arg = new HashMap<String, Object>();
                                arg.put("title", getString(R.string.activity_my_details_title));
                                SchemeParserManager.showScheme(MyDetailsActivity.this, mTopic.getAttach().forwards.get(0).urlEx, arg);
                            }
                        });
                    }
                }

                // The collapsed row is laid out only while the expanded area is hidden; when the
                // area is expanded, the else branch rebuilds the full grid instead.
                if (middleAreaOpen.getVisibility() == View.GONE) {
                    // Resets the paging label each time the collapsed view is drawn.
                    moreClick.setText(R.string.activity_my_details_more);
                    if (mTopic.praises != null) {
                        if (mTopic.praises.size() == 0) {
                            middleAreaClose.setVisibility(View.GONE);
                            headViewOne.setVisibility(View.GONE);
                            headViewTwo.setVisibility(View.GONE);
                            headViewThree.setVisibility(View.GONE);
                            headViewFour.setVisibility(View.GONE);
                            headViewFive.setVisibility(View.GONE);
                        }
                        if (mTopic.praises.size() > 0) {
                            middleAreaClose.setVisibility(View.VISIBLE);
                        }
                        // More than five praises shows the more marker and the expand button, and
                        // prepares the expanded grid with every praising user; five or fewer
                        // praises hide both controls.
                        if (mTopic.praises.size() > 5) {
                            headViewIsMore.setVisibility(View.VISIBLE);
                            updown_close.setVisibility(View.VISIBLE);
                            List<UserBase> imageIdList = new ArrayList<UserBase>();
                            // The null check repeats the outer one and keeps the loop from
                            // touching a null list.
                            for (int i = 0; ((mTopic.praises != null) && (i < mTopic.praises.size())); i++) {
                                imageIdList.add(mTopic.praises.get(i).user);
                            }
                            moreImageGridAdapter = new MyDetaiMoreImageGridAdapter(MyDetailsActivity.this, imageIdList);
                            moreHeadView.setAdapter(moreImageGridAdapter);
                        } else {
                            headViewIsMore.setVisibility(View.GONE);
                            updown_close.setVisibility(View.GONE);
                        }

                        // The size checks below pick how many avatar slots to fill: 1 to 3 praises
                        // fill that many slots, 4 or any count above 5 fill four, and exactly 5
                        // fill all five. Each filled slot gets the user's icon, and the userId as
                        // its tag for onClick.
                        if (mTopic.praises.size() == 1) {
                            headViewOne.setVisibility(View.VISIBLE);
                            headViewTwo.setVisibility(View.GONE);
                            headViewThree.setVisibility(View.GONE);
                            headViewFour.setVisibility(View.GONE);
                            headViewFive.setVisibility(View.GONE);

                            ImageManager.displayImage(mTopic.praises.get(0).user.icon, headViewOne, R.drawable.default_avatar, R.drawable.default_avatar);

                            headViewOne.setTag(mTopic.praises.get(0).userId);
                        }

                        if (mTopic.praises.size() == 2) {
                            headViewOne.setVisibility(View.VISIBLE);
                            headViewTwo.setVisibility(View.VISIBLE);
                            headViewThree.setVisibility(View.GONE);
                            headViewFour.setVisibility(View.GONE);
                            headViewFive.setVisibility(View.GONE);
                            ImageManager.displayImage(mTopic.praises.get(0).user.icon, headViewOne, R.drawable.default_avatar, R.drawable.default_avatar);
                            ImageManager.displayImage(mTopic.praises.get(1).user.icon, headViewTwo, R.drawable.default_avatar, R.drawable.default_avatar);
                            headViewOne.setTag(mTopic.praises.get(0).userId);
                            headViewTwo.setTag(mTopic.praises.get(1).userId);
                        }

                        if (mTopic.praises.size() == 3) {
                            headViewOne.setVisibility(View.VISIBLE);
                            headViewTwo.setVisibility(View.VISIBLE);
                            headViewThree.setVisibility(View.VISIBLE);
                            headViewFour.setVisibility(View.GONE);
                            headViewFive.setVisibility(View.GONE);
                            ImageManager.displayImage(mTopic.praises.get(0).user.icon, headViewOne, R.drawable.default_avatar, R.drawable.default_avatar);
                            ImageManager.displayImage(mTopic.praises.get(1).user.icon, headViewTwo, R.drawable.default_avatar, R.drawable.default_avatar);
                            ImageManager.displayImage(mTopic.praises.get(2).user.icon, headViewThree, R.drawable.default_avatar, R.drawable.default_avatar);
                            headViewOne.setTag(mTopic.praises.get(0).userId);
                            headViewTwo.setTag(mTopic.praises.get(1).userId);
                            headViewThree.setTag(mTopic.praises.get(2).userId);
                        }
                        // Above five praises only four avatars show, next to the more marker; for
                        // example, 8 praises fill slots one to four.
                        if (mTopic.praises.size() == 4 || mTopic.praises.size() > 5) {
                            headViewOne.setVisibility(View.VISIBLE);
                            headViewTwo.setVisibility(View.VISIBLE);
                            headViewThree.setVisibility(View.VISIBLE);
                            headViewFour.setVisibility(View.VISIBLE);
                            headViewFive.setVisibility(View.GONE);
                            ImageManager.displayImage(mTopic.praises.get(0).user.icon, headViewOne, R.drawable.default_avatar, R.drawable.default_avatar);
                            ImageManager.displayImage(mTopic.praises.get(1).user.icon, headViewTwo, R.drawable.default_avatar, R.drawable.default_avatar);
                            ImageManager.displayImage(mTopic.praises.get(2).user.icon, headViewThree, R.drawable.default_avatar, R.drawable.default_avatar);
                            ImageManager.displayImage(mTopic.praises.get(3).user.icon, headViewFour, R.drawable.default_avatar, R.drawable.default_avatar);
                            headViewOne.setTag(mTopic.praises.get(0).userId);
                            headViewTwo.setTag(mTopic.praises.get(1).userId);
                            headViewThree.setTag(mTopic.praises.get(2).userId);
                            headViewFour.setTag(mTopic.praises.get(3).userId);
                        }
                        if (mTopic.praises.size() == 5) {
                            headViewOne.setVisibility(View.VISIBLE);
                            headViewTwo.setVisibility(View.VISIBLE);
                            headViewThree.setVisibility(View.VISIBLE);
                            headViewFour.setVisibility(View.VISIBLE);
                            headViewFive.setVisibility(View.VISIBLE);
                            ImageManager.displayImage(mTopic.praises.get(0).user.icon, headViewOne, R.drawable.default_avatar, R.drawable.default_avatar);
                            ImageManager.displayImage(mTopic.praises.get(1).user.icon, headViewTwo, R.drawable.default_avatar, R.drawable.default_avatar);
                            ImageManager.displayImage(mTopic.praises.get(2).user.icon, headViewThree, R.drawable.default_avatar, R.drawable.default_avatar);
                            ImageManager.displayImage(mTopic.praises.get(3).user.icon, headViewFour, R.drawable.default_avatar, R.drawable.default_avatar);
                            ImageManager.displayImage(mTopic.praises.get(4).user.icon, headViewFive, R.drawable.default_avatar, R.drawable.default_avatar);
                            headViewOne.setTag(mTopic.praises.get(0).userId);
                            headViewTwo.setTag(mTopic.praises.get(1).userId);
                            headViewThree.setTag(mTopic.praises.get(2).userId);
                            headViewFour.setTag(mTopic.praises.get(3).userId);
                            headViewFive.setTag(mTopic.praises.get(4).userId);
                            // Exactly five avatars fit in the row, so the expand controls are
                            // hidden again.
                            headViewIsMore.setVisibility(View.GONE);
                            updown_close.setVisibility(View.GONE);
                        }
                    } else {
                        // A null praise list hides the collapsed area and the first four avatar
                        // slots.
                        middleAreaClose.setVisibility(View.GONE);
                        headViewOne.setVisibility(View.GONE);
                        headViewTwo.setVisibility(View.GONE);
                        headViewThree.setVisibility(View.GONE);
                        headViewFour.setVisibility(View.GONE);
                    }
                } else {
                    // Expanded view: every praising user goes into a fresh grid adapter, which
                    // gets an empty list when praises is null.
                    List<UserBase> imageIdList = new ArrayList<UserBase>();
                    for (int i = 0; ((mTopic.praises != null) && (i < mTopic.praises.size())); i++) {
                        imageIdList.add(mTopic.praises.get(i).user);
                    }
                    moreImageGridAdapter = new MyDetaiMoreImageGridAdapter(MyDetailsActivity.this, imageIdList);
                    moreHeadView.setAdapter(moreImageGridAdapter);
                }

                // A fresh CommentsAdapter is built on each redraw; the comments area shows only
                // when the list has entries.
                if (mTopic.comments != null) {
                    if (mTopic.comments.size() == 0) {
                        bottomArea.setVisibility(View.GONE);
                    }
                    if (mTopic.comments.size() > 0) {
                        bottomArea.setVisibility(View.VISIBLE);
                    }
                    mCommentsAdapter = new CommentsAdapter(MyDetailsActivity.this, mTopic.comments);
                    listviewcomments.setAdapter(mCommentsAdapter);
                } else {
                    bottomArea.setVisibility(View.GONE);
                }
                // Only editable topics show delete. Confirming the dialog calls deleteTopicById,
                // and the cancel button only closes the dialog.
                if (mTopic.editable) {
                    delete.setVisibility(View.VISIBLE);
                    delete.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(MyDetailsActivity.this).setTitle(getString(R.string.activity_my_details_delete_alert)).setMessage(getString(R.string.activity_my_details_delete_ask))
                                    .setPositiveButton(getString(R.string.activity_my_details_delete_sure), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteTopicById(mLong_Ext_TID);
                                        }
                                    }).setNegativeButton(getString(R.string.activity_my_details_delete_cancle), null).show();
                        }
                    });
                } else {
                    delete.setVisibility(View.GONE);
                }

                break;
            case HANDLER_MESSAGE_FINISH:
                // RESULT_OK with the launching intent marks the topic as deleted for the caller.
                setResult(Activity.RESULT_OK, getIntent());
                MyDetailsActivity.this.finish();
                break;
            }
        }
    }

    /**
     * Grid adapter for the topic's image URLs; tapping a cell opens ImagesActivity at that cell's
     * position.
     */
    class ImageGridAdapter extends BaseAdapter {
        private Context mContext;
        private List<String> mImageList;

        /**
         * Scratch fields reused by each getView call; they hold the view and holder for the
         * position being bound.
         */
        private View mView;

        private ImageGridViewHolder mViewHolder;

        public ImageGridAdapter(Context context, List<String> imageUrlList) {
            this.mContext = context;
            this.mImageList = imageUrlList;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return mImageList == null ? 0 : mImageList.size();
        }

        @Override
        public Object getItem(int position) {
            return mImageList == null ? null : mImageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // View holder pattern: a new cell is inflated only when no recycled view is offered,
            // and its holder is kept in the view's tag.
            if (convertView == null) {

                mView = LayoutInflater.from(mContext).inflate(R.layout.activity_my_details_imageitem, parent, false);

                // The holder throws when the layout lacks imageOne; getView then returns null for
                // that cell.
                try {
                    mViewHolder = new ImageGridViewHolder(mView);
                    mView.setTag(mViewHolder);
                } catch (NullPointerException ex) {
                    return null;
                }

            } else {
                mView = convertView;
                mViewHolder = (ImageGridViewHolder) mView.getTag();
            }
            // The thumbnail URL is derived from the stored image URL by AttachHelper.getMlogoUrl.
            ImageManager.displayImage(AttachHelper.getMlogoUrl(mImageList.get(position)), mViewHolder.mImageViewOne, R.drawable.image_default,
                    R.drawable.image_error);

            // The listener is reattached on each bind, so the captured position matches the cell
            // after recycling.
            mViewHolder.mImageViewOne.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A copy of the whole list travels in the intent along with the tapped index,
                    // so the viewer can page through all images starting at this one.
                    ArrayList<String> imagelist = new ArrayList<String>();
                    imagelist.addAll(mImageList);
                    Intent intentImages = new Intent(MyDetailsActivity.this, ImagesActivity.class);
                    intentImages.putStringArrayListExtra("extra_images", imagelist);
                    intentImages.putExtra("image_index", position);
                    MyDetailsActivity.this.startActivity(intentImages);
                }
            });
            return mView;
        }

    }

    /**
     * Holds the single image view of a grid cell.
     */
    class ImageGridViewHolder {
        ImageView mImageViewOne;

        public ImageGridViewHolder(View view) {
            mImageViewOne = (ImageView) view.findViewById(R.id.imageOne);
            // Throwing here lets getView skip a cell whose layout lacks the image view.
            if (mImageViewOne == null) {
                throw new NullPointerException("R.id.imageone is null");
            }
        }
    }

    /**
     * Fetches the topic and renders it; also called after a successful praise or comment to
     * refresh the screen.
     */
    private void getTopicInfoById(long topicId) {
        AppService.getInstance().getTopicByIdAsync(topicId, new AsyncCallbackWrapper<ApiDataResult<Topic>>() {
            @Override
            public void onComplete(ApiDataResult<Topic> result) {
                // Failure handling: a null result closes the activity at once. No data, while the
                // activity can still show UI, opens the no-topic dialog, which closes the activity
                // when dismissed. Any other failure shows the server message and closes.
                if (result == null || result.data == null || result.resultCode != 0) {
                    if (result == null) {
                        finish();
                        return;
                    }
                    if (result.data == null && canUpdateUI()) {
                        showNoTopicDialog();
                    } else {
                        Toast.makeText(MyDetailsActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    return;
                }
                // The topic is stored before the message is sent, so the handler reads the new
                // data.
                mTopic = result.data;
                mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_UI);
                super.onComplete(result);

            }

        });
    }

    /**
     * Deletes the topic. On success it notifies CourseDetialActivity and ends this screen with
     * RESULT_OK through the handler.
     */
    private void deleteTopicById(final long topicId) {
        AppService.getInstance().deleteTopicAsync(topicId, new AsyncCallbackWrapper<ApiResult>() {
            @Override
            public void onComplete(final ApiResult result) {
                // A null result or an error code leaves the activity open; only an error code
                // shows the server message.
                if (result == null) {
                    return;
                }

                if (result.resultCode != 0) {
                    Toast.makeText(MyDetailsActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Tells CourseDetialActivity about the deletion before this screen finishes.
                CourseDetialActivity.deleteChange(MyDetailsActivity.this, true);
                mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_FINISH);
            }
        });
    }

    /**
     * Sets the like state to praise. Success triggers a refetch, so the hearts and counts redraw,
     * and reports the new state to CourseDetialActivity; a null result or an error code does
     * nothing visible.
     */
    private void praiseTopicById(final long topicId, final boolean praise) {
        AppService.getInstance().praiseTopicAsync(topicId, praise, new AsyncCallbackWrapper<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                if (result == null) {
                    return;
                }
                if (result.resultCode != 0) {
                    return;
                } else {
                    getTopicInfoById(topicId);
                }
                CourseDetialActivity.heartChang(MyDetailsActivity.this, praise);
            }
        });
    }

    /**
     * Posts a comment, with 0L as the second argument. Success refetches the topic so the new
     * comment appears; failure is silent.
     */
    private void commentTopic(final long topicId, final String comment) {
        AppService.getInstance().commentTopicAsync(topicId, 0L, comment, new AsyncCallbackWrapper<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                if (result == null) {
                    return;
                }
                if (result.resultCode != 0) {
                    return;
                } else {
                    getTopicInfoById(topicId);
                }
            }
        });
    }

    /**
     * Shown when the server returns no topic data. The dismiss listener, rather than the button,
     * closes the activity, so any way of dismissing the dialog ends the screen.
     */
    private void showNoTopicDialog() {
        final NoVoteDialog dialog = new NoVoteDialog(this);
        dialog.show();
        dialog.setImage(R.drawable.no_vote);
        dialog.setPrompt(R.string.activity_ask_no_vote);
        dialog.setButton(getString(R.string.activity_ask_no_vote_sure));
        dialog.setButtonListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * Plays the topic's voice attachment through the shared MediaPlayerUtil and updates the
     * bubble's timer and icon; when no local cache exists, it downloads the audio first.
     */
    class OnVoiceClickListener implements OnClickListener, MediaPlayerUtil.IPlayerListener {
        private Attach.Media mAudio;
        private MediaPlayerUtil mPlayer;
        /**
         * isPlaying tracks only this listener's own playback; playingUrl records the file path
         * last passed to play.
         */
        private boolean isPlaying = false;
        public String playingUrl = "";

        public OnVoiceClickListener(Attach.Media audio) {
            this.mAudio = audio;
            mPlayer = MediaPlayerUtil.getInstance();
        }

        @Override
        public void onClick(View v) {
            // Rapid repeat taps are ignored.
            if (DeviceHelper.isFastDoubleClick()) {
                return;
            }
            // A tap while playing stops playback. Because playingUrl was taken from this same
            // audio's path, the tap then ends instead of restarting playback.
            if (isPlaying) {
                isPlaying = false;
                mPlayer.stop();
                stopAnim();
                if (playingUrl.equals(mAudio.filePath)) {
                    return;
                }
            }

            // Cached audio plays at once. Otherwise a new file is created for the current user's
            // uid, and the AMR URL is downloaded into it first.
            if (mAudio.hasLocalCache()) {
                play();
            } else {
                final File file = LocalStorageHelper.createChatAudioFile(AppService.getInstance().getCurrentUser().uid);
                // With no file to download into, only a short toast is shown.
                if (file == null) {
                    Toast.makeText(MyDetailsActivity.this, "error", Toast.LENGTH_SHORT).show();
                    return;
                }
                DataDownloader.downloadFileAsync(AttachHelper.getAmrUrl(mAudio.url), file, new AsyncCallbackWrapper<Void>() {

                    @Override
                    public void onComplete(Void t) {
                        // The downloaded path is stored on the media object before playing from
                        // it.
                        mAudio.filePath = file.getPath();
                        play();

                    }
                });
            }
        }

        private void play() {
            // Keeps the screen on during playback; onFinished clears the flag.
            isPlaying = true;
            playingUrl = mAudio.filePath;
            mPlayer.play(mAudio.filePath, this, mAudio.duration);
            startAnim();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        /**
         * The position arrives in milliseconds and is shown as whole seconds; for example, 65000
         * shows 1'5".
         */
        @Override
        public void change(long pos) {
            mAudioDuration.setText(genDurationString((int) (pos / 1000)));
        }

        @Override
        public void onPause(MediaPlayer mp) {
        }

        @Override
        public void error() {
            Toast.makeText(MyDetailsActivity.this, "playError", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinished(MediaPlayer mp) {
            // On finish, the timer returns to the full duration and the icon returns to its still
            // image.
            isPlaying = false;
            mAudioDuration.setText(genDurationString(mAudio.duration));
            stopAnim();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        /**
         * Same format as the initial label: minutes followed by ' and seconds followed by ", with
         * the seconds dropped only when minutes are non-zero and seconds are zero.
         */
        private String genDurationString(long duration) {
            String retVal = "";
            long min = duration / 60;
            long sec = duration % 60;

            if (min != 0) {
                retVal = min + "'";
            }

            if (sec != 0 || min == 0) {
                retVal += sec + "\"";
            }

            return retVal;
        }

        /**
         * Swaps in the animation drawable and starts it; the cast relies on this resource being an
         * AnimationDrawable.
         */
        private void startAnim() {
            mAudioIcon.setBackgroundResource(R.drawable.play_expert_anim);
            ((AnimationDrawable) mAudioIcon.getBackground()).start();
        }

        /**
         * Replacing the background with the still icon ends the animation.
         */
        private void stopAnim() {
            mAudioIcon.setBackgroundResource(R.drawable.expert_voice_answer_icon_3);
        }
    };

    /**
     * The action string must match the one that stopPlayer sends.
     */
    private void startReceiver() {
        playReceiver = new MediaPlayerUtil.PlayReceiver();
        IntentFilter filter = new IntentFilter();
        // 添加action
        filter.addAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
        // 动态注册BroadcastReceiver
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(playReceiver, filter);
    }

    /**
     * Sends the action that the receiver from startReceiver listens for, on the same local
     * broadcast instance.
     */
    private void stopPlayer() {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(broadcast);
    }
}
