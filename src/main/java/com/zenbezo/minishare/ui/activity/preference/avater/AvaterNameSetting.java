/*
 * Hosts AvaterNameFragment: builds it from the launching intent's extras with the application
 * context, gives it an AvatarPresenterImpl and adds it to the container. Permission results are
 * passed on to the fragment, whose handler restarts the camera.
 */
package com.zenbezo.minishare.ui.activity.preference.avater;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.usb.ContextHolder;
import app.base.main.ui.activity.preference.avatar.AvatarPresenterImpl;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;

public class AvaterNameSetting extends BaseActivity {

    public AvaterNameFragment avatarFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_avater_name_setting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getIntent().getExtras();
        avatarFragment = AvaterNameFragment.newInstance(arguments, ContextHolder.appContext);
        // No reference to the presenter is kept here; only the fragment is handed to it.
        new AvatarPresenterImpl(avatarFragment);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.container_avatar_name, avatarFragment);
        transaction.commit();
    }

    @Override
    public void initView() {
    }

    @Override
    public void onLeft() {
        // The left title button acts as a back press.
        super.onBackPressed();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The fragment's handler, not this activity, relaunches the camera once permission is
        // granted.
        avatarFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
