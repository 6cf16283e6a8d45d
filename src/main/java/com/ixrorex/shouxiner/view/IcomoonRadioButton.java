package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.ixrorex.shouxiner.util.FontCustomHelper;

/**
 * RadioButton drawn with the icomoon icon font (the tab buttons of MainActivity).
 */
public class IcomoonRadioButton extends RadioButton {

    public IcomoonRadioButton(Context context) {
        super(context);
        init(context);
    }

    public IcomoonRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IcomoonRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (!isInEditMode()) {
            setTypeface(FontCustomHelper.getInstance().getTypeface(context));
        }
    }
}
