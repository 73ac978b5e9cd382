/*
 * Shows the friend list in a RecyclerView, one row per Friend in contacts, each with an avatar, a
 * name and a chat button. Each ContactViewHolder wires its own taps when it is created: the avatar
 * opens the friend's profile, the row opens a chat through the fragment behind the listener, and a
 * long press offers deletion behind a confirm dialog. onBindViewHolder fills the row from the
 * Friend first, then from any profile the shared ProfileManager already holds, and passes a
 * ContactProfileCallback for later results. Every handler reads contacts by adapter position, so
 * the list must match what the adapter last reported.
 */
package com.zenbezo.minishare.ui.activity.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import c.b.a.c_2;

import app.contact.list.ContactProfileCallback;
import app.chat.store.ChatConversation;
import app.friend.Friend;
import app.friend.FriendManager;
import app.scan.IntentManager;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.ui.activity.chat.ChatActivity;
import com.zenbezo.minishare.ui.activity.profile.ProfileActivity;
import com.zenbezo.minishare.ui.base.adapter.DmBaseAdapter;
import com.zenbezo.minishare.ui.dialog.list.ListDialog;
import com.zenbezo.minishare.ui.dialog.list.MenuDialogAdapter;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;
import com.zenbezo.minishare.ui.view.customview.DmCircularImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter {

    /**
     * Backing list, public so the owner can fill it; index i is row i and getItemCount reports its
     * size, so any outside change needs a matching notify call.
     */
    public List<Friend> contacts = new ArrayList<>();
    public Activity activity;
    public ContactListener listener;
    /**
     * One manager per adapter, built with null and shared by every row for profile lookups.
     */
    public ProfileManager profileManager;

    public ContactsAdapter(Activity activity, ContactListener listener) {
        this.activity = activity;
        this.listener = listener;
        profileManager = new ProfileManager(null);
    }

    /**
     * Inner, not static, so its listeners can read contacts and activity and call the adapter's
     * notify methods directly.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {
        /**
         * The same instance getAdapter returns.
         */
        public final ContactsAdapter adapter = ContactsAdapter.this;

        public DmCircularImageView avatar;
        public TextView nickname;
        public TextView chatButton;
        public FrameLayout badge;

        public ContactViewHolder(View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.avatar_img);
            nickname = itemView.findViewById(R.id.nickname_txt);
            chatButton = itemView.findViewById(R.id.right_interface_btn);
            TextView unreadMsgTxt = itemView.findViewById(R.id.tv_unread_meaage);
            badge = itemView.findViewById(R.id.message_badge);

            // Every row shows the chat label, so text and visibility are set once per holder, not
            // on each bind.
            chatButton.setText(R.string.chat_interface);
            chatButton.setVisibility(View.VISIBLE);
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns NO_POSITION (-1) while a removal is pending; such a
                    // tap is ignored.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Friend friend = contacts.get(pos);

                    Intent intent = new Intent(activity, ProfileActivity.class);
                    String userId = friend.userId;
                    Bundle bundle = new Bundle();
                    // The profile screen gets the friend's id from the "pf_user_id" extra.
                    bundle.putString("pf_user_id", userId);
                    intent.putExtras(bundle);
                    IntentManager.getInstance().launch(activity, intent, 20, 500L);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContactsAdapter adapter = getAdapter();
                    ContactListener listener = adapter.listener;
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Friend friend = adapter.contacts.get(pos);
                    // Requires the listener given to the constructor to be a
                    // ContactListFragment.ContactItemListener; any other ContactListener would
                    // throw ClassCastException on a row tap.
                    ContactListFragment.ContactItemListener itemListener =
                            (ContactListFragment.ContactItemListener) listener;
                    ContactListFragment fragment = itemListener.fragment;
                    Intent intent = new Intent(fragment.getActivity(), ChatActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("arg_user_id", friend.userId);
                    // The fragment's share code is passed to the chat only when it is non-empty.
                    if (!TextUtils.isEmpty(fragment.shareCode)) {
                        bundle.putString("share_code", fragment.shareCode);
                    }
                    bundle.putBoolean("arg_is_chat", true);
                    intent.putExtras(bundle);
                    IntentManager.getInstance().launch(fragment.getActivity(), intent, 18, 500L);
                    String userId = friend.userId;
                    // The unread state of this friend's conversation is cleared right after the
                    // chat is launched.
                    new ChatConversation(userId, 2, false).clearUnread();
                    // when opened for sharing, the contact list closes after the chat starts
                    if (!TextUtils.isEmpty(fragment.shareCode)) {
                        fragment.getActivity().finish();
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Held final so the nested menu and confirm callbacks act on the row that was
                    // long-pressed.
                    final int pos = getAdapterPosition();
                    final Friend friend = contacts.get(pos);

                    ArrayList<Integer> menus = new ArrayList<>();
                    // The menu has one entry, so index 0 is the only click that does anything.
                    menus.add(R.string.comm_delete);

                    DmBaseAdapter<Integer> menuAdapter = new MenuDialogAdapter(activity);
                    menuAdapter.setData(menus);

                    ListDialog.ListParams params = new ListDialog.ListParams(activity);
                    params.adapter = menuAdapter;
                    params.itemClickListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            switch (i) {
                                case 0:
                                    MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(activity);
                                    builder.setTitle(R.string.comm_delete);
                                    builder.setMessageResource(R.string.alert_delete_friend);
                                    builder.setLeftButton(R.string.comm_cancel, null);
                                    builder.setRightButton(R.string.comm_sure, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The friend is deleted through FriendManager first,
                                            // then removed from contacts, then notifyItemRemoved
                                            // lets the RecyclerView drop that row and shift the
                                            // later ones.
                                            FriendManager.getInstance().deleteFriend(friend.userId);
                                            contacts.remove(pos);
                                            notifyItemRemoved(pos);
                                        }
                                    });
                                    builder.create().show();
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    params.cancelable = true;
                    params.width = 160;
                    ListDialog listDialog = new ListDialog(params);
                    listDialog.show();
                    // Returning true consumes the long press, so the row's normal click does not
                    // also fire.
                    return true;
                }
            });
        }

        final ContactsAdapter getAdapter() {
            return ContactsAdapter.this;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Delegates to the one-argument createViewHolder overload; the view type i is ignored
        // because every row uses one layout.
        return createViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only builds ContactViewHolder.
        ContactViewHolder holder = (ContactViewHolder) viewHolder;
        Friend friend = contacts.get(i);

        // The result's profile may be null when nothing is ready yet; the callback carries this
        // holder and friend for a later update.
        ProfileManager.ProfileResult result = holder.getAdapter().profileManager.requestProfile(friend.userId,
                new ContactProfileCallback(holder, friend));
        // Until a profile is in hand, a recycled row shows this friend's own name and the default
        // avatar, not the previous friend's.
        holder.nickname.setText(friend.getDisplayName());
        holder.avatar.setImageResource(R.drawable.default_avatar);
        if (result.profile != null) {
            if (!TextUtils.isEmpty(result.profile.getAvatarUrl())) {
                c_2.d(holder.getAdapter().activity)
                        .q(result.profile.getAvatarUrl())
                        .J(holder.avatar);
            }

            // For example, a shown name "Ann" replaces the friend's display name; an empty shown
            // name leaves the display name in place.
            if (!TextUtils.isEmpty(result.profile.getShownName())) {
                holder.nickname.setText(result.profile.getShownName());
            } else {
                holder.nickname.setText(friend.getDisplayName());
            }
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @NonNull
    public ContactViewHolder createViewHolder(@NonNull ViewGroup parent) {
        // Requires contact_item_layout's root to be a RelativeLayout; attachToRoot false leaves
        // attaching to the RecyclerView.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_item_layout, parent, false);
        return new ContactViewHolder(view);
    }

    /**
     * Declares no methods; the row click casts it to ContactListFragment.ContactItemListener to
     * reach the fragment.
     */
    public interface ContactListener {

    }
}
