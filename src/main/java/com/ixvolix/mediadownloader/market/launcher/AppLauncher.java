/*
 * Opens another app's screen or its store listing, falling back step by step. openStore checks
 * whether the Play Store package is installed. If it is, openStore sends a market link bound to
 * that package; if not, it sends an unbound market link. If starting either one throws, it moves
 * on to the https store page. openApp opens the named activity directly when its package is
 * installed; otherwise it uses the market and web fallbacks.
 */
package com.ixvolix.mediadownloader.market.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ixvolix.mediadownloader.market.constants.StorePackages;

public class AppLauncher {

    private static Intent componentIntent(String packageName, String activityName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity work when the given Context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(packageName, activityName));
        return intent;
    }

    private static Intent playStoreWebIntent(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Returns false for a null name, or when getPackageInfo throws NameNotFoundException; flag 0
     * requests no extra package details.
     */
    private static Boolean isPackageInstalled(Context context, String packageName) {
        if (null == packageName) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        if (null == packageInfo) {
            return false;
        }
        return true;
    }

    private static Intent marketIntent(String packageName) {
        // Any store app that claims the market scheme can take this link. If no app does,
        // startActivity throws ActivityNotFoundException, which the callers catch.
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void openStore(Context context, String packageName) {
        try {
            if (isPackageInstalled(context, StorePackages.playStorePackage)) {
                context.startActivity(playStoreIntent(packageName));
            } else {
                context.startActivity(marketIntent(packageName));
            }
        } catch (Exception e) {
            // Any Exception, such as no app for the market link, falls back to the web page; a
            // failure of this call reaches the caller.
            context.startActivity(playStoreWebIntent(packageName));
        } catch (Throwable e) {
            // Errors and other non-Exception Throwables get one more try at the web page, and a
            // failure there is swallowed.
            try {
                context.startActivity(playStoreWebIntent(packageName));
            } catch (Exception e2) {
            }
        }
    }


    /**
     * Installation is checked only when className is given. A null className skips it and goes
     * straight to the store. The web store page opens only when no app takes the market link.
     */
    public static void openApp(Context context, String packageName, String className) {
        boolean installed = isPackageInstalled(context, packageName);
        if (null == className) {
            try {
                context.startActivity(marketIntent(packageName));
            } catch (Exception e) {
                e.printStackTrace();
                context.startActivity(playStoreWebIntent(packageName));
            }
        } else {

            if (installed) {
                // This is an explicit component launch outside any try, so an exception from a
                // missing activity reaches the caller.
                context.startActivity(componentIntent(packageName, className));
            } else {
                try {
                    context.startActivity(marketIntent(packageName));
                } catch (Exception e) {
                    e.printStackTrace();
                    context.startActivity(playStoreWebIntent(packageName));
                }
            }
        }
    }

    private static Intent playStoreIntent(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + packageName));
        // setPackage limits resolution to the Play Store app, so other store apps that claim the
        // market scheme are passed over.
        intent.setPackage(StorePackages.playStorePackage);
        return intent;
    }


}
