/*
 * Fills a grid of discover service cells, each with an image, a title and a red badge that shows
 * only for items flagged as new. The constructor sorts the supplied list in place by ascending
 * orderNo, so the caller's list order changes too. It also fixes the cell count separately from
 * the list size. getView reuses inflated cells through a Viewholder tag and blanks any cell whose
 * position has no service.
 */
package com.ixrorex.shouxiner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.DiscoverService;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DiscoverGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	public List<DiscoverService> services;
	private Viewholder viewholder;
	/**
	 * Returned as the grid size and can exceed the list, e.g. 5 services with a count of 8 give 3
	 * blank trailing cells.
	 */
	public int count;

	public DiscoverGridAdapter(LayoutInflater inflater,
			List<DiscoverService> services, int count) {
		this.inflater = inflater;
		this.services = services;
		Collections.sort(this.services, new Comparator<DiscoverService>() {

			@Override
			public int compare(DiscoverService lhs, DiscoverService rhs) {
				// Each orderNo is turned into an Integer so that items compare numerically, e.g. 2
				// sorts before 10.
				Integer lOrder = Integer.valueOf(lhs.orderNo);
				Integer rOrder = Integer.valueOf(rhs.orderNo);
				return lOrder.compareTo(rOrder);
			}
		});
		this.count = count;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Only positions below the list size are valid here, even though getCount may report more.
		return services.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewholder = new Viewholder();
			convertView = inflater.inflate(
					R.layout.view_discover_gridimg, null);
			viewholder.imageView = (ImageView) convertView
					.findViewById(R.id.topimg);
			viewholder.name = (TextView) convertView.findViewById(R.id.name);
			viewholder.red_view = (TextView) convertView
					.findViewById(R.id.red_view);
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}
		// Positions at or past the list size get a cell with its image, title and badge cleared.
		if (position < services.size()) {
			DiscoverService discoverService = services.get(position);
			ImageManager.displayImage(AttachHelper.getMmlogoUrl(discoverService.image), viewholder.imageView,
					R.drawable.image_default, R.drawable.image_error);			
			viewholder.name.setText(discoverService.title);
			if (discoverService.isNew) {
				viewholder.red_view.setVisibility(View.VISIBLE);
			} else {
				viewholder.red_view.setVisibility(View.GONE);
			}
		} else {
			viewholder.imageView.setImageDrawable(null);
			viewholder.name.setText("");
			viewholder.red_view.setVisibility(View.GONE);
		}
		return convertView;
	}

	public static class Viewholder {
		
		ImageView imageView;
		TextView name;
		TextView red_view;
	}
}
