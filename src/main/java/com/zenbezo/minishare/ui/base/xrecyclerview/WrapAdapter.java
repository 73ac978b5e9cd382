/*
 * RecyclerView adapter that places header views before, and footer views after, the rows of an
 * inner adapter. Positions run headers first, then inner rows shifted by the header count, then
 * footers. Header and footer positions get negative view types and FixedViewHolder wrappers around
 * the stored views, while every other position goes to the inner adapter. With one header, one
 * footer and 10 inner rows the count is 12: position 0 is the header, 1 to 10 map to inner 0 to 9,
 * and 11 is the footer.
 */
package com.zenbezo.minishare.ui.base.xrecyclerview;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class WrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public RecyclerView.Adapter innerAdapter;
    public SparseArray<View> headerViews;
    public SparseArray<View> footerViews;
    /**
     * This is the next header key handed out for view type -4. It starts at 1 because key 0 goes
     * with type -5.
     */
    public int nextHeaderIndex;

    /**
     * Holds a header or footer view as is and is never bound, because onBindViewHolder skips
     * headers and footer positions fall beyond the inner count.
     */
    public class FixedViewHolder extends RecyclerView.ViewHolder {
        public FixedViewHolder(View itemView) {
            super(itemView);
        }
    }

    public WrapAdapter(SparseArray<View> headerList, SparseArray<View> footerList, RecyclerView.Adapter adapter) {
        nextHeaderIndex = 1;
        innerAdapter = adapter;
        headerViews = headerList;
        footerViews = footerList;
    }

    public int getHeaderCount() {
        return this.headerViews.size();
    }

    public boolean isFooter(int position) {
        // Footers occupy the last footerViews.size() positions of the total count.
        return position < getItemCount() && position >= getItemCount() - footerViews.size();
    }

    public boolean isHeader(int position) {
        return position >= 0 && position < headerViews.size();
    }

    @Override
    public int getItemCount() {
        if (innerAdapter != null) {
            return getHeaderCount() + footerViews.size() + innerAdapter.getItemCount();
        }
        return getHeaderCount() + footerViews.size();
    }

    @Override
    public long getItemId(int position) {
        if (innerAdapter != null && position >= getHeaderCount()) {
            int adjPosition = position - getHeaderCount();
            if (adjPosition < innerAdapter.getItemCount()) {
                return innerAdapter.getItemId(adjPosition);
            }
        }
        // Header and footer positions, and any position past the inner rows, report id -1.
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 always gets type -5, which onCreateViewHolder pairs with header key 0. Other
        // header positions get -4 and footer positions -3.
        if ((position == 0))
            return -5;
        if (isHeader(position)) {
            return -4;
        }
        if (isFooter(position)) {
            return -3;
        }
        int adjPosition = position - getHeaderCount();
        // Positions that are neither header nor footer are shifted by the header count before the
        // inner adapter is asked.
        if (innerAdapter != null && adjPosition < innerAdapter.getItemCount()) {
            return innerAdapter.getItemViewType(adjPosition);
        }
        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Headers and footers take the whole row in a grid, and every other cell takes
                    // one span.
                    return (isHeader(position) || isFooter(position)) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position)) {
            return;
        }
        int adjPosition = position - getHeaderCount();
        if (innerAdapter != null && adjPosition < innerAdapter.getItemCount()) {
            innerAdapter.onBindViewHolder(holder, adjPosition);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -5) {
            // SparseArray.get looks views up by key, not index, so the first header and the footer
            // must be stored under key 0.
            return new FixedViewHolder(this.headerViews.get(0));
        }
        if (viewType == -4) {
            // Each new -4 holder takes the next key and advances the counter, so later headers are
            // read from keys 1, 2 and so on.
            return new FixedViewHolder(this.headerViews.get(nextHeaderIndex++));
        }
        if (viewType == -3) {
            return new FixedViewHolder(this.footerViews.get(0));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // In a staggered grid, headers and footers are stretched across all spans when they attach
        // to the window.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams && (isHeader(holder.getLayoutPosition()) || isFooter(holder.getLayoutPosition()))) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Registration goes to the inner adapter, so an observer added on this wrapper hears the
        // inner adapter's events directly. With no inner adapter the call does nothing.
        if (this.innerAdapter != null) {
            this.innerAdapter.registerAdapterDataObserver(observer);
        }
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        if (this.innerAdapter != null) {
            this.innerAdapter.unregisterAdapterDataObserver(observer);
        }
    }
}
