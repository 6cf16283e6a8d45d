/*
 * Drives a camera and a MediaRecorder to take still pictures and record video. One mIsRecording
 * flag ensures only one capture runs at a time. takePicture asks the camera for a JPEG, rotates it
 * when the display orientation isn't 90, and hands the bytes to a callback. beginRecordVideo
 * unlocks the camera, configures the recorder from a camcorder profile and starts it. Recording
 * then ends through endRecordVideo, a recorder info or error event, or a setup failure, and every
 * one of these goes through onRecordComplete. The camera and surface must be set before capturing,
 * and release drops the recorder for good.
 */
package com.ixrorex.shouxiner.hardware;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.ixrorex.shouxiner.CrashReportException;
import com.ixrorex.shouxiner.util.ImageUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShouxinerMediaRecorder {

    public static final String TAG = "ShouxinerMediaRecorder";

    Context mContext;
    Camera mCamera = null;
    Surface mSurface = null;
    MediaRecorder mRecorder = null;
    /**
     * Only stored and returned here; nothing in this class reads it to change behaviour.
     */
    int mCameraMode = 0;
    /**
     * Set on the calling thread and cleared from camera and recorder callbacks, hence volatile.
     */
    volatile boolean mIsRecording = false;
    /**
     * Saved by beginRecordVideo and invoked by onRecordComplete, so endRecordVideo relies on an
     * earlier beginRecordVideo having set it.
     */
    ICompleteCallback mRecorderCompleteCallback;
    /**
     * Pictures are rotated by this value minus 90, e.g. 0 gives -90 and 180 gives 90; the value
     * itself becomes the video orientation hint.
     */
    int mDisplayOrientation = 90; //显示方向，拍照或录像后需要旋转

    public interface ICompleteCallback {
        void onComplete(boolean success);
    }

    /**
     * Leaves context, camera and surface null. setCamera and setSurface must follow, and mContext
     * stays null; it is only used for the rotation-failure toast.
     */
    public ShouxinerMediaRecorder() {
        mRecorder = new MediaRecorder();
    }

    public ShouxinerMediaRecorder(Context context, Camera camera, Surface surface) {
        mContext = context;
        mCamera = camera;
        mSurface = surface;
        mRecorder = new MediaRecorder();
    }

    public void setCamera(Camera camera) {
        mCamera = camera;
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    /**
     * reset comes before release. Afterwards mRecorder is null, so endRecordVideo does nothing.
     */
    public void release() {
        if (mRecorder != null) {
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
        }

        mSurface = null;
        mCamera = null;
    }

    public boolean getIsRecording() {
        return mIsRecording;
    }

    public int getCameraMode() {
        return mCameraMode;
    }

    /**
     * Switching during a capture only reports a caught exception to crash reporting; the mode
     * still changes.
     */
    public void setCameraMode(int mode) {
        if (mIsRecording) {
            CrashReport.postCatchedException(new CrashReportException("录制模式下不可切换模式", new RuntimeException()));
        }
        mCameraMode = mode;
    }

    public void changeDisplayOrientation(int orientation) {
        mDisplayOrientation = orientation;
    }

    /**
     * Returns at once if a capture is already running. The flag is cleared on every exit: rotation
     * failure, after the callback in the finally block, or when camera.takePicture itself throws.
     */
    public void takePicture(Camera.PictureCallback callback) {
        if (mIsRecording) return;
        mIsRecording = true;
        try {
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    //数据处理
                    if (mDisplayOrientation != 90) {
                        try {
                            // For example, orientation 270 rotates the JPEG by 180 degrees.
                            data = rotateImage(data, mDisplayOrientation - 90);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "处理图像显示方向失败，请稍后重试或尝试竖屏拍摄。", Toast.LENGTH_LONG).show();
                            mIsRecording = false;
                            return;
                        }
                    }

                    try {
                        callback.onPictureTaken(data, camera);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        mIsRecording = false;
                    }
                }
            });
        } catch (Exception e) {
            mIsRecording = false;
            e.printStackTrace();
        }
    }

    /**
     * Writes the JPEG bytes unchanged to the path. Write errors are only printed, and the wrapping
     * callback still clears the busy flag.
     */
    public void takePicture(final String jpegOutPath) {
        Camera.PictureCallback callback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                File out = new File(jpegOutPath);
                try {
                    FileOutputStream fout = new FileOutputStream(out);
                    try {
                        fout.write(data);
                    } finally {
                        fout.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        takePicture(callback);
    }

    /**
     * Decoding happens outside the try, so a decode failure propagates to takePicture, which shows
     * the toast. Failures after decoding are caught and return the original buffer unrotated.
     * Success re-encodes the rotated bitmap as JPEG at quality 100.
     */
    private byte[] rotateImage(byte[] buffer, int orientation) throws IOException {
        Bitmap bitmap = ImageUtil.decodeByteArray(buffer, 720);
        Bitmap newBitmap = null;
        ByteArrayOutputStream baos = null;

        try {
            //创建操作图片是用的matrix对象
            Matrix matrix = new Matrix();
            //旋转图片
            matrix.postRotate(orientation);

            newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
            bitmap.recycle(); //释放原图
            // Nulled so the finally block doesn't recycle the source bitmap a second time.
            bitmap = null;

            baos = new ByteArrayOutputStream();
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);//压缩成jpg
            byte[] byteArray = baos.toByteArray();

            return byteArray;

        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            if (bitmap != null) bitmap.recycle();
            // Recycled even on success, which is fine because its pixels were already compressed
            // into the returned byte array.
            if (newBitmap != null) newBitmap.recycle();
            if (baos != null) baos.close();
        }
        return buffer;
    }

    /**
     * maxDuration is in seconds and is turned into milliseconds below. The call is ignored while
     * another capture is running.
     */
    public void beginRecordVideo(final String videoOutPath, final int maxDuration, final ICompleteCallback callback) {
        if (mIsRecording) return;
        mIsRecording = true;
        mRecorderCompleteCallback = callback;

        try {
            // The camera is unlocked so the recorder can take it, and every failure path below
            // locks it again.
            mCamera.unlock();
            mRecorder.setCamera(mCamera);
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            // Two passes. With i=1 the video bitrate is forced to 512000; with i=0 the profile's
            // own bitrate is kept. A successful prepare and start breaks out of the loop.
            int maxRetryTime = 1;
            for (int i = maxRetryTime; i >= 0; i--) {
                CamcorderProfile profile = CameraHelper.getBestCamcorderProfile();
                if (i != 0) profile.videoBitRate = 512000;

                mRecorder.setProfile(profile);
                mRecorder.setAudioEncodingBitRate(profile.audioBitRate);
                mRecorder.setAudioChannels(profile.audioChannels);
                mRecorder.setAudioSamplingRate(profile.audioSampleRate);
                mRecorder.setAudioEncoder(profile.audioCodec);
                mRecorder.setMaxDuration(maxDuration * 1000);
                mRecorder.setOutputFile(videoOutPath);
                mRecorder.setOrientationHint(mDisplayOrientation);
                mRecorder.setPreviewDisplay(mSurface);
                mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {
                        // Hitting the duration or size limit counts as success, an unknown info
                        // code as failure, and any other code is only logged.
                        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                            onRecordComplete(true);
                        } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN) {
                            onRecordComplete(false);
                        } else {
                            Log.e(TAG, "mRecorder.setOnInfoListener.onInfo: what:" + what + " extra:" + extra);
                        }
                    }
                });
                mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {
                        Log.e(TAG, "mRecorder.setOnErrorListener.onError: what:" + what + " extra:" + extra);
                        onRecordComplete(false);
                    }
                });

                try {
                    mRecorder.prepare();
                    mRecorder.start();
                    break;
                } catch (Exception e) {
                    // Only a RuntimeException on the first pass retries. reset clears the camera
                    // and sources, so they are set again before continuing.
                    if (e instanceof RuntimeException && i != 0) {
                        //不限制码率再次尝试
                        mRecorder.reset();
                        mRecorder.setCamera(mCamera);
                        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                        continue;
                    }
                    // A non-runtime failure, or any failure on the second pass, relocks the camera
                    // and reports failure.
                    e.printStackTrace();
                    mCamera.lock();
                    onRecordComplete(false);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mCamera.lock();
            onRecordComplete(false);
        }
    }

    /**
     * Acts only while a recording is running. A stop that throws, for example right after start,
     * is reported as failure.
     */
    public void endRecordVideo() {
        if (mRecorder != null && mIsRecording) {
            try {
                mRecorder.stop();
                onRecordComplete(true);
            } catch (Exception e) {
                onRecordComplete(false);
            }
        }
    }

    /**
     * reset returns the recorder to its idle state for the next beginRecordVideo. The finally
     * block clears the flag and fires the callback even if reset throws.
     */
    private void onRecordComplete(boolean success) {
        try {
            mRecorder.reset();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mIsRecording = false;
            mRecorderCompleteCallback.onComplete(success);
        }
    }

}
