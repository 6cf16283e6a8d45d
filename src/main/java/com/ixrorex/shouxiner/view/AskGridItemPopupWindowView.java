package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.model.AskCategory;
import com.ixrorex.shouxiner.model.VoteCategory;

import java.util.List;

/**
 * Drop-down grid of categories (AskCategory or VoteCategory, shown by name) under the ask bar,
 * with the last chosen one marked. Like AskListItemPopupWindowView, but laid out as a grid.
 */
public class AskGridItemPopupWindowView {
	private static final int COLUMNS = 4;

	private PopupWindow mPopupWindow;
	private Activity mActivity;
	private CategoryAdapter mItemAdapter = null;

	public AskGridItemPopupWindowView(Activity activity) {
		mActivity = activity;
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mActivity.getResources().getDisplayMetrics());
	}

	public void showTitleWindow(View view, final OnItemClickListener listener, OnDismissListener dismissListener,
			List<?> content) {
		// A call while the popup is shown does nothing.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			return;
		}
		// The adapter keeps the selection between openings; a new list replaces the items.
		if (mItemAdapter == null) {
			mItemAdapter = new CategoryAdapter();
		}
		mItemAdapter.setItems(content);

		GridView gridView = new GridView(mActivity);
		gridView.setNumColumns(COLUMNS);
		gridView.setBackgroundColor(Color.WHITE);
		gridView.setPadding(dp(10), dp(10), dp(10), dp(10));
		gridView.setHorizontalSpacing(dp(8));
		gridView.setVerticalSpacing(dp(8));
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(mItemAdapter);

		mPopupWindow = new PopupWindow(gridView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The background drawable goes with setOutsideTouchable so that a touch outside closes the
		// popup.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.setOnDismissListener(dismissListener);
		mPopupWindow.showAsDropDown(view, 0, 0);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Single choice: the clicked cell is marked, the popup closes, then the click goes
				// on to the caller.
				mItemAdapter.mSelected = position;
				mItemAdapter.notifyDataSetChanged();
				mPopupWindow.dismiss();
				listener.onItemClick(parent, view, position, id);
			}
		});
	}

	private static String getName(Object item) {
		if (item instanceof AskCategory) {
			return ((AskCategory) item).name;
		}
		if (item instanceof com.ixrorex.shouxiner.module.ask.model.AskCategory) {
			return ((com.ixrorex.shouxiner.module.ask.model.AskCategory) item).name;
		}
		if (item instanceof VoteCategory) {
			return ((VoteCategory) item).name;
		}
		return String.valueOf(item);
	}

	class CategoryAdapter extends BaseAdapter {
		List<?> mItems;
		int mSelected = -1;

		void setItems(List<?> items) {
			mItems = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mItems == null ? 0 : mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems == null ? null : mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			if (convertView instanceof TextView) {
				textView = (TextView) convertView;
			} else {
				textView = new TextView(mActivity);
				textView.setGravity(Gravity.CENTER);
				textView.setSingleLine(true);
				textView.setTextSize(14);
				textView.setPadding(0, dp(6), 0, dp(6));
			}
			textView.setText(getName(mItems.get(position)));
			if (position == mSelected) {
				textView.setTextColor(mActivity.getResources().getColor(R.color.orange5));
				textView.setBackgroundColor(Color.parseColor("#fff3e8"));
			} else {
				textView.setTextColor(mActivity.getResources().getColor(R.color.gray9));
				textView.setBackgroundColor(Color.parseColor("#f5f5f5"));
			}
			return textView;
		}
	}
}
