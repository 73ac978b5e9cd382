// Stand-in for androidx.recyclerview.widget.RecyclerView: a scrolling ViewGroup that creates and binds a view holder for every adapter item, has its LayoutManager measure and place them, and keeps the ones in view attached.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private Adapter mAdapter;
    private LayoutManager mLayout;
    private ItemAnimator mItemAnimator;
    private boolean mHasFixedSize;
    /** one holder per adapter position, in order; null where an inserted item has no holder yet */
    final List<ViewHolder> mHolders = new ArrayList<>();
    /** holders no longer at any position, kept by view type for reuse */
    private final SparseArray<List<ViewHolder>> mPool = new SparseArray<>();
    /** item views to take out of the list at the next layout */
    private final List<ViewHolder> mRemoved = new ArrayList<>();
    private boolean mDataSetChanged = true;
    private boolean mUpdated;
    final List<ItemDecoration> mItemDecorations = new ArrayList<>();
    private final List<OnScrollListener> mScrollListeners = new ArrayList<>();
    private final List<OnItemTouchListener> mItemTouchListeners = new ArrayList<>();
    private OnItemTouchListener mActiveItemTouchListener;
    final State mState = new State();
    private final AdapterDataObserver mObserver = new Observer();
    private int mScrollX;
    private int mScrollY;
    private int mPendingScrollPosition = NO_POSITION;
    private int mScrollState = SCROLL_STATE_IDLE;
    private final int mTouchSlop;
    private float mLastTouchX;
    private float mLastTouchY;
    private float mDownX;
    private float mDownY;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
        setClipToPadding(true);
        setNestedScrollingEnabled(true);
    }

    // ---- adapter and layout manager

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
            mAdapter.onDetachedFromRecyclerView(this);
        }
        for (ViewHolder holder : mHolders) {
            if (holder != null) {
                holder.mPosition = NO_POSITION;
                detachItem(holder);
            }
        }
        mHolders.clear();
        mPool.clear();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
            adapter.onAttachedToRecyclerView(this);
        }
        mDataSetChanged = true;
        requestLayout();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) {
            mLayout.mRecyclerView = null;
        }
        mLayout = layout;
        if (layout != null) {
            if (layout.mRecyclerView != null) {
                throw new IllegalArgumentException("LayoutManager " + layout + " is already attached to a RecyclerView");
            }
            layout.mRecyclerView = this;
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void setItemAnimator(ItemAnimator animator) {
        mItemAnimator = animator;
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        mHasFixedSize = hasFixedSize;
    }

    public void addItemDecoration(ItemDecoration decor) {
        mItemDecorations.add(decor);
        requestLayout();
        invalidate();
    }

    public void removeItemDecoration(ItemDecoration decor) {
        mItemDecorations.remove(decor);
        requestLayout();
        invalidate();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        mItemTouchListeners.add(listener);
    }

    public void removeOnItemTouchListener(OnItemTouchListener listener) {
        mItemTouchListeners.remove(listener);
        if (mActiveItemTouchListener == listener) {
            mActiveItemTouchListener = null;
        }
    }

    // ---- holders and positions

    public ViewHolder getChildViewHolder(View child) {
        if (child.getParent() != this) {
            throw new IllegalArgumentException("View " + child + " is not a direct child of " + this);
        }
        return holderOf(child);
    }

    static ViewHolder holderOf(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        return lp instanceof LayoutParams ? ((LayoutParams) lp).mViewHolder : null;
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder holder = holderOf(child);
        return holder != null ? holder.getAdapterPosition() : NO_POSITION;
    }

    public View findChildViewUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            float tx = child.getTranslationX();
            float ty = child.getTranslationY();
            if (x >= child.getLeft() + tx && x <= child.getRight() + tx
                    && y >= child.getTop() + ty && y <= child.getBottom() + ty) {
                return child;
            }
        }
        return null;
    }

    private void renumber() {
        for (int i = 0; i < mHolders.size(); i++) {
            ViewHolder holder = mHolders.get(i);
            if (holder != null && holder.mPosition != NO_POSITION) {
                holder.mPosition = i;
            }
        }
    }

    private class Observer extends AdapterDataObserver {
        @Override
        public void onChanged() {
            mDataSetChanged = true;
            for (ViewHolder holder : mHolders) {
                if (holder != null) {
                    holder.mPosition = NO_POSITION;
                }
            }
            requestLayout();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            for (int i = positionStart; i < positionStart + itemCount && i < mHolders.size(); i++) {
                ViewHolder holder = mHolders.get(i);
                if (holder != null) {
                    holder.mNeedsBind = true;
                    if (payload != null) {
                        holder.mPayloads.add(payload);
                    } else {
                        holder.mFullBind = true;
                    }
                }
            }
            requestLayout();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            int at = Math.min(positionStart, mHolders.size());
            mHolders.addAll(at, Collections.nCopies(itemCount, null));
            renumber();
            requestLayout();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            for (int i = 0; i < itemCount && positionStart < mHolders.size(); i++) {
                ViewHolder holder = mHolders.remove(positionStart);
                if (holder != null) {
                    holder.mPosition = NO_POSITION;
                    mRemoved.add(holder);
                }
            }
            renumber();
            requestLayout();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            for (int i = 0; i < itemCount && fromPosition < mHolders.size(); i++) {
                int from = fromPosition > toPosition ? fromPosition + i : fromPosition;
                int to = fromPosition > toPosition ? toPosition + i : toPosition + itemCount - 1;
                if (from < mHolders.size() && to < mHolders.size()) {
                    mHolders.add(to, mHolders.remove(from));
                }
            }
            renumber();
            requestLayout();
        }
    }

    /** brings the holders in line with the adapter: creates, reuses, binds and drops them */
    private void processUpdates() {
        for (ViewHolder holder : mRemoved) {
            detachItem(holder);
            recycle(holder);
        }
        mRemoved.clear();
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getItemCount();
        mState.mItemCount = count;
        if (mDataSetChanged) {
            mDataSetChanged = false;
            while (mHolders.size() > count) {
                ViewHolder holder = mHolders.remove(mHolders.size() - 1);
                if (holder != null) {
                    detachItem(holder);
                    recycle(holder);
                }
            }
            for (ViewHolder holder : mHolders) {
                if (holder != null) {
                    holder.mNeedsBind = true;
                    holder.mFullBind = true;
                }
            }
            mUpdated = true;
        }
        while (mHolders.size() < count) {
            mHolders.add(null);
        }
        while (mHolders.size() > count) {
            ViewHolder holder = mHolders.remove(mHolders.size() - 1);
            if (holder != null) {
                detachItem(holder);
                recycle(holder);
            }
        }
        for (int i = 0; i < count; i++) {
            ViewHolder holder = mHolders.get(i);
            int type = mAdapter.getItemViewType(i);
            if (holder != null && holder.mItemViewType != type) {
                detachItem(holder);
                recycle(holder);
                holder = null;
            }
            if (holder == null) {
                List<ViewHolder> pooled = mPool.get(type);
                if (pooled != null && !pooled.isEmpty()) {
                    holder = pooled.remove(pooled.size() - 1);
                } else {
                    holder = mAdapter.createViewHolder(this, type);
                }
                holder.mNeedsBind = true;
                holder.mFullBind = true;
                mHolders.set(i, holder);
            }
            holder.mPosition = i;
            if (holder.mNeedsBind) {
                List<Object> payloads = holder.mFullBind ? Collections.emptyList() : new ArrayList<>(holder.mPayloads);
                holder.mNeedsBind = false;
                holder.mFullBind = false;
                holder.mPayloads.clear();
                mAdapter.bindViewHolder(holder, i, payloads);
                mUpdated = true;
            }
            if (mLayout != null) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp == null) {
                    lp = mLayout.generateDefaultLayoutParams();
                } else if (!mLayout.checkLayoutParams(lp)) {
                    lp = mLayout.generateLayoutParams(lp);
                }
                ((LayoutParams) lp).mViewHolder = holder;
                if (holder.itemView.getLayoutParams() != lp) {
                    holder.itemView.setLayoutParams(lp);
                }
            }
        }
    }

    private void recycle(ViewHolder holder) {
        holder.mPosition = NO_POSITION;
        if (mAdapter != null) {
            mAdapter.onViewRecycled(holder);
        }
        List<ViewHolder> pooled = mPool.get(holder.mItemViewType);
        if (pooled == null) {
            pooled = new ArrayList<>();
            mPool.put(holder.mItemViewType, pooled);
        }
        pooled.add(holder);
    }

    private void detachItem(ViewHolder holder) {
        if (holder.itemView.getParent() == this) {
            removeViewInLayout(holder.itemView);
            if (mAdapter != null) {
                mAdapter.onViewDetachedFromWindow(holder);
            }
        }
    }

    // ---- measure, layout, scroll

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        processUpdates();
        if (mLayout == null) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
            return;
        }
        int padW = getPaddingLeft() + getPaddingRight();
        int padH = getPaddingTop() + getPaddingBottom();
        int wMode = MeasureSpec.getMode(widthSpec);
        int hMode = MeasureSpec.getMode(heightSpec);
        int wSize = MeasureSpec.getSize(widthSpec);
        int hSize = MeasureSpec.getSize(heightSpec);
        mLayout.measureItems(Math.max(0, wSize - padW), wMode, Math.max(0, hSize - padH), hMode);
        int width = resolve(wMode, wSize, mLayout.mContentWidth + padW, getSuggestedMinimumWidth());
        int height = resolve(hMode, hSize, mLayout.mContentHeight + padH, getSuggestedMinimumHeight());
        if ((wMode != MeasureSpec.EXACTLY && width != wSize) || (hMode != MeasureSpec.EXACTLY && height != hSize)) {
            // children that fill the list are measured again to the size the list takes
            mLayout.measureItems(width - padW, MeasureSpec.EXACTLY, height - padH,
                    mLayout.canScrollVertically() && hMode != MeasureSpec.EXACTLY ? hMode : MeasureSpec.EXACTLY);
        }
        setMeasuredDimension(width, height);
    }

    private static int resolve(int mode, int size, int content, int min) {
        content = Math.max(content, min);
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        if (mode == MeasureSpec.AT_MOST) {
            return Math.min(size, content);
        }
        return content;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mLayout == null || mAdapter == null) {
            return;
        }
        if (r - l != getMeasuredWidth() || b - t != getMeasuredHeight() || !mRemoved.isEmpty() || mDataSetChanged) {
            onMeasure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
        }
        if (mPendingScrollPosition != NO_POSITION) {
            int pos = mPendingScrollPosition;
            mPendingScrollPosition = NO_POSITION;
            if (pos < mHolders.size() && mHolders.get(pos) != null) {
                LayoutParams lp = (LayoutParams) mHolders.get(pos).itemView.getLayoutParams();
                mScrollX = lp.mFrame.left - lp.mDecorInsets.left - lp.leftMargin;
                mScrollY = lp.mFrame.top - lp.mDecorInsets.top - lp.topMargin;
            }
        }
        clampScroll();
        layoutAttached();
        if (mUpdated) {
            mUpdated = false;
            dispatchOnScrolled(0, 0);
        }
    }

    private int viewportWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int viewportHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private void clampScroll() {
        int maxX = mLayout != null && mLayout.canScrollHorizontally() ? Math.max(0, mLayout.mContentWidth - viewportWidth()) : 0;
        int maxY = mLayout != null && mLayout.canScrollVertically() ? Math.max(0, mLayout.mContentHeight - viewportHeight()) : 0;
        mScrollX = Math.max(0, Math.min(mScrollX, maxX));
        mScrollY = Math.max(0, Math.min(mScrollY, maxY));
    }

    /** attaches the items in view, in adapter order, takes out the others, and places them */
    private void layoutAttached() {
        int left = mScrollX;
        int top = mScrollY;
        int right = left + viewportWidth();
        int bottom = top + viewportHeight();
        int index = 0;
        for (ViewHolder holder : mHolders) {
            if (holder == null) {
                continue;
            }
            View view = holder.itemView;
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            Rect f = lp.mFrame;
            boolean inView = f.right + lp.rightMargin + lp.mDecorInsets.right > left
                    && f.left - lp.leftMargin - lp.mDecorInsets.left < right
                    && (f.bottom + lp.bottomMargin + lp.mDecorInsets.bottom > top || f.height() == 0 && f.top >= top)
                    && f.top - lp.topMargin - lp.mDecorInsets.top < bottom;
            if (inView) {
                if (view.getParent() != this) {
                    if (view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    addViewInLayout(view, index, lp, true);
                    mAdapter.onViewAttachedToWindow(holder);
                } else if (indexOfChild(view) != index) {
                    removeViewInLayout(view);
                    addViewInLayout(view, index, lp, true);
                }
                int x = getPaddingLeft() + f.left - mScrollX;
                int y = getPaddingTop() + f.top - mScrollY;
                view.layout(x, y, x + f.width(), y + f.height());
                holder.mLayoutPosition = holder.mPosition;
                index++;
            } else {
                detachItem(holder);
            }
        }
        for (int i = getChildCount() - 1; i >= index; i--) {
            // views that are no item of this list any more
            ViewHolder holder = holderOf(getChildAt(i));
            if (holder == null || !mHolders.contains(holder)) {
                removeViewsInLayout(i, 1);
            }
        }
        invalidate();
    }

    public void scrollToPosition(int position) {
        mPendingScrollPosition = position;
        requestLayout();
    }

    public void smoothScrollToPosition(int position) {
        setScrollState(SCROLL_STATE_SETTLING);
        scrollToPosition(position);
        post(() -> setScrollState(SCROLL_STATE_IDLE));
    }

    @Override
    public void scrollTo(int x, int y) {
        // the list scrolls by moving its items, like the library: scrollBy is the way
    }

    @Override
    public void scrollBy(int x, int y) {
        if (mLayout == null) {
            return;
        }
        int oldX = mScrollX;
        int oldY = mScrollY;
        mScrollX += mLayout.canScrollHorizontally() ? x : 0;
        mScrollY += mLayout.canScrollVertically() ? y : 0;
        clampScroll();
        if (oldX != mScrollX || oldY != mScrollY) {
            layoutAttached();
            dispatchOnScrolled(mScrollX - oldX, mScrollY - oldY);
        }
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return mScrollY;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return mLayout != null && mLayout.canScrollVertically() ? mLayout.mContentHeight : viewportHeight();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return viewportHeight();
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return mScrollX;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return mLayout != null && mLayout.canScrollHorizontally() ? mLayout.mContentWidth : viewportWidth();
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return viewportWidth();
    }

    private void dispatchOnScrolled(int dx, int dy) {
        onScrolled(dx, dy);
        for (OnScrollListener listener : new ArrayList<>(mScrollListeners)) {
            listener.onScrolled(this, dx, dy);
        }
    }

    public void onScrolled(int dx, int dy) {
    }

    public void onScrollStateChanged(int state) {
    }

    public int getScrollState() {
        return mScrollState;
    }

    private void setScrollState(int state) {
        if (state == mScrollState) {
            return;
        }
        mScrollState = state;
        onScrollStateChanged(state);
        for (OnScrollListener listener : new ArrayList<>(mScrollListeners)) {
            listener.onScrollStateChanged(this, state);
        }
    }

    // ---- touch

    private boolean dispatchToItemTouchListeners(MotionEvent e, boolean intercept) {
        if (mActiveItemTouchListener != null) {
            if (!intercept) {
                mActiveItemTouchListener.onTouchEvent(this, e);
            }
            int action = e.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mActiveItemTouchListener = null;
            }
            return true;
        }
        for (OnItemTouchListener listener : new ArrayList<>(mItemTouchListeners)) {
            if (listener.onInterceptTouchEvent(this, e) && e.getActionMasked() != MotionEvent.ACTION_CANCEL) {
                mActiveItemTouchListener = listener;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (dispatchToItemTouchListeners(e, true)) {
            return true;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastTouchX = e.getX();
                mDownY = mLastTouchY = e.getY();
                if (mScrollState == SCROLL_STATE_SETTLING) {
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (startsDrag(e)) {
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setScrollState(SCROLL_STATE_IDLE);
                break;
            default:
                break;
        }
        return mScrollState == SCROLL_STATE_DRAGGING;
    }

    private boolean startsDrag(MotionEvent e) {
        if (mLayout == null) {
            return false;
        }
        float dx = Math.abs(e.getX() - mDownX);
        float dy = Math.abs(e.getY() - mDownY);
        return (mLayout.canScrollVertically() && dy > mTouchSlop) || (mLayout.canScrollHorizontally() && dx > mTouchSlop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (dispatchToItemTouchListeners(e, false)) {
            return true;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastTouchX = e.getX();
                mDownY = mLastTouchY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mScrollState != SCROLL_STATE_DRAGGING && startsDrag(e)) {
                    setScrollState(SCROLL_STATE_DRAGGING);
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mScrollState == SCROLL_STATE_DRAGGING) {
                    dragBy((int) (mLastTouchX - e.getX()), (int) (mLastTouchY - e.getY()));
                }
                mLastTouchX = e.getX();
                mLastTouchY = e.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopNestedScroll();
                setScrollState(SCROLL_STATE_IDLE);
                break;
            default:
                break;
        }
        return true;
    }

    /** a drag step: the parents that take nested scrolls (an app bar) have the first part and the rest */
    private void dragBy(int dx, int dy) {
        int axes = (mLayout.canScrollVertically() ? SCROLL_AXIS_VERTICAL : 0)
                | (mLayout.canScrollHorizontally() ? SCROLL_AXIS_HORIZONTAL : 0);
        startNestedScroll(axes);
        int[] consumed = new int[2];
        if (dispatchNestedPreScroll(dx, dy, consumed, null)) {
            dx -= consumed[0];
            dy -= consumed[1];
        }
        int oldX = mScrollX;
        int oldY = mScrollY;
        scrollBy(dx, dy);
        int usedX = mScrollX - oldX;
        int usedY = mScrollY - oldY;
        dispatchNestedScroll(usedX, usedY, dx - usedX, dy - usedY, null);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        for (OnItemTouchListener listener : new ArrayList<>(mItemTouchListeners)) {
            listener.onRequestDisallowInterceptTouchEvent(disallowIntercept);
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    // ---- drawing and layout params

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration decor : mItemDecorations) {
            decor.onDraw(c, this, mState);
        }
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        for (ItemDecoration decor : mItemDecorations) {
            decor.onDrawOver(c, this, mState);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams && (mLayout == null || mLayout.checkLayoutParams(p));
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return mLayout != null ? mLayout.generateDefaultLayoutParams()
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return mLayout != null ? mLayout.generateLayoutParams(getContext(), attrs) : new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return mLayout != null ? mLayout.generateLayoutParams(p) : new LayoutParams(p);
    }

    Rect decorInsets(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        Rect insets = lp.mDecorInsets;
        insets.set(0, 0, 0, 0);
        Rect tmp = new Rect();
        for (ItemDecoration decor : mItemDecorations) {
            tmp.set(0, 0, 0, 0);
            decor.getItemOffsets(tmp, child, this, mState);
            insets.left += tmp.left;
            insets.top += tmp.top;
            insets.right += tmp.right;
            insets.bottom += tmp.bottom;
        }
        return insets;
    }

    // ---- nested types

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        ViewHolder mViewHolder;
        final Rect mDecorInsets = new Rect();
        /** the item's place in the list's content, scroll not counted */
        final Rect mFrame = new Rect();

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

        public int getViewAdapterPosition() {
            return mViewHolder != null ? mViewHolder.getAdapterPosition() : NO_POSITION;
        }

        public int getViewLayoutPosition() {
            return mViewHolder != null ? mViewHolder.getLayoutPosition() : NO_POSITION;
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mLayoutPosition = NO_POSITION;
        int mItemViewType = -1;
        long mItemId = NO_ID;
        boolean mNeedsBind = true;
        boolean mFullBind = true;
        final List<Object> mPayloads = new ArrayList<>();

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return mPosition;
        }

        public final int getLayoutPosition() {
            return mLayoutPosition == NO_POSITION ? mPosition : mLayoutPosition;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }

        public final long getItemId() {
            return mItemId;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{" + Integer.toHexString(hashCode()) + " position=" + mPosition + "}";
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final AdapterDataObservable mObservable = new AdapterDataObservable();
        private boolean mHasStableIds;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public void setHasStableIds(boolean hasStableIds) {
            if (mObservable.hasObservers()) {
                throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
            }
            mHasStableIds = hasStableIds;
        }

        public final boolean hasStableIds() {
            return mHasStableIds;
        }

        public final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            if (holder.itemView.getParent() != null) {
                throw new IllegalStateException("ViewHolder views must not be attached when created.");
            }
            holder.mItemViewType = viewType;
            return holder;
        }

        public final void bindViewHolder(VH holder, int position) {
            bindViewHolder(holder, position, Collections.emptyList());
        }

        final void bindViewHolder(VH holder, int position, List<Object> payloads) {
            holder.mPosition = position;
            if (mHasStableIds) {
                holder.mItemId = getItemId(position);
            }
            onBindViewHolder(holder, position, payloads);
        }

        public void onViewRecycled(VH holder) {
        }

        public void onViewAttachedToWindow(VH holder) {
        }

        public void onViewDetachedFromWindow(VH holder) {
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            mObservable.registerObserver(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            mObservable.unregisterObserver(observer);
        }

        public final void notifyDataSetChanged() {
            mObservable.notifyChanged();
        }

        public final void notifyItemChanged(int position) {
            mObservable.notifyItemRangeChanged(position, 1, null);
        }

        public final void notifyItemChanged(int position, Object payload) {
            mObservable.notifyItemRangeChanged(position, 1, payload);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            mObservable.notifyItemRangeChanged(positionStart, itemCount, null);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
            mObservable.notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        public final void notifyItemInserted(int position) {
            mObservable.notifyItemRangeInserted(position, 1);
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            mObservable.notifyItemMoved(fromPosition, toPosition);
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            mObservable.notifyItemRangeInserted(positionStart, itemCount);
        }

        public final void notifyItemRemoved(int position) {
            mObservable.notifyItemRangeRemoved(position, 1);
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            mObservable.notifyItemRangeRemoved(positionStart, itemCount);
        }
    }

    static class AdapterDataObservable extends android.database.Observable<AdapterDataObserver> {
        boolean hasObservers() {
            return !mObservers.isEmpty();
        }

        void notifyChanged() {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged();
            }
        }

        void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeChanged(positionStart, itemCount, payload);
            }
        }

        void notifyItemRangeInserted(int positionStart, int itemCount) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeInserted(positionStart, itemCount);
            }
        }

        void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeRemoved(positionStart, itemCount);
            }
        }

        void notifyItemMoved(int fromPosition, int toPosition) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeMoved(fromPosition, toPosition, 1);
            }
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }

        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            onItemRangeChanged(positionStart, itemCount);
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        }
    }

    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;
        int mContentWidth;
        int mContentHeight;

        public abstract LayoutParams generateDefaultLayoutParams();

        public boolean checkLayoutParams(ViewGroup.LayoutParams lp) {
            return lp instanceof LayoutParams;
        }

        public LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
            if (lp instanceof LayoutParams) {
                return new LayoutParams((LayoutParams) lp);
            } else if (lp instanceof MarginLayoutParams) {
                return new LayoutParams((MarginLayoutParams) lp);
            }
            return new LayoutParams(lp);
        }

        public LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
            return new LayoutParams(c, attrs);
        }

        public boolean canScrollHorizontally() {
            return false;
        }

        public boolean canScrollVertically() {
            return false;
        }

        public int getItemCount() {
            Adapter adapter = mRecyclerView != null ? mRecyclerView.getAdapter() : null;
            return adapter != null ? adapter.getItemCount() : 0;
        }

        public int getChildCount() {
            return mRecyclerView != null ? mRecyclerView.getChildCount() : 0;
        }

        public View getChildAt(int index) {
            return mRecyclerView != null ? mRecyclerView.getChildAt(index) : null;
        }

        public int getPosition(View view) {
            return ((LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        }

        public View findViewByPosition(int position) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                ViewHolder holder = holderOf(child);
                if (holder != null && holder.getLayoutPosition() == position) {
                    return child;
                }
            }
            return null;
        }

        /** the items of the list, each with its holder, in adapter order */
        List<View> items() {
            List<View> views = new ArrayList<>();
            if (mRecyclerView != null) {
                for (ViewHolder holder : mRecyclerView.mHolders) {
                    if (holder != null) {
                        views.add(holder.itemView);
                    }
                }
            }
            return views;
        }

        /** measures every item and sets its frame in the content and the content's size */
        abstract void measureItems(int width, int widthMode, int height, int heightMode);

        /**
         * Measures one item for a cell: cross is the cell's size across the scroll direction (mode
         * EXACTLY, or UNSPECIFIED when unknown), main the list's size along it. Returns the item's
         * extent along the scroll direction, insets and margins counted.
         */
        int measureItem(View child, boolean vertical, int cross, int crossMode, int main, int mainMode) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Rect insets = mRecyclerView.decorInsets(child);
            int insetsW = insets.left + insets.right + lp.leftMargin + lp.rightMargin;
            int insetsH = insets.top + insets.bottom + lp.topMargin + lp.bottomMargin;
            int crossSpec = childSpec(cross - (vertical ? insetsW : insetsH), crossMode, vertical ? lp.width : lp.height, false);
            int mainSpec = childSpec(main - (vertical ? insetsH : insetsW), mainMode, vertical ? lp.height : lp.width, true);
            child.measure(vertical ? crossSpec : mainSpec, vertical ? mainSpec : crossSpec);
            return vertical ? child.getMeasuredHeight() + insetsH : child.getMeasuredWidth() + insetsW;
        }

        /** the measured extent of an item across the scroll direction, insets and margins counted */
        static int crossExtent(View child, boolean vertical) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Rect insets = lp.mDecorInsets;
            return vertical ? child.getMeasuredWidth() + insets.left + insets.right + lp.leftMargin + lp.rightMargin
                    : child.getMeasuredHeight() + insets.top + insets.bottom + lp.topMargin + lp.bottomMargin;
        }

        /** sets an item's frame from its cell's place (main along the scroll direction, cross across) */
        static void place(View child, boolean vertical, int main, int cross) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Rect insets = lp.mDecorInsets;
            int x = (vertical ? cross : main) + insets.left + lp.leftMargin;
            int y = (vertical ? main : cross) + insets.top + lp.topMargin;
            lp.mFrame.set(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }

        private static int childSpec(int size, int mode, int dimension, boolean scrollAxis) {
            size = Math.max(0, size);
            if (dimension >= 0) {
                return MeasureSpec.makeMeasureSpec(dimension, MeasureSpec.EXACTLY);
            }
            if (mode == MeasureSpec.UNSPECIFIED) {
                return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            if (dimension == LayoutParams.MATCH_PARENT) {
                return MeasureSpec.makeMeasureSpec(size, scrollAxis ? mode : MeasureSpec.EXACTLY);
            }
            return scrollAxis ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
        }

        /** positions of the items whose frame lies in the list's view, in adapter order */
        List<Integer> visiblePositions(boolean completely) {
            List<Integer> out = new ArrayList<>();
            RecyclerView rv = mRecyclerView;
            if (rv == null) {
                return out;
            }
            Rect view = new Rect(rv.mScrollX, rv.mScrollY, rv.mScrollX + rv.viewportWidth(), rv.mScrollY + rv.viewportHeight());
            for (ViewHolder holder : rv.mHolders) {
                if (holder == null || holder.itemView.getParent() != rv) {
                    continue;
                }
                Rect f = ((LayoutParams) holder.itemView.getLayoutParams()).mFrame;
                if (completely ? view.contains(f) : Rect.intersects(view, f)) {
                    out.add(holder.getLayoutPosition());
                }
            }
            return out;
        }
    }

    public static class State {
        int mItemCount;

        public int getItemCount() {
            return mItemCount;
        }
    }

    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }

    /** this list shows changes at once; an animator set on it is kept, and nothing is animated */
    public abstract static class ItemAnimator {
    }
}
