/*
 * Hosts the FAQ category screen. It reuses a FaqFragment already restored into the container, or
 * creates and adds a new one, and pairs that fragment with a DashboardPresenterImpl. The title
 * bar's left action goes back.
 */
package com.zenbezo.minishare.ui.activity.preference.faq;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.preference.presenter.DashboardPresenterImpl;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

public class FaqActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FaqFragment faqFragment = (FaqFragment) getSupportFragmentManager().findFragmentById(R.id.faq_container);
        // Null means a fresh start. After recreation, the fragment manager has already restored
        // the earlier fragment into faq_container.
        boolean isNewFragment = faqFragment == null;
        if (isNewFragment) {
            faqFragment = new FaqFragment();
        }
        // The presenter is built on every onCreate, for new and restored fragments alike, and the
        // activity keeps no reference to it.
        @SuppressWarnings("unused")
        DashboardPresenterImpl faqPresenterImpl = new DashboardPresenterImpl(faqFragment);
        if (isNewFragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The fragment is only added when none was restored, so a recreation reuses the existing one.
            transaction.add(R.id.faq_container, faqFragment);
            // commit() schedules the add, so it runs asynchronously rather than before onCreate
            // returns.
            transaction.commit();
        }
    }

    @Override
    public void initView() {
        super.initView();
        TitleView titleView = (TitleView) this.findViewById(R.id.preference_faq_title_view);
        titleView.setOnTitleViewListener(this);
        titleView.setLeftTitle(R.string.preference_faq);
    }

    @Override
    public void onLeft() {
        // The left title action behaves like the back key.
        super.onBackPressed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_faq_base;
    }
}
