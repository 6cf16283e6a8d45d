/*
 * Wraps BitmapFactory decoding so that every call sets inPurgeable on its Options before it
 * decodes. The overloads that take an Options object use a new one when given null, and otherwise
 * change the caller's object. decodeFileForAvatar decodes twice: the first pass reads only the
 * image size, and the second decodes a subsampled bitmap so its longer side comes down to about
 * MAX_AVATAR_SIZE pixels.
 */
package com.lanratix.common.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

import java.io.InputStream;

public class AlravanBitmapFactory {
	
    /**
     * Target length in pixels for the longer side of an avatar.
     */
    private static final int MAX_AVATAR_SIZE = 120;

    public static Bitmap decodeResource(Resources res, int id) {
        Options opt = new Options();
        opt.inPurgeable = true;
        return BitmapFactory.decodeResource(res, id, opt);
    }

    public static Bitmap decodeFile(String pathName) {
        Options opt = new Options();
        opt.inPurgeable = true;
        return BitmapFactory.decodeFile(pathName, opt);
    }
    
    public static Bitmap decodeStream(InputStream inputStream) {
        Options opt = new Options();
        opt.inPurgeable = true;
        return BitmapFactory.decodeStream(inputStream, null, opt);
    }

    public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
        Options opt = new Options();
        opt.inPurgeable = true;
        return BitmapFactory.decodeByteArray(data, offset, length, opt);
    }

    public static Bitmap decodeStream(InputStream fileInputStream, Object object,
                                      Options opt) {
        if (opt == null) {
            opt = new Options();
        }
        // The flag is set on the caller's Options object, so the change stays on that object after
        // the call.
        opt.inPurgeable = true;
        return BitmapFactory.decodeStream(fileInputStream, null, opt);
    }

    public static Bitmap decodeFile(String filepath, Options opt) {
        if (opt == null) {
            opt = new Options();
        }
        opt.inPurgeable = true;
        return BitmapFactory.decodeFile(filepath, opt);

    }

    public static Bitmap decodeResource(Resources resources, int defaultIconId, Options opt) {
        if (opt == null) {
            opt = new Options();
        }
        opt.inPurgeable = true;
        return BitmapFactory.decodeResource(resources, defaultIconId,opt);
    }

    public static Bitmap decodeFileForAvatar(String pathName) {
        Options opt = new Options();
        opt.inPurgeable = true;
        // With inJustDecodeBounds set, the decoder fills outWidth and outHeight without loading
        // any pixels, and the bitmap it returns is null.
        opt.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, opt);
        
        int height = opt.outHeight;
        int width = opt.outWidth;
        
        opt.inJustDecodeBounds = false;
        
        // The sample size is the longer side divided by 120 in integer division; for 1000x600,
        // 1000/120 = 8, which gives about 125x75. An image whose sides are both 120 or less keeps
        // the default sample size.
        if (height > width && height > MAX_AVATAR_SIZE) {
            opt.inSampleSize = height / MAX_AVATAR_SIZE;
        } else if (width >= height && width > MAX_AVATAR_SIZE) {
            opt.inSampleSize = width/ MAX_AVATAR_SIZE;
        }

        bitmap = BitmapFactory.decodeFile(pathName, opt);
        
        return bitmap;
	}

}
