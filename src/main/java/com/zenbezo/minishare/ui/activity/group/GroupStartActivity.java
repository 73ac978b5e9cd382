/*
 * Hosts the group start screen: initData puts a GroupStartFragment, given the launching intent's
 * extras as arguments, into the fragment_content container, and keeps it so finish can stop the
 * hotspot before the activity closes.
 */
package com.zenbezo.minishare.ui.activity.group;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;

public class GroupStartActivity extends BaseActivity {
    public GroupStartFragment fragment;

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
        Bundle b = getIntent().getExtras();
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        GroupStartFragment fragment = new GroupStartFragment();
        if (b != null) {
            fragment.setArguments(b);
        }
        ft.add(R.id.fragment_content, fragment);
        ft.commit();
        // Kept so finish can reach it; it stays null until initData has run, and finish then skips
        // stopHotspot.
        this.fragment = fragment;
    }

    @Override
    public void finish() {
        if (fragment != null) {
            fragment.stopHotspot();
        }
        super.finish();
    }
}
