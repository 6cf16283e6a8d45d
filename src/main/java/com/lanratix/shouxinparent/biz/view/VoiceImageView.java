/*
 * An image view that plays a voice attachment on tap. When not playing, a tap downloads the file
 * through AttachFetch and plays the local path with the shared PlayerUtil; when playing, a tap
 * stops it. Player callbacks arrive in onChange and onFinished, which swap between the playing and
 * stopped drawables and clear the playing flag. setDataSource must be called before the first tap,
 * since the URL comes from it.
 */
package com.lanratix.shouxinparent.biz.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.api.AttachFetch;
import com.lanratix.util.PlayerUtil;

/**
 * This class represents an ImageView displays attachment for voice recording.
 * 
 */
public class VoiceImageView extends SquareImageView implements View.OnClickListener, PlayerUtil.IPlayerListener {


	private String url;
	private String mLocalPath;
	/**
	 * Created on the constructing thread; play posts the drawable change through it.
	 */
	private Handler mHandler = new Handler();

	private PlayerUtil mPlayer;
	/**
	 * Decides what onClick does. play sets it; stop, onFinished and state 4 clear it.
	 */
	private boolean isPlaying;
	private AttachFetch mFetcher;
	private int len;

	public VoiceImageView(Context context) {
		super(context);
		init();
	}

	public VoiceImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VoiceImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Every constructor calls this. Registering itself as the click listener means an outside
	 * setOnClickListener would replace the play/stop toggle.
	 */
	private void init() {
		mPlayer = PlayerUtil.getInstance();
		isPlaying = false;
		this.setOnClickListener(this);
		mFetcher = new AttachFetch();
	}
	
	/**
	 * The download listener is replaced on each call. Success stores the path and plays it;
	 * failure leaves isPlaying false, so the next tap retries.
	 */
	void playAudio(String url) {
		mFetcher.setmFinishedListener(new AttachFetch.OnDownloadResultListener() {
			
			@Override
			public void onSuccess(String localpath) {
				mLocalPath = localpath;
				play();
			}
			
			@Override
			public void onFailed() {
			}
		});
		
		mFetcher.beginDownloadAttachment(url+"amr", 1);
	}

	/**
	 * State 1 shows the playing image, and states 3 and 4 show the stopped image. Only 4 also
	 * clears isPlaying, so the next tap starts playback again.
	 */
	@Override
	public void onChange(int state, long localID, long msgID) {
		switch (state) {
			case 1:
				setImageResource(R.drawable.bg_playing);
				break;
			case 3:
				setImageResource(R.drawable.bg_stopped);
				break;
			case 4:
				isPlaying = false;
				setImageResource(R.drawable.bg_stopped);
				break;
			default:
				break;
		}
	}

    @Override
    public void onFinished()
    {
        isPlaying = false;
    }

	/**
	 * This view binds as the player's listener before playback so state callbacks reach it. The
	 * image change is posted because play also runs from the download callback.
	 */
	public void play() {
        isPlaying = true;
		mPlayer.bindListener(this);
		if(!TextUtils.isEmpty(mLocalPath)){
			mPlayer.play(mLocalPath);
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					setImageResource(R.drawable.bg_playing);
				}
			});
        }

	}

	/**
	 * The finally block shows the stopped image even if the player's stop throws.
	 */
	public void stop() {
		try {
            isPlaying = false;
			mPlayer.stop();
			mPlayer.unbindListener(this);
		} finally {
			setImageResource(R.drawable.bg_stopped);
		}
	}

	@Override
	public void onClick(View v) {
		if(isPlaying){
			stop();
		}else{
			playAudio(url);
		}
	}

	// Input has the form "<url>,<length>"
	void setDataSource(String urlAndLen){
		url = urlAndLen.substring(0,urlAndLen.indexOf(','));
		len = Integer.valueOf(urlAndLen.substring(urlAndLen.indexOf(',')+1,urlAndLen.length()));
	}

	/**
	 * Starts in the stopped image before any playback.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setImageResource(R.drawable.bg_stopped);
	}
}
