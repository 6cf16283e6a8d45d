package com.ixrorex.shouxiner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;

import java.util.List;

/**
 * 圈子图片九宫格: the pictures of a post as square thumbnails. The grid's item click (set by the
 * caller) opens the pictures.
 */
public class CircleGirdAdapter extends BaseAdapter {

	private List<String> mImages;
	private LayoutInflater mInflater;

	public CircleGirdAdapter(List<String> images, LayoutInflater inflater) {
		this.mImages = images;
		this.mInflater = inflater;
	}

	@Override
	public int getCount() {
		return mImages == null ? 0 : mImages.size();
	}

	@Override
	public Object getItem(int position) {
		return mImages == null ? null : mImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView instanceof SquareImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new SquareImageView(mInflater.getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		ImageManager.displayImage(AttachHelper.getMlogoUrl(mImages.get(position)), imageView,
				R.drawable.image_default, R.drawable.image_error);
		return imageView;
	}

	/**
	 * Cell as high as it is wide.
	 */
	private static class SquareImageView extends ImageView {
		SquareImageView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}
}
