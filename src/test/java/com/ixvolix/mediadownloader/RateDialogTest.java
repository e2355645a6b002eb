/*
 * Robolectric tests for the rating prompt that MainActivity shows, and for AppLauncher.openApp.
 * Each launch updates a counter in assess.txt in the files directory, and pass advances the main
 * looper so delayed posts, such as the prompt after 1000 ms, get to run. prompt launches twice to
 * reach a RateDialog, whose right and left buttons move it between the Like, Rate and Suggest
 * texts. handle registers a fake activity for a URL scheme, so the package manager resolves
 * intents with that scheme.
 */
package com.ixvolix.mediadownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.ixvolix.mediadownloader.base.MediaUtils;
import com.ixvolix.mediadownloader.market.constants.StorePackages;
import com.ixvolix.mediadownloader.market.launcher.AppLauncher;
import com.ixvolix.mediadownloader.rating2.RateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    /** Rating prompt: shown 1000 ms into the second launch only, counted in assess.txt. */
    @Test
    public void promptShowsOnTheSecondLaunchOnly() throws Exception {
        AppHost.prepare(true);
        MainActivity first = AppHost.launch(null).get();
        pass(1000);
        // The counter reads "2" after the first launch and "3" after the second, and it stays at
        // "3" after the third launch, which shows no prompt.
        assertEquals("2", read(first, "assess.txt"));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        AppHost.launch(null);
        // No dialog appears at launch itself; it shows only once 1000 ms have passed.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        pass(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog && dialog.isShowing());
        assertEquals(first.getString(R.string.rate_like), text(dialog, R.id.tips));
        assertEquals("3", read(first, "assess.txt"));

        AppHost.launch(null);
        pass(2000);
        // Even after 2000 ms of the third launch, only the second launch's dialog has ever been
        // shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("3", read(first, "assess.txt"));
    }

    /** Market launcher: the web store page opens only when no app takes the market link. */
    @Test
    public void openAppFallsBackToTheWebPageOnly() {
        Application app = RuntimeEnvironment.getApplication();
        // With activity checks on, Robolectric's startActivity throws ActivityNotFoundException
        // for an intent that no activity resolves.
        shadowOf(app).checkActivities(true);
        // Only https links resolve at this point, so openApp has to fall back to the web store
        // page.
        handle("https", new ComponentName("web.browser", "web.browser.Page"));
        AppLauncher.openApp(app, "some.app", null);
        assertEquals("https", shadowOf(app).getNextStartedActivity().getData().getScheme());

        // Once market links resolve, both calls, with and without an activity name, start a market
        // intent.
        handle("market", new ComponentName("some.store", "some.store.Details"));
        AppLauncher.openApp(app, "some.app", null);
        AppLauncher.openApp(app, "some.app", "some.app.Main");
        for (int i = 0; i < 2; i++) {
            assertEquals("market", shadowOf(app).getNextStartedActivity().getData().getScheme());
        }
        // No third intent was started, so neither call also opened the web page.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /**
     * Registers the given component for ACTION_VIEW with CATEGORY_DEFAULT and the given scheme,
     * adding the activity first if it isn't known yet.
     */
    private static void handle(String scheme, ComponentName activity) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(activity, filter);
    }

    /** Rating prompt: Like then Rate records "liked" and "rated" and opens the store. */
    @Test
    public void likeThenRateRecordsAndOpensTheStore() throws Exception {
        Dialog dialog = prompt();
        Context context = dialog.getContext();
        // The first right tap is "Like", which turns the dialog into the five-star Rate request;
        // the second tap rates.
        dialog.findViewById(R.id.rightbutton).performClick();
        assertEquals(context.getString(R.string.rate_5stars), text(dialog, R.id.tips));
        assertEquals(context.getString(R.string.star_rating), text(dialog, R.id.rightbuttonText));
        dialog.findViewById(R.id.rightbutton).performClick();
        // Both answers are stored as the string "true" in the "rate_pics" preferences.
        SharedPreferences prefs = context.getSharedPreferences("rate_pics", Context.MODE_PRIVATE);
        assertEquals("true", prefs.getString("liked", null));
        assertEquals("true", prefs.getString("rated", null));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());
        // Rating closes the dialog.
        assertFalse(dialog.isShowing());
    }

    /** Rating prompt: where Play Store is installed, Rate opens the app's page in it. */
    @Test
    public void rateOpensPlayStoreWhenInstalled() throws Exception {
        Dialog dialog = prompt();
        PackageInfo play = new PackageInfo();
        play.packageName = StorePackages.playStorePackage;
        // Installing a package with the Play Store name makes the Rate intent name that package as
        // its target.
        shadowOf(dialog.getContext().getPackageManager()).installPackage(play);
        dialog.findViewById(R.id.rightbutton).performClick();
        dialog.findViewById(R.id.rightbutton).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StorePackages.playStorePackage, store.getPackage());
        assertEquals("market://details?id=" + dialog.getContext().getPackageName(), store.getDataString());
    }

    /** Rating prompt: Like then "no" moves to Suggest, and confirming sends the feedback e-mail. */
    @Test
    public void notLikedThenSuggestSendsFeedback() throws Exception {
        Dialog dialog = prompt();
        Context context = dialog.getContext();
        // The left button answers "no" to Like; the dialog stays open and asks for a suggestion
        // instead.
        dialog.findViewById(R.id.leftbutton).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.rate_suggest), text(dialog, R.id.tips));
        assertEquals(context.getString(R.string.rate_suggest_right), text(dialog, R.id.rightbuttonText));
        dialog.findViewById(R.id.rightbutton).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The feedback mail comes wrapped in a chooser, with MediaUtils.feedbackEmail as its only
        // recipient.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{MediaUtils.feedbackEmail}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertFalse(dialog.isShowing());
    }

    /** Launches the app twice, as a user does, and returns the prompt of the second launch. */
    private static Dialog prompt() {
        AppHost.prepare(true);
        AppHost.launch(null);
        // Each 1000 ms pass covers the prompt's delay; the first launch only raises the counter.
        pass(1000);
        AppHost.launch(null);
        pass(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog);
        return dialog;
    }

    /**
     * Idles the main looper for the given time, running every delayed message that falls due
     * within it.
     */
    private static void pass(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Reads the whole file with the platform's default charset.
     */
    private static String read(Context context, String name) throws Exception {
        return new String(Files.readAllBytes(new File(context.getFilesDir(), name).toPath()));
    }
}
