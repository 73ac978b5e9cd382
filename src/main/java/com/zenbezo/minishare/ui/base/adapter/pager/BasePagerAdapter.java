/*
 * Base ViewPager adapter over a public item list that forces pages to be rebuilt after a data
 * change. notifyDataSetChanged arms a counter equal to the page count. Each later getItemPosition
 * call spends one unit by returning POSITION_NONE, and after that the superclass answer is used
 * again. With three pages, the next three calls return POSITION_NONE and the fourth defers to
 * PagerAdapter.
 */
package com.zenbezo.minishare.ui.base.adapter.pager;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class BasePagerAdapter<T> extends PagerAdapter {
    public Context context;
    public ArrayList<T> items;

    // number of pages still to be reported as changed after the last notifyDataSetChanged()
    public int pendingCount;

    public BasePagerAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<T>();
    }

    public T getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position >= 0 && position <= items.size() - 1) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        if (pendingCount > 0) {
            pendingCount--;
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The counter is set only after the superclass notification has returned.
        pendingCount = getCount();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Pages are matched by identity, so instantiateItem in subclasses must return the page
        // View itself as the key.
        return view == o;
    }
}
