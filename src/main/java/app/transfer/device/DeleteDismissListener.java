/*
 * Dialog dismiss callback whose constructor and onDismiss both do nothing, so dismissing the
 * dialog triggers no action here.
 */
package app.transfer.device;

import android.content.DialogInterface;

import com.zenbezo.minishare.ui.activity.transdevice.TransferDeviceAdapter;

public class DeleteDismissListener implements DialogInterface.OnDismissListener  {

    public DeleteDismissListener(TransferDeviceAdapter.DeviceHolder holder){

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
