/*
 * Appends timestamped crash text, or a bare line break, to crash.log under log/crash in the
 * download directory. Each call runs its file work on its own single-use executor so the calling
 * thread does no disk I/O, and the directory comes from MainActivity.activity, so that static must
 * be set first. Crash text is written only below Android 10.
 */
package com.ixvolix.mediadownloader.base;

import android.os.Build;

import com.ixvolix.mediadownloader.MainActivity;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CrashLogger {

    /**
     * Path pieces are joined by string concatenation; the doubled slash where log and crash meet
     * is collapsed when File parses the path.
     */
    private static String logDirName = "/log/";
    private static String crashDirName = "/crash/";
    private static String crashFileName = "crash.log";

    public static void writeCrashLog(final String log) {
        // On Android 10 and later the call does nothing.
        if (Build.VERSION.SDK_INT < (Build.VERSION_CODES.Q)) {
            // Each call builds its own executor, so writes from separate calls are not ordered
            // against each other. It is shut down once its write is queued, so its thread ends
            // after the write.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 100, 10, TimeUnit.MINUTES, new LinkedBlockingDeque<Runnable>());
            executor.execute(() -> {
                try {
                    File folder = new File(MediaUtils.getDownloadDir(MainActivity.activity) + logDirName);
                    // mkdir creates one level only, so log must exist before crash is made inside
                    // it.
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    File crashFolder = new File(MediaUtils.getDownloadDir(MainActivity.activity) + logDirName + crashDirName);
                    if (!crashFolder.exists()) {
                        crashFolder.mkdir();
                    }
                    // Opened in append mode: each entry adds a CRLF and then the time, -->, and
                    // the text.
                    try (FileWriter fileWriter = new FileWriter(MediaUtils.getDownloadDir(MainActivity.activity) + logDirName + crashDirName + crashFileName, true)) {
                        fileWriter.write("\r\n");
                        // Pattern yyyy-MM-dd HH:mm:ss in the device's default time zone.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String now = format.format(new Date());
                        fileWriter.write(now + "-->" + log);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError error) {
                    // OutOfMemoryError is caught separately since it is not an Exception; a huge
                    // log string is dropped rather than ending the worker thread with an error.
                    error.printStackTrace();
                }
            });
            executor.shutdown();
        }
    }

    /**
     * Appends only a line break, and does so on every API level. Its executor too is shut down
     * once the write is queued.
     */
    public static void writeLogSeparator() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 100, 10, TimeUnit.MINUTES, new LinkedBlockingDeque<Runnable>());
        executor.execute(() -> {
            try {
                File folder = new File(MediaUtils.getDownloadDir(MainActivity.activity) + logDirName);
                if (!folder.exists()) {
                    folder.mkdir();
                }
                File crashFolder = new File(MediaUtils.getDownloadDir(MainActivity.activity) + logDirName + crashDirName);
                if (!crashFolder.exists()) {
                    crashFolder.mkdir();
                }
                try (FileWriter fileWriter = new FileWriter(MediaUtils.getDownloadDir(MainActivity.activity) + logDirName + crashDirName + crashFileName, true)) {
                    fileWriter.write("\r\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
        });
        executor.shutdown();
    }
}
