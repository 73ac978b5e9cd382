package com.zenbezo.minishare.ui.base.xrecyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XRecyclerViewTest {

    static class Items extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int count = 30;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("item " + position);
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    XRecyclerView list;
    Items items;
    int loads;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new XRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        items = new Items();
        list.setAdapter(items);
        list.setLoadingListener(() -> loads++);
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The list shows the refresh header first, then the items, then the load-more footer. */
    @Test
    public void wrapsItemsBetweenHeaderAndFooter() {
        assertEquals(32, list.wrapAdapter.getItemCount());
        assertTrue(list.getChildAt(0) instanceof YunRefreshHeader);
        assertEquals("item 0", ((TextView) list.getChildAt(1)).getText().toString());
    }

    /** Scrolling to the end asks the listener for more; loading done hides the footer again. */
    @Test
    public void scrollingToTheEndLoadsMore() {
        for (int i = 0; i < 6 && loads == 0; i++) {
            drag(700, 100);
        }
        assertEquals(1, loads);
        LoadingMoreFooter footer = (LoadingMoreFooter) list.footerViews.get(0);
        assertEquals(LoadingMoreFooter.STATE_LOADING, footer.state);

        items.count = 40;
        items.notifyItemRangeInserted(30, 10);
        list.loadingComplete();
        assertEquals(LoadingMoreFooter.STATE_COMPLETE, footer.state);
        assertEquals(View.GONE, footer.getVisibility());
        assertFalse(list.noMoreData);
    }

    /** A pull from the top past the header's height starts a refresh; completing it closes it. */
    @Test
    public void pullingDownPastTheHeaderRefreshes() {
        drag(100, 700);
        assertEquals(YunRefreshHeader.STATE_REFRESHING, list.refreshHeader.getState());
        list.loadingComplete();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(YunRefreshHeader.STATE_NORMAL, list.refreshHeader.getState());
        assertEquals(0, list.refreshHeader.getVisiableHeight());
    }

    /** A refresh pulled after the list has scrolled closes on loadingComplete as well. */
    @Test
    public void pullingDownAfterScrollingRefreshes() {
        drag(700, 500);
        drag(100, 700);
        drag(100, 700);
        assertEquals(YunRefreshHeader.STATE_REFRESHING, list.refreshHeader.getState());
        list.loadingComplete();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(YunRefreshHeader.STATE_NORMAL, list.refreshHeader.getState());
    }

    /** Once told there is no more data the list stops asking, until its loading state is reset. */
    @Test
    public void noMoreDataStopsLoadingUntilReset() {
        list.setNoMoreData();
        for (int i = 0; i < 6; i++) {
            drag(700, 100);
        }
        assertEquals(0, loads);
        list.resetLoadingState();
        drag(700, 100);
        assertEquals(1, loads);
    }
}
