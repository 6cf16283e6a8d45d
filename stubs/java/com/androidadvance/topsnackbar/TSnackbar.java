// Stand-in for TSnackbar (com.androidadvance:topsnackbar, not served): only the members the app calls.
package com.androidadvance.topsnackbar;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message bar shown at the top of the screen for a while, then removed. Its view is a
 * horizontal LinearLayout holding the message TextView (id "snackbar_text" of the app's
 * resources, looked up by name).
 */
public class TSnackbar {
    public static final int LENGTH_SHORT = -1;

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private final ViewGroup mParent;
    private final LinearLayout mView;
    private int mDuration;

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        mParent = parent;
        mDuration = duration;
        Context context = parent.getContext();
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.HORIZONTAL);
        mView.setBackgroundColor(Color.parseColor("#323232"));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        mView.setPadding(0, padding, 0, padding);

        TextView textView = new TextView(context);
        int id = context.getResources().getIdentifier("snackbar_text", "id", context.getPackageName());
        if (id != 0)
            textView.setId(id);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        textView.setPadding(padding, 0, padding, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        params.gravity = Gravity.CENTER_VERTICAL;
        mView.addView(textView, params);
    }

    /**
     * The bar goes into the nearest FrameLayout at or above view (the content frame at the latest).
     */
    public static TSnackbar make(View view, CharSequence text, int duration) {
        return new TSnackbar(findSuitableParent(view), text, duration);
    }

    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content)
                    return (ViewGroup) view;
                fallback = (ViewGroup) view;
            }
            if (view.getParent() instanceof View) {
                view = (View) view.getParent();
            } else {
                view = null;
            }
        }
        return fallback;
    }

    public View getView() {
        return mView;
    }

    public void show() {
        if (mParent == null)
            return;
        if (mView.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            mParent.addView(mView, params);
        }
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mView.getParent() instanceof ViewGroup)
                    ((ViewGroup) mView.getParent()).removeView(mView);
            }
        }, mDuration == LENGTH_SHORT ? 1500 : mDuration);
    }
}
