/*
 * Runs a portrait camera screen that takes a photo, records a clip of up to MAX_DURATION seconds,
 * or hands off to an album picker, and returns the chosen media to the caller as a result. Callers
 * use the static start methods, whose extras set whether video is allowed and which mode opens
 * first. surfaceCreated acquires the camera and builds a ShouxinerMediaRecorder, and
 * surfaceDestroyed releases both. If the camera or recorder cannot be made, the system capture
 * intent is used instead, and mSystemCameraMode makes the surface callbacks do nothing. Each
 * capture goes to a temp file whose path is kept in mLastOutFilePath. That file is shown in
 * CameraPreviewActivity and, once confirmed, passed back with its media type.
 */
package com.ixrorex.shouxiner.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.ixrorex.shouxiner.activity.sendTopic.ImageSelectActivity;
import com.ixrorex.shouxiner.hardware.CameraHelper;
import com.ixrorex.shouxiner.hardware.ShouxinerMediaRecorder;
import com.ixrorex.shouxiner.helper.LocalStorageHelper;
import com.ixrorex.shouxiner.helper.MediaStoreConstants;
import com.ixrorex.shouxiner.util.ImageUtil;
import com.ixrorex.shouxiner.util.JavaUtil;
import com.ixrorex.shouxiner.view.CameraPreview;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相机拍摄页面
 */

public class CameraActivity extends ActivityBase implements View.OnClickListener {

    /**
     * 图片视频多选
     */
    public static final int RESULT_CODE_IMAGE_AND_VIDEO_SELECT_ACTIVITY = -2;

    /**
     * Result extra keys. CameraPreviewActivity reads the same keys by their literal strings
     * "media_type" and "files_path", so the two places must stay equal.
     */
    public static final String EXTRA_MEDIA_TYPE = "media_type";
    public static final String EXTRA_FILES_PATH = "files_path";

    /**
     * 是否允许录制视频
     */
    public static final String EXTRA_ALLOW_VIDEO = "allow_video";

    /**
     * 多图方式可选图片数量
     */
    public static final String EXTRA_ALLOW_IMAGE_COUNT = "allow_image_count";

    /**
     * Recording limit in seconds. It is the progress bar's maximum, the countdown's starting value
     * and the limit passed to beginRecordVideo.
     */
    private static final int MAX_DURATION = 15;

    public static final String START_TAG = "startTag";

    /**
     * Media type values put in EXTRA_MEDIA_TYPE. Image results come from photo capture or the
     * system camera; video results come from recording.
     */
    public static final int EXTRA_MEDIA_TYPE_IMAGE = 0;

    public static final int EXTRA_MEDIA_TYPE_VIDEO = 1;

    public static final int EXTRA_MEDIA_TYPE_PHOTOS = 2;

    /**
     * Launch mode read from START_TAG. PHOTO_TAG (0) and VIDEO_TAG (1) are passed straight to
     * setCameraMode, where 0 is picture mode and 1 is video mode, so these values have to line up
     * with the recorder's mode numbers.
     */
    private int initModel;

    public static final int PHOTO_TAG = 0; //启动拍照模式

    public static final int VIDEO_TAG = 1; //启动录像模式

    private ProgressBar pbRecordLength;

    public static final String TAG = "CameraActivity";
    ShouxinerMediaRecorder mRecorder;
    Camera mCamera;

    CameraPreview mPreview;
    ImageView mVSwitch;
    ImageView mVOk;
    TextView mVRecordTime;
    ImageView mVPictures;
    ImageView mVRedDot;
    LinearLayout mVRecordTimeCont;
    ImageView mTopLeftBackPress;


    OrientationEventListener mOrientationEventListener;
    /**
     * Last rotation chosen by onOrientationChanged. It starts at 90, the value that method gives
     * for a device held upright, so nothing is sent to the recorder until the device turns.
     */
    int mCurrentScreenOrientation = 90;

    boolean mAllowVideo = true;
    int mAllowImageCount = 9;

    /**
     * Temp output path of the latest photo or video. It is set before the capture or preview
     * starts, and read back in onActivityResult to build the result or to delete a cancelled
     * video.
     */
    String mLastOutFilePath;

    /**
     * 当无法使用raw方式的录像时，启动系统camera，使用本变量保存状态
     */
    private boolean mSystemCameraMode = false;

    /**
     * 启动该activity返回的照片视频
     *
     * @param activity
     * @param requestCode
     */
    public static void startOnlyVideo(Activity activity, int requestCode) {
        // Opens in VIDEO_TAG mode with video allowed. initViews then hides both the album and mode
        // switch buttons, so only recording is offered.
        Intent intent = getStartIntent(activity, true);
        intent.putExtra(START_TAG, VIDEO_TAG);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动该activity返回的照片视频
     *
     * @param activity
     * @param requestCode
     */
    public static void startPhotoVideo(Activity activity, int requestCode) {
        // Opens in picture mode with the switch to video visible.
        Intent intent = getStartIntent(activity, true);
        intent.putExtra(START_TAG, PHOTO_TAG);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动该activity返回的照片
     *
     * @param activity
     * @param requestCode
     */
    public static void startOnlyPhoto(Activity activity, int requestCode) {
        // Passes false for EXTRA_ALLOW_VIDEO and opens in PHOTO_TAG mode, where the switch button
        // is then hidden.
        Intent intent = getStartIntent(activity, false);
        intent.putExtra(START_TAG, PHOTO_TAG);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动该activity返回的照片 默认启动拍照模式及录制视频模式都支持
     */
    public static void startCameraActivity(Activity activity) {
        // No START_TAG is set, so onCreate falls back to PHOTO_TAG. The request code is fixed at
        // 105 for the caller to match.
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(EXTRA_ALLOW_VIDEO, true);
        activity.startActivityForResult(intent,105);
    }

    /**
     * 获取到启动该activity需要的参数
     *
     * @param activity
     * @param allowVideo
     * @return
     */
    private static Intent getStartIntent(Activity activity, boolean allowVideo) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(EXTRA_ALLOW_VIDEO, allowVideo);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window feature requests have to come before setContentView, which is called further
        // down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        //get parameters from activity intent
        Intent intent = getIntent();
        // Defaults apply when an extra is absent: video allowed, 9 images, picture mode.
        mAllowVideo = intent.getBooleanExtra(EXTRA_ALLOW_VIDEO, true);
        mAllowImageCount = intent.getIntExtra(EXTRA_ALLOW_IMAGE_COUNT, 9);
        initModel = intent.getIntExtra(START_TAG, PHOTO_TAG);

        // Create an instance of media recorder
        try {
            // If this construction throws, the device falls back to the system camera. Otherwise
            // surfaceCreated later replaces this instance with one bound to the opened camera and
            // the preview surface.
            mRecorder = new ShouxinerMediaRecorder();
        } catch (Throwable ex) {
            ex.printStackTrace();
            startSystemCamera();  //当设备无法使用raw方式录制时，启动系统相机
        }

        setContentView(R.layout.activity_camera);
        initViews();


        // Camera acquisition and release follow the preview surface's lifecycle through
        // mSurfaceHolderCallback rather than onResume and onPause.
        mPreview.getHolder().addCallback(mSurfaceHolderCallback);




        // Forwards raw sensor angles to onOrientationChanged. The listener is enabled in onResume
        // and disabled in onPause, in both cases only when the device can report orientation.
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

        // Rotation
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }
    }

    @Override
    protected void onPause() {
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.disable();
        }

        // 1: 录像模式
        if (mRecorder != null && mRecorder.getCameraMode() == 1
                && mRecorder.getIsRecording()) {
            // Ends an in-progress video recording before the activity goes to the background.
            mRecorder.endRecordVideo();
        }

        super.onPause();
    }

    private void initViews() {
        mPreview = (CameraPreview) findViewById(R.id.surface_view_preview);

        pbRecordLength = (ProgressBar) findViewById(R.id.pbRecordLength);
        // The bar counts down: setRecordingMode fills it to MAX_DURATION and the handler lowers it
        // to the seconds left.
        pbRecordLength.setMax(MAX_DURATION);

        // mVSwitch, will display picture mode if clicked.
        mVSwitch = (ImageView) findViewById(R.id.camera_switch);
        mVSwitch.setOnClickListener(this);

        mVOk = (ImageView) findViewById(R.id.camera_ok);
        mVOk.setOnClickListener(this);

        mVPictures = (ImageView) findViewById(R.id.camera_pictures);
        mVPictures.setOnClickListener(this);

        mVRedDot = (ImageView) findViewById(R.id.camera_red_dot);
        mVRecordTime = (TextView) findViewById(R.id.camera_record_time);

        mVRecordTimeCont = (LinearLayout) findViewById(R.id.camera_time_container);
        mTopLeftBackPress = (ImageView) this.findViewById(R.id.camera_backpress);
        mTopLeftBackPress.setOnClickListener(this);

        //根据启动模式不同（启动拍照模式或者录像模式）来显示不同的图标
        if(initModel == VIDEO_TAG)  //录像
        {
            // Video launch: album and switch are hidden and made unclickable, so the screen stays
            // in video mode. Any initModel other than the two tags leaves the layout's defaults.
            mVPictures.setVisibility(View.INVISIBLE);
            mVPictures.setClickable(false);
            mVSwitch.setVisibility(View.INVISIBLE);
            mVSwitch.setClickable(false);
        }else if(initModel == PHOTO_TAG){
            // Photo launch: the album is always available, but the switch to video appears only
            // when EXTRA_ALLOW_VIDEO was true.
            mVPictures.setVisibility(View.VISIBLE);
            mVPictures.setClickable(true);
            mVSwitch.setVisibility(mAllowVideo ? View.VISIBLE : View.INVISIBLE);
            mVSwitch.setClickable(mAllowVideo);
        }


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // While a video is recording, back and search are consumed with a toast so the recording
        // is not abandoned. Other keys, and any key when not recording, get the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode || KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_HOME == keyCode) {
            if (mRecorder != null && mRecorder.getCameraMode() == 1
                    && mRecorder.getIsRecording()) {
                Toast.makeText(this, "请先停止录制！", Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * set mode before begin recording
     *
     * @param mode
     */
    private void setCameraMode(int mode) {
        // Tells the recorder the mode first, then swaps icons. Mode 0 shows the album area, the
        // capture icon and a switch-to-video icon; any other value hides the album and shows the
        // record icon.
        mRecorder.setCameraMode(mode);
        if (mode == 0) {
            // Picture Mode
            findViewById(R.id.mRL_Pictures).setVisibility(View.VISIBLE);
            mVPictures.setVisibility(View.VISIBLE);
            mVSwitch.setImageResource(R.drawable.video_switch);
            mVOk.setImageResource(R.drawable.camera_take);
        } else {
            // Video Mode
            findViewById(R.id.mRL_Pictures).setVisibility(View.INVISIBLE);
            mVPictures.setVisibility(View.INVISIBLE);
            mVSwitch.setImageResource(R.drawable.camera_switch);
            mVOk.setImageResource(R.drawable.video_start);
        }
    }

    /**
     * Set Display Mode while recording begin/end
     */
    private void setRecordingMode(boolean begin) {
        // Begin also stamps mRecordStartTime, which getCurrentRecSeconds and the countdown measure
        // from. It then posts the first MSG_PROGRESS, which starts the handler's 500 ms loop.
        if (begin) {
            mVSwitch.setVisibility(View.INVISIBLE);
            mVOk.setImageResource(R.drawable.video_stop);
            mVRecordTimeCont.setVisibility(View.VISIBLE);
            mVRedDot.setVisibility(View.VISIBLE);
            mRecordStartTime = System.currentTimeMillis();

            pbRecordLength.setVisibility(View.VISIBLE);
            pbRecordLength.setProgress(MAX_DURATION);
            mHandler.sendEmptyMessage(MSG_PROGRESS);

        } else {
            // The switch comes back only for a photo launch, because a video launch never shows
            // it.
            if(initModel == CameraActivity.PHOTO_TAG){  //照片模式  (录像模式中不显示切换图片)
                mVSwitch.setVisibility(View.VISIBLE);
            }
            mVOk.setImageResource(R.drawable.video_start);
            mVRecordTimeCont.setVisibility(View.INVISIBLE);
            pbRecordLength.setVisibility(View.GONE);
        }
    }

    /**
     * 处理拍照、录像及相册选择的返回结果
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 0 is the photo preview or the system camera, 1 is the video preview and
        // 104 is the album picker.
        switch (requestCode) {
            case 0: // picture mode
                // A cancelled photo preview leaves the user on the camera, and the temp file is
                // kept.
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_MEDIA_TYPE, EXTRA_MEDIA_TYPE_IMAGE);
                    intent.putExtra(EXTRA_FILES_PATH, mLastOutFilePath);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
            case 1: // video mode
                switch (resultCode) {
                    case RESULT_OK: {
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_MEDIA_TYPE, EXTRA_MEDIA_TYPE_VIDEO);
                        intent.putExtra(EXTRA_FILES_PATH, mLastOutFilePath);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    }
                    // Back from the video preview discards the clip. Any failure, including a
                    // missing path, is swallowed, so the user simply returns to recording.
                    case RESULT_CANCELED:
                        try {
                            File f = new File(mLastOutFilePath);
                            if (f.exists()) {
                                f.delete();
                            }
                        } catch (Exception e) {
                        }
                        break;
                }
                break;
            case 104: // album selection
                if(data !=null && resultCode == Activity.RESULT_OK)
                {
                    Bundle bundle = data.getExtras();
                    // Album results have a different shape from captures: the list of paths under
                    // RESULT_IMAGES is handed back under the same key, with no media type extra.
                    ArrayList<String> imagePaths = (ArrayList<String>)JavaUtil.cast(bundle.getSerializable("RESULT_IMAGES"));
                    Intent backIntent = new Intent();
                    backIntent.putExtra("RESULT_IMAGES",imagePaths);
                    setResult(Activity.RESULT_OK,backIntent);
                    finish();
                }
                break;
        }

    }





    @Override
    public void onClick(View v) {
        // Switch and shutter both need the recorder, which is null until the camera or recorder is
        // available. The album and back buttons still work without it.
        if (mRecorder == null && (v == mVSwitch || v == mVOk)) {
            return;
        }
        if (v == mVSwitch) {
            if (mRecorder.getIsRecording()) {  //录制过程中点击了录制模式的切换，提示不可切换
                Toast.makeText(this, "录制模式下不可切换模式", Toast.LENGTH_SHORT).show();
                return;
            }
            // 0: 照片模式, 1: 录像模式
            int mode = mRecorder.getCameraMode() != 0 ? 0
                    : 1;
            // Toggle: picture mode 0 becomes 1, and any other mode becomes 0.
            setCameraMode(mode);
        } else if (v == mVOk) { //大的中间的按钮

            if (mRecorder.getCameraMode() == 0) { // 照片模式下点击
                mRecorder.takePicture(new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        // A null buffer means the capture produced no data. Nothing is saved, and
                        // the user can try again.
                        if (data == null) {
                            Toast.makeText(CameraActivity.this, "拍照时发生错误,请重试!", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        //创建输出文件路径
                        File file = LocalStorageHelper.createTempFile(".jpg");

                        Bitmap btp1 = null, btp2 = null;
                        try {
                            // Decoded with 720 passed to the helper. An OutOfMemoryError leaves
                            // btp1 null, so the callback ends silently at the null check below;
                            // any other exception shows a toast.
                            btp1 = ImageUtil.decodeByteArray(data, 720);
                            Log.e(TAG, btp1.getWidth() + "," + btp1.getHeight());
                        } catch (OutOfMemoryError e) {
                            Log.e(TAG, e.getMessage());
                        } catch (Exception e) {
                            Toast.makeText(CameraActivity.this, "对照片进行方向校正发生错误,请重试!", Toast.LENGTH_SHORT).show();
                            Log.e(TAG, e.getMessage());
                            return;
                        }
                        if (btp1 != null) {
                            // The fixed 90 degree rotation matches the portrait display
                            // orientation set in configCameraParameters; mCurrentScreenOrientation
                            // is not used here.
                            btp2 = ImageUtil.rotateBitmap(btp1, 90);
                        } else {
                            return;
                        }

                        if (btp2 == null) {
                            return;
                        }
                        try {
                            // Saved at quality 80. Only when saving reports success is the path
                            // recorded, the media store updated and the preview opened with
                            // request code 0.
                            if (ImageUtil.saveBitmapToFile(btp2, file.getAbsolutePath().toString(), 80, true)) {

                                mLastOutFilePath = file.getAbsolutePath();

                                MediaStoreConstants.updateMedia(CameraActivity.this, mLastOutFilePath);

                                Intent intent = new Intent(CameraActivity.this,
                                 CameraPreviewActivity.class);
                                intent.putExtra(EXTRA_MEDIA_TYPE, EXTRA_MEDIA_TYPE_IMAGE);
                                intent.putExtra(EXTRA_FILES_PATH, mLastOutFilePath);

                                CameraActivity.this.startActivityForResult(intent, 0);

                            }

                        } catch (Exception e) {
                            Toast.makeText(CameraActivity.this, "保存照片发生错误,请重试!", Toast.LENGTH_SHORT).show();
                            Log.e(TAG, e.getMessage());
                        } finally {
                            //release the bitmap
                            if (btp1 != null) {
                                btp1.recycle();
                            }
                            if (btp2 != null) {
                                btp2.recycle();
                            }
                        }
                    }
                });
            } else { // 录制视频模式下点击

                if (!mRecorder.getIsRecording()) { // 开始录制视频
                    // Needs at least 10 * 1024 * 1024 = 10485760 free, as reported by the helper,
                    // before a recording starts.
                    if(FileHelper.getAvailableExternalStorageSize()< 10 * 1024 * 1024){  //小于10M则提示录制失败
                        Log.w(TAG,"FileHelper.getAvailableExternalStorageSize(): "+FileHelper.getAvailableExternalStorageSize());
                        Toast.makeText(CameraActivity.this, "SD卡存储空间不足，无法录制视频！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A fresh temp file is made per recording; onActivityResult deletes this path
                    // if the preview is cancelled.
                    mLastOutFilePath = LocalStorageHelper.createTempFile(".mp4").getAbsolutePath();
                    Log.i(TAG, "视频录制输出文件: " + mLastOutFilePath);
                    // The UI enters its recording state before the recorder starts. The start time
                    // stamped there is what the length check in the callback measures against.
                    setRecordingMode(true);
                    mRecorder.beginRecordVideo(mLastOutFilePath,MAX_DURATION,new ShouxinerMediaRecorder.ICompleteCallback() {
                        //录制完成后回调
                        @Override
                        public void onComplete(boolean succ) {
                            setRecordingMode(false);
                            if (succ) {
                            	// Uses whole elapsed seconds, so a clip passes only from 3 s on.
                            	// For example, 2.9 s gives 2 and is rejected with a toast.
                            	if(getCurrentRecSeconds() > 2){
                                	Intent intent = new Intent(CameraActivity.this,
                        					CameraPreviewActivity.class);
                        			intent.putExtra(EXTRA_MEDIA_TYPE, EXTRA_MEDIA_TYPE_VIDEO);
                        			intent.putExtra(EXTRA_FILES_PATH, mLastOutFilePath);
                        			startActivityForResult(intent, 1);
                                }else
                                {
                                	Toast.makeText(CameraActivity.this, "录制视频不能小于2秒", Toast.LENGTH_LONG).show();
                                }		

                            } else {
                                Toast.makeText(CameraActivity.this, "非常抱歉，视频录制失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else { //停止录制并保存生成的视频
                    // A second shutter press while recording stops it.
                    mRecorder.endRecordVideo();
                }
            }
        } else if (v == mVPictures) { // 点击相册按钮进入相册
            // Request code 104 is matched in onActivityResult.
            startActivityForResult(new Intent(this, ImageSelectActivity.class),104);
            
        } else if (v == mTopLeftBackPress) {
            // Same guard as onKeyDown: while recording, the top back button only shows a toast.
            if(mRecorder !=null && mRecorder.getCameraMode() == 1 && mRecorder.getIsRecording()) {
                Toast.makeText(CameraActivity.this, "请先停止录制！", Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }

        }
    }


    long mRecordStartTime;

    public int getCurrentRecSeconds() {
        // Whole seconds since setRecordingMode(true) stamped the start; for example, 4700 ms
        // elapsed gives 4.
        return (int) ((System.currentTimeMillis() - mRecordStartTime) / 1000);
    }

    private static final int MSG_PROGRESS = 1;

    /**
     * Drives the recording countdown. Each MSG_PROGRESS shows the seconds left, blinks the red dot
     * and lowers the bar, then reposts itself after 500 ms while time remains and the recorder is
     * recording. With 4 s elapsed, rem is 15 - 4 = 11. The loop stops once rem reaches 0 or
     * recording ends.
     */
    final Handler mHandler = new HandlerEx<CameraActivity>(this) {
        @Override
        public void handleMessage(Message msg) {
            CameraActivity thiz = (CameraActivity) getActivity();
            switch (msg.what) {
                case MSG_PROGRESS:
                    // update camera_record_time
                    int rem = MAX_DURATION - thiz.getCurrentRecSeconds();
                    thiz.mVRecordTime.setText("还可以录制" + rem + "秒");

                    // update red dot status
                    int visibility = thiz.mVRedDot.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
                    thiz.mVRedDot.setVisibility(visibility);

                    thiz.pbRecordLength.setProgress(rem);

                    if (rem > 0 && thiz.mRecorder.getIsRecording()) {
                        thiz.mHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 500);
                    }
                    break;
            }
        }
    };

    /**
     * Ties camera ownership to the preview surface: surfaceCreated acquires and configures the
     * camera, and surfaceDestroyed releases it. In system camera mode both callbacks return at
     * once, because no camera was opened here.
     */
    final SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "surfaceCreated");
            if (mSystemCameraMode) { //如果是以系统相机方式进行录像，则直接返回（surfaceHolder是在采用系统相机录像时仍还会被创建）
                //已切换为系统相机录像
                return;
            }

            // The Surface has been created, acquire the camera and tell it
            // where to draw.
            if (mCamera != null) {
                // A camera left from an earlier surface is released before another is opened, so
                // only one instance is held.
                mCamera.release();
                mCamera = null;
            }

            mCamera = CameraHelper.getCamera();

            if (mCamera != null) { //获取camera成功

                mPreview.setCamera(mCamera);


                // Create an instance of Camera
                mRecorder = new ShouxinerMediaRecorder(CameraActivity.this, mCamera,
                        mPreview.getSurface());

                setCameraMode(initModel);
                // set preview size and make any resize, rotate or reformatting
                // changes here
                try {
                    // A parameter failure only warns; preview is still attempted with whatever
                    // settings the camera already had.
                    configCameraParameters();
                } catch (Exception ex) {
                    Log.e(TAG, "configCameraParameters Exception", ex);
                    Toast.makeText(CameraActivity.this, "配置相机参数失败！", Toast.LENGTH_LONG).show();
                }

                // start preview with new settings
                try {
                    mCamera.setPreviewDisplay(holder);
                    mCamera.startPreview();

                    // The focus mode is set after startPreview has been called.
                    startCameraConfig();

                } catch (Exception ex) {
                    Log.e(TAG, "startPreview Exception", ex);
                    Toast.makeText(CameraActivity.this, "启动相机预览失败！", Toast.LENGTH_LONG).show();
                }
            } else { //由于各种兼容性问题， 无法打开相机，则启动系统相机
                // No camera could be opened, so capture is handed to the system app.
                startSystemCamera();
            }

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            Log.i(TAG, "surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(TAG, "surfaceDestroyed");
            if (mSystemCameraMode) {
                return;
            }

            if (mCamera != null) {
                //end recording
                mRecorder.release();

                // Teardown runs in order: recorder, preview callback, view link, preview, then the
                // camera itself. A stopPreview error is only printed, so the camera is still
                // released.
                mCamera.setPreviewCallback(null);
                mPreview.setCamera(null);
                try {
                    mCamera.stopPreview();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                mCamera.release();
                mCamera = null;
            }

        }
    };

    /**
     * 屏幕参数是竖屏的，此处根据设备方向计算旋转角度
     *
     * @param orientation
     */
    public void onOrientationChanged(int orientation) {
        // Maps the sensor angle to a display rotation: [0,30) and [330,360) give 90, [30,120)
        // gives 180, [120,210) gives 270 and [210,300) gives 0. Angles in [300,330) and the
        // unknown value -1 leave tmpOrientation at -1, so the current rotation stays. For example,
        // 45 gives 180.
        int tmpOrientation = -1;

        if (orientation >= 0 && orientation < 30) {
            tmpOrientation = 90;
        } else if (orientation >= 330) {
            tmpOrientation = 90;
        } else if (orientation >= 30 && orientation < 120) {
            tmpOrientation = 180;
        } else if (orientation >= 120 && orientation < 210) {
            tmpOrientation = 270;
        } else if (orientation >= 210 && orientation < 300) {
            tmpOrientation = 0;
        }

        //屏幕参数是竖屏的   此处为旋转角度

        if (tmpOrientation != -1 && tmpOrientation != mCurrentScreenOrientation) {
            // Only a real change reaches the recorder, so repeated sensor events within the same
            // band do nothing.
            mCurrentScreenOrientation = tmpOrientation;
            Log.d(TAG, "onOrientationChanged: orientation=" + mCurrentScreenOrientation);

            if (mRecorder != null) {
                mRecorder.changeDisplayOrientation(mCurrentScreenOrientation);
            }

        }


    }

    @TargetApi(android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void configCameraParameters() {
        //得到相机参数
        Camera.Parameters parameters = mCamera.getParameters();
        // The preview size is chosen against the view's height before its width, in line with the
        // fixed 90 degree display rotation set at the end of this method.
        Camera.Size size = CameraHelper.getOptimalPreviewSize(parameters.getSupportedPreviewSizes(),
                mPreview.getHeight(), mPreview.getWidth());

        //设置预览分辨率   预览图片的分辨率
        parameters.setPreviewSize(size.width, size.height);

        //配置照片格式
        if (parameters.getSupportedPictureFormats().contains(ImageFormat.JPEG)) {
            // JPEG at quality 80 is set only if the camera lists JPEG; otherwise the default
            // format stays.
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setJpegQuality(80);
        }

        //配置照片尺寸
        //Set picture size if Current picture size is smaller than preview size
        if (parameters.getPictureSize().width < size.width) {
            //Get supported picture sizes
            List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
            // If the current picture size is narrower than the preview, the first listed size at
            // least as wide as the preview is taken. For a 1280 wide preview, that is the first
            // size with width >= 1280. List order decides which size wins, and with no match the
            // size stays as it was.
            for (Camera.Size onesize : sizes) {
                if (onesize.width >= size.width) {
                    parameters.setPictureSize(onesize.width, onesize.height);
                    break;
                }
            }
        }

        // The changes above take effect only here, in one setParameters call.
        mCamera.setParameters(parameters);

        //屏幕参数是竖屏的   旋转图片以更符合用户正常
        mCamera.setDisplayOrientation(90);
    }

    /**
     * 启动预览后，在支持的对焦模式中选取自动或微距对焦
     */
    private void startCameraConfig() {
        // The first of auto or macro in the camera's listed order wins; if neither is listed, the
        // focus mode is left unchanged.
        Camera.Parameters paras = mCamera.getParameters();
        List<String> focusModes = paras.getSupportedFocusModes();
        for (String mode : focusModes) {
            if (mode.equals(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO)
                    || mode.equals(android.hardware.Camera.Parameters.FOCUS_MODE_MACRO)) {
                paras.setFocusMode(mode);
                mCamera.setParameters(paras);
                break;
            }
        }
    }

    private void startSystemCamera() {
        // Set before launching so later surface callbacks skip camera work. The result returns
        // with request code 0, which onActivityResult treats as an image result carrying
        // mLastOutFilePath.
        mSystemCameraMode = true;
        Intent intent = new Intent();
        intent.setAction("android.media.action.IMAGE_CAPTURE");
        intent.addCategory("android.intent.category.DEFAULT");
        mLastOutFilePath = LocalStorageHelper.createTempFile(".mp4").getAbsolutePath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mLastOutFilePath)));
        startActivityForResult(intent, 0);
    }
}
