package com.ixvolix.mediadownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvolix.mediadownloader.base.MediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void postLinkSavesItsMedia() throws Exception {
        AppHost.startInstagram();
        AppHost.prepare(true);
        MainActivity activity = AppHost.launch(null).get();
        assertTrue(AppHost.download(activity, "https://www.instagram.com/p/SAMPLE1/"));
        File dir = new File(MediaUtils.getDownloadDir(activity), "mediaDownloader");
        assertEquals(3, dir.list().length);
    }

    @Test
    public void reelLinkSavesOnlyVideos() throws Exception {
        AppHost.startInstagram();
        AppHost.prepare(true);
        MainActivity activity = AppHost.launch(null).get();
        assertTrue(AppHost.download(activity, "https://www.instagram.com/tv/SAMPLE2/"));
        File dir = new File(MediaUtils.getDownloadDir(activity), "mediaDownloader");
        assertEquals(Arrays.asList("Instagram_sampleuser_clip2.mp4"), Arrays.asList(dir.list()));
    }
}
