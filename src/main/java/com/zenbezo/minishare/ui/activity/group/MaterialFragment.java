/*
 * Shows a three-column grid of hot H5 game materials, or hides the list when mini games are
 * switched off. initView decides hasMiniGame, on one channel from a stored online parameter.
 * initData then builds the adapter and, only when games are allowed, asks the GroupFirstViewModel
 * for materials and observes its list and load state. The adapter's retry and the event bus
 * onStart both reload the hot games through the view model, and initData also warms up Chrome
 * custom tabs when Chrome is installed.
 */
package com.zenbezo.minishare.ui.activity.group;

import android.app.Application;
import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.boot.AppContext;
import app.browser.BrowserUtils;
import app.chat.model.ChatMarker;
import app.chat.model.ChatState;
import app.event.job.AppHelper;
import c.f.b.c.event.listener.EventListener;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.util.List;

public class MaterialFragment extends BaseFragment {
    public MaterialAdapter adapter;
    public RecyclerView recyclerView;
    public GroupFirstViewModel viewModel;
    public boolean hasMiniGame;

    @Override
    public int getLayoutId() {
        return R.layout.material_fragment_layout;
    }

    @Override
    public void initView() {
        recyclerView = getView().findViewById(R.id.materialList);
        // Every other channel keeps this default and always shows the list.
        boolean hasMiniGame = true;
        // on this channel the mini games are shown only when the online switch is 1
        if (AppHelper.getChannel().equals("zg00003")) {
            Application app = AppContext.app;
            String value = null;
            if (app != null) {
                value = app.getSharedPreferences("OnlineParam", 0).getString("onl_mini_game_switch", null);
            }
            int miniGameSwitch = 0;
            if (value != null) {
                try {
                    // Example: "1" shows the games; "0", a missing value or text that does not
                    // parse, such as "on", all end as 0 and hide the list.
                    miniGameSwitch = Integer.parseInt(value);
                } catch (Exception e) {
                    miniGameSwitch = 0;
                }
            }
            hasMiniGame = miniGameSwitch == 1;
        }
        // Stored in the field because initData and the retry callback read it after initView
        // returns.
        this.hasMiniGame = hasMiniGame;
        if (!hasMiniGame) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Scoped to this fragment, so it lives as long as the fragment does.
        viewModel = new ViewModelProvider(this).get(GroupFirstViewModel.class);
        adapter = new MaterialAdapter(getActivity(), new RetryCallback() {
            @Override
            public void onRetry() {
                if (getContext() != null && hasMiniGame) {
                    viewModel.loadHotH5Games(getContext());
                }
            }
        });
        // recyclerView is assigned in initView, so this relies on initView running before
        // initData.
        recyclerView.setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        // The lookup is given the adapter so it can decide, per position, how many of the three
        // columns an item spans.
        manager.setSpanSizeLookup(new MaterialSpanSizeLookup(adapter));
        recyclerView.setLayoutManager(manager);
        if (getContext() != null && hasMiniGame) {
            Context context = getContext();
            String title = context.getResources().getString(R.string.hot_h5_game);
            viewModel.loadGameMaterial(title);
            // observer live data
            viewModel.getMaterials().observe(this, new Observer() {
                @Override
                public void onChanged(@Nullable Object data) {
                    // A null list is ignored; otherwise the adapter's list is replaced in place,
                    // not appended to, and the whole grid redrawn.
                    List list = (List) data;
                    if (list != null) {
                        adapter.getMaterials().clear();
                        adapter.getMaterials().addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            viewModel.getState().observe(this, new Observer() {
                @Override
                public void onChanged(@Nullable Object obj) {
                    ChatState state = (ChatState) obj;
                    if (state == null) {
                        return;
                    }
                    if (state instanceof ChatState.ErrorState) {
                        // Only an error state gives feedback, a no-network toast; done and loading
                        // states change nothing on screen.
                        VersionUtil.showToast(R.string.comm_no_web);
                    } else if (state instanceof ChatState.DoneState) {
                    } else if (state instanceof ChatState.LoadingState) {
                    }
                }
            });
        }
        FragmentActivity activity = getActivity();
        if (BrowserUtils.isChromeInstalled(activity)) {
            // Binds to Chrome's custom tabs service and warms it up ahead of any custom tab being
            // opened.
            CustomTabsClient.connectAndInitialize(activity, "com.android.chrome");
        }
    }

    @Override
    public void initEventBusListener() {
        mEventBusListener = new EventListener() {
            @Override
            public void onStart() {
                if (getContext() != null) {
                    // Reloads whenever the event bus listener starts and a context is attached.
                    viewModel.loadHotH5Games(getContext());
                }
            }
        };
    }

    /** The material list's retry: its error row calls it to load the games again. */
    public interface RetryCallback extends ChatMarker {
        void onRetry();
    }
}
