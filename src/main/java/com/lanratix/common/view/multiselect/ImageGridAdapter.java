/*
 * Backs the image grid: each cell shows a thumbnail loaded by Picasso from the item's file,
 * resized and centre-cropped to 200 by 200, plus a mark and frame when the item is selected.
 * Tapping a thumbnail toggles the item's isSelected flag and updates selectTotal, the path map and
 * the ordered ImagesPath list together, then notifies the text and selection callbacks. Once
 * selectTotal reaches max, taps can only deselect; a tap on an unselected item instead sends
 * message 0 to the handler passed in. The host reads the chosen paths through getImagesPath.
 */
package com.lanratix.common.view.multiselect;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanratix.common.R;
import com.squareup.picasso.Picasso;
import com.ixrorex.shouxiner.helper.BitmapCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网格图片显示适配器
 */
public class ImageGridAdapter extends BaseAdapter {

	/**
	 * Log tag taken from the runtime class name.
	 */
	final String TAG = getClass().getSimpleName();

	private TextCallback textcallback = null;
	private ImageViewSelectedCallback imageSelectedcallback = null;
	private Activity activity;
	private List<ImageItem> dataList;
	private BitmapCache cache;
	private Handler mHandler;
	private int max;

	/**
	 * The list reference is shared with the caller, so toggling isSelected changes the caller's
	 * ImageItem objects; max is the limit checked on every tap.
	 */
	public ImageGridAdapter(Activity act, List<ImageItem> list,Handler mHandler,int max) {
		activity = act;
		dataList = list;
		cache = new BitmapCache();
		this.mHandler=mHandler;
		this.max=max;
	}

	/**
	 * Receives the running selection count after each change.
	 */
	public interface TextCallback {
		public void onListen(int count);
	}

	/**
	 * Receives the path on each change, with a cached bitmap on select and null on deselect.
	 */
	public interface ImageViewSelectedCallback {
		public void onSelected(String path, Bitmap bp, boolean select);
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	public void setImageViewSelectedCallback(ImageViewSelectedCallback listener) {
		imageSelectedcallback = listener;
	}

	/**
	 * Sets a loaded bitmap only if the view's tag still equals the requested path, because a
	 * recycled grid cell may have been rebound to another image meanwhile.
	 */
	private BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		public void imageLoad(ImageView imageView, Bitmap bitmap,
							  Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				} else {
					Log.e(TAG, "callback, bmp not match");
				}
			} else {
				Log.e(TAG, "callback, bmp null");
			}
		}
	};

	/**
	 * Returns 0 for a null list.
	 */
	public int getCount() {
		int count = 0;
		if (dataList != null) {
			count = dataList.size();
		}
		return count;
	}

	/**
	 * Items are read straight from dataList by position instead.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	class Holder {
		private ImageView iv;
		private ImageView selected;
		private TextView text;
	}

	/**
	 * Selected paths keyed by themselves, kept in step with ImagesPath, which holds the same paths
	 * in selection order.
	 */
	private Map<String,String> map = new HashMap<>();
	private ArrayList<String > ImagesPath = new ArrayList<>();
	/**
	 * Count of selections made by taps in this adapter, starting at 0.
	 */
	private int  selectTotal = 0;



	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// A new cell is inflated only when none is recycled; the holder saved in its tag avoids
		// repeated view lookups.
		if (convertView == null) {
			holder = new Holder();

			convertView = View.inflate(activity, R.layout.item_hkcomm_image_grid, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
			holder.text = (TextView) convertView.findViewById(R.id.item_image_grid_text);
			convertView.setTag(holder);
		} else {

			holder = (Holder) convertView.getTag();
		}

		final ImageItem item = dataList.get(position);
		// Records which path this cell now shows, for the bitmap callback's check.
		holder.iv.setTag(item.imagePath);
		//使用Picasso加载图片
		Picasso.with(activity)
			.load(new File(item.imagePath))
				.resize(200,200)//设置图片大小
				.centerCrop()
		  .placeholder(R.drawable.image_select_default)
		  .into(holder.iv);


		// Marks are reapplied on every bind because a recycled cell may carry the previous item's
		// state.
		if (item.isSelected) {
			holder.selected.setImageResource(R.drawable.hkcomm_icon_data_select);
			holder.text.setBackgroundResource(R.drawable.hkcomm_bgd_relatly_line);
		} else {
		    try {
                holder.selected.setImageResource(-1);
            }catch (Resources.NotFoundException e){//if selected image resouces id equal -1,just catch this exception
            }

			holder.text.setBackgroundColor(Color.TRANSPARENT);
		}

		final  Holder finalHolder = holder;
		// A new listener is set on each bind, capturing this position's item and holder.
		holder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = dataList.get(position).imagePath;


				// Example with max 3: at 2 selections a tap on an unselected item selects it,
				// making 3; at 3 only taps on selected items act, each deselecting and lowering
				// the count.
				if (selectTotal < max) {

					item.isSelected = !item.isSelected;

					if (item.isSelected) {
						finalHolder.selected.setImageResource(R.drawable.hkcomm_icon_data_select);
						finalHolder.text.setBackgroundResource(R.drawable.hkcomm_bgd_relatly_line);
						selectTotal++;

						if (textcallback != null)
							textcallback.onListen(selectTotal);
						map.put(path,path);
						ImagesPath.add(path);
						if (imageSelectedcallback != null)
							imageSelectedcallback.onSelected(path,cache.get(path),true);

					} else if (!item.isSelected) {
						try {
							finalHolder.selected.setImageResource(-1);
						}catch (Resources.NotFoundException e){
						}
						finalHolder.text.setBackgroundColor(Color.TRANSPARENT);
						selectTotal--;
						if (textcallback != null)
							textcallback.onListen(selectTotal);
						map.remove(path);
						// Removes only the first matching entry, keeping the order of the rest.
						for(int i= 0;i<ImagesPath.size();i++){
							if (ImagesPath.get(i).equals(path)){
								ImagesPath.remove(i);
								break;
							}
						}
						if (imageSelectedcallback != null)
							imageSelectedcallback.onSelected(path,null,false);
					}
				}else if (selectTotal >= max) {
					// At the limit a selected item can still be deselected, with the same steps as
					// below the limit.
					if (item.isSelected) {
						item.isSelected = !item.isSelected;
						try {
							finalHolder.selected.setImageResource(-1);
						} catch (Resources.NotFoundException e) {
						}
						finalHolder.text.setBackgroundColor(Color.TRANSPARENT);
						selectTotal--;
						if (textcallback != null)
							textcallback.onListen(selectTotal);
						map.remove(path);
						for (int i = 0; i < ImagesPath.size(); i++) {
							if (ImagesPath.get(i).equals(path)) {
								ImagesPath.remove(i);
								break;
							}
						}
						if (imageSelectedcallback != null)
							imageSelectedcallback.onSelected(path, null, false);
					}
					else {
						// The host handles message 0 by warning about the limit.
						Message message = Message.obtain(mHandler, 0);
						message.sendToTarget();
					}
				}
			}
		});

		return convertView;
	}
	/**
	 * Returns the live map, not a copy.
	 */
	public  Map<String,String> getmap(){
		return map;
	}
	/**
	 * Returns the live list; the activity turns it into an array when confirming.
	 */
	public  ArrayList<String > getImagesPath(){
		return  ImagesPath;
	}

}
