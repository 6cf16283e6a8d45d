package com.ixrorex.shouxiner.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its target weakly, so a queued message does not keep a closed screen alive.
 * Messages that arrive after the target is gone are dropped.
 */
public class WeakUIHandler<T> extends Handler {

    private final WeakReference<T> mTarget;

    public WeakUIHandler(T target) {
        mTarget = new WeakReference<T>(target);
    }

    public T getTarget() {
        return mTarget.get();
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (mTarget.get() == null) {
            return;
        }
        super.dispatchMessage(msg);
    }
}
