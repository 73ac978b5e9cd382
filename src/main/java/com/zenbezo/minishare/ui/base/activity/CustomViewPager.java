/*
 * Wraps ViewPager touch interception so that the two exceptions thrown during multi-touch are
 * logged instead of crashing the app.
 */
package com.zenbezo.minishare.ui.base.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 处理多点触摸系统bug
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 自定义ViewPager 解决多点触摸bug(IllegalArgumentException)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.i("TAG", "onInterceptTouchEvent: 多点触摸系统Bug" );
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.i("TAG", "onInterceptTouchEvent: 多点触摸系统Bug" );
        }
        // Returning false after a caught exception means the pager does not intercept, so the
        // event goes on to its children.
        return false;
    }
}
