/*
 * Keeps a list of snowflakes and animates them by redrawing every frame. onDraw draws each visible
 * flake, moves it while running, and then schedules the next frame. The list is rebuilt whenever
 * the view's size or the flake count changes. Positions come from the view size, and sizes, speeds
 * and sway are scaled by screen density, so the snowfall looks the same on any screen. pause only
 * stops the moving and the scheduling, so the last frame stays on screen until resume invalidates
 * again.
 */
package com.ixvolix.mediadownloader.snowingview.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixvolix.mediadownloader.util.random.RandomUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent view on which snowflakes fall. Each flake starts small and grows as it falls,
 * sways a little sideways, and comes back at the top with a new position once it leaves the
 * bottom. A flake with a bitmap draws the bitmap; one without draws a white dot.
 */
public class SnowingView extends View {

    /**
     * Cleared and refilled only by createSnowflakes; onDraw reads it and moves the flakes in
     * place.
     */
    private final List<Snowflake> snowflakes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every bitmap flake in every frame, so onDraw allocates no matrices.
     */
    private final Matrix bitmapMatrix = new Matrix();
    private final float density;
    /**
     * Takes effect at the next size change or setSnowflakeCount call.
     */
    private int snowflakeCount = 30;
    private boolean running = true;

    public SnowingView(Context context) {
        this(context, null);
    }

    public SnowingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        // White at an alpha of 0xDD out of 0xFF, about 87% opaque. The same paint draws the
        // bitmaps too, so they get that alpha as well.
        paint.setColor(0xDDFFFFFF);
    }

    /**
     * Sets how many snowflakes fall at once and starts a new snowfall of that many.
     */
    public void setSnowflakeCount(int count) {
        // A negative count becomes 0. An empty list makes onDraw stop scheduling frames.
        snowflakeCount = Math.max(0, count);
        createSnowflakes();
        invalidate();
    }

    /**
     * Stops the snowflakes where they are.
     */
    public void pause() {
        running = false;
    }

    /**
     * Makes paused snowflakes fall again.
     */
    public void resume() {
        if (!running) {
            running = true;
            // The invalidate is needed because onDraw stopped rescheduling itself while paused.
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Flakes are placed by the width and height, so every size change throws the old flakes
        // away.
        createSnowflakes();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Snowflake flake : snowflakes) {
            // Flakes that are not visible are neither drawn nor moved. createSnowflakes makes all
            // of them visible.
            if (flake.isVisible()) {
                drawSnowflake(canvas, flake);
                // Each flake is drawn before it moves, so a frame shows the position computed in
                // the previous frame.
                if (running) {
                    moveSnowflake(flake);
                }
            }
        }
        if (running && !snowflakes.isEmpty()) {
            // Requests the next onDraw at the next display frame, giving one step per frame. The
            // loop ends once paused or when there are no flakes.
            postInvalidateOnAnimation();
        }
    }

    /** Fills the view with new flakes spread over its whole height. */
    private void createSnowflakes() {
        snowflakes.clear();
        // Before layout the size is 0. The list then stays empty, and onSizeChanged fills it
        // later.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        for (int i = 0; i < snowflakeCount; i++) {
            snowflakes.add(new Snowflake.SnowflakeBuilder()
                    .setX(RandomUtil.randomFloat(getWidth()))
                    .setY(RandomUtil.randomFloat(getHeight()))
                    .setSize(RandomUtil.randomFloatInRange(0.5f * density, 1.3f * density))
                    .setSpeed(RandomUtil.randomFloatInRange(1f * density, 3f * density))
                    .setRotation(RandomUtil.randomFloat(360f))
                    .setVisible(true)
                    .build());
        }
    }

    /** Drops the flake by its speed, sways it, grows it, and respawns it at the top past the bottom. */
    private void moveSnowflake(Snowflake flake) {
        // Rotation advances 2 degrees each frame and wraps at 360. It drives both the bitmap's
        // turn and the sideways sway.
        flake.setRotation((flake.getRotation() + 2f) % 360f);
        // The sway is the sine of the rotation times 0.5 dp per frame, so x swings back and forth
        // once every 180 frames.
        flake.setX(flake.getX() + (float) Math.sin(Math.toRadians(flake.getRotation())) * 0.5f * density);
        flake.setY(flake.getY() + flake.getSpeed());
        flake.grow();
        float radius = flake.getSize() * flake.getScale();
        // Comparing with the radius lets a flake leave the bottom completely before it respawns.
        // It reappears at y = -radius, just above the top edge.
        if (flake.getY() - radius > getHeight()) {
            flake.reset();
            flake.setX(RandomUtil.randomFloat(getWidth()));
            flake.setY(-radius);
        }
    }

    /** Draws the flake's bitmap, turned by its rotation, or a dot when it has none. */
    private void drawSnowflake(Canvas canvas, Snowflake flake) {
        float radius = flake.getSize() * flake.getScale();
        Bitmap bitmap = flake.getBitmap();
        if (bitmap == null) {
            canvas.drawCircle(flake.getX(), flake.getY(), radius, paint);
            return;
        }
        // Scales the bitmap so its width equals the flake's diameter; for example, radius 6 with a
        // 24 px bitmap gives 0.5. The max with 1 avoids dividing by zero for a zero-width bitmap.
        float scale = 2f * radius / Math.max(1, bitmap.getWidth());
        // Order matters: centre the bitmap on the origin, scale it, rotate it about its centre,
        // and only then move it to the flake. Translating first would rotate it around its corner.
        bitmapMatrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        bitmapMatrix.postScale(scale, scale);
        bitmapMatrix.postRotate(flake.getRotation());
        bitmapMatrix.postTranslate(flake.getX(), flake.getY());
        canvas.drawBitmap(bitmap, bitmapMatrix, paint);
    }
}
