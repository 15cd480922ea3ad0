/*
 * ViewPager whose swipe handling can be turned off and on at runtime.
 */
package com.cyrono.ddyou.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 功能：可禁止手势滑动的ViewPager，setCurrentItem 仍可切换页面
 */
public class MyViewPager extends ViewPager {
    /**
     * True by default, so the pager behaves like a plain ViewPager until setCanScroll(false) is
     * called.
     */
    private boolean mCanScroll = true;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When scrolling is off, super is never called: the touch is not consumed and the page
        // cannot be dragged.
        return mCanScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Interception is blocked too, so child views get the gestures and the pager never takes
        // over a drag.
        return mCanScroll && super.onInterceptTouchEvent(ev);
    }
}
