/*
 * A plain View with only the XML-inflation constructor; it adds no drawing or state of its own.
 */
package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class SplitImageView extends View {
    public SplitImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }
}
