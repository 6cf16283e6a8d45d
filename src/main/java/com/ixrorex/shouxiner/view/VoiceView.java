/*
 * Image view that shows a recording volume level from 0 to 5. setStatus posts the level as a
 * message code to a Handler built with this view as its callback, so the image change runs on the
 * thread that built the view, normally the UI thread, while callers may use any thread.
 * handleMessage maps 0 to no image, 1 to 5 to the matching volume drawable, and any other value to
 * level 1.
 */
package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixrorex.shouxiner.R;

/**
 * 
 * 录音小图标view
 * 
 */
public class VoiceView extends ImageView implements Handler.Callback {
	private Handler callback;
	
	public VoiceView(Context context) {
		super(context, null);
		init();
	}
	
	public VoiceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, 0);
		init();
	}
	
	public VoiceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void init() {
		// Made without an explicit Looper, so it binds to the constructing thread's Looper.
		callback = new Handler(this);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Starts at level 1 once inflated from layout.
		setImageResource(R.drawable.im_volume_1);
	}
	
	public void setStatus(int status) {
		// The level rides in the message's what field; e.g. setStatus(3) shows im_volume_3 on the
		// Handler's thread.
		callback.sendEmptyMessage(status);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		int status = msg.what;
		switch (status) {
			case 0:
				// Resource id 0 clears the image.
				setImageResource(0);
                break;
			case 1:
                setImageResource(R.drawable.im_volume_1);
                break;
			case 2:
				setImageResource(R.drawable.im_volume_2);
	            break;
			case 3:
				setImageResource(R.drawable.im_volume_3);
	            break;
			case 4:
				setImageResource(R.drawable.im_volume_4);
	            break;
			case 5:
				setImageResource(R.drawable.im_volume_5);
                break;
			default:
				// Out-of-range levels, such as 7 or -1, fall back to the lowest volume image.
				setImageResource(R.drawable.im_volume_1);
				break;
		}
		// True marks the message as handled here.
		return true;
	}

}
