/*
 * Shows a list of score reports as rows of score_record_list_item_layout. Each row has a pie icon
 * picked by row position, the report name as title, the owner's name and report date as a middle
 * line, and up to two tags for test type and course type. getView reuses convertView through the
 * Holder kept in its tag. Because a recycled row may still carry another report's data, getView
 * sets every text and visibility on each call.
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
import com.ixrorex.shouxiner.model.ScoreBasicReport;
import com.ixrorex.shouxiner.model.ScoreReport;
import com.ixrorex.shouxiner.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class SummarizeAdapter extends BaseAdapter {

	private List<ScoreReport> list;
	private List<Integer> imgList;
	private Context context;
	private LayoutInflater inflater;
	
	public SummarizeAdapter(Context context, LayoutInflater inflater, List<ScoreReport> list) {
		this.context = context;
		this.inflater = inflater;
		this.list = list;
		initImgList();
	}
	private void initImgList(){
		imgList = new ArrayList<Integer>();
		imgList.add(R.drawable.pie_1);
		imgList.add(R.drawable.pie_2);
		imgList.add(R.drawable.pie_3);
		imgList.add(R.drawable.pie_4);
		imgList.add(R.drawable.pie_5);
	}
	/**
	 * Cycles through the five pie images: position 7 gives 7 % 5 = 2, the third image. Indices
	 * below the list size are used directly.
	 */
	private int getImageRes(int index){
		if(index >= imgList.size()){
			index = index % imgList.size();
		}
		return imgList.get(index);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	/**
	 * Returns the position itself, not the ScoreReport at that position.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null)
		{
			holder = new Holder();
			// Inflated with no parent, so this call does not apply the root layout parameters from
			// the XML.
			convertView = inflater.inflate(R.layout.score_record_list_item_layout, null);
			holder.crli_img = (ImageView) convertView.findViewById(R.id.crli_img);
			holder.crli_arrow = (ImageView) convertView.findViewById(R.id.crli_arrow);
			holder.crli_title = (TextView) convertView.findViewById(R.id.crli_title);
			holder.crli_center_text = (TextView) convertView.findViewById(R.id.crli_center_text);
			holder.crli_bottom_text1 = (TextView) convertView.findViewById(R.id.crli_bottom_text1);
			holder.crli_bottom_text2 = (TextView) convertView.findViewById(R.id.crli_bottom_text2);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.crli_img.setImageResource(getImageRes(position));
		// Each part of the text is guarded on its own. A report without reportInfo gets an empty
		// title, no date, and both tags hidden. A missing owner only drops the name.
		ScoreReport sr = list.get(position);
		String title = "";
		String center_text = "";
		if(sr.reportInfo != null && sr.reportInfo.name != null){
			title = sr.reportInfo.name;
		}
		if(sr.ownerUser != null && sr.ownerUser.userName != null){
			// A tab separates the owner name from the date.
			center_text += sr.ownerUser.userName + "\t";
		}
		if(sr.reportInfo != null){
			center_text += DateTimeUtil.getDateToString(sr.reportInfo.date);
		}
		holder.crli_title.setText(title);
		holder.crli_center_text.setText(center_text);
		String bottom_text1 = "";
		String bottom_text2 = "";
		if(sr.reportInfo != null){
			bottom_text1 = ScoreBasicReport.testTypeToString(sr.reportInfo.testType);
			bottom_text2 = ScoreBasicReport.courseTypeToString(sr.reportInfo.courseType);
		}
		// An empty string from a converter hides its tag with GONE, so the tag takes no space. The
		// VISIBLE branch restores a tag that was hidden on a recycled row.
		if(bottom_text1.equals("")){
			holder.crli_bottom_text1.setVisibility(View.GONE);
		} else {
			holder.crli_bottom_text1.setText(bottom_text1);
			holder.crli_bottom_text1.setVisibility(View.VISIBLE);
		}
		if(bottom_text2.equals("")){
			holder.crli_bottom_text2.setVisibility(View.GONE);
		} else {
			holder.crli_bottom_text2.setText(bottom_text2);
			holder.crli_bottom_text2.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	static class Holder{
		private ImageView crli_img;
		private ImageView crli_arrow;
		private TextView crli_title;
		private TextView crli_center_text;
		private TextView crli_bottom_text1;
		private TextView crli_bottom_text2;
	}
	public List<ScoreReport> getList() {
		return list;
	}
	public void setList(List<ScoreReport> list) {
		this.list = list;
	}


		
}
