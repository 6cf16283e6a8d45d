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
import com.ixrorex.shouxiner.model.HonorTemplate;

import java.util.List;

/**
 * 
 * 徽章模板选择：a grid of honor templates (icons) of which one can be selected; the selected one
 * shows the mark.
 * 
 */
public class NewBadgeSelectAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<HonorTemplate> list;

	public NewBadgeSelectAdapter(Context context, List<HonorTemplate> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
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
		NewBadgeAdapter.Holder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_badge_item, null);
			viewHolder = new NewBadgeAdapter.Holder();
			viewHolder.mBadgeImage = (ImageView) convertView.findViewById(R.id.badge_image);
			viewHolder.mBadgeName = (TextView) convertView.findViewById(R.id.badge_name);
			viewHolder.mBadgeSelect = (TextView) convertView.findViewById(R.id.badge_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (NewBadgeAdapter.Holder) convertView.getTag();
		}

		HonorTemplate template = list.get(position);
		// A template has only an icon, no name.
		viewHolder.mBadgeName.setVisibility(View.GONE);
		ImageManager.displayImage(AttachHelper.getMmlogoUrl(template.icon), viewHolder.mBadgeImage,
				R.drawable.image_default, R.drawable.image_error);
		viewHolder.mBadgeSelect.setVisibility(template.isSelect ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * Only assigns the list. Rows redraw after notifyDataSetChanged.
	 */
	public void setList(List<HonorTemplate> list) {
		this.list = list;
	}

	/**
	 * Selects the template at position and clears the others (single choice).
	 *
	 * @return the selected template
	 */
	public HonorTemplate setSelect(int position) {
		HonorTemplate selected = null;
		for (int i = 0; i < list.size(); i++) {
			HonorTemplate template = list.get(i);
			template.isSelect = i == position;
			if (template.isSelect) {
				selected = template;
			}
		}
		return selected;
	}
}
