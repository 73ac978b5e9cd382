package com.zenbezo.minishare.moments.show;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid layout for a post's pictures inside a feed row; the callers pick the span count from the
 * picture count.
 */
public class WsGridLayoutManger extends GridLayoutManager {

    public WsGridLayoutManger(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount);
        setOrientation(orientation);
    }
}
