/*
 * Lists honors by name and icon, and shows a selection marker only on the row whose id equals
 * honorId. A honorId of -1 hides every marker. setList and setHonorId only replace state, so the
 * caller must call notifyDataSetChanged to redraw.
 */
package com.ixrorex.shouxiner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.Honor;

import java.util.List;

/**
 * 
 * 徽章列表
 * 
 */
public class NewBadgeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Honor> list;
	/**
	 * A value of -1 means no badge is marked.
	 */
	private long honorId = -1;

	public NewBadgeAdapter(Context context, List<Honor> list, long iHonorId) {
		inflater = LayoutInflater.from(context);

		this.list = list;
		honorId = iHonorId;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_badge_item, null);
			viewHolder = new Holder();

			viewHolder.mBadgeImage = (ImageView) convertView.findViewById(R.id.badge_image);
			viewHolder.mBadgeName = (TextView) convertView.findViewById(R.id.badge_name);
			viewHolder.mBadgeSelect = (TextView) convertView.findViewById(R.id.badge_select);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (Holder) convertView.getTag();
		}

		// Both views are made visible on every bind, so a recycled row always shows its image and
		// name.
		viewHolder.mBadgeImage.setVisibility(View.VISIBLE);
		viewHolder.mBadgeName.setVisibility(View.VISIBLE);

		Honor honor = list.get(position);

		viewHolder.mBadgeName.setText(honor.name);
		// The icon field is turned into a URL by AttachHelper before loading.
		String url = AttachHelper.getMmlogoUrl(honor.icon);
		ImageManager.displayImage(url, viewHolder.mBadgeImage,
				R.drawable.image_default, R.drawable.image_error);

		// With -1 the id comparison is skipped and the marker is hidden; otherwise it shows only
		// when the ids match.
		if (honorId == -1) {
			viewHolder.mBadgeSelect.setVisibility(View.GONE);
		} else {
			if (honorId == honor.id) {
				viewHolder.mBadgeSelect.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mBadgeSelect.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	public List<Honor> getList() {
		return list;
	}

	/**
	 * Replaces the list without redrawing; getView reads the new list on the next refresh.
	 */
	public void setList(List<Honor> list) {
		this.list = list;
	}

	public long getHonorId() {
		return honorId;
	}

	public void setHonorId(long honorId) {
		this.honorId = honorId;
	}

	public static class Holder {
		public ImageView mBadgeImage;
		public TextView mBadgeName;
		public TextView mBadgeSelect;
	}

}
