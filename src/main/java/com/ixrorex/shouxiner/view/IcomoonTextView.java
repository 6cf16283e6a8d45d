package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixrorex.shouxiner.util.FontCustomHelper;

/**
 * TextView drawn with the icomoon icon font (assets/fonts/icomoon.ttf). With setNormalText and
 * setSelectedText the glyph follows the selected state.
 */
public class IcomoonTextView extends TextView {

    private int mNormalText = 0;
    private int mSelectedText = 0;

    public IcomoonTextView(Context context) {
        super(context);
        init(context);
    }

    public IcomoonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IcomoonTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (!isInEditMode()) {
            setTypeface(FontCustomHelper.getInstance().getTypeface(context));
        }
    }

    public void setNormalText(int resId) {
        mNormalText = resId;
        updateText();
    }

    public void setSelectedText(int resId) {
        mSelectedText = resId;
        updateText();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateText();
    }

    private void updateText() {
        int resId = isSelected() ? mSelectedText : mNormalText;
        if (resId != 0) {
            setText(resId);
        }
    }
}
