/*
 * Shows a ranked list of TopCharts.TopUser entries: each row has a rank label, the user's avatar
 * and name, and agreeCount set inside styled text. The first three ranks get their own colours,
 * and rank one also gets a background image. Tapping an avatar opens MyHomePageActivity for that
 * user's uid. setmTopUsers swaps the list without redrawing.
 */
package com.ixrorex.shouxiner.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.MyHomePageActivity;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.TopCharts;
import com.ixrorex.shouxiner.util.ViewUtil;
import com.ixrorex.shouxiner.view.RoundImageView;

import java.util.List;

public class StarListAdapter extends BaseAdapter
{
	/**
	 * Must not be null, because getCount, getItem and getView use it without a check.
	 */
	private List<TopCharts.TopUser> mTopUsers;
	private LayoutInflater mLayoutInflater;
	/**
	 * Shared across getView calls and reassigned on each one, the same way as in the other
	 * adapters here.
	 */
	private ViewHolder mViewHolder;
	private Context mContext;
	public static class ViewHolder
	{
		public TextView mStar_number;
		public RelativeLayout mStar_portrait_layout;
		public ImageView mTop_one_bg;
		public RoundImageView mStar_portrait;
		public TextView mStar_name;
		public TextView mStar_count;
	}
	/**
	 * Only replaces the reference; a notifyDataSetChanged call is needed before the rows change.
	 */
	public void setmTopUsers(List<TopCharts.TopUser> topUsers)
	{
		this.mTopUsers=topUsers;
	}
	public StarListAdapter(Context context, List<TopCharts.TopUser> topUsers)
	{
		this.mTopUsers = topUsers;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mContext = context;
	}

	@Override
	public int getCount()
	{
		return mTopUsers.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mTopUsers.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = mLayoutInflater.inflate(R.layout.view_starlist_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mStar_number = (TextView) convertView.findViewById(R.id.star_number);
			mViewHolder.mStar_portrait_layout = (RelativeLayout) convertView.findViewById(R.id.star_portrait_layout);
			mViewHolder.mTop_one_bg = (ImageView) convertView.findViewById(R.id.top_one_bg);
			mViewHolder.mStar_portrait = (RoundImageView) convertView.findViewById(R.id.star_portrait);
			mViewHolder.mStar_name = (TextView) convertView.findViewById(R.id.star_name);
			mViewHolder.mStar_count = (TextView) convertView.findViewById(R.id.star_count);
			convertView.setTag(mViewHolder);
		} else
		{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		final TopCharts.TopUser topUser = mTopUsers.get(position);
		
		// Positions 0 to 9 read "Top1" to "Top10"; from position 10 on only the number shows, so
		// position 10 shows "11".
		if(position<10)
			mViewHolder.mStar_number.setText("Top"+(position+1));
		else
			mViewHolder.mStar_number.setText(""+(position+1));
		setNumberColor(mViewHolder.mStar_number, position);
		
		// Set both ways because a recycled row may come from position 0.
		if (position == 0)
		{
			mViewHolder.mTop_one_bg.setVisibility(View.VISIBLE);
		} else
		{
			mViewHolder.mTop_one_bg.setVisibility(View.GONE);
		}
		// Portrait, name and the profile link come from userInfoBase; without it the row is reset.
		if(topUser.userInfoBase != null){
			// The icon is passed through AttachHelper.getLogo4Url before loading, with the default
			// avatar as both the placeholder and the error image.
			ImageManager.displayImage(AttachHelper.getLogo4Url(topUser.userInfoBase.icon),
				mViewHolder.mStar_portrait, R.drawable.default_avatar,R.drawable.default_avatar);
			mViewHolder.mStar_name.setText(topUser.userInfoBase.userName);
						mViewHolder.mStar_portrait.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v)
							{
								Intent intent = new Intent();
								intent.setClass(mContext,MyHomePageActivity.class);
								intent.putExtra("EXTRA_DATA_UID", topUser.userInfoBase.uid);
								mContext.startActivity(intent);
							}
				});

		} else {
			mViewHolder.mStar_portrait.setImageResource(R.drawable.default_avatar);
			mViewHolder.mStar_name.setText("");
			mViewHolder.mStar_portrait.setOnClickListener(null);
		}
		// Surrounds agreeCount with two resource strings and passes orange as the colour to
		// ViewUtil.setTestViewStyle.
		ViewUtil.setTestViewStyle(mViewHolder.mStar_count, Resource.getResourceString(
			R.string.star_list_item_text1),"" + topUser.agreeCount,Resource.getResourceString(R.string.star_list_item_text3),
				mContext.getResources().getColor(R.color.orange));
	
	
		return convertView;
	}
	
	/**
	 * Positions 0, 1 and 2 get text_top1, text_top2 and text_top3; every later rank shares
	 * text_top_other.
	 */
	private void setNumberColor(TextView mStar_number, int position)
	{
		switch (position)
		{
			case 0:
				mStar_number.setTextColor(mContext.getResources().getColor(R.color.text_top1));
				break;
			case 1:
				mStar_number.setTextColor(mContext.getResources().getColor(R.color.text_top2));
				break;
			case 2:
				mStar_number.setTextColor(mContext.getResources().getColor(R.color.text_top3));
				break;
			default:
				mStar_number.setTextColor(mContext.getResources().getColor(R.color.text_top_other));
				break;
		}
	}
}
