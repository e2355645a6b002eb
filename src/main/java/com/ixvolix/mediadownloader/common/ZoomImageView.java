/*
 * Keeps one Matrix that maps the drawable onto the view. fitImage fits and centres it, and pinch
 * scaling, double-tap and drag then change it. Every change after a fit goes through applyMatrix.
 * That method maps the drawable's bounds through the matrix into imageRect and translates the
 * image so it leaves no gap at an edge while it is larger than the view, and stays centred where
 * it is smaller. fitScale, taken at the last fit, is both the lower limit for zooming and the
 * reference for whether the image counts as zoomed, which in turn decides whether horizontal
 * swipes go to a parent pager.
 */
package com.ixvolix.mediadownloader.common;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its image fitted to the view and lets the user zoom it by pinching or
 * double-tapping, and pan it while zoomed. Inside a ViewPager the pager still swipes when the
 * image is not zoomed, or when a zoomed image is already panned to the edge.
 */
public class ZoomImageView extends ImageView {

    /**
     * A factor on fitScale, so the image can reach at most four times its fitted size.
     */
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private Matrix imageMatrix;
    private RectF imageRect;
    /**
     * The scale that fits the whole drawable. It stays 1 until the first fit that has both a
     * drawable and a non-zero view size.
     */
    private float fitScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView's constructor may call the overridden setImageDrawable before these fields are
        // assigned, which is why fitImage and isZoomed check imageMatrix for null.
        imageMatrix = new Matrix();
        imageRect = new RectF();
        // Only the MATRIX scale type makes setImageMatrix position the image; other scale types
        // ignore the matrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is relative to the previous scale event, so zoomBy multiplies
                // step by step, for example by 1.05 on each move.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Pans only while zoomed. It is skipped during a pinch because the pinch already
                // moves the image around its focus point, and panning as well would move it twice.
                if (isZoomed() && !scaleDetector.isInProgress()) {
                    // The distances are the old position minus the new one, so they are negated to
                    // move the image along with the finger.
                    imageMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles the zoom. For example, with fitScale 0.5, an unzoomed image
                // goes to scale 1.0 around the tap point, and a zoomed one goes back to the full
                // fit.
                if (isZoomed()) {
                    fitImage();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }
        });
        // Usually returns early because the view has no size yet; the real fit happens in
        // onSizeChanged.
        fitImage();
    }

    /**
     * Shows the new image fitted to the view, unzoomed.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Handles pinch, double-tap and drag. During a pinch the parent may not take the touches.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a second finger down, the parent is stopped from taking the rest of the gesture as
        // a swipe.
        if (event.getPointerCount() > 1 && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Both detectors see every event. The scale detector goes first so that isInProgress is
        // already current when onScroll runs.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always returns true, so the view keeps receiving the move and up events of every gesture
        // it starts.
        return true;
    }

    /**
     * Reports that the image can scroll only while it is zoomed and not yet at that edge, so a
     * ViewPager parent swipes in every other case.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!isZoomed() || !mapImageRect()) {
            return false;
        }
        if (direction < 0) {
            // The 0.5 px tolerance absorbs float error. After applyMatrix snaps the left edge to
            // 0, the value may come out as -0.0001, and that must not count as room to scroll.
            return imageRect.left < -0.5f;
        }
        return imageRect.right > getWidth() + 0.5f;
    }

    private boolean isZoomed() {
        // The 1% margin stops rounding error, after zooming back down to fitScale, from counting
        // as zoomed.
        return imageMatrix != null && currentScale() > fitScale * 1.01f;
    }

    private float currentScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        // The X scale is the whole scale only because this matrix is only ever scaled and
        // translated, never rotated or skewed.
        return values[Matrix.MSCALE_X];
    }

    /** Scales the image by factor around (x, y), kept between the fitted size and MAX_ZOOM times it. */
    private void zoomBy(float factor, float x, float y) {
        float scale = currentScale();
        // For example, with fitScale 0.5, a current scale of 1.8 and a factor of 2, the product
        // 3.6 is capped at 2.0. The matrix is then scaled by 2.0 / 1.8, about 1.11.
        float target = Math.max(fitScale, Math.min(scale * factor, fitScale * MAX_ZOOM));
        // Scaling around (x, y) keeps the point under the finger or tap still on screen.
        imageMatrix.postScale(target / scale, target / scale, x, y);
        applyMatrix();
    }

    /** Fits the whole image inside the view, centred. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (imageMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // For example, a 1080 by 1920 view and a 2000 by 1000 image give min(0.54, 1.92) = 0.54.
        // The image then shows at 1080 by 540 and is moved down by (1920 - 540) / 2 = 690.
        fitScale = Math.min(getWidth() / dw, getHeight() / dh);
        // setScale replaces the whole matrix, so any zoom and pan are discarded here.
        imageMatrix.setScale(fitScale, fitScale);
        imageMatrix.postTranslate((getWidth() - dw * fitScale) / 2f, (getHeight() - dh * fitScale) / 2f);
        setImageMatrix(imageMatrix);
    }

    /** Keeps the image covering the view (or centred where it is smaller) and shows the matrix. */
    private void applyMatrix() {
        if (mapImageRect()) {
            float dx = 0;
            float dy = 0;
            // Where the image is narrower than the view it is centred. Where it is wider, a gap at
            // the left or right is closed. For example, in a 1080 px view, an image 2160 px wide
            // whose left edge is at 100 gets dx = -100.
            if (imageRect.width() <= getWidth()) {
                dx = (getWidth() - imageRect.width()) / 2f - imageRect.left;
            } else if (imageRect.left > 0) {
                dx = -imageRect.left;
            } else if (imageRect.right < getWidth()) {
                dx = getWidth() - imageRect.right;
            }
            if (imageRect.height() <= getHeight()) {
                dy = (getHeight() - imageRect.height()) / 2f - imageRect.top;
            } else if (imageRect.top > 0) {
                dy = -imageRect.top;
            } else if (imageRect.bottom < getHeight()) {
                dy = getHeight() - imageRect.bottom;
            }
            imageMatrix.postTranslate(dx, dy);
        }
        // Runs even without a drawable, so the matrix that was set is still handed to the view.
        setImageMatrix(imageMatrix);
    }

    /** Puts the image's on-screen bounds in imageRect; false when there is no image. */
    private boolean mapImageRect() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return false;
        }
        imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Moves the drawable's intrinsic bounds into view coordinates.
        imageMatrix.mapRect(imageRect);
        return true;
    }
}
