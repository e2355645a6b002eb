/*
 * Static helpers around downloaded media: copying files or bytes into the shared MediaStore
 * gallery, choosing the download directory, testing link shapes, moving an account's history files
 * between a hidden lock folder and a visible folder, and small view helpers. Every on-disk path is
 * the download directory plus a relative path starting with a slash, and the relative paths are
 * what the history database stores, so resolveFilePath and the move methods read and write the
 * same form. Several methods read the static MainActivity.activity and DownloadFragment.historyDb,
 * which must be set before they run.
 */
package com.ixvolix.mediadownloader.base;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.ixvolix.mediadownloader.MainActivity;
import com.ixvolix.mediadownloader.R;
import com.ixvolix.mediadownloader.common.MediaScanner;
import com.ixvolix.mediadownloader.down.fragment.DownloadFragment;
import com.ixvolix.mediadownloader.model.InstaGramItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class MediaUtils {

    /**
     * Fixed strings shared across the app for feedback, folder and screen names, and the store and
     * site links.
     */
    public static String feedbackEmail = "support@mail.example";
    public static String feedbackSubject = "FeedBack to MediaDownloader";

    public static String appFolderName = "mediaDownloader";
    public static String mainActivityName = "MainActivity";
    public static String historyActivityName = "HistoryActivity";
    public static String findTabName = "Find";
    public static String settingTabName = "Setting";

    public static String playStoreUrl = "https://play.google.com/store/apps/details?id=com.instagram.android";
    public static String instagramPackage = "com.instagram.android";
    public static String instagramUrl = "https://www.instagram.com/";

    public static void saveToGallery(Context context, File file) {
        try {
            // Suffix is the text after the last dot; with no dot, lastIndexOf gives -1 and the
            // whole path becomes the suffix. For a file named clip.JPG the suffix is JPG,
            // lowercased to jpg, so the image branch with image/jpeg is taken; a webp file falls
            // to the video branch.
            String suffix = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".") + 1);
            ContentValues values = new ContentValues();
            Uri uri = null;
            String fileRelPath = "";
            // Any suffix containing jpg, jpeg or png goes to images, labelled image/png for png and
            // image/jpeg otherwise. Everything else goes to video as video/mp4.
            if (suffix.toLowerCase().contains("jpg") || suffix.toLowerCase().contains("jpeg") || suffix.toLowerCase().contains("png")) {
                // Items land in Pictures or Movies under a subfolder named after the app with
                // spaces removed, so an app name My App gives Pictures/MyApp.
                fileRelPath = Environment.DIRECTORY_PICTURES + File.separator + context.getResources().getString(R.string.app_name).replace(" ", "");
                values.put(MediaStore.MediaColumns.MIME_TYPE, suffix.toLowerCase().contains("png") ? "image/png" : "image/jpeg");
                // RELATIVE_PATH, IS_PENDING and VOLUME_EXTERNAL_PRIMARY are MediaStore API 29
                // names; anything that throws here is printed and swallowed by the outer catch.
                uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                fileRelPath = Environment.DIRECTORY_MOVIES+File.separator+context.getResources().getString(R.string.app_name).replace(" ", "");
                values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                uri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            }
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, fileRelPath);
            values.put(MediaStore.MediaColumns.TITLE, file.getName());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            // DATE_ADDED is in seconds while DATE_TAKEN is in milliseconds, hence the division
            // only on the first.
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
            // The entry is inserted as pending so it is not visible to other apps until the copy
            // has finished and the flag is cleared below.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            Uri entryUri = context.getContentResolver().insert(uri, values);
            int size = 0;
            // If the insert returns null nothing is copied and the caller gets no sign of it.
            if (entryUri != null) {
                try (InputStream inputStream = new FileInputStream(file);
                     ParcelFileDescriptor pdf = context.getContentResolver().openFileDescriptor(entryUri, "w");
                     FileOutputStream fos = new FileOutputStream(pdf.getFileDescriptor())) {
                    byte[] buffer = new byte[1024];
                    // Copies in 1 KB chunks until read stops returning a positive count.
                    while ((size = inputStream.read(buffer)) > 0) {
                        fos.write(buffer, 0, size);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed copy removes the entry instead of publishing it.
                    context.getContentResolver().delete(entryUri, null, null);
                    return;
                }
                values.clear();
                // Clearing IS_PENDING publishes the finished file to the gallery.
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                context.getContentResolver().update(entryUri, values, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static File getDownloadDir(Context context) {
        // From Android 10 on, the app's own external Downloads folder; earlier, the root of
        // external storage. Callers append relative paths such as /log/ directly to this File's
        // string form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        } else {
            return Environment.getExternalStorageDirectory();
        }
    }


    public static int[] getImageSize(String pathName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header, so no pixels are allocated; the result is
        // {width, height}, width first.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        int height = options.outHeight;
        int width = options.outWidth;
        return new int[]{width, height};
    }

    public static boolean isInstagramPostUrl(String url) {
        boolean matches = false;
        // Null or empty text is never a match.
        if (TextUtils.isEmpty(url)) {
            matches = false;
        } else {
            // String.matches must cover the whole input; the lazy groups match any text, so each
            // pattern reduces to a fixed https prefix followed by anything. A post link qualifies
            // on the www host under /p/, under a username then /p/, or on the short-link host.
            matches = url.matches("https://www.instagram.com/p/(.*?)/(.*?)") || url.matches("https://www.instagram.com/p/(.*?)") || url.matches("https://ig.me/(.*?)") || url.matches("https://www.instagram.com/(.*?)/p/(.*?)");
        }
        return matches;
    }

    public static boolean isInstagramTvUrl(String url) {
        boolean matches = false;
        if (TextUtils.isEmpty(url)) {
            matches = false;
        } else {
            // Only the www host with a /tv/ path qualifies.
            matches = url.matches("https://www.instagram.com/tv/(.*?)");
        }
        return matches;
    }

    public static boolean isInstagramProfileUrl(String url) {
        boolean matches = false;
        if (TextUtils.isEmpty(url)) {
            matches = false;
        } else {
            // Only the bare host without www qualifies, so a www profile link returns false here.
            matches = url.matches("https://instagram.com/(.*?)");
        }
        return matches;
    }

    /**
     * Moves every history item for the account into the hidden .mediaDownloadLock folder, stores
     * each new relative path and sets the account's lock state to 1. Items that have an image path
     * are treated as images; the rest use the video path.
     */
    public static void lockDownloads(Context context, String account) {
        try {
            // Lists the account's rows first; any exception anywhere ends the whole method, so
            // files already moved stay moved and the account's lock state is not updated.
            List<InstaGramItem> items = DownloadFragment.historyDb.listFilesByAccount(account);
            File folder = new File(getDownloadDir(MainActivity.activity) + "/.mediaDownloadLock/");
            if (!folder.exists()) {
                // mkdir makes only this one folder, so the download directory must already exist.
                folder.mkdir();
            }
            for (InstaGramItem item : items) {
                File localFile = null;
                String fileName = null;
                boolean isVideo = false;
                // A non-null image path wins even if the row also has a video path.
                if (item.getImgPath() != null) {
                    localFile = new File(getDownloadDir(MainActivity.activity) + item.getImgPath());
                    // File name is the text after the last slash, so /mediaDownloader//a.jpg gives
                    // a.jpg.
                    fileName = item.getImgPath().substring(item.getImgPath().lastIndexOf("/") + 1);
                    isVideo = false;
                } else {
                    localFile = new File(getDownloadDir(MainActivity.activity) + item.getVideoPath());
                    fileName = item.getVideoPath().substring(item.getVideoPath().lastIndexOf("/") + 1);
                    isVideo = true;
                }
                // The stored relative path keeps the doubled slash; File collapses it when the
                // file is opened.
                String relPath = "/.mediaDownloadLock//" + fileName;
                String desPath = getDownloadDir(MainActivity.activity) + relPath;
                // Rows whose file is missing keep their old path, yet the account state below is
                // still set.
                if (localFile.exists()) {
                    try (FileInputStream in = new FileInputStream(localFile);
                         FileOutputStream out = new FileOutputStream(desPath)) {
                        int len;
                        byte[] buffer = new byte[1024];
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    // Copy then delete acts as the move; the database path is updated only after
                    // both.
                    localFile.delete();
                    if (isVideo) {
                        DownloadFragment.historyDb.updateVideoPath(item.getId(), relPath);
                    } else {
                        DownloadFragment.historyDb.updateImgPath(item.getId(), relPath);
                    }
                    // The scan is on the old, now deleted, path.
                    MediaScanner.scanFile(context, localFile);
                }
            }

            DownloadFragment.historyDb.updateHideStatusByAccount(account, 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same move as lockDownloads, but into mediaDownloader/, with lock state 0 and a scan
     * broadcast for the new path.
     */
    public static void publishDownloads(Context context, String account) {
        try {
            List<InstaGramItem> items = DownloadFragment.historyDb.listFilesByAccount(account);
            // Target is the visible mediaDownloader folder, the same name as appFolderName.
            File folder = new File(getDownloadDir(MainActivity.activity) + "/mediaDownloader/");
            if (!folder.exists()) {
                folder.mkdir();
            }
            for (InstaGramItem item : items) {
                File localFile = null;
                String fileName = null;
                boolean isVideo = false;
                if (item.getImgPath() != null) {
                    localFile = new File(getDownloadDir(MainActivity.activity) + item.getImgPath());
                    fileName = item.getImgPath().substring(item.getImgPath().lastIndexOf("/") + 1);
                    isVideo = false;
                } else {
                    localFile = new File(getDownloadDir(MainActivity.activity) + item.getVideoPath());
                    fileName = item.getVideoPath().substring(item.getVideoPath().lastIndexOf("/") + 1);
                    isVideo = true;
                }
                String relPath = "/mediaDownloader//" + fileName;
                String desPath = getDownloadDir(MainActivity.activity) + relPath;
                if (localFile.exists()) {
                    try (FileInputStream in = new FileInputStream(localFile);
                         FileOutputStream out = new FileOutputStream(desPath)) {
                        int len;
                        byte[] buffer = new byte[1024];
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    localFile.delete();
                    if (isVideo) {
                        DownloadFragment.historyDb.updateVideoPath(item.getId(), relPath);
                    } else {
                        DownloadFragment.historyDb.updateImgPath(item.getId(), relPath);
                    }
                    // Two notices follow the move: a scan broadcast for the new file and a scan of
                    // the old path.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + desPath)));
                    MediaScanner.scanFile(context, localFile);
                }
            }

            // State 0 marks the account as unlocked, undoing the 1 set by lockDownloads.
            DownloadFragment.historyDb.updateHideStatusByAccount(account, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes two strings and does nothing with them.
     */
    public static void noOp(String msg, String msg1) {
    }

    public static void bindCloseOnClick(Activity activity, View view) {
        // Replaces any click listener already on the view; a click finishes the given activity.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
    }

    /**
     * Byte-array form of saveToGallery. Returns the inserted Uri, and null if the insert returned
     * null or threw or the write failed; a failed write removes the entry.
     */
    public static Uri saveBytesToGallery(Context context, byte[] data, File file) {
        Uri savedUri = null;
        try {
            // A null data array throws here and is caught, so the method returns null.
            int size = data.length;
            String suffix = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".") + 1);
            ContentValues values = new ContentValues();
            Uri uri = null;
            String fileRelPath = "";
            if (suffix.toLowerCase().contains("jpg") || suffix.toLowerCase().contains("jpeg") || suffix.toLowerCase().contains("png")) {
                fileRelPath = Environment.DIRECTORY_PICTURES + File.separator + context.getResources().getString(R.string.app_name).replace(" ", "");
                values.put(MediaStore.MediaColumns.MIME_TYPE, suffix.toLowerCase().contains("png") ? "image/png" : "image/jpeg");
                uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                fileRelPath = Environment.DIRECTORY_MOVIES + File.separator + context.getResources().getString(R.string.app_name).replace(" ", "");
                values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                uri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            }
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, fileRelPath);
            values.put(MediaStore.MediaColumns.TITLE, file.getName());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            Uri entryUri = context.getContentResolver().insert(uri, values);
            if (entryUri != null) {
                try (ParcelFileDescriptor pdf = context.getContentResolver().openFileDescriptor(entryUri, "w");
                     FileOutputStream fos = new FileOutputStream(pdf.getFileDescriptor())) {
                    // The whole array is written in one call.
                    fos.write(data, 0, size);
                } catch (Exception e) {
                    e.printStackTrace();
                    context.getContentResolver().delete(entryUri, null, null);
                    return null;
                }
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                context.getContentResolver().update(entryUri, values, null, null);
            }
            // Still null when the insert returned null.
            savedUri = entryUri;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return savedUri;
    }


    public static void addPressFeedback(View v) {
        // A null view is ignored.
        if (v != null) {
            // Dims the view to 60% opacity while pressed and restores full opacity on release or
            // cancel; returning false lets the view's own click handling still run.
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            view.setAlpha(0.6f);
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            view.setAlpha(1.0f);
                            break;
                    }
                    return false;
                }
            });
        }

    }


    public static String resolveFilePath(String relPath) {
        // Looks in the download directory, then the app's internal files directory, and returns
        // the first existing path; if neither exists it returns the download-directory path
        // anyway. For /mediaDownloader//a.jpg present only in internal storage, the second path is
        // returned.
        String path1 = getDownloadDir(MainActivity.activity) + relPath;
        File file1 = new File(path1);
        if (file1.exists()) {
            return path1;
        } else {
            String path2 = MainActivity.activity.getApplicationContext().getFilesDir() + relPath;
            File file2 = new File(path2);
            if (file2.exists()) {
                return path2;
            } else {
                return path1;
            }
        }
    }

}
