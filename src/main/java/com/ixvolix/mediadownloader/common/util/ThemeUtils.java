/*
 * Three separate static helpers: one picks an activity theme from an index, one stores a mode
 * integer in private shared preferences, and one restarts an activity in a fresh task. None of
 * them calls another. applyTheme reads no stored value, so the index it uses always comes from its
 * caller.
 */
package com.ixvolix.mediadownloader.common.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixvolix.mediadownloader.R;

/**
 * Applies the day or night theme, records the theme mode and restarts the app so that a new theme
 * takes effect.
 */
public class ThemeUtils {

    /** The preferences file that saveThemeMode writes. */
    private static final String PREFS_NAME = "theme";
    /** The key under which saveThemeMode keeps the mode. */
    private static final String KEY_THEME_MODE = "themeMode";

    private ThemeUtils() {
    }

    /**
     * Sets the night theme (AppThemeNight) on activity when index is 1, and the day theme
     * (AppThemeDay) for any other index. Call it before setContentView.
     */
    public static void applyTheme(Activity activity, int index) {
        // Only exactly 1 selects the night theme; 0, 2 and -1 all give the day theme.
        if (index == 1) {
            activity.setTheme(R.style.AppThemeNight);
        } else {
            activity.setTheme(R.style.AppThemeDay);
        }
    }

    /**
     * Records mode in the "theme" shared preferences under "themeMode". It writes neither
     * theme.txt nor MediaDownloaderApplication.themeIndex, which hold the theme that is applied.
     */
    public static void saveThemeMode(Context context, int mode) {
        // apply() writes to disk in the background, but a later getInt in the same process sees
        // the new value at once.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(KEY_THEME_MODE, mode)
                .apply();
    }

    /**
     * Starts the app's start activity again in a new, cleared task, then finishes activity. The
     * component comes from launchIntent, or is activity's own class when launchIntent has none.
     * The new start gets ACTION_MAIN and no extras, so a link shared with the first start is not
     * handled twice. Nothing happens when activity is null.
     */
    public static void relaunch(Intent launchIntent, Activity activity) {
        if (activity == null) {
            return;
        }
        ComponentName component = launchIntent != null ? launchIntent.getComponent() : null;
        if (component == null) {
            // Without a component, the current activity is restarted rather than the launcher
            // entry.
            component = new ComponentName(activity, activity.getClass());
        }
        Intent restart = new Intent(Intent.ACTION_MAIN);
        restart.addCategory(Intent.CATEGORY_LAUNCHER);
        restart.setComponent(component);
        // CLEAR_TASK works only together with NEW_TASK. Together they remove every activity from
        // the task, so no activity inflated with the old theme is left on the back stack.
        restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(restart);
        activity.finish();
    }
}
