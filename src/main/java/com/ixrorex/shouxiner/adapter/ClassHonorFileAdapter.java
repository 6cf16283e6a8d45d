/*
 * Shows one row per class honor entry: the student's avatar and name, an optional time label, and
 * praise and criticize counts, on alternating backgrounds. getView inflates a row only when none
 * is recycled, keeps its child views in a ViewHolder stored as the row's tag, and refills every
 * view from the entry at that position on each call. The list is held by reference, so changes
 * made through setmHonorItems or to the list itself only show after the caller notifies the
 * adapter.
 */
package com.ixrorex.shouxiner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.common.Convert;
import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.ClassHonorItem;
import com.ixrorex.shouxiner.view.RoundImageView;

import java.util.List;

/**
 * 荣誉榜的 item
 */
public class ClassHonorFileAdapter extends BaseAdapter {

	private LayoutInflater 	 	  mInflater;
	/**
	 * Reassigned on every getView call, so it only refers to the row currently being bound and
	 * holds no state between calls.
	 */
	private ViewHolder 			  mViewHolder;
	private List<ClassHonorItem>  mHonorItems;
	private Context 			  mContext;

	public List<ClassHonorItem> getmHonorItems() {
		return mHonorItems;
	}
	public void setmHonorItems(List<ClassHonorItem> mHonorItems) {
		this.mHonorItems = mHonorItems;
	}
	public ClassHonorFileAdapter(Context context , List<ClassHonorItem> hononItem) {
		this.mHonorItems = hononItem;
		this.mContext    = context;
		mInflater        = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list must be non-null here, since there is no null check before size().
		return mHonorItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mHonorItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.view_honor_class_item, null);
			
			mViewHolder = new ViewHolder();
			mViewHolder.mHonor_classitem_icon       = (RoundImageView) convertView.findViewById(R.id.honor_classitem_icon);
			mViewHolder.mHonor_classitem_name       = (TextView)convertView.findViewById(R.id.honor_classitem_name);
			mViewHolder.mHonor_item_praise_conut    = (TextView)convertView.findViewById(R.id.honor_item_praise_conut);
			mViewHolder.mImprovement_layout         = (RelativeLayout)convertView.findViewById(R.id.improvement_layout);
			mViewHolder.mHonor_item_improvement_conut= (TextView)convertView.findViewById(R.id.honor_item_improvement_conut);
			mViewHolder.mHonor_time                 = (TextView)convertView.findViewById(R.id.honor_time);
			// Storing the holder as the tag lets recycled rows skip the findViewById lookups in
			// the else branch.
			convertView.setTag(mViewHolder);
		}else {

			mViewHolder = (ViewHolder)convertView.getTag();
		}

		/*背景特别*/
		if (position%2 != 0) {
			// Odd positions (1, 3, 5…) get gray17 and even ones get white1, which gives stripes.
			// Both branches set a color, so a recycled row never keeps the previous row's stripe.
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.gray17));
		}else {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white1));
		}

		ClassHonorItem honorItem = mHonorItems.get(position);
		// When there is no student, the avatar and name are reset explicitly, so a recycled row
		// does not keep the last student's picture or name.
		if(honorItem.student!=null){
			ImageManager.displayImage(AttachHelper.getMmlogoUrl(honorItem.student.icon), mViewHolder.mHonor_classitem_icon,R.drawable.default_avatar, R.drawable.default_avatar);
			mViewHolder.mHonor_classitem_name.setText(honorItem.student.userName);
		}else {
			mViewHolder.mHonor_classitem_icon.setImageResource(R.drawable.default_avatar);
			mViewHolder.mHonor_classitem_name.setText("");
		}

		// A ts of 0 means no time is shown. Otherwise ts is taken as seconds: the 1000L keeps the
		// product in long arithmetic, so 1,500,000,000 becomes 1,500,000,000,000 ms without int
		// overflow.
		if (honorItem.ts == 0) {
			mViewHolder.mHonor_time.setText("");
		}else {
			mViewHolder.mHonor_time.setText(Resource.getResourceString(R.string.honor_order_teacher_f)+"  "+Convert.toDate(honorItem.ts*1000L));
		}

		mViewHolder.mImprovement_layout.setVisibility(View.VISIBLE);
		// Prefixing with "" turns the count into a String, because TextView.setText(int) would
		// read a bare int as a string resource id.
		mViewHolder.mHonor_item_improvement_conut.setText(""+honorItem.criticizeCount);
		mViewHolder.mHonor_item_praise_conut.setText(""+honorItem.praiseCount);
		return convertView;
	}

	public static class ViewHolder{
		public RoundImageView 			 mHonor_classitem_icon;
		public TextView                  mHonor_classitem_name;
		public TextView                  mHonor_item_praise_conut;
		public RelativeLayout            mImprovement_layout;
		public TextView                  mHonor_item_improvement_conut;
		public TextView                  mHonor_time;
	}

}
