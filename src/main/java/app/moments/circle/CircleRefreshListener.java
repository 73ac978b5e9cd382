/*
 * Responds to a pull-to-refresh gesture. It schedules a CircleRefreshTask on the refresh layout
 * 350 ms later and reports state 2 to the event dispatcher.
 */
package app.moments.circle;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenbezo.minishare.moments.show.CircleFragment;
import c.f.b.c.event.EventDispatcher;

public final class CircleRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final CircleFragment fragment;

    public CircleRefreshListener(CircleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        // The task runs later on the layout's handler, so the dispatcher call below runs before
        // the reload starts.
        fragment.swipeRefreshLayout.postDelayed(new CircleRefreshTask(fragment), 350);
        EventDispatcher.getInstance().notifyStateChanged(2);
    }
}
