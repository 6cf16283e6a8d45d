package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * User header of the profile screens: the head picture, the name with a vip badge and level, the
 * signature and the count of praises. When the item is clickable a tap on it goes to
 * OnItemClickListener.
 */
public class UserInfoView extends LinearLayout implements View.OnClickListener {

    private RoundImageView mIv_Head;
    private TextView mTv_UserName;
    private TextView mTv_Vip;
    private TextView mTv_Level;
    private TextView mTv_Signature;
    private TextView mTv_Favorite;
    private GradientDrawable mVipBackground;

    private OnItemClickListener mOnItemClickListener;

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
        setPadding(dp(16), dp(12), dp(16), dp(12));

        mIv_Head = new RoundImageView(context);
        mIv_Head.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mIv_Head, new LayoutParams(dp(60), dp(60)));

        LinearLayout info = new LinearLayout(context);
        info.setOrientation(VERTICAL);
        LayoutParams infoParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        infoParams.leftMargin = dp(12);
        addView(info, infoParams);

        LinearLayout nameLine = new LinearLayout(context);
        nameLine.setOrientation(HORIZONTAL);
        nameLine.setGravity(Gravity.CENTER_VERTICAL);
        info.addView(nameLine);

        mTv_UserName = newText(context, 16, Color.parseColor("#333333"));
        nameLine.addView(mTv_UserName);

        mTv_Vip = newText(context, 10, Color.WHITE);
        mTv_Vip.setPadding(dp(4), 0, dp(4), 0);
        mVipBackground = new GradientDrawable();
        mVipBackground.setCornerRadius(dp(3));
        mVipBackground.setColor(Color.parseColor("#fe7e2d"));
        mTv_Vip.setBackgroundDrawable(mVipBackground);
        mTv_Vip.setVisibility(View.GONE);
        LayoutParams vipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        vipParams.leftMargin = dp(6);
        nameLine.addView(mTv_Vip, vipParams);

        mTv_Level = newText(context, 12, Color.parseColor("#fe7e2d"));
        mTv_Level.setVisibility(View.GONE);
        LayoutParams levelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        levelParams.leftMargin = dp(6);
        nameLine.addView(mTv_Level, levelParams);

        mTv_Signature = newText(context, 13, Color.parseColor("#999999"));
        mTv_Signature.setVisibility(View.GONE);
        LayoutParams signParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        signParams.topMargin = dp(4);
        info.addView(mTv_Signature, signParams);

        mTv_Favorite = newText(context, 14, Color.parseColor("#fe7e2d"));
        mTv_Favorite.setVisibility(View.GONE);
        addView(mTv_Favorite);
    }

    private TextView newText(Context context, int sp, int color) {
        TextView textView = new TextView(context);
        textView.setTextSize(sp);
        textView.setTextColor(color);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        setOnClickListener(this);
    }

    public void setItemClickable(boolean clickable) {
        setClickable(clickable);
        setOnClickListener(clickable ? this : null);
    }

    public ImageView getHeadImageView() {
        return mIv_Head;
    }

    /**
     * @param size in dp
     */
    public void setHeadImageSize(int size) {
        LayoutParams params = (LayoutParams) mIv_Head.getLayoutParams();
        params.width = dp(size);
        params.height = dp(size);
        mIv_Head.setLayoutParams(params);
    }

    /**
     * @param height in dp
     */
    public void setHeight(int height) {
        setMinimumHeight(dp(height));
        setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
        if (getLayoutParams() != null) {
            getLayoutParams().height = dp(height);
            requestLayout();
        }
    }

    public void setBackgroundImage(int resId) {
        setBackgroundResource(resId);
    }

    public void setUserName(String name) {
        mTv_UserName.setText(name);
    }

    public void setUserNameText(String text) {
        mTv_UserName.setText(text);
    }

    public void setUserNameTextFontSize(int unit, int size) {
        mTv_UserName.setTextSize(unit, size);
    }

    public void setUserSignature(String signature) {
        mTv_Signature.setText(signature);
        mTv_Signature.setVisibility(TextUtils.isEmpty(signature) ? View.GONE : View.VISIBLE);
    }

    public void setLevel(String level) {
        mTv_Level.setText(level);
        mTv_Level.setVisibility(TextUtils.isEmpty(level) ? View.GONE : View.VISIBLE);
    }

    /**
     * @param favorite the count of praises
     */
    public void setFavorite(String favorite) {
        mTv_Favorite.setText(favorite);
        mTv_Favorite.setVisibility(TextUtils.isEmpty(favorite) ? View.GONE : View.VISIBLE);
    }

    /**
     * @param vipText the text of the vip badge
     */
    public void setVipResource(String vipText) {
        mTv_Vip.setText(vipText);
    }

    public void setVipColor(int color) {
        mVipBackground.setColor(color);
        mTv_Vip.invalidate();
    }

    public void showVipIcon() {
        mTv_Vip.setVisibility(View.VISIBLE);
    }

    public void hideVipIcon() {
        mTv_Vip.setVisibility(View.GONE);
    }

    public interface OnItemClickListener {
        void onItemClick();
    }
}
