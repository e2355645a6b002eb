/*
 * Builds the app's outgoing intents and sends them all through one private start method, which
 * adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. All four repost methods open
 * RepostActivity with the same three extras and differ only in whether a caption is passed. File
 * sharing turns a path into a FileProvider content URI with a read grant and wraps the send in a
 * chooser. Opening a link tries the Instagram package first, then whatever app handles the URL.
 */
package com.ixvolix.mediadownloader.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.ixvolix.mediadownloader.base.MediaUtils;
import com.ixvolix.mediadownloader.repostActivity.RepostActivity;

import java.io.File;

/**
 * Starts the repost screen, shares files and links, copies text to the clipboard and opens links
 * in Instagram. Each method takes the Context to start from; when that Context is not an Activity
 * the started activity gets a new task.
 */
public class ShareHelper {

    /** The FileProvider authority that the manifest declares for shared files. */
    private static final String FILE_PROVIDER_AUTHORITY = "com.ixvolix.mediadownloader.provider";

    /**
     * Creates a helper; it holds no state.
     */
    public ShareHelper() {
    }

    /**
     * Opens RepostActivity for the image at path, made by account, with no caption.
     */
    public void repostImage(Context ctx, String path, String account) {
        startRepost(ctx, path, account, null);
    }

    /**
     * Opens RepostActivity for the video at path, made by account, with no caption.
     */
    public void repostVideo(Context ctx, String path, String account) {
        startRepost(ctx, path, account, null);
    }

    /**
     * Opens RepostActivity for the image at path, made by account, with the caption.
     */
    public void repostImageWithCaption(Context ctx, String path, String account, String caption) {
        startRepost(ctx, path, account, caption);
    }

    /**
     * Opens RepostActivity for the video at path, made by account, with the caption.
     */
    public void repostVideoWithCaption(Context ctx, String path, String account, String caption) {
        startRepost(ctx, path, account, caption);
    }

    /**
     * Sends the image at path with ACTION_SEND through a chooser, as a FileProvider content URI
     * that the receiver may read.
     */
    public void shareImageFile(Context ctx, String path) {
        shareFile(ctx, path, "image/*");
    }

    /**
     * Sends the video at path with ACTION_SEND through a chooser, as a FileProvider content URI
     * that the receiver may read.
     */
    public void shareVideoFile(Context ctx, String path) {
        shareFile(ctx, path, "video/*");
    }

    /**
     * Sends url as plain text with ACTION_SEND through a chooser.
     */
    public void shareLink(Context ctx, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        // A null chooser title leaves the system's default title in place.
        start(ctx, Intent.createChooser(intent, null));
    }

    /**
     * Puts text on the clipboard as plain text. A null text is put there as it is.
     */
    public void copyText(Context ctx, String text) {
        // When no clipboard service is returned, nothing is copied.
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * Opens url with ACTION_VIEW in the Instagram app. When Instagram does not resolve the intent,
     * or starting it fails, the same intent goes to any handler instead.
     */
    public void openUrl(Context ctx, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The package set here limits resolution to the Instagram app alone.
        intent.setPackage(MediaUtils.instagramPackage);
        // resolveActivity returns null when no activity in that package handles the URL, and the
        // fallback then runs without a first attempt.
        if (intent.resolveActivity(ctx.getPackageManager()) != null) {
            try {
                start(ctx, intent);
                return;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Clearing the package lets any app that views this URL take it. If none does,
        // startActivity throws ActivityNotFoundException to the caller.
        intent.setPackage(null);
        start(ctx, intent);
    }

    /**
     * Starts RepostActivity with the extras its onCreate reads: "accountNumber", "imgPath" (the
     * image or video path) and "userContent" (the caption, or null).
     */
    private void startRepost(Context ctx, String path, String account, String caption) {
        Intent intent = new Intent(ctx, RepostActivity.class);
        intent.putExtra("accountNumber", account);
        intent.putExtra("imgPath", path);
        // A null caption is still put, so the key is present with a null value.
        intent.putExtra("userContent", caption);
        start(ctx, intent);
    }

    /**
     * Sends the file at path with ACTION_SEND of the given MIME type through a chooser, with a
     * FileProvider URI and read permission granted to the receiver.
     */
    private void shareFile(Context ctx, String path, String mimeType) {
        // FileProvider throws IllegalArgumentException when the file lies outside the paths
        // declared for this authority.
        Uri uri = FileProvider.getUriForFile(ctx, FILE_PROVIDER_AUTHORITY, new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant goes on the inner intent; createChooser carries its grant flags and URI
        // over to the app picked in the chooser.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(ctx, Intent.createChooser(intent, null));
    }

    /**
     * Starts intent from ctx, adding FLAG_ACTIVITY_NEW_TASK when ctx is not an Activity.
     */
    private void start(Context ctx, Intent intent) {
        // Starting an activity from a non-Activity context without NEW_TASK makes startActivity
        // throw. For shares, the flag lands on the chooser intent.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}
