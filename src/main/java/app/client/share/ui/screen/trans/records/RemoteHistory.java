package app.client.share.ui.screen.trans.records;

import com.zenbezo.minishare.ui.activity.trans.history.DevicesFragment;

/**
 * The history by device on the transfer screen.
 */
public class RemoteHistory {

    /**
     * The devices tab as a page with two levels: the recent devices, and over them one device's
     * records.
     */
    public static class Page {
        public final DevicesFragment fragment;

        public Page(DevicesFragment fragment) {
            this.fragment = fragment;
        }

        public void loadHistory() {
            if (fragment.presenter != null) {
                fragment.presenter.refresh();
            }
        }

        /**
         * Closes an open device's records and returns true, or returns false on the device list.
         */
        public boolean goBack() {
            if (!fragment.hasDeviceFilter || fragment.recordsFragment == null) {
                return false;
            }
            fragment.removeFragment(fragment.recordsFragment, 0);
            fragment.recordsFragment = null;
            fragment.recordsPresenter = null;
            fragment.hasDeviceFilter = false;
            return true;
        }

        public void onSelectModeChanged(int mode) {
            fragment.onSelectModeChanged(mode);
        }
    }
}
