/*
 * A title bar that inflates its own layout into this FrameLayout once XML inflation finishes, then
 * caches the child views in init(). The left and right slots each show either a text label or an
 * image button, and the two filter buttons swap pressed backgrounds. Taps on the slot containers
 * and filter buttons all pass through the single onClick, which dispatches by view id to whichever
 * listener the setters stored. In the center, updateListNavigate fills a shared adapter and makes
 * the center area open showWindow's PopupWindow, whose item clicks update the label and report the
 * position to the middle listener. Every setter assumes onFinishInflate has already run; before
 * that the cached fields are null.
 */
package com.lanratix.shouxinparent.biz.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanratix.shouxinparent.R;

import java.util.ArrayList;

/**
 * Title view
 * 
 */
public class TitleView extends FrameLayout implements View.OnClickListener {

	/**
	 * Callback for the side and filter taps; it receives the view that carried the click, meaning
	 * the slot container for side buttons and the filter button itself for filters.
	 */
	public interface OnButtonClickListener {
		public void onClick(View view);
	}

	// Left button
	private Button mLeftBtn;
	// Left button's text view
	private TextView mLeftTv;
	// Right button
	private Button mRightBtn;
	// Right button's text view
	private TextView mRightTv;
	
	private TextView mTitle;

    private Button mLeftFilterBtn;

    private Button mRightFilterBtn;

	// Left button's listener
	private OnButtonClickListener mOnLeftButtonClickListener;
	
	/**
	 * Receives the index chosen in the navigation popup; onItemClick reads it at tap time, so it
	 * can be set after the popup opens.
	 */
	private OnNavigateButtonClickListener mOnMiddleButtonClickListener;
	// Right button's listener
	private OnButtonClickListener mOnRightButtonClickListener;

    private OnButtonClickListener mOnLeftFilterButtonClickListener;

    private OnButtonClickListener mOnRightFilterButtonClickListener;

	/**
	 * Only these containers, not the inner button or text, are registered with onClick, so the
	 * left and right listeners fire for taps on the container's id.
	 */
	private View mLeftContainer;
	private View mRightContainer;
	Context mContext;
	private LinearLayout mLL_Background;

	ImageView mImgView;
	ArrayList<String> mList;
	/**
	 * Created on the first non-empty updateListNavigate call and refreshed afterwards, so
	 * showWindow's list and the label read the same instance.
	 */
	NavigateListAdapter mAdapter;
	/**
	 * Non-null from showWindow until an item is picked, where it is reset; while it is showing,
	 * another showWindow call returns early.
	 */
	PopupWindow mPopupWindow;

	/**
	 * Text mode: hides the image button so the slot shows only one form. Unlike the int overload,
	 * this also makes the container visible again.
	 */
	public void setLeftButton(String text, OnButtonClickListener listener) {
		mLeftContainer.setVisibility(View.VISIBLE);
		mLeftTv.setText(text);
		mLeftTv.setVisibility(View.VISIBLE);
		mLeftBtn.setVisibility(View.GONE);
		mOnLeftButtonClickListener = listener;
	}

	/**
	 * Leaves container visibility alone, so after removeLeftButton or hiddenLeftButton the slot
	 * stays hidden until showLeftButton.
	 */
	public void setLeftButton(int stringID, OnButtonClickListener listener) {
		mLeftTv.setText(stringID);
		mLeftTv.setVisibility(View.VISIBLE);
		mLeftBtn.setVisibility(View.GONE);
		mOnLeftButtonClickListener = listener;
	}

    /**
     * Both filters become visible together; a null listener still lets onClick swap their
     * backgrounds.
     */
    public void setFilterButton(OnButtonClickListener left_filter_listener, OnButtonClickListener right_filter_listener) {
        mLeftFilterBtn.setVisibility(View.VISIBLE);
        mRightFilterBtn.setVisibility(View.VISIBLE);
        mOnLeftFilterButtonClickListener = left_filter_listener;
        mOnRightFilterButtonClickListener = right_filter_listener;
    }

    public void setRightSetSelect(Boolean bool){
        mRightBtn.setSelected(bool);
    }

	public void setmImgViewSelect(Boolean bool){
		mImgView.setSelected(bool);
	}

	/**
	 * INVISIBLE keeps the slot's layout space. Clearing the listener makes taps do nothing, unlike
	 * hiddenLeftButton, which keeps it for showLeftButton.
	 */
	public void removeLeftButton() {
		mLeftContainer.setVisibility(View.INVISIBLE);
		mOnLeftButtonClickListener = null;
	}

	public void hiddenLeftButton() {
		mLeftContainer.setVisibility(View.INVISIBLE);
	}

	public void showLeftButton() {
		mLeftContainer.setVisibility(View.VISIBLE);
	}

	public void setRightButton(String text, OnButtonClickListener listener) {
		mRightTv.setText(text);
		mRightTv.setVisibility(View.VISIBLE);
		mRightBtn.setVisibility(View.GONE);
		mOnRightButtonClickListener = listener;
	}

	public void setRightButton(int stringID, OnButtonClickListener listener) {
		mRightTv.setText(stringID);
		mRightTv.setVisibility(View.VISIBLE);
		mRightBtn.setVisibility(View.GONE);
		mOnRightButtonClickListener = listener;
	}

	/**
	 * Image mode: empty text lets only the background drawable show. setWidth and setHeight take
	 * pixels, so 48 is not scaled by density.
	 */
	public void setLeftButtonResource(int id, OnButtonClickListener listener) {
		mLeftBtn.setBackgroundResource(id);
		mLeftBtn.setText("");
		mLeftBtn.setVisibility(View.VISIBLE);
		mLeftTv.setVisibility(View.GONE);
		mLeftBtn.setWidth(48);
		mLeftBtn.setHeight(48);
		mOnLeftButtonClickListener = listener;
	}

	/**
	 * Same as the left image mode, but the size is left to the layout.
	 */
	public void setRightButtonResource(int id, OnButtonClickListener listener) {
		mRightBtn.setBackgroundResource(id);
		mRightBtn.setText("");
		mRightBtn.setVisibility(View.VISIBLE);
		mRightTv.setVisibility(View.GONE);
		mOnRightButtonClickListener = listener;
	}	
	
	/**
	 * Mirrors removeLeftButton: space kept, listener cleared.
	 */
	public void removeRightButton() {
		mRightContainer.setVisibility(View.INVISIBLE);
		mOnRightButtonClickListener = null;
	}

	public void hiddenRightButton() {
		mRightContainer.setVisibility(View.INVISIBLE);
	}

	public void showRightButton() {
		mRightContainer.setVisibility(View.VISIBLE);
	}

    /**
     * Hidden with its listener dropped; a later tap on it is impossible while invisible, and
     * showLeftFilterButton alone does not restore the listener.
     */
    public void removeLeftFilterButton() {
        mLeftFilterBtn.setVisibility(View.INVISIBLE);
        mOnLeftFilterButtonClickListener = null;
    }

    public void removeRightFilterButton() {
        mRightFilterBtn.setVisibility(View.INVISIBLE);
        mOnRightFilterButtonClickListener = null;
    }

	public void hiddenLeftFilterButton() {
		mLeftFilterBtn.setVisibility(View.INVISIBLE);
	}

    public void hiddenRightFilterButton() {
        mRightFilterBtn.setVisibility(View.INVISIBLE);
    }

    public void showLeftFilterButton() {
        mLeftFilterBtn.setVisibility(View.VISIBLE);
    }

    public void showRightFilterButton() {
        mRightFilterBtn.setVisibility(View.VISIBLE);
    }

	/**
	 * The constructors only store the context; child views exist only after onFinishInflate.
	 */
	public TitleView(Context context) {
		super(context);
		mContext = context;
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

	}

	/**
	 * Runs after this view's own XML is inflated. The title layout is attached as children, then
	 * init caches the references that every setter uses.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.shouxin_title_view, this, true);
		init();
	}

	/**
	 * Load the UI views
	 */
	public void init() {

		// Each lookup is null-checked, so a layout lacking an id still initializes. The side
		// buttons, texts and title start hidden until a setter shows them.
		mLeftBtn = (Button) findViewById(R.id.left_btn);
		if (null != mLeftBtn) {
			mLeftBtn.setVisibility(View.INVISIBLE);
		}

		mRightBtn = (Button) findViewById(R.id.right_btn);
		if (null != mRightBtn) {
			mRightBtn.setVisibility(View.INVISIBLE);
		}

		mLeftTv = (TextView) findViewById(R.id.left_text);
		if (null != mLeftTv) {
			mLeftTv.setVisibility(View.INVISIBLE);
		}

		mRightTv = (TextView) findViewById(R.id.right_text);
		if (null != mRightTv) {
			mRightTv.setVisibility(View.INVISIBLE);
		}

		mLeftContainer = findViewById(R.id.leftContainer);
		if (null != mLeftContainer) {
			mLeftContainer.setOnClickListener(this);
		}

		mRightContainer = findViewById(R.id.rightContainer);
		if (null != mRightContainer) {
			mRightContainer.setOnClickListener(this);
		}
		
		mTitle = (TextView) findViewById(R.id.title_text);
		if (null != mTitle) {
			mTitle.setVisibility(View.INVISIBLE);
		}

        // The filter buttons keep the visibility given in the layout; only their click routing is
        // set here.
        mLeftFilterBtn = (Button) findViewById(R.id.left_filter_btn);
        if (null != mLeftFilterBtn) {
            mLeftFilterBtn.setOnClickListener(this);
        }

        mRightFilterBtn = (Button) findViewById(R.id.right_filter_btn);
        if (null != mRightFilterBtn) {
            mRightFilterBtn.setOnClickListener(this);
        }

		// setBackColor null-checks this reference before use.
		mLL_Background = (LinearLayout)findViewById(R.id.mLL_Background);

        mImgView = (ImageView)findViewById(R.id.arrowbut);
	}

	/**
	 * Both the cached field and a fresh lookup of the same id are made visible before the text is
	 * set.
	 */
	public void setTitle(String text) {
		mTitle.setVisibility(View.VISIBLE);
		findViewById(R.id.title_text).setVisibility(View.VISIBLE);
		mTitle.setText(text);
	}

	/**
	 * 设置标题栏文本
	 * 
	 * @param stringID
	 */
	public void setTitle(int stringID) {
		mTitle.setVisibility(View.VISIBLE);
		findViewById(R.id.title_text).setVisibility(View.VISIBLE);
		mTitle.setText(stringID);
	}

	/**
	 * Does nothing when the layout has no background container.
	 */
	public void setBackColor(int color){
		if(mLL_Background != null){
			mLL_Background.setBackgroundColor(color);
		}
	}
	
	/**
	 * 设置标题栏颜色
	 * 
	 * @param color
	 */
	public void setTitleColor(int color) {
		mTitle.setVisibility(View.VISIBLE);
		findViewById(R.id.title_text).setVisibility(View.VISIBLE);
		mTitle.setTextColor(color);
	}

	/**
	 * 设置标题栏字体
	 * 
	 * @param size
	 */
	public void setTitleSize(int size) {
		// TextView.setTextSize with a plain number uses scaled pixels (sp).
		mTitle.setVisibility(View.VISIBLE);
		findViewById(R.id.title_text).setVisibility(View.VISIBLE);
		mTitle.setTextSize(size);
	}

	/**
	 * 设置左按钮文本颜色
	 * 
	 * @param color
	 */
	public void setLeftButtonTextColor(int color) {
		mLeftTv.setVisibility(View.VISIBLE);
		findViewById(R.id.left_text).setVisibility(View.VISIBLE);
		mLeftTv.setTextColor(color);
	}

	/**
	 * 设置左按钮文本字体
	 * 
	 * @param size
	 */
	public void setLeftButtonTextSize(int size) {
		mLeftTv.setVisibility(View.VISIBLE);
		findViewById(R.id.left_text).setVisibility(View.VISIBLE);
		mLeftTv.setTextSize(size);
	}

	/**
	 * 设置右按钮文本颜色
	 * 
	 * @param color
	 */
	public void setRightButtonTextColor(int color) {
		mRightTv.setVisibility(View.VISIBLE);
		findViewById(R.id.right_text).setVisibility(View.VISIBLE);
		mRightTv.setTextColor(color);
	}

	/**
	 * 设置右按钮文本字体
	 * 
	 * @param size
	 */
	public void setRightButtonTextSize(int size) {
		mRightTv.setVisibility(View.VISIBLE);
		findViewById(R.id.right_text).setVisibility(View.VISIBLE);
		mRightTv.setTextSize(size);
	}

	/**
	 * A null or empty list hides the dropdown and returns without touching the adapter or the
	 * click handler. Otherwise position picks the label, and it must be a valid index. For
	 * example, list ["A","B"] with position 1 shows "B". Tapping the center area then opens the
	 * popup and marks the arrow selected.
	 */
	public void updateListNavigate(ArrayList<String> list, int position) {
		LinearLayout droplist = (LinearLayout) findViewById(R.id.droplist);

		if (null == list || list.size() <= 0) { // 数据没获取到前,不显示标题栏导航下拉
			droplist.setVisibility(View.GONE);
			return ;
		}
			
		droplist.setVisibility(View.VISIBLE);
		
		View centerArea = findViewById(R.id.titleContainer);

		final TextView textView = (TextView) findViewById(R.id.navigate_text);

		// Reusing the adapter keeps the same instance that showWindow hands to a newly built list.
		if (null == mAdapter) {
			mAdapter = new NavigateListAdapter(mContext, list);
		} else
			mAdapter.refresh(list);

		CharSequence text = (CharSequence) mAdapter.getItem(position);
		textView.setText(text);

		centerArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showWindow();
				setmImgViewSelect(true);
			}
		});
	}

	  public void showWindow() {
		  	Log.e("TitleView", "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx showWindow");

	      int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, mContext.getResources().getDisplayMetrics());
	      // Prevents stacking a second popup while one is visible.
	      if (null != this.mPopupWindow && this.mPopupWindow.isShowing())
	      {
	    	  Log.e("TitleView", "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx step 1");
	    	  return;
	      }
	      // With no adapter or no items there is nothing to list, so only a log line is written.
	      if (null != mAdapter && mAdapter.getCount() > 0)
	      {
	        TextView textView = (TextView)findViewById(R.id.navigate_text);
	        ImageView imgView = (ImageView)findViewById(R.id.arrowbut);
	        mPopupWindow = null;
	        {
	          LinearLayout layout = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.navigate_dropdown, null);
	          ListView listView = (ListView)layout.findViewById(R.id.listView);
	          listView.setAdapter(mAdapter);
	          // The view passed to the constructor is replaced by setContentView(layout) below.
	          mPopupWindow = new PopupWindow(imgView);
	          Log.e("TitleView", "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx step 3 " + findViewById(R.id.droplist).getWidth());
	          // Matches the popup width to the dropdown area as currently laid out.
	          mPopupWindow.setWidth(findViewById(R.id.droplist).getWidth());
	          mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
	          // A background drawable together with outside-touchable and focusable lets the popup
	          // close on an outside touch or the back key.
	          mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	          mPopupWindow.setOutsideTouchable(true);
	          mPopupWindow.setFocusable(true);
	          mPopupWindow.setContentView(layout);
	          	          
	          // The y offset is half the gap between the bar height and the label height. For a
	          // 96px bar and a 40px label, that is (96-40)/2 = 28, so the popup sits 28px below
	          // the label's bottom edge.
	          mPopupWindow.showAsDropDown(findViewById(R.id.navigate_text) , 0, (int)Math.floor((this.getHeight() - this.findViewById(R.id.navigate_text).getHeight()) / 2));

	          // After a pick, the label shows the item, the listener gets its index, and the popup
	          // is dismissed and cleared, so the next open builds a new one.
	          listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	              {
	              	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	              	{
	              		textView.setText((String)TitleView.this.mAdapter.getItem(position));
	              		if (TitleView.this.mOnMiddleButtonClickListener != null)
	              			TitleView.this.mOnMiddleButtonClickListener.onNavigateButtonClickListener(position);
	              		TitleView.this.mPopupWindow.dismiss();
	              		TitleView.this.mPopupWindow = null;
	              	}
	              });

	          	// Every dismissal path (outside touch, back, item pick) clears the arrow's
	          	// selected state set when the popup opened.
	          	mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						setmImgViewSelect(false);
					}
				});
	          
	        }
	      }else{
	    	  Log.e("TitleView", "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx step 2");
	      }
	    	  
	  }
		
	/**
	 * The filter cases set both backgrounds before notifying, so exactly one filter looks pressed.
	 * The side cases pass the container as the view.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.leftContainer:
			if (null != mOnLeftButtonClickListener) {
				mOnLeftButtonClickListener.onClick(view);
			}
			break;
		case R.id.left_filter_btn:
            mLeftFilterBtn.setBackgroundResource(R.drawable.filter_left_btn_pressed);
            mRightFilterBtn.setBackgroundResource(R.drawable.filter_right_btn);
			if (null != mOnLeftFilterButtonClickListener) {
				mOnLeftFilterButtonClickListener.onClick(view);
			}
            break;
        case R.id.right_filter_btn:
            mLeftFilterBtn.setBackgroundResource(R.drawable.filter_left_btn);
            mRightFilterBtn.setBackgroundResource(R.drawable.filter_right_btn_pressed);
			if (null != mOnRightFilterButtonClickListener) {
				mOnRightFilterButtonClickListener.onClick(view);
			}
			break;
		case R.id.rightContainer:
			if (null != mOnRightButtonClickListener) {
				mOnRightButtonClickListener.onClick(view);
			}
			break;
		}
	}
	
	public static interface OnNavigateButtonClickListener {
      void onNavigateButtonClickListener(int position);
	}

	/**
	 * Stored for onItemClick; null is allowed and simply skips the report.
	 */
	public void setOnMiddleButtonClickListener(OnNavigateButtonClickListener listener) {
		this.mOnMiddleButtonClickListener = listener;
	}
}
