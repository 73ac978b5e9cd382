/*
 * Shows transfer records in a vertical list, or an empty view when there are none. initView looks
 * up the views. initData builds the adapter and a view model fed by a TransferRecordLoader, then
 * observes its data. onResume asks that view model to load. initData uses recordsList and onResume
 * uses viewModel, so initView must run before initData, and both must run before onResume.
 */
package com.zenbezo.minishare.p2p.ui;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.transfer.ui.TransferRecordLoader;
import app.viewmodel.ModelItem;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;

import java.util.List;

public class RtcRecordFragment extends BaseFragment {
    public RecyclerView recordsList;

    public RtcTransferRecordAdapter adapter;
    public RtcTransferViewModel viewModel;

    public View emptyView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_trans_records;
    }

    @Override
    public void initData() {
        adapter = new RtcTransferRecordAdapter(getActivity());
        recordsList.setAdapter(adapter);

        RtcTransferViewModel.Factory factory = new RtcTransferViewModel.Factory(new TransferRecordLoader());
        viewModel = new ViewModelProvider(this, factory).get(RtcTransferViewModel.class);
        // The observer is tied to this fragment's lifecycle, so updates stop arriving once it is
        // destroyed.
        viewModel.getData().observe(this, new Observer<List>() {
            @Override
            public void onChanged(List transferRecords) {
                // Non-empty results replace the adapter's records, so each load replaces what is
                // shown.
                if (transferRecords.size() > 0) {
                    recordsList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    adapter.records.clear();
                    adapter.addDataList(transferRecords);
                } else {
                    // An empty result only hides the list. Records from an earlier load stay in
                    // the adapter but are not shown.
                    recordsList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void initView() {
        if (getView() == null) {
            return;
        }
        recordsList = getView().findViewById(R.id.trans_records_list);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recordsList.setLayoutManager(manager);
        // The list's size does not depend on its content, so data changes need no full relayout.
        recordsList.setHasFixedSize(true);
        // With no item animator, replacing the records redraws at once, without change animations.
        recordsList.setItemAnimator(null);

        emptyView = getView().findViewById(R.id.trans_records_empty_wrapper);
    }


    /**
     * Reloads on every resume, and each reload replaces the list through the observer.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A fresh, unfilled ModelItem is passed on every load.
        ModelItem m = new ModelItem();
        viewModel.loadDataList(m);
    }
}
