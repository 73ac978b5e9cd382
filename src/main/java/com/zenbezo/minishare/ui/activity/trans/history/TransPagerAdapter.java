/*
 * Supplies four pager tabs: all records, RTC records, recent devices and sent records, at
 * positions 0 to 3. Each fragment is built lazily on first request together with its presenter.
 * instantiateItem also captures fragments that the FragmentManager restored itself, so the
 * presenter fields are filled even when getItem is never called. The host then uses those fields
 * to push selection modes into a tab, and uses isReady to leave select mode.
 */
package com.zenbezo.minishare.ui.activity.trans.history;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.client.share.ui.screen.trans.records.RemoteHistory;
import common.app.main.ui.screens.records.entity.ActivityHolder;
import common.app.main.ui.screens.records.entity.DevicesContract;

import com.zenbezo.minishare.p2p.ui.RtcRecordFragment;

public class TransPagerAdapter extends FragmentPagerAdapter {
    public TransRecordsFragment allRecordsFragment;
    public TransRecordsFragment sentRecordsFragment;
    public RtcRecordFragment rtcFragment;
    public DevicesFragment devicesFragment;
    public TransRecordContract.Presenter allRecordsPresenter;
    public TransRecordContract.Presenter sentRecordsPresenter;
    public DevicesContract.DevicesPresenter devicesPresenter;
    public RemoteHistory.Page historyPage;

    public TransPagerAdapter(FragmentManager fm) {
        // With this behavior, only the visible tab is resumed; the other tabs stay at most
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public boolean isReady() {
        // The || chain stops at the first presenter whose resetMode returns true, and resetMode
        // changes state, so only the presenters up to and including that one are reset by one
        // call.
        return allRecordsPresenter != null
                && sentRecordsPresenter != null
                && rtcFragment != null
                && devicesPresenter != null
                && ((allRecordsPresenter.resetMode() || sentRecordsPresenter.resetMode() || devicesPresenter.resetMode()));
    }

    @Override
    public Fragment getItem(int position) {
        // Any position outside 0 to 3 falls back to the all-records tab.
        switch (position) {
            case 0:
                return getAllRecordsFragment();
            case 1:
                if (rtcFragment == null) {
                    rtcFragment = new RtcRecordFragment();
                }
                return rtcFragment;
            case 2:
                return getDevicesFragment();
            case 3:
                return getSentRecordsFragment();
            default:
                return getAllRecordsFragment();
        }
    }

    public final Fragment getDevicesFragment() {
        if (devicesFragment == null) {
            devicesFragment = new DevicesFragment();
            devicesFragment.setArguments(null);
            // Both the presenter and the history page are built around the same fragment instance,
            // and only once per adapter.
            devicesPresenter = new ActivityHolder(devicesFragment);
            historyPage = new RemoteHistory.Page(devicesFragment);

        }
        return devicesFragment;
    }


    public final TransRecordsFragment getAllRecordsFragment() {
        if (allRecordsFragment == null) {
            Bundle args = new Bundle();
            args.putInt("trans_record_filter_arg", 1);
            // Filter value 1 marks this tab; the sent tab uses 2.
            allRecordsFragment = TransRecordsFragment.newInstance(args);
            allRecordsPresenter = new TransRecordsPresenter(allRecordsFragment);
        }
        return allRecordsFragment;
    }

    public final TransRecordsFragment getSentRecordsFragment() {
        if (sentRecordsFragment == null) {
            Bundle args = new Bundle();
            args.putInt("trans_record_filter_arg", 2);
            sentRecordsFragment = TransRecordsFragment.newInstance(args);
            sentRecordsPresenter = new TransRecordsPresenter(sentRecordsFragment);
        }
        return sentRecordsFragment;
    }

    /**
     * Sets the selection mode (2 some, 3 all selected) of the records on the given tab.
     */
    public void updateActionState(int position, int mode) {
        // Position 1, the RTC tab, has no presenter here, so it is ignored, as is any tab not yet
        // created.
        if (position == 0 && allRecordsPresenter != null) {
            allRecordsPresenter.setMode(mode);
        } else if (position == 2 && devicesPresenter != null) {
            devicesPresenter.setMode(mode);
        } else if (position == 3 && sentRecordsPresenter != null) {
            sentRecordsPresenter.setMode(mode);
        }
    }

    @Override
    public int getCount() {
        // Must match the cases 0 to 3 handled in getItem and instantiateItem.
        return 4;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns a fragment the manager already holds for this position, calling
        // getItem only when there is none; so the branches below fill a field only for a restored
        // fragment.
        Object item = super.instantiateItem(container, position);
        if (position == 0 && allRecordsFragment == null) {
            allRecordsFragment = (TransRecordsFragment) item;
            allRecordsPresenter = new TransRecordsPresenter(allRecordsFragment);
        } else if (position == 1 && rtcFragment == null) {
            rtcFragment = (RtcRecordFragment) item;
        } else if (position == 2 && devicesFragment == null) {
            devicesFragment = (DevicesFragment) item;
            devicesPresenter = new ActivityHolder(devicesFragment);
            historyPage = new RemoteHistory.Page(devicesFragment);
        } else if (position == 3 && sentRecordsFragment == null) {
            sentRecordsFragment = (TransRecordsFragment) item;
            sentRecordsPresenter = new TransRecordsPresenter(sentRecordsFragment);
        }
        return item;
    }

    /**
     * Precondition: the fragment at that position was already made through getItem or restored
     * through instantiateItem, where the presenter fields are set. The RTC tab, position 1, has no presenter and is
     * ignored.
     */
    public void notifyTabPresenter(int position, int mode) {
        switch (position) {
            case 0:
                allRecordsPresenter.setMode(mode);
                break;
            case 2:
                devicesPresenter.setMode(mode);
                break;
            case 3:
                sentRecordsPresenter.setMode(mode);
                break;
        }
    }

}
