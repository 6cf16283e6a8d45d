/*
 * Shows an image message as a rounded-corner thumbnail, and a tap opens the full picture in
 * ViewImageActivity. Each status change sets the inherited error and loading indicators, then
 * shows either a bundled placeholder (receiving, receive failure) or the picture at
 * data.getLocalFilePath(). The picture is first looked up in ImageCache. On a miss, the
 * placeholder goes up and a task on the shared executor decodes and scales the file, caches it and
 * posts it to the inherited handler. onPicThumbLoaded then applies it only if the path still
 * matches. A tap calls the inherited requestPlay, and this bubble's own Playable play opens the
 * viewer.
 */
package com.lanratix.shouxinparent.ui.view.bubble;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.ui.ViewImageActivity;
import com.lanratix.shouxinparent.ui.command.MediaControl;
import com.lanratix.util.CommonUtil;
import com.lanratix.util.ImageCache;
import com.lanratix.util.ImageUtil;
import com.lanratix.util.SystemUtil;

import java.io.File;

public class MyPictureBubble extends BaseChatBubble implements View.OnClickListener,
        MediaControl.Playable {
    private ImageView mPhotoView;

    public MyPictureBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPhotoView = (ImageView) findViewById(R.id.img_photo);
        mPhotoView.setOnClickListener(this);
    }

    @Override
    protected MediaControl.Playable getPlayable() {
        // Returning this hands the base class the Playable methods defined further down in this
        // class.
        return this;
    }

    @Override
    protected void switchToRecvFail() {
        error.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        // Receive failure and receiving both show the placeholder and never read the file path.
        setDefault();
    }

    @Override
    protected void switchToRecvOK() {
        error.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
        setPhotoContent();
    }

    @Override
    protected void switchToRecving() {
        error.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        setDefault();
    }

    @Override
    protected void switchToSendFail() {
        // All three send states draw the picture from its local path, even after a failure; only
        // the indicators differ.
        error.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);

        setPhotoContent();
    }

    @Override
    protected void switchToSendOK() {
        error.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
        setPhotoContent();
    }

    @Override
    protected void switchToSending() {
        error.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        setPhotoContent();
    }

    @Override
    protected void switchToAttachUndown() {

    }

    @Override
    protected void switchToAttachRecving() {

    }

    @Override
    protected void switchToAttachRecvOK() {

    }

    @Override
    protected void onPicThumbLoaded(String url, Bitmap bitmap) {
        // Comparing the posted url with the current local path drops a thumbnail loaded for a
        // message this bubble no longer shows. A recycled bitmap is refused because it can no
        // longer be drawn.
        if (!TextUtils.isEmpty(url) && url.equals(data.getLocalFilePath())
                && bitmap != null && !bitmap.isRecycled()) {
            mPhotoView.setImageBitmap(toRoundCorner(bitmap, 20));
            mInvoker.notifyDataChange();
        }
    }

    @Override
    public void onClick(View v) {
        if (!CommonUtil.isFastDoubleClick()) {
            // Only the photo view has this listener, and a tap counts only when
            // CommonUtil.isFastDoubleClick() returns false.
            switch (v.getId()) {
                case R.id.img_photo:
                    viewPicture();
                    break;
            }
        }
    }

    /**
     * 将图片切为圆角
     * 
     * @param bitmap 原始图片
     * @param pixels 圆角半径
     * 
     * @return 经过操作的图片
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        // The output keeps the source size and uses ARGB_8888, so the cut corners can be fully
        // transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        // Clears the canvas to transparent. The rounded rectangle drawn next is opaque, and only
        // its alpha matters later; its gray color never shows.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the destination is already opaque, so the bitmap
        // shows inside the rounded rectangle and the corners stay transparent. For example, pixels
        // 20 on a 153 by 204 bitmap cuts each corner on a 20-pixel radius and keeps the size at
        // 153 by 204.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    private void setDefault() {
        // Decodes the placeholder resource anew on every call and rounds it with the same 20-pixel
        // radius as real pictures.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.bg_chat_loading_default);
        mPhotoView.setImageBitmap(toRoundCorner(bmp, 20));
    }

    /**
     * 说明：重新设置内容
     */
    private void setPhotoContent() {// 还是要从缓存查取
        String url = data.getLocalFilePath();
        // The cache key is the local file path, the same key LoadPictureThumbnail stores under, so
        // a redraw after the load finishes hits the cache.
        Bitmap bm = ImageCache.getBitmapFromCache(url);
        if (bm != null && !bm.isRecycled()) {
            mPhotoView.setImageBitmap(toRoundCorner(bm, 20));
        } else {
            // The placeholder goes up first, so no earlier picture stays visible while the file is
            // decoded on the executor.
            setDefault();
            asyncLoadPicture(url);
        }

    }

    private void asyncLoadPicture(String url) {
        sThreadPoolExecutor.execute(new LoadPictureThumbnail(url));
    }

    private class LoadPictureThumbnail implements Runnable {

        /**
         * Upper bounds for the thumbnail, passed to ImageUtil.proportionalScaling as height then
         * width.
         */
        private static final int MAX_WIDTH = 153;
        private static final int MAX_HEIGHT = 204;

        private String url;

        public LoadPictureThumbnail(String url) {
            this.url = url;
        }

        @Override
        public void run() {

            Bitmap bitmap = getScaleBitmap(url);
            // A null result, from an empty path or a file that does not exist, sends nothing, so
            // the placeholder stays.
            if (bitmap != null) {
                ImageCache.addBitmapToCache(url, bitmap);

                // The url travels in the Bundle and the bitmap in msg.obj. onPicThumbLoaded
                // receives both and checks the url against the bubble's current path.
                Message msg = mHandler.obtainMessage(MSG_PIC_THUMBNAIL_LOADED);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                msg.setData(bundle);
                msg.obj = bitmap;
                mHandler.sendMessage(msg);
            }
        }

        private Bitmap getScaleBitmap(String url) {
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(url)) {
                File file = new File(url);
                // Only an existing regular file is decoded; directories and missing paths leave
                // the result null.
                if (file.isFile() && file.exists()) {
                    bitmap = ImageUtil.getLocalBitmap(url);
                    bitmap = ImageUtil.proportionalScaling(bitmap, MAX_HEIGHT,
                            MAX_WIDTH);

                }
            }
            return bitmap;
        }
    }

    /**
     * 浏览图片
     */
    private void viewPicture() {
        // A received picture opens only in RECEIVE_OK status. A sent picture opens in any status,
        // including while sending or after a send failure.
        if (data.isReceiver()) {
            if (mCurStatus == CustomStatus.RECEIVE_OK) {
                requestPlay();
            }
        } else {
            requestPlay();
        }
    }

    /**
     * Constant Playable answers: every picture bubble reports id 0, type -1, unread and not
     * continuable.
     */
    @Override
    public long getPlayableId() {

        return 0;
    }

    @Override
    public int getType() {

        return -1;
    }

    @Override
    public boolean isReaded() {
        return false;
    }

    @Override
    public boolean isContinuable() {
        return false;
    }

    @Override
    public void play() {
        String url = data.getLocalFilePath();
        // Checks run in order: an empty path shows an error toast, then a missing SD card shows
        // the sdcardnotfound toast. Only after both checks pass is the viewer opened, with the
        // path under the image_view_url extra.
        if (TextUtils.isEmpty(url)) {
            showToast("图片地址不合法");
            return;
        }
        if (!SystemUtil.isSdCardAvailable()) {
            showToast(R.string.sdcardnotfound);
            return;
        }
        try {
            Intent intent = new Intent(getContext(), ViewImageActivity.class);
            intent.putExtra("image_view_url", url);
            mInvoker.openActivity(intent, -1);
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public void stop() {
    }

    @Override
    public void onChangeReadStatus() {
    }

}
