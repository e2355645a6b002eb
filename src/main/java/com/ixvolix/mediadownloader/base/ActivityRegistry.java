/*
 * Keeps a static tag-to-activity map, created on first register, so finishAll can finish every
 * registered activity.
 */
package com.ixvolix.mediadownloader.base;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ActivityRegistry {

    private static Map<String, Activity> activities;

    public static void register(Activity activity, String tag) {
        if (activities == null) {
            activities = new HashMap<>();
        }
        // A second registration with the same tag replaces the earlier activity.
        activities.put(tag, activity);
    }

    public static void finishAll() {
        if (activities != null) {
            Set<String> tags = activities.keySet();
            if (tags.size() > 0) {
                for (String tag : tags) {
                    // Entries are not removed after finishing, so the map keeps them.
                    activities.get(tag).finish();
                }
            }
        }
    }

}
