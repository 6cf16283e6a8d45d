package com.ixrorex.shouxiner.view.photo;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Gives an ImageView zoom and pan: pinch to zoom (1x to 3x), double tap to zoom in and back, drag
 * to move a zoomed picture. While the picture can still move the parent (a ViewPager) does not
 * take the drag; at its edge it does, so the pager can turn the page. A single tap on the picture
 * reports where, as fractions of its width and height.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;

    private final WeakReference<ImageView> mImageView;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    /** Fits the drawable in the view (centre inside). */
    private final Matrix mBaseMatrix = new Matrix();
    /** The user's zoom and pan on top of the base. */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];

    private OnPhotoTapListener mPhotoTapListener;
    private boolean mAllowParentIntercept = true;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = new WeakReference<ImageView>(imageView);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);

        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
                    // Keeps the result inside MIN..MAX.
                    factor = Math.max(MIN_SCALE / scale, Math.min(MAX_SCALE / scale, factor));
                    mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    checkAndDisplayMatrix();
                }
                return true;
            }
        });

        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                // At an edge the parent may take the drag (page turn).
                RectF rect = getDisplayRect();
                ImageView view = getImageView();
                if (view != null && rect != null && mAllowParentIntercept) {
                    boolean atLeft = rect.left >= 0 && distanceX < 0;
                    boolean atRight = rect.right <= view.getWidth() && distanceX > 0;
                    if (atLeft || atRight) {
                        ViewParent parent = view.getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                float target = scale < MID_SCALE ? MID_SCALE : (scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE);
                setScale(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                ImageView view = getImageView();
                if (mPhotoTapListener != null && view != null) {
                    RectF rect = getDisplayRect();
                    if (rect != null && rect.contains(e.getX(), e.getY())) {
                        float x = (e.getX() - rect.left) / rect.width();
                        float y = (e.getY() - rect.top) / rect.height();
                        mPhotoTapListener.onPhotoTap(view, x, y);
                        return true;
                    }
                }
                return false;
            }
        });
        update();
    }

    private ImageView getImageView() {
        return mImageView.get();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    /**
     * Zooms to scale around (focusX, focusY), animated over a few frames.
     */
    public void setScale(final float scale, final float focusX, final float focusY) {
        final ImageView view = getImageView();
        if (view == null) {
            return;
        }
        final float start = getScale();
        final long startTime = SystemClock.uptimeMillis();
        final long duration = 200;
        Runnable step = new Runnable() {
            @Override
            public void run() {
                float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) duration);
                float current = start + (scale - start) * t;
                float factor = current / getScale();
                mSuppMatrix.postScale(factor, factor, focusX, focusY);
                checkAndDisplayMatrix();
                if (t < 1f) {
                    postOnAnimation(view, this);
                }
            }
        };
        postOnAnimation(view, step);
    }

    private static void postOnAnimation(View view, Runnable runnable) {
        if (Build.VERSION.SDK_INT >= 16) {
            SDK16.postOnAnimation(view, runnable);
        } else {
            view.postDelayed(runnable, 16);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (((ImageView) v).getDrawable() == null) {
            return false;
        }
        ViewParent parent = v.getParent();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
            // The picture takes the drag first; onScroll gives it back at an edge.
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        }
        boolean handled = mScaleDetector.onTouchEvent(ev);
        mAllowParentIntercept = !mScaleDetector.isInProgress();
        handled = mGestureDetector.onTouchEvent(ev) || handled;
        if ((ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)
                && getScale() < MIN_SCALE) {
            RectF rect = getDisplayRect();
            if (rect != null) {
                setScale(MIN_SCALE, rect.centerX(), rect.centerY());
            }
        }
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            updateBaseMatrix(getImageView());
        }
    }

    /**
     * Call after the drawable changed: the picture is fitted again at 1x.
     */
    public void update() {
        ImageView view = getImageView();
        if (view != null) {
            view.setScaleType(ImageView.ScaleType.MATRIX);
            updateBaseMatrix(view);
        }
    }

    private void updateBaseMatrix(ImageView view) {
        if (view == null) {
            return;
        }
        Drawable d = view.getDrawable();
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float viewWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
            float viewHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        view.setImageMatrix(getDrawMatrix());
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    public RectF getDisplayRect() {
        ImageView view = getImageView();
        if (view == null || view.getDrawable() == null) {
            return null;
        }
        Drawable d = view.getDrawable();
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /**
     * Keeps the picture on screen: centred when smaller than the view, edges at the view's
     * edges when larger.
     */
    private void checkAndDisplayMatrix() {
        ImageView view = getImageView();
        RectF rect = getDisplayRect();
        if (view == null || rect == null) {
            return;
        }
        float width = view.getWidth();
        float height = view.getHeight();
        float dx = 0;
        float dy = 0;
        if (rect.height() <= height) {
            dy = (height - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < height) {
            dy = height - rect.bottom;
        }
        if (rect.width() <= width) {
            dx = (width - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < width) {
            dx = width - rect.right;
        }
        mSuppMatrix.postTranslate(dx, dy);
        view.setImageMatrix(getDrawMatrix());
    }

    public interface OnPhotoTapListener {
        /**
         * @param view the photo view
         * @param x    where the tap was, as a fraction of the picture's width
         * @param y    where the tap was, as a fraction of the picture's height
         */
        void onPhotoTap(View view, float x, float y);
    }
}
