/*
 * Course message for target code 8, a wide flat record converted to and from a MessagePack map
 * with one string key per field. packCourseMessage writes all 22 fields every time, while
 * unpackCourseMessage treats every key as optional, so a map holding only some of the keys still
 * decodes. SXIMMessage.pack and SXIMMessage.unpack send code 8 here.
 */
package com.ixrorex.shouxiner.interactiveclass.model;

import android.util.Log;

import com.ixrorex.shouxiner.imnew.model.SXIMMessage;
import com.ixrorex.shouxiner.json.IJsonModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.template.Templates;
import org.msgpack.type.Value;

public class Message extends SXIMMessage implements IJsonModel {
    public final static int TARGET_VERSION = 201608;
    public String courseid;
    public long type;
    public long module_filter;
    public long sender;
    public long position;
    public long pos;
    public String src;
    public String id;
    public String from;
    public String avatar;
    public String name;
    public String content;
    /**
     * ts and style are ints, packed as ints and read back with getInt; the other numeric fields
     * are longs read with getLong.
     */
    public int ts;
    public String color;
    public boolean pause;
    public int style;
    public String data;
    public String dst;
    public String title;
    public String url;
    public String sender_name;
    public String message;

    public Message() {
        target = 8;
    }

    /**
     * Writes a fixed set of keys in this order; the reader looks keys up by name, so the order
     * here does not matter to unpackCourseMessage.
     */
    public static byte[] packCourseMessage(Message m) throws IOException {
        MessagePack msgpack = new MessagePack();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Packer packer = msgpack.createPacker(out);
        // 22 must equal the number of key/value pairs written below; a new field needs its pair
        // here, a higher count and a guarded read in unpackCourseMessage.
        packer.writeMapBegin(22);
        {
            packer.write("courseid");
            packer.write(m.courseid);

            packer.write("type");
            packer.write(m.type);

            packer.write("module_filter");
            packer.write(m.module_filter);

            packer.write("sender");
            packer.write(m.sender);

            packer.write("position");
            packer.write(m.position);

            packer.write("pos");
            packer.write(m.pos);

            packer.write("src");
            packer.write(m.src);

            packer.write("id");
            packer.write(m.id);

            packer.write("from");
            packer.write(m.from);

            packer.write("avatar");
            packer.write(m.avatar);

            packer.write("name");
            packer.write(m.name);

            packer.write("content");
            packer.write(m.content);

            packer.write("ts");
            packer.write(m.ts);

            packer.write("color");
            packer.write(m.color);

            packer.write("pause");
            packer.write(m.pause);

            packer.write("style");
            packer.write(m.style);

            packer.write("data");
            packer.write(m.data);

            packer.write("dst");
            packer.write(m.dst);

            packer.write("title");
            packer.write(m.title);

            packer.write("url");
            packer.write(m.url);

            packer.write("sender_name");
            packer.write(m.sender_name);

            packer.write("message");
            packer.write(m.message);

        }
        packer.flush();
        return out.toByteArray();
    }

    /**
     * Always returns a Message, even when the bytes cannot be parsed: the read then throws, the
     * catch logs it, and only the constructor's target 8 is set while every other field keeps its
     * default.
     */
    public static Message unpackCourseMessage(byte[] in) throws IOException {
        MessagePack msgpack = new MessagePack();
        Message m = new Message();
        try {
            // Each key is looked up twice, once for the null check and once for the read, and a
            // missing key leaves the field at its Java default; for example a map holding only
            // courseid "c1" and ts 100 gives courseid "c1", ts 100, type 0, pause false and null
            // for every other string.
            Map<String, Value> map = msgpack.read(in, Templates.tMap(Templates.TString, Templates.TValue));
            m.target = 8;
            if (map.get("courseid") != null) {
                m.courseid = map.get("courseid").asRawValue().getString();
            }
            if (map.get("type") != null) {
                m.type = map.get("type").asIntegerValue().getLong();
            }
            if (map.get("module_filter") != null) {
                m.module_filter = map.get("module_filter").asIntegerValue().getLong();
            }
            if (map.get("sender") != null) {
                m.sender = map.get("sender").asIntegerValue().getLong();
            }
            if (map.get("position") != null) {
                m.position = map.get("position").asIntegerValue().getLong();
            }
            if (map.get("pos") != null) {
                m.pos = map.get("pos").asIntegerValue().getLong();
            }
            if (map.get("src") != null) {
                m.src = map.get("src").asRawValue().getString();
            }
            if (map.get("id") != null) {
                m.id = map.get("id").asRawValue().getString();
            }
            if (map.get("from") != null) {
                m.from = map.get("from").asRawValue().getString();
            }
            if (map.get("avatar") != null) {
                m.avatar = map.get("avatar").asRawValue().getString();
            }
            if (map.get("name") != null) {
                m.name = map.get("name").asRawValue().getString();
            }
            if (map.get("content") != null) {
                m.content = map.get("content").asRawValue().getString();
            }
            if (map.get("ts") != null) {
                m.ts = map.get("ts").asIntegerValue().getInt();
            }
            if (map.get("color") != null) {
                m.color = map.get("color").asRawValue().getString();
            }
            if (map.get("pause") != null) {
                // pause must be a MessagePack boolean; an integer 0 or 1 under this key fails the
                // asBooleanValue conversion and lands in the catch.
                m.pause = map.get("pause").asBooleanValue().getBoolean();
            }
            if (map.get("style") != null) {
                m.style = map.get("style").asIntegerValue().getInt();
            }
            if (map.get("data") != null) {
                m.data = map.get("data").asRawValue().getString();
            }
            if (map.get("dst") != null) {
                m.dst = map.get("dst").asRawValue().getString();
            }
            if (map.get("title") != null) {
                m.title = map.get("title").asRawValue().getString();
            }
            if (map.get("url") != null) {
                m.url = map.get("url").asRawValue().getString();
            }
            if (map.get("sender_name") != null) {
                m.sender_name = map.get("sender_name").asRawValue().getString();
            }
            if (map.get("message") != null) {
                m.message = map.get("message").asRawValue().getString();
            }
        } catch (Exception e) {
            Log.e("Netty", "Error : " + e.toString());
        }
        return m;
    }
}
