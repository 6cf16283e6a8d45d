/*
 * Composes and posts a general post, optionally tied to a course or an activity passed in through
 * the starting Intent. setIntentData reads the extras into fields that later shape the post:
 * shouldImg can trigger a confirmation, mCourseID switches the topic type and id, and mActivityID
 * is forwarded to sendTopic. The group choice, camera shots and picked images arrive through
 * onActivityResult into the group row and the adapter's list, which commit filters before sending.
 * Both outcome callbacks build an Intent aimed at WebViewActivity and call
 * CourseDetialActivity.createOrEditScuess.
 */
package com.ixrorex.shouxiner.activity.sendTopic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.CourseDetialActivity;
import com.ixrorex.shouxiner.activity.SelectGroupActivity;
import com.ixrorex.shouxiner.activity.WebViewActivity;
import com.ixrorex.shouxiner.adapter.SendTopicImageGridAdapter;
import com.ixrorex.shouxiner.model.ImageItem;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.PhotoUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.NoScrollingGridView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发布东西
 * 
 */
public class SendSomethingActivity extends SendTopicBaseActivity implements SendTopicBaseActivity.SendTopicResultListenter {

	public final static String RESULT_DATA = "RESULT_DATA";

	/**
	 * Intent extra keys read by setIntentData. All values are read as strings, and the two ids are
	 * parsed to long.
	 */
	public final static String EXTRA_CONTENT = "content";
	public final static String EXTRA_ACTIVITYID = "activityid";
	public final static String EXTRA_COURSEID = "courseid";
	/**
	 * Key under which scuess and error put the topic id into the Intent passed to
	 * createOrEditScuess.
	 */
	public final static String EXTRA_TOPIC_ID = "tid";
	public final static String EXTRA_TITLE = "title";

	/**
	 * 是否需要图片 参数检測
	 */
	public final static String SHOULDIMG = "shouldImg";
	/**
	 * Same key string as EXTRA_TITLE; setIntentData reads the title through this constant and
	 * shows it in place of the default title.
	 */
	public final static String TITLE = "title";

	private TitleView mMTitleBar;

	/**
	 * 群分组
	 */
	private LinearLayoutListItemView mMView_GroupName;

	/**
	 * 内容编辑器
	 */
	private LinearLayout mMEdt_Container;
	private TextView mWebtext;
	private EditText mMEdt_Content;

	/**
	 * 行为分享
	 */
	private LinearLayout mMLL_Behavior;
	public ArrayList<ImageItem> mDataList = new ArrayList<ImageItem>();
	private SendTopicImageGridAdapter imageGridAdapter;
	private NoScrollingGridView mMGridView;
	/**
	 * Raw extra. Only the exact string "1" asks for a picture; null or any other value skips the
	 * check.
	 */
	private String shouldImg;
	private String title; // 通知的标题
	/**
	 * Both stay 0 unless the matching extra is present. An mCourseID of 0 keeps the post untied to
	 * a course.
	 */
	private long mActivityID = 0;
	private long mCourseID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_something);
		bindViews();
		// setTitle runs before setIntentData so that an incoming TITLE extra overrides the default
		// title.
		setTitle(mMTitleBar, R.string.send_something_activity_title);
		setListenter();
		setIntentData();
		initGroup(mMView_GroupName);
		imageGridAdapter = new SendTopicImageGridAdapter(this, mDataList, true, false);
		mMGridView.setAdapter(imageGridAdapter);
	}

	private void bindViews() {
		mMTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mMView_GroupName = (LinearLayoutListItemView) findViewById(R.id.mView_GroupName);
		mMEdt_Container = (LinearLayout) findViewById(R.id.mEdt_Container);
		mWebtext = (TextView) findViewById(R.id.webtext);
		mMEdt_Content = (EditText) findViewById(R.id.mEdt_Content);
		mMLL_Behavior = (LinearLayout) findViewById(R.id.mLL_Behavior);
		mMGridView = (NoScrollingGridView) findViewById(R.id.mGridView);

	}

	private void setListenter() {
		mMView_GroupName.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

			@Override
			public void onLinearLayoutListItemClick(Object object) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("EXTRA_GROUP_NAME", mMView_GroupName.getRightText());
				IntentUtil.newIntent(SendSomethingActivity.this, SelectGroupActivity.class, hashMap, EXTRA_CODE_GROUP, true);
			}
		});

		mMTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 是否需要传图判断
				if (!TextUtils.isEmpty(shouldImg) && shouldImg.equals("1") && mDataList.size() <= 1) {
					new AlertDialog.Builder(SendSomethingActivity.this).setMessage(R.string.send_something_alert_picture)
							.setPositiveButton(R.string.send_something_alert_go, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									commit();
								}
							}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).create().show();
				} else {
					commit();
				}

			}
		});

	}

	/** 检测 */
	private void commit() {
		// Same order as the checks: empty text is rejected first, then an mGroupId of -1 is
		// reported as no permission.
		if (TextUtils.isEmpty(mMEdt_Content.getText().toString())) {
			Toast.makeText(SendSomethingActivity.this, getString(R.string.send_something_activity_content_toast), Toast.LENGTH_SHORT).show();
		} else if (mGroupId == -1) {
			Toast.makeText(SendSomethingActivity.this, getResourceString(R.string.send_behavior_activity_no_permission_share), Toast.LENGTH_SHORT).show();
		} else {
			List<ImageItem> list = new ArrayList<ImageItem>();
			// Drops the "add" entries so only real images are sent.
			for (ImageItem imageItem : imageGridAdapter.getmDataList()) {
				if (!imageItem.PhotoPath.equals("add")) {
					list.add(imageItem);
				}
			}
			// Defaults to type 4 with id 0, and a nonzero course id switches both. For example, an
			// mCourseID of 42 sends type 51 with id 42.
			long topic_id = 0;
			int top_type = 4;
			if (mCourseID != 0) {
				topic_id = mCourseID;
				top_type = 51;
			}
			setSucceedListenter(SendSomethingActivity.this);
			showLoading(SendSomethingActivity.this);
			// mActivityID goes in as the tenth argument, and is 0 when no activity extra was
			// given.
			sendTopic(mGroupId, top_type, topic_id, getString(R.string.send_something_activity_title), mMEdt_Content.getText().toString(), list, "", false, false,
					mActivityID, 0);
		}
	}

	private void setIntentData() {
		Intent intent = getIntent();
		String content = intent.getStringExtra(SendSomethingActivity.EXTRA_CONTENT);
		String courseID = intent.getStringExtra(SendSomethingActivity.EXTRA_COURSEID);
		String activityID = intent.getStringExtra(SendSomethingActivity.EXTRA_ACTIVITYID);
		shouldImg = intent.getStringExtra(SHOULDIMG);
		title = intent.getStringExtra(TITLE);
		// Incoming content is shown read-only in mWebtext; it is not placed in the editor, and
		// commit sends only the editor text.
		if (!TextUtils.isEmpty(content)) {
			mWebtext.setVisibility(View.VISIBLE);
			mWebtext.setText(content);
		}
		if (!TextUtils.isEmpty(activityID)) {
			// Long.parseLong throws NumberFormatException on a non-numeric string, and only
			// emptiness is checked before it.
			mActivityID = Long.parseLong(activityID);
		}
		if (!TextUtils.isEmpty(courseID)) {
			mCourseID = Long.parseLong(courseID);
		}
		if (!TextUtils.isEmpty(title)) {
			mMTitleBar.setTitle(title);
		}
	}

	// --------------------------------------------------------------------------------------------------

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case EXTRA_CODE_GROUP:
				getResultGroupData(mMView_GroupName, resultCode, data);
				break;

			case PhotoUtil.REQUEST_CODE_CAMERA:
				// Appends the camera photo only when the adapter holds a capture uri and the
				// resolved file has non-zero length; the uri is cleared only after a successful
				// append.
				if (imageGridAdapter.uri != null) {
					String path = "";
					path = PhotoUtil.getImageUrlFromActivityResult(SendSomethingActivity.this, imageGridAdapter.uri);
					try {
						if (!TextUtils.isEmpty(path)) {
							new ExifInterface(path);
						}
					} catch (IOException e) {
					}
					if (!TextUtils.isEmpty(path)) {
						File file = new File(path);
						long len = file.length();
						if (len > 0) {
							ImageItem imageItem = new ImageItem();
							imageItem.ImageId = "newid";
							imageItem.PhotoPath = path;
							imageGridAdapter.getmDataList().add(imageItem);
							imageGridAdapter.notifyDataSetChanged();
							imageGridAdapter.uri = null;
						}
					}

				}
				break;
			case EXTRA_CODE_IMAGE:
				// Picked images are merged into the adapter by the inherited getSelectImageList.
				getSelectImageList(data, resultCode, imageGridAdapter);
				break;
			default:
				break;
		}

	}

	@Override
	public void scuess(long tid) {
		// Dismisses loading and hands an Intent for WebViewActivity, carrying the new topic id
		// under EXTRA_TOPIC_ID, along with the value 1, to createOrEditScuess. This method does
		// not call finish itself.
		stopLoading();
		Intent intent = new Intent(SendSomethingActivity.this, WebViewActivity.class);
		intent.putExtra(EXTRA_TOPIC_ID, tid);
		CourseDetialActivity.createOrEditScuess(SendSomethingActivity.this, intent, 1);

	}

	@Override
	public void error() {
		// Dismisses loading, sets result code 1 with a topic id of -1 in the Intent, then calls
		// the one-argument createOrEditScuess.
		stopLoading();
		Intent intent = new Intent(SendSomethingActivity.this, WebViewActivity.class);
		intent.putExtra(EXTRA_TOPIC_ID, -1);
		setResult(1, intent);
		CourseDetialActivity.createOrEditScuess(SendSomethingActivity.this);
	}

}
