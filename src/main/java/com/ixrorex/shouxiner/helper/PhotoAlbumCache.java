/*
 * Keeps square video thumbnails, keyed by file path, in a least-recently-used memory cache with a
 * byte budget. loadBitmap shows a cached thumbnail or a placeholder. On a miss outside fast
 * scrolling, it starts a background task for a VideoFragment's grid. The task extracts a frame,
 * scales it, stores it and refreshes the adapter. The rebind then finds the bitmap in the cache.
 * mCurrentTasks stops two tasks from running for the same key.
 */
package com.ixrorex.shouxiner.helper;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.VideoGridViewAdapter;
import com.ixrorex.shouxiner.fragment.VideoFragment;

import java.util.ArrayList;

public class PhotoAlbumCache
{
	private LruCache<String, Bitmap> mBitmapCache;
	private ArrayList<String> mCurrentTasks;
	private int mMaxWidth;

	/**
	 * Constructor of <CODE>PhotoAlbumCache</CODE>.
	 * Create a new <CODE>PhotoAlbumCache</CODE> representing an in-memory cache
	 * for video thumbnails.
	 * 
	 * @param maxSize  The maximum size of the cache, in bytes.
	 * @param maxWidth  The width and height the thumbnails are scaled to.
	 * @param cacheSize  Not used.
	 */
	public PhotoAlbumCache(int maxSize, int maxWidth, int cacheSize)
	{
		this.mMaxWidth = maxWidth;
		
		mBitmapCache = new LruCache<String, Bitmap>(maxSize)
		{
			@Override
			protected int sizeOf(String k, Bitmap v)
			{
				// Counts four bytes per pixel, so maxSize is a byte budget; for example, a 200x200
				// thumbnail weighs 160000.
				return v.getHeight() * v.getWidth() * 4;
			}
		};
		
		mCurrentTasks = new ArrayList<String>();
	}
	
	private void addBitmapToCache(String key, Bitmap bitmap)
	{
		// An existing entry for the key is kept rather than replaced.
		if (getBitmapFromCache(key) == null)
    	{
    		mBitmapCache.put(key, bitmap);
    	}
	}
	
	private Bitmap getBitmapFromCache(String key)
	{
		return mBitmapCache.get(key);
	}
	
	public void clearCache()
	{
		mBitmapCache.evictAll();
	}
	
	public int size()
	{
		return mBitmapCache.size();
	}
	
	public void loadBitmap(Fragment fragment, String imageKey, ImageView imageView, boolean isFastScroll)
	{
		Bitmap cachedBitmap = getBitmapFromCache(imageKey);

		if (cachedBitmap != null)
		{
			imageView.setImageBitmap(cachedBitmap);
		}
		else
		{
			imageView.setImageResource(R.drawable.image_default);
			
			// During fast scrolling only the placeholder is shown, and no task starts while one
			// for this key is still in flight.
			if (!isFastScroll && !mCurrentTasks.contains(imageKey))
			{
				// Only a VideoFragment gets a task, since its adapter is the one refreshed
				// afterwards.
				if (fragment instanceof VideoFragment)
				{
					new BitmapLoaderTask(imageKey, 
							((VideoFragment)fragment).getAdapter()).execute();
				}
			}
		}
	}
	
	private class BitmapLoaderTask extends AsyncTask<Void, Void, Bitmap>
	{
		private String mImageKey;
		private VideoGridViewAdapter mAdapter;
		
		public BitmapLoaderTask(String imageKey, VideoGridViewAdapter adapter)
		{
			mAdapter = adapter;
			mImageKey = imageKey;
		}
		
		@Override
		protected void onPreExecute()
		{
			// This method and onPostExecute run on the main thread, so mCurrentTasks is only
			// changed there.
			mCurrentTasks.add(mImageKey);
		}
		
		@Override
		protected Bitmap doInBackground(Void... params)
		{
			try
			{
				Bitmap thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(mImageKey,
						MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
				
				Bitmap bitmap = null;
				
				if (thumbnailBitmap!=null) {
					// Scaled to a square mMaxWidth pixels on each side whatever the frame's aspect
					// ratio, with filtering turned off.
					bitmap = Bitmap.createScaledBitmap(thumbnailBitmap, 
					        mMaxWidth, 
					        mMaxWidth, 
					        false);
					addBitmapToCache(mImageKey, bitmap);
				}
			    
				return bitmap;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			mCurrentTasks.remove(mImageKey);
			
			if (bitmap != null && mAdapter != null)
			{
				// Refreshing the adapter rebinds the grid, and loadBitmap then finds this bitmap
				// in the cache.
				mAdapter.notifyDataSetChanged();
			}
		}
	}

}
