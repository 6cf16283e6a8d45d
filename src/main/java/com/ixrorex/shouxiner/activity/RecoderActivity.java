/*
 * Records a video with a custom camera preview and returns the file path to the caller under
 * EXTRA_FILES_PATH. When the preview surface is created, the camera is opened, configured and
 * wrapped in a ShouxinerMediaRecorder. Tapping the OK button starts recording into a new temp
 * .mp4, and a handler ticks every 500 ms to count down from the maximum duration. When recording
 * completes, a clip longer than 2 seconds goes to CameraPreviewActivity (request 1), where an
 * approved clip is returned and a rejected one is deleted. If the recorder cannot be built or no
 * camera opens, the system video capture intent (request 0) is used instead, and the surface
 * callbacks then do nothing.
 */
package com.ixrorex.shouxiner.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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

import com.ixrorex.common.HandlerEx;
import com.ixrorex.common.io.FileHelper;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.hardware.CameraHelper;
import com.ixrorex.shouxiner.hardware.ShouxinerMediaRecorder;
import com.ixrorex.shouxiner.helper.LocalStorageHelper;
import com.ixrorex.shouxiner.view.CameraPreview;

import java.io.File;
import java.util.List;

public class RecoderActivity extends ActivityBase implements View.OnClickListener {
    public static final String TAG = "RecoderActivity";

    public static final String EXTRA_MAX_DURATION = "max_duration";
    public static final String EXTRA_FILES_PATH   = "files_path";

    /**
     * Maximum recording length in seconds, 30 by default. onCreate replaces it from
     * EXTRA_MAX_DURATION before initViews uses it as the progress bar maximum.
     */
    private int mMaxDuration = 30;

    OrientationEventListener mOrientationEventListener;
    /**
     * Last camera rotation chosen in onOrientationChanged, always one of 0, 90, 180 or 270. It
     * starts at 90, the same value configCameraParameters sets as the display orientation.
     */
    int mCurrentScreenOrientation = 90;

    // 摄像视频相关
    CameraPreview mPreview;
    ShouxinerMediaRecorder mRecorder;
    Camera mCamera;
    /**
     * Set by startSystemCamera, after which both surface callbacks return early, so the custom
     * camera is neither opened nor released.
     */
    private boolean mSystemCameraMode = false;

    ImageView mVOk;
    LinearLayout mVRecordTimeCont;
    TextView mVRecordTime;
    ImageView mVRedDot;
    /**
     * Wall-clock start of the current recording in ms; getCurrentRecSeconds measures elapsed time
     * from it.
     */
    long mRecordStartTime;
    /**
     * Output path of the latest recording, used both by the custom recorder and as the system
     * camera's EXTRA_OUTPUT. onActivityResult returns it to the caller or deletes the file.
     */
    String mLastOutFilePath;
    private ProgressBar pbRecordLength;
    ImageView mTopLeftBackPress;

    /**
     * Message 1 is the countdown tick. It shows the remaining seconds, toggles the red dot so it
     * blinks, sets the progress bar, and reposts itself after 500 ms. For example, with
     * mMaxDuration 30 and 12 s elapsed, rs is 18.
     */
    final Handler mHandler = new HandlerEx<RecoderActivity>(this) {

        @Override
        public void handleMessage(Message msg) {
            RecoderActivity ctx = getActivity();
            if (msg.what == 1) {
                int rs = (int) (mMaxDuration - ctx.getCurrentRecSeconds());

                ctx.mVRecordTime.setText("还可以录制" + rs + "秒");
                int vis = ctx.mVRedDot.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
                ctx.mVRedDot.setVisibility(vis);

                ctx.pbRecordLength.setProgress(rs);

                // Once rs reaches 0 or below, or the recorder stops, no further tick is posted and
                // the countdown ends.
                if (rs > 0 && ctx.mRecorder.getIsRecording())
                    ctx.mHandler.sendEmptyMessageDelayed(1, 500);
            }

        }
    };

    /**
     * The camera's lifetime follows the preview surface rather than onResume and onPause. It is
     * opened when the surface is created and released when the surface is destroyed.
     */
    final SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            Log.i(TAG, "surfaceCreated");
            if (mSystemCameraMode)
                return;

            // Releases any camera still held from an earlier surface before opening a new one, so
            // the new open does not run against a handle this activity still holds.
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            // A null camera falls through to the else branch, which switches to the system capture
            // activity.
            mCamera = CameraHelper.getCamera();
            if (mCamera != null) {
                mPreview.setCamera(mCamera);

                // Replaces the recorder built in onCreate with one bound to this camera and
                // preview surface. Camera mode 1 is the mode that onPause, onKeyDown and the back
                // button test for.
                mRecorder = new ShouxinerMediaRecorder(RecoderActivity.this, mCamera, mPreview.getSurface());
                mRecorder.setCameraMode(1);

                // A parameter failure is only reported, and preview is still attempted with
                // whatever parameters the camera already had.
                try {
                    configCameraParameters();
                } catch (Exception e) {
                    Log.e(TAG, "configCameraParameters Exception", e);
                    Toast.makeText(RecoderActivity.this, "配置相机参数失败！", Toast.LENGTH_LONG).show();
                }
                try {
                    mCamera.setPreviewDisplay(surfaceHolder);
                    mCamera.startPreview();
                    // Focus is configured only after startPreview succeeds; if preview throws,
                    // this step is skipped.
                    startCameraConfig();
                } catch (Exception e) {
                    Log.e(TAG, "startPreview Exception", e);
                    Toast.makeText(RecoderActivity.this, "启动相机预览失败！", Toast.LENGTH_LONG).show();
                }

            } else {
                startSystemCamera();
                return;
            }

        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
            Log.i(TAG, "surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            Log.i(TAG, "surfaceDestroyed");
            if (mSystemCameraMode)
                return;
            if (mCamera != null) {
                // Tear-down runs in order: release the recorder, remove the preview callback and
                // the preview's camera link, then stop preview. Errors from stopping preview are
                // swallowed so the camera is still released.
                mRecorder.release();
                mCamera.setPreviewCallback(null);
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



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        mMaxDuration = getIntent().getIntExtra(EXTRA_MAX_DURATION, 30);

        // Any Throwable from building the recorder, errors included, switches to the system camera
        // at once. That sets mSystemCameraMode, so the surface callbacks registered below do
        // nothing.
        try {
            mRecorder = new ShouxinerMediaRecorder();
        } catch (Throwable e) {
            e.printStackTrace();

            startSystemCamera();
        }

        setContentView(R.layout.activity_camera);

        initViews();
        // The camera is not opened here; opening waits until the layout's surface is created and
        // surfaceCreated runs.
        mPreview.getHolder().addCallback(mSurfaceHolderCallback);

        // 屏幕方向变化检测
        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                RecoderActivity.this.onOrientationChanged(orientation);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Orientation tracking is enabled only while the activity is resumed and only if the
        // device can report orientation; onPause undoes this with the same check.
        if (mOrientationEventListener.canDetectOrientation())
            mOrientationEventListener.enable();
    }

    @Override
    protected void onPause() {
        if (mOrientationEventListener.canDetectOrientation())
            mOrientationEventListener.disable();

        // Leaving the screen during a custom recording ends that recording.
        if (mRecorder != null && mRecorder.getCameraMode() == 1 && mRecorder.getIsRecording())
            mRecorder.endRecordVideo();

        super.onPause();
    }

    private void initViews() {
        mPreview = (CameraPreview) findViewById(R.id.surface_view_preview);
        pbRecordLength = (ProgressBar) findViewById(R.id.pbRecordLength);
        pbRecordLength.setMax(mMaxDuration);

        mVOk = (ImageView) findViewById(R.id.camera_ok);
        mVOk.setOnClickListener(this);
        mVRedDot = (ImageView) findViewById(R.id.camera_red_dot);
        mVRecordTime = (TextView) findViewById(R.id.camera_record_time);
        mVRecordTimeCont = (LinearLayout) findViewById(R.id.camera_time_container);

        mTopLeftBackPress = (ImageView) findViewById(R.id.camera_backpress);
        mTopLeftBackPress.setOnClickListener(this);

        mVOk.setImageResource(R.drawable.video_start);
        findViewById(R.id.mRL_Pictures).setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a custom recording runs, Back, Search and Home are consumed with a toast.
        // Otherwise, and for every other key, the default handling runs.
        if (KeyEvent.KEYCODE_BACK == keyCode || KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_HOME == keyCode) {
            if (mRecorder != null) {
                if (mRecorder.getCameraMode() == 1 && mRecorder.getIsRecording()) {
                    Toast.makeText(RecoderActivity.this, "请先停止录制！", Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Entering recording mode stamps mRecordStartTime, fills the progress bar, and sends the first
     * tick immediately, so the countdown starts from mMaxDuration. Leaving recording mode only
     * restores the icons and hides the timer.
     */
    private void setRecordingMode(boolean isRecording) {
        if (isRecording) {
            mVOk.setImageResource(R.drawable.video_stop);
            mVRecordTimeCont.setVisibility(View.VISIBLE);
            mVRedDot.setVisibility(View.VISIBLE);
            mRecordStartTime = System.currentTimeMillis();
            pbRecordLength.setVisibility(View.VISIBLE);
            pbRecordLength.setProgress(mMaxDuration);
            mHandler.sendEmptyMessage(1);
        } else {
            mVOk.setImageResource(R.drawable.video_start);
            mVRecordTimeCont.setVisibility(View.INVISIBLE);
            pbRecordLength.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 0 comes back from the system camera and request 1 from CameraPreviewActivity;
        // other codes are ignored.
        switch (requestCode) {
            // Request 0 is the system camera fallback.
            case 0:
                // Whatever the system camera reports, this activity finishes, and the path is
                // returned only on RESULT_OK.
                if (resultCode == Activity.RESULT_OK) {
                    Intent result = new Intent();
                    result.putExtra(EXTRA_FILES_PATH, mLastOutFilePath);
                    setResult(Activity.RESULT_OK, result);
                }
                finish();
                break;
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_FILES_PATH, mLastOutFilePath);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    // A rejected preview deletes the file but keeps this screen open so the user
                    // can record again. Errors from the delete are ignored.
                    case Activity.RESULT_CANCELED:
                        // 删除视频
                        try {
                            File file = new File(mLastOutFilePath);
                            if (file.exists())
                                file.delete();
                        } catch (Exception e) {
                        }
                        break;
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // The OK button toggles between starting and stopping a recording, and does nothing if no
        // recorder exists.
        if (v == mVOk) {
            if (mRecorder == null)
                return;
            // Before starting, at least 10 × 1024 × 1024 = 10,485,760 bytes of external storage
            // must be free; otherwise recording is refused with a toast.
            if (!mRecorder.getIsRecording()) {
                // 检查可用空间
                if (FileHelper.getAvailableExternalStorageSize() < 10L * 1024 * 1024) {
                    Log.w(TAG, "FileHelper.getAvailableExternalStorageSize(): " + FileHelper.getAvailableExternalStorageSize());
                    Toast.makeText(this, "SD卡存储空间不足，无法录制视频！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Each recording gets a fresh temp file, and its path replaces the previous one.
                mLastOutFilePath = LocalStorageHelper.createTempFile(".mp4").getAbsolutePath();
                Log.i(TAG, "视频录制输出文件: " + mLastOutFilePath);

                // The UI switches before beginRecordVideo so that mRecordStartTime marks this
                // moment, because the completion callback measures the clip length from it.
                setRecordingMode(true);
                mRecorder.beginRecordVideo(mLastOutFilePath, mMaxDuration, new ShouxinerMediaRecorder.ICompleteCallback() {
                    @Override
                    public void onComplete(boolean success) {
                        // Clip length is whole seconds truncated, so only more than 2 goes to
                        // preview. For example, 2,900 ms gives 2 and is rejected, while 3,100 ms
                        // gives 3 and proceeds.
                        RecoderActivity.this.setRecordingMode(false);
                        if (success) {
                            // 判断录制的时间是否大于2秒
                            if (getCurrentRecSeconds() > 2) {
                                // 开始播放
                                Intent intent = new Intent(RecoderActivity.this, CameraPreviewActivity.class);
                                intent.putExtra("media_type", 1);
                                intent.putExtra("files_path", mLastOutFilePath);
                                startActivityForResult(intent, 1);
                            } else {
                                Toast.makeText(RecoderActivity.this, "录制视频不能小于2秒", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(RecoderActivity.this, "非常抱歉，视频录制失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                // A second tap asks the recorder to stop; the UI is reset only in onComplete
                // above.
                mRecorder.endRecordVideo();
            }
        }else if (v == mTopLeftBackPress) {
            if (mRecorder != null && mRecorder.getCameraMode() == 1 && mRecorder.getIsRecording()) {
                Toast.makeText(RecoderActivity.this, "请先停止录制！", Toast.LENGTH_SHORT).show();
            } else {
                this.finish();
            }
        }
    }

    /**
     * Whole seconds since mRecordStartTime, truncated; for example, 4,750 ms gives 4.
     */
    public int getCurrentRecSeconds() {
        long n = System.currentTimeMillis() - mRecordStartTime;
        return (int) (n / 1000);
    }

    /**
     * Maps the sensor angle to a camera rotation: 330–359 or 0–29 gives 90, 30–119 gives 180,
     * 120–209 gives 270, and 210–299 gives 0. Angles 300–329, and the -1 reported for an unknown
     * orientation, match no band and leave the rotation as it was. Only an actual change is stored
     * and forwarded to the recorder.
     */
    public void onOrientationChanged(int orientation) {
        int screen_orientation_for_camera = -1;
        if (orientation >= 0 && orientation < 30 || orientation >= 330) {
            screen_orientation_for_camera = 90;
        } else if (orientation >= 30 && orientation < 120) {
            screen_orientation_for_camera = 180;
        } else if (orientation >= 120 && orientation < 210) {
            screen_orientation_for_camera = 270;
        } else if (orientation >= 210 && orientation < 300) {
            screen_orientation_for_camera = 0;
        }
        if (screen_orientation_for_camera == -1 || screen_orientation_for_camera == mCurrentScreenOrientation)
            return;
        mCurrentScreenOrientation = screen_orientation_for_camera;
        Log.d(TAG, "onOrientationChanged: orientation=" + mCurrentScreenOrientation);

        if (mRecorder != null)
            mRecorder.changeDisplayOrientation(mCurrentScreenOrientation);
    }


    @TargetApi(14)
    private void configCameraParameters() {
        Camera.Parameters cameraParams = mCamera.getParameters();

        // Preview height is passed before width, matching the 90-degree display orientation set at
        // the end of this method.
        Camera.Size bestPreviewSize = CameraHelper.getOptimalPreviewSize(cameraParams.getSupportedPreviewSizes(), mPreview.getHeight(), mPreview.getWidth());
        cameraParams.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);

        // JPEG at quality 80 is set only if the camera lists JPEG among its supported formats.
        if (cameraParams.getSupportedPictureFormats().contains(ImageFormat.JPEG)) {
            cameraParams.setPictureFormat(ImageFormat.JPEG);
            cameraParams.setJpegQuality(80);
        }

        // 设置照片大小以提高清晰度
        if (cameraParams.getPictureSize().width < bestPreviewSize.width) {
            // Takes the first supported picture size, in the camera's list order, whose width is
            // at least the preview width. If none qualifies, the current picture size stays.
            List<Camera.Size> list = cameraParams.getSupportedPictureSizes();
            for (Camera.Size size: list) {
                if (size.width >= bestPreviewSize.width) {
                    cameraParams.setPictureSize(size.width, size.height);
                    break;
                }
            }
        }

        mCamera.setParameters(cameraParams);

        // 调整显示方向
        mCamera.setDisplayOrientation(90);
    }

    /**
     * Uses the first supported focus mode that is auto or macro; if neither is listed, the focus
     * mode is left unchanged.
     */
    private void startCameraConfig() {
        Camera.Parameters cameraParams = mCamera.getParameters();
        // 配置对焦
        List<String> focusModes = cameraParams.getSupportedFocusModes();
        for (String focusMode: focusModes) {
            if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                cameraParams.setFocusMode(focusMode);
                break;
            }
        }
        mCamera.setParameters(cameraParams);
    }

    /**
     * Switches to the system recorder for the rest of this activity's life. It marks system mode,
     * creates the output path, and asks the capture activity to write there, with the result
     * arriving as request 0.
     */
    private void startSystemCamera() {
        mSystemCameraMode = true;
        Intent intent = new Intent();
        intent.setAction("android.media.action.VIDEO_CAPTURE");
        intent.addCategory("android.intent.category.DEFAULT");
        mLastOutFilePath = LocalStorageHelper.createTempFile(".mp4").getAbsolutePath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mLastOutFilePath)));
        startActivityForResult(intent, 0); // 启动摄像头
    }
}
