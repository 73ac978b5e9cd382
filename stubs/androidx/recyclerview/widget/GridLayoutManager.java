// Stand-in for androidx.recyclerview.widget.GridLayoutManager: lays a RecyclerView's items out in a grid of spans, an item taking as many spans as its SpanSizeLookup says.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GridLayoutManager extends LinearLayoutManager {
    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int position);
    }

    public static final class DefaultSpanSizeLookup extends SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            return 1;
        }
    }

    private int mSpanCount;
    private SpanSizeLookup mSpanSizeLookup = new DefaultSpanSizeLookup();

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        setSpanCount(spanCount);
    }

    public void setSpanCount(int spanCount) {
        if (spanCount < 1) {
            throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        }
        mSpanCount = spanCount;
        if (mRecyclerView != null) {
            mRecyclerView.requestLayout();
        }
    }

    public int getSpanCount() {
        return mSpanCount;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        mSpanSizeLookup = spanSizeLookup != null ? spanSizeLookup : new DefaultSpanSizeLookup();
    }

    public SpanSizeLookup getSpanSizeLookup() {
        return mSpanSizeLookup;
    }

    @Override
    void measureItems(int width, int widthMode, int height, int heightMode) {
        boolean vertical = mOrientation == VERTICAL;
        int cross = vertical ? width : height;
        int crossMode = vertical ? widthMode : heightMode;
        int main = vertical ? height : width;
        int mainMode = vertical ? heightMode : widthMode;
        boolean known = crossMode != View.MeasureSpec.UNSPECIFIED;
        List<View> items = items();
        List<View> row = new ArrayList<>();
        List<Integer> rowOffsets = new ArrayList<>();
        int pos = 0;
        int rowExtent = 0;
        int span = 0;
        int crossUsed = 0;
        int maxCross = 0;
        for (int i = 0; i < items.size(); i++) {
            int size = Math.max(1, Math.min(mSpanSizeLookup.getSpanSize(i), mSpanCount));
            if (span + size > mSpanCount) {
                pos += placeRow(row, rowOffsets, vertical, pos, rowExtent);
                row.clear();
                rowOffsets.clear();
                rowExtent = 0;
                span = 0;
                crossUsed = 0;
            }
            View child = items.get(i);
            int cellCross = known ? spanEdge(cross, span + size) - spanEdge(cross, span) : 0;
            int extent = measureItem(child, vertical, cellCross, known ? View.MeasureSpec.EXACTLY : crossMode, main, mainMode);
            rowExtent = Math.max(rowExtent, extent);
            row.add(child);
            rowOffsets.add(known ? spanEdge(cross, span) : crossUsed);
            crossUsed += crossExtent(child, vertical);
            maxCross = Math.max(maxCross, crossUsed);
            span += size;
        }
        pos += placeRow(row, rowOffsets, vertical, pos, rowExtent);
        int crossSize = known ? cross : maxCross;
        mContentWidth = vertical ? crossSize : pos;
        mContentHeight = vertical ? pos : crossSize;
    }

    private int spanEdge(int total, int span) {
        return total * span / mSpanCount;
    }

    private static int placeRow(List<View> row, List<Integer> offsets, boolean vertical, int pos, int extent) {
        for (int i = 0; i < row.size(); i++) {
            place(row.get(i), vertical, pos, offsets.get(i));
        }
        return row.isEmpty() ? 0 : extent;
    }
}
