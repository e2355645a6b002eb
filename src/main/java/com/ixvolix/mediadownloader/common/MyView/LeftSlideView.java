/*
 * Turns a horizontal scroll view into a two-state row. The finger drags it freely, but each
 * release or cancel replaces the scroll view's own handling with a snap to fully open (scrolled by
 * the button width) or closed. The button width is not stored; it is read each time from how much
 * wider the single child is than the padded row. The listener hears of each new touch, and of each
 * release that leaves this row open.
 */
package com.ixvolix.mediadownloader.common.MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A list row that slides left to reveal the button laid out past its right edge (the unlock
 * button). Its single child is wider than the row; the extra width is the button. On release the
 * row snaps open when it is slid past half the button's width, and closed otherwise.
 */
public class LeftSlideView extends HorizontalScrollView {

    /**
     * Told when a row opens, and when a touch starts on a row so that other rows can close.
     */
    public interface SlidingButtonListener {
        /** The row has slid open and shows its button. */
        void onSlideOpened(View view);

        /** A touch has started on v; any other open row should close. */
        void closeOtherSlides(LeftSlideView v);
    }

    private SlidingButtonListener listener;

    public LeftSlideView(Context context) {
        this(context, null);
    }

    public LeftSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No scroll bar or edge glow, so the row looks like a plain list item.
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Sets the listener told about opening rows and new touches.
     */
    public void setSlidingButtonListener(SlidingButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the row back so that the button is hidden.
     */
    public void close() {
        scrollTo(0, 0);
    }

    /**
     * Tells the listener when a touch starts here, so that other open rows close.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is reported, so once per gesture. The event still goes on to the scroll
        // view, so dragging works.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.closeOtherSlides(this);
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Scrolls with the finger; on release snaps the row open or closed. The release reaches the
     * scroll view as a cancel, so that no fling carries the row past where it snapped.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Downs and moves reach the scroll view unchanged, so the child follows the finger.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return super.onTouchEvent(event);
        }
        // A copy is turned into the cancel so the caller's event is left untouched; the copy is
        // recycled once used.
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();

        int buttonWidth = getButtonWidth();
        // The threshold is half the button. With a 160 px button, a release at scrollX 80 or more
        // opens to 160, and one at 79 closes.
        if (buttonWidth > 0 && getScrollX() >= buttonWidth / 2) {
            scrollTo(buttonWidth, 0);
            if (listener != null) {
                listener.onSlideOpened(this);
            }
        } else {
            close();
        }
        // A release is always consumed, whichever way the row snapped.
        return true;
    }

    /** The width of the button: how far the child reaches past the row's right edge. */
    private int getButtonWidth() {
        if (getChildCount() == 0) {
            return 0;
        }
        // Child width minus the row's inner width, clamped at 0 when the child is not wider; the
        // row then always closes.
        return Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }
}
