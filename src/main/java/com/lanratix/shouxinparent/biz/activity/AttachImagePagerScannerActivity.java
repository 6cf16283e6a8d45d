package com.lanratix.shouxinparent.biz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanratix.util.ImageLoaderFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全屏左右翻看话题附件里的图片：extra_images 为图片地址，image_index 为先显示的一张；点图片关闭
 */
public class AttachImagePagerScannerActivity extends Activity {
	public static final String EXTRA_IMAGES = "extra_images";
	public static final String EXTRA_IMAGE_POSITION = "image_index";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String[] images = getIntent().getStringArrayExtra(EXTRA_IMAGES);
		if (images == null || images.length == 0) {
			finish();
			return;
		}
		final ImageLoader imageLoader = ImageLoaderFactory.getInstance().createImageLoader();
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(0xff000000);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(AttachImagePagerScannerActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				imageLoader.displayImage(images[position], imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setContentView(pager);
		int position = getIntent().getIntExtra(EXTRA_IMAGE_POSITION, 0);
		if (position >= 0 && position < images.length) {
			pager.setCurrentItem(position);
		}
	}
}
