/*
 * Shows a full-screen preview of a captured photo or video, with the path and type taken from the
 * launching intent, and lets the user confirm or go back. For a photo (media_type 0), onCreate
 * runs the file through TopicImageUtils.compressImage and shows the decoded result. On confirm,
 * ImageProcessTask repeats that call off the UI thread and returns the resulting path in the
 * files_path extra. For a video, onPause saves the playback position and onResume seeks back to it
 * and starts. mProgressDialog is shared by the show and dismiss methods.
 */
package com.lanratix.common.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.lanratix.common.R;
import com.lanratix.common.utils.TopicImageUtils;

public class CameraPreviewActivity extends Activity implements View.OnClickListener
{
	public final static String TAG = CameraPreviewActivity.class.getSimpleName();

	String mFilePath;
	int mMediaType;
	/**
	 * Read from the extra keyed "2"; only the exact value "2" turns on the last compressImage flag
	 * in onCreate.
	 */
	String isPhotoflag;

	Button mVOk;
	Button mVBack;
	ImageView mVImageView;
	VideoView mVVideoView;
	MediaController mc;
	Bitmap mBitmap;
	private ProgressDialog mProgressDialog;



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_hkcomm_camera_preview);

		initViews();

		mMediaType = getIntent().getIntExtra("media_type", 0);
		mFilePath = getIntent().getStringExtra("files_path");
		isPhotoflag= getIntent().getStringExtra("2");

		if (mMediaType == 0)
		{
			mVImageView.setVisibility(View.VISIBLE);
			// Appending "" turns a missing extra into "null", so null gives false and "2" gives
			// true without a null check.
			String newFilePath = TopicImageUtils.compressImage(mFilePath, 70, 1280,"2".equals(isPhotoflag+""));
			mBitmap = BitmapFactory.decodeFile(newFilePath);
			Log.e("dev", mFilePath);
			if (mBitmap != null)
			{
				mVImageView.setImageBitmap(mBitmap);
			}
			else
			{
				Toast.makeText(CameraPreviewActivity.this, "load image fail: " + mFilePath, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			mVVideoView.setVisibility(View.VISIBLE);
			mc = new MediaController(this);
			mVVideoView.setMediaController(mc);
			mVVideoView.setVideoPath(mFilePath);
			// Only a starting point: the onResume that follows onCreate seeks to intPosition,
			// which is 0 on first display.
			mVVideoView.seekTo(100);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	/**
	 * Playback position in ms, saved in onPause and restored in onResume.
	 */
	private int intPosition=0;

	@Override
	protected void onPause()
	{
		mVVideoView.pause();
		intPosition = mVVideoView.getCurrentPosition();

		super.onPause();
	}
	@Override
	protected void onResume()
	{
		try{
			// Photos have nothing to resume; for video this also starts playback on first display,
			// since onResume follows onCreate.
			if(mMediaType!=0){
				mVVideoView.seekTo(intPosition);
				mVVideoView.start();
			}
		}
		catch(Exception e){
			Log.e("dddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddd", e.getMessage());
		}
		super.onResume();
	}

	private void initViews()
	{
		mVImageView = (ImageView) findViewById(R.id.camera_preview_image);
		mVVideoView = (VideoView) findViewById(R.id.camera_preview_video);

		mVOk = (Button) findViewById(R.id.button_ok);
		mVOk.setOnClickListener(this);
		mVBack = (Button) findViewById(R.id.button_back);
		mVBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Buttons are matched by identity against the views stored in initViews.
		if (mVOk == v)
		{
			if (mMediaType == 0)
			{
				new ImageProcessTask().execute();
			}
			else
			{
				// Video confirmation sends no intent, so the caller gets only the result code.
				setResult(RESULT_OK);
				finish();
			}
		}
		else if (mVBack == v)
		{
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Runs the compression off the UI thread behind a spinner; doInBackground returns true on
	 * every path, so onPostExecute always finishes.
	 */
	private class ImageProcessTask extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showProcessDialog("图片压缩将为您节省流量，请稍后...");
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			dismissProcessDialog();
			finish();
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			// Unlike onCreate, the last flag is false here whatever the "2" extra held.
			String newFilePath = TopicImageUtils.compressImage(mFilePath, 70, 1280,false);
			String[] images;
			// A null or empty path yields an empty array, not an array holding null, so the caller
			// reads zero files.
			if (!TextUtils.isEmpty(newFilePath))
			{
				images = new String[] { newFilePath };
			}
			else
			{
				images = new String[] {};
			}
			Intent data = new Intent();
			data.putExtra("files_path", images);
			setResult(RESULT_OK, data);
			return true;
		}
	}


	/**
	 * 显示提交dialog
	 * 
	 * @param message
	 */
	public void showProcessDialog(int message)
	{
		String m = getString(message);
		showProcessDialog(m);
	}

	/**
	 * 显示提交dialog
	 * 
	 * @param message
	 */
	public void showProcessDialog(String message)
	{
		// Dismisses a dialog still showing so that a second call replaces it instead of stacking
		// another one.
		if (mProgressDialog != null && mProgressDialog.isShowing() && mProgressDialog.getWindow() != null)
		{
			mProgressDialog.dismiss();
		}
		ProgressDialog dialog = new ProgressDialog(this);
		mProgressDialog = dialog;
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Non-cancelable, so the back key cannot close the spinner while the task runs.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 关闭提交dialog
	 */
	public void dismissProcessDialog()
	{
		if (mProgressDialog != null && mProgressDialog.isShowing() && mProgressDialog.getWindow() != null)
		{
			try
			{
				mProgressDialog.dismiss();
			}
			catch (Exception x)
			{
				x.printStackTrace();
			}
		}
		// Cleared even when nothing was showing, so a repeated dismiss does nothing.
		mProgressDialog = null;
	}
}
