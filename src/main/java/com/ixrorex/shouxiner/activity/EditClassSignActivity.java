/*
 * Shows or edits the signature of the group the current user last selected, with the
 * EXTRA_CAN_EDIT intent flag choosing the mode. The group id comes from UserConfig and the text
 * from the Group cached in RuntimeConfig. In edit mode the editor gets a counter against a
 * 40-character limit and the keyboard pops up. In read-only mode the editor is disabled, or a
 * placeholder replaces the content when the sign is empty. Sending through the title's right
 * button validates the text, calls AppService, and on success updates the cached Group, the user
 * database and broadcast listeners before closing.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * 编辑圈子个性签名
 */
public class EditClassSignActivity extends ActivityBase implements View.OnClickListener
{

	/**
	 * Stays -1 without a current user, and onCreate then leaves the editor unfilled and skips the
	 * mode set-up.
	 */
	private long mLong_Ext_GID = -1;
	/**
	 * Read from the intent before setTitle, which adds the send button only when this is true.
	 */
	private boolean mBoolean_Ext_EDIT = true;
	public static final String EXTRA_CAN_EDIT = "EXTRA_CAN_EDIT"; // 是否可编辑

	private TitleView mTitleView;
	private EditText  mEdt_Sign;
	private TextView  mTv_Limit;

	private ImageView mIv_NoContent;
	private LinearLayout mLayoutContent;

	public static final int SIGN_LIMIT_LENGTH   = 40;  // 签名的长度

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_class_sign);
		mBoolean_Ext_EDIT = getIntent().getBooleanExtra(EXTRA_CAN_EDIT, true);
		bindView();
		setTitle();
		setListener();

		if (UserConfig.getCurrentUserInstance() != null) {
			mLong_Ext_GID = UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
		}

		String sign = "";
		if (RuntimeConfig.getInstance() != null && RuntimeConfig.getInstance().getLastSelectedGroup() != null) {
			sign = RuntimeConfig.getInstance().getLastSelectedGroup().sign;
		}

		if (mLong_Ext_GID != -1) {
			// Set even when empty, unlike the vow screen, which skips empty text.
			mEdt_Sign.setText(sign);

			if (mBoolean_Ext_EDIT) {

				// The cursor goes to the end so new input appends to the existing sign.
				mEdt_Sign.setSelection(mEdt_Sign.getText().length());

				// Opens the keyboard after 500 ms. Cancelling the timer inside its only task lets
				// its thread end.
				final Timer timer = new Timer(); // 自动弹出键盘
				timer.schedule(new TimerTask() {
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) mEdt_Sign.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(mEdt_Sign, 0);
						timer.cancel();
					}
				}, 500);
			}
			else {
				// Read-only mode keeps the editor on screen but disabled, and hides only the
				// counter.
				mEdt_Sign.setEnabled(false);
				mTv_Limit.setVisibility(View.GONE);
			}
		}

		// An empty sign hides the content layout and shows the placeholder, only in read-only mode.
		if (TextUtils.isEmpty(sign) && !mBoolean_Ext_EDIT) { // 如果内容为空，展示图片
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
			final String sign = mEdt_Sign.getText().toString();
			// Both empty text and text over 40 characters are rejected before any request. For
			// example, 41 characters shows the max toast and returns.
			if (TextUtils.isEmpty(sign)) {
				Toast.makeText(this, getString(R.string.activity_edit_class_info_empty), Toast.LENGTH_SHORT).show();
				return;
			}else if (sign.length()>SIGN_LIMIT_LENGTH) {
				Toast.makeText(this, getString(R.string.activity_edit_class_info_max), Toast.LENGTH_SHORT).show();
				return;
			}
			// The loading indicator is stopped at the start of each callback.
			showLoading(EditClassSignActivity.this);
			AppService.getInstance().setClassSign(mLong_Ext_GID, sign, new IAsyncCallback<ApiDataResult<String>>() {
				@Override
				public void onComplete(ApiDataResult<String> result) {
					stopLoading();
					// Zero means success. Otherwise the server's resultMsg is shown and the screen
					// stays open for another try.
					if (result.resultCode == 0) {

						if (RuntimeConfig.getInstance() != null && RuntimeConfig.getInstance().getLastSelectedGroup() != null) {
							// The in-memory cached Group is changed directly, then saved
							// asynchronously with no callback, then sent in a local broadcast
							// under "modifyGroup".
							Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
							group.sign = sign;
							if (UserDbService.getCurrentUserInstance() != null) {
								UserDbService.getCurrentUserInstance().updateGroupSignAsync(group.gid, sign, null);
							}
							Intent intent = new Intent("com.ixrorex.shouxiner.fragment.CircleFragment.modify.data");
							intent.putExtra("modifyGroup", group);
							BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
						}

						// Closes on success whether or not a cached group was there to update.
						EditClassSignActivity.this.finish();
					} else {
						Toast.makeText(EditClassSignActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onError(ErrorInfo info) {
					stopLoading();
					Toast.makeText(EditClassSignActivity.this, getString(R.string.bind_moblie_toast4), Toast.LENGTH_SHORT).show();

				}
			});
		}
	}

	private void bindView()
	{
		mIv_NoContent = (ImageView) findViewById(R.id.mIv_NoContent);
		mLayoutContent = (LinearLayout) findViewById(R.id.layou_content);

		mTitleView = (TitleView) findViewById(R.id.mTitleBar);
		mEdt_Sign = (EditText) findViewById(R.id.mEdt_Sign);
		mTv_Limit = (TextView) findViewById(R.id.mTv_Limit);
	}

	/**
	 * 标题
	 */
	private void setTitle()
	{
		mTitleView.setTitle(R.string.activity_class_sign_title);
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
		mEdt_Sign.addTextChangedListener(new TextWatcher() {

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
				// 40 minus the current length, for example 40 when empty and -2 at 42 characters.
				int editNumber = SIGN_LIMIT_LENGTH - s.length(); // 剩余可输入字数

				// Only empty text gives the full limit, so the counter is hidden then.
				if (editNumber == SIGN_LIMIT_LENGTH) {
					mTv_Limit.setVisibility(View.GONE);
				}
				else {
					mTv_Limit.setVisibility(View.VISIBLE);
					if (editNumber >= 0) {
						mTv_Limit.setText(editNumber + "/" + SIGN_LIMIT_LENGTH + "");
					}
					else {
						// For -2 the text becomes "-2/40" and tempLength is 2, so the first two
						// characters are colored red. The SPANNABLE buffer type makes the cast to
						// Spannable valid.
						int tempLength = String.valueOf(editNumber).length();
						mTv_Limit.setText(editNumber + "/" + SIGN_LIMIT_LENGTH + "", TextView.BufferType.SPANNABLE);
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

}
