package com.ixrorex.shouxiner.imnew.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.template.Templates;

/**
 * Tag 5: the ids of the chat groups that changed (members, name, image), so their cached copies
 * are dropped and fetched again. Packed like ReadMessage, as a bare list of longs.
 */
public class GroupUpdateMessage extends SXIMMessage {
    public final static int TARGET_VERSION = 201603;

    public long id[];

    public GroupUpdateMessage() {
        target = 5;
    }

    public static byte[] packGroupUpdateMessage(GroupUpdateMessage m) throws IOException {
        MessagePack msgpack = new MessagePack();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Packer packer = msgpack.createPacker(out);
        packer.write(m.id);
        packer.flush();
        return out.toByteArray();
    }

    public static GroupUpdateMessage unpackGroupUpdateMessage(byte[] in) throws IOException {
        MessagePack msgpack = new MessagePack();
        GroupUpdateMessage m = new GroupUpdateMessage();
        List<Long> list = msgpack.read(in, Templates.tList(Templates.TLong));
        m.target = 5;
        m.id = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            m.id[i] = list.get(i);
        }
        return m;
    }
}
