/*
 * Shows one image file, named by the intent extra "image_view_url", and lets the user record it in
 * the system media store. onCreate reads the path and starts ImageLoadTask, which decodes off the
 * main thread through getBitmap and decodeFile (downsampled and EXIF-rotated) and then puts the
 * result in img_view. The save button and the long-press dialog both run SavePhotoTask, which
 * calls saveToLocal. In onStart, isSaved queries the media store to decide whether the save button
 * is shown. Both tasks show and hide the shared mLoading spinner, and a tap on the image only
 * closes the screen while that spinner is hidden.
 */
package com.lanratix.shouxinparent.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ZoomButtonsController;
import android.widget.ZoomControls;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.ui.view.ImageViewTouch;
import com.lanratix.util.LogUtil;
import com.lanratix.util.SystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ViewImageActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "ViewImageActivity";
	/**
	 * MIME type written into every row that saveToLocal inserts, whatever format the file actually
	 * has.
	 */
	private static final String IMAGE_MIME_TYPE = "image/png";

	/**
	 * Local file path of the shown image; decoding, the media store DATA match in isSaved, and
	 * saveToLocal all use it as-is.
	 */
	private String mCurrentImageViewUrl;

	private ImageView img_view;
	private ImageButton ib_save;

	private ProgressBar mLoading;


	/**
	 * Kept so that onDestroy can dismiss whatever dialog is still showing.
	 */
	private AlertDialog mAlertDialog;
	private int mCurrentId;
	/**
	 * External images table, used both for the lookup in isSaved and for the insert in
	 * saveToLocal.
	 */
	private static final Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	/**
	 * Held so that reload can cancel the previous load before starting a new one.
	 */
	private ImageLoadTask mCurrentTask;
	
	private ImageViewTouch mImageView;
	private ZoomButtonsController mZoomButtonsController;
	private ZoomControls mZoomControls1;

	private final Animation mHideNextImageViewAnimation = new AlphaAnimation(1F, 0F);
	
	private GestureDetector mGestureDetector;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up views, and initViews must run before
		// initListeners uses those fields.
		setContentView(R.layout.view_image);
		initViews();
		initListeners();
		mPaused = false;		
		// Runs before reload so the task receives the path. If the extra is missing, finish() does
		// not stop onCreate, so reload still runs with a null path; getBitmap then returns null
		// and the "load failed" toast appears.
		getDataFromIntent();
		reload();
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		// This only ever makes the button visible. The hidden state comes from the layout or from
		// SavePhotoTask hiding it.
		if (!isSaved()) {
			ib_save.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Only onCreate sets this back to false, so after a stop the gesture handlers keep
		// returning false until the activity is created again.
		mPaused = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	private void setupOnScreenControls(View rootView, ImageViewTouch imageView) {
		setupZoomButtonController(imageView);
		setupOnTouchListeners(rootView);
	}

	private void initZoom() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);	
	}
	
	/**
	 * Cumulative zoom factors for the bitmap zoom controls. Two zoom-ins give 1 × 1.25 × 1.25 =
	 * 1.5625, and one zoom-out after that gives 1.25.
	 */
	private float scaleWidth = 1;
	private float scaleHeight = 1;
	
	private int mCurrentPosition = 0;

	private void getDataFromIntent() {
		if (getIntent() != null) {
			// hasExtra also covers a null intent, so getExtras() is only reached when the key
			// exists.
			if (hasExtra("image_view_url")) {
				mCurrentImageViewUrl = getIntent().getExtras().getString("image_view_url");
			} 
			else {
				showToast(R.string.load_failed);
				finish();
			}
		}
	}

	private void initViews() {

		img_view = (ImageView) findViewById(R.id.img_view);
		mLoading = (ProgressBar) findViewById(R.id.pb_loading);
		ib_save = (ImageButton) findViewById(R.id.ib_save);
	}

	private void initListeners() {

		img_view.setOnClickListener(this);
		ib_save.setOnClickListener(this);
		// Returning true marks the long press as consumed, so the ordinary click (which can finish
		// the activity) does not also fire on release. OK starts the save; Cancel only closes the
		// dialog.
		img_view.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showAlertDialog(getString(R.string.picture_save_dialog_title),
	   			 	 getString(R.string.picture_save_dialog_message),
	                    new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(final DialogInterface pDialog,
	                        		final int pWhich) {
	                        	new SavePhotoTask().execute();
		                        pDialog.dismiss();
	                        	}
	                    },
	                    new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(final DialogInterface pDialog,
	                        		final int pWhich) {
	                        	pDialog.dismiss();
	                        }
	                    },null);
				return true;
			}
		});
	}

	private AlertDialog showAlertDialog(final String pTitle, final String pMessage,
			final DialogInterface.OnClickListener pOkClickListener,
			final DialogInterface.OnClickListener pCancelClickListener,
			final DialogInterface.OnDismissListener pDismissListener) {
		// show() builds and displays the dialog in one step. The dismiss listener is attached
		// afterwards, only when one is given.
		mAlertDialog = new AlertDialog.Builder(this).setTitle(pTitle)
						.setMessage(pMessage)
						.setPositiveButton(android.R.string.ok, pOkClickListener)
						.setNegativeButton(android.R.string.cancel,
								pCancelClickListener).show();
		if (pDismissListener != null) {
			mAlertDialog.setOnDismissListener(pDismissListener);
		}
		return mAlertDialog;
	}

	protected void reload() {
        // cancel(false) does not interrupt a decode that is already running, but that task then
        // gets onCancelled instead of onPostExecute, so its bitmap is never shown.
        if (mCurrentTask != null) {
            mCurrentTask.cancel(false);
        }
        mCurrentTask = new ImageLoadTask();
        mCurrentTask.execute(mCurrentImageViewUrl);
    }

	/**
	 * Runs on the background thread of ImageLoadTask. It returns null for an empty path, a missing
	 * file, or a path under the SD root while the card is unavailable; otherwise both branches
	 * decode the same way.
	 */
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(url)) {
			LogUtil.d(TAG, "image url : " + url);
			if (url.startsWith(SystemUtil.getSDRootPath())) {
				if (SystemUtil.isSdCardAvailable()) {
					File file = new File(url);
					if (file.exists()) {
						bitmap = decodeFile(new File(url));
					}
				}
			} else {
				File file = new File(url);
				if (file.exists()) {
					bitmap = decodeFile(new File(url));
				}
			}
		}
		return bitmap;
	}

	// Downsamples images wider than 480px and applies the EXIF rotation.
	private Bitmap decodeFile(File f) {
		Bitmap bitmap = null;
		if (f != null && f.exists()) {
			try {
				BitmapFactory.Options o = new BitmapFactory.Options();
				// The first pass reads only the dimensions, with no pixels. That consumes the
				// stream, so a second stream is opened for the real decode.
				o.inJustDecodeBounds = true;
				FileInputStream in = new FileInputStream(f);
				try {
					BitmapFactory.decodeStream(in, null, o);
				} finally {
					in.close();
				}
				int width_tmp = o.outWidth;
				int scale = 1;
				// Integer division picks the sample size. For example, 1000 px gives 1000/480 = 2,
				// which halves both dimensions, while widths from 481 to 959 give 1 and decode at
				// full size.
				if (width_tmp > 480) {
					scale = width_tmp / 480;
				}
				LogUtil.d(TAG, String.format("scale:%d", scale));
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				FileInputStream in2 = new FileInputStream(f);
				try {
					bitmap = BitmapFactory.decodeStream(in2, null, o2);
				} finally {
					in2.close();
				}
				
				int nExifDegree = getExifOrientation(f.getAbsolutePath());
				Matrix vMatrix = new Matrix();
				// A rotation of 0 leaves the matrix as identity. For 90 or 270, createBitmap fits
				// the rotated bounds, so width and height swap.
				vMatrix.postRotate(nExifDegree);
				
				Bitmap finalBitmap = null;
				if (bitmap != null) {
					finalBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), vMatrix, true);
				}
				if (finalBitmap != null) {
					bitmap = finalBitmap;
				}				
			}catch (Throwable e) {
				bitmap = null;
			}
		}
		return bitmap;
	}
	
	/**
	 * Maps the EXIF orientation tag to clockwise degrees. An unreadable file, an absent tag (read
	 * as -1), or any other value such as a mirrored orientation yields 0.
	 */
	private static int getExifOrientation(String filepath) {
		int degree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filepath);
		} catch(IOException ex) {

		}
		
		if(exif != null) {
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if( orientation != -1 ) {
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						degree = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						degree = 270;
						break;
				}
						
			}
		}
		
		return degree;
	}

	/**
	 * Each click rescales the original bmp by the running factor instead of rescaling the previous
	 * result, so repeated zooming does not compound resampling loss.
	 */
	private void setupZoomButtonController(Bitmap bmp) {

		mZoomControls1.setOnZoomInClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				int bmpWidth = bmp.getWidth();
				int bmpHeight = bmp.getHeight();

				scaleWidth = (float) (scaleWidth * 1.25);
				scaleHeight = (float) (scaleHeight * 1.25);
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				Bitmap resizeBmp = Bitmap.createBitmap(bmp,0,0,bmpWidth,bmpHeight,matrix,true);
				mImageView.setImageBitmap(resizeBmp);
			}
		});
		mZoomControls1.setOnZoomOutClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				int bmpWidth = bmp.getWidth();
				int bmpHeight = bmp.getHeight();

				scaleWidth = (float) (scaleWidth * 0.8);
				scaleHeight = (float) (scaleHeight * 0.8);
				
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				Bitmap resizeBmp = Bitmap.createBitmap(bmp,0,0,bmpWidth,bmpHeight,matrix,true);
				
				mImageView.setImageBitmap(resizeBmp);
			}
		});
	}
	
	private void setupZoomButtonController(View ownerView) {
		mZoomButtonsController = new ZoomButtonsController(ownerView);
		// Auto-dismiss is off, so after each zoom onZoom calls setVisible(true) itself and
		// refreshes which buttons are enabled.
		mZoomButtonsController.setAutoDismissed(false);
		mZoomButtonsController.setZoomSpeed(100);
		mZoomButtonsController
				.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {
					public void onVisibilityChanged(boolean visible) {
						if (visible) {
							updateZoomButtonsEnabled();
						}
					}

					public void onZoom(boolean zoomIn) {
						if (zoomIn) {
							mImageView.zoomIn();
						} else {
							mImageView.zoomOut();
						}
						mZoomButtonsController.setVisible(true);
						updateZoomButtonsEnabled();
					}
				});
	}
	
	private void updateZoomButtonsEnabled() {
		ImageViewTouch imageView = mImageView;
		float scale = imageView.getScale();
		// Zoom-in stays enabled below the view's maximum, and zoom-out only above 1. At scale 1.0,
		// only zoom-in is enabled.
		mZoomButtonsController.setZoomInEnabled(scale < imageView.getMaxZoom());
		mZoomButtonsController.setZoomOutEnabled(scale > 1);
	}
	
	private void setupOnTouchListeners(View rootView) {

		mGestureDetector = new GestureDetector(this, new MyGestureListener());

		View.OnTouchListener touchListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				scheduleDismissOnScreenControls();
				return false;
			}
		};

		// Returning true makes the root view consume every touch. Each touch first restarts the
		// dismiss countdown and is then passed to the gesture detector.
		View.OnTouchListener rootListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				touchListener.onTouch(v, event);
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		};
		rootView.setOnTouchListener(rootListener);
	}
	
	private void showOnScreenControls() {
		mZoomButtonsController.setVisible(true);
	}

	private void scheduleDismissOnScreenControls() {
		// Removing the pending runnable first makes repeated touches restart the 2-second
		// countdown instead of queuing several dismissals.
		myHandler.removeCallbacks(mDismissOnScreenControlRunner);
		myHandler.postDelayed(mDismissOnScreenControlRunner, 2000);
	}

	private final Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	private final Runnable mDismissOnScreenControlRunner = new Runnable() {
		public void run() {

		}
	};

	boolean mPaused = true;
	
	private final Runnable mShowOnScreenControlRunner = new Runnable() {
		public void run() {
			showOnScreenControls();
		}
	};
	
	private class MyGestureListener
	extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1,
				MotionEvent e2,
				float distanceX,
				float distanceY) {
			// Panning only applies when zoomed past 1, because at 1 the whole image already fits.
			// The negated distances move the image with the finger.
			if (mPaused) return false;
			ImageViewTouch imageView = mImageView;
			if (imageView.getScale() > 1F) {
				imageView.postTranslateCenter(-distanceX, -distanceY);
			}
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return !mPaused;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mPaused) return false;
			showOnScreenControls();
			scheduleDismissOnScreenControls();
			return true;
		}

		/**
		 * Not gated by mPaused. It toggles between 1× and 3×, with the 3× zoom centred on the
		 * tapped point.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			ImageViewTouch imageView = mImageView;
			if (imageView.getScale() > 1F) {
				mImageView.zoomTo(1f);
			} else {
				mImageView.zoomToPoint(3f, e.getX(), e.getY());
			}
			return true;
		}
	}

	/**
	 * A cancelled instance skips onPostExecute, so its spinner stays visible until the replacing
	 * task's onPostExecute hides it.
	 */
	private final class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
			mLoading.setVisibility(View.VISIBLE);
		}

	@Override
	protected Bitmap doInBackground(String... params) {

		return getBitmap(params[0]);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// A recycled bitmap cannot be drawn, so it is treated the same as a failed decode.
		if (result == null || result.isRecycled()) {
			showShortToast(R.string.load_failed);
		} else {
			if (img_view != null)
				img_view.setImageBitmap(result);
		}
		mLoading.setVisibility(View.GONE);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mZoomButtonsController != null) {
			mZoomButtonsController.setVisible(false);
		}
		if (mCurrentPosition != 1) {
			mCurrentPosition = 1;
		}
		// Dismissing here keeps the dialog's window from staying attached to an activity that has
		// been destroyed.
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_save: {
			new SavePhotoTask().execute();
		}
			break;
		case R.id.img_view: {
			// While the spinner shows a load or save in progress, a tap is ignored. This case
			// falls through to default, which only breaks.
			if (mLoading.getVisibility() != View.VISIBLE) {
				finish();
			}
		}
		default:
			break;
		}
	}

	private boolean isSaved() {
		ContentResolver contentResolver = getContentResolver();
		String[] proj = { MediaStore.Images.Media.DATA };
		// Matches rows whose DATA equals the path exactly; any matching row counts as saved. This
		// runs synchronously on the main thread from onStart.
		Cursor c = contentResolver.query(STORAGE_URI, proj,
				MediaStore.Images.Media.DATA + "=?",
				new String[] { mCurrentImageViewUrl }, null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/**
	 * The button is hidden while saving and shown again only on failure. After a success it stays
	 * hidden, which matches what isSaved reports on later starts.
	 */
	private class SavePhotoTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showShortToast(R.string.picture_saveing__prompt);
			ib_save.setVisibility(View.GONE);
			mLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			return saveToLocal();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Unboxing is fine because saveToLocal always returns a non-null boolean.
			if (result) {
				showShortToast(getResources().getString(
						R.string.picture_save_success_prompt));
			} else {
				showShortToast(getResources().getString(
						R.string.picture_save_failed_prompt));
				ib_save.setVisibility(View.VISIBLE);
			}
			mLoading.setVisibility(View.GONE);
		}

	}

	// Registers the existing file with the media store so it shows up in the gallery.
	private boolean saveToLocal() {
		// True means the path was non-empty, the file existed, and insert returned without
		// throwing.
		boolean result = false;
		if (!TextUtils.isEmpty(mCurrentImageViewUrl)) {
			File file = new File(mCurrentImageViewUrl);
			if (file.exists()) {
				ContentResolver contentResolver = ViewImageActivity.this
						.getContentResolver();
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DISPLAY_NAME,
						new File(mCurrentImageViewUrl).getName());
				// The save time in milliseconds is recorded as the time taken, not the file's own
				// capture time.
				values.put(MediaStore.Images.Media.DATE_TAKEN,
						System.currentTimeMillis());
				values.put(MediaStore.Images.Media.MIME_TYPE, IMAGE_MIME_TYPE);
				values.put(MediaStore.Images.Media.DATA, mCurrentImageViewUrl);
				values.put(MediaStore.Images.Media.SIZE,
						new File(mCurrentImageViewUrl).length());
				contentResolver.insert(STORAGE_URI, values);
				result = true;
			}
		}
		return result;
	}

	protected void showLongToast(final int pResId) {
		showLongToast(getString(pResId));
	}

	protected void showShortToast(final int pResId) {
		showShortToast(getString(pResId));
	}
	
	protected void showLongToast(final String pMsg) {
		Toast.makeText(this, pMsg, Toast.LENGTH_LONG).show();
	}

	protected void showShortToast(final String pMsg) {
		Toast.makeText(this, pMsg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Unlike showShortToast, this overload shows nothing for a null or empty message.
	 */
	protected void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	protected void showToast(int resId) {
		String msg = getString(resId);
		showToast(msg);
	}
	
	protected boolean hasExtra(final String pExtraKey) {
		// Returns false when the activity has no intent instead of dereferencing it.
		return getIntent() != null ? getIntent().hasExtra(pExtraKey) : false;
	}


}
