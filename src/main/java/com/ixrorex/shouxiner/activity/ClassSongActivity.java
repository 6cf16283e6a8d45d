/*
 * Shows the selected class group's song: its name, scrolling lyrics and a play/pause control for
 * its audio. onCreate reads the group id from UserConfig and the song fields from RuntimeConfig's
 * last selected group, turning the stored audio value into a URL through AttachHelper.getMp3Url.
 * When name, lyrics and URL are all empty, it shows a no-content image instead. A MediaPlayer is
 * created and prepared asynchronously in onStart and released in onStop, so each visible period
 * uses a fresh player. The control button, onPrepared and onCompletion share two flags: mIsPlaying
 * holds what the user asked for, and mIsPrepared holds whether the player can take start or pause.
 */
package com.ixrorex.shouxiner.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.shouxiner.CrashReportException;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.TitleView;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;

public class ClassSongActivity extends ActivityBase implements View.OnClickListener,MediaPlayer.OnErrorListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener {
    /**
     * Stays -1 when there is no current user; while it is -1, the title, lyrics and control setup
     * in onCreate is skipped.
     */
    private long	mLong_Ext_GID	= -1;

    private TitleView					mTitleView;
    private ImageView					mIv_NoContent;
    private LinearLayout				mLayoutContent;
    private IcomoonTextView				mItv_SongControl;
    private TextView					mTv_SongTitle;
    private TextView					mTv_SongContent;
    private TextView					mTv_SongPrompt;
    private View						mV_Padding;
    
    private MediaPlayer					mPlayer	= null;
    /**
     * The play state the user requested; it can be true before the player is prepared, in which
     * case onPrepared starts playback.
     */
    private boolean						mIsPlaying	= false;
    /**
     * Set only by onPrepared and cleared in onStop; onClick calls mPlayer only when this is true,
     * which also keeps it away from a null player when there is no URL.
     */
    private boolean						mIsPrepared	= false;
    /**
     * Empty means there is no audio; in that case onStart creates no player.
     */
    private String						mSongUrl	= "";
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_song);

		bindView();
		setTitle();
		setListener();

		if (UserConfig.getCurrentUserInstance() != null) {
			mLong_Ext_GID = UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
		}

		String tStr_Song_Name = "";
		String tStr_Song_Content = "";
		if (RuntimeConfig.getInstance() != null) {
            if (RuntimeConfig.getInstance().getLastSelectedGroup() != null) {
                tStr_Song_Name = RuntimeConfig.getInstance().getLastSelectedGroup().songName;
                tStr_Song_Content = RuntimeConfig.getInstance().getLastSelectedGroup().songLyric;
                mSongUrl = RuntimeConfig.getInstance().getLastSelectedGroup().songContent;
                mSongUrl = AttachHelper.getMp3Url(mSongUrl);
            }
        }
		// Without a selected group the views keep their layout defaults, though the no-content
		// check below still runs.
		if (mLong_Ext_GID != -1) {
            if (!TextUtils.isEmpty(tStr_Song_Name)) {
                mTv_SongTitle.setText(tStr_Song_Name);
            } else {
                mTv_SongTitle.setHint(getString(R.string.activity_edit_class_info_song_title_empty));
            }

            if (!TextUtils.isEmpty(tStr_Song_Content)) {
                mTv_SongContent.setText(tStr_Song_Content);
            }

            if (TextUtils.isEmpty(mSongUrl)) {
                mItv_SongControl.setVisibility(View.INVISIBLE);
            }

        }

		// 隐藏说明
		mTv_SongPrompt.setVisibility(View.GONE);
		mV_Padding.setVisibility(View.GONE);
		// 无内容
        if (TextUtils.isEmpty(tStr_Song_Name) && TextUtils.isEmpty(tStr_Song_Content) && TextUtils.isEmpty(mSongUrl)) {
            ImageManager.displayImage("drawable://2131231006", mIv_NoContent,
                    R.drawable.culture_no_content, R.drawable.culture_no_content);
            mIv_NoContent.setVisibility(View.VISIBLE);
            mLayoutContent.setVisibility(View.GONE);
        } else {
            // Clears the hints so placeholder text does not show alongside real content.
            mTv_SongTitle.setHint("");
            mTv_SongContent.setHint("");
        }
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
    	// Runs on every start, so returning to the screen after onStop builds a new player for the
    	// same URL.
    	if(!TextUtils.isEmpty(mSongUrl))
    	{
    		mPlayer = new MediaPlayer();
			mPlayer.setOnErrorListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnPreparedListener(this);
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try
			{
				mPlayer.reset();
				
				mPlayer.setDataSource(mSongUrl);
				// Preparation is asynchronous, so playback can only begin once onPrepared has run.
				mPlayer.prepareAsync();
				
			}
			catch (IllegalArgumentException e)
			{
				// setDataSource rejected the URL or could not read it; the failure is reported and
				// the control hidden, so the user cannot press play on a player that will never
				// prepare.
				CrashReport.postCatchedException(new CrashReportException("Error URL: " + mSongUrl, e));
				mItv_SongControl.setVisibility(View.INVISIBLE);
			}
			catch (IOException e)
			{
				CrashReport.postCatchedException(new CrashReportException("Error URL: " + mSongUrl, e));
				mItv_SongControl.setVisibility(View.INVISIBLE);
			}
    	}

	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		if(mPlayer != null)
		{
            // The player is released and both flags are reset, and the button label goes back to
            // play to match.
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            mIsPlaying = false;
            mIsPrepared = false;
            mItv_SongControl.setText(getString(R.string.activity_edit_class_info_song_control_play));
		}
	}

	private void bindView()
	{
		mIv_NoContent = (ImageView)findViewById(R.id.mIv_NoContent);
		mLayoutContent = (LinearLayout)findViewById(R.id.layou_content);
		mTitleView = (TitleView) findViewById(R.id.mTitleBar);
		mTv_SongTitle = (TextView) findViewById(R.id.mTv_Song_Name);
		mTv_SongContent = (TextView) findViewById(R.id.mTv_Song_Content);
		mTv_SongPrompt = (TextView) findViewById(R.id.mTv_Song_Prompt);
		mItv_SongControl = (IcomoonTextView) findViewById(R.id.mItv_Song_Control);
		
		mTv_SongContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		mV_Padding = (View)findViewById(R.id.padding_view);
	}

	private void setTitle() {
		mTitleView.setTitle(R.string.activity_class_song_title);
		mTitleView.setLeftButtonAsFinish(this);
	}

	private void setListener() {
		mItv_SongControl.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mItv_Song_Control: {
                // Tapping before preparation only flips mIsPlaying and the label; onPrepared then
                // starts playback if mIsPlaying is still true.
                if (mIsPlaying) {
                    if (mIsPrepared) {
                        mPlayer.pause();
                    }
                    mIsPlaying = false;
                    mItv_SongControl.setText(getString(R.string.activity_edit_class_info_song_control_play));
                } else {
                    if (mIsPrepared) {
                        mPlayer.start();
                    }
                    mIsPlaying = true;
                    mItv_SongControl.setText(getString(R.string.activity_edit_class_info_song_control_pause));
                }
            }
			break;
		}
	}
	
	/* MediaPlayer.OnPreparedListener */
	@Override
	public void onPrepared(MediaPlayer arg0)
	{
		// If the user pressed play while the player was preparing, playback starts now; otherwise
		// it waits for a tap.
		mIsPrepared	= true;
		if(mIsPlaying)
		{
			mPlayer.start();
		}
	}
	
	/* MediaPlayer.OnCompletionListener */
	@Override
	public void onCompletion(MediaPlayer arg0)
	{
		// Resets the flag and label so the next tap calls start again, which replays the song from
		// the beginning after completion.
		mIsPlaying = false;
		mItv_SongControl.setText(getString(R.string.activity_edit_class_info_song_control_play));
	}

	/* MediaPlayer.OnErrorListener */
	@Override
    public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
        CrashReport.postCatchedException(new CrashReportException("Play class song meet error: Errno: "+arg1+", extra: "+arg2));
        mItv_SongControl.setEnabled(false);
        Toast.makeText(this, getString(R.string.activity_edit_class_info_song_play_error), Toast.LENGTH_SHORT).show();
        // Returning false tells MediaPlayer the error was not handled, so onCompletion also runs
        // and resets mIsPlaying and the label.
        return false;
    }
}
