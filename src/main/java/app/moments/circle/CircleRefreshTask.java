/*
 * Reloads the circle feed from the top. It scrolls to the first row, clears the list view's
 * load-more flag, scroll offset and footer, and shows the refresh spinner. It then resets loadType
 * to 0 and requests 20 statuses with -1 for both id bounds.
 */
package app.moments.circle;

import android.view.View;

import com.zenbezo.minishare.moments.show.CircleFragment;
import com.zenbezo.minishare.ui.base.xrecyclerview.LoadingMoreFooter;

public final class CircleRefreshTask implements Runnable {
    public final CircleFragment fragment;

    public CircleRefreshTask(CircleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.listView.scrollToPosition(0);

        fragment.listView.isLoadingMore = false;
        fragment.listView.scrollOffset = 0;
        // Assumes the list view has at least one footer view.
        final View view = fragment.listView.footerViews.get(0);
        if (view instanceof LoadingMoreFooter) {
            ((LoadingMoreFooter) view).reSet();
        }
        fragment.swipeRefreshLayout.setRefreshing(true);

        // Zero tells CircleLoadMoreListener that no load-more page has followed this refresh.
        fragment.loadType = 0;
        CircleStatusRequest request = new CircleStatusRequest(fragment.isHome, fragment.userId, -1, -1, 20);
        fragment.circleModel.repository.loadStatuses(request);
    }
}
