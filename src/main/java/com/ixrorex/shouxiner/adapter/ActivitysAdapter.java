/*
 * Binds a list of ActivitysModel rows to a BaseAdapter, one inflated row per item. Each row shows
 * the name, a participant count with a resource suffix, and a start–end time range. Rows are
 * reused through a Holder stored in the view tag, so the three TextView lookups run only when a
 * row is first inflated. The isActivity flag chosen at construction decides which Convert
 * formatter renders numeric timestamps.
 */
package com.ixrorex.shouxiner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrorex.common.Convert;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.model.ActivitysModel;

import java.util.List;

public class ActivitysAdapter extends BaseAdapter{
	
	private Context context;
	private List<ActivitysModel> list;
	private LayoutInflater inflater;
	private String tag2;
	private String tag3;
	/**
	 * When true, times are formatted with Convert.toDate; when false, with Convert.toDate3new. The
	 * choice is fixed for the adapter's lifetime.
	 */
	private boolean isActivity = false;

	public ActivitysAdapter(Context context, List<ActivitysModel> list,boolean isActivity){
		this.setContext(context);
		this.setList(list);
		this.isActivity = isActivity;
		inflater = LayoutInflater.from(context);
		tag2 = context.getString(R.string.activity_activitys_tag2);
		// Separator placed between the start and end time, so a row reads as start, " - ", end.
		tag3 = " - ";
	}
	
	@Override
	public int getCount() {
		if(getList()!=null){
			return getList().size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(getList()!=null){
			return getList().get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		if(getList()!=null){
			return position;
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView==null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.activity_activitys_adapter_layout, null);
			holder.activitys_item_text1 = (TextView) convertView.findViewById(R.id.activitys_item_text1);
			holder.activitys_item_text2 = (TextView) convertView.findViewById(R.id.activitys_item_text2);
			holder.activitys_item_text3 = (TextView) convertView.findViewById(R.id.activitys_item_text3);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		ActivitysModel activitysModel = list.get(position);
		holder.activitys_item_text1.setText(activitysModel.getName());
		// The count is concatenated before the suffix, so a count of 12 displays as "12" followed
		// by tag2.
		holder.activitys_item_text2.setText(activitysModel.getParticipateCount() + tag2);
		String startTime = activitysModel.getStartTime();
		String endTime = activitysModel.getEndTime();
		// A start time with no hyphen is taken as epoch seconds and multiplied by 1000 to get
		// milliseconds, so "1700000000" becomes 1700000000000 before formatting. A time that
		// already contains a hyphen is shown unchanged. Only startTime is tested, so endTime must
		// come in the same form, or Long.valueOf throws.
		if (startTime.indexOf("-") == -1) {
			if (isActivity) {
				startTime = Convert.toDate(Long.valueOf(startTime) * 1000);
				endTime = Convert.toDate(Long.valueOf(endTime) * 1000);
			} else {
				startTime = Convert.toDate3new(Long.valueOf(startTime) * 1000);
				endTime = Convert.toDate3new(Long.valueOf(endTime) * 1000);
			}
		}
		holder.activitys_item_text3.setText(startTime + tag3 + endTime);
		return convertView;
	}
	
	static class Holder{
		private TextView activitys_item_text1;
		private TextView activitys_item_text2;
		private TextView activitys_item_text3;
	}
	
	public List<ActivitysModel> getList() {
		return list;
	}

	public void setList(List<ActivitysModel> list) {
		this.list = list;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
