package com.ixrorex.shouxiner.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.InputStream;

/**
 * 图片加载工具类
 */
public class BitmapDecodeUtils {

    /**
     * 从资源加载图片
     *
     * @param resId     资源图片ID
     * @return 解析成功的图片
     */
    public static Bitmap decodeResource(Resources resources, int resId) {
        // Every decode in this class forces inPurgeable. BitmapFactory returns null when the
        // source cannot be decoded, so callers must check the result.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPurgeable = true;
        return BitmapFactory.decodeResource(resources, resId, opts);
    }

    /**
     * 解析本地图片
     *
     * @param pathName
     *            本地图片路径
     * @return 解析成功的图片
     */
    public static Bitmap decodeFile(String pathName) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
        return bitmap;
    }

    /**
     * 解析数据流图片
     *
     * @param is
     *            图片数据流
     * @return 解析成功的图片
     */
    public static Bitmap decodeStream(InputStream is) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
        return bitmap;
    }

    /**
     * 字节流解析图片
     */
    public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPurgeable = true;
        // offset and length must lie within data, otherwise BitmapFactory throws.
        Bitmap bitmap = BitmapFactory
                .decodeByteArray(data, offset, length, opts);
        return bitmap;
    }

    /**
     * 解析数据流
     */
    public static Bitmap decodeStream(InputStream is, Object outPadding,
                                      BitmapFactory.Options opts) {
        // A null opts is replaced by fresh defaults. A caller-supplied opts is changed in place,
        // so inPurgeable stays set on it after the call.
        if (opts == null) {
            opts = new BitmapFactory.Options();
        }
        opts.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeStream(is,
                outPadding instanceof Rect ? (Rect) outPadding : null, opts);
        return bitmap;
    }

    /**
     * @param opts
     *            为图片设置了参数
     */
    public static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
        if (opts == null) {
            opts = new BitmapFactory.Options();
        }
        opts.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
        return bitmap;
    }

    /**
     * 读取资源文件设置
     *
     * @param id
     *            资源id
     * @param opts
     *            为图片设置了参数
     */
    public static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options opts) {
        if (opts == null) {
            opts = new BitmapFactory.Options();
        }
        opts.inPurgeable = true;
        return BitmapFactory.decodeResource(res, id, opts);
    }
}
