/*
 * Offers init, event and error hooks whose bodies are empty, so calls have no effect.
 */
package com.ixvolix.mediadownloader.base;

import android.content.Context;

public class Tracker {

    public static void init(Context context) {
    }

    public static void logEvent(String eventName) {
    }

    public static void reportError(String msg) {
    }

}
