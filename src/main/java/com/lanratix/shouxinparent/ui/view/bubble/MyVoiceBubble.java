/*
 * Chat bubble view for a voice message. It shows the clip's length, sizes the bubble to that
 * length and starts or stops playback through the shared PlayerUtil instance. While the clip
 * plays, a background thread counts the seconds down through handler2, and the proximity sensor
 * switches sound between earpiece and speaker. Every switchTo status method that calls
 * setVoiceTime assigns mPlayer and wires the button's play and stop listeners, so play, stop and
 * the listeners need one of those calls to have run first.
 */
package com.lanratix.shouxinparent.ui.view.bubble;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.httpmsg.data.AlravanRichMsg;
import com.lanratix.shouxinparent.message.MessageCenter;
import com.lanratix.shouxinparent.ui.command.MediaControl;
import com.lanratix.shouxinparent.ui.view.PlayerButton;
import com.lanratix.util.CommonUtil;
import com.lanratix.util.PlayerUtil;
import com.lanratix.util.SystemUtil;

import java.io.File;

public class MyVoiceBubble extends BaseChatBubble  implements View.OnClickListener, MediaControl.Playable,SensorEventListener,PlayerUtil.IPlayerListener
{

	private PlayerUtil mPlayer;
	private PlayerButton mPlayeButton;
	private TextView mVoiceTimeView;

	/**
	 * Keeps the countdown loop in MyThread running; stop, stopListener and onSensorChanged clear
	 * it to end the count.
	 */
	private boolean timeflag = true;

	/**
	 * Clip length in milliseconds, taken from the message in setVoiceTime.
	 */
	private int duration;

	/**
	 * Whole seconds left, shown by the countdown and lowered by one on each tick.
	 */
	private int duration_s;
	private ImageView mVoiceReaddedView;
	/**
	 * Screen width in pixels, read in onFinishInflate; the bubble width is derived from it.
	 */
	private int width ;
	private SensorManager mSensorManager;
	private Sensor mProximity;
	/**
	 * Holds the newest countdown thread; any older thread sees it no longer matches and exits.
	 */
	private volatile Thread mCountThread;
	public MyVoiceBubble(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		// The sensor is looked up once here but registered only while a clip plays.
		mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}

	@Override
	public void onClick(View v) 
	{
		if (CommonUtil.isFastDoubleClick())
		{
		}
	}

	@Override
	public long getPlayableId() 
	{
		
		return data.getMsgID();
	}

	@Override
	public int getType() 
	{
		return data.getContentType();
	}

	@Override
	public boolean isContinuable() 
	{
		return true;
	}

	@Override
	public boolean isReaded() 
	{
		// Read status 2 marks the clip as listened; onChangeReadStatus, play and onChange all set
		// that value.
		return data.getIsReaded() == 2;
	}

	@Override
	public void onChangeReadStatus() 
	{
		
		data.setIsReaded(2);
	}

	private boolean isPlaying;
	@Override
	public void play() 
	{
		timeflag = true;
		isPlaying = true;
		mPlayer.bindListener(this);
		String url = data.getLocalFilePath();
		// An empty path only shows a toast, so no sensor is registered and nothing is marked read.
		if (TextUtils.isEmpty(url))
		{
			showToast(url+"文件不合法");
		}
		else
		{
			// Registering before play lets the earpiece switch act from the very start of the
			// clip.
			mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
			mPlayer.play(url);
			data.setIsReaded(2);
			
			// Message type 2 goes to the group variant of the listened update.
			if (data.getMsgType() == 2)
				MessageCenter.getInstance().changeGroupAuidoToListened(data.getMsgID());
			else
				MessageCenter.getInstance().changeAuidoToListened(data.getMsgID());
		}
	}

	@Override
	public void stop() 
	{
		
		timeflag = false;
		// The finally block unregisters the sensor and restores the audio mode even if stopping
		// the player throws.
		try{
		isPlaying = false;
		mPlayer.stop();
		mPlayer.unbindListener(this);
		}finally
		{
			mSensorManager.unregisterListener(this, mProximity);
			resetAudioMode();
		}
	}

	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
		mPlayeButton = (PlayerButton) findViewById(R.id.img_voice);
		mVoiceTimeView = (TextView) findViewById(R.id.tv_voice_time);
		mVoiceReaddedView = (ImageView) findViewById(R.id.iv_voice_readed);
		
		mPlayeButton.setOnClickListener(this);
		backGround.setOnClickListener(this);
		
		
		
		WindowManager wm = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		 width = wm.getDefaultDisplay().getWidth();
		 
	}

	@Override
	protected MediaControl.Playable getPlayable() 
	{
		return this;
	}

	@Override
	protected void setBackground() 
	{
		if (data.isSender())
			backGround.setBackgroundResource(R.drawable.hkcomm_voice_r);
		else
			backGround.setBackgroundResource(R.drawable.hkcomm_voice_l);
		
		// The unread marker shows for any read status other than 2.
		if (data.getIsReaded() != 2)
		{
			mVoiceReaddedView.setVisibility(View.VISIBLE);
		}
		else{
			mVoiceReaddedView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void switchToAttachRecvOK() {
		
		
	}

	@Override
	protected void switchToAttachRecving() {
		
		
	}

	@Override
	protected void switchToAttachUndown() {
		
		
	}

	@Override
	protected void switchToRecvFail() 
	{
		loading.setVisibility(View.GONE);
		error.setVisibility(View.VISIBLE);
		setVoiceTime();
	}

	@Override
	protected void switchToRecvOK() 
	{
		loading.setVisibility(View.GONE);
		error.setVisibility(View.GONE);
		setVoiceTime();
	}

	@Override
	protected void switchToRecving() 
	{
		loading.setVisibility(View.VISIBLE);
		error.setVisibility(View.GONE);
		setVoiceTime();
	}

	@Override
	protected void switchToSendFail() 
	{
		loading.setVisibility(View.GONE);
		error.setVisibility(View.VISIBLE);
		setVoiceTime();
	}

	@Override
	protected void switchToSendOK() 
	{
		loading.setVisibility(View.GONE);
		error.setVisibility(View.GONE);
		setVoiceTime();
	}

	@Override
	protected void switchToSending() 
	{
		loading.setVisibility(View.VISIBLE);
		error.setVisibility(View.GONE);
		setVoiceTime();
	}
	
	
	/**
	 * Checks run in order: SD card, then receive failure (ignored), then send or receive still
	 * running (toast), then the file must exist before playback is asked for.
	 */
	private OnClickListener playListener = new OnClickListener()
	{

		@Override
		public void onClick(View v) {
			if (!SystemUtil.isSdCardAvailable())
			{
				showToast(R.string.sdcardnotfound);
				 
			}else if (mCurStatus == CustomStatus.RECEIVE_FAIL)
			{
				//do nothing
			}
			else
			{
				if (mCurStatus == CustomStatus.SENDING || mCurStatus==CustomStatus.RECEVING)
				{
					showToast(R.string.voice_play_hold_on);
				}
				else
				{
					String url = data.getLocalFilePath();
					if (TextUtils.isEmpty(url) || !new File(url).exists())
					{
						showToast(url+"文件不合法");
					}
					else
					{
						if (duration>0)
						{
							timeflag = true;
							// Example: duration 12500 ms gives duration_s 12.
							duration_s = duration / 1000;
							// Putting a new thread in mCountThread makes any earlier counting
							// thread return at its next check.
							mCountThread = new Thread(new MyThread());
							mCountThread.start();
						}
						requestPlay();
						if (mVoiceReaddedView != null)
							mVoiceReaddedView.setVisibility(View.INVISIBLE);
					}
				}
			}
			
		}
		
	};	
	
	private OnClickListener stopListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Unlike stop(), this leaves the sensor registration and the audio mode as they are.
			timeflag = false;
			mPlayer.stop();
			mPlayer.unbindListener(MyVoiceBubble.this);
		}
		
	};
	

	private void setVoiceTime()
	{
		// The player is fetched here, so the bubble can only play after a status method has run.
		mPlayer = PlayerUtil.getInstance();
		mPlayeButton.setData(data);
		mPlayeButton.setOnClickListeners(playListener, stopListener);
		// A reused view binds to the shared player only when it is playing this bubble's file, so
		// it shows progress only for its own clip.
		if (mPlayer.isPlayingUrl(data.getLocalFilePath()))
			mPlayer.bindListener(MyVoiceBubble.this);
		else 
			mPlayer.unbindListener(MyVoiceBubble.this);
		
		duration = ((AlravanRichMsg)data.getMsgObj()).getLength();
		duration_s = ((AlravanRichMsg)data.getMsgObj()).getLength()/1000;
		if (duration > 0)
		{
			mVoiceTimeView.setText(CommonUtil.fmtAudioDurationFromMillSeconds(duration, "1", "ss") + " ＂");
						
			
			/* 计算气泡的长度 */
			int view_width = (int) (0.7 * width);
			/*语音长度小于5秒时取最大宽度的四分之一*/
			if(duration < 5*1000){
									
				view_width =  (int) (view_width / 4);

			}else{
				 //判断计算后的长度是否超过最大宽度
				if(view_width / 4 + duration/200 <= view_width ){
					
					view_width = view_width / 4 + duration/200;		
				}
			}								
			/*修改气泡背景图的长度*/
		    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backGround.getLayoutParams();
			params.width = view_width;
			
			/*修改话筒的背景图长度*/
			RelativeLayout.LayoutParams mPlayeButtonparams = (RelativeLayout.LayoutParams) mPlayeButton.getLayoutParams();
			mPlayeButtonparams.width = view_width;			
			
			mPlayeButton.setLayoutParams(mPlayeButtonparams);
			backGround.setLayoutParams(params);	
	
		}
		else
		{
			// With no usable length, the text is filled in only when the file exists on disk.
			String voiceUrl = data.getLocalFilePath();
			if (!TextUtils.isEmpty(voiceUrl))
			{
				File file = new File(voiceUrl);
				if (!file.exists())
				{
					mVoiceTimeView.setText("");
				}
				else
				{			
					
					mVoiceTimeView.setText(CommonUtil.fmtAudioDurationFromMillSeconds(duration, "1", "ss") + " ＂");
			
				}
			}
			else
			{
				mVoiceTimeView.setText("");
			}
		}
	}
	
	
	/* 耗时操作，放在后台刷新时间*/
	public class MyThread implements Runnable{

		@Override
		public void run() {		
			timeflag = true;
			while(timeflag){
			
				try {					
					// Each tick is one second of sleep.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt ends the loop, and the display is then reset below.
					timeflag = false;
					e.printStackTrace();
				}
				// A superseded thread returns here without resetting the display.
				if (Thread.currentThread() != mCountThread)
					return;
				// Example: duration_s 3 posts 2, 1, 0 on the first three ticks; the fourth tick
				// ends the loop and resets the display.
				if(duration_s>0){					
				duration_s = duration_s -1;
				Message message = Message.obtain();
				message.arg1 = duration_s; 
				handler2.sendMessage(message);
				}else{
					timeflag = false;
					timeReset();
				}
			}
			// Runs when the loop ends, restoring the full length; on a natural end the reset is
			// posted twice.
			timeReset();
		}
		
	}	
	
	/**
	 * Called on the counting thread, so the text change goes through handler2 rather than touching
	 * the view directly.
	 */
	private void timeReset()
	{
		//重置
		duration_s = ((AlravanRichMsg)data.getMsgObj()).getLength()/1000;
		Message message = Message.obtain();
		message.arg1 = duration_s;
		handler2.sendMessage(message);
	}
	
	//处理计时消息
	Handler handler2 = new Handler()
	{
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				MyVoiceBubble.this.mVoiceTimeView.setText(msg.arg1+" ＂");
			}		
	};

	@Override
	public void onChange(final int state, final long current, final long total) {
		// Posting to the button's queue runs these view and data updates on the UI thread.
		mPlayeButton.post(new Runnable(){

			@Override
			public void run() {
				switch(state)
				{
				case 1:
					data.setIsReaded(2);
					// Fraction played, e.g. current 3000 and total 12000 gives 0.25; float
					// division by a total of 0 gives NaN or infinity, not an exception.
					float p = ((float)current)/total;
					mPlayeButton.setStatus(PlayerButton.PlayStatus.PLAYING, p);
					break;
				case 3:
					mPlayeButton.setStatus(PlayerButton.PlayStatus.STOPPED);
					break;
				// State 4 does the same cleanup as onFinished: sensor released and normal audio
				// mode restored.
				case 4:
					isPlaying = false;
					mSensorManager.unregisterListener(MyVoiceBubble.this, mProximity);
					resetAudioMode();
					break;
				}
				
			}
			
		});
	}

	@Override
	public void onFinished() {
		mSensorManager.unregisterListener(this, mProximity);
		resetAudioMode();
		isPlaying = false;
		
	}
	private void resetAudioMode()
	{
		AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
		// MODE_NORMAL undoes the MODE_IN_CALL set by closeSpeaker and openSpeaker.
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		// An event that arrives after playback has ended runs a full stop, which unregisters this
		// listener.
		if (!isPlaying)
		{
			stop();
			return;
		}
		
		// A reading of 0 is treated as near, so sound goes to the earpiece.
		if (event.values[0] == 0.0)
		{
			closeSpeaker();
			
			// The clip restarts from the beginning on the earpiece route; isPlaying is always true
			// here because of the early return above.
			mPlayer.stop();
			timeflag = false;
			if (isPlaying)
				mPlayer.play(data.getLocalFilePath());
		}
		else
		{
			openSpeaker();
		}
		
	}
	
	public void closeSpeaker() 
	{
		try
		{	      
			AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
	        audioManager.setMode(AudioManager.MODE_IN_CALL);
	        // The volume is read after the mode change and written back unchanged once the
	        // speakerphone is off.
	        int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL); 
	        if (audioManager != null)
	        {  
	            if (audioManager.isSpeakerphoneOn())
	            {  
	                audioManager.setSpeakerphoneOn(false);  
	                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currVolume, AudioManager.STREAM_VOICE_CALL);  
	            }  
	        }  
		} 
	    catch (Exception e) 
	    {  
	        e.printStackTrace();  
	    }  
	}  

	public void openSpeaker() 
	{ 
	    try 
	    {  
	    	AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
	        audioManager.setMode(AudioManager.MODE_IN_CALL);  

	        if (!audioManager.isSpeakerphoneOn()) 
	        {  
	            // Turning the speakerphone on also raises voice-call volume to the stream's
	            // maximum.
	            audioManager.setSpeakerphoneOn(true);  
	            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),AudioManager.STREAM_VOICE_CALL);  
	        }  
	    }   
	    catch (Exception e) 
	    {  
	        e.printStackTrace();  
	    }  
	}  

}
