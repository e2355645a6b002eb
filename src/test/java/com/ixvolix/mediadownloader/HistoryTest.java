/*
 * Robolectric tests for the history tab of MainActivity and the screens it leads to: one album row
 * per downloaded account, the popup-menu delete and lock, the liked row, the album grid, and the
 * DAO under them. Each test seeds downloads with seed, which serves sample post pages, downloads
 * them in a fresh MainActivity and switches to the list tab. rows then reads the attached list
 * rows back as "name account count" strings, with "ad" for the ad row. After a UI action, the
 * tests check the files under the download directory and the rows in DownloadFragment.historyDb.
 * Static flags on MediaDownloaderApplication and ListViewActivity outlive a single test in the
 * same JVM, so freshProcess resets them before each one.
 */
package com.ixvolix.mediadownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.ixvolix.mediadownloader.base.MediaUtils;
import com.ixvolix.mediadownloader.common.ImageViewPlus;
import com.ixvolix.mediadownloader.database.InstagramFileDao;
import com.ixvolix.mediadownloader.down.fragment.DownloadFragment;
import com.ixvolix.mediadownloader.list.fragment.ListShowActivity;
import com.ixvolix.mediadownloader.list.fragment.ListViewActivity;
import com.ixvolix.mediadownloader.model.InstaGramItem;
import com.ixvolix.mediadownloader.unlockActivity.UnlockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Expected row text for the SAMPLE1 download: display name, account, and a count of three,
     * which covers the post's two photos and its video.
     */
    private static final String SAMPLE = "Sample Name sampleuser Downloaded 3 images";
    /**
     * Set by seed, or by a relaunch within a test; pause().resume() on it makes the history tab
     * reload after data changes.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Static fields keep their values across tests in one JVM, so each test sets them back to the
     * same starting values here.
     */
    @Before
    public void freshProcess() {
        MediaDownloaderApplication.adViewAllowed = true;
        MediaDownloaderApplication.reloadMediaList = false;
        MediaDownloaderApplication.needsRefresh = false;
        ListViewActivity.selectMode = false;
    }

    /**
     * Each downloaded account gets an album with its count, after the ad row;
     * a new account's avatar is ringed, and a row bound again for a seen account loses the ring.
     */
    @Test
    public void historyTabListsAdRowThenAlbumsWithCounts() throws Exception {
        // OTHER is SAMPLE1's page with the account renamed and the video and second photo removed,
        // which leaves it one image.
        seed("SAMPLE1", "OTHER");
        // The account downloaded last is listed first, right after the ad row.
        assertEquals(Arrays.asList("ad", "Other Name otheruser Downloaded 1 image", SAMPLE), rows());
        View avatar = row("sampleuser").findViewById(R.id.iv_user_img);
        // ringPaint is private to ImageViewPlus, so its colour is read by reflection; a freshly
        // downloaded account gets the active ring colour.
        assertEquals(ImageViewPlus.BORDER_COLOR_ACTIVE, ReflectionHelpers.<Paint>getField(avatar, "ringPaint").getColor());
        // Setting the show status to "0" and raising needsRefresh makes the resume reload the
        // list; the same avatar view, captured above, must be bound again and lose the active
        // colour.
        DownloadFragment.historyDb.updateShowStatusByAccount("sampleuser", "0");
        MediaDownloaderApplication.needsRefresh = true;
        controller.pause().resume();
        // Called here only for its 200 ms wait, so the rebind has run before the colour is read.
        rows();
        assertEquals(ImageViewPlus.BORDER_COLOR_DEFAULT, ReflectionHelpers.<Paint>getField(avatar, "ringPaint").getColor());
    }

    /** Opening the history trims an account's extra avatar rows to the newest one, and the album stays. */
    @Test
    public void historyKeepsTheNewestAvatarRowOfAnAccount() throws Exception {
        seed("SAMPLE1");
        InstagramFileDao dao = DownloadFragment.historyDb;
        // Adds two more user-image rows for the account; the fifth argument is 1, as for avatar
        // rows, and the last argument is 0 and then 1.
        for (int i = 0; i < 2; i++) {
            dao.insertImageFile("Sample Name", "sampleuser", "p", "/mediaDownloaderUser/Instagram_profile_sampleuser.png", 1, 0, 0, i);
        }
        // One extra file row (fifth argument 0) raises the album count from 3 to 4.
        dao.insertImageFile("Sample Name", "sampleuser", "p", "/mediaDownloader/Instagram_sampleuser_photo1.jpg", 0, 0, 0, 5);
        // Relaunching makes the history load again from the database with the extra rows in place.
        controller = AppHost.launch(null);
        activity = controller.get();
        activity.findViewById(R.id.rb_list).performClick();
        assertTrue(rows().contains("Sample Name sampleuser Downloaded 4 images"));
        // After the history has loaded, a single user-image row is left for the account.
        assertEquals(1, dao.countUserImagesForAccount("sampleuser"));
    }

    /** Deleting an album removes its files, avatar and rows, and only its row. */
    @Test
    public void deleteAlbumRemovesItsFilesAndRows() throws Exception {
        seed("SAMPLE1", "OTHER");
        rows();
        menu("sampleuser", R.id.delete);
        confirm();
        assertEquals(Arrays.asList("ad", "Other Name otheruser Downloaded 1 image"), rows());
        // Only OTHER's single photo is left in the download folder.
        assertEquals(Arrays.asList("Instagram_otheruser_photo1.jpg"), Arrays.asList(dir("mediaDownloader").list()));
        // Avatars are kept under the app's files directory, not the download directory, so that
        // folder is checked separately.
        assertEquals(Arrays.asList("Instagram_profile_otheruser.png"), Arrays.asList(new File(activity.getFilesDir(), "mediaDownloaderUser").list()));
        assertEquals(0, DownloadFragment.historyDb.countOtherFilesByAccount("sampleuser"));
        assertEquals(null, DownloadFragment.historyDb.getUserImgPath("sampleuser"));
    }

    /**
     * The first lock sets a password, then moves the files to the lock folder,
     * hides the album and lists it in UnlockActivity; unlocking brings it back; a later lock needs
     * no new password.
     */
    @Test
    public void lockAlbumSetsPasswordFirstThenHidesAlbum() throws Exception {
        seed("SAMPLE1");
        rows();
        // The first lock of all: no password is set yet, so confirming opens UnlockActivity for
        // this account instead of hiding the album at once.
        menu("sampleuser", R.id.lock);
        confirm();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("sampleuser", started.getStringExtra("account"));
        TextView password = Robolectric.buildActivity(UnlockActivity.class, started).setup().get().findViewById(R.id.password);
        // The same password is entered twice; only after the second entry are the three files
        // found in the lock folder.
        password.setText("1234");
        password.setText("1234");
        assertEquals(3, dir(".mediaDownloadLock").list().length);
        assertEquals(0, dir("mediaDownloader").list().length);
        controller.pause().resume();
        // With the only album hidden, the list is fully empty, with no ad row either.
        assertEquals(Arrays.asList(), rows());

        UnlockActivity locked = Robolectric.buildActivity(UnlockActivity.class,
                new Intent(activity, UnlockActivity.class).putExtra("password", 1)).setup().get();
        RecyclerView lockedList = locked.findViewById(R.id.rcy);
        // Waits up to 2000 ms for the list to lay out its first row.
        assertTrue(AppHost.runUntil(() -> lockedList.getChildCount() > 0, 2000));
        assertEquals("sampleuser", text(lockedList.getChildAt(0), R.id.tv_depict));
        lockedList.getChildAt(0).findViewById(R.id.rl_unlock).performClick();
        confirm();
        assertEquals(3, dir("mediaDownloader").list().length);
        assertEquals(0, dir(".mediaDownloadLock").list().length);
        controller.pause().resume();
        assertEquals(Arrays.asList("ad", SAMPLE), rows());

        // A second lock, now that a password exists, hides the album straight after the confirm
        // dialog.
        menu("sampleuser", R.id.lock);
        confirm();
        assertEquals(Arrays.asList(), rows());
        assertEquals(3, dir(".mediaDownloadLock").list().length);
    }

    /** A like in the viewer adds the liked row, whose grid and viewer hold the item; unliking removes the row. */
    @Test
    public void likedRowFollowsTheViewersLike() throws Exception {
        seed("SAMPLE1");
        // The home image opens ListShowActivity on the latest download; the viewer is built from
        // the intent that MainActivity started.
        activity.findViewById(R.id.home_img).performClick();
        Robolectric.buildActivity(ListShowActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get()
                .findViewById(R.id.history_like).performClick();
        controller.pause().resume();
        // The liked row comes before the ad row, with "LIKE" in the account field.
        assertEquals(Arrays.asList("Media Downloader LIKE Liked 1 image", "ad", SAMPLE), rows());
        row("LIKE").findViewById(R.id.ll_imgItem).performClick();
        ListViewActivity grid = Robolectric.buildActivity(ListViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView cells = grid.findViewById(R.id.rcv);
        // The liked album's grid holds just the one liked item.
        assertTrue(AppHost.runUntil(() -> cells.getChildCount() == 1, 2000));
        cells.getChildAt(0).performClick();
        ListShowActivity viewer = Robolectric.buildActivity(ListShowActivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
        assertEquals("1", text(viewer.getWindow().getDecorView(), R.id.tv_total));
        // Tapping like again in this viewer, reached through the liked row, removes the like, and
        // with it the liked row.
        viewer.findViewById(R.id.history_like).performClick();
        controller.pause().resume();
        assertEquals(Arrays.asList("ad", SAMPLE), rows());
    }

    /** In an album's grid a long press selects, and deleting the checked items removes their files and rows. */
    @Test
    public void albumGridDeletesCheckedItems() throws Exception {
        // NOAVATAR is SAMPLE1's page without the owner_user_id meta tag.
        seed("NOAVATAR");
        rows();
        row("sampleuser").findViewById(R.id.ll_imgItem).performClick();
        ListViewActivity grid = Robolectric.buildActivity(ListViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView cells = grid.findViewById(R.id.rcv);
        // The grid shows three cells, one for each file of the post.
        assertTrue(AppHost.runUntil(() -> cells.getChildCount() == 3, 2000));
        // A long press starts selection: the delete icon and every cell's checkbox become visible.
        cells.getChildAt(0).performLongClick();
        // The condition is never true, so this call just lets 100 ms of main-looper work run.
        AppHost.runUntil(() -> false, 100);
        assertEquals(View.VISIBLE, grid.findViewById(R.id.iv_delete).getVisibility());
        assertEquals(View.VISIBLE, cells.getChildAt(2).findViewById(R.id.checkBox).getVisibility());
        cells.getChildAt(0).performClick();
        cells.getChildAt(2).performClick();
        List<Integer> removed = new ArrayList<>();
        // Records the start index of each removal so the order of adapter updates can be checked.
        cells.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                removed.add(start);
            }
        });
        grid.findViewById(R.id.iv_delete).performClick();
        // Removals come from the highest position down, 2 and then 0, so that the first removal
        // doesn't shift the second: removing 0 first would move the item at 2 to position 1.
        assertEquals(Arrays.asList(2, 0), removed);
        assertTrue(AppHost.runUntil(() -> cells.getChildCount() == 1, 2000));
        // The delete icon hides again once the delete has run.
        assertEquals(View.GONE, grid.findViewById(R.id.iv_delete).getVisibility());
        String[] left = dir("mediaDownloader").list();
        assertEquals(1, left.length);
        // A null limit makes listRecentFiles return all of the account's file rows.
        List<InstaGramItem> rest = DownloadFragment.historyDb.listRecentFiles("sampleuser", null);
        assertEquals(1, rest.size());
        // A row holds either an image path or a video path, so whichever one is set is compared
        // with the file left on disk.
        String kept = rest.get(0).getImgPath() != null ? rest.get(0).getImgPath() : rest.get(0).getVideoPath();
        assertEquals("/mediaDownloader/" + left[0], kept);
    }

    /**
     * The DAO on DatabaseHelper's schema: an account's newest files come oldest first, the
     * user image row is no file, and hiding an account takes its row and likes out of the lists.
     */
    @Test
    public void daoKeepsNewestFilesAndLeavesHiddenAccountsOut() {
        // The app is launched first, and then a fresh InstagramFileDao is made, instead of using
        // DownloadFragment.historyDb.
        AppHost.prepare(true);
        AppHost.launch(null);
        InstagramFileDao dao = new InstagramFileDao();
        dao.insertImageFile("A", "a", "p", "/mediaDownloaderUser/a.png", 1, 0, 0, 1);
        // Account b's user-image row points at "systemImg" instead of a file.
        dao.insertImageFile("B", "b", "p", "systemImg", 1, 0, 0, 2);
        for (int t = 1; t <= 3; t++) {
            // Account a gets three files stamped 10, 20 and 30 in the last argument.
            dao.insertImageFile("A", "a", "p", "/mediaDownloader/" + t + ".jpg", 0, 0, 0, t * 10);
        }
        // The sixth argument is 1 on this video alone, and it is the one row that
        // countLikedVisible counts.
        dao.insertVideoFile("B", "b", "p", "/mediaDownloader/b.mp4", 0, 1, 0, 5);
        List<String> recent = new ArrayList<>();
        // With limit "2", the two newest files are kept, the ones stamped 20 and 30, and they are
        // listed oldest first.
        for (InstaGramItem item : dao.listRecentFiles("a", "2")) {
            recent.add(item.getImgPath());
        }
        assertEquals(Arrays.asList("/mediaDownloader/2.jpg", "/mediaDownloader/3.jpg"), recent);
        // a has four rows, but its user-image row isn't counted as a file, which gives 3.
        assertEquals(3, dao.countOtherFilesByAccount("a"));
        assertEquals(1, dao.countLikedVisible());
        // Hiding b removes its liked video from the count and moves b from listUserFiles to
        // listHiddenUserAccounts.
        dao.updateHideStatusByAccount("b", 1);
        assertEquals(0, dao.countLikedVisible());
        assertEquals(1, dao.getHideStatus("b"));
        assertEquals("a", dao.listUserFiles().get(0).getAccountNumber());
        assertEquals(1, dao.listUserFiles().size());
        assertEquals("b", dao.listHiddenUserAccounts().get(0).getAccountNumber());
    }

    /**
     * Starts the local sample site, adds the OTHER and NOAVATAR pages derived from SAMPLE1,
     * downloads the requested pages in a fresh MainActivity, and opens the history tab.
     */
    private void seed(String... pages) throws Exception {
        File site = AppHost.startInstagram();
        String html = new String(Files.readAllBytes(new File(site, "p/SAMPLE1/index.html").toPath()), StandardCharsets.UTF_8);
        // Each replace must match the page text exactly; if one misses, OTHER keeps that file and
        // the one-image row that the tests expect no longer appears.
        AppHost.page(site, "p/OTHER", html.replace("sampleuser", "otheruser").replace("Sample Name", "Other Name")
                .replace("\"video_url\":\"https://scontent.cdninstagram.com/media/clip.mp4\",", "")
                .replace(",{\"src\":\"https://scontent.cdninstagram.com/media/photo2.jpg\",\"config_width\":1080}", ""));
        AppHost.page(site, "p/NOAVATAR", html.replace("<meta property=\"instapp:owner_user_id\" content=\"1001\" />", ""));
        AppHost.prepare(true);
        controller = AppHost.launch(null);
        activity = controller.get();
        for (String page : pages) {
            assertTrue(AppHost.download(activity, "https://www.instagram.com/p/" + page + "/"));
            // A fixed 500 ms lets each download finish its background work before the next one
            // starts.
            AppHost.runUntil(() -> false, 500);
        }
        activity.findViewById(R.id.rb_list).performClick();
    }

    private File dir(String name) {
        return new File(MediaUtils.getDownloadDir(activity), name);
    }

    /**
     * Reads only the rows attached to the RecyclerView, after a 200 ms wait for pending updates,
     * so rows scrolled off screen are not listed.
     */
    private List<String> rows() {
        AppHost.runUntil(() -> false, 200);
        RecyclerView list = activity.findViewById(R.id.lv_img);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ViewGroup ad = row.findViewById(R.id.fl_adplaceholder);
            // An ad row is recognised by its visible placeholder, which must hold an AdView; any
            // other row contributes the name, the account and the count.
            if (ad.isShown()) {
                assertTrue(ad.getChildAt(0) instanceof AdView);
                rows.add("ad");
            } else {
                rows.add(text(row, R.id.tv_name) + " " + text(row, R.id.tv_depict) + " " + text(row, R.id.tv_downNum));
            }
        }
        return rows;
    }

    /**
     * Rows are matched on the account text in tv_depict; if no attached row matches, an
     * AssertionError is thrown.
     */
    private View row(String account) {
        RecyclerView list = activity.findViewById(R.id.lv_img);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (account.equals(text(list.getChildAt(i), R.id.tv_depict))) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + account);
    }

    private void menu(String account, int id) {
        row(account).findViewById(R.id.iv_setting).performClick();
        // The item must be found and tapped in the popup that the settings icon opened.
        assertNotNull(AppHost.tapPopupItem(id));
    }

    /**
     * Accepts the newest dialog, then idles so that the work posted by the positive button runs
     * before the test goes on.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
