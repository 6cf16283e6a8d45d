/*
 * Turns a Serializable object into Base64 text and back using Java object streams. objectToString
 * writes the object into memory with ObjectOutputStream and Base64-encodes the bytes;
 * stringToObject decodes the text and reads the object back. Both return null on null or empty
 * input and on any exception, so a null result does not tell failure apart from absent input.
 * Reading back needs a compatible class, as standard Java serialization requires.
 */
package com.ixrorex.shouxiner.util;

import android.text.TextUtils;
import android.util.Base64;

import com.ixrorex.common.CoderHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializableUtil {
    /**
     * 序列号对象为字符串。需要序列号的类:<br>
     * 必须实现 Serializable接口<br>
     *
     * @param obj 序列化的对象
     * @return java.lang.String 返回序列化后的字符串
     */
    public static String objectToString(Object obj) {
        if (obj == null) {
            return null;
        }
        ByteArrayOutputStream bo = null;
        ObjectOutputStream oo = null;
        try {
            bo = new ByteArrayOutputStream();
            oo = new ObjectOutputStream(bo);
            oo.writeObject(obj);
            // Base64.DEFAULT wraps lines, and decoding with DEFAULT accepts those line breaks.
            return Base64.encodeToString(bo.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally, outer first, on success and on failure alike.
            CoderHelper.close(oo);
            CoderHelper.close(bo);
        }

        return null;
    }

    /**
     * 把序列化的字符串转换为对象。需要序列号的类:<br>
     * 必须实现 Serializable接口<br>
     *
     * @param str 需要转为对象的字符串
     * @return java.lang.Object 返回序列化的对象
     */
    public static Object stringToObject(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        Object obj = null;
        ByteArrayInputStream bi = null;
        ObjectInputStream oi = null;
        try {
            // Base64 text is ASCII, so the platform charset used by getBytes does not change the
            // bytes.
            byte[] b = Base64.decode(str.getBytes(), Base64.DEFAULT);
            bi = new ByteArrayInputStream(b);
            oi = new ObjectInputStream(bi);
            obj = oi.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CoderHelper.close(oi);
            CoderHelper.close(bi);
        }
        return obj;
    }
}
