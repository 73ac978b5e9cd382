/*
 * Shows the list of transfer devices with pull-to-refresh, either as a standalone screen with a
 * title bar or embedded on the home screen when the is_home argument is true. initView must run
 * before initData, because initData uses the title view, list and swipe layout that initView
 * assigns. initData builds the adapter, creates or reuses a TransferDeviceViewModel backed by a
 * TransferUsersLoader, observes its data and starts a first load. Refreshes are delayed
 * TransferDeviceRefreshTask posts on the swipe layout. They are triggered by swipes, event-bus
 * start events, connectivity changes and, on home only, cancel events.
 */
package com.zenbezo.minishare.ui.activity.transdevice;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.boot.AppContext;
import app.transfer.device.TransferDeviceRefreshTask;
import app.transfer.device.TransferDeviceObserver;
import app.transfer.device.TransferUsersLoader;
import app.util.common.AppUtil;
import app.viewmodel.DataViewModel;
import app.viewmodel.ModelItem;
import device.identity.NetworkUtil;
import c.f.b.c.event.listener.EventListener;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

public class TransferDeviceListFragment extends BaseFragment {
    public TransferDeviceAdapter adapter;
    public boolean isHome;
    public RecyclerView deviceList;
    public TextView deviceNumText;
    public SwipeRefreshLayout swipeRefresh;
    public TitleView titleView;
    public TransferDeviceViewModel viewModel;

    @Override
    public void initData() {
        if (getArguments() != null) {
            // With no arguments or no key, isHome stays false, which keeps the title bar and the
            // initial delayed refresh.
            this.isHome = getArguments().getBoolean("is_home", false);
        }
        if (isHome) {
            titleView.setVisibility(View.GONE);
        }
        // The adapter gets the app's current activity, not getActivity(), for its dialogs and
        // image loading.
        this.adapter = new TransferDeviceAdapter(AppContext.currentActivity);
        this.deviceList.setAdapter(this.adapter);
        TransferUsersLoader usersLoader = new TransferUsersLoader();
        usersLoader.listener = new DataViewModel.ProgressListener() {

            @Override // app.viewmodel.DataViewModel.ProgressListener
            public void onProgress(int progress) {
                // Any progress report ends the spinner. The progress value itself is ignored.
                if (TransferDeviceListFragment.this.swipeRefresh.isRefreshing()) {
                    TransferDeviceListFragment.this.swipeRefresh.setRefreshing(false);
                }
            }
        };
        TransferDeviceViewModel.Factory factory = new TransferDeviceViewModel.Factory(usersLoader);
        // The factory is only used the first time. A ViewModel that already exists for this
        // fragment keeps its original loader, which then reports to this fragment's spinner.
        this.viewModel = new ViewModelProvider(this, factory).get(TransferDeviceViewModel.class);
        this.viewModel.repository.listener = usersLoader.listener;
        // Updates go to a TransferDeviceObserver that holds this fragment, and they are tied to
        // the fragment's lifecycle.
        this.viewModel.getData().observe(this, new TransferDeviceObserver(this));
        // The first load runs only while connected. When offline, the list waits for a
        // connectivity event or a manual swipe.
        if (NetworkUtil.isConnected()) {
            TransferDeviceViewModel transferDeviceViewModel = this.viewModel;
            transferDeviceViewModel.repository.process(new ModelItem());
        }
        // Only the standalone screen schedules a refresh 300 ms after setup. The embedded home
        // list relies on event-bus triggers.
        if (!this.isHome) {
            this.swipeRefresh.postDelayed(new TransferDeviceRefreshTask(this), 300);
        }
    }

    @Override
    public void initEventBusListener() {
        super.initEventBusListener();
        this.mEventBusListener = new EventListener() {

            @Override // c.f.b.c.event.listener.EventListener
            public void onStart() {
                TransferDeviceListFragment.refreshDelayed(TransferDeviceListFragment.this, 300);
            }

            @Override // c.f.b.c.event.listener.EventListener
            public void onIntent(Intent intent) {
                if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                    if (NetworkUtil.isConnected()) {
                        // On reconnect the refresh is delayed by 3000 ms. On disconnect nothing is
                        // loaded, and only a running spinner is stopped.
                        TransferDeviceListFragment.refreshDelayed(TransferDeviceListFragment.this, 3000);
                    } else if (TransferDeviceListFragment.this.swipeRefresh.isRefreshing()) {
                        TransferDeviceListFragment.this.swipeRefresh.setRefreshing(false);
                    }
                }
            }

            @Override // c.f.b.c.event.listener.EventListener
            public void onCancel() {
                // Cancel events refresh only the embedded home instance, again after 3000 ms.
                if (TransferDeviceListFragment.this.isHome) {
                    TransferDeviceListFragment.refreshDelayed(TransferDeviceListFragment.this, 3000);
                }
            }
        };
    }

    /**
     * Each call posts its own task, so triggers that arrive close together each schedule a
     * separate refresh.
     */
    public static void refreshDelayed(TransferDeviceListFragment fragment, int delay) {
        fragment.swipeRefresh.postDelayed(new TransferDeviceRefreshTask(fragment), delay);
    }

    @Override
    public void initView() {
        View rootView = getView();
        if (rootView != null) {
            this.swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
            SwipeRefreshLayout swipeRefreshLayout = this.swipeRefresh;
            swipeRefreshLayout.setColorSchemeColors(AppUtil.getColor2(R.color.blue_text));
            this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
                public void onRefresh() {
                    TransferDeviceListFragment.refreshDelayed(TransferDeviceListFragment.this, 300);
                }
            });
            this.titleView = (TitleView) rootView.findViewById(R.id.title_view);
            this.titleView.setCenterTitle(R.string.add_friends_btn);
            // The fragment is the title listener, and onLeft handles the back arrow.
            this.titleView.setOnTitleViewListener(this);
            this.deviceList = (RecyclerView) rootView.findViewById(R.id.device_list);
            this.deviceList.setLayoutManager(new LinearLayoutManager(getContext()));
            this.deviceNumText = (TextView) rootView.findViewById(R.id.device_num);
            // The count starts at 0 until loaded data replaces it.
            this.deviceNumText.setText(String.format(getString(R.string.recent_device_list), 0));
        }
    }

    @Override
    public void onLeft() {
        // getActivity() is non-null only while the fragment is attached, so this relies on the tap
        // arriving while it is on screen.
        getActivity().onBackPressed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.transfer_device_list_fragment;
    }
}
