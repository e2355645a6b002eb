/*
 * Hands file paths to the platform's MediaScannerConnection so the media store matches what is on
 * disk. The folder method only lists the folder and passes each plain file to the single-file
 * method. Both ignore null arguments and return before any scan finishes.
 */
package com.ixvolix.mediadownloader.common;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Tells the media store that files have changed, so that galleries add new files and drop deleted
 * ones.
 */
public class MediaScanner {

    private MediaScanner() {
    }

    /**
     * Asks the media scanner to scan file's path. The file may already be deleted; the scan then
     * removes it from the media store.
     */
    public static void scanFile(Context context, File file) {
        if (context == null || file == null) {
            return;
        }
        // Null MIME types leave the scanner to infer the type from the extension. A null callback
        // means the result is never reported.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * Asks the media scanner to scan each file directly inside dir. Nothing happens when dir is
     * missing, not a folder or empty.
     */
    public static void scanFolder(Context context, File dir) {
        if (context == null || dir == null) {
            return;
        }
        // listFiles returns null when dir does not exist, is not a folder or cannot be read.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only direct files are scanned; subfolders are not walked.
            if (file.isFile()) {
                scanFile(context, file);
            }
        }
    }
}
