/*
 * Shows a profile page section with a mark button, three photo slots and a two-row count list.
 * onFinishInflate wires child views and fixed list rows, and the host then pushes state through
 * updateV1, updateInfoCount, updateClaimCount and updatePhotos. A persisted boolean in shared
 * preferences records that the mark was made: the mark button writes it and the ENABLE status
 * reads it. Clicks on photo slots, the add-more slot and list rows never open screens themselves;
 * they pass an activity class to the OnRequestOpenActivity listener, and do nothing if none is
 * set.
 */
package com.lanratix.shouxinparent.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.ui.FilterActivity;
import com.lanratix.shouxinparent.ui.V1Activity;
import com.lanratix.shouxinparent.ui.fragment.OnMarkStatusChange;
import com.lanratix.shouxinparent.ui.fragment.OnRequestOpenActivity;
import com.lanratix.util.ImageLoaderFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * My self home page view item 1.
 */
public class MySelfPageItem1 extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Preference file and key for the persisted mark flag, shared by isV1Mark and marked so both
	 * touch the same value.
	 */
	private static final String SP_NAME_MARK = "verify_mark";
	private static final String SP_KEY_MARK = "mark";

	private ListView mAddedInfoList;
	private InfoAdapter mAdapter;
	
	private View mPic1View;
	private View mPic2View;
	private View mPic3View;
	private View mAddMore;
	
	private Button mMarkV1;
	
	private View verifyDone;
	 /**
	  * Loader used by updatePhotos to fetch remote images into the three slot image views.
	  */
	 private ImageLoader mLoader = ImageLoaderFactory.getInstance().createImageLoader();
	private ImageView mPic1;

	private ImageView mPic2;

	private ImageView mPic3;
	
	/**
	 * Whether the last updatePhotos call loaded an image into each slot; updateDisplay reads these
	 * to pick image or placeholder.
	 */
	private boolean pic1HasContent;
	private boolean pic2HasContent;
	private boolean pic3HasContent;
	
	private TextView mPic1Display;
	private TextView mPic2Display;
	private TextView mPic3Display;


	private OnRequestOpenActivity mOnRequestOpenActivity;
	private OnMarkStatusChange mOnMarkStatusChange;
	
	public void setOnRequestOpenActivity(OnRequestOpenActivity onRequestOpenActivity) {
		this.mOnRequestOpenActivity = onRequestOpenActivity;
	}

	public void setOnMarkStatusChange(OnMarkStatusChange onMarkStatusChange) {
		this.mOnMarkStatusChange = onMarkStatusChange;
	}

	public MySelfPageItem1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mMarkV1 = (Button) findViewById(R.id.v1_page_1_mark1_btn);
		mPic1View = findViewById(R.id.v1_page_pic_1);
		mPic2View = findViewById(R.id.v1_page_pic_2);
		mPic3View = findViewById(R.id.v1_page_pic_3);
		// Each slot reuses one item layout, so the image and label are looked up inside each slot
		// view, not from this root, to tell the three apart.
		mPic1 = (ImageView) mPic1View.findViewById(R.id.v1_page_1_item_pic);
		mPic2 = (ImageView) mPic2View.findViewById(R.id.v1_page_1_item_pic);
		mPic3 = (ImageView) mPic3View.findViewById(R.id.v1_page_1_item_pic);
		
		mPic1Display = (TextView) mPic1View.findViewById(R.id.v1_page_1_item_pic_display);
		mPic2Display = (TextView) mPic2View.findViewById(R.id.v1_page_1_item_pic_display);
		mPic3Display = (TextView) mPic3View.findViewById(R.id.v1_page_1_item_pic_display);
		mAddMore = findViewById(R.id.v1_page_pic_4);
		mAddedInfoList = (ListView) findViewById(R.id.v1_page_1_added_info_list);
		
		verifyDone = findViewById(R.id.v1_page_1_verify_done);
		
		String v1Text = getContext().getString(R.string.v1_page_1_mark1);
		// The string resource holds markup, so it is parsed before it is shown.
		mMarkV1.setText(Html.fromHtml(v1Text));
		
		mMarkV1.setOnClickListener(this);
		mPic1View.setOnClickListener(this);
		mPic2View.setOnClickListener(this);
		mPic3View.setOnClickListener(this);
		mAddMore.setOnClickListener(this);
		
		mAddedInfoList.setOnItemClickListener(this);
		
		// Row 0 has no sub text (0 hides it) and a total of 5; row 1 has sub text and a total of
		// 8. updateInfoCount and updateClaimCount rely on this order.
		AddedDisplay d1 = new AddedDisplay(R.string.v1_page_1_added_info, 0, 5);
		AddedDisplay d2 = new AddedDisplay(R.string.v1_page_1_claim_info, R.string.v1_page_1_claim_info_sub, 8);
		mAdapter = new InfoAdapter(getContext(), new AddedDisplay[]{d1,d2});
		mAddedInfoList.setAdapter(mAdapter);
	}
	
	/**
	 * Shows the mark button and sets whether it can be pressed; it does not hide the done view.
	 */
	private void markV(boolean v) {
		mMarkV1.setEnabled(v);
		mMarkV1.setVisibility(VISIBLE);
	}
	
	/**
	 * Swaps the button for the done view and reports the change to the listener, if any, with the
	 * fixed arguments 2 and 1.
	 */
	private void hideMark() {
		mMarkV1.setVisibility(GONE);
		verifyDone.setVisibility(VISIBLE);
		if(null != mOnMarkStatusChange){
			mOnMarkStatusChange.onMarkVchanged(2, 1);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mPic1View || v == mPic2View || v == mPic3View || v == mAddMore) {
			if (null != mOnRequestOpenActivity) {
				mOnRequestOpenActivity.onOpenActivity(V1Activity.class);
			}
		}

		// Hides the button first, then syncs with the server and persists the flag, so later
		// ENABLE updates keep it hidden.
		if (v == mMarkV1) {
			hideMark();
			marked();
		}
	}
	
	public void updateV1(MarkStatus mark) {
		updateMarkStatus(mark);
	}
	
	public void updateInfoCount(int cont) {
		updateCont(0, cont);
	}
	
	public void updateClaimCount(int cont) {
		updateCont(1, cont);
	}
	
	/**
	 * Changes the row object in place and calls notifyDataSetChanged so the list redraws; pos must
	 * be 0 or 1, the only rows.
	 */
	private void updateCont(int pos, int cont) {
		AddedDisplay d = mAdapter.getItem(pos);
		d.count = cont;
		mAdapter.notifyDataSetChanged();
	}
	
	private void updateMarkStatus(MarkStatus status) {
		switch (status) {
		case DISABLE:
			markV(false);
			break;
		case ENABLE:
			markV(true);
			// The persisted flag overrides ENABLE: once marked, the button is shown and then
			// hidden at once.
			if (isV1Mark()) {
				// hide button
				hideMark();
			}
			break;
		case MARK:
			hideMark();
			break;
		default:
			break;
		}
	}

	/**
	 * V1 Mark status;
	 */
	public static boolean isV1Mark() {
		// Reads the flag written by marked, falling back to false when it was never stored.
		return App.getInstance().getSharedPreferences(SP_NAME_MARK, Context.MODE_PRIVATE).getBoolean(SP_KEY_MARK, false);
	}

	/**
	 * SYNC with server;
	 */
	private void marked() {
		// Sends the status to the server, then stores the flag with a synchronous commit so
		// isV1Mark sees it straight away.
		ManageSelfAPI.getInstance().syncVStatus(1, 2);
		SharedPreferences sp = App.getInstance().getSharedPreferences(SP_NAME_MARK, Context.MODE_PRIVATE);
		sp.edit().putBoolean(SP_KEY_MARK, true).commit();
	}

	public static enum MarkStatus {
		DISABLE, ENABLE, MARK
	}
	
	/**
	 * Row model: two string resource ids (0 means hide that line), the current count shown and the
	 * fixed total.
	 */
	private class AddedDisplay {
		public int display1;
		public int display2;
		public int count;
		public int totalCount;
		
		public AddedDisplay(int d1, int d2, int total) {
			display1 = d1;
			display2 = d2;
			totalCount = total;
		}
	}
	
	private class InfoAdapter extends ArrayAdapter<AddedDisplay> {
		
		public InfoAdapter(Context context, AddedDisplay[] objects) {
			// The layout resource given here is 0; getView inflates its own row layout, so it is
			// never used.
			super(context, 0, 0, objects);
		}

		/* (non-Javadoc)
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (null == view) {
				// Inflated with no parent and reused when convertView is given; every field is set
				// again below, so nothing stale stays.
				view = LayoutInflater.from(getContext()).inflate(R.layout.myself_vip_v_item, null);
			}
			TextView display1 = (TextView) view.findViewById(R.id.v1_page_added_info_display_1);
			TextView display2 = (TextView) view.findViewById(R.id.v1_page_added_info_display_2);
			TextView count = (TextView) view.findViewById(R.id.v1_page_added_info_count);
			TextView countTatal = (TextView)view.findViewById(R.id.v1_page_added_info_count_total);
			
			// update
			updateDisplay(position, display1, display2);
			updateCount(position, count, countTatal);
			
			// The position in the tag lets ItemViewClick find which row was tapped.
			view.setTag(position); // position
			// A click listener on the row view handles taps through ItemViewClick, which passes
			// them to onItemClick.
			view.setOnClickListener(new ItemViewClick());
			return view;
		}

		private void updateDisplay(int position, TextView display1, TextView display2) {
			AddedDisplay d = getItem(position);
			// A zero resource id hides the line; row 0 has display2 of 0, so its sub text is GONE.
			if (d.display1 != 0) {
				display1.setText(d.display1);
				display1.setVisibility(VISIBLE);
			} else {
				display1.setVisibility(GONE);
			}
			if (d.display2 != 0) {
				display2.setText(d.display2);
				display2.setVisibility(VISIBLE);
			} else {
				display2.setVisibility(GONE);
			}
		}
		
		private void updateCount(int position, TextView count, TextView countTatal) {
			AddedDisplay d = getItem(position);
			// With count 3 and total 5 the row shows "3" and "/5".
			count.setText(String.valueOf(d.count));
			countTatal.setText("/"+d.totalCount);
		}
		
	}
	
	/**
	 * Send photos for display
	 * @param photos : paths on the file server
	 */
	public void updatePhotos(String... photos) {
		// A null or empty argument returns at once and leaves all slots and flags as they were.
		if(null == photos || 0 == photos.length) {
			return;
		}
		// Each path gets a fixed host prefix; the slot loads only if the path is non-empty and the
		// joined string passes URL validation, otherwise its flag goes false.
		if( !TextUtils.isEmpty(photos[0]) && URLUtil.isValidUrl("http://files.example"+photos[0]) ){
			pic1HasContent = true;
			mLoader.displayImage("http://files.example"+photos[0], mPic1);
		} else {
			pic1HasContent = false;
		}
		// Slots past the array length are cleared: updatePhotos("a.jpg") can fill slot 1 at most,
		// and slots 2 and 3 get the placeholder.
		if( photos.length >= 2 && !TextUtils.isEmpty(photos[1]) && URLUtil.isValidUrl("http://files.example"+photos[1]) ){
			pic2HasContent = true;
			mLoader.displayImage("http://files.example"+photos[1], mPic2);
		} else {
			pic2HasContent = false;
		}
		if( photos.length >= 3 && !TextUtils.isEmpty(photos[2]) && URLUtil.isValidUrl("http://files.example"+photos[2]) ){
			pic3HasContent = true;
			mLoader.displayImage("http://files.example"+photos[2], mPic3);
		} else {
			pic3HasContent = false;
		}
		updateDisplay();
	}
	
	/**
	 * For an empty slot, the drawable is cleared so an old image goes away, the placeholder
	 * background is set and the label is shown; a filled slot only hides its label.
	 */
	private void updateDisplay() {
		if(pic1HasContent){
			mPic1Display.setVisibility(View.GONE);
		} else {
			mPic1Display.setVisibility(View.VISIBLE);
			mPic1.setImageDrawable(null);
			mPic1.setBackgroundResource(R.drawable.icon_pic_myself);
		}
		if(pic2HasContent){
			mPic2Display.setVisibility(View.GONE);
		} else {
			mPic2Display.setVisibility(View.VISIBLE);
			mPic2.setImageDrawable(null);
			mPic2.setBackgroundResource(R.drawable.icon_pic_myself);
		}
		if(pic3HasContent){
			mPic3Display.setVisibility(View.GONE);
		} else {
			mPic3Display.setVisibility(View.VISIBLE);
			mPic3.setImageDrawable(null);
			mPic3.setBackgroundResource(R.drawable.icon_pic_myself);
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Class<?> clazz = null;
		// Row 0 opens V1Activity and row 1 opens FilterActivity; any other position leaves the
		// class null.
		if (position == 0) {
			clazz = V1Activity.class;
		}
		if (position == 1) {
			clazz = FilterActivity.class;
		}
		if (null !=  mOnRequestOpenActivity) {
			mOnRequestOpenActivity.onOpenActivity(clazz);
		}
	}
	
	private class ItemViewClick implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			// Reads the position stored by getView and calls onItemClick with a null parent, which
			// onItemClick never uses.
			int pos = (Integer)view.getTag();
			MySelfPageItem1.this.onItemClick(null, view, pos, view.getId());
		}
	}
	
	public interface OnRequestOpenV1Act {
		void onRequestOpenV1();
	}

}
