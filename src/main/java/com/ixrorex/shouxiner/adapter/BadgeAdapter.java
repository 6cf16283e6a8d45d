/*
 * Shows a grid of Honor badges, three per row, padding the item count up to a multiple of three so
 * the last row ends in blank cells. The current selection is held in static fields shared by every
 * BadgeAdapter instance. Each badge whose id matches mChooseId is drawn dimmed with its select
 * marker shown. cleanChoose resets all four fields to the unselected state.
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

public class BadgeAdapter extends BaseAdapter {

	public static void cleanChoose() {
		BadgeAdapter.mChooseId = -1;
		BadgeAdapter.mChooseImageUrl = "";
		BadgeAdapter.mChooseHonorName = "";
		BadgeAdapter.mChooseHonorType = -1;
	}
	// 当前选中的勋章ID  -1:未选中
	public static long mChooseId = -1;
	/**
	 * Starts as null, but cleanChoose sets it to an empty string, so either value can mean nothing
	 * is chosen.
	 */
	public static String mChooseImageUrl;
	public static String mChooseHonorName = "";
	public static int mChooseHonorType = -1;
	/**
	 * Holds the holder of the cell bound last by getView and is overwritten on every call.
	 */
	private Viewholder viewholder;
	private LayoutInflater inflater;
	private List<Honor> mHonors;

	public List<Honor> getmHonors() {
		return mHonors;
	}

	public void setmHonors(List<Honor> mHonors) {
		this.mHonors = mHonors;
	}

	public BadgeAdapter(Context mContext, List<Honor> mHonors) {
		inflater = LayoutInflater.from(mContext);
		this.mHonors = mHonors;
	}

	@Override
	public int getCount() {
		// An empty list yields zero cells. Otherwise the last row is filled up, so 7 honors give 7
		// + 3 - 1 = 9 cells, with positions 7 and 8 left blank.
		if (mHonors.size() == 0)
			return 0;
		if (mHonors.size() % 3 == 0)
			return mHonors.size();
		return mHonors.size() + 3 - (mHonors.size() % 3);
	}

	@Override
	public Object getItem(int position) {
		return mHonors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_badge_item, null);
			viewholder = new Viewholder();
			viewholder.mBadgeImage = (ImageView) convertView
					.findViewById(R.id.badge_image);
			viewholder.mBadgeName = (TextView) convertView
					.findViewById(R.id.badge_name);
			viewholder.mBadgeSelect = (TextView) convertView
					.findViewById(R.id.badge_select);
			convertView.setTag(viewholder);
		} else
			viewholder = (Viewholder) convertView.getTag();
		// Padding positions hide all three child views. The image and name are made visible again
		// here because a recycled cell may have been a blank one.
		if (position < mHonors.size()) {
			viewholder.mBadgeImage.setVisibility(View.VISIBLE);
			viewholder.mBadgeName.setVisibility(View.VISIBLE);
			Honor mHonor = mHonors.get(position);
			viewholder.mBadgeName.setText(mHonor.name);
			ImageManager.displayImage(
					AttachHelper.getMmlogoUrl(mHonor.icon),
					viewholder.mBadgeImage, R.drawable.image_default,
					R.drawable.image_error);
			if (mChooseId == mHonor.id) {
				// An alpha of 80 out of 255 dims the chosen badge. Other badges are reset to full
				// opacity because a recycled cell can carry the previous state.
				viewholder.mBadgeImage.setAlpha(80);
				viewholder.mBadgeSelect.setVisibility(View.VISIBLE);
			} else {
				viewholder.mBadgeImage.setAlpha(255);
				viewholder.mBadgeSelect.setVisibility(View.GONE);
			}
		} else {
			viewholder.mBadgeImage.setVisibility(View.GONE);
			viewholder.mBadgeName.setVisibility(View.GONE);
			viewholder.mBadgeSelect.setVisibility(View.GONE);
		}
		return convertView;
	}

	public static class Viewholder {
		public ImageView mBadgeImage;
		public TextView mBadgeName;
		public TextView mBadgeSelect;
	}
}
