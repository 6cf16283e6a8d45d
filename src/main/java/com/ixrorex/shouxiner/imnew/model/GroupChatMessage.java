package com.ixrorex.shouxiner.imnew.model;

import com.ixrorex.shouxiner.db.DbIgnore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.template.Templates;
import org.msgpack.type.Value;

/**
 * Group chat message, tag 2 in SXIMMessage dispatch; to is the group id, gver the group's version
 * when the server passed the message on.
 */
public class GroupChatMessage extends ChatMessage {
    public final static int TARGET_VERSION = 201603;

    public long gver;

    @DbIgnore
    public ChatGroup group;

    public GroupChatMessage() {
        target = 2;
    }

    public static byte[] packChatMessage(GroupChatMessage m) throws IOException {
        MessagePack msgpack = new MessagePack();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Packer packer = msgpack.createPacker(out);
        packer.writeMapBegin(8);
        {
            PrivateChatMessage.packChatFields(packer, m);
            packer.write("gver");
            packer.write(m.gver);
        }
        packer.writeMapEnd();
        packer.flush();
        return out.toByteArray();
    }

    public static GroupChatMessage unpackChatMessage(byte[] in) throws IOException {
        MessagePack msgpack = new MessagePack();
        GroupChatMessage m = new GroupChatMessage();
        Map<String, Value> map = msgpack.read(in, Templates.tMap(Templates.TString, Templates.TValue));
        m.target = 2;
        PrivateChatMessage.unpackChatFields(map, m);
        if (map.get("gver") != null) {
            m.gver = map.get("gver").asIntegerValue().getLong();
        }
        return m;
    }
}
