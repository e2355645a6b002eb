/*
 * Turns an image file into a bitmap of an exact size in two steps: a subsampled decode that reads
 * the file at a power-of-two reduction, then a filtered rescale to the target size. The
 * intermediate bitmap is freed unless it is the result. The size from MediaUtils.getImageSize
 * picks the reduction before any pixels are loaded.
 */
package com.ixvolix.mediadownloader.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvolix.mediadownloader.base.MediaUtils;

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
        // A zero or negative width or height stops here, before any pixels are decoded.
        int[] size = MediaUtils.getImageSize(path);
        if (size[0] <= 0 || size[1] <= 0) {
            return null;
        }

        int sampleSize = 1;
        // The sample size doubles while one more halving still covers both targets. Example: a
        // 4000x3000 file for 500x500 goes 1 to 2 to 4 (1000x750). At 8 the height would be 375,
        // below 500, so 4 is kept.
        while (size[0] / (sampleSize * 2) >= w && size[1] / (sampleSize * 2) >= h) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }

        Bitmap scaled = Bitmap.createScaledBitmap(decoded, w, h, true);
        // createScaledBitmap can return the source itself when it already has the target size, and
        // recycling it then would free the result.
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
