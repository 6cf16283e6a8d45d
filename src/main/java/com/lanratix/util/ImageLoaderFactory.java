/*
 * Builds one process-wide ImageLoader and hands out that loader and its shared display options.
 * getInstance creates the factory on its first call, under the class lock. The constructor then
 * initializes the library's singleton loader once, with a 2 MB frequency-limited memory cache and
 * an unlimited disk cache in FileUtil.getImageDir(). Callers should get the loader through
 * getInstance().createImageLoader(), so that init has run before the loader is used.
 */
package com.lanratix.util;

import com.lanratix.shouxinparent.App;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class ImageLoaderFactory {

    private static ImageLoaderFactory _instance;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    private File cacheDir = FileUtil.getImageDir();

    private ImageLoaderFactory() {
        // 得到实例(单例)
        mImageLoader = ImageLoader.getInstance();

        // 对图片加载工具进行配置
        options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
        // The memory cache limit is 2 * 1024 * 1024 = 2097152 bytes. These options become the
        // defaults for every display call that passes no options of its own.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                App.getInstance().getApplicationContext())
              .threadPriority(3)
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .discCache(new UnlimitedDiskCache(cacheDir))
                .defaultDisplayImageOptions(options).writeDebugLogs()
                .build();

        mImageLoader.init(config);
    }

    public static synchronized ImageLoaderFactory getInstance() {
        if (_instance == null) {
            _instance = new ImageLoaderFactory();
        }

        return _instance;
    }

    public ImageLoader createImageLoader() {
        return mImageLoader;
    }

    public DisplayImageOptions createDisplayOption() {
        return options;
    }

}
