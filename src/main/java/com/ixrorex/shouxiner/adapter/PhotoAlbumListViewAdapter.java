/*
 * Fills an album-picker list with image buckets and marks the chosen bucket with a check icon. The
 * constructor inserts buckets from MediaStoreHelper at the head of the caller's own list, so that
 * list grows by one or two entries. getView binds each bucket's name, count and cover, and
 * attaches a ListViewItemClickListener. On a click, that listener stores the bucket id in
 * mCurrentItem, redraws the list so the check moves, and passes id and name to the registered
 * OnImageBucketListItemClickListener.
 */
package com.ixrorex.shouxiner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.helper.BitmapCache;
import com.ixrorex.shouxiner.helper.MediaStoreHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.ImageBucket;

import java.util.List;

public class PhotoAlbumListViewAdapter extends BaseAdapter {
	public final String  TAG 	      = getClass().getSimpleName();
	private Context 	 mContext;
	private List<ImageBucket> mDataLists;
	private MediaStoreHelper  mMediaStoreHelper;
	private BitmapCache	bitmapCache;
	
	private OnImageBucketListItemClickListener mOnImageBucketListItemClickListener;
	
	//记录当前选中的文件夹
	public int  mCurrentItem;
	/**
	 * Shared holder that each getView call reassigns, either to a new holder or to the one tagged
	 * on the recycled row, before binding.
	 */
	private ViewHolder mViewHolder;
	
	public PhotoAlbumListViewAdapter(Context mContext, List<ImageBucket> mDataLists, boolean useCamera) {
		this.mContext   = mContext;
		this.mDataLists = mDataLists;
		
		this.mMediaStoreHelper = MediaStoreHelper.getHelper();
		this.mMediaStoreHelper.initHelper(mContext);
		
		ImageBucket mImageBucket = new ImageBucket();
		// Inserts into the list passed in, not a copy, so the caller's entries shift down by one.
		mDataLists.add(0, mMediaStoreHelper.getCameraImageBucket());
		if (useCamera) {
			mImageBucket = new ImageBucket();
			// Added only when useCamera is true, at index 1 right after the bucket inserted above,
			// so the caller's entries shift by two in that case.
			mDataLists.add(1, mMediaStoreHelper.getCameraVideoBucket());
			
		}

		bitmapCache = new BitmapCache();
	}
	
	@Override
	public int getCount() {
		return mDataLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageBucket mImageBucket = null;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			LayoutInflater inflate = LayoutInflater.from(mContext);
			convertView = inflate.inflate(R.layout.view_photo_album_listitem, null);
			mViewHolder.rlItem   = (RelativeLayout)convertView.findViewById(R.id.mRL_Item);
			mViewHolder.ivIcon   = (ImageView)convertView.findViewById(R.id.mIv_Icon);
			mViewHolder.tvName   = (TextView)convertView.findViewById(R.id.mTv_Name);
			mViewHolder.tvCount  = (TextView)convertView.findViewById(R.id.mTv_Count);
			mViewHolder.ivChecked= (ImageView)convertView.findViewById(R.id.mIv_Checked);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder)convertView.getTag();
		}
		
		// Guards against a position beyond the list, in which case the row is returned without
		// binding.
		if (position < mDataLists.size()) {
			mImageBucket = mDataLists.get(position);
			if (mImageBucket != null) {
				mViewHolder.tvName.setText(mImageBucket.BucketName);//设置文件夹名称
				mViewHolder.tvCount.setText(mContext.getResources().getString(R.string.photo_album_activity_photo_count, String.valueOf(mImageBucket.Count)));
				mViewHolder.ivChecked.setVisibility(View.INVISIBLE);
				
				// A BucketID of -2 picks the video count string; both branches load the same cover
				// and tag the icon with the cover path.
				if (-2 == mImageBucket.BucketID) {
					//视频专辑显示的统计数量
					mViewHolder.tvCount.setText(mContext.getResources().getString(R.string.photo_album_activity_video_count, String.valueOf(mImageBucket.Count)));
					ImageManager.displayImage(mImageBucket.BucketImage, mViewHolder.ivIcon, R.drawable.image_default, R.drawable.image_default);
					mViewHolder.ivIcon.setTag(mImageBucket.BucketImage);
				} else {
					mViewHolder.tvCount.setText(mContext.getResources().getString(R.string.photo_album_activity_photo_count, String.valueOf(mImageBucket.Count)));
					ImageManager.displayImage(mImageBucket.BucketImage, mViewHolder.ivIcon, R.drawable.image_default, R.drawable.image_default);
					mViewHolder.ivIcon.setTag(mImageBucket.BucketImage);
				}
				
				// The check follows mCurrentItem, which starts at the int default 0, so a bucket
				// with id 0 shows checked until some item is clicked.
				if (mImageBucket.BucketID == mCurrentItem) {
					mViewHolder.ivChecked.setVisibility(View.VISIBLE);
				} else {
					mViewHolder.ivChecked.setVisibility(View.INVISIBLE);
				}
				
				// IsSelected forces the check for one bind only and is then cleared, so on later
				// redraws only the mCurrentItem match keeps the check visible.
				if (mImageBucket.IsSelected) {
					mViewHolder.ivChecked.setVisibility(View.VISIBLE);
					mImageBucket.IsSelected = false;
				}
				
				// A new listener is made on each bind so that a recycled row gets the position it
				// currently shows.
				mViewHolder.rlItem.setOnClickListener(new ListViewItemClickListener(mContext, mDataLists, position));
			}
		}
		
		return convertView;
	}
	
	public static class ViewHolder {
		public RelativeLayout rlItem;
		public ImageView ivIcon;
		public TextView  tvName;
		public TextView  tvCount;
		public ImageView ivChecked;
	}
	
    public void setOnImageBucketListItemClickListener(OnImageBucketListItemClickListener listener) {
        mOnImageBucketListItemClickListener = listener;
    }
    
    public interface OnImageBucketListItemClickListener {
    	public void onImageBucketListItemClick(int id, String name);
    }
    
    class ListViewItemClickListener implements View.OnClickListener {
    	
    	private Context mContext;
    	private List<ImageBucket> mLists;
    	private int  mPosition;
    	
    	public ListViewItemClickListener(Context mContext, List<ImageBucket> mLists, int mPosition) {
    		this.mPosition = mPosition;
    		this.mContext  = mContext;
    		this.mLists  = mLists;
    	}
    	
    	public void onClick(View v) {
    		ImageBucket mImageBucket = mLists.get(mPosition);
    		try {
    			// Set before notifyDataSetChanged so the redraw compares every bucket against the
    			// new id.
    			mCurrentItem = mImageBucket.BucketID;
    			notifyDataSetChanged();
    			if (mOnImageBucketListItemClickListener != null) {
    				mOnImageBucketListItemClickListener.onImageBucketListItemClick(mImageBucket.BucketID, mImageBucket.BucketName);
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
		}
    }
}
