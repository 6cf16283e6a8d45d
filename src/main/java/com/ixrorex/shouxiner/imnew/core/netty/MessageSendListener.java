package com.ixrorex.shouxiner.imnew.core.netty;

/**
 * Outcome of IMClient.send, by the packet's message id: written to the socket or not, and later
 * the server's acknowledgement.
 */
public interface MessageSendListener {
    void onMessageSendSuccess(int messageId);

    void onMessageSendFailed(int messageId);

    void onMessageAckReceived(int messageId);
}
