package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * A phone's camera device (android.hardware.Camera, on Robolectric's camera): a back and a front
 * camera whose preview, once started with a callback, delivers frames (NV21, at the preview size)
 * of what the camera sees, and whose pictures are JPEGs of it. What it sees is the picture the user
 * names (`camera FILE`), else a plain room. The surfaces of the screen in front are created (and
 * destroyed when it goes), as the window manager does, so that SurfaceHolder callbacks run.
 */
@Implements(Camera.class)
public class CameraDevice extends ShadowCamera {
	/** The picture in front of the camera: the one in the file the user named, or null for a plain room. */
	private static BufferedImage scene;
	/** The cameras whose preview runs. */
	private static final Set<CameraDevice> previewing = Collections.newSetFromMap(new IdentityHashMap<>());
	/** The surface views whose surface is created. */
	private static final Set<SurfaceView> created = Collections.newSetFromMap(new IdentityHashMap<>());

	@RealObject
	private Camera camera;
	private Camera.PreviewCallback callback;
	private boolean oneShot;

	/** A phone's back and front camera, and the video profiles its recorder has for them. */
	public static void install() {
		scene = null;
		previewing.clear();
		created.clear();
		ShadowCamera.clearCameraInfo();
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
			info.orientation = id == 0 ? 90 : 270;
			ShadowCamera.addCameraInfo(id, info);
			for (int quality : new int[] { android.media.CamcorderProfile.QUALITY_HIGH, android.media.CamcorderProfile.QUALITY_480P })
				org.robolectric.shadows.ShadowCamcorderProfile.addProfile(id, quality, org.robolectric.shadows.ShadowCamcorderProfile.createProfile(30, quality,
						android.media.MediaRecorder.OutputFormat.MPEG_4, android.media.MediaRecorder.VideoEncoder.H264, 2000000, 30, 640, 480,
						android.media.MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
		}
		// the recorder writes to the phone's storage (mounted, Host.launch), which has room (10 MB at least, CameraActivity asks)
		File storage = android.os.Environment.getExternalStorageDirectory();
		org.robolectric.shadows.ShadowStatFs.registerStats(storage, 4 * 1024 * 1024, 2 * 1024 * 1024, 2 * 1024 * 1024);
	}

	/** The user holds the picture in that file in front of the camera. */
	public static void scene(String file) throws java.io.IOException {
		if (!new File(file).isFile())
			throw new IllegalArgumentException("no picture " + file);
		scene = ImageIO.read(new File(file));
	}

	/** What the camera sees: the named picture, or a plain room (a wall and a table). */
	static BufferedImage scene() {
		if (scene != null)
			return scene;
		return OutsideApps.picture(640, 480, new Color(225, 220, 205), new Color(140, 100, 60), new Color(250, 250, 240));
	}

	/**
	 * One step of the phone's display and camera: the surfaces of the screen in front (null: none,
	 * the app is behind the home screen) are created and the others destroyed; each running preview
	 * with a callback delivers a frame. Whether a surface came or went.
	 */
	public static boolean step(Activity front) throws Exception {
		List<View> shown = new ArrayList<>();
		if (front != null)
			Host.visible(front.getWindow().getDecorView(), v -> v instanceof SurfaceView, shown);
		boolean changed = false;
		for (SurfaceView v : new ArrayList<>(created))
			if (!shown.contains(v)) {
				created.remove(v);
				for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(v).getFakeSurfaceHolder().getCallbacks()))
					c.surfaceDestroyed(v.getHolder());
				changed = true;
			}
		for (View s : shown) {
			SurfaceView v = (SurfaceView) s;
			if (created.add(v)) {
				for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(v).getFakeSurfaceHolder().getCallbacks()))
					c.surfaceCreated(v.getHolder());
				for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(v).getFakeSurfaceHolder().getCallbacks()))
					c.surfaceChanged(v.getHolder(), android.graphics.PixelFormat.RGB_565, v.getWidth(), v.getHeight());
				changed = true;
			}
		}
		if (changed)
			return true;
		for (CameraDevice c : new ArrayList<>(previewing))
			c.frame();
		return false;
	}

	/** A frame of that size (the preview's, a clip's) of the scene, scaled into it. */
	static BufferedImage frame(int width, int height) {
		BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		BufferedImage seen = scene();
		double scale = Math.min((double) width / seen.getWidth(), (double) height / seen.getHeight());
		int w = (int) (seen.getWidth() * scale), h = (int) (seen.getHeight() * scale);
		Graphics2D g = frame.createGraphics();
		g.setColor(Color.GRAY);
		g.fillRect(0, 0, width, height);
		g.drawImage(seen, (width - w) / 2, (height - h) / 2, w, h, null);
		g.dispose();
		return frame;
	}

	/** Delivers a frame of the scene, scaled into the preview size, as NV21 (luminance, then neutral chroma). */
	private void frame() throws Exception {
		Camera.PreviewCallback to = callback;
		if (to == null)
			return;
		if (oneShot)
			setPreviewCallback(null);
		Camera.Size size = camera.getParameters().getPreviewSize();
		BufferedImage frame = frame(size.width, size.height);
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++) {
				int rgb = frame.getRGB(x, y);
				nv21[y * size.width + x] = (byte) ((((rgb >> 16) & 255) * 77 + ((rgb >> 8) & 255) * 150 + (rgb & 255) * 29) >> 8);
			}
		to.onPreviewFrame(nv21, camera);
	}

	@Override
	@Implementation
	protected void startPreview() {
		super.startPreview();
		previewing.add(this);
	}

	@Override
	@Implementation
	protected void stopPreview() {
		super.stopPreview();
		previewing.remove(this);
	}

	@Override
	@Implementation
	protected void release() {
		super.release();
		previewing.remove(this);
	}

	@Override
	@Implementation
	protected void setPreviewCallback(Camera.PreviewCallback cb) {
		super.setPreviewCallback(cb);
		callback = cb;
		oneShot = false;
	}

	@Override
	@Implementation
	protected void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
		super.setOneShotPreviewCallback(cb);
		callback = cb;
		oneShot = true;
	}

	@Override
	@Implementation
	protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
		super.setPreviewCallbackWithBuffer(cb);
		callback = cb;
		oneShot = false;
	}

	/** Takes a picture of the scene: the shutter, then (on the main thread, as the camera's events come) the JPEG. */
	@Override
	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (shutter != null)
			shutter.onShutter();
		new Handler(Looper.getMainLooper()).post(() -> {
			if (raw != null)
				raw.onPictureTaken(null, camera);
			if (jpeg != null)
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					ImageIO.write(scene(), "jpg", out);
					jpeg.onPictureTaken(out.toByteArray(), camera);
				} catch (java.io.IOException e) {
					throw new IllegalStateException(e);
				}
		});
	}
}
