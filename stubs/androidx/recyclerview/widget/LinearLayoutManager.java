// Stand-in for androidx.recyclerview.widget.LinearLayoutManager: lays a RecyclerView's items out one after another, vertically or horizontally.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;

import java.util.List;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    int mOrientation;
    private final boolean mReverseLayout;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        setOrientation(orientation);
        mReverseLayout = reverseLayout;
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        if (orientation != mOrientation) {
            mOrientation = orientation;
            if (mRecyclerView != null) {
                mRecyclerView.requestLayout();
            }
        }
    }

    public int getOrientation() {
        return mOrientation;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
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
        List<View> items = items();
        int[] starts = new int[items.size()];
        int pos = 0;
        int maxCross = 0;
        for (int i = 0; i < items.size(); i++) {
            View child = items.get(i);
            starts[i] = pos;
            pos += measureItem(child, vertical, cross, crossMode, main, mainMode);
            maxCross = Math.max(maxCross, crossExtent(child, vertical));
        }
        for (int i = 0; i < items.size(); i++) {
            int end = i + 1 < items.size() ? starts[i + 1] : pos;
            // a reversed list starts from its far end
            place(items.get(i), vertical, mReverseLayout ? pos - end : starts[i], 0);
        }
        mContentWidth = vertical ? maxCross : pos;
        mContentHeight = vertical ? pos : maxCross;
    }

    public int findFirstVisibleItemPosition() {
        List<Integer> visible = visiblePositions(false);
        return visible.isEmpty() ? RecyclerView.NO_POSITION : visible.get(0);
    }

    public int findLastVisibleItemPosition() {
        List<Integer> visible = visiblePositions(false);
        return visible.isEmpty() ? RecyclerView.NO_POSITION : visible.get(visible.size() - 1);
    }
}
