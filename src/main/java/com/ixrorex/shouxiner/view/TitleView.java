package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;

/**
 * Title bar of the screens: a left button (usually "back"), a centred title or custom view, and a
 * right button. The buttons are icon-font texts; their clicks go to the listeners the screen sets.
 */
public class TitleView extends RelativeLayout {

    private IcomoonTextView mLeftButton;
    private IcomoonTextView mRightButton;
    private ImageView mRightImage;
    private TextView mTitleText;
    private FrameLayout mCenterContainer;
    private View mBottomLine;

    private View.OnClickListener mLeftListener;
    private View.OnClickListener mRightListener;
    private ListView mListView;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
        mLeftButton.setText(a.getString(R.styleable.TitleView_tv_leftText));
        a.recycle();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A bar wrapping its content is one bar high: its buttons fill its height, not the screen's.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(dp(48), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init(Context context) {
        setMinimumHeight(dp(48));
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }

        mTitleText = new TextView(context);
        mTitleText.setSingleLine(true);
        mTitleText.setTextSize(18);
        mTitleText.setTextColor(Color.BLACK);
        mTitleText.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        titleParams.leftMargin = dp(64);
        titleParams.rightMargin = dp(64);
        addView(mTitleText, titleParams);

        mCenterContainer = new FrameLayout(context);
        mCenterContainer.setVisibility(View.GONE);
        LayoutParams centerParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        centerParams.addRule(CENTER_IN_PARENT);
        addView(mCenterContainer, centerParams);

        mLeftButton = new IcomoonTextView(context);
        mLeftButton.setGravity(Gravity.CENTER);
        mLeftButton.setTextSize(16);
        mLeftButton.setTextColor(Color.BLACK);
        mLeftButton.setPadding(dp(12), 0, dp(12), 0);
        mLeftButton.setVisibility(View.INVISIBLE);
        LayoutParams leftParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(mLeftButton, leftParams);

        mRightButton = new IcomoonTextView(context);
        mRightButton.setGravity(Gravity.CENTER);
        mRightButton.setTextSize(16);
        mRightButton.setTextColor(Color.BLACK);
        mRightButton.setPadding(dp(12), 0, dp(12), 0);
        mRightButton.setVisibility(View.INVISIBLE);
        LayoutParams rightParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(mRightButton, rightParams);

        mRightImage = new ImageView(context);
        mRightImage.setVisibility(View.GONE);
        LayoutParams imageParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.addRule(ALIGN_PARENT_RIGHT);
        imageParams.addRule(CENTER_VERTICAL);
        imageParams.rightMargin = dp(12);
        addView(mRightImage, imageParams);

        mBottomLine = new View(context);
        mBottomLine.setBackgroundColor(Color.parseColor("#dddddd"));
        LayoutParams lineParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lineParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(mBottomLine, lineParams);

        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLeftListener != null) {
                    mLeftListener.onClick(v);
                }
            }
        });
        View.OnClickListener right = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Screens tell the right button by the id titleview_right_parent, text or image alike.
                if (mRightListener != null) {
                    mRightListener.onClick(mRightButton);
                }
            }
        };
        mRightButton.setId(R.id.titleview_right_parent);
        mRightButton.setOnClickListener(right);
        mRightImage.setOnClickListener(right);

        // A tap on the title brings the attached list back to its top.
        mTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListView != null) {
                    mListView.setSelection(0);
                }
            }
        });
    }

    // region 左按钮
    /**
     * Shows the back icon; a tap finishes the activity.
     */
    public void setLeftButtonAsFinish(final Activity activity) {
        mLeftButton.setText(R.string.icomoon_back_empty_111);
        mLeftButton.setTextSize(20);
        mLeftButton.setVisibility(View.VISIBLE);
        mLeftListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        };
    }

    /**
     * The back button in white, for bars drawn over a picture.
     */
    public void setLeftButtonAsFinishWhite(Activity activity) {
        setLeftButtonAsFinish(activity);
        mLeftButton.setTextColor(Color.WHITE);
    }

    public void setLeftButtonOnClickListener(View.OnClickListener listener) {
        mLeftListener = listener;
        mLeftButton.setVisibility(View.VISIBLE);
    }

    public void setLeftButtonText(String text) {
        mLeftButton.setText(text);
        mLeftButton.setVisibility(View.VISIBLE);
    }

    public void setLeftButtonTextColor(int color) {
        mLeftButton.setTextColor(color);
    }

    public void changeLeftButtonTextColor(int color) {
        mLeftButton.setTextColor(color);
    }

    public void setLeftButtonTextSize(int size) {
        mLeftButton.setTextSize(size);
    }
    // endregion

    // region 右按钮
    public void setRightButtonOnClickListener(View.OnClickListener listener) {
        mRightListener = listener;
    }

    public void setRightButtonText(String text) {
        mRightButton.setText(text);
        mRightImage.setVisibility(View.GONE);
        mRightButton.setVisibility(View.VISIBLE);
    }

    public void setRightButtonText(int resId) {
        setRightButtonText(getResources().getString(resId));
    }

    public void setRightButtonTextColor(int color) {
        mRightButton.setTextColor(color);
    }

    public void changeRightButtonTextColor(int color) {
        mRightButton.setTextColor(color);
    }

    public void setRightButtonTextSize(int size) {
        mRightButton.setTextSize(size);
    }

    public void setRightButtonTextVisibility(int visibility) {
        mRightButton.setVisibility(visibility);
    }

    /**
     * Icon-font glyphs sit high in their line box; a little top padding centres them.
     */
    public void setFixRightButtonPadingTop() {
        setFixRightButtonPadingTop(3);
    }

    /**
     * @param top top padding in dp
     */
    public void setFixRightButtonPadingTop(int top) {
        mRightButton.setPadding(mRightButton.getPaddingLeft(), dp(top), mRightButton.getPaddingRight(), mRightButton.getPaddingBottom());
    }

    /**
     * Paddings in px; -1 keeps the current value.
     */
    public void setFixRightButtonPadding(int left, int top, int right, int bottom) {
        mRightButton.setPadding(left == -1 ? mRightButton.getPaddingLeft() : left,
                top == -1 ? mRightButton.getPaddingTop() : top,
                right == -1 ? mRightButton.getPaddingRight() : right,
                bottom == -1 ? mRightButton.getPaddingBottom() : bottom);
    }

    /**
     * Shows a picture in place of the right text.
     *
     * @param width  in dp
     * @param height in dp
     */
    public void setRightButtonImage(int resId, int width, int height) {
        mRightImage.setImageResource(resId);
        ViewGroup.LayoutParams params = mRightImage.getLayoutParams();
        params.width = dp(width);
        params.height = dp(height);
        mRightImage.setLayoutParams(params);
        mRightButton.setVisibility(View.GONE);
        mRightImage.setVisibility(View.VISIBLE);
    }
    // endregion

    // region 标题
    public void setTitle(String title) {
        mTitleText.setText(title);
        mTitleText.setVisibility(View.VISIBLE);
    }

    public void setTitle(int resId) {
        setTitle(getResources().getString(resId));
    }

    public String getTitle() {
        return mTitleText.getText().toString();
    }

    public TextView getTitleTextView() {
        return mTitleText;
    }

    public void setTitleTextColor(int color) {
        mTitleText.setTextColor(color);
    }

    /**
     * Background color of the bar.
     */
    public void setTitleColor(int color) {
        setBackgroundColor(color);
    }

    public void setRootLayoutBackGround(int color) {
        setBackgroundColor(color);
    }

    /**
     * Puts a view (e.g. tabs) in the middle in place of the title text.
     */
    public void setCenterButtonAsCustomView(View view) {
        mCenterContainer.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        mCenterContainer.addView(view, params);
        mCenterContainer.setVisibility(View.VISIBLE);
        mTitleText.setVisibility(View.GONE);
    }
    // endregion

    public void showBottomLine(boolean show) {
        mBottomLine.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The list scrolled back to its top when the title is tapped.
     */
    public void setListView(ListView listView) {
        mListView = listView;
    }
}
