/*
 * Stand-in for Google Mobile Ads' AdSize: a banner's width and height in dp. No ad server is
 * reached; the sizes only get passed to the stand-in AdView.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** The size of a banner ad, in dp. */
public final class AdSize {

    /** Height given to an adaptive banner; a plain fixed value. */
    private static final int ADAPTIVE_HEIGHT = 50;

    private final int width;
    private final int height;

    /** A size of the given width and height in dp. */
    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner size for the given width in dp, with a fixed height. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Google Mobile Ads works the height out from the width and the screen; here it is always
        // 50 dp.
        return new AdSize(width, ADAPTIVE_HEIGHT);
    }
}
