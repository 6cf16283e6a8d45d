/*
 * Abstract base for messages packed to and from MessagePack bytes, with the integer target field
 * choosing the subclass codec. pack reads the code from the message itself, while unpack takes it
 * as a parameter, and both send 1, 2, 3, 4, 5, 7 and 8 to the same classes.
 */
package com.ixrorex.shouxiner.imnew.model;

import com.ixrorex.shouxiner.db.DbIgnore;
import com.ixrorex.shouxiner.interactiveclass.model.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;

public abstract class SXIMMessage implements Serializable {
    /**
     * Type code set by the subclass constructors; pack dispatches on it, and the same code must be
     * passed to unpack for the bytes it produced.
     */
    @DbIgnore
    public int target;

    public static byte[] pack(SXIMMessage m) {
        MessagePack msgpack = new MessagePack();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Packer packer = msgpack.createPacker(out);
        try {
            // A code with no branch here, such as 0 or 6, falls through to return null, and an
            // IOException from a codec also ends in null.
            if (m.target == 1) {
                return PrivateChatMessage.packChatMessage((PrivateChatMessage) m);
            } else if (m.target == 2) {
                return GroupChatMessage.packChatMessage((GroupChatMessage) m);
            } else if (m.target == 3) {
                return PublishMessage.packPublishMessage((PublishMessage) m);
            } else if (m.target == 4) {
                return ShouxinerMessage.packShouxinerMessage((ShouxinerMessage) m);
            } else if (m.target == 5) {
                return GroupUpdateMessage.packGroupUpdateMessage((GroupUpdateMessage) m);
            } else if (m.target == 7) {
                return ReadMessage.packReadMessage((ReadMessage) m);
            } else if (m.target == 8) {
                return Message.packCourseMessage((Message) m);
            }
        } catch (IOException e) {

        }
        return null;
    }

    public static SXIMMessage unpack(byte in[], int t) throws Exception {
        switch (t) {
            case 1:
                return PrivateChatMessage.unpackChatMessage(in);
            case 2:
                return GroupChatMessage.unpackChatMessage(in);
            case 3:
                return PublishMessage.unpackPublishMessage(in);
            case 4:
                return ShouxinerMessage.unpackShouxinerMessage(in);
            case 5:
                return GroupUpdateMessage.unpackGroupUpdateMessage(in);
            case 7:
                return ReadMessage.unpackReadMessage(in);
            case 8:
                return Message.unpackCourseMessage(in);
            // Unlike pack, an unknown code here throws instead of returning null.
            default:
                throw new Exception("SXIMMessage unpack failed");
        }
    }
}
