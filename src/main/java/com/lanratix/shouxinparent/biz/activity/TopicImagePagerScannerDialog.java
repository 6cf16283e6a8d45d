/*
 * Dialog that pages through local image files and lets the user delete the one shown. The caller
 * passes file paths, a start index and a delete listener. pagerPosition follows the selected page
 * and drives the "n/total" title. On delete, the listener gets the index, and then the dialog
 * drops that path from its own array and rebuilds the pager through updateUI. If the deleted image
 * was the only one, the dialog dismisses instead. Tapping a photo or the left button also closes
 * it.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.shouxinparent.biz.view.scanner.CirclePageIndicator;
import com.ixrorex.shouxiner.view.photo.HackyViewPager;
import com.ixrorex.shouxiner.view.photo.PageIndicator;
import com.ixrorex.shouxiner.view.photo.PhotoView;
import com.ixrorex.shouxiner.view.photo.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.io.File;

public class TopicImagePagerScannerDialog extends Dialog {
	protected static final String TAG = "TopicImagePagerScannerDialog";
	public static final String EXTRA_IMAGE_POSITION = "image_index";
	public static final String EXTRA_IMAGES = "extra_images";

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private PageIndicator mIndicator;
	/**
	 * Index of the image on screen. It starts at cusPos, changes in onPageSelected and the delete
	 * handler, and is read by updateUI.
	 */
	int pagerPosition = 0;

	private TitleView mTitleBar;
	private HackyViewPager pager;
	private Context context;
	String[] imageUrls; 
	private OnPhotoDeleteListener mDeleteListener;

	/**
	 * images must be non-null because its length is read in updateUI. cusPos is used as the first
	 * page shown.
	 */
	public TopicImagePagerScannerDialog(Context context, String[] images, int cusPos, OnPhotoDeleteListener listener) {
		super(context, R.style.TopicDeletePhotoDialog);
		this.context = context;
		this.imageUrls = images;
		this.pagerPosition = cusPos;
		this.mDeleteListener = listener;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_image_pager);
		pager = (HackyViewPager) findViewById(R.id.pager);
        // The page listener is registered on the indicator; updateUI later binds the indicator to
        // the pager.
        mIndicator = (CirclePageIndicator ) findViewById(R.id.indicator); 
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int postion) {
				// The title is one-based: position 0 of 3 images shows "1/3".
				mTitleBar.setTitle(new StringBuilder().append(postion + 1).append("/").append(imageUrls.length).toString());
				//记录删除图片的index
				pagerPosition = postion;
				Log.e(TAG, "当前index为"+pagerPosition);
			}
        });
		// The page listener reads mTitleBar only when it fires, and updateUI, which binds the
		// pager, runs after this assignment.
		mTitleBar = (TitleView)findViewById(R.id.mTitleBar);
		mTitleBar.setRightButtonTextColor(context.getResources().getColor(R.color.orange3));
		mTitleBar.setRightButtonTextSize(20);
		mTitleBar.setRightButton("删除", new TitleView.OnButtonClickListener(){

			@Override
			public void onClick(View button) {
				// With no listener, the delete button does nothing.
				if(mDeleteListener != null) { 
					// The listener is told the index before the local array shrinks, so it refers
					// to the list as it was shown.
					mDeleteListener.onPhotoDelete(pagerPosition);
					//local update list
					if(imageUrls.length > 1) {
						// Copies every path except the deleted one: ["a","b","c"] with position 1
						// becomes ["a","c"].
						String[] tmpUrls = new String[imageUrls.length - 1]; 
						int i = 0;
						int j = 0;
						for(i=0;i<imageUrls.length;i++) {
							if(i != pagerPosition) {
								tmpUrls[j++] = imageUrls[i];
							}
						}
						// pagerPosition index check
						if(pagerPosition >= imageUrls.length - 1) {
							pagerPosition--;
						}
						imageUrls = tmpUrls;
						updateUI();
					} else {
						// Only one image was left, so deleting it leaves nothing to show.
						dismiss();
					}
				}
			}
			
		});
		mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left, new TitleView.OnButtonClickListener(){

			@Override
			public void onClick(View button) {
				dismiss();
			}
			
		});
		updateUI();
	}
	
	private void updateUI() {
		// A new adapter is needed because each adapter keeps its own array reference.
		pager.setAdapter(new ImagePagerAdapter(imageUrls, context));
		pager.setCurrentItem(pagerPosition);
		mIndicator.setViewPager(pager, pagerPosition);
		mTitleBar.setTitle(new StringBuilder().append(pagerPosition+1).append("/").append(imageUrls.length).toString());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private String[] images;
		private LayoutInflater inflater;
		private Context mContext;

		ImagePagerAdapter(final String[] images, Context context) {
			this.images = images;
			this.mContext = context;
			// Uses the enclosing Dialog's inflater.
			inflater = getLayoutInflater();
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		public void finishUpdate(View container) {
		}

		public int getCount() {
			return images.length;
		}

		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
			imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {
					TopicImagePagerScannerDialog.this.dismiss();
				}
			});
			ProgressBar bar = (ProgressBar)imageLayout.findViewById(R.id.loading);
			
			int mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
			int mHeight = mContext.getResources().getDisplayMetrics().heightPixels;
			// Each entry is loaded as a local file into a square box a third of the screen width
			// wide, e.g. 360x360 on a 1080-pixel-wide display, scaled to fit inside.
			Picasso.with(mContext).load(new File(images[position])).resize(mWidth / 3, mWidth / 3)
	        .centerInside().into(imageView);

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page layout itself as the key, so a page matches only
			// its own view.
			return view.equals(object);
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
		}
	}

	public interface OnPhotoDeleteListener {
		void onPhotoDelete(int position);
	}
	
	protected void showToast(final String text) {
		// Null or empty text shows no toast.
		if (!TextUtils.isEmpty(text)) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	protected void showToast(final int resId) {
		final String text = context.getString(resId);
		showToast(text);
	}

}
