/*
 * Hosts the group-link screen: a one-container layout into which initData adds a
 * GroupLinkFragment, passing the launching intent's extras as its arguments.
 */
package com.zenbezo.minishare.ui.activity.group;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.prompt.RoleState;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;

public class GroupLinkActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_wraper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        Fragment baseFragment = new GroupLinkFragment();
        String role = RoleState.getInstance().role;
        // Without extras the fragment gets no arguments, and its initView then submits no connect
        // command.
        if (bundle != null) {
            baseFragment.setArguments(bundle);
        }
        transaction.add(R.id.fragment_content, baseFragment);
        transaction.commit();
    }
}
