/*
 * Shows a volume level as one of five images, starting at im_volume_1 after inflation. setStatus
 * sends the level as a message to a Handler bound to the thread that constructed the view, so the
 * image changes on that thread even when levels are reported from another one.
 */
package com.lanratix.shouxinparent.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanratix.shouxinparent.R;

public class VoiceView extends ImageView implements Handler.Callback {

    private Handler callback = new Handler(this);

    public VoiceView(Context context) {
        super(context, null);
    }

    public VoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setImageResource(R.drawable.im_volume_1);
    }

    public void setStatus(int level) {
        callback.sendEmptyMessage(level);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Levels 1 to 3 map to images 2 to 4, and levels 4 and 5 share im_volume_5. Zero, negative
        // values and anything above 5 fall back to im_volume_1.
        switch (msg.what) {
            case 1:
                setImageResource(R.drawable.im_volume_2);
                break;
            case 2:
                setImageResource(R.drawable.im_volume_3);
                break;
            case 3:
                setImageResource(R.drawable.im_volume_4);
                break;
            case 4:
            case 5:
                setImageResource(R.drawable.im_volume_5);
                break;

            default:
                setImageResource(R.drawable.im_volume_1);
                break;
        }
        // Returning true marks the message as handled.
        return true;
    }
}
