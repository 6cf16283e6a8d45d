/*
 * Handler base that holds its activity only through a weak reference, so queued messages do not
 * keep it alive; getActivity returns null once it has been collected.
 */
package com.ixrorex.common;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * 为了避免Handler带来的内存泄露问题
 * @param <T> Activity类型
 */
public abstract class HandlerEx<T> extends Handler{
	public HandlerEx(T activity){
		mActivity = new WeakReference<T>(activity);
	}
	
	private final WeakReference<T> mActivity;
	
	public T getActivity(){
		return mActivity.get();
	}
}
