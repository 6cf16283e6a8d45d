/*
 * A SurfaceView that holds an android.hardware.Camera, runs its preview from the surface
 * lifecycle, and turns touches into tap-to-focus and pinch zoom. surfaceCreated opens the camera
 * and reads its zoom limit, surfaceChanged rotates the display and starts the preview, and
 * surfaceDestroyed stops and releases it. The camera can also be opened through openCamera, and it
 * is released by releaseCamera or once a picture is taken. The cached mParameters is shared by
 * setup, zoom and flash code, and each change is written back with setParameters. takePicture
 * focuses, captures and hands the picture bytes to the OnCameraStatusListener, while zoom steps go
 * to the CameraPreviewZoomChangeListener.
 */
package com.lanratix.common.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
, OnTouchListener	
{
	private String TAG="CameraPreview";

    private SurfaceHolder mHolder;
    public Camera mCamera;
    /**
     * Last parameters read from the camera; setFlash edits this copy rather than fetching fresh
     * ones, so it holds whatever setup, surfaceChanged or the last zoom step stored.
     */
    private Parameters mParameters;
    private String mScreenOrientation;
    private boolean mIsRecording = false;
    private int mCameraMode = 0;
    /**
     * Upper bound for pinch zoom, filled in setCameraParameters only when the camera reports zoom
     * support; it stays 0 otherwise, which blocks every zoom-in step.
     */
    private int mZoomMax = 0;
    
    public CameraPreview(Context context) {
        super(context);
        init();
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
  
    public void setScreenOrientation(String value) {
    	mScreenOrientation = value;
	}
    
    //初始化回调
    public void init()
	{
		mHolder = getHolder();
        mHolder.addCallback(this);
        // Push buffers lets the camera feed frames straight into the surface, as older platform
        // versions require for a preview display.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    
    // 初始化摄像头
    @TargetApi(9)
	public void surfaceCreated(SurfaceHolder holder) {
        // Each step has its own try so a failed open still lets the later steps run; they check
        // mCamera for null and become no-ops.
        try {
        	if(mCamera == null ){
                mCamera = Camera.open();
        	}
        }
        catch (RuntimeException ex)
        {
        	Toast.makeText(getContext(), "打开相机失败", Toast.LENGTH_LONG).show();
        	ex.printStackTrace();
        }
        try {
			setCameraParameters();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
        try {
            if(mCamera != null){
            	mCamera.setPreviewDisplay(holder);
            }
        	
        } catch (Exception e) {
        	// If the surface cannot be attached, the camera is released at once so it is not left
        	// held with no preview.
        	if(mCamera != null){
        		mCamera.release();
                mCamera = null;
        	}
        	e.printStackTrace();
        }
    }
    
	public void surfaceDestroyed(SurfaceHolder holder) {
        if(mCamera == null){
        	return;
        }
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }
    
    public void stopPreview()
    {
    	if(mCamera != null){
    		mCamera.stopPreview();
    	}
    }
    
    public void openCamera()
    {
    	if(mCamera == null){
        	mCamera = Camera.open();
        }
    }
    
    public void releaseCamera()
    {
    	if(mCamera != null){
    		mCamera.release();
            mCamera = null;
    	}
    }
    
    public boolean getIsRecording()
    {
    	return mIsRecording ;
    }
    
    /**
     * 获取拍照类型
     */
    public int getCameraMode()
    {
    	return mCameraMode;
    }
    
    public void setCameraMode(int mode)
    {
    	// The mode cannot change while the recording flag is set; the caller gets a
    	// RuntimeException instead.
    	if(mIsRecording){
    		throw new RuntimeException("录制模式下不可切换模式");
    	}
    	mCameraMode = mode;
    }
    
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        try {
        	if(mCamera != null ){
        		// Parameters are read first and written back afterwards; the rotation itself goes
        		// through setDisplayOrientation.
        		mParameters = mCamera.getParameters();
        		// Four orientation values map to 90, 270, 0 and 180 degrees; any unmatched value,
        		// including null, falls through to 90.
        		if(mScreenOrientation == "竖屏")
            	{
        			mCamera.setDisplayOrientation(90);
            	}
            	else if(mScreenOrientation == "倒屏")
            	{
            		mCamera.setDisplayOrientation(270);
            	}
            	else if(mScreenOrientation == "左横屏")
            	{
            		mCamera.setDisplayOrientation(0);
            	}
            	else if(mScreenOrientation == "右横屏")
            	{
            		mCamera.setDisplayOrientation(180);
            	}
            	else
            	{
            		mCamera.setDisplayOrientation(90);
           	 	}
        		mCamera.setParameters(mParameters);
        	}
        }
        catch (Exception e){
        }
        
        if(mCamera == null){
        	return;
        }
        Camera.Size mSize = mCamera.getParameters().getPreviewSize();
        Log.i(TAG, "Preview: checking it was set: " + mSize.width + "x" + mSize.height);
        
        mCamera.startPreview();
    }
    
    /**position of target*/
    private CameraFocusView cameraFocusView;
    /**
     * Registering a focus view also makes this view its own touch listener, so touch focus and
     * zoom work only after this call.
     */
    public void setCameraFocusView(CameraFocusView cameraFocusView)
    {
    	this.cameraFocusView=cameraFocusView;
    	this.setOnTouchListener(this);
    }
    
    /**
     * 设置拍照参数
     */
    @SuppressWarnings("deprecation")
	private void setCameraParameters() {
        try {
        	if(mCamera != null )
        	{
        		mParameters = mCamera.getParameters();
        		
        		//获取最大缩放值
                if(mParameters.isZoomSupported())
                {
                	mZoomMax = mParameters.getMaxZoom();
                }
                
                List<Integer> pixelList = mParameters.getSupportedPreviewFormats();
                for(Integer pixel : pixelList)
                {
                	Log.i(TAG,"supported preview format: " + pixel);
                }
                List<Size> sizeList = mParameters.getSupportedPreviewSizes();
                for(Size size : sizeList)
                {
                	Log.i(TAG,"supported preview size: " + size.width + "x" + size.height);
                }
                
        	}
        } 
        catch (Exception ex)
        {
        	ex.printStackTrace();
		}
        finally
        {
        	if(mCamera != null )
        	{
        		// Runs in finally so the parameters are written back even if logging the supported
        		// formats or sizes throws.
        		mCamera.setParameters(mParameters);
        	}
        }
    }

	private AutoFocusCallback autoFocusCallback=new AutoFocusCallback() {
		
		public void onAutoFocus(boolean success, Camera camera) {
			if(listener!=null) 
				listener.onAutoFocus(success);
			onFocusEnd(success);
		}
	};
	
	private PictureCallback pictureCallback=new PictureCallback() {
		
		public void onPictureTaken(byte[] data, Camera camera) {
			camera.stopPreview();
			// The camera is released right after capture, so openCamera or a recreated surface is
			// needed before the next preview.
			mCamera.release();
			mCamera = null;
			if(listener!=null) 
				listener.onCameraStopped(data);
			
		}
	};
	
	public void onFocusBegin(float x, float y)
	{
		//set the target a green rect.
		if(cameraFocusView!=null)
			cameraFocusView.setLocation(x, y);
	}
	
	public void onFocusEnd(boolean success)
	{
	}
	
	private OnCameraStatusListener listener;
	/**
	 * Current zoom step, kept between 0 and mZoomMax by the move handler.
	 */
	private int zoomValue = 0; //表示正在缩放的值
	/**
	 * Finger spacing at the last zoom step, or when the second finger went down; it is the
	 * baseline for the next 100-pixel threshold.
	 */
	private float oldDist;
	
	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Euclidean distance between pointers 0 and 1, e.g. offsets 60 and 80 give 100.
		return FloatMath.sqrt(x * x + y * y);
	}
	
	// 触摸状态：0 未按下，之后为按在屏幕上的手指数
	private int mode = 0;
	
	@SuppressLint("NewApi")
	public boolean onTouch(View v, MotionEvent event)
	{		
		switch(event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				mode = 1;
				break;
			// Recording the spacing as a second finger lands gives the move handler its starting
			// baseline.
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				mode += 1;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				mode -= 1;
				break;
			
			case MotionEvent.ACTION_UP: // 聚焦
				mode = 0;
				
				float x = event.getX();
				float y = event.getY();
		    	
				float touchMajor = event.getTouchMajor();
				float touchMinor = event.getTouchMinor();
				
				// A box the size of the touch contact, e.g. x 500 with touchMajor 40 gives left
				// 480 and right 520.
				Rect touchRect = new Rect((int) (x - touchMajor / 2), 
						(int) (y - touchMinor / 2), 
						(int) (x + touchMajor / 2), 
						(int) (y + touchMinor / 2));
				if (mCamera != null)
		    	{
		    		Camera.Parameters parameters = mCamera.getParameters();
		    		if (parameters.getFocusMode() != Camera.Parameters.FOCUS_MODE_AUTO)
		    		{
		    			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		        	}
		    		Rect focusArea = new Rect();
		    		// Maps view pixels to the camera's -1000..1000 focus coordinate system with
		    		// integer math and clamps the result, e.g. left 250 in a 1000-pixel-wide view
		    		// gives 250*2000/1000-1000 = -500.
		    		focusArea.set(Math.max(-1000, Math.min(1000, touchRect.left * 2000/this.getWidth()-1000)),   
		    				Math.max(-1000, Math.min(1000, touchRect.top * 2000/this.getHeight()-1000)),  
		    				Math.max(-1000, Math.min(1000, touchRect.right * 2000/this.getWidth()-1000)),  
		    				Math.max(-1000, Math.min(1000, touchRect.bottom * 2000/this.getHeight()-1000)));
		    		
		    		List<Camera.Area> mylist = new ArrayList<Camera.Area>();
		    		// A single area with the largest weight, 1000, so the whole focus decision
		    		// rests on the touched spot.
		    		mylist.add(new Camera.Area(focusArea,1000));
		    		parameters.setFocusAreas(mylist);

		    		try
		        	{
		        		mCamera.setParameters(parameters);
		        		// The preview is restarted before autofocus because autoFocus needs a
		        		// running preview.
		        		mCamera.startPreview();
		        		setCameraFocus(x, y);
		        	}
		        	catch(Exception ex)
		        	{
		        		ex.printStackTrace();
		        	}
		    	}
		    	
		    	break;
			case MotionEvent.ACTION_MOVE:
				//当两个手指都放在屏幕上时再缩放
				if (mode >= 2)
				{
					// 优化缩放速度
					float newDist = spacing(event);
					
					// 放大
					if (newDist > oldDist + 100)
					{
						if (zoomValue < mZoomMax)
						{
							zoomValue++;
							if(mParameters.isZoomSupported())
							{
								try
								{
									mParameters = mCamera.getParameters();
									mParameters.setZoom(zoomValue);
									mCamera.setParameters(mParameters);
									mCameraPreviewZoomChangeListener.onZoomChange(zoomValue);
								}
								catch (Exception ex)
								{
									ex.printStackTrace();
								}
							}
						}
						// The baseline moves even at the zoom limit, so further spreading must
						// again pass the 100-pixel gap.
						oldDist = newDist;
					}
					
					// 缩小
					if (newDist < oldDist - 100)
					{
						// Zoom never goes below 0; at 0, pinching in only moves the baseline.
						if (zoomValue > 0)
						{
							zoomValue--;
							if(mParameters.isZoomSupported())
							{
								try
								{
									mParameters = mCamera.getParameters();
									mParameters.setZoom(zoomValue);
									mCamera.setParameters(mParameters);
									mCameraPreviewZoomChangeListener.onZoomChange(zoomValue);
								}
								catch (Exception ex)
								{
									ex.printStackTrace();
								}
							}
							
						}
						oldDist = newDist;
					}
				}
				break;
		}
		return true;
	}

	/**
	 * 获取拍照参数
	 * @return
	 */
	public Camera.Parameters getCameraParameters()
	{
		return mCamera.getParameters();
	}
	
	/**
	 * 对焦到预览中心
	 */
	public void setCameraFocus()
	{
		// Integer halves of the view size, e.g. 1080x1920 focuses at 540, 960.
		setCameraFocus(this.getWidth()/2, this.getHeight()/2);
	}
	
	public void setCameraFocus(float x, float y)
	{
		Log.i(TAG, "X:" + x + " Y:" + y);
		
		// Autofocus is started only in auto or macro focus mode; in any other mode the call does
		// nothing, not even moving the focus marker.
		if(mCamera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)
			|| mCamera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_MACRO))
		{
			onFocusBegin(x, y);
			mCamera.autoFocus(autoFocusCallback);
		}
	}
	
	/**
	 * 拍照
	 */
	public void takePicture()
	{
		// The picture is taken only after a successful focus; a failed focus is reported to the
		// listener and nothing is captured.
		mCamera.autoFocus(new AutoFocusCallback()
		{
			public void onAutoFocus(boolean success, Camera camera)
			{
				if (listener != null)
				{
					listener.onAutoFocus(success);
				}
				if(success)
				{
					// The third callback of takePicture receives the JPEG data; the shutter and
					// raw callbacks are unused.
					camera.takePicture(null, null, pictureCallback);
				}
			}
		});
	}

	/**
	 * 打开/关闭 闪光灯
	 * @param flash ture:打开 ;false:关闭
	 */
	public void setFlash(boolean flash)
	{
		if(mCamera != null)
		{
			if (flash)
			{
				// Torch mode keeps the flash lit continuously rather than firing only at capture.
				mParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
				
				mCamera.setParameters(mParameters);
				
			}
			else
			{
				mParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
				
				mCamera.setParameters(mParameters);
			}
		}	
	}
	
	/**
	 * 设置闪光灯
	 * @param flashModel 0:关闭；1:自动；2:常亮
	 */
	public void setFlash(int flashModel)
	{
		if(mCamera != null)
		{
			// 0 turns the flash off, 1 sets it to auto, 2 sets torch; any other value is treated
			// as off.
			switch (flashModel)
			{
			case 0:
				mParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
				break;
			case 1:
				mParameters.setFlashMode(Parameters.FLASH_MODE_AUTO);
				break;
			case 2:
				mParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
				break;
			default:
				mParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
				break;
			}
			
			mCamera.setParameters(mParameters);
		}	
	}

	
	public void setOnCameraStatusListener(OnCameraStatusListener listener)
	{
		this.listener=listener;
	}
	
	public interface OnCameraStatusListener
	{
		void onCameraStopped(byte[] data);
		void onAutoFocus(boolean success);
	}
	
	private CameraPreviewZoomChangeListener mCameraPreviewZoomChangeListener = null; //焦距改变事件
	
    public void setOnCameraPreviewZoomChange(CameraPreviewZoomChangeListener cameraPreviewZoomChangeListener)
    {
    	mCameraPreviewZoomChangeListener = cameraPreviewZoomChangeListener;
    }
    
    /**
     * 拍摄时,焦距事件
     */
    public interface CameraPreviewZoomChangeListener
    {
    	/** 焦距改变 */
    	void onZoomChange(int zoom);
    }

}
