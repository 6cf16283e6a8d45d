/*
 * Adapts a list of honors for a badge grid or list, with a fixed "add" cell at position 0 and each
 * honor shown at its list index plus one. getView fills each cell and wires its clicks. A long
 * press marks one cell's delete button as visible through deletPosition, and a plain tap on any
 * honor cell hides it again. Add and delete requests go out through ControlInterface. The caller
 * answers a delete by calling deletItem, and can use onBackPressGoneDelet to let the back key
 * close an open delete button.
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

public class NewBadgeEditeAdapter extends BaseAdapter {
	/**
	 * TYPE_ADD is returned only for position 0, and TYPE_NOMAL for every later position.
	 */
	private static final int TYPE_ADD = 1;
	private static final int TYPE_NOMAL = 2;
	private static final int TYPE_COUNT = 3;
	private List<Honor> list;
	private LayoutInflater inflater;
	private ControlInterface controlInterface;
	/**
	 * Holds the adapter position whose delete button is shown. 0 means none, which works because
	 * position 0 is always the add cell and never shows a delete button.
	 */
	private int deletPosition = 0;

	public NewBadgeEditeAdapter(Context context, List<Honor> list,
			ControlInterface controlInterface) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.controlInterface = controlInterface;
	}

	@Override
	public int getCount() {
		// The extra 1 is the add cell, so a null or empty list still yields one cell.
		if (list != null)
			return list.size() + 1;
		else
			return 1;
	}

	@Override
	public Object getItem(int position) {
		// Adapter positions are shifted by one against the list, so position 3 maps to list index
		// 2.
		if (list != null)
			return list.get(position - 1);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0)
			return TYPE_ADD;
		else
			return TYPE_NOMAL;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		int type = getItemViewType(position);
		Holder holder;
		// The view type picks the layout and which Holder fields get filled. A recycled view only
		// comes back for the same type, so the tag's Holder matches.
		if (convertView == null) {
			holder = new Holder();
			if (type == TYPE_NOMAL) {
				convertView = inflater.inflate(R.layout.view_badge_item, null);
				holder.mBadgeImage = (ImageView) convertView
						.findViewById(R.id.badge_image);
				holder.mBadgeName = (TextView) convertView
						.findViewById(R.id.badge_name);
				holder.mBadgeSelect = (TextView) convertView
						.findViewById(R.id.badge_select);
				holder.badge_delet = (TextView) convertView
						.findViewById(R.id.badge_delet);
			} else if (type == TYPE_ADD) {
				convertView = inflater.inflate(R.layout.view_badge_add_item,
						null);
				holder.badge_image_add = (ImageView) convertView
						.findViewById(R.id.badge_image_add);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (type == TYPE_NOMAL) {
			holder.mBadgeImage.setVisibility(View.VISIBLE);
			holder.mBadgeName.setVisibility(View.VISIBLE);
			// Position 1 is the first honor, at list index 0.
			Honor honor = list.get(position - 1);
			holder.mBadgeName.setText(honor.name);
			ImageManager.displayImage(AttachHelper.getMmlogoUrl(honor.icon),
					holder.mBadgeImage, R.drawable.image_default,
					R.drawable.image_error);

			// Only the cell matching deletPosition shows its delete button. All others are set to
			// GONE, because a recycled view may still carry VISIBLE.
			if (position == deletPosition) {
				holder.badge_delet.setVisibility(View.VISIBLE);
			} else
				holder.badge_delet.setVisibility(View.GONE);

			// Listeners are set again on each bind because a recycled view would otherwise keep a
			// closure over its old position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deletPosition = 0;
					notifyDataSetChanged();
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					deletPosition = position;
					notifyDataSetChanged();
					return true;
				}
			});

			holder.badge_delet.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the adapter position, which is one more than the honor's list index.
					controlInterface.delet(position);
				}
			});
		} else if (type == TYPE_ADD) {

			holder.badge_image_add.setImageResource(R.drawable.plus);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					controlInterface.add();
				}
			});
		}
		return convertView;
	}

	/**
	 * Removes the entry at the given list index, then clears the delete mark and refreshes the
	 * view.
	 */
	public void deletItem(int position) {
		list.remove(position);
		goneDelet();
	}

	public void goneDelet() {
		deletPosition = 0;
		notifyDataSetChanged();
	}

	/**
	 * Returns true when an open delete button was closed, so the caller can treat the back press
	 * as handled. Returns false when nothing was open.
	 */
	public boolean onBackPressGoneDelet() {
		if (deletPosition != 0) {
			deletPosition = 0;
			notifyDataSetChanged();
			return true;
		}
		return false;
	}

	public static class Holder {
		public ImageView mBadgeImage;
		public TextView mBadgeName;
		public TextView mBadgeSelect;
		public TextView badge_delet;
		public ImageView badge_image_add;
	}

	public List<Honor> getList() {
		return list;
	}

	public void setList(List<Honor> list) {
		this.list = list;
	}

	/**
	 * Callbacks to the owner. delet gets the adapter position of the tapped delete button, and add
	 * fires on a tap of the add cell.
	 */
	public interface ControlInterface {
		void delet(int position);

		void add();
	}

}
