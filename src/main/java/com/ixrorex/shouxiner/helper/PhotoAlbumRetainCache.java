/*
 * Keeps one process-wide PhotoAlbumCache reference in a lazily created singleton, so the value
 * survives while the class stays loaded.
 */
package com.ixrorex.shouxiner.helper;

public class PhotoAlbumRetainCache {
    public PhotoAlbumCache mRetainedCache = null;

    private static PhotoAlbumRetainCache sSingleton = null;
    public static PhotoAlbumRetainCache getOrCreateRetainableCache(){
        if(null == sSingleton)
            sSingleton = new PhotoAlbumRetainCache();

        return sSingleton;
    }
}
