package com.ixvolix.mediadownloader.ads;

/**
 * Both getters return fixed literal strings, not configured values.
 */
public class AdUnitIds {

    public static String getFirstAdUnitId(){
        return "YOUR_AD_UNIT_ID_1";
    }

    public static String getSecondAdUnitId(){
        return "YOUR_AD_UNIT_ID_2";
    }

}
