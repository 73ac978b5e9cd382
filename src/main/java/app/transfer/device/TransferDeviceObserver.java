/*
 * Applies a new device list to TransferDeviceListFragment. It stops the pull-to-refresh spinner,
 * updates the count label, then replaces the adapter's items wholesale before a full redraw.
 */
package app.transfer.device;

import androidx.lifecycle.Observer;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.transdevice.TransferDeviceAdapter;
import com.zenbezo.minishare.ui.activity.transdevice.TransferDeviceListFragment;

import java.util.ArrayList;

public final class TransferDeviceObserver implements Observer {
    public final TransferDeviceListFragment fragment;

    public TransferDeviceObserver(TransferDeviceListFragment TransferDeviceListFragment) {
        this.fragment = TransferDeviceListFragment;
    }

    public final void onChanged(Object data) {
        TransferDeviceListFragment fragment = this.fragment;
        ArrayList it = (ArrayList) data;
        if (this.fragment.swipeRefresh.isRefreshing()) {
            this.fragment.swipeRefresh.setRefreshing(false);
        }

        // A single TransferDeviceItem is the empty or failure placeholder, so the label shows 0
        // instead of 1; a list of three users shows 3.
        if (it.size() == 1 && it.get(0) instanceof TransferDeviceItem) {
            fragment.deviceNumText.setText(String.format(fragment.getString(R.string.recent_device_list), 0));
        } else {
            fragment.deviceNumText.setText(String.format(fragment.getString(R.string.recent_device_list), it.size()));
        }

        TransferDeviceAdapter adapter = fragment.adapter;
        // The placeholder still goes into the adapter as its only item.
        adapter.items.clear();
        adapter.items.addAll(it);
        adapter.notifyDataSetChanged();

    }
}
