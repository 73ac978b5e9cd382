/*
 * An AppBarLayout behavior that places its own OverScroller into an inherited field named
 * mScroller, found two classes up by reflection. It then uses that scroller to cut short non-touch
 * scrolls: a running animation is aborted when dy is negative, and the target's nested scroll
 * stops once the top and bottom offset reaches 0.
 */
package com.zenbezo.minishare.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

public class FixBounceV26Behavior extends AppBarLayout.Behavior {

    public FixBounceV26Behavior() {
    }

    public OverScroller scroller;
    public FixBounceV26Behavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (scroller == null) {
            scroller = new OverScroller(context);
            try {
                // Any failure in the lookup or assignment is printed and ignored, which leaves the
                // inherited scroller as it was.
                Field scrollerField = getClass().getSuperclass().getSuperclass().getDeclaredField("mScroller");
                scrollerField.setAccessible(true);
                scrollerField.set(this, scroller);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            // The no-argument constructor leaves scroller null, so it is checked before use.
            if (scroller != null && scroller.computeScrollOffset() && dy < 0) {
                scroller.abortAnimation();
            }
            if (getTopAndBottomOffset() == 0) {
                ViewCompat.stopNestedScroll(target, type);
            }
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }
}
