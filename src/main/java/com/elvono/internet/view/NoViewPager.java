/*
 * Turns off swipe paging: both touch callbacks return false, so the pager never claims a drag
 * while taps still reach the page's child views, and pages change only through code.
 */
package com.elvono.internet.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能滑动的ViewPager：页面只通过setCurrentItem切换（MainActivity底部的RadioGroup）
 */
public class NoViewPager extends ViewPager {

    public NoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 不拦截，触摸事件交给子View
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 不处理滑动
        return false;
    }
}
