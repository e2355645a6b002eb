package com.ixvolix.mediadownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvolix.mediadownloader.base.MediaUtils;
import com.ixvolix.mediadownloader.unlockActivity.UnlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

    /**
     * Set by seed; passwordFile, dir, lockFromHistory and started all read it, so seed must run
     * first in each test (JUnit makes a fresh instance per test).
     */
    private MainActivity main;

    /** A first password typed twice is saved to password.txt and locks the account's files. */
    @Test
    public void firstPasswordTypedTwiceIsSavedAndLocksTheAccount() throws Exception {
        seed();
        lockFromHistory();
        UnlockActivity unlock = started();
        EditText password = unlock.findViewById(R.id.password);
        TextView message = unlock.findViewById(R.id.tv);
        // There is no submit key: the activity is expected to act as the fourth digit lands.
        type(password, "1234");
        assertEquals("Enter the password again", message.getText().toString());
        type(password, "1239");
        assertEquals("Error! The passwords do not match", message.getText().toString());
        // A mismatch writes nothing; the password is stored only once two entries agree.
        assertFalse(passwordFile().exists());
        password.getText().clear();
        // After the mismatch, one entry of 1234 is enough, so the first entry must be kept and
        // only the repeat asked for again.
        type(password, "1234");
        assertEquals("1234", read(passwordFile()));
        assertTrue(unlock.findViewById(R.id.input_success).isShown());
        // 3 is the number of files the seeded download is expected to leave; all of them move into
        // the lock folder.
        assertEquals(0, dir("mediaDownloader").list().length);
        assertEquals(3, dir(".mediaDownloadLock").list().length);
    }

    /** Logging in with a wrong password shows the error, the right one opens the list of locked accounts. */
    @Test
    public void loginWithWrongThenRightPasswordOpensTheLockedList() throws Exception {
        UnlockActivity unlock = lockedAndOpenedFromMenu();
        EditText password = unlock.findViewById(R.id.password);
        type(password, "9999");
        assertEquals("Error! Wrong password", ((TextView) unlock.findViewById(R.id.tv)).getText().toString());
        assertTrue(unlock.findViewById(R.id.rl_password).isShown());
        password.getText().clear();
        type(password, "1234");
        assertFalse(unlock.findViewById(R.id.rl_password).isShown());
        RecyclerView list = unlock.findViewById(R.id.rcy);
        assertEquals(1, list.getChildCount());
        assertEquals("sampleuser", ((TextView) list.getChildAt(0).findViewById(R.id.tv_depict)).getText().toString());
    }

    /** Sliding a locked row open and tapping unlock moves the files back. */
    @Test
    public void slidingARowAndTappingUnlockMovesTheFilesBack() throws Exception {
        UnlockActivity unlock = lockedAndOpenedFromMenu();
        type(unlock.findViewById(R.id.password), "1234");
        View row = ((RecyclerView) unlock.findViewById(R.id.rcy)).getChildAt(0);
        View button = row.findViewById(R.id.rl_unlock);
        // Slides only three quarters of the button's width, yet expects scrollX to equal the whole
        // width, so the row must snap fully open.
        slideLeft(row, button.getWidth() * 3 / 4);
        assertEquals(button.getWidth(), row.getScrollX());
        button.performClick();
        AppHost.idle();
        positive();
        assertEquals(3, dir("mediaDownloader").list().length);
        assertEquals(0, dir(".mediaDownloadLock").list().length);
        assertTrue(unlock.isFinishing());
    }

    /** The old password, then a new one typed twice, changes the stored password. */
    @Test
    public void changePasswordChecksTheOldOneAndSavesTheNewOne() throws Exception {
        UnlockActivity unlock = lockedAndOpenedFromMenu();
        EditText password = unlock.findViewById(R.id.password);
        TextView message = unlock.findViewById(R.id.tv);
        unlock.findViewById(R.id.change_password).performClick();
        AppHost.idle();
        positive();
        type(password, "1111");
        assertEquals("Error! Wrong old password", message.getText().toString());
        password.getText().clear();
        type(password, "1234");
        assertEquals("Enter a new password", message.getText().toString());
        type(password, "5678");
        type(password, "5670");
        // A mismatched pair (5678, then 5670) restarts the new-password step instead of saving;
        // the next matching pair is what gets stored.
        assertEquals("Enter a new password", message.getText().toString());
        type(password, "5678");
        type(password, "5678");
        assertEquals("5678", read(passwordFile()));
        assertEquals("Password changed", ((TextView) unlock.findViewById(R.id.tv_success_title)).getText().toString());
    }

    private void seed() throws Exception {
        AppHost.startInstagram();
        AppHost.prepare(true);
        main = AppHost.launch(null).get();
        assertTrue(AppHost.download(main, "https://www.instagram.com/p/SAMPLE1/"));
    }

    private UnlockActivity lockedAndOpenedFromMenu() throws Exception {
        seed();
        // Writing the file directly skips the first-password flow, so UnlockActivity asks to log
        // in.
        Files.write(passwordFile().toPath(), "1234".getBytes());
        lockFromHistory();
        assertEquals(3, dir(".mediaDownloadLock").list().length);
        // Returns to the download page before tapping iv_setting on main, since the history rows
        // carry views with the same id (see lockFromHistory).
        main.findViewById(R.id.rb_down).performClick();
        AppHost.idle();
        main.findViewById(R.id.iv_setting).performClick();
        menuItem(R.id.hide_album);
        return started();
    }

    /**
     * Opens the history tab, taps the first shown iv_setting inside lv_img (the seeded row's),
     * picks Lock from its popup and confirms the dialog.
     */
    private void lockFromHistory() {
        main.findViewById(R.id.rb_list).performClick();
        AppHost.idle();
        find(main.findViewById(R.id.lv_img), View.class, R.id.iv_setting).performClick();
        menuItem(R.id.lock);
        positive();
    }

    private static void menuItem(int id) {
        assertNotNull(AppHost.tapPopupItem(id));
    }

    /**
     * getNextStartedActivity pops the oldest recorded start, so each call uses up one. Robolectric
     * does not launch it, so it is built here from the intent.
     */
    private UnlockActivity started() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), intent.getComponent().getClassName());
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class, intent).setup().get();
        AppHost.idle();
        return unlock;
    }

    private static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    /**
     * Appends one character at a time so that a text watcher sees each keystroke as typing would;
     * setText would deliver all the digits as one change.
     */
    private static void type(EditText field, String digits) {
        for (char c : digits.toCharArray()) {
            field.getText().append(c);
        }
        AppHost.idle();
    }

    /**
     * Presses at x 200, moves left in 10 px steps and lifts at 200 - dx. With an 80 px button, dx
     * is 60, so the moves fall at 200, 190 … 140 at t to t + 60, and the lift at 140 comes at t +
     * 100.
     */
    private static void slideLeft(View row, int dx) {
        long t = SystemClock.uptimeMillis();
        int y = row.getHeight() / 2;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
        for (int x = 200; x >= 200 - dx; x -= 10) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 - x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200 - dx, y, 0));
        AppHost.idle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, View.NO_ID);
    }

    /**
     * Depth-first, parent before children, and the first match wins. A view must be shown to
     * match, so views in a hidden page are passed over. Returns null when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type, int id) {
        if (type.isInstance(view) && (id == View.NO_ID || view.getId() == id) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private File passwordFile() {
        return new File(main.getFilesDir(), "password.txt");
    }

    private File dir(String name) {
        return new File(MediaUtils.getDownloadDir(main), name);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }
}
