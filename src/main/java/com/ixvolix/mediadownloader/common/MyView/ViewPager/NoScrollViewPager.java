/*
 * Turns off touch paging on a ViewPager by neither intercepting nor handling touches. The pager
 * still lays out its pages and switches them when setCurrentItem is called, and touches still
 * reach the page views.
 */
package com.ixvolix.mediadownloader.common.MyView.ViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that ignores swipes. Its pages change only through setCurrentItem, which the tabs
 * call.
 */
public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Never takes touches from the pages, so a swipe cannot start a page change.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Does not consume touches, so swiping does not move the pages.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
