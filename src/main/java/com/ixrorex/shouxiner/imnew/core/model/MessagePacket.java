package com.ixrorex.shouxiner.imnew.core.model;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A frame on the IM socket: type, the id the other side acknowledges it by, and the payload.
 * On the wire: int length (of what follows), byte type, int messageId, payload.
 */
public class MessagePacket implements Serializable {
    public static final byte TYPE_LOGIN = 1;      // payload: msgpack map {uid, suid, device}; the reply: {code, msg}
    public static final byte TYPE_MESSAGE = 2;    // payload: IMPack
    public static final byte TYPE_ACK = 3;        // no payload; acknowledges messageId
    public static final byte TYPE_HEARTBEAT = 4;  // no payload; the server answers with the same
    public static final byte TYPE_LOGOUT = 5;     // no payload

    private static final AtomicInteger mNextMessageId = new AtomicInteger(1);

    private byte type;
    private int messageId;
    private byte[] message;

    public MessagePacket() {
        this.messageId = mNextMessageId.getAndIncrement();
    }

    public MessagePacket(byte type, int messageId, byte[] message) {
        this.type = type;
        this.messageId = messageId;
        this.message = message;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public byte[] getMessage() {
        return message;
    }

    public void setMessage(byte[] message) {
        this.message = message;
    }
}
