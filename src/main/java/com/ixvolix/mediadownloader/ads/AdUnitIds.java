/*
 * Supplies the fixed ad unit id strings for banner and interstitial ads.
 */
package com.ixvolix.mediadownloader.ads;

public class AdUnitIds {

    public static String getBannerAdUnitId(){
        return "YOUR_AD_UNIT_ID_1";
    }

    public static String getInterstitialAdUnitId(){
        return "YOUR_AD_UNIT_ID_2";
    }

}
