/*
 * Hosts the backup and restore screen. On data setup it adds a new SafeFragment to the
 * fragment_content container of the shared wrapper layout and commits the transaction. It keeps
 * that fragment in safeFragment.
 */
package com.zenbezo.minishare.ui.activity.preference.safe;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;

public class SafeActivity extends BaseActivity {

    public SafeFragment safeFragment;

    @Override
    public void initData() {
        super.initData();
        FragmentManager fragmentManager = mFragmentManager;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        safeFragment = new SafeFragment();
        transaction.add(R.id.fragment_content, safeFragment);
        transaction.commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_wraper;
    }
}
