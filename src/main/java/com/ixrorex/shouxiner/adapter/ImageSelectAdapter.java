/*
 * Backs a photo-picking grid whose first cell is a camera button and whose other cells toggle
 * images into a selection map. The constructor puts the camera item at index 0 of the given list.
 * getView sizes each cell to a third of the screen width. It also attaches a click handler that
 * either launches the camera, storing the result in uri, or toggles the tapped image within the
 * file-size and count limits. Toggling calls notifyDataSetChanged, which restores the camera item,
 * rewrites the next button's text with the selection count and redraws every cell.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.ImageItem;
import com.ixrorex.shouxiner.util.PhotoUtil;
import com.ixrorex.shouxiner.util.TextUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 
 * 图片选择
 * 
 */
public class ImageSelectAdapter extends BaseAdapter {
	/**
	 * Subtracted from mMaxCount to give how many images this grid may still add; for example, a
	 * maximum of 9 with 3 already chosen leaves room for 6.
	 */
	private int mSelectSize;// 已经选择了多少张图片
	private Activity mContext;
	private LayoutInflater mLayoutInflater;
	private int mWidth;
	/**
	 * Overwritten on each getView call; the click handlers capture their own position and item
	 * instead of reading this field.
	 */
	private Viewholder viewholder;
	public List<ImageItem> mList;
	/**
	 * Keyed by ImageId. Insertion order follows the order of the clicks, and the map is public so
	 * callers can read the final selection.
	 */
	public LinkedHashMap<String, ImageItem> mSelectImages = new LinkedHashMap<String, ImageItem>();
	public static final String ADD_BUTTON_ID = "add_button";
	private Button mNextButton;

	private int mMaxCount;
	/**
	 * A value of zero or less turns the file-size check off.
	 */
	private int mMaxFileSize;

	/**
	 * Holds whatever PhotoUtil.camera returned for the most recent tap on the camera cell, for the
	 * caller to use after capture.
	 */
	public Uri uri;

	public ImageSelectAdapter(Activity context, List<ImageItem> list,
			Button mNextButton, int mSelectSize, int maxCount, int maxFileSize) {
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		// A non-null list is changed in place, because the camera item is inserted at index 0 of
		// the caller's own list.
		this.mList = getHaveAddButtonList(list);
		this.mSelectSize = mSelectSize;
		this.mNextButton = mNextButton;
		mMaxCount = maxCount;
		mMaxFileSize = maxFileSize;
		mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Makes index 0 the camera item, replacing a null list with a new one. The test compares
	 * ImageId to the constant by reference, which items built here always match, so repeated calls
	 * from notifyDataSetChanged add no second button.
	 */
	private List<ImageItem> getHaveAddButtonList(List<ImageItem> list) {
		if (list == null) {
			list = new ArrayList<ImageItem>();
		}
		if (list.size() == 0 || list.get(0).ImageId != ADD_BUTTON_ID) {
			ImageItem addbutton = new ImageItem();
			addbutton.ImageId = ADD_BUTTON_ID;
			addbutton.PhotoPath = "drawable://" + R.drawable.btn_camera_image;
			addbutton.ThumbnailPath = "drawable://" + R.drawable.btn_camera_image;
			list.add(0, addbutton);
		}
		return list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewholder = new Viewholder();

			convertView = mLayoutInflater.inflate(
					R.layout.view_image_select, null);
			viewholder.mPhoto_image = (ImageView) convertView
					.findViewById(R.id.photo_image);
			viewholder.mPhoto_image_check = (CheckBox) convertView
					.findViewById(R.id.photo_image_check);
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewholder.mPhoto_image
				.getLayoutParams();
		// A 1080-pixel-wide screen gives cells of 360 by 348 pixels.
		layoutParams.width = mWidth / 3;
		layoutParams.height = mWidth / 3 - 12;
		viewholder.mPhoto_image.setLayoutParams(layoutParams);

		// 加载图片到控件
		final ImageItem photoInfo = mList.get(position);
		// Position 0 is always the camera item because of getHaveAddButtonList, so its checkbox is
		// hidden.
		if (position == 0) {
			ImageManager.displayImage(photoInfo.ThumbnailPath,
					viewholder.mPhoto_image,
					R.drawable.btn_camera_image,
					R.drawable.btn_camera_image);
			viewholder.mPhoto_image_check.setVisibility(View.GONE);
		} else {
			if (photoInfo.ThumbnailPath != null) {
				ImageManager.displayImage(photoInfo.ThumbnailPath,
						viewholder.mPhoto_image, R.drawable.image_default,
						R.drawable.image_error);
			} else {
				ImageManager.displayImage(photoInfo.PhotoPath,
						viewholder.mPhoto_image, R.drawable.image_default,
						R.drawable.image_error);
			}

			viewholder.mPhoto_image_check.setVisibility(View.VISIBLE);
			// The listener only plays the check animation; the selection itself is changed by the
			// image click handler below.
			viewholder.mPhoto_image_check
					.setOnCheckedChangeListener(onCheckedChangeListener);
		}

		viewholder.mPhoto_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (position == 0) {// 拍照
					// With a maximum of 9, 3 already chosen and 6 selected here, 6 >= 9 - 3, so
					// the toast shows the limit 6 and the camera does not open.
					if (mSelectImages.size() >= (mMaxCount - mSelectSize)) {
						Toast(mContext.getResources().getString(
								R.string.image_fragment_max_limit_file,
								(mMaxCount - mSelectSize) + ""));
						return;

					} else {
						uri = PhotoUtil.camera(mContext);
					}
				} else {

					// Oversized images are rejected before the toggle, so they never enter the
					// selection.
					if (mMaxFileSize > 0 && photoInfo.fileSize > mMaxFileSize) {
						Toast(mContext.getResources().getString(
								R.string.image_fragment_max_file_size,
								TextUtil.humanNumber(mMaxFileSize)));
						return;
					}

					// Removing a selected image is always allowed; adding one is checked against
					// the remaining count first.
					if (mSelectImages.get(photoInfo.ImageId) != null) {
						mSelectImages.remove(photoInfo.ImageId);
					} else {
						if (mSelectImages.size() >= (mMaxCount - mSelectSize)) {
							Toast(mContext.getResources().getString(
									R.string.image_fragment_max_limit_file,
									(mMaxCount - mSelectSize) + ""));
							return;

						}
						mSelectImages.put(photoInfo.ImageId, photoInfo);
					}
					// Redraws so every checkbox matches the map and the button text shows the new
					// count. The camera branch does not reach this call.
					notifyDataSetChanged();
				}
			}
		});

		// This runs after the listener is attached, so a box that becomes checked during rebinding
		// plays the animation.
		if (mSelectImages.get(photoInfo.ImageId) != null) {
			viewholder.mPhoto_image_check.setChecked(true);
		} else {
			viewholder.mPhoto_image_check.setChecked(false);
		}

		return convertView;
	}

	/**
	 * Static, so it is shared across adapter instances. Cancelling the previous toast keeps rapid
	 * clicks from queuing messages.
	 */
	private static Toast lastToast;

	private void Toast(String msg) {
		if (lastToast != null) {
			lastToast.cancel();
		}
		lastToast = Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		lastToast.show();
	}

	private void setNextButtonStyle() {
		// With 2 images selected, the argument format string is filled with "2"; with none
		// selected, the plain label is used.
		String buttonText = mSelectImages.size() > 0 ? String.format(
				Resource.getResourceString(R.string.photo_album_activity_button_next_arg),
						mSelectImages.size() + "") : Resource
				.getResourceString(R.string.photo_album_activity_button_next);
		mNextButton.setText(buttonText);
	}

	@Override
	public void notifyDataSetChanged() {
		// Puts the camera cell back if the public mList was replaced or emptied by the caller.
		mList = getHaveAddButtonList(mList);
		setNextButtonStyle();
		super.notifyDataSetChanged();
	}

	// 选中时播放复选框动画
	public CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			if (isChecked) {
				button.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.anim_checkbox));
			}
		}
	};

	public static class Viewholder {
		public ImageView mPhoto_image;
		public CheckBox mPhoto_image_check;
	}

}
