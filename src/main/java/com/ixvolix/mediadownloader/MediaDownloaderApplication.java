/*
 * At process start, loads the saved theme index, country code and font into static fields that
 * MainActivity reads. The other static fields are flags and counters shared across the app.
 */
package com.ixvolix.mediadownloader;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import androidx.multidex.MultiDex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class MediaDownloaderApplication extends Application {

    public static boolean adViewAllowed = true;
    public static int     failureCount = 0;
    public static int     themeIndex  = 0;
    public static String  appVersion  = "2.3";
    public static boolean needsRefresh = false;
    public static Typeface typeface;
    public static String  countryCode;
    public static boolean reloadMediaList = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so that classes in extra dex files can be loaded before
        // onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getApplicationContext();
        try {
            File themeFile = new File(getFilesDir(), "theme.txt");
            BufferedReader reader = null;
            FileInputStream fis   = null;
            String themeValue = null;

            // Reads the first line of theme.txt as the theme index. A missing or empty file gives
            // 0. A line that is not a number throws, and the catch then also skips setting
            // countryCode and typeface, leaving them null.
            if (themeFile.exists() && themeFile.length() > 0) {
                fis   = new FileInputStream(themeFile);
                reader = new BufferedReader(new InputStreamReader(fis));
                themeValue = reader.readLine();
            }
            if (fis != null) { fis.close(); reader.close(); }

            if (themeValue == null) {
                themeIndex = 0;
            } else {
                themeIndex = Integer.parseInt(themeValue);
            }

            countryCode = getResources().getConfiguration().locale.getCountry();
            typeface    = Typeface.createFromAsset(getAssets(), "fonts/ProductSans-Regular.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
