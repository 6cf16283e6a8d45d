/*
 * Shows or edits the vow text of the group the current user last selected, depending on the
 * EXTRA_CAN_EDIT intent flag. onCreate reads the group id from UserConfig and the vow from the
 * group cached in RuntimeConfig. It then either fills an editor that has a live character counter
 * and pops up the keyboard, or shows scrolling read-only text, or a placeholder image when there
 * is nothing to show. The title's right button is wired only in edit mode and sends the text
 * through AppService. On success the shared cached Group is changed in place, saved to the user
 * database and announced by local broadcast, and then the screen closes.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.Timer;
import java.util.TimerTask;

public class EditClassPromiseActivity extends ActivityBase implements View.OnClickListener
{
	/**
	 * -1 means no group id. It stays -1 when there is no current user, and onCreate then skips
	 * filling the views and setting up either mode.
	 */
	private long mLong_Ext_GID = -1;
	/**
	 * Defaults to editable and is overwritten from the intent before setTitle runs, because
	 * setTitle reads it to decide whether to add the send button.
	 */
	private boolean mBoolean_Ext_EDIT = true;
	public static final String EXTRA_CAN_EDIT = "EXTRA_CAN_EDIT"; // 是否可编辑

	private TitleView mTitleView;
	private EditText  mEdt_Promis;
	private TextView  mTv_Limit;

	private ImageView mIv_NoContent;
	private TextView  mTv_Promise;

	public static final int PROMISE_LIMIT_LENGTH = 500; // 计划的长度

	private RelativeLayout mLayoutBody;
	/**
	 * Body height as inflated from the layout, kept so computEditHeight can put it back once the
	 * keyboard is gone.
	 */
	private int            mLayoutBodyHeight     = 0;

	private LinearLayout mLayoutContent;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_class_promise);
		mBoolean_Ext_EDIT = getIntent().getBooleanExtra(EXTRA_CAN_EDIT, true);
		bindView();
		setTitle();
		setListener();

		if (UserConfig.getCurrentUserInstance() != null) {
			mLong_Ext_GID = UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
		}

		String vow = "";
		if (RuntimeConfig.getInstance() != null && RuntimeConfig.getInstance().getLastSelectedGroup() != null) {
			vow = RuntimeConfig.getInstance().getLastSelectedGroup().vow;
		}

		if (mLong_Ext_GID != -1) {

			// An empty vow leaves both views with whatever text the layout gives them.
			if (!TextUtils.isEmpty(vow)) {
				mEdt_Promis.setText(vow);
				mTv_Promise.setText(vow);
			}

			if (mBoolean_Ext_EDIT) {

				// Moves the cursor to the end so typing appends to the existing vow.
				mEdt_Promis.setSelection(mEdt_Promis.getText().length());

				// The keyboard request waits 500 ms. The task cancels its own timer after its
				// single run, which ends the timer thread.
				final Timer timer = new Timer(); // 自动弹出键盘
				timer.schedule(new TimerTask() {
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) mEdt_Promis
								.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(mEdt_Promis, 0);
						timer.cancel();
					}
				}, 500);
			}
			else {
				// Read-only mode swaps the editor for the plain text view and hides the counter.
				mTv_Promise.setVisibility(View.VISIBLE);

				// Lets a long vow scroll inside the text view instead of being cut off.
				mTv_Promise.setMovementMethod(ScrollingMovementMethod.getInstance()); // 设置滚动

				mEdt_Promis.setVisibility(View.GONE);
				mTv_Limit.setVisibility(View.GONE);
			}
		}

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayoutBody
				.getLayoutParams();
		mLayoutBodyHeight = params.height;

		// An empty vow, or no selected group, hides the whole content layout and shows the
		// placeholder image, only in read-only mode.
		if (TextUtils.isEmpty(vow) && !mBoolean_Ext_EDIT) { // 如果内容为空，展示图片
			ImageManager.displayImage("drawable://2131231006",
					mIv_NoContent, R.drawable.culture_no_content, R.drawable.culture_no_content);
			mIv_NoContent.setVisibility(View.VISIBLE);
			mLayoutContent.setVisibility(View.GONE);

		}

	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.titleview_right_parent) {
			final String promise = mEdt_Promis.getText().toString();

			// Only the upper bound is checked, so an empty vow is sent as is. For example, 501
			// characters is rejected with a toast and no request is made.
			if (promise.length() > PROMISE_LIMIT_LENGTH) {
				Toast.makeText(this, getString(R.string.activity_edit_class_info_content_max),
						Toast.LENGTH_SHORT).show();
				return;
			}

			showLoading(EditClassPromiseActivity.this);
			// Loading is shown before the call, and both callbacks stop it first.
			AppService.getInstance().setClassVow(mLong_Ext_GID, promise,
					new IAsyncCallback<ApiDataResult<String>>() {

						@Override
						public void onComplete(ApiDataResult<String> result)
						{
							stopLoading();

							// resultCode 0 is success. Any other code leaves the screen open and
							// shows the server's resultMsg.
							if (result.resultCode == 0) {

								if (RuntimeConfig.getInstance() != null
										&& RuntimeConfig.getInstance().getLastSelectedGroup() != null) {
									// This Group is the object RuntimeConfig holds, so setting vow
									// here changes the cached copy that later readers see. The
									// database write runs asynchronously with no callback, and the
									// broadcast hands the changed group to receivers of that
									// action.
									Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
									group.vow = promise;
									if (UserDbService.getCurrentUserInstance() != null) {
										UserDbService.getCurrentUserInstance()
												.updateGroupPromiseAsync(group.gid, promise, null);
									}
									Intent intent = new Intent("com.ixrorex.shouxiner.fragment.CircleFragment.modify.data");
									intent.putExtra("modifyGroup", group);
									BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
								}

								// Runs on success even when no cached group exists, in which case
								// nothing local was updated.
								EditClassPromiseActivity.this.finish();
							}
							else {
								Toast.makeText(EditClassPromiseActivity.this, result.resultMsg,
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onError(ErrorInfo info)
						{
							stopLoading();
							Toast.makeText(EditClassPromiseActivity.this,
									getString(R.string.bind_moblie_toast4), Toast.LENGTH_SHORT)
									.show();
						}
					});
		}
	}

	private void bindView()
	{
		mIv_NoContent = (ImageView) findViewById(R.id.mIv_NoContent);
		mLayoutContent = (LinearLayout) findViewById(R.id.layou_content);

		mLayoutBody = (RelativeLayout) findViewById(R.id.layout_body);
		mTitleView = (TitleView) findViewById(R.id.mTitleBar);
		mEdt_Promis = (EditText) findViewById(R.id.mEdt_Promise);
		mTv_Limit = (TextView) findViewById(R.id.mTv_Limit);
		mTv_Promise = (TextView) findViewById(R.id.mTv_Promise);
	}

	/**
	 * 标题
	 */
	private void setTitle()
	{
		mTitleView.setTitle(R.string.activity_class_promise_title);
		mTitleView.setLeftButtonAsFinish(this);
		if (mBoolean_Ext_EDIT) {
			mTitleView.setRightButtonText(getString(R.string.send_back_right));
			mTitleView.setRightButtonTextSize(25);
			mTitleView.setFixRightButtonPadingTop();
			mTitleView.setRightButtonOnClickListener(this);
		}
	}

	/**
	 * 监听器
	 */
	private void setListener()
	{
		mEdt_Promis.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Remaining characters. It is 500 for empty text and goes negative past the limit.
				int editNumber = PROMISE_LIMIT_LENGTH - s.length(); // 剩余可输入字数

				// The count equals the limit only when the text is empty, so the counter hides
				// then.
				if (editNumber == PROMISE_LIMIT_LENGTH) {
					mTv_Limit.setVisibility(View.GONE);
				}
				else {
					mTv_Limit.setVisibility(View.VISIBLE);
					if (editNumber >= 0) {
						mTv_Limit.setText(editNumber + "/" + PROMISE_LIMIT_LENGTH + "");
					}
					else {
						// Example: 503 characters gives -3, so the text is "-3/500" and tempLength
						// is 2, and the span over 0..2 turns "-3" red. Setting the text with
						// BufferType.SPANNABLE is what allows getText to be cast to Spannable.
						int tempLength = String.valueOf(editNumber).length();
						mTv_Limit.setText(editNumber + "/" + PROMISE_LIMIT_LENGTH + "",
								TextView.BufferType.SPANNABLE);
						Spannable spanReString = (Spannable) mTv_Limit.getText();
						spanReString.setSpan(
								new ForegroundColorSpan(getResources().getColor(R.color.red)),
								0,
								tempLength,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}

			}
		});
	}

	/**
	 * 重新计算edit高度
	 */
	private void computEditHeight()
	{

		// Measures the keyboard as the root view's height minus the visible frame's height. The
		// visible frame's top is used as the status bar height.
		Rect r = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		int statusBarHeight = r.top;
		// 应用区域
		Rect outRect = new Rect();

		mEdt_Promis.getRootView().getWindowVisibleDisplayFrame(outRect);
		// 键盘高度
		int rootInvisibleHeight = mEdt_Promis.getRootView().getHeight()
				- (outRect.bottom - outRect.top);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayoutBody.getLayoutParams();

		// A nonzero difference is taken to mean the keyboard is up. Example: root 1920, frame
		// 60..1100 (1040 visible) gives 880 hidden, and 880 - 60 = 820 is not 0. The body then
		// becomes 1040 minus the title height minus 40. With no keyboard the difference is 0 and
		// the stored height comes back.
		if (rootInvisibleHeight - statusBarHeight != 0) {
			params.height = outRect.bottom - outRect.top - mTitleView.getHeight() - 40;
		}
		else {
			params.height = mLayoutBodyHeight;
		}

		mLayoutBody.setLayoutParams(params);

	}

}
