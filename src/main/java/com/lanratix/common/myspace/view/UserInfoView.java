package com.lanratix.common.myspace.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 个人信息头部：头像、名字、签名和右箭头，整块、头像、箭头各有点击回调
 */
public class UserInfoView extends LinearLayout {

	public interface OnItemClickListener {
		void onItemClick();
	}

	public interface OnHeadImageClickListener {
		void onHeadImageClick();
	}

	public interface OnRightArrowClickListener {
		void onRightArrowClick();
	}

	private ImageView mIv_Head;
	private TextView mTv_UserName;
	private TextView mTv_Signature;
	private TextView mTv_RightArrow;

	public UserInfoView(Context context) {
		super(context);
		initView(context);
	}

	public UserInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private void initView(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(dp(12), dp(12), dp(12), dp(12));

		mIv_Head = new ImageView(context);
		mIv_Head.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LayoutParams headParams = new LayoutParams(dp(55), dp(55));
		headParams.rightMargin = dp(12);
		addView(mIv_Head, headParams);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		mTv_UserName = new TextView(context);
		mTv_UserName.setTextColor(Color.parseColor("#333333"));
		mTv_UserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		texts.addView(mTv_UserName);
		mTv_Signature = new TextView(context);
		mTv_Signature.setTextColor(Color.parseColor("#999999"));
		mTv_Signature.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		texts.addView(mTv_Signature);
		addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		mTv_RightArrow = new TextView(context);
		mTv_RightArrow.setText(">");
		mTv_RightArrow.setTextColor(Color.parseColor("#cccccc"));
		addView(mTv_RightArrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public ImageView getHeadImageView() {
		return mIv_Head;
	}

	public void setUserName(String name) {
		mTv_UserName.setText(name);
	}

	public void setUserSignature(String signature) {
		mTv_Signature.setText(signature);
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		setOnClickListener(listener == null ? null : new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClick();
			}
		});
	}

	public void setOnHeadImageClickListener(final OnHeadImageClickListener listener) {
		mIv_Head.setOnClickListener(listener == null ? null : new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onHeadImageClick();
			}
		});
	}

	public void setOnRightArrowClickListener(final OnRightArrowClickListener listener) {
		mTv_RightArrow.setOnClickListener(listener == null ? null : new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRightArrowClick();
			}
		});
	}
}
