/*
 * Robolectric tests for ListShowActivity, the pager that shows downloaded files one per page, and
 * for its info, share, copy-caption and repost buttons. open downloads the SAMPLE1 post and
 * reaches the viewer through the home image, as a user would. show moves the pager to a page and
 * reads the four fields of its info dialog. pageFiles recovers each page's file from the content
 * URI that the share button sends. Before a button is tapped, the pager is moved and idled, so
 * that the button acts on the page just shown.
 */
package com.ixvolix.mediadownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixvolix.mediadownloader.base.MediaUtils;
import com.ixvolix.mediadownloader.list.fragment.ListShowActivity;
import com.ixvolix.mediadownloader.repostActivity.RepostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemViewerTest {

    /**
     * Caption of the SAMPLE1 post; it is expected on the clipboard and in the repost extras.
     */
    private static final String CAPTION = "Sunny day at the beach #sample #beach";
    /**
     * Set by open; the second test replaces it with a viewer rebuilt from the same intent.
     */
    private ListShowActivity viewer;

    /** The pager counts the files and pages through them, and the info dialog describes the shown one. */
    @Test
    public void pagerAndInfoDialogFollowTheShownFile() throws Exception {
        open();
        assertEquals("3", text(R.id.tv_total));
        HashSet<String> names = new HashSet<>();
        // The test doesn't rely on the order of the pages: it collects the file names into a set,
        // and tv_now counts pages from 1.
        for (int i = 0; i < 3; i++) {
            String[] info = show(i);
            assertEquals(String.valueOf(i + 1), text(R.id.tv_now));
            names.add(info[0]);
            if (info[0].endsWith("photo2.jpg")) {
                // For photo2, the dialog gives the pixel size as width x height, the size in bytes
                // and the full path.
                assertEquals(Arrays.asList("96x120", "296 B", path(info[0])), Arrays.asList(info[1], info[2], info[3]));
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("Instagram_sampleuser_clip.mp4",
                "Instagram_sampleuser_photo1.jpg", "Instagram_sampleuser_photo2.jpg")), names);
    }

    /**
     * A video that can't be read keeps its page; a file gone from disk gets no page, and
     * the buttons act on the file that each page shows.
     */
    @Test
    public void pagesKeepUnreadableVideosAndLeaveOutMissingFiles() throws Exception {
        String video = MediaUtils.getDownloadDir(RuntimeEnvironment.getApplication()) + "/mediaDownloader/Instagram_sampleuser_clip.mp4";
        // Robolectric's MediaMetadataRetriever is set to throw for the clip's path, so the video
        // can't be read.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(video), new IllegalArgumentException("unreadable"));
        open();
        // The unreadable video still gets one of the three pages.
        assertEquals(3, pageFiles().size());
        String gone = pageFiles().get(0);
        viewer.finish();
        new File(gone).delete();
        // The viewer is rebuilt from a copy of its own intent after one file is deleted; the new
        // pages skip that file, so the total drops to 2.
        viewer = Robolectric.buildActivity(ListShowActivity.class, new Intent(viewer.getIntent())).setup().get();
        AppHost.idle();
        assertEquals("2", text(R.id.tv_total));
        for (String file : pageFiles()) {
            assertTrue(file, new File(file).exists());
        }
    }

    /** The file that the share button sends on each page. */
    private List<String> pageFiles() {
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        List<String> files = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            AppHost.idle();
            viewer.findViewById(R.id.history_share).performClick();
            // Share starts a chooser, and the actual send intent is in the chooser's EXTRA_INTENT.
            Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            // The URI's last path segment is the file name, and path turns it back into the full
            // path.
            files.add(path(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment()));
        }
        return files;
    }

    /** "copy caption" puts the post's caption on the clipboard. */
    @Test
    public void copyCaptionPutsTheCaptionOnTheClipboard() throws Exception {
        open();
        viewer.findViewById(R.id.history_skip).performClick();
        ClipboardManager clipboard = viewer.getSystemService(ClipboardManager.class);
        assertEquals(CAPTION, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Share sends the shown image as a content:// URI; repost opens RepostActivity with its path, account and caption. */
    @Test
    public void shareAndRepostSendTheShownImage() throws Exception {
        open();
        String name = "Instagram_sampleuser_photo1.jpg";
        // Steps through the pages until photo1 is shown; the assertion makes the test fail instead
        // of looping past the three pages.
        for (int i = 0; !show(i)[0].equals(name); i++) {
            assertTrue(i < 2);
        }
        viewer.findViewById(R.id.history_share).performClick();
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out through a content URI of the app's provider authority, not as a file
        // path.
        assertEquals("content://com.ixvolix.mediadownloader.provider", uri.getScheme() + "://" + uri.getAuthority());
        assertTrue(uri.getPath(), uri.getPath().endsWith("/mediaDownloader/" + name));
        // Bytes read through the content resolver must match the file on disk.
        assertArrayEquals(Files.readAllBytes(Paths.get(path(name))), viewer.getContentResolver().openInputStream(uri).readAllBytes());
        viewer.findViewById(R.id.history_send).performClick();
        Intent repost = shadowOf(viewer).getNextStartedActivity();
        assertEquals(RepostActivity.class.getName(), repost.getComponent().getClassName());
        assertEquals(Arrays.asList("sampleuser", path(name), CAPTION), Arrays.asList(repost.getStringExtra("accountNumber"),
                repost.getStringExtra("imgPath"), repost.getStringExtra("userContent")));
    }

    /**
     * Waits a fixed 500 ms after the download and idles after the viewer starts, so the pages are
     * loaded before a test reads them.
     */
    private void open() throws Exception {
        AppHost.startInstagram();
        AppHost.prepare(true);
        MainActivity activity = AppHost.launch(null).get();
        assertTrue(AppHost.download(activity, "https://www.instagram.com/p/SAMPLE1/"));
        AppHost.runUntil(() -> false, 500);
        activity.findViewById(R.id.home_img).performClick();
        viewer = Robolectric.buildActivity(ListShowActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        AppHost.idle();
    }

    /**
     * Returns the file name, the pixel size, the size and the path from the info dialog for the
     * given page, and dismisses the dialog so the next call reads a new one.
     */
    private String[] show(int page) {
        ((ViewPager) viewer.findViewById(R.id.viewPager)).setCurrentItem(page);
        AppHost.idle();
        viewer.findViewById(R.id.history_info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        String[] texts = new String[4];
        int[] ids = {R.id.tv_filename, R.id.tv_pixel, R.id.tv_size, R.id.tv_path};
        for (int i = 0; i < 4; i++) {
            texts[i] = ((TextView) info.findViewById(ids[i])).getText().toString();
        }
        info.dismiss();
        return texts;
    }

    /**
     * Full path of a downloaded file inside the mediaDownloader folder of the download directory.
     */
    private String path(String name) {
        return MediaUtils.getDownloadDir(viewer) + "/mediaDownloader/" + name;
    }

    private String text(int id) {
        return ((TextView) viewer.findViewById(id)).getText().toString();
    }
}
