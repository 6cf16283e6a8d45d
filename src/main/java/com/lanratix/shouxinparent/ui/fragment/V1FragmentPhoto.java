/*
 * Shows seven profile photo slots and replaces the photo in whichever slot is tapped. Each slot's
 * image is loaded from a fixed URL prefix joined to a stored path. Tapping a slot records the view
 * and its id, then opens an AddImageDialogFragment; checkAndUpload is later called with the chosen
 * local file path. A slot whose tag holds a URL is deleted and then uploaded in a background task,
 * while an untagged slot is uploaded directly. Both routes share a callback that reloads the
 * photos from the current user on code 0 and otherwise shows the error description.
 */
package com.lanratix.shouxinparent.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.api.ResourceAPI;
import com.lanratix.shouxinparent.async.UploadImageTask;
import com.lanratix.shouxinparent.json.User;
import com.lanratix.util.BaseAsyncTask;
import com.lanratix.util.ErrorDesc;
import com.lanratix.util.ImageLoaderFactory;
import com.lanratix.util.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class V1FragmentPhoto extends SherlockFragment implements View.OnClickListener{

	private static final String TAG= V1FragmentPhoto.class.getSimpleName();
	private static final String LAST_ID = "last_id";
	private ImageView mPicView;
	private ImageLoader mLoader;
	private ImageView mPhoto1View;
	private ImageView mPhoto2View;
	private ImageView mPhoto3View;
	private ImageView mPhoto4View;
	private ImageView mPhoto5View;
	private ImageView mPhoto6View;
	private ImageView mPhoto7View;
	private ImageView[] mPhotoViews;
	/**
	 * Id of the last tapped slot. It is kept in the saved instance state so getViewTag can find
	 * the slot again after the fragment is recreated.
	 */
	private int mPhotoViewId;
	
	public V1FragmentPhoto() {
		mLoader = ImageLoaderFactory.getInstance().createImageLoader();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if(savedInstanceState != null){
			mPhotoViewId = savedInstanceState.getInt(LAST_ID);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(LAST_ID, mPhotoViewId);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_v1_photos, null);
			
		mPhoto1View = (ImageView) view.findViewById(R.id.v1Photo1View);
		mPhoto2View = (ImageView) view.findViewById(R.id.v1Photo2View);
		mPhoto3View = (ImageView) view.findViewById(R.id.v1Photo3View);
		mPhoto4View = (ImageView) view.findViewById(R.id.v1Photo4View);
		mPhoto5View = (ImageView) view.findViewById(R.id.v1Photo5View);
		mPhoto6View = (ImageView) view.findViewById(R.id.v1Photo6View);
		mPhoto7View = (ImageView) view.findViewById(R.id.v1Photo7View);
		mPhoto1View.setOnClickListener(this);
		mPhoto2View.setOnClickListener(this);
		mPhoto3View.setOnClickListener(this);
		mPhoto4View.setOnClickListener(this);
		mPhoto5View.setOnClickListener(this);
		mPhoto6View.setOnClickListener(this);
		mPhoto7View.setOnClickListener(this);
		// The array order decides which slot receives the i-th photo in updatePhotos.
		mPhotoViews = new ImageView[]{mPhoto1View, mPhoto2View, mPhoto3View, mPhoto4View,
				mPhoto5View, mPhoto6View, mPhoto7View};
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
			if(isPhotoView(v)){
				mPicView = (ImageView) v;
				mPhotoViewId = v.getId();
				AddImageDialogFragment dialog = 
						new AddImageDialogFragment(false, 0);
				getFragmentManager().beginTransaction()
					.add(dialog, dialog.getStringTag())
					.commit();
			}
	}
	
	private boolean isPhotoView(View v){
		return v == mPhoto1View || v == mPhoto2View 
				|| v == mPhoto3View || v == mPhoto4View 
				|| v == mPhoto5View || v == mPhoto6View 
				|| v == mPhoto7View;
	}
	
	public void init(User user){
		updatePhotos(user.photos);
	}
	
	/**
	 * A null or empty argument leaves every slot unchanged. Empty entries are dropped so the
	 * remaining photos fill the leading slots: for {"a", "", "b"}, "a" goes to slot 0 and "b" to
	 * slot 1.
	 */
	public void updatePhotos(String... photos){
		if(photos == null || photos.length == 0){
			return;
		}
		
		ArrayList<String> newPhotos = new ArrayList<String>();
		for(int i = 0; i < photos.length; i++){
			if(!TextUtils.isEmpty(photos[i])){
				newPhotos.add(photos[i]);
			}
		}
		
		// reset every slot to its placeholder image before loading
		for(int i = 0; i < mPhotoViews.length; i++){
			// The first three slots use one placeholder drawable and the rest use another.
			if(i == 0 || i == 1 || i == 2){
				mPhotoViews[i].setImageResource(R.drawable.v1_photo1);
			}else{
				mPhotoViews[i].setImageResource(R.drawable.v1_photo2);
			}
		}
		
		for(int i = 0; i < newPhotos.size(); i++){
			String url = "http://files.example" + newPhotos.get(i);
			if(URLUtil.isValidUrl(url)){
				mLoader.displayImage(url, mPhotoViews[i]);
				// The tag is set only for URLs that pass the validity check. checkAndUpload later
				// reads this tag to decide whether a slot already holds a photo.
				mPhotoViews[i].setTag(url);
			}
		}
	}
	
	/**
	 * Uses the tag of the live clicked view when there is one. After recreation mPicView is null,
	 * so it falls back to the saved slot id.
	 */
	public void checkAndUpload(String path){
		String oPath = null;
		if(mPicView != null){
			oPath = (String)mPicView.getTag();
		}else{
			oPath = getOpath2Id(mPhotoViewId);
		}
		
		if(TextUtils.isEmpty(oPath)){
			UploadImageTask task = new UploadImageTask(3, 
					new UploadPhotoTaskCallback(), R.string.updateloading);
			task.execute(path);
		}else{
			DelateAndUploadPhotoTask task = new DelateAndUploadPhotoTask();
			task.execute(oPath, path);
		}
	}
	private class UploadPhotoTaskCallback implements BaseAsyncTask.AsyncTaskFlow<Integer>{

		@Override
		public void doNextTask(int currentTask, Integer result) {
			// A result of 0 means success. On success the photos are re-read from the current user
			// so every slot reflects the server state.
			boolean success = result == 0;
			if(success){
				User user = ManageSelfAPI.getInstance().getMyUser(0);
				updatePhotos(user.photos);
			}else{
				String text = ErrorDesc.getErrorDesc(result);
				Toast.makeText(getActivity(),
						text, Toast.LENGTH_SHORT).show();
			}
		}
	}
	private class DelateAndUploadPhotoTask extends BaseAsyncTask<String, Integer>{

		public DelateAndUploadPhotoTask() {
			super(new UploadPhotoTaskCallback(), R.string.updateloading);
		}

		@Override
		protected void doWork(String... params) {
			LogUtil.d(TAG, "delete photo : " + params[0]);
			LogUtil.d(TAG, "upload photo : " + params[1]);
			int deleteCode = ResourceAPI.deletePic(params[0].substring("http://files.example".length()));
			if(deleteCode != 0){
				LogUtil.d(TAG, "delte code = " + deleteCode);
				setResult(deleteCode);
			}else{
				int addCode = ResourceAPI.upLoadPic(params[1].substring("file://".length()));
				setResult(addCode);
			}
		}
		
	}
	/**
	 * Returns the slot's tag as a String, or null for an untagged slot or an unknown id.
	 */
	private String getOpath2Id(int id){
		Object obj = getViewTag(id);
		obj = obj != null ? (String)obj : null;
		return (String) obj;
	}
	
	/**
	 * Maps a slot id back to its view's tag. Any other id leaves the result null.
	 */
	private Object getViewTag(int id){
		Object obj = null;
		switch (id) {
		case R.id.v1Photo1View:
			obj = mPhoto1View.getTag();
			break;
		case R.id.v1Photo2View:
			obj = mPhoto2View.getTag();
			break;
		case R.id.v1Photo3View:
			obj = mPhoto3View.getTag();
			break;
		case R.id.v1Photo4View:
			obj = mPhoto4View.getTag();
			break;
		case R.id.v1Photo5View:
			obj = mPhoto5View.getTag();
			break;
		case R.id.v1Photo6View:
			obj = mPhoto6View.getTag();
			break;
		case R.id.v1Photo7View:
			obj = mPhoto7View.getTag();
			break;

		default:
			break;
		}
		return obj;
	}
}
