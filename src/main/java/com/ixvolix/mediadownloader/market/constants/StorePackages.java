/*
 * Holds Android package names for the Play Store app and Instagram.
 */
package com.ixvolix.mediadownloader.market.constants;

public class StorePackages {
    public static String playStorePackage = "com.android.vending";
    public static String instagramPackage = "com.instagram.android";
}
