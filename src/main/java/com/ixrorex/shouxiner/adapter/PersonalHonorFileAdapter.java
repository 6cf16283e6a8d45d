/*
 * Binds a student's honor records as list rows, each with the giver's avatar, an honor line, a
 * relative time, the giver's name and a flower exchange button. Rows are grouped by calendar day:
 * a pass over the whole list marks the first item of every run of equal day strings with showBar.
 * getView shows a date header only on those items, labelled with the today string when the day
 * matches the current date. That pass runs in the constructor and again in every
 * notifyDataSetChanged, so after the list or its order changes the caller must notify before the
 * headers are right.
 */
package com.ixrorex.shouxiner.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import com.ixrorex.shouxiner.listenter.ExchangeFlowersListenter;
import com.ixrorex.shouxiner.model.StudentHonorListItem;
import com.ixrorex.shouxiner.view.RoundImageView;

import java.util.Date;
import java.util.List;

//荣誉档案适配器
public class PersonalHonorFileAdapter extends BaseAdapter {

	/**
	 * Must be non-null at construction, since the grouping pass iterates it straight away.
	 */
	private List<StudentHonorListItem> mStudentHonorListItems;

	private LayoutInflater mInflater;
	/**
	 * Holder of the row being bound; reassigned on every getView.
	 */
	private ViewHolder mViewHolder;
	private Context mContext;
	/**
	 * Counter view owned by the caller and handed to each exchange listener.
	 */
	private TextView mExchange_flower_count;
    /**
     * Day string of the previous item during a grouping pass; reset to "" before each pass so the
     * first item always gets a header.
     */
    private String itemTime = "";

	public List<StudentHonorListItem> getmStudentHonorListItems() {
		return mStudentHonorListItems;
	}

	/**
	 * Replaces the list without recomputing showBar, so notifyDataSetChanged must follow.
	 */
	public void setmStudentHonorListItems(
			List<StudentHonorListItem> mStudentHonorListItems) {
		this.mStudentHonorListItems = mStudentHonorListItems;
	}

	public PersonalHonorFileAdapter(Context mContext, List<StudentHonorListItem> mStudentHonorListItems,TextView mExchange_flower_count) {
		this.mStudentHonorListItems = mStudentHonorListItems;
		this.mContext = mContext;

		mInflater = LayoutInflater.from(mContext);
        itemTime = "";
		this.mExchange_flower_count=mExchange_flower_count;
        // ts is in seconds, hence the *1000 before formatting. Only neighbours are compared: days
        // A, A, B, A give showBar true, false, true, true.
        for (StudentHonorListItem item : this.mStudentHonorListItems) {
            String ts = Convert.toDate(item.ts * 1000L);
            if (!itemTime.equals(ts)) {
                itemTime = ts;
                item.showBar = true;
            } else {
                item.showBar = false;
            }
        }
	}

	@Override
	public int getCount() {
		return mStudentHonorListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mStudentHonorListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_honor_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mHonor_item_icon = (RoundImageView) convertView
					.findViewById(R.id.honor_item_icon);

			mViewHolder.mHonor_item_content = (TextView) convertView
					.findViewById(R.id.honor_item_content);
			mViewHolder.mHonor_item_time = (TextView) convertView
					.findViewById(R.id.honor_item_time);
			mViewHolder.mHonor_item_name = (TextView) convertView
					.findViewById(R.id.honor_item_name);
			mViewHolder.mHonor_item_honor_exchange = (TextView) convertView
					.findViewById(R.id.honor_item_honor_exchange);
            mViewHolder.mTop_time_layout = (RelativeLayout) convertView.findViewById(R.id.top_time_layout);
			mViewHolder.mHonor_item_honor_flower = (TextView) convertView
					.findViewById(R.id.honor_item_honor_flower);
            mViewHolder.mTop_time_view = (TextView) convertView.findViewById(R.id.top_time_view);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		StudentHonorListItem mStudentHonorListItem = mStudentHonorListItems.get(position);
		ImageManager.displayImage(AttachHelper.getMmlogoUrl(mStudentHonorListItem.icon), mViewHolder.mHonor_item_icon, R.drawable.default_avatar, R.drawable.default_avatar);
		String name = "";
		if (!TextUtils.isEmpty(mStudentHonorListItem.name)) {
			name = mStudentHonorListItem.name;
		}
		// A categoryId of -1 picks the honor_name string and any other value picks honor_name2; a
		// missing name becomes an empty prefix.
		if (mStudentHonorListItem.categoryId== -1) {
			mViewHolder.mHonor_item_content.setText(name + "  " + Resource.getResourceString(R.string.honor_name));
		}else{
			mViewHolder.mHonor_item_content.setText(name + "  " + Resource.getResourceString(R.string.honor_name2));
		}

		mViewHolder.mHonor_item_time.setText(Convert.getDiffTime(mStudentHonorListItem.ts));

		String ts=Convert.toDate(mStudentHonorListItem.ts * 1000L);
		// Today's day string, compared with the item's to choose between the today label and the
		// plain date.
		String nowtime=Convert.toDate(new Date().getTime());
		if(mStudentHonorListItem.showBar) {
			mViewHolder.mTop_time_view.setText(ts.equals(nowtime)?Resource.getResourceString(R.string.chat_time_bubble_today):ts);
            mViewHolder.mTop_time_layout.setVisibility(View.VISIBLE);
		}else {
			mViewHolder.mTop_time_layout.setVisibility(View.GONE);
		}

		if (mStudentHonorListItem.fromUser != null) {
			mViewHolder.mHonor_item_name.setText(mStudentHonorListItem.fromUser.userName);
		} else {
			mViewHolder.mHonor_item_name.setText("");
		}
		// canReceive decides whether the flower and exchange views appear at all; isReceived,
		// below, decides whether the exchange button is active or shows the already-exchanged
		// text.
		if (mStudentHonorListItem.canReceive) {
			mViewHolder.mHonor_item_honor_flower.setVisibility(View.VISIBLE);
			mViewHolder.mHonor_item_honor_exchange.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.mHonor_item_honor_flower.setVisibility(View.GONE);
			mViewHolder.mHonor_item_honor_exchange.setVisibility(View.GONE);
		}

		if (!mStudentHonorListItem.isReceived) {
			mViewHolder.mHonor_item_honor_exchange.setEnabled(true);
			mViewHolder.mHonor_item_honor_exchange.setText(Resource.getResourceString(R.string.honor_button_exchange));

			// A new listener on each bind ties the button to the current item and holder, so a
			// recycled row acts on the record it now shows.
			mViewHolder.mHonor_item_honor_exchange.setOnClickListener(new ExchangeFlowersListenter(mViewHolder, mStudentHonorListItem,mExchange_flower_count));
		} else {
			mViewHolder.mHonor_item_honor_exchange.setEnabled(false);
			mViewHolder.mHonor_item_honor_exchange.setText(Resource.getResourceString(R.string.honor_button_exchange_already));
		}

		return convertView;
	}

    @Override
    public void notifyDataSetChanged() {
        // Same grouping pass as in the constructor, run before the base notification so headers
        // match the current list when views are rebound.
        itemTime="";
        for (StudentHonorListItem item : mStudentHonorListItems) {
            String ts = Convert.toDate(item.ts * 1000L);
            if (!itemTime.equals(ts)) {
                itemTime = ts;
                item.showBar = true;
            } else {
                item.showBar = false;
            }
        }
        super.notifyDataSetChanged();
    }

    public static class ViewHolder {
		public RoundImageView mHonor_item_icon;
		public TextView mHonor_item_content;
		public TextView mHonor_item_time;
		public TextView mHonor_item_name;
		public TextView mHonor_item_honor_exchange;
        private RelativeLayout mTop_time_layout;
		public TextView mHonor_item_honor_flower;
        private TextView mTop_time_view;
	}

}
