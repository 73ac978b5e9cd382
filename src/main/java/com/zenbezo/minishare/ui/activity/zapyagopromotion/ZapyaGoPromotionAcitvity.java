/*
 * Hosts a ZapyaGoPromotionFragment in the fragment_content container and passes it the launching
 * intent's extras unchanged as its arguments, which carry its start URL. With no extras the
 * fragment gets no arguments and loads no page.
 */
package com.zenbezo.minishare.ui.activity.zapyagopromotion;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;

public class ZapyaGoPromotionAcitvity extends BaseActivity{
    @Override
    public void initData() {
        Bundle data = getIntent().getExtras();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        Fragment promotionFragment = new ZapyaGoPromotionFragment();
        if (data != null) {
            promotionFragment.setArguments(data);
        }
        transaction.add(R.id.fragment_content, promotionFragment);
        transaction.commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_wraper;
    }
}
