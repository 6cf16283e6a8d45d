/*
 * Shows a swipeable, full-screen set of photos passed in by intent: full-image URLs, index-aligned
 * thumbnail URLs, and a starting index. Each page is a bare ImageView that first shows the
 * thumbnail from the image loader's memory cache, or a default drawable, and then has the loader
 * fetch the full image into that same view. The circle indicator tracks the pager, and the screen
 * closes when no URLs are given.
 */
package com.lanratix.shouxinparent.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanratix.shouxinparent.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class ViewPhotosActivity extends BaseActivity {
	/**
	 * Both URL extras are read as serializable ArrayList<String>. The thumbnail list must line up
	 * with this one by index.
	 */
	public static final String INTENT_URLS_KEY = "photo_urls";
	public static final String INTENT_THUMBNAIL_URLS_KEY = "t_photo_urls";
	public static final String INTENT_INDEX_KEY = "photo_index";

	ViewPager mViewPager;
	PhotoAdapter mPhotoAdapter;
	ArrayList<String> mUrls = new ArrayList<String>();
 	ArrayList<String> mTurls = new ArrayList<String>();
 	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_photos);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.title_activity_view_photos);

		int index = getIntent().getIntExtra(INTENT_INDEX_KEY, 0);
		mUrls = (ArrayList<String>) getIntent().getSerializableExtra(INTENT_URLS_KEY);
		// With no URLs the adapter is never attached, so nothing else in onCreate touches the
		// lists.
		if (mUrls == null || mUrls.size() == 0) {
			finish();
		} else {
			mTurls = (ArrayList<String>) getIntent().getSerializableExtra(INTENT_THUMBNAIL_URLS_KEY);
			mViewPager = (ViewPager) findViewById(R.id.pager);
			mPhotoAdapter = new PhotoAdapter();
			mViewPager.setAdapter(mPhotoAdapter);
			CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.titles);
			// The pager is moved first and the indicator is then given the same index, so both
			// start on the requested photo.
			mViewPager.setCurrentItem(index);
			mIndicator.setViewPager(mViewPager, index);
		}
	}

	private class PhotoAdapter extends PagerAdapter {

		@Override
		public int getItemPosition(Object object) {
			// Pages are ImageViews, not strings, so indexOf returns -1, which equals
			// POSITION_UNCHANGED; existing pages are kept when the data changes.
			return mUrls.indexOf(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int count = getCount();
			ImageView imageView = new ImageView(getApplicationContext());
			ViewPager.LayoutParams imageLayoutParams = new ViewPager.LayoutParams();
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(imageLayoutParams);
			if (count != 0) {
				String yURL = mUrls.get(position);
				// A thumbnail list that is null or shorter than the URL list throws here.
				String fURL = mTurls.get(position); 
				imageView.setTag(yURL);
				// Show the cached thumbnail while the full image loads
				java.util.List<Bitmap> cached = com.nostra13.universalimageloader.utils.MemoryCacheUtils.findCachedBitmapsForImageUri(fURL, ImageLoader.getInstance().getMemoryCache());
				// Takes the first cached bitmap for the thumbnail URI, which may be any cached
				// size of it.
				Bitmap bitmap = cached.isEmpty() ? null : cached.get(0);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}else {
					imageView.setImageResource(R.drawable.icon_recommend_default);
				}
				// The loader replaces the placeholder once the full image arrives.
				ImageLoader.getInstance().displayImage(yURL, imageView);
			}
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view itself is the page key, which is why isViewFromObject compares by identity.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			int size = mUrls.size();
			return size;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
}
