/*
 * Hosts a ProfileSettingFragment in the container_avatar_name view, passing the launching intent's
 * extras on as the fragment's arguments. It also forwards permission results to the fragment so
 * the fragment's photo picker can react.
 */
package com.zenbezo.minishare.ui.activity.preference.profile;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;

public class ProfileSettingActivity extends BaseActivity {
    
    public ProfileSettingFragment profileFragment;
    
    @Override
    public int getLayoutId() {
        return R.layout.activity_avater_name_setting;
    }
    
    @Override
    public void initView() {

    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle mBundle = this.getIntent().getExtras();
        if (null == mBundle) {
            profileFragment = new ProfileSettingFragment();
        } else {
            profileFragment = new ProfileSettingFragment();
            profileFragment.setArguments(mBundle);
        }
        // After recreation the fragment manager has already restored the fragment, so it is reused
        // instead of adding a second copy. In that case the fragment built above is dropped.
        ProfileSettingFragment restoredFragment = null == savedInstanceState ? null
                : (ProfileSettingFragment) this.getSupportFragmentManager().findFragmentById(R.id.container_avatar_name);
        if (null != restoredFragment) {
            profileFragment = restoredFragment;
        } else {
            FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.container_avatar_name, this.profileFragment);
            fragmentTransaction.commit();
        }
    }
    
    @Override
    public void onLeft() {
        super.onBackPressed();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is passed on; the fragment's own handler acts only on request code 1.
        profileFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
