/*
 * Lets the user invite a parent into the currently selected class by entering a child's name and a
 * mobile number. onCreate reads the class id from the current user's config and sets up the title
 * bar. The title bar's right button reaches execAsyncTask through onClick. execAsyncTask checks
 * the two fields in order, and only when every check passes does it show a loading indicator and
 * send the invite asynchronously. The callback hides the indicator and then either returns
 * RESULT_OK and closes the screen or shows a failure message.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.util.TextUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemViewEditText;
import com.ixrorex.shouxiner.view.TitleView;

/**
 * 邀请家长
 */
public class InviteParentActivity extends ActivityBase implements
		View.OnClickListener {

	private TitleView mTitleBar;
	private LinearLayoutListItemViewEditText mLIVE_StudentName;// 孩子名字
	private LinearLayoutListItemViewEditText mLIVE_Mobile;// 手机号码
	/**
	 * Class id read from the current user's last selected group; -1 means none is selected.
	 */
	private long mLong_Extra_GID;// 班级id
	public static final String EXTRA_DATA_GID = "EXTRA_DATA_GID";
	public static final int EXTRA_CODE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_parent);

		mLong_Extra_GID = UserConfig.getCurrentUserInstance()
				.getLastSelectedGroupId();
		if (mLong_Extra_GID == -1) {// 没有班级id， 这个页面就不能用了
			finish();
		}

		bindViews();
		setTitle();
		setListener();
	}

	private void bindViews() {
		mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mLIVE_StudentName = (LinearLayoutListItemViewEditText) findViewById(R.id.mLIVE_StudentName);
		mLIVE_Mobile = (LinearLayoutListItemViewEditText) findViewById(R.id.mLIVE_Mobile);
	}

	private void setTitle() {
		mTitleBar.setTitle(R.string.invite_parent_activity_title);
		mTitleBar.setLeftButtonAsFinish(InviteParentActivity.this);
		mTitleBar.setRightButtonText(getResourceString(R.string.invite_parent_activity_right_button_text));
		mTitleBar.setRightButtonTextSize(16);
		// The right button is the submit action; onClick recognises its click by the id
		// titleview_right_parent.
		mTitleBar.setRightButtonOnClickListener(this);
	}

	private void setListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleview_right_parent:
			execAsyncTask();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The checks run in a fixed order and stop at the first failure, each with its own toast: the
	 * name must be Chinese, the name must be 2 to 8 characters inclusive, the name must not be
	 * empty, the mobile must not be empty, and the mobile must pass TextUtil.isMobile. For
	 * example, a 9-character name fails the length check and nothing is sent.
	 */
	private void execAsyncTask() {

		// 先取出来
		final String strName = mLIVE_StudentName.getEditContentText();// 名字
		String strMobile = mLIVE_Mobile.getEditContentText();

		if (!TextUtil.isChinese(strName)) {// 判断是不是中文
			Toast.makeText(
					InviteParentActivity.this,
					getResources().getString(
							R.string.edit_name_activity_toast_chinese_name),
					Toast.LENGTH_SHORT).show();
		} else {
			if (strName.length() < 2 || strName.length() > 8) {// 判断长度
				Toast.makeText(
						InviteParentActivity.this,
						getResources()
								.getString(
										R.string.invite_student_activity_toast_student_name_name_length),
						Toast.LENGTH_SHORT).show();
			} else {

				{
					if (TextUtils.isEmpty(strName)) {
						Toast.makeText(
								InviteParentActivity.this,
								getString(R.string.invite_parent_activity_toast_name_is_empty),
								Toast.LENGTH_SHORT).show();

					} else {

						if (TextUtils.isEmpty(strMobile)) {
							Toast.makeText(
									InviteParentActivity.this,
									R.string.invite_parent_activity_toast_mobile_is_empty,
									Toast.LENGTH_SHORT).show();
						} else {
							if (TextUtil.isMobile(strMobile)) {// 手机号码格式正确可以提交服务器了
								showLoading(this);
								// This screen always passes -1 as this argument, in the slot where
								// the teacher screen passes its course id. The constant 2 before
								// the name is the value that differs from the teacher screen's 1.
								int iRelation = -1;
								AppService.getInstance().cmInviteJoinClassAsync(
										mLong_Extra_GID, 2, strName, strMobile,
										iRelation,
										new IAsyncCallback<ApiResult>() {
											@Override
											public void onComplete(
													ApiResult context) {
												stopLoading();

												// A resultCode of 0 is success. Any other code puts
												// the server's resultMsg into the fail message and
												// keeps the form open.
												int iAction = context.resultCode;
												if (iAction == 0) {// 正确返回

													Intent intent = new Intent();
													// The caller receives RESULT_OK with an empty
													// intent, so no invite data is returned to it.
													setResult(RESULT_OK, intent);
													Toast.makeText(
															InviteParentActivity.this,
															R.string.invite_parent_activity_toast_invite_successfully,
															Toast.LENGTH_SHORT)
															.show();

													finish();
												} else {
													Toast.makeText(
															InviteParentActivity.this,
															getResources()
																	.getString(
																			R.string.invite_parent_activity_toast_invite_fail,
																			context.resultMsg),
															Toast.LENGTH_SHORT)
															.show();
												}

											}

											@Override
											public void onError(
													ErrorInfo errorInfo) {
												// An error shows the fail message. The screen stays
												// open with the input kept.
												stopLoading();
												Toast.makeText(
														InviteParentActivity.this,
														getResources()
																.getString(
																		R.string.invite_parent_activity_toast_invite_fail,
																		""),
														Toast.LENGTH_SHORT)
														.show();

											}
										});
							} else {
								// Reached when the mobile is non-empty but TextUtil.isMobile
								// rejects it.
								Toast.makeText(
										InviteParentActivity.this,
										R.string.invite_parent_activity_toast_mobile_is_error,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}

			}

		}

	}
}
