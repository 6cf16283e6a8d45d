/*
 * Holds one XMPP TCP connection and tracks whether it is logged in, for subclasses that drive
 * connect and login. connect builds a new connection with reconnection off and compression on,
 * attaches the optional external listener, the internal state listener and an incoming-packet
 * listener, then opens the socket; login must follow on that same connection. The internal
 * listener keeps the login flag and the packet listener's shared connection in step with
 * authentication and closing. Errors, including unparsable stanzas, go to a single error listener
 * on the main thread.
 */
package com.ixrorex.shouxiner.im;

import android.util.Log;

import com.ixrorex.common.DeviceHelper;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.IErrorListener;

import java.io.IOException;

import org.apache.harmony.javax.security.sasl.SaslException;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.parsing.ParsingExceptionCallback;
import org.jivesoftware.smack.parsing.UnparsablePacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.ping.PingManager;

public class XmppClient {

    XMPPTCPConnection mConn;
    ConnectionListener mConnectionListener;
    IErrorListener mErrorListener;
    protected boolean mIsLogined = false;

    public XmppClient() {
        try {
            // Sets Smack's global reply timeout to 10 seconds (the value is in milliseconds) and
            // sends unparsable stanzas to the error listener. An ExceptionInInitializerError from
            // Smack's static setup is swallowed, so construction still succeeds.
            SmackConfiguration.setDefaultPacketReplyTimeout(10*1000);
            SmackConfiguration.setDefaultParsingExceptionCallback(new NotifyParsingExceptionCallback());
        } catch (ExceptionInInitializerError e) {
            // nop
        }
    }

    public void setErrorListener(IErrorListener error) {
        this.mErrorListener = error;
    }

    protected void connect(String host, int port, String domain) throws SmackException, IOException, XMPPException {
        ConnectionConfiguration connCfg = new ConnectionConfiguration(host, port, domain);

        // With reconnection disabled, a dropped link is restored only by calling connect again,
        // which replaces mConn.
        connCfg.setReconnectionAllowed(false);
        connCfg.setSendPresence(true);
        connCfg.setRosterLoadedAtLogin(false);
        connCfg.setCompressionEnabled(true);

        mConn = new XMPPTCPConnection(connCfg);

        if (mConnectionListener != null) {
            mConn.addConnectionListener(mConnectionListener);
        }

        mConn.addConnectionListener(mConnectionStateListener);

        // A null filter passes every incoming packet to the listener.
        mConn.addPacketListener(new ShouxinerPacketListener(), null);

        PingManager.setDefaultPingInterval(0);

        mConn.connect();

    }

    protected void login(String userName, String password) throws SaslException, XMPPException, SmackException, IOException {
        // The device id becomes the XMPP resource, so each device logs in under its own full JID.
        mConn.login(userName, password, DeviceHelper.getDeviceId());
    }

    ConnectionListener mConnectionStateListener = new ConnectionListener() {

        @Override
        public void authenticated(XMPPConnection connection) {
            // Hands the authenticated connection to the packet listener so it can answer IQ get
            // requests. connectionClosed clears it again, while connectionClosedOnError leaves it
            // set.
            mIsLogined = connection.isAuthenticated();
            Log.i("Xmpp", "authenticated");
            ShouxinerPacketListener.setConnection(connection);
        }

        @Override
        public void connected(XMPPConnection connection) {
            Log.i("Xmpp", "connected");
        }

        @Override
        public void connectionClosed() {
            mIsLogined = false;
            Log.i("Xmpp", "connectionClosed");
            ShouxinerPacketListener.setConnection(null);
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            mIsLogined = false;
            Log.i("Xmpp", "connectionClosedOnError: " + e.getMessage());
        }

        @Override
        public void reconnectingIn(int seconds) {
        }

        @Override
        public void reconnectionSuccessful() {
            mIsLogined = true;
        }

        @Override
        public void reconnectionFailed(Exception e) {
            mIsLogined = false;
        }

    };

    protected void raiseErrorListener(final Throwable ex) {
        if (mErrorListener != null) {
            App.runOnMainThread(new Runnable(){
                @Override
                public void run() {
                    mErrorListener.onError(ex);
                }
            });
        }
    }

    public void addConnectionListener(ConnectionListener connectionListener) {
        // Only one external listener is kept. It is attached by the next connect, not to a
        // connection that is already open.
        mConnectionListener = connectionListener;
    }

    public boolean isConnected() {
        return mConn != null && mConn.isConnected();
    }

    public boolean isLogined() {
        return mIsLogined;
    }

    class NotifyParsingExceptionCallback extends ParsingExceptionCallback {

        @Override
        public void handleUnparsablePacket(
                UnparsablePacket unparsedPacketElement) throws Exception {
            // The raw content of the unparsable stanza travels with the parser's exception, so the
            // error listener can see what failed to parse.
            ParsingException pe = new ParsingException(unparsedPacketElement.getContent(), unparsedPacketElement.getParsingException());
            raiseErrorListener(pe);
        }

    };
}
