package com.lanratix.common.myspace.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 设置页、我的页里的一行：左图标、左文字，右边两段文字、一个小图和箭头；整行可点
 */
public class LinearLayoutListItemView extends LinearLayout implements View.OnClickListener {

	public interface OnLinearLayoutListItemClickListener {
		void onLinearLayoutListItemClick(Object object);
	}

	private ImageView mIv_LeftIcon;
	private TextView mTv_LeftText;
	private TextView mTv_RightText;
	private TextView mTv_RightText2;
	private ImageView mIv_RightIcon2;
	private TextView mTv_RightArrow;

	private Object mObject;
	private boolean mShowTopLine;
	private final Paint mLinePaint = new Paint();
	private OnLinearLayoutListItemClickListener mListener;

	public LinearLayoutListItemView(Context context) {
		super(context);
		initView(context);
	}

	public LinearLayoutListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private void initView(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight(dp(48));
		setPadding(dp(12), 0, dp(12), 0);

		mIv_LeftIcon = new ImageView(context);
		mIv_LeftIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LayoutParams iconParams = new LayoutParams(dp(36), dp(36));
		iconParams.rightMargin = dp(10);
		addView(mIv_LeftIcon, iconParams);

		mTv_LeftText = new TextView(context);
		mTv_LeftText.setTextColor(Color.parseColor("#333333"));
		mTv_LeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		addView(mTv_LeftText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		mTv_RightText = new TextView(context);
		mTv_RightText.setTextColor(Color.parseColor("#999999"));
		mTv_RightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		addView(mTv_RightText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mTv_RightText2 = new TextView(context);
		mTv_RightText2.setTextColor(Color.parseColor("#999999"));
		mTv_RightText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mTv_RightText2.setVisibility(View.GONE);
		LayoutParams text2Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		text2Params.leftMargin = dp(6);
		addView(mTv_RightText2, text2Params);

		mIv_RightIcon2 = new ImageView(context);
		mIv_RightIcon2.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mIv_RightIcon2.setVisibility(View.GONE);
		LayoutParams icon2Params = new LayoutParams(dp(36), dp(36));
		icon2Params.leftMargin = dp(6);
		addView(mIv_RightIcon2, icon2Params);

		mTv_RightArrow = new TextView(context);
		mTv_RightArrow.setText(">");
		mTv_RightArrow.setTextColor(Color.parseColor("#cccccc"));
		LayoutParams arrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		arrowParams.leftMargin = dp(6);
		addView(mTv_RightArrow, arrowParams);

		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.onLinearLayoutListItemClick(mObject);
		}
	}

	public void setOnLinearLayoutListItemClickListener(OnLinearLayoutListItemClickListener listener) {
		mListener = listener;
	}

	public void setObject(Object object) {
		mObject = object;
	}

	public ImageView getLeftIconImageView() {
		return mIv_LeftIcon;
	}

	public void setLeftText(String text) {
		mTv_LeftText.setText(text);
	}

	public void setRightText(String text) {
		mTv_RightText.setText(text);
	}

	public String getRightText() {
		return mTv_RightText.getText().toString();
	}

	public void setRightText2(String text) {
		mTv_RightText2.setText(text);
		mTv_RightText2.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void setRightTextFontColor(int color) {
		mTv_RightText.setTextColor(color);
	}

	/**
	 * 是否在这一行的顶部画一条分隔线
	 */
	public void showListItemTopLine(boolean show) {
		mShowTopLine = show;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShowTopLine) {
			mLinePaint.setColor(Color.parseColor("#e5e5e5"));
			canvas.drawRect(0, 0, getWidth(), 1, mLinePaint);
		}
	}

	public ImageView getRightIcon2ImageView() {
		return mIv_RightIcon2;
	}
}
