/*
 * A list-row widget that inflates the view_activities_visitor layout into itself, fills three left
 * and three right TextViews from XML attributes, and shows optional top and bottom divider lines
 * whose length is a percentage of the screen width. Every constructor runs initView once. initView
 * reads two styleables into fields, recycles them, and only then applies the stored values to the
 * child views. After that, the public setters write to the TextViews directly. Clicks on the inner
 * item reach the registered OnLinearLayoutListItemClickListener through onClick, but only while
 * that item is clickable.
 */
package com.ixrorex.shouxiner.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;

/**
 * Acts as the click listener of its own inner item, so onClick below receives that item's clicks.
 */
public class LinearLayoutUserInvolvedActivitiesView extends LinearLayout implements View.OnClickListener {

	/**
	 * 上次点击的时间
	 */
	private static long mLong_LastClickTime	= 0;
	
	private Context mContext;

	/**
	 * 屏幕宽度
	 */
	private int mWidth;

    // 左边的第一个TextView(默认为空)
    private String mLeftText1;
    // 左边的第二个TextView(默认为空)
    private String mLeftText2;
    // 左边的第三个TextView(默认为空)
    private String mLeftText3;

    // 右边的第一个TextView(默认为空)
    private String mRightText1;
    // 右边的第二个TextView(默认为空)
    private String mRightText2;
    // 右边的第三个TextView(默认为空)
    private String mRightText3;

    // 左边的第一个TextView的字体颜色(默认为0，不设置)
    private int mLeftText1FontColor;
    // 左边的第二个TextView的字体颜色(默认为0，不设置)
    private int mLeftText2FontColor;
    // 左边的第三个TextView的字体颜色(默认为0，不设置)
    private int mLeftText3FontColor;

    // 右边的第一个TextView的字体颜色(默认为0，不设置)
    private int mRightText1FontColor;
    // 右边的第二个TextView的字体颜色(默认为0，不设置)
    private int mRightText2FontColor;
    // 右边的第三个TextView的字体颜色(默认为0，不设置)
    private int mRightText3FontColor;

    // 左边的第一个TextView的字体大小(默认为-1)
    private int mLeftText1FontSize;
    // 左边的第二个TextView的字体大小(默认为-1)
    private int mLeftText2FontSize;
    // 左边的第三个TextView的字体大小(默认为-1)
    private int mLeftText3FontSize;

    // 右边的第一个TextView的字体大小(默认为-1)
    private int mRightText1FontSize;
    // 右边的第二个TextView的字体大小(默认为-1)
    private int mRightText2FontSize;
    // 右边的第三个TextView的字体大小(默认为-1)
    private int mRightText3FontSize;

    // 显示线的显示模式(默认3，上下都显示)
    private int mListItem_Line_Show_Model;

    // List Item Top 显示线长度百分比(默认100%)
    private int mList_Item_Top_Line_Width_Size = 100;
    // List Item Bottom 显示线长度百分比(默认100%)
    private int mList_Item_Bottom_Line_Width_Size = 100;
    // List Item Top 显示线高度Size(默认1)
    private int mList_Item_Top_Line_Height_Size = 1;
    // List Item Bottom 显示线高度Size(默认1)
    private int mList_Item_Bottom_Line_Height_Size = 1;

	// 是否启动点击监听事件(默认False)
	private boolean mClickable	= false;

	/**
	 * Found by id in initView; each may be null if the layout lacks that id, which is why every
	 * TextView access below checks for null first.
	 */
	private TextView mTv_LeftText1, mTv_LeftText2, mTv_LeftText3,
			mTv_RightText1, mTv_RightText2, mTv_RightText3;

	/**
	 * mLL_Item receives the click listener and the clickable flag; the two containers are shown or
	 * hidden according to the line show mode.
	 */
	private LinearLayout mLL_Item, mLL_TopLine_Container, mLL_BottomLine_Container;

	/**
	 * The divider images; their minimum width, set in initView, decides the minimum length each
	 * line is drawn at.
	 */
	private ImageView mView_TopLine, mView_BottomLine;

	/**
	 * 实现点击事件
	 */
	private OnLinearLayoutListItemClickListener mOnLinearLayoutListItemClickListener;

	/**
	 * 代码创建
	 * 
	 * @param context
	 */
	public LinearLayoutUserInvolvedActivitiesView(Context context) {
		// The layout is inflated as from XML without attributes.
		super(context);
		mContext = context;
		// With null attrs every read in initView returns its default: no text, colour 0, size -1,
		// not clickable, and both lines shown at 100% width and a height value of 1.
		initView(context, null);
	}

	/**
	 * XML创建
	 * 
	 * @param context
	 * @param attrs
	 */
	public LinearLayoutUserInvolvedActivitiesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context, attrs);
	}
	
	/**
	 * LinearLayout的样式定义
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	@SuppressLint("NewApi")
	public LinearLayoutUserInvolvedActivitiesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	/**
	 * 布局加载
	 */
	private void initView(Context context, AttributeSet attrs) {
		// The width comes from the default display, not from this view, so the divider lengths do
		// not account for parent padding or a narrower container.
		WindowManager wm = (WindowManager) this.getContext()
				.getSystemService(Context.WINDOW_SERVICE);

		// Read only here, so a later rotation or resize updates neither this value nor the line
		// widths derived from it.
		mWidth = wm.getDefaultDisplay().getWidth();

		// 加载设置的属性
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ViewActivitiesAndVisitor);

		// 加载布局
		View view = LayoutInflater.from(context).inflate(R.layout.view_activities_visitor, null);
		// 添加视图
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// The row was inflated with no parent, so its root layout params were dropped and the
		// MATCH_PARENT by WRAP_CONTENT params given to addView decide its size; findViewById then
		// searches only that inflated row.
		mLL_Item = (LinearLayout) view.findViewById(R.id.mLL_Item);

		mTv_LeftText1 = (TextView) view.findViewById(R.id.mTv_LeftText1);
		mTv_LeftText2 = (TextView) view.findViewById(R.id.mTv_LeftText2);
		mTv_LeftText3 = (TextView) view.findViewById(R.id.mTv_LeftText3);

		mTv_RightText1 = (TextView) view.findViewById(R.id.mTv_RightText1);
		mTv_RightText2 = (TextView) view.findViewById(R.id.mTv_RightText2);
		mTv_RightText3 = (TextView) view.findViewById(R.id.mTv_RightText3);

		mLL_TopLine_Container = (LinearLayout) view.findViewById(R.id.mLL_TopLine_Container);
		mLL_BottomLine_Container = (LinearLayout) view.findViewById(R.id.mLL_BottomLine_Container);
		
		mView_TopLine = (ImageView) view.findViewById(R.id.mView_TopLine);
		mView_BottomLine = (ImageView) view.findViewById(R.id.mView_BottomLine);

		// 获取在XML布局中设置的左边三个字体的内容
		mLeftText1 = a.getString(12);
		// Each index is a position in R.styleable.ViewActivitiesAndVisitor, so reordering that
		// declaration changes which value every field receives.
		mLeftText2 = a.getString(13);
		// getString returns null for an attribute absent from XML; the TextUtils.isEmpty checks
		// below treat null and empty alike and leave the layout's own text in place.
		mLeftText3 = a.getString(14);

		// 获取在XML布局中设置的右边三个字体的内容
		mRightText1 = a.getString(15);
		mRightText2 = a.getString(16);
		mRightText3 = a.getString(17);

		// 获取在XML布局中设置的左边三个字体的颜色
		mLeftText1FontColor = a.getColor(6, 0);
		// 0 (transparent) is the marker for "not set", so an XML colour of white (-1) is applied.
		mLeftText2FontColor = a.getColor(7, 0);
		// Example: an XML colour of #FF0000 reads as 0xFFFF0000, which is non-zero and so applied;
		// an explicit #00000000 reads as 0 and is skipped exactly like an unset colour.
		mLeftText3FontColor = a.getColor(8, 0);

		// 获取在XML布局中设置的右边三个字体的颜色
		mRightText1FontColor = a.getColor(9, 0);
		mRightText2FontColor = a.getColor(10, 0);
		mRightText3FontColor = a.getColor(11, 0);

		// 获取在XML布局中设置的左边三个字体大小
		mLeftText1FontSize = a.getDimensionPixelSize(0, -1);
		// -1 marks "not set". initView never applies these sizes.
		mLeftText2FontSize = a.getDimensionPixelSize(1, -1);
        // getDimensionPixelSize converts a dp or sp value to whole pixels for the current display
        // before it is stored.
        mLeftText3FontSize = a.getDimensionPixelSize(2, -1);

        // 获取在XML布局中设置的右边三个字体大小
		mRightText1FontSize = a.getDimensionPixelSize(3, -1);
		mRightText2FontSize = a.getDimensionPixelSize(4, -1);
		mRightText3FontSize = a.getDimensionPixelSize(5, -1);

        // These six indices are positions in R.styleable.LinearLayoutListItemViewStyle, which
        // declares these attributes, so they are read from an array of that styleable.
        TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.LinearLayoutListItemViewStyle);

        // 是否启动点击事件
        mClickable = b.getBoolean(0, false);

        // View情况: the modes of LinearLayoutListItemView; without one both lines show
        mListItem_Line_Show_Model = b.getInt(10, LinearLayoutListItemView.LINE_SHOW_MODEL_TOP_AND_BOTTOM_LINE);

        // 获取在XML布局中设置的top显示线的长度百分比
        mList_Item_Top_Line_Width_Size = b.getInt(13, 100);
        // 获取在XML布局中设置的bottom显示线的长度百分比
        mList_Item_Bottom_Line_Width_Size = b.getInt(7, 100);

        // 获取在XML布局中设置的top显示线的Size
        mList_Item_Top_Line_Height_Size = b.getInt(12, 1);
        // 获取在XML布局中设置的bottom显示线的Size
        mList_Item_Bottom_Line_Height_Size = b.getInt(6, 1);
        // Both arrays are recycled only after every value has been copied into a field; a
        // TypedArray must not be read after recycle.
        b.recycle();

		a.recycle();

		// 设置点击事件
		if (null != mLL_Item) {
			// 是否设置为可编辑可点击，默认是false，为true时ListViews的ItemClick失效
			// Registered first: setOnClickListener makes the item clickable, and the flag below
			// sets it back.
			mLL_Item.setOnClickListener(this);
			mLL_Item.setClickable(mClickable);
			// A focusable child takes focus and clicks away from a ListView row, so focus follows
			// the same flag as clickable.
			mLL_Item.setFocusable(mClickable);
		}

		// 设置List Item Top Line 宽度
        if (null != mLL_TopLine_Container && mView_TopLine != null) {
            // The top line shows in the top-line and the top-and-bottom modes.
            mLL_TopLine_Container.setVisibility(mListItem_Line_Show_Model == LinearLayoutListItemView.LINE_SHOW_MODEL_TOP_LINE
                    || mListItem_Line_Show_Model == LinearLayoutListItemView.LINE_SHOW_MODEL_TOP_AND_BOTTOM_LINE ? View.VISIBLE : View.GONE);
            // Integer percentage of the screen width, truncated: 1080 px at 33 gives 35640 / 100 =
            // 356 px, while the default 100 gives the full 1080 px.
            mView_TopLine.setMinimumWidth((mWidth * mList_Item_Top_Line_Width_Size) / 100);
        }

        // 设置List Item Bottom Line 宽度
        if (null != mLL_BottomLine_Container && mView_BottomLine != null) {
            // The bottom line shows in the bottom-line and top-and-bottom modes; any other mode
            // value hides it, as with the top line.
            mLL_BottomLine_Container.setVisibility(mListItem_Line_Show_Model == LinearLayoutListItemView.LINE_SHOW_MODEL_BOTTOM_LINE
                    || mListItem_Line_Show_Model == LinearLayoutListItemView.LINE_SHOW_MODEL_TOP_AND_BOTTOM_LINE ? View.VISIBLE : View.GONE);
            // Same percentage rule as the top line: a 720 px screen at 90 gives 64800 / 100 = 648
            // px.
            mView_BottomLine.setMinimumWidth(
                    (mWidth * mList_Item_Bottom_Line_Width_Size) / 100);
        }

		// 判断左边第一个TextView是否为空
		if (mTv_LeftText1 != null) {
			// 判断FontColor是否为空(如果为0的话是默认为空，不进行任何设置操作)
			if (mLeftText1FontColor != 0) {
                mTv_LeftText1.setTextColor(mLeftText1FontColor);
			}
			// 判断LeftText是否为空
            if (!TextUtils.isEmpty(mLeftText1)) {
                // The same colour-then-text pattern repeats for the other five TextViews; null or
                // empty text keeps whatever text the layout file set.
                mTv_LeftText1.setText(mLeftText1);
            }
		}

        // 判断左边第二个TextView是否为空
        if (mTv_LeftText2 != null) {
            // 判断FontColor是否为空(如果为0的话是默认为空，不进行任何设置操作)
            if (mLeftText2FontColor != 0) {
                mTv_LeftText2.setTextColor(mLeftText2FontColor);
            }
            // 判断LeftText是否为空
            if (!TextUtils.isEmpty(mLeftText2)) {
                mTv_LeftText2.setText(mLeftText2);
            }
        }

        // 判断左边第三个TextView是否为空
        if (mTv_LeftText3 != null) {
            // 判断FontColor是否为空(如果为0的话是默认为空，不进行任何设置操作)
            if (mLeftText3FontColor != 0) {
                mTv_LeftText3.setTextColor(mLeftText3FontColor);
            }
            // 判断LeftText是否为空
            if (!TextUtils.isEmpty(mLeftText3)) {
                mTv_LeftText3.setText(mLeftText3);
            }
        }

        // 判断右边第一个TextView是否为空
        if (mTv_RightText1 != null) {
            // 判断FontColor是否为空(如果为0的话是默认为空，不进行任何设置操作)
            if (mRightText1FontColor != 0) {
                mTv_RightText1.setTextColor(mRightText1FontColor);
            }
            // 判断RightText是否为空
            if (!TextUtils.isEmpty(mRightText1)) {
                mTv_RightText1.setText(mRightText1);
            }
        }

        // 判断右边第二个TextView是否为空
        if (mTv_RightText2 != null) {
            // 判断FontColor是否为空(如果为0的话是默认为空，不进行任何设置操作)
            if (mRightText2FontColor != 0) {
                mTv_RightText2.setTextColor(mRightText2FontColor);
            }
            // 判断RightText是否为空
            if (!TextUtils.isEmpty(mRightText2)) {
                mTv_RightText2.setText(mRightText2);
            }
        }

        // 判断右边第三个TextView是否为空
        if (mTv_RightText3 != null) {
            // 判断FontColor是否为空(如果为0的话是默认为空，不进行任何设置操作)
            if (mRightText3FontColor != 0) {
                mTv_RightText3.setTextColor(mRightText3FontColor);
            }
            // 判断RightText是否为空
            if (!TextUtils.isEmpty(mRightText3)) {
                mTv_RightText3.setText(mRightText3);
            }
        }

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// initView registers this listener only on mLL_Item, so its id is the one handled case;
		// with no listener set, the click is dropped.
		switch (v.getId()) {
		case R.id.mLL_Item:
			if (null != mOnLinearLayoutListItemClickListener) {
                mOnLinearLayoutListItemClickListener.onLinearLayoutListItemClick();
            }
			break;
		default:
			break;
		}
	}

	/**
	 * 判断过快点击
	 * 
	 * @return
	 */
	private synchronized static boolean isFastClick() {
		// Static and synchronized, so a single timestamp in mLong_LastClickTime is shared by every
		// instance and updated under the class lock; it starts at 0, so the first call is never
		// reported as fast.
		long currentTime = System.currentTimeMillis();
		final long mClickForbiddenTime = 1000;
		if (currentTime - mLong_LastClickTime < mClickForbiddenTime) {
            return true;
        }
		// Rejected clicks do not move the stored time, so the 1000 ms window counts from the last
		// accepted click: accepted at t=0, rejected at t=400, accepted at t=1100.
		mLong_LastClickTime = currentTime;
		return false;
	}

    /**
     * -------------------------其他的方法----------------------------
     */

	// 得到左边第一个TextView字体内容
	public String getLeftText1() {
        // Each getter returns the text read from XML or stored by the last non-empty setter call,
        // and null if neither happened.
        return mLeftText1;
    }

	// 得到左边第二个TextView字体内容
	public String getLeftText2() {
        return mLeftText2;
    }

	// 得到左边第三个TextView字体内容
	public String getLeftText3() {
        return mLeftText3;
    }

	// 得到右边第一个TextView字体内容
	public String getRightText1() {
        return mRightText1;
    }

	// 得到右边第二个TextView字体内容
	public String getRightText2() {
        return mRightText2;
    }

	// 得到右边第三个TextView字体内容
	public String getRightText3() {
        return mRightText3;
    }

	// 修改左边第一个TextView字体内容
	public void setLeftText1(CharSequence charSequence) {
        // Null or empty input is ignored, so this cannot clear the text; on success the field
        // keeps the toString() form and the view receives the CharSequence itself.
        if (mTv_LeftText1 != null && !TextUtils.isEmpty(charSequence)) {
            mLeftText1 = charSequence.toString();
            mTv_LeftText1.setText(charSequence);
        }
    }

	// 修改左边第一个TextView字体大小
	public void setLeftText1FontSize(float fontSize) {
        // TextView.setTextSize(float) reads the value as sp.
        if (mTv_LeftText1 != null) {
            mTv_LeftText1.setTextSize(fontSize);
        }
    }

	// 修改左边第一个TextView字体颜色
	public void setLeftText1FontColor(int color) {
        // The new colour is not stored back into mLeftText1FontColor.
        if (mTv_LeftText1 != null) {
            mTv_LeftText1.setTextColor(color);
        }
    }

	// 修改左边第二个TextView字体内容
	public void setLeftText2(CharSequence charSequence) {
        if (mTv_LeftText2 != null && !TextUtils.isEmpty(charSequence)) {
            mLeftText2 = charSequence.toString();
            mTv_LeftText2.setText(charSequence);
        }
    }

	// 修改左边第二个TextView字体大小
	public void setLeftText2FontSize(float fontSize) {
        if (mTv_LeftText2 != null) {
            mTv_LeftText2.setTextSize(fontSize);
        }
    }

	// 修改左边第二个TextView字体颜色
	public void setLeftText2FontColor(int color) {
        if (mTv_LeftText2 != null) {
            mTv_LeftText2.setTextColor(color);
        }
    }

	// 修改左边第三个TextView字体内容
	public void setLeftText3(CharSequence charSequence) {
        if (mTv_LeftText3 != null && !TextUtils.isEmpty(charSequence)) {
            mLeftText3 = charSequence.toString();
            mTv_LeftText3.setText(charSequence);
        }
    }

	// 修改左边第三个TextView字体大小
	public void setLeftText3FontSize(float fontSize) {
        if (mTv_LeftText3 != null) {
            mTv_LeftText3.setTextSize(fontSize);
        }
    }

	// 修改左边第三个TextView字体颜色
	public void setLeftText3FontColor(int color) {
        if (mTv_LeftText3 != null) {
            mTv_LeftText3.setTextColor(color);
        }
    }

	// 修改右边第一个TextView字体内容
	public void setRightText1(CharSequence charSequence) {
        if (mTv_RightText1 != null && !TextUtils.isEmpty(charSequence)) {
            mRightText1 = charSequence.toString();
            mTv_RightText1.setText(charSequence);
        }
    }

	// 修改右边第一个TextView字体大小
	public void setRightText1FontSize(float fontSize) {
        if (mTv_RightText1 != null) {
            mTv_RightText1.setTextSize(fontSize);
        }
    }

	// 修改右边第一个TextView字体颜色
	public void setRightTextFontColor(int color) {
        // Despite its name, this changes only the first right TextView.
        if (mTv_RightText1 != null) {
            mTv_RightText1.setTextColor(color);
        }
    }

	// 修改右边第二个TextView字体内容
	public void setRightText2(CharSequence charSequence) {
        if (mTv_RightText2 != null && !TextUtils.isEmpty(charSequence)) {
            mRightText2 = charSequence.toString();
            mTv_RightText2.setText(charSequence);
        }
    }

	// 修改右边第二个TextView字体大小
	public void setRightText2FontSize(float fontSize) {
        if (mTv_RightText2 != null) {
            mTv_RightText2.setTextSize(fontSize);
        }
    }

	// 修改右边第二个TextView字体颜色
	public void setRightText2FontColor(int color) {
        if (mTv_RightText2 != null) {
            mTv_RightText2.setTextColor(color);
        }
    }

	// 修改右边第三个TextView字体内容
	public void setRightText3(CharSequence charSequence) {
        if (mTv_RightText3 != null && !TextUtils.isEmpty(charSequence)) {
            mRightText3 = charSequence.toString();
            mTv_RightText3.setText(charSequence);
        }
    }

	// 修改右边第三个TextView字体大小
	public void setRightText3FontSize(float fontSize) {
        if (mTv_RightText3 != null) {
            mTv_RightText3.setTextSize(fontSize);
        }
    }

	// 修改右边第三个TextView字体颜色
	public void setRightText3FontColor(int color) {
        if (mTv_RightText3 != null) {
            mTv_RightText3.setTextColor(color);
        }
    }

	// List Item Top 显示线宽度百分比(参数未被使用)
	public void setListItemTopLineWidthSize(int top_line_width) {
        int mList_Item_Top_Line_Width_Size = this.mList_Item_Top_Line_Width_Size;
    }

	// List Item Bottom 显示线宽度百分比(参数未被使用)
	public void setListItemBottomLineWidthSize(int bottom_line_width) {
        int mList_Item_Bottom_Line_Width_Size = this.mList_Item_Bottom_Line_Width_Size;
    }

	// List Item Top 显示线高度(参数未被使用)
	public void setListItemTopLineHeightSize(int top_line_height) {
        int mList_Item_Top_Line_Height_Size = this.mList_Item_Top_Line_Height_Size;
    }

	// List Item Bottom 显示线高度(参数未被使用)
	public void setListItemBottomLineHeightSize(int bottom_line_height) {
        int mList_Item_Bottom_Line_Height_Size = this.mList_Item_Bottom_Line_Height_Size;
    }

	// 修改mLL_Item是否启动点击事件
	@Override
	public void setClickable(boolean clickable) {
        // Overridden to act on the inner item only: this view's own clickable state and the
        // mClickable field stay unchanged, and focusability follows the new value.
        mLL_Item.setClickable(clickable);
        mLL_Item.setFocusable(clickable);
    }

	// 添加LinearLayout点击事件
	public void setOnLinearLayoutListItemClickListener(
            OnLinearLayoutListItemClickListener onLinearLayoutListItemClickListener) {
        // One listener is held at a time; a later call replaces it and null stops the callback.
        mOnLinearLayoutListItemClickListener = onLinearLayoutListItemClickListener;
    }

	/**
	 * LinearLayout监听事件
	 * 
	 */
	public interface OnLinearLayoutListItemClickListener {
		// LinearLayout点击事件
        void onLinearLayoutListItemClick();
    }
}
