/*
 * Hosts a ProfileFragment in the wrapper layout's fragment_content container and hands it the
 * launching intent's extras, such as pf_user_id, as its arguments.
 */
package com.zenbezo.minishare.ui.activity.profile;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;

//用户的个人信息，头像，朋友圈等
public class ProfileActivity extends BaseActivity {

    public ProfileFragment profileFragment;

    @Override
    public void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        profileFragment = new ProfileFragment();
        // With no extras the fragment gets no arguments, and its userId then stays null.
        if (bundle != null) {
            profileFragment.setArguments(bundle);
        }

        transaction.add(R.id.fragment_content, profileFragment);
        transaction.commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_wraper;
    }


}
