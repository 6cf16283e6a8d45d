package com.ixrorex.shouxiner.imnew.core.netty;

/**
 * Connection events of IMClient, called on its I/O thread.
 */
public interface ConnectionListener {
    void connected();

    void authenticated();

    void authenticationFailed();

    void connectionClosed();

    void connectionFailed(Exception e);
}
