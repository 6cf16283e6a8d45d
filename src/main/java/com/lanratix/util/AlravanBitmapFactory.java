/*
 * Decodes bitmaps through Android's BitmapFactory, always setting inPurgeable on the Options it
 * passes; when a caller gives no Options, a new one is created. decodeFileForAvatar decodes in two
 * passes. The first pass reads only the image size. The second decodes the pixels, subsampled so
 * the longer side lands near MAX_AVATAR_SIZE.
 */
package com.lanratix.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

import java.io.InputStream;

public class AlravanBitmapFactory {
	
	/**
	 * 头像的最大尺寸
	 */
	private static final int MAX_AVATAR_SIZE = 120;
	
	public static Bitmap decodeResource(Resources res, int id){
		Options options = new Options();
		options.inPurgeable=true;//可以被系统回收，
		return BitmapFactory.decodeResource(res, id, options);
	}
	
	public static Bitmap decodeFile(String pathName){
		Options options = new Options();
		options.inPurgeable=true;//可以被系统回收，
		return BitmapFactory.decodeFile(pathName, options);	
	}
	
	public static Bitmap decodeStream(InputStream data){
		Options options = new Options();
		options.inPurgeable=true;//可以被系统回收，
		return BitmapFactory.decodeStream(data, null, options);	
	}
	
	public static Bitmap decodeByteArray (byte[] data, int offset, int length){
		Options options = new Options();
		options.inPurgeable=true;//可以被系统回收，
		return BitmapFactory.decodeByteArray(data, offset, length, options);
	}

    public static Bitmap decodeStream (InputStream is, Object outPadding, Options opts){
        if (opts == null){
            opts = new Options();
        }
        // The caller's Options object is changed in place, so inPurgeable is still true on it
        // after the call returns.
        opts.inPurgeable = true;
        return BitmapFactory.decodeStream (is, null, opts);
    }

    public static Bitmap decodeFile (String pathName, Options opts){
        if (opts == null){
            opts = new Options();
        }
        opts.inPurgeable = true;
        return BitmapFactory.decodeFile (pathName, opts);
    }

    public static Bitmap decodeResource (Resources res, int id, Options opts){
        if (opts == null) {
            opts = new Options ();
        }
        opts.inPurgeable=true;
        return BitmapFactory.decodeResource (res, id, opts);
    }
    
    public static Bitmap decodeFileForAvatar(String pathName){
    	Options options = new Options();
		options.inPurgeable=true;//可以被系统回收，
		// With inJustDecodeBounds set, this decode fills only outHeight and outWidth and allocates
		// no pixels, so its return value is ignored.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		int sourceHeight = options.outHeight;
		int sourceWidth = options.outWidth;
		
		int sampleSize = 1;	
		
		// This must be cleared before the second decode, or that decode would again return no
		// bitmap.
		options.inJustDecodeBounds = false;
		
		// The longer side is divided by 120 with integer division; for example, 1000x600 gives
		// 1000/120 = 8, decoding to about 125x75. Square images take this branch. If the longer
		// side is 120 or less, inSampleSize keeps its default and the image is decoded at full
		// size.
		if(sourceHeight >= sourceWidth && sourceHeight > MAX_AVATAR_SIZE){
			sampleSize = sourceHeight / MAX_AVATAR_SIZE;
			options.inSampleSize = sampleSize;
		}
		else if(sourceWidth > sourceHeight && sourceWidth > MAX_AVATAR_SIZE){
			sampleSize = sourceWidth / MAX_AVATAR_SIZE;
			options.inSampleSize = sampleSize;
		}
		
		return BitmapFactory.decodeFile(pathName, options);
    }
}
