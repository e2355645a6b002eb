/*
 * Stand-in for Google Mobile Ads' AdListener: the callbacks that the stand-in AdView and
 * InterstitialAd make. No ad server is reached; every method does nothing unless overridden.
 */
package com.google.android.gms.ads;

/** Receives ad events; subclasses override the ones they care about. */
public abstract class AdListener {

    /** The ad was closed. */
    public void onAdClosed() {
    }

    /** The ad failed to load. The stand-ins never report this. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** The user left the app through the ad. The stand-ins never report this. */
    public void onAdLeftApplication() {
    }

    /** The ad finished loading. */
    public void onAdLoaded() {
    }

    /** The ad was opened. */
    public void onAdOpened() {
    }
}
