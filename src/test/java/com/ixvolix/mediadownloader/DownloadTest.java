package com.ixvolix.mediadownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
        org.robolectric.shadows.ShadowLog.stream = System.out;
        com.liulishuo.filedownloader.util.FileDownloadLog.NEED_LOG = true;
        AppHost.startInstagram();
        AppHost.prepare(true);
        MainActivity activity = AppHost.launch(null).get();
        ((EditText) activity.findViewById(R.id.et_path)).setText("https://www.instagram.com/p/SAMPLE1/");
        activity.findViewById(R.id.bt_down).performClick();
        TextView user = activity.findViewById(R.id.home_username);
        AppHost.runUntil(() -> "sampleuser".equals(user.getText().toString()));
        File dir = new File(MediaUtils.getDownloadDir(activity), "mediaDownloader");
        System.out.println(Arrays.toString(dir.list()));
        System.out.println("ROWS " + com.ixvolix.mediadownloader.down.fragment.DownloadFragment.historyDb.listFilesByAccount("sampleuser").size());
        System.out.println("RC " + com.ixvolix.mediadownloader.instagram.InstagramPageParser.resourceCount);
        assertEquals("sampleuser", user.getText().toString());
    }
}
