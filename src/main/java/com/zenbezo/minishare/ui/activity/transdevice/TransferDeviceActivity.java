/*
 * Hosts one TransferDeviceListFragment inside a generic wrapper layout, passing the launching
 * intent's extras to it so that options such as the is_home flag reach the fragment.
 */
package com.zenbezo.minishare.ui.activity.transdevice;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;

public class TransferDeviceActivity extends BaseActivity {
    public TransferDeviceListFragment listFragment;

    @Override
    public void initData() {
        Bundle arguments = getIntent().getExtras();
        FragmentTransaction transaction = this.mFragmentManager.beginTransaction();
        TransferDeviceListFragment transferDeviceListFragment = new TransferDeviceListFragment();
        this.listFragment = transferDeviceListFragment;
        // Extras are attached only when present. Without them getArguments() in the fragment stays
        // null, and isHome keeps its default of false.
        if (arguments != null) {
            transferDeviceListFragment.setArguments(arguments);
        }
        transaction.add(R.id.fragment_content, this.listFragment);
        transaction.commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_wraper;
    }
}
