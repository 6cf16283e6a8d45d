/*
 * Two-tier static bitmap cache keyed by URL. The hard tier is an access-ordered LinkedHashMap
 * capped at 100 entries. When it overflows, its least recently used entry is moved as a
 * SoftReference into a ConcurrentHashMap. Lookups check the hard tier first, then the soft tier.
 * Access to the hard map is synchronized on the map itself, while the soft map relies on its own
 * concurrency.
 */
package com.lanratix.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * 用来缓存bitmap，包括软缓存和硬缓存
 *
 *
 */
public class ImageCache {

    //硬缓存的数量
    private static final int HARD_CACHE_CAPACITY = 100;
    /**
     * 硬缓存，最近最少使用算法
     */
    private static final HashMap<String, Bitmap> sHardBitmapCache =
        new LinkedHashMap<String, Bitmap>(HARD_CACHE_CAPACITY / 2, 0.75f, true) {

        // put calls this after each insertion. On the 101st entry, the least recently used bitmap
        // is copied into the soft cache, and returning true drops it from the hard map. The soft
        // map is declared later but already exists by the time any put runs.
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            if (size() > HARD_CACHE_CAPACITY) {
                sSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
                return true;
            } else
                return false;
        }
    };

    /**
     * There is no size limit here; entries are dropped only when a lookup finds their referent
     * already garbage-collected, or when the cache is cleared.
     */
    private static final ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache =
        new ConcurrentHashMap<String, SoftReference<Bitmap>>(HARD_CACHE_CAPACITY / 2);
    
    //将图片hash进缓存
    public static void addBitmapToCache(String url, Bitmap bitmap) {
        // Null bitmaps are ignored; putting an existing URL replaces its bitmap and marks it most
        // recently used.
        if (bitmap != null) { 
            synchronized (sHardBitmapCache) {
                sHardBitmapCache.put(url, bitmap);
            }
        }
    }

    //从缓存中取图片
    public static Bitmap getBitmapFromCache(String url) {
        //先从硬缓存中取图片
        synchronized (sHardBitmapCache) {
            final Bitmap bitmap = sHardBitmapCache.get(url);
            if (bitmap != null) {
                // 将当前图片推到硬缓存列表头部
                sHardBitmapCache.remove(url);
                sHardBitmapCache.put(url, bitmap); 
                return bitmap;
            }
        }
        //从软缓存中取图片
        Bitmap bitmap = null;
        // A soft hit is returned without being promoted back into the hard cache. A cleared
        // reference is removed so later lookups skip it.
        if(sSoftBitmapCache!=null){
            SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(url);
            if (bitmapReference != null) {
                bitmap = bitmapReference.get();
                if (bitmap == null) {
                    sSoftBitmapCache.remove(url);
                }
            }
        }
        return bitmap;
    }

    /**
     * The two tiers are cleared one after the other; a concurrent add can land between the two
     * clears.
     */
    public static void clearCache() {
        synchronized (sHardBitmapCache) {
            sHardBitmapCache.clear();
        }
        sSoftBitmapCache.clear();
    }

}
