/*
 * Shows one peer's transfer records in a dialog list, or an error view when there are none. The
 * constructor keeps the context and peer name. initView, called through HistoryDialogBase, uses
 * them to build the RecyclerView and a HistoryTransAdapter. setRecords then fills and sorts that
 * adapter's list, so initView must have run before setRecords. The dialog has no show or dismiss
 * animators and reports a width ratio of 0.9.
 */
package com.zenbezo.minishare.ui.activity.transhistory;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.UpdateItem;
import app.transhistory.TransItemComparator;

import com.brivanix.zapyago.R;

import java.util.Collections;
import java.util.List;

public class HistoryDialog extends HistoryDialogBase {
    public String peerName;
    public Context context;
    public RecyclerView recyclerView;
    public HistoryTransAdapter adapter;
    public View errorView;

    public HistoryDialog(Context context, String peerName) {
        super(context);
        this.context = context;
        this.peerName = peerName;
    }

    @Override
    public void initView() {
        setCanceledOnTouchOutside(true);
        recyclerView = (RecyclerView) findViewById(R.id.trans_recycler_view);
        errorView = findViewById(R.id.load_error);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new HistoryTransAdapter(context, peerName);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Replaces the adapter's whole list rather than appending to it, sorts it with a
     * TransItemComparator built on the adapter, then redraws. An empty list only shows the error
     * view and hides the list, and the adapter keeps whatever records it held before.
     */
    public void setRecords(List<UpdateItem> records) {
        if (records.size() <= 0) {
            errorView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            if (records.size() > 0) {
                adapter.records.clear();
                adapter.records.addAll(records);
                Collections.sort(adapter.records, new TransItemComparator(adapter));
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.no_friends_dialog;
    }

    @Override
    public AnimatorSet getShowAnimator() {
        return null;
    }

    @Override
    public AnimatorSet getDismissAnimator() {
        return null;
    }

    @Override
    public float getWidthRatio() {
        return .9f;
    }

    @Override
    public void show() {
        super.show();
    }
}
