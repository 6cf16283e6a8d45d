/*
 * Represents target code 7 as a bare array of long ids, packed as a MessagePack array with no map
 * or keys, and read back as a list of longs that is copied into a primitive array.
 */
package com.ixrorex.shouxiner.imnew.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.template.Templates;

public class ReadMessage extends SXIMMessage {
    public final static int TARGET_VERSION = 201603;

    public long id[];

    public ReadMessage() {
        target = 7;
    }

    public static byte[] packReadMessage(ReadMessage m) throws IOException {
        MessagePack msgpack = new MessagePack();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Packer packer = msgpack.createPacker(out);
        packer.write(m.id);
        packer.flush();
        return out.toByteArray();
    }

    public static ReadMessage unpackReadMessage(byte[] in) throws IOException{
        MessagePack msgpack = new MessagePack();
        ReadMessage m = new ReadMessage();
        // An empty packed array gives a zero-length id array; each Long from the list is unboxed
        // into m.id in order.
        List<Long> list = msgpack.read(in, Templates.tList(Templates.TLong));
        m.target = 7;
        m.id = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            m.id[i] = list.get(i);
        }
        return m;
    }
}
