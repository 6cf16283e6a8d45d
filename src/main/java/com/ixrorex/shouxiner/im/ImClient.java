/*
 * Runs the blocking connect-and-login and the disconnect of the base XMPP client as tasks on a
 * shared thread pool, and reports the outcome through an async callback. Each method checks the
 * live connection first; when there is nothing to do it completes the callback at once on the
 * caller's thread. A failure goes both to the registered error listener and to the callback's
 * error path.
 */
package com.ixrorex.shouxiner.im;

import com.ixrorex.common.AsyncCallbackHelper;
import com.ixrorex.common.Environment;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.threading.CachedThreadPool;

import org.jivesoftware.smack.SmackAndroid;

public class ImClient extends XmppClient {

    public ImClient() {
        super();
        // Runs for each new client, after the base constructor has set Smack's reply timeout and
        // parsing callback.
        SmackAndroid.init(Environment.getAppContext());
    }

    public void loginToServerAsync(final String host, final int port,
                                   final String domain,
                                   final String userName, final String password, final IAsyncCallback<Void> complete) {
        // An open connection counts as success whether or not it is logged in, and the given
        // credentials are then not used.
        if (isConnected()) {
            AsyncCallbackHelper.setOnComplete(complete, null);
        } else CachedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    connect(host, port, domain);
                    login(userName, password);
                    AsyncCallbackHelper.setOnComplete(complete, null);
                } catch (Throwable ex) {
                    raiseErrorListener(ex);
                    AsyncCallbackHelper.setOnError(complete, new IAsyncCallback.ErrorInfo(ex));
                }
            }
        });
    }

    public void logoutAsync(final IAsyncCallback<Void> complete) {
        if (!isConnected()) {
            AsyncCallbackHelper.setOnComplete(complete, null);
        } else {
            // The flag is cleared before the disconnect is queued, so isLogined reports false at
            // once while the socket may still be open.
            mIsLogined = false;
            CachedThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isConnected()) {
                            mConn.disconnect();
                        }
                        AsyncCallbackHelper.setOnComplete(complete, null);
                    } catch (Throwable ex) {
                        raiseErrorListener(ex);
                        AsyncCallbackHelper.setOnError(complete, new IAsyncCallback.ErrorInfo(ex));
                    }
                }
            });
        }
    }
}
