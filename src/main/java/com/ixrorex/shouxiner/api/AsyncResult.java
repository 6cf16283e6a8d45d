/*
 * Cancellation handle for a Volley request; cancel does nothing without a request, and waitResult
 * always throws UnsupportedOperationException.
 */
package com.ixrorex.shouxiner.api;

import com.android.volley.Request;
import com.ixrorex.common.IAsyncResult;

public class AsyncResult implements IAsyncResult {

    Request<?> mReq;

    public AsyncResult() {

    }

    public AsyncResult(Request<?> req) {
        mReq = req;
    }

    @Override
    public void cancel() {
        if (mReq != null)
            mReq.cancel();
    }

    @Override
    public void waitResult() {
        throw new UnsupportedOperationException("暂未实现！");
    }

}
