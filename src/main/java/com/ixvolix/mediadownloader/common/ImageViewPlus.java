/*
 * Draws an avatar as a circle. Each draw clips the canvas to a circular path, lets ImageView paint
 * the centre-cropped image inside it, then strokes the ring on the same circle outside the clip.
 * The ring colour lives only in the ring paint, so setBorderColor changes it and invalidates
 * without touching the image.
 */
package com.ixvolix.mediadownloader.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An avatar ImageView: the image is cropped to a circle and a coloured ring is drawn around it.
 */
public class ImageViewPlus extends ImageView {

    /** Ring colour of an account that has downloads the user has not seen yet. */
    public static final int BORDER_COLOR_ACTIVE = 0xFFFF4081;
    /** Ring colour of an account with nothing new. */
    public static final int BORDER_COLOR_DEFAULT = 0xFFE0E0E0;
    /** The default ring colour, the same as BORDER_COLOR_DEFAULT. */
    public static final int borderColor = BORDER_COLOR_DEFAULT;

    /**
     * Stroke of the ring, 2 dp wide. Its width also shrinks the circle, so the stroke is not cut
     * at the view's edge.
     */
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw, so no path is allocated per frame.
     */
    private final Path clipPath = new Path();

    public ImageViewPlus(Context context) {
        this(context, null);
    }

    public ImageViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f,
                getResources().getDisplayMetrics()));
        ringPaint.setColor(BORDER_COLOR_DEFAULT);
    }

    /**
     * Sets the colour of the ring around the image and redraws it.
     */
    public void setBorderColor(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the stroke is taken off so the whole ring fits. A 48x40 px view with a 6 px stroke
        // gets radius 20 - 3 = 17.
        float radius = Math.min(getWidth(), getHeight()) / 2f - ringPaint.getStrokeWidth() / 2f;
        // A view too small for the stroke draws nothing, not even the image.
        if (radius <= 0) {
            return;
        }
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // The clip is saved and then restored before the ring is drawn; without that, the outer
        // half of the ring's stroke would be clipped away.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
        canvas.drawCircle(cx, cy, radius, ringPaint);
    }
}
