/*
 * Backs a grid of liker avatars that grows in steps of 12, capped at 500 and at the list size.
 * Each cell loads an avatar through the image loader and opens that user's home page when tapped.
 * Recycled cells reuse the holder stored in the view tag.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanratix.bean.getTopicinfo;
import com.lanratix.shouxinparent.R;
import com.lanratix.util.ImageLoaderFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

 class MoreImageGridAdapter extends BaseAdapter {

	/**
	 * The visible count is min(500, size, list size). For example, 30 likes show 12, then 24, then
	 * 30 after two addSize calls.
	 */
	private int size =12;//当前展示的头像数量，每次增加12
	private Context mContext;
	private List<getTopicinfo.class_praises> praises;
	private MoreImageGridViewHolder viewHolder;
	private View mView;
	private ImageLoader mImageLoader;
	public MoreImageGridAdapter(Context context ,List<getTopicinfo.class_praises> praises) {
		mContext = context;
		this.praises=praises;
		 mImageLoader =ImageLoaderFactory.getInstance().createImageLoader();
	}
	public  void addSize(){
		this.size+=12;
	 
	}
	
     public int getResultSize(){
    	 // Reports the full list size, unlike getCount, so a caller can tell whether more avatars
    	 // remain.
    	 return null==praises?0:praises.size(); 
     }
	public int getAddSize(){
		return size; 
	}
	@Override
	public int getCount() {
		// 最多展示500个
		return   null==praises?0:Math.min(500, Math.min(size, praises.size()));
	}

	@Override
	public Object getItem(int position) {
		// Always returns null, so callers must read the list directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			mView = LayoutInflater.from(mContext).inflate( R.layout.activity_my_details_headitemopen, parent, false);

			try {
				 viewHolder    =new MoreImageGridViewHolder(mView);
				mView.setTag(viewHolder);
			} catch (NullPointerException e) {
				Log.d("",e.toString());
				// The holder throws when the avatar view is missing; the cell is then returned as
				// null.
				return null;
			}
		} else {
			mView = convertView;
			viewHolder = (MoreImageGridViewHolder) mView.getTag();
		}
		mImageLoader.displayImage(praises.get(position).avatar, viewHolder.mRoundImageView);
		viewHolder.mRoundImageView.setColorFilter(true);
		viewHolder.mRoundImageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent mIntent =new Intent();
				mIntent.setClass(mContext,MyHomePage.class);
				// The uid string is parsed as a long when tapped, so a non-numeric uid throws at
				// that moment.
				mIntent.putExtra("EXTRA_CODE_UID",Long.parseLong(praises.get(position).uid));
				mContext.startActivity(mIntent);
				
			}});
		return mView;
	}

}
