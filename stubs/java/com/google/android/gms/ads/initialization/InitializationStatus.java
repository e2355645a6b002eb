/*
 * Stand-in for Google Mobile Ads' InitializationStatus: the status handed to an
 * OnInitializationCompleteListener. No caller reads it, so it carries nothing.
 */
package com.google.android.gms.ads.initialization;

/** The outcome of MobileAds.initialize. */
public interface InitializationStatus {
}
