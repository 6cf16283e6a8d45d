/*
 * Represents target code 4 as a two-entry MessagePack map with the string keys "msg" and "uri";
 * the packer and the reader must agree on those names.
 */
package com.ixrorex.shouxiner.imnew.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.template.Templates;
import org.msgpack.type.Value;

public class ShouxinerMessage extends SXIMMessage {
    public final static int TARGET_VERSION = 201603;
    public String msg;
    public String uri;

    public ShouxinerMessage() {
        target = 4;
    }

    public static byte[] packShouxinerMessage(ShouxinerMessage m) throws IOException {
        MessagePack msgpack = new MessagePack();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Packer packer = msgpack.createPacker(out);
        packer.writeMapBegin(2);
        {
            packer.write("msg");
            packer.write(m.msg);

            packer.write("uri");
            packer.write(m.uri);
        }
        packer.flush();
        return out.toByteArray();
    }

    public static ShouxinerMessage unpackShouxinerMessage(byte[] in) throws IOException {
        MessagePack msgpack = new MessagePack();
        ShouxinerMessage m = new ShouxinerMessage();
        // Both keys are required: a missing one makes map.get return null and the next call
        // throws, and since nothing is caught here, unlike PublishMessage, the exception reaches
        // the caller, through SXIMMessage.unpack for code 4.
        Map<String, Value> map = msgpack.read(in, Templates.tMap(Templates.TString, Templates.TValue));
        m.target = 4;
        m.msg = map.get("msg").asRawValue().getString();
        m.uri = map.get("uri").asRawValue().getString();
        return m;
    }
}
