/*
 * Shows a tag's name and description and turns a pointer image to an angle computed from the tag's
 * percentage. The right title button opens TagStatisticsActivity with the tag id, name and end
 * time. A Timer fires every 10 ms and posts a message to a main-thread Handler. On each message
 * the pointer turns one degree further until the target angle is reached, and then the timer is
 * cancelled.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorex.common.DeviceHelper;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * “标签详情”界面
 */

public class TagDetailActivity extends ActivityBase {
	public static final String EXTRA_DATA_TAGID = "EXTRA_DATA_TAGID"; // 标签ID
	public static final String EXTRA_DATA_TAGNAME = "EXTRA_DATA_TAGNAME"; // 标签名
	public static final String EXTRA_DATA_TAGDESC = "EXTRA_DATA_TAGDESC"; // 标签描述
	public static final String EXTRA_DATA_TAGPERC = "EXTRA_DATA_TAGPERC"; // 标签百分比
	public static final String EXTRA_DATA_ENDTS = "EXTRA_DATA_ENDTS"; // 活动结束时间

	private TitleView mTitleView; // 标题栏
	private TextView mTagNameView; // 标签名
	private TextView mTagDescView; // 标签描述
	private ImageView mPointView; // 指针图像
	private long mTagId;
	private String mTagName;
	private String mTagDesc;
	private int mTagPercentage;
	private String mEndTs;

	/**
	 * Current pointer angle in degrees, starting at 0 and rising by 1 per handled tick.
	 */
	private float degree = 0.0f;
	/**
	 * Upper bound on the target angle.
	 */
	private final float FULL_DEGREE = 300f;
	/**
	 * Degrees per percentage point.
	 */
	private final float STEP_DEGREE = 3f;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_detail);
		mTagId = getIntent().getLongExtra(EXTRA_DATA_TAGID, -1);
		mTagName = getIntent().getStringExtra(EXTRA_DATA_TAGNAME);
		mTagDesc = getIntent().getStringExtra(EXTRA_DATA_TAGDESC);
		mTagPercentage = getIntent().getIntExtra(EXTRA_DATA_TAGPERC, -1);
		mEndTs = getIntent().getStringExtra(EXTRA_DATA_ENDTS);
		// finish only marks the activity to close; the rest of onCreate still runs.
		if (mTagId == -1 || mTagPercentage == -1 || TextUtils.isEmpty(mTagName)
				|| TextUtils.isEmpty(mTagDesc) || TextUtils.isEmpty(mEndTs)) {
			finish();
		}
		bindView();
		setTitle();
		timer = new Timer();
		// No delay and a 10 ms period; the task runs on the timer's thread, so it only posts to
		// the handler.
		timer.schedule(new PointTask(), 0, 10);
	}

	/**
	 * 绑定视图
	 */
	private void bindView() {
		mTitleView = (TitleView) findViewById(R.id.mTitleBar);
		mPointView = (ImageView) findViewById(R.id.point_image);
		mTagNameView = (TextView) findViewById(R.id.tag_title);
		mTagDescView = (TextView) findViewById(R.id.tag_desc);
		mTagNameView.setText(mTagName);
		mTagDescView.setText(mTagDesc);
	}

	/**
	 * 设置标题栏
	 */
	private void setTitle() {
		mTitleView.setTitle(R.string.groupup_tag_title);
		mTitleView.setLeftButtonAsFinish(this);
		// The text gets a trailing space after the resource string.
		mTitleView.setRightButtonText(getString(R.string.groupup_tag_right_title) + " ");
		mTitleView.setRightButtonTextSize(19);
		mTitleView.setFixRightButtonPadingTop(5);
		mTitleView.setRightButtonTextColor(getResources().getColor(
				R.color.srs_text));
		mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap that isFastDoubleClick reports as a repeat opens nothing.
				if (DeviceHelper.isFastDoubleClick()) {
					return;
				}
				Intent intent = new Intent(TagDetailActivity.this,
						TagStatisticsActivity.class);
				intent.putExtra(EXTRA_DATA_TAGID, mTagId);
				intent.putExtra(EXTRA_DATA_TAGNAME, mTagName);
				intent.putExtra(EXTRA_DATA_ENDTS, mEndTs);
				startActivity(intent);
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Example: 40% gives 120 degrees, reached after 120 ticks (about 1.2 s at 10 ms each);
			// 100% gives exactly 300, and anything above is capped at 300.
			float desDegree = ((float) mTagPercentage) * STEP_DEGREE;
			if (desDegree > FULL_DEGREE) {
				desDegree = FULL_DEGREE;
			}
			// Cancelling stops new ticks, and this tick and any already queued leave degree as is.
			if (degree >= desDegree) {
				timer.cancel();
				return;
			}
			degree = degree + 1;
			// The from and to angles are equal, so each tick sets a fixed rotation about the image
			// centre, and fillAfter keeps it shown after the 100 ms duration; each new animation
			// replaces the last one.
			RotateAnimation delayRotate = new RotateAnimation(degree, degree,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			delayRotate.setDuration(100);
			delayRotate.setFillAfter(true);
			delayRotate
					.setInterpolator(new AccelerateDecelerateInterpolator());
			mPointView.startAnimation(delayRotate);
			super.handleMessage(msg);
		}
	};

	/**
	 * The views are touched only in the handler, which is created on the main thread during
	 * construction, so this task just sends an empty message.
	 */
	private class PointTask extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}

	}

}
