// Stand-in for androidx.coordinatorlayout.widget.CoordinatorLayout: stacks its children like a FrameLayout, puts a child with the app bar's scrolling-view behavior below the AppBarLayout, and hands nested scrolls to the children's behaviors.
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.appbar.AppBarLayout;

public class CoordinatorLayout extends ViewGroup {
    public abstract static class Behavior<V extends View> {
        public Behavior() {
        }

        public Behavior(Context context, AttributeSet attrs) {
        }

        public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy,
                                      int[] consumed, int type) {
        }

        public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dxConsumed,
                                   int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        }
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int gravity = Gravity.NO_GRAVITY;
        Behavior mBehavior;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("layout_gravity".equals(name)) {
                    gravity = attrs.getAttributeIntValue(i, Gravity.NO_GRAVITY);
                } else if ("layout_behavior".equals(name)) {
                    int res = attrs.getAttributeResourceValue(i, 0);
                    String className = res != 0 ? context.getString(res) : attrs.getAttributeValue(i);
                    mBehavior = parseBehavior(context, attrs, className);
                }
            }
        }

        public Behavior getBehavior() {
            return mBehavior;
        }

        public void setBehavior(Behavior behavior) {
            mBehavior = behavior;
        }
    }

    static Behavior parseBehavior(Context context, AttributeSet attrs, String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        String fullName = name.startsWith(".") ? context.getPackageName() + name
                : name.indexOf('.') >= 0 ? name : CoordinatorLayout.class.getPackage().getName() + "." + name;
        try {
            Class<?> clazz = Class.forName(fullName, false, context.getClassLoader());
            return (Behavior) clazz.getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
        } catch (Exception e) {
            throw new RuntimeException("Could not inflate Behavior subclass " + fullName, e);
        }
    }

    public CoordinatorLayout(Context context) {
        this(context, null);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private AppBarLayout appBar() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AppBarLayout && getChildAt(i).getVisibility() != GONE) {
                return (AppBarLayout) getChildAt(i);
            }
        }
        return null;
    }

    private static boolean scrollsUnderAppBar(View child) {
        return ((LayoutParams) child.getLayoutParams()).mBehavior instanceof AppBarLayout.ScrollingViewBehavior;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        AppBarLayout appBar = appBar();
        if (appBar != null) {
            measureChildWithMargins(appBar, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        int maxW = 0;
        int maxH = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int usedH = 0;
            if (appBar != null && child != appBar && scrollsUnderAppBar(child)) {
                // as high as the space below the app bar once it is collapsed
                usedH = appBar.getMeasuredHeight() - appBar.getTotalScrollRange();
            }
            if (child != appBar) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, usedH);
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            maxW = Math.max(maxW, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            maxH = Math.max(maxH, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + usedH);
        }
        setMeasuredDimension(resolveSize(Math.max(maxW + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(maxH + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        AppBarLayout appBar = appBar();
        if (appBar != null) {
            // the bar first: the views below it follow it
            layoutChild(appBar, appBar, width, height);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && child != appBar) {
                layoutChild(child, appBar, width, height);
            }
        }
    }

    private void layoutChild(View child, AppBarLayout appBar, int width, int height) {
        {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int gravity = Gravity.getAbsoluteGravity(lp.gravity == Gravity.NO_GRAVITY ? Gravity.TOP | Gravity.START : lp.gravity,
                    getLayoutDirection());
            int left;
            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.CENTER_HORIZONTAL:
                    left = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight() - w) / 2 + lp.leftMargin - lp.rightMargin;
                    break;
                case Gravity.RIGHT:
                    left = width - getPaddingRight() - w - lp.rightMargin;
                    break;
                default:
                    left = getPaddingLeft() + lp.leftMargin;
                    break;
            }
            int top;
            if (child == appBar) {
                top = getPaddingTop() + lp.topMargin + appBar.offset();
            } else if (appBar != null && scrollsUnderAppBar(child)) {
                top = appBar.getBottom() + lp.topMargin;
            } else {
                switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                    case Gravity.CENTER_VERTICAL:
                        top = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom() - h) / 2 + lp.topMargin - lp.bottomMargin;
                        break;
                    case Gravity.BOTTOM:
                        top = height - getPaddingBottom() - h - lp.bottomMargin;
                        break;
                    default:
                        top = getPaddingTop() + lp.topMargin;
                        break;
                }
            }
            child.layout(left, top, left + w, top + h);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    // ---- nested scrolls of a list inside go to the children's behaviors

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return (nestedScrollAxes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        int[] step = new int[2];
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Behavior behavior = ((LayoutParams) child.getLayoutParams()).mBehavior;
            if (behavior != null && child.getVisibility() != GONE) {
                step[0] = 0;
                step[1] = 0;
                behavior.onNestedPreScroll(this, child, target, dx, dy, step, 0);
                consumed[0] += step[0];
                consumed[1] += step[1];
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Behavior behavior = ((LayoutParams) child.getLayoutParams()).mBehavior;
            if (behavior != null && child.getVisibility() != GONE) {
                behavior.onNestedScroll(this, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, 0);
            }
        }
    }
}
