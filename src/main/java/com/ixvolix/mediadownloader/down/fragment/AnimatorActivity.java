/*
 * Shows a full-screen theme-switch animation, then restarts the main screen. onCreate saves the
 * opposite theme mode at once and picks the animation image from the current theme index. A posted
 * task starts that animation and, 1760 ms later, relaunches through the intent and activity held
 * in MainActivity's static fields.
 */
package com.ixvolix.mediadownloader.down.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvolix.mediadownloader.MainActivity;
import com.ixvolix.mediadownloader.MediaDownloaderApplication;
import com.ixvolix.mediadownloader.R;
import com.ixvolix.mediadownloader.common.util.ThemeUtils;

public class AnimatorActivity extends Activity {
    private RelativeLayout themeLayout;
    private ImageView themeImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animator);
        // The mode is saved before anything is shown: a themeIndex of 0 stores 1, and any other
        // value stores 0.
        ThemeUtils.saveThemeMode(this,MediaDownloaderApplication.themeIndex==0?1:0);
        themeLayout = findViewById(R.id.rl_theme);
        themeImage = findViewById(R.id.iv_theme);
        themeImage.setImageResource(MediaDownloaderApplication.themeIndex == 1 ? R.drawable.custom_drawable_mode_translation_turn_night_v16 : R.drawable.custom_drawable_mode_translation_turn_day_v16);
        themeLayout.setVisibility(View.VISIBLE);

        // A delay of 0 still queues the task on the main thread, so it runs only after onCreate
        // has returned.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Drawable drawable = themeImage.getDrawable();
            if (drawable != null && drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }else {
                // When the image is not an AnimationDrawable, the task ends here and no relaunch
                // is scheduled.
                return;
            }
            // Relaunch once the transition animation has played
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                ThemeUtils.relaunch(MainActivity.launchIntent,MainActivity.activity);
            }, 1760);
        }, 0);
    }

}
