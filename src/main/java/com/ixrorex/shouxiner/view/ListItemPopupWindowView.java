/*
 * Shows a single-choice dropdown list in a PopupWindow anchored under a view and remembers which
 * row was picked between showings. Every showTitleWindow overload ends in the five-argument one.
 * Unless a popup is already showing, that method builds a new popup each time but keeps one
 * AskFilterItemAdapter for the life of this object, so the selection flags in mItemsState survive
 * from one showing to the next. Picking a row marks only that row, dismisses the popup, and then
 * forwards the click to the caller's listener. The overloads that take a default position apply it
 * only on the first showing, while no adapter exists yet.
 */
package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.util.UnitUtil;

import java.util.Arrays;
import java.util.List;

public class ListItemPopupWindowView{
	private AskFilterItemAdapter mItemAdapter=null;
	private PopupWindow mPopupWindow;
	private Activity mActivity;
	public ListItemPopupWindowView(Activity act){
		this.mActivity=act;
	}
	public void showTitleWindow(View parent,AdapterView.OnItemClickListener listener,PopupWindow.OnDismissListener dismissLis,List<String> mCityLists,int setDefult){
		// Scrolling is true only before the first adapter exists, so the default position is
		// applied once; later calls keep whatever row the user picked.
		boolean Scrolling=mItemAdapter==null;
		showTitleWindow(parent, listener, dismissLis, mCityLists,false);
		if(Scrolling){
			setDefultSelect(setDefult);
		}
	}
	public void showTitleWindow(View parent,AdapterView.OnItemClickListener listener,PopupWindow.OnDismissListener dismissLis,List<String> mCityLists,int setDefult,boolean setDefult1){
		boolean Scrolling=mItemAdapter==null;
		showTitleWindow(parent, listener, dismissLis, mCityLists, setDefult1);
		if(Scrolling){
			setDefultSelect(setDefult);
		}
	}
	public void showTitleWindow(View parent,AdapterView.OnItemClickListener listener,PopupWindow.OnDismissListener dismissLis,List<String> mCityLists){
		showTitleWindow(parent,listener,dismissLis,mCityLists,false);
	}
	/*scrolling为true时，列表底部留出45dp的内边距*/
	public void showTitleWindow(View parent,AdapterView.OnItemClickListener listener,PopupWindow.OnDismissListener dismissLis,List<String> mCityLists,boolean scrolling) {
		// A call while the popup is open returns at once, so a second popup is not stacked on the
		// first.
		if(mPopupWindow != null && mPopupWindow.isShowing()){
			return;
		}
		LinearLayout layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.view_ask_filter_dropdown, null);
		ListView listView = (ListView) layout.findViewById(R.id.listView);
		if(scrolling){
			layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop(), layout.getPaddingRight(),
					UnitUtil.dip2px(45.0F));
		}
		if(mItemAdapter==null){
			// The first list must not be null, because the adapter constructor sizes mItemsState
			// from items.size().
			mItemAdapter = new AskFilterItemAdapter(mActivity, mCityLists);
		}else{
			// Reuse swaps the item list. mItemsState keeps its values and grows only for a longer
			// list, so the previous selection stays marked.
			mItemAdapter.mItems=mCityLists;
			if(mCityLists!=null&&mCityLists.size()>mItemAdapter.mItemsState.length){
				// Example: with 3 flags and a new list of 5, Arrays.copyOf returns 5 flags, the
				// first 3 kept and the 2 new ones false.
				mItemAdapter.mItemsState=Arrays.copyOf(mItemAdapter.mItemsState,mCityLists.size());
			}
		}
		listView.setAdapter(mItemAdapter);
		// parent is only the initial content view here; setContentView below replaces it with the
		// inflated layout.
		mPopupWindow = new PopupWindow(parent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is what lets outside touches dismiss the popup on older Android
		// versions.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.setContentView(layout);
		// getWidth() returns the MATCH_PARENT value -1 here, and -1 / 2 is 0 in integer division,
		// so the x offset is half the anchor's width, e.g. 200 for a 400 px anchor.
		mPopupWindow.showAsDropDown(parent, parent.getWidth() / 2 - mPopupWindow.getWidth() / 2, 0);
		// Set after showing; it fires on every dismissal, including the one a row click triggers
		// below.
		mPopupWindow.setOnDismissListener(dismissLis);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Walks the whole flag array, which may be longer than the current list, so
				// entries past the list end are cleared too.
				for(int i=0;i<mItemAdapter.mItemsState.length;i++){
					if(position==i) mItemAdapter.mItemsState[i]=true;else mItemAdapter.mItemsState[i]=false;
				}
				mItemAdapter.notifyDataSetInvalidated();
				mPopupWindow.dismiss();
				// The caller's listener runs last, after the flags change and dismiss() is called;
				// it must not be null.
				listener.onItemClick(parent, view, position, id);
			}
		});
	}
	private void setBackgroundAlpha(float bgAlpha){
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		mActivity.getWindow().setAttributes(lp);
	}
	/**
	 * Holds the items plus a parallel flag per position marking the selected row.
	 */
	class AskFilterItemAdapter extends BaseAdapter{
		Context mContext;
		ViewHolder mViewHolder;
		List<String> mItems;
		boolean[] mItemsState;
		public AskFilterItemAdapter(Context context,List<String> items){
			this.mContext=context;
			this.mItems=items;
			this.mItemsState=new boolean[items.size()];
			for(int i=0;i<items.size();i++){
				this.mItemsState[i]=false;
			}
		}
		@Override
		public int getCount() {
			// A null list yields an empty dropdown instead of an exception.
			if(mItems==null){
				return 0;
			}else{
				return mItems.size();
			}
		}
		@Override
		public Object getItem(int position) {
			if(mItems==null){
				return null;
			}else{
				return mItems.get(position);
			}
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if(view == null){
				view = LayoutInflater.from(mContext).inflate(R.layout.view_ask_filter_items, null);
				mViewHolder = new ViewHolder();
				mViewHolder.mTitleTv = (TextView) view.findViewById(R.id.text1);
				mViewHolder.mLineView = view.findViewById(R.id.lineview);
				mViewHolder.mSelect = (ImageView) view.findViewById(R.id.checked);
				view.setTag(mViewHolder);
			}else{
				mViewHolder = (ViewHolder) view.getTag();
			}
			// The first row hides its divider so that lines appear only between rows.
			if(position == 0){
				mViewHolder.mLineView.setVisibility(View.GONE);
			}else{
				mViewHolder.mLineView.setVisibility(View.VISIBLE);
			}
			// position must be inside mItemsState, which grows to the longest list shown so far.
			if(mItemsState[position]){
				// Selected rows use orange5 text and show the check image; all others use gray9
				// and hide it.
				mViewHolder.mTitleTv.setTextColor(mActivity.getResources().
						getColor(R.color.orange5));
				mViewHolder.mSelect.setVisibility(View.VISIBLE);
			}else{
				mViewHolder.mTitleTv.setTextColor(mActivity.getResources().
						getColor(R.color.gray9));
				mViewHolder.mSelect.setVisibility(View.GONE);
			}
			mViewHolder.mTitleTv.setText(mItems.get(position));
			return view;
		}

		class ViewHolder{
			TextView mTitleTv;
			View mLineView;
			ImageView mSelect;
		}
		/**
		 * Marks pos without clearing other flags; pos must lie inside mItemsState.
		 */
		public void setDefult(int pos){
			mItemsState[pos]=true;
			notifyDataSetChanged();
		}
	}
	/**
	 * Clears every flag without notifying the adapter, so an open list keeps its marks until rows
	 * are redrawn, and the next showing starts with nothing selected.
	 */
	public void cleanItemState(){
		if(mItemAdapter!=null){
			for(int i=0;i<mItemAdapter.mItemsState.length;i++){
				mItemAdapter.mItemsState[i]=false;
			}
		}
	}
	private void setDefultSelect(int pos){
		// Does nothing before the first adapter exists.
		if(mItemAdapter!=null)mItemAdapter.setDefult(pos);
	}
}
