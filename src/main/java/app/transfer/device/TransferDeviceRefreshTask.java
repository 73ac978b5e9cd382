/*
 * Starts a device-list refresh: it shows the spinner, forces a friend sync, then asks the view
 * model's repository to process a fresh ModelItem.
 */
package app.transfer.device;

import app.friend.FriendManager;
import app.viewmodel.ModelItem;

import com.zenbezo.minishare.ui.activity.transdevice.TransferDeviceListFragment;
import com.zenbezo.minishare.ui.frame.BaseViewModel;

public final class TransferDeviceRefreshTask implements Runnable {
    public final TransferDeviceListFragment fragment;

    public TransferDeviceRefreshTask(TransferDeviceListFragment transferDeviceListFragment) {
        this.fragment = transferDeviceListFragment;
    }

    public final void run() {
        TransferDeviceListFragment fragment = this.fragment;
        // The spinner stays on until TransferDeviceObserver receives the next list and turns it
        // off.
        fragment.swipeRefresh.setRefreshing(true);
        FriendManager.getInstance().syncFriends(true);
        BaseViewModel viewModel = fragment.viewModel;
        ModelItem item = new ModelItem();
        viewModel.repository.process(item);
    }
}
