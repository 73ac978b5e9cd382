/*
 * Refreshes a user-selection dialog's list with the current peers from SdkCore, copied into a new
 * ArrayList. It is a Runnable, so it can be posted to run later.
 */
package app.dialog.selectuser;

import app.transfer.SdkCore;

import com.zenbezo.minishare.ui.dialog.list.ListDialog;
import com.zenbezo.minishare.ui.dialog.list.selectuser.SelectUserDialog;

import java.util.ArrayList;

public class SelectUserRunnable implements Runnable {
	public final SelectUserDialog dialog;

	public SelectUserRunnable(SelectUserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		ListDialog listDialog = dialog;
        listDialog.params.adapter.setData(new ArrayList<>(SdkCore.getInstance().getPeers()));
	}
}
