package com.zenbezo.minishare.ui.activity.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.event.job.AppHelper;
import app.im.sync.MessageStore;
import app.chat.store.ChatConversation;
import app.scan.IntentManager;
import app.message.ui.DeleteMessageClickListener;
import app.message.ui.MessageItemClickListener;
import app.message.ui.ProfileHeadCallback;
import app.message.ui.ProfileNameCallback;

import com.bumptech.glide.Glide;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.manager.im.msg.TextMessageBody;
import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.moments.detail.MomentsDetailActivity;
import com.zenbezo.minishare.ui.activity.chat.ChatActivity;
import com.zenbezo.minishare.ui.base.adapter.DmBaseAdapter;
import com.zenbezo.minishare.ui.dialog.list.ListDialog;
import com.zenbezo.minishare.ui.dialog.list.MenuDialogAdapter;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;
import com.zenbezo.minishare.ui.view.customview.DmCircularImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 聊天列表Adapter
 */
public class MessageListAdapter extends RecyclerView.Adapter {
    public Activity activity;
    public List<ChatConversation> conversations = Collections.synchronizedList(new ArrayList<>());
    public int editMode = 0;
    public OnItemCheckListener checkListener;
    public ProfileManager.ProfileResult profileRequest;
    public ProfileManager profileManager = new ProfileManager(null);

    public interface OnItemCheckListener {
        void onItemChecked(int position);
    }

    public synchronized List<ChatConversation> getConversations() {
        return this.conversations;
    }

    public MessageListAdapter(Activity activity2) {
        this.activity = activity2;
    }

    @NonNull
    public MessageViewHolder createViewHolder(@NonNull ViewGroup viewGroup) {
        return new MessageViewHolder((RelativeLayout) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_item_layout, viewGroup, false));
    }

    public synchronized void setConversations(List<ChatConversation> list) {
        list.size();
        this.conversations.clear();
        this.conversations.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.conversations.size();
    }

    @Override
    public int getItemViewType(int i) {
        return super.getItemViewType(i);
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public final MessageListAdapter adapter = MessageListAdapter.this;
        public CheckBox checkBox;
        public TextView contentView;
        public FrameLayout unreadContainer;
        public TextView unreadCountView;
        public DmCircularImageView avatarView;
        public TextView nameView;
        public TextView timeView;

        public MessageViewHolder(View view) {
            super(view);
            this.avatarView = (DmCircularImageView) view.findViewById(R.id.avatar_img);
            this.nameView = (TextView) view.findViewById(R.id.name_txt);
            this.contentView = (TextView) view.findViewById(R.id.content_txt);
            this.timeView = (TextView) view.findViewById(R.id.time_txt);
            this.unreadContainer = (FrameLayout) view.findViewById(R.id.fl_chat_unread);
            this.unreadCountView = (TextView) view.findViewById(R.id.tv_chat_unread);
            this.checkBox = (CheckBox) view.findViewById(R.id.item_checkbox);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressLint({"ResourceAsColor"})
                public void onClick(View view) {
                    final int adapterPosition = MessageViewHolder.this.getAdapterPosition();
                    final ChatConversation chatConversation = MessageListAdapter.this.conversations.get(adapterPosition);
                    if (chatConversation != null) {
                        Intent intent;
                        Bundle bundle;
                        int i = chatConversation.type;
                        if (i == 0 || i == 1) {
                            MessageViewHolder.this.contentView.setTextColor(R.color.black_500);
                            MessageViewHolder.this.nameView.setTextColor(R.color.black_500);
                            ImMessage imMessage = chatConversation.getLastMessage(false);
                            try {
                                MomentsDetailActivity.startDetail(MessageListAdapter.this.activity, imMessage.getJson("zan_comment_message_body").optLong("s_id"), -1, null);
                                MessageStore.getInstance().markConversationClicked(chatConversation.username);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (i != 2) {
                            if (i == 3) {
                                MessageViewHolder.this.contentView.setTextColor(R.color.black_500);
                                MessageViewHolder.this.nameView.setTextColor(R.color.black_500);
                                ImMessage imMessage2 = chatConversation.getLastMessage(false);
                                try {
                                    MomentsDetailActivity.startDetail(MessageListAdapter.this.activity, imMessage2.getJson("zan_comment_message_body").optLong("s_id"), -1, null);
                                    MessageStore.getInstance().markConversationClicked(chatConversation.username);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            } else if (i == 4) {
                                Intent intent2 = new Intent(MessageListAdapter.this.activity, ChatActivity.class);
                                Bundle bundle2 = new Bundle();
                                bundle2.putString("arg_user_id", chatConversation.username);
                                intent2.putExtras(bundle2);
                                IntentManager.getInstance().launch(MessageListAdapter.this.activity, intent2, 18, 500L);
                            } else if (i == 5) {
                                chatConversation.clearUnread();
                                Intent intent3 = new Intent(MessageListAdapter.this.activity, ChatActivity.class);
                                Bundle bundle3 = new Bundle();
                                bundle3.putString("arg_user_id", chatConversation.username);
                                bundle3.putBoolean("arg_is_chat", true);
                                intent3.putExtras(bundle3);
                                IntentManager.getInstance().launch(MessageListAdapter.this.activity, intent3, 18, 500L);
                            }
                        } else {
                            chatConversation.clearUnread();
                            intent = new Intent(MessageListAdapter.this.activity, ChatActivity.class);
                            bundle = new Bundle();
                            bundle.putString("arg_user_id", chatConversation.username);
                            bundle.putBoolean("arg_is_chat", true);
                            intent.putExtras(bundle);
                            IntentManager.getInstance().launch(MessageListAdapter.this.activity, intent, 18, 500L);
                        }
                        MessageViewHolder.this.unreadContainer.setVisibility(8);
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    final int adapterPosition = MessageViewHolder.this.getAdapterPosition();
                    final ChatConversation chatConversation = MessageListAdapter.this.conversations.get(adapterPosition);
                    if (chatConversation.type == 2) {
                        MessageDialog.MessageBuilder messageBuilder = new MessageDialog.MessageBuilder(MessageViewHolder.this.getAdapter().activity);
                        messageBuilder.cancelable = true;
                        messageBuilder.setTitle(R.string.exit_delete_message);
                        messageBuilder.setMessageResource(R.string.exit_delete_message_tip);
                        messageBuilder.setLeftButton(R.string.cancel, new MessageItemClickListener(MessageViewHolder.this));
                        messageBuilder.setRightButton(R.string.yes, new DeleteMessageClickListener(MessageViewHolder.this, chatConversation, adapterPosition));
                        messageBuilder.create().show();
                        return true;
                    }
                    ArrayList arrayList = new ArrayList<>();
                    arrayList.add(Integer.valueOf(R.string.comm_delete));
                    DmBaseAdapter<Integer> dmBaseAdapter = new MenuDialogAdapter(MessageListAdapter.this.activity);
                    dmBaseAdapter.setData(arrayList);
                    ListDialog.ListParams listParams = new ListDialog.ListParams(MessageListAdapter.this.activity);
                    listParams.adapter = dmBaseAdapter;
                    listParams.itemClickListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                            if (i == 0) {
                                MessageStore.getInstance().removeConversation(chatConversation.username);
                                int index = MessageListAdapter.this.conversations.indexOf(chatConversation);
                                if (index >= 0) {
                                    MessageListAdapter.this.conversations.remove(index);
                                    MessageListAdapter.this.notifyItemRemoved(index);
                                }
                                if (chatConversation.type == 5 || chatConversation.type == 2) {
                                    chatConversation.clearUnread();
                                }
                            }
                        }
                    };
                    listParams.cancelable = true;
                    listParams.width = 160;
                    new ListDialog(listParams).show();
                    return true;
                }
            });
            this.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int adapterPosition = MessageViewHolder.this.getAdapterPosition();
                    if (MessageListAdapter.this.checkListener != null) {
                        MessageListAdapter.this.checkListener.onItemChecked(adapterPosition);
                    }
                }
            });
        }

        final MessageListAdapter getAdapter() {
            return MessageListAdapter.this;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
        ChatConversation chatConversation = this.conversations.get(position);
        if (chatConversation != null) {
            int queryUnreadCount = chatConversation.queryUnreadCount();
            if (queryUnreadCount > 0) {
                messageViewHolder.unreadContainer.setVisibility(View.VISIBLE);
                if (queryUnreadCount > 99) {
                    messageViewHolder.unreadCountView.setText("99+");
                } else {
                    messageViewHolder.unreadCountView.setText(String.valueOf(queryUnreadCount));
                }
            }
            int i = this.editMode;
            if (i == 0) {
                messageViewHolder.checkBox.setVisibility(View.GONE);
            } else {
                messageViewHolder.checkBox.setVisibility(View.VISIBLE);
                messageViewHolder.checkBox.setChecked(chatConversation.active);
            }
            ImMessage imMessage = chatConversation.getLastMessage(false);
            if (imMessage != null) {
                messageViewHolder.timeView.setText(AppHelper.formatChatTime(new Date(imMessage.time)));
                if (imMessage.type != 5) {
                    this.profileRequest = this.profileManager.requestProfile(imMessage.getConversationId(), new ProfileHeadCallback(messageViewHolder));
                    ProfileManager.ProfileResult profileResult = this.profileRequest;
                    if (profileResult != null && profileResult.profile != null) {
                        if (!TextUtils.isEmpty(this.profileRequest.profile.getAvatarUrl()) && !this.activity.isDestroyed()) {
                            Glide.with(this.activity).load(this.profileRequest.profile.getAvatarUrl()).into(messageViewHolder.avatarView);
                        }
                        messageViewHolder.nameView.setText(this.profileRequest.profile.getShownName());
                    }
                }
                int i2 = chatConversation.type;
                if (i2 != 0) {
                    if (i2 == 2) {
                        if (((TextMessageBody) imMessage.body).text.startsWith("http://downloads.example/app/emotion/")) {
                            messageViewHolder.contentView.setText("[GIF]");
                        } else {
                            int i3 = imMessage.sendState;
                            if (i3 == 5) {
                                messageViewHolder.contentView.setText(R.string.app);
                            } else if (i3 == 2) {
                                messageViewHolder.contentView.setText(R.string.audio);
                            } else if (i3 == 4) {
                                messageViewHolder.contentView.setText(R.string.file);
                            } else if (i3 == 1) {
                                messageViewHolder.contentView.setText(R.string.picture);
                            } else if (i3 == 3) {
                                messageViewHolder.contentView.setText(R.string.video);
                            } else if (((TextMessageBody) imMessage.body).text.contains("add+")) {
                                messageViewHolder.contentView.setText(R.string.be_friends_below);
                            } else if (((TextMessageBody) imMessage.body).text.contains("received+")) {
                                messageViewHolder.contentView.setText(R.string.be_friends_below);
                            } else {
                                messageViewHolder.contentView.setText(((TextMessageBody) imMessage.body).text);
                            }
                        }
                    } else if (i2 == 1 || i2 == 3) {
                        messageViewHolder.avatarView.setImageResource(R.drawable.msg_recommend);
                        JSONObject jSONObject = null;
                        try {
                            jSONObject = imMessage.getJson("zan_comment_message_body");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String optString = jSONObject.optString("content");
                        if (jSONObject.optJSONArray("picture").length() > 0) {
                            messageViewHolder.contentView.setText(R.string.picture);
                        } else {
                            messageViewHolder.contentView.setText(optString);
                        }
                        if (MessageStore.getInstance().isConversationClicked(chatConversation.username)) {
                            messageViewHolder.contentView.setTextColor(R.color.black_500);
                            messageViewHolder.nameView.setTextColor(R.color.black_500);
                        }
                    } else if (i2 == 4) {
                        messageViewHolder.avatarView.setImageResource(R.drawable.msg_notification_icon);
                        messageViewHolder.nameView.setText(R.string.fcm_notification);
                        messageViewHolder.contentView.setText(R.string.fcm_notification_content);
                    } else if (i2 == 5) {
                        if (((TextMessageBody) imMessage.body).text.startsWith("http://downloads.example/app/emotion/")) {
                            messageViewHolder.contentView.setText("[GIF]");
                        } else if (((TextMessageBody) imMessage.body).text.contains("add")) {
                            messageViewHolder.contentView.setText(R.string.request_for_add_friend);
                        } else {
                            messageViewHolder.contentView.setText(R.string.accept_for_add_friend);
                        }
                    }
                } else {
                    messageViewHolder.avatarView.setImageResource(R.drawable.msg_like);
                    messageViewHolder.contentView.setText(R.string.like_your_friend_circle);
                    if (MessageStore.getInstance().isConversationClicked(chatConversation.username)) {
                        messageViewHolder.contentView.setTextColor(R.color.black_500);
                        messageViewHolder.nameView.setTextColor(R.color.black_500);
                    }
                }
            } else {
                messageViewHolder.timeView.setVisibility(View.GONE);
                this.profileRequest = this.profileManager.requestProfile(chatConversation.username, new ProfileNameCallback(messageViewHolder));
                ProfileManager.ProfileResult profileResult2 = this.profileRequest;
                if (profileResult2 != null && profileResult2.profile != null) {
                    if (!TextUtils.isEmpty(this.profileRequest.profile.getAvatarUrl())) {
                        Glide.with(this.activity).load(this.profileRequest.profile.getAvatarUrl()).into(messageViewHolder.avatarView);
                    }
                    messageViewHolder.nameView.setText(this.profileRequest.profile.displayName);
                }
            }
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createViewHolder(viewGroup);
    }
}
