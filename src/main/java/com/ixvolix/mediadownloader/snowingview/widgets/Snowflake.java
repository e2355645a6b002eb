/*
 * Holds the mutable state of one flake: position, speed, rotation, visibility, bitmap and a scale
 * factor. SnowflakeBuilder collects the starting values, and build() copies them into a new
 * Snowflake. After that, the setters move, rotate and show or hide the flake, and grow() and
 * reset() move the scale between its start value and its cap.
 */
package com.ixvolix.mediadownloader.snowingview.widgets;

import android.graphics.Bitmap;

/**
 * This class is responsible for marking any snow-shape.
 * You can set attributes like position, size, speed, rotation or bitmap.
 */
public class Snowflake {

    private float x;
    private float y;
    private float size;
    private float speed;
    /**
     * Not taken from the builder: every flake starts at 0.2, and only grow() and reset() change
     * it.
     */
    private float scale = 0.2f;
    private float rotation = 0;
    private Bitmap bitmap;
    private boolean visible;

    /**
     * Private, so build() is the only way to create a flake. Builder fields left unset keep Java
     * defaults, so a flake built without setVisible(true) starts invisible.
     */
    private Snowflake(SnowflakeBuilder builder) {
        x = builder.x;
        y = builder.y;
        speed = builder.speed;
        size = builder.size;
        bitmap = builder.bitmap;
        rotation = builder.rotation;
        visible = builder.visible;
    }

    public float getScale() {
        return scale;
    }

    public float getRotation() {
        return rotation;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getSize() {
        return size;
    }

    public float getSpeed() {
        return speed;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setCount(int count) {
    }

    public void setDebug(boolean debug) {
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * SnowflakeBuilder has no bitmap setter, so this is the public way to give a flake its image.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Adds 0.3 while scale is under 4.0. Starting from 0.2, twelve calls reach about 3.8, the
     * thirteenth reaches about 4.1, and later calls leave it there.
     */
    public void grow() {
        if (scale < 4.0f)
            scale += 0.3f;
    }

    /**
     * Returns only the scale to 0.2; position, speed and visibility are left as they are.
     */
    public void reset() {
        scale = 0.2f;
    }

    /**
     * Each setter returns the builder so calls can be chained before build().
     */
    public static class SnowflakeBuilder {
        float x;
        float y;
        float size;
        float speed;
        int count;
        Bitmap bitmap;
        float rotation;
        boolean visible;

        public Snowflake build() {
            return new Snowflake(this);
        }

        public SnowflakeBuilder setX(float x) {
            this.x = x;
            return this;
        }

        public SnowflakeBuilder setY(float y) {
            this.y = y;
            return this;
        }

        public SnowflakeBuilder setSize(float size) {
            this.size = size;
            return this;
        }

        public SnowflakeBuilder setCount(int count) {
            this.count = count;
            return this;
        }

        public SnowflakeBuilder setSpeed(float speed) {
            this.speed = speed;
            return this;
        }

        public SnowflakeBuilder setRotation(float rotation) {
            this.rotation = rotation;
            return this;
        }

        public SnowflakeBuilder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }
    }


}
