/*
 * Stand-in for Google Mobile Ads' OnInitializationCompleteListener: called by the stand-in
 * MobileAds.initialize(context, listener), which reaches no server.
 */
package com.google.android.gms.ads.initialization;

/** Told when MobileAds.initialize has finished. */
public interface OnInitializationCompleteListener {

    /** Called on the main looper once initialisation is done. */
    void onInitializationComplete(InitializationStatus status);
}
