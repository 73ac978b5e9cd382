/*
 * Builds the two pages of GroupFirstFragment when run: a new TransferDeviceListFragment flagged as
 * home, then the fragment's existing gameFragment, both set in a fresh ViewPagerAdapter on the
 * pager. It replaces deviceListFragment, the fragments list and pagerAdapter, so gameFragment must
 * exist before it runs.
 */
package app.chat.model;

import android.os.Bundle;

import com.zenbezo.minishare.ui.activity.group.GroupFirstFragment;
import com.zenbezo.minishare.ui.activity.group.ViewPagerAdapter;
import com.zenbezo.minishare.ui.activity.transdevice.TransferDeviceListFragment;

public class DelayedCircleInit implements Runnable {
    public final GroupFirstFragment fragment;

    public DelayedCircleInit(GroupFirstFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        GroupFirstFragment fragment = this.fragment;
        fragment.deviceListFragment = new TransferDeviceListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_home", true);
        fragment.deviceListFragment.setArguments(bundle);
        // Clearing first keeps exactly these two pages even if the task runs again.
        fragment.fragments.clear();
        fragment.fragments.add(fragment.deviceListFragment);
        fragment.fragments.add(fragment.gameFragment);
        ViewPagerAdapter adapter = fragment.pagerAdapter = new ViewPagerAdapter(fragment.mFragmentManager, fragment.fragments, fragment.getActivity());
        fragment.viewPager.setAdapter(adapter);
        fragment.viewPager.setCurrentItem(0, false);
        // The limit equals the page count, 2, so the pager keeps both pages alive instead of
        // recreating them on swipe.
        fragment.viewPager.setOffscreenPageLimit(fragment.fragments.size());
    }
}
