/*
 * Runs a full-screen camera screen that wires its buttons to a CameraPreview, listens to the
 * accelerometer and gravity sensors, and hands a saved photo back to the caller. onCreate binds
 * the views, the click listeners and a zoom-label callback, and onResume/onPause register and
 * unregister the sensors. Accelerometer jumps trigger a single focus request, and the mAutoFocus
 * flag blocks further requests until onAutoFocus clears it. Both sensors drive an orientation
 * angle that rotates the control icons. A shutter tap calls takePicture, and onCameraStopped
 * writes the JPEG under PATH, inserts it into the MediaStore and finishes with result code 20.
 */
package com.lanratix.common.camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.common.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CameraActivity extends Activity implements View.OnClickListener,
		SensorEventListener, CameraPreview.OnCameraStatusListener {
	/**
	 * insertImage adds a row for each saved photo to this MediaStore table.
	 */
	public static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	/**
	 * Ends with a slash because insertImage joins it to the file name by plain concatenation for
	 * the DATA column.
	 */
	public static final String PATH = Environment
			.getExternalStorageDirectory().toString() + "/AndroidMedia/";
	/** 可拍摄照片和视频 **/
	public static final int EXTRA_MEDIA_PHOTOS = 2;
	/** 拍摄类型 0:照片（默认） 1：视频 **/
	public final static String EXTRA_MEDIA_TYPE = "media_type";
	/** 传参：0 **/
	public final static int EXTRA_MEDIA_IMAGE = 0;
	/** 传参：1 **/
	public final static int EXTRA_MEDIA_VIDEO = 1;
	/** 拍摄照片数量 **/
	public final static String EXTRA_ALLOW_IMAGE_COUNT = "allow_image_count";
	/** 是否可拍摄视频 **/
	public final static String EXTRA_ALLOW_VIDEO = "allow_video";
	/** 返回参数保存路径 **/
	public final static String EXTRA_FILES_PATH = "files_path";

	private ImageView mIv_Close, // 关闭
			mIv_RecordingStatus, // 录制状态
			mIv_Flash, // 闪光灯
			mIv_Camera, // 拍摄照片/视频
			mIv_Photo, // 拍照
			mIv_Switch;// 切换摄像头
	private TextView mTv_RecordingTime; // 可拍摄时长
	private TextView mTv_CameraZoom; // 数码焦距
	private ProgressBar pbRecordLength; // 录制进度

	// 摄像头预览视图
	private CameraPreview mCameraPreview;

	// 聚焦区域
	private CameraFocusView mCameraFocusBox;

	// 动画
	private Animation rotateAnimation, rotateAnimation2;

	// 重力传感器
	private SensorManager sensorManager = null;
	private Sensor gravitySensor = null;
	private Sensor accelerometerSensor = null;

	// 屏幕方向
	private float mScreenOrientation = 0;
	// 当前屏幕方向
	private float mCurrentScreenOrientation = 0;

	// 自动聚焦
	private boolean mAutoFocus = true;
	// 闪光灯
	private boolean mFlashBoolean = false;
	// 闪光灯模式
	private int mFlashModel = 0;
	// 加速度传感器上次读数
	private boolean mInitialized = false;
	/**
	 * Previous accelerometer reading per axis, compared with the next sample to measure how much
	 * the device moved between samples.
	 */
	private float mLastX = 0.0f;
	private float mLastY = 0.0f;
	private float mLastZ = 0.0f;
	// 拍摄数量
	private int mImageCount = 0;

	/**
	 * requestWindowFeature must run before setContentView, or Android throws, so the window setup
	 * comes first.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_camera);

		// 重力传感器
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		gravitySensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_GRAVITY);
		accelerometerSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// 初始化
		findViewById();
		// Must follow findViewById, because it uses the view fields that findViewById fills.
		setListener();

		// 录制时长
		pbRecordLength.setMax(15);
		// 相机预览监听状态(照片)
		mCameraPreview.setOnCameraStatusListener(this);
		// 自动聚焦方法
		mCameraPreview.setCameraFocusView(mCameraFocusBox);
		// 设置相机放大倍率监听
		try {
			mCameraPreview
					.setOnCameraPreviewZoomChange(new CameraPreview.CameraPreviewZoomChangeListener() {
						@Override
						public void onZoomChange(int zoomValue) {
							// Maps a zoom step index to its label. Step 0 hides the label, and
							// steps 1 to 12 show it, so step 4 shows "X2.0". Any other index keeps
							// "X1.0" and leaves the label visible.
							String cameraZoomTitle = "X1.0";
							mTv_CameraZoom.setVisibility(View.VISIBLE);

							switch (zoomValue) {
							case 0:
								cameraZoomTitle = "X1.0";
								mTv_CameraZoom.setVisibility(View.INVISIBLE);
								break;
							case 1:
								cameraZoomTitle = "X1.2";
								break;
							case 2:
								cameraZoomTitle = "X1.5";
								break;
							case 3:
								cameraZoomTitle = "X1.8";
								break;
							case 4:
								cameraZoomTitle = "X2.0";
								break;
							case 5:
								cameraZoomTitle = "X2.2";
								break;
							case 6:
								cameraZoomTitle = "X2.5";
								break;
							case 7:
								cameraZoomTitle = "X2.8";
								break;
							case 8:
								cameraZoomTitle = "X3.0";
								break;
							case 9:
								cameraZoomTitle = "X3.2";
								break;
							case 10:
								cameraZoomTitle = "X3.5";
								break;
							case 11:
								cameraZoomTitle = "X3.8";
								break;
							case 12:
								cameraZoomTitle = "X4.0";
								break;
							}
							mTv_CameraZoom.setText(cameraZoomTitle);
						}
					});
		} catch (Exception ex) {
			// A failure while attaching the zoom listener is shown as a toast instead of ending
			// the activity.
			Toast.makeText(CameraActivity.this, ex.getMessage(),
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onPause() {
		// Stops sensor callbacks while the screen is hidden; the registration in onResume is the
		// matching step.
		sensorManager.unregisterListener(this);
		super.onPause();
	}

	/**
	 * 注册事件
	 **/
	@Override
	protected void onResume() {
		super.onResume();
		// Both sensors report to this same listener, and onSensorChanged tells them apart by
		// sensor type.
		sensorManager.registerListener(this, gravitySensor,
				SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(this, accelerometerSensor,
				SensorManager.SENSOR_DELAY_UI);
	}

	private void findViewById() {
		mIv_Close = (ImageView) this.findViewById(R.id.mIv_Close);
		mIv_RecordingStatus = (ImageView) this
				.findViewById(R.id.mIv_RecordingStatus);
		mIv_Flash = (ImageView) this.findViewById(R.id.mIv_Flash);
		mIv_Switch = (ImageView) this.findViewById(R.id.mIv_Switch);
		mIv_Camera = (ImageView) this.findViewById(R.id.mIv_Camera);
		mIv_Photo = (ImageView) this.findViewById(R.id.mIv_Photo);

		pbRecordLength = (ProgressBar) this.findViewById(R.id.mPB_RecordLength);
		mTv_RecordingTime = (TextView) this.findViewById(R.id.mTv_RecordingTime);
		mTv_CameraZoom = (TextView) this.findViewById(R.id.mTv_CameraZoom);

		mCameraFocusBox = (CameraFocusView) this
				.findViewById(R.id.cameraFocusBox);
		mCameraPreview = (CameraPreview) this.findViewById(R.id.mCameraPreview);
	}

	private void setListener() {
		mIv_Flash.setOnClickListener(CameraActivity.this);
		mIv_Camera.setOnClickListener(CameraActivity.this);
		mIv_Photo.setOnClickListener(CameraActivity.this);
		mIv_Switch.setOnClickListener(CameraActivity.this);
		mIv_Close.setOnClickListener(CameraActivity.this);
	}

	@Override
	public void onClick(View v) {
		// Each tap applies the mode held in mFlashModel and then advances it 0→1→2→0, showing the
		// icon of the mode just applied. Because mFlashModel starts at 0, the first tap applies
		// mode 0.
		if (v.getId() == R.id.mIv_Flash) {
			// 模式一
			if (mFlashModel == 0) {
				mCameraPreview.setFlash(0);
				mFlashModel = 1;
				mIv_Flash.setImageDrawable(getResources().getDrawable(
						R.drawable.camera_flash_off));
			}
			// 模式二
			else if (mFlashModel == 1) {
				mCameraPreview.setFlash(1);
				mFlashModel = 2;
				mIv_Flash.setImageDrawable(getResources().getDrawable(
						R.drawable.camera_flash_auto));
			}
			// 模式三
			else if (mFlashModel == 2) {
				mCameraPreview.setFlash(2);
				mFlashModel = 0;
				mIv_Flash.setImageDrawable(getResources().getDrawable(
						R.drawable.camera_flash_torch));
			}
		}
		// 关闭
		if (v.getId() == R.id.mIv_Close) {
			finish();
		}
		// 拍摄照片
		if (v.getId() == R.id.mIv_Photo) {
			// Returns at once; the captured bytes arrive later through onCameraStopped.
			mCameraPreview.takePicture();
		}

		// 切换相机
		if (v.getId() == R.id.mIv_Switch) {

		}
	}

	/**
	 * 加速传感器/重力传感器检测
	 * **/
	public void onSensorChanged(SensorEvent event) {
		// 自动聚焦
		if ((event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)) {
			// The first sample seeds the last values, so all deltas are zero and no focus runs on
			// the initial reading.
			float x = event.values[SensorManager.DATA_X];
			float y = event.values[SensorManager.DATA_Y];
			float z = event.values[SensorManager.DATA_Z];
			if (!mInitialized) {
				mLastX = x;
				mLastY = y;
				mLastZ = z;
				mInitialized = true;
			}
			float mDeltaX = Math.abs(mLastX - x);
			float mDeltaY = Math.abs(mLastY - y);
			float mDeltaZ = Math.abs(mLastZ - z);
			// A change above 1.5 on any axis between consecutive samples requests focus. Clearing
			// mAutoFocus makes the later checks and later samples skip until onAutoFocus sets it
			// again. For example, a last x of 0.2 and a new x of 2.0 give a delta of 1.8, which
			// triggers focus.
			if (mDeltaX > 1.5 && mAutoFocus) {
				mAutoFocus = false;
				mCameraPreview.setCameraFocus();
			}
			if (mDeltaY > 1.5 && mAutoFocus) {
				mAutoFocus = false;
				mCameraPreview.setCameraFocus();
			}
			if (mDeltaZ > 1.5 && mAutoFocus) {
				mAutoFocus = false;
				mCameraPreview.setCameraFocus();
			}
			// Updated on every sample, so the deltas measure change since the previous event, not
			// since the device was at rest.
			mLastX = x;
			mLastY = y;
			mLastZ = z;
		}

		// 重力传感器
		if ((event.sensor.getType() == Sensor.TYPE_GRAVITY)
				|| (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)) {

			// Accelerometer events also reach this block. A component above 5 or below -5 picks
			// the orientation, and x is tested first, so it wins when both x and y qualify. For
			// example, x=9.8 gives 0 and y=9.8 gives 90. Readings between -5 and 5 on both axes
			// keep the previous orientation.
			float x = event.values[SensorManager.DATA_X];
			float y = event.values[SensorManager.DATA_Y];
			float z = event.values[SensorManager.DATA_Z];

			if (x > 5) {
				mCameraPreview.setScreenOrientation("左横屏");
				mCurrentScreenOrientation = 0;
			} else if (y > 5) {
				mCameraPreview.setScreenOrientation("竖屏");
				mCurrentScreenOrientation = 90;
			} else if (x < -5) {
				mCameraPreview.setScreenOrientation("右横屏");
				mCurrentScreenOrientation = 180;
			} else if (y < -5) {
				mCameraPreview.setScreenOrientation("倒屏");
				mCurrentScreenOrientation = 270;
			}

			// Each of these blocks handles one transition from the stored angle to the new one and
			// then stores the new angle. After that, both values are equal, so no later block
			// fires in the same call, and an unchanged orientation starts no animation. The
			// animation angles differ from the stored ones: going from 0 to 90 animates from 90 to
			// 0.
			if (mScreenOrientation == 0 && mCurrentScreenOrientation == 90) {
				startRotateAnimation(90, 0);
				mScreenOrientation = mCurrentScreenOrientation;
				Log.d("mScreenOrientation= 0,mCurrentScreenOrientation=90",
						"左横->上竖");
			}

			if (mScreenOrientation == 90 && mCurrentScreenOrientation == 0) {
				startRotateAnimation(0, 90);
				mScreenOrientation = mCurrentScreenOrientation;
				Log.d("mScreenOrientation= 90,mCurrentScreenOrientation=0",
						"上竖->左横");
			}

			if (mScreenOrientation == 180 && mCurrentScreenOrientation == 90) {
				startRotateAnimation(270, 360);
				mScreenOrientation = mCurrentScreenOrientation;
				Log.d("mScreenOrientation= 180,mCurrentScreenOrientation=90",
						("右横->上竖"));
			}

			if (mScreenOrientation == 90 && mCurrentScreenOrientation == 180) {
				startRotateAnimation(360, 270);
				mScreenOrientation = mCurrentScreenOrientation;
				Log.d("mScreenOrientation= 90,mCurrentScreenOrientation=180",
						"上竖->右横");
			}

			if (mScreenOrientation == 270 && mCurrentScreenOrientation == 180) {
				startRotateAnimation(180, 270);
				mScreenOrientation = mCurrentScreenOrientation;
				Log.d("mScreenOrientation= 180,mCurrentScreenOrientation=90",
						"下竖->右横");
			}

			if (mScreenOrientation == 180 && mCurrentScreenOrientation == 270) {
				startRotateAnimation(270, 180);
				mScreenOrientation = mCurrentScreenOrientation;
				Log.d("mScreenOrientation= 90,mCurrentScreenOrientation=180",
						"右横->下竖");
			}

			if (mScreenOrientation == 270 && mCurrentScreenOrientation == 0) {
				startRotateAnimation(180, 90);
				mScreenOrientation = mCurrentScreenOrientation;
				Log.d("mScreenOrientation= 180,mCurrentScreenOrientation=90",
						"下竖->左横");
			}

			if (mScreenOrientation == 0 && mCurrentScreenOrientation == 270) {
				startRotateAnimation(90, 180);
				mScreenOrientation = mCurrentScreenOrientation;
				Log.d("mScreenOrientation= 90,mCurrentScreenOrientation=180",
						"左横->下竖");
			}

			if (mScreenOrientation == 0 && mCurrentScreenOrientation == 180) {
				startRotateAnimation(90, 270);
				mScreenOrientation = mCurrentScreenOrientation;
				Log.d("mScreenOrientation= 180,mCurrentScreenOrientation=90",
						"左横->右横");
			}

			if (mScreenOrientation == 180 && mCurrentScreenOrientation == 0) {
				startRotateAnimation(270, 90);
				mScreenOrientation = mCurrentScreenOrientation;
				Log.d("mScreenOrientation= 90,mCurrentScreenOrientation=180",
						"右横->左横");
			}

			if (mScreenOrientation == 90 && mCurrentScreenOrientation == 270) {
				startRotateAnimation(0, 180);
				mScreenOrientation = mCurrentScreenOrientation;
				Log.d("mScreenOrientation= 180,mCurrentScreenOrientation=90",
						"左横->右横");
			}

			if (mScreenOrientation == 270 && mCurrentScreenOrientation == 90) {
				startRotateAnimation(180, 0);
				mScreenOrientation = mCurrentScreenOrientation;
				Log.d("mScreenOrientation= 90,mCurrentScreenOrientation=180",
						"右横->左横");
			}
		}
	}

	/**
	 * 精度改变
	 **/
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * 方向动画
	 **/
	private void startRotateAnimation(int mRotateAnimationStart,
			int mRotateAnimationEnd) {
		// The camera icon gets its own animation, while the other three icons share a second one.
		// setFillAfter keeps the end rotation after the 300 ms run, and each transition's start
		// angle is the end angle of the transition that led into it.
		rotateAnimation = new RotateAnimation(mRotateAnimationStart,
				mRotateAnimationEnd, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(new AccelerateInterpolator());
		rotateAnimation.setDuration(300);
		rotateAnimation.setFillAfter(true);
		mIv_Camera.startAnimation(rotateAnimation);

		rotateAnimation2 = new RotateAnimation(mRotateAnimationStart,
				mRotateAnimationEnd, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation2.setInterpolator(new AccelerateInterpolator());
		rotateAnimation2.setDuration(300);
		rotateAnimation2.setFillAfter(true);
		mIv_Flash.startAnimation(rotateAnimation2);
		mIv_Switch.startAnimation(rotateAnimation2);
		mIv_Photo.startAnimation(rotateAnimation2);
	}

	/**
	 * 保存图片
	 **/
	private Uri insertImage(ContentResolver cr, String name, long dateTaken,
			String directory, String filename, Bitmap source, byte[] jpegData) {
		// Writes the file first and then inserts the MediaStore row. If a file with that name
		// already exists, createNewFile returns false, nothing is written, and the row still
		// points at the existing path.
		OutputStream outputStream = null;
		String filePath = directory + filename;
		try {
			File dir = new File(directory);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(directory, filename);
			if (file.createNewFile()) {
				outputStream = new FileOutputStream(file);
				// When decoding succeeded, the bitmap is recompressed at JPEG quality 75; the raw
				// bytes are written only when decoding returned null.
				if (source != null) {
					source.compress(Bitmap.CompressFormat.JPEG, 75,
							outputStream);
				} else {
					outputStream.write(jpegData);
				}
			}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			// A null result makes onCameraStopped finish without setting a result.
			return null;
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Throwable t) {
				}
			}
		}
		// The 7 is only a size hint; five columns are filled.
		ContentValues values = new ContentValues(7);
		values.put(MediaStore.Images.Media.TITLE, name);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
		values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATA, filePath);
		return cr.insert(IMAGE_URI, values);
	}

	/** 回调拍摄图片 **/
	@Override
	public void onCameraStopped(byte[] data) {
		Log.e("onCameraStopped", "==onCameraStopped==");

		// 解码图片
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

		// 保存图片
		long dateTaken = System.currentTimeMillis();
		// The name comes from the capture time in milliseconds, with kk as the 1–24 hour. Two
		// shots taken in the same second therefore get the same name.
		String filename = DateFormat.format("yyyy-MM-dd kk.mm.ss", dateTaken)
				.toString() + ".jpg";
		Uri uri = insertImage(getContentResolver(), filename, dateTaken, PATH,
				filename, bitmap, data);
		// Finishing without setResult returns the default canceled result to the caller.
		if (uri == null) {
			finish();
			return;
		}

		// Reuses the launching intent as the result, so its original extras go back to the caller
		// along with uriStr and dateTaken.
		Intent intent = this.getIntent();
		intent.putExtra("uriStr", uri.toString());
		intent.putExtra("dateTaken", dateTaken);
		// Callers must check for code 20, because this is not RESULT_OK.
		setResult(20, intent);

		finish();
	}

	/** 自动聚焦回调 **/
	@Override
	public void onAutoFocus(boolean isSuccess) {
		// Re-arms motion-triggered focus whether or not focusing succeeded.
		mAutoFocus = true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// super.onKeyDown still runs afterwards for the back key.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 录制进度
	 **/
	private int recLength = 15;
	private Handler handler = new Handler();
	/**
	 * Ticks once per second: it reschedules itself, decrements recLength, sets progress to 15 -
	 * recLength, and toggles the status icon by parity. At zero, removeCallbacks cancels the run
	 * just posted and recLength resets to 15.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			handler.postDelayed(this, 1000);

			recLength--;
			pbRecordLength.setProgress(15 - recLength);
			mTv_RecordingTime.setText("还可以录制" + String.valueOf(recLength) + "秒");

			if (recLength % 2 == 0) {
				mIv_RecordingStatus.setVisibility(View.INVISIBLE);
			} else {
				mIv_RecordingStatus.setVisibility(View.VISIBLE);
			}

			if (recLength < 1) {
				handler.removeCallbacks(runnable);
				recLength = 15;
			}
		}
	};

}
