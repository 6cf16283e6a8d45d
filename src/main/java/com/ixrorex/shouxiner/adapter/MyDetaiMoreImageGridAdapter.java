/*
 * Shows a grid of user avatars from a praise list, twelve at first. Each addSize call widens the
 * shown count by twelve, and it never goes above 500. getResultSize and getAddSize let the caller
 * compare the total with the shown count to decide whether more remain. Tapping an avatar opens
 * MyHomePageActivity, passing that user's uid under the extra key EXTRA_DATA_UID.
 */
package com.ixrorex.shouxiner.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.MyHomePageActivity;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.UserBase;
import com.ixrorex.shouxiner.view.RoundImageView;

import java.util.List;

public class MyDetaiMoreImageGridAdapter extends BaseAdapter {

	private List<UserBase> mPraiseList;
	private Context mContext;
	private MoreImageGridViewHolder mViewHolder;
	/**
	 * Starts at 12 and grows by 12 with each addSize call; getCount caps it at the list size and
	 * at 500.
	 */
	private int mSize = 12;
	private View mView;

	public MyDetaiMoreImageGridAdapter(Context context, List<UserBase> praise) {
		mContext = context;
		this.mPraiseList = praise;
	}

	public void addSize() {
		mSize += 12;
	}

	public int getResultSize() {
		return mPraiseList == null ? 0 : mPraiseList.size();
	}

	public int getAddSize() {
		return mSize;
	}

	@Override
	public int getCount() {
		// Shows mSize items, at most 500, while more exist. Once mSize reaches the list size, all are
		// shown up to 500. For example, with 30 users it shows 12, then 24, then 30 after the second
		// addSize.
		if (mPraiseList == null) {
			return 0;
		} else if (mSize < mPraiseList.size()) {
			return mSize < 500 ? mSize : 500;
		}
		return 500 < mPraiseList.size() ? 500 : mPraiseList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPraiseList == null ? null : mPraiseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_my_details_headitemopen, parent, false);
			// The holder throws NullPointerException when the layout lacks the HeadView view; in
			// that case getView returns null instead of a row.
			try {
				mViewHolder = new MoreImageGridViewHolder(mView);
				mView.setTag(mViewHolder);
			} catch (NullPointerException e) {
				return null;
			}
		} else {
			mView = convertView;
			mViewHolder = (MoreImageGridViewHolder) mView.getTag();
		}

		// position is below getCount, which never exceeds the list size, so this lookup stays in
		// range.
		ImageManager.displayImage(
				AttachHelper.getMmlogoUrl(mPraiseList.get(position).icon),
				mViewHolder.mRoundImageView, R.drawable.default_avatar,
				R.drawable.default_avatar);
		mViewHolder.mRoundImageView.setColorFilter(true);
		mViewHolder.mRoundImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, MyHomePageActivity.class);
				intent.putExtra("EXTRA_DATA_UID",
						mPraiseList.get(position).uid);
				mContext.startActivity(intent);
			}
		});

		return mView;
	}

	class MoreImageGridViewHolder {

		RoundImageView mRoundImageView;

		public MoreImageGridViewHolder(View view) {

			mRoundImageView = (RoundImageView) view.findViewById(R.id.HeadView);

			// Throws so that getView can detect a layout without the avatar view and return null.
			if (mRoundImageView == null) {
				throw new NullPointerException("R.id.headview is null");
			}
		}

	}

}
