/*
 * Full-screen capture screen that takes a photo, records a video of up to 15 seconds, or opens a
 * multi-picture picker, then returns the chosen file paths to its caller. The camera is opened
 * when the preview surface is created and released when it is destroyed, and each opening binds a
 * new recorder to it. A capture goes to CameraPreviewActivity, and that result or the picker's is
 * turned into this activity's own result in onActivityResult. The recorder's camera mode (0 photo,
 * 1 video) and the last output path are shared by the click, timer and result handlers.
 */
package com.lanratix.common.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.CoderHelper;
import com.lanratix.common.HandlerEx;
import com.lanratix.common.R;
import com.ixrorex.shouxiner.hardware.CameraHelper;
import com.ixrorex.shouxiner.view.CameraPreview;
import com.lanratix.common.media.ShouxinerMediaRecorder;
import com.lanratix.common.view.multiselect.MultiPictureSelectActivity;
import com.lanratix.io.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/* call activity by setting these keys */
public class CameraActivity extends Activity implements View.OnClickListener {
	public static final String TAG = CameraActivity.class.getSimpleName();

	/**
	 * Callers set allow_video and allow_image_count; the result carries media_type and files_path.
	 */
	public static final String EXTRA_ALLOW_VIDEO = "allow_video";
	public static final String EXTRA_MEDIA_TYPE = "media_type";
	public static final String EXTRA_ALLOW_IMAGE_COUNT = "allow_image_count";

	public static final String EXTRA_FILES_PATH = "files_path";

	/**
	 * Image and video equal the request codes 0 and 1 used for the preview screens, so
	 * onActivityResult passes the request code through as the type.
	 */
	public static final int EXTRA_MEDIA_IMAGE = 0;
	public static final int EXTRA_MEDIA_VIDEO = 1;
	public static final int EXTRA_MEDIA_PHOTOS = 2;
	/**
	 * Recording limit in seconds, also the progress bar maximum and the countdown start.
	 */
	private static final int MAX_DURATION = 15;

	/**
	 * Unbound recorder used until surfaceCreated replaces it with one bound to the opened camera.
	 */
	ShouxinerMediaRecorder mRecorder = new ShouxinerMediaRecorder();
	ImageView mVSwitch, mVOk, mVPictures, mVRedDot;
	CameraPreview mPreview;
	Camera mCamera;
	/**
	 * Last applied rotation bucket; starting at 90 means an upright first reading makes no
	 * recorder call.
	 */
	int mCurrentScreenOrientation = 90;
	TextView mVRecordTime;
	LinearLayout mVRecordTimeCont;
	/**
	 * Path of the latest photo or video, read again when the preview returns and deleted if it is
	 * cancelled.
	 */
	String mLastOutFilePath;
	boolean mAllowVideo = true;
	private ProgressBar pbRecordLength;
	private int mImageCount = 0;

	ImageView mTopLeftBackPress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		Intent iArgs = getIntent();
		mAllowVideo = iArgs.getBooleanExtra(EXTRA_ALLOW_VIDEO, true);
		// Picker allowance is 9 minus the count passed in: an extra of 3 leaves 6, and a missing
		// extra leaves 9.
		mImageCount = 9 - iArgs.getIntExtra(EXTRA_ALLOW_IMAGE_COUNT, 0);

		setContentView(R.layout.activity_hkcomm_camera);
		initViews();
		// The camera is opened only once this surface exists, inside mSurfaceHolderCallback.
		mPreview.getHolder().addCallback(mSurfaceHolderCallback);

		if (!mAllowVideo)
			mVSwitch.setVisibility(View.INVISIBLE);

		// initialize orientation change event listener
		mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orientation) {
				CameraActivity.this.onOrientationChanged(orientation);
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();

		// listen to the orientation change event
		if (mOrientationEventListener.canDetectOrientation())
			mOrientationEventListener.enable();
	}

	@Override
	protected void onPause() {
		// disable the orientation change event listener
		if (mOrientationEventListener.canDetectOrientation())
			mOrientationEventListener.disable();
		// 模式1为录像
		if (mRecorder != null && mRecorder.getCameraMode() == 1
				&& mRecorder.getIsRecording()) {
			// A video in progress is ended before the activity leaves the foreground.
			mRecorder.endRecordVideo();
		}
		super.onPause();
	}

	private void initViews() {
		mPreview = (CameraPreview) findViewById(R.id.surface_view_preview);
		pbRecordLength = (ProgressBar) findViewById(R.id.pbRecordLength);
		// The bar counts remaining seconds down from MAX_DURATION to zero.
		pbRecordLength.setMax(MAX_DURATION);
		mVSwitch = (ImageView) findViewById(R.id.camera_switch);
		mVSwitch.setOnClickListener(this);
		mVOk = (ImageView) findViewById(R.id.camera_ok);
		mVOk.setOnClickListener(this);
		mVPictures = (ImageView) findViewById(R.id.camera_pictures);
		mVPictures.setOnClickListener(this);
		mVRedDot = (ImageView) findViewById(R.id.camera_red_dot);
		mVRecordTime = (TextView) findViewById(R.id.camera_record_time);
		mVRecordTimeCont = (LinearLayout) findViewById(R.id.camera_time_container);

		mTopLeftBackPress = (ImageView) findViewById(R.id.camera_backpress);
		mTopLeftBackPress.setOnClickListener(this);
	}

	OrientationEventListener mOrientationEventListener;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a video records, back, search and home are consumed (true) and a toast is shown
		// instead; all other cases use the default handling.
		boolean b = true;
		if (KeyEvent.KEYCODE_BACK == keyCode || KeyEvent.KEYCODE_SEARCH == keyCode
				|| KeyEvent.KEYCODE_HOME == keyCode) {
			if (mRecorder != null && mRecorder.getCameraMode() == 1
					&& mRecorder.getIsRecording()) {
				Toast.makeText(CameraActivity.this, "请先停止录制！", 0).show();
			} else {
				b = super.onKeyDown(keyCode, event);
			}
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * Mode 0 shows the gallery entry and shutter icon. Any other value is treated as video, hiding
	 * the gallery entry and showing the record icon.
	 */
	private void setCameraMode(int val) {
		mRecorder.setCameraMode(val);
		// 模式0为拍照
		if (val == 0) {
			findViewById(R.id.mRL_Pictures).setVisibility(View.VISIBLE);
			mVPictures.setVisibility(View.VISIBLE);
			mVSwitch.setImageResource(R.drawable.hkcomm_video_switch);
			mVOk.setImageResource(R.drawable.hkcomm_camera_take);
		} else {
			findViewById(R.id.mRL_Pictures).setVisibility(View.INVISIBLE);
			mVPictures.setVisibility(View.INVISIBLE);
			mVSwitch.setImageResource(R.drawable.hkcomm_camera_switch);
			mVOk.setImageResource(R.drawable.hkcomm_video_start);
		}
	}

	/**
	 * Entering recording stamps the start time, fills the progress bar and posts the first timer
	 * tick at once; leaving restores the switch and hides the countdown.
	 */
	private void setRecordingMode(boolean recording) {
		if (recording) {
			mVSwitch.setVisibility(View.INVISIBLE);
			mVOk.setImageResource(R.drawable.hkcomm_video_stop);
			mVRecordTimeCont.setVisibility(View.VISIBLE);
			mVRedDot.setVisibility(View.VISIBLE);
			mRecordStartTime = System.currentTimeMillis();
			pbRecordLength.setVisibility(View.VISIBLE);
			pbRecordLength.setProgress(MAX_DURATION);
			mHandler.sendEmptyMessage(1);
		} else {
			mVSwitch.setVisibility(View.VISIBLE);
			mVOk.setImageResource(R.drawable.hkcomm_video_start);
			mVRecordTimeCont.setVisibility(View.INVISIBLE);
			pbRecordLength.setVisibility(View.GONE);
		}
	}

	/**
	 * Wall-clock start of the current take, set by setRecordingMode(true) and read by
	 * getCurrentRecSeconds.
	 */
	long mRecordStartTime;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent i;
		// Request 0 is the photo preview, 1 the video preview and 2 the multi-picture picker.
		switch (requestCode) {
			case 0:
			case 1:
				switch (resultCode) {
					case RESULT_OK:
						i = new Intent();
						i.putExtra(EXTRA_MEDIA_TYPE, requestCode);
						if (requestCode == 0) {
							// The photo preview's own path array is forwarded; a video result uses
							// the path stored when recording began.
							String[] images = data.getStringArrayExtra(EXTRA_FILES_PATH);
							i.putExtra(EXTRA_FILES_PATH, images);
						} else {
							i.putExtra(EXTRA_FILES_PATH, mLastOutFilePath);
						}
						setResult(RESULT_OK, i);
						finish();
						break;
					case RESULT_CANCELED:
						try {
							// Cancelling a preview deletes the discarded capture and stays on the
							// camera for a retake, ignoring any error.
							File f = new File(mLastOutFilePath);
							if (f.exists()) {
								f.delete();
							}
						} catch (Exception e) {
						}
						break;
				}
				break;
			case 2:
				if (resultCode == RESULT_OK) {
					String[] images = data.getStringArrayExtra("com.lanratix.imagelist");
					Intent resultIntent = new Intent();
					resultIntent.putExtra(CameraActivity.EXTRA_MEDIA_TYPE, CameraActivity.EXTRA_MEDIA_IMAGE);
					resultIntent.putExtra(CameraActivity.EXTRA_FILES_PATH, images);
					// Adds an extra whose key and value are both EXTRA_MEDIA_PHOTOS ("2" and 2).
					resultIntent.putExtra(CameraActivity.EXTRA_MEDIA_PHOTOS + "", CameraActivity.EXTRA_MEDIA_PHOTOS);
					setResult(RESULT_OK, resultIntent);
					finish();
				}
				break;
		}

	}

	/**
	 * Message 1 drives a timer. Each tick, every 500 ms, shows the remaining seconds, toggles the
	 * red dot so it blinks once a second, and moves the bar. Ticks stop when time runs out or
	 * recording ends.
	 */
	final Handler mHandler = new HandlerEx<CameraActivity>(this) {
		public void handleMessage(Message msg) {
			CameraActivity activity = getActivity();
			switch (msg.what) {
				case 1:
					// For example, 6 s after the start the text shows 9 seconds left and the bar
					// sits at 9.
					int overrideSec = MAX_DURATION - activity.getCurrentRecSeconds();
					activity.mVRecordTime.setText("还可以录制"+overrideSec + "秒");
					int visibility = activity.mVRedDot.getVisibility() == View.VISIBLE ? View.INVISIBLE
							: View.VISIBLE;
					activity.mVRedDot.setVisibility(visibility);
					activity.pbRecordLength.setProgress(overrideSec);
					if (overrideSec > 0 && activity.mRecorder.getIsRecording())
						// 就强行控制在15秒
						this.sendEmptyMessageDelayed(1, 500);
					break;
			}
		}
	};

	public void onClick(View v) {
		if (v == mVSwitch) {
			setCameraMode(mRecorder.getCameraMode() == 0 ? 1 : 0);
		} else if (v == mVOk) {
			if (mRecorder.getCameraMode() == 0) {
				mRecorder.takePicture(new Camera.PictureCallback() {
					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						// A failed write deletes the file and opens no preview.
						final File out = FileHelper.getRandomFileName(null);
						Log.i(TAG, "拍照输出文件: " + out.getAbsolutePath());
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(out);
							fos.write(data);
						} catch (Exception e) {
							e.printStackTrace();
							CoderHelper.close(fos);
							fos = null;
							out.delete();
							Toast.makeText(CameraActivity.this, "保存照片失败！", Toast.LENGTH_SHORT).show();
							return;
						} finally {
							CoderHelper.close(fos);
						}
						// Stored only after a successful write, so the preview receives a complete
						// file.
						mLastOutFilePath = out.getAbsolutePath();
						// show preview
						Intent i = new Intent(CameraActivity.this, CameraPreviewActivity.class);
						i.putExtra(EXTRA_MEDIA_TYPE, EXTRA_MEDIA_IMAGE);
						i.putExtra(EXTRA_FILES_PATH, mLastOutFilePath);
						startActivityForResult(i, 0);
					}
				});
			} else {
				if (!mRecorder.getIsRecording()) {
					// Video needs at least 10 MiB (10,485,760 bytes) of free external storage.
					if (FileHelper.getAvailableExternalStorageSize() < 10 * 1024 * 1024) {
						Log.w(TAG, "FileHelper.getAvailableExternalStorageSize(): "
								+ FileHelper.getAvailableExternalStorageSize());
						Toast.makeText(CameraActivity.this, "SD卡存储空间不足，无法录制视频！", Toast.LENGTH_SHORT).show();
					} else {
						mLastOutFilePath = FileHelper.getRandomFileName(null, ".mp4").getAbsolutePath();
						Log.i(TAG, "视频录制输出文件: " + mLastOutFilePath);
						// Set before recording begins so the start stamp and timer ticks cover the
						// whole take.
						setRecordingMode(true);
						// The recorder gets MAX_DURATION as its limit, and onComplete runs when it
						// stops; a false isFinish leads to the failure toast.
						mRecorder.beginRecordVideo(mLastOutFilePath, MAX_DURATION,
								new ShouxinerMediaRecorder.ICompleteCallback() {
							@Override
							public void onComplete(boolean isFinish) {
								setRecordingMode(false);
								if (isFinish) {
									// Whole seconds must exceed 2: a 2.9 s take truncates to 2 and
									// is rejected, while 3.0 s is accepted.
									if (getCurrentRecSeconds() > 2) {
										// show preview
										Intent i = new Intent(CameraActivity.this, CameraPreviewActivity.class);
										i.putExtra(EXTRA_MEDIA_TYPE, EXTRA_MEDIA_VIDEO);
										i.putExtra(EXTRA_FILES_PATH, mLastOutFilePath);
										startActivityForResult(i, 1);
									} else {
										Toast.makeText(CameraActivity.this, "录制视频不能小于2秒", Toast.LENGTH_LONG)
												.show();
									}
								} else {
									Toast.makeText(CameraActivity.this, "非常抱歉，视频录制失败！", Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
					}
				} else {
					// A second press while recording stops it, and the completion callback handles
					// the outcome.
					mRecorder.endRecordVideo();
				}
			}
		} else if (v == mVPictures) {
			Intent in = new Intent(CameraActivity.this, MultiPictureSelectActivity.class);
			in.putExtra("com.lanratix.maxSelectCount", mImageCount);
			startActivityForResult(in, 2);
		} else if (v == mTopLeftBackPress) {
			// The on-screen back arrow is ignored during a recording, like the hardware keys.
			if (mRecorder == null || !mRecorder.getIsRecording()) {
				finish();
			}
		}

	}

	public int getCurrentRecSeconds() {
		long startData = mRecordStartTime;
		long endData = System.currentTimeMillis();
		// Integer division truncates, so 15,999 ms elapsed gives 15.
		return (int) ((endData - startData) / 1000);
	}

	final SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.d(TAG, "surfaceCreated");
			// A camera still held from an earlier surface is released before another is opened.
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
			mCamera = CameraHelper.getCamera();
			if (mCamera != null) {
				mPreview.setCamera(mCamera);
				// A fresh recorder is bound to this camera and the preview surface, and the UI is
				// reset to photo mode.
				mRecorder = new ShouxinerMediaRecorder(
						CameraActivity.this, mCamera,
						mPreview.getSurface());
				setCameraMode(0);
				// A parameter failure is reported, but the preview is still attempted.
				try {
					configCameraParameters();
				} catch (Exception ex) {
					Log.e(TAG, "configCameraParameters Exception", ex);
					Toast.makeText(CameraActivity.this, "配置相机参数失败！", Toast.LENGTH_LONG).show();
				}
				try {
					mCamera.setPreviewDisplay(holder);
					mCamera.startPreview();
					// Focus setup runs only after the preview has started.
					startCameraConfig();
				} catch (Exception ex) {
					Log.e(TAG, "startPreview Exception", ex);
					Toast.makeText(CameraActivity.this, "启动相机预览失败！", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(CameraActivity.this, "无法打开您的相机，请稍后重试！", Toast.LENGTH_LONG).show();
				finish();
			}

		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.d(TAG, "surfaceChanged");
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.d(TAG, "surfaceDestroyed");
			if (mCamera != null) {
				// Recorder first, then preview detach, then stopPreview with errors only logged,
				// then release, so the next surfaceCreated opens a fresh camera.
				mRecorder.release();
				mPreview.setCamera(null);
				try {
					mCamera.stopPreview();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mCamera.release();
				mCamera = null;
			}

		}
	};

	public void onOrientationChanged(int orientation) {
		// Maps the sensor angle to a rotation bucket, e.g. 45 gives 180 and 250 gives 0. Angles
		// 300–329 and the unknown value -1 match no bucket and are ignored.
		int dOrientation = -1;
		if ((orientation >= 0 && orientation < 30) || (orientation >= 330)) {
			dOrientation = 90;// 正常屏幕
		} else if (orientation >= 30 && orientation < 120) {
			dOrientation = 180;// 倒着手机
		} else if (orientation >= 120 && orientation < 210) {
			dOrientation = 270;// 反着正手机
		} else if (orientation >= 210 && orientation < 300) {
			dOrientation = 0;// 反着侧手机
		}

		if (dOrientation != -1 && dOrientation != mCurrentScreenOrientation) {
			mCurrentScreenOrientation = dOrientation;
			Log.d(TAG, "onOrientationChanged: orientation=" + mCurrentScreenOrientation);
			mRecorder.changeDisplayOrientation(mCurrentScreenOrientation);
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void configCameraParameters() {
		// Preview height and width go in swapped order, matching the fixed 90-degree display
		// orientation set at the end.
		Camera.Parameters params = mCamera.getParameters();

		// 预览尺寸
		Camera.Size size = CameraHelper.getOptimalPreviewSize(
				params.getSupportedPreviewSizes(),
				mPreview.getHeight(), // 交换width和height
				mPreview.getWidth());
		params.setPreviewSize(size.width, size.height);

		List<Integer> formats = params.getSupportedPictureFormats();
		if (formats.contains(ImageFormat.JPEG)) {
			params.setPictureFormat(ImageFormat.JPEG);
			// Quality 80 is applied only when the camera supports JPEG output.
			params.setJpegQuality(80);
		}
		// 图片尺寸不能小于预览尺寸！以免拉伸图片
		if (params.getPictureSize().width < size.width) {
			// Takes the first supported size at least as wide as the preview, in the camera's list
			// order; if none qualifies, the size stays as it was.
			List<Camera.Size> psizes = params.getSupportedPictureSizes();
			for (Camera.Size ps : psizes) {
				if (ps.width < size.width)
					continue;
				params.setPictureSize(ps.width, ps.height);
				break;
			}
		}
		mCamera.setParameters(params);
		// Fixed portrait rotation, while sensor-driven changes go to the recorder through
		// onOrientationChanged.
		mCamera.setDisplayOrientation(90);
	}

	private void startCameraConfig() {
		Camera.Parameters params = mCamera.getParameters();
		List<String> focusModes = params.getSupportedFocusModes();
		// Uses whichever of auto or macro comes first in the supported list; with neither, focus
		// is unchanged but the parameters are still written back.
		for (String fm : focusModes) {
			if (fm.equals(Camera.Parameters.FOCUS_MODE_AUTO)
					|| fm.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
				params.setFocusMode(fm);
				break;
			}
		}
		mCamera.setParameters(params);
	}
}
