package com.ixrorex.shouxiner.imnew.model;

import com.ixrorex.shouxiner.db.DbIgnore;
import com.ixrorex.shouxiner.model.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.template.Templates;
import org.msgpack.type.Value;

/**
 * One-to-one chat message, tag 1 in SXIMMessage dispatch; to is the receiver's uid.
 */
public class PrivateChatMessage extends ChatMessage {
    public final static int TARGET_VERSION = 201603;

    @DbIgnore
    public User toUser;

    public PrivateChatMessage() {
        target = 1;
    }

    public static byte[] packChatMessage(PrivateChatMessage m) throws IOException {
        MessagePack msgpack = new MessagePack();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Packer packer = msgpack.createPacker(out);
        packer.writeMapBegin(7);
        {
            packChatFields(packer, m);
        }
        packer.writeMapEnd();
        packer.flush();
        return out.toByteArray();
    }

    public static PrivateChatMessage unpackChatMessage(byte[] in) throws IOException {
        MessagePack msgpack = new MessagePack();
        PrivateChatMessage m = new PrivateChatMessage();
        Map<String, Value> map = msgpack.read(in, Templates.tMap(Templates.TString, Templates.TValue));
        m.target = 1;
        unpackChatFields(map, m);
        return m;
    }

    /**
     * The seven pairs both chat codecs share.
     */
    static void packChatFields(Packer packer, ChatMessage m) throws IOException {
        packer.write("from");
        packer.write(m.from == null ? "" : m.from);
        packer.write("to");
        packer.write(m.to == null ? "" : m.to);
        packer.write("id");
        packer.write(m.id);
        packer.write("sid");
        packer.write(m.sid);
        packer.write("ts");
        packer.write(m.ts);
        packer.write("stats");
        packer.write(m.stats);
        packer.write("msg");
        packer.write(m.msg == null ? "" : m.msg);
    }

    /**
     * Missing keys leave the fields at their defaults.
     */
    static void unpackChatFields(Map<String, Value> map, ChatMessage m) {
        if (map.get("from") != null) {
            m.from = map.get("from").asRawValue().getString();
        }
        if (map.get("to") != null) {
            m.to = map.get("to").asRawValue().getString();
        }
        if (map.get("id") != null) {
            m.id = map.get("id").asIntegerValue().getLong();
        }
        if (map.get("sid") != null) {
            m.sid = map.get("sid").asIntegerValue().getLong();
        }
        if (map.get("ts") != null) {
            m.ts = map.get("ts").asIntegerValue().getLong();
        }
        if (map.get("stats") != null) {
            m.stats = map.get("stats").asIntegerValue().getInt();
        }
        if (map.get("msg") != null) {
            m.msg = map.get("msg").asRawValue().getString();
        }
    }
}
