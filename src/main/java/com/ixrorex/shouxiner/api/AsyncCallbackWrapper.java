/*
 * Links API callbacks into a chain. Every callback is forwarded to the next wrapper when one was
 * given, including the success, error and final hooks that AppClient calls after onComplete or
 * onError. Without a next wrapper each method does nothing, so a subclass overrides only the hooks
 * it needs.
 */
package com.ixrorex.shouxiner.api;

import com.ixrorex.common.IAsyncCallback;

public class AsyncCallbackWrapper<T extends ApiResult> extends
        com.ixrorex.common.AsyncCallbackWrapper<T> {

    public AsyncCallbackWrapper() {
        super();
    }

    public AsyncCallbackWrapper(AsyncCallbackWrapper<T> next) {
        super();
        mNextAsync = next;
    }

    private AsyncCallbackWrapper<T> mNextAsync;

    @Override
    public void onComplete(T object) {
        if (mNextAsync != null) {
            mNextAsync.onComplete(object);
        }
    }

    @Override
    public void onError(IAsyncCallback.ErrorInfo error) {
        if (mNextAsync != null) {
            mNextAsync.onError(error);
        }
    }

    public void onCompleteSuccess(T object) {
        if (mNextAsync != null) {
            mNextAsync.onCompleteSuccess(object);
        }
    }

    public void onCompleteError(T object) {
        if (mNextAsync != null) {
            mNextAsync.onCompleteError(object);
        }
    }

    public void onFinal() {
        if (mNextAsync != null) {
            mNextAsync.onFinal();
        }
    }

    public void onFinalError(int code, String message) {
        if (mNextAsync != null) {
            mNextAsync.onFinalError(code, message);
        }
    }
}
