/*
 * Hosts the avatar-picking screen. On create it takes the fragment the fragment manager already
 * holds in the container, for example after the activity is recreated, or makes a new one. It then
 * builds an AvatarPresenterImpl for that fragment, and adds the fragment in a transaction only
 * when it is new. The title bar's left action goes back, and permission results are passed on to
 * the fragment.
 */
package com.zenbezo.minishare.ui.activity.preference.avatar;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import app.base.main.ui.activity.preference.avatar.AvatarPresenterImpl;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

public class AvatarSelectActivity extends BaseActivity {

    /**
     * Assigned in onCreate before any permission result can arrive, so the forwarding below relies
     * on it being set.
     */
    public AvatarSelectFragment fragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_avatar_select;
    }

    @Override
    public void initView() {
        TitleView titleView = findViewById(R.id.preference_avatar_title);
        titleView.setLeftTitle(R.string.preference_avatar_select_title);
        titleView.setOnTitleViewListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = (AvatarSelectFragment) getSupportFragmentManager().findFragmentById(R.id.preference_avatar_container);
        boolean isNewFragment = fragment == null;
        if (isNewFragment) {
            fragment = new AvatarSelectFragment();
        }
        // A presenter is built for both the reused and the new fragment, so a recreated fragment
        // gets a fresh one; this method keeps no reference to it.
        AvatarPresenterImpl presenter = new AvatarPresenterImpl(fragment);
        if (isNewFragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.preference_avatar_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onLeft() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands every permission result to the fragment, which does its own request-code check.
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
