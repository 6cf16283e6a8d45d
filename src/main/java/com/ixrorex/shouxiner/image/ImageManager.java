/*
 * Routes image loading and display in the app through the Universal Image Loader singleton.
 * getImageLoader configures the loader lazily on its first call, and every other method reaches
 * the loader through it. Each public method first passes the URI through fixUrlString. The display
 * methods then start from getDefaultDisplayImageOptionsBuilder and override placeholders, caching,
 * scaling and displayer as needed. Where a callback is given, iAsyncCallbackToImageLoadingListener
 * adapts it. getImageAsync loads without a view and makes its own listener, which starts the load
 * again on cancellation.
 */
package com.ixrorex.shouxiner.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.io.FileHelper;
import com.ixrorex.common.view.ApplicationBase;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.threading.CachedThreadPool;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * 图像加载管理类
 */
public class ImageManager {
    private final static String TAG = ImageManager.class.getName();

    private static ImageLoader mImageLoader;

    /**
     * 异步获取图片
     *
     * @param uri     The URI of the image to download.
     * @param newSize Sets result image size. If <b>null</b> - then size is got from target
     *                view/layout params. Result image will be compressed to fit this size.
     * @param listener 加载完成或失败时的回调；加载被取消时会自动重试
     */
    public static void getImageAsync(String uri, ImageSize newSize, final IAsyncCallback<Bitmap> listener) {
        final String urlFix = fixUrlString(uri);

        ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Only the cause carried by the FailReason reaches the caller.
                listener.onError(new IAsyncCallback.ErrorInfo(failReason.getCause()));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onComplete(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Log.i(TAG, "onLoadingCancelled, retry: " + urlFix);
                // A cancelled load starts again with the already fixed URI, the same size and the
                // same callback. The caller therefore hears onComplete or onError only from a
                // later attempt, and each attempt builds a new listener.
                ImageManager.getImageAsync(urlFix, newSize, listener);
            }
        };

        // A non-null size is handed to the loader as the target size; otherwise the overload
        // without a size is used.
        if (newSize != null) {
            ImageManager.getImageLoader().loadImage(urlFix, newSize, imageLoadingListener);
        } else {
            ImageManager.getImageLoader().loadImage(urlFix, imageLoadingListener);
        }
    }

    public static void displayImage(String url, ImageView imageView, int onLoadingImage,
            int onFailImage) {
        // An http URL ending in ".." or "./" is replaced by AttachHelper.getMiddleUrl(url) before
        // display, and any other URL passes through unchanged. This overload sets no callback and
        // no fade-in.
        ImageManager.displayImage(!TextUtils.isEmpty(url) && url.startsWith("http") && (url.endsWith("..") || url.endsWith("./")) ? AttachHelper.getMiddleUrl(url) : url, imageView, onLoadingImage, onFailImage, null, false);
    }

    public static void displayImage(String url, ImageView imageView, int onLoadingImage,
            int onFailImage, boolean animateFirstDisplay) {
        ImageManager.displayImage(url, imageView, onLoadingImage, onFailImage, null, animateFirstDisplay);
    }

    public static void displayImage(String url, ImageView imageView, int onLoadingImage,
            int onFailImage, final IAsyncCallback<Bitmap> listener, boolean animateFirstDisplay) {
        final String urlFix = fixUrlString(url);

        final boolean isLocal = !TextUtils.isEmpty(urlFix) && urlFix.startsWith("file://");

        DisplayImageOptions options = ImageManager.getDefaultDisplayImageOptionsBuilder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnLoading(onLoadingImage).showImageOnFail(onFailImage).showImageForEmptyUri(onFailImage)
                .displayer(animateFirstDisplay ? new FadeInBitmapDisplayer(1000) : new SimpleBitmapDisplayer())
                .cacheOnDisk(!isLocal).cacheInMemory(true)
                .build();
        if (listener != null) {
            ImageManager.getImageLoader().displayImage(urlFix, imageView, options, ImageManager.iAsyncCallbackToImageLoadingListener(listener));
        } else {
            ImageManager.getImageLoader().displayImage(urlFix, imageView, options);
        }
    }

    public static void displayImageNoCache(String url, ImageView imageView, int onLoadingImage,
            int onFailImage, final IAsyncCallback<Bitmap> listener) {
        final String urlFix = fixUrlString(url);

        final boolean isLocal = !TextUtils.isEmpty(urlFix) && urlFix.startsWith("file://");

        DisplayImageOptions options = ImageManager.getDefaultDisplayImageOptionsBuilder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnLoading(onLoadingImage).showImageOnFail(onFailImage).showImageForEmptyUri(onFailImage)
                .cacheOnDisk(false).cacheInMemory(false)
                .build();

        // For remote URLs, entries already cached under the url argument are removed from both
        // caches before the display starts.
        if (!isLocal) {
            // 确保 ImageLoader 已初始化，再清除已有缓存
            ImageManager.getImageLoader();
            MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
            ImageManager.getImageLoader();
            DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
        }

        if (listener != null) {
            ImageManager.getImageLoader().displayImage(urlFix, imageView, options, ImageManager.iAsyncCallbackToImageLoadingListener(listener));
        } else {
            ImageManager.getImageLoader().displayImage(urlFix, imageView, options);
        }
    }

    public static void displayImage(String uri, ImageView imageView,
            Drawable onLoadingImage, Drawable onFailImage) {
        ImageManager.displayImage(uri, imageView, onLoadingImage, onFailImage, null);
    }

    public static void displayImage(String uri, ImageView imageView,
            Drawable onLoadingImage, Drawable onFailImage, final IAsyncCallback<Bitmap> listener) {
        final String urlFix = fixUrlString(uri);

        final boolean isLocal = !TextUtils.isEmpty(urlFix) && urlFix.startsWith("file://");

        DisplayImageOptions options = ImageManager.getDefaultDisplayImageOptionsBuilder()
                .showImageOnLoading(onLoadingImage).showImageOnFail(onFailImage).showImageForEmptyUri(onFailImage)
                .cacheOnDisk(!isLocal).cacheInMemory(!isLocal)
                .build();
        if (listener != null) {
            ImageManager.getImageLoader().displayImage(urlFix, imageView, options, ImageManager.iAsyncCallbackToImageLoadingListener(listener));
        } else {
            ImageManager.getImageLoader().displayImage(urlFix, imageView, options);
        }
    }

    /**
     * The caller's options are used as given; only the URI is fixed.
     */
    public static void displayImage(String url, ImageView imageView, DisplayImageOptions options, final IAsyncCallback<Bitmap> listener) {
        final String urlFix = fixUrlString(url);

        if (listener != null) {
            ImageManager.getImageLoader().displayImage(urlFix, imageView, options, ImageManager.iAsyncCallbackToImageLoadingListener(listener));
        } else {
            ImageManager.getImageLoader().displayImage(urlFix, imageView, options);
        }
    }

    public static void displayImageByCutBlank(String url, ImageView imageView, int onLoadingImage,
            int onFailImage) {
        final String urlFix = fixUrlString(url);
        DisplayImageOptions options = ImageManager.getDefaultDisplayImageOptionsBuilder()
                .showImageOnLoading(onLoadingImage).showImageOnFail(onFailImage).showImageForEmptyUri(onFailImage)
                .displayer(CutBlankBitmapDisplayer.getInstance())
                .imageScaleType(ImageScaleType.NONE).cacheInMemory(false)
                .build();
        ImageManager.getImageLoader().displayImage(urlFix, imageView, options);
    }

    /**
     * synchronized so that concurrent first calls configure and init the loader only once. Later
     * calls return the same instance. The first call requires ApplicationBase.getAppContext and
     * FileHelper.getCacheDir to be usable.
     */
    public static synchronized ImageLoader getImageLoader() {
        if (ImageManager.mImageLoader == null) {
            // Example: a 256 MB heap limit gives a 32 MB memory cache.
            int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);// 1/8 of max memory
            File cacheDir = new File(FileHelper.getCacheDir(), "images");

            // One executor from CachedThreadPool serves both network loads and loads of already
            // cached images.
            Executor executor = CachedThreadPool.getInstance().getExecutor();

            DisplayImageOptions options = ImageManager.getDefaultDisplayImageOptionsBuilder()
                    .build();

            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                    ApplicationBase.getAppContext());
            config.taskExecutor(executor)
                    .taskExecutorForCachedImages(executor);
            config.threadPoolSize(3);
            config.threadPriority(Thread.NORM_PRIORITY - 2);
            config.memoryCache(new UsingFreqLimitedMemoryCache(memoryCacheSize));
            config.memoryCacheExtraOptions(480, 800);// 设置内存中缓存最大图片大小
            config.denyCacheImageMultipleSizesInMemory();// 设置内存中每种大小的图片仅缓存一个，后续缓存的将替换原来的
            // The disk cache lives in an "images" folder under the app cache directory and sets no
            // size limit.
            config.diskCache(new UnlimitedDiskCache(cacheDir));
            // These defaults apply to loader calls made without options, such as the loadImage
            // calls in getImageAsync.
            config.defaultDisplayImageOptions(options);

            ImageLoaderConfiguration imageLoaderConfiguration = config.build();
            // The library's process-wide ImageLoader is kept here, so the init call sets the
            // configuration for every user of that singleton.
            ImageManager.mImageLoader = ImageLoader.getInstance();
            ImageManager.mImageLoader.init(imageLoaderConfiguration);
        }

        return ImageManager.mImageLoader;
    }

    /**
     * 对 string 形式的 uri 进行修复：<br>
     * 容错处理，当以 "/" 开头时，自动添加 "file://" 协议前缀
     */
    private static String fixUrlString(String urlString) {
        // 容错处理，当以 "/" 开头时，自动添加 "file://" 协议前缀
        if (!TextUtils.isEmpty(urlString) && urlString.charAt(0) == '/') {
            // Null or empty strings and strings that don't start with "/" are returned unchanged.
            urlString = "file://" + urlString;
        }

        return urlString;
    }

    private static DisplayImageOptions.Builder getDefaultDisplayImageOptionsBuilder() {
        // Every options set starts with both caches on and EXIF orientation taken into account,
        // and each caller overrides from there.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true);
    }

    /**
     * Adapts an IAsyncCallback to the loader's listener, and the start event is ignored. Unlike
     * getImageAsync, a cancellation here is not retried. It is reported through onError with a
     * CancellationException that carries the image URI.
     */
    private static ImageLoadingListener iAsyncCallbackToImageLoadingListener(
            final IAsyncCallback<Bitmap> listener) {
        return new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.onError(new IAsyncCallback.ErrorInfo(failReason.getCause()));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onComplete(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onError(new IAsyncCallback.ErrorInfo(new CancellationException(imageUri)));
            }
        };
    }
}
