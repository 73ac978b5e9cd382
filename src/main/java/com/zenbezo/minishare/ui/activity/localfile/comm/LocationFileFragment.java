/*
 * Lets a list fragment select and scroll to files requested through LocationFileManager. refreshUI
 * runs the parent refresh and then the subclass hook onLocationFile. When autoSelectAll is set,
 * locationFile maps each pending path to an adapter position through the given ItemIndexProvider
 * and toggles that item. It then redraws, scrolls to the lowest position after 500 ms, and resets
 * the manager.
 */
package com.zenbezo.minishare.ui.activity.localfile.comm;

import com.zenbezo.minishare.ui.activity.localfile.locationfile.LocationFileManager;

public abstract class LocationFileFragment<T> extends MediaFileFragment<T> {

    public interface ItemIndexProvider {
        int indexOf(String path);
    }

    public void locationFile(ItemIndexProvider itemIndexProvider) {
        if (LocationFileManager.INSTANCE.autoSelectAll) {
            int position = -1;
            for (String path : LocationFileManager.INSTANCE.filePaths) {
                final int pos = itemIndexProvider.indexOf(path);
                this.mAdapter.switchItem(pos);
                // position keeps the smallest index seen; for example, paths found at 7 and then 3
                // leave position at 3.
                if (position == -1 || position > pos) {
                    position = pos;
                }
            }
            this.mAdapter.notifyDataSetChanged();
            // The parent refresh is used so onLocationFile is not triggered again
            super.refreshUI();
            final int finalPosition = position;
            this.mRefreshHandler.postDelayed(new Runnable() {
                public void run() {
                    LocationFileFragment.this.getAbsListView().setSelection(finalPosition);
                }
            }, 500);
            LocationFileManager.INSTANCE.reset();
        }
    }

    @Override
    public synchronized void refreshUI() {
        super.refreshUI();
        onLocationFile();
    }

    public abstract void onLocationFile();
}
