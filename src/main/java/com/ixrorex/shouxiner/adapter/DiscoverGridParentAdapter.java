/*
 * Binds one page's DiscoverService list to grid cells that show an image, a title and a new-item
 * badge. getView inflates the parent-image layout only for fresh cells, caches the three child
 * views in a Viewholder set as the tag, and rebinds every field at each position. The services
 * list is public so that a click listener can look up the clicked item by position.
 */
package com.ixrorex.shouxiner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.DiscoverService;

import java.util.List;

public class DiscoverGridParentAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	public List<DiscoverService> services;
	private Viewholder viewholder;

	public DiscoverGridParentAdapter(LayoutInflater inflater,
			List<DiscoverService> services) {
		this.inflater = inflater;
		this.services = services;
	}

	@Override
	public int getCount() {
		return services.size();
	}

	@Override
	public Object getItem(int position) {
		return services.get(position);
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewholder = new Viewholder();
			convertView = inflater.inflate(
					R.layout.view_discover_parentimg, null);
			viewholder.mTopimg = (ImageView) convertView
					.findViewById(R.id.topimg);
			viewholder.mName = (TextView) convertView.findViewById(R.id.name);
			viewholder.mRed_view = (TextView) convertView
					.findViewById(R.id.red_view);
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}
		DiscoverService discoverService = services.get(position);
		
		viewholder.mTopimg.setAdjustViewBounds(true); // 正确设置宽高
		
		// The image field goes straight to the cut-blank loader with no AttachHelper transform,
		// and the default drawable serves for both loading and error.
		ImageManager.displayImageByCutBlank(discoverService.image,viewholder.mTopimg, R.drawable.image_default, R.drawable.image_default);
		viewholder.mName.setText(discoverService.title);
		// The badge is shown or hidden on every bind, so a reused cell never keeps a stale badge.
		if (discoverService.isNew) {
			viewholder.mRed_view.setVisibility(View.VISIBLE);
		} else {
			viewholder.mRed_view.setVisibility(View.GONE);
		}
		return convertView;
	}

	public static class Viewholder {
		public ImageView mTopimg;
		public TextView mName;
		public TextView mRed_view;
	}

}
