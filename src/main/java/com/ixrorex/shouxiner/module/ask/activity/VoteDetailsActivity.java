/*
 * Shows one vote by id: a header with the sender, title, images, options and follow and forward
 * counts, and a paged comment list under it. From here the user can vote, follow, forward, delete,
 * comment and reply. onCreate reads the id from a scheme CommandArgument or an intent extra,
 * builds the header into the list and requests the vote details. The callback stores mVote and
 * posts HANDLER_MESSAGE_UPDATE_UI, whose handler fills the header, wires its buttons and starts
 * the first comment page. Comment pages follow mPageIndex, which onLastItemVisible advances and
 * failed loads step back, with mIsOnLastItemLoad blocking overlapping loads, and posting a comment
 * reloads from page 0. Group membership from RuntimeConfig gates commenting, replying and
 * forwarding, and mReplyUid carries the user being replied to from a tapped comment to the next
 * Enter press.
 */
package com.ixrorex.shouxiner.module.ask.activity;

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
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.Convert;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.IAsyncCallback.ErrorInfo;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.common.view.SelectDialog.SelectDialogListener;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.activity.ForwardAskActivity;
import com.ixrorex.shouxiner.activity.ImagesActivity;
import com.ixrorex.shouxiner.activity.MyHomePageActivity;
import com.ixrorex.shouxiner.activity.NoVoteDialog;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.Attach;
import com.ixrorex.shouxiner.model.Group;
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

/**
 * The key listener handles Enter in the comment box, and the last-item listener loads the next
 * comment page when the end of the list comes into view.
 */
public class VoteDetailsActivity extends ActivityBase implements OnKeyListener,
		OnLastItemVisibleListener {
	/**
	 * Created along with the activity, so its messages run on the thread that built the activity;
	 * the network callbacks post to it to update the header and the list.
	 */
	private UIHandler mUIHandler = new UIHandler();
	public static final String EXTRA_DATA_VOTEID = "EXTRA_DATA_VOTEID";
	public static final String EXTRA_DATA_FROM_CIRCLE = "EXTRA_DATA_FROM_CIRCLE";
	public static final String EXTRA_DATA_COMMENT = "EXTRA_DATA_COMMENT";
	public static final int REQUEST_CODE_DELETEVOTE = 2;
	/* Server error code: the vote does not exist */
	private static final int ERRNO_NO_VOTE = 15;
	/**
	 * Message codes for UIHandler: 0 fills the header after the details load, 1 refreshes the
	 * comment list, 2 closes with RESULT_OK after a delete, 3 ends the list's refresh state.
	 */
	private static final int HANDLER_MESSAGE_UPDATE_UI = 0;
	private static final int HANDLER_MESSAGE_UPDATE_COMMENTS = 1;
	private static final int HANDLER_MESSAGE_FINISH = 2;
	private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 3;
	/**
	 * Set as the result after the no-vote dialog is dismissed, when the server reports that the
	 * vote does not exist.
	 */
	public static final int RESULT_CODE_NOVOTE = -100;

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

	/**
	 * Zero-based index of the comment page last requested. onLastItemVisible increments it before
	 * a load, and a failed load decrements it again, never below 0.
	 */
	private int mPageIndex = 0;
	private int mPageSize = 20;
	/**
	 * Page count from the last successful comment load. It is 0 before the first load and again
	 * after a new comment is posted.
	 */
	private long mTotalPageCount = 0;
	/**
	 * True while a page request runs, and also after the last page has been reached, so
	 * end-of-list events are ignored until a load clears it.
	 */
	private boolean mIsOnLastItemLoad = false;
	private Vote mVote = null;
	/**
	 * Stays -1 when no user is signed in, and the delete action checks for that value.
	 */
	private long mUID = -1;
	/**
	 * Read from EXTRA_DATA_COMMENT; when set, the comment box gets focus and the keyboard once the
	 * details are shown.
	 */
	private boolean mIsFocusComment = false;
	/**
	 * Set when the activity is opened through a CommandArgument; it changes what the title's right
	 * button does.
	 */
	private boolean mIsFromCircleFowward = false;
	/**
	 * uid of the comment author being replied to, with 0 meaning a plain comment. A tap on a
	 * comment sets it, and the next Enter press sends it and resets it to 0.
	 */
	private long mReplyUid = 0;
	/**
	 * Set when a touch only hid the soft keyboard, so the comment tap that follows does not start
	 * a reply. A move, a header tap or that consumed tap clears it.
	 */
	private boolean mIsHiddenSKB = false;

	/**
	 * Vote id from the command argument or the intent; 0 means none was given.
	 */
	private long mLong_Ext_VID = 0;

	private CommentsAdapter mCommentsAdapter = null;
	/**
	 * List shown by the comments adapter; loading page 0 replaces it with the list the server
	 * returns.
	 */
	private List<VoteComment> mComments = new ArrayList<VoteComment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_details);

		// Opened from a scheme command (forwarded into a circle) or directly by id
		CommandArgument ca = (CommandArgument) getIntent().getSerializableExtra(
				"command_argument");
		if (ca != null) {
			// The argument is converted with String.valueOf and then parsed, so text that is not a
			// whole number throws NumberFormatException; the default 0 parses to 0.
			mLong_Ext_VID = Long
					.parseLong(String.valueOf(ca.getArg("id", 0)));
			mIsFromCircleFowward = true;
		} else {
			mLong_Ext_VID = getIntent().getLongExtra(EXTRA_DATA_VOTEID, 0);
		}

		// An id of 0 from both sources closes the activity.
		if (mLong_Ext_VID == 0) {
			finish();
		}

		mIsFocusComment = getIntent().getBooleanExtra(EXTRA_DATA_COMMENT,
				false);

		// mUID keeps -1 if the service or its current user is null.
		if (AppService.getInstance() != null) {
			if (AppService.getInstance().getCurrentUser() != null) {
				mUID = AppService.getInstance().getCurrentUser().uid;
			}
		}

		// bindView runs first because setTitle and setListener use the views it finds, including
		// the header view.
		bindView();
		setTitle();
		setListener();

		mCommentsAdapter = new CommentsAdapter(VoteDetailsActivity.this,
				mComments);

		// The list and the bottom bar stay hidden until this request returns a vote.
		getVoteDatailsById(mLong_Ext_VID);
	}

	private void bindView() {
		mTitleView = (TitleView) findViewById(R.id.vadetail_titleview);
		mEt_Comment = (EditText) findViewById(R.id.vadetail_commentText);
		mBottomLayout = (LinearLayout) findViewById(R.id.vadetail_bottomLayout);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.vadetail_listView);

		// The header is added here, before any adapter is set; setAdapter is called only once the
		// first comment page arrives.
		addHeaderView();
		// Pull paging stays off until a first page holds more than 10 comments.
		mPullToRefreshListView.setMode(Mode.DISABLED);

		mPullToRefreshListView.setVisibility(View.GONE);
		mBottomLayout.setVisibility(View.GONE);
	}

	private void setTitle() {
		mTitleView.setTitle(R.string.activity_ask_details_details_title);
		mTitleView.setLeftButtonAsFinish(this);

		// When opened from a circle, the right button opens AskVoteActivity and closes this
		// screen; otherwise it forwards the vote.
		if (mIsFromCircleFowward) {
			mTitleView.setRightButtonText(getResourceString(R.string.activity_ask_more_vote)
					+ " ");
			mTitleView.setRightButtonTextSize(14);
			mTitleView.setRightButtonTextColor(getResources().getColor(R.color.srs_text));
			mTitleView.setRightButtonOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(VoteDetailsActivity.this,
							AskVoteActivity.class);
					startActivity(intent);
					finish();
				}
			});
		} else {
			mTitleView.setRightButtonText(getResourceString(R.string.icomoon_share_empty));
			mTitleView.setRightButtonOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					forwardVote();
				}
			});
		}
	}

	private void setListener() {
		mPullToRefreshListView.setOnLastItemVisibleListener(this);

		mEt_Comment.setOnKeyListener(this);

		// A tap on the header clears mIsHiddenSKB, so a later comment tap is not swallowed.
		mHeaderView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mIsHiddenSKB = false;
			}
		});
		
		// Users outside the group cannot comment
		Group lastSelectedGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
		// With no selected group or a memberType of 0, the box can't take focus, so a tap shows a
		// message instead of the keyboard.
		if(lastSelectedGroup == null || lastSelectedGroup.memberType == 0){
			mEt_Comment.setFocusable(false);
			mEt_Comment.setFocusableInTouchMode(false);
			
			mEt_Comment.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(VoteDetailsActivity.this,
							getString(R.string.activity_ask_comment_cant),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Inflates the vote item layout as the list header and keeps its views in the activity's
	 * fields; the row's own comment button is made invisible.
	 */
	private void addHeaderView() {
		View header = LayoutInflater.from(this).inflate(
				R.layout.activity_vote_item, null);

		mRiv_Icon = (RoundImageView) header.findViewById(R.id.HeadView);
		mTv_Title = (TextView) header.findViewById(R.id.title);
		mIv_Topmost = (ImageView) header.findViewById(R.id.topmost);
		mTv_ParticipateCount = (TextView) header.findViewById(R.id.participate_count);
		mBtn_Comment = (Button) header.findViewById(R.id.comment);
		mBtn_Follow = (Button) header.findViewById(R.id.follow);
		mBtn_Forward = (Button) header.findViewById(R.id.forward);

		mGv_Image = (GridView) header.findViewById(R.id.image_list);
		mVoteView = (VoteView) header.findViewById(R.id.vote_view);
		mTv_Answer = (TextView) header.findViewById(R.id.answer);
		mTv_Delete = (TextView) header.findViewById(R.id.delete);

		mBtn_Comment.setVisibility(View.INVISIBLE);

		mHeaderView = header;
		mPullToRefreshListView.getRefreshableView().addHeaderView(mHeaderView);
		mHeaderView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLastItemVisible() {
		// A page is already being loaded
		if (mIsOnLastItemLoad) {
			return;
		}

		if (!DeviceHelper.networkConnected()) {
			return;
		}

		mIsOnLastItemLoad = true;

		// Example: with 3 pages (0 to 2), reaching the end on page 2 disables paging and leaves
		// mIsOnLastItemLoad true, so later end events return early. While mTotalPageCount is still
		// 0 the test compares with -1, so the index advances.
		if (mPageIndex == mTotalPageCount - 1) {
			mPullToRefreshListView.setMode(Mode.DISABLED);
		} else {
			// The adapter is created in onCreate, so in practice the index advances before every
			// load made here.
			if(mCommentsAdapter != null){
				++mPageIndex;
			}
			getVoteComments(mLong_Ext_VID);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter on key down sends the box's text as a comment, or as a reply when mReplyUid is
		// set, then clears the box and resets reply mode.
		if (keyCode == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			View view = getWindow().peekDecorView();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

			Toast.makeText(VoteDetailsActivity.this,
					getString(R.string.activity_my_details_comment_sending),
					Toast.LENGTH_SHORT).show();

			String commentStr = mEt_Comment.getText().toString();
			mEt_Comment.setText("");
			commentVote(mLong_Ext_VID, commentStr, mReplyUid);
			mReplyUid = 0;
			mEt_Comment.setHint(R.string.activity_ask_details_comment_hint);
		}
		// Returning false lets the EditText handle the key as well.
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			// SoftInputMethodUtil.isHideInput decides from the focused view and this down event
			// whether to hide the keyboard; hiding it also leaves reply mode.
			if (SoftInputMethodUtil.isHideInput(view, ev)) {
				SoftInputMethodUtil.HideSoftInput(view.getWindowToken());
				// Reset the comment box from reply mode back to a plain comment
				mEt_Comment.setFocusable(false);
				mEt_Comment.setFocusableInTouchMode(false);
				mReplyUid = 0;
				mEt_Comment.setHint(R.string.activity_ask_details_comment_hint);
				mIsHiddenSKB = true;
				mEt_Comment.setFocusable(true);
				mEt_Comment.setFocusableInTouchMode(true);
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Any move clears the flag, so only a tap that ends the same gesture as the hiding
			// down is swallowed.
			mIsHiddenSKB = false;
		}
		// The event is always passed on, so views still receive it after the keyboard is hidden.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 is the one forwardVote uses. On RESULT_OK the forward is counted locally
		// instead of reloading the vote.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				mVote.isForwarded = true;
				mVote.forwardCount += 1;
				mBtn_Forward.setText(getString(R.string.activity_ask_forward,
						mVote.forwardCount + ""));

				Toast.makeText(VoteDetailsActivity.this,
						getString(R.string.activity_ask_forward_success),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Called from the title button and from the header's forward button. It needs mVote to be
	 * loaded and the user to be a group member.
	 */
	protected void forwardVote() {
		if (mVote == null) {
			return;
		}
		Group lastSelectedGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
		if (lastSelectedGroup == null || lastSelectedGroup.memberType == 0) {
			Toast.makeText(VoteDetailsActivity.this,
					getString(R.string.activity_ask_forward_cant),
					Toast.LENGTH_SHORT).show();
		} else {
			// The sender cannot forward their own vote
			if (mVote.sender.uid == mUID) {
				Toast.makeText(VoteDetailsActivity.this,
						getString(R.string.activity_ask_cannot_forward),
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(VoteDetailsActivity.this,
						ForwardAskActivity.class);
				intent.putExtra("ask_id", mLong_Ext_VID);
				intent.putExtra("ask_title", mVote.title);
				intent.putExtra("ask_type", 1);
				startActivityForResult(intent, 0);
			}
		}
	}

	private void getVoteDatailsById(long id) {
		AppService.getInstance().getVoteDetailsAsync(id,
				new AsyncCallbackWrapper<ApiDataResult<Vote>>() {

					@Override
					public void onComplete(ApiDataResult<Vote> t) {
						// Error 15 shows the no-vote dialog, which closes the activity when
						// dismissed; any other error shows the server message and closes at once.
						if (t.resultCode != 0) {
							if (t.resultCode == ERRNO_NO_VOTE) {
								showNoVoteDialog();
							} else {
								Toast.makeText(VoteDetailsActivity.this,
										t.resultMsg, Toast.LENGTH_SHORT)
										.show();
								
								finish();
							}
						} else {
							// A success with no data leaves the list and bottom bar hidden.
							if(t.data != null){
								mVote = t.data;
								mUIHandler
								.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_UI);
							}
						}

						super.onComplete(t);
					}
				});
	}

	private void followVote(long id) {
		AppService.getInstance().followVoteAsync(id,
				new AsyncCallbackWrapper<ApiResult>() {

					@Override
					public void onComplete(ApiResult t) {
						// The follow is counted locally. mVote is set by then, because the follow
						// button is wired only after the details arrive.
						if (t.resultCode == 0) {
							mVote.isFollowed = true;
							mVote.followCount += 1;
							mBtn_Follow.setText(getString(R.string.activity_ask_follow,
									mVote.followCount + ""));

							Toast.makeText(VoteDetailsActivity.this,
									getString(R.string.activity_ask_follow_success),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(VoteDetailsActivity.this,
									t.resultMsg, Toast.LENGTH_SHORT).show();
						}

						super.onComplete(t);
					}
				});
	}

	private void deleteVote(long id) {
		AppService.getInstance().deleteVoteAsync(id,
				new AsyncCallbackWrapper<ApiResult>() {

					@Override
					public void onComplete(ApiResult t) {
						if (t == null) {
							return;
						}

						// On success a local broadcast with the topic action and CircleType 3 is
						// sent, then HANDLER_MESSAGE_FINISH closes the screen with RESULT_OK.
						if (t.resultCode == 0) {
							Intent intent = new Intent();
							intent.setAction("com.ixrorex.shouxiner.action.ACTION_MSG_CREATE_TOPIC");
							intent.putExtra("CircleType", 3);
							BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);

							mUIHandler
									.sendEmptyMessage(HANDLER_MESSAGE_FINISH);
						} else {
							Toast.makeText(VoteDetailsActivity.this,
									t.resultMsg, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * replyId is the uid of the user being replied to, or 0 for a plain comment.
	 */
	private void commentVote(long id, String content, long replyId) {
		AppService.getInstance().commentVoteAsync(id, content, replyId,
				new AsyncCallbackWrapper<ApiResult>() {

					@Override
					public void onComplete(ApiResult t) {
						if (t.resultCode == 0) {
							// Resetting to page 0 makes getVoteComments replace the whole list
							// instead of appending to it.
							mPageIndex = 0;
							mTotalPageCount = 0;
							getVoteComments(id);
						} else {
							Toast.makeText(VoteDetailsActivity.this,
									t.resultMsg, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(ErrorInfo errorInfo) {
						Toast.makeText(
								VoteDetailsActivity.this,
								getString(R.string.activity_ask_comments_reply_network_error),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Requests page mPageIndex with mPageSize (20) comments per page and merges the result into
	 * the adapter.
	 */
	private void getVoteComments(long id) {
		AppService.getInstance().getVoteCommentsAsync(id, mPageIndex,
				mPageSize,
				new AsyncCallbackWrapper<ApiDataResult<VoteCommentList>>() {

					@SuppressWarnings("unchecked")
					@Override
					public void onComplete(ApiDataResult<VoteCommentList> r) {
						if (r.resultCode != 0) {
							Toast.makeText(VoteDetailsActivity.this,
									r.resultMsg, Toast.LENGTH_SHORT).show();
							// Steps back the index that onLastItemVisible advanced, so the same
							// page is requested next time; page 0 stays 0.
							if (mPageIndex > 0) {
								--mPageIndex;
							}
							mIsOnLastItemLoad = false;
						} else {
							if (r.data == null || r.data.comments == null) {
								return;
							}

							mTotalPageCount = r.data.totalPageCount;
							// The flag is cleared after a page with data or a failed request. Until
							// then, onLastItemVisible ignores the end of the list.
							mIsOnLastItemLoad = false;
							// Page 0 replaces the list and attaches the adapter to the list view.
							// Later pages append to the same list object the adapter holds, so the
							// activity's list sees them too.
							if (mPageIndex == 0) {
								mComments = r.data.comments;
								mCommentsAdapter.setData(mComments);
								mPullToRefreshListView
										.setAdapter(mCommentsAdapter);

								// Example: a first page with 12 comments turns on pull-from-end
								// paging; one with 10 leaves it off.
								if (mComments.size() > 10) {
									mPullToRefreshListView.setMode(Mode.PULL_FROM_END);
								}
							} else {
								mCommentsAdapter.appendData(r.data.comments);
							}

							// The list is refreshed now and the refresh state is ended 300 ms
							// later; case 1 of UIHandler skips the refresh when the list is empty.
							mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_COMMENTS);
							
							mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
						}

						super.onComplete(r);
					}

					@Override
					public void onError(ErrorInfo errorInfo) {
						// A failed request also steps the page back and clears the loading flag,
						// so the next end-of-list event retries the same page.
						if (mPageIndex > 0) {
							--mPageIndex;
						}
						mIsOnLastItemLoad = false;
						mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
						super.onError(errorInfo);
					}

				});
	}
	
	/**
	 * selects is the option letter shown in the first line and answers is the vote's answer text;
	 * the dialog is shown before its texts are set.
	 */
	private void showDialog(final String selects, final String answers) {
		final ShowAnswerDialog dialog = new ShowAnswerDialog(VoteDetailsActivity.this);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.setTitle(R.string.activity_ask_answer_title);
		dialog.setMsg1(getString(R.string.activity_ask_answer_choose, selects));
		dialog.setMsg2(answers);
		dialog.setButtonText(R.string.activity_ask_answer_sure);
		dialog.setButtonListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	private void showNoVoteDialog() {
		final NoVoteDialog dialog = new NoVoteDialog(VoteDetailsActivity.this);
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
		// Any dismissal, by the button or otherwise, sets RESULT_CODE_NOVOTE and closes the
		// activity.
		dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				setResult(RESULT_CODE_NOVOTE);
				finish();
			}
		});
	}

	/**
	 * Shows the vote's attachment images in the header grid. Tapping one opens ImagesActivity with
	 * all the images and the tapped index.
	 */
	class ImageGridAdapter extends BaseAdapter {
		private Context mContext = null;

		private ImageGridViewHolder mViewHolder;
		private List<String> mImageList = null;

		public ImageGridAdapter(Context context, List<String> imageList) {
			this.mContext = context;
			this.mImageList = imageList;
		}

		@Override
		public int getCount() {
			if (mImageList == null) {
				return 0;
			}
			return mImageList.size();
		}

		@Override
		public Object getItem(int position) {
			if (mImageList == null) {
				return null;
			}
			return mImageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled row reuses the holder stored in its tag, so findViewById runs once per
			// inflated row.
			View v = convertView;
			if (v == null) {
				v = LayoutInflater.from(mContext).inflate(
						R.layout.activity_ask_image_item, parent, false);
				try {
					mViewHolder = new ImageGridViewHolder(v);
					v.setTag(mViewHolder);
				} catch (NullPointerException e) {
					return null;
				}
			} else {
				mViewHolder = (ImageGridViewHolder) v.getTag();
			}

			// The grid loads the URL that AttachHelper.getMlogoUrl builds from the attachment,
			// with placeholder images for loading and for errors.
			final String imageUrl = AttachHelper.getMlogoUrl(mImageList.get(position));
			ImageManager.displayImage(imageUrl, mViewHolder.mImageView,
					R.drawable.image_default,R.drawable.image_error);

			mViewHolder.mImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The list is copied into an ArrayList because putStringArrayListExtra takes
					// an ArrayList.
					ArrayList<String> images = new ArrayList<String>();
					images.addAll(mImageList);

					Intent intent = new Intent(mContext, ImagesActivity.class);
					intent.putStringArrayListExtra("extra_images",
							images);
					intent.putExtra("image_index", position);
					mContext.startActivity(intent);
				}
			});

			return v;
		}

	}

	/**
	 * The constructor throws NullPointerException when the row layout has no imageOne view;
	 * getView catches it.
	 */
	class ImageGridViewHolder {
		ImageView mImageView;

		public ImageGridViewHolder(View v) {
			mImageView = (ImageView) v.findViewById(R.id.imageOne);
			if (mImageView == null) {
				throw new NullPointerException("R.id.imageOnt is null");
			}
		}
	}

	/**
	 * Renders comments from a list it shares with the activity. setData swaps the list and
	 * appendData adds to it, and neither notifies the view, so UIHandler case 1 calls
	 * notifyDataSetChanged afterward.
	 */
	class CommentsAdapter extends BaseAdapter {
		private int deletePosition = 0;

		private Context mContext = null;
		private CommentsViewHolder mViewHolder;
		private View mView;
		private List<VoteComment> mComments = null;

		public CommentsAdapter(Context context, List<VoteComment> list) {
			this.mContext = context;
			// A null list becomes an empty list, so getCount starts at 0.
			this.mComments = list == null ? new ArrayList<VoteComment>() : list;
		}

		public void setData(List<VoteComment> list) {
			if (list != null) {
				this.mComments = list;
			}
		}

		/**
		 * Adds to the current list object in place; nothing is added if that list is null.
		 */
		public void appendData(List<VoteComment> list) {
			if (mComments != null) {
				mComments.addAll(list);
			}
		}

		public void deleteItem() {
			if ((mComments == null) || (mComments.size() == 0)) {
				return;
			}

			mComments.remove(deletePosition);
		}

		public int getCount() {
			if (mComments == null) {
				return 0;
			}
			return mComments.size();
		}

		@Override
		public Object getItem(int position) {
			if (mComments == null) {
				return null;
			}
			return mComments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated only when no recycled view is given; a recycled row keeps its
			// holder in its tag.
			if (convertView == null) {
				mView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_vote_details_comments_item, null);

				try {
					mViewHolder = new CommentsViewHolder(mView);
					mView.setTag(mViewHolder);
				} catch (NullPointerException e) {
					return null;
				}
			} else {
				mView = convertView;
				mViewHolder = (CommentsViewHolder) mView.getTag();
			}

			if (mComments.get(position) != null) {
				ImageManager.displayImage(AttachHelper.getMmlogoUrl(mComments
						.get(position).sender.icon), mViewHolder.mHeadView,
						R.drawable.default_avatar,R.drawable.default_avatar);
				mViewHolder.mName.setText(mComments.get(position).sender.userName);

				// Replies show the replied-to user name highlighted before the content
				String content = mComments.get(position).content;
				// A replyto with uid 0 is handled as a plain comment.
				if (mComments.get(position).replyto != null
						&& mComments.get(position).replyto.uid != 0) {
					StringBuffer sb = new StringBuffer();
					sb.append(getString(R.string.activity_ask_comments_reply) + " ")
							.append(mComments.get(position).replyto.userName + ": ")
							.append(content);
					// The highlight runs from offset 3 to 3 plus the name length, so it covers the
					// name exactly when the reply label and its space take three characters.
					int nameLength = mComments.get(position).replyto.userName.length();
					mViewHolder.mContent.setText(sb.toString(), BufferType.SPANNABLE);
					((Spannable) mViewHolder.mContent.getText()).setSpan(
							new ForegroundColorSpan(getResources().getColor(R.color.gray_blue)),
							3, nameLength + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					mViewHolder.mContent.setText(content);
				}
				mViewHolder.mContent.setMovementMethod(RichTextMovementMethod.getInstance());
				mViewHolder.mDatetime.setText(Convert
						.getDiffTime(mComments.get(position).time));

				// The last row hides its divider; with 5 comments, only position 4 has none.
				if ((position + 1) == (mComments.size())) {
					mViewHolder.mBottomLine.setVisibility(View.GONE);
				} else {
					mViewHolder.mBottomLine.setVisibility(View.VISIBLE);
				}

				mViewHolder.mHeadView
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(mContext, MyHomePageActivity.class);
								intent.putExtra(
										"EXTRA_DATA_UID",
										mComments.get(position).sender.uid);
								startActivity(intent);
							}
						});

				// Tapping the reply area or the comment text runs the same rules: it checks group
				// membership, swallows the tap that follows a hidden keyboard, and replies only to
				// other users.
				mViewHolder.mReplyArea.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Users outside the group cannot reply
						Group lastSelectedGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
						if(lastSelectedGroup == null || lastSelectedGroup.memberType == 0){
							Toast.makeText(VoteDetailsActivity.this,
									getString(R.string.activity_ask_reply_cant),
									Toast.LENGTH_SHORT).show();
						}
						else{
							// The touch only dismissed the soft keyboard
							if(mIsHiddenSKB){
								mIsHiddenSKB = false;
							}else{
								// Users cannot reply to their own comment
								if (mComments.get(position).sender.uid != mUID) {
									mReplyUid = mComments.get(position).sender.uid;
									String name = mComments.get(position).sender.userName;
									StringBuffer sb = new StringBuffer(getString(R.string.activity_ask_comments_reply))
									.append("  " + name + ":");
									mEt_Comment.setHint(sb.toString());
		
									// The box is made focusable again, since a touch that hid the
									// keyboard may have left it without focus.
									mEt_Comment.setFocusable(true);
									mEt_Comment.setFocusableInTouchMode(true);
									mEt_Comment.requestFocus();
		
									// The keyboard is asked for 500 ms later on a Timer thread,
									// after the focus request.
									Timer timer = new Timer();
									timer.schedule(new TimerTask() {
		
										@Override
										public void run() {
											InputMethodManager inputMethodManager = (InputMethodManager) mEt_Comment
													.getContext()
													.getSystemService(
															Context.INPUT_METHOD_SERVICE);
											inputMethodManager.showSoftInput(
													mEt_Comment, 0);
										}
									}, 500);
								}
							}
						}
					}
				});
				
				// Same handling as the reply area, so a tap on the comment text also starts a
				// reply.
				mViewHolder.mContent.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Users outside the group cannot reply
						Group lastSelectedGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
						if(lastSelectedGroup == null || lastSelectedGroup.memberType == 0){
							Toast.makeText(VoteDetailsActivity.this,
									getString(R.string.activity_ask_reply_cant),
									Toast.LENGTH_SHORT).show();
						}
						else{
							// The touch only dismissed the soft keyboard
							if(mIsHiddenSKB){
								mIsHiddenSKB = false;
							}else{
								// Users cannot reply to their own comment
								if (mComments.get(position).sender.uid != mUID) {
									mReplyUid = mComments.get(position).sender.uid;
									String name = mComments.get(position).sender.userName;
									StringBuffer sb = new StringBuffer(getString(R.string.activity_ask_comments_reply))
									.append("  " + name + ":");
									mEt_Comment.setHint(sb.toString());
		
									mEt_Comment.setFocusable(true);
									mEt_Comment.setFocusableInTouchMode(true);
									mEt_Comment.requestFocus();
		
									Timer timer = new Timer();
									timer.schedule(new TimerTask() {
		
										@Override
										public void run() {
											InputMethodManager inputMethodManager = (InputMethodManager) mEt_Comment
													.getContext()
													.getSystemService(
															Context.INPUT_METHOD_SERVICE);
											inputMethodManager.showSoftInput(
													mEt_Comment, 0);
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

	class CommentsViewHolder {
		RoundImageView mHeadView;
		TextView mName;
		TextView mDatetime;
		TextView mContent;
		View mBottomLine;
		LinearLayout mReplyArea;

		/**
		 * Each missing view throws NullPointerException, which CommentsAdapter.getView catches.
		 */
		public CommentsViewHolder(View v) {
			mHeadView = (RoundImageView) v.findViewById(R.id.HeadView);
			mName = (TextView) v.findViewById(R.id.name);
			mDatetime = (TextView) v.findViewById(R.id.datetime);
			mContent = (TextView) v.findViewById(R.id.content);
			mBottomLine = (View) v.findViewById(R.id.answer_bottomLine);
			mReplyArea = (LinearLayout) v.findViewById(R.id.replyArea);
			

			if (mHeadView == null) {
				throw new NullPointerException("R.id.headview is null");
			}

			if (mName == null) {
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
			
			mContent.setMovementMethod(RichTextMovementMethod.getInstance());
		}

	}

	/**
	 * Runs on the main thread; each case reads state that the network callbacks stored in the
	 * activity.
	 */
	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MESSAGE_UPDATE_UI:
				if (mVote != null) {
					// The list and bottom bar appear and the first comment page is requested, with
					// mPageIndex still 0 on a first load.
					mPullToRefreshListView.setVisibility(View.VISIBLE);
					mBottomLayout.setVisibility(View.VISIBLE);
					mGv_Image.setVisibility(View.VISIBLE);
					getVoteComments(mLong_Ext_VID);

					ImageManager.displayImage(AttachHelper.getMmlogoUrl(mVote.sender.icon), mRiv_Icon,
							R.drawable.default_avatar,R.drawable.default_avatar);
					mRiv_Icon.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(VoteDetailsActivity.this, MyHomePageActivity.class);
							intent.putExtra("EXTRA_DATA_UID",
									mVote.sender.uid);
							startActivity(intent);
						}
					});
					
					mTv_Title.setText(mVote.title);
					mIv_Topmost.setVisibility(View.INVISIBLE);
					mTv_ParticipateCount.setText(getString(
							R.string.activity_ask_participate, mVote.participateCount));

					// Only the sender may delete the vote
					if (mVote.sender.uid == mUID && mUID != -1) {
						mTv_Delete.setVisibility(View.VISIBLE);
						mTv_Delete.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The select dialog lists a single OK item; choosing position 0
								// deletes the vote.
								List<String> list = new ArrayList<String>();
								list.add(getString(R.string.alert_dialog_ok));
								new SelectDialog(
										VoteDetailsActivity.this,
										R.style.transparentFrameWindowStyle,
										new SelectDialogListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												if (position == 0) {
													deleteVote(mLong_Ext_VID);
												}
											}
										}, list).show();
							}
						});
					} else {
						mTv_Delete.setVisibility(View.INVISIBLE);
					}

					// Show the answer button once the user has voted on an option
					if (mVote.answer != null
							&& !TextUtils.isEmpty(mVote.answer)) {
						List<Option> list = mVote.options;
						// The answer button is bound to the first option the user voted on. Its
						// index maps to a letter, 0 to A up to 3 to D, and any other index to an
						// empty string.
						for(int i = 0; i < list.size(); i++) {
							if (list.get(i).isDeliver) {
								mTv_Answer.setVisibility(View.VISIBLE);
								final int index = i;
								mTv_Answer.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										String answer = "";
										switch(index){
										case 0:
											answer = "A";
											break;
										case 1:
											answer = "B";
											break;
										case 2:
											answer = "C";
											break;
										case 3:
											answer = "D";
											break;
										}
										showDialog(answer, mVote.answer);
									}
								});
								break;
							}
						}
					} else {
						mTv_Answer.setVisibility(View.GONE);
					}
					
					mBtn_Follow.setText(getString(R.string.activity_ask_follow,
							mVote.followCount + ""));
					mBtn_Follow.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The sender can't follow their own vote, and a vote already followed
							// is not followed again.
							if (mVote.sender.uid == mUID) {
								Toast.makeText(
										VoteDetailsActivity.this,
										getString(R.string.activity_ask_cannot_follow),
										Toast.LENGTH_SHORT).show();
							} else if (mVote.isFollowed) {
								Toast.makeText(
										VoteDetailsActivity.this,
										getString(R.string.activity_ask_is_followed),
										Toast.LENGTH_SHORT).show();
							} else {
								followVote(mLong_Ext_VID);
							}
						}
					});

					mBtn_Forward.setText(getString(R.string.activity_ask_forward,
							mVote.forwardCount + ""));
					mBtn_Forward.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							forwardVote();
						}
					});

					if (mVote.attachs != null && mVote.attachs.size() > 0) {
						mGv_Image.setVisibility(View.VISIBLE);
						ImageGridAdapter adapter = new ImageGridAdapter(
								VoteDetailsActivity.this, mVote.attachs);
						mGv_Image.setAdapter(adapter);
					} else {
						mGv_Image.setVisibility(View.GONE);
					}

					// VoteView gets the id and the live options list, so the local count changes
					// made on a tap show when refreshView runs.
					Attach.VoteInfo voteInfo = new Attach.VoteInfo();
					voteInfo.voteId = mLong_Ext_VID;
					voteInfo.options = mVote.options;
					mVoteView.initView(voteInfo, 2);
					mVoteView.setVoteItemOnClickListenter(new VoteItemOnClickListenter() {

						@Override
						public void onItemClick(View view, int position) {
							// The position and vote id are copied into finals for the request
							// callback.
							final int position_inter = position;
							final long voteId = mLong_Ext_VID;
							long optionId;
							// A null options list or a null option ends the tap without counting a
							// vote.
							if(mVote.options == null 
									|| mVote.options.get(position) == null){
								return;
							}
							else{
								optionId = mVote.options.get(position).id; 
							}
							// Count the vote locally right away; rolled back if the request fails
							mVote.options.get(position).isDeliver = true;
							mVote.options.get(position).participateCount +=1;
							// Example: with participateCount 7 the label shows 8 until the server
							// replies; a failure sets the count back to 7 but leaves the label
							// showing 8.
							mVote.participateCount += 1;
							mTv_ParticipateCount.setText(getString(
									R.string.activity_ask_participate, mVote.participateCount));
							Attach.VoteInfo voteInfo = new Attach.VoteInfo();
							voteInfo.voteId = mLong_Ext_VID;
							voteInfo.options = mVote.options;
							mVoteView.refreshView(voteInfo);
							
							// Unlike the loop above, the answer button here is bound to the tapped
							// position.
							if (mVote.answer != null
									&& !TextUtils.isEmpty(mVote.answer)) {
								mTv_Answer.setVisibility(View.VISIBLE);
								mTv_Answer.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										String answer = "";
										switch(position){
										case 0:
											answer = "A";
											break;
										case 1:
											answer = "B";
											break;
										case 2:
											answer = "C";
											break;
										case 3:
											answer = "D";
											break;
										}
										showDialog(answer, mVote.answer);
									}
								});
								
							}
							
							// The request uses IAsyncCallback directly rather than the wrapper
							// used by the other requests.
							AppService.getInstance().participateVoteAsync(voteId,
									optionId, new IAsyncCallback<ApiResult>() {
								
								@Override
								public void onError(ErrorInfo errorInfo) {
									// Reverses the three increments made before the request.
									// onComplete calls this for a non-zero result code.
									mVote.options.get(position_inter).isDeliver = false;
									mVote.options.get(position_inter).participateCount -=1;
									mVote.participateCount -= 1;
									Attach.VoteInfo voteInfo = new Attach.VoteInfo();
									voteInfo.voteId = mLong_Ext_VID;
									voteInfo.options = mVote.options;
									mVoteView.refreshView(voteInfo);
									mTv_Answer.setVisibility(View.GONE);
								}
								
								@Override
								public void onComplete(ApiResult t) {
									if (t.resultCode != 0) {
										onError(null);
									}

								}
							});
						}
					});

					// Runs after the rest of the header is set up; the focus and keyboard follow
					// the same pattern as a reply tap.
					if (mIsFocusComment) {
						// Focus the comment box only for group members
						Group lastSelectedGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
						if(lastSelectedGroup != null && lastSelectedGroup.memberType != 0){
							mEt_Comment.setFocusable(true);
							mEt_Comment.setFocusableInTouchMode(true);
							mEt_Comment.requestFocus();

							Timer timer = new Timer();
							timer.schedule(new TimerTask() {

								@Override
								public void run() {
									InputMethodManager inputMethodManager = (InputMethodManager) mEt_Comment
											.getContext()
											.getSystemService(
													Context.INPUT_METHOD_SERVICE);
									inputMethodManager.showSoftInput(
											mEt_Comment, 0);
								}
							}, 500);
						}
					}
				}

				break;
			case HANDLER_MESSAGE_UPDATE_COMMENTS:
				// An empty list skips the notify.
				if (mCommentsAdapter.getCount() > 0)
					mCommentsAdapter.notifyDataSetChanged();
				break;
			case HANDLER_MESSAGE_FINISH:
				setResult(RESULT_OK);
				finish();
				break;
			case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
				// Ends the list's refresh state; it is posted 300 ms after a comment load finishes
				// or fails.
				mPullToRefreshListView.onRefreshComplete();
				break;
			}
		}
	}
}
