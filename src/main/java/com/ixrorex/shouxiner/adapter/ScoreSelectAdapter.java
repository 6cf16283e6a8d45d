/*
 * Shows score reports as a checkable list in which at most one report per course type can be
 * selected. The constructor seeds two maps from the given arrays: selected report ids and course
 * types that already have a selection. getView redraws each row from those maps and writes
 * isChecked and canCheck back onto the ScoreReport. The row click handler toggles both maps and
 * calls notifyDataSetChanged so every row is redrawn. A click on a disabled row looks for the
 * selected report of the same course type and offers a dialog that swaps the selection to the
 * clicked report.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.model.ScoreBasicReport;
import com.ixrorex.shouxiner.model.ScoreReport;
import com.ixrorex.shouxiner.util.DateTimeUtil;
import com.ixrorex.shouxiner.view.IPhoneStyleDialog;
import com.ixrorex.shouxiner.view.IcomoonTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

//成绩报告选择适配器
public class ScoreSelectAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity activity;
	//显示选中状态的
	private HashMap<Long, String> mIDS = new HashMap<Long, String>();
	//存储当前选中的成绩报告类型
	private HashMap<Integer, String> mTypes = new HashMap<Integer, String>();//是否可以选择
	private List<ScoreReport> list;
	private List<Integer> imgList;
	
	/**
	 * mContext must be an Activity or the cast throws; both arrays must be non-null, and duplicate
	 * entries collapse into one key.
	 */
	public ScoreSelectAdapter(Context mContext, LayoutInflater inflater, List<ScoreReport> list, long [] checkIDs,int[] checkTypes) {
		this.activity = (Activity) mContext;
		this.inflater = inflater;
		this.list = list;
		for( int i=0;i<checkIDs.length;i++){
			long id = checkIDs[i];
			mIDS.put(id, "");
		}
		for( int i=0;i<checkTypes.length;i++){
			int id = checkTypes[i];
			mTypes.put(id, "");
		}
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
	 * Cycles through the five pie drawables: position 7 gives 7 % 5 = 2, which is pie_3, while
	 * positions 0 to 4 are used directly.
	 */
	private int getImageRes(int i){
		int index = i;
		if( i>=imgList.size()){
			int c = i%imgList.size();
			index = c;
		}
		return imgList.get(index);
	}

	@Override
	public int getCount() {
		if( list!=null)
			return list.size();
		return 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.score_select_item_layout, null);
			holder.item_layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
			holder.crli_img = (ImageView) convertView.findViewById(R.id.crli_img);
			holder.crli_check = (IcomoonTextView) convertView.findViewById(R.id.crli_check);
			holder.crli_title = (TextView) convertView.findViewById(R.id.crli_title);
			holder.crli_center_text = (TextView) convertView.findViewById(R.id.crli_center_text);
			holder.crli_bottom_text1 = (TextView) convertView.findViewById(R.id.crli_bottom_text1);
			holder.crli_bottom_text2 = (TextView) convertView.findViewById(R.id.crli_bottom_text2);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		holder.crli_img.setImageResource(getImageRes(position));
		final ScoreReport scoreReport = list.get(position);
		
		String title = "";
		if( scoreReport.reportInfo!=null && scoreReport.reportInfo.name!=null ){
			title = scoreReport.reportInfo.name;
		}
		
		String centerText = "";
		if( scoreReport.ownerUser!=null && scoreReport.ownerUser.userName!=null ){
			// The tab separates the user name from the report date that may follow it.
			centerText = scoreReport.ownerUser.userName + "\t";
		}
		if( scoreReport.reportInfo!=null ){
			centerText += DateTimeUtil.getDateToString(scoreReport.reportInfo.date);
		}
		
		holder.crli_title.setText(title);
		holder.crli_center_text.setText(centerText);
		
		String type1 = "";
		String type2 = "";
		if(scoreReport.reportInfo!=null ){
			type1 = ScoreBasicReport.testTypeToString(scoreReport.reportInfo.testType);
			type2 = ScoreBasicReport.courseTypeToString(scoreReport.reportInfo.courseType);
		}
		
		// An empty label hides its view; both branches set visibility because a recycled row keeps
		// its previous state.
		if( type1.equals("")) holder.crli_bottom_text1.setVisibility(View.GONE);
		else{
			holder.crli_bottom_text1.setText(type1);
			holder.crli_bottom_text1.setVisibility(View.VISIBLE);
		}
		
		if( type2.equals("")) holder.crli_bottom_text2.setVisibility(View.GONE);
		else{
			holder.crli_bottom_text2.setText(type2);
			holder.crli_bottom_text2.setVisibility(View.VISIBLE);
		}
		
		// isChecked is recomputed from mIDS on every bind, so the map, not the model flag, decides
		// the selection.
		if( mIDS.containsKey(scoreReport.id)) {
			holder.crli_check.setText("\ue629");
			holder.crli_check.setTextColor( activity.getResources().getColor(R.color.srs_name_text) );
			scoreReport.isChecked = true;
		}else{
			holder.crli_check.setText( activity.getString(R.string.commit_no_choose) );
			holder.crli_check.setTextColor( activity.getResources().getColor(R.color.gray3) );
			scoreReport.isChecked = false;
		}
		//默认都可以选择
		holder.item_layout.setAlpha(1);
		scoreReport.canCheck = true;
		// A row is disabled only when it is unselected and its course type is taken. For example,
		// if report A of course type 3 is selected, report B of type 3 is drawn at half alpha,
		// while A stays enabled so it can be unchecked.
		if( scoreReport.isChecked==false && scoreReport.reportInfo!=null && mTypes.containsKey(scoreReport.reportInfo.courseType)){
			holder.item_layout.setAlpha(0.5f);
			scoreReport.canCheck = false;
		}
		
		holder.item_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if( scoreReport.canCheck ){
				if( scoreReport.isChecked ){
					// Removing the course type re-enables the other reports of that type on the
					// next redraw.
					mIDS.remove(scoreReport.id);
					if( scoreReport.reportInfo!=null ) mTypes.remove(scoreReport.reportInfo.courseType);
					scoreReport.isChecked = false;
				}else{
					mIDS.put(scoreReport.id, "");
					if( scoreReport.reportInfo!=null ) mTypes.put(scoreReport.reportInfo.courseType,"");
					scoreReport.isChecked = true;
				}
				notifyDataSetChanged();
			}else{
				//选不了了
				String str = "";
				// reportInfo is non-null here, because canCheck is false only for rows that passed
				// the reportInfo check when bound.
				str = ScoreBasicReport.courseTypeToString(scoreReport.reportInfo.courseType);
				
				//找到一个选中的
				ScoreReport rp = null;
				// Takes the first report in list order that is selected and has the same course
				// type.
				Iterator<ScoreReport> it=list.iterator();    
				while(it.hasNext()){    
					ScoreReport r = it.next();
					if( mIDS.containsKey(r.id) && r.reportInfo!=null && r.reportInfo.courseType==scoreReport.reportInfo.courseType ){
						rp = r;
						break;
					}
				}
				
				// If no such report is found, the click does nothing.
				if( rp != null ){
					IPhoneStyleDialog dlg = new IPhoneStyleDialog(activity, null, activity.getString(R.string.score_group_score_choose_fail, str,rp.reportInfo.name), null, null);
					final ScoreReport c = rp;
					dlg.setListener(null, new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//先把选中的取消 再加上新的
							mIDS.remove(c.id);
							// mTypes is left unchanged, because the old and the new report share
							// one course type.
							mIDS.put(scoreReport.id, "");
							c.isChecked = false;
							scoreReport.isChecked = true;
							notifyDataSetChanged();
						}
					});
					dlg.show();
				}
			}
			}
		});
		
		return convertView;
	}
	
	public List<ScoreReport> getList() {
		return list;
	}
	
	/**
	 * This neither redraws nor clears the selection maps, so ids from the old list stay in getIDs.
	 */
	public void setList(List<ScoreReport> list) {
		this.list = list;
	}
	
	/**
	 * Returns the map's live key view, so it reflects later clicks, and removing from it also
	 * deselects.
	 */
	public Set<Long> getIDs(){
		return mIDS.keySet();
	}
	
	static class Holder {
		private RelativeLayout item_layout;
		private ImageView crli_img;
		private IcomoonTextView crli_check;
		private TextView crli_title;
		private TextView crli_center_text;
		private TextView crli_bottom_text1;
		private TextView crli_bottom_text2;
	}
	
	
}
