package com.ixrorex.shouxiner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.UserBase;
import com.ixrorex.shouxiner.view.RoundImageView;

import java.util.List;

/**
 * Head pictures of the users who praised, one per grid cell. The grid's item click opens the
 * user; the picture itself takes no clicks.
 */
public class SupportUsersAdapter extends BaseAdapter {

	private Context mContext;
	private List<UserBase> mList;

	public SupportUsersAdapter(Context context, List<UserBase> list) {
		mContext = context;
		mList = list;
	}

	public List<UserBase> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RoundImageView headView;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_my_details_headitemopen, parent, false);
			headView = (RoundImageView) convertView.findViewById(R.id.HeadView);
			headView.setClickable(false);
			headView.setFocusable(false);
			convertView.setTag(headView);
		} else {
			headView = (RoundImageView) convertView.getTag();
		}
		ImageManager.displayImage(AttachHelper.getMmlogoUrl(mList.get(position).icon), headView,
				R.drawable.default_avatar, R.drawable.default_avatar);
		return convertView;
	}
}
