/*
 * Hosts SendCodeFragment in the fragment container and passes it the activity's intent extras as
 * arguments.
 */
package com.zenbezo.minishare.p2p.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;

public class RemoteSendActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_wraper;
    }


    @Override
    public void initData() {
        super.initData();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        Bundle extras = getIntent().getExtras();
        SendCodeFragment sendFragment = new SendCodeFragment();
        // Arguments are set only when extras exist, so without extras the fragment sees null
        // arguments.
        if (extras != null) {
            sendFragment.setArguments(extras);
        }
        fragmentTransaction.add(R.id.fragment_content, sendFragment);
        fragmentTransaction.commit();
    }

}
