/*
 * Each draw lays out one row: a thick reached line from the left padding, a 3 dp gap, the
 * percentage text, another gap, then a thin unreached line to the right padding. The bar length is
 * the width left after the text and both gaps, so the text slides right as the percentage grows
 * and stays inside the view at 100%. The setters only store values and invalidate. onMeasure makes
 * the view as tall as the text or the line, whichever is taller.
 */
package com.ixvolix.mediadownloader.common.MyView.numberprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A horizontal progress bar with the percentage drawn at the end of the reached part. The part
 * left of the text is the reached colour, the part right of it the unreached colour.
 */
public class NumberProgressBar extends View {

    private static final int REACHED_COLOR = 0xFFFF4081;
    private static final int UNREACHED_COLOR = 0xFFCCCCCC;

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Gap between the text and the line on each side of it.
     */
    private final float textOffset;
    private int max = 100;
    private int progress = 0;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        reachedPaint.setColor(REACHED_COLOR);
        reachedPaint.setStrokeWidth(dp(2f));
        unreachedPaint.setColor(UNREACHED_COLOR);
        unreachedPaint.setStrokeWidth(dp(1f));
        textPaint.setColor(REACHED_COLOR);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f,
                getResources().getDisplayMetrics()));
        textOffset = dp(3f);
    }

    /**
     * Sets the value that counts as 100%. A max of 0 or less shows 0%.
     */
    public void setMax(int max) {
        this.max = Math.max(0, max);
        invalidate();
    }

    /**
     * Sets the current progress; the bar and the percentage are redrawn.
     */
    public void setProgress(int progress) {
        // Only negatives are clamped. Progress above max is kept here and capped at 100% when
        // drawn.
        this.progress = Math.max(0, progress);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ascent is negative, so descent minus ascent is the full text height, rounded up.
        int textHeight = (int) Math.ceil(textPaint.descent() - textPaint.ascent());
        int height = Math.max(textHeight, (int) Math.ceil(reachedPaint.getStrokeWidth()))
                + getPaddingTop() + getPaddingBottom();
        // The width follows the parent's spec. The height asks for the text or line height plus
        // padding, within what the spec allows.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Multiplying as a long keeps progress * 100 from overflowing an int. For example, 45 of
        // 60 gives 4500 / 60 = 75%. Progress beyond max is capped at 100.
        int percent = max <= 0 ? 0 : (int) Math.min(100L, progress * 100L / max);
        String text = percent + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Room for the lines: the width minus the text and both gaps, never negative on a tiny
        // view.
        float barSpace = Math.max(0f, right - left - textWidth - 2 * textOffset);

        float reachedEnd = left + barSpace * percent / 100f;
        if (reachedEnd > left) {
            canvas.drawLine(left, centerY, reachedEnd, centerY, reachedPaint);
        }
        // At 0% no reached line is drawn, and the text starts right at the padding with no leading
        // gap.
        float textStart = reachedEnd + (reachedEnd > left ? textOffset : 0f);
        // Puts the text's vertical centre on centerY by moving the baseline by minus half of
        // ascent plus descent.
        float textBaseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, textStart, textBaseline, textPaint);
        float unreachedStart = textStart + textWidth + textOffset;
        // At 100% the unreached start lands exactly on right, so this line is skipped.
        if (unreachedStart < right) {
            canvas.drawLine(unreachedStart, centerY, right, centerY, unreachedPaint);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
