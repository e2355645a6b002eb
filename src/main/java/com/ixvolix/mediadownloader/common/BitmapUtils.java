package com.ixvolix.mediadownloader.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files to bitmaps of a given size and frees bitmaps.
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Decodes the image file at path and scales it to exactly w by h pixels. The file is first
     * decoded at the largest power-of-two reduction that still covers w by h, to save memory.
     * Returns null when the path is null, the size is not positive or the file cannot be decoded.
     */
    public static Bitmap decodeScaledBitmap(String path, int w, int h) {
        if (path == null || w <= 0 || h <= 0) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }

        int sampleSize = 1;
        while (bounds.outWidth / (sampleSize * 2) >= w && bounds.outHeight / (sampleSize * 2) >= h) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }

        Bitmap scaled = Bitmap.createScaledBitmap(decoded, w, h, true);
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }

    /**
     * Recycles bitmap unless it is null or already recycled.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
