/*
 * Hosts a CircleFragment: data setup hands the launching intent's extras to a new fragment and
 * adds it to the container in the wrapper layout.
 */
package com.zenbezo.minishare.moments.show;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;

public class CircleActivity extends BaseActivity {
    public CircleFragment fragment;

    @Override
    public void initData() {
        super.initData();
        Bundle arguments = getIntent().getExtras();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        fragment = new CircleFragment();
        // When the activity starts without extras, the fragment gets no arguments at all.
        if(arguments != null) fragment.setArguments(arguments);
        transaction.add(R.id.fragment_content, fragment);
        transaction.commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_wraper;
    }
}
