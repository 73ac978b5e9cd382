/*
 * Hosts a single SafeFragment; after the base setup, initData adds it to the fragment_content
 * container of the wrapper layout in one committed transaction.
 */
package com.zenbezo.minishare.ui.activity.preference.safeAbout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;

public class SafeActivity extends BaseActivity {
    /**
     * Keeps a reference to the added fragment for the activity's own use.
     */
    public SafeFragment safeFragment;
    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_wraper;
    }
    @Override
    public void initData() {
        super.initData();
        FragmentManager fm = mFragmentManager;
        FragmentTransaction ft = fm.beginTransaction();
        safeFragment = new SafeFragment();
        ft.add(R.id.fragment_content, safeFragment);
        ft.commit();
    }
}
