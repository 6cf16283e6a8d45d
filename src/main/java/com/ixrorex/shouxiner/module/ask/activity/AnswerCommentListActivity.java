/*
 * Shows the comments on one answer in a pull-to-refresh list, ordered by one of two filter tabs.
 * The user can post a comment, reply to a comment, and toggle agreement on a comment. onCreate
 * reads the answer from the intent, wires the tabs, list, text box and send button, and starts a
 * refresh. Each refresh or load-more calls getCommentListAPI, whose callback fills or extends the
 * adapter and posts messages to UIHandler to redraw the list and end the spinner. The refresh
 * listener, the callback and the handler share the paging state in mPageIndex, mTotalListCount and
 * mSort. Each successful post raises mChangeCount, which is returned as the activity result and
 * announced by a local broadcast.
 */
package com.ixrorex.shouxiner.module.ask.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.activity.WeakUIHandler;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.module.ask.adapter.AnswerCommentItemAdapter;
import com.ixrorex.shouxiner.module.ask.api.AskService;
import com.ixrorex.shouxiner.module.ask.model.AnswerComment;
import com.ixrorex.shouxiner.module.ask.model.QuestionAnswer;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.SoftInputMethodUtil;
import com.ixrorex.shouxiner.view.FilterBar;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.HashMap;
import java.util.List;

public class AnswerCommentListActivity extends ActivityBase implements AnswerCommentItemAdapter.CommentItemCallback {
    public static final String ARG_ANSWER_ID = "answerid";
    /**
     * Extra key under which start passes the serializable QuestionAnswer that getIntentInfo reads
     * back.
     */
    public static final String ARG_ANSWER = "answer";

    /**
     * Result extra key holding mChangeCount, the number of comments posted successfully.
     */
    public static final String REQUEST_ARG_COMMENT_CHANGE = "commentChange";
    /**
     * Action of the local broadcast sent after each successful comment post.
     */
    public static final String BROADCAST_ACTION_COMMENT_CREATE = "com.ixrorex.shouxiner.AnswerCommentList.create";

    /**
     * Tab positions; the tab listener maps position 0 to mSort 0 and position 1 to mSort 1.
     */
    private static final int FILTERBAR_POS_DEFAULT = 0;
    private static final int FILTERBAR_POS_FOLLOW = 1;

    @BindView(R.id.acl_titlebar)
    TitleView mAclTitlebar;

    @BindView(R.id.acl_comment_list)
    PullToRefreshListView mAclCommentList;

    @BindView(R.id.acl_comment_text)
    EditText mAclCommentText;

    @BindView(R.id.acl_bottom_layout)
    RelativeLayout mAclBottomLayout;

    @BindView(R.id.acl_comment_btn)
    View mAclCommentBtn;

    @BindView(R.id.acl_filterbar)
    FilterBar mAclFilterbar;
    
    private QuestionAnswer mAnswer;
    /**
     * Sent with every list request and changed only by the tab listener.
     */
    private int mSort = 0; //0hot 1time
    /**
     * Zero-based page; page 0 replaces the adapter's data, and any later page is appended.
     */
    private int mPageIndex = 0;
    private int mPageSize = 20;
    /**
     * Total count taken from the page-0 response. UIHandler compares it with the adapter count to
     * decide whether loading more from the end is offered.
     */
    private int mTotalListCount = 0;
    /**
     * Starts at 0 and is raised once per successful post in onSendCommentSuccess.
     */
    private int mChangeCount = 0;

    private AnswerCommentItemAdapter commentItemAdapter = new AnswerCommentItemAdapter(this);
    /**
     * Set by onReplyBtnClick and reset to 0 by resetComment. replyToComment is sent as the parent
     * comment id, with 0 when no reply target is chosen.
     */
    private long replyToUid = 0, replyToComment = 0;

    /**
     * Swapped in by UIHandler when a load leaves the comment adapter with no items.
     */
    protected EmptyAdapter mEmptyAdapter = new EmptyAdapter(this, 2);
    protected UIHandler mUIHandler = new UIHandler(this);

    public static final int REQUEST_COMMENT = 6;

    /**
     * Opens the list for a result under request code REQUEST_COMMENT, passing the answer under
     * ARG_ANSWER.
     */
    public static void start(Context context, QuestionAnswer answer) {
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put(ARG_ANSWER, answer);

        IntentUtil.newIntentForResult(context, AnswerCommentListActivity.class, args, REQUEST_COMMENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ask_answer_comment_list_layout);
        // Views must be bound before any of the field uses below.
        ButterKnife.bind(this);

        // mAnswer stays null when the intent carries a command_argument extra or has no answer. In
        // that case the activity closes before anything dereferences it.
        getIntentInfo();

        if (mAnswer == null) {
            finish();
            return;
        }

        mAclTitlebar.setLeftButtonAsFinish(this);

        mAclFilterbar.addSingleTab(FILTERBAR_POS_DEFAULT, R.string.activity_ask_hot);
        mAclFilterbar.addSingleTab(FILTERBAR_POS_FOLLOW, R.string.activity_ask_sort);
        mAclFilterbar.setCurrentTab(FILTERBAR_POS_DEFAULT);
        // A tab change stores the new sort and sets the mode to PULL_FROM_START before triggering
        // a refresh. That way the refresh listener takes its start branch and reloads from page 0.
        mAclFilterbar.setOnTabSelectedListener(new FilterBar.OnTabSelected() {
            @Override
            public void onSelected(int position, boolean active) {
                switch (position) {
                    case FILTERBAR_POS_DEFAULT:
                        mSort = 0;
                        break;
                    case FILTERBAR_POS_FOLLOW:
                        mSort = 1;
                        break;
                    default:
                        break;
                }
                mAclCommentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mAclCommentList.setRefreshing();
            }
        });

        commentItemAdapter.setAnswer(mAnswer);
        commentItemAdapter.setCommentItemCallbackListener(this);
        mAclCommentList.setAdapter(commentItemAdapter);

        mAclCommentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // A pull from the start resets mPageIndex and mTotalListCount and loads page 0. A pull
        // from the end advances to the next page. The failure callback steps the index back again.
        mAclCommentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                if (pullToRefreshBase.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    mPageIndex = 0;
                    mTotalListCount = 0;
                    getCommentListAPI();
                } else if (pullToRefreshBase.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    mPageIndex++;
                    getCommentListAPI();
                }
            }
        });
        // Starts the first load through the refresh listener.
        mAclCommentList.setRefreshing();
        mAclTitlebar.setTitle(R.string.activity_ask_details_comment_hint);

        // The keyboard's send action posts the comment just as the send button does.
        mAclCommentText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendComment();
                    return true;
                }
                return false;
            }
        });
        // The soft keyboard follows the text box's focus, so clearFocus and requestFocusFromTouch
        // elsewhere also hide or show it.
        mAclCommentText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                if (isFocus) {
                    SoftInputMethodUtil.ShowSoftInput(mAclCommentText);
                } else {
                    SoftInputMethodUtil.HideSoftInput(mAclCommentText);
                }
            }
        });
        mAclCommentText.clearFocus();
        mAclCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendComment();
            }
        });

        // Loading stays visible until a list request's onFinal calls stopLoading.
        showLoading(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stores mChangeCount as the result extra with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra(REQUEST_ARG_COMMENT_CHANGE, mChangeCount);
        setResult(RESULT_OK, intent);
    }

    /**
     * Blank text is ignored. sendCommentAPI reads the text box itself, so it must run before
     * resetComment empties it.
     */
    private void sendComment() {
        String text = mAclCommentText.getText().toString();

        if (!text.isEmpty()) {
            sendCommentAPI(text, replyToComment);
            resetComment();
        }
    }

    /**
     * Returns the box to top-level comment state: default hint, no text, no reply target, keyboard
     * hidden.
     */
    private void resetComment() {
        mAclCommentText.setHint(R.string.ask_comment_hit);
        mAclCommentText.setText("");
        replyToUid = replyToComment = 0;
        mAclCommentText.clearFocus();
        SoftInputMethodUtil.HideSoftInput(mAclCommentText);
    }

    private void getIntentInfo() {
        CommandArgument argument = (CommandArgument) getIntent().getSerializableExtra("command_argument");

        if (argument == null) {
            mAnswer = (QuestionAnswer) getIntent().getSerializableExtra(ARG_ANSWER);
        }
    }

    /**
     * Requests one page of comments for the current answer, using the current sort, total, page
     * index and page size of 20.
     */
    private void getCommentListAPI() {
        AskService.getInstance()
                .getAnswerCommentListAsync(mAnswer.id, mSort, mTotalListCount, mPageIndex, mPageSize, new
                        AsyncCallbackWrapper<ApiDataResult<List<AnswerComment>>>() {
                    @Override
                    public void onCompleteSuccess(ApiDataResult<List<AnswerComment>> result) {
                        // A response without data leaves the adapter untouched and skips the
                        // superclass success handling.
                        if (result.data == null) {
                            return;
                        }

                        // Example: page 0 with a total of 45 replaces the list and records 45, and
                        // pages 1 and 2 then append to it.
                        if (mPageIndex == 0) {
                            mTotalListCount = result.totalListCount;
                            commentItemAdapter.setData(result.data);
                        } else {
                            commentItemAdapter.appendData(result.data);
                        }

                        super.onCompleteSuccess(result);
                    }

                    @Override
                    public void onFinalError(int errorCode, String errorMsg) {
                        // A failed later page is requested again on the next pull from the end.
                        if (mPageIndex > 0) {
                            mPageIndex--;
                        }
                        super.onFinalError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinal() {
                        // Redraws right away and ends the refresh indicator 300 ms later.
                        mUIHandler.sendEmptyMessage(UIHandler.HANDLER_MESSAGE_UPDATE_UI);
                        mUIHandler.sendEmptyMessageDelayed(UIHandler.HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                        stopLoading();
                        super.onFinal();
                    }
                });
    }

    /**
     * On success, flips the comment's agreed flag and moves its count by one, clamped at zero. For
     * example, 3 becomes 4 on agree, and 0 stays 0 on withdraw because max(0, -1) is 0.
     */
    private void agreeCommentAPI(final AnswerComment comment, final boolean agree) {

        AskService.getInstance().agreeAnswerCommentAsync(comment.answer.question.id, comment.answer.id,
                comment.id, agree, new AsyncCallbackWrapper<ApiResult>() {
                    @Override
                    public void onCompleteSuccess(ApiResult result) {
                        comment.isAgreed = agree;
                        comment.agreeCount = Math.max(0, comment.agreeCount + (agree ? 1 : -1));
                        super.onCompleteSuccess(result);
                    }

                    @Override
                    public void onFinalError(int errorCode, String errorMsg) {
                        Toast.makeText(AnswerCommentListActivity.this, R.string.failed, Toast.LENGTH_LONG).show();
                        super.onFinalError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinal() {
                        // Redraws so the changed flag and count show on the item.
                        commentItemAdapter.notifyDataSetChanged();
                        super.onFinal();
                    }
                });
    }

    /**
     * The text posted is read from the box here, not from content. commentUUID is sent as the
     * parent comment id, which sendComment sets to replyToComment.
     */
    private void sendCommentAPI(String content, long commentUUID) {
        mAclCommentText.clearFocus();

        String text = mAclCommentText.getText().toString();

        AskService.getInstance().createAnswerCommentAsync(mAnswer.question.id, mAnswer.id, commentUUID, text, new
                AsyncCallbackWrapper<ApiResult>() {
                    @Override
                    public void onCompleteSuccess(ApiResult result) {
                        onSendCommentSuccess();
                        super.onCompleteSuccess(result);
                    }

                    // Shows the server's error message. The box has already been cleared by
                    // resetComment, so the text is not restored.
                    public void onFinalError(int errorCode, String errorMsg) {
                        Toast.makeText(AnswerCommentListActivity.this, errorMsg, Toast.LENGTH_LONG).show();

                        super.onFinalError(errorCode, errorMsg);
                    }
                });
    }

    /**
     * Reloads the list so the new comment appears and records the change in the activity result.
     * It also broadcasts BROADCAST_ACTION_COMMENT_CREATE for other local listeners.
     */
    private void onSendCommentSuccess() {
        Toast.makeText(this, R.string.common_text_commit_data_complete, Toast.LENGTH_LONG).show();
        mAclCommentList.setRefreshing();

        mChangeCount++;
        Intent resultIntent = new Intent();
        resultIntent.putExtra(REQUEST_ARG_COMMENT_CHANGE, mChangeCount);
        setResult(RESULT_OK, resultIntent);

        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_COMMENT_CREATE);

        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
    }

    @Override
    public void onSupportBtnClick(AnswerComment comment) {
        agreeCommentAPI(comment, !comment.isAgreed);
    }

    @Override
    public void onReplyBtnClick(AnswerComment comment) {
        mAclCommentText.setHint(getString(R.string.ask_comment_reply_to, comment.sender.userName));
        mAclCommentText.requestFocusFromTouch();
        replyToUid = comment.sender.uid;
        replyToComment = comment.id;
    }

    /**
     * Runs the list updates that the request callbacks post, reading the activity's adapter,
     * paging fields and views.
     */
    private static class UIHandler extends WeakUIHandler<AnswerCommentListActivity> {

        public static final int HANDLER_MESSAGE_UPDATE_UI = 1;
        public static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 2;

        public UIHandler(AnswerCommentListActivity target) {
            super(target);
        }

        @Override
        public void handleMessage(Message msg) {
            AnswerCommentListActivity activity = getTarget();
            // Nothing is done once the list view field is no longer bound.
            if (null == activity.mAclCommentList) {
                return;
            }
            switch (msg.what) {
                case HANDLER_MESSAGE_UPDATE_UI:
                    // The comment adapter is set again on page 0, replacing the EmptyAdapter if an
                    // earlier empty load installed it. Loading from the end stays enabled while
                    // items remain. For example, 20 loaded of 45 gives BOTH, and 45 of 45 gives
                    // PULL_FROM_START.
                    if (activity.commentItemAdapter.getCount() > 0) {
                        if (activity.mPageIndex == 0) {

                            activity.mAclCommentList.setAdapter(activity.commentItemAdapter);

                        }

                        activity.commentItemAdapter.notifyDataSetChanged();

                        if (activity.commentItemAdapter.getCount() < activity.mTotalListCount) {
                            activity.mAclCommentList.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            activity.mAclCommentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    } else {
                        // No comments: the placeholder adapter is shown and only a pull from the
                        // start is allowed.
                        activity.mAclCommentList.setAdapter(activity.mEmptyAdapter);
                        activity.mAclCommentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    break;
                case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
                    activity.mAclCommentList.onRefreshComplete();
                    break;
            }
        }
    }
}
