/*
 * Handles the list's load-more event for the circle feed. Online, it asks the fragment's
 * repository for the next page of statuses; that reply later reaches the fragment through the
 * repository. Offline, it reads the next page from the local database and appends it to the
 * adapter at once. It shares the fragment's list, adapter, list view and loadType counter with
 * CircleRefreshTask, which resets the counter to 0.
 */
package app.moments.circle;

import com.zenbezo.minishare.moments.show.CircleFragment;
import com.zenbezo.minishare.ui.base.xrecyclerview.XRecyclerView;
import app.circle.db.CircleDbManager;
import app.circle.model.Circle;
import device.identity.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class CircleLoadMoreListener implements XRecyclerView.OnLoadMoreListener {
    public final CircleFragment fragment;

    public CircleLoadMoreListener(CircleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void loadMore() {
        if (NetworkUtil.isConnected()) {

            if (fragment.circleList.size() >= 1) {
                // Counts load-more pages since the last refresh; the empty-list branch below uses
                // it to decide between refreshing and ending the list.
                fragment.loadType += 1;
                fragment.circleList.size();
                int v = fragment.circleList.size();
                List<Circle> loadCircles = new ArrayList<>();
                // Walks the list from its end. Rows whose userType is not 1 are collected until
                // the first userType 1 row, whose sid anchors the request. For example, with types
                // [1,0,0] the last two rows are collected, index 0 supplies the sid, and the loop
                // stops.
                for (int i = 1; i <= v; i++) {
                    if (fragment.circleList.get(v - i).userType != 1) {
                        loadCircles.add(fragment.circleList.get(v - i));
                        continue;
                    } else {
                        long sinceID = fragment.circleList.get(v - i).sid;
                        // The sid goes into the constructor's maxId slot, with -1 as sinceId.
                        CircleStatusRequest request = new CircleStatusRequest(fragment.isHome, fragment.userId, -1, sinceID, 20);
                        fragment.circleModel.repository.loadStatuses(request);
                        break;
                    }
                }

                // Every row was collected, so none had userType 1. loadCircles is in reverse
                // order, so get(0) is the list's last row, and its sid anchors the request
                // instead.
                if (loadCircles.size() == fragment.circleList.size()) {
                    long sinceID = loadCircles.get(0).sid;
                    CircleStatusRequest request = new CircleStatusRequest(fragment.isHome, fragment.userId, -1, sinceID, 20);
                    fragment.circleModel.repository.loadStatuses(request);
                }
            } else {
                // An empty list before any load-more page triggers a fresh refresh; after one, the
                // list is marked as having no more data.
                if (fragment.loadType == 0) {
                    CircleFragment.scheduleRefresh(fragment);
                } else
                    fragment.listView.setNoMoreData();
            }
        } else {
            int p = fragment.circleAdapter.getItemCount();
            // Assumes the adapter holds at least one post: the last post's createTime, as a
            // decimal string, anchors the database query.
            String time = Long.toString(fragment.circleAdapter.posts.get(p - 1).createTime);
            CircleDbManager circleDbManager = CircleDbManager.getInstance();
            List<Circle> circles = circleDbManager.queryCircles(fragment.isHome, fragment.userId, time, 0, fragment.pageSize);
            fragment.circleAdapter.posts.addAll(circles);
            fragment.circleAdapter.notifyItemRangeInserted(p + 1, circles.size());
            fragment.listView.loadMoreComplete();
            if (fragment.swipeRefreshLayout.isRefreshing()) {
                fragment.swipeRefreshLayout.setRefreshing(false);
            }
            // An empty database page ends the list.
            if (circles.size() <= 0) {
                fragment.listView.setNoMoreData();
            }

        }
    }
}
