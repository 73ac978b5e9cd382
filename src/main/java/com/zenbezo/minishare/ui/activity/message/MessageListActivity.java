/*
 * Shows the message list by placing a MessageListFragment into the fragment_content container of a
 * generic wrapper layout when the base activity runs its data setup.
 */
package com.zenbezo.minishare.ui.activity.message;

import androidx.fragment.app.FragmentTransaction;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;

public class MessageListActivity extends BaseActivity {
    @Override
    public void initData() {
        FragmentTransaction beginTransaction = this.mFragmentManager.beginTransaction();
        beginTransaction.add(R.id.fragment_content, new MessageListFragment());
        // Commit is asynchronous, so the fragment attaches on a later main-thread pass, not
        // immediately.
        beginTransaction.commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_wraper;
    }
}
