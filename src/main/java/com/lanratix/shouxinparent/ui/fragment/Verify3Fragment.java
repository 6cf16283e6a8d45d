/*
 * Lets the user pick a photo for each of two ID-card sides, previews them, and uploads both from
 * the options menu. onClick records the chosen side in idView before the picker dialog opens.
 * updateIdView then stores the file path as that view's tag and shows a decoded, downscaled
 * preview. The tags are the only record of the chosen paths: submit2Server reads them, and
 * onSaveInstanceState/onCreateView carry them across recreation. The upload result returns through
 * doNextTask, which either finishes the activity or shows the error.
 */
package com.lanratix.shouxinparent.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.async.UploadImageTask;
import com.lanratix.shouxinparent.json.CoinConfig;
import com.lanratix.util.BaseAsyncTask;
import com.lanratix.util.ErrorDesc;
import com.lanratix.util.LogUtil;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * Acts as the AsyncTaskFlow callback for UploadImageTask, so upload results arrive in doNextTask.
 */
public class Verify3Fragment extends SherlockFragment implements View.OnClickListener,BaseAsyncTask.AsyncTaskFlow<Integer>{
	public static final String LOST_ID_KEY = "lost_id_key";
	
	private ImageView idFore ;
	private ImageView idBack;
	private ImageView idForeImg;
	private ImageView idBackImg;
	private Button idForeBtn;
	private Button idBackBtn;
	private TextView mDisplay;
	
	private ImageView  idView;//当前正在操作的视图

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without this, onCreateOptionsMenu is not called and the submit item never appears.
		setHasOptionsMenu(true);
	}
	
	private void initWeigets(View rootView){
		idFore = (ImageView) rootView.findViewById(R.id.v3_id_fore);
		idBack = (ImageView) rootView.findViewById(R.id.v3_id_back);
		idForeImg = (ImageView) rootView.findViewById(R.id.myself_v3_fore_img);
		idBackImg = (ImageView) rootView.findViewById(R.id.myself_v3_back_img);
		idForeBtn = (Button) rootView.findViewById(R.id.myself_v3_fore_btn);
		idBackBtn = (Button) rootView.findViewById(R.id.myself_v3_back_btn);
		mDisplay = (TextView) rootView.findViewById(R.id.v3_display);
		// The layout's text is used as a format string and filled with the configured v3 value, or
		// 100 when the config or its field is missing.
		String content = mDisplay.getText().toString();
		CoinConfig config = App.getInstance().mCoinConfig;
		mDisplay.setText(String.format(content,(config == null || config.v3 == null) ? 100 : config.v3));
		idFore.setOnClickListener(this);
		idBack.setOnClickListener(this);
		idForeBtn.setOnClickListener(this);
		idBackBtn.setOnClickListener(this);
	}
	
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// State is saved only once a side has been chosen; before that, nothing is written and
		// restoration finds no keys.
		if (idView != null) {
			//保存当前正在被操作的视图ID
			outState.putInt(LOST_ID_KEY, idView.getId());
			// Each URL is stored under its view's id converted to a string, the same key
			// onCreateView reads back.
			String foreUrl = (String) idFore.getTag();
			String backUrl = (String) idBack.getTag();
			if (!TextUtils.isEmpty(foreUrl)) {
				int key = idFore.getId();
				LogUtil.d("v3", "save fore url key = " + key);
				outState.putString(String.valueOf(key), foreUrl);
			}
			else{
				LogUtil.d("v3", "fore url is empty ....");
			}
			if (!TextUtils.isEmpty(backUrl)) {
				int key = idBack.getId();
				LogUtil.d("v3", "save back url key = " + key);
				outState.putString(String.valueOf(key), backUrl);
			}
			else{
				LogUtil.d("v3", " back url is empty....");
			}
		}
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * When LOST_ID_KEY is absent, getInt gives 0; that matches neither view, so idView stays null.
	 */
	private void matchLostViewId(int viewId){
		if (viewId == idFore.getId()) {
			idView = idFore;
		}
		else if (viewId == idBack.getId()) {
			idView = idBack;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			break;
		// Submitting stays here instead of passing to the superclass; result remains true.
		case R.id.menu_submit:
			submit2Server();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.activity_verify_three, null);
		initWeigets(root);
		// Restores each side that had a path: the preview is redrawn, the tag is put back for
		// submit2Server, and that side's placeholder is hidden.
		if (savedInstanceState != null) {
			int viewId = savedInstanceState.getInt(LOST_ID_KEY);
			matchLostViewId(viewId);
			String foreUrl = savedInstanceState.getString(String.valueOf(idFore.getId()));
			String backUrl = savedInstanceState.getString(String.valueOf(idBack.getId()));
			if (!TextUtils.isEmpty(foreUrl)) {
				displayImage(idFore, foreUrl);
				idFore.setTag(foreUrl);
				idFore.setVisibility(View.VISIBLE);
				hideFore();
			}
			if (!TextUtils.isEmpty(backUrl)) {
				displayImage(idBack, backUrl);
				idBack.setTag(backUrl);
				idBack.setVisibility(View.VISIBLE);
				hideBack();
			}
			
		}
		return root;
	}

	@Override
	public void onClick(View v) {
		// The image and its button do the same thing; idView must be set first because
		// updateIdView writes to whichever view it names.
		if (v == idFore || v == idForeBtn) {
			idView = idFore;
			showImageDialog();
		}
		else if (v==idBack || v == idBackBtn) {
			idView = idBack;
			showImageDialog();
		}
		
	}
	
	private void showImageDialog(){
		DialogFragment addImgDialog = new AddImageDialogFragment(false,2);
		addImgDialog.show(getActivity().getSupportFragmentManager(), "addimage");
	}
 
	private void submit2Server(){
		String forepath = (String) idFore.getTag();
		String backpath  = (String) idBack.getTag();
		
		// An upload starts only when both sides have a path; otherwise a toast names the first
		// missing side.
		boolean pass = checkIdPaht(forepath, backpath);
		if (pass) {
			UploadImageTask task = new UploadImageTask(2, this, R.string.loading);
			// Paths are passed front first, then back.
			task.execute(forepath,backpath);
		}
	}
	
	private boolean checkIdPaht(String fore,String back){
		boolean pass = false;
		// The front is checked first, so with both missing only the front message shows.
		if (TextUtils.isEmpty(fore)) {
			String text =  getResources().getString(R.string.v3_fore);
			showToast(getNotify(text));
		}
		else if (TextUtils.isEmpty(back)) {
			String text = getResources().getString(R.string.v3_back);
			showToast(getNotify(text));
		}
		else{
			pass = true;
		}
		return pass;
	}
	
	private String getNotify(String str){
		return getResources().getString(R.string.v3_id_img_error,str);
	}
	
    private void showToast(String text){
    	Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Does nothing while idView is null, which happens before any side is clicked or after
     * restoring state that had no selection.
     */
    public void updateIdView(String filePath){
    	if (idView != null) {
    		idView.setTag(filePath);
    		idView.setVisibility(View.VISIBLE);
    		displayImage(idView, filePath);
    		idView.setTag(filePath);
    		hide();
    		LogUtil.d("v3", "update id view and setTag where ==>"+ ((idView.getId() == idFore.getId())?" Fore ":" Back "));
		}
    }

    private void findIdView(){
    }


	/**
	 * The bitmap is decoded on a worker thread and set as the view's background; a null result
	 * shows an alert instead.
	 */
	private void displayImage(final ImageView idView,final String filePath){
		new AsyncTask<Void, Void, Bitmap>(){
			
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = null;
				try {
					// The view size is read here; a view not yet laid out reports 0x0, so the screen
					// size is used instead, and any decode failure ends as a null bitmap and the alert below.
					int width = idView.getWidth();
					int height = idView.getHeight();
					if (width == 0 && height == 0) {
						width = idView.getResources().getDisplayMetrics().widthPixels;
						height = idView.getResources().getDisplayMetrics().heightPixels;
					}
					bitmap = getLocalBitmap(filePath, width, height);
				} catch (Exception e) {
					bitmap = null;
				} catch (OutOfMemoryError e) {
					bitmap = null;
				}
				return bitmap;
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				// BitmapFactory returns null for a file it cannot decode, so null is handled like
				// a caught failure.
				if (result!=null) {
					BitmapDrawable bitmapDrawable = new BitmapDrawable(result);
					idView.setBackgroundDrawable(bitmapDrawable);
				}
				else{
					Crouton.makeText(getActivity(), "无法加载图片，请重试", Style.ALERT).show();
				}
			}
			
		}.execute();
		
	}
	
	private void hide() {
		if (idView == idFore) {
			hideFore(); 
		}else {
			hideBack();
		}
	}
	
	private void hideFore(){
		idForeImg.setVisibility(View.GONE);
		idForeBtn.setVisibility(View.GONE);
	}
	
	private void hideBack(){
		idBackImg.setVisibility(View.GONE);
		idBackBtn.setVisibility(View.GONE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_submit, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void doNextTask(int currentTask, Integer result) {
		// Zero means success: the verification status is synced and the activity closes; any other
		// code is turned into text by ErrorDesc and shown as an alert.
		boolean succ = result.intValue() == 0;
		if (succ) {
			Toast.makeText(getActivity(), "上传成功", Toast.LENGTH_SHORT).show();
			ManageSelfAPI.getInstance().syncVStatus(3,1);
			getActivity().finish();
		}
		else{
			String error = ErrorDesc.getErrorDesc(result);
			showError(error);
		}
	}
	
	private void showError(String error){
		Crouton.makeText(getActivity(), error, Style.ALERT).show();
	}
	
	private InputStream getStreamFromFile(URI imageUri) throws IOException {
		return new BufferedInputStream(imageUri.toURL().openStream());
	}

	private Bitmap getLocalBitmap(String path,int width,int height)
			throws IOException {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		path = path.substring("file://".length());
		URI imageUri = (new File(path)).toURI();
		// The file is opened twice: once inside getBitmapOptions to read its size, then again here
		// for the real decode.
		BitmapFactory.Options options = getBitmapOptions(imageUri, width, height);
		InputStream imageStream = getStreamFromFile(imageUri);
		try {
			return BitmapFactory.decodeStream(imageStream, null, options);
		} finally {
			imageStream.close();
		}
	}

	private BitmapFactory.Options getBitmapOptions(URI imageUri, int width,
			int height) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = computeImageScale(options, imageUri, width,
				height);
		// computeImageScale sets inJustDecodeBounds to true; without this reset, the decode would
		// return no bitmap.
		options.inJustDecodeBounds = false;
		return options;
	}

	private int computeImageScale(BitmapFactory.Options options, URI imageUri,
			int width, int height) throws IOException {
		int scale = 1;
		// With both target sizes zero, the scale stays 1 and the image is decoded at full size.
		if (width != 0 || height != 0) {
			options.inJustDecodeBounds = true;
			InputStream imageStream = getStreamFromFile(imageUri);
			try {
				BitmapFactory.decodeStream(imageStream, null, options);
			} finally {
				imageStream.close();
			}
			int realWidth = options.outWidth;
			int realHeight = options.outHeight;
			// The scale doubles while both halved sides still reach the target. Example: a
			// 4000x3000 image for a 900x700 target halves to 2000x1500, then to 1000x750, and
			// stops because 500 < 900, giving scale 4.
			while ((realWidth / 2 >= width) && (realHeight / 2 >= height)) {
				realWidth /= 2;
				realHeight /= 2;
				scale *= 2;
			}
		}
		return scale;
	}

	
}
