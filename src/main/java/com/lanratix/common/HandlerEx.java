/*
 * Handler base holding its target weakly; getActivity returns null once the target has been
 * garbage collected.
 */
package com.lanratix.common;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * 增强的Handler，提供了弱引用，可避免handler内存泄露
 */
public abstract class HandlerEx<T> extends Handler {
    private final WeakReference<T> mActivity;

    public HandlerEx(T activity) {
        mActivity = new WeakReference<T>(activity);
    }

    public T getActivity() {
        return mActivity.get();
    }
}
