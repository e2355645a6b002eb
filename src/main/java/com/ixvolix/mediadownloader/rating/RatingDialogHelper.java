/*
 * Records the user's answers to the rating prompt as "true" flags, each under its own key in the
 * rate_pics preferences. markLiked and markNotLiked only record. rateLater, submitFeedback and
 * rateApp also dismiss the shared RateDialog, and rateApp opens the store page for this app's own
 * package name.
 */
package com.ixvolix.mediadownloader.rating;

import android.content.Context;

import com.ixvolix.mediadownloader.market.launcher.AppLauncher;
import com.ixvolix.mediadownloader.rating2.RateDialog;

public class RatingDialogHelper {
    private static RateDialog dialog;

    /**
     * The reference is cleared even when it was already null, so calling this again does nothing
     * more.
     */
    public static void dismissDialog() {
        if (dialog != null) {
            dialog.cancel();
        }
        dialog = null;
    }

    public static void submitFeedback(Context context, FeedbackCallback callback) {
        PrefsHelper.savePreference(context, "rate_pics", "feedbacked", "true");
        callback.onComplete();
        dismissDialog();
    }

    public static void rateLater(Context context) {
        PrefsHelper.savePreference(context, "rate_pics", "latered", "true");
        dismissDialog();
    }

    public static void markLiked(Context context) {
        PrefsHelper.savePreference(context, "rate_pics", "liked", "true");
    }

    public static void markNotLiked(Context context) {
        PrefsHelper.savePreference(context, "rate_pics", "notLiked", "true");
    }

    public static void rateApp(Context context) {
        PrefsHelper.savePreference(context, "rate_pics", "rated", "true");
        AppLauncher.openStore(context, context.getPackageName());
        dismissDialog();
    }
}
