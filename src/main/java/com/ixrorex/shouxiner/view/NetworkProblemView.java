/*
 * A plain View subclass with the four standard View constructors, each passing its arguments
 * straight to super. It adds no drawing, layout or state of its own, so it renders like an empty
 * View with whatever background and size the XML gives it.
 */
package com.ixrorex.shouxiner.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class NetworkProblemView extends View {
    public NetworkProblemView(Context context) {
        super(context);
    }

    public NetworkProblemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkProblemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public NetworkProblemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
