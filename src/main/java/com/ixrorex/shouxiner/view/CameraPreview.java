package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface the camera preview is drawn on. The screen opens the camera and starts the preview in
 * its SurfaceHolder callback; setCamera tells the view which camera it shows, so a tap can focus
 * it (null once the camera is released).
 */
public class CameraPreview extends SurfaceView {

    private Camera mCamera;

    public CameraPreview(Context context) {
        super(context);
        init();
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void setCamera(Camera camera) {
        mCamera = camera;
    }

    public Surface getSurface() {
        return getHolder().getSurface();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mCamera != null) {
            try {
                mCamera.autoFocus(null);
            } catch (RuntimeException e) {
                // Focusing is not possible while the preview is stopped.
            }
            return true;
        }
        return mCamera != null || super.onTouchEvent(event);
    }
}
