/*
 * Supplies three pages, each a fresh ModeSelectFragment whose arg_selected_mode is the mode at
 * that index, so page 0 is mode 1, page 1 mode 2 and page 2 mode 3.
 */
package com.zenbezo.minishare.ui.activity.group;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class ModeSelectViewPagerAdapter extends FragmentPagerAdapter {
    public final int modes[] = {
            1,
            2,
            3
    };

    public ModeSelectViewPagerAdapter(@NonNull FragmentManager fm) {
        // Only the visible page's fragment is moved to resumed; the others stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
        return modes.length;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new ModeSelectFragment();
        Bundle args = new Bundle();
        args.putInt("arg_selected_mode", modes[position]);
        fragment.setArguments(args);
        return fragment;
    }

}
