// Stand-in for androidx.recyclerview.widget.StaggeredGridLayoutManager: lays a RecyclerView's items out in spans, each item going to the shortest span.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    public static class LayoutParams extends RecyclerView.LayoutParams {
        boolean mFullSpan;
        int mSpanIndex = -1;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public void setFullSpan(boolean fullSpan) {
            mFullSpan = fullSpan;
        }

        public boolean isFullSpan() {
            return mFullSpan;
        }
    }

    private final int mSpanCount;
    private final int mOrientation;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation.");
        }
        mSpanCount = spanCount;
        mOrientation = orientation;
    }

    public int getSpanCount() {
        return mSpanCount;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return mOrientation == HORIZONTAL
                ? new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                : new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof ViewGroup.MarginLayoutParams ? new LayoutParams((ViewGroup.MarginLayoutParams) lp) : new LayoutParams(lp);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    @Override
    void measureItems(int width, int widthMode, int height, int heightMode) {
        boolean vertical = mOrientation == VERTICAL;
        int cross = vertical ? width : height;
        int crossMode = vertical ? widthMode : heightMode;
        int main = vertical ? height : width;
        int mainMode = vertical ? heightMode : widthMode;
        boolean known = crossMode != View.MeasureSpec.UNSPECIFIED;
        int exact = known ? View.MeasureSpec.EXACTLY : crossMode;
        int[] ends = new int[mSpanCount];
        int maxCell = 0;
        List<View> items = items();
        for (View child : items) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.mFullSpan) {
                int start = max(ends);
                int extent = measureItem(child, vertical, cross, exact, main, mainMode);
                place(child, vertical, start, 0);
                Arrays.fill(ends, start + extent);
                lp.mSpanIndex = 0;
            } else {
                int span = 0;
                for (int s = 1; s < mSpanCount; s++) {
                    if (ends[s] < ends[span]) {
                        span = s;
                    }
                }
                int cell = known ? cross * (span + 1) / mSpanCount - cross * span / mSpanCount : 0;
                int extent = measureItem(child, vertical, cell, exact, main, mainMode);
                maxCell = Math.max(maxCell, crossExtent(child, vertical));
                place(child, vertical, ends[span], known ? cross * span / mSpanCount : maxCell * span);
                ends[span] += extent;
                lp.mSpanIndex = span;
            }
        }
        int crossSize = known ? cross : maxCell * mSpanCount;
        mContentWidth = vertical ? crossSize : max(ends);
        mContentHeight = vertical ? max(ends) : crossSize;
    }

    private static int max(int[] values) {
        int m = 0;
        for (int v : values) {
            m = Math.max(m, v);
        }
        return m;
    }

    public int[] findLastVisibleItemPositions(int[] into) {
        if (into == null) {
            into = new int[mSpanCount];
        } else if (into.length < mSpanCount) {
            throw new IllegalArgumentException("Provided int[]'s size must be more than or equal to span count. Expected:"
                    + mSpanCount + ", array size:" + into.length);
        }
        Arrays.fill(into, RecyclerView.NO_POSITION);
        for (int position : visiblePositions(false)) {
            View view = findViewByPosition(position);
            LayoutParams lp = view != null ? (LayoutParams) view.getLayoutParams() : null;
            if (lp == null) {
                continue;
            }
            for (int s = 0; s < mSpanCount; s++) {
                if (lp.mFullSpan || lp.mSpanIndex == s) {
                    into[s] = Math.max(into[s], position);
                }
            }
        }
        return into;
    }
}
