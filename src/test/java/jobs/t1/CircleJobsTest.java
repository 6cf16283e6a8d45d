package jobs.t1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.MainActivity;
import com.ixrorex.shouxiner.activity.SendCircleActivity;

/** Jobs 11-20: the class circle. */
public class CircleJobsTest extends T1JobTest {
	/** A 4x3 PNG, the photo on the phone. */
	static final byte[] PHOTO = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAQAAAADCAIAAAA7ljmRAAAAEElEQVR4nGM4YWQERww4OQAZdg4Rwnj2aQAAAABJRU5ErkJggg==");

	/** Job 11: after logging in, the circle tab shows the class's posts. */
	@Test
	public void feedShowsTheClassPosts() throws Exception {
		logIn("13800000001", "123456");
		assertTrue(host.top() instanceof MainActivity);
		assertTrue(host.texts(), host.texts().contains("春季运动会"));
	}

	/**
	 * Job 12: a parent writes a post, picks the class and a photo from the album and sends it; the
	 * photo is on the attachment host, the post in the class's feed.
	 */
	@Test
	public void postTextAndPhoto() throws Exception {
		File photo = new File(Files.createTempDirectory("dcim").toFile(), "IMG_0001.png");
		Files.write(photo.toPath(), PHOTO);
		Album.photo = photo;
		Robolectric.buildContentProvider(Album.class).create(MediaStore.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		logIn("13800000001", "123456");
		host.click("titleview_right2_text");
		assertTrue(host.top() instanceof SendCircleActivity);
		host.type("sendcircl_edit", "明天的春游照片");
		host.click("sendcircl_class");
		clickRow("三年级二班");
		host.click("sendcircl_bottom3");
		GridView grid = (GridView) host.find("image_grids");
		grid.getChildAt(1).findViewById(R.id.photo_image).performClick();
		host.settle();
		host.click("next");
		assertEquals(1, ((GridView) host.find("sendcircl_picgv")).getAdapter().getCount());
		host.click("titleview_right_parent");

		assertTrue(host.top() instanceof MainActivity);
		Map<String, Object> post = store.first("topics", "content", "明天的春游照片");
		assertNotNull(post);
		assertEquals(2001L, ((Number) post.get("groupid")).longValue());
		assertEquals(1001L, ((Number) post.get("uid")).longValue());
		List<?> photos = (List<?>) ((Map<?, ?>) ((List<?>) post.get("attaches")).get(0)).get("list");
		String url = (String) ((Map<?, ?>) photos.get(0)).get("url");
		try (InputStream in = new URL(url).openStream()) {
			assertEquals("image", store.first("uploads", "url", url).get("mime").toString().substring(0, 5));
			assertTrue(in.read() >= 0);
		}
		assertTrue(host.texts(), host.texts().contains("明天的春游照片"));
	}

	/** The phone's media store, holding one photo in its Camera album. */
	public static class Album extends ContentProvider {
		static File photo;

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor album = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.SIZE });
			album.addRow(new Object[] { 1L, "cam", "Camera", photo.getPath(), photo.getName(), photo.length() });
			return album;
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

	/** Taps the list row that shows the text. */
	void clickRow(String text) throws Exception {
		AdapterView<?> list = Screens.first(host.top().getWindow().getDecorView(), AdapterView.class);
		for (int i = 0; i < list.getChildCount(); i++)
			if (shows(list.getChildAt(i), text)) {
				int position = list.getPositionForView(list.getChildAt(i));
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				host.settle();
				return;
			}
		throw new AssertionError("no row " + text + "\n" + host.texts());
	}

	static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return true;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				if (shows(((android.view.ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}
}
