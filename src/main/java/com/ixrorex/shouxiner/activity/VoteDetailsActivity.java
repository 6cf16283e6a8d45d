/*
 * Shows one vote by id: it loads the vote, fills a list header with its sender, title, counts,
 * images and options, then pages its comments in below and lets the user comment, reply, follow,
 * forward, vote and, for the sender, delete. Every network call goes through AppService with a
 * callback that stores results in fields (mVote, mComments, mPageIndex, mTotalPageCount) and posts
 * messages to UIHandler, which renders the header, refreshes the adapter, ends the refresh spinner
 * or finishes. onCreate reads the id, builds the views with the list and bottom bar hidden, and
 * requests the details. Only a successful detail load makes those views visible and fetches the
 * first comment page. mReplyUid and mIsHiddenSKB are shared by the comment row clicks, the Enter
 * key handler and touch dispatch.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratix.shouxiner.R;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.Convert;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.IAsyncCallback.ErrorInfo;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.common.view.SelectDialog.SelectDialogListener;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.Attach;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.UserBase;
import com.ixrorex.shouxiner.module.ask.model.Vote;
import com.ixrorex.shouxiner.module.ask.model.Vote.Option;
import com.ixrorex.shouxiner.module.ask.model.VoteComment;
import com.ixrorex.shouxiner.module.ask.model.VoteCommentList;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.text.richtext.RichTextMovementMethod;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.SoftInputMethodUtil;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.ixrorex.shouxiner.view.ShowAnswerDialog;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.view.VoteView;
import com.ixrorex.shouxiner.view.VoteView.VoteItemOnClickListenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VoteDetailsActivity extends ActivityBase implements OnKeyListener, OnLastItemVisibleListener {

	/**
	 * Intent extra holding the vote id as a long; when it is missing and no command argument is
	 * given, the id stays 0 and onCreate calls finish.
	 */
	public final static String EXTRA_DATA_VOTEID = "EXTRA_DATA_VOTEID";

	/**
	 * Boolean intent extra; when true and the user's group allows commenting, the comment box gets
	 * focus and the keyboard once the details have loaded.
	 */
	public final static String EXTRA_DATA_COMMENT = "EXTRA_DATA_COMMENT";

	public final static String EXTRA_DATA_FROM_CIRCLE = "EXTRA_DATA_FROM_CIRCLE";

	/**
	 * Created during construction on the main thread, so every message it handles runs UI work on
	 * that thread, including messages posted from network callbacks.
	 */
	private UIHandler mUIHandler = new UIHandler();

	/**
	 * Id of the vote on screen, taken from the command argument "id" or from EXTRA_DATA_VOTEID;
	 * every request in this activity uses it.
	 */
	private long mLong_Ext_VID;

	private TitleView mTitleView = null;
	
	private RoundImageView mRiv_Icon = null;

	private TextView mTv_Title = null;

	private ImageView mIv_Topmost = null;

	private TextView mTv_ParticipateCount = null;

	private Button mBtn_Comment = null;

	private Button mBtn_Follow = null;

	private Button mBtn_Forward = null;

	private GridView mGv_Image = null;

	private VoteView mVoteView = null;

	private TextView mTv_Answer = null;

	private TextView mTv_Delete = null;

	private EditText mEt_Comment = null;

	private PullToRefreshListView mPullToRefreshListView = null;

	private View mHeaderView = null;

	private LinearLayout mBottomLayout = null;

	private LinearLayout mCommentButton = null;

	/**
	 * Zero-based comment page last requested. onLastItemVisible increments it before a load-more
	 * request, and failed loads step it back, so it names the next page to retry.
	 */
	private int mPageIndex = 0;

	private int mPageSize = 20;
	
	/**
	 * Page total reported by the last successful comment response; it is 0 until the first
	 * response arrives, and commentVote resets it.
	 */
	private long mTotalPageCount = 0;
	
	/**
	 * Guard that allows only one load-more request at a time. onLastItemVisible sets it, and the
	 * comment callbacks clear it on success, error and failed result codes.
	 */
	private boolean mIsOnLastItemLoad = false;

	/**
	 * Vote from the details request, null until that request succeeds; the header click handlers
	 * read it, so they are installed only after it is set.
	 */
	private Vote mVote = null;

	/**
	 * Current user's uid, or -1 when there is no service or user; the -1 check keeps the delete
	 * option hidden when nobody is logged in.
	 */
	private long mUID = -1;

	private boolean mIsFocusComment = false;

	/**
	 * True when the screen opens from a command argument; setTitle then adds a right title button
	 * that leads to the vote plaza.
	 */
	private boolean mIsFromCircleFowward = false;

	/**
	 * Uid of the commenter being replied to; 0 sends a plain comment. Comment row clicks set it,
	 * and sending, or a touch that hides the keyboard, resets it to 0.
	 */
	private long mReplyUid = 0;

	/**
	 * Set when a touch outside the input hides the keyboard. The click that follows on a comment
	 * row only clears it instead of starting a reply, so the tap that dismisses the keyboard does
	 * not also open one. A move event or a header click also clears it.
	 */
	private boolean mIsHiddenSKB = false;

	/**
	 * Message codes handled by UIHandler: render the header, refresh the comment list, finish with
	 * RESULT_OK, and end the pull-to-refresh state.
	 */
	private static final int HANDLER_MESSAGE_UPDATE_UI = 0;
	private static final int HANDLER_MESSAGE_UPDATE_COMMENTS = 1;
	private static final int HANDLER_MESSAGE_FINISH = 2;
	private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 3;

	/**
	 * Result code from the details request that shows the no-vote dialog instead of a toast
	 * followed by finish.
	 */
	private static final int ERRNO_NO_VOTE = 15;

	private CommentsAdapter mCommentsAdapter = null;

	/**
	 * List handed to the adapter at creation; the first comment page replaces it with the server's
	 * list, and later pages append to that same list through the adapter.
	 */
	private List<VoteComment> mComments = new ArrayList<VoteComment>();

	public static final int REQUEST_CODE_DELETEVOTE = 2;

	/**
	 * Result set when the vote no longer exists, just before the activity finishes from the
	 * no-vote dialog.
	 */
	public static final int RESULT_CODE_NOVOTE = -100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_details);

		// A command argument takes priority over the plain extra; its "id" defaults to 0 and is
		// narrowed through intValue before being stored as a long.
		CommandArgument commandArgument = (CommandArgument)getIntent().getSerializableExtra("command_argument");
		if (commandArgument != null) {
			mLong_Ext_VID = commandArgument.getArg("id", 0).intValue();
			mIsFromCircleFowward = true;
		} else {
			mLong_Ext_VID = getIntent().getLongExtra(EXTRA_DATA_VOTEID, 0);
		}
		// Id 0 means no vote can be requested, so the screen closes.
		if (mLong_Ext_VID == 0) {
			finish();
		}
		mIsFocusComment = getIntent().getBooleanExtra(EXTRA_DATA_COMMENT, false);
		// Both lookups are checked, so mUID stays -1 when either the service or the current user
		// is missing.
		if ((AppService.getInstance() != null) && (AppService.getInstance().getCurrentUser() != null)) {
			mUID = AppService.getInstance().getCurrentUser().uid;
		}
		// bindView has to run before setListener, because it creates mHeaderView and finds
		// mEt_Comment, which setListener uses. The adapter is built before the details request,
		// whose callback chain ends up calling its setData.
		bindView();
		setTitle();
		setListener();
		mCommentsAdapter = new CommentsAdapter(this, mComments);
		getVoteDatailsById(mLong_Ext_VID);
	}

	private void bindView() {
		mTitleView = (TitleView)this.findViewById(R.id.titleview);
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.listView_AskDetail);
		mEt_Comment = (EditText)findViewById(R.id.commentText);
		mBottomLayout = (LinearLayout)findViewById(R.id.bottomLayout);
		mCommentButton = (LinearLayout)findViewById(R.id.buttom_button);
		// The list and the bottom bar stay hidden until UPDATE_UI shows them. Pulling stays
		// disabled until a first page with more than 10 comments switches it to PULL_FROM_END.
		mEt_Comment.setVisibility(View.VISIBLE);
		mCommentButton.setVisibility(View.GONE);
		// The header is added here, before getVoteComments sets the adapter; older ListView
		// versions accept header views only before an adapter is set.
		addHeaderView();
		mPullToRefreshListView.setMode(Mode.DISABLED);
		mPullToRefreshListView.setVisibility(View.GONE);
		mBottomLayout.setVisibility(View.GONE);
	}

	private void setTitle() {
		mTitleView.setTitle(R.string.activity_ask_details_details_title);
		mTitleView.setLeftButtonAsFinish(this);
		// Only screens opened by a command argument get the extra title button; it opens the plaza
		// with the current uid and closes this screen.
		if (mIsFromCircleFowward) {
			mTitleView.setRightButtonText(getResourceString(R.string.activity_ask_more_vote) + " ");
			mTitleView.setRightButtonTextSize(14);
			mTitleView.setRightButtonTextColor(getResources().getColor(R.color.srs_text));
			mTitleView.setRightButtonOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(VoteDetailsActivity.this, AskPlazaActivity.class);
					intent.putExtra("EXTRA_DATA_UID", mUID);
					startActivity(intent);
					finish();
				}
			});
		}

	}

	private void setListener() {
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		mEt_Comment.setOnKeyListener(this);
		// Tapping the header clears the hidden-keyboard flag, so a later comment row tap can start
		// a reply.
		mHeaderView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mIsHiddenSKB = false;
			}
		});
		// Users without a selected group, or with memberType 0, cannot focus the comment box;
		// tapping it only shows a toast. The forward and reply handlers use the same membership
		// test.
		Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
		if ((group == null) || (group.memberType == 0)) {
			mEt_Comment.setFocusable(false);
			mEt_Comment.setFocusableInTouchMode(false);
			mEt_Comment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(VoteDetailsActivity.this, getString(R.string.activity_ask_comment_cant), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private void addHeaderView() {
		View topView = LayoutInflater.from(this).inflate(R.layout.activity_vote_item, null);
		mRiv_Icon = (RoundImageView)topView.findViewById(R.id.HeadView);
		mTv_Title = (TextView)topView.findViewById(R.id.title);
		mIv_Topmost = (ImageView)topView.findViewById(R.id.topmost);
		mTv_ParticipateCount = (TextView)topView.findViewById(R.id.participate_count);
		mBtn_Comment = (Button)topView.findViewById(R.id.comment);
		mBtn_Follow = (Button)topView.findViewById(R.id.follow);
		mBtn_Forward = (Button)topView.findViewById(R.id.forward);
		mGv_Image = (GridView)topView.findViewById(R.id.image_list);
		mVoteView = (VoteView)topView.findViewById(R.id.vote_view);
		mTv_Answer = (TextView)topView.findViewById(R.id.answer);
		mTv_Delete = (TextView)topView.findViewById(R.id.delete);

		mBtn_Comment.setVisibility(View.INVISIBLE);

		mHeaderView = topView;
		this.mPullToRefreshListView.getRefreshableView().addHeaderView(mHeaderView);
		mHeaderView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLastItemVisible() {
		if (!mIsOnLastItemLoad && DeviceHelper.networkConnected()) {
			mIsOnLastItemLoad = true;
			if (mPageIndex == (mTotalPageCount - 1)) {
				mPullToRefreshListView.setMode(Mode.DISABLED);
			} else {
				if (mCommentsAdapter != null) {
					mPageIndex++;
				}
				getVoteComments(mLong_Ext_VID);
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acts only on the key-down of Enter. It hides the keyboard, takes and clears the text,
		// sends it with the current reply target, then resets the target and the hint. It returns
		// false, so the EditText still receives the key for its own handling.
		if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			View view = getWindow().peekDecorView();
			InputMethodManager inputmanger = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			Toast.makeText(this, getString(R.string.activity_my_details_comment_sending), Toast.LENGTH_SHORT).show();
			String comment = mEt_Comment.getText().toString();
			mEt_Comment.setText("");
			commentVote(mLong_Ext_VID, comment, mReplyUid);
			mReplyUid = 0;
			mEt_Comment.setHint(R.string.activity_ask_details_comment_hint);
		}

		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a press that SoftInputMethodUtil judges to be outside the input, this hides the
		// keyboard, drops any reply target and restores the default hint. It then turns
		// focusability off and back on, which takes focus from the box but keeps it tappable.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (SoftInputMethodUtil.isHideInput(view, ev)) {
				SoftInputMethodUtil.HideSoftInput(view.getWindowToken());
				mEt_Comment.setFocusable(false);
				mEt_Comment.setFocusableInTouchMode(false);
				mReplyUid = 0;
				mEt_Comment.setHint(R.string.activity_ask_details_comment_hint);
				mIsHiddenSKB = true;

				mEt_Comment.setFocusable(true);
				mEt_Comment.setFocusableInTouchMode(true);
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			mIsHiddenSKB = false;
		}

		// The event always continues to normal dispatch; this method only watches it.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 comes from the forward button's startActivityForResult. On RESULT_OK the
		// forward count is raised locally and shown capped: a count of 100 shows "99+".
		switch (requestCode) {
			case 0:
				if (resultCode == RESULT_OK) {
					mVote.isForwarded = true;
					mVote.forwardCount++;
					String forward;
					if (mVote.forwardCount > 99) {
						forward = "99+";
					} else {
						forward = "" + mVote.forwardCount;
					}
					mBtn_Forward.setText(getString(R.string.activity_ask_forward, forward));
					Toast.makeText(this, getString(R.string.activity_ask_forward_success), Toast.LENGTH_SHORT).show();
				}
		}
	}

	/**
	 * A result code of 0 with data stores the vote and posts UPDATE_UI. ERRNO_NO_VOTE opens the
	 * no-vote dialog, and any other code shows the message and closes. A code of 0 with null data
	 * does nothing, so the views stay hidden.
	 */
	private void getVoteDatailsById(final long vid) {
		AppService.getInstance().getVoteDetailsAsync(vid, new AsyncCallbackWrapper<ApiDataResult<Vote>>() {

			@Override
			public void onComplete(ApiDataResult<Vote> result) {
				if (result.resultCode != 0) {
					if (result.resultCode == ERRNO_NO_VOTE) {
						showNoVoteDialog();
					} else {
						Toast.makeText(VoteDetailsActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
						VoteDetailsActivity.this.finish();
					}
				} else if (result.data != null) {
					mVote = result.data;
					mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_UI);
				}
				super.onComplete(result);
			}

		});
	}

	/**
	 * On success the vote is marked followed and its count raised locally, so the follow button's
	 * isFollowed check blocks a second request without reloading.
	 */
	private void followVote(final long voteId) {
		AppService.getInstance().followVoteAsync(voteId, new AsyncCallbackWrapper<ApiResult>() {

			@Override
			public void onComplete(ApiResult result) {
				if (result.resultCode == 0) {
					mVote.isFollowed = true;
					mVote.followCount++;
					String follow;
					if (mVote.followCount > 99) {
						follow = "99+";
					} else {
						follow = "" + mVote.followCount;
					}
					mBtn_Follow.setText(getString(R.string.activity_ask_follow, follow));
					Toast.makeText(VoteDetailsActivity.this, getString(R.string.activity_ask_follow_success), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(VoteDetailsActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
				}
				super.onComplete(result);
			}

		});
	}

	/**
	 * On success it sends a local broadcast with the create-topic action and CircleType 3, then
	 * finishes through the handler with RESULT_OK. A null result is ignored.
	 */
	private void deleteVote(final long vid) {
		AppService.getInstance().deleteVoteAsync(vid, new AsyncCallbackWrapper<ApiResult>() {

			@Override
			public void onComplete(ApiResult result) {
				if (result != null) {
					if (result.resultCode == 0) {
						Intent intent = new Intent();
						intent.setAction("com.ixrorex.shouxiner.action.ACTION_MSG_CREATE_TOPIC");
						intent.putExtra("CircleType", 3);
						BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
						mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_FINISH);
					} else {
						Toast.makeText(VoteDetailsActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * On success, paging resets to page 0 and the first page is fetched again. That response
	 * replaces the whole list, so the new comment appears without merging. Failures only show a
	 * toast.
	 */
	private void commentVote(final long vid, String content, long replyUid) {
		AppService.getInstance().commentVoteAsync(vid, content, replyUid, new AsyncCallbackWrapper<ApiResult>() {

			@Override
			public void onComplete(ApiResult result) {
				if (result.resultCode == 0) {
					mPageIndex = 0;
					mTotalPageCount = 0;
					getVoteComments(vid);
				} else {
					Toast.makeText(VoteDetailsActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(ErrorInfo error) {
				Toast.makeText(VoteDetailsActivity.this, getString(R.string.activity_ask_comments_reply_network_error), Toast.LENGTH_SHORT).show();
			};

		});
	}

	/**
	 * Requests page mPageIndex of mPageSize (20) comments. The index is read when the call is
	 * made, so callers set it first.
	 */
	private void getVoteComments(final long vid) {
		AppService.getInstance().getVoteCommentsAsync(vid, mPageIndex, mPageSize, new AsyncCallbackWrapper<ApiDataResult<VoteCommentList>>() {

			@Override
			public void onComplete(ApiDataResult<VoteCommentList> result) {
				// On a failed result code the index steps back one page so the same page is
				// retried next time; page 0 is never moved below 0.
				if (result.resultCode != 0) {
					Toast.makeText(VoteDetailsActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
					if (mPageIndex > 0) {
						mPageIndex--;
					}
					mIsOnLastItemLoad = false;
				} else if (!(result.data == null || result.data.comments == null)) {
					mTotalPageCount = result.data.totalPageCount;
					mIsOnLastItemLoad = false;

					// Page 0 replaces the list and rebinds the adapter, which also resets
					// scrolling; later pages append in place. More than 10 comments on the first
					// page turns on pull-from-end loading.
					if (mPageIndex == 0) {
						mComments = result.data.comments;
						mCommentsAdapter.setData(mComments);
						mPullToRefreshListView.setAdapter(mCommentsAdapter);
						if (mComments.size() > 10) {
							mPullToRefreshListView.setMode(Mode.PULL_FROM_END);
						}
					} else {
						mCommentsAdapter.appendData(result.data.comments);
					}
					// The list refreshes at once; the refresh state ends 300 ms later through a
					// separate message.
					mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_COMMENTS);
					mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
					super.onComplete(result);
				}
			}

			@Override
			public void onError(ErrorInfo error) {
				// A transport error undoes the page increment the same way a failed result code
				// does, and still ends the refresh state.
				if (mPageIndex > 0) {
					mPageIndex--;
				}
				mIsOnLastItemLoad = false;
				mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
				super.onError(error);
			}

		});
	}

	/**
	 * Shows the chosen option letter and the vote's answer text in a dialog that closes on its
	 * button or on an outside touch.
	 */
	private void showDialog(String opt, String answer) {
		final ShowAnswerDialog dialog = new ShowAnswerDialog(this);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.setTitle(R.string.activity_ask_answer_title);
		dialog.setMsg1(getString(R.string.activity_ask_answer_choose, opt));
		dialog.setMsg2(answer);
		dialog.setButtonText(R.string.activity_ask_answer_sure);
		dialog.setButtonListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Dismissing the dialog, by its button or any other way, sets RESULT_CODE_NOVOTE and closes
	 * the activity.
	 */
	private void showNoVoteDialog() {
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
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				setResult(RESULT_CODE_NOVOTE);
				VoteDetailsActivity.this.finish();
			}
		});
	}

	class UIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Renders the header from mVote, shows the hidden list and bottom bar, and starts
				// the first comment page request.
				case HANDLER_MESSAGE_UPDATE_UI:
					if (mVote != null) {
						mPullToRefreshListView.setVisibility(View.VISIBLE);
						mBottomLayout.setVisibility(View.VISIBLE);
						mGv_Image.setVisibility(View.VISIBLE);
						getVoteComments(mLong_Ext_VID);
						ImageManager.displayImage(AttachHelper.getMmlogoUrl(mVote.sender.icon), mRiv_Icon, R.drawable.default_avatar, R.drawable.default_avatar);
						mRiv_Icon.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(VoteDetailsActivity.this, MyHomePageActivity.class);
								intent.putExtra("EXTRA_DATA_UID", ((UserBase)mVote.sender).uid);
								startActivity(intent);
							}
						});
						mTv_Title.setText(mVote.title);
						mIv_Topmost.setVisibility(View.INVISIBLE);
						mTv_ParticipateCount.setText(getString(R.string.activity_ask_participate, mVote.participateCount));
						// Delete is offered only when a user is logged in and is the vote's
						// sender; a one-entry SelectDialog confirms it, and position 0 deletes.
						if ((((UserBase)mVote.sender).uid == mUID) && (mUID != -1)) {
							mTv_Delete.setVisibility(View.VISIBLE);
							mTv_Delete.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									List<String> names = new ArrayList<String>();
									names.add(getString(R.string.alert_dialog_ok));
									SelectDialog dialog = new SelectDialog(VoteDetailsActivity.this, R.style.transparentFrameWindowStyle, new SelectDialogListener() {

										@Override
										public void onItemClick(AdapterView<?> view, View clickView, int position, long id) {
											switch (position) {
												case 0:
													deleteVote(mLong_Ext_VID);
													break;

												default:
													break;
											}
										}
									}, names);
									dialog.show();
								}
							});
						} else {
							mTv_Delete.setVisibility(View.INVISIBLE);
						}
						// When the vote has an answer, the loop finds the first option this user
						// already voted for and makes the answer view open the dialog with its
						// letter. Indexes 0 to 3 map to A to D, so index 2 gives "C"; a higher
						// index gives an empty letter. If no option was voted for, the view keeps
						// its layout visibility.
						if ((mVote.answer != null) && (!TextUtils.isEmpty(mVote.answer))) {
							List<Option> options = mVote.options;
							for (int index = 0; index < options.size(); index++) {
								if (options.get(index).isDeliver) {
									final int i = index;
									mTv_Answer.setVisibility(View.VISIBLE);
									mTv_Answer.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											String opt = "";
											switch (i) {
												case 0:
													opt = "A";
													break;
												case 1:
													opt = "B";
													break;
												case 2:
													opt = "C";
													break;
												case 3:
													opt = "D";
													break;
												default:
													break;
											}
											showDialog(opt, mVote.answer);
										}
									});
									break;
								}
							}
						} else {
							mTv_Answer.setVisibility(View.GONE);
						}
						// Counts above 99 are shown as "99+", the same cap used after a follow or
						// forward.
						String follow;
						if (mVote.followCount > 99) {
							follow = "99+";
						} else {
							follow = "" + mVote.followCount;
						}
						mBtn_Follow.setText(getString(R.string.activity_ask_follow, follow));
						// The sender cannot follow their own vote, and a vote already followed
						// only shows a toast; anything else sends the follow request.
						mBtn_Follow.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (((UserBase)mVote.sender).uid == mUID) {
									Toast.makeText(VoteDetailsActivity.this, getString(R.string.activity_ask_cannot_follow), Toast.LENGTH_SHORT).show();
								} else if (mVote.isFollowed) {
									Toast.makeText(VoteDetailsActivity.this, getString(R.string.activity_ask_is_followed), Toast.LENGTH_SHORT).show();
								} else {
									followVote(mLong_Ext_VID);
								}
							}
						});
						String forward;
						if (mVote.forwardCount > 99) {
							forward = "99+";
						} else {
							forward = "" + mVote.forwardCount;
						}
						mBtn_Forward.setText(getString(R.string.activity_ask_forward, forward));
						// Forwarding needs group membership and a user other than the sender. It
						// opens the forward screen with request code 0, which onActivityResult
						// handles.
						mBtn_Forward.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
								if ((group == null) || (group.memberType == 0)) {
									Toast.makeText(VoteDetailsActivity.this, getString(R.string.activity_ask_forward_cant), Toast.LENGTH_SHORT).show();
								} else {
									if (((UserBase)mVote.sender).uid == mUID) {
										Toast.makeText(VoteDetailsActivity.this, getString(R.string.activity_ask_cannot_forward), Toast.LENGTH_SHORT).show();
									} else {
										Intent intent = new Intent(VoteDetailsActivity.this, ForwardAskActivity.class);
										intent.putExtra("ask_id", mLong_Ext_VID);
										intent.putExtra("ask_title", mVote.title);
										intent.putExtra("ask_type", 1);
										startActivityForResult(intent, 0);
									}
								}
							}
						});
						// The image grid is shown only when the vote has attachments, and each
						// attachment string feeds ImageGridAdapter.
						if ((mVote.attachs != null) && (mVote.attachs.size() > 0)) {
							mGv_Image.setVisibility(View.VISIBLE);
							ImageGridAdapter imageGridAdapter = new ImageGridAdapter(VoteDetailsActivity.this, mVote.attachs);
							mGv_Image.setAdapter(imageGridAdapter);
						} else {
							mGv_Image.setVisibility(View.GONE);
						}
						Attach.VoteInfo voteInfo = new Attach.VoteInfo();
						voteInfo.voteId = mLong_Ext_VID;
						voteInfo.options = mVote.options;
						mVoteView.initView(voteInfo, 2);
						mVoteView.setVoteItemOnClickListenter(new VoteItemOnClickListenter() {

							@Override
							public void onItemClick(View view, final int position) {
								long voteId = mLong_Ext_VID;
								if ((mVote.options != null) && (mVote.options.get(position) != null)) {
									long optionId = mVote.options.get(position).id;
									// update the counts locally first; rolled back if the request fails
									mVote.options.get(position).isDeliver = true;
									mVote.options.get(position).participateCount++;
									mVote.participateCount++;
									mTv_ParticipateCount.setText(getString(R.string.activity_ask_participate, mVote.participateCount));
									Attach.VoteInfo voteInfo = new Attach.VoteInfo();
									voteInfo.voteId = mLong_Ext_VID;
									voteInfo.options = mVote.options;
									mVoteView.refreshView(voteInfo);
									if ((mVote.answer != null) && (!TextUtils.isEmpty(mVote.answer))) {
										mTv_Answer.setVisibility(View.VISIBLE);
										mTv_Answer.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												String opt = "";
												switch (position) {
													case 0:
														opt = "A";
														break;
													case 1:
														opt = "B";
														break;
													case 2:
														opt = "C";
														break;
													case 3:
														opt = "D";
														break;
													default:
														break;
												}
												showDialog(opt, mVote.answer);
											}
										});
									}
									// The completion callback leaves the local change in place.
									// Only onError undoes the three changes, redraws the options
									// and hides the answer view again.
									AppService.getInstance().participateVoteAsync(voteId, optionId, new IAsyncCallback<ApiResult>() {

										@Override
										public void onComplete(ApiResult result) {

										}

										@Override
										public void onError(ErrorInfo error) {
											mVote.options.get(position).isDeliver = false;
											mVote.options.get(position).participateCount--;
											mVote.participateCount--;
											Attach.VoteInfo voteInfo = new Attach.VoteInfo();
											voteInfo.voteId = mLong_Ext_VID;
											voteInfo.options = mVote.options;
											mVoteView.refreshView(voteInfo);
											mTv_Answer.setVisibility(View.GONE);
										}

									});
								}
							}
						});
						// When the caller asked for comment focus and the user is a member, the
						// box is focused. The keyboard is requested after 500 ms on a Timer
						// thread, giving the header time to lay out.
						if (mIsFocusComment) {
							Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
							if ((group != null) && (group.memberType != 0)) {
								mEt_Comment.setFocusable(true);
								mEt_Comment.setFocusableInTouchMode(true);
								mEt_Comment.requestFocus();

								final Timer timer = new Timer();
								timer.schedule(new TimerTask() {

									@Override
									public void run() {
										InputMethodManager inputManager = (InputMethodManager)mEt_Comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
										inputManager.showSoftInput(mEt_Comment, 0);
									}
								}, 500);
							}
						}
					}
					break;
				// The list is notified only when there are comments to show.
				case HANDLER_MESSAGE_UPDATE_COMMENTS:
					if (mCommentsAdapter.getCount() > 0) {
						mCommentsAdapter.notifyDataSetChanged();
					}
					break;
				case HANDLER_MESSAGE_FINISH:
					setResult(RESULT_OK);
					VoteDetailsActivity.this.finish();
					break;
				// Ends the pull-to-refresh state after a comment load, whether it succeeded or
				// failed.
				case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
					mPullToRefreshListView.onRefreshComplete();
					break;
			}
		}

	}

	/**
	 * Grid of the vote's attachment images. Tapping a cell opens ImagesActivity with a copy of the
	 * whole list and the tapped index.
	 */
	class ImageGridAdapter extends BaseAdapter {

		private List<String> mImageList = null;

		private ImageGridViewHolder mViewHolder;

		private Context mContext;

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
			// A new cell gets a holder stored in its tag, and recycled cells reuse it. If the
			// layout lacks the image view, the holder throws and this returns null.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_ask_image_item, parent, false);
				try {
					mViewHolder = new ImageGridViewHolder(convertView);
					convertView.setTag(mViewHolder);
				} catch (NullPointerException e) {
					return null;
				}
			} else {
				mViewHolder = (ImageGridViewHolder)convertView.getTag();
			}
			// The image loads through ImageManager with placeholder and error drawables; the click
			// listener is set again on each bind so it captures the current position.
			ImageManager.displayImage(AttachHelper.getMlogoUrl(mImageList.get(position)), mViewHolder.mImageView, R.drawable.image_default, R.drawable.image_error);
			mViewHolder.mImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ArrayList<String> imageList = new ArrayList<String>();
					imageList.addAll(mImageList);
					Intent intent = new Intent(mContext, ImagesActivity.class);
					intent.putStringArrayListExtra("extra_images", imageList);
					intent.putExtra("image_index", position);
					mContext.startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds the image view of a grid cell and throws when the layout lacks it; ImageGridAdapter
	 * catches that throw.
	 */
	class ImageGridViewHolder {

		ImageView mImageView;

		public ImageGridViewHolder(View view) {
			this.mImageView = (ImageView)view.findViewById(R.id.imageOne);
			if (null == mImageView) {
				throw new NullPointerException("R.id.imageOnt is null");
			}
		}
	}

	/**
	 * Rows for the comment list. setData swaps the list reference and ignores null, and appendData
	 * adds to the current list in place. After the first page that list is the activity's
	 * mComments, so both see the same entries.
	 */
	class CommentsAdapter extends BaseAdapter {

		private int deletePosition = 0;

		private List<VoteComment> mComments = null;

		private Context mContext;

		private View mView;

		private CommentsViewHolder mViewHolder;

		public CommentsAdapter(Context context, List<VoteComment> list) {
			this.mContext = context;
			this.mComments = list == null ? new ArrayList<VoteComment>() : list;
		}

		public void setData(List<VoteComment> dataList) {
			if (dataList != null) {
				mComments = dataList;
			}
		}

		public void appendData(List<VoteComment> dataList) {
			if (mComments != null) {
				mComments.addAll(dataList);
			}
		}

		/**
		 * Removes the entry at deletePosition, which starts at 0, and does nothing on an empty
		 * list.
		 */
		public void deleteItem() {
			if ((mComments != null) && (mComments.size() != 0)) {
				mComments.remove(deletePosition);
			}
		}

		@Override
		public int getCount() {
			return mComments == null ? 0 : mComments.size();
		}

		@Override
		public Object getItem(int position) {
			return mComments == null ? null : mComments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// New rows are inflated without a parent and get a holder in their tag. A holder
				// that throws for a missing view makes getView return null.
				mView = LayoutInflater.from(mContext).inflate(R.layout.activity_vote_details_comments_item, null);
				try {
					mViewHolder = new CommentsViewHolder(mView);
					mView.setTag(mViewHolder);
				} catch (NullPointerException e) {
					return null;
				}
			} else {
				mView = convertView;
				mViewHolder = (CommentsViewHolder)mView.getTag();
			}

			if (mComments.get(position) != null) {
				ImageManager.displayImage(AttachHelper.getMmlogoUrl(mComments.get(position).sender.icon), mViewHolder.mHeadView, R.drawable.default_avatar,
						R.drawable.default_avatar);
				mViewHolder.mName.setText(mComments.get(position).sender.userName);

				String content = mComments.get(position).content;
				// A reply to a nonzero uid builds "reply label, space, name, colon, space,
				// content". It then colours the characters from index 3 up to 3 plus the name's
				// length; with the name "Lee", indexes 3 to 5 are coloured.
				if (mComments.get(position).replyto != null) {
					if (((UserBase)mComments.get(position).replyto).uid != 0L) {
						StringBuffer sb = new StringBuffer();
						sb.append(getString(R.string.activity_ask_comments_reply) + " ");
						sb.append(mComments.get(position).replyto.userName + ": ");
						sb.append(content);
						int length = mComments.get(position).replyto.userName.length();
						mViewHolder.mContent.setText(sb.toString(), TextView.BufferType.SPANNABLE);
						Spannable span = (Spannable)mViewHolder.mContent.getText();
						span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_blue)), 3, length + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						mViewHolder.mContent.setText(content);
					}
				} else {
					mViewHolder.mContent.setText(content);
				}
				mViewHolder.mContent.setMovementMethod(RichTextMovementMethod.getInstance());
				mViewHolder.mDatetime.setText(Convert.getDiffTime(mComments.get(position).time));

				// The bottom divider is hidden only on the last row.
				if ((position + 1) == mComments.size()) {
					mViewHolder.mBottomLine.setVisibility(View.GONE);
				} else {
					mViewHolder.mBottomLine.setVisibility(View.VISIBLE);
				}

				mViewHolder.mHeadView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, MyHomePageActivity.class);
						intent.putExtra("EXTRA_DATA_UID", ((UserBase)mComments.get(position).sender).uid);
						startActivity(intent);
					}
				});

				// Tapping the reply area starts a reply. Non-members get a toast, and a tap that
				// just hid the keyboard only clears the flag. Tapping one's own comment does
				// nothing. Otherwise the reply uid and a hint of "label, two spaces, name, colon"
				// are set, and the keyboard opens after 500 ms.
				mViewHolder.mReplyArea.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
						if ((group == null) || (group.memberType == 0)) {
							Toast.makeText(VoteDetailsActivity.this, getString(R.string.activity_ask_reply_cant), Toast.LENGTH_SHORT).show();
						} else {
							if (mIsHiddenSKB) {
								mIsHiddenSKB = false;
							} else {
								if (((UserBase)mComments.get(position).sender).uid == mUID) {
								} else {
									mReplyUid = ((UserBase)mComments.get(position).sender).uid;
									String username = mComments.get(position).sender.userName;
									StringBuffer editString = new StringBuffer(getString(R.string.activity_ask_comments_reply));
									editString.append("  " + username + ":");
									mEt_Comment.setHint(editString.toString());

									mEt_Comment.setFocusable(true);
									mEt_Comment.setFocusableInTouchMode(true);
									mEt_Comment.requestFocus();

									final Timer timer = new Timer();
									timer.schedule(new TimerTask() {

										@Override
										public void run() {
											InputMethodManager inputManager = (InputMethodManager)mEt_Comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
											inputManager.showSoftInput(mEt_Comment, 0);
										}
									}, 500);
								}
							}
						}
					}
				});

				// Tapping the comment text follows exactly the same reply rules as the reply area
				// above.
				mViewHolder.mContent.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
						if ((group == null) || (group.memberType == 0)) {
							Toast.makeText(VoteDetailsActivity.this, getString(R.string.activity_ask_reply_cant), Toast.LENGTH_SHORT).show();
						} else {
							if (mIsHiddenSKB) {
								mIsHiddenSKB = false;
							} else {
								if (((UserBase)mComments.get(position).sender).uid == mUID) {
								} else {
									mReplyUid = ((UserBase)mComments.get(position).sender).uid;
									String username = mComments.get(position).sender.userName;
									StringBuffer editString = new StringBuffer(getString(R.string.activity_ask_comments_reply));
									editString.append("  " + username + ":");
									mEt_Comment.setHint(editString.toString());

									mEt_Comment.setFocusable(true);
									mEt_Comment.setFocusableInTouchMode(true);
									mEt_Comment.requestFocus();

									final Timer timer = new Timer();
									timer.schedule(new TimerTask() {

										@Override
										public void run() {
											InputMethodManager inputManager = (InputMethodManager)mEt_Comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
											inputManager.showSoftInput(mEt_Comment, 0);
										}
									}, 500);
								}
							}
						}
					}
				});
			}

			return mView;
		}
	}

	/**
	 * Holds the six views of a comment row and throws NullPointerException naming any that the
	 * layout lacks; CommentsAdapter.getView catches that throw.
	 */
	class CommentsViewHolder {

		RoundImageView mHeadView;

		TextView mName;

		TextView mDatetime;

		TextView mContent;

		View mBottomLine;

		LinearLayout mReplyArea;

		public CommentsViewHolder(View view) {
			this.mHeadView = (RoundImageView)view.findViewById(R.id.HeadView);
			this.mName = (TextView)view.findViewById(R.id.name);
			this.mDatetime = (TextView)view.findViewById(R.id.datetime);
			this.mContent = (TextView)view.findViewById(R.id.content);
			this.mBottomLine = (View)view.findViewById(R.id.bottomLine);
			this.mReplyArea = (LinearLayout)view.findViewById(R.id.replyArea);
			if (null == mHeadView) {
				throw new NullPointerException("R.id.headview is null");
			}
			if (null == mName) {
				throw new NullPointerException("R.id.name is null");
			}
			if (null == mDatetime) {
				throw new NullPointerException("R.id.datetime is null");
			}
			if (null == mContent) {
				throw new NullPointerException("R.id.content is null");
			}
			if (null == mBottomLine) {
				throw new NullPointerException("R.id.bottomLine is null");
			}
			if (null == mReplyArea) {
				throw new NullPointerException("R.id.replyArea is null");
			}
			// The rich-text movement method is set once when the holder is built and again on
			// every bind in getView.
			mContent.setMovementMethod(RichTextMovementMethod.getInstance());
		}
	}
}
