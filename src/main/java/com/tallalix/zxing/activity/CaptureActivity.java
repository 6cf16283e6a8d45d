package com.tallalix.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.tallalix.zxing.R;

/**
 * 扫描二维码/条形码：相机预览的每一帧交给 zxing 解码，解出后以 extra "result" 返回 RESULT_OK；返回键取消。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback, Handler.Callback {

	private Camera mCamera;
	private Handler mHandler;
	private HandlerThread mDecodeThread;
	private Handler mDecodeHandler;
	private final MultiFormatReader mReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxing_activity_capture);
		mHandler = new Handler(this);
		mDecodeThread = new HandlerThread("decode");
		mDecodeThread.start();
		mDecodeHandler = new Handler(mDecodeThread.getLooper(), this);
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
			mHandler.sendEmptyMessage(R.id.restart_preview);
		} catch (Exception e) {
			// 没有相机或无权限：无法扫描
			setResult(RESULT_FIRST_USER);
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		mDecodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == R.id.decode) {
			Result result = null;
			try {
				byte[] data = (byte[]) msg.obj;
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, msg.arg1, msg.arg2, 0, 0, msg.arg1, msg.arg2, false);
				result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException e) {
				// 本帧没有可识别的码
			} finally {
				mReader.reset();
			}
			if (result != null)
				mHandler.obtainMessage(R.id.decode_succeeded, result.getText()).sendToTarget();
			else
				mHandler.sendEmptyMessage(R.id.decode_failed);
		} else if (msg.what == R.id.decode_failed || msg.what == R.id.restart_preview) {
			if (mCamera != null)
				mCamera.setOneShotPreviewCallback(this);
		} else if (msg.what == R.id.decode_succeeded) {
			MediaPlayer beep = MediaPlayer.create(this, R.raw.zxing_beep);
			if (beep != null) {
				beep.setOnCompletionListener(MediaPlayer::release);
				beep.start();
			}
			Intent data = new Intent();
			data.putExtra("result", (String) msg.obj);
			setResult(RESULT_OK, data);
			finish();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		mDecodeThread.quit();
		super.onDestroy();
	}
}
