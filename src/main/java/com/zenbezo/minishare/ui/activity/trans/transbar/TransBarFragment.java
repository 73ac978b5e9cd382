/*
 * Renders the transfer bar: a filter drop-down, a clear/select toggle button, and a progress line
 * that replaces both while a transfer runs. User choices are not acted on here. They are forwarded
 * as numeric filter and select-mode codes to the host activity, which must implement
 * TransBarListener. An injected presenter is started in onCreate and stopped in onDestroy, and it
 * drives the bar through updateTransferStatus, which can be called from any thread. The status
 * line uses the two labels loaded in onResume.
 */
package com.zenbezo.minishare.ui.activity.trans.transbar;

import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import app.prompt.RoleState;
import app.transfer.SdkCore;
import app.transfer.bar.TransBarPresenter;
import app.transfer.bar.TransBarView;
import app.callback.PositionListener;
import app.screen.ScreenMetrics;

import com.brivanix.sdk.api.DmConnectionState;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.popupwindow.DmListPopupWindow;
import com.zenbezo.minishare.ui.popupwindow.ListPopupWindowAdapter;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;

import java.util.ArrayList;

public class TransBarFragment extends BaseFragment implements TransBarView {
    /**
     * Set through setPresenter; onCreate and onDestroy skip start and stop while it is still null.
     */
    public TransBarPresenter presenter;

    public DmTextView clearButton, filterButton;
    public DmTextView statusText;
    public ProgressBar progressBar;

    /**
     * Built on the first filter-button click and reused afterwards, so its listener and adapter
     * are set up only once.
     */
    public DmListPopupWindow filterPopup;

    // 1: initial, 2: selecting, 3: all selected
    public int selectMode = 1;

    /**
     * Loaded from string resources in onResume and joined into the status text by
     * updateTransferStatus; they stay null until the first resume.
     */
    public String fileSizeLabel, remainingTimeLabel;

    @Override
    public void setPresenter(TransBarPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_transbar;
    }

    @Override
    public void initView() {
        // Without an inflated view there is nothing to bind, so every view field keeps its
        // previous value, null on a fresh fragment.
        if (getView() == null) {
            return;
        }

        progressBar = (ProgressBar) getView().findViewById(R.id.trans_bar_progress);
        statusText = (DmTextView) getView().findViewById(R.id.trans_bar_status_text);

        filterButton = (DmTextView) getView().findViewById(R.id.trans_bar_history_filter);
        filterButton.setDmText(R.string.trans_bar_filter_all);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter rows are the three filter strings, in the same order as the
                // positions mapped in the listener below.
                if (filterPopup == null) {
                    filterPopup = new DmListPopupWindow(getActivity(), 2);
                    filterPopup.setOnDmListPopupWindowListener(new PositionListener() {
                        @Override
                        public void onPositionSelected(int position) {
                            // filter: 1 all, 2 not complete, 3 not installed
                            int filter = -1;
                            // Maps rows to filter codes: row 0 gives 1, row 1 gives 2, row 2 gives
                            // 3. Any other position leaves filter at -1, and nothing is sent.
                            if (position == 0) {
                                filterButton.setDmText(R.string.trans_bar_filter_all);
                                filter = 1;
                            }
                            if (position == 1) {
                                filterButton.setDmText(R.string.trans_bar_filter_not_complete);
                                filter = 2;
                            }
                            if (position == 2) {
                                filterButton.setDmText(R.string.trans_bar_filter_not_install);
                                filter = 3;
                            }

                            // The host activity is cast to TransBarListener without a check, so an
                            // activity that does not implement it throws ClassCastException here.
                            if (filter != -1 && getActivity() != null) {
                                ((TransBarListener) getActivity()).onFilterChanged(filter);
                            }
                        }
                    });
                    ListPopupWindowAdapter adapter = new ListPopupWindowAdapter(getActivity());
                    ArrayList<Integer> arrowIds = new ArrayList<Integer>();
                    arrowIds.add(R.string.trans_bar_filter_all);
                    arrowIds.add(R.string.trans_bar_filter_not_complete);
                    arrowIds.add(R.string.trans_bar_filter_not_install);
                    adapter.setData(arrowIds);
                    filterPopup.setAdapter(adapter);
                }

                // Shows the up arrow while the list is open; the dismiss listener set below
                // switches it back to the down arrow.
                filterButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.trans_bar_arrwo_up), null);
                // The offsets are given in dp and converted to pixels: 12 dp to the right of the
                // button and 15 dp up from its bottom edge.
                filterPopup.showAsDropDown(filterButton, ScreenMetrics.dpToPx(12.0F), ScreenMetrics.dpToPx(-15.0F));

                // Set again on every click, which replaces the previous listener, so only one
                // arrow reset runs per dismissal.
                filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        filterButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.trans_bar_arrow_down), null);
                    }
                });

            }
        });

        clearButton = (DmTextView) getView().findViewById(R.id.trans_bar_clear);
        clearButton.setDmText(R.string.trans_records_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles 1 to 2 to 3 to 2 and so on. Once selection starts, this button never
                // returns to mode 1. For example, the first tap goes from 1 to 2 and shows "select
                // all", and the second tap goes to 3 and shows "remove select".
                switch (selectMode) {
                    case 1:
                        selectMode = 2;
                        clearButton.setDmText(R.string.trans_records_select_all);
                        break;
                    case 2:
                        selectMode = 3;
                        clearButton.setDmText(R.string.trans_records_remove_select);
                        break;
                    case 3:
                        selectMode = 2;
                        clearButton.setDmText(R.string.trans_records_select_all);
                        break;
                }
                // Reported after every tap, including each switch between modes 2 and 3.
                if (getActivity() != null) {
                    ((TransBarListener) getActivity()).onSelectModeChanged(selectMode);
                }

            }
        });
        if (RoleState.getInstance().role.equals("role_void") || SdkCore.getState() == DmConnectionState.STATE_IDLE) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }

        // A tap anywhere on the bar container is forwarded to the activity.
        getView().findViewById(R.id.trans_bar_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    ((TransBarListener) getActivity()).onContainerClicked();
                }
            }
        });
    }

    // 时间 ：秒
    public void updateTransferStatus(final int fileNum, final int progress, final String percent, final long time) {
        // time is in seconds, split into days, hours, minutes and seconds. For example, 90061
        // gives day 1, hour 1 (3661 / 3600), minute 1 (61 / 60) and second 1, which formats as
        // "1d1h1m1s".
        final long day = time / (24 * 60 * 60);
        final long hour = time % (24 * 60 * 60) / (60 * 60);
        final long minute = time % (60 * 60) / 60;
        final long second = time % 60;

        final String t;
        // Leading zero units are dropped but inner zeros are kept: 3605 gives "1h0m5s", and 45
        // gives "45s".
        if (day > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(day).append("d").append(hour).append("h").append(minute).append("m").append(second).append("s");
            t = builder.toString();
        } else if (hour > 0) {
            t = hour + "h" + minute + "m" + second + "s";
        } else if (minute > 0) {
            t = minute + "m" + second + "s";
        } else {
            t = second + "s";
        }

        System.currentTimeMillis();

        // The view update is posted to the UI thread because callers may be on another thread. If
        // the fragment is not attached, the update is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Progress of 0 or 100, or no files, counts as idle: the progress widgets are
                    // hidden and the filter and clear buttons are shown, otherwise the reverse.
                    // INVISIBLE keeps each widget's space, so the layout does not shift.
                    if (progress == 0 || progress == 100 || fileNum == 0) {
                        progressBar.setVisibility(View.INVISIBLE);
                        statusText.setVisibility(View.INVISIBLE);
                        if (RoleState.getInstance().role.equals("role_void")) {
                            clearButton.setVisibility(View.VISIBLE);
                        } else {
                            clearButton.setVisibility(View.VISIBLE);
                        }
                        filterButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.INVISIBLE);
                        filterButton.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.VISIBLE);
                        progressBar.setProgress(progress);
                        // Example: fileNum 3, progress 40, percent "p" and t "1m5s" give "3" +
                        // fileSizeLabel + "  40%  p  " + remainingTimeLabel + " 1m5s".
                        StringBuilder builder = new StringBuilder();
                        builder.append(fileNum + fileSizeLabel)
                                .append("  ")
                                .append(progress)
                                .append("%")
                                .append("  ")
                                .append(percent)
                                .append("  ")
                                .append(remainingTimeLabel)
                                .append(" ")
                                .append(t);
                        statusText.setText(builder.toString());

                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter lives from fragment creation until onDestroy, which is longer than the
        // view's lifetime.
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume from the current resources.
        fileSizeLabel = getString(R.string.trans_records_file_size);
        remainingTimeLabel = getString(R.string.receive_remaining_time);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.stop();
        }
    }

    /**
     * Contract for the host activity. Filter codes are 1 all, 2 not complete and 3 not installed;
     * select modes are 1 initial, 2 selecting and 3 all selected.
     */
    public interface TransBarListener {
        void onContainerClicked();

        void onFilterChanged(int filter);

        void onSelectModeChanged(int selectMode);
    }
}
