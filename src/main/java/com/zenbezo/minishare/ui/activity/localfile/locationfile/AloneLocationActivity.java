/*
 * Hosts an AloneLocationFragment full screen and routes both the fragment's back callback and the
 * system back key through it. The fragment gets the first chance at a back press, and the activity
 * closes itself only when the fragment declines the press or signals through its listener.
 */
package com.zenbezo.minishare.ui.activity.localfile.locationfile;

import android.os.Bundle;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.localfile.comm.MediaFragment;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;

public class AloneLocationActivity extends BaseActivity {
    public AloneLocationFragment fragment;
    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_wraper;
    }

    @Override
    public void initView() {
        super.initView();
        fragment = new AloneLocationFragment();
        showFragment(R.id.fragment_content, fragment, 1);
        fragment.setOnMediaFragmentListener(new MediaFragment.SelectBackListener() {
            @Override
            public void onBack() {
                AloneLocationActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A true result means the fragment consumed the press, so the activity stays open.
        if (!fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mStatusBarDrawableRes = -1;
        mStatusBarColorRes = R.color.black_50;
        super.onCreate(savedInstanceState);
    }
}
