/*
 * Wraps Glide's CircleCrop so the transformation can be built from a Context; all behaviour is
 * inherited, and the class has no fields of its own.
 */
package com.ixvolix.mediadownloader.common;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * A Glide transformation that crops the image to a circle, for the round avatars. Glide's
 * CircleCrop does the work.
 */
public class CircleCropTransform extends CircleCrop {

    /**
     * Creates the transformation. The context is not needed and is not kept.
     */
    public CircleCropTransform(Context context) {
        super();
    }
}
