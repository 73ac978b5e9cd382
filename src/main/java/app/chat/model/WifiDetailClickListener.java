/*
 * Click listener that shows a dialog with Wi-Fi details. The dialog is filled with the current
 * role label and with the ssid, address and password captured when the listener was built.
 */
package app.chat.model;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.prompt.RoleState;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.group.GroupStartFragment;
import com.zenbezo.minishare.ui.dialog.normal.WifiDetailDialog;

public class WifiDetailClickListener implements View.OnClickListener {

    public final String address;
    public final String password;
    public final GroupStartFragment fragment;
    public final String ssid;

    public WifiDetailClickListener(GroupStartFragment fragment, String ssid, String address, String password) {
        this.fragment = fragment;
        this.ssid = ssid;
        this.address = address;
        this.password = password;
    }

    @Override
    public void onClick(View v) {
        // The role label is chosen in order: receiver first, then host or initiator, which share
        // the group label. With no role set it stays empty.
        String role = "";

        if (RoleState.getInstance().isReceiver()) {
            role = fragment.getString(R.string.detail_role_receiver);
        } else if (RoleState.getInstance().isHost()) {
            role = fragment.getString(R.string.detail_role_group);
        } else if (RoleState.getInstance().isInitiator()) {
            role = fragment.getString(R.string.detail_role_group);
        }
        FragmentActivity activity = fragment.getActivity();
        WifiDetailDialog.WifiDetailBuilder builder = new WifiDetailDialog.WifiDetailBuilder(activity);
        builder.hostRole = role;
        // The ssid goes into roleName and the address into wifiName.
        builder.roleName = ssid;
        builder.wifiName = address;
        builder.wifiPassword = password;
        // The confirm button is given no click listener of its own.
        builder.setPositiveButton(R.string.comm_sure, null);
        builder.cancelable = true;
        new WifiDetailDialog(builder, null).show();
    }
}
