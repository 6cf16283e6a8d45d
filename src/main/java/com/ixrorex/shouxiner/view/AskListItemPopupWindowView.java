/*
 * Shows a dropdown PopupWindow under an anchor view that lists strings with a single selection,
 * marked by an orange colour and a check icon. showTitleWindow builds a new popup only when none
 * is showing, but the adapter, and so the list and its selection flags, come from the first call.
 * A click clears every flag, marks the clicked row, dismisses the popup and then forwards the
 * click to the caller's listener. cleanItemState resets all flags without redrawing.
 */
package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.lanratix.shouxinparent.R;

import java.util.List;

public class AskListItemPopupWindowView {
	private PopupWindow mPopupWindow;
	private Activity mActivity;
	private AskFilterItemAdapter mItemAdapter = null;

	public AskListItemPopupWindowView(Activity activity) {
		mActivity = activity;
	}

	public void showTitleWindow(View view, final OnItemClickListener listener, OnDismissListener dismissListener,
			List<String> content) {
		
		// Does nothing while the popup is already showing, so repeated taps do not stack windows.
		if (mPopupWindow == null || !mPopupWindow.isShowing()) {
			if (mItemAdapter == null) {
				mItemAdapter = new AskFilterItemAdapter(mActivity, content);
			}
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			LinearLayout mLayout = (LinearLayout) inflater.inflate(R.layout.view_ask_filter_dropdown, null);
			ListView mListView = (ListView) mLayout.findViewById(R.id.listView);
			mListView.setAdapter(mItemAdapter);

			// The anchor passed here as the content view is replaced by mLayout below.
			mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			// A background drawable, together with outside-touchable and focusable, lets a touch
			// outside the popup or the back key dismiss it.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
			mPopupWindow.setContentView(mLayout);
			// getWidth() returns the MATCH_PARENT value -1 set above, and -1 / 2 is 0 in integer
			// division, so a 300 px anchor gives an x offset of 150.
			mPopupWindow.showAsDropDown(view, view.getWidth() / 2 - mPopupWindow.getWidth() / 2, 0);
			mPopupWindow.setOnDismissListener(dismissListener);
			mListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Clears all flags before setting the clicked one, so at most one row is
					// marked.
					for (int i = 0; i < mItemAdapter.mItemsState.length; i++) {
						mItemAdapter.mItemsState[i] = false;
					}
					mItemAdapter.mItemsState[position] = true;
					// Forces the list to redraw so the new colours and icons show.
					mItemAdapter.notifyDataSetInvalidated();
					mPopupWindow.dismiss();
					listener.onItemClick(parent, view, position, id);
				}

			});
		}
	}

	private void setBackgroundAlpha(float f) {
		LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = f;
		mActivity.getWindow().setAttributes(lp);
	}

	/**
	 * Resets selection only in memory. It takes effect the next time rows are drawn and does
	 * nothing before the first showTitleWindow.
	 */
	public void cleanItemState() {
		if (mItemAdapter != null) {
			for (int i = 0; i < mItemAdapter.mItemsState.length; i++) {
				mItemAdapter.mItemsState[i] = false;
			}
		} else {
			return;
		}
	}

	class AskFilterItemAdapter extends BaseAdapter {
		Context mContext;
		List<String> mItems;
		ViewHolder mViewHolder;
		boolean[] mItemsState;

		public AskFilterItemAdapter(Context context, List<String> list) {
			this.mContext = context;
			this.mItems = list;
			// The flag array is sized once from the list, so the list must not grow afterwards or
			// getView would index past it.
			this.mItemsState = new boolean[list.size()];
			for (int i = 0; i < list.size(); i++) {
				this.mItemsState[i] = false;
			}

		}

		@Override
		public int getCount() {
			return this.mItems == null ? 0 : this.mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return this.mItems == null ? null : this.mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Inflates a row only when there is no recycled view and keeps its child views in a
			// ViewHolder tag for reuse.
			if (convertView == null) {
				view = LayoutInflater.from(this.mContext).inflate(R.layout.view_ask_filter_items, null);
				mViewHolder = new ViewHolder();
				mViewHolder.mTitleTv = (TextView) view.findViewById(R.id.text1);
				mViewHolder.mLineView = view.findViewById(R.id.lineview);
				mViewHolder.mSelect = (ImageView) view.findViewById(R.id.checked);
				view.setTag(mViewHolder);
			} else {
				view = convertView;
				mViewHolder = (ViewHolder) view.getTag();
			}

			// No divider above the first row.
			if (position == 0) {
				mViewHolder.mLineView.setVisibility(View.GONE);
			} else {
				mViewHolder.mLineView.setVisibility(View.VISIBLE);
			}
			// Both branches set colour and icon, so a recycled row never keeps a previous row's
			// selected look.
			if (this.mItemsState[position]) {
				mViewHolder.mTitleTv.setTextColor(mActivity.getResources().getColor(R.color.orange5));
				mViewHolder.mSelect.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.mTitleTv.setTextColor(mActivity.getResources().getColor(R.color.gray9));
				mViewHolder.mSelect.setVisibility(View.GONE);
			}
			mViewHolder.mTitleTv.setText(this.mItems.get(position));

			return view;
		}

		class ViewHolder {
			TextView mTitleTv;
			View mLineView;
			ImageView mSelect;
		}

	}
}
