package com.ixrorex.shouxiner.imnew.model;

import android.util.Base64;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonCustomFill;
import com.ixrorex.shouxiner.json.JsonIgnore;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.template.Templates;
import org.msgpack.type.Value;

/**
 * The envelope every IM message travels in: target picks the codec of data (see SXIMMessage),
 * version is the codec version the sender wrote. In the HTTP history lists, data comes as base64.
 */
@JsonCustomFill
public class IMPack implements IJsonModel, Serializable {
    public int version;
    public int target;
    @JsonIgnore
    public byte[] data;

    public static byte[] pack(IMPack p) {
        MessagePack msgpack = new MessagePack();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Packer packer = msgpack.createPacker(out);
        try {
            packer.writeMapBegin(3);
            {
                packer.write("version");
                packer.write(p.version);
                packer.write("target");
                packer.write(p.target);
                packer.write("data");
                packer.write(p.data == null ? new byte[0] : p.data);
            }
            packer.writeMapEnd();
            packer.flush();
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }

    public static IMPack unpack(byte[] in) throws IOException {
        MessagePack msgpack = new MessagePack();
        IMPack p = new IMPack();
        Map<String, Value> map = msgpack.read(in, Templates.tMap(Templates.TString, Templates.TValue));
        if (map.get("version") != null) {
            p.version = map.get("version").asIntegerValue().getInt();
        }
        if (map.get("target") != null) {
            p.target = map.get("target").asIntegerValue().getInt();
        }
        if (map.get("data") != null) {
            p.data = map.get("data").asRawValue().getByteArray();
        }
        return p;
    }

    @SuppressWarnings("unused")
    private void onAfterFillJsonModel(JSONObject jsonObject) {
        String base64 = jsonObject.optString("data", null);
        if (base64 != null) {
            data = Base64.decode(base64, Base64.DEFAULT);
        }
    }
}
