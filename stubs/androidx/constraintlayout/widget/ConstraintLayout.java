// Stand-in for androidx.constraintlayout.widget.ConstraintLayout: places each child by its edge constraints (to the parent or a sibling, with margins and bias); chains, ratios and guidelines are not handled.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ConstraintLayout extends ViewGroup {
    public ConstraintLayout(Context context) {
        this(context, null);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public static final int UNSET = -1;
        public static final int PARENT_ID = 0;
        public static final int MATCH_CONSTRAINT = 0;

        public int leftToLeft = UNSET;
        public int leftToRight = UNSET;
        public int rightToLeft = UNSET;
        public int rightToRight = UNSET;
        public int topToTop = UNSET;
        public int topToBottom = UNSET;
        public int bottomToTop = UNSET;
        public int bottomToBottom = UNSET;
        public float horizontalBias = 0.5f;
        public float verticalBias = 0.5f;

        /** resolved frame, in the parent, margins not counted */
        int left;
        int top;
        int right;
        int bottom;
        int resolvingX;
        int resolvingY;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if (name == null || !name.startsWith("layout_constraint")) {
                    continue;
                }
                switch (name) {
                    case "layout_constraintLeft_toLeftOf":
                    case "layout_constraintStart_toStartOf":
                        leftToLeft = target(attrs, i);
                        break;
                    case "layout_constraintLeft_toRightOf":
                    case "layout_constraintStart_toEndOf":
                        leftToRight = target(attrs, i);
                        break;
                    case "layout_constraintRight_toLeftOf":
                    case "layout_constraintEnd_toStartOf":
                        rightToLeft = target(attrs, i);
                        break;
                    case "layout_constraintRight_toRightOf":
                    case "layout_constraintEnd_toEndOf":
                        rightToRight = target(attrs, i);
                        break;
                    case "layout_constraintTop_toTopOf":
                        topToTop = target(attrs, i);
                        break;
                    case "layout_constraintTop_toBottomOf":
                        topToBottom = target(attrs, i);
                        break;
                    case "layout_constraintBottom_toTopOf":
                        bottomToTop = target(attrs, i);
                        break;
                    case "layout_constraintBottom_toBottomOf":
                        bottomToBottom = target(attrs, i);
                        break;
                    case "layout_constraintHorizontal_bias":
                        horizontalBias = attrs.getAttributeFloatValue(i, 0.5f);
                        break;
                    case "layout_constraintVertical_bias":
                        verticalBias = attrs.getAttributeFloatValue(i, 0.5f);
                        break;
                    default:
                        break;
                }
            }
        }

        /** a sibling's id, or PARENT_ID for "parent" */
        private static int target(AttributeSet attrs, int index) {
            int id = attrs.getAttributeResourceValue(index, UNSET);
            return id != UNSET ? id : attrs.getAttributeIntValue(index, PARENT_ID);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int padW = getPaddingLeft() + getPaddingRight();
        int padH = getPaddingTop() + getPaddingBottom();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (wMode != MeasureSpec.EXACTLY || hMode != MeasureSpec.EXACTLY) {
            // first as wide and high as the content needs, edges tied to the parent's far side left loose
            solve(wMode == MeasureSpec.EXACTLY ? width : -1, hMode == MeasureSpec.EXACTLY ? height : -1,
                    wMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE / 2 : width,
                    hMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE / 2 : height);
            int contentW = 0;
            int contentH = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                contentW = Math.max(contentW, lp.right + lp.rightMargin - getPaddingLeft());
                contentH = Math.max(contentH, lp.bottom + lp.bottomMargin - getPaddingTop());
            }
            if (wMode != MeasureSpec.EXACTLY) {
                width = wMode == MeasureSpec.AT_MOST ? Math.min(width, contentW + padW) : contentW + padW;
            }
            if (hMode != MeasureSpec.EXACTLY) {
                height = hMode == MeasureSpec.AT_MOST ? Math.min(height, contentH + padH) : contentH + padH;
            }
        }
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        solve(width, height, width, height);
        setMeasuredDimension(width, height);
    }

    /**
     * Measures every child and resolves its frame. width/height are the parent's size, or -1 where
     * it is not known yet (then edges tied to the far side stay loose); maxWidth/maxHeight bound
     * the children that wrap or fill.
     */
    private void solve(int width, int height, int maxWidth, int maxHeight) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.resolvingX = 0;
            lp.resolvingY = 0;
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(spec(lp.width, maxWidth - getPaddingLeft() - getPaddingRight() - lp.leftMargin - lp.rightMargin),
                    spec(lp.height, maxHeight - getPaddingTop() - getPaddingBottom() - lp.topMargin - lp.bottomMargin));
        }
        for (int i = 0; i < count; i++) {
            resolveX(getChildAt(i), width);
        }
        for (int i = 0; i < count; i++) {
            resolveY(getChildAt(i), height);
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (child.getVisibility() != GONE && (child.getMeasuredWidth() != lp.right - lp.left
                    || child.getMeasuredHeight() != lp.bottom - lp.top)) {
                child.measure(MeasureSpec.makeMeasureSpec(lp.right - lp.left, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(lp.bottom - lp.top, MeasureSpec.EXACTLY));
            }
        }
    }

    private static int spec(int dimension, int available) {
        available = Math.max(0, available);
        if (dimension >= 0 && dimension != LayoutParams.MATCH_CONSTRAINT) {
            return MeasureSpec.makeMeasureSpec(dimension, MeasureSpec.EXACTLY);
        }
        if (dimension == LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
    }

    /** the x of an edge of the parent or a sibling; null where it can't be had */
    private Integer edgeX(int id, boolean rightEdge, int width) {
        if (id == LayoutParams.PARENT_ID) {
            return rightEdge ? (width < 0 ? null : width - getPaddingRight()) : getPaddingLeft();
        }
        View sibling = findChild(id);
        if (sibling == null || !resolveX(sibling, width)) {
            return null;
        }
        LayoutParams lp = (LayoutParams) sibling.getLayoutParams();
        return rightEdge ? lp.right : lp.left;
    }

    private Integer edgeY(int id, boolean bottomEdge, int height) {
        if (id == LayoutParams.PARENT_ID) {
            return bottomEdge ? (height < 0 ? null : height - getPaddingBottom()) : getPaddingTop();
        }
        View sibling = findChild(id);
        if (sibling == null || !resolveY(sibling, height)) {
            return null;
        }
        LayoutParams lp = (LayoutParams) sibling.getLayoutParams();
        return bottomEdge ? lp.bottom : lp.top;
    }

    private View findChild(int id) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == id) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /** resolves a child's left and right; false while it is being resolved (a cycle) */
    private boolean resolveX(View child, int width) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (lp.resolvingX == 2) {
            return true;
        }
        if (lp.resolvingX == 1) {
            return false;
        }
        lp.resolvingX = 1;
        boolean gone = child.getVisibility() == GONE;
        int w = gone ? 0 : child.getMeasuredWidth();
        Integer start = lp.leftToLeft != LayoutParams.UNSET ? edgeX(lp.leftToLeft, false, width)
                : lp.leftToRight != LayoutParams.UNSET ? edgeX(lp.leftToRight, true, width) : null;
        Integer end = lp.rightToRight != LayoutParams.UNSET ? edgeX(lp.rightToRight, true, width)
                : lp.rightToLeft != LayoutParams.UNSET ? edgeX(lp.rightToLeft, false, width) : null;
        int marginL = gone ? 0 : lp.leftMargin;
        int marginR = gone ? 0 : lp.rightMargin;
        if (start != null && end != null) {
            int from = start + marginL;
            int to = end - marginR;
            if (lp.width == LayoutParams.MATCH_CONSTRAINT && !gone) {
                w = Math.max(0, to - from);
            }
            lp.left = from + Math.round((to - from - w) * lp.horizontalBias);
        } else if (start != null) {
            lp.left = start + marginL;
        } else if (end != null) {
            lp.left = end - marginR - w;
        } else {
            lp.left = getPaddingLeft() + marginL;
        }
        lp.right = lp.left + w;
        lp.resolvingX = 2;
        return true;
    }

    private boolean resolveY(View child, int height) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (lp.resolvingY == 2) {
            return true;
        }
        if (lp.resolvingY == 1) {
            return false;
        }
        lp.resolvingY = 1;
        boolean gone = child.getVisibility() == GONE;
        int h = gone ? 0 : child.getMeasuredHeight();
        Integer start = lp.topToTop != LayoutParams.UNSET ? edgeY(lp.topToTop, false, height)
                : lp.topToBottom != LayoutParams.UNSET ? edgeY(lp.topToBottom, true, height) : null;
        Integer end = lp.bottomToBottom != LayoutParams.UNSET ? edgeY(lp.bottomToBottom, true, height)
                : lp.bottomToTop != LayoutParams.UNSET ? edgeY(lp.bottomToTop, false, height) : null;
        int marginT = gone ? 0 : lp.topMargin;
        int marginB = gone ? 0 : lp.bottomMargin;
        if (start != null && end != null) {
            int from = start + marginT;
            int to = end - marginB;
            if (lp.height == LayoutParams.MATCH_CONSTRAINT && !gone) {
                h = Math.max(0, to - from);
            }
            lp.top = from + Math.round((to - from - h) * lp.verticalBias);
        } else if (start != null) {
            lp.top = start + marginT;
        } else if (end != null) {
            lp.top = end - marginB - h;
        } else {
            lp.top = getPaddingTop() + marginT;
        }
        lp.bottom = lp.top + h;
        lp.resolvingY = 2;
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.layout(lp.left, lp.top, lp.left + child.getMeasuredWidth(), lp.top + child.getMeasuredHeight());
        }
    }
}
