/*
 * A compound list item that inflates view_activities_visitor into itself, showing up to six labels
 * in left and right columns plus optional top and bottom divider lines. initView reads texts and
 * colors from ViewActivitiesAndVisitor, and clickability, line mode and line widths from
 * LinearLayoutListItemViewStyle. Each value is applied only when its child view was found and the
 * value is set. Divider widths are percentages of the display width taken at construction. Clicks
 * on the inner item container reach the registered listener unless they come within one second of
 * the previously accepted click. That window is shared by all instances through a static
 * timestamp. Setters called later change the child views directly, and the text setters also
 * update the strings the getters return.
 */
package com.lanratix.common.myspace.view;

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

import com.lanratix.common.R;

public class LinearLayoutUserInvolvedActivitiesView extends LinearLayout implements View.OnClickListener {

	/**
	 * isFastClick is evaluated first, so an accepted click starts a new one-second window even
	 * when no listener is set.
	 */
	@Override
	public void onClick(View v) {
		if (!isFastClick() && R.id.mLL_Item == v.getId()
				&& mOnLinearLayoutListItemClickListener != null) {
			mOnLinearLayoutListItemClickListener
					.onLinearLayoutListItemClick();
		}
	}

	private LinearLayout mLL_Item;

	private LinearLayout mLL_TopLine_Container;
	private LinearLayout mLL_BottomLine_Container;

	private ImageView mView_TopLine;
	private ImageView mView_BottomLine;

	private TextView mTv_LeftText1;// 主标题
	private TextView mTv_LeftText2;
	private TextView mTv_LeftText3;
	private TextView mTv_RightText1;// 子标题 时间
	private TextView mTv_RightText2;
	private TextView mTv_RightText3;

	/**
	 * Hold only texts set through attributes or the text setters; text written in the layout file
	 * itself is not copied here, so a getter can return null while the label shows text.
	 */
	private String mLeftText1;// 主标题
	private String mRightText1;// 子标题 时间
	private String mLeftText2;
	private String mRightText2;
	private String mLeftText3;
	private String mRightText3;

	private int mLeftText1FontSize;
	private int mRightText1FontSize;
	private int mLeftText2FontSize;
	private int mRightText2FontSize;
	private int mLeftText3FontSize;
	private int mRightText3FontSize;

	/**
	 * ARGB ints; a stored value of 0 leaves the TextView's own color from the layout.
	 */
	private int mLeftText1FontColor;
	private int mRightText1FontColor;
	private int mLeftText2FontColor;
	private int mRightText2FontColor;
	private int mLeftText3FontColor;
	private int mRightText3FontColor;

	// 横向布局分隔线的显示模式
	private int mListItem_Line_Show_Model;
	/**
	 * Taken from the clickable attribute of LinearLayoutListItemViewStyle, default false.
	 */
	private boolean mClickable = false;
	private Context mContext;

	private OnLinearLayoutListItemClickListener mOnLinearLayoutListItemClickListener;

	/**
	 * Time of the last accepted click in milliseconds, shared by all instances; read and written
	 * only inside the synchronized isFastClick.
	 */
	private static long mLong_LastClickTime;

	/**
	 * Built in code: the layout is inflated as from XML without attributes.
	 */
	public LinearLayoutUserInvolvedActivitiesView(Context context) {
		super(context);
		mContext = context;
		this.initView(context, null);
	}

	/**
	 * Used when inflated from XML, so attrs carries the styled attributes read by initView.
	 */
	public LinearLayoutUserInvolvedActivitiesView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.initView(context, attrs);
	}

	@SuppressLint("NewApi")
	public LinearLayoutUserInvolvedActivitiesView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView(context, attrs);
	}

	/**
	 * Display width in pixels at construction; it is not refreshed later, so divider widths do not
	 * follow a later rotation.
	 */
	private int mWidth;

	private void initView(Context context, AttributeSet attrs) {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		mWidth = wm.getDefaultDisplay().getWidth();

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.ViewActivitiesAndVisitor);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with a null parent drops the root's layout params, so addView supplies
		// MATCH_PARENT width and WRAP_CONTENT height.
		View viewRoot = inflater.inflate(R.layout.view_activities_visitor,
				null);
		this.addView(viewRoot, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		// Any of these lookups yields null if the layout lacks the id; every use in initView
		// checks for null first.
		mLL_Item = (LinearLayout) viewRoot.findViewById(R.id.mLL_Item);

		mTv_LeftText1 = (TextView) viewRoot.findViewById(R.id.mTv_LeftText1);
		mTv_LeftText2 = (TextView) viewRoot.findViewById(R.id.mTv_LeftText2);
		mTv_LeftText3 = (TextView) viewRoot.findViewById(R.id.mTv_LeftText3);
		mTv_RightText1 = (TextView) viewRoot.findViewById(R.id.mTv_RightText1);
		mTv_RightText2 = (TextView) viewRoot.findViewById(R.id.mTv_RightText2);
		mTv_RightText3 = (TextView) viewRoot.findViewById(R.id.mTv_RightText3);

		mLL_TopLine_Container = (LinearLayout) viewRoot
				.findViewById(R.id.mLL_TopLine_Container);
		mLL_BottomLine_Container = (LinearLayout) viewRoot
				.findViewById(R.id.mLL_BottomLine_Container);
		mView_TopLine = (ImageView) viewRoot.findViewById(R.id.mView_TopLine);
		mView_BottomLine = (ImageView) viewRoot
				.findViewById(R.id.mView_BottomLine);

		// getString returns null for an absent attribute, and TextUtils.isEmpty below skips it,
		// leaving the layout's text.
		mLeftText1 = array
				.getString(R.styleable.ViewActivitiesAndVisitor_text_lefttext1);
		mLeftText2 = array
				.getString(R.styleable.ViewActivitiesAndVisitor_text_lefttext2);
		mLeftText3 = array
				.getString(R.styleable.ViewActivitiesAndVisitor_text_lefttext3);
		mRightText1 = array
				.getString(R.styleable.ViewActivitiesAndVisitor_text_righttext1);
		mRightText2 = array
				.getString(R.styleable.ViewActivitiesAndVisitor_text_righttext2);
		mRightText3 = array
				.getString(R.styleable.ViewActivitiesAndVisitor_text_righttext3);

		// 0 (transparent) marks an attribute as unset, so an explicit white (-1) is applied.
		mLeftText1FontColor = array.getColor(
				R.styleable.ViewActivitiesAndVisitor_fontcolor_lefttext1, 0);
		mLeftText2FontColor = array.getColor(
				R.styleable.ViewActivitiesAndVisitor_fontcolor_lefttext2, 0);
		mLeftText3FontColor = array.getColor(
				R.styleable.ViewActivitiesAndVisitor_fontcolor_lefttext3, 0);
		mRightText1FontColor = array.getColor(
				R.styleable.ViewActivitiesAndVisitor_fontcolor_righttext1, 0);
		mRightText2FontColor = array.getColor(
				R.styleable.ViewActivitiesAndVisitor_fontcolor_righttext2, 0);
		mRightText3FontColor = array.getColor(
				R.styleable.ViewActivitiesAndVisitor_fontcolor_righttext3, 0);

		// The sizes are dimensions, read in pixels; -1 marks them unset. initView never applies them.
		mLeftText1FontSize = array.getDimensionPixelSize(
				R.styleable.ViewActivitiesAndVisitor_fontsize_lefttext1, -1);
		mLeftText2FontSize = array.getDimensionPixelSize(
				R.styleable.ViewActivitiesAndVisitor_fontsize_lefttext2, -1);
		mLeftText3FontSize = array.getDimensionPixelSize(
				R.styleable.ViewActivitiesAndVisitor_fontsize_lefttext3, -1);
		mRightText1FontSize = array.getDimensionPixelSize(
				R.styleable.ViewActivitiesAndVisitor_fontsize_righttext1, -1);
		mRightText2FontSize = array.getDimensionPixelSize(
				R.styleable.ViewActivitiesAndVisitor_fontsize_righttext2, -1);
		mRightText3FontSize = array.getDimensionPixelSize(
				R.styleable.ViewActivitiesAndVisitor_fontsize_righttext3, -1);

		// These attributes belong to LinearLayoutListItemViewStyle, so they are read from an array
		// of that styleable.
		TypedArray itemArray = context.obtainStyledAttributes(attrs,
				R.styleable.LinearLayoutListItemViewStyle);
		mClickable = itemArray.getBoolean(
				R.styleable.LinearLayoutListItemViewStyle_clickable, false);
		// The modes of the list item view (1 top line, 2 bottom line, 3 both, 0 none); without
		// one both lines show.
		mListItem_Line_Show_Model = itemArray.getInt(
				R.styleable.LinearLayoutListItemViewStyle_list_item_line_show_model,
				3);

		// Percent of mWidth, default 100 for full width.
		mList_Item_Top_Line_Width_Size = itemArray
				.getInt(R.styleable.LinearLayoutListItemViewStyle_list_item_top_line_width_size,
						100);
		mList_Item_Bottom_Line_Width_Size = itemArray
				.getInt(R.styleable.LinearLayoutListItemViewStyle_list_item_bottom_line_width_size,
						100);
		mList_Item_Top_Line_Height_Size = itemArray
				.getInt(R.styleable.LinearLayoutListItemViewStyle_list_item_top_line_height_size,
						1);
		mList_Item_Bottom_Line_Height_Size = itemArray
				.getInt(R.styleable.LinearLayoutListItemViewStyle_list_item_bottom_line_height_size,
						1);
		// The item-style attributes are all read before recycling, since a recycled TypedArray
		// must not be used again.
		itemArray.recycle();

		// setOnClickListener makes a view clickable, so the clickable and focusable state from the
		// attribute is applied after it.
		if (mLL_Item != null) {
			mLL_Item.setOnClickListener(this);
			mLL_Item.setClickable(mClickable);
			mLL_Item.setFocusable(mClickable);
		}

		// Mode 1 or 3 shows the top line and mode 2 or 3 the bottom one; for example mode 2 hides
		// the top and shows the bottom, and any value outside 1 to 3 hides both.
		if (mLL_TopLine_Container != null && mView_TopLine != null) {
			mLL_TopLine_Container.setVisibility(mListItem_Line_Show_Model == 1
					|| mListItem_Line_Show_Model == 3 ? View.VISIBLE : View.GONE);
			// Multiplies before dividing in integer math: width 1080 at 33 percent gives 35640 /
			// 100 = 356 pixels.
			mView_TopLine.setMinimumWidth(mWidth * mList_Item_Top_Line_Width_Size / 100);
		}

		if (mLL_BottomLine_Container != null && mView_BottomLine != null) {
			mLL_BottomLine_Container.setVisibility(mListItem_Line_Show_Model == 2
					|| mListItem_Line_Show_Model == 3 ? View.VISIBLE : View.GONE);
			mView_BottomLine.setMinimumWidth(mWidth*mList_Item_Bottom_Line_Width_Size/ 100);
		}

		// Color and text are applied separately, so a color alone keeps the layout's text and a
		// text alone keeps the layout's color.
		if (mTv_LeftText1 != null) {
			if (mLeftText1FontColor != 0) {
				mTv_LeftText1.setTextColor(mLeftText1FontColor);
			}

			if (!TextUtils.isEmpty(mLeftText1)) {
				mTv_LeftText1.setText(mLeftText1);
			}
		}
		if (mTv_LeftText2 != null) {
			if (mLeftText2FontColor != 0) {
				mTv_LeftText2.setTextColor(mLeftText2FontColor);
			}

			if (!TextUtils.isEmpty(mLeftText2)) {
				mTv_LeftText2.setText(mLeftText2);
			}
		}
		if (mTv_LeftText3 != null) {
			if (mLeftText3FontColor != 0) {
				mTv_LeftText3.setTextColor(mLeftText3FontColor);
			}

			if (!TextUtils.isEmpty(mLeftText3)) {
				mTv_LeftText3.setText(mLeftText3);
			}
		}
		if (mTv_RightText1 != null) {
			if (mRightText1FontColor != 0) {
				mTv_RightText1.setTextColor(mRightText1FontColor);
			}

			if (!TextUtils.isEmpty(mRightText1)) {
				mTv_RightText1.setText(mRightText1);
			}
		}
		if (mTv_RightText2 != null) {
			if (mRightText2FontColor != 0) {
				mTv_RightText2.setTextColor(mRightText2FontColor);
			}

			if (!TextUtils.isEmpty(mRightText2)) {
				mTv_RightText2.setText(mRightText2);
			}
		}
		if (mTv_RightText3 != null) {
			if (mRightText3FontColor != 0) {
				mTv_RightText3.setTextColor(mRightText3FontColor);
			}

			if (!TextUtils.isEmpty(mRightText3)) {
				mTv_RightText3.setText(mRightText3);
			}
		}
	}

	/**
	 * Returns the stored string, not what the TextView currently shows.
	 */
	public String getLeftText1() {
		return mLeftText1;
	}

	/**
	 * Null or empty input is ignored, so this cannot clear a label; nothing is stored when the
	 * TextView is missing.
	 */
	public void setLeftText1(CharSequence leftText1) {
		if (mTv_LeftText1 != null && !TextUtils.isEmpty(leftText1)) {
			mLeftText1 = leftText1.toString();
			mTv_LeftText1.setText(leftText1);
		}
	}

	/**
	 * TextView.setTextSize(float) takes scaled pixels (sp), unlike the pixel sizes read from XML
	 * attributes.
	 */
	public void setLeftText1FontSize(float textSize) {
		if (mTv_LeftText1 != null) {
			mTv_LeftText1.setTextSize(textSize);
		}
	}

	public void setLeftText1FontColor(int textColor) {
		if (mTv_LeftText1 != null) {
			mTv_LeftText1.setTextColor(textColor);
		}
	}

	public String getLeftText2() {
		return mLeftText2;
	}

	public void setLeftText2(CharSequence leftText2) {
		if (mTv_LeftText2 != null && !TextUtils.isEmpty(leftText2)) {
			mLeftText2 = leftText2.toString();
			mTv_LeftText2.setText(leftText2);
		}
	}

	public void setLeftText2FontSize(float textSize) {
		if (mTv_LeftText2 != null) {
			mTv_LeftText2.setTextSize(textSize);
		}
	}

	public void setLeftText2FontColor(int textColor) {
		if (mTv_LeftText2 != null) {
			mTv_LeftText2.setTextColor(textColor);
		}
	}

	public String getLeftText3() {
		return mLeftText3;
	}

	public void setLeftText3(CharSequence leftText3) {
		if (mTv_LeftText3 != null && !TextUtils.isEmpty(leftText3)) {
			mLeftText3 = leftText3.toString();
			mTv_LeftText3.setText(leftText3);
		}
	}

	public void setLeftText3FontSize(float textSize) {
		if (mTv_LeftText3 != null) {
			mTv_LeftText3.setTextSize(textSize);
		}
	}

	public void setLeftText3FontColor(int textColor) {
		if (mTv_LeftText3 != null) {
			mTv_LeftText3.setTextColor(textColor);
		}
	}

	public String getRightText1() {
		return mRightText1;
	}

	public void setRightText1(CharSequence rightText1) {
		if (mTv_RightText1 != null && !TextUtils.isEmpty(rightText1)) {
			mRightText1 = rightText1.toString();
			mTv_RightText1.setText(rightText1);
		}
	}

	public void setRightText1FontSize(float textSize) {
		if (mTv_RightText1 != null) {
			mTv_RightText1.setTextSize(textSize);
		}
	}

	/**
	 * Colors only the first right label.
	 */
	public void setRightTextFontColor(int textColor) {
		if (mTv_RightText1 != null) {
			mTv_RightText1.setTextColor(textColor);
		}
	}

	public String getRightText2() {
		return mRightText2;
	}

	public void setRightText2(CharSequence rightText2) {
		if (mTv_RightText2 != null && !TextUtils.isEmpty(rightText2)) {
			mRightText2 = rightText2.toString();
			mTv_RightText2.setText(rightText2);
		}
	}

	public void setRightText2FontSize(float textSize) {
		if (mTv_RightText2 != null) {
			mTv_RightText2.setTextSize(textSize);
		}
	}

	public void setRightText2FontColor(int textColor) {
		if (mTv_RightText2 != null) {
			mTv_RightText2.setTextColor(textColor);
		}
	}

	public String getRightText3() {
		return mRightText3;
	}

	public void setRightText3(CharSequence rightText3) {
		if (mTv_RightText3 != null && !TextUtils.isEmpty(rightText3)) {
			mRightText3 = rightText3.toString();
			mTv_RightText3.setText(rightText3);
		}
	}

	public void setRightText3FontSize(float textSize) {
		if (mTv_RightText3 != null) {
			mTv_RightText3.setTextSize(textSize);
		}
	}

	public void setRightText3FontColor(int textColor) {
		if (mTv_RightText3 != null) {
			mTv_RightText3.setTextColor(textColor);
		}
	}

	private int mList_Item_Top_Line_Width_Size = 100;// 使用的是一个百分数，表示分隔线宽度占mWidth的百分比
	private int mList_Item_Bottom_Line_Width_Size = 100;
	/**
	 * Default heights of 1, kept as read from the item-style attributes.
	 */
	private int mList_Item_Top_Line_Height_Size = 1;
	private int mList_Item_Bottom_Line_Height_Size = 1;

	public void setListItemTopLineWidthSize(int value) {
	}

	public void setListItemBottomLineWidthSize(int value) {
	}

	public void setListItemTopLineHeightSize(int value) {
	}

	public void setListItemBottomLineHeightSize(int value) {
	}

	/**
	 * Acts on the inner item container rather than on this layout, and does not update mClickable.
	 */
	@Override
	public void setClickable(boolean clickable) {
		mLL_Item.setClickable(clickable);
		mLL_Item.setFocusable(clickable);
	}

	/**
	 * Replaces any earlier listener; null stops click delivery, since onClick checks for it.
	 */
	public void setOnLinearLayoutListItemClickListener(
			OnLinearLayoutListItemClickListener onLinearLayoutListItemClickListener) {
		mOnLinearLayoutListItemClickListener = onLinearLayoutListItemClickListener;
	}

	public interface OnLinearLayoutListItemClickListener {
		void onLinearLayoutListItemClick();
	}

	/**
	 * Example: a click accepted at 5000 ms stores 5000; a click at 5800 is rejected and leaves
	 * 5000; one at 6000 is accepted because 1000 is not below 1000. The first click is always
	 * accepted since the stored time starts at 0.
	 */
	private static synchronized boolean isFastClick() {
		long time = System.currentTimeMillis();
		if (time - mLong_LastClickTime < 1000) {
			return true;
		}
		mLong_LastClickTime = time;
		return false;
	}
}
