package com.lanratix.shouxinparent.contact;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;

import com.lanratix.util.LogUtil;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Merges change notifications. Each onChange queues a signal, and the worker takes one, clears the
 * rest, then rescans. A burst of changes therefore causes one scan, plus at most one more for
 * changes that arrive during it.
 */
public class ContactChangeObserver extends ContentObserver {

	private static final String TAG = ContactChangeObserver.class.getSimpleName();
	private static ContactObserverCallback callback = new ContactObserverCallback();
	private ContactManager manager;

	/**
	 * Created when the class loads. The Handler binds to that thread's Looper and throws if the
	 * thread has none.
	 */
	private static Handler mHandler = new Handler(callback);

	private static final String SIGNAL = "S";
	private final LinkedBlockingQueue<String> mTrigger = new LinkedBlockingQueue<String>();
	private final Lock mTriggerLock = new ReentrantLock(true);
	private final AtomicBoolean mIsRunning = new AtomicBoolean(false);

	private TriggerThread mTriggerThread;

	public ContactChangeObserver() {
		super(mHandler);
	}

	// 这个参数姑且不用管
    @Override  
    public void onChange(boolean selfChange) {  
       // Signals are dropped while not watching.
       if (mIsRunning.get()) {
    	   mTrigger.offer(SIGNAL);
       }
    }  
    
    public void startWatch() {
    	manager = ContactManager.getInstance();
    	
    	boolean isStart = mIsRunning.get();
    	if (!isStart) {
    		mIsRunning.set(true);
    		mTriggerThread = new TriggerThread();
    		mTriggerThread.start();
		}
    }
    
    /**
     * Must follow startWatch, because mTriggerThread is null before it.
     */
    public void stopWatch() {
    	mIsRunning.set(false);
    	clear();
    	mTriggerThread.interrupt();
    	mTriggerThread = null;
    }
    
    private class TriggerThread extends Thread {
		@Override
		public void run() {
			while (mIsRunning.get()) {
				try {
					mTrigger.take();
					clear();
					manager.scanAndUploadContact();
				} catch (InterruptedException e) {
					// An interrupt from stopWatch ends the loop.
					mIsRunning.set(false);
				}
			}
		}
    }
    
    private void clear() {
    	try {
    		mTriggerLock.lock();
    		mTrigger.clear();
    	} finally{
    		mTriggerLock.unlock();
    	}
    }
    
    private static class ContactObserverCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d(TAG, "contact handle callback");
			return false;
		}
    }
}
