/*
 * A list-row widget that inflates a layout holding an editable text field between optional top and
 * bottom divider lines, then applies styled XML attributes to them. Only the two-argument
 * constructor calls initView, which reads the attributes once, sizes the body, sets divider
 * visibility through setLineShowModel and styles the text field. The one-argument constructor
 * skips this, so the child view fields stay null and the setters that touch the text field need
 * the attribute constructor. Divider widths are percentages of the screen width captured in
 * initView, and they are applied only when setLineShowModel runs.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.util.UnitUtil;

public class LinearLayoutListItemViewEditText extends LinearLayout implements View.OnClickListener {
    private String mEditTextContent="";
    private String mEditTextHint="";
    private int mEditTextFontColor;
    private int mEditTextFontSize;
    /**
     * Line show modes pick which divider containers are visible; any other value falls to the
     * default branch and leaves visibility as it was.
     */
    public static final int LINE_SHOW_MODEL_NO_LINE=0;
    public static final int LINE_SHOW_MODEL_TOP_LINE=1;
    public static final int LINE_SHOW_MODEL_BOTTOM_LINE=2;
    public static final int LINE_SHOW_MODEL_TOP_AND_BOTTOM_LINE=3;
    private int mListItem_Line_Show_Model;
    /**
     * Screen width in pixels, read once at init; it is the 100% base for both divider widths.
     */
    private int mWidth;

    /**
     * Divider widths are percentages of mWidth; the width setters accept only 1 to 100.
     */
    private int mList_Item_Top_Line_Width_Size = 100;
    private int mList_Item_Bottom_Line_Width_Size = 100;
    private int mList_Item_Top_Line_Height_Size = 1;
	private int mList_Item_Bottom_Line_Height_Size = 1;
	/**
	 * -1 is the sentinel for "keep what the layout defines", for the row height and both text
	 * margins.
	 */
	private int mList_Item_Height = -1;
	private int mEditText_MarginLeft = -1;
	private int mEditText_MarginRight = -1;
    private LinearLayout mView_Body;
    private LinearLayout mLL_Item;
    private EditText mEdt_Content;
    private LinearLayout mLL_TopLine_Container;
    private LinearLayout mLL_BottomLine_Container;
    private ImageView mView_TopLine;
    private ImageView mView_BottomLine;
    private Context mContext;
	public LinearLayoutListItemViewEditText(Context context) {
		super(context);
        this.mContext = context;
	}
	@SuppressLint("InflateParams")
	public LinearLayoutListItemViewEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.mContext = context;
    	initView(context,attrs);
    }
	private void initView(Context context,AttributeSet attrs){
        WindowManager wm = (WindowManager) getContext().getSystemService(android.content.Context.WINDOW_SERVICE); 
        mWidth = wm.getDefaultDisplay().getWidth();  
    	TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LinearLayoutListItemViewStyle);//获得这个控件对应的属性。
        // Inflated with a null parent, so the addView call below supplies the match-width,
        // wrap-height params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_linearlayout_listitem_edittext, null);
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        mLL_Item = (LinearLayout) view.findViewById(R.id.mLL_Item);
        mView_Body = (LinearLayout) view.findViewById(R.id.mView_Body);
        mEdt_Content = (EditText) view.findViewById(R.id.mEdt_Content);
        mLL_TopLine_Container= (LinearLayout) view.findViewById(R.id.mLL_TopLine_Container);
        mLL_BottomLine_Container= (LinearLayout) view.findViewById(R.id.mLL_BottomLine_Container);
        mView_TopLine = (ImageView) view.findViewById(R.id.mView_TopLine);
        mView_BottomLine = (ImageView) view.findViewById(R.id.mView_BottomLine);

		
        /**取得自定义的属性值***/
		mEditTextContent = typedArray.getString(19);
		// Attributes are read by fixed index into the styleable array; getString gives null for an
		// absent attribute.
		mEditTextHint=typedArray.getString(22);
		// The -1 fallback marks color and size as unset; because -1 is 0xFFFFFFFF, an explicit
		// opaque white color is also treated as unset.
		mEditTextFontColor = typedArray.getColor(20,-1);
		mEditTextFontSize = typedArray.getInt(21,-1);

		// Without the attribute, no divider lines are shown.
		mListItem_Line_Show_Model=typedArray.getInt(10,LINE_SHOW_MODEL_NO_LINE);
		mList_Item_Top_Line_Width_Size =typedArray.getInt(13,100);
		mList_Item_Bottom_Line_Width_Size =typedArray.getInt(7,100);
		mList_Item_Top_Line_Height_Size =typedArray.getInt(12,1);
		mList_Item_Bottom_Line_Height_Size =typedArray.getInt(6,1);
		// Row height is given in dp and converted with dip2px when applied.
		mList_Item_Height=typedArray.getInt(8,-1);
		//释放资源
		typedArray.recycle();
		
        /**根据自定义的属性分别给子控件赋值***/
		if (mView_Body != null && mList_Item_Height != -1) {
			LinearLayout.LayoutParams params;
			params = (LinearLayout.LayoutParams) mView_Body.getLayoutParams();
			// This cast needs mView_Body's parent in the inflated layout to be a LinearLayout.
			params.height = UnitUtil.dip2px(mList_Item_Height);
			mView_Body.setLayoutParams(params);;
		}
		
		// Runs after the width percentages are read, so the minimum divider widths use the
		// attribute values.
		setLineShowModel(mListItem_Line_Show_Model);
		
		if (mEdt_Content != null) {
			// Null or empty text and hint leave whatever the inflated layout sets.
			if (!TextUtils.isEmpty(mEditTextContent))
				mEdt_Content.setText(mEditTextContent);
			if (!TextUtils.isEmpty(mEditTextHint))
				mEdt_Content.setHint(mEditTextHint);
			if (mEditTextFontColor != -1)
				mEdt_Content.setTextColor(mEditTextFontColor);
			// setTextSize with one argument treats the number as sp, so an attribute of 14 gives
			// 14sp.
			if (mEditTextFontSize != -1)
				mEdt_Content.setTextSize(mEditTextFontSize);
			if (mEditText_MarginLeft != -1) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEdt_Content.getLayoutParams();
				layoutParams.setMargins(UnitUtil.dip2px(mEditText_MarginLeft),layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
				mEdt_Content.setLayoutParams(layoutParams);
			}
			if (mEditText_MarginRight != -1) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEdt_Content.getLayoutParams();
				layoutParams.setMargins(UnitUtil.dip2px(mEditText_MarginLeft),layoutParams.topMargin, UnitUtil.dip2px(mEditText_MarginRight), layoutParams.bottomMargin);
				mEdt_Content.setLayoutParams(layoutParams);
			}
		}
	}
	
	
	/**
	 * texts must be non-null, since toString is called on it before the field is updated.
	 */
	public void setEditText(CharSequence texts) {
		mEditTextContent=texts.toString();
		mEdt_Content.setText(texts);
	}

	public void setEditTextHint(CharSequence texts) {
		mEditTextHint=texts.toString();
		mEdt_Content.setHint(texts);
	}
	
	public void setEditTextFontSize(float textSize) {
		mEdt_Content.setTextSize(textSize);
	}
	
	public void setmEditTextHintFontColor(int mEditTextHintFontColor) {
		mEdt_Content.setHintTextColor(mEditTextHintFontColor);
	}

	/**
	 * The cached field is refreshed from the live text field, so this returns what the user typed
	 * rather than the last value passed to setEditText.
	 */
	public String getEditContentText() {
		mEditTextContent=mEdt_Content.getText().toString();
        return mEditTextContent;
    }
	
	public EditText getEditTextView(){
		return mEdt_Content;
	}
	
	/**
	 * -1 leaves the margin alone; other values are dp, and the top, right and bottom margins are
	 * kept.
	 */
	public void setEditText_MarginLeft(int editText_MarginLeft) {
		if (editText_MarginLeft != -1) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mEdt_Content.getLayoutParams();
			layoutParams.setMargins(UnitUtil.dip2px(editText_MarginLeft),layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
			mEdt_Content.setLayoutParams(layoutParams);
		}
		}
	/**
	 * Same as the left margin: -1 is ignored, and only the right margin changes, converted from
	 * dp.
	 */
	public void setEditText_MarginRight(int editText_MarginRight) {
		if (editText_MarginRight != -1) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mEdt_Content.getLayoutParams();
			layoutParams.setMargins(layoutParams.leftMargin,layoutParams.topMargin, UnitUtil.dip2px(editText_MarginRight), layoutParams.bottomMargin);
			mEdt_Content.setLayoutParams(layoutParams);
		}
		}
	
	/**
	 * 显示ListItem上边的线
	 * @param show
	 */
	public void showListItemTopLine(boolean show){
		// GONE collapses the line's space, unlike setLineShowModel, which uses INVISIBLE; a later
		// setLineShowModel call overrides this.
		if(mLL_TopLine_Container != null){
			if(show)
				mLL_TopLine_Container.setVisibility(android.view.View.VISIBLE);
			else
				mLL_TopLine_Container.setVisibility(android.view.View.GONE);
		}
	}
	/**
	 * 显示ListItem下边的线
	 * @param show
	 */
	public void showListItemBottomLine(boolean show){
		if(mLL_BottomLine_Container != null){
			if(show)
				mLL_BottomLine_Container.setVisibility(android.view.View.VISIBLE);
			else
				mLL_BottomLine_Container.setVisibility(android.view.View.GONE);
		}
	}
	
	/**
	 * 设置ListItem上边的线的宽度
	 * @param wdith
	 */
	public void setListItemTopLineWidthSize(int wdith){
		// Values outside 1 to 100 are ignored; an accepted value is only stored and changes the
		// drawn line at the next setLineShowModel call.
		if(mList_Item_Top_Line_Width_Size!=-1 && wdith<=100 && wdith>=1){
			mList_Item_Top_Line_Width_Size = wdith;
		}
	}
	
	/**
	 * 设置ListItem下边的线的宽度
	 * @param wdith
	 */
	public void setListItemBottomLineWidthSize(int wdith){
		if(mList_Item_Bottom_Line_Width_Size!=-1 && wdith<=100 && wdith>=1){
			mList_Item_Bottom_Line_Width_Size = wdith;
		}
	}
	
	/**
	 * ListItem上边的线的高度，此方法不做任何处理
	 * @param height
	 */
	public void setListItemTopLineHeightSize(int height){
	}
	
	/**
	 * ListItem下边的线的高度，此方法不做任何处理
	 * @param height
	 */
	public void setListItemBottomLineHeightSize(int height){
	}
	
	/**
	 * 设置行的显示模式
	 * @param model
	 */
	public void setLineShowModel(int model){
		mListItem_Line_Show_Model=model;
		// Hidden lines are set INVISIBLE, so they keep their height and the row does not shift
		// between modes.
		switch (mListItem_Line_Show_Model) {
		case LINE_SHOW_MODEL_NO_LINE:
			if(mLL_TopLine_Container!=null && mView_TopLine!=null)
				mLL_TopLine_Container.setVisibility(android.view.View.INVISIBLE);
			if(mLL_BottomLine_Container!=null && mView_TopLine!=null)
				mLL_BottomLine_Container.setVisibility(android.view.View.INVISIBLE);
			break;
		case LINE_SHOW_MODEL_TOP_LINE:
			if(mLL_TopLine_Container!=null && mView_TopLine!=null)
				mLL_TopLine_Container.setVisibility(android.view.View.VISIBLE);
			if(mLL_BottomLine_Container!=null && mView_TopLine!=null)
				mLL_BottomLine_Container.setVisibility(android.view.View.INVISIBLE);
			break;
		case LINE_SHOW_MODEL_BOTTOM_LINE:
			if(mLL_TopLine_Container!=null && mView_TopLine!=null)
				mLL_TopLine_Container.setVisibility(android.view.View.INVISIBLE);
			if(mLL_BottomLine_Container!=null && mView_BottomLine!=null)
				mLL_BottomLine_Container.setVisibility(android.view.View.VISIBLE);
			break;
		case LINE_SHOW_MODEL_TOP_AND_BOTTOM_LINE:
			if(mLL_TopLine_Container!=null && mView_TopLine!=null)
				mLL_TopLine_Container.setVisibility(android.view.View.VISIBLE);
			if(mLL_BottomLine_Container!=null && mView_BottomLine!=null)
				mLL_BottomLine_Container.setVisibility(android.view.View.VISIBLE);
			break;

		default:
			break;
		}
		// Multiplication comes before the integer division to keep precision: a width of 1080 at
		// 33% gives 1080*33/100 = 356 px, where dividing first would give 0.
		if(mLL_TopLine_Container!=null && mView_TopLine!=null)
			mView_TopLine.setMinimumWidth(mWidth*mList_Item_Top_Line_Width_Size/100);
		if(mLL_BottomLine_Container!=null && mView_BottomLine!=null)
			mView_BottomLine.setMinimumWidth(mWidth*mList_Item_Bottom_Line_Width_Size/100);	
	}
	
	@Override
	public void onClick(View v) {
		
		
	}
}
