/*
 * Drives one Camera and one MediaRecorder to take still pictures or record a video clip, with the
 * volatile mIsRecording flag letting only one capture run at a time. A picture is taken
 * asynchronously, rotated when the display orientation differs from 90 degrees, then handed to the
 * caller's callback or written to a file. Video recording first configures the recorder from a
 * camcorder profile with a fixed 512000 video bitrate, and if that throws a RuntimeException it
 * retries once with the profile's own values. Each end of a recording reached in this class (info,
 * error, setup failure or endRecordVideo) goes through onRecordComplete, which resets the
 * recorder, clears the flag and reports to the stored callback. The camera and surface must be set
 * before any capture starts.
 */
package com.lanratix.common.media;

import com.ixrorex.shouxiner.hardware.CameraHelper;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.lanratix.common.utils.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShouxinerMediaRecorder {
	public static final String TAG = ShouxinerMediaRecorder.class.getSimpleName();
	Context mContext;
	Camera mCamera = null;
	Surface mSurface = null;
	MediaRecorder mRecorder = null;
	ICompleteCallback mRecorderCompleteCallback;
	
	/**
	 * Only stored and returned here; setCameraMode refuses to change it while a capture runs.
	 */
	int mCameraMode = 0;
	/**
	 * Volatile so that a value cleared inside a camera or recorder callback is seen by later calls
	 * to getIsRecording and the capture methods.
	 */
	volatile boolean mIsRecording = false;
	/**
	 * Degrees. 90 is treated as needing no change: a picture is rotated by (value - 90), and
	 * videos get the value itself as orientation hint.
	 */
	int mDisplayOrientation = 90;
	
	public ShouxinerMediaRecorder(){
		mRecorder = new MediaRecorder();
	}
	public ShouxinerMediaRecorder(Context context,Camera camera,Surface surface){
		mContext = context;
		mCamera = camera;
		mSurface = surface;
		mRecorder = new MediaRecorder();
	}
	public void setCamera(Camera camera){
		mCamera = camera;
	}
	public void setSurface(Surface surface){
		mSurface = surface;
	}
	/**
	 * After this the recorder is gone, so endRecordVideo does nothing because it checks mRecorder
	 * for null.
	 */
	public void release(){
		if(mRecorder!=null){
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		}
		mSurface = null;
		mCamera = null;
		
	}
	
	public boolean getIsRecording(){
		return mIsRecording;
	}
	public int getCameraMode() {
		return mCameraMode;
	}
	public void setCameraMode(int cameraMode) {
		if (mIsRecording) {
			throw new RuntimeException("录制模式下不可切换模式");
		}
		mCameraMode = cameraMode;
	}
	
	public void changeDisplayOrientation(int displayOrientation){
		mDisplayOrientation = displayOrientation;
	}
	
	/**
	 * Ignored while a capture is running. The flag is set before asking the camera and cleared by
	 * the wrapping callback once the caller's callback returns or throws, or when rotation fails.
	 */
	public void takePicture(final Camera.PictureCallback jpeg) {
		if (!mIsRecording) {
			mIsRecording = true;
			try {
				Camera.PictureCallback callback = new Camera.PictureCallback(){
					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						// Example: orientation 0 rotates the JPEG by -90 degrees, 180 rotates it
						// by 90, and 90 passes the bytes through untouched.
						if (mDisplayOrientation != 90) {
							try {
								data = rotaingImage(data, (mDisplayOrientation - 90));
							} catch (Exception e) {
								e.printStackTrace();
								// Needs mContext, which only the three-argument constructor sets;
								// the caller's callback is not called in this case.
								Toast.makeText(
										mContext,
										"处理图像显示方向失败，请稍后重试或尝试竖屏拍摄。",
										Toast.LENGTH_LONG).show();
								mIsRecording = false;
								return;
							}
						}

						try {
							jpeg.onPictureTaken(data, camera);
						} catch (Exception ex) {
							ex.printStackTrace();
						}finally{
							mIsRecording = false;
						}
					}
				};
				// Only the JPEG callback is given; shutter and raw are null. If this call throws
				// at once, the catch below clears the flag.
				mCamera.takePicture(null, null, callback);
			} catch (Exception e) {
				mIsRecording = false;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the JPEG bytes to the path, replacing any existing file; write errors are only
	 * printed, never reported to the caller.
	 */
	public void takePicture(final String jpegOutPath) {
		takePicture(new Camera.PictureCallback(){
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				File file = new File(jpegOutPath);
				try {
					FileOutputStream fos = new FileOutputStream(file);
					try {
						fos.write(data);
					} finally {
						fos.close();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}});
	}

	/**
	 * Decodes through ImageUtil with 1280 and 1280 as arguments, rotates with a matrix, and
	 * re-encodes as JPEG at quality 100.
	 */
	private byte[] rotaingImage(byte[] imgBys,int orientation)throws IOException {
		Bitmap bmpOri= ImageUtil.decodeByteArray(imgBys, 1280, 1280);
		Bitmap bmpRetn = null;
		ByteArrayOutputStream baos = null;
		try{
			Matrix matrix = new Matrix();
			matrix.postRotate(orientation);

			bmpRetn= Bitmap.createBitmap(bmpOri, 0, 0, bmpOri.getWidth(), bmpOri.getHeight(), matrix, true);
			// Setting bmpOri to null keeps the finally block from recycling it a second time.
			bmpOri.recycle();bmpOri=null;
			
			baos=new ByteArrayOutputStream();
			bmpRetn.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			return baos.toByteArray();
		}finally{
			if(bmpOri!=null){
				bmpOri.recycle();
			}
			if(bmpRetn!=null){
				bmpRetn.recycle();
			}
			if(baos!=null){
				baos.close();
			}
		}
	}
	
	/**
	 * The callback is stored before any setup step so that every failure below can report through
	 * onRecordComplete. The camera is unlocked and the sources set before the profile, the order
	 * MediaRecorder requires.
	 */
	public void beginRecordVideo(String outFilePath, int durationSeconds,ICompleteCallback callback) {
		if(!mIsRecording){
			mIsRecording = true;
			mRecorderCompleteCallback = callback;
			try {
				mCamera.unlock();
				mRecorder.setCamera(mCamera);
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
				
				// 首次使用自定义码率，失败后改用默认配置重试
				boolean customEncodInfo = true;
				// Runs at most twice: first with the custom video bitrate, then, after a
				// RuntimeException, with the profile's defaults.
				while(true){
					CamcorderProfile cp = CameraHelper.getBestCamcorderProfile();
					if(customEncodInfo){
						cp.videoBitRate = 512000;
					}
					mRecorder.setProfile(cp);
					
					mRecorder.setAudioEncodingBitRate(cp.audioBitRate);
					mRecorder.setAudioChannels(cp.audioChannels);
					mRecorder.setAudioSamplingRate(cp.audioSampleRate);
					mRecorder.setAudioEncoder(cp.audioCodec);
					
					// Seconds to milliseconds, for example 15 gives 15000.
					mRecorder.setMaxDuration(durationSeconds * 1000);
					mRecorder.setOutputFile(outFilePath);
					mRecorder.setOrientationHint(mDisplayOrientation);
					mRecorder.setPreviewDisplay(mSurface);
					mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener(){
						@Override
						public void onInfo(MediaRecorder mr, int what, int extra) {
							// Hitting the duration or file-size limit counts as success; an
							// unknown info counts as failure; any other code is only logged.
							switch (what) {
							case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
							case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
								onRecordComplete(true);// 正常停止
								break;
							case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
								onRecordComplete(false);
								break;
							default:
								Log.e(TAG, "mRecorder.setOnInfoListener.onInfo: what:"+ what + " extra:" + extra);
								break;
							}
						}});
					mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener(){
						@Override
						public void onError(MediaRecorder mr, int what, int extra) {
							String errInfo = "mRecorder.setOnErrorListener.onError: what:"+ what + " extra:" + extra;
							Log.e(TAG, errInfo);
							onRecordComplete(false);
						}}); 
					try {
						mRecorder.prepare();
						mRecorder.start();
						return;
					} catch (Exception ex) {
						// reset clears the whole configuration, so the camera and both sources are
						// set again before the loop reapplies the profile. A checked exception or
						// a second failure reports failure and leaves the loop.
						if (ex instanceof RuntimeException && customEncodInfo) {
							customEncodInfo = false;
							mRecorder.reset();
							mRecorder.setCamera(mCamera);
							mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
							mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
						}else{
							ex.printStackTrace();
							onRecordComplete(false);
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				onRecordComplete(false);
			}
		}
	}

	/**
	 * If stop throws, for example when too little was recorded, the recording is reported as
	 * failed.
	 */
	public void endRecordVideo() {
		if(mRecorder!=null && mIsRecording){
			try {
				mRecorder.stop();
				onRecordComplete(true);
			} catch (Exception e) {
				onRecordComplete(false);
			}
		}
	}
	
	/**
	 * reset returns the recorder to its idle state so it can be configured again. The finally
	 * block clears the flag and calls the callback even if reset throws.
	 */
	private void onRecordComplete(boolean isSuccess){
		try {
			mRecorder.reset();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mIsRecording = false;
			mRecorderCompleteCallback.onComplete(isSuccess);
		}
	}
	
	/**
	 * Receives true when recording stopped normally, false on any error or failed setup.
	 */
	public static interface ICompleteCallback{
		void onComplete(boolean isStopRecordSuccess);
	}

}
