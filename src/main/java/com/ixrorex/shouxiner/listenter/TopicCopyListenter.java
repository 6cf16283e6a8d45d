/*
 * Shows a copy popup for a topic's text on long click. The popup is anchored to the given TextView
 * and carries the string passed in at construction, not the view's current text.
 */
package com.ixrorex.shouxiner.listenter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ixrorex.shouxiner.view.CirclePopupWindowView;

//话题复制监听
public class TopicCopyListenter implements View.OnLongClickListener {

    private Activity mActivity;
    private TextView  mTextView;
    private String content;

    public TopicCopyListenter(Activity activity, TextView textView, String str) {
        super();
        mActivity = activity;
        mTextView = textView;
        this.content = str;
    }

    @Override
    public boolean onLongClick(View v) {
        new CirclePopupWindowView(mActivity).showCopyWindow(mTextView,content);
        // Returning false leaves the long click unconsumed, so other handling of it on the view
        // can still run.
        return false;
    }
}
