package host;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * A phone's video: its recorder leaves an MP4 clip as long as the recording, of what the camera
 * sees, its player plays an MP4 (file or address) for the length its header gives and a stream that
 * the server answers (of a length the host can't read: an hour), and its VideoView is the
 * platform's own, on that player.
 */
public class Video {
	/** How long a stream whose length no header gives plays. */
	private static final int STREAM = 3600_000;

	/** The player: what the host's player played before (AMR files), and videos. */
	@SuppressWarnings("unchecked")
	public static void player() {
		java.util.Optional<ShadowMediaPlayer.MediaInfoProvider> before = ReflectionHelpers.getStaticField(ShadowMediaPlayer.class, "mediaInfoProvider");
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo known = before.isPresent() ? before.get().get(source) : null;
			if (known != null)
				return known;
			String address = ReflectionHelpers.getField(source, "dataSource");
			try {
				boolean stream = address.startsWith("http:") || address.startsWith("https:");
				try (InputStream in = stream ? new java.net.URL(address).openStream()
						: new java.io.FileInputStream(address.startsWith("file:") ? android.net.Uri.parse(address).getPath() : address)) {
					byte[] head = new byte[1 << 20];
					int n = 0;
					for (int r; n < head.length && (r = in.read(head, n, head.length - n)) > 0; )
						n += r;
					int length = mp4Length(ByteBuffer.wrap(head, 0, n));
					return length >= 0 ? new ShadowMediaPlayer.MediaInfo(length, 0) : stream ? new ShadowMediaPlayer.MediaInfo(STREAM, 0) : null;
				}
			} catch (Exception e) {
				return null;
			}
		});
	}

	/** The length (ms) of an MP4 from its movie header (moov/mvhd), or -1 for none. */
	private static int mp4Length(ByteBuffer b) {
		if (b.limit() < 8 || b.getInt(4) != 0x66747970) // "ftyp"
			return -1;
		for (int at = 0, end = b.limit(); at + 8 <= end; ) {
			int size = b.getInt(at), type = b.getInt(at + 4);
			if (size < 8)
				return -1;
			if (type == 0x6d6f6f76) { // "moov": look inside
				end = Math.min(end, at + size);
				at += 8;
			} else if (type == 0x6d766864) { // "mvhd"
				boolean v1 = b.get(at + 8) == 1;
				long scale = b.getInt(at + (v1 ? 28 : 20)) & 0xffffffffL;
				long duration = v1 ? b.getLong(at + 32) : b.getInt(at + 24) & 0xffffffffL;
				return scale == 0 ? -1 : (int) (duration * 1000 / scale);
			} else
				at += size;
		}
		return -1;
	}

	/** An MP4 of that length: its file type and movie header (one second is 1000 units). */
	static byte[] mp4(int millis) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(24);
		out.writeBytes("ftypisom");
		out.writeInt(0x200);
		out.writeBytes("isommp42");
		out.writeInt(8 + 108);
		out.writeBytes("moov");
		out.writeInt(108);
		out.writeBytes("mvhd");
		out.writeInt(0); // version 0, no flags
		long now = System.currentTimeMillis() / 1000 + 2082844800L; // seconds since 1904
		out.writeInt((int) now);
		out.writeInt((int) now);
		out.writeInt(1000);
		out.writeInt(millis);
		out.writeInt(0x00010000); // rate 1.0
		out.writeShort(0x0100); // volume 1.0
		out.write(new byte[10]);
		for (int m : new int[] { 0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000 })
			out.writeInt(m);
		out.write(new byte[24]);
		out.writeInt(1); // next track id
		return bytes.toByteArray();
	}

	/**
	 * The phone's recorder: a recording leaves, when it stops, an MP4 clip of its length at the
	 * output file, whose frame (a video's) is what the camera sees; at the longest length asked
	 * for, it stops by itself and tells its info listener.
	 */
	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder {
		@RealObject
		private MediaRecorder recorder;
		private long started;
		private final Handler handler = new Handler(Looper.getMainLooper());

		@Override
		@Implementation
		protected void start() {
			super.start();
			started = System.currentTimeMillis();
			if (getMaxDuration() > 0)
				handler.postDelayed(() -> {
					if (getState() == STATE_RECORDING) {
						clip();
						if (getInfoListener() != null)
							getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
					}
				}, getMaxDuration());
		}

		@Override
		@Implementation
		protected void stop() {
			if (getState() == STATE_RECORDING)
				clip();
			super.stop();
		}

		private void clip() {
			handler.removeCallbacksAndMessages(null);
			int millis = (int) Math.min(System.currentTimeMillis() - started, getMaxDuration() > 0 ? getMaxDuration() : Integer.MAX_VALUE);
			if (getOutputPath() != null)
				try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
					out.write(mp4(millis));
				} catch (java.io.IOException e) {
					throw new IllegalStateException(e);
				}
			// MediaMetadataRetriever gives a video's size, length and middle frame (what ThumbnailUtils asks)
			int w = getVideoWidth(), h = getVideoHeight();
			if (getOutputPath() != null && w > 0) {
				ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + w);
				ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + h);
				ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + millis);
				ShadowMediaMetadataRetriever.addFrame(getOutputPath(), millis * 1000L / 2, Bitmap.createBitmap(CameraDevice.frame(w, h).getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888));
			}
		}

		@Override
		@Implementation
		protected void reset() {
			handler.removeCallbacksAndMessages(null);
			super.reset();
		}
	}

	/** The phone's player keeps its playback parameters (speed, pitch) as it is given them. */
	@Implements(android.media.MediaPlayer.class)
	public static class Player extends ShadowMediaPlayer {
		private android.media.PlaybackParams params = new android.media.PlaybackParams().allowDefaults();

		@Implementation
		protected android.media.PlaybackParams getPlaybackParams() {
			return params;
		}

		@Implementation
		protected void setPlaybackParams(android.media.PlaybackParams params) {
			this.params = params;
		}
	}

	/** The platform's VideoView runs as on a phone: it opens its player once its surface is created. */
	@Implements(VideoView.class)
	public static class Screen extends ShadowSurfaceView {
	}
}
