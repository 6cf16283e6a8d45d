package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.model.Group;

import java.util.List;

/**
 * Rows of the class switcher under the circle title: one group name (nickName) per row.
 */
public class NavigateListAdapter extends BaseAdapter {

	private List<Group> mGroups;
	private LayoutInflater mInflater;

	public NavigateListAdapter(Activity activity, List<Group> groups) {
		this.mGroups = groups;
		this.mInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return mGroups == null ? 0 : mGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return mGroups == null ? null : mGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_navigate_dropdown_items, null);
			holder = new ViewHolder();
			holder.mTextView = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTextView.setText(mGroups.get(position).nickName);
		return convertView;
	}

	private static class ViewHolder {
		TextView mTextView;
	}
}
