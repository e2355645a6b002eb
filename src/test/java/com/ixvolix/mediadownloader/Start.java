/*
 * Starts the app the way a launcher tap does, on a fixed 360x640dp xhdpi screen, and writes what
 * it shows to stdout. An optional link property turns the start into a text share to MainActivity.
 * The test then waits for the link's result and lets the app settle, then prints the download
 * page's text, any toast and showing dialog, and saves a screenshot. It lists the download and
 * user folders, switches to the history tab and prints it. If push.title is set, it feeds a
 * message to MyFirebaseMessagingService and prints every posted notification.
 */
package com.ixvolix.mediadownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.ixvolix.mediadownloader.base.MediaUtils;
import com.ixvolix.mediadownloader.service.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * The launcher: starts the app as Android does when the user taps its icon, with Instagram
 * routed to the stand-in server (stubs/site). Settings: -Dlink=... delivers a link as a share;
 * -Dpush.title=... -Dpush.body=... delivers a push message; -Dscreenshot=... names the PNG
 * (default target/screenshot.png). It prints what the screen shows and where downloads went.
 * Run: mvn -q test -Dtest=Start -Dlink=https://www.instagram.com/p/SAMPLE1/
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // The native graphics set up their buffer classes on the first buffer call. Made here, on
        // the main thread, so that two Glide threads decoding a reel never race to do it.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsFromBuffer(ByteBuffer.allocate(4));
        AppHost.startInstagram();
        AppHost.prepare(true);
        // An empty link means a plain launch with a null intent.
        String link = System.getProperty("link", "");
        Intent intent = null;
        if (!link.isEmpty()) {
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
                    .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        }
        MainActivity activity = AppHost.launch(intent).get();
        TextView user = activity.findViewById(R.id.home_username);
        if (!link.isEmpty()) {
            // Any of the three ends the wait: a filled user name, a toast or a dialog.
            AppHost.runUntil(() -> user.getText().length() > 0 || ShadowToast.getLatestToast() != null
                    || ShadowDialog.getLatestDialog() != null);
        }
        // The condition is never true, so this only lets the app run for 1000 ms.
        AppHost.runUntil(() -> false, 1000);

        System.out.println("== Download page");
        // The parent of rb_down holds the tab buttons, so their labels are printed too.
        print(activity.findViewById(R.id.rb_down).getParent());
        // Fragment 0 is read as the download page and fragment 1, after the tab switch, as the
        // history page.
        print(activity.getSupportFragmentManager().getFragments().get(0).getView());
        if (ShadowToast.getLatestToast() != null) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog");
            print(dialog.getWindow().getDecorView());
        }
        screenshot(activity.getWindow().getDecorView());

        System.out.println("== Files");
        list(new File(MediaUtils.getDownloadDir(activity), "mediaDownloader"));
        list(new File(activity.getFilesDir(), "mediaDownloaderUser"));

        activity.findViewById(R.id.rb_list).performClick();
        AppHost.runUntil(() -> false, 500);
        System.out.println("== History tab");
        print(activity.getSupportFragmentManager().getFragments().get(1).getView());

        String title = System.getProperty("push.title");
        if (title != null) {
            Bundle data = new Bundle();
            // The message's data carries from, title and body, with body empty when push.body is
            // not set.
            data.putString("from", "launcher");
            data.putString("title", title);
            data.putString("body", System.getProperty("push.body", ""));
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
            NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            System.out.println("== Notifications");
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                System.out.println(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    /** Prints the text of every shown TextView under the view. */
    private static void print(Object parent) {
        // Takes Object so getParent's ViewParent can be passed in; null and hidden views end the
        // walk, so no text under a hidden view is printed.
        View view = (View) parent;
        if (view == null || !view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void list(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when the folder does not exist, and then nothing is printed.
        if (files == null) return;
        for (File f : files) System.out.println("  " + f + " (" + f.length() + " bytes)");
    }

    private static void screenshot(View view) throws Exception {
        // At least 1 by 1, since createBitmap rejects a zero size from a view that was never laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screenshot", "target/screenshot.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
