/*
 * Shows one question with its images, expert answers and paged normal answers, and handles
 * following, forwarding, deleting, answering, replying, agreeing, down-voting and red packets.
 * onCreate reads the question id and requests the details. Their arrival posts to UIHandler, which
 * fills the header and calls onRefresh to load the expert answers and page 0 of the normal
 * answers. Later pages load from onLastItemVisible, coordinated through mPageIndex,
 * mTotalPageCount and mIsOnLastItemLoad. Reply state lives in mReplyUid and the shared comment
 * box: tapping an answer sets it, Enter sends it, and hideSoftInput clears it.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratix.shouxiner.R;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.Convert;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.helper.VoiceHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.listenter.OnExpertAnswerVoiceClickListener;
import com.ixrorex.shouxiner.listenter.OnNormalAnswerVoiceClickListener;
import com.ixrorex.shouxiner.listenter.UserIconClickListenter;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.NoviceTaskBase;
import com.ixrorex.shouxiner.module.ask.model.Question;
import com.ixrorex.shouxiner.module.ask.model.QuestionAnswer;
import com.ixrorex.shouxiner.module.ask.model.QuestionAnswerList;
import com.ixrorex.shouxiner.module.ask.model.QuestionAttachment;
import com.ixrorex.shouxiner.model.UserBase;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.text.richtext.RichTextMovementMethod;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;
import com.ixrorex.shouxiner.util.ScreenUtil;
import com.ixrorex.shouxiner.util.SoftInputMethodUtil;
import com.ixrorex.shouxiner.util.TextUtil;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.util.ViewUtil;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.NoScrollingListView;
import com.ixrorex.shouxiner.view.NoviceTaskDialog;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 问答详情页
 */
public class AskQuestionDetailsActivity extends ActivityBase implements
        View.OnKeyListener, PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener {
    /**
     * Long extra holding the question id. onCreate reads it only when the intent carries no
     * "command_argument" extra; a missing or zero value makes the activity finish at once.
     */
    public static final String EXTRA_DATA_QUESTIONID = "EXTRA_DATA_QUESTIONID";
    public static final String EXTRA_DATA_FROM_CIRCLE = "EXTRA_DATA_FROM_CIRCLE";
    /**
     * Boolean extra. When true, UPDATE_UI focuses the reply box and raises the keyboard after the
     * details arrive, but only for a non-author whose last selected group has a nonzero
     * memberType.
     */
    public static final String EXTRA_DATA_COMMENT = "EXTRA_DATA_COMMENT";

    public static final int REQUEST_CODE_DELETEQUESTION = 0x2;
    /**
     * Result code of the details request that means the question no longer exists.
     * getQuestionDatailsById shows the no-question dialog for it, instead of the toast-and-finish
     * used for other codes.
     */
    private static final int ERRNO_NO_QUESTION = 0x1c;
    /**
     * Set as the activity result when the no-question dialog is dismissed, so the caller can tell
     * a missing question apart from RESULT_OK, which is returned after a delete.
     */
    public static final int RESULT_CODE_NOQUESTION = -0x64;
    /**
     * Question id used by every request on this screen. It is fixed in onCreate and never changes
     * afterwards; 0 means no id was supplied.
     */
    private long mLong_Ext_QID;

    /**
     * Message codes for UIHandler: fill the header from mQuestion, redraw the normal answers,
     * finish after a delete, and end the pull-to-refresh indicator.
     */
    private static final int HANDLER_MESSAGE_UPDATE_UI = 0x00;
    private static final int HANDLER_MESSAGE_UPDATE_ANSWERS = 0x01;
    private static final int HANDLER_MESSAGE_FINISH = 0x02;
    private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 0x03;

    /**
     * Created with the activity, so its messages are handled on the thread that constructed the
     * activity. Network callbacks post to it for header filling, adapter redraw, finishing and the
     * delayed end of refreshing.
     */
    private UIHandler mUIHandler = new UIHandler();

    /**
     * Root layout whose height is compared with the root view's height in the global layout
     * listener, to judge whether the soft keyboard is open.
     */
    private LinearLayout mMainBody = null;

    private TitleView mTitleView = null;
    private TextView mTitleViewTitle = null;
    private TextView mContent = null;

    private RoundImageView mRiv_Icon = null;
    private TextView mTv_Comment = null;
    private TextView mTv_AuthorName = null;
    private TextView mTv_Title = null;
    private ImageView mIv_Topmost = null;
    private TextView mTv_AnswerCount = null;
    private TextView mTv_ShowAll = null;
    private Button mBtn_Answer = null;
    private Button mBtn_Follow = null;
    private GridView mGv_Image = null;
    private Button mTv_Delete = null;
    /**
     * Text box that onKey sends on Enter together with the current mReplyUid. Tapping an answer
     * shows it and hides mCommentButton; hideSoftInput swaps the two back.
     */
    private EditText mEt_Comment = null;

    private PullToRefreshListView mPullToRefreshListView = null;
    /**
     * Question header inflated in addHeaderView; tapping it calls hideSoftInput, which cancels a
     * pending reply.
     */
    private View mHeaderView = null;
    private LinearLayout mBottomLayout = null;
    /**
     * Bottom button that opens the separate answer editor; it trades visibility with mEt_Comment
     * while a reply is in progress.
     */
    private LinearLayout mCommentButton = null;

    private LinearLayout mExpertAnswerLayout = null;//专家答案layout
    private LinearLayout mNormalAnswerLayout = null;//普通答案layout
    private NoScrollingListView mExpertAnswerLv = null;//专家答案列表

    /**
     * Zero-based page of normal answers most recently requested. onRefresh and updateAnswers reset
     * it to 0, onLastItemVisible increments it before a page request, and resetPageLoad steps it
     * back after a failed page request.
     */
    private int mPageIndex = 0;
    /**
     * Normal answers requested per page; the expert request uses a fixed size of 100 instead.
     */
    private int mPageSize = 20;
    /**
     * Page count reported by the last successful normal-answer response, 0 before any arrives.
     * onLastItemVisible compares it with mPageIndex to stop paging.
     */
    private long mTotalPageCount = 0;
    /**
     * True while a last-item page request is pending; see onLastItemVisible and resetPageLoad.
     */
    private boolean mIsOnLastItemLoad = false;

    private Question mQuestion = null;
    /**
     * Current user's uid, or -1 when AppService or its current user is missing. It is compared
     * with sender uids to block self answers, follows, forwards, agrees and down votes; the delete
     * button also requires it to differ from -1, and the follow button requires it to be above 0.
     */
    private long mUID = -1L;
    private boolean mIsFocusComment = false;
    /**
     * True when the activity was started with a command argument. setTitle then gives the right
     * title button a link to AskPlazaActivity, and setListener leaves that link in place.
     */
    private boolean mIsFromCircleFowward = false;
    /**
     * Uid of the answer author being replied to, 0 for none. Answer rows set it, onKey passes it
     * to answerQuestion, hideSoftInput resets it, and updateAnswers skips the answer-count
     * increment when it was nonzero.
     */
    private long mReplyUid = 0L;

    /**
     * Set when the layout listener sees the keyboard open, so the next layout with the keyboard
     * closed runs hideSoftInput once and clears the flag.
     */
    private boolean mIsSKBPopup = false;

    /**
     * Adapter for the normal answers; it is attached to the pull-to-refresh list only when a page
     * 0 response arrives.
     */
    private AnswersAdapter mAnswersAdapter = null;
    /**
     * Replaced by the response list on each page 0 load. The adapter then holds the same list
     * object, so later pages appended through the adapter also land in this field.
     */
    private List<QuestionAnswer> mNormalAnswers = new ArrayList<QuestionAnswer>();

    //专家答案
    private AnswersAdapter mExpertAnswerAdapter = null;
    /**
     * Replaced by each non-empty expert response and handed to mExpertAnswerAdapter.
     */
    private List<QuestionAnswer> mExpertAnswers = new ArrayList<QuestionAnswer>();

    /**
     * One-shot listener that cuts the question text to four lines; kept so showAllContent(true)
     * can remove it before it fires when the user expands the text.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mContentLayoutListener = null;

    /**
     * Order matters here: bindView must run before setTitle and setListener, which use its views,
     * and before the adapters, whose constructors read the list views. The id comes either from a
     * command argument, which also marks the circle-forward case, or from EXTRA_DATA_QUESTIONID.
     * Only the details request starts here; answers are requested from UIHandler once the question
     * is known.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_details);

        // 获取数据
        CommandArgument commandArgument = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (commandArgument != null) {
            // The "id" argument, defaulting to 0, is narrowed with intValue and then widened back
            // to long for the field.
            mLong_Ext_QID = commandArgument.getArg("id", 0).intValue();
            mIsFromCircleFowward = true;
        } else {
            mLong_Ext_QID = getIntent().getLongExtra(EXTRA_DATA_QUESTIONID, 0l);
        }

        // Without an id nothing can be loaded, so the activity closes before any view is bound or
        // any receiver registered; the null check on playReceiver in onDestroy covers this path.
        if (mLong_Ext_QID == 0) {
            finish();
            return;
        }

        mIsFocusComment = getIntent().getBooleanExtra(EXTRA_DATA_COMMENT, false);

        // Both calls are guarded, so mUID keeps -1 when the service or the current user is absent.
        if (AppService.getInstance() != null && AppService.getInstance().getCurrentUser() != null) {
            mUID = AppService.getInstance().getCurrentUser().uid;
        }

        // 绑定视图
        bindView();
        setTitle();
        setListener();

        // The normal adapter wraps the pull-to-refresh list's inner ListView and the expert
        // adapter the non-scrolling list in the second header. Both start on the activity's own
        // lists and are attached to their views only when data arrives.
        mAnswersAdapter = new AnswersAdapter(this, mNormalAnswers, mPullToRefreshListView);
        mExpertAnswerAdapter = new AnswersAdapter(this, mExpertAnswers, mExpertAnswerLv);

        // 刷新
        mPullToRefreshListView.setRefreshing(true);
        // 刷新详情
        getQuestionDatailsById(mLong_Ext_QID);

        // 启动音频播放监听
        startReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 停止播放
        stopPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // playReceiver is still null when onCreate returned early for a missing id, hence the
        // check before unregistering.
        if (playReceiver != null) {
            BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(playReceiver);
        }
    }

    private void bindView() {
        // Looks up the bottom-bar views and adds both list headers. mPullToRefreshListView must be
        // assigned before addHeaderView, which adds the headers to its inner ListView. The list
        // and bottom bar start hidden, and UPDATE_UI reveals them once the question details are
        // in.
        mMainBody = (LinearLayout) findViewById(R.id.main_body);

        mTitleView = (TitleView) findViewById(R.id.qa_detail_titleview);
        mTitleViewTitle = (TextView) mTitleView.findViewById(R.id.qa_detail_titleview_title);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.qa_detail_listView);
        mEt_Comment = (EditText) findViewById(R.id.qa_detail_commentText);
        mBottomLayout = (LinearLayout) findViewById(R.id.qa_detail_bottomLayout);
        mCommentButton = (LinearLayout) findViewById(R.id.qa_detail_buttom_button);
        mTv_Comment = (TextView) findViewById(R.id.qa_detail_bottom_answerbtn);

        mEt_Comment.setHint(getString(R.string.activity_ask_details_answer_hint));
        // 添加头部视图
        addHeaderView();

        // Pull-down only at first; getQuestionAnswers enables both directions when a first page
        // holds more than 10 answers, and onLastItemVisible returns to pull-down only on the last
        // page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.GONE);
    }

    private void setTitle() {
        // Sets a placeholder title, which UPDATE_UI replaces with the question's own title. Only
        // in the circle-forward case does the right button get a label, a colour and a click that
        // opens AskPlazaActivity with the current uid and closes this screen; otherwise
        // setListener installs the forward click.
        mTitleView.setTitle(R.string.activity_ask_details_details_title);
        mTitleView.setLeftButtonAsFinish(this);

        if (mIsFromCircleFowward) {
            mTitleView.setRightButtonText(getResourceString(R.string.activity_ask_more_vote) + " ");
            mTitleView.setRightButtonTextSize(14);// 修改字体大小
            mTitleView.setRightButtonTextColor(getResources().getColor(R.color.srs_text));
            mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AskQuestionDetailsActivity.this, AskPlazaActivity.class);
                    intent.putExtra("EXTRA_DATA_UID", mUID);
                    startActivity(intent);
                    finish();
                }
            });// 跳到问答广场
        }
    }

    private void setListener() {
        // Wires list paging, the Enter key on the reply box, header taps, the answer button,
        // keyboard tracking, the show-all arrow and, outside the circle-forward case, the forward
        // button. It needs the views from bindView and addHeaderView.
        mPullToRefreshListView.setOnLastItemVisibleListener(this);

        mEt_Comment.setOnKeyListener(this);
        mHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
            }
        });
        // Users with no selected group, or a group whose memberType is 0, cannot type: the box
        // loses focusability and a tap only shows a toast. Answer rows check the same group rule
        // before making it focusable again.
        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
        if (group == null || group.memberType == 0) {
            mEt_Comment.setFocusable(false);
            mEt_Comment.setFocusableInTouchMode(false);
            mEt_Comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(AskQuestionDetailsActivity.this, getString(R.string.activity_ask_comment_cant), Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Checks run in order: the question's author cannot answer their own question, a
        // non-member is refused, and anyone else opens NewAskAnswerEditActivity. Its result comes
        // back through onActivityResult, where checkNeedFlushResult triggers updateAnswers.
        mCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mQuestion != null && mQuestion.sender != null && ((UserBase) mQuestion.sender).uid == mUID) {
                    Toast.makeText(AskQuestionDetailsActivity.this,
                            getString(R.string.activity_ask_question_cant_answer_self), Toast.LENGTH_SHORT).show();
                } else {
                    Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
                    if (group == null || group.memberType == 0) {
                        Toast.makeText(AskQuestionDetailsActivity.this, getString(R.string.activity_ask_reply_cant), Toast.LENGTH_SHORT).show();
                    } else {
                        NewAskAnswerEditActivity.start(AskQuestionDetailsActivity.this, mQuestion.id, mQuestion.title);
                    }
                }
            }
        });

        // Detects the keyboard by height: when the root view is more than 100 px taller than
        // mMainBody, the keyboard is taken as open. For example a 1920 px root with a 1100 px body
        // gives 820 and sets mIsSKBPopup; once the difference falls back to 100 or less,
        // hideSoftInput runs once, so closing the keyboard also cancels a pending reply.
        mMainBody.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        int heightDiff = mMainBody.getRootView().getHeight() - mMainBody.getHeight();
                        if (heightDiff > 100) { // 说明键盘是弹出状态

                            mIsSKBPopup = true;

                        } else if (mIsSKBPopup) {

                            hideSoftInput();
                            mIsSKBPopup = false;
                        }
                    }
                });

        // Toggles between the four-line summary and the full question text through
        // showAllContent().
        mTv_ShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllContent();
            }
        });

        // setTitle runs before this in onCreate. When opened from a circle forward, the plaza
        // listener set there is kept; otherwise the button forwards the question.
        if (mIsFromCircleFowward) {
            return;
        }
        // Forward button: ignored until the question has loaded, refused for non-members and for
        // the question's author; otherwise ForwardAskActivity starts with request code 0, which
        // onActivityResult treats as a forward.
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQuestion != null) {
                    Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
                    if (group == null || group.memberType == 0) {
                        Toast.makeText(AskQuestionDetailsActivity.this, getString(R.string.activity_ask_forward_cant), Toast.LENGTH_SHORT).show();
                    } else {
                        if (((UserBase) mQuestion.sender).uid == mUID) {
                            Toast.makeText(AskQuestionDetailsActivity.this,
                                    getString(R.string.activity_ask_question_cannot_forward),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(AskQuestionDetailsActivity.this,
                                    ForwardAskActivity.class);
                            intent.putExtra("ask_id", mLong_Ext_QID);
                            intent.putExtra("ask_title", mQuestion.title);
                            intent.putExtra("ask_type", 2);
                            startActivityForResult(intent, 0);
                        }
                    }
                }
            }
        });
    }

    private void showAllContent() {
        // Chooses the direction from the current layout: text of four lines or fewer is taken as
        // collapsed and gets expanded, anything longer gets collapsed. For example the full text
        // at 9 lines gives false for 9 <= 4, so it is cut back to four lines. It reads mContent's
        // layout, so the text must already have been laid out.
        showAllContent(mContent.getLayout().getLineCount() <= 4);
    }

    /**
     * Expanding removes the pending truncation listener and shows the up arrow; collapsing shows
     * the down arrow and registers a listener that truncates on the next layout. Either way the
     * full content is set last, and that setText produces the layout the collapse listener waits
     * for.
     */
    @SuppressWarnings("deprecation")
    private void showAllContent(boolean show) {
        //显示 隐藏 控制
        if (show) {
            if (mContentLayoutListener != null) {
                mContent.getViewTreeObserver().removeOnGlobalLayoutListener(mContentLayoutListener);
            }
            mTv_ShowAll.setText(R.string.text_arrow_up);
            mTv_ShowAll.setVisibility(View.VISIBLE);
        } else {
            mTv_ShowAll.setText(R.string.text_arrow_down);
            mTv_ShowAll.setVisibility(View.VISIBLE);
            mContent.getViewTreeObserver().addOnGlobalLayoutListener(
                    (mContentLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            ViewTreeObserver obs = mTv_Title.getViewTreeObserver();
                            obs.removeGlobalOnLayoutListener(this);

                            // Keeps text up to the end of the fourth line, less 3 characters and
                            // less the arrow label's length, then appends an ellipsis. For
                            // instance, if the fourth line ends at offset 120 and the arrow label
                            // is one character, lineEndIndex is 117 and 116 characters stay,
                            // followed by "...". Text of four lines or fewer gets no arrow.
                            if (mContent.getLineCount() > 4) {
                                mTv_ShowAll.setVisibility(View.VISIBLE);
                                int lineEndIndex = mContent.getLayout().getLineEnd(3) - 3;
                                String text = mContent.getText().subSequence(0, lineEndIndex - mTv_ShowAll.getText().length()) + "...";
                                mContent.setText(text);
                            } else {
                                mTv_ShowAll.setVisibility(View.GONE);
                            }
                        }
                    }));
        }
        // Setting the untruncated text after the listener is registered makes the next layout
        // measure the full line count.
        mContent.setText(mQuestion.content);
    }

    private void addHeaderView() {
        // Inflates the question header and a second header holding the expert list and the
        // normal-answers title, and adds both to the inner ListView before any adapter is set,
        // which older Android versions require for header views. The question header comes first,
        // then the expert header.
        View topView = LayoutInflater.from(this).inflate(R.layout.activity_question_detail, null);

        mRiv_Icon = (RoundImageView) topView.findViewById(R.id.qa_detail_authoricon);
        mTv_AuthorName = (TextView) topView.findViewById(R.id.qa_detail_authorname);
        mTv_Title = (TextView) topView.findViewById(R.id.qadetail_header_title);
        mContent = (TextView) topView.findViewById(R.id.qadetail_header_content);
        mIv_Topmost = (ImageView) topView.findViewById(R.id.qadetail_header_topmost);
        mTv_AnswerCount = (TextView) topView.findViewById(R.id.qadetail_header_answer_count);
        mBtn_Answer = (Button) topView.findViewById(R.id.qadetail_header_answer);
        mBtn_Follow = (Button) topView.findViewById(R.id.qadetail_header_follow);
        mGv_Image = (GridView) topView.findViewById(R.id.qadetail_header_image_list);
        mTv_Delete = (Button) topView.findViewById(R.id.qadetail_header_delete);
        mTv_ShowAll = (TextView) topView.findViewById(R.id.qadetail_header_showall);

        mTv_AnswerCount.setVisibility(View.VISIBLE);
        // The header's own answer button is hidden; answering goes through the bottom button.
        ViewUtil.hideView(mBtn_Answer);
        mTv_ShowAll.setVisibility(View.GONE);
        mHeaderView = topView;

        View expertView = LayoutInflater.from(this).inflate(R.layout.view_expert_answer_layout, null);
        mExpertAnswerLv = (NoScrollingListView) expertView.findViewById(R.id.expert_answer_list);
        mExpertAnswerLayout = (LinearLayout) expertView.findViewById(R.id.expert_answer_layout);
        mNormalAnswerLayout = (LinearLayout) expertView.findViewById(R.id.normal_answer_layout);

        mPullToRefreshListView.getRefreshableView().addHeaderView(mHeaderView);
        mPullToRefreshListView.getRefreshableView().addHeaderView(expertView);
        mHeaderView.setVisibility(View.VISIBLE);
        // Both answer sections stay hidden until getQuestionExpertAnswer or getQuestionAnswers has
        // data for them.
        mExpertAnswerLayout.setVisibility(View.GONE);
        mNormalAnswerLayout.setVisibility(View.GONE);
    }

    @Override
    public void onLastItemVisible() {
        // Nothing starts while a page load is pending or the device is offline; in the offline
        // case the guard is left untouched, so a later event can try again.
        if (!mIsOnLastItemLoad && DeviceHelper.networkConnected()) {
            // This guard is set before the request and cleared when getQuestionAnswers succeeds
            // or fails. Repeated last-item events therefore start at most one page
            // request at a time.
            mIsOnLastItemLoad = true;
            // Pages are zero-based. With mTotalPageCount 3 the pages are 0, 1 and 2; reaching page
            // 2 turns off pull-up loading instead of requesting more. mIsOnLastItemLoad stays true
            // on this path, so no further page load starts until an answer load clears
            // it.
            if (mPageIndex == mTotalPageCount - 1) {
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); // 到达末尾时不加载数据
            } else {
                // The page index advances before the request, so getQuestionAnswers asks for the
                // next page and appends it; a failure steps it back through resetPageLoad.
                if (null != mAnswersAdapter) {
                    mPageIndex++;
                }

                getQuestionAnswers(mLong_Ext_QID);
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // On Enter key-down: hides the keyboard using the decor view's window token, shows a
        // sending toast, empties the box and sends its text as an answer with the current
        // mReplyUid, where 0 means a direct answer rather than a reply. Returning false leaves
        // every key event unconsumed for default handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                View view = getWindow().peekDecorView();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                Toast.makeText(this, getString(R.string.activity_my_details_comment_sending),
                        Toast.LENGTH_SHORT).show();
                String comment = mEt_Comment.getText().toString();
                mEt_Comment.setText("");

                answerQuestion(mLong_Ext_QID, comment, mReplyUid);
            }
        }
        return false;
    }

    private void hideSoftInput() {
        // Does nothing unless a reply target is set. Otherwise it hides the keyboard, drops the
        // target and the typed text, restores the default hint and swaps the reply box back to the
        // answer button. Called from header taps and when the layout listener sees the keyboard
        // close.
        if (mReplyUid != 0) {
            View view = this.getCurrentFocus();
            SoftInputMethodUtil.HideSoftInput(view.getWindowToken());
            mReplyUid = 0L;
            mEt_Comment.setText("");
            mEt_Comment.setHint(R.string.activity_ask_details_answer_hint);

            mEt_Comment.setVisibility(View.GONE);
            mCommentButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the forward screen: on RESULT_OK the local question is marked
        // forwarded and its forward count raised, without redrawing any view. Independently, a
        // result that NewAskAnswerEditActivity.checkNeedFlushResult accepts reloads the answers
        // with replyUid 0, which also raises the shown answer count by one.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    mQuestion.isForward = true;
                    mQuestion.forwardCount++;
                    Toast.makeText(this, getString(R.string.activity_ask_forward_success),
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }

        // 如果接收到需要刷新的返回值，则刷新当前界面
        if (NewAskAnswerEditActivity.checkNeedFlushResult(requestCode, resultCode)) {
            updateAnswers(mLong_Ext_QID, 0);
        }

    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Resets paging and reloads both answer sources. It runs for a pull gesture and directly
        // from UPDATE_UI with a null view, which is never read. Only the normal-answer request
        // ends the refresh indicator.
        mPageIndex = 0;
        //刷新数据
        getQuestionExpertAnswer(mLong_Ext_QID);
        getQuestionAnswers(mLong_Ext_QID);
    }

    private void getQuestionDatailsById(long qid) {
        // Outcomes: a nonzero result code shows the no-question dialog for ERRNO_NO_QUESTION and
        // otherwise toasts the server message and finishes; success with data stores mQuestion and
        // posts UPDATE_UI; success without data does nothing further, so the list and bottom bar
        // stay hidden.
        AppService.getInstance().getQuestionDetailsAsync(qid,
                new AsyncCallbackWrapper<ApiDataResult<Question>>() {
                    @Override
                    public void onComplete(ApiDataResult<Question> result) {
                        if (result.resultCode != 0) {
                            if (result.resultCode == ERRNO_NO_QUESTION) {
                                showNoQuestionDialog();
                            } else {
                                Toast.makeText(AskQuestionDetailsActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } else {
                            if (result.data != null) {
                                mQuestion = result.data;
                                mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_UI);
                            }
                        }

                        super.onComplete(result);
                    }
                }
        );
    }

    private void followQuestion(long questionId) {
        // On success the local question is updated and the follow button is redrawn in place
        // rather than reloading the details: a followCount of 9 becomes 10 and is shown through
        // humanNumber in the followed text, with the muted background. On failure only the server
        // message is shown.
        AppService.getInstance().followQuestionAsync(questionId,
                new AsyncCallbackWrapper<ApiResult>() {
                    @Override
                    public void onComplete(ApiResult result) {
                        if (result.resultCode == 0) {
                            mQuestion.isFollowed = true;
                            mQuestion.followCount++;
                            String follow = TextUtil.humanNumber(mQuestion.followCount);
                            Toast.makeText(AskQuestionDetailsActivity.this,
                                    getString(R.string.activity_ask_follow_success), Toast.LENGTH_SHORT)
                                    .show();
                            mBtn_Follow.setText(getString(R.string.activity_ask_followed, follow));
                            mBtn_Follow.setBackground(getResources().getDrawable(R.drawable.srl_old_bg));
                        } else {
                            Toast.makeText(AskQuestionDetailsActivity.this, result.resultMsg,
                                    Toast.LENGTH_SHORT).show();

                        }

                        super.onComplete(result);
                    }
                }
        );
    }

    private void deleteQuestion(long qid) {
        // On success broadcasts a local action and then posts FINISH, so the activity returns
        // RESULT_OK. A nonzero code shows the server message and keeps the screen open; a null
        // result is ignored.
        AppService.getInstance().deleteQuestionAsync(qid,
                new AsyncCallbackWrapper<ApiResult>() {
                    @Override
                    public void onComplete(ApiResult result) {
                        if (result != null) {
                            if (result.resultCode == 0) {
                                Intent intent = new Intent();
                                intent.setAction("com.ixrorex.shouxiner.action.ACTION_MSG_CREATE_TOPIC");
                                BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);

                                mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_FINISH);
                            } else {
                                Toast.makeText(AskQuestionDetailsActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                }
        );
    }

    private void answerQuestion(final long qid, String content, final long replyUid) {
        // qid and replyUid are final because the callbacks use them. On success with a task award,
        // the answers reload only after the NoviceTaskDialog is confirmed or cancelled; without an
        // award they reload at once. A nonzero code shows the server message, a null result is
        // ignored, and onError shows a network-error toast.
        AppService.getInstance().answerQuestionAsync(qid, 0, content, replyUid,
                new AsyncCallbackWrapper<ApiDataResult<NoviceTaskBase>>() {
                    @Override
                    public void onComplete(ApiDataResult<NoviceTaskBase> result) {

                        if (result != null) {
                            if (result.resultCode == 0) {
                                if (result.data != null
                                        && result.data.userTaskAward != null) {
                                    final NoviceTaskDialog noviceTaskDialog = new NoviceTaskDialog(
                                            AskQuestionDetailsActivity.this, result.data.userTaskAward);
                                    noviceTaskDialog.setClickListenter(new NoviceTaskDialog.OnButtonClickListenter() {

                                        @Override
                                        public void confirm() {
                                            updateAnswers(qid, replyUid);
                                        }

                                        @Override
                                        public void cancel() {
                                            updateAnswers(qid, replyUid);
                                        }

                                    });
                                    noviceTaskDialog.show();
                                } else {
                                    updateAnswers(qid, replyUid);
                                }
                            } else {
                                Toast.makeText(AskQuestionDetailsActivity.this, result.resultMsg,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                    @Override
                    public void onError(IAsyncCallback.ErrorInfo error) {
                        Toast.makeText(AskQuestionDetailsActivity.this, getString(R.string.activity_ask_comments_reply_network_error), Toast.LENGTH_SHORT).show();
                    }

                }
        );
    }

    private void updateAnswers(long qid, long replyUid) {
        // Restarts paging and reloads page 0. Only a direct answer (replyUid 0) raises the answer
        // count, by pre-increment so the stored and the shown value agree: 4 becomes 5 and the
        // label shows 5. Replies leave the count alone.
        mPageIndex = 0;
        mTotalPageCount = 0;
        getQuestionAnswers(qid);// 追问后刷新

        if (replyUid == 0) {
            mTv_AnswerCount.setText(getString(R.string.activity_ask_answer_question, TextUtil.humanNumber(++mQuestion.answerCount)));
        }
    }

    private void getQuestionExpertAnswer(long qid) {
        // Uses the same list call as getQuestionAnswers but with 1 where that passes 0, page 0 and
        // size 100, so expert answers come in one request with no paging. A non-empty list reveals
        // the expert section; an empty one leaves the section as it was. It never ends the refresh
        // indicator.
        AppService.getInstance().getQuestionAnswerListAsync(qid, 1, 0, 100,
                new AsyncCallbackWrapper<ApiDataResult<QuestionAnswerList>>() {
                    @Override
                    public void onComplete(ApiDataResult<QuestionAnswerList> result) {
                        if (result.resultCode != 0) {
                            Toast.makeText(AskQuestionDetailsActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            if (result.data != null && result.data.answers != null) {
                                if (result.data.answers.size() > 0) {
                                    mExpertAnswerLayout.setVisibility(View.VISIBLE);
                                    // The response list replaces both the field and the adapter's
                                    // list, and the adapter is reattached on every non-empty
                                    // response.
                                    mExpertAnswers = result.data.answers;
                                    mExpertAnswerAdapter.setData(mExpertAnswers);
                                    mExpertAnswerLv.setAdapter(mExpertAnswerAdapter);
                                }
                                super.onComplete(result);
                            }
                        }
                    }

                    @Override
                    public void onError(IAsyncCallback.ErrorInfo error) {
                        super.onError(error);
                    }
                });

    }

    private void getQuestionAnswers(long qid) {
        // Loads page mPageIndex of the normal answers. A nonzero code toasts, undoes a page step
        // with resetPageLoad and ends the refresh indicator 300 ms later; onError does the same
        // without the toast.
        AppService.getInstance().getQuestionAnswerListAsync(qid, 0, mPageIndex, mPageSize,
                new AsyncCallbackWrapper<ApiDataResult<QuestionAnswerList>>() {

                    @Override
                    public void onComplete(ApiDataResult<QuestionAnswerList> result) {
                        if (result.resultCode != 0) {
                            Toast.makeText(AskQuestionDetailsActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                            resetPageLoad();
                            mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                        } else if (result.data != null && result.data.answers != null) {
                            mNormalAnswerLayout.setVisibility(View.VISIBLE);

                            // The stored page count drives the last-page check in
                            // onLastItemVisible, and clearing the guard here lets the next
                            // last-item event start another page.
                            mTotalPageCount = result.data.totalPageCount;
                            mIsOnLastItemLoad = false;

                            // Page 0 replaces the list and reattaches the adapter; later pages are
                            // appended to the same list object. Pull-up is enabled only when a
                            // first page holds more than 10 answers, so with the page size of 20 a
                            // first page of 10 or fewer stays pull-down only.
                            if (mPageIndex == 0) {// 第一页清除数据
                                mNormalAnswers = result.data.answers;
                                mAnswersAdapter.setData(mNormalAnswers);

                                mPullToRefreshListView.setAdapter(mAnswersAdapter);
                                if (mNormalAnswers.size() > 10) {
                                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);// 设置上拉下拉有效
                                }
                            } else {
                                mAnswersAdapter.appendData(result.data.answers);
                            }
                            // UPDATE_ANSWERS redraws at once, while the refresh indicator is ended
                            // 300 ms later.
                            mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ANSWERS);
                            //调整完成停顿一下
                            mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);

                            super.onComplete(result);
                        }
                    }

                    @Override
                    public void onError(IAsyncCallback.ErrorInfo error) {
                        //出错也要停止刷新
                        resetPageLoad();
                        mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                        super.onError(error);
                    }
                });

    }

    private void resetPageLoad() {
        // Undoes the page step of a failed last-item load, so the next attempt asks for the same
        // page again: if page 2 fails, mPageIndex returns to 1 and the next last-item event moves
        // it to 2. A failed refresh at page 0 has nothing to undo. The guard is cleared in every
        // case.
        if (mIsOnLastItemLoad && mPageIndex > 0) {
            mPageIndex--;
        }
        mIsOnLastItemLoad = false;
    }

    private void showNoQuestionDialog() {
        // Every dismissal, by its button or otherwise, reaches the dismiss listener, which sets
        // RESULT_CODE_NOQUESTION and finishes.
        final NoVoteDialog dialog = new NoVoteDialog(this);
        dialog.show();
        dialog.setImage(R.drawable.no_vote);
        dialog.setPrompt(R.string.activity_ask_no_vote);
        dialog.setButton(getString(R.string.activity_ask_no_vote_sure));
        dialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                setResult(AskQuestionDetailsActivity.RESULT_CODE_NOQUESTION);
                finish();
            }
        });
    }

    /**
     * Runs the view updates posted by the network callbacks. UPDATE_UI needs mQuestion and does
     * nothing without it.
     */
    class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_UPDATE_UI:
                    if (mQuestion != null) {
                        // Reveals the list, bottom bar and image grid, then starts loading
                        // answers, which are only requested once the question is known. Question
                        // type 4 gets a different bottom label.
                        mTitleView.setTitle(TextUtil.removeEmptyChar(mQuestion.title));
                        mPullToRefreshListView.setVisibility(View.VISIBLE);
                        mBottomLayout.setVisibility(View.VISIBLE);
                        mGv_Image.setVisibility(View.VISIBLE);

                        if (mQuestion.type == 4) {
                            mTv_Comment.setText(R.string.activity_ask_answer_wendao);
                        } else {
                            mTv_Comment.setText(R.string.activity_ask_answer_other);
                        }

                        // 刷新回复数据
                        mPullToRefreshListView.setRefreshing(true);
                        onRefresh(null);

                        // Sender name and avatar; tapping the avatar opens MyHomePageActivity for
                        // the author's uid.
                        mTv_AuthorName.setText(mQuestion.sender.userName);
                        ImageManager.displayImage(AttachHelper.getMmlogoUrl(mQuestion.sender.icon),
                                mRiv_Icon, R.drawable.default_avatar,
                                R.drawable.default_avatar);
                        mRiv_Icon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(AskQuestionDetailsActivity.this, MyHomePageActivity.class);
                                intent.putExtra("EXTRA_DATA_UID", ((UserBase) mQuestion.sender).uid);
                                startActivity(intent);
                            }
                        });

                        mTv_Title.setText(mQuestion.title);
                        // Non-empty content is shown collapsed to four lines; empty or null
                        // content hides the view.
                        if (mQuestion.content != null && mQuestion.content.length() > 0) {
                            mContent.setVisibility(View.VISIBLE);
                            showAllContent(false);
                        } else {
                            mContent.setVisibility(View.GONE);
                        }

                        // 隐藏置顶
                        mIv_Topmost.setVisibility(View.INVISIBLE);
                        mTv_AnswerCount.setText(getString(R.string.activity_ask_answer_question,
                                TextUtil.humanNumber(mQuestion.answerCount)));
                        // Delete is offered only to the author with a known uid. The confirmation
                        // dialog has a single entry, so position 0 is the only choice, and it
                        // deletes this question.
                        if (((UserBase) mQuestion.sender).uid == mUID && mUID != -1) {
                            ViewUtil.showView(mTv_Delete);
                            mTv_Delete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    List<String> names = new ArrayList<>();
                                    names.add(getString(R.string.alert_dialog_ok));

                                    SelectDialog dialog = new SelectDialog(AskQuestionDetailsActivity.this, R.style.transparentFrameWindowStyle,
                                            new SelectDialog.SelectDialogListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    switch (position) {
                                                        case 0:
                                                            deleteQuestion(mLong_Ext_QID);
                                                            break;
                                                    }
                                                }
                                            }, names);
                                    dialog.show();
                                }
                            });
                        } else {
                            ViewUtil.hideView(mTv_Delete);
                        }

                        // Follow is shown only to a logged-in user who is not the author. An
                        // already-followed question shows the followed text and the muted
                        // background; the click rechecks author and followed state before calling
                        // followQuestion.
                        if (((UserBase) mQuestion.sender).uid != mUID && mUID > 0) {
                            String follow = TextUtil.humanNumber(mQuestion.followCount);
                            ViewUtil.showView(mBtn_Follow);
                            mBtn_Follow.setText(getString(R.string.activity_ask_follow, follow));
                            if(((UserBase) mQuestion.sender).uid == mUID||mQuestion.isFollowed==true) {
                                mBtn_Follow.setBackground(getResources().getDrawable(R.drawable.srl_old_bg));
                            }
                            if (mQuestion.isFollowed) {
                                mBtn_Follow.setText(getString(R.string.activity_ask_followed, follow));
                            }
                            mBtn_Follow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (((UserBase) mQuestion.sender).uid == mUID) {
                                        Toast.makeText(AskQuestionDetailsActivity.this,
                                                getString(R.string.activity_ask_question_cannot_follow),
                                                Toast.LENGTH_SHORT).show();
                                    } else if (mQuestion.isFollowed) {
                                        Toast.makeText(AskQuestionDetailsActivity.this,
                                                getString(R.string.activity_ask_is_followed), Toast.LENGTH_SHORT)
                                                .show();
                                    } else {
                                        followQuestion(mLong_Ext_QID);

                                    }
                                }
                            });

                        } else {
                            ViewUtil.hideView(mBtn_Follow);
                        }

                        // Only image attachments go into the grid; other types are skipped, so a
                        // question whose attachments are all non-images gets an empty grid.
                        if (mQuestion.attachs != null && mQuestion.attachs.size() > 0) {
                            mGv_Image.setVisibility(View.VISIBLE);
                            List<String> images = new ArrayList<String>();
                            for (QuestionAttachment attach : mQuestion.attachs) {
                                if (attach.type == QuestionAttachment.TYPE_IMAGE)
                                    images.add(attach.url);
                            }
                            ImageGridAdapter imageGridAdapter = new ImageGridAdapter(
                                    AskQuestionDetailsActivity.this, images);
                            mGv_Image.setAdapter(imageGridAdapter);
                        } else {
                            mGv_Image.setVisibility(View.GONE);
                        }

                        // Opening with EXTRA_DATA_COMMENT focuses the reply box for a non-author
                        // member and shows the keyboard 500 ms later from a Timer task.
                        if (mIsFocusComment && ((UserBase) mQuestion.sender).uid != mUID) {
                            Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
                            if (group != null && group.memberType != 0) {
                                mEt_Comment.setFocusable(true);
                                mEt_Comment.setFocusableInTouchMode(true);
                                mEt_Comment.requestFocus();
                                Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        InputMethodManager inputManager =
                                                (InputMethodManager) mEt_Comment.getContext().
                                                        getSystemService(Context.INPUT_METHOD_SERVICE);
                                        inputManager.showSoftInput(mEt_Comment, 0);
                                    }
                                }, 500);
                            }
                        }

                        // For the author the box stays unfocusable, and a tap only shows a toast
                        // while no reply target is set; this replaces the listener set in
                        // setListener.
                        if (((UserBase) mQuestion.sender).uid == mUID) {
                            mEt_Comment.setFocusable(false);
                            mEt_Comment.setFocusableInTouchMode(false);
                            mEt_Comment.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (((UserBase) mQuestion.sender).uid == mUID && mReplyUid == 0) {
                                        Toast.makeText(AskQuestionDetailsActivity.this, getString(R.string.activity_ask_question_cant_answer_self), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }

                    break;
                case HANDLER_MESSAGE_UPDATE_ANSWERS:
                    // Redraws only when the adapter has rows.
                    if (mAnswersAdapter.getCount() > 0) {
                        mAnswersAdapter.notifyDataSetChanged();
                    }
                    break;
                case HANDLER_MESSAGE_FINISH:
                    // Posted after a successful delete; RESULT_OK tells the caller the question
                    // was removed.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
                    // Posted 300 ms after every normal-answer load, success or failure, to end the
                    // pull indicator.
                    mPullToRefreshListView.onRefreshComplete();
                    break;
            }
        }
    }

    class ImageGridViewHolder {
        /**
         * Holds the one image view of a grid cell. The constructor throws NullPointerException
         * when the item layout lacks imageOne; ImageGridAdapter catches it and returns null for
         * that cell.
         */
        ImageView mImageView = null;

        public ImageGridViewHolder(View view) {
            mImageView = (ImageView) view.findViewById(R.id.imageOne);

            if (mImageView == null) {
                throw new NullPointerException("R.id.imageOnt is null");
            }
        }
    }

    class ImageGridAdapter extends BaseAdapter {
        /**
         * Adapter over the question's image URLs. mViewHolder holds only the holder of the cell
         * being bound, taken from the view's tag when a cell is recycled.
         */
        private Context mContext = null;
        private ImageGridViewHolder mViewHolder = null;
        private List<String> mImageList = null;

        public ImageGridAdapter(Context context, List<String> imageList) {
            this.mContext = context;
            this.mImageList = imageList;
        }

        @Override
        public int getCount() {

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

            if (convertView == null) {
                // Cells are inflated against the grid without attaching, so the grid's layout
                // params apply to them.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_ask_image_item,
                        parent, false);
                try {
                    mViewHolder = new ImageGridViewHolder(convertView);
                    convertView.setTag(mViewHolder);
                } catch (NullPointerException e) {
                    return null;
                }
            } else {
                mViewHolder = (ImageGridViewHolder) convertView.getTag();
            }

            // Thumbnails use the getMlogoUrl form of the URL with placeholder and error drawables.
            // A tap opens ImagesActivity with a copy of the full list and the tapped position as
            // image_index.
            ImageManager.displayImage(AttachHelper.getMlogoUrl(mImageList.get(position)),
                    mViewHolder.mImageView, R.drawable.image_default, R.drawable.image_error);

            mViewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> imageList = new ArrayList<>();
                    imageList.addAll(mImageList);

                    Intent intent = new Intent(mContext,ImagesActivity.class);
                    intent.putStringArrayListExtra("extra_images",imageList);
                    intent.putExtra("image_index",position);
                    mContext.startActivity(intent);
                }
            });

            return convertView;
        }
    }

    public class AnswersAdapter extends BaseAdapter {
        /**
         * Row adapter used for both the normal and the expert lists. The two constructors differ
         * only in how mListView is found: the inner ListView of a pull-to-refresh list, or a
         * non-scrolling list directly. mListView, the holder, the position and the adapter go to
         * the voice click listener.
         */
        private Activity mActivity = null;
        private Context mContext = null;
        private List<QuestionAnswer> mAnswers = null;
        private AnswersViewHolder mViewHolder = null;
        private ListView mListView = null;

        private View mView;
        private int deletePosition = 0;

        public AnswersAdapter(final Activity activity, List<QuestionAnswer> list,
                              PullToRefreshListView listView) {
            this.mContext = activity;
            this.mActivity = activity;
            // A null list becomes an empty one, so the adapter always has a list to index.
            this.mAnswers = list == null ? new ArrayList<QuestionAnswer>() : list;
            this.mListView = listView.getRefreshableView();
        }

        public AnswersAdapter(final Activity activity, List<QuestionAnswer> list,
                              NoScrollingListView listView) {
            this.mContext = activity;
            this.mActivity = activity;
            this.mAnswers = list == null ? new ArrayList<QuestionAnswer>() : list;
            this.mListView = listView;
        }

        public void clearData() {
            // Clears the list object the adapter holds; when that object is the activity's own
            // list, as after construction or setData, the activity's field empties too.
            if (mAnswers != null) {
                mAnswers.clear();
            }
        }

        public void setData(List<QuestionAnswer> dataList) {
            // Swaps in a new list reference; null is ignored and the old list kept. The adapter is
            // not notified here; callers reattach it or post UPDATE_ANSWERS.
            if (dataList != null) {
                this.mAnswers = dataList;
            }
        }

        public void appendData(List<QuestionAnswer> dataList) {
            // Adds to the current list in place; getQuestionAnswers follows this with
            // UPDATE_ANSWERS, which notifies the list.
            if (mAnswers != null) {
                mAnswers.addAll(dataList);
            }
        }

        public void deleteItem() {
            // Removes the element at deletePosition, and does nothing on a null or empty list.
            if (mAnswers == null || mAnswers.size() == 0) {

            } else {
                mAnswers.remove(deletePosition);
            }
        }

        @Override
        public int getCount() {
            return mAnswers == null ? 0 : mAnswers.size();
        }

        @Override
        public Object getItem(int position) {
            return mAnswers == null ? null : mAnswers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Builds or reuses a row, then binds author, time, votes, red packet, reply target and
            // either text or voice. A holder that fails its view lookups makes the row null.
            // mViewHolder and mView always refer to the row currently being bound.
            if (convertView == null) {
                mView = LayoutInflater.from(mContext)
                        .inflate(R.layout.activity_question_details_answer_item, null);
                try {
                    mViewHolder = new AnswersViewHolder(mContext, mView);
                    mView.setTag(mViewHolder);
                } catch (NullPointerException e) {
                    return null;
                }
            } else {
                mView = convertView;
                mViewHolder = (AnswersViewHolder) mView.getTag();
            }

            final QuestionAnswer answer = mAnswers.get(position);

            if (answer != null) {
                // Expert rows are those whose sender has asksIdentity 1; see setIsExpert.
                mViewHolder.setIsExpert(answer.sender.asksIdentity == 1);

                ImageManager.displayImage(AttachHelper.getMmlogoUrl(answer.sender.icon),
                        mViewHolder.mAuthorIcon, R.drawable.default_avatar,
                        R.drawable.default_avatar);
                mViewHolder.mAuthorName.setText(answer.sender.userName);
                mViewHolder.mContent.setMovementMethod(RichTextMovementMethod.getInstance());
                mViewHolder.mDatetime.setText(Convert.getDiffTime(answer.time));
                // The divider is hidden on the last row only: with 5 answers, position 4 has none.
                if (position + 1 == mAnswers.size()) {
                    mViewHolder.mBottomLine.setVisibility(View.GONE);
                } else {
                    mViewHolder.mBottomLine.setVisibility(View.VISIBLE);
                }

                mViewHolder.mAuthorName
                        .setOnClickListener(new UserIconClickListenter(mContext,
                                answer.sender.uid));
                mViewHolder.mAuthorIcon
                        .setOnClickListener(new UserIconClickListenter(mContext,
                                answer.sender.uid));

                // 点赞操作
                mViewHolder.setAgree(answer.isAgree, answer);
                // 踩
                mViewHolder.setDown(answer.isDown, answer);
                // 红包功能
                mViewHolder.setRedpack(answer);

                // Voice answers hide the text block and show the bubble. Its background depends on
                // asksIdentity 0 or 1; any other value keeps whatever background the recycled row
                // had. VoiceHelper.setSize sizes it from the duration, and the icon is tagged with
                // the audio URL.
                if (answer.audio != null) {
                    mViewHolder.mTextAnswerLayout.setVisibility(View.GONE);
                    mViewHolder.mVoiceAnswerLayout.setVisibility(View.VISIBLE);

                    // 普通答案
                    if (answer.sender.asksIdentity == 0) {
                        mViewHolder.mVoiceAnswer.setBackgroundResource(R.drawable.normal_voice_answer_bg);
                    } else if (answer.sender.asksIdentity == 1) {
                        mViewHolder.mVoiceAnswer.setBackgroundResource(R.drawable.expert_voice_answer_bg);
                    }

                    VoiceHelper.setSize(mActivity, mViewHolder.mVoiceAnswerTime, mViewHolder.mVoiceAnswer, answer.audio.duration);
                    mViewHolder.mVoiceAnswerIcon.setTag(answer.audio.url);
                    mViewHolder.mVoiceAnswer.setOnClickListener(new OnNormalAnswerVoiceClickListener(mActivity, answer, mViewHolder, mListView, position, this));
                } else {
                    mViewHolder.mTextAnswerLayout.setVisibility(View.VISIBLE);
                    mViewHolder.mVoiceAnswerLayout.setVisibility(View.GONE);

                    String content = answer.content;
                    mViewHolder.mContent.setText(content);
                    mViewHolder.mContent.setMovementMethod(RichTextMovementMethod.getInstance());
                }

                // 回复
                mViewHolder.setReply2User(answer.replyto);
                // Tapping the reply area starts a reply: non-members get a toast, one's own answer
                // is ignored, and the hint becomes the reply label plus the author's name.
                // mReplyUid then holds the author, and the keyboard is raised 500 ms later from a
                // Timer task once the box has focus.
                mViewHolder.mReplyArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
                        if (group != null && group.memberType != 0) {
                            if (answer.sender.uid == mUID) {
                                return;
                            }
                            mEt_Comment.setVisibility(View.VISIBLE);

                            mCommentButton.setVisibility(View.GONE);
                            // Switching from one reply target to another drops the text typed for
                            // the first; replying again to the same author keeps it. This compares
                            // against the previous target, so it must run before mReplyUid is
                            // overwritten.
                            if (mReplyUid != 0 && mReplyUid != answer.sender.uid) {
                                mEt_Comment.setText("");
                            }

                            String username = answer.sender.userName;
                            StringBuffer editString = new StringBuffer(getString(R.string.activity_ask_comments_reply));
                            editString.append("  " + username + ":");
                            mEt_Comment.setHint(editString.toString());

                            mReplyUid = answer.sender.uid;

                            mEt_Comment.setFocusable(true);
                            mEt_Comment.setFocusableInTouchMode(true);
                            mEt_Comment.requestFocus();
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    InputMethodManager inputManager = (InputMethodManager) mEt_Comment.getContext().getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                                    inputManager.showSoftInput(mEt_Comment, 0);
                                }
                            }, 500);
                        } else {
                            Toast.makeText(AskQuestionDetailsActivity.this, getString(R.string.activity_ask_reply_cant), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Tapping the answer text starts a reply exactly as the reply area does.
                mViewHolder.mContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
                        if (group != null && group.memberType != 0) {
                            if (answer.sender.uid == mUID) {
                                return;
                            }
                            mEt_Comment.setVisibility(View.VISIBLE);

                            mCommentButton.setVisibility(View.GONE);
                            if (mReplyUid != 0 && mReplyUid != answer.sender.uid) {
                                mEt_Comment.setText("");
                            }

                            String username = answer.sender.userName;
                            StringBuffer editString = new StringBuffer(getString(R.string.activity_ask_comments_reply));
                            editString.append("  " + username + ":");
                            mEt_Comment.setHint(editString.toString());

                            mReplyUid = answer.sender.uid;

                            mEt_Comment.setFocusable(true);
                            mEt_Comment.setFocusableInTouchMode(true);
                            mEt_Comment.requestFocus();
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    InputMethodManager inputManager = (InputMethodManager) mEt_Comment.getContext().getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                                    inputManager.showSoftInput(mEt_Comment, 0);
                                }
                            }, 500);
                        } else {
                            Toast.makeText(AskQuestionDetailsActivity.this, getString(R.string.activity_ask_reply_cant), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            return mView;
        }

        public View getViewByPosition(int pos, ListView listView) {
            // Maps an adapter position to its on-screen row by discounting header rows. With 2
            // headers, first visible position 0 and 6 children, item 3 is child 2 - 0 + 3 = 5.
            // With first visible position 5, the first visible data item is 3, so item 4 is child
            // 1. An off-screen position gets a new, unattached view from the wrapped adapter.
            final int headerCount = listView.getHeaderViewsCount();
            // 列表位置需扣除头部视图
            final int firstListItemPosition;
            if (listView.getFirstVisiblePosition() >= headerCount) {
                firstListItemPosition = listView.getFirstVisiblePosition() - headerCount;
            } else {
                firstListItemPosition = 0;
            }
            final int lastListItemPosition = firstListItemPosition
                    + listView.getChildCount() - 1;
            if (pos < firstListItemPosition
                    || pos > lastListItemPosition) {
                return ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().getView(pos, null, listView);
            } else {
                final int childIndex = pos - firstListItemPosition;
                if (listView.getFirstVisiblePosition() >= headerCount) {
                    return listView.getChildAt(childIndex);
                } else {
                    return listView.getChildAt(headerCount - listView.getFirstVisiblePosition() + childIndex);
                }
            }
        }
    }

    /**
     * 持有对象
     */
    public class AnswersViewHolder {
        /**
         * Views of one answer row, plus the row's vote, red-packet and reply-target binding. The
         * constructor throws NullPointerException for a missing required view, which getView turns
         * into a null row.
         */
        RoundImageView mAuthorIcon;
        TextView mAuthorName;
        TextView mDatetime;
        TextView mContent;
        TextView mExpertFlag;
        View mBottomLine;
        LinearLayout mReplyArea;
        LinearLayout mReplyAuthorLayout;
        IcomoonTextView mAgreeBtn;
        IcomoonTextView mDownBtn;
        IcomoonTextView mRedPackBtn;
        LinearLayout mTextAnswerLayout;
        RelativeLayout mVoiceAnswerLayout;
        public ImageView mVoiceAnswer;
        public ImageView mVoiceAnswerIcon;
        public TextView mVoiceAnswerTime;

        private Context mContext = null;
        public LinearLayout mHeaderLayout = null;
        public TextView mReplyToAuthorName = null;
        public RoundImageView mReplyToAuthorIcon = null;
        private boolean isExpert = false;

        public AnswersViewHolder(Context context, View view) {
            this.mContext = context;
            mAuthorIcon = (RoundImageView) view.findViewById(R.id.qadetail_authoricon);
            mAuthorName = (TextView) view.findViewById(R.id.qadetail_authorname);
            mDatetime = (TextView) view.findViewById(R.id.qadetail_datetime);
            mContent = (TextView) view.findViewById(R.id.qadetail_content);
            mExpertFlag = (TextView) view.findViewById(R.id.qadetail_expert_flag);
            mBottomLine = view.findViewById(R.id.bottomLine);
            mReplyArea = (LinearLayout) view.findViewById(R.id.qadetail_replyArea);
            mReplyAuthorLayout = (LinearLayout) view.findViewById(R.id.qadetail_replay2container);
            mAgreeBtn = (IcomoonTextView) view.findViewById(R.id.qadetail_agree_btn);
            mDownBtn = (IcomoonTextView) view.findViewById(R.id.qadetail_down_btn);
            mRedPackBtn = (IcomoonTextView) view.findViewById(R.id.qadetail_redpack_btn);
            mTextAnswerLayout = (LinearLayout) view.findViewById(R.id.text_answer_layout);
            mVoiceAnswerLayout = (RelativeLayout) view.findViewById(R.id.voice_answer_layout);
            mVoiceAnswer = (ImageView) view.findViewById(R.id.voice_answer);
            mVoiceAnswerIcon = (ImageView) view.findViewById(R.id.voice_answer_icon);
            mVoiceAnswerTime = (TextView) view.findViewById(R.id.voice_answer_time);

            mHeaderLayout = (LinearLayout) view.findViewById(R.id.qadetail_authorinfo_area);
            mReplyToAuthorName = (TextView) view.findViewById(R.id.qadetail_replyToAuthorName);
            mReplyToAuthorIcon = (RoundImageView) view.findViewById(R.id.qadetail_replyToAuthorIcon);

            if (mAuthorIcon == null) {
                throw new NullPointerException("R.id.headview is null");
            }

            if (mAuthorName == null) {
                throw new NullPointerException("R.id.name is null");
            }

            if (mDatetime == null) {
                throw new NullPointerException("R.id.datetime is null");
            }

            if (mContent == null) {
                throw new NullPointerException("R.id.content is null");
            }

            if (mBottomLine == null) {
                throw new NullPointerException("R.id.bottomLine is null");
            }

            if (mReplyArea == null) {
                throw new NullPointerException("R.id.replyArea is null");
            }

            if (mAgreeBtn == null) {
                throw new NullPointerException("R.id.agree_btn is null");
            }

            if (mTextAnswerLayout == null) {
                throw new NullPointerException("R.id.text_answer_layout is null");
            }

            if (mVoiceAnswerLayout == null) {
                throw new NullPointerException("R.id.voice_answer_layout is null");
            }

            if (mVoiceAnswer == null) {
                throw new NullPointerException("R.id.voice_answer is null");
            }

            if (mVoiceAnswerIcon == null) {
                throw new NullPointerException("R.id.voice_answer_icon is null");
            }

            if (mVoiceAnswerTime == null) {
                throw new NullPointerException("R.id.voice_answer_time is null");
            }

            if (mHeaderLayout == null) {
                throw new NullPointerException("R.id.left_area is null");
            }

            if (mReplyAuthorLayout == null) {
                throw new NullPointerException("R.id.replay2container is null");
            }

            mContent.setMovementMethod(RichTextMovementMethod.getInstance());
        }

        public void setIsExpert(boolean is) {
            // Expert rows show the expert flag and the red-packet button and hide the down-vote
            // button and the time; other rows do the reverse. Both branches set all four views,
            // which recycled rows need.
            this.isExpert = is;
            if (is) {
                mExpertFlag.setVisibility(View.VISIBLE);
                mDownBtn.setVisibility(View.GONE);
                mDatetime.setVisibility(View.GONE);
                mRedPackBtn.setVisibility(View.VISIBLE);
            } else {
                mExpertFlag.setVisibility(View.GONE);
                mDownBtn.setVisibility(View.VISIBLE);
                mDatetime.setVisibility(View.VISIBLE);
                mRedPackBtn.setVisibility(View.GONE);
            }
        }

        public void setAgree(boolean is, final QuestionAnswer answer) {
            // The label is humanNumber of the count plus a space, omitted at zero, followed by a
            // solid or empty up glyph. A click refuses one's own answer and a second agree, and
            // otherwise calls the activity's followQuestionAnswer, which redraws both lists. A
            // long press toasts the count; returning false leaves it unconsumed, so lifting the
            // finger also delivers the click.
            String downCount = "";
            if (answer.agreeCount > 0) {
                downCount = TextUtil.humanNumber(answer.agreeCount) + " ";
            }
            mAgreeBtn.setTextColor(getResources().getColor(R.color.orange1));
            if (is) {
                mAgreeBtn.setText(downCount + getResources().getString(R.string.text_tria_up_solid));
            } else {
                mAgreeBtn.setText(downCount + getResources().getString(R.string.text_tria_up_empty));
            }
            mAgreeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (answer.sender.uid == mUID) {
                        Toast.makeText(mContext,
                                getString(R.string.activity_ask_question_cant_agree_self),
                                Toast.LENGTH_SHORT).show();
                    } else if (answer.isAgree) {
                        Toast.makeText(mContext,
                                getString(R.string.activity_ask_question_cant_agree_again),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        followQuestionAnswer(answer);
                    }
                }
            });

            final String downCountLabel = downCount;
            mAgreeBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(mContext,
                            getString(R.string.activity_ask_agree, downCountLabel),
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
        }

        public void setDown(boolean is, final QuestionAnswer answer) {
            // Same pattern as setAgree for down votes, with the down glyphs and gray colour; an
            // accepted click goes to downQuestionAnswer.
            String downCount = "";
            if (answer.downCount > 0) {
                downCount = TextUtil.humanNumber(answer.downCount) + " ";
            }
            mDownBtn.setTextColor(getResources().getColor(R.color.gray3));
            if (is) {
                mDownBtn.setText(downCount + getResources().getString(R.string.text_tria_down_solid));
            } else {
                mDownBtn.setText(downCount + getResources().getString(R.string.text_tria_down_empty));
            }
            mDownBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (answer.sender.uid == mUID) {
                        Toast.makeText(mContext,
                                getString(R.string.activity_ask_question_cant_down_self),
                                Toast.LENGTH_SHORT).show();
                    } else if (answer.isDown) {
                        Toast.makeText(mContext,
                                getString(R.string.activity_ask_question_cant_down_again),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        downQuestionAnswer(answer);
                    }
                }
            });

            final String downCountLabel = downCount;
            mDownBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(mContext,
                            getString(R.string.activity_ask_down, downCountLabel),
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
        }

        public void setRedpack(final QuestionAnswer answer) {
            // Opens RedpackActivity for the answer's author with scene 2 and a JSON scene string
            // holding the question id, built at click time from mQuestion: id 57 gives
            // {"id":"57"}. A long press shows a hint toast and, returning false, still lets the
            // click through.
            mRedPackBtn.setTextColor(getResources().getColor(R.color.gray3));
            mRedPackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String toUid = "" + answer.sender.uid;
                    int scene = 2;
                    String sceneInfo = "{\"id\":\"" +  mQuestion.id + "\"}";
                    RedpackActivity.start(mContext, toUid, scene, sceneInfo);
                }
            });

            mRedPackBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(mContext,
                            getString(R.string.redpack_send),
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
        }

        public void setReply2User(UserBase replyto) {
            // Shows the reply-to author's avatar and name, each opening that user's page, only
            // when replyto exists with a uid above 0; otherwise the block is hidden, which
            // recycled rows need.
            if(replyto != null && replyto.uid > 0) {
                ImageManager.displayImage(AttachHelper.getMmlogoUrl(replyto.icon),
                        mReplyToAuthorIcon, R.drawable.default_avatar,
                        R.drawable.default_avatar);
                mReplyToAuthorName.setText(replyto.userName);
                mReplyToAuthorName.setOnClickListener(new UserIconClickListenter(mContext, replyto.uid));
                mReplyToAuthorIcon.setOnClickListener(new UserIconClickListenter(mContext, replyto.uid));
                mReplyAuthorLayout.setVisibility(View.VISIBLE);
            } else {
                mReplyAuthorLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 专家答案holder
     */
    public class ExpertAnswersViewHolder {

        /**
         * Views of one expert item row; the constructor throws NullPointerException when any
         * looked-up view is missing, and ExpertAnswersAdapter returns a null row in that case.
         */
        public TextView mAuthorName = null;
        public RoundImageView mAuthorIcon = null;
        public TextView mAuthorSign = null;
        public TextView mExpertTextAnswer = null;

        public RelativeLayout mVoiceAnswerLayout = null;
        public ImageView mVoiceAnswer = null;
        public ImageView mVoiceAnswerIcon = null;
        public TextView mVoiceAnswerTime = null;

        public LinearLayout mSupportLayout = null;
        public IcomoonTextView mSupportIcon = null;
        public TextView mSupportCount = null;

        public LinearLayout mRedpackLayout = null;
        RelativeLayout mReplyArea;
        View mBottomLine;

        public ExpertAnswersViewHolder(View view) {
            mAuthorName = (TextView) view.findViewById(R.id.author_name);
            mAuthorIcon = (RoundImageView) view.findViewById(R.id.author_headset);
            mAuthorSign = (TextView) view.findViewById(R.id.author_sign);
            mExpertTextAnswer = (TextView) view.findViewById(R.id.expert_text_answer);

            mVoiceAnswerLayout = (RelativeLayout) view.findViewById(R.id.voice_answer_layout);
            mVoiceAnswer = (ImageView) view.findViewById(R.id.voice_answer);
            mVoiceAnswerIcon = (ImageView) view.findViewById(R.id.voice_answer_icon);
            mVoiceAnswerTime = (TextView) view.findViewById(R.id.voice_answer_time);
            mReplyArea = (RelativeLayout) view.findViewById(R.id.comment_layout);

            mSupportLayout = (LinearLayout) view.findViewById(R.id.support_layout);
            mSupportIcon = (IcomoonTextView) view.findViewById(R.id.support_icon);
            mSupportCount = (TextView) view.findViewById(R.id.support_count);

            mRedpackLayout = (LinearLayout) view.findViewById(R.id.redpack_layout);
            mBottomLine = view.findViewById(R.id.bottomLine);

            if (mAuthorName == null) {
                throw new NullPointerException("R.id.author_name is null");
            }

            if (mAuthorIcon == null) {
                throw new NullPointerException("R.id.author_headset is null");
            }

            if (mAuthorSign == null) {
                throw new NullPointerException("R.id.author_sign is null");
            }

            if (mExpertTextAnswer == null) {
                throw new NullPointerException("R.id.expert_text_answer is null");
            }

            if (mVoiceAnswerLayout == null) {
                throw new NullPointerException("R.id.voice_answer_layout is null");
            }

            if (mVoiceAnswer == null) {
                throw new NullPointerException("R.id.voice_answer is null");
            }

            if (mVoiceAnswerIcon == null) {
                throw new NullPointerException("R.id.voice_answer_icon is null");
            }

            if (mVoiceAnswerTime == null) {
                throw new NullPointerException("R.id.voice_answer_time is null");
            }

            if (mBottomLine == null) {
                throw new NullPointerException("R.id.bottomLine is null");
            }
            if (mReplyArea == null) {
                throw new NullPointerException("R.id.replyArea is null");
            }

            if (mSupportLayout == null) {
                throw new NullPointerException("R.id.support_layout is null");
            }

            if (mSupportIcon == null) {
                throw new NullPointerException("R.id.support_icon is null");
            }

            if (mSupportCount == null) {
                throw new NullPointerException("R.id.support_count is null");
            }

            if (mRedpackLayout == null) {
                throw new NullPointerException("R.id.redpack_layout is null");
            }

            mExpertTextAnswer.setMovementMethod(RichTextMovementMethod.getInstance());
        }
    }

    /**
     * 专家回答适配器
     */
    public class ExpertAnswersAdapter extends BaseAdapter {
        /**
         * Row adapter for the expert item layout, with support count, red packet, voice bubble and
         * reply prefix. It keeps its own list reference from the constructor or setData, and its
         * click handlers read the row through mAnswers.get(pos) at click time.
         */
        private Activity mActivity = null;
        private Context mContext = null;
        private List<QuestionAnswer> mAnswers = null;
        private ExpertAnswersViewHolder mViewHolder = null;
        private ListView mListView = null;
        private View mView;

        public ExpertAnswersAdapter(final Activity activity, List<QuestionAnswer> list, ListView listView) {
            this.mContext = activity;
            this.mActivity = activity;
            this.mAnswers = list == null ? new ArrayList<QuestionAnswer>() : list;
            this.mListView = listView;
        }

        public void setData(List<QuestionAnswer> dataList) {
            if (dataList != null) {
                this.mAnswers = dataList;
            }
        }

        @Override
        public int getCount() {
            return mAnswers == null ? 0 : mAnswers.size();
        }

        @Override
        public Object getItem(int position) {
            return mAnswers == null ? null : mAnswers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                mView = LayoutInflater.from(mContext).inflate(R.layout.activity_question_details_expert_answer_item, null);

                try {
                    mViewHolder = new ExpertAnswersViewHolder(mView);
                    mView.setTag(mViewHolder);
                } catch (NullPointerException e) {
                    return null;
                }

            } else {
                mView = convertView;
                // Recycled rows reuse the holder stored in the view's tag.
                mViewHolder = (ExpertAnswersViewHolder) mView.getTag();
            }

            final QuestionAnswer answer = mAnswers.get(position);

            if (answer != null) {
                final int pos = position;
                //专家布局

                ImageManager.displayImage(AttachHelper.getMmlogoUrl(mAnswers.get(position).sender.icon), mViewHolder.mAuthorIcon, R.drawable.default_avatar, R.drawable.default_avatar);
                mViewHolder.mAuthorName.setText(mAnswers.get(position).sender.userName);
                mViewHolder.mAuthorSign.setText(mAnswers.get(position).sender.sign);
                mViewHolder.mAuthorIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, MyHomePageActivity.class);
                        intent.putExtra("EXTRA_DATA_UID", mAnswers.get(pos).sender.uid);
                        startActivity(intent);
                    }
                });

                if (position + 1 == mAnswers.size()) {
                    mViewHolder.mBottomLine.setVisibility(View.GONE);
                } else {
                    mViewHolder.mBottomLine.setVisibility(View.VISIBLE);
                }
                //点赞
                String agree = TextUtil.humanNumber(answer.agreeCount);
                // Agreed rows show one glyph in a highlight colour and other rows another glyph in
                // gray; the count is shown in both cases, including 0.
                if (mAnswers.get(position).isAgree) {
                    mViewHolder.mSupportIcon.setText("\ue90b");
                    mViewHolder.mSupportIcon.setTextColor(getResources().getColor(R.color.color_A));
                    mViewHolder.mSupportCount.setText(agree);
                } else {
                    mViewHolder.mSupportIcon.setText("\ue636");
                    mViewHolder.mSupportIcon.setTextColor(getResources().getColor(R.color.gray3));
                    mViewHolder.mSupportCount.setText(agree);
                }
                // Support click: one's own answer and a repeat agree are refused; otherwise this
                // adapter's followQuestionAnswer updates the row.
                mViewHolder.mSupportLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mAnswers.get(pos).sender.uid == mUID) {
                            Toast.makeText(mContext, getString(R.string.activity_ask_question_cant_agree_self), Toast.LENGTH_SHORT).show();
                        } else if (mAnswers.get(pos).isAgree) {
                            Toast.makeText(mContext, getString(R.string.activity_ask_question_cant_agree_again), Toast.LENGTH_SHORT).show();
                        } else {
                            followQuestionAnswer(mAnswers.get(pos));
                        }
                    }
                });

                //红包
                mViewHolder.mRedpackLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same red-packet launch as AnswersViewHolder.setRedpack, with the
                        // activity as context.
                        String toUid = "" + mAnswers.get(pos).sender.uid;
                        int scene = 2;
                        String sceneInfo = "{\"id\":\"" +  mQuestion.id + "\"}";
                        RedpackActivity.start(mActivity, toUid, scene, sceneInfo);
                    }
                });

                if (mAnswers.get(position).audio != null) {
                    mViewHolder.mExpertTextAnswer.setVisibility(View.GONE);
                    mViewHolder.mVoiceAnswerLayout.setVisibility(View.VISIBLE);
                    //时间
                    long min = mAnswers.get(pos).audio.duration / 60;
                    long sec = mAnswers.get(pos).audio.duration % 60;

                    // Minutes and seconds are joined with ' and ": 75 s gives min 1 and sec 15 and
                    // the label 1'15", 60 s gives 1' alone, and 0 s gives 0", since the seconds
                    // part is kept whenever minutes are 0.
                    String time = "";
                    if (min != 0) {
                        time = time + min + "\'";
                    }

                    if (sec != 0 || min == 0) {
                        time = time + sec + "\"";
                    }

                    mViewHolder.mVoiceAnswerTime.setText(time);
                    //宽度
                    ViewGroup.LayoutParams params = mViewHolder.mVoiceAnswer.getLayoutParams();
                    // Bubble width is 150 for clips of 30 s or less; longer clips add px2dip(3f)
                    // per second beyond 30 to 150, truncated to int and capped at 500, or at 350
                    // when the screen is narrower than 800. The width is assigned straight to the
                    // layout params.
                    int maxWidth = 500;
                    if (ScreenUtil.getScreenWidth(mActivity) < 800) {
                        maxWidth = 350;
                    }

                    int view_width = maxWidth;
                    if (mAnswers.get(pos).audio.duration <= 30) {
                        view_width = 150;
                    } else if (mAnswers.get(pos).audio.duration > 30) {
                        //变化每秒增长3
                        view_width = (int) ((mAnswers.get(pos).audio.duration - 30) * UnitUtil.px2dip(3f) + 150);

                        if (view_width > maxWidth) {
                            view_width = maxWidth;
                        }
                    }

                    params.width = view_width;
                    mViewHolder.mVoiceAnswer.setLayoutParams(params);
                    // The icon is tagged with the audio URL, and the voice listener gets this
                    // row's holder, the list, the position and this adapter.
                    mViewHolder.mVoiceAnswerIcon.setTag(mAnswers.get(position).audio.url);
                    mViewHolder.mVoiceAnswer.setOnClickListener(new OnExpertAnswerVoiceClickListener(mActivity, mAnswers.get(position), mViewHolder, mListView, position, this));
                } else {
                    mViewHolder.mExpertTextAnswer.setVisibility(View.VISIBLE);
                    mViewHolder.mVoiceAnswerLayout.setVisibility(View.GONE);

                    String content = mAnswers.get(pos).content;
                    // A reply gets a prefix of the reply label, the target's name and a colon
                    // before the text. The colour span always starts at index 3 and runs for the
                    // length of the name.
                    if (mAnswers.get(position).replyto != null && mAnswers.get(position).replyto.uid != 0) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(getString(R.string.activity_ask_comments_reply) + " ");
                        sb.append(mAnswers.get(pos).replyto.userName + ": ");
                        sb.append(content);
                        int len = mAnswers.get(pos).replyto.userName.length();
                        mViewHolder.mExpertTextAnswer.setText(sb.toString(), TextView.BufferType.SPANNABLE);
                        Spannable span = (Spannable) mViewHolder.mExpertTextAnswer.getText();
                        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.srs_name_text)), 3, len + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        mViewHolder.mExpertTextAnswer.setText(content);
                    }
                    mViewHolder.mExpertTextAnswer.setMovementMethod(RichTextMovementMethod.getInstance());
                }
                //回复
                mViewHolder.mReplyArea.setOnClickListener(new View.OnClickListener() {
                    // Reply-area and text taps start a reply the same way as in AnswersAdapter,
                    // reading the row through mAnswers.get(pos) at tap time.
                    @Override
                    public void onClick(View v) {
                        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
                        if (group != null && group.memberType != 0) {
                            if (mAnswers.get(pos).sender.uid == mUID) {
                                return;
                            }
                            mEt_Comment.setVisibility(View.VISIBLE);

                            mCommentButton.setVisibility(View.GONE);
                            if (mReplyUid != 0 && mReplyUid != mAnswers.get(pos).sender.uid) {
                                mEt_Comment.setText("");
                            }

                            String username = mAnswers.get(pos).sender.userName;
                            StringBuffer editString = new StringBuffer(getString(R.string.activity_ask_comments_reply));
                            editString.append("  " + username + ":");
                            mEt_Comment.setHint(editString.toString());

                            mReplyUid = mAnswers.get(pos).sender.uid;
                            mEt_Comment.setFocusable(true);
                            mEt_Comment.setFocusableInTouchMode(true);
                            mEt_Comment.requestFocus();
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    InputMethodManager inputManager = (InputMethodManager) mEt_Comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.showSoftInput(mEt_Comment, 0);
                                }
                            }, 500);
                        } else {
                            Toast.makeText(AskQuestionDetailsActivity.this, getString(R.string.activity_ask_reply_cant), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                mViewHolder.mExpertTextAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
                        if (group != null && group.memberType != 0) {
                            if (mAnswers.get(pos).sender.uid == mUID) {
                                return;
                            }
                            mEt_Comment.setVisibility(View.VISIBLE);

                            mCommentButton.setVisibility(View.GONE);
                            if (mReplyUid != 0 && mReplyUid != mAnswers.get(pos).sender.uid) {
                                mEt_Comment.setText("");
                            }

                            String username = mAnswers.get(pos).sender.userName;
                            StringBuffer editString = new StringBuffer(getString(R.string.activity_ask_comments_reply));
                            editString.append("  " + username + ":");
                            mEt_Comment.setHint(editString.toString());

                            mReplyUid = mAnswers.get(pos).sender.uid;

                            mEt_Comment.setFocusable(true);
                            mEt_Comment.setFocusableInTouchMode(true);
                            mEt_Comment.requestFocus();
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    InputMethodManager inputManager = (InputMethodManager) mEt_Comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.showSoftInput(mEt_Comment, 0);
                                }
                            }, 500);
                        } else {
                            Toast.makeText(AskQuestionDetailsActivity.this, getString(R.string.activity_ask_reply_cant), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            return mView;
        }

        /**
         * item方式 点赞操作
         */
        private void followQuestionAnswer(final QuestionAnswer answer) {
            // On success calls NewAskAnsComDetialActivity.flushAgree with the answer id, updates
            // the answer object and redraws only this adapter; a nonzero code toasts the server
            // message.
            AppService.getInstance().followQuestionAnswerAsync(answer.id,
                    new AsyncCallbackWrapper<ApiResult>() {
                        @Override
                        public void onComplete(ApiResult result) {
                            if (result.resultCode != 0) {
                                Toast.makeText(mContext, result.resultMsg, Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                NewAskAnsComDetialActivity.flushAgree(AskQuestionDetailsActivity.this, answer.id);
                                answer.agreeCount++;
                                answer.isAgree = true;
                                notifyDataSetChanged();
                                super.onComplete(result);
                            }
                        }
                    }
            );
        }

        public View getViewByPosition(int pos, ListView listView) {
            // Unlike the AnswersAdapter version, positions are not adjusted for header rows: with
            // first visible position 2 and 4 children, positions 2 to 5 map to children 0 to 3,
            // and other positions are built fresh from the list's adapter.
            final int firstListItemPosition = listView.getFirstVisiblePosition();
            final int lastListItemPosition = firstListItemPosition
                    + listView.getChildCount() - 1;
            if (pos < firstListItemPosition || pos > lastListItemPosition) {
                return listView.getAdapter().getView(pos, null, listView);
            } else {
                final int childIndex = pos - firstListItemPosition;
                return listView.getChildAt(childIndex);
            }
        }
    }

    /**
     * item方式 点赞操作
     */
    private void followQuestionAnswer(final QuestionAnswer answer) {
        // Used by AnswersViewHolder.setAgree for rows in both lists. On success it calls
        // flushAgree with the answer id, raises the count and marks the answer agreed, then
        // redraws both adapters, since the clicked row may belong to either. A nonzero code toasts
        // the server message.
        AppService.getInstance().followQuestionAnswerAsync(answer.id,
                new AsyncCallbackWrapper<ApiResult>() {
                    @Override
                    public void onComplete(ApiResult result) {
                        if (result.resultCode != 0) {
                            Toast.makeText(AskQuestionDetailsActivity.this, result.resultMsg, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            NewAskAnsComDetialActivity.flushAgree(AskQuestionDetailsActivity.this, answer.id);
                            answer.agreeCount++;
                            answer.isAgree = true;
                            mAnswersAdapter.notifyDataSetChanged();
                            mExpertAnswerAdapter.notifyDataSetChanged();
                            super.onComplete(result);
                        }
                    }
                }
        );
    }

    private void downQuestionAnswer(final QuestionAnswer answer){
        // Same shape as followQuestionAnswer for down votes, without a flushAgree call.
        AppService.getInstance().downQuestionAnswerAsync(answer.id,
                new AsyncCallbackWrapper<ApiResult>() {
                    @Override
                    public void onComplete(ApiResult result) {
                        if (result.resultCode != 0) {
                            Toast.makeText(AskQuestionDetailsActivity.this, result.resultMsg, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            answer.downCount++;
                            answer.isDown = true;
                            mAnswersAdapter.notifyDataSetChanged();
                            mExpertAnswerAdapter.notifyDataSetChanged();
                            super.onComplete(result);
                        }
                    }
                }
        );
    }

    /**
     * Receiver for the playback action, created in startReceiver; it stays null if onCreate
     * finished early.
     */
    private MediaPlayerUtil.PlayReceiver playReceiver = null;

    /**
     * 启动播放监听
     */
    private void startReceiver() {
        // Registers with the local broadcast manager for the same action string that stopPlayer
        // sends.
        playReceiver = new MediaPlayerUtil.PlayReceiver();
        IntentFilter playFilter = new IntentFilter();
        playFilter.addAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(playReceiver, playFilter);
    }

    /**
     * 关闭播放
     */
    private void stopPlayer() {
        // Sends an intent with that action and no extras; handling is left to the receivers
        // registered for it, including playReceiver.
        Intent i = new Intent();
        i.setAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(i);
    }
}
