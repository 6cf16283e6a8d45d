package com.lanratix.shouxinparent.biz.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanratix.shouxinparent.biz.view.SquareImageView;
import com.lanratix.util.ImageLoaderFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 话题详情里的图片九宫格：显示缩略图（地址加 "/mlogo"），点一张进入大图翻看
 */
class imageGridAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<String> mImages;
	private final ImageLoader mImageLoader;

	public imageGridAdapter(Context context, List<String> images) {
		mContext = context;
		mImages = images;
		mImageLoader = ImageLoaderFactory.getInstance().createImageLoader();
	}

	@Override
	public int getCount() {
		return mImages.size();
	}

	@Override
	public Object getItem(int position) {
		return mImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new SquareImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		mImageLoader.displayImage(mImages.get(position) + "/mlogo", imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AttachImagePagerScannerActivity.class);
				intent.putExtra(AttachImagePagerScannerActivity.EXTRA_IMAGES, mImages.toArray(new String[0]));
				intent.putExtra(AttachImagePagerScannerActivity.EXTRA_IMAGE_POSITION, position);
				mContext.startActivity(intent);
			}
		});
		return imageView;
	}
}
