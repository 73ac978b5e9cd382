/*
 * Pages through a caller-supplied fragment list and shows the fab_release button only while the
 * first page is current, hiding it on any other page.
 */
package com.zenbezo.minishare.ui.activity.group;

import android.app.Activity;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.brivanix.zapyago.R;

import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    public List<Fragment> fragments;
    public int currentPosition;
    public int previousPosition;
    public View releaseButton;

    public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments,
                            Activity activity) {
        super(fm);
        this.fragments = fragments;
        if (activity != null) {
            // Stays null when no activity is passed or its layout lacks fab_release, and then
            // setPrimaryItem never touches visibility.
            this.releaseButton = activity.findViewById(R.id.fab_release);
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        previousPosition = currentPosition;
        currentPosition = position;
        // Called again for the same page, so visibility changes only when the position moves: 0 to
        // 2 hides the button, 2 to 0 shows it; both fields start at 0, so a first call for page 0
        // changes nothing.
        if (currentPosition != previousPosition && releaseButton != null) {
            if (position == 0) {
                releaseButton.setVisibility(View.VISIBLE);
            } else {
                releaseButton.setVisibility(View.INVISIBLE);
            }
        }
    }
}
