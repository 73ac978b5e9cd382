/*
 * Click handler that deletes the friend with the given id and toasts a message containing the
 * row's nickname. It then restyles the row's action button as an add prompt in the enabled color.
 */
package app.transfer.device;

import android.view.View;

import app.friend.FriendManager;
import app.util.common.AppUtil;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.transdevice.TransferDeviceAdapter;
import com.zenbezo.minishare.util.comm.VersionUtil;

public class DeleteFriendClickListener implements View.OnClickListener {

    public final TransferDeviceAdapter.DeviceHolder holder;
    public final String friendId;

    public DeleteFriendClickListener(TransferDeviceAdapter.DeviceHolder holder, String id) {
        this.holder = holder;
        this.friendId = id;
    }

    @Override
    public void onClick(View view) {
        // The toast and the button change follow this call directly; nothing here checks its
        // outcome.
        FriendManager.getInstance().deleteFriend(friendId);
        VersionUtil.showToast(String.format(holder.itemView.getContext().getString(R.string.already_deleted_friend), new Object[] {holder.nicknameText.getText()}));
        holder.actionButton.setText(R.string.friends_to_add);
        holder.actionButton.setTextColor(AppUtil.getColor2(R.color.btn_enable_color));
    }
}
