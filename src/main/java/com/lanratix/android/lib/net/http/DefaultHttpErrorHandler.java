/*
 * Logs and records failed HTTP calls in one shared instance. Callers report a bad status, a
 * nonzero business error code or a thrown exception, and the latest values can then be read
 * through getStatus and getErrno. A 401 status also calls App.reloginforToken.
 */
package com.lanratix.android.lib.net.http;

import android.util.Log;

import com.lanratix.shouxinparent.App;

public class DefaultHttpErrorHandler implements HttpErrorHandler
{
    private final static String TAG = DefaultHttpErrorHandler.class.getSimpleName();

    public final static DefaultHttpErrorHandler INSTANCE = new DefaultHttpErrorHandler();
    
    /**
     * These start at 200 and 0 and nothing here resets them, so a later successful request leaves
     * the previous error values in place.
     */
    private int status = 200;
    private int errno = 0;

    /**
     * URL: http://... status code: 401
     */
    @Override
    public void handleHttpError(String url, int statusCode)
    {
        Log.e(TAG, "URL: " + url + " status code: " + statusCode);
        
        this.status = statusCode;
        
        if (statusCode == 401)
        {
            Log.d(TAG, "URL: " + url + " relogin.");
            App.reloginforToken();
        }
    }
    
    /**
     * URL: http://... errno: 100
     */
    @Override
    public void handleBussinessError(String url, int errno)
    {
        Log.e(TAG, "URL: " + url + " errno: " + errno);
        
        this.errno = errno;
    }

    /**
     * URL: http://... e: SocketTimeoutException: connection error
     */
    @Override
    public void handleException(String url, Throwable e)
    {
        Log.e(TAG, "URL: " + url + " e: " + e.getMessage(), e);
        
        // -1 marks a thrown exception, which keeps it apart from server-sent errno values.
        errno = -1;
    }

	public int getStatus() {
		return status;
	}

	public int getErrno() {
		return errno;
	}
    
}
