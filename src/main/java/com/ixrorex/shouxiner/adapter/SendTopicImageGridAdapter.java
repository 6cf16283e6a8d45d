/*
 * Backs the photo grid for composing a post; each cell shows an ImageItem from mDataList. A
 * sentinel item whose PhotoPath is "add" serves as the add button. setAddButton runs in the
 * constructor and before every notifyDataSetChanged, editing the caller's list in place so the
 * sentinel stays last while there is room. Tapping the sentinel checks storage and then camera
 * permission, and once both are granted opens a dialog to shoot or to pick images. Long-pressing a
 * photo toggles removeIndex to show that cell's delete button, and tapping a photo opens
 * ImagesActivity on every real path.
 */
package com.ixrorex.shouxiner.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.common.Resource;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.activity.CameraActivity;
import com.ixrorex.shouxiner.activity.ImagesActivity;
import com.ixrorex.shouxiner.activity.sendTopic.ImageSelectActivity;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.ImageItem;
import com.ixrorex.shouxiner.util.PhotoUtil;
import com.ixrorex.shouxiner.util.UnitUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 发表帖子 图片GridView 适配器
 *
 */

public class SendTopicImageGridAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<ImageItem> mDataList;
	private Activity mActivity;
	private int mWidth;
	/**
	 * When false, setAddButton leaves mDataList untouched and no sentinel is added.
	 */
	private Boolean mShowAddButtin;
	private Boolean mAllowVideo;
	/**
	 * The sentinel is one instance per adapter, recognised in the grid by its PhotoPath.
	 */
	private ImageItem addImageItem = new ImageItem();
	public static final String ADD_BUTTON = "add";
	private DeleteListenter mDeleteListenter;
	/**
	 * Holds only the holder of the row currently being bound; the click listeners do not read it.
	 */
	private ViewHolder viewHolder;

	public ArrayList<ImageItem> getmDataList() {
		return mDataList;
	}

	public void setmDataList(ArrayList<ImageItem> mDataList) {
		this.mDataList = mDataList;
	}

	/**
	 * 删除图片时的回调
	 */
	public interface DeleteListenter{
		void delete(int index);
	}

	public  void setmDeleteListenter(DeleteListenter listenter){
		this.mDeleteListenter = listenter;
	}

	public SendTopicImageGridAdapter(Activity activity, ArrayList<ImageItem> dataList, Boolean showAdd, Boolean allowVideo) {
		addImageItem.PhotoPath = ADD_BUTTON;
		mActivity = activity;
		mDataList = dataList;
		mAllowVideo = allowVideo;
		mInflater = LayoutInflater.from(mActivity);
		mShowAddButtin = showAdd;
		setAddButton();
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		mWidth = dm.widthPixels;
	}

	@Override
	public int getCount() {
		// The count includes the sentinel whenever it is in the list.
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_grid_item, null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.mIv_Preview);
			viewHolder.removeView = (TextView) convertView.findViewById(R.id.mIv_Remove);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		//固定显示长宽
		RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
		// Cells are a third of the screen width; for a 1080-pixel-wide screen, that is 360 wide
		// and 360 minus 23dp in pixels tall.
		vp.width = mWidth / 3;
		vp.height = mWidth / 3 - UnitUtil.dip2px(23);

		String url = mDataList.get(position).PhotoPath;
		if (ADD_BUTTON.equals(url)) {
			ImageManager.displayImage("drawable://" + R.drawable.button_add_image_pressed, viewHolder.imageView,
					R.drawable.button_add_image_pressed,R.drawable.button_add_image_pressed);
			viewHolder.imageView.setScaleType(ScaleType.FIT_XY);
			//添加按钮 不需要长按事件
			viewHolder.imageView.setOnLongClickListener(null);
			viewHolder.imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only one permission is requested per tap: storage first, then camera. The
					// dialog opens only on a tap when both are already granted.
					if (ContextCompat.checkSelfPermission(mActivity,Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
						//没有权限 先申请权限
						ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_1);
					}else {
						if (ContextCompat.checkSelfPermission(mActivity,Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED){
							ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_2);
						}else {
							addClickListenter();
						}
					}

				}
			});

		} else {
			ImageManager.displayImage(url, viewHolder.imageView, R.drawable.image_default,R.drawable.image_error);
			viewHolder.imageView.setScaleType(ScaleType.CENTER_CROP);
			// 长按显示删除按钮、再次长按取消、监听删除按钮点击事件、点击放大图片并浏览
			viewHolder.imageView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// At most one cell shows its delete button; long-pressing the same cell again
					// hides it, and long-pressing another cell moves it there.
					if(removeIndex == position){
						removeIndex = -1;
					}else{
						removeIndex = position;
					}
					notifyDataSetChanged();
					return true;
				}
			});
			viewHolder.imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					ArrayList<String> list = new ArrayList<String>();

					// The sentinel is kept last, so each photo's position here equals its index in
					// the path list sent as image_index.
					for(ImageItem item : mDataList){
						if(!item.PhotoPath.equals("add")){
							list.add(item.PhotoPath);
						}
					}

					Intent intent = new Intent(mActivity, ImagesActivity.class);
					intent.putExtra("extra_images", list);
					intent.putExtra("image_index", position);
					mActivity.startActivity(intent);
				}
			});
		}

		// Visibility is set both ways, because recycled cells keep their old state.
		if (removeIndex == position) {
			viewHolder.removeView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.removeView.setVisibility(View.GONE);
		}
		// The listener is told the position before the item is removed; the later
		// notifyDataSetChanged re-adds the sentinel if the list has dropped below nine.
		viewHolder.removeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mDeleteListenter != null)
					mDeleteListenter.delete(position);
				removeIndex = -1;
				removeData(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// The sentinel is adjusted before super so the grid sees the final count.
		setAddButton();
		super.notifyDataSetChanged();
	}

	/**
	 * -1 means no cell shows its delete button.
	 */
	public int removeIndex = -1;
	public static class ViewHolder {
		public ImageView imageView;
		public TextView removeView;
	}

	private void setAddButton() {
		if (mShowAddButtin) {
			/**
			 * 添加按钮始终放在最后；不足9项时补上添加按钮，超过9项时去掉添加按钮。
			 */
			if(mDataList.contains(addImageItem)){
				mDataList.remove(addImageItem);
				mDataList.add(addImageItem);
			}
			int size = mDataList.size();
			// With 8 photos plus the sentinel the size is 9 and nothing changes; with 9 photos
			// plus the sentinel the size is 10 and the sentinel is dropped. This caps the grid at
			// nine photos.
			if (size < 9) {
				if(!mDataList.contains(addImageItem)){
					mDataList.add(addImageItem);
				}
			} else if (size != 9) {
				mDataList.remove(addImageItem);
			}
		}
	}

	//显示选择方式对话框
	private SelectDialog showDialog(SelectDialog.SelectDialogListener callBack,List<String > names) {
		SelectDialog dialog = new SelectDialog(mActivity,  R.style.transparentFrameWindowStyle,callBack, names);
		// mActivity must be an ActivityBase; the dialog is returned even when it is not shown.
		if(((ActivityBase)mActivity).canUpdateUI()){
			dialog.show();
		}
		return dialog;
	}

	public void removeData(int pos){
		// Only an empty list is guarded against; pos must still be a valid index.
		if(mDataList!=null&&mDataList.size()>0){
			mDataList.remove(pos);
		}
	}

	public void addClickListenter() {
		List<String> s = new ArrayList<String>();
		// A size above 1 means at least one photo sits beside the sentinel, so the first option
		// reads as retaking; video is offered only for an empty grid when video is allowed.
		if( mDataList.size() > 1 ) s.add(Resource.getResourceString(R.string.take_photos_again));
		else if( !mAllowVideo ) s.add(Resource.getResourceString(R.string.take_photos));
		else s.add(Resource.getResourceString(R.string.take_videos));
		s.add(Resource.getResourceString(R.string.choose_photos));

		showDialog(new SelectDialog.SelectDialogListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				switch(position){
					case 0:
						// Mirrors the option text chosen above: video capture only for an empty
						// grid when video is allowed, otherwise a photo.
						if( mAllowVideo && mDataList.size()<=1 ){
							CameraActivity.startCameraActivity(mActivity);
						}else{
							uri = PhotoUtil.camera(mActivity);
						}
						break;
					case 1:
						ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();
							for (ImageItem ii : mDataList) {
								if (!ii.PhotoPath.equals(ADD_BUTTON)) {
									dataList.add(ii);
								}
							}

						// Passes the number of photos already chosen, with the sentinel excluded.
						ImageSelectActivity.startImageSelect(mActivity, dataList.size());
						break;
				}
			}
		}, s);
	}

	/**
	 * Reports the constructor flag, not whether the sentinel is currently in the list.
	 */
	public boolean hasAddButton(){
		return mShowAddButtin;
	}
	/**
	 * Set to the value returned by PhotoUtil.camera when a photo is requested.
	 */
	public Uri uri;
	/**
	 * Request codes passed to requestPermissions: 1 for storage, 2 for camera.
	 */
	public static final int PERMISSION_REQUEST_1 = 1;
	public static final int PERMISSION_REQUEST_2 = 2;
}
