package com.ixrorex.shouxiner.async;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.ixrorex.shouxiner.fragment.VideoFragment;

import java.lang.ref.WeakReference;

/**
 * 在后台取本地视频的缩略图，缩放到指定宽度后显示在 ImageView 上。
 * 参数是视频的路径；ImageView 已换成别的视频（tag 不同）或页面已关闭时不显示。
 */
public class VideoLoadAsync extends AsyncTask<String, Void, Bitmap> {
	private final WeakReference<VideoFragment> mFragment;
	private final WeakReference<ImageView> mImageView;
	private final boolean mIsScrolling;
	private final int mWidth;
	private String mPath;

	public VideoLoadAsync(VideoFragment fragment, ImageView imageView, boolean isScrolling, int width) {
		mFragment = new WeakReference<VideoFragment>(fragment);
		mImageView = new WeakReference<ImageView>(imageView);
		mIsScrolling = isScrolling;
		mWidth = width;
	}

	@Override
	protected void onPreExecute() {
		ImageView imageView = mImageView.get();
		if (imageView != null)
			imageView.setTag(this);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		mPath = params[0];
		if (mIsScrolling)
			return null;
		Bitmap thumb = ThumbnailUtils.createVideoThumbnail(mPath, MediaStore.Video.Thumbnails.MINI_KIND);
		if (thumb == null || mWidth <= 0 || thumb.getWidth() <= mWidth)
			return thumb;
		int height = Math.max(1, thumb.getHeight() * mWidth / thumb.getWidth());
		return Bitmap.createScaledBitmap(thumb, mWidth, height, true);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		ImageView imageView = mImageView.get();
		VideoFragment fragment = mFragment.get();
		if (bitmap == null || imageView == null || imageView.getTag() != this)
			return;
		if (fragment != null && !fragment.isAdded())
			return;
		imageView.setImageBitmap(bitmap);
	}
}
