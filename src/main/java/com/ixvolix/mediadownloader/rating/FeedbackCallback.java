/*
 * RatingDialogHelper.submitFeedback invokes this after saving the feedback flag, then dismisses
 * the dialog.
 */
package com.ixvolix.mediadownloader.rating;

public interface FeedbackCallback {
    void onComplete();
}
