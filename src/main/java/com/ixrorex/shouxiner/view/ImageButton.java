package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button with a picture background: it dims while pressed and while disabled.
 */
public class ImageButton extends Button {

    public ImageButton(Context context) {
        super(context);
    }

    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        updateAlpha();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateAlpha();
    }

    private void updateAlpha() {
        setAlpha(!isEnabled() ? 0.5f : (isPressed() ? 0.7f : 1f));
    }
}
