/*
 * Shows one captured file, either a photo through ImageManager or a video with playback controls,
 * chosen by the media type and path extras. The OK button answers RESULT_OK and back answers
 * RESULT_CANCELED. CameraActivity starts it with request code 0 or 1 and uses that answer to
 * return or discard the capture.
 */
package com.ixrorex.shouxiner.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.image.ImageManager;

public class CameraPreviewActivity extends ActivityBase implements View.OnClickListener {
	public static final String TAG = "CameraPreviewActivity";
	ImageView mVImageView;
	VideoView mVVideoView;
	Button mVOk;
	Button mVBack;
	int mMediaType;
	String mFilePath;
	MediaController mc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_camera_preview);
		
		initViews();

		
		// These keys equal CameraActivity's EXTRA_MEDIA_TYPE and EXTRA_FILES_PATH. A missing type
		// defaults to 0, the image type, and any other value shows the video.
		mMediaType = getIntent().getIntExtra("media_type", 0);
		mFilePath = getIntent().getStringExtra("files_path");
		if(mMediaType == CameraActivity.EXTRA_MEDIA_TYPE_IMAGE) {
			mVImageView.setVisibility(View.VISIBLE);
			ImageManager.displayImage(mFilePath, mVImageView, R.drawable.image_default, R.drawable.image_error);

		} else {
			mVVideoView.setVisibility(View.VISIBLE);
			mc = new MediaController(this);
			mVVideoView.setMediaController(mc); 
			mVVideoView.setVideoPath(mFilePath);
			// Positions the video at 100 ms without starting playback.
			mVVideoView.seekTo(100);  
		}	
		
	}

	private void initViews() {
		mVImageView = (ImageView)findViewById(R.id.camera_preview_image);
		mVVideoView = (VideoView)findViewById(R.id.camera_preview_video);
		
		mVOk = (Button)findViewById(R.id.button_ok);
        mVOk.setOnClickListener(this);
		
		mVBack = (Button)findViewById(R.id.button_back);
        mVBack.setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {
		if(mVOk == v) {
            setResult(RESULT_OK);
			finish();
		} else if(mVBack == v) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

}
