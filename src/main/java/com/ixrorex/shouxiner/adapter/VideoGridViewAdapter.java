/*
 * Feeds a grid of local videos to pick from, with an optional first cell that starts the camera.
 * Each video cell shows a preview loaded off the main thread by VideoLoadAsync, a size in KB, a
 * length, and a checkbox; touches darken the preview through a colour filter while pressed.
 * Clicks, long clicks, and checkbox clicks on a video are passed on as its MediaModel to listeners
 * that the owner registers through the setters. The setDataListItemCheckedStatus methods change
 * isSelected across the list, and getView then shows it on the checkboxes.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.async.MediaAsync;
import com.ixrorex.shouxiner.async.VideoLoadAsync;
import com.ixrorex.shouxiner.fragment.VideoFragment;
import com.ixrorex.shouxiner.model.MediaModel;
import com.ixrorex.shouxiner.util.PhotoUtil;

import java.util.ArrayList;

public class VideoGridViewAdapter extends BaseAdapter {

	public final String TAG = getClass().getSimpleName();
	protected static final int RESULT_CAMERA = 100;

	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Like mWidth, this is set during getView: it holds the holder of the cell being bound.
	 */
	private ViewHolder mViewHolder;
	/**
	 * Screen width in pixels, read only when a cell is inflated; it sizes the previews and icons.
	 */
	private int mWidth;
	/**
	 * Uri returned by PhotoUtil.camera when the camera cell is clicked.
	 */
	private Uri tempuri;
	private ArrayList<MediaModel> mDataList;
	
	/**
	 * Public and set from outside; it is passed to every VideoLoadAsync as given.
	 */
	public VideoFragment mFragment;
	private OnImageListItemViewClickListener mOnImageListItemViewClickListener;
	private OnImageListItemViewLongClickListener mOnImageListItemViewLongClickListener;
	private OnCheckBoxItemClickListener mOnCheckBoxItemClickListener;

	/**
	 * With isAdapterOfGridView true, a placeholder whose fileName is "AddButton" is inserted at
	 * index 0 of the caller's own list. This shifts every video by one position and changes that
	 * list for anyone else holding it. A null flag fails on unboxing.
	 */
	public VideoGridViewAdapter(Context context,ArrayList<MediaModel> dataList,Boolean isAdapterOfGridView) {
		mContext = context;
		mDataList = dataList;
		if (isAdapterOfGridView){
			mDataList.add(0, new MediaModel("AddButton","" , 0L, "" , false, false));
		}
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public MediaModel getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_select_video_listitem, null);
			mWidth = mContext.getResources().getDisplayMetrics().widthPixels;

			mViewHolder.rlItem = (RelativeLayout) convertView.findViewById(R.id.mRL_Item);
			mViewHolder.rlFootBar = (RelativeLayout) convertView.findViewById(R.id.mRL_FootBar);
			mViewHolder.ivPreview = (ImageView) convertView.findViewById(R.id.mIv_Preview);
			mViewHolder.ivVideoIcon = (ImageView) convertView.findViewById(R.id.mIv_VideoIcon);
			mViewHolder.tvName = (TextView) convertView.findViewById(R.id.mTv_Name);
			mViewHolder.tvFileSize = (TextView) convertView.findViewById(R.id.mTv_FileSize);
			mViewHolder.tvFileLength = (TextView) convertView.findViewById(R.id.mTv_FileLength);
			mViewHolder.chkChecked = (CheckBox) convertView.findViewById(R.id.mChk_Checked);
			convertView.setTag(mViewHolder);
			
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Sizes are set on every bind. On a 1080-pixel screen the preview becomes 360 by 348 and
		// the video icon 120 by 120.
		RelativeLayout.LayoutParams rlParamsPreview = (RelativeLayout.LayoutParams) mViewHolder.ivPreview.getLayoutParams();  
		rlParamsPreview.width = mWidth/3;
		rlParamsPreview.height = mWidth/3-12;
		mViewHolder.ivPreview.setLayoutParams(rlParamsPreview);
		// ImageView.setAlpha(int) takes 0 to 255, so 100 leaves the icon partly transparent.
		mViewHolder.ivVideoIcon.setAlpha(100);

		RelativeLayout.LayoutParams rlParamsVideoIcon = (RelativeLayout.LayoutParams) mViewHolder.ivVideoIcon.getLayoutParams();  
		rlParamsVideoIcon.height = mWidth/9;
		rlParamsVideoIcon.width = mWidth/9;
		mViewHolder.ivVideoIcon.setLayoutParams(rlParamsVideoIcon);
		
		final MediaModel bean = mDataList.get(position);
		// A null item or null url returns the cell showing whatever it showed before.
		if ( bean == null || bean.url == null){return convertView;}
		// The placeholder is recognised by its fileName alone, so any MediaModel named "AddButton"
		// is drawn as the camera cell.
		if (bean.fileName.equals("AddButton")){
			mViewHolder.rlFootBar.setVisibility(View.GONE);
			mViewHolder.chkChecked.setVisibility(View.GONE);
			mViewHolder.ivVideoIcon.setVisibility(View.GONE);
			mViewHolder.ivPreview.setImageResource(R.drawable.btn_camera_video);
			// Clears a long-click listener that a recycled video cell may still carry.
			mViewHolder.ivPreview.setOnLongClickListener(null);
			mViewHolder.ivPreview.setOnTouchListener(onTouchListener);
			mViewHolder.ivPreview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Requires the context to be an Activity; otherwise the cast throws
					// ClassCastException.
					tempuri = PhotoUtil.camera((Activity) mContext);
				}
			});

		}else{
			mViewHolder.rlFootBar.setVisibility(View.VISIBLE);
			mViewHolder.chkChecked.setVisibility(View.VISIBLE);
			mViewHolder.ivVideoIcon.setVisibility(View.VISIBLE);
			// A new load starts on each bind and runs on MediaAsync's pool, so several cells load
			// in parallel; the url is passed as its string form.
			new VideoLoadAsync(mFragment, mViewHolder.ivPreview, false,mWidth/3).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, new String[]{ mDataList.get(position).url.toString() });
			mViewHolder.chkChecked.setChecked(bean.isSelected);
			// Integer division truncates: 2047 bytes show as 1 KB, and anything below 1024 bytes
			// shows as 0.
			mViewHolder.tvFileSize.setText(mContext.getResources().getString(R.string.video_fragment_kb, String.valueOf(bean.fileSize/1024L)));
			mViewHolder.tvFileLength.setText(String.valueOf(bean.fileLength));
			mViewHolder.ivPreview.setOnTouchListener(onTouchListener);
			mViewHolder.ivPreview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mOnImageListItemViewClickListener != null)
						mOnImageListItemViewClickListener.onImageListItemViewClick(bean);
				}
			});
			mViewHolder.ivPreview.setOnLongClickListener(new View.OnLongClickListener() {				
				@Override
				public boolean onLongClick(View v) {
					if (mOnImageListItemViewLongClickListener != null)
						mOnImageListItemViewLongClickListener.onImageListItemViewLongClick(bean);
					return true;
				}
			});	
			// The shared listener only plays the check animation; the click listener below is what
			// reports the change.
			mViewHolder.chkChecked.setOnCheckedChangeListener(onCheckedChangeListener);
			mViewHolder.chkChecked.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View view) {
					if (mOnCheckBoxItemClickListener != null)
						mOnCheckBoxItemClickListener.onCheckBoxItemClick(bean);
				}
			});
		}
		return convertView;
	}

	// 设置层按钮高亮
	private void changeLight(ImageView imageview, int brightness) {
		// Adds brightness to the red, green, and blue offsets of an identity colour matrix and
		// leaves alpha as is. A value of -60 darkens each channel by 60, and 0 restores the image.
		ColorMatrix matrix = new ColorMatrix();
		matrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness,
				0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
		imageview.setColorFilter(new ColorMatrixColorFilter(matrix));
	}
	
	public static class ViewHolder {
		public RelativeLayout rlItem;
		public RelativeLayout rlFootBar;
		public TextView tvName;
		public TextView tvFileSize;
		public TextView tvFileLength;
		public ImageView ivPreview;
		public ImageView ivVideoIcon;
		public CheckBox chkChecked;
	}
	
	/**
	 * Returns false so the view's own click and long-click handling still receives the events. UP
	 * and CANCEL both undo the darkening, so a touch that drags off the view does not leave it
	 * dark.
	 */
	public View.OnTouchListener onTouchListener=new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:// 按下处理
				changeLight((ImageView) v, -60);// 设置图片变暗模式
				break;
			case MotionEvent.ACTION_UP:// 抬起处理
				changeLight((ImageView) v, 0);
				break;
			case MotionEvent.ACTION_CANCEL:
				changeLight((ImageView) v, 0);
				break;
			}
			return false;
		}
	};	

	/**
	 * Sets isSelected on every entry, the placeholder included; the checkboxes change only once
	 * the cells are bound again.
	 */
	public void setDataListItemCheckedStatus(Boolean status) {
		if ( mDataList != null && mDataList.size() > 0  ) {
			for (int i = 0; i < mDataList.size(); i++) {
				mDataList.get(i).isSelected = status;
			}
		}
	}
	/**
	 * Clears isSelected on every entry whose url differs from the given one and leaves matching
	 * entries as they were. An entry with a null url throws on the equals call.
	 */
	public void setDataListItemCheckedStatus(MediaModel image) {
		if ( mDataList != null && mDataList.size() > 0  ) {
			for (int i = 0; i < mDataList.size(); i++) {
				if(!mDataList.get(i).url.equals(image.url))
					mDataList.get(i).isSelected = false;
			}
		}
	}
	public static interface OnImageListItemViewClickListener {
		public void onImageListItemViewClick(MediaModel image);
	}

	public static interface OnImageListItemViewLongClickListener {
		public void onImageListItemViewLongClick(MediaModel image);
	}
	public static interface OnCheckBoxItemClickListener {
		public void onCheckBoxItemClick(MediaModel image);
	}

	public void setOnImageItemClickListener(OnImageListItemViewClickListener l) {
		mOnImageListItemViewClickListener = l;
	}

	public void setOnImageItemLongClickListener(OnImageListItemViewLongClickListener l) {
		mOnImageListItemViewLongClickListener = l;
	}
	
	public void setOnCheckBoxItemClickListener(OnCheckBoxItemClickListener l) {
		mOnCheckBoxItemClickListener = l;
	}

	/**
	 * Public so callers can reuse it; it does not write isChecked back to the model's isSelected.
	 */
	public CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_checkbox);
				buttonView.startAnimation(animation);
			}
		}
	};
}
