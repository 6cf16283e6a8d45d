package com.ixrorex.shouxiner.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;

/*
 * Custom View of a horizontal text bar with four items, each with two texts.
 * 
 * Custom View。横向文字条，包括四个条目，每个条目两行文字。
 */
public class LinearLayoutTextBarView extends LinearLayout implements
		View.OnClickListener {

	/*
	 * 
	 ************* 
	 * 构      造 * 
	 *************
	 * 
	 */

	public LinearLayoutTextBarView(Context context) {
		// Built in code: the layout is inflated as from XML without attributes.
		super(context);

		// Save the context to local context.
		// 存储上下文到本地。
		mContext = context;

		// To initialize the view.
		// 初始化视图。
		initView(context, null);

	}

	/**
	 * Used when the view is declared in XML. It inflates the layout and applies the XML attributes
	 * through initView.
	 */
	public LinearLayoutTextBarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Save the context to local context.
		// 存储上下文到本地。
		mContext = context;

		// To initialize the view.
		// 初始化视图。
		initView(context, attrs);

	}

	@SuppressLint("NewApi")
	public LinearLayoutTextBarView(Context context, AttributeSet attrs,
			int defStyle) {
		// defStyle goes only to the superclass. initView reads the attributes without it.
		super(context, attrs, defStyle);

		// To initialize the view.
		// 初始化视图。
		initView(context, attrs);

	}

	/**
	 * 
	 * @Title: initView
	 * @Description: To init our custom view.
	 * @param context
	 * @param attrs
	 * @return: void
	 */

	private void initView(Context context, AttributeSet attrs) {

		// Obtain the width pixels.
		// 获取屏幕像素宽度。
		mWidth = ((WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

		// To obtain the styles set in reference item.
		// 获取在种类布局中设置的值。
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.ViewMyMemoriesBar);

		// To inflate the reference layout.
		// 加载种类引用布局。
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		// The layout is inflated with a null root, so the params on the layout's own root are
		// dropped. addView below supplies MATCH_PARENT width and WRAP_CONTENT height instead.
		View view = mLayoutInflater.inflate(
				R.layout.view_text_bar_horizontal, null);

		// To add a view dynamically.
		// 动态添加条目视图。
		this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		// To find the item view.
		// 查找条目视图。
		mRV_Item1 = (RippleView) view.findViewById(R.id.mRV_Item1);
		mRV_Item2 = (RippleView) view.findViewById(R.id.mRV_Item2);
		mRV_Item3 = (RippleView) view.findViewById(R.id.mRV_Item3);
		mRV_Item4 = (RippleView) view.findViewById(R.id.mRV_Item4);

		// To find the item text view.
		// 查找条目的文字视图。
		mTv_Text11 = (TextView) view.findViewById(R.id.mTv_Text11);
		mTv_Text12 = (TextView) view.findViewById(R.id.mTv_Text12);
		mTv_Text21 = (TextView) view.findViewById(R.id.mTv_Text21);
		mTv_Text22 = (TextView) view.findViewById(R.id.mTv_Text22);
		mTv_Text31 = (TextView) view.findViewById(R.id.mTv_Text31);
		mTv_Text32 = (TextView) view.findViewById(R.id.mTv_Text32);
		mTv_Text41 = (TextView) view.findViewById(R.id.mTv_Text41);
		mTv_Text42 = (TextView) view.findViewById(R.id.mTv_Text42);

		// To find the top and bottom line containers.
		// 查找条目顶部和底部的横线容器。
		mLL_TopLine_Container = (LinearLayout) view
				.findViewById(R.id.mLL_TopLine_Container);
		mLL_BottomLine_Container = (LinearLayout) view
				.findViewById(R.id.mLL_BottomLine_Container);

		// To find the top and bottom line views.
		// 查找条目顶部和底部的横线视图。
		mView_TopLine = (ImageView) view.findViewById(R.id.mView_TopLine);
		mView_BottomLine = (ImageView) view.findViewById(R.id.mView_BottomLine);

		// To acquire the titles (indices into R.styleable.ViewMyMemoriesBar).
		// 获取标题。
		mText11 = array.getString(32);
		// These numbers are positions in the ViewMyMemoriesBar styleable array, so reordering its
		// attributes changes which value each read gets. Each item reads a pair of positions, and
		// items sit three positions apart (32/33, 35/36, 38/39, 41/42).
		mText12 = array.getString(33);
		mText21 = array.getString(35);
		mText22 = array.getString(36);
		mText31 = array.getString(38);
		mText32 = array.getString(39);
		mText41 = array.getString(41);
		mText42 = array.getString(42);

		// To obtain the text font colors.
		// 获取列表项的标题文字和详细文字颜色。
		mItem1Text1FontColor = array.getColor(0, 0);
		// 0 (transparent) marks a color not given in XML, so the TextView keeps the color from the
		// layout, while an XML white (-1) is applied.
		mItem1Text2FontColor = array.getColor(1, 0);
		mItem2Text1FontColor = array.getColor(3, 0);
		mItem2Text2FontColor = array.getColor(4, 0);
		mItem3Text1FontColor = array.getColor(6, 0);
		mItem3Text2FontColor = array.getColor(7, 0);
		mItem4Text1FontColor = array.getColor(9, 0);
		mItem4Text2FontColor = array.getColor(10, 0);

		// To acquire font sizes.
		// 获取文字大小。
		mItem1Text1FontSize = array.getDimensionPixelSize(12, -1);
		// -1 means no size was given. The sizes are dimensions, read in pixels and applied in
		// pixels, so 14sp in XML gives 14sp text.
		mItem1Text2FontSize = array.getDimensionPixelSize(13, -1);
		mItem2Text1FontSize = array.getDimensionPixelSize(15, -1);
		mItem2Text2FontSize = array.getDimensionPixelSize(16, -1);
		mItem3Text1FontSize = array.getDimensionPixelSize(18, -1);
		mItem3Text2FontSize = array.getDimensionPixelSize(19, -1);
		mItem4Text1FontSize = array.getDimensionPixelSize(21, -1);
		mItem4Text2FontSize = array.getDimensionPixelSize(22, -1);

		// To acquire item clickable.
		// 获取列表项是否可点。
		mItem1Clickable = array.getBoolean(24, false);
		mItem2Clickable = array.getBoolean(26, false);
		mItem3Clickable = array.getBoolean(28, false);
		mItem4Clickable = array.getBoolean(30, false);

		// Release the resources when styles inited.
		// 释放styles资源。
		array.recycle();

		// Set the item listeners.
		// 设置条目监听器。
		if (null != mRV_Item1) {
			mRV_Item1.setClickable(mItem1Clickable);
			mRV_Item1.setFocusable(mItem1Clickable);
			mRV_Item1.setOnClickListener(this);
		}
		if (null != mRV_Item2) {
			mRV_Item2.setClickable(mItem2Clickable);
			mRV_Item2.setFocusable(mItem2Clickable);
			mRV_Item2.setOnClickListener(this);
		}
		if (null != mRV_Item3) {
			mRV_Item3.setClickable(mItem3Clickable);
			mRV_Item3.setFocusable(mItem3Clickable);
			mRV_Item3.setOnClickListener(this);
		}
		if (null != mRV_Item4) {
			mRV_Item4.setClickable(mItem4Clickable);
			mRV_Item4.setFocusable(mItem4Clickable);
			mRV_Item4.setOnClickListener(this);
		}

		// To set the list item top and bottom line width sizes and visibilities.
		// 设置列表项目顶部和底部的横线宽度和可视性。
		if (null != mLL_TopLine_Container && null != mView_TopLine) {
			mLL_TopLine_Container.setVisibility(View.VISIBLE);
			// The minimum width is a percentage of the screen width, in integer math. A 1080 px
			// screen at 100 gives 1080; at 33 it gives 35640 / 100 = 356. The percent fields are
			// read only here, so the width setters called after construction do not resize the
			// lines.
			mView_TopLine.setMinimumWidth(mWidth
					* mList_Item_Top_Line_Width_Size / 100);
		}
		if (null != mLL_BottomLine_Container && null != mView_BottomLine) {
			mLL_BottomLine_Container.setVisibility(View.VISIBLE);
			mView_BottomLine.setMinimumWidth(mWidth
					* mList_Item_Bottom_Line_Width_Size / 100);
		}

		// To set the texts, their colors and sizes.
		// 设置标题及其颜色和大小。
		if (null != mTv_Text11) {
			// A 0 color or -1 size leaves the layout's value in place, and a null or empty text
			// keeps the layout's text. Every text below follows the same three checks.
			if (mItem1Text1FontColor != 0) {
				mTv_Text11.setTextColor(mItem1Text1FontColor);
			}
			if (mItem1Text1FontSize != -1) {
				mTv_Text11.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItem1Text1FontSize);
			}
			if (!TextUtils.isEmpty(mText11)) {
				mTv_Text11.setText(mText11);
			}
		}
		if (null != mTv_Text12) {
			if (mItem1Text2FontColor != 0) {
				mTv_Text12.setTextColor(mItem1Text2FontColor);
			}
			if (mItem1Text2FontSize != -1) {
				mTv_Text12.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItem1Text2FontSize);
			}
			if (!TextUtils.isEmpty(mText12)) {
				mTv_Text12.setText(mText12);
			}
		}
		if (null != mTv_Text21) {
			if (mItem2Text1FontColor != 0) {
				mTv_Text21.setTextColor(mItem2Text1FontColor);
			}
			if (mItem2Text1FontSize != -1) {
				mTv_Text21.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItem2Text1FontSize);
			}
			if (!TextUtils.isEmpty(mText21)) {
				mTv_Text21.setText(mText21);
			}
		}
		if (null != mTv_Text22) {
			if (mItem2Text2FontColor != 0) {
				mTv_Text22.setTextColor(mItem2Text2FontColor);
			}
			if (mItem2Text2FontSize != -1) {
				mTv_Text22.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItem2Text2FontSize);
			}
			if (!TextUtils.isEmpty(mText22)) {
				mTv_Text22.setText(mText22);
			}
		}
		if (null != mTv_Text31) {
			if (mItem3Text1FontColor != 0) {
				mTv_Text31.setTextColor(mItem3Text1FontColor);
			}
			if (mItem3Text1FontSize != -1) {
				mTv_Text31.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItem3Text1FontSize);
			}
			if (!TextUtils.isEmpty(mText31)) {
				mTv_Text31.setText(mText31);
			}
		}
		if (null != mTv_Text32) {
			if (mItem3Text2FontColor != 0) {
				mTv_Text32.setTextColor(mItem3Text2FontColor);
			}
			if (mItem3Text2FontSize != -1) {
				mTv_Text32.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItem3Text2FontSize);
			}
			if (!TextUtils.isEmpty(mText32)) {
				mTv_Text32.setText(mText32);
			}
		}
		if (null != mTv_Text41) {
			if (mItem4Text1FontColor != 0) {
				mTv_Text41.setTextColor(mItem4Text1FontColor);
			}
			if (mItem4Text1FontSize != -1) {
				mTv_Text41.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItem4Text1FontSize);
			}
			if (!TextUtils.isEmpty(mText41)) {
				mTv_Text41.setText(mText41);
			}
		}
		if (null != mTv_Text42) {
			if (mItem4Text2FontColor != 0) {
				mTv_Text42.setTextColor(mItem4Text2FontColor);
			}
			if (mItem4Text2FontSize != -1) {
				mTv_Text42.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItem4Text2FontSize);
			}
			if (!TextUtils.isEmpty(mText42)) {
				mTv_Text42.setText(mText42);
			}
		}

	}

	@Override
	public void onClick(View v) {

		// Click item1.
		// 点击第一项。
		if (R.id.mRV_Item1 == v.getId()) {
			if (null != mOnItem1ClickListener) {
				// The callback runs 260 ms later on a Handler bound to the thread handling the
				// click. The listener field is read again when the runnable runs, so whichever
				// listener is set at that moment is the one called.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mOnItem1ClickListener.onItem1Click();
					}
				}, 260);
			}

		}

		// Click item2.
		// 点击第二项。
		if (R.id.mRV_Item2 == v.getId()) {
			if (null != mOnItem2ClickListener) {
				// Items 2 to 4 share a 666 ms delay. Each click posts its own runnable, so several
				// clicks in a row each lead to one callback.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mOnItem2ClickListener.onItem2Click();
					}
				}, 666);
			}

		}

		// Click item3.
		// 点击第三项。
		if (R.id.mRV_Item3 == v.getId()) {
			if (null != mOnItem3ClickListener) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mOnItem3ClickListener.onItem3Click();
					}
				}, 666);
			}
		}

		// Click item4.
		// 点击第四项。
		if (R.id.mRV_Item4 == v.getId()) {
			if (null != mOnItem4ClickListener) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mOnItem4ClickListener.onItem4Click();
					}
				}, 666);
			}
		}

	}

	/**
	 * @Title: isFastClick
	 * @Description: To judge whether this click came within one second of
	 *               the last one.
	 * @return: boolean
	 */
	private static synchronized boolean isFastClick() {
		// Returns true for any click within 1000 ms of the last accepted one. The stored time
		// moves only when the result is false, so a run of rapid clicks does not push the window
		// forward. The time is static and shared by all instances, and the class-level lock keeps
		// the read and the write together.
		long mLong_Time = System.currentTimeMillis();
		if ((mLong_Time - mLong_LastClickTime) < 1000) {
			return true;
		}
		mLong_LastClickTime = mLong_Time;
		return false;
	}

	/**
	 * To acquire the text of item title. 获取列表项的标题
	 */
	public String getText11() {
		// Returns the XML text or the last non-empty text set, and null when neither was given.
		return mText11;
	}

	/**
	 * To set the text item title. 设置列表项标题
	 * 
	 * @param mText11
	 */
	public void setText11(CharSequence mText11) {
		// A null or empty text is ignored: neither the field nor the view changes, and the getter
		// keeps returning the earlier value. The field is updated only when the view exists. The
		// other text setters follow the same rule.
		if (null != mTv_Text11 && (!TextUtils.isEmpty(mText11))) {
			this.mText11 = mText11.toString();
			mTv_Text11.setText(mText11);
		}
	}

	/**
	 * To set the item title font size. 设置列表项标题的文字大小
	 * 
	 * @param font_size
	 */
	public void setText11FontSize(float font_size) {
		// The size is read as sp. The other size setters follow the same rule.
		if (null != mTv_Text11) {
			mTv_Text11.setTextSize(font_size);
		}
	}

	/**
	 * To set the item title font color. 设置列表项标题文字颜色
	 * 
	 * @param color
	 */
	public void setText11FontColor(int color) {
		if (null != mTv_Text11) {
			mTv_Text11.setTextColor(color);
		}
	}

	/**
	 * To acquire the text of item title.
	 */
	public String getText12() {
		return mText12;
	}

	/**
	 * To set the text item title.
	 * 
	 * @param mText12
	 */
	public void setText12(CharSequence mText12) {
		if (null != mTv_Text12 && (!TextUtils.isEmpty(mText12))) {
			this.mText12 = mText12.toString();
			mTv_Text12.setText(mText12);
		}
	}

	/**
	 * To set the item title font size.
	 * 
	 * @param font_size
	 */
	public void setText12FontSize(float font_size) {
		if (null != mTv_Text12) {
			mTv_Text12.setTextSize(font_size);
		}
	}

	/**
	 * To set the item title font color.
	 * 
	 * @param color
	 */
	public void setText12FontColor(int color) {
		if (null != mTv_Text12) {
			mTv_Text12.setTextColor(color);
		}
	}

	/**
	 * To acquire the text of item title.
	 */
	public String getText21() {
		return mText21;
	}

	/**
	 * To set the text item title.
	 * 
	 * @param mText21
	 */
	public void setText21(CharSequence mText21) {
		if (null != mTv_Text21 && (!TextUtils.isEmpty(mText21))) {
			this.mText21 = mText21.toString();
			mTv_Text21.setText(mText21);
		}
	}

	/**
	 * To set the item title font size.
	 * 
	 * @param font_size
	 */
	public void setText21FontSize(float font_size) {
		if (null != mTv_Text21) {
			mTv_Text21.setTextSize(font_size);
		}
	}

	/**
	 * To set the item title font color.
	 * 
	 * @param color
	 */
	public void setText21FontColor(int color) {
		if (null != mTv_Text21) {
			mTv_Text21.setTextColor(color);
		}
	}

	/**
	 * To acquire the text of item title.
	 */
	public String getText22() {
		return mText22;
	}

	/**
	 * To set the text item title.
	 * 
	 * @param mText22
	 */
	public void setText22(CharSequence mText22) {
		if (null != mTv_Text22 && (!TextUtils.isEmpty(mText22))) {
			this.mText22 = mText22.toString();
			mTv_Text22.setText(mText22);
		}
	}

	/**
	 * To set the item title font size.
	 * 
	 * @param font_size
	 */
	public void setText22FontSize(float font_size) {
		if (null != mTv_Text22) {
			mTv_Text22.setTextSize(font_size);
		}
	}

	/**
	 * To set the item title font color.
	 * 
	 * @param color
	 */
	public void setText22FontColor(int color) {
		if (null != mTv_Text22) {
			mTv_Text22.setTextColor(color);
		}
	}

	/**
	 * To acquire the text of item title.
	 */
	public String getText31() {
		return mText31;
	}

	/**
	 * To set the text item title.
	 * 
	 * @param mText31
	 */
	public void setText31(CharSequence mText31) {
		if (null != mTv_Text31 && (!TextUtils.isEmpty(mText31))) {
			this.mText31 = mText31.toString();
			mTv_Text31.setText(mText31);
		}
	}

	/**
	 * To set the item title font size.
	 * 
	 * @param font_size
	 */
	public void setText31FontSize(float font_size) {
		if (null != mTv_Text31) {
			mTv_Text31.setTextSize(font_size);
		}
	}

	/**
	 * To set the item title font color.
	 * 
	 * @param color
	 */
	public void setText31FontColor(int color) {
		if (null != mTv_Text31) {
			mTv_Text31.setTextColor(color);
		}
	}

	/**
	 * To acquire the text of item title.
	 */
	public String getText32() {
		return mText32;
	}

	/**
	 * To set the text item title.
	 * 
	 * @param mText32
	 */
	public void setText32(CharSequence mText32) {
		if (null != mTv_Text32 && (!TextUtils.isEmpty(mText32))) {
			this.mText32 = mText32.toString();
			mTv_Text32.setText(mText32);
		}
	}

	/**
	 * To set the item title font size.
	 * 
	 * @param font_size
	 */
	public void setText32FontSize(float font_size) {
		if (null != mTv_Text32) {
			mTv_Text32.setTextSize(font_size);
		}
	}

	/**
	 * To set the item title font color.
	 * 
	 * @param color
	 */
	public void setText32FontColor(int color) {
		if (null != mTv_Text32) {
			mTv_Text32.setTextColor(color);
		}
	}

	/**
	 * To acquire the text of item title.
	 */
	public String getText41() {
		return mText41;
	}

	/**
	 * To set the text item title.
	 * 
	 * @param mText41
	 */
	public void setText41(CharSequence mText41) {
		if (null != mTv_Text41 && (!TextUtils.isEmpty(mText41))) {
			this.mText41 = mText41.toString();
			mTv_Text41.setText(mText41);
		}
	}

	/**
	 * To set the item title font size.
	 * 
	 * @param font_size
	 */
	public void setText41FontSize(float font_size) {
		if (null != mTv_Text41) {
			mTv_Text41.setTextSize(font_size);
		}
	}

	/**
	 * To set the item title font color.
	 * 
	 * @param color
	 */
	public void setText41FontColor(int color) {
		if (null != mTv_Text41) {
			mTv_Text41.setTextColor(color);
		}
	}

	/**
	 * To acquire the text of item title.
	 */
	public String getText42() {
		return mText42;
	}

	/**
	 * To set the text item title.
	 * 
	 * @param mText42
	 */
	public void setText42(CharSequence mText42) {
		if (null != mTv_Text42 && (!TextUtils.isEmpty(mText42))) {
			this.mText42 = mText42.toString();
			mTv_Text42.setText(mText42);
		}
	}

	/**
	 * To set the item title font size.
	 * 
	 * @param font_size
	 */
	public void setText42FontSize(float font_size) {
		if (null != mTv_Text42) {
			mTv_Text42.setTextSize(font_size);
		}
	}

	/**
	 * To set the item title font color.
	 * 
	 * @param color
	 */
	public void setText42FontColor(int color) {
		if (null != mTv_Text42) {
			mTv_Text42.setTextColor(color);
		}
	}
	
	/**
	 * To set the list item top line width size.
	 * 
	 * @param list_item_top_line_width_size
	 */
	public void setListItemTopLineWidthSize(int list_item_top_line_width_size) {
		// To set the list item top line width size.
		// 设置列表项目顶部横线的宽度。
		this.mList_Item_Top_Line_Width_Size = list_item_top_line_width_size;
	}

	/**
	 * To set the list item bottom line width size.
	 * 
	 * @param list_item_bottom_line_width_size
	 */
	public void setListItemBottomLineWidthSize(
			int list_item_bottom_line_width_size) {
		// To set the list item bottom line width size.
		// 设置列表项目底部横线的宽度。
		this.mList_Item_Bottom_Line_Width_Size = list_item_bottom_line_width_size;
	}

	/**
	 * To set the list item top line height size.
	 * 
	 * @param list_item_top_line_height_size
	 */
	public void setListItemTopLineHeightSize(int list_item_top_line_height_size) {
		// To set the list item top line height size.
		// 设置列表项目顶部横线的高度。
		this.mList_Item_Top_Line_Height_Size = list_item_top_line_height_size;
	}

	/**
	 * To set the list item bottom line height size.
	 * 
	 * @param list_item_bottom_line_height_size
	 */
	public void setListItemBottomLineHeightSize(
			int list_item_bottom_line_height_size) {
		// To set the list item bottom line height size.
		// 设置列表项目底部横线的高度。
		this.mList_Item_Bottom_Line_Height_Size = list_item_bottom_line_height_size;
	}
	
	/**
	 * To set the item1 clickable.
	 * 
	 * @param item1_clickable
	 */
	public void setItem1Clickable(boolean item1_clickable) {
		mRV_Item1.setClickable(item1_clickable);
		mRV_Item1.setFocusable(item1_clickable);
	}

	/**
	 * To set the item2 clickable.
	 * 
	 * @param item2_clickable
	 */
	public void setItem2Clickable(boolean item2_clickable) {
		mRV_Item2.setClickable(item2_clickable);
		mRV_Item2.setFocusable(item2_clickable);
	}

	/**
	 * To set the item3 clickable.
	 * 
	 * @param item3_clickable
	 */
	public void setItem3Clickable(boolean item3_clickable) {
		mRV_Item3.setClickable(item3_clickable);
		mRV_Item3.setFocusable(item3_clickable);
	}

	/**
	 * To set the item4 clickable.
	 * 
	 * @param item4_clickable
	 */
	public void setItem4Clickable(boolean item4_clickable) {
		mRV_Item4.setClickable(item4_clickable);
		mRV_Item4.setFocusable(item4_clickable);
	}
	
	/**
	 * To set the item1 click listener.
	 * 
	 * @param out
	 */
	public void setOnItem1ClickListener(OnItem1ClickListener out) {
		// With a null listener, a click on item 1 posts nothing. The other listener setters behave
		// the same.
		this.mOnItem1ClickListener = out;
	}

	/**
	 * To set the item2 click listener.
	 * 
	 * @param out
	 */
	public void setOnItem2ClickListener(OnItem2ClickListener out) {
		this.mOnItem2ClickListener = out;
	}

	/**
	 * To set the item3 click listener.
	 * 
	 * @param out
	 */
	public void setOnItem3ClickListener(OnItem3ClickListener out) {
		this.mOnItem3ClickListener = out;
	}

	/**
	 * To set the item4 click listener.
	 * 
	 * @param out
	 */
	public void setOnItem4ClickListener(OnItem4ClickListener out) {
		this.mOnItem4ClickListener = out;
	}

	// The interface of item1 click listener.
	// 第一个条目点击事件的回调接口。
	public interface OnItem1ClickListener {
		public void onItem1Click();
	}

	// The interface of item2 click listener.
	// 第二个条目点击事件的回调接口。
	public interface OnItem2ClickListener {
		public void onItem2Click();
	}

	// The interface of item3 click listener.
	// 第三个条目点击事件的回调接口。
	public interface OnItem3ClickListener {
		public void onItem3Click();
	}

	// The interface of item4 click listener.
	// 第四个条目点击事件的回调接口。
	public interface OnItem4ClickListener {
		public void onItem4Click();
	}

	/*
	 ************** 
	 * 定      义 *
	 ************** 
	 */

	// The layout objects of title bar.
	// 标题条目的布局元件。
	private RippleView mRV_Item1, mRV_Item2, mRV_Item3, mRV_Item4;
	private TextView mTv_Text11, mTv_Text12, mTv_Text21, mTv_Text22,
			mTv_Text31, mTv_Text32, mTv_Text41, mTv_Text42;
	private LinearLayout mLL_TopLine_Container, mLL_BottomLine_Container;
	private ImageView mView_TopLine, mView_BottomLine;

	// The list item texts.
	// 列表项目标题。
	private String mText11, mText12, mText21, mText22, mText31, mText32,
			mText41, mText42;

	// The list text size.
	// 列表文字的大小。
	private int mItem1Text1FontSize, mItem2Text1FontSize, mItem3Text1FontSize,
			mItem4Text1FontSize, mItem1Text2FontSize, mItem2Text2FontSize,
			mItem3Text2FontSize, mItem4Text2FontSize;

	// The list item text color.
	// 列表项目标题的颜色。
	private int mItem1Text1FontColor, mItem1Text2FontColor, mItem2Text1FontColor,
			mItem2Text2FontColor, mItem3Text1FontColor, mItem3Text2FontColor,
			mItem4Text1FontColor, mItem4Text2FontColor;

	// The list item top and bottom line width sizes, in percent of the screen width.
	private int mList_Item_Top_Line_Width_Size = 100,
			mList_Item_Bottom_Line_Width_Size = 100;

	// The list item top and bottom line height sizes.
	private int mList_Item_Top_Line_Height_Size = 1,
			mList_Item_Bottom_Line_Height_Size = 1;

	// The element if the item is clickable in the list.
	// 列表项目元件是否可点。
	private boolean mItem1Clickable = false, mItem2Clickable = false,
			mItem3Clickable = false, mItem4Clickable = false;

	// The list item line show model.
	// 列表项目横线的显示模式。
	private int mListItem_Line_Show_Model;

	// The screen width in pixels.
	// 屏幕像素宽度。
	private int mWidth;

	// The time of the last click.
	// 上次点击的时间。
	private static long mLong_LastClickTime;

	// The context instance.
	// 上下文实例。
	private Context mContext;

	// The listener instance of item1 click.
	// 第一个条目点击事件的监听器。
	private OnItem1ClickListener mOnItem1ClickListener;

	// The listener instance of item2 click.
	// 第二个条目点击事件的监听器。
	private OnItem2ClickListener mOnItem2ClickListener;

	// The listener instance of item3 click.
	// 第三个条目点击事件的监听器。
	private OnItem3ClickListener mOnItem3ClickListener;

	// The listener instance of item4 click.
	// 第四个条目点击事件的监听器。
	private OnItem4ClickListener mOnItem4ClickListener;

}
