package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The apps every phone has, which answer the app's implicit intents, each a plain stand-in: the
 * camera app (a photo of what the camera sees, see CameraDevice), the gallery (the photo library's
 * newest picture), the cropper; the photo library itself (the media store's images: the pictures
 * in DCIM/Camera of the external storage, a few of them there from the start). An implicit intent
 * that none of them answers is only named, as the line "outside app: ACTION DATA".
 */
public class OutsideApps {
	/** The photo library's folder. */
	static File camera() {
		return new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera");
	}

	/** Puts a few pictures in the photo library and opens it to the app's queries (the media store). */
	public static void install() throws Exception {
		File dir = camera();
		dir.mkdirs();
		Color[][] pictures = { { new Color(120, 180, 240), new Color(90, 160, 70), Color.YELLOW }, { new Color(250, 240, 220), new Color(200, 60, 50), Color.WHITE },
				{ new Color(60, 60, 90), new Color(230, 230, 230), new Color(250, 200, 60) } };
		for (int i = 0; i < pictures.length; i++) {
			File f = new File(dir, "IMG_000" + (i + 1) + ".jpg");
			if (!f.exists()) {
				ImageIO.write(picture(640, 480, pictures[i][0], pictures[i][1], pictures[i][2]), "jpg", f);
				f.setLastModified(System.currentTimeMillis() - (pictures.length - i) * 3600_000L);
			}
		}
		Robolectric.buildContentProvider(Library.class).create(MediaStore.AUTHORITY);
	}

	/** A plain picture: a sky, the ground and a sun. */
	static BufferedImage picture(int w, int h, Color sky, Color ground, Color sun) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(sky);
		g.fillRect(0, 0, w, h);
		g.setColor(ground);
		g.fillRect(0, h * 2 / 3, w, h - h * 2 / 3);
		g.setColor(sun);
		g.fillOval(w * 2 / 3, h / 8, h / 4, h / 4);
		g.dispose();
		return image;
	}

	/** The photo library's pictures, newest first. */
	static List<File> photos() {
		File[] files = camera().listFiles((d, name) -> name.toLowerCase().matches(".*\\.(jpg|jpeg|png)"));
		List<File> out = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
		out.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
		return out;
	}

	/** A picture's address in the media store: its id is its place in the folder, by name. */
	static Uri uri(File photo) {
		File[] files = camera().listFiles();
		Arrays.sort(files);
		return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(Arrays.asList(files).indexOf(photo) + 1));
	}

	/**
	 * An implicit intent that the screen in front started: an activity of the app that its manifest
	 * gives for it opens; else the outside app that answers it takes over the screen (paused and
	 * stopped meanwhile) and hands back its result, as on a phone.
	 */
	public static void answer(Host host, ActivityController<? extends Activity> front, Intent intent) throws Exception {
		ResolveInfo own = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		if (own != null && own.activityInfo != null && RuntimeEnvironment.getApplication().getPackageName().equals(own.activityInfo.packageName)) {
			host.show(new Intent(intent).setClassName(own.activityInfo.packageName, own.activityInfo.name));
			return;
		}
		String action = intent.getAction();
		if (android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(action)) // the prompt, which the host answers
			return;
		System.out.println("outside app: " + action + (intent.getData() == null ? "" : " " + intent.getData()));
		String type = intent.getType() == null ? "" : intent.getType();
		Intent result = null;
		front.pause().stop();
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action))
			result = save(intent, CameraDevice.scene());
		else if ((Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) && type.startsWith("image") && !photos().isEmpty())
			result = new Intent().setData(uri(photos().get(0)));
		else if ("com.android.camera.action.CROP".equals(action))
			result = crop(intent);
		front.restart().start();
		if (result != null)
			try {
				shadowOf(front.get()).receiveResult(intent, Activity.RESULT_OK, result);
			} catch (RuntimeException notForResult) {
			}
		front.resume();
	}

	/** The cropper: the picture the intent gives, cut to its aspect (aspectX:aspectY) and scaled to outputX x outputY. */
	private static Intent crop(Intent intent) throws Exception {
		Uri in = intent.getData();
		String path = in == null ? null : "content".equals(in.getScheme()) ? path(in) : in.getPath();
		BufferedImage source = path == null ? null : ImageIO.read(new File(path));
		if (source == null)
			return null;
		int ax = intent.getIntExtra("aspectX", 0), ay = intent.getIntExtra("aspectY", 0);
		int w = source.getWidth(), h = source.getHeight();
		if (ax > 0 && ay > 0) {
			w = Math.min(w, h * ax / ay);
			h = w * ay / ax;
		}
		int ow = intent.getIntExtra("outputX", w), oh = intent.getIntExtra("outputY", h);
		BufferedImage cropped = new BufferedImage(ow, oh, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = cropped.createGraphics();
		int x = (source.getWidth() - w) / 2, y = (source.getHeight() - h) / 2;
		g.drawImage(source, 0, 0, ow, oh, x, y, x + w, y + h, null);
		g.dispose();
		return save(intent, cropped);
	}

	/** Writes the picture where the intent asks (EXTRA_OUTPUT), or hands it back as the "data" bitmap. */
	private static Intent save(Intent intent, BufferedImage picture) throws Exception {
		Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (output == null) {
			Bitmap data = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
			data.setPixels(picture.getRGB(0, 0, picture.getWidth(), picture.getHeight(), null, 0, picture.getWidth()), 0, picture.getWidth(), 0, 0,
					picture.getWidth(), picture.getHeight());
			return new Intent().putExtra("data", data);
		}
		try (OutputStream out = "file".equals(output.getScheme()) ? new java.io.FileOutputStream(output.getPath())
				: RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
			ImageIO.write(picture, "jpg", out);
		}
		return new Intent().setData(output);
	}

	/** The file of a picture of the photo library. */
	private static String path(Uri uri) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			return c != null && c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/** The media store: its images are the photo library's pictures (no videos or thumbnails). */
	public static class Library extends ContentProvider {
		private static final String[] COLUMNS = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED,
				MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.MIME_TYPE };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(projection == null ? COLUMNS : projection);
			String images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath();
			if (!uri.getPath().startsWith(images))
				return rows;
			for (File f : photos()) {
				Uri own = uri(f);
				if (!uri.getPath().equals(images) && !uri.equals(own))
					continue;
				Object[] values = { own.getLastPathSegment(), camera().getPath().hashCode(), "Camera", f.getPath(), f.getName(), f.length(),
						f.lastModified() / 1000, f.lastModified(), f.getName().endsWith(".png") ? "image/png" : "image/jpeg" };
				Object[] row = new Object[rows.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					int at = Arrays.asList(COLUMNS).indexOf(rows.getColumnName(i));
					row[i] = at < 0 ? null : values[at];
				}
				rows.addRow(row);
			}
			return rows;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			String path = path(uri);
			if (path == null)
				throw new java.io.FileNotFoundException(uri.toString());
			return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
