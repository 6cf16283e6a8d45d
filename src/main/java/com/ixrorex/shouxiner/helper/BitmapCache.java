/*
 * Caches decoded images in memory under their file paths through soft references, so the garbage
 * collector may reclaim them when memory runs low. displayBitmap prefers the thumbnail path over
 * the source path and shows a cached bitmap at once. Otherwise it blanks the view and decodes on a
 * new thread, falling back to a downsampled decode of the source. It then stores the result and
 * posts the callback to the handler's thread. put and get are synchronized because that background
 * thread and the caller share the map.
 */
package com.ixrorex.shouxiner.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class BitmapCache {
	/**
	 * A key stays in the map after its bitmap is reclaimed, and get then reports a miss.
	 */
	private HashMap<String, SoftReference<Bitmap>> bitmapCache ;
	/**
	 * Bound to the looper of the thread that creates the cache, so callbacks from displayBitmap
	 * run on that thread.
	 */
	public Handler handler=new Handler();
	public final String TAG = this.getClass().getSimpleName();
	
	//初始化 
	public BitmapCache() {
		super();
		this.bitmapCache=new HashMap<String, SoftReference<Bitmap>>() ;
	}

	//存入 
	public synchronized void put(String filePath,Bitmap bitmap){
		if (!TextUtils.isEmpty(filePath)&&bitmap!=null) {
			bitmapCache.put(filePath, new SoftReference<Bitmap>(bitmap));
		}
	}
	
	//获取 
	public synchronized Bitmap get(String filePath){
		if (bitmapCache.containsKey(filePath)) {
			Bitmap bitmap = bitmapCache.get(filePath).get();
			if (bitmap!=null) {
				return bitmap;
			}
		}
		return null;
	}
	
	//显示 
	public void displayBitmap(final ImageView imageView,final String thumbPath,final String sourcePath,final ImageCallback callBack){

        String path;
		final boolean isThumbPath;

		// When both paths are empty this only logs, and the else branch below returns.
		if (TextUtils.isEmpty(thumbPath)&&TextUtils.isEmpty(sourcePath)) {
			Log.e(TAG, "no paths pass in");
		}
        if (!TextUtils.isEmpty(thumbPath)) {
            path = thumbPath;
            isThumbPath = true;
        } else {
            if (TextUtils.isEmpty(sourcePath)){
                return;
            }

            path = sourcePath;
            isThumbPath = false;
        }
		
		if (get(path) != null) {
			Bitmap bitmap = get(path);
			if (bitmap!=null) {
				if (callBack!=null) {
					callBack.imageLoad(imageView, bitmap, sourcePath);
				}
                imageView.setImageBitmap(bitmap);
				Log.d(TAG, "hit cache");
				return;
			}
		}
        imageView.setImageBitmap(null);
        // The key is the chosen path, so a thumbnail key may hold a bitmap that was decoded from
        // the source file.
        final String cacheKey = path;
		new Thread(){
			Bitmap bitmap;
			@Override
			public void run() {
				try {
                    if (isThumbPath) {
                        this.bitmap = BitmapDecodeUtils.decodeFile(thumbPath);
                        // fall back to the source image when the thumbnail can't be decoded
                        if (this.bitmap == null)
                        {
                            this.bitmap = revitionImageSize(sourcePath);
                        }
                    }
                    else
                    {
                       this.bitmap = revitionImageSize(sourcePath);
                    }
				} catch (Exception e) {
				}
				// A failed decode leaves bitmap null, which put ignores, so the next call for this
				// path tries to decode again.
				put(cacheKey, bitmap);

				if(callBack!=null){
					handler.post(new Runnable(){
						public void run() {
							callBack.imageLoad(imageView, bitmap, sourcePath);
						}	
					});
				}
			}
		}.start();
	}
	

	//压缩图片 
	public Bitmap revitionImageSize(String path) throws IOException { 
		BufferedInputStream in;
		in=new BufferedInputStream(new FileInputStream(new File(path)));
		
		BitmapFactory.Options options=new BitmapFactory.Options();  
		options.inJustDecodeBounds=true;
		// This first pass reads only the image size, and it uses up the stream, so the file is
		// opened again below.
		Bitmap tempBmp=BitmapFactory.decodeStream(in, null,options);
		in.close();
		int i=0;
		// Finds the smallest i at which both sides, shifted right by i, are at most 256. For
		// example, 1000x600 becomes 500x300 at i=1 and 250x150 at i=2, so inSampleSize is 4.
		while(true){  
			if((options.outWidth>>i<=256)&&(options.outHeight>>i<=256)) {  
				break ;  
			}  
			i += 1 ;  
		}
		
		in= new BufferedInputStream(new FileInputStream(new File(path)));
		options.inSampleSize=(int)Math.pow(2.0D, i);  
		options.inJustDecodeBounds=false;
		tempBmp=BitmapFactory.decodeStream(in, null,options);
		in.close();
		return tempBmp;
	}  
	
	public interface ImageCallback {  
		public void imageLoad(ImageView imageView,Bitmap bitmap,Object... params);
	}   
}
