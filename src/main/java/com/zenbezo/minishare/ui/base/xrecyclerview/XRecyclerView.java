/*
 * RecyclerView with a pull-to-refresh header and a load-more footer, handed to a WrapAdapter
 * through two shared SparseArrays keyed from 0. Touch moves drag the header, and a release that
 * the header accepts resets the paging state. When scrolling settles at the last row of a list
 * longer than the screen, the listener's loadMore is called. isLoadingMore then blocks further
 * calls until loadingComplete, loadingFailed, setNoMoreData or resetLoadingState clears it.
 * setAdapter wraps each new adapter and relays its change events to the wrapper.
 */
package com.zenbezo.minishare.ui.base.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import device.identity.NetworkUtil;

import java.util.Objects;

public class XRecyclerView extends RecyclerView {
    public WrapAdapter wrapAdapter;

    public SparseArray<View> footerViews;
    public SparseArray<View> headerViews;

    public boolean isLoadingMore;
    public LoadingListener loadingListener;
    public boolean loadingMoreEnabled;
    /**
     * This is the total item count seen at the end of the last load, which loadingComplete
     * compares against to decide whether paging goes on.
     */
    public int previousItemCount;
    public YunRefreshHeader refreshHeader;
    public boolean pullRefreshEnabled;
    public boolean showFooterOnLoad;
    /**
     * A value of -1 marks that no touch position has been recorded since the last release.
     */
    public float lastTouchY;
    /**
     * While this is true, reaching the end of the list no longer calls loadMore.
     */
    public boolean noMoreData;
    public int scrollOffset;
    private Adapter innerAdapter;
    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.headerViews = new SparseArray<View>();
        this.footerViews = new SparseArray<View>();
        this.pullRefreshEnabled = true;
        this.loadingMoreEnabled = true;
        this.lastTouchY = -1;
        this.showFooterOnLoad = false;
        // pullRefreshEnabled was set just above, so the refresh header is always created here,
        // under the key 0 that WrapAdapter uses for its first header.
        if (pullRefreshEnabled) {
            YunRefreshHeader refreshHeader = new YunRefreshHeader(context);
            this.headerViews.put(0, refreshHeader);
            this.refreshHeader = refreshHeader;
        }
        LoadingMoreFooter footer = new LoadingMoreFooter(getContext());
        this.footerViews.clear();
        this.footerViews.put(0, footer);
        this.showFooterOnLoad = false;
        // The footer starts hidden.
        footerViews.get(0).setVisibility(View.GONE);



    }

    public boolean hasRefreshHeader() {
        // This is true only while the header at key 0 is attached to a parent view.
        return headerViews != null && headerViews.size() != 0 && headerViews.get(0).getParent() != null;
    }

    public void loadingFailed() {
        this.isLoadingMore = false;
        View footView = this.footerViews.get(0);
        if (footView instanceof LoadingMoreFooter) {
            ((LoadingMoreFooter) footView).setState(2);
        } else if (footView != null) {
            footView.setVisibility(View.GONE);
        }
        // With showFooterOnLoad set, the footer is shown again whatever its type.
        if (this.showFooterOnLoad && footView != null) {
            footView.setVisibility(View.VISIBLE);
        }
    }

    public void loadingComplete() {
        if (this.isLoadingMore) {
            this.isLoadingMore = false;
            View footView = this.footerViews.get(0);
            // Total item counts are compared, headers and footers included. If the count has not
            // shrunk since the last completed load, the footer goes to state 1 and paging
            // continues; otherwise it goes to state 2 and noMoreData is set. With 22 items before
            // and 32 now, paging continues.
            if (this.previousItemCount <= getLayoutManager().getItemCount()) {
                if (footView instanceof LoadingMoreFooter) {
                    ((LoadingMoreFooter) footView).setState(1);
                } else if (footView != null) {
                    footView.setVisibility(View.GONE);
                }
                this.noMoreData = false;
            } else {
                if (footView instanceof LoadingMoreFooter) {
                    ((LoadingMoreFooter) footView).setState(2);
                } else if (footView != null) {
                    footView.setVisibility(View.GONE);
                }
                this.noMoreData = true;
            }
            // The count is stored for the next comparison.
            this.previousItemCount = getLayoutManager().getItemCount();
        } else {
            // A completion that arrives with no load-more in flight is taken as the end of a
            // refresh.
            this.refreshHeader.refreshComplate();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Any scroll state change resets the footer to state 0, or hides a footer of another type.
        View footView = this.footerViews.get(0);
        if (footView != null) {
            if (footView instanceof LoadingMoreFooter) {
                ((LoadingMoreFooter) footView).setState(0);
            } else {
                footView.setVisibility(View.GONE);
            }
        }
        // Only an idle scroll state (0), with a listener set, no load in flight and load-more
        // enabled, goes on to check the end of the list.
        if (state == 0 && this.loadingListener != null && !this.isLoadingMore && this.loadingMoreEnabled) {
            LayoutManager layoutManager = getLayoutManager();
            int lastVisibleItemPosition;
            if (layoutManager instanceof GridLayoutManager) {
                lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                int spanCount = staggeredGridLayoutManager.getSpanCount();
                int[] into = new int[spanCount];
                staggeredGridLayoutManager.findLastVisibleItemPositions(into);
                // A staggered grid reports one last position per span, and the largest of them is
                // used.
                lastVisibleItemPosition = into[0];
                for (int i = 0; i < spanCount; i++) {
                    int value = into[i];
                    if (value > lastVisibleItemPosition) {
                        lastVisibleItemPosition = value;
                    }
                }
            } else {
                // Any other layout manager is cast to LinearLayoutManager.
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
            // A load starts only when children exist, the last row is visible, the list holds more
            // items than are laid out, paging has not ended and the header state is below 2. With
            // 25 items and 10 children, a last visible position of 24 triggers loadMore.
            if (layoutManager.getChildCount() > 0 && lastVisibleItemPosition >= layoutManager.getItemCount() - 1 && layoutManager.getItemCount() > layoutManager.getChildCount() && !this.noMoreData && this.refreshHeader.getState() < 2) {

                View footerView = this.footerViews.get(0);
                // This is set before the listener is called, so later scroll changes do not ask
                // again while the load runs.
                this.isLoadingMore = true;
                // Without a connection, the load is delayed 300 ms rather than skipped.
                if (NetworkUtil.isConnected()) {
                    loadingListener.loadMore();
                } else {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingListener.loadMore();
                        }
                    }, 300);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // An event that arrives with no recorded position seeds lastTouchY from itself.
        if (this.lastTouchY == -1) {
            this.lastTouchY = e.getRawY();
        }
        float deltaY;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN /*0*/:
                this.lastTouchY = e.getRawY();
                break;
            default:
                // The default branch covers up, cancel and every other action except down and
                // move, which have their own cases.
                this.lastTouchY = -1.0f;
                // When the header accepts the release, paging is reset: noMoreData is cleared,
                // previousItemCount is zeroed and the footer is hidden.
                if (hasRefreshHeader() && this.pullRefreshEnabled && this.refreshHeader.releaseAction() && this.loadingListener != null) {
                    Objects.requireNonNull(this.loadingListener);
                    this.noMoreData = false;
                    this.previousItemCount = 0;
                    View view = footerViews.get(0);
                    if (view instanceof LoadingMoreFooter) {
                        if (view.getVisibility() != View.GONE) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE /*2*/:
                // The header moves by the finger's travel divided by 1.75, so a 35 px drag moves
                // it 20 px.
                deltaY = e.getRawY() - this.lastTouchY;
                this.lastTouchY = e.getRawY();
                if (hasRefreshHeader() && this.pullRefreshEnabled) {
                    this.refreshHeader.onMove(deltaY / 1.75f);
                    if (this.refreshHeader.getVisiableHeight() > 0 && this.refreshHeader.getState() < 2) {
                        // While the header is visible and its state is below 2, the event is kept
                        // from super so the list does not scroll under the pull.
                        return false;
                    }
                    break;
                }
                break;
        }
        return super.onTouchEvent(e);
    }


    /**
     * Relays each change of the inner adapter to the same call on wrapAdapter with positions
     * unchanged. It relies on wrapAdapter being set, and setAdapter assigns it before registering
     * this observer.
     */
    public final AdapterDataObserver adapterDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            wrapAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrapAdapter.notifyItemMoved( fromPosition, toPosition);
        }
    };

    @Override
    public void setAdapter(final Adapter adapter) {
        // The old inner adapter is detached first so its changes no longer reach this view.
        if (this.innerAdapter != null) {
            this.innerAdapter.unregisterAdapterDataObserver(this.adapterDataObserver);
        }
        this.innerAdapter = adapter;
        if (adapter == null) {
            this.wrapAdapter = null;
            super.setAdapter(null);
            return;
        }
        // Each call with an adapter builds a new wrapper that shares the same header and footer arrays.
        this.wrapAdapter =  new WrapAdapter(this.headerViews, this.footerViews, adapter);
        super.setAdapter(this.wrapAdapter);
        // The observer is registered only after wrapAdapter is assigned, because its callbacks use
        // that field.
        adapter.registerAdapterDataObserver(this.adapterDataObserver);
    }

    /**
     * Ends a pull-to-refresh: the header closes.
     */
    public void refreshComplete() {
        this.refreshHeader.refreshComplate();
    }

    /**
     * Ends a load-more the way loadingComplete does.
     */
    public void loadMoreComplete() {
        loadingComplete();
    }

    /**
     * No more pages: the footer says so, and reaching the end asks for nothing more until
     * resetLoadingState.
     */
    public void setNoMoreData() {
        this.isLoadingMore = false;
        this.noMoreData = true;
        View footView = this.footerViews.get(0);
        if (footView instanceof LoadingMoreFooter) {
            ((LoadingMoreFooter) footView).setState(2);
        }
    }

    /**
     * Back to the first page, so that load-more can run again.
     */
    public void resetLoadingState() {
        this.isLoadingMore = false;
        this.noMoreData = false;
        this.previousItemCount = 0;
        this.scrollOffset = 0;
        View footView = this.footerViews.get(0);
        if (footView instanceof LoadingMoreFooter) {
            ((LoadingMoreFooter) footView).reSet();
        }
    }

    public void setLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        this.loadingMoreEnabled = enabled;
        if (!enabled) {
            if (this.footerViews != null) {
                // Removing key 0 leaves the wrapper with no footer. footerViews.get(0) then
                // returns null, which loadingFailed, loadingComplete and onScrollStateChanged
                // check for.
                this.footerViews.remove(0);
            }
        } else if (this.footerViews != null) {
            // Enabling always builds a fresh footer under key 0 and replaces any earlier one.
            LoadingMoreFooter footer = new LoadingMoreFooter(getContext());
            this.footerViews.clear();
            this.footerViews.put(0, footer);
            this.showFooterOnLoad = false;
        }
        if (this.wrapAdapter != null) {
            // The wrapper is notified so the changed footer count is picked up.
            this.wrapAdapter.notifyDataSetChanged();
        }
    }

    public void setPullRefreshEnabled(boolean enabled) {
        this.pullRefreshEnabled = enabled;
    }
    public interface LoadingListener {
        void loadMore();
    }

    public interface OnLoadMoreListener extends LoadingListener {
    }
}
