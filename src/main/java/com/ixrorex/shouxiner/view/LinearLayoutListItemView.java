package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.util.UnitUtil;

/**
 * One row of a settings-style list: an optional icon and a left text (with a second line), right
 * texts, a new-message dot, a right arrow or icon, and top/bottom separator lines. A click reports
 * the bound object (setObject), or the view itself, to OnLinearLayoutListItemClickListener.
 * In a layout, android:text and android:src set the left text and icon; the
 * LinearLayoutListItemViewStyle attributes set the lines and whether the row is clickable.
 */
public class LinearLayoutListItemView extends LinearLayout implements View.OnClickListener {

    public static final int LINE_SHOW_MODEL_NO_LINE = 0;
    public static final int LINE_SHOW_MODEL_TOP_LINE = 1;
    public static final int LINE_SHOW_MODEL_BOTTOM_LINE = 2;
    public static final int LINE_SHOW_MODEL_TOP_AND_BOTTOM_LINE = 3;

    private static final int LINE_COLOR = Color.parseColor("#e5e5e5");

    private int mWidth;
    /** Room in px that the left text keeps at the row's right edge, -1 when not set. */
    private int mLeftText_RoomRight = -1;
    private int mListItem_Line_Show_Model = LINE_SHOW_MODEL_NO_LINE;
    private int mList_Item_Top_Line_Width_Size = 100;
    private int mList_Item_Bottom_Line_Width_Size = 100;
    private int mList_Item_Top_Line_Height_Size = 1;
    private int mList_Item_Bottom_Line_Height_Size = 1;

    private LinearLayout mLL_TopLine_Container;
    private LinearLayout mLL_BottomLine_Container;
    private View mView_TopLine;
    private View mView_BottomLine;
    private LinearLayout mLL_Item;
    private ImageView mIv_LeftIcon;
    private LinearLayout mLL_LeftText;
    private TextView mTv_LeftText;
    private TextView mTv_LeftText2;
    private TextView mTv_RightText;
    private TextView mTv_RightText2;
    private TextView mTv_RightText3;
    private View mView_NewMsg;
    private ImageView mIv_RightIcon;
    private TextView mTv_RightArrow;

    private Object mObject;
    private boolean mNormalClick = false;
    private OnLinearLayoutListItemClickListener mOnLinearLayoutListItemClickListener;

    public LinearLayoutListItemView(Context context) {
        super(context);
        initView(context, null);
    }

    public LinearLayoutListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void initView(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Screen width in pixels, the base for the line width percentages.
        mWidth = wm.getDefaultDisplay().getWidth();

        boolean clickable = true;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LinearLayoutListItemViewStyle);
            mListItem_Line_Show_Model = typedArray.getInt(R.styleable.LinearLayoutListItemViewStyle_list_item_line_show_model, LINE_SHOW_MODEL_NO_LINE);
            mList_Item_Top_Line_Width_Size = typedArray.getInt(R.styleable.LinearLayoutListItemViewStyle_list_item_top_line_width_size, 100);
            mList_Item_Bottom_Line_Width_Size = typedArray.getInt(R.styleable.LinearLayoutListItemViewStyle_list_item_bottom_line_width_size, 100);
            mList_Item_Top_Line_Height_Size = typedArray.getInt(R.styleable.LinearLayoutListItemViewStyle_list_item_top_line_height_size, 1);
            mList_Item_Bottom_Line_Height_Size = typedArray.getInt(R.styleable.LinearLayoutListItemViewStyle_list_item_bottom_line_height_size, 1);
            clickable = typedArray.getBoolean(R.styleable.LinearLayoutListItemViewStyle_clickable, true);
            typedArray.recycle();
        }

        mLL_TopLine_Container = new LinearLayout(context);
        mLL_TopLine_Container.setGravity(Gravity.RIGHT);
        mView_TopLine = new View(context);
        mView_TopLine.setBackgroundColor(LINE_COLOR);
        mLL_TopLine_Container.addView(mView_TopLine, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        addView(mLL_TopLine_Container, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mLL_Item = new LinearLayout(context);
        mLL_Item.setOrientation(HORIZONTAL);
        mLL_Item.setGravity(Gravity.CENTER_VERTICAL);
        mLL_Item.setMinimumHeight(dp(48));
        mLL_Item.setPadding(dp(16), dp(8), dp(12), dp(8));
        addView(mLL_Item, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mIv_LeftIcon = new ImageView(context);
        mIv_LeftIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mIv_LeftIcon.setVisibility(View.GONE);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(36), dp(36));
        iconParams.rightMargin = dp(10);
        mLL_Item.addView(mIv_LeftIcon, iconParams);

        mLL_LeftText = new LinearLayout(context);
        mLL_LeftText.setOrientation(VERTICAL);
        mTv_LeftText = newText(context, 16, Color.parseColor("#333333"));
        mTv_LeftText2 = newText(context, 12, Color.parseColor("#999999"));
        mTv_LeftText2.setVisibility(View.GONE);
        mLL_LeftText.addView(mTv_LeftText);
        mLL_LeftText.addView(mTv_LeftText2);
        // The left texts, the row's label, keep their width; the right texts share the rest, so
        // they and the arrow sit at the right edge.
        mLL_Item.addView(mLL_LeftText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTv_RightText2 = newText(context, 14, Color.parseColor("#999999"));
        mTv_RightText2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mTv_RightText2.setVisibility(View.GONE);
        mLL_Item.addView(mTv_RightText2, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mTv_RightText = newText(context, 14, Color.parseColor("#999999"));
        mTv_RightText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        rightParams.leftMargin = dp(8);
        mLL_Item.addView(mTv_RightText, rightParams);

        mTv_RightText3 = newText(context, 14, Color.parseColor("#999999"));
        mTv_RightText3.setVisibility(View.GONE);
        LinearLayout.LayoutParams right3Params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        right3Params.leftMargin = dp(8);
        mLL_Item.addView(mTv_RightText3, right3Params);

        mView_NewMsg = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        mView_NewMsg.setBackgroundDrawable(dot);
        mView_NewMsg.setVisibility(View.GONE);
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp(8), dp(8));
        dotParams.leftMargin = dp(6);
        mLL_Item.addView(mView_NewMsg, dotParams);

        mIv_RightIcon = new ImageView(context);
        mIv_RightIcon.setVisibility(View.GONE);
        LinearLayout.LayoutParams rightIconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightIconParams.leftMargin = dp(6);
        mLL_Item.addView(mIv_RightIcon, rightIconParams);

        mTv_RightArrow = newText(context, 16, Color.parseColor("#cccccc"));
        mTv_RightArrow.setText(">");
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowParams.leftMargin = dp(6);
        mLL_Item.addView(mTv_RightArrow, arrowParams);

        mLL_BottomLine_Container = new LinearLayout(context);
        mLL_BottomLine_Container.setGravity(Gravity.RIGHT);
        mView_BottomLine = new View(context);
        mView_BottomLine.setBackgroundColor(LINE_COLOR);
        mLL_BottomLine_Container.addView(mView_BottomLine, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        addView(mLL_BottomLine_Container, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            // From XML the row takes its left text from android:text and its left icon from
            // android:src (attribute ids in ascending order: src, text).
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text});
            if (a.getDrawable(0) != null) {
                mIv_LeftIcon.setImageDrawable(a.getDrawable(0));
                mIv_LeftIcon.setVisibility(View.VISIBLE);
            }
            CharSequence text = a.getText(1);
            if (text != null) {
                mTv_LeftText.setText(text);
            }
            a.recycle();
        }

        setLineShowModel(mListItem_Line_Show_Model);
        if (clickable) {
            mLL_Item.setOnClickListener(this);
        }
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
        if (mOnLinearLayoutListItemClickListener != null) {
            mOnLinearLayoutListItemClickListener.onLinearLayoutListItemClick(mObject != null ? mObject : this);
        }
    }

    public void setOnLinearLayoutListItemClickListener(OnLinearLayoutListItemClickListener listener) {
        mOnLinearLayoutListItemClickListener = listener;
    }

    /**
     * The object handed to the click listener.
     */
    public void setObject(Object object) {
        mObject = object;
    }

    /**
     * With the flag set the row shows the pressed highlight of a plain list row.
     */
    public void setNomalClickFlag(boolean flag) {
        mNormalClick = flag;
        if (mNormalClick) {
            mLL_Item.setBackgroundResource(R.drawable.background_linearlayout_listitem);
        } else {
            mLL_Item.setBackgroundDrawable(null);
        }
    }

    /**
     * 0 shows the static icon in front of the left text; any other style hides it.
     */
    public void setItemStyle(int style) {
        mIv_LeftIcon.setVisibility(style == 0 ? View.VISIBLE : View.GONE);
    }

    public ImageView getLeftIconImageView() {
        mIv_LeftIcon.setVisibility(View.VISIBLE);
        return mIv_LeftIcon;
    }

    // region 左文字
    public void setLeftText(String text) {
        mTv_LeftText.setText(text);
    }

    public void setLeftText2(String text) {
        mTv_LeftText2.setText(text);
        mTv_LeftText2.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setLeftTextFontColor(int color) {
        mTv_LeftText.setTextColor(color);
    }

    /**
     * @param size in sp
     */
    public void setLeftTextFontSize(int size) {
        mTv_LeftText.setTextSize(size);
    }

    public void setLeftTextFontSize(int unit, int size) {
        mTv_LeftText.setTextSize(unit, size);
    }

    public void setLeftTextMaxEms(int maxEms, boolean singleLine, boolean ellipsize) {
        mTv_LeftText.setMaxEms(maxEms);
        mTv_LeftText.setSingleLine(singleLine);
        mTv_LeftText.setEllipsize(ellipsize ? TextUtils.TruncateAt.END : null);
    }

    /**
     * @param margin in dp
     */
    public void setLeftText_MarginLeft(int margin) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLL_LeftText.getLayoutParams();
        params.leftMargin = UnitUtil.dip2px(margin);
        mLL_LeftText.setLayoutParams(params);
    }

    /**
     * Keeps the left text this far from the row's right edge; the right texts and the arrow stand
     * in that room, so the margin is what they leave of it (onMeasure).
     *
     * @param margin in dp
     */
    public void setLeftText_MarginRight(int margin) {
        mLeftText_RoomRight = UnitUtil.dip2px(margin);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mLeftText_RoomRight < 0) {
            return;
        }
        int taken = mLL_Item.getPaddingRight();
        for (int i = mLL_Item.indexOfChild(mLL_LeftText) + 1; i < mLL_Item.getChildCount(); i++) {
            View child = mLL_Item.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            if (child.getVisibility() != View.GONE) {
                taken += child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            }
        }
        int margin = Math.max(0, mLeftText_RoomRight - taken);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLL_LeftText.getLayoutParams();
        if (params.rightMargin != margin) {
            params.rightMargin = margin;
            mLL_Item.forceLayout();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
    // endregion

    // region 右文字
    public void setRightText(String text) {
        mTv_RightText.setText(text);
        mTv_RightText.setVisibility(View.VISIBLE);
    }

    public String getRightText() {
        return mTv_RightText.getText().toString();
    }

    public void setRightText2(String text) {
        mTv_RightText2.setText(text);
        mTv_RightText2.setVisibility(View.VISIBLE);
    }

    public void setRightText3(String text) {
        mTv_RightText3.setText(text);
        mTv_RightText3.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public String getRightText3() {
        return mTv_RightText3.getText().toString();
    }

    public void setRightTextFontColor(int color) {
        mTv_RightText.setTextColor(color);
    }

    /**
     * @param size in sp
     */
    public void setRightTextFontSize(int size) {
        mTv_RightText.setTextSize(size);
    }
    // endregion

    // region 右图标
    public void setRightIcon(int resId) {
        mIv_RightIcon.setImageResource(resId);
        mIv_RightIcon.setVisibility(View.VISIBLE);
        mTv_RightArrow.setVisibility(View.GONE);
    }

    public void setRightIconVisiblity(boolean visible) {
        if (!visible) {
            mIv_RightIcon.setVisibility(View.GONE);
            mTv_RightArrow.setVisibility(View.GONE);
        } else if (mIv_RightIcon.getDrawable() != null) {
            mIv_RightIcon.setVisibility(View.VISIBLE);
        } else {
            mTv_RightArrow.setVisibility(View.VISIBLE);
        }
    }

    public void showNewMsg() {
        mView_NewMsg.setVisibility(View.VISIBLE);
    }

    public void hideNewMsg() {
        mView_NewMsg.setVisibility(View.GONE);
    }
    // endregion

    // region 分割线
    /**
     * 0 no line, 1 top line, 2 bottom line, 3 both. The line widths are percentages of the screen
     * width, drawn from the right edge.
     */
    public void setLineShowModel(int model) {
        mListItem_Line_Show_Model = model;
        boolean top = model == LINE_SHOW_MODEL_TOP_LINE || model == LINE_SHOW_MODEL_TOP_AND_BOTTOM_LINE;
        boolean bottom = model == LINE_SHOW_MODEL_BOTTOM_LINE || model == LINE_SHOW_MODEL_TOP_AND_BOTTOM_LINE;
        mLL_TopLine_Container.setVisibility(top ? View.VISIBLE : View.GONE);
        mLL_BottomLine_Container.setVisibility(bottom ? View.VISIBLE : View.GONE);
        if (top) {
            setLineSize(mView_TopLine, mList_Item_Top_Line_Width_Size, mList_Item_Top_Line_Height_Size);
        }
        if (bottom) {
            setLineSize(mView_BottomLine, mList_Item_Bottom_Line_Width_Size, mList_Item_Bottom_Line_Height_Size);
        }
    }

    private void setLineSize(View line, int widthPercent, int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line.getLayoutParams();
        params.width = widthPercent >= 100 ? LayoutParams.MATCH_PARENT : mWidth * widthPercent / 100;
        params.height = height;
        line.setLayoutParams(params);
    }

    public void showListItemTopLine(boolean show) {
        mLL_TopLine_Container.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            setLineSize(mView_TopLine, mList_Item_Top_Line_Width_Size, mList_Item_Top_Line_Height_Size);
        }
    }

    public void setListItemTopLineWidthSize(int widthPercent) {
        mList_Item_Top_Line_Width_Size = widthPercent;
    }

    public void setListItemBottomLineWidthSize(int widthPercent) {
        mList_Item_Bottom_Line_Width_Size = widthPercent;
    }
    // endregion
}
