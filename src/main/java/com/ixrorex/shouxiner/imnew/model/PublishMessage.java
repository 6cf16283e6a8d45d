/*
 * Carries the message kind with target code 3 and converts it to and from a MessagePack map keyed
 * by field name. packPublishMessage writes four fields from the superclass plus pmsgid, and
 * unpackPublishMessage reads the same keys back by name, so the two key lists must stay in step.
 * SXIMMessage.pack and SXIMMessage.unpack send code 3 here.
 */
package com.ixrorex.shouxiner.imnew.model;

import android.util.Log;

import com.ixrorex.shouxiner.db.DbDataPrimaryKey;
import com.ixrorex.shouxiner.db.DbIgnore;
import com.ixrorex.shouxiner.json.JsonIgnore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.template.Templates;
import org.msgpack.type.Value;

@DbDataPrimaryKey("id")
public class PublishMessage extends IMMessage {
    public final static int TARGET_VERSION = 201603;
    public String pmsgid; // Publish message id

    @DbIgnore
    @JsonIgnore
    public PublishAccount account;

    public PublishMessage() {
        target = 3;
    }

    public static byte[] packPublishMessage(PublishMessage m) throws IOException {
        MessagePack msgpack = new MessagePack();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Packer packer = msgpack.createPacker(out);
        // The count given here must equal the number of key/value pairs written below (five), so
        // adding a field means raising it.
        packer.writeMapBegin(5);
        {
            packer.write("from");
            packer.write(m.from);
            packer.write("id");
            packer.write(m.id);
            packer.write("stats");
            packer.write(m.stats);
            packer.write("pmsgid");
            packer.write(m.pmsgid);
            packer.write("ts");
            packer.write(m.ts);
        }
        packer.flush();
        return out.toByteArray();
    }

    public static PublishMessage unpackPublishMessage(byte[] in) throws IOException {
        MessagePack msgpack = new MessagePack();
        PublishMessage m = new PublishMessage();
        try {
            // Any failure from here on is caught below, for example a missing "from", "id",
            // "pmsgid" or "ts" key (map.get then returns null) or a value of another kind, and the
            // caller still gets a message holding whatever was set before the failure.
            Map<String, Value> map = msgpack.read(in, Templates.tMap(Templates.TString, Templates.TValue));
            m.target = 3;
            m.from = map.get("from").asRawValue().getString();
            m.id = map.get("id").asIntegerValue().getLong();
            // stats is the only key read conditionally; when it is absent the field keeps whatever
            // the constructor left.
            if (map.get("stats") != null) {
                m.stats = map.get("stats").asIntegerValue().getInt();
            }
            m.pmsgid = map.get("pmsgid").asRawValue().getString();
            m.ts = map.get("ts").asIntegerValue().getInt();
        } catch (Exception e) {
            Log.e("Netty", "Error : " + e.toString());
        }
        return m;
    }
}
