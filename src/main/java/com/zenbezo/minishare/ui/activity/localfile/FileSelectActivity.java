/*
 * Hosts one list fragment chosen by the integer "type" extra of the launching intent: 3 gives
 * video, 4 audio, 5 apps and 6 files.
 */
package com.zenbezo.minishare.ui.activity.localfile;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.localfile.app.AppFragment;
import com.zenbezo.minishare.ui.activity.localfile.audio.AudioFragment;
import com.zenbezo.minishare.ui.activity.localfile.file.FileFragment;
import com.zenbezo.minishare.ui.activity.localfile.video.VideoFragment;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;

public class FileSelectActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_wraper;
    }

    public Fragment fragment;

    @Override
    public void initData() {
        super.initData();
        Bundle extras = getIntent().getExtras();
        int type = extras.getInt("type");
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if (type == 3) {
            fragment = new VideoFragment();
        } else if(type == 5) {
            fragment = new AppFragment();
        } else if(type == 4) {
            fragment = new AudioFragment();
        } else if(type == 6) {
            fragment = new FileFragment();
        }

        // The whole extras bundle goes to the fragment unchanged, so the fragment reads the same
        // keys the activity was started with, including type, without the activity copying them.
        fragment.setArguments(extras);
        // The chosen fragment is added into the fragment_content container of the wrapper layout
        // and committed in one transaction.
        fragmentTransaction.add(R.id.fragment_content, fragment);
        fragmentTransaction.commit();
    }
}
