/*
 * Callback through which an asynchronous operation delivers its single result.
 */
package com.lanratix.shouxinparent.biz.shouxiner;

public interface IAsyncComplete<T> {
    public void onComplete(T result);
}
