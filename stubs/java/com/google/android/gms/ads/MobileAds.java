/*
 * Stand-in for Google Mobile Ads' MobileAds: no ad server is reached and nothing is set up;
 * initialize only reports back, on the main looper, that it is done.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Entry point of the ads library; here it has nothing to start. */
public final class MobileAds {

    private MobileAds() {
    }

    /** Does nothing: there is no ad service to start. */
    public static void initialize(Context context) {
    }

    /** Posts the listener's call, with a status, to the main looper. */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Google Mobile Ads reports each adapter's state in this status; the stub's empty
                // status has none to read.
                listener.onInitializationComplete(new InitializationStatus() {
                });
            }
        });
    }
}
