/*
 * Crops a loaded image to the content inside its single-colour borders and stretches that region
 * over the ImageView. display wraps each bitmap in a new CutBlankBitmapDrawable. Its constructor
 * scans the bitmap once for the crop rectangle. onBoundsChange maps that rectangle onto the
 * drawable's size through the shader's local matrix, and draw paints it. A column or row counts as
 * blank only when every pixel in it has the same value.
 */
package com.ixrorex.shouxiner.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 此 Display 可以将图片四周的空白部分切除。<br>
 * Note: 此显示器只能切除图片周围的纯色空白部分，对有色空白部分不能进行切除，而且每显示一次，都要计算一次 Bitmap，这样效率较低。
 */
public class CutBlankBitmapDisplayer implements BitmapDisplayer {
    /**
     * Shared displayer, created on first use; it keeps no per-image state.
     */
    private static BitmapDisplayer mInstance = null;

    public static BitmapDisplayer getInstance() {
        if (CutBlankBitmapDisplayer.mInstance != null) {
            return CutBlankBitmapDisplayer.mInstance;
        }

        CutBlankBitmapDisplayer.mInstance = new CutBlankBitmapDisplayer();
        return CutBlankBitmapDisplayer.mInstance;
    }

    private CutBlankBitmapDisplayer() {
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Only ImageViewAware targets are accepted; any other wrapper throws before a drawable is
        // built.
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }

        // Each display call builds a new drawable, so the blank scan runs again for every display.
        imageAware.setImageDrawable(new CutBlankBitmapDrawable(bitmap));
    }

    public static class CutBlankBitmapDrawable extends Drawable {
        protected final BitmapShader bitmapShader;

        protected final Paint paint;
        protected final RectF mRect = new RectF();// 指定加载到 ImageView 的大小及位置
        /**
         * Set once in the constructor, in the bitmap's pixel coordinates.
         */
        protected final RectF mBitmapRect;// 指定当前 Bitmap 中要加载部分的位置

        public CutBlankBitmapDrawable(Bitmap bitmap) {
            this.bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);// 在 X / Y 轴均使用 CLAMP 模式

            // The scan needs the source bitmap, so it runs before the shader's matrix can be
            // computed in onBoundsChange.
            Rect rect = getBitmapBlankRect(bitmap);// 获取裁剪后的大小及位置信息
            mBitmapRect = new RectF(rect);

            this.paint = new Paint();
            this.paint.setAntiAlias(true);
            this.paint.setShader(this.bitmapShader);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // The target rectangle starts at 0,0 and takes only the width and height of the
            // bounds.
            this.mRect.set(0, 0, bounds.width(), bounds.height());

            final Matrix matrix = new Matrix();

            // 计算将 mBitmapRect 填充到 mRect 的 matrix
            matrix.setRectToRect(this.mBitmapRect, this.mRect, Matrix.ScaleToFit.FILL);

            // Example: cropped columns 4 to 92 (88 px wide) into a 176 px wide view give x scale 2
            // and x offset 0 - 4*2 = -8, so bitmap column 4 lands at x 0.
            this.bitmapShader.setLocalMatrix(matrix);
        }

        @Override
        public void draw(Canvas canvas) {
            // The rectangle is filled with the shader, so only the cropped bitmap region,
            // stretched by the local matrix, is painted.
            canvas.drawRect(this.mRect, this.paint);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            this.paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            this.paint.setColorFilter(cf);
        }

        /**
         * Each side is scanned on its own from the outer edge inward until it reaches a line whose
         * pixels are not all equal, and one blank line is kept as margin. A side whose loop finds
         * no such line keeps the default 0. For example, an image of one colour only gives an
         * empty 0,0,0,0 rectangle.
         */
        private Rect getBitmapBlankRect(Bitmap bitmap) {
            if (bitmap == null) {
                return null;
            }

            final int bitmapWidth = bitmap.getWidth();
            final int bitmapHeight = bitmap.getHeight();

            final Rect rect = new Rect();// left top right bottom
            int[] pixels;

            // left
            pixels = new int[bitmapHeight];
            for (int col = 0; col < bitmapWidth; col++) {
                // Stride 1 and width 1 read the single column col, from top to bottom, into
                // pixels.
                bitmap.getPixels(pixels, 0, 1, col, 0, 1, bitmapHeight);
                if (!this.cmpArrayItemEqualed(pixels)) {
                    // Steps back one column as margin. Example: if column 5 is the first with
                    // differing pixels, left becomes 4; column 0 stays 0.
                    rect.left = col > 0 ? col - 1 : col;
                    break;
                }
            }

            // right
            pixels = new int[bitmapHeight];
            for (int col = bitmapWidth - 1; col >= 0; col--) {
                bitmap.getPixels(pixels, 0, 1, col, 0, 1, bitmapHeight);
                if (!this.cmpArrayItemEqualed(pixels)) {
                    // Right is exclusive, so +2 keeps column col plus one margin column. Example:
                    // width 100, col 90 gives 92; col 99 gives 101, clamped to 100.
                    rect.right = col + 2;
                    if (rect.right > bitmapWidth) {
                        rect.right = bitmapWidth;
                    }
                    break;
                }
            }

            // top
            pixels = new int[bitmapWidth];
            for (int row = 0; row < bitmapHeight; row++) {
                // A stride and width of bitmapWidth with height 1 read the whole of row row.
                bitmap.getPixels(pixels, 0, bitmapWidth, 0, row, bitmapWidth, 1);
                if (!this.cmpArrayItemEqualed(pixels)) {
                    rect.top = row > 0 ? row - 1 : row;
                    break;
                }
            }

            // bottom
            pixels = new int[bitmapWidth];
            for (int row = bitmapHeight - 1; row >= 0; row--) {
                bitmap.getPixels(pixels, 0, bitmapWidth, 0, row, bitmapWidth, 1);
                if (!this.cmpArrayItemEqualed(pixels)) {
                    // Same rule as the right side: the exclusive bottom keeps row row plus one
                    // margin row, clamped to bitmapHeight.
                    rect.bottom = row + 2;
                    if (rect.bottom > bitmapHeight) {
                        rect.bottom = bitmapHeight;
                    }
                    break;
                }
            }

            return rect;
        }

        private boolean cmpArrayItemEqualed(int[] arr) {
            // Returns true when every element equals the first one.
            int temp = arr[0];
            for (int i : arr) {
                if (i != temp) {
                    return false;
                }
            }
            return true;
        }
    }
}
