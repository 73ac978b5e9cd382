/*
 * Shows the FAQ category menu and opens FaqDetailActivity for the tapped category. Each of the
 * four category containers sends its clicks to this fragment. onClick maps the container to a
 * faq_type from 1 to 4, which FaqDetailActivity turns into its title and question set. The
 * connect, transfer and storage entries also queue an event and record a labeled category event
 * before launching, while the circle entry only launches.
 */
package com.zenbezo.minishare.ui.activity.preference.faq;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import app.event.report.EventReporter;
import app.event.report.EventQueue;
import app.scan.IntentManager;
import app.preference.presenter.DashboardView;
import app.preference.presenter.DashboardPresenter;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;

public class FaqFragment extends BaseFragment implements DashboardView {

    @Override
    public void initView() {
        super.initView();
        // Before the fragment's view exists there is nothing to wire, so setup stops here.
        if (getView() == null) return;
        getView().findViewById(R.id.preference_head_container).setBackgroundColor(Color.parseColor("#ff2cadc7"));
        getView().findViewById(R.id.preference_faq_connect_container).setOnClickListener(this);
        getView().findViewById(R.id.preference_faq_transfer_container).setOnClickListener(this);
        getView().findViewById(R.id.preference_faq_storage_container).setOnClickListener(this);
        getView().findViewById(R.id.preference_faq_circle_container).setOnClickListener(this);

        // The header is given a background color above but hidden here, so it takes no space on
        // screen.
        getView().findViewById(R.id.preference_head_container).setVisibility(View.GONE);
        // The circle entry is made visible explicitly, so all four categories are offered.
        getView().findViewById(R.id.preference_faq_circle_container).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // A clicked id outside the four cases leaves the intent without extras, and
        // FaqDetailActivity then returns early from onCreate.
        Intent intent = new Intent(getActivity(), FaqDetailActivity.class);
        switch (view.getId()) {
            case R.id.preference_faq_connect_container:
                EventQueue.addEvent(getActivity(), "MS-100-0017", "FAQ_TYPE_CONNECT", 0L);
                intent.putExtra("faq_type", 1);
                EventReporter.recordEventWithLabel(getActivity(), "FAQ_CATEGORY", "connect");
                break;
            case R.id.preference_faq_transfer_container:
                EventQueue.addEvent(getActivity(), "MS-100-0017", "FAQ_TYPE_TRANSFER", 0L);
                intent.putExtra("faq_type", 2);
                EventReporter.recordEventWithLabel(getActivity(), "FAQ_CATEGORY", "transfer");
                break;
            case R.id.preference_faq_storage_container:
                EventQueue.addEvent(getActivity(), "MS-100-0017", "FAQ_TYPE_STORAGE", 0L);
                intent.putExtra("faq_type", 3);
                EventReporter.recordEventWithLabel(getActivity(), "FAQ_CATEGORY", "storage");
                break;
            case R.id.preference_faq_circle_container:
                intent.putExtra("faq_type", 4);
                break;
        }
        // Every branch, including an unmatched id, reaches this launch.
        IntentManager.getInstance().launch(getActivity(), intent, 13, 500L);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_faq;
    }

    @Override
    public void setPresenter(DashboardPresenter presenter) {

    }
}
