/*
 * Robolectric tests that start MainActivity through AppHost and check what follows: the answer to
 * its storage request, the two-page pager and its tabs, a copied Instagram link filling in the
 * username, the ad screen's round trip, the two-press back exit, push notifications, leftover
 * executor threads and TestService's clipboard log. Every test that launches the app calls
 * AppHost.prepare before AppHost.launch. startAndAnswer bundles that with answering the permission
 * dialog. copy puts text on the shared clipboard that the app's listeners read.
 */
package com.ixvolix.mediadownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.firebase.messaging.RemoteMessage;
import com.ixvolix.mediadownloader.ads.AdSnowActivity;
import com.ixvolix.mediadownloader.service.MyFirebaseMessagingService;
import com.ixvolix.mediadownloader.service.TestService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The two storage permissions, in the order the start must request them, because the request
     * is compared as a list. The same array is handed back as the names in the answer.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Answers the storage request the start makes, as Android does after the user's choice. */
    private static MainActivity startAndAnswer(boolean grant) {
        // prepare(false) is the setup after which the start is expected to ask for storage; if no
        // request is made, the assertNotNull below fails.
        AppHost.prepare(false);
        MainActivity activity = AppHost.launch(null).get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.requestedPermissions));
        int answer = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // Robolectric denies permissions until they are granted, so a grant is also recorded on
        // the shadow application for later permission checks to agree; a denial needs nothing.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Robolectric never answers a permission request itself, so the result is delivered by
        // hand, with the request's own code and one result per name in the same order.
        activity.onRequestPermissionsResult(request.requestCode, STORAGE, new int[] {answer, answer});
        AppHost.idle();
        return activity;
    }

    private static void copy(String text) {
        // Setting the primary clip on Robolectric's clipboard calls every registered primary-clip
        // listener.
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", text));
    }

    /** Start: granted storage shows the download page, tabs, snow and pager; MyService watches the clipboard. */
    @Test
    public void grantedStartShowsPagesAndWatchesClipboard() throws Exception {
        AppHost.startInstagram();
        MainActivity activity = startAndAnswer(true);
        assertTrue(activity.findViewById(R.id.et_path).isShown());
        assertTrue(activity.findViewById(R.id.rb_down).isShown());
        assertTrue(activity.findViewById(R.id.rb_list).isShown());
        assertTrue(activity.findViewById(R.id.snowview).isShown());
        ViewPager pager = activity.findViewById(R.id.myViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        activity.findViewById(R.id.rb_list).performClick();
        AppHost.idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.lv_img).isShown());
        activity.findViewById(R.id.rb_down).performClick();
        AppHost.idle();
        assertEquals(0, pager.getCurrentItem());

        copy("look https://www.instagram.com/tv/SAMPLE2/");
        TextView user = activity.findViewById(R.id.home_username);
        // runUntil polls with its default wait until the label reads "sampleuser"; contentEquals
        // compares any CharSequence, so styled text still matches.
        assertTrue(AppHost.runUntil(() -> "sampleuser".contentEquals(user.getText())));
    }

    /** Start: denied storage closes the app. */
    @Test
    public void deniedStartCloses() {
        MainActivity activity = startAndAnswer(false);
        assertTrue(activity.isFinishing());
    }

    /** Ads: the ad icon opens AdSnowActivity for 111, which closes itself; the result restarts the snow. */
    @Test
    public void adIconShowsAdAndSnowResumes() {
        AppHost.prepare(true);
        MainActivity activity = AppHost.launch(null).get();
        activity.findViewById(R.id.iv_ad).performClick();
        // Robolectric only records the start; this pops the first start recorded, which must be
        // the ad screen.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(111, started.requestCode);
        assertEquals(AdSnowActivity.class.getName(), started.intent.getComponent().getClassName());

        // Built from the recorded intent so that AdSnowActivity's own code runs; setup() takes it
        // through create, start and resume.
        ActivityController<AdSnowActivity> adScreen = Robolectric.buildActivity(AdSnowActivity.class, started.intent).setup();
        Activity ad = adScreen.get();
        // The stub interstitial posts its load, open and close to the main looper, so the finish
        // is waited for, with 5000 as runUntil's limit, rather than asserted at once.
        assertTrue(AppHost.runUntil(ad::isFinishing, 5000));
        // A load that fails once the screen has stopped, or is gone, asks again or stops quietly.
        AdListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(ad, "interstitialAd"), "adListener");
        adScreen.pause().stop();
        listener.onAdFailedToLoad(3);
        adScreen.destroy();
        listener.onAdFailedToLoad(3);
        AppHost.idle();

        View snow = activity.findViewById(R.id.snowview);
        AppHost.idle();
        shadowOf(snow).clearWasInvalidated();
        // receiveResult finds request code 111 from the recorded intent and calls MainActivity's
        // onActivityResult; a cancelled result with no data must still restart the snow.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(shadowOf(snow).wasInvalidated());
    }

    /** Back key: the first press shows the exit hint, the second closes the app; other keys don't count. */
    @Test
    public void backTwiceCloses() {
        AppHost.prepare(true);
        MainActivity activity = AppHost.launch(null).get();
        // The volume presses come first: if they counted, the first back press would already be
        // the second press and would close the app, failing the assertFalse.
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(activity.getString(R.string.exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    /**
     * Push message: the notification carries the message's title and body, and a tap opens
     * MainActivity. It has no channel, so the app targets an API below 26, where Android keeps it.
     */
    @Test
    public void pushMessagePostsNotification() {
        Bundle data = new Bundle();
        data.putString("from", "sender");
        data.putString("title", "Hello");
        data.putString("body", "New feature");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getNotification(0);
        assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New feature", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(25, RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion);

        // Without a title and body, getNotification returns null; the count staying at 1 shows
        // that such a message adds no notification under a new id.
        data.remove("title");
        data.remove("body");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        assertEquals(1, shadowOf(manager).size());
    }

    /** Start: the log lines that the start writes leave no thread behind. */
    @Test
    public void startLeavesNoLogThreads() {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        AppHost.prepare(true);
        AppHost.launch(null);
        // Executors' default thread factory names threads "pool-N-thread-M", so this waits, with
        // 5000 as runUntil's limit, for every new executor thread to end; an executor that is
        // never shut down keeps this false.
        assertTrue(AppHost.runUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && t.getName().startsWith("pool-")), 5000));
    }

    /** TestService: once started it logs each clipboard change. */
    @Test
    public void testServiceLogsClipboardChanges() {
        Robolectric.buildService(TestService.class).create().startCommand(0, 1);
        copy("copied words");
        // The expected line is built the way copy builds its clip and turned into text with
        // ClipData.Item.toString, so the check follows that method's format.
        String item = ClipData.newPlainText("Label", "copied words").getItemAt(0).toString();
        assertTrue(ShadowLog.getLogsForTag("MYTAG").stream().anyMatch(l -> l.msg.equals(item)));
    }
}
