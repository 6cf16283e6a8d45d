package com.ixrorex.shouxiner.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;

/**
 * A bar of up to four rows. Each row has an icon-font icon, a label, and an arrow drawn either as
 * an image or as an icon-font glyph. Rows are configured from ViewAskBar attributes, and each row
 * reports clicks through its own listener interface.
 */
public class LinearLayoutAskBarView extends LinearLayout implements View.OnClickListener {

    private static long mLong_LastClickTime = 0;

    private RippleView mRV_Item1;

    private RippleView mRV_Item2;

    private RippleView mRV_Item3;

    private RippleView mRV_Item4;

    private IcomoonTextView mIV_Icon1;

    private IcomoonTextView mIV_Icon2;

    private IcomoonTextView mIV_Icon3;

    private IcomoonTextView mIV_Icon4;

    private TextView mTV_Text1;

    private TextView mTV_Text2;

    private TextView mTV_Text3;

    private TextView mTV_Text4;

    private ImageView mIV_Arrow1;

    private ImageView mIV_Arrow2;

    private ImageView mIV_Arrow3;

    private ImageView mIV_Arrow4;

    private IcomoonTextView mItv_Arrow1;

    private IcomoonTextView mItv_Arrow2;

    private IcomoonTextView mItv_Arrow3;

    private IcomoonTextView mItv_Arrow4;

    private String mIcon1;
    private String mIcon2;
    private String mIcon3;
    private String mIcon4;
    private String mText1;
    private String mText2;
    private String mText3;
    private String mText4;

    private int mIcon1TextColor;
    private int mIcon2TextColor;
    private int mIcon3TextColor;
    private int mIcon4TextColor;

    private int mIcon1TextFontSize;
    private int mIcon2TextFontSize;
    private int mIcon3TextFontSize;
    private int mIcon4TextFontSize;

    private int mItem1TextColor;
    private int mItem2TextColor;
    private int mItem3TextColor;
    private int mItem4TextColor;

    private int mItem1TextFontSize;
    private int mItem2TextFontSize;
    private int mItem3TextFontSize;
    private int mItem4TextFontSize;

    private boolean mItem1Clickable = false;
    private boolean mItem2Clickable = false;
    private boolean mItem3Clickable = false;
    private boolean mItem4Clickable = false;

    private boolean mItem1UseIcomoon = false;
    private boolean mItem2UseIcomoon = false;
    private boolean mItem3UseIcomoon = false;
    private boolean mItem4UseIcomoon = false;

    private OnItem1ClickListener mOnItem1ClickListener;
    private OnItem2ClickListener mOnItem2ClickListener;
    private OnItem3ClickListener mOnItem3ClickListener;
    private OnItem4ClickListener mOnItem4ClickListener;

    private View mLine3;

    /**
     * Attribute values are applied only here, during construction. Later changes go through the
     * setters below.
     */
    public LinearLayoutAskBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Instantiates a new linear layout ask bar view.
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyleAttr the def style attr
     */
    @SuppressLint("NewApi")
    public LinearLayoutAskBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Instantiates a new linear layout ask bar view.
     *
     * @param context the context
     */
    public LinearLayoutAskBarView(Context context) {
        // With no attribute set, initView inflates the layout and every attribute reads its default.
        super(context);
        initView(context, null);
    }

    /**
     * Inits the view.
     *
     * @param context the context
     * @param attrs the attrs
     */
    private void initView(Context context, AttributeSet attrs) {

        // Every attribute value is read from this array before it is recycled at the end of the
        // method.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.ViewAskBar);

        // With a null root, the inflated layout's own root parameters are not applied. The width
        // and height are therefore supplied explicitly when the view is added.
        View view = LayoutInflater.from(context).inflate(R.layout.view_ask_bar, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mRV_Item1 = (RippleView) view.findViewById(R.id.mRV_Item1);
        mRV_Item2 = (RippleView) view.findViewById(R.id.mRV_Item2);
        mRV_Item3 = (RippleView) view.findViewById(R.id.mRV_Item3);
        mRV_Item4 = (RippleView) view.findViewById(R.id.mRV_Item4);

        mIV_Icon1 = (IcomoonTextView) view.findViewById(R.id.mITV_Icon1);
        mIV_Icon2 = (IcomoonTextView) view.findViewById(R.id.mITV_Icon2);
        mIV_Icon3 = (IcomoonTextView) view.findViewById(R.id.mITV_Icon3);
        mIV_Icon4 = (IcomoonTextView) view.findViewById(R.id.mITV_Icon4);

        mTV_Text1 = (TextView) view.findViewById(R.id.mTv_Text1);
        mTV_Text2 = (TextView) view.findViewById(R.id.mTv_Text2);
        mTV_Text3 = (TextView) view.findViewById(R.id.mTv_Text3);
        mTV_Text4 = (TextView) view.findViewById(R.id.mTv_Text4);

        mIV_Arrow1 = (ImageView) view.findViewById(R.id.mIv_Arrow1);
        mIV_Arrow2 = (ImageView) view.findViewById(R.id.mIv_Arrow2);
        mIV_Arrow3 = (ImageView) view.findViewById(R.id.mIv_Arrow3);
        mIV_Arrow4 = (ImageView) view.findViewById(R.id.mIv_Arrow4);
        
        mItv_Arrow1 = (IcomoonTextView) view.findViewById(R.id.mItv_Arrow1);
        mItv_Arrow2 = (IcomoonTextView) view.findViewById(R.id.mItv_Arrow2);
        mItv_Arrow3 = (IcomoonTextView) view.findViewById(R.id.mItv_Arrow3);
        mItv_Arrow4 = (IcomoonTextView) view.findViewById(R.id.mItv_Arrow4);
        

        // These indices are positions in R.styleable.ViewAskBar, not attribute ids. The generated
        // array orders attributes by resource id, so adding or renaming an attribute can shift
        // every position read here.
        mIcon1 = typedArray.getString(32);
        mIcon2 = typedArray.getString(33);
        mIcon3 = typedArray.getString(34);
        mIcon4 = typedArray.getString(35);

        mText1 = typedArray.getString(36);
        mText2 = typedArray.getString(37);
        mText3 = typedArray.getString(38);
        mText4 = typedArray.getString(39);
        
        mLine3 = view.findViewById(R.id.line3);

        // A missing color reads as -1, which is also the packed value of opaque white
        // (0xFFFFFFFF). White set in XML is therefore treated as unset, and the layout's own color
        // remains.
        mIcon1TextColor = typedArray.getColor(0, -1);
        mIcon2TextColor = typedArray.getColor(1, -1);
        mIcon3TextColor = typedArray.getColor(2, -1);
        mIcon4TextColor = typedArray.getColor(3, -1);

        // Sizes are read as plain integers and passed to setTextSize, which takes them as sp, so
        // 14 means 14sp. A missing attribute gives -1 and keeps the layout size.
        mIcon1TextFontSize = typedArray.getInt(8, -1);
        mIcon2TextFontSize = typedArray.getInt(9, -1);
        mIcon3TextFontSize = typedArray.getInt(10, -1);
        mIcon4TextFontSize = typedArray.getInt(11, -1);

        mItem1TextColor = typedArray.getColor(4, -1);
        mItem2TextColor = typedArray.getColor(5, -1);
        mItem3TextColor = typedArray.getColor(6, -1);
        mItem4TextColor = typedArray.getColor(7, -1);

        mItem1TextFontSize = typedArray.getInt(12, -1);
        mItem2TextFontSize = typedArray.getInt(13, -1);
        mItem3TextFontSize = typedArray.getInt(14, -1);
        mItem4TextFontSize = typedArray.getInt(15, -1);

        // The clickable and use-icon-font flags are interleaved per item: 24 and 25 for item 1, 26
        // and 27 for item 2, and so on up to 30 and 31 for item 4.
        mItem1Clickable = typedArray.getBoolean(24, false);
        mItem2Clickable = typedArray.getBoolean(26, false);
        mItem3Clickable = typedArray.getBoolean(28, false);
        mItem4Clickable = typedArray.getBoolean(30, false);

        mItem1UseIcomoon = typedArray.getBoolean(25, false);
        mItem2UseIcomoon = typedArray.getBoolean(27, false);
        mItem3UseIcomoon = typedArray.getBoolean(29, false);
        mItem4UseIcomoon = typedArray.getBoolean(31, false);

        // Each item row is looked up by id and may be absent from the layout. Only rows that exist
        // get the clickable state and forward their clicks to onClick.
        if (mRV_Item1 != null) {
        	setItem1Clickable(mItem1Clickable);
        	mRV_Item1.setOnClickListener(this);
		}
        
        if (mRV_Item2 != null) {
        	setItem2Clickable(mItem2Clickable);
        	mRV_Item2.setOnClickListener(this);
		}
        
        if (mRV_Item3 != null) {
        	setItem3Clickable(mItem3Clickable);
        	mRV_Item3.setOnClickListener(this);
		}
        
        if (mRV_Item4 != null) {
        	setItem4Clickable(mItem4Clickable);
        	mRV_Item4.setOnClickListener(this);
		}

        // Each attribute overrides the layout only when present. An absent color or size, or a
        // null or empty string, leaves what the layout defines. The same rule holds for the other
        // icons and labels.
        if (mIV_Icon1 != null) {

            if (mIcon1TextColor != -1) {
                mIV_Icon1.setTextColor(mIcon1TextColor);
            }

            if (mIcon1TextFontSize != -1) {
                mIV_Icon1.setTextSize(mIcon1TextFontSize);
            }

            if (!TextUtils.isEmpty(mIcon1)) {
                mIV_Icon1.setText(mIcon1);
            }
        }

        if (mIV_Icon2 != null) {

            if (mIcon2TextColor != -1) {
                mIV_Icon2.setTextColor(mIcon2TextColor);
            }

            if (mIcon2TextFontSize != -1) {
                mIV_Icon2.setTextSize(mIcon2TextFontSize);
            }

            if (!TextUtils.isEmpty(mIcon2)) {
                mIV_Icon2.setText(mIcon2);
            }
        }

        if (mIV_Icon3 != null) {

            if (mIcon3TextColor != -1) {
                mIV_Icon3.setTextColor(mIcon3TextColor);
            }

            if (mIcon3TextFontSize != -1) {
                mIV_Icon3.setTextSize(mIcon3TextFontSize);
            }

            if (!TextUtils.isEmpty(mIcon3)) {
                mIV_Icon3.setText(mIcon3);
            }
        }

        if (mIV_Icon4 != null) {

            if (mIcon4TextColor != -1) {
                mIV_Icon4.setTextColor(mIcon4TextColor);
            }

            if (mIcon4TextFontSize != -1) {
                mIV_Icon4.setTextSize(mIcon4TextFontSize);
            }

            if (!TextUtils.isEmpty(mIcon4)) {
                mIV_Icon4.setText(mIcon4);
            }
        }

        if (mTV_Text1 != null) {

            if (mItem1TextColor != -1) {
                mTV_Text1.setTextColor(mItem1TextColor);
            }

            if (mItem1TextFontSize != -1) {
                mTV_Text1.setTextSize(mItem1TextFontSize);
            }

            if (!TextUtils.isEmpty(mText1)) {
                mTV_Text1.setText(mText1);
            }
        }

        if (mTV_Text2 != null) {

            if (mItem2TextColor != -1) {
                mTV_Text2.setTextColor(mItem2TextColor);
            }

            if (mItem2TextFontSize != -1) {
                mTV_Text2.setTextSize(mItem2TextFontSize);
            }

            if (!TextUtils.isEmpty(mText2)) {
                mTV_Text2.setText(mText2);
            }
        }

        if (mTV_Text3 != null) {

            if (mItem3TextColor != -1) {
                mTV_Text3.setTextColor(mItem3TextColor);
            }

            if (mItem3TextFontSize != -1) {
                mTV_Text3.setTextSize(mItem3TextFontSize);
            }

            if (!TextUtils.isEmpty(mText3)) {
                mTV_Text3.setText(mText3);
            }
        }

        if (mTV_Text4 != null) {

            if (mItem4TextColor != -1) {
                mTV_Text4.setTextColor(mItem4TextColor);
            }

            if (mItem4TextFontSize != -1) {
                mTV_Text4.setTextSize(mItem4TextFontSize);
            }

            if (!TextUtils.isEmpty(mText4)) {
                mTV_Text4.setText(mText4);
            }
        }

        // When the item uses the icon font, the font arrow is shown and the image arrow hidden.
        // Otherwise both keep the visibility set in the layout.
        if (mItv_Arrow1 != null && mItem1UseIcomoon) {
            mItv_Arrow1.setVisibility(VISIBLE);
            if (mIV_Arrow1 != null) {
                mIV_Arrow1.setVisibility(GONE);
            }

        }
        
        if (mItv_Arrow2 != null && mItem2UseIcomoon) {
            mItv_Arrow2.setVisibility(VISIBLE);
            if (mIV_Arrow2 != null) {
                mIV_Arrow2.setVisibility(GONE);
            }
        }
        
        if (mItv_Arrow3 != null && mItem3UseIcomoon) {
            mItv_Arrow3.setVisibility(VISIBLE);
            if (mIV_Arrow3 != null) {
                mIV_Arrow3.setVisibility(GONE);
            }
        }
        
        if (mItv_Arrow4 != null && mItem4UseIcomoon) {
            mItv_Arrow4.setVisibility(VISIBLE);
            if (mIV_Arrow4 != null) {
                mIV_Arrow4.setVisibility(GONE);
            }
        }

        // This must stay after the last read from typedArray, because a recycled array may be
        // reused and must not be read again.
        typedArray.recycle();
    }

    /**
     * Dispatches by the id of the clicked view, so only the four item rows are expected here. A
     * click on a row whose listener is unset is dropped.
     */
    @Override
    public void onClick(View v) {

        if (R.id.mRV_Item1 == v.getId() && mOnItem1ClickListener != null) {
            // The Handler binds to the looper of the thread running onClick. The listener
            // therefore runs on a later pass of that queue, after the current click dispatch has
            // returned. The listener is checked at click time but read again when the runnable
            // runs.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    mOnItem1ClickListener.onItem1Click();
                }
            });

        }

        if (R.id.mRV_Item2 == v.getId() && mOnItem2ClickListener != null) {
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    mOnItem2ClickListener.onItem2Click();
                }
            });

        }

        if (R.id.mRV_Item3 == v.getId() && mOnItem3ClickListener != null) {
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    mOnItem3ClickListener.onItem3Click();
                }
            });

        }

        if (R.id.mRV_Item4 == v.getId() && mOnItem4ClickListener != null) {
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    mOnItem4ClickListener.onItem4Click();
                }
            });

        }
    }


    /**
     * Checks if is fast click.
     *
     * @return true, if is fast click
     */
    private static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        if ( time - mLong_LastClickTime < 1000) {
            return true;
        }
        mLong_LastClickTime = time;
        return false;
    }

    /**
     * Gets the text.
     *
     * @return the text
     */
    public String getText1() {
        // Returns the last non-empty text from the attribute or a setter, or null if neither
        // supplied one.
        return mText1;
    }

    /**
     * Sets the text1.
     *
     * @param text the new text1
     */
    public void setText1(CharSequence text) {
        // Null or empty text is ignored, so this cannot clear the label. The stored value and the
        // shown text change together, and only when the view exists.
        if (mTV_Text1 != null && !TextUtils.isEmpty(text)) {
            mText1 = text.toString();
            mTV_Text1.setText(text);
        }
    }
    
    /**
     * Sets the text1 font size.
     *
     * @param fontSize the new text1 font size
     */
    public void setText1FontSize(int fontSize) {
    	
    	// Non-positive sizes are ignored. The value is in sp, as in initView.
    	if (mTV_Text1 != null && fontSize > 0) {
    		mItem1TextFontSize = fontSize;
    		mTV_Text1.setTextSize(fontSize);
		}
    }
    
    /**
     * Sets the text1 font color.
     *
     * @param fontColor the new text1 font color
     */
    public void setText1FontColor(int fontColor) {
    	// Any color is accepted here, including -1 (opaque white), unlike the attribute path in
    	// initView.
    	if (mTV_Text1 != null) {
    		mItem1TextColor = fontColor;
    		mTV_Text1.setTextColor(fontColor);
		}
    }

    /**
     * Sets the icon1 text.
     *
     * @param value the new icon1 text
     */
    public void setIcon1Text(String value) {
        // Same rule as setText1: a null or empty value leaves the current icon text.
        if (mIV_Icon1 != null && !TextUtils.isEmpty(value)) {
            mIcon1 = value;
            mIV_Icon1.setText(value);
        }
    }
    
    /**
     * Sets the icon1 font size.
     *
     * @param fontSize the new icon1 font size
     */
    public void setIcon1FontSize(int fontSize) {
    	
    	if (mIV_Icon1 != null && fontSize > 0) {
    		mIcon1TextFontSize = fontSize;
    		mIV_Icon1.setTextSize(fontSize);
		}
    }
    
    /**
     * Sets the icon1 font color.
     *
     * @param fontColor the new icon1 font color
     */
    public void setIcon1FontColor(int fontColor) {
    	if (mIV_Icon1 != null) {
    		mIcon1TextColor = fontColor;
    		mIV_Icon1.setTextColor(fontColor);
		}
    }
    
    /**
     * Sets the icon1 picture, shown in place of the icon font text.
     *
     * @param id the new icon1 resource
     */
    public void setIcon1Resource(int id) {
    	if (mIV_Icon1 != null && id > 0) {
    		mIV_Icon1.setText("");
    		mIV_Icon1.setBackgroundResource(id);
		}
    }
    
    /**
     * Sets the arrow1 resource.
     *
     * @param id the new arrow1 resource
     */
    public void setArrow1Resource(int id) {
    	// Only positive resource ids are applied. An id of 0 leaves the current image.
    	if (mIV_Arrow1 != null && id > 0) {
			mIV_Arrow1.setImageResource(id);
		}
    }
    
    /**
     * Sets the font arrow1 color.
     *
     * @param fontColor the new font arrow1 color
     */
    public void setFontArrow1Color(int fontColor) {
    	// The color is applied to the view only. Unlike the icon and text setters, it is not
    	// stored in a field.
    	if (mItv_Arrow1 != null) {
    		mItv_Arrow1.setTextColor(fontColor);
		}
    }
    
    /**
     * Sets the font arrow1.
     *
     * @param text the new font arrow1
     */
    public void setFontArrow1(CharSequence text) {
    	// Unlike setText1, any text is passed through, including null or empty.
    	if (mItv_Arrow1 != null) {
    		mItv_Arrow1.setText(text);
		}
    }

    /**
     * Gets the text2.
     *
     * @return the text2
     */
    public String getText2() {
        return mText2;
    }

    /**
     * Sets the text2.
     *
     * @param text2 the new text2
     */
    public void setText2(CharSequence text2) {
        if (mTV_Text2 != null && !TextUtils.isEmpty(text2)) {
            mText2 = text2.toString();
            mTV_Text2.setText(text2);
        }
    }
    
    /**
     * Sets the text2 font size.
     *
     * @param fontSize the new text2 font size
     */
    public void setText2FontSize(int fontSize) {
    	
    	if (mTV_Text2 != null && fontSize > 0) {
    		mItem2TextFontSize = fontSize;
    		mTV_Text2.setTextSize(fontSize);
		}
    }
    
    /**
     * Sets the text2 font color.
     *
     * @param fontColor the new text2 font color
     */
    public void setText2FontColor(int fontColor) {
    	if (mTV_Text2 != null) {
    		mItem2TextColor = fontColor;
    		mTV_Text2.setTextColor(fontColor);
		}
    }

    /**
     * Sets the icon2 text.
     *
     * @param text2 the new icon2 text
     */
    public void setIcon2Text(String text2) {
        if (mIV_Icon2 != null && !TextUtils.isEmpty(text2)) {
            mIcon2 = text2;
            mIV_Icon2.setText(text2);
        }
    }
    
    /**
     * Sets the icon2 font size.
     *
     * @param fontSize the new icon2 font size
     */
    public void setIcon2FontSize(int fontSize) {
    	
    	if (mIV_Icon2 != null && fontSize > 0) {
    		mIcon2TextFontSize = fontSize;
    		mIV_Icon2.setTextSize(fontSize);
		}
    }
    
    /**
     * Sets the icon2 font color.
     *
     * @param fontColor the new icon2 font color
     */
    public void setIcon2FontColor(int fontColor) {
    	if (mIV_Icon2 != null) {
    		mIcon2TextColor = fontColor;
    		mIV_Icon2.setTextColor(fontColor);
		}
    }
    
    /**
     * Sets the icon2 picture, shown in place of the icon font text.
     *
     * @param id the new icon2 resource
     */
    public void setIcon2Resource(int id) {
    	if (mIV_Icon2 != null && id > 0) {
    		mIV_Icon2.setText("");
    		mIV_Icon2.setBackgroundResource(id);
		}
    }
    
    /**
     * Sets the arrow2 resource.
     *
     * @param id the new arrow2 resource
     */
    public void setArrow2Resource(int id) {
    	if (mIV_Arrow2 != null && id > 0) {
			mIV_Arrow2.setImageResource(id);
		}
    }
    
    /**
     * Sets the font arrow2 color.
     *
     * @param fontColor the new font arrow2 color
     */
    public void setFontArrow2Color(int fontColor) {
    	if (mItv_Arrow2 != null) {
    		mItv_Arrow2.setTextColor(fontColor);
		}
    }
    
    /**
     * Sets the font arrow2.
     *
     * @param text the new font arrow2
     */
    public void setFontArrow2(CharSequence text) {
    	if (mItv_Arrow2 != null) {
    		mItv_Arrow2.setText(text);
		}
    }

    /**
     * Gets the text3.
     *
     * @return the text3
     */
    public String getText3() {
        return mText3;
    }

    /**
     * Sets the text3.
     *
     * @param text the new text3
     */
    public void setText3(CharSequence text) {
        if (mTV_Text3 != null && !TextUtils.isEmpty(text)) {
            mText3 = text.toString();
            mTV_Text3.setText(text);
        }
    }
    
    /**
     * Sets the text3 font size.
     *
     * @param fontSize the new text3 font size
     */
    public void setText3FontSize(int fontSize) {
    	
    	if (mTV_Text3 != null && fontSize > 0) {
    		mItem3TextFontSize = fontSize;
    		mTV_Text3.setTextSize(fontSize);
		}
    }
    
    /**
     * Sets the text3 font color.
     *
     * @param fontColor the new text3 font color
     */
    public void setText3FontColor(int fontColor) {
    	if (mTV_Text3 != null) {
    		mItem3TextColor = fontColor;
    		mTV_Text3.setTextColor(fontColor);
		}
    }

    /**
     * Sets the icon3 text.
     *
     * @param text3 the new icon3 text
     */
    public void setIcon3Text(String text3) {
        if (mIV_Icon3 != null && !TextUtils.isEmpty(text3)) {
            mIcon3 = text3;
            mIV_Icon3.setText(text3);
        }
    }
    
    /**
     * Sets the icon3 font size.
     *
     * @param fontSize the new icon3 font size
     */
    public void setIcon3FontSize(int fontSize) {
    	
    	if (mIV_Icon3 != null && fontSize > 0) {
    		mIcon3TextFontSize = fontSize;
    		mIV_Icon3.setTextSize(fontSize);
		}
    }
    
    /**
     * Sets the icon3 font color.
     *
     * @param fontColor the new icon3 font color
     */
    public void setIcon3FontColor(int fontColor) {
    	if (mIV_Icon3 != null) {
    		mIcon3TextColor = fontColor;
    		mIV_Icon3.setTextColor(fontColor);
		}
    }
    
    /**
     * Sets the icon3 picture, shown in place of the icon font text.
     *
     * @param id the new icon3 resource
     */
    public void setIcon3Resource(int id) {
    	if (mIV_Icon3 != null && id > 0) {
    		mIV_Icon3.setText("");
    		mIV_Icon3.setBackgroundResource(id);
		}
    }
    
    /**
     * Sets the arrow3 resource.
     *
     * @param id the new arrow3 resource
     */
    public void setArrow3Resource(int id) {
    	if (mIV_Arrow3 != null && id > 0) {
			mIV_Arrow3.setImageResource(id);
		}
    }
    
    /**
     * Sets the font arrow3 color.
     *
     * @param fontColor the new font arrow3 color
     */
    public void setFontArrow3Color(int fontColor) {
    	if (mItv_Arrow3 != null) {
    		mItv_Arrow3.setTextColor(fontColor);
		}
    }
    
    /**
     * Sets the font arrow3.
     *
     * @param text the new font arrow3
     */
    public void setFontArrow3(CharSequence text) {
    	if (mItv_Arrow3 != null) {
    		mItv_Arrow3.setText(text);
		}
    }

    /**
     * Gets the text4.
     *
     * @return the text4
     */
    public String getText4() {
        return mText4;
    }

    /**
     * Sets the text4.
     *
     * @param text the new text4
     */
    public void setText4(CharSequence text) {
        if (mTV_Text4 != null && !TextUtils.isEmpty(text)) {
            mText4 = text.toString();
            mTV_Text4.setText(text);
        }
    }
    
    /**
     * Sets the text4 font size.
     *
     * @param fontSize the new text4 font size
     */
    public void setText4FontSize(int fontSize) {
    	
    	if (mTV_Text4 != null && fontSize > 0) {
    		mItem4TextFontSize = fontSize;
    		mTV_Text4.setTextSize(fontSize);
		}
    }
    
    /**
     * Sets the text4 font color.
     *
     * @param fontColor the new text4 font color
     */
    public void setText4FontColor(int fontColor) {
    	if (mTV_Text4 != null) {
    		mItem4TextColor = fontColor;
    		mTV_Text4.setTextColor(fontColor);
		}
    }

    /**
     * Sets the icon4 text.
     *
     * @param text4 the new icon4 text
     */
    public void setIcon4Text(String text4) {
        if (mIV_Icon4 != null && !TextUtils.isEmpty(text4)) {
            mIcon4 = text4;
            mIV_Icon4.setText(text4);
        }
    }
    
    /**
     * Sets the icon4 font size.
     *
     * @param fontSize the new icon4 font size
     */
    public void setIcon4FontSize(int fontSize) {
    	
    	if (mIV_Icon4 != null && fontSize > 0) {
    		mIcon4TextFontSize = fontSize;
    		mIV_Icon4.setTextSize(fontSize);
		}
    }
    
    /**
     * Sets the icon4 font color.
     *
     * @param fontColor the new icon4 font color
     */
    public void setIcon4FontColor(int fontColor) {
    	if (mIV_Icon4 != null) {
    		mIcon4TextColor = fontColor;
    		mIV_Icon4.setTextColor(fontColor);
		}
    }
    
    /**
     * Sets the arrow4 resource.
     *
     * @param id the new arrow4 resource
     */
    public void setArrow4Resource(int id) {
    	if (mIV_Arrow4 != null && id > 0) {
			mIV_Arrow4.setImageResource(id);
		}
    }
    
    /**
     * Sets the item1 clickable.
     *
     * @param clickable the new item1 clickable
     */
    public void setItem1Clickable(boolean clickable) {
    	// There is no null check here, unlike the text setters, so the item row must exist in the
    	// inflated layout. Focus follows the clickable flag.
    	mRV_Item1.setClickable(clickable);
    	mRV_Item1.setFocusable(clickable);
    }
    
    /**
     * Sets the item2 clickable.
     *
     * @param clickable the new item2 clickable
     */
    public void setItem2Clickable(boolean clickable) {
    	mRV_Item2.setClickable(clickable);
    	mRV_Item2.setFocusable(clickable);
    }
    
    /**
     * Sets the item3 clickable.
     *
     * @param clickable the new item3 clickable
     */
    public void setItem3Clickable(boolean clickable) {
    	mRV_Item3.setClickable(clickable);
    	mRV_Item3.setFocusable(clickable);
    }
    
    /**
     * Sets the item4 clickable.
     *
     * @param clickable the new item4 clickable
     */
    public void setItem4Clickable(boolean clickable) {
    	mRV_Item4.setClickable(clickable);
    	mRV_Item4.setFocusable(clickable);
    }
    
    /**
     * Sets the font arrow4 color.
     *
     * @param fontColor the new font arrow4 color
     */
    public void setFontArrow4Color(int fontColor) {
    	if (mItv_Arrow4 != null) {
    		mItv_Arrow4.setTextColor(fontColor);
		}
    }
    
    /**
     * Sets the font arrow4.
     *
     * @param text the new font arrow4
     */
    public void setFontArrow4(CharSequence text) {
    	if (mItv_Arrow4 != null) {
    		mItv_Arrow4.setText(text);
		}
    }
    
    /**
     * Gets the arrow1.
     *
     * @return the arrow1
     */
    public ImageView getArrow1() {
		// May return null when the layout has no such view.
		return mIV_Arrow1;
	}
    
    /**
     * Gets the arrow2.
     *
     * @return the arrow2
     */
    public ImageView getArrow2() {
		return mIV_Arrow2;
	}
    
    /**
     * Gets the arrow3.
     *
     * @return the arrow3
     */
    public ImageView getArrow3() {
		return mIV_Arrow3;
	}
    
    /**
     * Gets the arrow4.
     *
     * @return the arrow4
     */
    public ImageView getArrow4() {
		return mIV_Arrow4;
	}
    
    /**
     * Gets the font arrow1.
     *
     * @return the font arrow1
     */
    public IcomoonTextView getFontArrow1() {
		return mItv_Arrow1;
	}
    
    /**
     * Gets the font arrow2.
     *
     * @return the font arrow2
     */
    public IcomoonTextView getFontArrow2() {
		return mItv_Arrow2;
	}
    
    /**
     * Gets the font arrow3.
     *
     * @return the font arrow3
     */
    public IcomoonTextView getFontArrow3() {
		return mItv_Arrow3;
	}
    
    /**
     * Gets the font arrow4.
     *
     * @return the font arrow4
     */
    public IcomoonTextView getFontArrow4() {
		return mItv_Arrow4;
	}
    
    /**
     * Show item1.
     *
     * @param isShow the is show
     */
    public void showItem1(boolean isShow) {
		if (isShow) {
			// Hiding uses GONE, so the row takes no space and the rest of the bar closes up.
			mRV_Item1.setVisibility(View.VISIBLE);
		} else {
			mRV_Item1.setVisibility(View.GONE);
		}
	}
    
    /**
     * Show item2.
     *
     * @param isShow the is show
     */
    public void showItem2(boolean isShow) {
		if (isShow) {
			mRV_Item2.setVisibility(View.VISIBLE);
		} else {
			mRV_Item2.setVisibility(View.GONE);
		}
	}
    
    /**
     * Show item3.
     *
     * @param isShow the is show
     */
    public void showItem3(boolean isShow) {
		if (isShow) {
			mRV_Item3.setVisibility(View.VISIBLE);
		} else {
			mRV_Item3.setVisibility(View.GONE);
		}
	}
    
    /**
     * Show item4.
     *
     * @param isShow the is show
     */
    public void showItem4(boolean isShow) {
		if (isShow) {
			mRV_Item4.setVisibility(View.VISIBLE);
			// The separator line3 is shown and hidden together with item 4.
			mLine3.setVisibility(View.VISIBLE);
		} else {
			mRV_Item4.setVisibility(View.GONE);
			mLine3.setVisibility(View.GONE);
		}
	}
    
    /**
     * Show item1 image.
     *
     * @param isShow the is show
     */
    public void showItem1Image(boolean isShow) {
		if (isShow) {
			// Shows or hides the icon and both arrow forms together. Showing an item image
			// therefore makes both the image arrow and the font arrow visible, even when initView
			// had hidden one of them.
			mIV_Icon1.setVisibility(VISIBLE);
			mIV_Arrow1.setVisibility(VISIBLE);
			mItv_Arrow1.setVisibility(VISIBLE);
		} else {
			mIV_Icon1.setVisibility(GONE);
			mIV_Arrow1.setVisibility(GONE);
			mItv_Arrow1.setVisibility(GONE);
		}
	}
    
    /**
     * Show only arrow.
     *
     * @param isShow the is show
     */
    public void showOnlyArrow(boolean isShow) {
    	// Affects items 1 and 2 only. Both branches leave the image arrows visible, so the flag
    	// decides only whether the icons are shown. Font arrows are left unchanged.
    	if (isShow) {
    		mIV_Icon1.setVisibility(GONE);
        	mIV_Icon2.setVisibility(GONE);
    		mIV_Arrow1.setVisibility(VISIBLE);
    		mIV_Arrow2.setVisibility(VISIBLE);
		} else {
    		mIV_Icon1.setVisibility(VISIBLE);
        	mIV_Icon2.setVisibility(VISIBLE);
    		mIV_Arrow1.setVisibility(VISIBLE);
    		mIV_Arrow2.setVisibility(VISIBLE);
		}
    }
    
    /**
     * Show item2 image.
     *
     * @param isShow the is show
     */
    public void showItem2Image(boolean isShow) {
		if (isShow) {
			mIV_Icon2.setVisibility(VISIBLE);
			mIV_Arrow2.setVisibility(VISIBLE);
			mItv_Arrow2.setVisibility(VISIBLE);
			
		} else {
			mIV_Icon2.setVisibility(GONE);
			mIV_Arrow2.setVisibility(GONE);
			mItv_Arrow2.setVisibility(GONE);
		}
	}
    
    /**
     * Show item3 image.
     *
     * @param isShow the is show
     */
    public void showItem3Image(boolean isShow) {
		if (isShow) {
			mIV_Icon3.setVisibility(VISIBLE);
			mIV_Arrow3.setVisibility(VISIBLE);
			mItv_Arrow3.setVisibility(VISIBLE);
		} else {
			mIV_Icon3.setVisibility(GONE);
			mIV_Arrow3.setVisibility(GONE);
			mItv_Arrow3.setVisibility(GONE);
		}
	}
    
    /**
     * Show item4 image.
     *
     * @param isShow the is show
     */
    public void showItem4Image(boolean isShow) {
		if (isShow) {
			mIV_Icon4.setVisibility(VISIBLE);
			mIV_Arrow4.setVisibility(VISIBLE);
			mItv_Arrow4.setVisibility(VISIBLE);
		} else {
			mIV_Icon4.setVisibility(GONE);
			mIV_Arrow4.setVisibility(GONE);
			mItv_Arrow4.setVisibility(GONE);
		}
	}
    
    /**
     * Sets the on item1 click listener.
     *
     * @param onItem1ClickListener the new on item1 click listener
     */
    public void setOnItem1ClickListener(OnItem1ClickListener onItem1ClickListener) {
        // Replacing or clearing the listener affects later clicks. A click already posted calls
        // whichever listener is set when its runnable runs.
        mOnItem1ClickListener = onItem1ClickListener;
    }

    /**
     * Sets the on item2 click listener.
     *
     * @param onItem2ClickListener the new on item2 click listener
     */
    public void setOnItem2ClickListener(OnItem2ClickListener onItem2ClickListener) {
        mOnItem2ClickListener = onItem2ClickListener;
    }

    /**
     * Sets the on item3 click listener.
     *
     * @param onItem3ClickListener the new on item3 click listener
     */
    public void setOnItem3ClickListener(OnItem3ClickListener onItem3ClickListener) {
        mOnItem3ClickListener = onItem3ClickListener;
    }
    
    /**
     * Sets the on item4 click listener.
     *
     * @param onItem4ClickListener the new on item4 click listener
     */
    public void setOnItem4ClickListener(OnItem4ClickListener onItem4ClickListener) {
        mOnItem4ClickListener = onItem4ClickListener;
    }

    /**
     * The listener interface for receiving onItem1Click events.
     * the class that is interested in processing a onItem1Click
     * event implements this interface, and the object created
     * with that class is registered with a component using the
     * component's setOnItem1ClickListener method. when
     * the onItem1Click event occurs, that objects appropriate
     * method is invoked.
     */
    public interface OnItem1ClickListener {

        /**
         * Item click.
         */
        void onItem1Click();
    }

    /**
     * The listener interface for receiving onItem2Click events.
     * the class that is interested in processing a onItem2Click
     * event implements this interface, and the object created
     * with that class is registered with a component using the
     * component's setOnItem2ClickListener method. when
     * the onItem2Click event occurs, that objects appropriate
     * method is invoked.
     */
    public interface OnItem2ClickListener {

        /**
         * Item2 click.
         */
        void onItem2Click();
    }

    /**
     * The listener interface for receiving onItem3Click events.
     * the class that is interested in processing a onItem3Click
     * event implements this interface, and the object created
     * with that class is registered with a component using the
     * component's setOnItem3ClickListener method. when
     * the onItem3Click event occurs, that objects appropriate
     * method is invoked.
     */
    public interface OnItem3ClickListener {

        /**
         * Item3 click.
         */
        void onItem3Click();
    }
    
    /**
     * The listener interface for receiving onItem4Click events.
     * the class that is interested in processing a onItem4Click
     * event implements this interface, and the object created
     * with that class is registered with a component using the
     * component's setOnItem4ClickListener method. when
     * the onItem4Click event occurs, that objects appropriate
     * method is invoked.
     */
    public interface OnItem4ClickListener {
    	
    	/**
         * Item4 click.
         */
    	void onItem4Click();
    }

}
