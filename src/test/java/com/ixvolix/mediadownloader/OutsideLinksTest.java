/*
 * Robolectric tests for links that reach MainActivity from outside the app: text shared with
 * ACTION_SEND at launch or as a new intent while the app runs, and an Instagram link found on the
 * clipboard. Each case waits for the download's effects, such as files in mediaDownloader, toasts
 * or the username shown. It then gives the window focus again and checks for 3000 ms that neither
 * the progress view nor a new toast appears, so the same link is not handled twice.
 */
package com.ixvolix.mediadownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixvolix.mediadownloader.base.MediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OutsideLinksTest {

    /**
     * An explicit text/plain ACTION_SEND aimed at MainActivity, like a share from another app.
     */
    private static Intent share(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
    }

    /** Links from outside: a share at launch and a share while running each start the download once. */
    @Test
    public void sharesAtLaunchAndWhileRunningStartDownloads() throws Exception {
        AppHost.startInstagram();
        AppHost.prepare(true);
        ActivityController<MainActivity> controller = AppHost.launch(share("https://www.instagram.com/tv/SAMPLE2/"));
        File dir = new File(MediaUtils.getDownloadDir(controller.get()), "mediaDownloader");
        // The tv link downloads clip2.mp4 and shows exactly one toast.
        assertTrue(AppHost.runUntil(() -> new File(dir, "Instagram_sampleuser_clip2.mp4").length() > 0 && ShadowToast.shownToastCount() == 1));

        controller.newIntent(share("https://www.instagram.com/p/SAMPLE1/"));
        // The SAMPLE1 post adds three files, making four in the folder, and a second toast.
        assertTrue(AppHost.runUntil(() -> dir.list().length == 4 && ShadowToast.shownToastCount() == 2));
        View progress = controller.get().findViewById(R.id.rl_pb);
        controller.get().onWindowFocusChanged(true);
        // runUntil returns false here when, in 3000 ms, neither the progress view becomes visible
        // nor the toast count changes.
        assertFalse(AppHost.runUntil(() -> progress.getVisibility() == View.VISIBLE || ShadowToast.shownToastCount() != 2, 3000));
    }

    /** Links from outside: a clipboard link is taken on window focus, and the same clip only once. */
    @Test
    public void clipboardLinkOnFocusStartsOnce() throws Exception {
        AppHost.startInstagram();
        AppHost.prepare(true);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The link sits inside other text; only the URL is expected to end up in et_path.
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", "see https://www.instagram.com/p/SAMPLE1/"));
        MainActivity activity = AppHost.launch(null).get();
        TextView user = activity.findViewById(R.id.home_username);
        assertTrue(AppHost.runUntil(() -> "sampleuser".contentEquals(user.getText())));
        assertEquals("https://www.instagram.com/p/SAMPLE1/", ((TextView) activity.findViewById(R.id.et_path)).getText().toString());

        // Counts the toasts shown so far, so that any new toast after the repeated focus shows up
        // in the check.
        int toasts = ShadowToast.shownToastCount();
        View progress = activity.findViewById(R.id.rl_pb);
        activity.onWindowFocusChanged(true);
        assertFalse(AppHost.runUntil(() -> progress.getVisibility() == View.VISIBLE || ShadowToast.shownToastCount() != toasts, 3000));
    }
}
