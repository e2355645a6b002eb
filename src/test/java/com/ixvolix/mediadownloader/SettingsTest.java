/*
 * Checks each item of the main screen's settings popup. Every test starts the app through start(),
 * opens the popup with the settings button and picks the item through tap(). It then checks the
 * result: the flag files in the app's files dir, toasts, the download notification, started
 * intents, the latest dialog and the theme. The silent and theme tests also need the tap order
 * shown, since each tap flips the saved value.
 */
package com.ixvolix.mediadownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;

import com.ixvolix.mediadownloader.base.MediaUtils;
import com.ixvolix.mediadownloader.down.fragment.AnimatorActivity;
import com.ixvolix.mediadownloader.rating2.RateDialog;
import com.ixvolix.mediadownloader.unlockActivity.UnlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Silent mode: the toggle flips silentMode.txt with its toast, and the download notification follows it. */
    @Test
    public void silentModeTogglesTheDownloadSound() throws Exception {
        MainActivity activity = start();
        // The first toggle turns silent mode on: openSilent toast, "1" in the file, and a download
        // notification without DEFAULT_SOUND.
        tap(activity, R.id.music);
        assertEquals(activity.getString(R.string.openSilent), ShadowToast.getTextOfLatestToast());
        assertEquals("1", read(activity, "silentMode.txt"));
        assertTrue(AppHost.download(activity, "https://www.instagram.com/p/SAMPLE1/"));
        assertEquals(0, notification(activity).defaults & Notification.DEFAULT_SOUND);

        // The second toggle returns a checked item, shows closeSilent and writes "2".
        assertTrue(tap(activity, R.id.music).isChecked());
        assertEquals(activity.getString(R.string.closeSilent), ShadowToast.getTextOfLatestToast());
        assertEquals("2", read(activity, "silentMode.txt"));
        // Clears the first notification, so the wait below is met only by the new download's.
        manager(activity).cancelAll();
        activity.findViewById(R.id.bt_down).performClick();
        assertTrue(AppHost.runUntil(() -> shadowOf(manager(activity)).size() > 0));
        assertTrue((notification(activity).defaults & Notification.DEFAULT_SOUND) != 0);
    }

    /** Help: shows the steps again and scrolls to them. */
    @Test
    public void helpScrollsToTheSteps() throws Exception {
        MainActivity activity = start();
        assertTrue(AppHost.download(activity, "https://www.instagram.com/p/SAMPLE1/"));
        View steps = activity.findViewById(R.id.rl_home_step);
        ScrollView scroll = activity.findViewById(R.id.sv_scroll);
        assertEquals(View.GONE, steps.getVisibility());
        // Scrolling away first means a scroll position of 0 afterwards can only come from the help
        // tap.
        scroll.scrollTo(0, 300);
        assertTrue(scroll.getScrollY() > 0);
        tap(activity, R.id.help);
        assertEquals(View.VISIBLE, steps.getVisibility());
        View window = activity.getWindow().getDecorView();
        // Each check draws the window onto a 1x1 bitmap, which lets a smooth scroll, computed
        // during drawing, move on; it gives up after 2000 ms.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        assertTrue(AppHost.runUntil(() -> {
            window.draw(canvas);
            return scroll.getScrollY() == 0;
        }, 2000));
    }

    /** Rate us: opens the rating dialog at its Like question. */
    @Test
    public void starsOpenTheRateDialog() throws Exception {
        MainActivity activity = start();
        tap(activity, R.id.stars);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog && dialog.isShowing());
    }

    /** Feedback: opens an e-mail chooser to the support address. */
    @Test
    public void feedbackOpensAnEmailChooser() throws Exception {
        MainActivity activity = start();
        tap(activity, R.id.feedback);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{MediaUtils.feedbackEmail}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /** Theme: the toggle saves the flipped index and relaunches the app in the night theme; toggling there flips it back. */
    @Test
    public void themeToggleRelaunchesInTheNightTheme() throws Exception {
        MainActivity activity = start();
        tap(activity, R.id.theme);
        assertEquals("1", read(activity, "theme.txt"));
        // Half a second of main-looper time lets the delayed start of AnimatorActivity happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent animator = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnimatorActivity.class.getName(), animator.getComponent().getClassName());
        // Running AnimatorActivity for two looper seconds makes the first MainActivity finish and
        // start a new MainActivity, whose intent is taken below.
        Robolectric.buildActivity(AnimatorActivity.class, animator).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        MainActivity night = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        AppHost.idle();
        // The relaunched activity must carry the night theme, and toggling there writes "0" back.
        assertEquals(R.style.AppThemeNight, (int) shadowOf(night).callGetThemeResId());
        tap(night, R.id.theme);
        assertEquals("0", read(night, "theme.txt"));
    }

    /** Locked album: the entry shows only once an account is locked, and opens the password login. */
    @Test
    public void lockedAlbumEntryShowsOnlyForALockedAccount() throws Exception {
        MainActivity activity = start();
        assertTrue(AppHost.download(activity, "https://www.instagram.com/p/SAMPLE1/"));
        // Before any lock the menu has no hide_album item, so tap returns null.
        assertNull(tap(activity, R.id.hide_album));
        MediaUtils.lockDownloads(activity, "sampleuser");
        assertNotNull(tap(activity, R.id.hide_album));
        Intent unlock = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), unlock.getComponent().getClassName());
        // The unlock screen is opened with 1 in its "password" extra.
        assertEquals(1, unlock.getIntExtra("password", 0));
    }

    private static MainActivity start() throws Exception {
        AppHost.startInstagram();
        AppHost.prepare(true);
        return AppHost.launch(null).get();
    }

    /** Taps the settings button, then the menu's item, as a finger does; returns it, or null when the menu lacks it. */
    private static MenuItem tap(MainActivity activity, int id) {
        activity.findViewById(R.id.iv_setting).performClick();
        return AppHost.tapPopupItem(id);
    }

    private static String read(Context context, String name) throws Exception {
        return new String(Files.readAllBytes(new File(context.getFilesDir(), name).toPath()));
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification notification(Context context) {
        // Only notification id 1 is read; the download tests find theirs there.
        return shadowOf(manager(context)).getNotification(1);
    }
}
