/*
 * Provides the screen where the user writes an answer to one question; it is opened for a result
 * through start, which passes the question id and title as extras. onCreate reads the extras, puts
 * the title in the center of the title bar with the send button disabled, and watches the editor
 * so that send is enabled only while the trimmed text is non-empty. The editor is sized once,
 * after the first layout pass. Sending posts the answer asynchronously, and success finishes with
 * RESULT_OK, sometimes after a reward dialog, which callers detect with checkNeedFlushResult.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.shouxiner.R;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.NoviceTaskBase;
import com.ixrorex.shouxiner.util.SoftInputMethodUtil;
import com.ixrorex.shouxiner.view.NoviceTaskDialog;
import com.ixrorex.shouxiner.view.TitleView;

public class NewAskAnswerEditActivity extends ActivityBase {
	private final static String Q_ID = "q";
	private final static String TITLE = "t";
	private final static int REQUEST_CODE = 1;

	private long questionId;
	private String titleString;
	/**
	 * Guards the global-layout listener so the editor height is set only on the first layout pass;
	 * the listener itself stays registered and is called on every later layout.
	 */
	private boolean fixEdit = true;
	// 头部标题栏
	private TitleView mTitle;
	// 标题
	private TextView anscom_title_text;
	private TextView anscom_title_arrow;
	// subview
	private RelativeLayout ansedit_body;
	private RelativeLayout ansedit_topbody;
	private TextView ansedit_title;
	private EditText ansedit_edit;

	/**
	 * Starting for a result with REQUEST_CODE lets the caller's onActivityResult pass its codes to
	 * checkNeedFlushResult.
	 */
	public static void start(Activity mActivity, long questionId, String title) {
		Intent intent = new Intent(mActivity, NewAskAnswerEditActivity.class);
		intent.putExtra(Q_ID, questionId);
		intent.putExtra(TITLE, title);
		mActivity.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_answer_edit_layout);
		getInfo();
		initTitle();
		initView();
		setClick();
		// Measured heights are still zero inside onCreate, so the height fix has to wait for the
		// first global layout callback.
		ansedit_body.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// 只执行一次
				if (fixEdit) {
					fixEditHeight();
					fixEdit = false;
				}

			}
		});
	}

	private void getInfo() {
		// A missing id extra gives 0 and a missing title gives null, which is then shown as the
		// title text.
		questionId = getIntent().getLongExtra(Q_ID, 0);
		titleString = getIntent().getStringExtra(TITLE);
	}

	private void initTitle() {
		mTitle = (TitleView) findViewById(R.id.mTitleBar);
		// 中间
		View title = getLayoutInflater().inflate(R.layout.activity_ask_anscom_detial_title_layout, null);
		anscom_title_text = (TextView) title.findViewById(R.id.anscom_title_text);
		anscom_title_text.setText(titleString);
		anscom_title_text.setTextColor(this.getResources().getColor(R.color.srs_text));
		anscom_title_arrow = (TextView) title.findViewById(R.id.anscom_title_arrow);
		anscom_title_arrow.setTextColor(this.getResources().getColor(R.color.srs_text));
		mTitle.setCenterButtonAsCustomView(title);
		// 左
		mTitle.setLeftButtonAsFinish(this);
		// 右
		mTitle.setRightButtonTextSize(25);
		mTitle.setRightButtonText(getString(R.string.send_back_right));
		mTitle.setLeftButtonText(getString(R.string.send_back_left));
		mTitle.changeRightButtonTextColor(this.getResources().getColor(R.color.white3));
		mTitle.setFixRightButtonPadingTop();
		// 右键不能点击状态
		mTitle.setRightButtonOnClickListener(null);

	}

	private void initView() {
		ansedit_body = (RelativeLayout) findViewById(R.id.ansedit_body);
		ansedit_topbody = (RelativeLayout) findViewById(R.id.ansedit_topbody);
		ansedit_title = (TextView) findViewById(R.id.ansedit_title);
		ansedit_title.setText(titleString);
		ansedit_edit = (EditText) findViewById(R.id.ansedit_edit);
		// All three callbacks run checkHasContent; beforeTextChanged still sees the old text, so
		// the button state is settled by the two callbacks that follow it.
		ansedit_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkHasContent();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				checkHasContent();
			}

			@Override
			public void afterTextChanged(Editable s) {
				checkHasContent();
			}
		});
	}

	private void setClick() {
		anscom_title_arrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				topBodyControl();
			}
		});
		anscom_title_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				topBodyControl();
			}
		});
		// 屏蔽触摸
		ansedit_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 屏蔽触摸
			}
		});
	}

	/**
	 * Toggles the question panel and its arrow; a panel that is INVISIBLE matches neither branch
	 * and is left as it is.
	 */
	private void topBodyControl() {
		// 隐藏
		if (ansedit_topbody.getVisibility() == View.GONE) {
			anscom_title_arrow.setText(getString(R.string.text_arrow_up));
			ansedit_topbody.setVisibility(View.VISIBLE);
			// 展示
		} else if (ansedit_topbody.getVisibility() == View.VISIBLE) {
			anscom_title_arrow.setText(getString(R.string.text_arrow_down));
			ansedit_topbody.setVisibility(View.GONE);
		}

	}

	// 填充body
	private void fixEditHeight() {
		int bodyHeight = ansedit_body.getMeasuredHeight();
		int titleHeight = mTitle.getMeasuredHeight();
		// Fills the body minus the title bar, e.g. a body of 1200 px and a title bar of 150 px
		// give an editor height of 1050 px.
		ansedit_edit.setHeight(bodyHeight - titleHeight);
	}

	// 改变右键状态
	private void changeTitleRight(boolean canClick) {
		if (canClick) {
			mTitle.changeRightButtonTextColor(this.getResources().getColor(R.color.srs_text));
			// Runs on every text change while there is content, and each new listener replaces the
			// previous one.
			mTitle.setRightButtonOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					send2Web();
				}
			});
		} else {
			mTitle.changeRightButtonTextColor(this.getResources().getColor(R.color.white3));
			mTitle.setRightButtonOnClickListener(null);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down, hides the soft keyboard when SoftInputMethodUtil.isHideInput reports
		// it for the focused view and the event; the event is still dispatched normally
		// afterwards.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (SoftInputMethodUtil.isHideInput(view, ev)) {
				SoftInputMethodUtil.HideSoftInput(view.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void checkHasContent() {
		String content = ansedit_edit.getText().toString().trim();
		// Trimming keeps whitespace-only input such as "  " from enabling send, although send2Web
		// posts the untrimmed text.
		changeTitleRight(content.length() == 0 ? false : true);
	}

	private void send2Web() {
		String content = ansedit_edit.getText().toString();
		// A reply value of 0 is always passed from this screen.
		this.answerQuestion(questionId, content, 0);
	}

	private void answerQuestion(long questionId, String content, long reply) {
		// The second argument is always 0 here.
		AppService.getInstance().answerQuestionAsync(questionId, 0, content, reply,
				new AsyncCallbackWrapper<ApiDataResult<NoviceTaskBase>>() {
					@Override
					public void onComplete(final ApiDataResult<NoviceTaskBase> result) {
						// A resultCode of 0 counts as success; a null result does nothing, and the
						// screen stays open.
						if (result != null && result.resultCode == 0) {
							// When a task award is present, both dialog buttons finish with
							// RESULT_OK, so the result reaches the caller only after the dialog is
							// closed.
							if (result.data != null && result.data.userTaskAward != null) {
								final NoviceTaskDialog noviceTaskDialog = new NoviceTaskDialog(
										NewAskAnswerEditActivity.this, result.data.userTaskAward);
								noviceTaskDialog.setClickListenter(new NoviceTaskDialog.OnButtonClickListenter() {

									@Override
									public void confirm() {
										NewAskAnswerEditActivity.this.setResult(Activity.RESULT_OK);
										NewAskAnswerEditActivity.this.finish();
									}

									@Override
									public void cancel() {
										NewAskAnswerEditActivity.this.setResult(Activity.RESULT_OK);
										NewAskAnswerEditActivity.this.finish();
									}
								});
								noviceTaskDialog.show();
								return;
							} else {
								NewAskAnswerEditActivity.this.setResult(Activity.RESULT_OK);
								NewAskAnswerEditActivity.this.finish();
							}
						} else if (result != null) {
							// A non-zero code shows the server's message and keeps the text, so
							// the user can send again.
							Toast.makeText(NewAskAnswerEditActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(IAsyncCallback.ErrorInfo error) {
						// A network failure only shows a toast; the activity stays open with its
						// text.
						Toast.makeText(NewAskAnswerEditActivity.this,
								getString(R.string.activity_ask_comments_reply_network_error), Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Returns true only for this screen's request code combined with RESULT_OK.
	 */
	public static boolean checkNeedFlushResult(int requestCode, int resultCode) {
		if (requestCode == NewAskAnswerEditActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			return true;
		}
		return false;
	}
}
