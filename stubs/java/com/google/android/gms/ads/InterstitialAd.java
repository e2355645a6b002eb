/*
 * Stand-in for Google Mobile Ads' InterstitialAd: no ad server is reached and nothing is
 * displayed. loadAd reports onAdLoaded on the main looper and never fails; show() reports
 * onAdOpened, then onAdClosed, on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A full-screen ad that shows nothing. */
public class InterstitialAd {

    private AdListener adListener;
    private boolean loaded;

    /** Makes an ad that is not loaded yet. */
    public InterstitialAd(Context context) {
    }

    /** Takes the ad unit id; with no ad server there is nothing to use it for. */
    public void setAdUnitId(String adUnitId) {
    }

    /** Sets the listener told about loads, opening and closing. */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Reaches no server: on the main looper, marks the ad loaded and reports onAdLoaded. */
    public void loadAd(AdRequest request) {
        // Google Mobile Ads throws an IllegalStateException when loadAd comes before setAdUnitId;
        // this stub keeps no id, checks nothing, and its load never fails.
        post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /** True once a load has reported, until the ad is shown. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Displays nothing; uses up the load, then reports onAdOpened and onAdClosed. */
    public void show() {
        loaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdOpened();
                }
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
