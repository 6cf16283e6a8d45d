/*
 * Plays a bundled guide video full screen and then leaves, with buttons laid over it.
 * startVideoGuide opens the screen while feature-guide flag 128 is not set in AppConfig or the
 * "showVideo" preference is still true. onCreate sets both, so later calls do nothing. initView
 * builds the MediaPlayer and wires the buttons, and playVideo loads and prepares the asset.
 * surfaceCreated attaches the display and onPrepared starts playback; completion or the next
 * button calls toNextPage. onStop releases the player and closes the screen unless the teacher
 * panel is showing.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.AppConfig;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;

import java.io.IOException;
import java.util.HashMap;

public class VideoGuideActivity extends Activity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {

	private SurfaceView mVideoView = null;

	private MediaPlayer mMediaPlayer = null;

	private ImageView button;

	/**
	 * Asset name opened through getAssets().openFd in getVideo; openFd needs the asset stored
	 * uncompressed in the APK.
	 */
	private final static String VIDEO_NAME = "guide_android.mp4";

	/**
	 * SharedPreferences file and boolean key. A missing key reads as true (show the video), and
	 * setHasShowVideo writes false.
	 */
	private final static String SP_NAME = "guide_config";

	private final static String KEY = "showVideo";

	private RelativeLayout video_body, teacher_guide_body;

	private ImageView guid_bg, next_now, next_later;

	/**
	 * Opens the guide if either check passes: flag 128 not yet set, or the stored preference still
	 * true. Example: on a fresh install the key is absent, showVideo returns true and the screen
	 * opens; after its onCreate has run, both checks fail.
	 */
	public static void startVideoGuide(Context context) {
		if (!AppConfig.getInstance().isContainFeatureGuideFlag(128)
				|| showVideo(context)) {
			Intent intent = new Intent(context, VideoGuideActivity.class);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marks the guide as seen before playback starts, so it is not offered again even if
		// playback never finishes; AppConfig is saved only when setFeatureGuideFlag returns true.
		if (AppConfig.getInstance().setFeatureGuideFlag(128)) {
			AppConfig.getInstance().save();
		}
		setHasShowVideo();
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video_guide);
		initView();
		playVideo();
	}

	/**
	 * Back is ignored, so the screen is left only through its buttons, video completion or onStop.
	 */
	@Override
	public void onBackPressed() {
	}

	private void initView() {
		video_body = (RelativeLayout) findViewById(R.id.video_body);
		teacher_guide_body = (RelativeLayout) findViewById(R.id.teacher_guide_body);
		button = (ImageView) findViewById(R.id.next_bt);
		guid_bg = (ImageView) findViewById(R.id.guid_bg);
		next_now = (ImageView) findViewById(R.id.next_now);
		next_later = (ImageView) findViewById(R.id.next_later);

		// Background of the teacher panel, with teacher_vguide_bg passed for both drawable
		// arguments.
		ImageManager.displayImage("drawable://2131231389",
				guid_bg, R.drawable.teacher_vguide_bg,
				R.drawable.teacher_vguide_bg);

		mVideoView = (SurfaceView) findViewById(R.id.screen_video);
		mVideoView.getHolder().addCallback(this);
		// One player per screen; onStop stops and releases it and then nulls the field.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setLooping(false);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toNextPage();
			}
		});

		next_now.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				start2Help();
			}
		});
		next_later.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				start2Main();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Listeners are cleared first so no prepared or completion callback reaches this activity
		// after release; nulling the field makes surfaceDestroyed skip the released player.
		if (mMediaPlayer != null) {
			mMediaPlayer.setOnPreparedListener(null);
			mMediaPlayer.setOnCompletionListener(null);
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// Stopping during the video ends the screen, but once toNextPage has shown the teacher
		// panel the activity stays so that panel is still there on return.
		if (teacher_guide_body.getVisibility() != View.VISIBLE) {
			finish();
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Routes player output to the surface once it exists; until then the player has no
		// display.
		mMediaPlayer.setDisplay(mVideoView.getHolder());
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			try {
				// Any exception from stop() is ignored, so a player in a state where stop is not
				// allowed does not break surface teardown.
				mMediaPlayer.stop();
			} catch (Exception e) {
			}
		}
	}

	private void playVideo() {
		AssetFileDescriptor fd = null;
		try {
			fd = getVideo();
			// The asset sits inside the APK, so the descriptor carries an offset and length that
			// bound the video bytes. prepare() blocks until ready. Any failure is ignored and
			// leaves nothing to play, and the descriptor is closed in every case.
			mMediaPlayer.setDataSource(fd.getFileDescriptor(),
					fd.getStartOffset(), fd.getLength());
			mMediaPlayer.prepare();
		} catch (Exception e) {
		} finally {
			if (fd != null) {
				try {
					fd.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private AssetFileDescriptor getVideo() throws IOException {
		return getAssets().openFd(VIDEO_NAME);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			// Guards against a second start when the player is already playing.
			if (!mMediaPlayer.isPlaying()) {
				mMediaPlayer.start();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		toNextPage();
	}

	/**
	 * With isTeacher returning false, this always reaches start2Main, which finishes the activity.
	 */
	private void toNextPage() {
		if (isTeacher()) {
			teacher_guide_body.setVisibility(View.VISIBLE);
			video_body.setVisibility(View.GONE);
		} else {
			start2Main();
		}
	}

	/***
	 * 去主页
	 */
	private void start2Main() {
		// Finishing returns to whatever screen started the guide; no other screen is started here.
		finish();
	}

	/***
	 * 去帮助页面
	 */
	private void start2Help() {
		// Opens the help page through SchemeParserManager with a localized title extra, then
		// finishes the guide.
		HashMap<String, Object> extras = new HashMap<String, Object>();
		extras.put("title", Resource.getResourceString(R.string.setting_help));
		SchemeParserManager
				.showScheme(
						this,
						"https://www.app-host.example/res/mobilemall/helpl.html",
						extras);
		finish();
	}

	private void setHasShowVideo() {

		SharedPreferences preferences = getSharedPreferences(SP_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// commit() writes synchronously, so false is stored before the screen goes on.
		editor.putBoolean(KEY, false);
		editor.commit();

	}

	private static boolean showVideo(Context context) {

		SharedPreferences preferences = context.getSharedPreferences(SP_NAME, MODE_PRIVATE);
		boolean showVideo = preferences.getBoolean(KEY, true);

		return showVideo;
	}

	private boolean isTeacher() {

		return false;
	}
}
