/*
 * Two file-size helpers: one reads a length and counts missing files as zero, the other turns a
 * byte count into a short unit string.
 */
package com.ixvolix.mediadownloader.common;

import java.io.File;
import java.util.Locale;

/**
 * Reads file sizes and writes them as readable text.
 */
public class FileIo {

    private FileIo() {
    }

    /**
     * Returns the size of file in bytes, or 0 when file is null, missing or not a plain file.
     */
    public static long fileLength(File file) {
        if (file == null || !file.isFile()) {
            return 0;
        }
        return file.length();
    }

    /**
     * Writes size as readable text: whole bytes below 1 KB ("512 B"), otherwise KB, MB or GB with
     * one decimal ("1.2 MB"). 1 KB is 1024 bytes.
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        // Each step divides by 1024. For example, 1,300,000 bytes is 1269.5 KB, which is not below
        // 1024, so it moves on to 1.2 MB.
        double kb = size / 1024.0;
        if (kb < 1024) {
            // Locale.US keeps the decimal mark a dot whatever the device language.
            return String.format(Locale.US, "%.1f KB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.US, "%.1f MB", mb);
        }
        return String.format(Locale.US, "%.1f GB", mb / 1024.0);
    }
}
