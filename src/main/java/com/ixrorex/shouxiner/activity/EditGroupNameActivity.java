/*
 * Renames a chat group whose id and current name arrive as intent extras. When a name is given, it
 * is preselected and the keyboard opens after a delay. Pressing the title's right button checks
 * the length, sends the new name through AppService, and on success returns the resulting
 * ChatGroup to the caller as an OK result under EXTRA_GROUP.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.imnew.model.ChatGroup;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改群名
 */
public class EditGroupNameActivity extends ActivityBase implements View.OnClickListener {
	/**
	 * Intent keys: the first two are read in onCreate, and EXTRA_GROUP keys the result intent.
	 */
	public static final String EXTRA_NAME = "GroupName";
	public static final String EXTRA_GID = "GroupId";
	public static final String EXTRA_GROUP = "Group";

	private TitleView mTitleBar; // toolbar
	private EditText mMEdt_Name; // 修改群组名

	private String mStr_GroupName; // 群组名
	private long mLong_GroupId = 0; // 群组ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_name);

		bindView();
		setTitle();

		mStr_GroupName = getIntent().getStringExtra(EXTRA_NAME);
		// Defaults to -1 when the caller passes no id.
		mLong_GroupId = getIntent().getLongExtra(EXTRA_GID, -1);

		// Without a starting name the editor stays empty and the keyboard is not opened
		// automatically.
		if (!TextUtils.isEmpty(mStr_GroupName)) {
			mMEdt_Name.setText(mStr_GroupName);

			// 全选文本
			Selection.selectAll(mMEdt_Name.getText());

			// Requests the keyboard after 500 ms, and the one-shot task cancels its timer so the
			// thread ends.
			final Timer timer = new Timer(); // 自动弹出键盘
			timer.schedule(new TimerTask() {
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) mMEdt_Name.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(mMEdt_Name, 0);
					timer.cancel();
				}
			}, 500);
		}
	}

	@Override
	public void onClick(View v) {
		// No view id is checked here. The title's right button is the only view that registers
		// this listener.
		String name = mMEdt_Name.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, R.string.edit_group_name_empty, Toast.LENGTH_SHORT).show();
			return;
		}

		// Names must be 1 to 16 characters. For example, 17 characters shows the error toast and
		// sends nothing.
		if (name.length() < 1 || name.length() > 16) { // 长度不符合
			Toast.makeText(this, R.string.edit_group_name_error, Toast.LENGTH_SHORT).show();
			return;
		}

		//修改群组名称
		showLoading(this);
		AppService.getInstance().setGroupChatAsync(mLong_GroupId, name, "", new IAsyncCallback<ApiDataResult<ChatGroup>>() {
			@Override
			public void onError(ErrorInfo info) {
				stopLoading();
				Toast.makeText(EditGroupNameActivity.this, getString(R.string.bind_moblie_toast4), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(ApiDataResult<ChatGroup> result) {
				stopLoading();

				Intent intent = new Intent();
				// Only success sets RESULT_OK with the returned group and closes. A failure shows
				// resultMsg, sets no result and keeps the screen open.
				if (result.resultCode == 0) {
					intent.putExtra(EXTRA_GROUP, result.data);
					EditGroupNameActivity.this.setResult(RESULT_OK, intent);
					EditGroupNameActivity.this.finish();
				} else {
					Toast.makeText(EditGroupNameActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void bindView() {
		mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mMEdt_Name = (EditText) findViewById(R.id.mEdt_Name);
	}

	/**
	 * 标题
	 */
	private void setTitle() {
		mTitleBar.setTitle(R.string.edit_group_name);
        mTitleBar.setLeftButtonAsFinish(this);
        mTitleBar.setRightButtonText(getString(R.string.send_back_right));
        mTitleBar.setRightButtonTextSize(25);
        mTitleBar.setFixRightButtonPadingTop();
        mTitleBar.setRightButtonOnClickListener(this);
	}


}
