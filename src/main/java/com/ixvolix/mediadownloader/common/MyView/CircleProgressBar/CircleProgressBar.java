/*
 * Draws a track ring in the largest square that fits inside the padding, then a round-capped arc
 * over it from twelve o'clock. The setters keep progress within 0..max and only invalidate. All
 * geometry is worked out again in every onDraw from the current size and padding.
 */
package com.ixvolix.mediadownloader.common.MyView.CircleProgressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A round progress bar: a faint full ring with an arc over it, drawn clockwise from the top, whose
 * length is the share of progress in max.
 */
public class CircleProgressBar extends View {

    /**
     * Track and arc share a 4 dp stroke, so the arc lies exactly over the translucent grey track.
     */
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Starts at 0 of 100, so the arc is empty.
     */
    private int max = 100;
    private int progress = 0;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f,
                getResources().getDisplayMetrics());
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(0x40888888);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFFFF4081);
    }

    /**
     * Returns the value at which the arc is a full circle.
     */
    public int getMax() {
        return max;
    }

    /**
     * Sets the value at which the arc is a full circle (0 or more). The progress is kept within it.
     */
    public void setMax(int max) {
        // A negative max becomes 0, and then no arc is ever drawn.
        this.max = Math.max(0, max);
        if (progress > this.max) {
            progress = this.max;
        }
        invalidate();
    }

    /**
     * Returns the current progress, which is never above max.
     */
    public int getProgress() {
        return progress;
    }

    /**
     * Sets the progress, kept between 0 and max, and redraws the arc.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = arcPaint.getStrokeWidth() / 2f;
        // Side of the largest square inside the padding; the square is centred along the longer
        // side.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // Inset by half the stroke so the stroke stays inside the square. With size 100 and a 4 px
        // stroke, the oval spans 2 to 98.
        bounds.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawOval(bounds, ringPaint);
        // Checking max > 0 also keeps the sweep from dividing by zero.
        if (max > 0 && progress > 0) {
            // In Android's angles -90 is the top and sweeps run clockwise. For example, progress
            // 25 of 100 sweeps 90 degrees, ending at three o'clock.
            canvas.drawArc(bounds, -90f, 360f * progress / max, false, arcPaint);
        }
    }
}
