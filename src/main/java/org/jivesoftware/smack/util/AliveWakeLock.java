/*
 * Declares what an implementer must provide: an Android Context, CPU wake-lock acquire and release
 * hooks, an error callback, and a way to submit Runnable tasks.
 */
package org.jivesoftware.smack.util;

import android.content.Context;

public interface AliveWakeLock {
    public Context getContext();
    public void acquireCpuWakeLock();
    public void releaseCpuLock();
    public void onError(String reason);
    public void tryUIThread(Runnable task);
}
