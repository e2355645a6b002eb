/*
 * Stand-in for Google Mobile Ads' AdRequest: an empty request. No ad server is reached, so it
 * carries nothing.
 */
package com.google.android.gms.ads;

/** A request for an ad, made with {@link Builder}. */
public final class AdRequest {

    private AdRequest() {
    }

    /** Builds an {@link AdRequest}. */
    public static final class Builder {

        /** Returns a new, empty request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
