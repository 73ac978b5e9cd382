// Stand-in for com.google.android.material.appbar.AppBarLayout: a vertical bar whose scrolling children collapse (and expand) in a CoordinatorLayout, by setExpanded or a list's nested scroll.
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class AppBarLayout extends LinearLayout {
    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public static final int SCROLL_FLAG_SCROLL = 0x1;
        public static final int SCROLL_FLAG_EXIT_UNTIL_COLLAPSED = 0x2;

        int scrollFlags = SCROLL_FLAG_SCROLL;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            scrollFlags = 0;
            for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
                if ("layout_scrollFlags".equals(attrs.getAttributeName(i))) {
                    scrollFlags = attrs.getAttributeIntValue(i, 0);
                }
            }
        }
    }

    /** the bar's own behavior: keeps how far the bar is pushed up */
    public static class Behavior extends CoordinatorLayout.Behavior<AppBarLayout> {
        private int offset;

        public Behavior() {
        }

        public Behavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public int getTopAndBottomOffset() {
            return offset;
        }

        public boolean setTopAndBottomOffset(int newOffset) {
            if (newOffset == offset) {
                return false;
            }
            offset = newOffset;
            return true;
        }

        @Override
        public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy,
                                      int[] consumed, int type) {
            if (dy > 0) {
                consumed[1] = child.moveBy(this, -dy);
            }
        }

        @Override
        public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed,
                                   int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
            if (dyUnconsumed < 0) {
                child.moveBy(this, -dyUnconsumed);
            }
        }
    }

    /** the behavior of the scrolling view that sits below the bar */
    public static class ScrollingViewBehavior extends CoordinatorLayout.Behavior<View> {
        public ScrollingViewBehavior() {
        }

        public ScrollingViewBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    private final Behavior ownBehavior = new Behavior();
    private final java.util.List<OnOffsetChangedListener> offsetListeners = new java.util.ArrayList<>();

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
        offsetListeners.add(listener);
    }

    private void dispatchOffset(int offset) {
        for (OnOffsetChangedListener listener : new java.util.ArrayList<>(offsetListeners)) {
            listener.onOffsetChanged(this, offset);
        }
    }

    public AppBarLayout(Context context) {
        this(context, null);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public final int getTotalScrollRange() {
        int range = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if ((lp.scrollFlags & LayoutParams.SCROLL_FLAG_SCROLL) == 0) {
                break;
            }
            range += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if ((lp.scrollFlags & LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED) != 0) {
                range -= child.getMinimumHeight();
                break;
            }
        }
        return Math.max(0, range);
    }

    public void setExpanded(boolean expanded) {
        setExpanded(expanded, true);
    }

    public void setExpanded(boolean expanded, boolean animate) {
        Behavior behavior = behavior();
        if (behavior.setTopAndBottomOffset(expanded ? 0 : -getTotalScrollRange())) {
            if (getParent() != null) {
                getParent().requestLayout();
            }
            dispatchOffset(behavior.getTopAndBottomOffset());
        }
    }

    Behavior behavior() {
        if (getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) getLayoutParams();
            if (!(lp.getBehavior() instanceof Behavior)) {
                lp.setBehavior(ownBehavior);
            }
            return (Behavior) lp.getBehavior();
        }
        return ownBehavior;
    }

    /** the bar's offset in its CoordinatorLayout: 0 expanded, down to minus the scroll range */
    public int offset() {
        return behavior().getTopAndBottomOffset();
    }

    /** moves the bar by dy (negative collapses) within its range; returns how far it moved, as consumed scroll */
    int moveBy(Behavior behavior, int dy) {
        int old = behavior.getTopAndBottomOffset();
        int next = Math.max(-getTotalScrollRange(), Math.min(0, old + dy));
        if (behavior.setTopAndBottomOffset(next)) {
            if (getParent() != null) {
                getParent().requestLayout();
            }
            dispatchOffset(next);
        }
        return old - next;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }
}
