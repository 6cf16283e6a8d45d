/*
 * Lets the user invite a teacher into the currently selected class by entering a name and a mobile
 * number and optionally choosing a subject. The subject row opens SelectCourseActivity for a
 * result. onActivityResult stores the returned course name and id and shows the name on the row.
 * The title bar's right button leads through onClick to execAsyncTask, which checks the inputs in
 * the same order as the parent invite and then sends the invite with the chosen course id. On
 * success the screen returns RESULT_OK and closes; on failure it shows a toast and keeps the form.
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
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.TextUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.LinearLayoutListItemViewEditText;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.HashMap;

public class InviteTecherActivity extends ActivityBase implements
		View.OnClickListener {

	private TitleView mTitleBar;
	private LinearLayoutListItemViewEditText mLIVE_TecherName;// 老师名字
	private LinearLayoutListItemViewEditText mLIVE_Mobile;// 手机号码
	private LinearLayoutListItemView mLIV_Subject;// 选择科目
	private long mLong_Extra_GID;// 班级id
	/**
	 * Stays -1 until a course is picked and returned with RESULT_OK. This id, not the course name,
	 * is what the invite sends.
	 */
	private int mCourseID = -1;// 课程id
	/**
	 * Subject label shown on the row at start. It is also passed to the course picker as the
	 * currently checked item.
	 */
	private String mCourseData = "其他";// 课程名称
	public static final String EXTRA_DATA_GID = "EXTRA_DATA_GID";
	public static final int EXTRA_CODE = 100;
	/**
	 * Request code for the course picker; onActivityResult matches on it.
	 */
	public static final int EXTRA_CODE_COURSE = 1001;// 选择科目

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_techer);

		mLong_Extra_GID = UserConfig.getCurrentUserInstance()
				.getLastSelectedGroupId();
		if (mLong_Extra_GID == -1) {// 没有班级id， 这个页面就不能用了
			finish();
		}
		bindViews();
		setTitle();
		setListenter();
	}

	private void bindViews() {
		mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mLIVE_TecherName = (LinearLayoutListItemViewEditText) findViewById(R.id.mLIVE_TeacherName);
		mLIVE_Mobile = (LinearLayoutListItemViewEditText) findViewById(R.id.mLIVE_Mobile);
		mLIV_Subject = (LinearLayoutListItemView) findViewById(R.id.mLIV_Subject);
	}

	private void setTitle() {
		mTitleBar.setTitle(R.string.invite_techer_activity_title);
		mTitleBar.setLeftButtonAsFinish(InviteTecherActivity.this);
		mTitleBar.setRightButtonText(getResourceString(R.string.invite_techer_activity_right_button_text));
		mTitleBar.setRightButtonTextSize(16);
		mTitleBar.setRightButtonOnClickListener(this);
		// Shows the current subject label, which is the default until a course is picked, on the
		// subject row.
		if (mLIV_Subject != null) {
			mLIV_Subject.setRightText(mCourseData);
		}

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

	private void setListenter() {
		mLIV_Subject
				.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

					@Override
					public void onLinearLayoutListItemClick(Object item) {
						// Passes the currently shown course name under EXTRA_COURSE_CHECKED and 0
						// under EXTRA_CODE_IS_INVITE. The picker's answer comes back through
						// onActivityResult with request code EXTRA_CODE_COURSE.
						HashMap<String, Object> data = new HashMap<String, Object>();
						data.put("EXTRA_COURSE_CHECKED",
								mCourseData);
						data.put("EXTRA_CODE_IS_INVITE", 0);
						IntentUtil.newIntent(InviteTecherActivity.this,
								SelectCourseActivity.class, data,
								EXTRA_CODE_COURSE, true);
					}
				});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case EXTRA_CODE_COURSE:// 返回课程结果
			// A return with no data or without RESULT_OK keeps the previous course. A missing key
			// makes Bundle.getString return null and getInt return 0, so the picker must set both
			// RESULT keys.
			if (data != null) {
				if (resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					mCourseData = bundle.getString("RESULT_COURSE_CHECKED");
					mCourseID = bundle.getInt("RESULT_COURSE_ID_CHECKED");
					mLIV_Subject.setRightText(mCourseData);
				}
			}

			break;

		// Other request codes are passed to the base class unchanged.
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Uses the same check chain as the parent invite: Chinese name, length 2 to 8, non-empty name,
	 * non-empty mobile, valid mobile. The first failing check shows its toast and nothing is sent.
	 * For example, a 1-character name fails the length check.
	 */
	private void execAsyncTask() {

		// 先取出来
		final String strName = mLIVE_TecherName.getEditContentText();// 名字
		String strMobile = mLIVE_Mobile.getEditContentText();

		if (!TextUtil.isChinese(strName)) {// 判断是不是中文
			Toast.makeText(
					InviteTecherActivity.this,
					getResources().getString(
							R.string.edit_name_activity_toast_chinese_name),
					Toast.LENGTH_SHORT).show();
		} else {
			if (strName.length() < 2 || strName.length() > 8) {// 判断长度
				Toast.makeText(
						InviteTecherActivity.this,
						getResources()
								.getString(
										R.string.invite_teacher_activity_toast_teacher_name_name_length),
						Toast.LENGTH_SHORT).show();
			} else {

				{
					if (TextUtils.isEmpty(strName)) {
						Toast.makeText(
								InviteTecherActivity.this,
								getString(R.string.invite_parent_activity_toast_name_is_empty),
								Toast.LENGTH_SHORT).show();

					} else {

						if (TextUtils.isEmpty(strMobile)) {
							Toast.makeText(
									InviteTecherActivity.this,
									R.string.invite_parent_activity_toast_mobile_is_empty,
									Toast.LENGTH_SHORT).show();
						} else {
							if (TextUtil.isMobile(strMobile)) {// 手机号码格式正确可以提交服务器了
								showLoading(InviteTecherActivity.this);

								// The constant 1 is the value that differs from the parent
								// screen's 2. mCourseID fills the slot where the parent screen
								// passes -1, so -1 is also sent when no course was picked.
								AppService.getInstance().cmInviteJoinClassAsync(
										mLong_Extra_GID, 1, strName, strMobile,
										mCourseID,
										new IAsyncCallback<ApiResult>() {
											@Override
											public void onComplete(
													ApiResult context) {
												stopLoading();

												int iAction = context.resultCode;
												// 0 means success; any other code shows resultMsg in
												// the fail message. Both the success and the fail
												// texts reuse the parent screen's strings.
												if (iAction == 0) {// 正确返回

													Intent intent = new Intent();
													// The caller receives RESULT_OK with an empty intent
													// before the screen closes.
													setResult(RESULT_OK, intent);
													Toast.makeText(
															InviteTecherActivity.this,
															R.string.invite_parent_activity_toast_invite_successfully,
															Toast.LENGTH_SHORT)
															.show();

													finish();
												} else {
													Toast.makeText(
															InviteTecherActivity.this,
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
												// An error hides the loading indicator and shows
												// the failure toast; the form is kept.
												stopLoading();
												Toast.makeText(
														InviteTecherActivity.this,
														getResources()
																.getString(
																		R.string.invite_parent_activity_toast_invite_fail,
																		""),
														Toast.LENGTH_SHORT)
														.show();

											}
										});
							} else {
								Toast.makeText(
										InviteTecherActivity.this,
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
