/*
 * Builds a bar of up to four tappable rows, each holding three text views. It inflates
 * view_my_memories_bar into this LinearLayout and configures it from XML attributes. The two- and
 * three-argument constructors run initView, which reads the ViewMyMemoriesBar styleable by
 * position, shows or hides each row and its divider, sizes the top and bottom lines from the
 * display width and applies any text, color and size given. Later setters change single text
 * views, but the size and color setters act only on texts that already received that attribute in
 * XML. Row taps reach onClick and are passed to the matching item listener after a delay through a
 * Handler.
 */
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

/**
 * Serves as the single click listener for all four RippleView rows, so onClick has to tell them
 * apart by view id.
 */
public class LinearLayoutMyMemoeiesBarView extends LinearLayout implements View.OnClickListener{

	/**
	 * Context Object
	 */
	private Context mContext;
	
	/**
	 * Layout Control
	 */
	private LinearLayout mLL_TopLine_Container;
	private LinearLayout mLL_BottomLine_Container;
	private ImageView mView_TopLine;
	private ImageView mView_BottomLine;
	/**
	 * Display width in pixels, captured once in initView and treated as 100% when the top and
	 * bottom lines are sized.
	 */
	private int mWidth;
	
	/**
	 * List Item
	 * Item #1 Control Element
	 */
	private RippleView mRV_Item1;
	/**
	 * Found in the inflated layout by initView and null until then, which is why every text setter
	 * checks for null before touching them.
	 */
	private TextView mTv_Text11;
	private TextView mTv_Text12;
	private TextView mTv_Text13;
	
	/**
	 * List Item
	 * Item #2 Control Element
	 */
	private RippleView mRV_Item2;
	/**
	 * Row 2 texts, looked up the same way as row 1's and guarded the same way by the setters.
	 */
	private TextView mTv_Text21;
	private TextView mTv_Text22;
	private TextView mTv_Text23;
	/**
	 * Shown and hidden together with row 2; row 1 has no divider, so dividers 1 to 3 pair with
	 * rows 2 to 4.
	 */
	private View mV_DivisionLine1;
	
	/**
	 * List Item
	 * Item #3 Control Element
	 */
	private RippleView mRV_Item3;
	private TextView mTv_Text31;
	private TextView mTv_Text32;
	private TextView mTv_Text33;
	/**
	 * Follows row 3's visibility flag.
	 */
	private View mV_DivisionLine2;
	
	/**
	 * List Item
	 * Item #4 Control Element
	 */
	private RippleView mRV_Item4;
	private TextView mTv_Text41;
	private TextView mTv_Text42;
	private TextView mTv_Text43;
	/**
	 * Follows row 4's visibility flag.
	 */
	private View mV_DivisionLine3;
	
	/**
	 * List Item
	 * Item Data
	 */
	private String mText11;
	/**
	 * Each of these holds the last non-empty text applied from XML or a setter, and stays null
	 * when neither supplied one; the getters return it as is.
	 */
	private String mText12;
	private String mText13;
	
	/**
	 * XML color or 0 when absent; a 0 here also makes the matching font color setter do nothing.
	 */
	private int mItem1Text1FontColor;
	private int mItem1Text2FontColor;
	private int mItem1Text3FontColor;
	/**
	 * XML size in pixels or -1 when absent; -1 also makes the matching font size setter do
	 * nothing.
	 */
	private int mItem1Text1FontSize;
	private int mItem1Text2FontSize;
	private int mItem1Text3FontSize;
	
	private String mText21;
	private String mText22;
	private String mText23;
	
	private int mItem2Text1FontColor;
	private int mItem2Text2FontColor;
	private int mItem2Text3FontColor;
	private int mItem2Text1FontSize;
	private int mItem2Text2FontSize;
	private int mItem2Text3FontSize;
	
	private String mText31;
	private String mText32;
	private String mText33;
	
	private int mItem3Text1FontColor;
	private int mItem3Text2FontColor;
	private int mItem3Text3FontColor;
	private int mItem3Text1FontSize;
	private int mItem3Text2FontSize;
	private int mItem3Text3FontSize;
	
	private String mText41;
	private String mText42;
	private String mText43;
	
	private int mItem4Text1FontColor;
	private int mItem4Text2FontColor;
	private int mItem4Text3FontColor;
	private int mItem4Text1FontSize;
	private int mItem4Text2FontSize;
	private int mItem4Text3FontSize;
	
	/**
	 * List Item Line Style
	 */
    // ListView Item Top Line Width
    private int mList_Item_Top_Line_Width_Size = 100;
    // ListView Item Bottom Line Width
    private int mList_Item_Bottom_Line_Width_Size = 100;
    // ListView Item Top Line Height
    private int mList_Item_Top_Line_Height_Size = 1;
    // ListView Item Bottom Line Height
    private int mList_Item_Bottom_Line_Height_Size = 1;
    private int mListItem_Line_Show_Model;
	
	/**
	 * List Item Clickable Style Config
	 */
    // List Item 1 Is Clickable
    private boolean mItem1Clickable = false;
    // List Item 2 Is Clickable
    private boolean mItem2Clickable = false;
    // List Item 3 Is Clickable
    private boolean mItem3Clickable = false;
    // List Item 4 Is Clickable
    private boolean mItem4Clickable = false;


    /**
     * List Item Visibility Style Config
     */
    // List Item 1 Is Visible
    private boolean mItem1Visibility = false;
    // List Item 2 Is Visible
    private boolean mItem2Visibility = false;
    // List Item 3 Is Visible
    private boolean mItem3Visibility = false;
    // List Item 4 Is Visible
    private boolean mItem4Visibility = false;

	
	/**
	 * Does not call initView, so no child layout is inflated, every view field stays null and the
	 * text setters return without effect.
	 */
	public LinearLayoutMyMemoeiesBarView(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * Used when the bar is inflated from XML; attrs carries the values initView reads.
	 */
	public LinearLayoutMyMemoeiesBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context, attrs);
	}
	
	/**
	 * Runs the same initView; defStyle reaches only the superclass, because initView calls
	 * obtainStyledAttributes without a default style.
	 */
	@SuppressLint("NewApi")
	public LinearLayoutMyMemoeiesBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	/**
	 * Must run once per instance, because each call adds another inflated child. All reads from
	 * the TypedArray happen before it is recycled; after that the method sets visibility,
	 * clickability, line widths and text styling, and only on views that were found.
	 */
	private void initView(Context context, AttributeSet attrs) {
		// 获取窗体宽度
		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
    	// Pixel width of the default display, for example 1080 on a 1080-pixel-wide screen,
    	// independent of the width this view is later laid out with.
    	mWidth = wm.getDefaultDisplay().getWidth();
        TypedArray typedArray = null;
        // Get Custom Values From XML Layout File
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewMyMemoriesBar);

		// Inflating with a null root drops the layout's own root params, so addView gives the
		// child full width and content height explicitly.
		View view = LayoutInflater.from(context).inflate(R.layout.view_my_memories_bar, null);
		addView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		// A view id absent from the layout yields null; the later blocks check rows, texts and the
		// top and bottom lines for null before using them.
		mRV_Item1 = (RippleView)view.findViewById(R.id.mRV_Item1);
		mRV_Item2 = (RippleView)view.findViewById(R.id.mRV_Item2);
		mRV_Item3 = (RippleView)view.findViewById(R.id.mRV_Item3);
		mRV_Item4 = (RippleView)view.findViewById(R.id.mRV_Item4);
		
		mTv_Text11 = (TextView)view.findViewById(R.id.mTv_Text11);
		mTv_Text12 = (TextView)view.findViewById(R.id.mTv_Text12);
		mTv_Text13 = (TextView)view.findViewById(R.id.mTv_Text13);

		mTv_Text21 = (TextView)view.findViewById(R.id.mTv_Text21);
		mTv_Text22 = (TextView)view.findViewById(R.id.mTv_Text22);
		mTv_Text23 = (TextView)view.findViewById(R.id.mTv_Text23);
		
		mTv_Text31 = (TextView)view.findViewById(R.id.mTv_Text31);
		mTv_Text32 = (TextView)view.findViewById(R.id.mTv_Text32);
		mTv_Text33 = (TextView)view.findViewById(R.id.mTv_Text33);
		
		mTv_Text41 = (TextView)view.findViewById(R.id.mTv_Text41);
		mTv_Text42 = (TextView)view.findViewById(R.id.mTv_Text42);
		mTv_Text43 = (TextView)view.findViewById(R.id.mTv_Text43);
		
		mV_DivisionLine1  = (View)view.findViewById(R.id.division_line_1);
		mV_DivisionLine2  = (View)view.findViewById(R.id.division_line_2);
		mV_DivisionLine3  = (View)view.findViewById(R.id.division_line_3);
		
		mLL_TopLine_Container = (LinearLayout)view.findViewById(R.id.mLL_TopLine_Container);
		mLL_BottomLine_Container = (LinearLayout)view.findViewById(R.id.mLL_BottomLine_Container);

		mView_TopLine = (ImageView)view.findViewById(R.id.mView_TopLine);
		mView_BottomLine = (ImageView)view.findViewById(R.id.mView_BottomLine);
		
		// These literals are positions in the R.styleable.ViewMyMemoriesBar array, not resource
		// ids: 0 to 11 are read as colors, 12 to 23 as sizes, 24 to 31 as flags and 32 to 43 as
		// texts. Any change that reorders that array changes which attribute each literal reads.
		mText11 = typedArray.getString(32);
		mText12 = typedArray.getString(33);
		mText13 = typedArray.getString(34);
		mText21 = typedArray.getString(35);
		mText22 = typedArray.getString(36);
		mText23 = typedArray.getString(37);
		
		mText31 = typedArray.getString(38);
		mText32 = typedArray.getString(39);
		mText33 = typedArray.getString(40);
		mText41 = typedArray.getString(41);
		mText42 = typedArray.getString(42);
		mText43 = typedArray.getString(43);
		
		// 0 (transparent) means "not set in XML", so an XML white (-1) is applied. The apply block
		// below and the font color setters both test for exactly 0 before overriding the layout's
		// own style.
		mItem1Text1FontColor = typedArray.getColor(0, 0);
		mItem1Text2FontColor = typedArray.getColor(1, 0);
		mItem1Text3FontColor = typedArray.getColor(2, 0);
		mItem2Text1FontColor = typedArray.getColor(3, 0);
		mItem2Text2FontColor = typedArray.getColor(4, 0);
		mItem2Text3FontColor = typedArray.getColor(5, 0);
		
		mItem3Text1FontColor = typedArray.getColor(6, 0);
		mItem3Text2FontColor = typedArray.getColor(7, 0);
		mItem3Text3FontColor = typedArray.getColor(8, 0);
		mItem4Text1FontColor = typedArray.getColor(9, 0);
		mItem4Text2FontColor = typedArray.getColor(10, 0);
		mItem4Text3FontColor = typedArray.getColor(11, 0);
		
		// The sizes are dimensions, read in pixels and applied in pixels, so 14sp in XML gives 14sp
		// text. -1 means "not set in XML".
		mItem1Text1FontSize = typedArray.getDimensionPixelSize(12, -1);
		mItem1Text2FontSize = typedArray.getDimensionPixelSize(13, -1);
		mItem1Text3FontSize = typedArray.getDimensionPixelSize(14, -1);
		mItem2Text1FontSize = typedArray.getDimensionPixelSize(15, -1);
		mItem2Text2FontSize = typedArray.getDimensionPixelSize(16, -1);
		mItem2Text3FontSize = typedArray.getDimensionPixelSize(17, -1);
		
		mItem3Text1FontSize = typedArray.getDimensionPixelSize(18, -1);
		mItem3Text2FontSize = typedArray.getDimensionPixelSize(19, -1);
		mItem3Text3FontSize = typedArray.getDimensionPixelSize(20, -1);
		mItem4Text1FontSize = typedArray.getDimensionPixelSize(21, -1);
		mItem4Text2FontSize = typedArray.getDimensionPixelSize(22, -1);
		mItem4Text3FontSize = typedArray.getDimensionPixelSize(23, -1);
		
		// List Item Clickable Config
		mItem1Clickable = typedArray.getBoolean(24, false);
		// Clickable flags sit at the even positions 24 to 30 and visibility flags at the odd
		// positions 25 to 31, interleaved by row; both default to false.
		mItem2Clickable = typedArray.getBoolean(26, false);
		mItem3Clickable = typedArray.getBoolean(28, false);
		mItem4Clickable = typedArray.getBoolean(30, false);

        // List Item Visibility Config
        mItem1Visibility = typedArray.getBoolean(25, false);
        // A row whose visibility attribute is missing ends up GONE, so each row has to be switched
        // on in XML.
        mItem2Visibility = typedArray.getBoolean(27, false);
        mItem3Visibility = typedArray.getBoolean(29, false);
        mItem4Visibility = typedArray.getBoolean(31, false);
		
		// Returns the array to the framework; all 44 reads above must stay before this call.
		typedArray.recycle();
		
		// Click Class Init After The View is init
		if(null != mRV_Item1) {
			// Clickable and focusable follow the same XML flag; visibility is VISIBLE only when
			// its flag is true, otherwise GONE, so a hidden row takes no space.
			mRV_Item1.setClickable(mItem1Clickable);
			mRV_Item1.setFocusable(mItem1Clickable);
            if (mItem1Visibility) {
                mRV_Item1.setVisibility(VISIBLE);
            } else {
                mRV_Item1.setVisibility(GONE);
            }
            // Registered on every row whatever its clickable flag, so all taps go to onClick.
            mRV_Item1.setOnClickListener(this);
		}
		
		if(null != mRV_Item2) {
			mRV_Item2.setClickable(mItem2Clickable);
			mRV_Item2.setFocusable(mItem2Clickable);
            if (mItem2Visibility) {
                mRV_Item2.setVisibility(VISIBLE);
                // Divider 1 changes with row 2, so hiding row 2 leaves no stray separator; rows 3
                // and 4 do the same with dividers 2 and 3.
                mV_DivisionLine1.setVisibility(VISIBLE);
            } else {
                mRV_Item2.setVisibility(GONE);
                mV_DivisionLine1.setVisibility(GONE);
            }
            mRV_Item2.setOnClickListener(this);
		}
		
		if(null != mRV_Item3) {
			mRV_Item3.setClickable(mItem3Clickable);
			mRV_Item3.setFocusable(mItem3Clickable);
            if (mItem3Visibility) {
                mRV_Item3.setVisibility(VISIBLE);
                mV_DivisionLine2.setVisibility(VISIBLE);
            } else {
                mRV_Item3.setVisibility(GONE);
                mV_DivisionLine2.setVisibility(GONE);
            }
            mRV_Item3.setOnClickListener(this);
		}
		
		if(null != mRV_Item4) {
			mRV_Item4.setClickable(mItem4Clickable);
			mRV_Item4.setFocusable(mItem4Clickable);
            if (mItem4Visibility) {
                mRV_Item4.setVisibility(VISIBLE);
                mV_DivisionLine3.setVisibility(VISIBLE);
            } else {
                mRV_Item4.setVisibility(GONE);
                mV_DivisionLine3.setVisibility(GONE);
            }
            mRV_Item4.setOnClickListener(this);
        }
		
		// 列表分组头部线段长度
		if(null != mLL_TopLine_Container && null != mView_TopLine){
			// Both line containers are forced VISIBLE whenever their views were found, overriding
			// what the layout declared.
			mLL_TopLine_Container.setVisibility(VISIBLE);
			
			// The width field is a percentage of the display width. With 100, a 1080-pixel display
			// gives 1080 * 100 / 100 = 1080; with 33 it would give 35640 / 100 = 356. Multiplying
			// first keeps the integer division from losing the percentage.
			int mTempWidth = mWidth * mList_Item_Top_Line_Width_Size / 100;
			// Only a minimum; the parent may still lay the line out wider.
			mView_TopLine.setMinimumWidth(mTempWidth);
		}
		
		// 列表分组尾部线段长度
		if(null != mLL_BottomLine_Container && null != mView_BottomLine) {

			mLL_BottomLine_Container.setVisibility(VISIBLE);
			
			// Same percentage rule for the bottom line, using its own width field, which also
			// holds 100.
			int mTempWidth = mWidth * mList_Item_Bottom_Line_Width_Size / 100;
			mView_BottomLine.setMinimumWidth(mTempWidth);
		}
		
		// For every text, color and size are applied only when XML supplied them (not 0 and not
		// -1), and text only when it is non-empty. Anything absent keeps what view_my_memories_bar
		// defines.
		if(mTv_Text11 != null) {
			if(mItem1Text1FontColor != 0)
				mTv_Text11.setTextColor(mItem1Text1FontColor);
			if(mItem1Text1FontSize != -1)
				mTv_Text11.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItem1Text1FontSize);
			
			if(!TextUtils.isEmpty(mText11)) 
				mTv_Text11.setText(mText11);
		}
		
		if(mTv_Text12 != null) {
			if(mItem1Text2FontColor != 0)
				mTv_Text12.setTextColor(mItem1Text2FontColor);
			if(mItem1Text2FontSize != -1)
				mTv_Text12.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItem1Text2FontSize);
			
			if(!TextUtils.isEmpty(mText12)) 
				mTv_Text12.setText(mText12);
		}
		
		if(mTv_Text13 != null) {	
			if(mItem1Text3FontColor != 0)
				mTv_Text13.setTextColor(mItem1Text3FontColor);
			if(mItem1Text3FontSize != -1)
				mTv_Text13.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItem1Text3FontSize);
			
			if(!TextUtils.isEmpty(mText13)) 
				mTv_Text13.setText(mText13);
		}
		
		// Row 2's texts follow the same three checks.
		if(mTv_Text21 != null) {		
			if(mItem2Text1FontColor != 0)
				mTv_Text21.setTextColor(mItem2Text1FontColor);
			if(mItem2Text1FontSize != -1)
				mTv_Text21.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItem2Text1FontSize);
			
			if(!TextUtils.isEmpty(mText21)) 
				mTv_Text21.setText(mText21);
		}
		
		if(mTv_Text22 != null) {
			if(mItem2Text2FontColor != 0)
				mTv_Text22.setTextColor(mItem2Text2FontColor);
			if(mItem2Text2FontSize != -1)
				mTv_Text22.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItem2Text2FontSize);
			
			if(!TextUtils.isEmpty(mText22)) 
				mTv_Text22.setText(mText22);
		}
		
		if(mTv_Text23 != null) {
			if(mItem2Text3FontColor != 0)
				mTv_Text23.setTextColor(mItem2Text3FontColor);
			if(mItem2Text3FontSize != -1)
				mTv_Text23.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItem2Text3FontSize);
			
			if(!TextUtils.isEmpty(mText23)) 
				mTv_Text23.setText(mText23);
		}
		
		// Row 3's texts, same checks.
		if(mTv_Text31 != null) {
			if(mItem3Text1FontColor != 0)
				mTv_Text31.setTextColor(mItem3Text1FontColor);
			if(mItem3Text1FontSize != -1)
				mTv_Text31.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItem3Text1FontSize);
			
			if(!TextUtils.isEmpty(mText31)) 
				mTv_Text31.setText(mText31);
		}
		
		if(mTv_Text32 != null) {
			if(mItem3Text2FontColor != 0)
				mTv_Text32.setTextColor(mItem3Text2FontColor);
			if(mItem3Text2FontSize != -1)
				mTv_Text32.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItem3Text2FontSize);
			
			if(!TextUtils.isEmpty(mText32)) 
				mTv_Text32.setText(mText32);
		}
		
		if(mTv_Text33 != null) {
			if(mItem3Text3FontColor != 0)
				mTv_Text33.setTextColor(mItem3Text3FontColor);
			if(mItem3Text3FontSize != -1)
				mTv_Text33.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItem3Text3FontSize);
			
			if(!TextUtils.isEmpty(mText33)) 
				mTv_Text33.setText(mText33);
		}
		
		// Row 4's texts, same checks.
		if(mTv_Text41 != null) {
			if(mItem4Text1FontColor != 0)
				mTv_Text41.setTextColor(mItem4Text1FontColor);
			if(mItem4Text1FontSize != -1)
				mTv_Text41.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItem4Text1FontSize);
			
			if(!TextUtils.isEmpty(mText41)) 
				mTv_Text41.setText(mText41);
		}
		
		if(mTv_Text42 != null) {
			if(mItem4Text2FontColor != 0)
				mTv_Text42.setTextColor(mItem4Text2FontColor);
			if(mItem4Text2FontSize != -1)
				mTv_Text42.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItem4Text2FontSize);
			
			if(!TextUtils.isEmpty(mText42)) 
				mTv_Text42.setText(mText42);
		}
		
		if(mTv_Text43 != null) {
			if(mItem4Text3FontColor != 0)
				mTv_Text43.setTextColor(mItem4Text3FontColor);
			if(mItem4Text3FontSize != -1)
				mTv_Text43.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItem4Text3FontSize);
			
			if(!TextUtils.isEmpty(mText43)) {
				mTv_Text43.setText(mText43);
			}
		}
	}

	/**
	 * Compares the tapped view's id with each row id; the ids differ, so at most one branch
	 * schedules a callback. The listener is checked before scheduling and again inside run,
	 * because it may be replaced or set to null while the callback is waiting.
	 */
	public void onClick(View v) {
		if(R.id.mRV_Item1 == v.getId()) {
			if(mOnItem1ClickListener != null) {
				// The new Handler binds to the Looper of the thread dispatching the click, so the
				// listener runs on that thread 260 ms later; rows 2 to 4 wait 666 ms instead.
				new Handler().postDelayed(new Runnable() {

					public void run() {
						if(mOnItem1ClickListener != null)
							mOnItem1ClickListener.onItem1Click();
					}

				}, 260);
			}
		}

		if(R.id.mRV_Item2 == v.getId()) {
			if(mOnItem2ClickListener != null) {
				// Row 2 uses the same scheme with a 666 ms delay.
				new Handler().postDelayed(new Runnable() {

					public void run() {
						if(mOnItem2ClickListener != null)
							mOnItem2ClickListener.onItem2Click();
					}

				}, 666);
			}
		}

		if(R.id.mRV_Item3 == v.getId()) {
			if(mOnItem3ClickListener != null) {
				// Row 3: same scheme with a 666 ms delay.
				new Handler().postDelayed(new Runnable() {

					public void run() {
						if(mOnItem3ClickListener != null)
							mOnItem3ClickListener.onItem3Click();
					}

				}, 666);
			}
		}

		if(R.id.mRV_Item4 == v.getId()) {
			if(mOnItem4ClickListener != null) {
				// Row 4: same scheme with a 666 ms delay.
				new Handler().postDelayed(new Runnable() {

					public void run() {
						if(mOnItem4ClickListener != null)
							mOnItem4ClickListener.onItem4Click();
					}

				}, 666);
			}
		}
	}

	/**
	 * Static, so one timestamp is shared by every instance in the process; it starts at 0, so the
	 * first check returns false.
	 */
	private static long mLong_LastClickTime;
	/**
	 * 判断距上次记录的点击是否不足1000ms(1S)
	 */
	private static synchronized boolean isFastClick() {	
		// Only a false result records the time. Calls at 0, 500 and 1000 ms therefore give false,
		// true, false, because the 500 ms call does not move the window. Being static synchronized
		// keeps the read and the write of the shared timestamp together across threads.
		long mLong_Time = System.currentTimeMillis();	
		if (mLong_Time - mLong_LastClickTime < 1000) {
			return true;	
		} else {
			mLong_LastClickTime = mLong_Time;
			return false;
		}
	}

    /**
     * Returns the stored string, not the TextView's current text, so text set directly on the view
     * is not reflected here.
     */
    public String getText11() {
        return mText11;
    }

    /**
     * Null view or null or empty text leaves everything unchanged, so an empty string cannot clear
     * the row. Otherwise the parameter shadows the field: a plain String copy is stored for
     * getText11, while the view receives the original CharSequence with any spans.
     */
    public void setText11(CharSequence mText11) {
		if (null == mTv_Text11)
			return;

		if (TextUtils.isEmpty(mText11))
			return;

        this.mText11 = mText11.toString();

        mTv_Text11.setText(mText11);
    }

    /**
     * Acts only when XML gave this text a size. The value goes to setTextSize(float), which treats
     * it as sp, so 14 gives 14sp; the XML path used pixels. The stored XML size is not changed, so
     * later calls are gated the same way.
     */
    public void setText11FontSize(float size) {
        if (mItem1Text1FontSize == -1) {
            return;
        }

		if (null == mTv_Text11)
			return;

        mTv_Text11.setTextSize(size);
    }

    /**
     * Acts only when XML gave this text a nonzero color; the new color goes to the view, and the
     * field keeps the XML value.
     */
    public void setText11FontColor(int color) {
        if (mItem1Text1FontColor == 0) {
            return;
        }

		if (null == mTv_Text11)
			return;

        mTv_Text11.setTextColor(color);
    }

    public String getText12() {
        return mText12;
    }

    /**
     * Same guards as setText11, applied to mTv_Text12.
     */
    public void setText12(CharSequence mText12) {
		if (null == mTv_Text12)
			return;

		if (TextUtils.isEmpty(mText12))
			return;

        this.mText12 = mText12.toString();

        mTv_Text12.setText(mText12);
    }

    /**
     * Gated on mItem1Text2FontSize, with the size taken as sp.
     */
    public void setText12FontSize(float size) {
        if (mItem1Text2FontSize == -1) {
            return;
        }

		if (null == mTv_Text12)
			return;

        mTv_Text12.setTextSize(size);
    }

    /**
     * Gated on a nonzero XML color for this text.
     */
    public void setText12FontColor(int color) {
        if (mItem1Text2FontColor == 0) {
            return;
        }

		if (null == mTv_Text12)
			return;

        mTv_Text12.setTextColor(color);
    }

    public String getText13() {
        return mText13;
    }

    /**
     * Same guards and shadowed parameter as setText11, for mTv_Text13.
     */
    public void setText13(CharSequence mText13) {
		if (null == mTv_Text13)
			return;

		if (TextUtils.isEmpty(mText13))
			return;

        this.mText13 = mText13.toString();

        mTv_Text13.setText(mText13);
	}

    /**
     * Gated on mItem1Text3FontSize; sp units.
     */
    public void setText13FontSize(float size) {
        if (mItem1Text3FontSize == -1) {
            return;
		}

        if (null == mTv_Text13)
            return;

        mTv_Text13.setTextSize(size);
    }

    /**
     * No effect unless mItem1Text3FontColor came from XML.
     */
    public void setText13FontColor(int color) {
        if (mItem1Text3FontColor == 0) {
            return;
        }

        if (null == mTv_Text13)
            return;

        mTv_Text13.setTextColor(color);
	}

    public String getText21() {
        return mText21;
    }

    /**
     * Row 2, first text: empty input or a missing view is ignored.
     */
    public void setText21(CharSequence mText21) {
		if (null == mTv_Text21)
			return;

		if (TextUtils.isEmpty(mText21))
			return;

        this.mText21 = mText21.toString();

        mTv_Text21.setText(mText21);
	}

    /**
     * Gated on mItem2Text1FontSize; sp units.
     */
    public void setText21FontSize(float size) {
        if (mItem2Text1FontSize == -1) {
            return;
		}

        if (null == mTv_Text21)
            return;

        mTv_Text21.setTextSize(size);
    }

    /**
     * Gated on mItem2Text1FontColor being nonzero.
     */
    public void setText21FontColor(int color) {
        if (mItem2Text1FontColor == 0) {
            return;
        }

        if (null == mTv_Text21)
            return;

        mTv_Text21.setTextColor(color);
	}

    public String getText22() {
        return mText22;
    }

    /**
     * Row 2, second text, with the same empty and null guards.
     */
    public void setText22(CharSequence mText22) {
		if (null == mTv_Text22)
			return;

		if (TextUtils.isEmpty(mText22))
			return;

        this.mText22 = mText22.toString();

        mTv_Text22.setText(mText22);
	}

    /**
     * Gated on mItem2Text2FontSize; sp units.
     */
    public void setText22FontSize(float size) {
        if (mItem2Text2FontSize == -1) {
            return;
		}

        if (null == mTv_Text22)
            return;

        mTv_Text22.setTextSize(size);
    }

    /**
     * Gated on mItem2Text2FontColor being nonzero.
     */
    public void setText22FontColor(int color) {
        if (mItem2Text2FontColor == 0) {
            return;
        }

        if (null == mTv_Text22)
            return;

        mTv_Text22.setTextColor(color);
	}

    public String getText23() {
        return mText23;
    }

    /**
     * Row 2, third text, with the same guards.
     */
    public void setText23(CharSequence mText23) {
		if (null == mTv_Text23)
			return;

		if (TextUtils.isEmpty(mText23))
			return;

        this.mText23 = mText23.toString();

        mTv_Text23.setText(mText23);
    }

    /**
     * Gated on mItem2Text3FontSize; sp units.
     */
    public void setText23FontSize(float size) {
        if (mItem2Text3FontSize == -1) {
            return;
		}
        
        if (null == mTv_Text23)
            return;

        mTv_Text23.setTextSize(size);
    }

    /**
     * Gated on mItem2Text3FontColor being nonzero.
     */
    public void setText23FontColor(int color) {
        if (mItem2Text3FontColor == 0) {
            return;
        }

        if (null == mTv_Text23)
            return;

        mTv_Text23.setTextColor(color);
	}

    public String getText31() {
        return mText31;
    }

    /**
     * Row 3, first text, with the same guards.
     */
    public void setText31(CharSequence mText31) {
		if (null == mTv_Text31)
			return;

		if (TextUtils.isEmpty(mText31))
			return;

        this.mText31 = mText31.toString();

        mTv_Text31.setText(mText31);
	}

    /**
     * Gated on mItem3Text1FontSize; sp units.
     */
    public void setText31FontSize(float size) {
        if (mItem3Text1FontSize == -1) {
            return;
		}

        if (null == mTv_Text31)
            return;

        mTv_Text31.setTextSize(size);
    }

    /**
     * Gated on mItem3Text1FontColor being nonzero.
     */
    public void setText31FontColor(int color) {
        if (mItem3Text1FontColor == 0) {
            return;
        }

        if (null == mTv_Text31)
            return;

        mTv_Text31.setTextColor(color);
	}

    public String getText32() {
        return mText32;
    }

    /**
     * Row 3, second text, with the same guards.
     */
    public void setText32(CharSequence mText32) {
		if (null == mTv_Text32)
			return;

		if (TextUtils.isEmpty(mText32))
			return;

        this.mText32 = mText32.toString();

        mTv_Text32.setText(mText32);
    }

    /**
     * Gated on mItem3Text2FontSize; sp units.
     */
    public void setText32FontSize(float size) {
        if (mItem3Text2FontSize == -1) {
            return;
		}

        if (null == mTv_Text32)
            return;

        mTv_Text32.setTextSize(size);
    }

    /**
     * Gated on mItem3Text2FontColor being nonzero.
     */
    public void setText32FontColor(int color) {
        if (mItem3Text2FontColor == 0) {
            return;
        }

        if (null == mTv_Text32)
            return;

        mTv_Text32.setTextColor(color);
	}

    public String getText33() {
        return mText33;
    }

    /**
     * Row 3, third text, with the same guards.
     */
    public void setText33(CharSequence mText33) {
		if (null == mTv_Text33)
			return;

		if (TextUtils.isEmpty(mText33))
			return;

        this.mText33 = mText33.toString();

        mTv_Text33.setText(mText33);
	}

    /**
     * Gated on mItem3Text3FontSize; sp units.
     */
    public void setText33FontSize(float size) {
        if (mItem3Text3FontSize == -1) {
            return;
		}

        if (null == mTv_Text33)
            return;

        mTv_Text33.setTextSize(size);
    }

    /**
     * Gated on mItem3Text3FontColor being nonzero.
     */
    public void setText33FontColor(int color) {
        if (mItem3Text3FontColor == 0) {
            return;
        }

        if (null == mTv_Text33)
            return;

        mTv_Text33.setTextColor(color);
	}

    public String getText41() {
        return mText41;
    }

    /**
     * Row 4, first text, with the same guards.
     */
    public void setText41(CharSequence mText41) {
		if (null == mTv_Text41)
			return;

		if (TextUtils.isEmpty(mText41))
			return;

        this.mText41 = mText41.toString();

        mTv_Text41.setText(mText41);
	}

    /**
     * Gated on mItem4Text1FontSize; sp units.
     */
    public void setText41FontSize(float size) {
        if (mItem4Text1FontSize == -1) {
            return;
        }

        if (null == mTv_Text41)
            return;

        mTv_Text41.setTextSize(size);
    }

    /**
     * Gated on mItem4Text1FontColor being nonzero.
     */
    public void setText41FontColor(int color) {
        if (mItem4Text1FontColor == 0) {
            return;
        }

        if (null == mTv_Text41)
            return;

        mTv_Text41.setTextColor(color);
	}

    public String getText42() {
        return mText42;
    }

    /**
     * Row 4, second text, with the same guards.
     */
    public void setText42(CharSequence mText42) {
		if (null == mTv_Text42)
			return;

		if (TextUtils.isEmpty(mText42))
			return;

        this.mText42 = mText42.toString();

        mTv_Text42.setText(mText42);
	}

    /**
     * Gated on mItem4Text2FontSize; sp units.
     */
    public void setText42FontSize(float size) {
        if (mItem4Text2FontSize == -1) {
            return;
        }

        if (null == mTv_Text42)
            return;

        mTv_Text42.setTextSize(size);
    }

    /**
     * Gated on mItem4Text2FontColor being nonzero.
     */
    public void setText42FontColor(int color) {
        if (mItem4Text2FontColor == 0) {
            return;
        }

        if (null == mTv_Text42)
            return;

        mTv_Text42.setTextColor(color);
	}

    public String getText43() {
        return mText43;
    }

    /**
     * Row 4, third text, with the same guards.
     */
    public void setText43(CharSequence mText43) {
		if (null == mTv_Text43)
			return;

		if (TextUtils.isEmpty(mText43))
			return;

        this.mText43 = mText43.toString();

        mTv_Text43.setText(mText43);
	}

    /**
     * Gated on mItem4Text3FontSize; sp units.
     */
    public void setText43FontSize(float size) {
        if (mItem4Text3FontSize == -1) {
            return;
        }

        if (null == mTv_Text43)
            return;

        mTv_Text43.setTextSize(size);
    }

	/**
	 * Gated on mItem4Text3FontColor being nonzero.
	 */
	public void setText43FontColor(int color) {
        if (mItem4Text3FontColor == 0) {
            return;
        }

        if (null == mTv_Text43)
            return;

        mTv_Text43.setTextColor(color);
	}

	public void setListItemTopLineWidthSize(int size){

	}

    public void setListItemBottomLineWidthSize(int size) {

	}

    public void setListItemTopLineHeightSize(int size) {

	}

    public void setListItemBottomLineHeightSize(int size) {

	}

	/**
	 * Sets clickable and focusable together; with no null check, it needs a view built through
	 * initView. mItem1Clickable keeps its XML value, and visibility is not changed.
	 */
	public void setItem1Clickable(boolean isItem1Clickable) {
		mRV_Item1.setClickable(isItem1Clickable);
		mRV_Item1.setFocusable(isItem1Clickable);
	}

	/**
	 * Same as setItem1Clickable, for row 2.
	 */
	public void setItem2Clickable(boolean isItem2Clickable) {
		mRV_Item2.setClickable(isItem2Clickable);
		mRV_Item2.setFocusable(isItem2Clickable);
	}

	/**
	 * Same as setItem1Clickable, for row 3.
	 */
	public void setItem3Clickable(boolean isItem3Clickable) {
		mRV_Item3.setClickable(isItem3Clickable);
		mRV_Item3.setFocusable(isItem3Clickable);
	}

	/**
	 * Same as setItem1Clickable, for row 4.
	 */
	public void setItem4Clickable(boolean isItem4Clickable) {
		mRV_Item4.setClickable(isItem4Clickable);
		mRV_Item4.setFocusable(isItem4Clickable);
	}

	/**
	 * One listener per row; a new one replaces the old, and null makes any callback still waiting
	 * in onClick do nothing, because run checks the field again.
	 */
	private OnItem1ClickListener mOnItem1ClickListener;
	public void setOnItem1ClickListener(OnItem1ClickListener listener) {
		this.mOnItem1ClickListener = listener;
	}
	
	/**
	 * Invoked with no arguments after row 1's 260 ms delay; which interface is called identifies
	 * the row.
	 */
	public interface OnItem1ClickListener {
		void onItem1Click();
	}

	/**
	 * Row 2's listener, with the same replacement and null behavior.
	 */
	private OnItem2ClickListener mOnItem2ClickListener;
	public void setOnItem2ClickListener(OnItem2ClickListener listener) {
		this.mOnItem2ClickListener = listener;
	}

	/**
	 * Invoked after row 2's 666 ms delay.
	 */
	public interface OnItem2ClickListener {
		void onItem2Click();
	}

	/**
	 * Row 3's listener, with the same replacement and null behavior.
	 */
	private OnItem3ClickListener mOnItem3ClickListener;
	public void setOnItem3ClickListener(OnItem3ClickListener listener) {
		this.mOnItem3ClickListener = listener;
	}

	/**
	 * Invoked after row 3's 666 ms delay.
	 */
	public interface OnItem3ClickListener {
		void onItem3Click();
	}

	/**
	 * Row 4's listener, with the same replacement and null behavior.
	 */
	private OnItem4ClickListener mOnItem4ClickListener;
	public void setOnItem4ClickListener(OnItem4ClickListener listener) {
		this.mOnItem4ClickListener = listener;
	}

	/**
	 * Invoked after row 4's 666 ms delay.
	 */
	public interface OnItem4ClickListener {
		void onItem4Click();
	}
}
