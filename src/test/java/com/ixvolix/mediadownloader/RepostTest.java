/*
 * Drives the repost screen end to end under Robolectric with native graphics, so drawn pixels can
 * be read back. The image tests download a one-image post through AppHost, open RepostActivity
 * from the intent the download page starts, and then tap the badge, save and share controls. They
 * check bitmap pixels, MediaStore inserts, toasts, started intents and the clipboard. The video
 * tests make real clips with the host's ffmpeg binary and give the metadata retriever shadow their
 * size, bitrate, duration and a frame. They read results back with ffprobe and a raw RGB frame
 * dump, so ffmpeg and ffprobe must be on the PATH.
 */
package com.ixvolix.mediadownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.ixvolix.mediadownloader.base.MediaUtils;
import com.ixvolix.mediadownloader.common.ShareHelper;
import com.ixvolix.mediadownloader.ffmpeg.FFmpegCmd;
import com.ixvolix.mediadownloader.ffmpeg.OverlayCommandBuilder;
import com.ixvolix.mediadownloader.repostActivity.RepostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RepostTest {

    /** Black badge in the top-right corner, saved to the gallery once, then "already saved". */
    @Test
    public void imageRepostDrawsChosenBadgeAndSavesIt() throws Exception {
        RepostActivity repost = repostDownloadedImage();
        ImageView picture = repost.findViewById(R.id.iv);
        // Bottom-left pixel before any badge is chosen; after the badge is placed the same corner
        // is read again and must then differ, so the picture is checked as redrawn, not only its
        // top-right pixel.
        assertEquals(Color.WHITE, corner(picture, false));

        // Tapping whiteBack must reveal the second colour row; color2 then picks the colour and
        // rightTop the place, after which the top-right pixel must be pure black.
        repost.findViewById(R.id.whiteBack).performClick();
        assertEquals(View.VISIBLE, repost.findViewById(R.id.ll_color2).getVisibility());
        repost.findViewById(R.id.color2).performClick();
        repost.findViewById(R.id.rightTop).performClick();
        assertEquals(Color.BLACK, corner(picture, true));
        assertNotEquals(Color.WHITE, corner(picture, false));

        repost.findViewById(R.id.save).performClick();
        List<ShadowContentResolver.InsertStatement> inserts =
                shadowOf(repost.getContentResolver()).getInsertStatements();
        // The newest insert is taken, so inserts made earlier, during the download, do not affect
        // the check.
        ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
        assertEquals(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), insert.getUri());
        ContentValues values = insert.getContentValues();
        assertEquals("Pictures/MediaDownloader", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        assertTrue(name.endsWith(".jpg"));
        // The toast ends with the saved file's path, whose file name must equal the DISPLAY_NAME
        // given to MediaStore, tying the two together.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("/mediaDownloader/repost/" + name));

        // A second tap with nothing changed must show only the R.string.saved toast.
        repost.findViewById(R.id.save).performClick();
        assertEquals(repost.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
    }

    /** Share sends the picture to Instagram with the caption on the clipboard; "don't show" skips the panel after. */
    @Test
    public void imageRepostSharesToInstagramWithCaption() throws Exception {
        RepostActivity repost = repostDownloadedImage();
        View panel = repost.findViewById(R.id.rl_repost);
        // The first repost tap shows the rl_repost panel; bt_not_show both hides it and goes on to
        // share, so the next started activity is already the send intent.
        repost.findViewById(R.id.repost).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        repost.findViewById(R.id.bt_not_show).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        Intent share = shadowOf(repost).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(MediaUtils.instagramPackage, share.getPackage());
        // The stream Uri must open through the content resolver and decode as an image, not merely
        // be present.
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(BitmapFactory.decodeStream(repost.getContentResolver().openInputStream(picture)));
        String clip = clipboard(repost);
        // Only the caption's start ("#Repost @" plus the user name and a newline) and its end (a
        // newline and the post text) are fixed; what lies between is not checked.
        assertTrue(clip.startsWith("#Repost @sampleuser\n"));
        assertTrue(clip.endsWith("\nSunny day at the beach #sample #beach"));

        // Because "don't show" was chosen, this tap must skip the panel and start the send at
        // once.
        repost.findViewById(R.id.repost).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(Intent.ACTION_SEND, shadowOf(repost).getNextStartedActivity().getAction());
    }

    /** A video repost overlays the badge with ffmpeg and shares the output video. */
    @Test
    public void videoRepostOverlaysBadgeAndSharesOutput() throws Exception {
        AppHost.prepare(true);
        MainActivity main = AppHost.launch(null).get();
        File dir = new File(MediaUtils.getDownloadDir(main), "mediaDownloader");
        dir.mkdirs();
        File video = new File(dir, "Instagram_sampleuser_clip.mp4");
        // lavfi's colour source makes a one-second 320x240 solid blue clip in yuv420p.
        ffmpeg("-f", "lavfi", "-i", "color=c=blue:s=320x240:d=1", "-pix_fmt", "yuv420p", video.getPath());
        String path = video.getPath();
        // The retriever shadow does not read the file, so the width, height, bitrate, duration and
        // a frame at time 1 are registered for its path, and the app sees these values.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "100000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        ShadowMediaMetadataRetriever.addFrame(path, 1, frame);

        new ShareHelper().repostVideoWithCaption(main, path, "sampleuser", "Clip");
        // ShareHelper starts RepostActivity from main; the test builds that activity from the very
        // intent it started.
        RepostActivity repost = Robolectric.buildActivity(RepostActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        repost.findViewById(R.id.repost).performClick();
        // bt_ok on the panel starts the overlay run; the activity finishing is the sign it is
        // done, waited for up to 60000 ms.
        repost.findViewById(R.id.bt_ok).performClick();
        assertTrue(AppHost.runUntil(repost::isFinishing, 60000));

        Intent chooser = shadowOf(repost).getNextStartedActivity();
        // The video goes out through a chooser wrapping the send intent, so the target package is
        // read from the inner intent's component.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(MediaUtils.instagramPackage, share.getComponent().getPackageName());
        Uri output = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file is found under mediaDownloaderBitmap in the download dir by the Uri's
        // last path segment.
        File shared = new File(MediaUtils.getDownloadDir(main), "mediaDownloaderBitmap/" + output.getLastPathSegment());
        assertEquals("320,240", probe(shared));
        assertTrue(clipboard(repost).endsWith("\nClip"));
        // In the 320x240 output, row 239 at x 0 is white and row 220 is not, so a white mark sits
        // in the bottom-left corner and is under 20 rows tall.
        assertTrue(white(pixel(shared, 320, 0, 239)));
        assertFalse(white(pixel(shared, 320, 0, 220)));
    }

    /**
     * The overlay command runs ffmpeg, reports 0 and puts the PNG at the given place,
     * also in a folder whose name has a space; two runs at once each report to their own callback.
     */
    @Test
    public void overlayCommandWritesVideoWithOverlayAtPosition() throws Exception {
        // The folder name has a space, so every path in the command must reach ffmpeg as one
        // argument.
        File dir = Files.createTempDirectory("over lay").toFile();
        File video = new File(dir, "in.mp4");
        File png = new File(dir, "badge.png");
        File out = new File(dir, "out.mp4");
        ffmpeg("-f", "lavfi", "-i", "color=c=blue:s=160x120:d=1", "-pix_fmt", "yuv420p", video.getPath());
        // One frame of a white 32x16 colour source makes the overlay PNG.
        ffmpeg("-f", "lavfi", "-i", "color=c=white:s=32x16", "-frames:v", "1", png.getPath());
        // Both runs start before any waiting, so they overlap; the first puts the 32-pixel-wide
        // PNG at x 128 on a 160-wide video, flush with the right edge, the second at 0,0 into
        // out2.mp4.
        List<Integer> first = finishes(OverlayCommandBuilder.buildOverlayCommand(
                video.getPath(), png.getPath(), out.getPath(), 100000, 128, 0));
        List<Integer> second = finishes(OverlayCommandBuilder.buildOverlayCommand(
                video.getPath(), png.getPath(), new File(dir, "out2.mp4").getPath(), 100000, 0, 0));
        // Polls every 50 ms, for at most 60 s, until each callback has reported.
        long end = System.currentTimeMillis() + 60000;
        while ((first.isEmpty() || second.isEmpty()) && System.currentTimeMillis() < end) Thread.sleep(50);
        // The extra wait gives any second onFinish call time to arrive, so the one-element checks
        // below catch it.
        Thread.sleep(200);
        assertEquals(Arrays.asList(0), first);
        assertEquals(Arrays.asList(0), second);
        assertEquals("160,120", probe(out));
        // Point (157,2) lies inside the overlay's span of x 128 to 159 and y 0 to 15; point (2,2)
        // lies in the blue area.
        assertTrue(white(pixel(out, 160, 157, 2)));
        assertFalse(white(pixel(out, 160, 2, 2)));
    }

    /** A save that can't be written reports no path, and the next tap tries again. */
    @Test
    public void failedImageSaveReportsNothingAndCanBeRetried() throws Exception {
        RepostActivity repost = repostDownloadedImage();
        // Puts FullDisk behind the "media" authority, so the save's insert succeeds but opening
        // the new entry for writing fails.
        Robolectric.setupContentProvider(FullDisk.class, "media");
        ShadowToast.reset();
        repost.findViewById(R.id.save).performClick();
        // The second tap would show the "saved" toast if the failed first one had counted as a
        // save; zero toasts means neither tap reported a path or "saved".
        repost.findViewById(R.id.save).performClick();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** A media store on a full disk: entries are made, but nothing can be written into them. */
    public static class FullDisk extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            // Every insert returns the given Uri with id 1, so a save always gets an entry to
            // write into.
            return ContentUris.withAppendedId(uri, 1);
        }

        public int delete(Uri uri, String selection, String[] args) {
            // Deletes report one row removed, so removing the unwritable entry appears to succeed.
            return 1;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every open fails, whatever the Uri or mode.
            throw new FileNotFoundException("No space left on device");
        }
    }

    /** Runs the command with FFmpegCmd and returns the exit codes its callback is given. */
    private static List<Integer> finishes(String[] cmd) {
        // Synchronized because the callback may add from FFmpegCmd's thread while the test thread
        // reads the list.
        List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
        FFmpegCmd.runAsync(cmd, new FFmpegCmd.Callback() {
            public void onStart() {
            }

            public void onFinish(int r) {
                codes.add(r);
            }
        });
        return codes;
    }

    /** Downloads a post of one image, then taps the download page's repost button. */
    private static RepostActivity repostDownloadedImage() throws Exception {
        File site = AppHost.startInstagram();
        // Drops the "video_url" field and the image entry for photo2.jpg from the SAMPLE1 page,
        // then serves the rest at p/PHOTO as a post of one image.
        String post = new String(Files.readAllBytes(new File(site, "p/SAMPLE1/index.html").toPath()))
                .replaceAll("\"video_url\":\"[^\"]*\",", "")
                .replaceAll(",\\{\"src\":\"[^\"]*photo2.jpg[^}]*}", "");
        AppHost.page(site, "p/PHOTO", post);
        AppHost.prepare(true);
        MainActivity main = AppHost.launch(null).get();
        assertTrue(AppHost.download(main, "https://www.instagram.com/p/PHOTO/"));
        main.findViewById(R.id.bt_send).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The imgPath extra is the downloaded file, named after the site, the user and the image.
        assertTrue(intent.getStringExtra("imgPath").endsWith("/mediaDownloader/Instagram_sampleuser_photo1.jpg"));
        return Robolectric.buildActivity(RepostActivity.class, intent).setup().get();
    }

    private static int corner(ImageView view, boolean topRight) {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // topRight reads (width-1, 0); otherwise it reads (0, height-1), the bottom-left pixel.
        return topRight ? b.getPixel(b.getWidth() - 1, 0) : b.getPixel(0, b.getHeight() - 1);
    }

    private static boolean white(int[] rgb) {
        // A threshold of 200 per channel rather than 255 lets white pass after video encoding has
        // shifted it slightly.
        return rgb[0] > 200 && rgb[1] > 200 && rgb[2] > 200;
    }

    private static String clipboard(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Expects a clip to be set; with an empty clipboard getPrimaryClip gives null and this
        // throws.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String probe(File video) throws Exception {
        // With csv=p=0, ffprobe prints the first video stream's size as "width,height", e.g.
        // "320,240"; trim removes the trailing newline.
        return new String(run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height", "-of", "csv=p=0", video.getPath())).trim();
    }

    /** The RGB of one pixel of the video's first frame, width px wide. */
    private static int[] pixel(File video, int width, int x, int y) throws Exception {
        byte[] raw = run("ffmpeg", "-v", "error", "-i", video.getPath(), "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        // rgb24 holds 3 bytes per pixel, row after row, so (x, y) starts at (y*width+x)*3; e.g.
        // (0,239) at width 320 gives 229440. Masking with 255 turns each signed byte into 0 to
        // 255.
        int i = (y * width + x) * 3;
        return new int[]{raw[i] & 255, raw[i + 1] & 255, raw[i + 2] & 255};
    }

    private static void ffmpeg(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error"));
        cmd.addAll(Arrays.asList(args));
        run(cmd.toArray(new String[0]));
    }

    /** Runs a program with no stdin, so that it can't read the test JVM's. */
    private static byte[] run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // All of stdout is read before waitFor, so a large frame dump cannot fill the pipe and
        // stall the process; any non-zero exit fails the test.
        byte[] out = p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        return out;
    }
}
