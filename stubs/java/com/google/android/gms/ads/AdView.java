/*
 * Stand-in for Google Mobile Ads' AdView: an empty FrameLayout, so it can be added to a layout.
 * No ad server is reached and nothing is drawn; loadAd reports onAdLoaded on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** A banner ad view that shows nothing. */
public class AdView extends FrameLayout {

    private AdListener adListener;

    /** Makes an empty ad view. */
    public AdView(Context context) {
        super(context);
    }

    /** Takes the ad unit id; with no ad server there is nothing to use it for. */
    public void setAdUnitId(String adUnitId) {
    }

    /** Takes the ad size; the view, which shows nothing, is not resized. */
    public void setAdSize(AdSize adSize) {
    }

    /** Sets the listener told about loads; the one set when the load reports is used. */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Reaches no server: posts onAdLoaded to the main looper. Never fails. */
    public void loadAd(AdRequest request) {
        // Google Mobile Ads throws an IllegalStateException when loadAd comes before the ad size
        // and unit id are set; this stub checks neither.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }
}
