/*
 * Lists micro-course entries in rows that each show a poster image, a title cut to a maximum
 * length, a category line and a lecturer line. The row labels are read from string resources once,
 * at construction. Rows reuse a Holder stored in the view tag, so the view lookups happen only on
 * first inflation.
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
import com.ixrorex.shouxiner.model.MicroCourse;

import java.util.List;

public class CampusWeClassAdapter extends BaseAdapter {
	private Context context;
	private List<MicroCourse> list;
	private LayoutInflater inflater;
	private String tag1;
	private String tag2;
	private String point;

	private static final int MAX_LEN = 20;

	/**
	 * The inflater comes from the caller rather than from the context. Here the context is used
	 * only to read the three label strings.
	 */
	public CampusWeClassAdapter(Context context, LayoutInflater inflater,
			List<MicroCourse> list) {
		this.inflater = inflater;
		this.context = context;
		this.list = list;
		tag1 = context.getString(R.string.wk_classify);
		tag2 = context.getString(R.string.wk_upload);
		point = context.getString(R.string.point);
	}

	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (list != null) {
			return list.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(
					R.layout.activity_campusweclass_list_layout, null);
			holder.wcl_img = (ImageView) convertView
					.findViewById(R.id.wcl_img);
			holder.wcl_title = (TextView) convertView
					.findViewById(R.id.wcl_title);
			holder.wcl_context1 = (TextView) convertView
					.findViewById(R.id.wcl_context1);
			holder.wcl_context2 = (TextView) convertView
					.findViewById(R.id.wcl_context2);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MicroCourse microCourse = list.get(position);
		String title = microCourse.title;
		// A title longer than MAX_LEN keeps its first MAX_LEN - 1 characters and gets the point
		// suffix, so a 25-character title becomes 19 characters plus point.
		if(title.length() > MAX_LEN) {
			title = title.substring(0, MAX_LEN - 1) + point;
		}
		holder.wcl_title.setText(title);
		holder.wcl_context1.setText(tag1 + microCourse.categoryName);
		holder.wcl_context2.setText(tag2 + microCourse.lecturerName);


		// The same weclass_defult drawable serves as both the loading placeholder and the error
		// image.
		ImageManager.displayImage(
				AttachHelper.getMiddleUrl(microCourse.poster), holder.wcl_img,
				R.drawable.weclass_defult, R.drawable.weclass_defult);
		return convertView;
	}

	static class Holder {
		private ImageView wcl_img;
		private TextView wcl_title;
		private TextView wcl_context1;
		private TextView wcl_context2;

	}

	public List<MicroCourse> getList() {
		return list;
	}

	/**
	 * Replaces the backing list without notifying, so the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setList(List<MicroCourse> list) {
		this.list = list;
	}

}
