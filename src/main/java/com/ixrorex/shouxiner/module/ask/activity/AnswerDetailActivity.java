/*
 * Shows one answer to a question: its author, the question title, HTML content in a
 * pull-to-refresh web view, and the agree, disagree and comment counters. Callers open it through
 * a static start method or a command argument. onCreate binds the views, reads the answer from the
 * intent and requests the full details, and setInfo2View draws whichever answer object is current.
 * Vote taps update the counters at once and send the vote. When the request completes, the
 * counters are redrawn from the stored answer, which changes only when the server accepts.
 */
package com.ixrorex.shouxiner.module.ask.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshShouxinerWebView;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.activity.MyHomePageActivity;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.model.AskShareInfo;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.model.ServiceChatMessage;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.module.ask.api.AskService;
import com.ixrorex.shouxiner.module.ask.model.AskNewMessage;
import com.ixrorex.shouxiner.module.ask.model.QuestionAnswer;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.util.AnimationUtil;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;
import com.ixrorex.shouxiner.util.ScreenUtil;
import com.ixrorex.shouxiner.util.SoftInputMethodUtil;
import com.ixrorex.shouxiner.util.TextUtil;
import com.ixrorex.shouxiner.util.ThemeURL;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.ShareDialog;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.view.UserHeadView;
import com.ixrorex.shouxiner.webview.IWebViewClientCallback;
import com.ixrorex.shouxiner.webview.ShouxinerWebView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import io.vov.vitamio.utils.Log;

import java.util.HashMap;

public class AnswerDetailActivity extends ActivityBase {
	public static final String TAG = AnswerDetailActivity.class.getName();

	/**
	 * Local broadcast actions sent after a vote is accepted, carrying the updated answer under
	 * BROADCAST_ARG_ANSWER.
	 */
	public static final String BROADCAST_ACTION_ANSWER_UP = "com.ixrorex.shouxiner.AnswerDetail.up";
	public static final String BROADCAST_ACTION_ANSWER_DOWN = "com.ixrorex.shouxiner.AnswerDetail.down";
	public static final String BROADCAST_ARG_ANSWER = "answer";

	/**
	 * Intent extra keys: whether voting is allowed, the serialized answer, and the flag read into
	 * showSupportsView.
	 */
	private static final String SUPPORT = "s";
	private static final String KEY = "p";
	private static final String SELF = "ss";
	private static final int MAX_SHOW_SUPPOR_IMG_NUMBER = 5;
	/**
	 * Extra key and action of the global broadcast that flushAgree sends and flushBrocast is
	 * registered for.
	 */
	private static final String ID_KEY = "i";
	private static final String FLUSH_ACTIONG_STRING = "f";

	@BindView(R.id.mTitleBar)
	TitleView mMTitleBar;
	@BindView(R.id.asncom_user)
	UserHeadView mAsncomUser;
	@BindView(R.id.asncom_question_title)
	TextView mQuestionTitle;
	@BindView(R.id.asncom_question_title_anim)
	TextView mQuestionTitleAnim;
	@BindView(R.id.asncom_agree_count)
	IcomoonTextView mAsncomAgreeCount;
	@BindView(R.id.asncom_agree_icon)
	IcomoonTextView mAsncomAgreeIcon;
	@BindView(R.id.asncom_agree_layout)
	LinearLayout mAsncomAgreeLayout;
	@BindView(R.id.asncom_disagree_count)
	IcomoonTextView mAsncomDisagreeCount;
	@BindView(R.id.asncom_disagree_icon)
	IcomoonTextView mAsncomDisagreeIcon;
	@BindView(R.id.asncom_disagree_layout)
	LinearLayout mAsncomDisagreeLayout;
	@BindView(R.id.anscom_comment_count)
	TextView mAnscomCommentCount;
	@BindView(R.id.anscom_comment_layout)
	LinearLayout mAnscomCommentLayout;
	@BindView(R.id.asncom_bottom)
	RelativeLayout mAsncomBottom;
	@BindView(R.id.asncom_scroll)
	PullToRefreshShouxinerWebView mAsncomScroll;

	/**
	 * Inner web view of mAsncomScroll, taken in onCreate; the answer content is loaded into it.
	 */
	ShouxinerWebView mAnswerContent;

	/**
	 * The answer being shown. setInfo2View replaces it when fresher data arrives, and vote results
	 * and comment changes modify it in place.
	 */
	private QuestionAnswer askNewMessage;

	private boolean canSupport;

	private TextView mTitleText;

	/**
	 * Static, so one callback is shared by all instances. Each start call overwrites it, and the
	 * QuestionAnswer variant sets it to null.
	 */
	private static SupportScuessBacker supportScuessBacker;

	private FlushBrocast flushBrocast = new FlushBrocast();

	private boolean showSupportsView = false;

	/**
	 * Copies only the id, content and agree count from the message into a new answer; the
	 * remaining fields are filled later by loadingInfo.
	 */
	public static void start(Context context, AskNewMessage message,
			boolean support, SupportScuessBacker supportScuessBacker) {
		HashMap<String, Object> params = new HashMap<>();
		QuestionAnswer answer = new QuestionAnswer();
		answer.id = message.subId;
		answer.content = message.content;
		answer.agreeCount = message.agreeCount;

		params.put(KEY, answer);
		params.put(SUPPORT, support);
		AnswerDetailActivity.supportScuessBacker = supportScuessBacker;
		IntentUtil.newIntent(context, AnswerDetailActivity.class, params);
	}

	/**
	 * Opens the screen for an existing answer with voting turned off and SELF set, and clears any
	 * callback left by the other start method.
	 */
	public static void start(Context context, QuestionAnswer answer) {
		HashMap<String, Object> params = new HashMap<>();
		params.put(KEY, answer);
		params.put(SUPPORT, false);
		params.put(SELF, true);
		AnswerDetailActivity.supportScuessBacker = null;
		IntentUtil.newIntent(context, AnswerDetailActivity.class, params);
	}

	private MediaPlayerUtil.PlayReceiver playReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_anscom_detial_layout);
		// Views must be bound first: initTitle reads the title bar, and the web view must be taken
		// from mAsncomScroll before getIntentInfo draws into it.
		ButterKnife.bind(this);
		initTitle();
		mAnswerContent = mAsncomScroll.getRefreshableView();

		// setListener needs mTitleText from initTitle, and checkNeedLoadInfo needs the id that
		// getIntentInfo sets.
		setListener();
		getIntentInfo();
		checkNeedLoadInfo();
		initBroadcast();
		startReceiver();
		// The indicator is closed by stopLoading when the detail request finishes, or when the
		// page finishes loading or fails.
		showLoading(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == AnswerCommentListActivity.REQUEST_COMMENT &&
				resultCode == RESULT_OK) {
			// Adds the signed change reported by the comment list. For example, 5 comments with a
			// change of -1 give 4; a missing extra counts as 0.
			int change = data.getIntExtra("commentChange", 0);
			askNewMessage.commentCount += change;
			bindViewComment();
		}
	}

	@Override
	public void onDismiss() {
		super.onDismiss();
		// Closes the screen if the dismissal arrives while no answer or question is known.
		if (askNewMessage == null || askNewMessage.question == null) {
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Sends the play action, which the receiver registered in startReceiver gets each time the
		// screen stops.
		stopPlayer();
	}

	private void getIntentInfo() {
		// A command argument carries only an id, so only the id is set and voting is allowed; the
		// details arrive through loadingInfo. Otherwise the answer comes from the intent extras
		// and is drawn at once.
		CommandArgument argument = (CommandArgument) getIntent()
				.getSerializableExtra("command_argument");
		if (argument != null) {
			askNewMessage = new QuestionAnswer();
			askNewMessage.id = (long) argument.getArg(
					"id", 0);
			canSupport = true;

		} else {
			canSupport = getIntent().getBooleanExtra(SUPPORT, true);
			showSupportsView = getIntent().getBooleanExtra(SELF, false);
			askNewMessage = (QuestionAnswer) getIntent()
					.getSerializableExtra(KEY);
			setInfo2View(askNewMessage);
		}
	}

	private boolean animScrolled = false;

	private void checkNeedLoadInfo() {
		// Loads unconditionally, so every time the screen opens the answer is refreshed from the
		// server.
		loadingInfo();
	}

	private void initTitle() {
		// The left button finishes the screen, and the right button shows the share icon text.
		mMTitleBar.setLeftButtonAsFinish(this);
		mMTitleBar.setRightButtonText(getString(R.string.icomoon_share_empty));
		mTitleText = mMTitleBar.getTitleTextView();
	}

	private void setListener() {

		mAnscomCommentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnswerCommentListActivity.start(AnswerDetailActivity.this,
						askNewMessage);
			}
		});
		// These bounds are read once, here, so they reflect the layout as it is when setListener
		// runs.
		int[] viewLocationTo = {0, 0};
		mTitleText.getLocationOnScreen(viewLocationTo);
		animTitleLocationTo[1] = viewLocationTo[1];
		animTitleLocationTo[2] = viewLocationTo[0] + mTitleText.getWidth();
		animTitleLocationTo[3] = viewLocationTo[1] + mTitleText.getHeight();
		animTitleLocationFrom[0] = mQuestionTitle.getLeft();
		animTitleLocationFrom[1] = mQuestionTitle.getTop();
		animTitleLocationFrom[2] = mQuestionTitle.getRight();
		animTitleLocationFrom[3] = mQuestionTitle.getBottom();

		final String originTitle = getString(R.string.ask_answer_detail);

		mAsncomScroll.setOnScrollListener(new PullToRefreshShouxinerWebView.OnScrollListener() {
			@Override
			public void onScroll(int scrollY, int scrollMax) {
				String title = mQuestionTitle.getText().toString();
				// With no question title there is nothing to swap in, so scrolling leaves the
				// title bar alone.
				if (title.isEmpty()) {
					return;
				}

				// Scroll is measured in units of half the user header height, halved as an
				// integer. With a 200 px header, scrollY 50 gives 0.5 and fades the page title to
				// alpha 0.5. scrollY 150 gives 1.5 and shows the question title at alpha 0.5.
				float percent = scrollY / (float) (mAsncomUser.getHeight() / 2);
				if (percent < 1) {
					// The text is reset only when it differs, so scroll steps do not keep
					// reassigning it.
					if (!mTitleText.getText().equals(originTitle)) {
						mTitleText.setText(originTitle);
					}
					mTitleText.setAlpha(1 - percent);
				} else {
					if (!mTitleText.getText()
							.equals(askNewMessage.question.title)) {
						mTitleText.setText(askNewMessage.question.title);
					}
					mTitleText.setAlpha(percent - 1);
				}
			}
		});

		mMTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing needs the answer's question ids, so nothing happens before an answer
				// exists.
				if (askNewMessage == null) {
					return;
				}
				shareAction();
			}
		});
	}

	private void shareAction() {
		// Share info is looked up by the questionInfo id and the question id of the current
		// answer.
		AppService.getInstance().getAskShareInfoAsync(askNewMessage.questionInfo.id, askNewMessage.question.id, new IAsyncCallback<ApiDataResult<AskShareInfo>>() {
			@Override
			public void onComplete(ApiDataResult<AskShareInfo> result) {
				// A missing reply, a non-zero code, no data or no class share ends silently
				// without a dialog.
				if (result ==null || result.resultCode != 0 || result.data == null || result.data.classShare == null) {
					return;
				}
				Log.e("Sahara", result.data);
				// The message is built from the shareRes fields, marked as shareable to circles
				// and forwardable, with type 1.
				ServiceChatMessage.Message m = new ServiceChatMessage.Message();
				m.isShareCircle = true;
				m.canForward = true;
				m.title = result.data.shareRes.title;
				m.image = result.data.shareRes.avatar;
				m.url = result.data.shareRes.url;
				m.type = 1;
				m.summary = result.data.shareRes.content;

				new ShareDialog(AnswerDetailActivity.this, m, result.data.classShare).show();
			}

			@Override
			public void onError(ErrorInfo error) {
				Log.e("123" + error);
			}
		});
	}

	/**
	 * Title animation bounds, stored as left, top, right and bottom. From is the question title
	 * within its parent, and To is the page title on screen.
	 */
	private int[] animTitleLocationFrom = new int[]{0, 0, 0, 0};
	private int[] animTitleLocationTo = new int[]{0, 0, 0, 0};

	/**
	 * animTime runs from 0 to 1. The first call swaps the question title for its animated copy,
	 * and a later call with 0 swaps them back. Each call places the copy between From and To
	 * through AnimationUtil.percentValue and fades the page title to 1 - animTime, so 0.25 gives
	 * alpha 0.75.
	 */
	private void animation(float animTime) {
		String title = mQuestionTitle.getText().toString();
		if (title.isEmpty()) {
			return;
		}
		if (!animScrolled) {
			animScrolled = true;
			mQuestionTitleAnim.setVisibility(View.VISIBLE);
			mQuestionTitle.setVisibility(View.INVISIBLE);
		} else {
			if (animTime == 0) {
				animScrolled = false;
				mQuestionTitleAnim.setVisibility(View.GONE);
				mQuestionTitle.setVisibility(View.VISIBLE);
			}
		}
		float progress = 1 - animTime;
		int left = (int) AnimationUtil.percentValue(animTitleLocationFrom[0],
				animTitleLocationTo[0], animTime);
		int top = (int) AnimationUtil.percentValue(animTitleLocationFrom[1],
				animTitleLocationTo[1], animTime);
		int right = (int) AnimationUtil.percentValue(animTitleLocationFrom[2],
				animTitleLocationTo[2], animTime);
		int bottom = (int) AnimationUtil.percentValue(animTitleLocationFrom[3],
				animTitleLocationTo[3], animTime);

		mQuestionTitleAnim.setLeft(left);
		mQuestionTitleAnim.setTop(top);
		mQuestionTitleAnim.setRight(right);
		mQuestionTitleAnim.setBottom(bottom);

		mTitleText.setAlpha(progress);

	}

	private void setInfo2View() {

		// Every setter below reads the answer, so drawing waits until one exists.
		if (askNewMessage == null) {
			return;
		}
		mAsncomUser.setUser(askNewMessage.sender);
		mMTitleBar.setTitle(R.string.ask_answer_detail);
		// Without a question the title row is hidden and its text stays empty, which also keeps
		// the scroll listener from changing the title bar.
		if (askNewMessage.question != null) {
			mQuestionTitle.setVisibility(View.VISIBLE);
			mQuestionTitle.setText(askNewMessage.question.title);
			mQuestionTitleAnim.setText(askNewMessage.question.title);
		} else {
			mQuestionTitle.setVisibility(View.GONE);
		}
		// Content is loaded only from a URL, which ThemeURL extends with the normal content text
		// size in pixels and the text colour; an empty URL is only logged.
		if (askNewMessage.contentUrl != null && !askNewMessage.contentUrl.isEmpty()) {
			int px = getResources().getDimensionPixelSize(R.dimen.text_size_content_normal);
			String href = new ThemeURL(askNewMessage.contentUrl)
					.addFontSize(px)
					.addFontColor(getResources().getColor(R.color.srs_text))
					.toString();
			mAnswerContent.loadUrl(href);
		} else {
			android.util.Log.e(TAG, "contentUrl is empty for answer " + askNewMessage.id);
		}
		// The callback is replaced each time the answer is drawn; returning false lets the web
		// view load links itself.
		mAnswerContent.setWebViewClientCallback(new IWebViewClientCallback() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				stopLoading();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				stopLoading();

				// On a load error, the content area is stretched to fill the screen between the
				// title bar and the bottom bar. For example, a 1920 px screen with 150 px and 130
				// px bars gives 1640 px, applied only if the view is shorter than that.
				int webViewHeight = ScreenUtil.getScreenHeightCache(AnswerDetailActivity.this) -
						mMTitleBar.getHeight() - mAsncomBottom.getHeight();
				if (mAnswerContent.getHeight() < webViewHeight) {
					ViewGroup.LayoutParams params = mAnswerContent.getLayoutParams();
					params.height = webViewHeight;
					mAnswerContent.setLayoutParams(params);
				}
			}

			@Override
			public void onLoadResource(WebView view, String url) {
			}
		});

		bindViewAgree();
		bindViewDisAgree();
		bindViewComment();
	}

	private void bindViewComment() {
		// Unlike the vote counters, a count of zero is also passed through humanNumber.
		mAnscomCommentCount.setText(TextUtil.humanNumber(askNewMessage.commentCount));
	}

	private void bindViewAgree() {
		// Expert authors get heart icons and no disagree button; other authors get arrow icons.
		if (askNewMessage.sender != null && askNewMessage.sender.isExpert()) {
			mAsncomAgreeIcon.setNormalText(R.string.icomoon_heart_empty);
			mAsncomAgreeIcon.setSelectedText(R.string.icomoon_heart_solid);
		} else {
			mAsncomAgreeIcon.setNormalText(R.string.icomoon_triangle_arrow_up_empty_large);
			mAsncomAgreeIcon.setSelectedText(R.string.icomoon_triangle_arrow_up_solid_large);
		}

		bindViewAgreeState(askNewMessage.isAgree, askNewMessage.agreeCount);
		mAsncomAgreeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DeviceHelper.isFastDoubleClick()) {
					return;
				}
				// Shows the toggled vote and count at once, and clears a standing disagree along
				// with one of its count. For example, 10 agrees and 3 disagrees with isDown set
				// show 11 agreed and 2. The stored answer stays unchanged until the server
				// replies.
				bindViewAgreeState(!askNewMessage.isAgree,
						askNewMessage.agreeCount + (askNewMessage.isAgree ? -1 : 1));
				bindViewDisAgreeState(false,
						askNewMessage.downCount + (askNewMessage.isDown ? -1 : 0));
				// The request asks for the opposite of the stored state, so taps made while a
				// request is pending repeat the same display and are dropped by doingSupport.
				supportAnswerAPI(!askNewMessage.isAgree);
			}
		});
	}

	private void bindViewDisAgree() {
		if (askNewMessage.sender != null && askNewMessage.sender.isExpert()) {
			// Experts' answers get no disagree button and no listener.
			mAsncomDisagreeLayout.setVisibility(View.GONE);
			return;
		}

		mAsncomDisagreeLayout.setVisibility(View.VISIBLE);
		bindViewDisAgreeState(askNewMessage.isDown, askNewMessage.downCount);
		mAsncomDisagreeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DeviceHelper.isFastDoubleClick()) {
					return;
				}
				// Mirror of the agree tap: clears a shown agree and toggles the disagree state and
				// count.
				bindViewAgreeState(false,
						askNewMessage.agreeCount + (askNewMessage.isAgree ? -1 : 0));
				bindViewDisAgreeState(!askNewMessage.isDown,
						askNewMessage.downCount + (askNewMessage.isDown ? -1 : 1));
				downAnswerAPI(!askNewMessage.isDown);
			}
		});
	}

	/**
	 * Allow one request of each vote kind at a time; each is cleared in its onFinal.
	 */
	private boolean doingSupport = false;
	private boolean doingDown = false;

	private void bindViewAgreeState(boolean isAgree, int count) {
		mAsncomAgreeCount.setSelected(isAgree);
		mAsncomAgreeIcon.setSelected(isAgree);
		// Zero or negative counts show no number at all.
		mAsncomAgreeCount.setText(count > 0 ? TextUtil.humanNumber(count) : "");
	}

	private void bindViewDisAgreeState(boolean isDown, int count) {
		mAsncomDisagreeCount.setSelected(isDown);
		mAsncomDisagreeIcon.setSelected(isDown);
		mAsncomDisagreeCount.setText(count > 0 ? TextUtil.humanNumber(count) : "");
	}

	private void supportAnswerAPI(final boolean support) {
		if (doingSupport) {
			return;
		}
		doingSupport = true;
		AskService.getInstance().followQuestionAnswerAsync(askNewMessage.id, support, new AsyncCallbackWrapper<ApiResult>() {
			@Override
			public void onComplete(ApiResult result) {
				super.onComplete(result);
				// On success the stored answer takes the new vote, and agreeing also clears a
				// standing disagree so both cannot be set at once. Any other result shows the
				// server's message.
				if (result.resultCode != 0) {
					Toast.makeText(getApplicationContext(), result.resultMsg, Toast.LENGTH_SHORT).show();
				} else {
					askNewMessage.isAgree = support;
					askNewMessage.agreeCount += support ? 1 : -1;
					if (support && askNewMessage.isDown) {
						askNewMessage.isDown = false;
						askNewMessage.downCount -= 1;
					}

					// The updated answer goes to any local receivers of the up action.
					BroadcastUtil.sendLocalBroadcast(BROADCAST_ACTION_ANSWER_UP, BROADCAST_ARG_ANSWER, askNewMessage);
				}
			}

			@Override
			public void onFinal() {
				// Runs after the reply and redraws both counters from the stored answer, so a
				// rejected vote returns the display to its earlier state.
				doingSupport = false;
				bindViewAgreeState(askNewMessage.isAgree, askNewMessage.agreeCount);
				bindViewDisAgreeState(askNewMessage.isDown, askNewMessage.downCount);
				super.onFinal();
			}
		});
	}

	@Override
	public void onHttpClientError(VolleyError error) {
		// Network errors show a toast before the base class handles them.
		Toast.makeText(this, R.string.activity_ask_comments_reply_network_error, Toast.LENGTH_LONG).show();
		super.onHttpClientError(error);
	}

	private void downAnswerAPI(final boolean down) {
		// Same flow as supportAnswerAPI for the disagree vote. It has its own guard, so an agree
		// request and a disagree request can run at the same time.
		if (doingDown) {
			return;
		}
		doingDown = true;
		AskService.getInstance().disAgreeQuestionAnswerAsync(askNewMessage.id, down, new AsyncCallbackWrapper<ApiResult>() {
			@Override
			public void onComplete(ApiResult result) {
				super.onComplete(result);
				if (result.resultCode != 0) {
					Toast.makeText(getApplicationContext(), result.resultMsg, Toast.LENGTH_SHORT).show();
				} else {
					askNewMessage.isDown = down;
					askNewMessage.downCount += down ? 1 : -1;
					// Disagreeing removes a standing agree and one from its count.
					if (down && askNewMessage.isAgree) {
						askNewMessage.isAgree = false;
						askNewMessage.agreeCount -= 1;
					}
					BroadcastUtil.sendLocalBroadcast(BROADCAST_ACTION_ANSWER_DOWN, BROADCAST_ARG_ANSWER, askNewMessage);
				}
			}

			@Override
			public void onFinal() {
				doingDown = false;
				bindViewAgreeState(askNewMessage.isAgree, askNewMessage.agreeCount);
				bindViewDisAgreeState(askNewMessage.isDown, askNewMessage.downCount);
				super.onFinal();
			}
		});
	}

	public void start2User(long uid) {
		// Opens the home page of the given user id.
		Intent intent = new Intent();
		intent.setClass(this, MyHomePageActivity.class);
		intent.putExtra("EXTRA_DATA_UID", uid);
		startActivity(intent);
	}

	private void flushSupported() {
		// Notifies the callback passed to the message-based start method, if one was given.
		if (supportScuessBacker != null) {
			supportScuessBacker.supportOn();
		}
	}

	public interface SupportScuessBacker {
		void supportOn();
	}

	public void loadingInfo() {
		// Fetches the full answer by the current id. Data with code 0 replaces the shown answer, a
		// non-zero code shows its message, and an error redraws the existing answer; onFinal
		// closes the loading indicator.
		AskService.getInstance().getQuestionAnswerDetails(askNewMessage.id
				, new AsyncCallbackWrapper<ApiDataResult<QuestionAnswer>>() {
					@Override
					public void onError(ErrorInfo error) {
						setInfo2View(null);
					}

					@Override
					public void onComplete(ApiDataResult<QuestionAnswer> result) {
						super.onComplete(result);
						if (result.resultCode != 0) {
							Toast.makeText(AnswerDetailActivity.this, result.resultMsg,
									Toast.LENGTH_SHORT).show();
						}
						if (result.resultCode == 0
								&& result.data != null) {
							setInfo2View(result.data);
						}
					}

					@Override
					public void onFinal() {
						stopLoading();
						super.onFinal();
					}
				});
	}

	private void setInfo2View(QuestionAnswer askNewMessage) {
		// Adopts the fresh answer, and a null argument keeps the current one and only redraws it.
		if (askNewMessage != null) {
			if (askNewMessage.question == null) { // keep the already known question
				askNewMessage.question = this.askNewMessage.question;
			}
			this.askNewMessage = askNewMessage;
		}
		setInfo2View();
	}

	@Override
	protected void onDestroy() {
		// Unregisters both receivers registered in onCreate, clears the web view, and stops media
		// and video playback.
		destoryBroadcast();
		BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(playReceiver);
		mAnswerContent.clean();
		MediaPlayerUtil.getInstance().stop();
		GSYVideoManager.releaseAllVideos();
		super.onDestroy();
	}

	/**
	 * Receiver for the flush action, registered in initBroadcast and removed in destoryBroadcast.
	 */
	class FlushBrocast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	public static void flushAgree(Activity fromActivity, long id) {
		// Sends a global broadcast of the flush action with the answer id under ID_KEY, which
		// reaches the receiver of any open detail screen.
		Intent intent = new Intent(FLUSH_ACTIONG_STRING);
		intent.putExtra(ID_KEY, id);
		fromActivity.sendBroadcast(intent);
	}

	public void initBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(FLUSH_ACTIONG_STRING);
		registerReceiver(flushBrocast, filter);
	}

	public void destoryBroadcast() {
		unregisterReceiver(flushBrocast);
	}

	private User getLoginUser() {
		// Copies the uid, jid, name, icon and gender of the current login user into a new User.
		LoginUser loginUser = AppService.getInstance().getCurrentUser();
		User user = new User();
		user.uid = loginUser.uid;
		user.jid = loginUser.jid;
		user.userName = loginUser.userName;
		user.icon = loginUser.icon;
		user.gender = loginUser.gender;

		return user;
	}

	/**
	 * Whether the supports view should be shown.
	 */
	private boolean checkIsQuestionSupport() {
		return showSupportsView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch down, hides the soft keyboard when SoftInputMethodUtil reports it should
		// be hidden for the focused view; the event is always passed on.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			boolean isHide = SoftInputMethodUtil.isHideInput(view, ev);
			if (isHide) {
				SoftInputMethodUtil.HideSoftInput(view.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);

	}

	/******************************************************************************************
	 * 声音广播
	 ******************************************************************************************/
	private void startReceiver() {
		// Registers a PlayReceiver with the local broadcast manager for the play action.
		// stopPlayer sends that action, and onDestroy unregisters the receiver.
		playReceiver = new MediaPlayerUtil.PlayReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
		BroadcastUtil.getLocalBroadcastInstance().
				registerReceiver(playReceiver, intentFilter);
	}

	private void stopPlayer() {
		Intent intent = new Intent();
		intent.setAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
		BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
	}

	/**
	 * Reusable click listener that opens the detail screen for a fixed answer through the
	 * QuestionAnswer start method.
	 */
	public static class OnClick implements View.OnClickListener {
		private Activity mActivity;
		private QuestionAnswer mAnswer;

		public OnClick(Activity activity, QuestionAnswer answer) {
			super();
			mActivity = activity;
			mAnswer = answer;
		}

		@Override
		public void onClick(View arg0) {
			AnswerDetailActivity.start(mActivity, mAnswer);
		}
	}
}
