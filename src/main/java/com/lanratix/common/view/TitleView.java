/*
 * A title bar view inflated from its own layout, with left and right slots that each show either
 * text or a background-image button, a centre title, a pair of filter buttons that act as a
 * two-way toggle, and an optional drop-down navigator. Clicks on the slot containers and filter
 * buttons all arrive in onClick, which routes them by view id to the listener stored by the
 * matching setter. The navigator first needs updateListNavigate with a non-empty list; tapping the
 * centre area then opens a popup list, and picking an item updates the shown text and reports its
 * index to the middle listener. The setters use child views looked up in the constructor, so the
 * layout must contain those ids.
 */
package com.lanratix.common.view;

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

import com.lanratix.common.R;

import java.util.ArrayList;

public class TitleView extends FrameLayout implements View.OnClickListener {

	/**
	 * A null listener means onClick ignores taps on that slot.
	 */
	private OnButtonClickListener mOnLeftButtonClickListener;
	private OnButtonClickListener mOnRightButtonClickListener;
	private OnNavigateButtonClickListener mOnMiddleButtonClickListener;

	private OnButtonClickListener mOnLeftFilterButtonClickListener;
	private OnButtonClickListener mOnRightFilterButtonClickListener;

	private Button mLeftBtn;
	private Button mRightBtn;
	private TextView mLeftTv;
	private TextView mRightTv;
	private TextView mTitle;
	private Button mLeftFilterBtn;
	private Button mRightFilterBtn;

	/**
	 * The containers, not the inner button or text, receive clicks, so the whole slot is tappable
	 * and one listener serves both text and image modes.
	 */
	private View mLeftContainer;
	private View mRightContainer;

	/**
	 * Text mode hides the image button with GONE so it takes no space; this overload also makes
	 * the container visible, which undoes removeLeftButton or hiddenLeftButton.
	 */
	public void setLeftButton(String title, OnButtonClickListener l) {
		mLeftContainer.setVisibility(View.VISIBLE);
		mLeftTv.setText(title);
		mLeftTv.setVisibility(View.VISIBLE);
		mLeftBtn.setVisibility(View.GONE);
		mOnLeftButtonClickListener = l;
	}

	public void setLeftButton(int titleResourceID, OnButtonClickListener l) {
		mLeftTv.setText(titleResourceID);
		mLeftTv.setVisibility(View.VISIBLE);
		mLeftBtn.setVisibility(View.GONE);
		mOnLeftButtonClickListener = l;
	}

	/**
	 * Which filter button looks pressed is only set later, when one is tapped in onClick.
	 */
	public void setFilterButton(OnButtonClickListener l1,
			OnButtonClickListener l2) {
		mLeftFilterBtn.setVisibility(View.VISIBLE);
		mRightFilterBtn.setVisibility(View.VISIBLE);
		mOnLeftFilterButtonClickListener = l1;
		mOnRightFilterButtonClickListener = l2;
	}

	/**
	 * INVISIBLE keeps the slot's layout space, unlike GONE; the listener is cleared here, whereas
	 * hiddenLeftButton keeps it so showLeftButton restores a working slot.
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

	public void setRightButton(String title, OnButtonClickListener l) {
		mRightTv.setText(title);
		mRightTv.setVisibility(View.VISIBLE);
		mRightBtn.setVisibility(View.GONE);
		mOnRightButtonClickListener = l;
	}

	public void setRightButton(int titleResourceID, OnButtonClickListener l) {
		mRightTv.setText(titleResourceID);
		mRightTv.setVisibility(View.VISIBLE);
		mRightBtn.setVisibility(View.GONE);
		mOnRightButtonClickListener = l;
	}

	/**
	 * Image mode puts the resource in the button background and blanks its text so only the image
	 * shows; the container's visibility is left as it was.
	 */
	public void setLeftButtonResource(int resourceID, OnButtonClickListener l) {
		mLeftBtn.setBackgroundResource(resourceID);
		mLeftBtn.setText("");
		mLeftBtn.setVisibility(View.VISIBLE);
		mLeftTv.setVisibility(View.GONE);
		mOnLeftButtonClickListener = l;
	}

	public void setRightButtonResource(int resourceID, OnButtonClickListener l) {
		mRightBtn.setBackgroundResource(resourceID);
		mRightBtn.setText("");
		mRightBtn.setVisibility(View.VISIBLE);
		mRightTv.setVisibility(View.GONE);
		mOnRightButtonClickListener = l;
	}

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
	
	Context mContext;
	/**
	 * The one- and two-argument constructors chain to the three-argument one, which does all
	 * inflation and lookups.
	 */
	public TitleView(Context context) {
		this(context, null);
		mContext = context;
	}

	public TitleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mContext = context;
	}

	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// Inflating with attachToRoot true adds the layout's views as children of this
		// FrameLayout, so the findViewById calls below find them.
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.shouxin_hkcomm_title_view, this, true);


		// Each child starts hidden until a setter reveals it; the null checks let a layout lacking
		// an id still construct, though setters that use that child would then throw.
		mLeftBtn = (Button) findViewById(R.id.left_btn);
		if (mLeftBtn != null) {
			mLeftBtn.setVisibility(View.INVISIBLE);
		}

		mRightBtn = (Button) findViewById(R.id.right_btn);
		if (mRightBtn != null) {
			mRightBtn.setVisibility(View.INVISIBLE);
		}

		mLeftTv = (TextView) findViewById(R.id.left_text);
		if (mLeftTv != null) {
			mLeftTv.setVisibility(View.INVISIBLE);
		}

		mRightTv = (TextView) findViewById(R.id.right_text);
		if (mRightTv != null) {
			mRightTv.setVisibility(View.INVISIBLE);
		}

		mLeftContainer = (View) findViewById(R.id.leftContainer);
		if (mLeftContainer != null) {
			mLeftContainer.setOnClickListener(this);
		}
		mRightContainer = (View) findViewById(R.id.rightContainer);
		if (mRightContainer != null) {
			mRightContainer.setOnClickListener(this);
		}

		mTitle = (TextView) findViewById(R.id.title_text);
		if (mTitle != null) {
			mTitle.setVisibility(View.INVISIBLE);
		}

		mLeftFilterBtn = (Button) findViewById(R.id.left_filter_btn);
		if (mLeftFilterBtn != null) {
			mLeftFilterBtn.setOnClickListener(this);
		}
		mRightFilterBtn = (Button) findViewById(R.id.right_filter_btn);
		if (mRightFilterBtn != null) {
			mRightFilterBtn.setOnClickListener(this);
		}

	}

	/**
	 * The cached field and the fresh lookup by the same id reach the same view.
	 */
	public void setTitle(String title) {
		mTitle.setVisibility(View.VISIBLE);
		findViewById(R.id.title_text).setVisibility(View.VISIBLE);
		mTitle.setText(title);
	}

	public void setTitle(int titleRs) {
		mTitle.setVisibility(View.VISIBLE);
		findViewById(R.id.title_text).setVisibility(View.VISIBLE);
		mTitle.setText(titleRs);
	}
	
	PopupWindow mPopupWindow;
	NavigateListAdapter mAdapter;
	ArrayList<String> mList;
	
	/**
	 * A null or empty list hides the drop-down element. Otherwise the adapter is created once and
	 * refreshed on later calls, and the item at pos is shown, so pos should be a valid index into
	 * list.
	 */
	public void updateListNavigate(ArrayList<String> list, int pos){
		LinearLayout dropListElement = (LinearLayout) findViewById(R.id.droplist);
		if(list!=null && list.size()>0){
			dropListElement.setVisibility(VISIBLE);
			View centerArea = findViewById(R.id.titleContainer);
			final TextView textView = (TextView) findViewById(R.id.navigate_text);
			final ImageView imgView = (ImageView) findViewById(R.id.arrowbut);
			if(mAdapter == null){
				mAdapter = new NavigateListAdapter(mContext, list);
			}else{
				mAdapter.refresh(list);
			}
			// For a list of A, B, C and pos 1 the navigate text reads B.
			textView.setText( (String)mAdapter.getItem(pos));
			centerArea.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showWindow();
				}
			});
		}else{
			dropListElement.setVisibility(GONE);
		}
	}
	
	/**
	 * The drop-down opens only when no popup is currently showing and the adapter has items; a tap
	 * while it is already open does nothing.
	 */
	public void showWindow(){
		Log.e("TitleView", "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx showWindow");
		// 20 dp converted to pixels shifts the popup left of the navigate text; on a density of
		// 2.0 this gives 40 px.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());
		
		final TextView textView = (TextView) findViewById(R.id.navigate_text);
		final ImageView imgView = (ImageView) findViewById(R.id.arrowbut);
		if ((mPopupWindow != null) && (mPopupWindow.isShowing())) {
			Log.e("TitleView", "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx step 1");
		}else if( mAdapter!=null && mAdapter.getCount()>0){
			// A new window and list view are built on each opening, reusing the shared adapter.
			mPopupWindow = null;
			LinearLayout ll = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.navigate_hkcomm_dropdown, null);
			ListView listView = (ListView) ll.findViewById(R.id.listView);
			listView.setAdapter(mAdapter);
			
			mPopupWindow = new PopupWindow(imgView);
			Log.e("TitleView", "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx step 3 "+findViewById(R.id.droplist).getWidth());

			// The popup is as wide as the drop-list element, which must already be laid out;
			// before layout getWidth returns 0.
			mPopupWindow.setWidth(findViewById(R.id.droplist).getWidth());
			mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOutsideTouchable(true); 
			mPopupWindow.setFocusable(true);
			mPopupWindow.setContentView(ll);
			// The vertical offset is half the gap between this bar's height and the navigate
			// text's height; a 96 px bar with 40 px text gives 56 / 2 = 28.
			mPopupWindow.showAsDropDown(findViewById(R.id.navigate_text), -1*px, (int) Math.floor((this.getHeight() - 
					findViewById(R.id.navigate_text).getHeight())/2));			
			// After reporting the position, the window is dismissed and cleared so the next
			// showWindow builds a fresh one.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					textView.setText((String)mAdapter.getItem(position));
					if(mOnMiddleButtonClickListener!=null){
						mOnMiddleButtonClickListener.onNavigateButtonClickListener(position);
					}
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
			});
		}else{
			Log.e("TitleView", "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx step 2");
		}
	}	

	/**
	 * The styling setters also force their target view visible, so calling one can reveal a slot
	 * or title that was hidden.
	 */
	public void setTitleColor(int color) {
		mTitle.setVisibility(View.VISIBLE);
		findViewById(R.id.title_text).setVisibility(View.VISIBLE);
		mTitle.setTextColor(color);
	}

	/**
	 * The one-argument setTextSize treats size as scaled pixels (sp).
	 */
	public void setTitleSize(int size) {
		mTitle.setVisibility(View.VISIBLE);
		findViewById(R.id.title_text).setVisibility(View.VISIBLE);
		mTitle.setTextSize(size);
	}

	public void setLeftButtonTextColor(int color) {
		mLeftTv.setVisibility(View.VISIBLE);
		findViewById(R.id.left_text).setVisibility(View.VISIBLE);
		mLeftTv.setTextColor(color);
	}

	public void setLeftButtonTextSize(int size) {
		mLeftTv.setVisibility(View.VISIBLE);
		findViewById(R.id.left_text).setVisibility(View.VISIBLE);
		mLeftTv.setTextSize(size);
	}

	public void setRightButtonTextColor(int color) {
		mRightTv.setVisibility(View.VISIBLE);
		findViewById(R.id.right_text).setVisibility(View.VISIBLE);
		mRightTv.setTextColor(color);
	}

	public void setRightButtonTextSize(int size) {
		mRightTv.setVisibility(View.VISIBLE);
		findViewById(R.id.right_text).setVisibility(View.VISIBLE);
		mRightTv.setTextSize(size);
	}

	/**
	 * The filter branches swap the pressed and normal backgrounds so exactly one filter looks
	 * selected, and they do this even when no listener is set.
	 */
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.leftContainer) {
			if (mOnLeftButtonClickListener != null) {
				mOnLeftButtonClickListener.onClick(v);
			}
		} else if (vId == R.id.rightContainer) {
			if (mOnRightButtonClickListener != null) {
				mOnRightButtonClickListener.onClick(v);
			}
		} else if (vId == R.id.left_filter_btn) {
			mLeftFilterBtn
			.setBackgroundResource(R.drawable.hkcomm_filter_left_btn_pressed);
			mRightFilterBtn
			.setBackgroundResource(R.drawable.hkcomm_filter_right_btn);
			if (mOnLeftFilterButtonClickListener != null)
				mOnLeftFilterButtonClickListener.onClick(v);
		} else if (vId == R.id.right_filter_btn) {
			mLeftFilterBtn.setBackgroundResource(R.drawable.hkcomm_filter_left_btn);
			mRightFilterBtn
			.setBackgroundResource(R.drawable.hkcomm_filter_right_btn_pressed);
			if (mOnRightFilterButtonClickListener != null)
				mOnRightFilterButtonClickListener.onClick(v);
		}
	}

	/**
	 * Used by the side slots and the filter buttons; for slot clicks the view passed in is the
	 * container.
	 */
	public static interface OnButtonClickListener {
		void onClick(View v);
	}

	/**
	 * Receives the index picked in the drop-down list.
	 */
	public static interface OnNavigateButtonClickListener {
		void onNavigateButtonClickListener(int pos);
	}

	public void setOnMiddleButtonClickListener(OnNavigateButtonClickListener l) {
		mOnMiddleButtonClickListener = l;
	}
}
