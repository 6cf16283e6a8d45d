package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

/**
 * Base of the composite views: inflates getLayoutResId() into itself and binds the subclass's
 * ButterKnife fields.
 */
public abstract class ViewBase extends FrameLayout {

    protected Context mContext;

    public ViewBase(Context context) {
        super(context);
        init(context);
    }

    public ViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ViewBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(getLayoutResId(), this, true);
        ButterKnife.bind(this);
    }

    public abstract int getLayoutResId();
}
