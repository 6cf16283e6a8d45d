/*
 * Adapts a list of AskDaily entries to list rows that show an image, a title and a summary.
 * getView inflates the item layout only when no view is offered for reuse, keeps the found child
 * views in a ViewHolder attached as the view's tag, and rebinds all three fields for the entry at
 * each position. The list can be replaced through the setter.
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
import com.ixrorex.shouxiner.module.ask.model.AskDaily;

import java.util.List;

public class DailyAdapter extends BaseAdapter {

	private List<AskDaily> mAskDailies;
	private LayoutInflater mLayoutInflater;
	/**
	 * Reassigned on every getView call to the holder of the row being bound, so it refers to the
	 * current row only during that call.
	 */
	private ViewHolder mViewHolder;

	public DailyAdapter(Context context, List<AskDaily> mAskDailies) {
		this.mAskDailies = mAskDailies;
		mLayoutInflater = LayoutInflater.from(context);
	}

	public List<AskDaily> getmAskDailies() {
		return mAskDailies;
	}

	public void setmAskDailies(List<AskDaily> mAskDailies) {
		this.mAskDailies = mAskDailies;
	}

	@Override
	public int getCount() {
		return mAskDailies.size();
	}

	@Override
	public Object getItem(int position) {
		return mAskDailies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.view_daily_item,
					null);
			mViewHolder = new ViewHolder();
			mViewHolder.mDaily_item_image = (ImageView) convertView
					.findViewById(R.id.daily_item_image);
			mViewHolder.mDaily_item_name = (TextView) convertView
					.findViewById(R.id.daily_item_name);
			mViewHolder.mDaily_description = (TextView) convertView
					.findViewById(R.id.daily_description);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		AskDaily askDaily = mAskDailies.get(position);
		// The image address is derived from the entry's url field through AttachHelper before
		// loading, with default and error placeholders.
		ImageManager.displayImage(AttachHelper.getMmlogoUrl(askDaily.url),mViewHolder.mDaily_item_image, R.drawable.image_default,
				R.drawable.image_error);
		mViewHolder.mDaily_item_name.setText(askDaily.title);
		mViewHolder.mDaily_description.setText(askDaily.summary);
		return convertView;
	}

	public static class ViewHolder {

		public ImageView mDaily_item_image;
		public TextView mDaily_item_name;
		public TextView mDaily_description;

	}
}
