/*
 * Hosts a ContactListFragment in a wrapper layout, handing it this activity's intent extras as its
 * arguments so it can read the user id and share code.
 */
package com.zenbezo.minishare.ui.activity.contact;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;

public class ContactsActivity extends BaseActivity {
    public ContactListFragment fragment;

    public ContactsActivity() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_wraper;
    }

    @Override
    public void initData() {
        Bundle arguments = this.getIntent().getExtras();
        FragmentTransaction transaction = this.mFragmentManager.beginTransaction();
        this.fragment = new ContactListFragment();
        // Arguments are set only when the intent carries extras; otherwise the fragment reads
        // none.
        if(arguments != null) {
            this.fragment.setArguments(arguments);
        }

        // The fragment is added on every initData call, with no check for an existing one.
        transaction.add(R.id.fragment_content, this.fragment);
        transaction.commit();
    }
}
