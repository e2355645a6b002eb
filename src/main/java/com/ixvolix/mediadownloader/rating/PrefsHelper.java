/*
 * Writes one string into a private SharedPreferences file named by the caller, then both applies
 * and commits the edit.
 */
package com.ixvolix.mediadownloader.rating;

import android.content.Context;
import android.content.SharedPreferences;

class PrefsHelper {
    public static void savePreference(Context context, String prefsFile, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
        editor.commit();
    }
}
