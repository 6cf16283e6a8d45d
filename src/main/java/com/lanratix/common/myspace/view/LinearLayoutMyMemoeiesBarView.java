/*
 * A horizontal bar of four tappable RippleView columns, each holding three TextViews, inflated
 * from view_my_memories_bar and configured from ViewMyMemoriesBar XML attributes. The two- and
 * three-argument constructors call initView, which reads texts, colors, sizes and clickability
 * into fields, applies them to the child views and registers this view as the click handler for
 * all four columns. A tap reaches onClick, which drops it if isFastClick reports another accepted
 * tap less than 1000 ms earlier, then posts the matching OnItemNClickListener callback on a
 * Handler after a short delay. Public setters change text, size, color and clickability
 * afterwards, acting only on child views that initView found.
 */
package com.lanratix.common.myspace.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanratix.common.R;
import com.ixrorex.shouxiner.view.RippleView;

/**
 * Implements OnClickListener so that one onClick receives taps from all four columns and tells
 * them apart by view id.
 */
public class LinearLayoutMyMemoeiesBarView extends LinearLayout implements View.OnClickListener{
	/**
	 * The four column containers; initView sets their clickable and focusable state from the
	 * itemNclickable attributes and routes their clicks to onClick.
	 */
	private RippleView mRV_Item1;
	private RippleView mRV_Item2;
	private RippleView mRV_Item3;
	private RippleView mRV_Item4;
	/**
	 * Named by column then row: mTv_TextNM is row M of column N, fed by attributes
	 * text_itemN_textM, fontcolor_itemN_textM and fontsize_itemN_textM.
	 */
	private TextView mTv_Text11;
	private TextView mTv_Text12;
	private TextView mTv_Text13;
	private TextView mTv_Text21;
	private TextView mTv_Text22;
	private TextView mTv_Text23;
	private TextView mTv_Text31;
	private TextView mTv_Text32;
	private TextView mTv_Text33;
	private TextView mTv_Text41;
	private TextView mTv_Text42;
	private TextView mTv_Text43;
	//顶部指示line的容器
	private LinearLayout mLL_TopLine_Container;
	//底部指示line的容器
	private LinearLayout mLL_BottomLine_Container;
	
	//顶部指示line
	private ImageView mView_TopLine;
	//底部指示line
	private ImageView mView_BottomLine;
	
	/**
	 * Default display width in pixels, read once in initView; the top and bottom line minimum
	 * widths are percentages of it.
	 */
	private int mWidth;
	
	/**
	 * Texts from XML or from the last accepted setTextNM call; null when neither supplied one, and
	 * never set back to empty because the setters skip empty input.
	 */
	private String mText11 = null;
	private String mText12 = null;
	private String mText13 = null;
	private String mText21 = null;
	private String mText22 = null;
	private String mText23 = null;
	private String mText31 = null;
	private String mText32 = null;
	private String mText33 = null;
	private String mText41 = null;
	private String mText42 = null;
	private String mText43 = null;
	
	private Context mContext;
	/**
	 * Read with Color.WHITE as default. Color.WHITE is 0xFFFFFFFF, which is -1 as an int, so the
	 * != -1 checks treat an absent attribute and an explicit opaque white alike: the inflated
	 * layout's own color stays, and the matching setTextNMFontColor does nothing.
	 */
	private int mItem1Text1FontColor;
	private int mItem1Text2FontColor;
	private int mItem1Text3FontColor;
	private int mItem2Text1FontColor;
	private int mItem2Text2FontColor;
	private int mItem2Text3FontColor;
	private int mItem3Text1FontColor;
	private int mItem3Text2FontColor;
	private int mItem3Text3FontColor;
	private int mItem4Text1FontColor;
	private int mItem4Text2FontColor;
	private int mItem4Text3FontColor;
	
	/**
	 * Read with -1 as default, meaning unset; a set value goes to TextView.setTextSize, which
	 * reads the number in sp. These fields also gate the setTextNMFontSize setters.
	 */
	private int mItem1Text1FontSize;
	private int mItem1Text2FontSize;
	private int mItem1Text3FontSize;
	private int mItem2Text1FontSize;
	private int mItem2Text2FontSize;
	private int mItem2Text3FontSize;
	private int mItem3Text1FontSize;
	private int mItem3Text2FontSize;
	private int mItem3Text3FontSize;
	private int mItem4Text1FontSize;
	private int mItem4Text2FontSize;
	private int mItem4Text3FontSize;
	
	//ListItemTopLineWidth默认显示的长度为100%的屏幕宽度(0-100)之间
	private int mList_Item_Top_Line_Width_Size = 100;
	//ListItemBottomLineWidth默认显示的长度为100%的屏幕宽度(0-100)之间
	private int mList_Item_Bottom_Line_Width_Size = 100;
	//ListItemTopLineLineHeight默认为1
	private int mList_Item_Top_Line_Height_Size = 1;
	//ListItemBottomLineLineHeight默认为1
	private int mList_Item_Bottom_Line_Height_Size = 1;
	/**
	 * Initial clickable and focusable state per column, default false; the setItemNClickable
	 * methods change the views but never write these fields back.
	 */
	private boolean mItem1Clickable = false;
	private boolean mItem2Clickable = false;
	private boolean mItem3Clickable = false;
	private boolean mItem4Clickable = false;
	
	//是否显示ListItem的线
	private int mListItem_Line_Show_Model;
	
	/**
	 * This constructor never calls initView, so no child views exist. The text, size and color
	 * setters and the setItemNClickable methods all return without effect.
	 */
	public LinearLayoutMyMemoeiesBarView(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * XML inflation constructor; stores the context, then builds and configures the children
	 * through initView.
	 */
	public LinearLayoutMyMemoeiesBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView(context,attrs);
	}
	
	@SuppressLint("NewApi")
	public LinearLayoutMyMemoeiesBarView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context,attrs);
	}
	
	@SuppressWarnings("deprecation")
	private void initView(Context context,AttributeSet attrs){
		// Display.getWidth returns the full default display width in pixels; the call is
		// deprecated, which the method-level suppression covers.
		WindowManager wm = (WindowManager) getContext() .getSystemService(Context.WINDOW_SERVICE);
		mWidth = wm.getDefaultDisplay().getWidth();
		// Every attribute must be read from this TypedArray before array.recycle further down;
		// reading after recycling is not allowed.
		TypedArray array  = context.obtainStyledAttributes(attrs,R.styleable.ViewMyMemoriesBar);
		// Inflating with a null parent drops the layout root's own layout params, so addView
		// supplies match-parent width and wrap-content height itself.
		View viewRoot = LayoutInflater.from(context).inflate(R.layout.view_my_memories_bar, null);
		addView(viewRoot,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// A lookup returns null if the layout lacks that id; each later use of these fields is
		// null-checked, so a missing child is skipped, not fatal.
		mRV_Item1 = (RippleView) viewRoot.findViewById(R.id.mRV_Item1);
		mRV_Item2 = (RippleView) viewRoot.findViewById(R.id.mRV_Item2);
		mRV_Item3 = (RippleView) viewRoot.findViewById(R.id.mRV_Item3);
		mRV_Item4 = (RippleView) viewRoot.findViewById(R.id.mRV_Item4);
		
		mTv_Text11 = (TextView) viewRoot.findViewById(R.id.mTv_Text11);
		mTv_Text12 = (TextView) viewRoot.findViewById(R.id.mTv_Text12);
		mTv_Text13 = (TextView) viewRoot.findViewById(R.id.mTv_Text13);
		mTv_Text21 = (TextView) viewRoot.findViewById(R.id.mTv_Text21);
		mTv_Text22 = (TextView) viewRoot.findViewById(R.id.mTv_Text22);
		mTv_Text23 = (TextView) viewRoot.findViewById(R.id.mTv_Text23);
		mTv_Text31 = (TextView) viewRoot.findViewById(R.id.mTv_Text31);
		mTv_Text32 = (TextView) viewRoot.findViewById(R.id.mTv_Text32);
		mTv_Text33 = (TextView) viewRoot.findViewById(R.id.mTv_Text33);
		mTv_Text41 = (TextView) viewRoot.findViewById(R.id.mTv_Text41);
		mTv_Text42 = (TextView) viewRoot.findViewById(R.id.mTv_Text42);
		mTv_Text43 = (TextView) viewRoot.findViewById(R.id.mTv_Text43);
		
		mLL_TopLine_Container = (LinearLayout) viewRoot.findViewById(R.id.mLL_TopLine_Container);
		mLL_BottomLine_Container = (LinearLayout) viewRoot.findViewById(R.id.mLL_BottomLine_Container);
		
		mView_TopLine = (ImageView) viewRoot.findViewById(R.id.mView_TopLine);
		mView_BottomLine = (ImageView) viewRoot.findViewById(R.id.mView_BottomLine);
		
		// getString yields null for an absent attribute, which the TextUtils.isEmpty checks below
		// skip, leaving the layout's own text.
		mText11 = array.getString(R.styleable.ViewMyMemoriesBar_text_item1_text1);
		mText12 = array.getString(R.styleable.ViewMyMemoriesBar_text_item1_text2);
		mText13 = array.getString(R.styleable.ViewMyMemoriesBar_text_item1_text3);
		mText21 = array.getString(R.styleable.ViewMyMemoriesBar_text_item2_text1);
		mText22 = array.getString(R.styleable.ViewMyMemoriesBar_text_item2_text2);
		mText23 = array.getString(R.styleable.ViewMyMemoriesBar_text_item2_text3);
		mText31 = array.getString(R.styleable.ViewMyMemoriesBar_text_item3_text1);
		mText32 = array.getString(R.styleable.ViewMyMemoriesBar_text_item3_text2);
		mText33 = array.getString(R.styleable.ViewMyMemoriesBar_text_item3_text3);
		mText41 = array.getString(R.styleable.ViewMyMemoriesBar_text_item4_text1);
		mText42 = array.getString(R.styleable.ViewMyMemoriesBar_text_item4_text2);
		mText43 = array.getString(R.styleable.ViewMyMemoriesBar_text_item4_text3);
		
		mItem1Text1FontColor = array.getColor(R.styleable.ViewMyMemoriesBar_fontcolor_item1_text1, Color.WHITE);
		mItem1Text2FontColor = array.getColor(R.styleable.ViewMyMemoriesBar_fontcolor_item1_text2, Color.WHITE);
		mItem1Text3FontColor = array.getColor(R.styleable.ViewMyMemoriesBar_fontcolor_item1_text3, Color.WHITE);
		mItem2Text1FontColor = array.getColor(R.styleable.ViewMyMemoriesBar_fontcolor_item2_text1, Color.WHITE);
		mItem2Text2FontColor = array.getColor(R.styleable.ViewMyMemoriesBar_fontcolor_item2_text2, Color.WHITE);
		mItem2Text3FontColor = array.getColor(R.styleable.ViewMyMemoriesBar_fontcolor_item2_text3, Color.WHITE);
		mItem3Text1FontColor = array.getColor(R.styleable.ViewMyMemoriesBar_fontcolor_item3_text1, Color.WHITE);
		mItem3Text2FontColor = array.getColor(R.styleable.ViewMyMemoriesBar_fontcolor_item3_text2, Color.WHITE);
		mItem3Text3FontColor = array.getColor(R.styleable.ViewMyMemoriesBar_fontcolor_item3_text3, Color.WHITE);
		mItem4Text1FontColor = array.getColor(R.styleable.ViewMyMemoriesBar_fontcolor_item4_text1, Color.WHITE);
		mItem4Text2FontColor = array.getColor(R.styleable.ViewMyMemoriesBar_fontcolor_item4_text2, Color.WHITE);
		mItem4Text3FontColor = array.getColor(R.styleable.ViewMyMemoriesBar_fontcolor_item4_text3, Color.WHITE);
		
		// Read with getInt rather than as a dimension, so the value is a plain number that
		// setTextSize treats as sp; -1 marks it absent.
		mItem1Text1FontSize = array.getInt(R.styleable.ViewMyMemoriesBar_fontsize_item1_text1, -1);
		mItem1Text2FontSize = array.getInt(R.styleable.ViewMyMemoriesBar_fontsize_item1_text2, -1);
		mItem1Text3FontSize = array.getInt(R.styleable.ViewMyMemoriesBar_fontsize_item1_text3, -1);
		mItem2Text1FontSize = array.getInt(R.styleable.ViewMyMemoriesBar_fontsize_item2_text1, -1);
		mItem2Text2FontSize = array.getInt(R.styleable.ViewMyMemoriesBar_fontsize_item2_text2, -1);
		mItem2Text3FontSize = array.getInt(R.styleable.ViewMyMemoriesBar_fontsize_item2_text3, -1);
		mItem3Text1FontSize = array.getInt(R.styleable.ViewMyMemoriesBar_fontsize_item3_text1, -1);
		mItem3Text2FontSize = array.getInt(R.styleable.ViewMyMemoriesBar_fontsize_item3_text2, -1);
		mItem3Text3FontSize = array.getInt(R.styleable.ViewMyMemoriesBar_fontsize_item3_text3, -1);
		mItem4Text1FontSize = array.getInt(R.styleable.ViewMyMemoriesBar_fontsize_item4_text1, -1);
		mItem4Text2FontSize = array.getInt(R.styleable.ViewMyMemoriesBar_fontsize_item4_text2, -1);
		mItem4Text3FontSize = array.getInt(R.styleable.ViewMyMemoriesBar_fontsize_item4_text3, -1);
		
		mItem1Clickable = array.getBoolean(R.styleable.ViewMyMemoriesBar_item1clickable, false);
		mItem2Clickable = array.getBoolean(R.styleable.ViewMyMemoriesBar_item2clickable, false);
		mItem3Clickable = array.getBoolean(R.styleable.ViewMyMemoriesBar_item3clickable, false);
		mItem4Clickable = array.getBoolean(R.styleable.ViewMyMemoriesBar_item4clickable, false);
		// Returns the TypedArray to the pool; no attribute read may follow this line.
		array.recycle();
		
		// Each column gets this view as its listener whatever its clickable value, so onClick
		// dispatches by id.
		if(mRV_Item1!=null){
			mRV_Item1.setClickable(mItem1Clickable);
			mRV_Item1.setFocusable(mItem1Clickable);
			mRV_Item1.setOnClickListener(this);
		}
		if(mRV_Item2!=null){
			mRV_Item2.setClickable(mItem2Clickable);
			mRV_Item2.setFocusable(mItem2Clickable);
			mRV_Item2.setOnClickListener(this);
		}
		if(mRV_Item3!=null){
			mRV_Item3.setClickable(mItem3Clickable);
			mRV_Item3.setFocusable(mItem3Clickable);
			mRV_Item3.setOnClickListener(this);
		}
		if(mRV_Item4!=null){
			mRV_Item4.setClickable(mItem4Clickable);
			mRV_Item4.setFocusable(mItem4Clickable);
			mRV_Item4.setOnClickListener(this);
		}
		
		// The width percentages still hold their field defaults of 100 here, so each line's
		// minimum width is the whole display: on a 1080 px display, 1080*100/100 = 1080 px.
		if(mLL_TopLine_Container!=null&&mView_TopLine!=null){
			mLL_TopLine_Container.setVisibility(View.VISIBLE);
			mView_TopLine.setMinimumWidth(mWidth*mList_Item_Top_Line_Width_Size/100);
		}
		if(mLL_BottomLine_Container!=null&&mView_BottomLine!=null){
			mLL_BottomLine_Container.setVisibility(View.VISIBLE);
			mView_BottomLine.setMinimumWidth(mWidth*mList_Item_Bottom_Line_Width_Size/100);
		}
		// Each text view takes color, size and text only when that value is set (color not -1,
		// size not -1, text non-empty); otherwise the inflated layout's values remain. The same
		// three checks repeat for all twelve views below.
		if(mTv_Text11!=null){
			if(mItem1Text1FontColor!=-1){
				mTv_Text11.setTextColor(mItem1Text1FontColor);
			}
			if(mItem1Text1FontSize!=-1){
				mTv_Text11.setTextSize(mItem1Text1FontSize);
			}
			if(!TextUtils.isEmpty(mText11)){
				mTv_Text11.setText(mText11);
			}
		}		
		if(mTv_Text12!=null){
			if(mItem1Text2FontColor!=-1){
				mTv_Text12.setTextColor(mItem1Text2FontColor);
			}
			if(mItem1Text2FontSize!=-1){
				mTv_Text12.setTextSize(mItem1Text2FontSize);
			}
			if(!TextUtils.isEmpty(mText12)){
				mTv_Text12.setText(mText12);
			}
		}
		if(mTv_Text13!=null){
			if(mItem1Text3FontColor!=-1){
				mTv_Text13.setTextColor(mItem1Text3FontColor);
			}
			if(mItem1Text3FontSize!=-1){
				mTv_Text13.setTextSize(mItem1Text3FontSize);
			}
			if(!TextUtils.isEmpty(mText13)){
				mTv_Text13.setText(mText13);
			}
		}
		// Column 2, rows 1 to 3, under the same three checks.
		if(mTv_Text21!=null){
			if(mItem2Text1FontColor!=-1){
				mTv_Text21.setTextColor(mItem2Text1FontColor);
			}
			if(mItem2Text1FontSize!=-1){
				mTv_Text21.setTextSize(mItem2Text1FontSize);
			}
			if(!TextUtils.isEmpty(mText21)){
				mTv_Text21.setText(mText21);
			}
		}
		if(mTv_Text22!=null){
			if(mItem2Text2FontColor!=-1){
				mTv_Text22.setTextColor(mItem2Text2FontColor);
			}
			if(mItem2Text2FontSize!=-1){
				mTv_Text22.setTextSize(mItem2Text2FontSize);
			}
			if(!TextUtils.isEmpty(mText22)){
				mTv_Text22.setText(mText22);
			}
		}
		if(mTv_Text23!=null){
			if(mItem2Text3FontColor!=-1){
				mTv_Text23.setTextColor(mItem2Text3FontColor);
			}
			if(mItem2Text3FontSize!=-1){
				mTv_Text23.setTextSize(mItem2Text3FontSize);
			}
			if(!TextUtils.isEmpty(mText23)){
				mTv_Text23.setText(mText23);
			}
		}
		// Column 3, rows 1 to 3, under the same three checks.
		if(mTv_Text31!=null){
			if(mItem3Text1FontColor!=-1){
				mTv_Text31.setTextColor(mItem3Text1FontColor);
			}
			if(mItem3Text1FontSize!=-1){
				mTv_Text31.setTextSize(mItem3Text1FontSize);
			}
			if(!TextUtils.isEmpty(mText31)){
				mTv_Text31.setText(mText31);
			}
		}
		if(mTv_Text32!=null){
			if(mItem3Text2FontColor!=-1){
				mTv_Text32.setTextColor(mItem3Text2FontColor);
			}
			if(mItem3Text2FontSize!=-1){
				mTv_Text32.setTextSize(mItem3Text2FontSize);
			}
			if(!TextUtils.isEmpty(mText32)){
				mTv_Text32.setText(mText32);
			}
		}
		if(mTv_Text33!=null){
			if(mItem3Text3FontColor!=-1){
				mTv_Text33.setTextColor(mItem3Text3FontColor);
			}
			if(mItem3Text3FontSize!=-1){
				mTv_Text33.setTextSize(mItem3Text3FontSize);
			}
			if(!TextUtils.isEmpty(mText33)){
				mTv_Text33.setText(mText33);
			}
		}
		// Column 4, rows 1 to 3, under the same three checks.
		if(mTv_Text41!=null){
			if(mItem4Text1FontColor!=-1){
				mTv_Text41.setTextColor(mItem4Text1FontColor);
			}
			if(mItem4Text1FontSize!=-1){
				mTv_Text41.setTextSize(mItem4Text1FontSize);
			}
			if(!TextUtils.isEmpty(mText41)){
				mTv_Text41.setText(mText41);
			}
		}
		if(mTv_Text42!=null){
			if(mItem4Text2FontColor!=-1){
				mTv_Text42.setTextColor(mItem4Text2FontColor);
			}
			if(mItem4Text2FontSize!=-1){
				mTv_Text42.setTextSize(mItem4Text2FontSize);
			}
			if(!TextUtils.isEmpty(mText42)){
				mTv_Text42.setText(mText42);
			}
		}
		if(mTv_Text43!=null){
			if(mItem4Text3FontColor!=-1){
				mTv_Text43.setTextColor(mItem4Text3FontColor);
			}
			if(mItem4Text3FontSize!=-1){
				mTv_Text43.setTextSize(mItem4Text3FontSize);
			}
			if(!TextUtils.isEmpty(mText43)){
				mTv_Text43.setText(mText43);
			}
		}
	}

	//每次点击间隔(单位:ms)
	private static final int SINGLE_CLICK_DELAY_TIME = 1000;
	//上次点击时间
	private static long mLong_LastClickTime;
	/**
	 * Drops the tap when isFastClick says another was accepted within the last 1000 ms. Otherwise
	 * it posts the tapped column's listener on a new Handler bound to the calling thread's looper,
	 * the main thread for view clicks. Column 1 fires after 260 ms, columns 2 to 4 after 666 ms.
	 */
	@Override
	public void onClick(View v) {
		// isFastClick records the time of each accepted tap, so it runs once per click, before the
		// id checks.
		if(!isFastClick()){
			// The listener is checked now and again inside run: a listener cleared during the 260
			// ms wait is not called, and one replaced during the wait is the one that fires.
			if(R.id.mRV_Item1==v.getId()&&mOnItem1ClickListener!=null){
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(mOnItem1ClickListener!=null){
							mOnItem1ClickListener.onItem1Click();
						}
					}
				}, 260);
			}
			// Columns 2 to 4 follow the column 1 pattern with a 666 ms delay.
			if(R.id.mRV_Item2==v.getId()&&mOnItem2ClickListener!=null){
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(mOnItem2ClickListener!=null){
							mOnItem2ClickListener.onItem2Click();
						}
					}
				}, 666);
			}
			if(R.id.mRV_Item3==v.getId()&&mOnItem3ClickListener!=null){
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(mOnItem3ClickListener!=null){
							mOnItem3ClickListener.onItem3Click();
						}
					}
				}, 666);
			}
			if(R.id.mRV_Item4==v.getId()&&mOnItem4ClickListener!=null){
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(mOnItem4ClickListener!=null){
							mOnItem4ClickListener.onItem4Click();
						}
					}
				}, 666);
			}
		}
	}
	
	/**
	 * 快速点击处理<br/>
	 * @return true:距上次点击不足1000ms
	 */
	private synchronized static boolean isFastClick() {
		// Static and synchronized, so the last-click mark is shared by every instance of this bar
		// in the process: a tap on one bar also blocks taps on any other for a second. The mark
		// starts at 0, so the first tap passes. Example: accepted at 5000 ms; a tap at 5600 gives
		// 600 < 1000 and returns true; a tap at 6100 gives 1100 and is accepted, moving the mark
		// to 6100.
		long lTime = System.currentTimeMillis();
		if (lTime - mLong_LastClickTime < SINGLE_CLICK_DELAY_TIME) { // 小于1000ms不响应执行
			return true;
		} else {
			// Only accepted taps move the mark, so a burst of rejected taps does not extend the
			// lockout; the window counts from the last accepted tap.
			mLong_LastClickTime = lTime;
			return false;
		}
	}
	
	/**
	 * Returns the stored string, not the view's current text; null if neither XML nor setText11
	 * supplied one.
	 */
	public String getText11() {
		return mText11;
	}

	/**
	 * Null or empty input is ignored, so text cannot be cleared this way. The field keeps
	 * title.toString(), which drops any spans, while the view receives the original CharSequence.
	 */
	public void setText11(CharSequence title) {
		if(mTv_Text11!=null&& !TextUtils.isEmpty(title)){
			mText11 = title.toString();
			mTv_Text11.setText(title);
		}
	}

	/**
	 * Acts only when fontsize_item1_text1 was given in XML; the new size is in sp and is not
	 * stored back into mItem1Text1FontSize.
	 */
	public void setText11FontSize(float size) {
		if(mItem1Text1FontSize!=-1&&mTv_Text11!=null){
			mTv_Text11.setTextSize(size);
		}
	}
	
	/**
	 * Acts only when the XML color for this text was present and not white, per the -1 check; the
	 * new color is not stored in the field.
	 */
	public void setText11FontColor(int color) {
		if(mItem1Text1FontColor!=-1&&mTv_Text11!=null){
			mTv_Text11.setTextColor(color);
		}
	}
	
	/**
	 * Row 2 of column 1; this getter and the setters below follow the row 1 rules.
	 */
	public String getText12() {
		return mText12;
	}

	public void setText12(CharSequence title) {
		if(mTv_Text12!=null&& !TextUtils.isEmpty(title)){
			mText12 = title.toString();
			mTv_Text12.setText(title);
		}
	}

	public void setText12FontSize(float size) {
		if(mItem1Text2FontSize!=-1&&mTv_Text12!=null){
			mTv_Text12.setTextSize(size);
		}
	}
	
	public void setText12FontColor(int color) {
		if(mItem1Text2FontColor!=-1&&mTv_Text12!=null){
			mTv_Text12.setTextColor(color);
		}
	}
	
	/**
	 * Row 3 of column 1, same rules as row 1.
	 */
	public String getText13() {
		return mText13;
	}

	public void setText13(CharSequence title) {
		if(mTv_Text13!=null&& !TextUtils.isEmpty(title)){
			mText13 = title.toString();
			mTv_Text13.setText(title);
		}
	}

	public void setText13FontSize(float size) {
		if(mItem1Text3FontSize!=-1&&mTv_Text13!=null){
			mTv_Text13.setTextSize(size);
		}
	}
	
	public void setText13FontColor(int color) {
		if(mItem1Text3FontColor!=-1&&mTv_Text13!=null){
			mTv_Text13.setTextColor(color);
		}
	}
	
	/**
	 * Column 2 starts here; its getters and setters follow the column 1 rules, keyed on the item2
	 * fields.
	 */
	public String getText21() {
		return mText21;
	}

	public void setText21(CharSequence title) {
		if(mTv_Text21!=null&& !TextUtils.isEmpty(title)){
			mText21 = title.toString();
			mTv_Text21.setText(title);
		}
	}

	public void setText21FontSize(float size) {
		if(mItem2Text1FontSize!=-1&&mTv_Text21!=null){
			mTv_Text21.setTextSize(size);
		}
	}
	
	public void setText21FontColor(int color) {
		if(mItem2Text1FontColor!=-1&&mTv_Text21!=null){
			mTv_Text21.setTextColor(color);
		}
	}
	
	public String getText22() {
		return mText22;
	}

	public void setText22(CharSequence title) {
		if(mTv_Text22!=null&& !TextUtils.isEmpty(title)){
			mText22 = title.toString();
			mTv_Text22.setText(title);
		}
	}

	public void setText22FontSize(float size) {
		if(mItem2Text2FontSize!=-1&&mTv_Text22!=null){
			mTv_Text22.setTextSize(size);
		}
	}
	
	public void setText22FontColor(int color) {
		if(mItem2Text2FontColor!=-1&&mTv_Text22!=null){
			mTv_Text22.setTextColor(color);
		}
	}
	
	public String getText23() {
		return mText23;
	}

	public void setText23(CharSequence title) {
		if(mTv_Text23!=null&& !TextUtils.isEmpty(title)){
			mText23 = title.toString();
			mTv_Text23.setText(title);
		}
	}

	public void setText23FontSize(float size) {
		if(mItem2Text3FontSize!=-1&&mTv_Text23!=null){
			mTv_Text23.setTextSize(size);
		}
	}
	
	public void setText23FontColor(int color) {
		if(mItem2Text3FontColor!=-1&&mTv_Text23!=null){
			mTv_Text23.setTextColor(color);
		}
	}
	
	/**
	 * Column 3 starts here, keyed on the item3 fields, with the same rules.
	 */
	public String getText31() {
		return mText31;
	}

	public void setText31(CharSequence title) {
		if(mTv_Text31!=null&& !TextUtils.isEmpty(title)){
			mText31 = title.toString();
			mTv_Text31.setText(title);
		}
	}

	public void setText31FontSize(float size) {
		if(mItem3Text1FontSize!=-1&&mTv_Text31!=null){
			mTv_Text31.setTextSize(size);
		}
	}
	
	public void setText31FontColor(int color) {
		if(mItem3Text1FontColor!=-1&&mTv_Text31!=null){
			mTv_Text31.setTextColor(color);
		}
	}
	
	public String getText32() {
		return mText32;
	}

	public void setText32(CharSequence title) {
		if(mTv_Text32!=null&& !TextUtils.isEmpty(title)){
			mText32 = title.toString();
			mTv_Text32.setText(title);
		}
	}

	public void setText32FontSize(float size) {
		if(mItem3Text2FontSize!=-1&&mTv_Text32!=null){
			mTv_Text32.setTextSize(size);
		}
	}
	
	public void setText32FontColor(int color) {
		if(mItem3Text2FontColor!=-1&&mTv_Text32!=null){
			mTv_Text32.setTextColor(color);
		}
	}
	
	public String getText33() {
		return mText33;
	}

	public void setText33(CharSequence title) {
		if(mTv_Text33!=null&& !TextUtils.isEmpty(title)){
			mText33 = title.toString();
			mTv_Text33.setText(title);
		}
	}
	
	public void setText33FontSize(float size) {
		if(mItem3Text3FontSize!=-1&&mTv_Text33!=null){
			mTv_Text33.setTextSize(size);
		}
	}
	
	public void setText33FontColor(int color) {
		if(mItem3Text3FontColor!=-1&&mTv_Text33!=null){
			mTv_Text33.setTextColor(color);
		}
	}
	
	/**
	 * Column 4 starts here, keyed on the item4 fields, with the same rules.
	 */
	public String getText41() {
		return mText41;
	}

	public void setText41(CharSequence title) {
		if(mTv_Text41!=null&& !TextUtils.isEmpty(title)){
			mText41 = title.toString();
			mTv_Text41.setText(title);
		}
	}

	public void setText41FontSize(float size) {
		if(mItem4Text1FontSize!=-1&&mTv_Text41!=null){
			mTv_Text41.setTextSize(size);
		}
	}
	
	public void setText41FontColor(int color) {
		if(mItem4Text1FontColor!=-1&&mTv_Text41!=null){
			mTv_Text41.setTextColor(color);
		}
	}
	
	public String getText42() {
		return mText42;
	}

	public void setText42(CharSequence title) {
		if(mTv_Text42!=null&& !TextUtils.isEmpty(title)){
			mText42 = title.toString();
			mTv_Text42.setText(title);
		}
	}

	public void setText42FontSize(float size) {
		if(mItem4Text2FontSize!=-1&&mTv_Text42!=null){
			mTv_Text42.setTextSize(size);
		}
	}
	
	public void setText42FontColor(int color) {
		if(mItem4Text2FontColor!=-1&&mTv_Text42!=null){
			mTv_Text42.setTextColor(color);
		}
	}
	
	public String getText43() {
		return mText43;
	}

	public void setText43(CharSequence title) {
		if(mTv_Text43!=null&& !TextUtils.isEmpty(title)){
			mText43 = title.toString();
			mTv_Text43.setText(title);
		}
	}

	public void setText43FontSize(float size) {
		if(mItem4Text3FontSize!=-1&&mTv_Text43!=null){
			mTv_Text43.setTextSize(size);
		}
	}
	
	/**
	 * Like the other color setters, silent when the XML color was absent or white.
	 */
	public void setText43FontColor(int color) {
		if(mItem4Text3FontColor!=-1&&mTv_Text43!=null){
			mTv_Text43.setTextColor(color);
		}
	}
	
	public void setListItemTopLineWidthSize(int size) {
		
	}

	public void setListItemBottomLineWidthSize(int size) {
		
	}
	
	public void setListItemTopLineHeightSize(int size) {
		
	}

	public void setListItemBottomLineHeightSize(int size) {
		
	}
	
	/**
	 * 设置第一列是否可点击<br/>
	 * @param value true:可响应点击事件 false:不可响应点击事件
	 */
	public void setItem1Clickable(boolean value) {
		// Changes the view only, not mItem1Clickable; focusability follows clickability so
		// keyboard focus matches. With the one-argument constructor the view is null and nothing
		// happens.
		if(mRV_Item1!=null){
			mRV_Item1.setClickable(value);
			mRV_Item1.setFocusable(value);
		}
	}
	
	/**
	 * 设置第二列是否可点击<br/>
	 * @param value true:可响应点击事件 false:不可响应点击事件
	 */
	public void setItem2Clickable(boolean value) {
		// Same behaviour as setItem1Clickable, for column 2.
		if(mRV_Item2!=null){
			mRV_Item2.setClickable(value);
			mRV_Item2.setFocusable(value);
		}
	}
	
	/**
	 * 设置第三列是否可点击<br/>
	 * @param value true:可响应点击事件 false:不可响应点击事件
	 */
	public void setItem3Clickable(boolean value) {
		if(mRV_Item3!=null){
			mRV_Item3.setClickable(value);
			mRV_Item3.setFocusable(value);
		}
	}
	
	/**
	 * 设置第四列是否可点击<br/>
	 * @param value true:可响应点击事件 false:不可响应点击事件
	 */
	public void setItem4Clickable(boolean value) {
		if(mRV_Item4!=null){
			mRV_Item4.setClickable(value);
			mRV_Item4.setFocusable(value);
		}
	}
	
	/**
	 * One listener per column, null until set; onClick reads each at tap time and again when the
	 * delayed runnable fires.
	 */
	private OnItem1ClickListener mOnItem1ClickListener;
	private OnItem2ClickListener mOnItem2ClickListener;
	private OnItem3ClickListener mOnItem3ClickListener;
	private OnItem4ClickListener mOnItem4ClickListener;
	
	/**
	 * Passing null also stops a callback already posted but not yet run, because the runnable
	 * rechecks the field.
	 */
	public void setOnItem1ClickListener(OnItem1ClickListener onItem1ClickListener){
		this.mOnItem1ClickListener = onItem1ClickListener;
	}
	
	public void setOnItem2ClickListener(OnItem2ClickListener onItem2ClickListener){
		this.mOnItem2ClickListener = onItem2ClickListener;
	}
	
	public void setOnItem3ClickListener(OnItem3ClickListener onItem3ClickListener){
		this.mOnItem3ClickListener = onItem3ClickListener;
	}
	
	public void setOnItem4ClickListener(OnItem4ClickListener onItem4ClickListener){
		this.mOnItem4ClickListener = onItem4ClickListener;
	}
	
	/**
	 * 第一列点击事件
	 */
	public interface OnItem1ClickListener {
		/**
		 * Called on the thread that handled the click, 260 ms after an accepted tap on column 1.
		 */
		public void onItem1Click();
	}

	/**
	 * 第二列点击事件
	 */
	public interface OnItem2ClickListener {
		/**
		 * Called 666 ms after an accepted tap on column 2.
		 */
		public void onItem2Click();
	}
	
	/**
	 * 第三列点击事件
	 */
	public interface OnItem3ClickListener {
		/**
		 * Called 666 ms after an accepted tap on column 3.
		 */
		public void onItem3Click();
	}
	
	/**
	 * 第四列点击事件
	 */
	public interface OnItem4ClickListener {
		/**
		 * Called 666 ms after an accepted tap on column 4.
		 */
		public void onItem4Click();
	}
}
