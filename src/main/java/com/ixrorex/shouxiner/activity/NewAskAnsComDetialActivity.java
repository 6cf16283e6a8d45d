/*
 * Shows one answer or comment on a question or vote, lets the user agree with it, lists who
 * agreed, and lets them reply from a bottom edit box. The screen gets its data in one of two ways:
 * a caller passes a full AskNewMessage through start(), or a command argument carries only an id,
 * in which case details are fetched from AppService and copied into the same bean. The bean is
 * changed in place by loading, by local agrees and by broadcasts from flushAgree, and every view
 * refresh reads it back. A static listener, shared by all instances, is told when an agree
 * succeeds.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.shouxiner.R;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.Convert;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.IAsyncCallback.ErrorInfo;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.module.ask.model.AskNewMessage;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.model.NoviceTaskBase;
import com.ixrorex.shouxiner.module.ask.model.QuestionAnswer;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.model.UserBase;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.SoftInputMethodUtil;
import com.ixrorex.shouxiner.view.NoviceTaskDialog;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewAskAnsComDetialActivity extends ActivityBase {

	/**
	 * This action string is used both by the receiver's IntentFilter and by flushAgree, and ID_KEY
	 * names the extra that carries the answer's subId.
	 */
	private static final String FLUSH_ACTIONG_STRING = "f";
	private static final String ID_KEY = "i";
	private static final String KEY = "p";
	private static final String SUPPORT = "s";
	private static final String SELF = "ss";

	/**
	 * The bo argument becomes canSupport. The listener goes into a static field, so a later launch
	 * replaces it, and the other start() sets it to null.
	 */
	public static void start(Context context, AskNewMessage bean, boolean bo,
			SupportScuessBacker listener) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(KEY, bean);
		map.put(SUPPORT, bo);

		supportScuessBacker = listener;
		IntentUtil.newIntent(context, NewAskAnsComDetialActivity.class, map);
	}

	/**
	 * SELF makes showSupportsView true, which makes checkIsQuestionSupport true: the count moves
	 * from the button into the supporter strip. SUPPORT false means a tap on the button shows the
	 * "can't agree self" toast, unless the answer is already agreed.
	 */
	public static void start(Context context, AskNewMessage bean) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(KEY, bean);
		map.put(SUPPORT, false);
		map.put(SELF, true);
		supportScuessBacker = null;
		IntentUtil.newIntent(context, NewAskAnsComDetialActivity.class, map);
	}

	public interface SupportScuessBacker {
		void supportOn();
	}

	/**
	 * Static, so it is shared across every instance and stays set after this activity ends, until
	 * a start() call replaces it.
	 */
	private static SupportScuessBacker supportScuessBacker = null;

	/**
	 * Caps how many avatars are drawn, and is also the count above which support_point is shown.
	 */
	private static final int MAX_SHOW_SUPPOR_IMG_NUMBER = 5;
	
	private RelativeLayout asncom_topbody;
	private TextView asncom_title;
	private View asncom_line;
	private ImageView asncom_img;
	private TextView asncom_uname;
	private TextView asncom_time;
	private TextView asncom_count;
	private TextView asncom_content;
	private TextView anscom_title_text;
	private TextView anscom_title_arrow;
	private RelativeLayout ascom_support_body;
	private TextView support_text;
	private TextView support_point;
	private LinearLayout support_img_body;
	private RelativeLayout asncom_bottom;
	private EditText asncom_edittext;

	private TextView asncom_loading;
	private TitleView mTitle;

	/**
	 * Filled from the intent or from the server response, then updated by agrees; subId is the
	 * answer id and id is the parent question or vote id.
	 */
	private AskNewMessage bean;
	private UserBase user;
	private long sid;
	private FlushBrocast flushBrocast = new FlushBrocast();
	private boolean canSupport;
	private boolean fromCommandArgument = false;

	/**
	 * getIntentInfo must run before checkNeedLoadInfo, which reads bean and sid. initTitle must
	 * also run first, because it assigns asncom_loading, which checkNeedLoadInfo hides. The
	 * receiver registered here is unregistered in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentInfo();
		setContentView(R.layout.activity_ask_anscom_detial_layout);
		initTitle();
		initView();
		checkNeedLoadInfo();

		initBroadcast();
	}

	/**
	 * In the command-argument path only the id is known: type is forced to 2 so checkNeedLoadInfo
	 * fetches details, user stays null until loaded, and showSupportsView keeps its default of
	 * false. In the extras path bean must be present, and SUPPORT defaults to true when absent.
	 */
	private void getIntentInfo() {
		CommandArgument commandArgument = (CommandArgument) getIntent()
				.getSerializableExtra("command_argument");
		if (commandArgument != null) {
			fromCommandArgument = true;
			sid = commandArgument.getArg("id", 0);
			bean = new AskNewMessage();
			bean.subId = sid;
			bean.type = 2;
			canSupport = true;
			user = null;
		} else {
			fromCommandArgument = false;
			canSupport = getIntent().getBooleanExtra(SUPPORT, true);
			showSupportsView = getIntent().getBooleanExtra(SELF, false);
			bean = (AskNewMessage) getIntent().getSerializableExtra(KEY);
			user = bean.replyUser;
			sid = bean.subId;
		}
	}

	/**
	 * When sid is 0 or less, nothing is rendered: the loading label stays visible and no click
	 * listeners are attached. Type 2 fetches from the server. Other types render straight from
	 * bean, and bottomEditSet is not called, so the reply bar keeps its layout default.
	 */
	private void checkNeedLoadInfo() {
		if (sid > 0l) {
			if (bean.type == 2) {
				loadingInfo();
			} else {
				setInfo2View();
				setClick();
				asncom_loading.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds a custom center title with text and an arrow; the loading label is shown until data
	 * is rendered.
	 */
	private void initTitle() {
		mTitle = (TitleView) this.findViewById(R.id.mTitleBar);
		LayoutInflater mInflater = this.getLayoutInflater();
		View view = mInflater.inflate(
				R.layout.activity_ask_anscom_detial_title_layout, null);
		anscom_title_text = (TextView) view
				.findViewById(R.id.anscom_title_text);
		anscom_title_text.setTextColor(getResources().getColor(
				R.color.srs_text));
		anscom_title_arrow = (TextView) view
				.findViewById(R.id.anscom_title_arrow);
		anscom_title_arrow.setTextColor(getResources().getColor(
				R.color.srs_text));

		asncom_loading = (TextView) this.findViewById(R.id.asncom_loading);
		mTitle.setCenterButtonAsCustomView(view);
		mTitle.setLeftButtonAsFinish(this);
		asncom_loading.setVisibility(View.VISIBLE);
	}

	private void initView() {

		asncom_topbody = (RelativeLayout) this
				.findViewById(R.id.asncom_topbody);
		asncom_title = (TextView) this.findViewById(R.id.asncom_title);
		asncom_line = (View) this.findViewById(R.id.asncom_line);
		asncom_img = (ImageView) this.findViewById(R.id.asncom_img);
		asncom_uname = (TextView) this.findViewById(R.id.asncom_uname);
		asncom_time = (TextView) this.findViewById(R.id.asncom_time);
		asncom_count = (TextView) this.findViewById(R.id.asncom_count);
		asncom_content = (TextView) this.findViewById(R.id.asncom_content);
		ascom_support_body = (RelativeLayout) this
				.findViewById(R.id.ascom_support_body);
		support_text = (TextView) this.findViewById(R.id.support_text);
		support_point = (TextView) this.findViewById(R.id.support_point);
		support_img_body = (LinearLayout) this
				.findViewById(R.id.support_img_body);
		asncom_bottom = (RelativeLayout) this.findViewById(R.id.asncom_bottom);
		asncom_edittext = (EditText) this.findViewById(R.id.asncom_edittext);
	}

	private void setClick() {
		anscom_title_arrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				topBodyControl();
			}
		});

		anscom_title_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				topBodyControl();
			}
		});

		asncom_title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toDetial();
			}
		});
	}

	/**
	 * Toggles the header between VISIBLE and GONE and swaps the arrow glyph; when the header is
	 * INVISIBLE, nothing changes.
	 */
	private void topBodyControl() {
		if (asncom_topbody.getVisibility() == View.GONE) {
			anscom_title_arrow
					.setText(NewAskAnsComDetialActivity.this.getString(R.string.text_arrow_up));
			asncom_topbody.setVisibility(View.VISIBLE);
		} else if (asncom_topbody.getVisibility() == View.VISIBLE) {
			anscom_title_arrow
					.setText(NewAskAnsComDetialActivity.this.getString(R.string.text_arrow_down));
			asncom_topbody.setVisibility(View.GONE);
		}
	}

	/**
	 * Renders bean into the views. For type 1 (vote) the agree button is hidden and the time is
	 * pinned to the right. The button label gets a count line only when agreeCount is not zero and
	 * the supporter strip is not used; for example agreeCount 3 gives "<label>\n3".
	 */
	private void setInfo2View() {
		if (bean != null && bean.title != null) {
			anscom_title_text.setText(bean.title);
			asncom_title.setText(bean.title);
		}

		if (user != null && user.icon != null) {
			ImageManager.displayImage(user.icon, asncom_img,R.drawable.default_avatar,R.drawable.default_avatar);
			asncom_img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					start2User(user.uid);
				}
			});
		}

		if (user != null && user.userName != null) {
			asncom_uname.setText(user.userName);
		}

		if (bean != null) {
			asncom_time.setText(Convert.getDiffTime(bean.time));
		}
		
		if (bean.type == 1) {
			asncom_count.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) asncom_time
					.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			asncom_time.setLayoutParams(params);
		}
		
		String temp = NewAskAnsComDetialActivity.this
				.getString(R.string.newms_support_only);
		if (bean.agreeCount != 0
				&& !checkIsQuestionSupport()) {
			temp = temp + "\n" + bean.agreeCount;
		}
		// The Boolean tag on asncom_count marks whether an agree request is in flight; false means
		// taps are accepted.
		asncom_count.setTag(false);
		asncom_count.setText(temp);
		if (bean != null && bean.content != null) {
			asncom_content.setText(bean.content);
		}
		asncom_count.setBackgroundResource(R.drawable.vote_btn_done);

		asncom_count.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				boolean isSupporting = false;
				if (asncom_count.getTag() != null) {
					isSupporting = (Boolean) asncom_count.getTag();
				}

				// A true tag means a request is still pending, so the tap is ignored. Otherwise
				// hasSupport is checked before canSupport, so an answer already agreed always
				// shows the "again" toast.
				if (isSupporting) { // no thing to do

				} else {
					if (bean.hasSupport) {

						Toast.makeText(
								NewAskAnsComDetialActivity.this
										.getApplicationContext(),
								NewAskAnsComDetialActivity.this
										.getString(R.string.activity_ask_question_cant_agree_again),
								Toast.LENGTH_SHORT).show();

					} else if (canSupport) {
						support2Web();
					} else {
						Toast.makeText(
								NewAskAnsComDetialActivity.this
										.getApplicationContext(),
								NewAskAnsComDetialActivity.this
										.getString(R.string.activity_ask_question_cant_agree_self),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// The hint is formatted with the reply target's user name.
		if (user != null) {
			String hitString = getString(R.string.newmsg_edit_hint);
			asncom_edittext.setHint(String.format(hitString, user.userName));
		}
	}

	/**
	 * The tag is set to true before the request so repeated taps are ignored, and both callbacks
	 * set it back to false. On success the view is updated locally by supportFlush, without
	 * fetching again.
	 */
	private void support2Web() {
		asncom_count.setTag(true);
		AppService.getInstance().followQuestionAnswerAsync(bean.subId,
				new IAsyncCallback<ApiResult>() {

					@Override
					public void onComplete(ApiResult result) {

						asncom_count.setTag(false);

						if (result.resultCode != 0) {

							Toast.makeText(getApplicationContext(),
									result.resultMsg, Toast.LENGTH_SHORT)
									.show();

						} else {
							supportFlush();
						}
					}

					@Override
					public void onError(ErrorInfo error) {
						asncom_count.setTag(false);
					}
				});
	}

	/**
	 * Adds one to the count locally, for example 3 becomes 4, marks the answer as agreed, then
	 * tells the static listener and puts the current user at the front of the supporter strip.
	 */
	private void supportFlush() {
		asncom_count.setBackgroundResource(R.drawable.vote_btn_done);
		String temp = getString(R.string.newms_support_only);
		bean.agreeCount++;
		if (!checkIsQuestionSupport()) {
			temp = temp + "\n" + bean.agreeCount;
		}
		asncom_count.setText(temp);
		bean.hasSupport = true;
		asncom_count.setTag(false);

		flushSupported();
		flushSupport(getLoginUser(), bean.agreeCount);
	}

	/**
	 * Opens the parent item using bean.id, not subId; types other than 1 and 2 do nothing.
	 */
	private void toDetial() {
		if (bean.type == 1) {
			toVote(this, bean.id);
		} else if (bean.type == 2) {
			toQuestion(this, bean.id);
		}
	}

	public static void toVote(Context context, long voteid) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("EXTRA_DATA_VOTEID", voteid);
		IntentUtil.newIntent(context, VoteDetailsActivity.class, map);
	}

	public static void toQuestion(Context context, long id) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("EXTRA_DATA_QUESTIONID", id);
		IntentUtil.newIntent(context, QuestionDetailsActivity.class, map);
	}

	public void start2User(long uid) {
		Intent intent = new Intent();
		intent.setClass(NewAskAnsComDetialActivity.this,
				MyHomePageActivity.class);
		intent.putExtra("EXTRA_DATA_UID", uid);
		NewAskAnsComDetialActivity.this.startActivity(intent);
	}

	/**
	 * Calls whichever listener the most recent start() stored, which may come from a launch other
	 * than this one.
	 */
	private void flushSupported() {
		if (supportScuessBacker != null) {
			supportScuessBacker.supportOn();
		}
	}

	/**
	 * On error, setInfo2View(null) still renders whatever bean holds and hides the loading label.
	 * A non-zero result code only shows a toast: nothing is rendered, the loading label stays, and
	 * no click listeners are set.
	 */
	public void loadingInfo() {
		AppService.getInstance().getQuestionAnswerDetails(sid,
				new IAsyncCallback<ApiDataResult<QuestionAnswer>>() {

					@Override
					public void onError(ErrorInfo error) {
						setInfo2View(null);
					}

					@Override
					public void onComplete(ApiDataResult<QuestionAnswer> result) {
						if (result.resultCode != 0) {
							Toast.makeText(NewAskAnsComDetialActivity.this,
									result.resultMsg, Toast.LENGTH_SHORT)
									.show();
						}

						if (result.resultCode == 0 && result.data != null) {
							setInfo2View(result.data);
						}
					}
				});
	}

	/**
	 * Copies the response into bean and takes the sender as user; questionInfo is read without a
	 * null check. The supporter strip is filled only here, and bottomEditSet runs on this path
	 * only.
	 */
	private void setInfo2View(QuestionAnswer questionAnswer) {
		if (questionAnswer != null) {
			bean.content = questionAnswer.content;
			bean.hasSupport = questionAnswer.isAgree;
			bean.agreeCount = questionAnswer.agreeCount;
			bean.replyUser = questionAnswer.sender;
			bean.subId = questionAnswer.id;
			bean.time = questionAnswer.time;
			bean.id = questionAnswer.questionInfo.id;
			bean.title = questionAnswer.questionInfo.title;
			user = questionAnswer.sender;
			setSupport(questionAnswer.agreeUsers, bean.agreeCount);
		}

		setInfo2View();
		setClick();
		asncom_loading.setVisibility(View.GONE);
		bottomEditSet();
	}

	/**
	 * Forwards the broadcast's answer id to flushById; a missing extra gives 0.
	 */
	class FlushBrocast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			flushById(intent.getLongExtra(ID_KEY, 0));
		}

	}

	@Override
	protected void onDestroy() {
		destoryBroadcast();
		super.onDestroy();
	}

	/**
	 * Registered in onCreate and paired with destoryBroadcast in onDestroy, so the receiver lives
	 * exactly as long as the activity.
	 */
	public void initBroadcast() { // 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(FLUSH_ACTIONG_STRING);
		this.registerReceiver(flushBrocast, intentFilter);
	}

	public void destoryBroadcast() {
		this.unregisterReceiver(flushBrocast);
	}

	/**
	 * Sends the flush action with an answer id. Every open instance whose bean.subId matches adds
	 * one agree, and each matching broadcast adds one more.
	 */
	public static void flushAgree(Activity mActivity, long id) {
		Intent intent = new Intent(FLUSH_ACTIONG_STRING);
		intent.putExtra(NewAskAnsComDetialActivity.ID_KEY, id);
		mActivity.sendBroadcast(intent);
	}

	/**
	 * Repeats the steps of supportFlush for a broadcast: increments the count, marks the answer as
	 * agreed, notifies the listener and prepends the current user. Instances whose subId differs
	 * ignore it.
	 */
	private void flushById(long id) {
		if (asncom_count != null) {
			if (bean != null) {
				if (bean.subId == id) {
					asncom_count.setBackgroundResource(R.drawable.vote_btn_done);
					String temp = NewAskAnsComDetialActivity.this
							.getString(R.string.newms_support_only);
					bean.agreeCount++;
					if (!checkIsQuestionSupport()) {
						temp = temp + "\n" + bean.agreeCount;
					}
					asncom_count.setText(temp);
					bean.hasSupport = true;
					asncom_count.setTag(false);

					flushSupported();
					flushSupport(getLoginUser(), bean.agreeCount);
				}
			}
		}
	}

	/**
	 * Copies the fields the avatar strip needs from the logged-in user into a new User object.
	 */
	private User getLoginUser() {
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
	 * Does anything only in supporter-strip mode. The strip is hidden when the list is null or
	 * empty or the count is 0. The click listener is attached even when the strip is hidden, and
	 * it opens the full list stored in the strip's tag.
	 */
	private void setSupport(List<User> datas, int aureCount) {
		if (checkIsQuestionSupport()) {
			if (datas == null) {
				ascom_support_body.setVisibility(View.GONE);

			} else {
				if (datas.size() == 0 || aureCount == 0) {
					ascom_support_body.setVisibility(View.GONE);
				} else {
					ascom_support_body.setVisibility(View.VISIBLE);

					setSupportImgs(datas);
					setSupportText(aureCount);
				}
			}
			
			ascom_support_body.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (support_img_body.getTag() != null) {
						SupportUsersActivity.start(
								NewAskAnsComDetialActivity.this,
								(List<UserBase>) support_img_body.getTag());
					}
				}
			});
		}
	}
	
	private boolean showSupportsView = false;

	/**
	 * True when the activity was launched with SELF, or when bean is type 2 with subType 4.
	 */
	private boolean checkIsQuestionSupport() {
		return showSupportsView
				|| (bean.type == 2 && bean.subType == 4);
	}

	/**
	 * Builds a new list with the given user first and the previous tag list after it. For example,
	 * 5 old users give a list of 6, of which only the first 5 are drawn. The strip is then forced
	 * visible.
	 */
	private void flushSupport(User aaImg, int aureCount) {
		if (checkIsQuestionSupport()) {
			List<User> newList = new ArrayList<User>();
			newList.add(aaImg);
			if (support_img_body.getTag() != null) {
				List<User> old = (List<User>) support_img_body.getTag();

				newList.addAll(old);
			}

			setSupportImgs(newList);
			setSupportText(aureCount);

			if (ascom_support_body.getVisibility() != View.VISIBLE) {
				ascom_support_body.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Rebuilds the avatar row from scratch each time, drawing at most 5 avatars. The tag keeps the
	 * full list, not the cut one, so SupportUsersActivity and flushSupport both see every user.
	 */
	private void setSupportImgs(List<User> datas) {
		LayoutInflater inflater = getLayoutInflater();
		int lengh = datas.size();
		if (lengh > MAX_SHOW_SUPPOR_IMG_NUMBER) {
			lengh = MAX_SHOW_SUPPOR_IMG_NUMBER;
		}

		support_img_body.removeAllViews();
		for (int i = 0; i < lengh; i++) {
			View view = inflater.inflate(R.layout.support_img_layout, null);
			RoundImageView imageView = (RoundImageView) view
					.findViewById(R.id.support_img);
			ImageManager.displayImage(datas.get(i).icon, imageView, R.drawable.default_avatar, R.drawable.default_avatar);

			support_img_body.addView(view);
		}

		support_img_body.setTag(datas);
	}

	/**
	 * Shows the count followed by a label, and shows support_point only when the count is over the
	 * cap; for example 6 shows it and 5 hides it.
	 */
	private void setSupportText(int size) {
		support_text.setText(size
				+ NewAskAnsComDetialActivity.this
						.getString(R.string.news_support_number));
		if (size > MAX_SHOW_SUPPOR_IMG_NUMBER) {
			support_point.setVisibility(View.VISIBLE);
		} else {
			support_point.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// On a touch down, hides the keyboard when the helper judges that the touch falls
			// outside the focused view. The event is always passed on to super.
			View v = getCurrentFocus();
			if (SoftInputMethodUtil.isHideInput(v, ev)) {
				SoftInputMethodUtil.HideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * The reply bar is shown only for type 2 with subType 2 or 3, when the reply target is known
	 * and is not the current user. If the target is missing or is the current user, the bar's
	 * visibility is left unchanged rather than hidden.
	 */
	private void bottomEditSet(){
		if (bean.type == 2 && (bean.subType == 3 || bean.subType == 2)){
			if (user != null) {
				if (user.uid != 
						AppService.getInstance().getCurrentUser().uid){
					asncom_bottom.setVisibility(View.VISIBLE);
				}
			}
		} else {
			asncom_bottom.setVisibility(View.GONE);
		}
		
		asncom_edittext.setOnKeyListener(new OnKeyListener() {  
            public boolean onKey(View v, int keyCode, KeyEvent event) {  
                // Enter on key-down hides the keyboard, shows a "sending" toast, clears the box
                // and sends the text as a reply to the answer's author under question bean.id.
                // Returning false lets the key event carry on to default handling.
                if((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {  
                	View view = getWindow().peekDecorView();
        	        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        	        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            		Toast.makeText(getApplicationContext(), getString(R.string.activity_my_details_comment_sending), Toast.LENGTH_SHORT).show();
            		String comment = asncom_edittext.getText().toString();
            		asncom_edittext.setText("");
            		answerQuestion(bean.id,comment, user.uid);
                }  
                return false;  
                }  
        });  
	}
	
	/**
	 * On success, a novice-task dialog appears only when the response carries a task award. Any
	 * other result shows its resultMsg, and a network error shows a fixed toast.
	 */
	private void answerQuestion(long qid,String content,long replyUid){
		AppService.getInstance().answerQuestionAsync(qid, 0, content, replyUid, new AsyncCallbackWrapper<ApiDataResult<NoviceTaskBase>>(){
			@Override
			public void onComplete(ApiDataResult<NoviceTaskBase> result){
                if (result != null && result.resultCode == 0) {
                	if (result.data != null && result.data.userTaskAward != null){
                		NoviceTaskDialog noviceTaskDialog = new NoviceTaskDialog(NewAskAnsComDetialActivity.this, result.data.userTaskAward);
                        noviceTaskDialog.show();
                	}
                	
                } else {
                    Toast.makeText(NewAskAnsComDetialActivity.this, result.resultMsg,
                            Toast.LENGTH_SHORT).show();
                }
			}
			@Override
			public void onError(ErrorInfo error) {
				Toast.makeText(NewAskAnsComDetialActivity.this, getString(R.string.activity_ask_comments_reply_network_error),
                        Toast.LENGTH_SHORT).show();
			}
		});
	}
}
