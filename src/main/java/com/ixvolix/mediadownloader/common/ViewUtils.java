/*
 * Widens the tappable area of a small view by installing a TouchDelegate on its parent, with a
 * margin converted from dp to pixels using the screen density. The hit rectangle is read in a
 * runnable posted to the parent, which runs after the current layout pass, so it reflects where
 * the view actually ended up.
 */
package com.ixvolix.mediadownloader.common;

import android.content.Context;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewParent;

/**
 * Adjusts small views so that they are easier to tap.
 */
public class ViewUtils {

    /** How far, in dp, the touch area reaches past each edge of the view. */
    private static final int TOUCH_EXTRA_DP = 12;

    private ViewUtils() {
    }

    /**
     * Enlarges the touch area of view by 12 dp on each side, through a TouchDelegate on its parent.
     * Touches in that margin reach view's own click listener; this method sets none. The bounds are
     * taken after the parent's next layout, so it can be called while binding a row. Nothing
     * happens when view has no parent view.
     */
    public static void adjustView(final View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        ViewParent viewParent = view.getParent();
        // A view at the root of its window has a parent that is not a View, so there is nothing to
        // put a delegate on.
        if (!(viewParent instanceof View)) {
            return;
        }
        final View parent = (View) viewParent;
        // For example, at density 2.0 the margin is 24 px, and at density 1.5 it is 18 px.
        final int extra = Math.round(TOUCH_EXTRA_DP * context.getResources().getDisplayMetrics().density);
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                // A negative inset grows the rectangle. With a 24 px margin, a 100 by 40 hit rect
                // becomes 148 by 88. A parent holds only one TouchDelegate, so calling this for a
                // second child of the same parent replaces the first child's delegate.
                bounds.inset(-extra, -extra);
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }
}
