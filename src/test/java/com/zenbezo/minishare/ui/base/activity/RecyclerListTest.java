package com.zenbezo.minishare.ui.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The list the screens show their items in: item views made, bound, placed, and kept in step with the data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecyclerListTest {
    static class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<String> items = new ArrayList<>();
        final List<String> bound = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
            bound.add(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static RecyclerView showList(RecyclerView.LayoutManager layout, TextAdapter adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(layout);
        list.setAdapter(adapter);
        activity.setContentView(list, new ViewGroup.LayoutParams(400, 1000));
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void verticalListShowsTheItemsInViewBoundInOrderAndScrollsToTheRest() {
        TextAdapter adapter = new TextAdapter();
        for (int i = 0; i < 30; i++) {
            adapter.items.add("item " + i);
        }
        RecyclerView list = showList(new LinearLayoutManager(null), adapter);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();

        assertEquals(10, list.getChildCount());
        assertEquals("item 3", text(list.getChildAt(3)));
        assertEquals(300, list.getChildAt(3).getTop());
        assertEquals(400, list.getChildAt(3).getWidth());
        assertEquals(9, layout.findLastVisibleItemPosition());

        list.scrollToPosition(25);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, layout.findFirstVisibleItemPosition());
        assertEquals("item 29", text(list.getChildAt(list.getChildCount() - 1)));
    }

    @Test
    public void notifiedChangesMoveHoldersAndRebindOnlyWhatChanged() {
        TextAdapter adapter = new TextAdapter();
        adapter.items.add("a");
        adapter.items.add("b");
        RecyclerView list = showList(new LinearLayoutManager(null), adapter);
        RecyclerView.ViewHolder holderB = list.getChildViewHolder(list.getChildAt(1));

        adapter.items.add(0, "new");
        adapter.notifyItemInserted(0);
        assertEquals(2, holderB.getAdapterPosition());
        adapter.items.remove(1);
        adapter.notifyItemRemoved(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getChildCount());
        assertEquals("new", text(list.getChildAt(0)));
        assertEquals(1, holderB.getAdapterPosition());
        assertEquals(holderB.itemView, list.getChildAt(1));
        assertEquals(List.of("a", "b", "new"), adapter.bound);
    }

    @Test
    public void gridPutsItemsInSpansAndAWideItemOnARowOfItsOwn() {
        TextAdapter adapter = new TextAdapter();
        for (int i = 0; i < 5; i++) {
            adapter.items.add("cell " + i);
        }
        GridLayoutManager grid = new GridLayoutManager(null, 3);
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? 3 : 1;
            }
        });
        RecyclerView list = showList(grid, adapter);

        View header = list.getChildAt(0);
        assertEquals(400, header.getWidth());
        int[] lefts = new int[4];
        for (int i = 1; i <= 4; i++) {
            lefts[i - 1] = list.getChildAt(i).getLeft();
        }
        assertEquals(100, list.getChildAt(1).getTop());
        assertTrue(lefts[0] == 0 && lefts[1] == 133 && lefts[2] == 266 && lefts[3] == 0);
        assertEquals(200, list.getChildAt(4).getTop());
        assertEquals(133, list.getChildAt(1).getWidth());
    }
}
