/*
 * Runs a media picker that lets the user choose images and, when the caller allows it, a video,
 * then returns the chosen image paths to the caller. The selection lives in static fields of
 * MediaStoreConstants (TempImageList, TempVideoItem, SelectedImageList). The fragments fill those
 * fields, and this activity reads them to label the Next button, to preview, and to build the
 * result. onCreate reads the intent flags, creates the album adapter and adds both fragments to
 * one container. The album popup and onResume then route through loadData, which shows the
 * matching fragment and reloads its data. The fragment selection callbacks can raise a dialog that
 * keeps images and a video apart.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.common.Resource;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.PhotoAlbumListViewAdapter;
import com.ixrorex.shouxiner.fragment.ImageFragment;
import com.ixrorex.shouxiner.fragment.VideoFragment;
import com.ixrorex.shouxiner.helper.MediaStoreConstants;
import com.ixrorex.shouxiner.helper.MediaStoreHelper;
import com.ixrorex.shouxiner.model.ImageBucket;
import com.ixrorex.shouxiner.model.MediaModel;
import com.ixrorex.shouxiner.view.PopupWindowView_PhotoAlbum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the selection callbacks that ImageFragment and VideoFragment call when the user
 * changes what is picked.
 */
public class ImageAndVideoSelectActivity extends FragmentActivityBase implements View.OnClickListener,ImageFragment.OnImageSelectedListener,VideoFragment.OnVideoSelectedListener{

	private Button mBtn_Preview,mBtn_Next;
	/**
	 * Rebuilt from the urls in TempImageList each time it is needed: by preview, by Next and by
	 * the camera result.
	 */
	private ArrayList<String> mDataList;
	private PhotoAlbumListViewAdapter mAdapter_PhotoAlbum;
	private MediaStoreHelper mMediaStoreHelper;
	private ArrayList<ImageBucket> mDataLists_Bucket;
	public static ArrayList<MediaModel> TempImageList = new ArrayList<MediaModel>();
	
	//UI Controls
	private RelativeLayout mRL_TitleBar; 
	private RelativeLayout mRL_Back;
	private RelativeLayout mRL_RightButton;
	private LinearLayout mLL_TitleBar_PopupWindowMenuItem;
	private ImageView mIv_PhotoAlbumList;
	private TextView mTv_BucketName;
	/**
	 * Holds the fragment last shown by switchContent. It starts null, so the first switchContent
	 * call always runs its transaction.
	 */
	private Fragment mContent;
	private FragmentTransaction mFragmentTransaction;
	private FragmentManager mFragmentManager;
	private RotateAnimation mRotateAnimation;
	private PopupWindowView_PhotoAlbum popupWindow;
	private ImageFragment mImageFragment;
	private VideoFragment mVideoFragment;
	
	//请求码
	public static final int EXTRA_CODE = 100;
	//请求完成后返回的结果图片集合
	public static final String RESULT_IMAGES = "RESULT_IMAGES";
	//请求完成后返回的结果视频
	public static final String RESULT_VIDEOS = "RESULT_VIDEOS";
	//请求时发送的数据，可以选择视频，默认false
	public static final String EXTRA_DATA_SHOW_VIDEO = "EXTRA_DATA_SHOW_VIDEO";
	//请求时发送的数据，视频是否单独选择，默认true
	public static final String EXTRA_DATA_SHOW_VIDEO_ONLY = "EXTRA_DATA_SHOW_VIDEO_ONLY";
	/**
	 * These defaults match the defaults passed to getBooleanExtra in onCreate, so a missing extra
	 * gives the same behaviour as an unset field.
	 */
	private boolean extraData_ShowVideo = false;
	private boolean extraData_SelectOnlyVideo = true;

	private void setTitle(){
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageandvideo_select);
		
		extraData_ShowVideo = getIntent().getBooleanExtra(EXTRA_DATA_SHOW_VIDEO, false);
		
		extraData_SelectOnlyVideo = getIntent().getBooleanExtra(EXTRA_DATA_SHOW_VIDEO_ONLY, true);
		mMediaStoreHelper = MediaStoreHelper.getHelper();
		mMediaStoreHelper.initHelper(ImageAndVideoSelectActivity.this);
		// The bucket list feeds the album popup's adapter; the adapter also gets the show-video
		// flag.
		mDataLists_Bucket = mMediaStoreHelper.getImagesBucketList(true);
		mAdapter_PhotoAlbum = new PhotoAlbumListViewAdapter(ImageAndVideoSelectActivity.this, mDataLists_Bucket,extraData_ShowVideo);
		mAdapter_PhotoAlbum.notifyDataSetChanged();
		
		mFragmentManager = this.getSupportFragmentManager();
		// Both fragments are newly created, so isAdded is false and both are added to the same
		// container in one commit; which one is visible is settled later by switchContent.
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mImageFragment = ImageFragment.newInstance();
		mVideoFragment = new VideoFragment();
		
		if(!mImageFragment.isAdded()){
			mFragmentTransaction.add(R.id.mRL_Fragment_Contrimer, mImageFragment);
		}
		if(!mVideoFragment.isAdded()){
			mFragmentTransaction.add(R.id.mRL_Fragment_Contrimer, mVideoFragment);
		}
		mFragmentTransaction.commit();
		// Must run after setContentView and after the adapter exists, because the popup built in
		// bindViews takes the adapter.
		bindViews();
		setTitle();
	}

	/**
	 * 根据内容加载不同的类型
	 *  Fragment
	 * @param mFrom
	 * @param mTo
	 */
	public void switchContent(Fragment mFrom,Fragment mTo){
		//from和to不相等的情况下才交换
		if(mContent != mTo){
			// mContent is updated before the commit, so a repeat call with the same target returns
			// early. Example: at the first onResume with an image bucket, mContent is null, so the
			// video fragment is hidden and the image fragment is shown.
			mContent = mTo;
			FragmentTransaction transaction = mFragmentManager.beginTransaction();
			//如果当前Activity未添加过to，那么隐藏from并添加to，否则隐藏from，显示to
			if(!mTo.isAdded()){
				transaction.hide(mFrom).add(R.id.mRL_Fragment_Contrimer, mTo).commit();
			}else{
				transaction.hide(mFrom).show(mTo).commit();
			}
		}
	}
	
	private void bindViews(){
		mRL_TitleBar = (RelativeLayout) findViewById(R.id.mRL_TitleBar);
		mRL_Back = (RelativeLayout) findViewById(R.id.mRL_Back);
		mRL_RightButton = (RelativeLayout) findViewById(R.id.mRL_RightButton);
		mLL_TitleBar_PopupWindowMenuItem = (LinearLayout) findViewById(R.id.mLL_TitleBar_PopupWindowMenuItem);
		mIv_PhotoAlbumList = (ImageView) findViewById(R.id.mIv_PhotoAlbumList);
		mBtn_Preview = (Button) findViewById(R.id.mBtn_Preview);
		mBtn_Next = (Button) findViewById(R.id.mBtn_Next);
		mTv_BucketName = (TextView) findViewById(R.id.mTv_BucketName);
		
		mBtn_Preview.setOnClickListener(this);
		mBtn_Next.setOnClickListener(this);
		mRL_Back.setOnClickListener(this);
		mRL_RightButton.setOnClickListener(this);
		mLL_TitleBar_PopupWindowMenuItem.setOnClickListener(this);
		
		// The popup is anchored to the title bar and lists the buckets from the adapter.
		popupWindow = new PopupWindowView_PhotoAlbum(this,mAdapter_PhotoAlbum,mRL_TitleBar,true,this);
		popupWindow.setOnPhotoAlbumMenuItemClickListener(new PopupWindowView_PhotoAlbum.OnPhotoAlbumMenuItemClickListener() {
			public void onPhotoAlbumMenuItemClick(int itemPosition,String bucketName) {
				loadData(itemPosition,bucketName);
			}
		});
		
		// Closing the popup turns the arrow back from 180 to 0 degrees.
		popupWindow.setOnPhotoAlbumMenuDismiss(new PopupWindowView_PhotoAlbum.OnPhotoAlbumMenuDismiss() {
			public void onPhotoAlbumMenuDismiss() {
				startRotateAnimation(180,0);
			}
		});
	}
	
	private void loadData(String bucketName){
		loadData(bucketName,true);
	}
	
	private void loadData(int itemPosition,String bucketName){
		loadData(itemPosition,bucketName,true);
	}
	
	/**
	 * The flag chooses whether the arrow animates. Callers from the selection dialogs pass false,
	 * so the reload happens without rotation.
	 */
	private void loadData(String bucketName,boolean isPopupwindowShow){
		if(isPopupwindowShow)
			startRotateAnimation(180,360);
		mTv_BucketName.setText(bucketName);
		if(bucketName != null){
			// The name is compared with string resources. The video bucket name shows the video
			// fragment and reloads videos; the image bucket name loads all images; any other name
			// loads only that bucket. A null name skips fragment work but still refreshes the
			// buttons.
			if(bucketName.equals(getResources().getString(R.string.video_bucket))){
				switchContent(mImageFragment, mVideoFragment);
				if(mVideoFragment !=null)
					mVideoFragment.initVideos();
			}else{
				switchContent(mVideoFragment, mImageFragment);
				if(bucketName.equals(getResources().getString(R.string.image_bucket)) && mImageFragment != null)
					mImageFragment.initImagesListData();
				else
					mImageFragment.initImagesListData(bucketName);
			}
		}
		refreshView();
	}
	
	/**
	 * Same routing as the name-only overload, but a named image bucket is loaded by its position
	 * in the popup list as well as its name.
	 */
	private void loadData(int itemPosition,String bucketName,boolean isPopupwindowShow){
		if(isPopupwindowShow)
			startRotateAnimation(180,360);
		mTv_BucketName.setText(bucketName);
		if(bucketName != null){
			if(bucketName.equals(getResources().getString(R.string.video_bucket))){
				switchContent(mImageFragment, mVideoFragment);
				if(mVideoFragment !=null)
					mVideoFragment.initVideos();
			}else{
				switchContent(mVideoFragment, mImageFragment);
				if(bucketName.equals(getResources().getString(R.string.image_bucket)) && mImageFragment != null)
					mImageFragment.initImagesListData();
				else
					mImageFragment.initImagesListData(itemPosition,bucketName);
			}
		}
		refreshView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The bucket title text acts as the remembered state: returning to the activity reloads
		// whichever bucket name is currently shown.
		loadData(mTv_BucketName.getText().toString());
	}
	
	@Override
	public void onBackPressed() {
		// Clears the temporary selection before finishing, so a cancelled pick leaves nothing in
		// the shared lists. The caller gets RESULT_CANCELED with a null image list.
		MediaStoreConstants.resetMediaConstntsTempItemAndList();

		Intent mIntent = new Intent();
		mIntent.putStringArrayListExtra(RESULT_IMAGES, null);
		ImageAndVideoSelectActivity.this.setResult(RESULT_CANCELED, mIntent);
		
		ImageAndVideoSelectActivity.this.finish();
		super.onBackPressed();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mRL_Back:{
			onBackPressed();
			break;
		}
		case R.id.mRL_RightButton:{
				// Clears the temporary picks held by both fragments.
				mImageFragment.clearTempImageList();
				mVideoFragment.clearTempVideoList();
			break;
		}
		case R.id.mLL_TitleBar_PopupWindowMenuItem:{
			// Turns the arrow from 0 to 180 degrees as the popup opens.
			startRotateAnimation(0,180);
			
			popupWindow.showPopupWindow();
			break;
		}
		case R.id.mBtn_Preview:{
			// Preview opens only when at least one image is picked. It passes only image urls and
			// starts at the first one; a picked video is not included.
			if(MediaStoreConstants.TempImageList !=null && MediaStoreConstants.TempImageList.size() > 0){
				mDataList = new ArrayList<String>();
				for(int i = 0; i < MediaStoreConstants.TempImageList.size(); i++){
					mDataList.add(MediaStoreConstants.TempImageList.get(i).url);
				}
				Intent mIntent = new Intent(ImageAndVideoSelectActivity.this, ImagesActivity.class);
				mIntent.putStringArrayListExtra("extra_images", mDataList);
				mIntent.putExtra("image_index", 0);
				startActivity(mIntent);
			}
			break;
		}
		
		case R.id.mBtn_Next:{
			// Copies the picked image urls for the result, then resets the selected lists and
			// copies the temp models into SelectedImageList, so the shared state matches what is
			// returned.
			mDataList = new ArrayList<String>();
			for(int i = 0; i < MediaStoreConstants.TempImageList.size(); i++){
				mDataList.add(MediaStoreConstants.TempImageList.get(i).url);
			}
			MediaStoreConstants.resetMediaConstntsSelectItemAndList();
			for(int i = 0; i < MediaStoreConstants.TempImageList.size(); i++){
				MediaStoreConstants.SelectedImageList.add(MediaStoreConstants.TempImageList.get(i));
			}

			Intent mIntent = new Intent();
			mIntent.putStringArrayListExtra(RESULT_IMAGES, mDataList);
			ImageAndVideoSelectActivity.this.setResult(RESULT_OK, mIntent);
			ImageAndVideoSelectActivity.this.finish();
			break;
		}
		}
	}
	
	@Override
	protected void onDestroy() {
		mImageFragment = null;
		mVideoFragment = null;
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 50, a cancelled result does nothing. Otherwise, if a camera photo uri
		// is set, the photo is appended to the picks and the activity finishes with all picked
		// urls, as Next does.
		if(requestCode == 50){
			if(resultCode == RESULT_CANCELED){
				return;
			}else{
				if(MediaStoreConstants.URI_CameraPhoto !=null){
					File file = new File(MediaStoreConstants.URI_CameraPhoto.getPath());
					// The path has any "file:" text removed before it is stored as the model's
					// url.
					MediaModel mediaModel = new MediaModel(file.getName(), file.getPath().replace("file:", "").toString(), file.length(), "", true, false);
					MediaStoreConstants.TempImageList.add(mediaModel);
					mDataList = new ArrayList<String>();
					for(int i = 0; i < MediaStoreConstants.TempImageList.size(); i++){
						mDataList.add(MediaStoreConstants.TempImageList.get(i).url);
					}
					MediaStoreConstants.updateMedia(ImageAndVideoSelectActivity.this,MediaStoreConstants.URI_CameraPhoto.toString());
					MediaStoreConstants.resetMediaConstntsSelectItemAndList();
					for(int i = 0; i < MediaStoreConstants.TempImageList.size(); i++){
						MediaStoreConstants.SelectedImageList.add(MediaStoreConstants.TempImageList.get(i));
					}
			
					Intent mIntent = new Intent();
					mIntent.putStringArrayListExtra(RESULT_IMAGES, mDataList);
					ImageAndVideoSelectActivity.this.setResult(RESULT_OK, mIntent);
					ImageAndVideoSelectActivity.this.finish();
				}
			}
		}
	}
	
	private void startRotateAnimation(int fromDegrees,int toDegrees){
		// The pivot is the centre of the arrow view, and fillAfter keeps the final angle after the
		// 300 ms run, so the arrow stays turned while the popup is open.
		mRotateAnimation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(new AccelerateInterpolator());
		mRotateAnimation.setDuration(300);
		mRotateAnimation.setFillAfter(true);
		mIv_PhotoAlbumList.startAnimation(mRotateAnimation);
	}
	
	private SelectDialog showDialog(SelectDialog.SelectDialogListener listener,SelectDialog.SelectDialogCancelListener cancelListener,List<String> names) {
		SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,listener,cancelListener, names);
		// The dialog is shown only while the activity is not finishing; it is returned in either
		// case.
		if (!this.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}
	
	@Override
	public void onVideoSelected(final MediaModel mediaModel) {
		//在不允许视频和图片合选的情况下，如果已经选择了一张图片，而选择视频时则提示取消图片才能合选
		if(extraData_SelectOnlyVideo){
			// When images and a video must stay apart, a conflict is a video now set while images
			// are already picked.
			if(MediaStoreConstants.TempVideoItem !=null && MediaStoreConstants.TempImageList !=null && MediaStoreConstants.TempImageList.size() > 0){
				List<String> names = new ArrayList<String>();
				names.add(Resource.getResourceString(R.string.photo_album_activity_cancel_select_image));
				showDialog(new SelectDialog.SelectDialogListener() {
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						switch (position) {
						// Choosing the only item drops the images and keeps the video.
						case 0:{
							if(MediaStoreConstants.TempImageList !=null){
								MediaStoreConstants.TempImageList.clear();
								refreshView();
							}
							break;
						}
						}
					}
				}, new SelectDialog.SelectDialogCancelListener() {
					public void onCancelClick(View v) {
						// Cancelling drops the video and reloads the current bucket without
						// animation, so the fragment redraws without it.
						MediaStoreConstants.TempVideoItem = null;
						loadData(mTv_BucketName.getText().toString(),false);
					}
				}, names);
			}
		}

		// Runs at once, before the user answers any dialog; the dialog handlers refresh again
		// after they change the state.
		refreshView();
	}

	@Override
	public void onImageSelected(ArrayList<MediaModel> list) {
		//在不允许视频和图片合选的情况下，如果已经选择了一张视频，而选择图片时则提示取消视频才能合选
		if(extraData_SelectOnlyVideo){
			// A conflict here is any video already picked when images change.
			if(MediaStoreConstants.TempVideoItem !=null){
				List<String> names = new ArrayList<String>();
				names.add(Resource.getResourceString(R.string.photo_album_activity_cancel_select_video));
				showDialog(new SelectDialog.SelectDialogListener() {
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						switch (position) {
						case 0:{
							// Choosing the only item drops the video and keeps the images.
							MediaStoreConstants.TempVideoItem = null;
							refreshView();
							break;
						}
						}
					}
				}, new SelectDialog.SelectDialogCancelListener() {
					public void onCancelClick(View v) {
						if(MediaStoreConstants.TempImageList !=null){
							// Cancelling drops the images and reloads the current bucket so the
							// image grid clears.
							MediaStoreConstants.TempImageList.clear();
							loadData(mTv_BucketName.getText().toString(),false);
						}
					}
				}, names);
			}
		}
		refreshView();
	}
	
	/**
	 * 刷新视图方法
	 * */
	private void refreshView(){
		// Three cases keep the Next button in step with the picks. With no video and no images,
		// Next shows its plain label and is disabled. With no video and 3 images, it shows "3" and
		// is enabled. With a video and 2 images, it counts 2 + 1 = 3. If TempImageList is null, no
		// branch runs and the button is left as it was.
		if(MediaStoreConstants.TempVideoItem == null && MediaStoreConstants.TempImageList !=null && MediaStoreConstants.TempImageList.size() == 0){
			mBtn_Next.setText(getResources().getString(R.string.photo_album_activity_button_next));
			mBtn_Next.setEnabled(false);
			mRL_RightButton.setVisibility(View.VISIBLE);
		}else if(MediaStoreConstants.TempVideoItem == null && MediaStoreConstants.TempImageList !=null && MediaStoreConstants.TempImageList.size() >= 0){
			mBtn_Next.setText(getResources().getString(R.string.photo_album_activity_button_next_arg,String.valueOf(MediaStoreConstants.TempImageList.size())));
			mBtn_Next.setEnabled(true);
			mRL_RightButton.setVisibility(View.VISIBLE);
		}else if(MediaStoreConstants.TempVideoItem !=null && MediaStoreConstants.TempImageList !=null && MediaStoreConstants.TempImageList.size() >= 0){
			mBtn_Next.setText(getResources().getString(R.string.photo_album_activity_button_next_arg,String.valueOf(MediaStoreConstants.TempImageList.size() + 1)));
			mBtn_Next.setEnabled(true);
			mRL_RightButton.setVisibility(View.VISIBLE);
		}
	}
}
