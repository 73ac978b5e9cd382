/*
 * Backs a RecyclerView of devices the user has transferred with, plus a placeholder row for an
 * empty list or a failed load. Entries are UserInfo objects: a TransferDeviceItem marks the
 * placeholder, and every other entry becomes a device row. A device row fills its avatar and
 * nickname from the profile result returned right away and again from the profile callback. It
 * also shows the last transfer time and a button that sends a friend request or offers to delete
 * an existing friend. Tapping the avatar or the center area opens a history dialog and requests
 * that uid's transfer records.
 */
package com.zenbezo.minishare.ui.activity.transdevice;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.transfer.device.DeleteDismissListener;
import app.transfer.device.DeleteFriendClickListener;
import app.transfer.device.HistoryRecordCallback;
import app.transfer.device.TransferDeviceItem;
import app.im.sync.ImManager;
import app.im.sync.MessageStore;
import app.friend.FriendManager;
import app.device.DeviceManager;
import app.event.job.AppHelper;
import app.event.report.EventQueue;
import app.util.common.AppUtil;
import app.boot.AppContext;
import circle.comment.UserInfo;
import user.account.UserProfile;
import c.b.a.c_2;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.ui.activity.transhistory.HistoryDialog;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;
import com.zenbezo.minishare.ui.view.customview.DmCircularImageView;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TransferDeviceAdapter extends RecyclerView.Adapter {
    public Activity activity;
    public ProfileManager profileManager;
    /**
     * Nothing in this class fills or changes this list. Whoever replaces its contents must also
     * notify the adapter, so that getItemCount and the bound rows stay in step.
     */
    public List<UserInfo> items = new ArrayList();

    /**
     * This common base lets onBindViewHolder bind any row through a single cast. The default bind
     * does nothing.
     */
    public class BaseItemHolder extends RecyclerView.ViewHolder {
        public BaseItemHolder(View itemView) {
            super(itemView);
        }

        public void bind(UserInfo userInfo) {
        }
    }

    public class EmptyHolder extends BaseItemHolder {
        public TextView errorText;
        public ImageView iconImage;

        public EmptyHolder(View itemView) {
            super(itemView);
            this.errorText = (TextView) itemView.findViewById(R.id.error_msg);
            this.iconImage = (ImageView) itemView.findViewById(androidx.loader.R.id.icon);
        }

        @Override // com.zenbezo.minishare.ui.activity.transdevice.TransferDeviceAdapter.BaseItemHolder
        public void bind(UserInfo item) {
            // Only TransferDeviceItem entries carry the placeholder type, so any other entry
            // leaves the row untouched.
            if (!(item instanceof TransferDeviceItem)) {
                return;
            }
            TransferDeviceItem viewItem = (TransferDeviceItem) item;
            if (viewItem != null) {
                this.iconImage.setImageResource(R.drawable.transfer_device_list_empty);
                // Type 1 shows the no-devices text and type 0 shows the load-error text. Any other
                // value leaves the text as it was, which on a recycled view is the last text set.
                int i = viewItem.type;
                if (i == 1) {
                    this.errorText.setText(R.string.transfer_device_empty);
                } else if (i == 0) {
                    this.errorText.setText(R.string.load_error);
                }
            }
        }
    }

    public class DeviceHolder extends TransferDeviceAdapter.BaseItemHolder {
        public DmCircularImageView avatarImage;
        public LinearLayout centerContent;
        public TextView nicknameText;
        public TextView actionButton;
        public TextView timeText;
        /**
         * This is the item the holder was last bound to. The asynchronous profile listener
         * compares against it so a profile for an old item is not written into a view recycled for
         * another row.
         */
        private UserInfo boundItem;

        public DeviceHolder(View itemView) {
            super(itemView);
            this.avatarImage = (DmCircularImageView) itemView.findViewById(R.id.avatar_img);
            this.nicknameText = (TextView) itemView.findViewById(R.id.nickname_txt);
            TextView deviceNameText = (TextView) itemView.findViewById(R.id.device_name_txt);
            this.timeText = (TextView) itemView.findViewById(R.id.time_txt);
            this.actionButton = (TextView) itemView.findViewById(R.id.right_interface_btn);
            this.centerContent = (LinearLayout) itemView.findViewById(R.id.center_content);
        }

        @Override // com.zenbezo.minishare.ui.activity.transdevice.TransferDeviceAdapter.BaseItemHolder
        public void bind(UserInfo item) {
            final UserInfo userInfo = item;
            this.boundItem = userInfo;
            // The returned result is applied below, right after this call. The listener covers a
            // profile that is delivered through the callback instead. Both paths write to the same
            // avatar and nickname views.
            ProfileManager.ProfileResult profileResult = TransferDeviceAdapter.this.profileManager.requestProfile(userInfo.name, new ProfileManager.ProfileListener() {

                @Override // com.zenbezo.minishare.manager.profile.ProfileManager.ProfileCallback
                public void onLoaded(UserProfile profile, String uid) {
                    // After a rebind, boundItem refers to a different object than the captured
                    // userInfo, so the late profile is dropped.
                    if (profile == null || DeviceHolder.this.boundItem != userInfo) {
                        return;
                    }
                    // Images are not loaded once the activity is destroyed, because this load is
                    // tied to the activity.
                    if (!TextUtils.isEmpty(profile.getAvatarUrl()) && !TransferDeviceAdapter.this.activity.isDestroyed()) {
                        c_2.f(TransferDeviceAdapter.this.activity).q(profile.getAvatarUrl()).J(DeviceHolder.this.avatarImage);
                    }
                    // A literal "null" display name counts as no name, so the nickname text keeps
                    // whatever it already shows.
                    if (!profile.displayName.equals("null")) {
                        DeviceHolder.this.nicknameText.setText(profile.displayName);
                    }
                }

                @Override // com.zenbezo.minishare.manager.profile.ProfileManager.ProfileCallback
                public void onFailed(String uid) {
                }
            });
            // The immediate result loads the image through the application context, while the
            // callback path uses the activity.
            if (profileResult.profile != null) {
                if (!TextUtils.isEmpty(profileResult.profile.getAvatarUrl())) {
                    c_2.e(AppContext.app).q(profileResult.profile.getAvatarUrl()).J(this.avatarImage);
                }
                if (!profileResult.profile.displayName.equals("null")) {
                    this.nicknameText.setText(profileResult.profile.displayName);
                }
            }
            TextView textView = this.timeText;
            Activity activity = TransferDeviceAdapter.this.activity;
            Object[] objArr = new Object[1];
            // timestamp is read as milliseconds since the epoch, which is what java.util.Date
            // expects.
            objArr[0] = AppHelper.formatChatTime(new Date(item.timestamp));
            textView.setText(String.format(activity.getString(R.string.last_transfer_time), objArr));
            // The button reflects the friend list at bind time. A non-friend gets the add label in
            // the enabled color, and a friend gets the added label in the disabled color.
            if (!FriendManager.getInstance().isFriend(userInfo.name)) {
                this.actionButton.setText(R.string.friends_to_add);
                this.actionButton.setTextColor(AppUtil.getColor2(R.color.btn_enable_color));
            } else {
                this.actionButton.setText(R.string.friends_have_add);
                this.actionButton.setTextColor(AppUtil.getColor2(R.color.btn_disable_color));
            }
            this.actionButton.setOnClickListener(new View.OnClickListener() {

                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    // The device is marked as clicked before the branch, so both the request path
                    // and the delete path record it.
                    DeviceManager.getInstance().deviceDb.updateDeviceClick(userInfo.name, "true");
                    if (!FriendManager.getInstance().isFriend(userInfo.name)) {
                        // For a non-friend, the label switches to requested, a command message is
                        // saved locally and sent to the user's add-friend inbox path, and an event
                        // is queued. The new label lives only in this view; the next bind
                        // recomputes it from the friend list.
                        DeviceHolder.this.actionButton.setText(R.string.friend_had_request);
                        VersionUtil.showToast(R.string.request_friend_toast);
                        String friendId = userInfo.name;
                        ImMessage message = AppHelper.buildCmdMessage(26, "add_friend");
                        MessageStore.getInstance().saveMessage(message);
                        ImManager.getInstance().sendMessageToUser("/Inbox/addFriend", message, friendId, null);
                        EventQueue.addEvent(TransferDeviceAdapter.this.activity, "ZG-100-0029", userInfo.name, 0L);
                        return;
                    }
                    // An existing friend gets a confirmation dialog instead of a new request.
                    DeviceHolder.this.showDeleteDialog(userInfo.name);
                }
            });
            this.avatarImage.setOnClickListener(new View.OnClickListener() {

                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    TransferDeviceAdapter.DeviceHolder.this.onAvatarClick(userInfo, view);
                }
            });
            this.centerContent.setOnClickListener(new View.OnClickListener() {

                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    TransferDeviceAdapter.DeviceHolder.this.onCenterContentClick(userInfo, view);
                }
            });
        }

        public void onAvatarClick(UserInfo userInfo, View v) {
            openHistory(userInfo.name);
        }

        public void onCenterContentClick(UserInfo userInfo, View v) {
            openHistory(userInfo.name);
        }

        private void openHistory(String uid) {
            // The dialog title is the nickname shown at the moment of the tap. It can still be the
            // layout's default text if no profile has arrived yet.
            HistoryDialog historyDialog = new HistoryDialog(TransferDeviceAdapter.this.activity, this.nicknameText.getText().toString());
            historyDialog.setOnDismissListener(new DeleteDismissListener(this));
            historyDialog.show();
            // The dialog is shown before the request, and HistoryRecordCallback receives this
            // holder and the dialog to fill. The uid is formatted with Locale.US into the zid_b
            // query parameter.
            AppHelper.getRequestCallback(String.format(Locale.US, AppHelper.buildUrl("/equip/transferContents?zid_b=%s"), uid), new HistoryRecordCallback(this, historyDialog));
        }

        public void showDeleteDialog(String friendUid) {
            MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(TransferDeviceAdapter.this.activity);
            builder.setTitle(R.string.comm_delete);
            builder.setMessageResource(R.string.alert_delete_friend);
            builder.setLeftButton(R.string.comm_cancel, null);
            // Only the confirm button acts: it hands this holder and the friend's uid to
            // DeleteFriendClickListener. Cancel has no listener.
            builder.setRightButton(R.string.comm_sure, new DeleteFriendClickListener(this, friendUid));
            builder.create().show();
        }
    }

    public TransferDeviceAdapter(Activity activity) {
        this.activity = activity;
        this.profileManager = new ProfileManager(null);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.items.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        // A TransferDeviceItem maps to view type 2 and everything else maps to 1.
        // onCreateViewHolder must use the same numbering.
        return this.items.get(position) instanceof TransferDeviceItem ? 2 : 1;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((BaseItemHolder) holder).bind(this.items.get(position));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseItemHolder itemHolder;
        // Type 1 inflates a device row, and any other type, including 2, gets the empty-state
        // layout. For example, a list holding only a TransferDeviceItem yields type 2 and
        // therefore an EmptyHolder.
        if (viewType == 1) {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.transfer_device_item_layout, parent, false);
            itemHolder = new DeviceHolder(layout);
        } else {
            LinearLayout layout2 = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.circle_empty_layout, parent, false);
            itemHolder = new EmptyHolder(layout2);
        }
        return itemHolder;
    }
}
