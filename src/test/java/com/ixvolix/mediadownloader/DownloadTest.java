/*
 * Robolectric tests that drive MainActivity's download page end to end against the local server.
 * Each test types a link, taps Download, and runs the main looper until the UI, a toast, a dialog
 * or the saved files show the expected outcome. Setup serves a fresh copy of stubs/site, resets
 * and wires the app's services with storage granted, and launches from the launcher intent, so
 * every test starts from the unmodified site, which it may extend with AppHost.page. Assertions
 * check the files under the download directory's mediaDownloader folder, the avatars under the
 * files directory, the history database, notifications, and the intents the result buttons start.
 * Saved names follow Instagram_<account>_<media name>.
 */
package com.ixvolix.mediadownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvolix.mediadownloader.base.MediaUtils;
import com.ixvolix.mediadownloader.down.fragment.DownloadFragment;
import com.ixvolix.mediadownloader.list.fragment.ListShowActivity;
import com.ixvolix.mediadownloader.repostActivity.RepostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The SAMPLE1 page from stubs/site. Several tests download it.
     */
    private static final String POST = "https://www.instagram.com/p/SAMPLE1/";
    /**
     * Must match that page's caption exactly. The copy-tags check expects its hashtags as "#sample
     * #beach " with a trailing space.
     */
    private static final String CAPTION = "Sunny day at the beach #sample #beach";

    private File site;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // The server must run before prepare, and prepare must come before launch, so the app
        // starts with its services bound and requests routed.
        site = AppHost.startInstagram();
        AppHost.prepare(true);
        activity = AppHost.launch(null).get();
    }

    /** A post link saves its images and video, records them and shows the result. */
    @Test
    public void postLinkSavesItsMedia() {
        assertTrue(AppHost.download(activity, POST));
        // Comparing TreeSets ignores the order in which the directory lists its files.
        assertEquals(new TreeSet<>(Arrays.asList("Instagram_sampleuser_clip.mp4",
                "Instagram_sampleuser_photo1.jpg", "Instagram_sampleuser_photo2.jpg")), names(downloads()));
        // One history row per saved file: two photos and a clip.
        assertEquals(3, DownloadFragment.historyDb.listFilesByAccount("sampleuser").size());
        assertEquals("sampleuser", text(R.id.home_username));
        assertEquals(CAPTION, text(R.id.tv_user_content));
        ImageView count = activity.findViewById(R.id.iv_icon);
        assertEquals(R.mipmap.icon_image, shadowOf(count.getDrawable()).getCreatedFromResId());
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // The completion notification is looked up by its id, 1.
        Notification n = shadowOf(manager).getNotification(1);
        assertEquals("Download complete", n.extras.getString(Notification.EXTRA_TITLE));
    }

    /** A reel link saves only its video; a second time, the video on disk is reported once. */
    @Test
    public void reelLinkSavesOnlyVideos() {
        assertTrue(AppHost.download(activity, "https://www.instagram.com/tv/SAMPLE2/"));
        // The folder holds only the clip, so a reel link saved no images.
        assertEquals(Arrays.asList("Instagram_sampleuser_clip2.mp4"), Arrays.asList(downloads().list()));
        reportedOnceAgain("https://www.instagram.com/tv/SAMPLE2/");
    }

    /** Both profile link forms save the avatar and the profile picture. */
    @Test
    public void profileLinksSaveAvatarAndPicture() throws Exception {
        // otheruser's profile picture URL points at photo1.jpg, which is why its saved file is
        // named Instagram_otheruser_photo1.jpg.
        AppHost.page(site, "otheruser", "<meta property=\"og:title\" content=\"Other One (@otheruser) - Instagram\" />"
                + "<script>{\"profile_pic_url_hd\":\"https://scontent.cdninstagram.com/media/photo1.jpg\"}</script>");
        assertTrue(AppHost.download(activity, "https://instagram.com/sampleuser"));
        assertTrue(new File(downloads(), "Instagram_sampleuser_avatar_hd.jpg").exists());
        // The avatar is written after the result shows, so the test waits for it separately.
        assertTrue(AppHost.runUntil(() -> avatar("sampleuser").exists()));
        reportedOnceAgain("https://instagram.com/sampleuser");
        // The second form adds www, a trailing slash and a query string; the account must still
        // come out as otheruser.
        assertTrue(go("https://www.instagram.com/otheruser/?source=ig_profile", shows("otheruser")));
        assertTrue(new File(downloads(), "Instagram_otheruser_photo1.jpg").exists());
        assertTrue(AppHost.runUntil(() -> avatar("otheruser").exists()));
    }

    /** Story and /s/ links take the profile path through the page's og:image. */
    @Test
    public void storyAndShortLinksTakeTheProfilePath() throws Exception {
        // story() builds a page with only an og:image and a description. The account is expected
        // to come from the @ handle in the description.
        AppHost.page(site, "stories/sampleuser/1", story("photo1", "Story from Sample Name (@sampleuser)"));
        AppHost.page(site, "s/abc", story("photo2", "Highlight from Other One (@otheruser)"));
        assertTrue(AppHost.download(activity, "https://www.instagram.com/stories/sampleuser/1/"));
        assertTrue(new File(downloads(), "Instagram_sampleuser_photo1.jpg").exists());
        assertTrue(AppHost.runUntil(() -> avatar("sampleuser").exists()));
        reportedOnceAgain("https://www.instagram.com/stories/sampleuser/1/");
        assertTrue(go("https://www.instagram.com/s/abc/", shows("otheruser")));
        assertTrue(new File(downloads(), "Instagram_otheruser_photo2.jpg").exists());
    }

    /** A facebook.com link takes the post path that saves only videos. */
    @Test
    public void facebookLinkSavesOnlyVideos() {
        assertTrue(AppHost.download(activity, "https://www.facebook.com/p/SAMPLE1/"));
        assertEquals(Arrays.asList("Instagram_sampleuser_clip.mp4"), Arrays.asList(downloads().list()));
    }

    /** Unsupported, private and missing links tell why; the third failure opens the error dialog. */
    @Test
    public void linkErrorsAreReported() throws Exception {
        // The counter is static and so survives earlier tests. Resetting it makes the failures
        // below count from zero.
        MediaDownloaderApplication.failureCount = 0;
        AppHost.page(site, "p/PRIVATE", "<script>{\"is_private\":true,\"id\":\"1\"}</script>");
        // The done condition is always true, so runUntil returns after one pass. The
        // unsupported-link toast must already be showing by then.
        go("https://example.com/x", () -> true);
        assertEquals(activity.getString(R.string.no_is), ShadowToast.getTextOfLatestToast());
        // The private post opens a dialog containing tv1. After the missing post's no_topic toast,
        // the latest dialog is still that one.
        assertTrue(go("https://www.instagram.com/p/PRIVATE/", () -> dialogHas(R.id.tv1)));
        assertTrue(go("https://www.instagram.com/p/MISSING/", toast(R.string.no_topic)));
        assertTrue(dialogHas(R.id.tv1));
        String missing = "https://www.instagram.com/tv/MISSING/";
        assertTrue(go(missing, toast(R.string.reDownload)));
        // The latest dialog is now the error dialog. Its error_url text is the error_url string
        // followed by the failing link.
        TextView error = ShadowDialog.getLatestDialog().findViewById(R.id.error_url);
        assertEquals(activity.getString(R.string.error_url) + missing, error.getText().toString());
    }

    /**
     * The result's copy, share, repost, viewer and profile actions. A post after a
     * profile shows its caption again; a post without one reposts no earlier caption.
     */
    @Test
    public void resultActions() throws Exception {
        // A profile is downloaded first, so the post that follows has to show its own caption in
        // place of the profile's result.
        assertTrue(AppHost.download(activity, "https://instagram.com/sampleuser"));
        assertTrue(go(POST, () -> CAPTION.equals(text(R.id.tv_user_content))));
        assertTrue(activity.findViewById(R.id.tv_user_content).isShown());
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        click(R.id.bt_copy_tags);
        assertEquals("#sample #beach ", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(R.id.bt_copy_all);
        assertEquals(CAPTION, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The share button starts a chooser, and EXTRA_INTENT holds the wrapped send intent.
        Intent send = click(R.id.bt_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's FileProvider. Its last path segment must be
        // one of the saved file names.
        assertEquals("content://com.ixvolix.mediadownloader.provider", stream.getScheme() + "://" + stream.getAuthority());
        assertTrue(names(downloads()).contains(stream.getLastPathSegment()));

        Intent link = click(R.id.bt_skip).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", link.getType());
        assertEquals(POST, link.getStringExtra(Intent.EXTRA_TEXT));

        Intent repost = click(R.id.bt_send);
        assertEquals(RepostActivity.class.getName(), repost.getComponent().getClassName());
        File file = new File(repost.getStringExtra("imgPath"));
        assertTrue(file.exists() && file.getParentFile().equals(downloads()));
        assertEquals("sampleuser", repost.getStringExtra("accountNumber"));
        assertEquals(CAPTION, repost.getStringExtra("userContent"));

        Intent viewer = click(R.id.home_img);
        assertEquals(ListShowActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("sampleuser", viewer.getStringExtra("accountNumber"));
        // The count arrives as the string "3", the number of files saved for the post.
        assertEquals("3", viewer.getStringExtra("number"));

        Intent profile = click(R.id.rl_home_user);
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        assertEquals("https://www.instagram.com/sampleuser", profile.getDataString());
        assertEquals("com.instagram.android", profile.getPackage());

        // Copies SAMPLE1 under the name otheruser and renames every {"text": key to {"title":, so
        // the copy lacks the caption the original has.
        String uncaptioned = new String(Files.readAllBytes(new File(site, "p/SAMPLE1/index.html").toPath()))
                .replace("sampleuser", "otheruser").replace("{\"text\":", "{\"title\":");
        AppHost.page(site, "p/NOCAPTION", uncaptioned);
        assertTrue(go("https://www.instagram.com/p/NOCAPTION/", shows("otheruser")));
        // A null caption shows the earlier post's caption was not carried over.
        assertNull(click(R.id.bt_send).getStringExtra("userContent"));
    }

    private boolean go(String link, BooleanSupplier done) {
        ((EditText) activity.findViewById(R.id.et_path)).setText(link);
        activity.findViewById(R.id.bt_down).performClick();
        // Returns false if the condition does not hold within 60 s.
        return AppHost.runUntil(done);
    }

    /** Downloads the link again, with its files on disk, and checks that the result shows once. */
    private void reportedOnceAgain(String link) {
        // Runs the looper for 300 ms so that toasts still pending from the first download show
        // before the counter is reset.
        AppHost.runUntil(() -> false, 300);
        ShadowToast.reset();
        assertTrue(go(link, toast(R.string.download_complete)));
        // Waits another 500 ms so that a second report would have time to show, then requires
        // exactly one toast.
        AppHost.runUntil(() -> false, 500);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        AppHost.idle();
        // Returns the oldest started intent not yet taken, so each click consumes exactly one;
        // null if nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private BooleanSupplier shows(String account) {
        return () -> account.equals(text(R.id.home_username));
    }

    private BooleanSupplier toast(int id) {
        return () -> activity.getString(id).equals(ShadowToast.getTextOfLatestToast());
    }

    private static boolean dialogHas(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null before any dialog has been shown.
        return dialog != null && dialog.findViewById(id) != null;
    }

    private File downloads() {
        return new File(MediaUtils.getDownloadDir(activity), "mediaDownloader");
    }

    private File avatar(String account) {
        return new File(activity.getFilesDir(), "mediaDownloaderUser/Instagram_profile_" + account + ".png");
    }

    private static TreeSet<String> names(File dir) {
        return new TreeSet<>(Arrays.asList(dir.list()));
    }

    private static String story(String image, String from) {
        // The description reads "<from> on Instagram", for example "Story from Sample Name
        // (@sampleuser) on Instagram".
        return "<meta property=\"og:image\" content=\"https://scontent.cdninstagram.com/media/" + image + ".jpg\" />"
                + "<meta content=\"" + from + " on Instagram\" name=\"description\" />";
    }
}
