/*
 * Hosts InputCodeFragment in the fragment container. The activity's intent extras become the
 * fragment's arguments, so a share_code extra prefills the code editor.
 */
package com.zenbezo.minishare.p2p.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;

public class RemoteReceiveActivity extends BaseActivity {

    public InputCodeFragment inputFragment;
    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_wraper;
    }


    @Override
    public void initData() {
        super.initData();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        Bundle extras = getIntent().getExtras();
        inputFragment = new InputCodeFragment();
        // The extras may be null. The fragment checks getArguments for null before reading the
        // code.
        inputFragment.setArguments(extras);
        fragmentTransaction.add(R.id.fragment_content, inputFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        if (inputFragment != null) {
            // The fragment's editor reference is cleared before default back handling, which may
            // close this screen.
            inputFragment.codeEditor = null;
        }
        super.onBackPressed();
    }
}
