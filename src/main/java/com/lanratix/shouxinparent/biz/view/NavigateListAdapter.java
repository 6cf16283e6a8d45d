package com.lanratix.shouxinparent.biz.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏下拉菜单的列表，每项一行文字
 */
public class NavigateListAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<String> mList = new ArrayList<String>();

	public NavigateListAdapter(Context context, List<String> list) {
		mContext = context;
		if (list != null) {
			mList.addAll(list);
		}
	}

	public void refresh(List<String> list) {
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(mContext);
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mContext.getResources().getDisplayMetrics());
			textView.setPadding(pad, pad, pad, pad);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		textView.setText(mList.get(position));
		return textView;
	}
}
