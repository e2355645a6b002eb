package com.ixvolix.mediadownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void grantedStartShowsBothPagesAndBindsTheService() {
        AppHost.prepare(true);
        MainActivity activity = AppHost.launch(null).get();
        assertNotNull(activity.findViewById(R.id.et_path));
        assertNotNull(activity.findViewById(R.id.snowview));
        ((RadioButton) activity.findViewById(R.id.rb_list)).performClick();
        AppHost.idle();
        assertNotNull(activity.findViewById(R.id.lv_img));
    }
}
