/*
 * Binds one conversation's messages to RecyclerView rows. getItemViewType picks a layout from the
 * message type, the "z_msg_type" extra and the direction, and onCreateViewHolder builds the
 * matching holder, whose bind fills a text, friend-request, notice, image or file row. Text rows
 * decrypt encrypted bodies, add links and fetch link-preview cards on a background thread. Media
 * rows size their thumbnails, pick a cached or loaded image and show upload, download, expiry or
 * retry state through bindFileMessage, bindMediaMessage and the show...State helpers. Transfer
 * progress comes back through onTransferProgress, and handler codes, timers and retries all act on
 * the one messages list, which setMessages filters by the encrypted flag.
 */
package com.zenbezo.minishare.ui.activity.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.boot.AppContext;
import app.moments.circle.LinkMatchFilter;
import app.moments.circle.WwwLinkMatchFilter;
import app.permission.ApkInstaller;
import app.file2.FileUtils2;
import app.device.DeviceManager;
import app.friend.AcceptFriendCallback;
import app.friend.FriendManager;
import app.scan.IntentManager;
import app.im.sync.MessageStore;
import app.chat.store.CardDao;
import app.chat.store.CardRecord;
import app.util.common.AppUtil;
import chat.media.ChatMessageSender;
import chat.media.DownloadClickListener;
import chat.media.EmptyClickListener;
import chat.media.FileActionClickListener;
import chat.media.ImageLoader;
import chat.media.ResendClickListener;
import chat.media.ResendClickListener2;
import c.f.b.h.a.b.cache.BitmapCache;
import app.crypto.keys.KeyCache;
import chat.media.thumb.ImageLoadRequest;
import chat.message.model.BaseMessage;
import c.f.b.h.a.b.loader.IntKey;
import c.f.b.h.a.b.loader.ThumbnailCache;
import app.main.client.ui.activity.chat.transfer.TransferEvent;
import app.main.client.ui.activity.chat.transfer.TransferTaskManager;
import app.main.client.ui.activity.chat.transfer.ViewCallback;
import app.chat.state.EmojiUtils;
import trans.records.HistoryCache;
import app.event.job.AppHelper;
import device.identity.NetworkUtil;
import user.account.UserProfile;
import user.account.UserSession;
import app.transfer.SdkCore;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.manager.im.msg.TextMessageBody;
import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.ui.activity.chat.view.SecureView;
import com.zenbezo.minishare.ui.activity.photopicker.intent.PhotoPreviewIntent;
import com.zenbezo.minishare.ui.activity.profile.ProfileActivity;
import com.zenbezo.minishare.ui.activity.zapyagopromotion.ZapyaGoPromotionAcitvity;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;
import com.zenbezo.minishare.ui.view.customview.DmCircularImageView;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is also the ViewCallback for the TransferTaskManager built in the constructor.
 * Progress for any row's transfer therefore comes back through onTransferProgress, which writes
 * into the same messages list the rows are bound from.
 */
public class ChatListAdapter extends RecyclerView.Adapter implements ViewCallback<View> {
    public ProfileManager profileManager;
    /**
     * Light grey fill put on image views before a thumbnail is chosen, so a recycled row does not
     * keep the previous message's picture while the new one is fetched.
     */
    public int placeholderColor = Color.parseColor("#f2f2f2");
    public TransferTaskManager transferTaskManager;
    public ChatMessageSender chatManager;
    /**
     * Holds one progress Timer per message id, started by updateTransferState for non-file
     * messages that are in progress. Nothing removes a key, even after its timer is cancelled, so
     * a message id gets at most one timer while the adapter lives.
     */
    public Map<String, Timer> pendingTimers = new Hashtable<String, Timer>();
    public Activity activity;
    /**
     * Id of the message last queued for resend by handler code 5. updateTransferState's default
     * branch resends only the message whose id matches this and stores every other unsent message
     * there as FAIL.
     */
    public String retryingMessageId;
    public ImageLoader mediaLoader;
    public String conversationId;
    public ChatActionListener chatActionListener;
    /**
     * Rows in display order. Binding by position, the timestamp check against position - 1 and
     * replaceMessage all index this list, so any change to it has to be followed by a notify call.
     */
    public List<ImMessage> messages = new ArrayList();
    /**
     * Chooses which half of the conversation this adapter shows: setMessages keeps only encrypted
     * messages when true and only plain ones when false. Rows also draw their SecureView marker
     * only when it is true.
     */
    public boolean showEncrypted = false;
    /**
     * Each ChatMessageHolder constructor overwrites this, so it holds the most recently created
     * holder's handler. Codes that act on the whole adapter rather than on one row are posted
     * here.
     */
    public Handler messageHandler;
    // refreshes a text message once its link preview card has been stored
    public Handler linkPreviewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 7 is posted only by the link-preview thread in TextMessageHolder.bind, after
            // the card has been stored. replaceMessage then rebinds the row, and that bind finds
            // the stored card and shows it.
            if (msg.what == 7) {
                ImMessage message = (ImMessage) msg.obj;
                replaceMessage(message);
            }
        }
    };

    /**
     * Longest side in pixels for image rows. It starts at 200, and every ImageMessageHolder bind
     * overwrites it with the dm_chat_image_max_edge dimension before bindFileMessage uses it.
     */
    public int imageEdge = 200;

    /**
     * The ProfileManager is built with a null argument and shared by all holders for avatar and
     * nickname lookups. Passing this to TransferTaskManager makes the adapter the ViewCallback
     * that receives onTransferProgress.
     */
    public ChatListAdapter(ChatMessageSender adapter, Activity activity,
            boolean showEncrypted, String conversationId, ChatActionListener chatListener) {
        chatActionListener = chatListener;
        this.showEncrypted = showEncrypted;
        profileManager = new ProfileManager(null);
        this.activity = activity;
        this.mediaLoader = ImageLoader.getInstance();
        this.conversationId = conversationId;
        this.transferTaskManager = new TransferTaskManager(this);
        this.chatManager = adapter;
    }

    @Override
    public int getItemViewType(int position) {
        // Push notices (message type 5) are checked before z_msg_type, so a notice never reaches
        // the text or file branches whatever its extras say.
        ImMessage message = messages.get(position);
        if (message.type == 5) {
            return 4;
        }
        // z_msg_type defaults to 0, which matches none of the branches below and so ends as a
        // plain text row.
        int txtType = message.getInt("z_msg_type", 0);
        if (txtType == 26) {
            return 0;
        }
        if (txtType == 16) {
            return 1;
        }
        if (txtType == 18) {
            return 9;
        }
        // Image rows test direction != 1 for the received layout, while file rows below test
        // direction == 2. A message with any other direction value therefore shows as received
        // when it is an image but as sent when it is a file.
        if (txtType == 1) {
            return message.direction != 1 ? 6 : 5;
        }
        // Example: z_msg_type 3 with direction 2 returns 7, which onCreateViewHolder inflates as
        // the received file layout. The same message with direction 1 returns 8 and the send
        // layout; both use FileMessageHolder.
        if (txtType == 4 || txtType == 3
         || txtType == 2
         || txtType == 5) {
            return message.direction == 2 ? 7 : 8;
        }
        // Direction 1 gets the sent text layout here, which matches the status icons that other
        // methods show only for direction 1.
        return message.direction == 1 ? 2 : 3;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Every value getItemViewType can return, 0 through 9, has a case. Types 7 and 8 share
        // FileMessageHolder and differ only by layout, and types 0 and 1 share the friend-request
        // layout with different holders.
        switch (type) {
            case 2:
                view = inflater.inflate(R.layout.chat_sent_message, parent, false);
                holder = new SentMessageHolder(view);
                break;
            case 3:
                view = inflater.inflate(R.layout.chat_received_message, parent, false);
                holder = new ReceivedMessageHolder(view);
                break;
            case 0:
                view = inflater.inflate(R.layout.chat_request_friend, parent, false);
                holder = new AddFriendRequestHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.chat_request_friend, parent, false);
                holder = new ReceivedFriendRequestHolder(view);
                break;
            case 4:
                view = inflater.inflate(R.layout.fcm_message_item, parent, false);
                holder = new FcmNoticeHolder(view);
                break;
            case 5:
                view = inflater.inflate(R.layout.chat_image_sent_message, parent, false);
                holder = new SentImageHolder(view);
                break;
            case 6:
                view = inflater.inflate(R.layout.chat_image_received_message, parent, false);
                holder = new ReceivedImageHolder(view);
                break;
            case 7:
                view = inflater.inflate(R.layout.chat_file_reseived_item, parent, false);
                holder = new FileMessageHolder(view);
                break;
            case 8:
                view = inflater.inflate(R.layout.chat_file_send_item, parent, false);
                holder = new FileMessageHolder(view);
                break;
            case 9:
                view = inflater.inflate(R.layout.chat_be_friend_view, parent, false);
                holder = new BeFriendHolder(view);
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder built above extends BaseMessageHolder, so the cast holds and the row's own
        // bind does all the work. The position is passed on for the timestamp check against the
        // previous row.
        final ImMessage message = messages.get(position);
        ((BaseMessageHolder) holder).bind(message, position);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Common parent that lets onBindViewHolder call bind without knowing the row kind. bind
     * receives the message and its adapter position.
     */
    public abstract class BaseMessageHolder extends RecyclerView.ViewHolder {

        public BaseMessageHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(ImMessage message, int position);
    }

    /**
     * Row for z_msg_type 18. It shows two fixed strings and never reads the message.
     */
    public class BeFriendHolder extends BaseMessageHolder {
        public TextView textView1;
        public TextView textView2;

        public BeFriendHolder(View itemView) {
            super(itemView);
            textView1 = (TextView) itemView.findViewById(R.id.tv1);
            textView2 = (TextView) itemView.findViewById(R.id.tv2);
        }

        @Override
        public void bind(ImMessage message, final int position) {
            textView1.setText(R.string.be_friends_top);
            textView2.setText(R.string.be_friends_below);
        }
    }

    /**
     * Shared base for sent and received text rows. One area can show linkified text, an image for
     * bodies with a fixed URL prefix, or a link-preview card, and bind switches the visibilities
     * so a recycled row shows only one of them.
     */
    public class TextMessageHolder  extends BaseMessageHolder {
        public TextView timestamp;
        public TextView contentTextView;
        public SecureView message_secure;
        public ImageView imgGif;
        public LinearLayout linkll;
        public TextView title;
        public TextView des;
        public TextView url;
        public ImageView linkImg;
        public ImageView linklogo;

        public TextMessageHolder(View itemView) {
            super(itemView);
            RelativeLayout secureView = (RelativeLayout) itemView.findViewById(R.id.secureView);
            timestamp = (TextView) itemView.findViewById(R.id.timestamp);
            contentTextView = (TextView) itemView.findViewById(R.id.tv_chatcontent);
            message_secure = (SecureView) itemView.findViewById(R.id.message_secure);
            RelativeLayout container = (RelativeLayout) itemView.findViewById(R.id.rel_chat);
            imgGif = (ImageView) itemView.findViewById(R.id.zapya_gif);
            linkll = (LinearLayout) itemView.findViewById(R.id.link_ll);
            title = (TextView) itemView.findViewById(R.id.link_title);
            des = (TextView) itemView.findViewById(R.id.link_des);
            url = (TextView) itemView.findViewById(R.id.link_url);
            linkImg = (ImageView) itemView.findViewById(R.id.link_image);
            linklogo = (ImageView) itemView.findViewById(R.id.img_link);
        }

        @Override
        public void bind(final ImMessage message, final int position) {
            // The long-press listeners return false, so the event is not reported as handled after
            // the listener has been told about the message.
            message_secure.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    chatActionListener.onMessageLongClick(message);
                    return false;
                }
            });
            contentTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    chatActionListener.onMessageLongClick(message);
                    return false;
                }
            });

            imgGif.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    chatActionListener.onMessageLongClick(message);
                    return false;
                }
            });
            String msg;
            // Encrypted bodies are Base64 text. The IV comes from the encrypt_file_iv extra and
            // the key from KeyCache for this to/from pair, and AES/CBC with PKCS5 padding turns
            // them back into UTF-8 text.
            boolean isEncrypt = message.getBoolean("isEncrypt", false);
            msg = ((TextMessageBody) message.body).text;
            if (isEncrypt) {
                String encrypt_file_iv = message.getString("encrypt_file_iv", "");

                SecretKeySpec keySpec = KeyCache.getInstance().getKey(message.to, message.from);

                byte[] msgi = null;
                try {
                    byte[] siv = Base64.decode(encrypt_file_iv, Base64.NO_WRAP);

                    byte[] smgi = Base64.decode(((TextMessageBody) message.body).text, Base64.NO_WRAP);

                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(siv));
                    msgi = cipher.doFinal(smgi);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If decoding or decryption throws, msgi stays null and new String(null, ...)
                // throws in turn. The catch then sets msg to the empty string, so an undecryptable
                // message shows as an empty bubble.
                try {
                    msg = new String(msgi, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = "";
                }
            }

            final int msgType = message.getInt("z_msg_type", 0);

            // Type 7 bodies are wrapped in the code_share_text format string for display. The
            // click listeners further down still pass the stored body text, not this wrapped text,
            // to onCodeClick.
            if (msgType == 7) {
                msg = AppUtil.getAppResources().getString(R.string.code_share_text, msg);
            }

            boolean isGif = false;
            // Bodies starting with this fixed prefix hide the text, the card and the code logo,
            // and show imgGif instead. The URL is passed with imgGif to the c.b.a.c_2 call chain,
            // with R.mipmap.default_error given for two of its options.
            if (msg.startsWith("http://downloads.example/zapyago/emotion/")) {
                isGif = true;
                //gif
                linkll.setVisibility(View.GONE);
                contentTextView.setVisibility(View.GONE);
                linklogo.setVisibility(View.GONE);
                imgGif.setVisibility(View.VISIBLE);

                c.b.a.r.f_2 options = new c.b.a.r.f_2()
                        .p(R.mipmap.default_error)
                        .h(R.mipmap.default_error)
                        .f(c.b.a.n.m.i_2.a)
                        .c();
                c.b.a.c_2.d(activity).q(msg).C_2(options).J(imgGif);
            } else {
                // Each bind of ordinary text resets the card to GONE and the text to VISIBLE. The
                // link-preview block below switches them back when a stored card exists.
                linkll.setVisibility(View.GONE);
                contentTextView.setVisibility(View.VISIBLE);
                imgGif.setVisibility(View.GONE);
                if (msgType == 7) {
                    linklogo.setVisibility(View.VISIBLE);
                } else {
                    linklogo.setVisibility(View.GONE);
                }
                // Emoji spans are added before Linkify, so the TextView gets one spannable that
                // holds both kinds. The SPANNABLE buffer type lets Linkify add its spans to that
                // text in place.
                Spannable span = EmojiUtils.spannableFactory.newSpannable(msg);
                EmojiUtils.addEmojiSpans(activity, span);
                contentTextView.setText(span, TextView.BufferType.SPANNABLE);
                boolean isEdkey = false;
                // A plain message (type 1) whose z_msg_type is 21 gets no links, because a mask of
                // 0 asks Linkify for no link kinds at all.
                if (message.type == 1
                    && message.getInt("z_msg_type", 0) == 21) {
                    isEdkey = true;
                }
                if (isEdkey) {
                    Linkify.addLinks(contentTextView, 0);
                } else {
                    Linkify.addLinks(contentTextView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
                    Linkify.addLinks(contentTextView, Patterns.WEB_URL, null, new LinkMatchFilter(), null);
                    Linkify.addLinks(contentTextView, Patterns.WEB_URL, "http://", new WwwLinkMatchFilter(), null);
                    contentTextView.setMovementMethod(new ChatListAdapter.LinkTouchMovementMethod());
                }
            }

            // True is the text-row form of this call; the media rows pass false.
            if (showEncrypted && message_secure != null) {
                message_secure.beSecure(message, true);
            }

            // The first row always shows its time. Later rows hide it when
            // AppHelper.isWithinTimeout finds this message close enough to the row above, so the
            // grouping depends on the list order.
            if (position == 0) {
                timestamp.setText(AppHelper.formatChatTime(new Date(message.time)));
                timestamp.setVisibility(View.VISIBLE);
            } else {
                if (AppHelper.isWithinTimeout(message.time, messages.get(position - 1).time)) {
                    timestamp.setVisibility(View.GONE);
                } else {
                    timestamp.setText(AppHelper.formatChatTime(new Date(message.time)));
                    timestamp.setVisibility(View.VISIBLE);
                }
            }

            if (AppUtil.isUrl(msg) && !isGif) {
                if(msg.toLowerCase().startsWith("www.")) {
                    msg = "https://" + msg;
                }
                final String linkUrl = msg;
                final String msgId = message.msgId;
                final CardRecord card = CardDao.getInstance().findByMid(msgId);
                // With no stored card, a new thread fetches one. Only when the fetch returns a
                // card does it store the card and post code 7 so the row is rebound. A failed
                // fetch leaves the text showing, and every later bind of the row starts another
                // fetch.
                if (card == null) {
                    new Thread( new Runnable() {
                        @Override
                        public void run() {
                            CardRecord linkPreview = AppUtil.fetchLinkPreview(message.msgId, linkUrl);
                            if (linkPreview != null) {
                                CardDao.getInstance().insert(linkPreview);
                                Message msg = new Message();
                                msg.what = 7;
                                msg.obj = message;
                                linkPreviewHandler.sendMessage(msg);
                            }
                        }
                    }).start();
                } else {
                    // With a card, tapping it opens the card's own url, which can differ from the
                    // message text. The text, the image and the code logo are hidden.
                    linkll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtil.openUrl(card.url,false);
                        }
                    });
                    contentTextView.setVisibility(View.GONE);
                    imgGif.setVisibility(View.GONE);
                    linklogo.setVisibility(View.GONE);
                    linkll.setVisibility(View.VISIBLE);

                    // Empty card fields are written as empty strings rather than skipped, so a
                    // recycled row does not keep another card's title, description or url.
                    if (!TextUtils.isEmpty(card.title)) {
                        title.setText(card.title);
                    }else {
                        title.setText("");
                    }

                    if (!TextUtils.isEmpty(card.description)) {
                        des.setText(card.description);
                    }else {
                        des.setText("");
                    }

                    if (!TextUtils.isEmpty(card.url)) {
                        url.setText(card.url);
                    }else {
                        url.setText("");
                    }
                    // The card image is only requested while the activity is alive. When the
                    // activity is destroyed, linkImg keeps whatever visibility the row already
                    // had.
                    if (!TextUtils.isEmpty(card.image)) {
                        if (!activity.isDestroyed()) {
                            linkImg.setVisibility(View.VISIBLE);
                            c.b.a.c_2.d(activity).q(card.image).J(linkImg);
                        }
                    }else {
                        linkImg.setVisibility(View.GONE);
                    }
                }
            }
            // Taps on the text and the code logo do nothing for the user's own messages. For
            // received type 7 messages both pass the stored body text to onCodeClick. These
            // listeners replace any listener set earlier on the same views.
            final String userId = UserSession.getInstance().getUsername();
            contentTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (message.from.equals(userId)) {
                        return;
                    }

                    if (msgType == 7) {
                        final String tmp = ((TextMessageBody)message.body).text;
                        chatActionListener.onCodeClick(tmp);
                    }
                }
            });

            linklogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (message.from.equals(userId)) {
                        return;
                    }

                    if (msgType == 7) {
                        final String tmp = ((TextMessageBody)message.body).text;
                        chatActionListener.onCodeClick(tmp);
                    }
                }
            });

        }
    }

    /**
     * Text row for the user's own messages. It adds the user's avatar, a sending spinner and a
     * status icon that resends on tap.
     */
    public class SentMessageHolder extends TextMessageHolder{
        public DmCircularImageView mIconView;
        public ImageView statusIcon;
        public ProgressBar sendingPb;

        public SentMessageHolder(View itemView) {
            super(itemView);
            mIconView = (DmCircularImageView) itemView.findViewById(R.id.iv_userhead);
            statusIcon = (ImageView) itemView.findViewById(R.id.msg_status);
            // TextMessageHolder.bind sets a new click listener on contentTextView every time it
            // runs, and that replaces this one.
            contentTextView.setOnClickListener((View.OnClickListener) activity);
            sendingPb = (ProgressBar) itemView.findViewById(R.id.pb_sending);
            itemView.setTag(this);
        }

        @Override
        public void bind(final ImMessage message, final int position) {
            super.bind(message,position);
            // Tapping the avatar opens ProfileActivity for message.from, passed as the pf_user_id
            // extra.
            mIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    Intent intent = new Intent(activity, ProfileActivity.class);
                    Bundle b = new Bundle();
                    String name = message.from;
                    b.putString("pf_user_id", name);
                    intent.putExtras(b);

                    IntentManager.getInstance().launch(activity, intent, 20, 500);
                }
            });
            // The avatar is the logged-in user's. requestProfile both returns a result whose
            // profile may already be set and takes a listener, so the code draws from the result
            // now and again from the listener later, skipping the late draw if the activity is
            // gone.
            ProfileManager.ProfileResult load = profileManager.requestProfile(UserSession.getInstance().getUsername(), new ProfileManager.ProfileListener() {
                @Override
                public void onLoaded(UserProfile profile, String userId) {
                    if (null != profile) {
                        String url = profile.getAvatarUrl();
                        if (!TextUtils.isEmpty(url)) {
                            if (!activity.isDestroyed()) {
                                c.b.a.c_2.d(activity).q(url).J(mIconView);
                            }
                        }
                    }
                }

                @Override
                public void onFailed(String cause) {

                }
            });
            if (null != load.profile) {
                String iconUrl = load.profile.getAvatarUrl();
                if (!TextUtils.isEmpty(iconUrl)) {
                    c.b.a.c_2.d(activity).q(load.profile.getAvatarUrl()).J(mIconView);
                }
            }
            // Status drives the views only for direction 1. SUCCESS hides both indicators, FAIL
            // shows the tappable status icon and INPROGRESS shows the spinner. Other statuses
            // leave the views as the recycled row had them.
            if (message.direction == 1) {
                switch (message.status) {
                    case SUCCESS:
                        sendingPb.setVisibility(View.GONE);
                        statusIcon.setVisibility(View.GONE);
                        break;
                    case FAIL:
                        sendingPb.setVisibility(View.GONE);
                        statusIcon.setVisibility(View.VISIBLE);
                        break;
                    case INPROGRESS:
                        sendingPb.setVisibility(View.VISIBLE);
                        statusIcon.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
            // ResendClickListener gets the adapter and this message. The icon it sits on is
            // visible only in the FAIL state above.
            statusIcon.setOnClickListener(new ResendClickListener(ChatListAdapter.this, message));
        }
    }

    /**
     * Text row for received messages. The avatar comes from the conversation id, while tapping it
     * opens the profile of message.from.
     */
    public class ReceivedMessageHolder extends  TextMessageHolder{
        public DmCircularImageView mIconView;
        public ReceivedMessageHolder(View itemView) {
            super(itemView);
            mIconView = (DmCircularImageView) itemView.findViewById(R.id.iv_userhead);
        }
        @Override
        public void bind(final ImMessage message, final int position) {
            super.bind(message,position);
            mIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    Intent intent = new Intent(activity, ProfileActivity.class);
                    Bundle b = new Bundle();
                    String name = message.from;
                    b.putString("pf_user_id", name);
                    intent.putExtras(b);

                    IntentManager.getInstance().launch(activity, intent, 20, 500);
                }
            });
            ProfileManager.ProfileResult request = profileManager.requestProfile(message.getConversationId(), new ProfileManager.ProfileListener() {
                @Override
                public void onLoaded(UserProfile profile, String userId) {
                    if (null != profile) {
                        String url = profile.getAvatarUrl();
                        if (!TextUtils.isEmpty(url)) {
                            if (!activity.isDestroyed()) {
                                c.b.a.c_2.d(activity).q(url).J(mIconView);
                            }
                        }
                    }
                }
                @Override
                public void onFailed(String cause) {
                }
            });
            if (null != request.profile) {
                String iconUrl = request.profile.getAvatarUrl();
                if (!TextUtils.isEmpty(iconUrl)) {
                    c.b.a.c_2.d(activity).q(request.profile.getAvatarUrl()).J(mIconView);
                }
            }
        }
    }

    /**
     * Movement method that opens a link only on a quick tap. Pressing a link selects it, and
     * releasing opens it only if the release comes within 500 ms of the press, so holding a link
     * longer does not open it.
     */
    public static class LinkTouchMovementMethod extends LinkMovementMethod {
        /**
         * Time of the last press that landed on a link. Each bind creates a new instance, so the
         * value belongs to one bind of one row.
         */
        public long lastClickTime;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Converts the touch point to a text offset. Subtracting the padding gives content
                // coordinates, adding the scroll gives layout coordinates, and the layout then
                // finds the line and the character offset on it.
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int index = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = buffer.getSpans(index, index, ClickableSpan.class);

                // Example: a DOWN at 1000 ms on a link stores 1000 and selects the span. An UP at
                // 1300 ms is 300 ms later and opens the first span; an UP at 1700 ms opens nothing
                // but still returns true.
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        long time = System.currentTimeMillis();
                        if (time - lastClickTime < 500) {
                            link[0].onClick(widget);
                        }
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        lastClickTime = System.currentTimeMillis();
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }
                    return true;
                } else {
                    // A touch that is off every link clears any leftover selection.
                    Selection.removeSelection(buffer);
                }
            }
            // Touches off a link, and every action other than DOWN and UP, get the normal
            // LinkMovementMethod handling.
            return super.onTouchEvent(widget, buffer, event);
        }
    }

    /**
     * Shared view slots for image and file rows, of which each subclass fills only the ones its
     * layout has. FileMessageHolder leaves imageContainer and timestampText unset.
     * ImageMessageHolder leaves statusButton, thumbParent, lengthText, sizeText, titleText,
     * actionText, actionLayout and openActionText unset.
     */
    public class ChatMessageHolder extends BaseMessageHolder {
        public View itemRoot;
        public RelativeLayout imageContainer;
        public ImageView imageView;
        public TextView lengthText;
        public TextView sizeText;
        public View coverView;
        public DmCircularImageView avatar;
        public TextView percentText;
        public View progressBar;
        public ImageView statusIcon;
        public ImageView statusButton;
        public TextView titleText;
        public TextView deadlineText;
        public View actionView;
        public ImageView actionIcon;
        public LinearLayout container;
        public View thumbParent;
        public View loseEfficacyView;
        public TextView shareText;
        public TextView timestampText;
        public SecureView secureView;
        public TextView actionText;
        public RelativeLayout actionLayout;
        public TextView openActionText;
        public Handler messageHandler;

        public ChatMessageHolder(View itemView) {
            super(itemView);
            // Each ChatMessageHolder has its own handler, which draws on this holder, found from
            // its itemView tag (the subclass constructors set it to the holder itself); the
            // latest one is also the adapter-wide handler, for the codes that draw on no row.
            // Message codes: 0 sent, 1 failed, 2 sending, 3 reload from the store, 5 retry, 6
            // periodic progress tick.
            messageHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The subclass constructor set the tag to the holder itself, so viewt is this
                    // holder. It draws whatever message the holder is bound to at the moment the
                    // message is handled.
                    ChatListAdapter.ChatMessageHolder viewt = (ChatListAdapter.ChatMessageHolder)itemView.getTag();
                    switch(msg.what) {
                        case 0: //发送成功
                            ImMessage message = (ImMessage) msg.obj;
                            // File messages get the full sent-state drawing, while other messages
                            // only need their spinner and status icon hidden.
                            if (AppUtil.isFileMessage(message)) {
                                showSentState(viewt,message);
                            } else {
                                viewt.progressBar.setVisibility(View.GONE);
                                viewt.statusIcon.setVisibility(View.GONE);
                            }
                            break;
                        case 1: //发送失败
                            ImMessage message1 = (ImMessage) msg.obj;
                            if (AppUtil.isFileMessage(message1)) {
                                showFailedState(viewt,message1);
                            } else {
                                viewt.progressBar.setVisibility(View.GONE);
                                viewt.statusIcon.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 2:
                            Object obj = msg.obj;
                            // Code 2 ignores a missing or foreign obj and draws nothing for
                            // non-file messages.
                            if (obj == null || !(obj instanceof ImMessage)) {
                                break;
                            }
                            ImMessage message2 = (ImMessage)obj;
                            if (message2 == null) {
                                break;
                            }
                            if (AppUtil.isFileMessage(message2)) {
                                showSendingState(viewt,message2);
                            }
                            break;

                        case 3:
                            // Reloads the conversation from MessageStore and passes it to
                            // setMessages, so the showEncrypted filter is applied again.
                            // showSentState posts this after rewriting a type 25 message.
                            List<ImMessage> msgs =
                                    MessageStore.getInstance().getMessages(conversationId);
                            setMessages(msgs);
                            break;

                        case 5:
                            ImMessage message4 = (ImMessage) msg.obj;
                            // Recording the id makes the next bind of this message, now in CREATE
                            // status, take updateTransferState's resend path instead of being
                            // marked failed. notifyDataSetChanged triggers that bind.
                            retryingMessageId = message4.msgId;
                            try {
                                message4.status = ImMessage.Status.CREATE;
                                MessageStore.getInstance().updateMessage(message4);
                                notifyDataSetChanged();
                            } catch (Exception e) {
                                new StringBuilder().append("重发消息").append(e).toString();
                            }
                            break;

                        case 6:
                            // Tick posted every 500 ms by the timer from updateTransferState. The
                            // bundle carries the message and obj carries the timer, so the tick
                            // can cancel its own timer once the message is SUCCESS or FAIL; FAIL
                            // also shows a toast. Example: ackState 40 shows 40%.
                            Bundle b = msg.getData();
                            ImMessage message5 = (ImMessage) b.get("message");
                            Timer timer = (Timer)msg.obj;
                            resetViews(viewt);
                            viewt.progressBar.setVisibility(View.VISIBLE);
                            viewt.percentText.setVisibility(View.VISIBLE);
                            viewt.percentText.setText(message5.ackState + "%");
                            setProgress(message5.ackState, (ProgressBar)viewt.progressBar);
                            if (message5.status == ImMessage.Status.SUCCESS) {
                                showSentState(viewt, message5);
                                timer.cancel();
                            } else if (message5.status == ImMessage.Status.FAIL) {
                                showFailedState(viewt, message5);
                                Toast.makeText(activity,AppUtil.getAppResources().getString(R.string.send_fail)
                                        +AppUtil.getAppResources().getString(R.string.connect_failuer_toast) , Toast.LENGTH_SHORT).show();
                                timer.cancel();
                            }
                            break;
                    }
                }
            };
            ChatListAdapter.this.messageHandler = messageHandler;
        }

        /**
         * The subclasses override this; the base version draws nothing.
         */
        @Override
        public void bind(ImMessage message, int position) {

        }
    }

    /**
     * Row for file-like messages (view types 7 and 8). bind passes the drawing to bindMediaMessage
     * with the z_msg_type value, which chooses the thumbnail, title, size and transfer state.
     */
    public class FileMessageHolder extends  ChatMessageHolder{

        public FileMessageHolder(View itemView) {
            super(itemView);
            itemRoot = itemView;
            container = (LinearLayout) itemView.findViewById(R.id.ll_click_area);

            statusButton = (ImageView) itemView.findViewById(R.id.chatting_status_btn);
            thumbParent = itemView.findViewById(R.id.thumb_parent);

            lengthText = (TextView) itemView.findViewById(R.id.chatting_length_iv);
            imageView = (ImageView) itemView.findViewById(R.id.chatting_content_iv);
            coverView = itemView.findViewById(R.id.thumb_cover);
            avatar = (DmCircularImageView) itemView.findViewById(R.id.iv_userhead);
            percentText = (TextView)itemView.findViewById(R.id.percentage);
            progressBar = (View) itemView.findViewById(R.id.progressBar);
            titleText = (TextView) itemView.findViewById(R.id.chatting_title);
            statusIcon = (ImageView) itemView.findViewById(R.id.msg_status);
            sizeText = (TextView) itemView.findViewById(R.id.chatting_size_iv);
            TextView fromNick = (TextView) itemView.findViewById(R.id.tv_userid);
            deadlineText = (TextView)itemView.findViewById(R.id.deadline);
            openActionText = (TextView) itemView.findViewById(R.id.open_action);
            actionView = itemView.findViewById(R.id.action);
            actionIcon = (ImageView) itemView.findViewById(R.id.action_icon);
            TextView tips = (TextView) itemView.findViewById(R.id.action_tips);
            RelativeLayout notice = (RelativeLayout) itemView.findViewById(R.id.rel_chat);
            loseEfficacyView = itemView.findViewById(R.id.lose_efficacy);
            shareText = (TextView) itemView.findViewById(R.id.iv_share);
            actionText = (TextView) itemView.findViewById(R.id.tv_action);
            secureView = (SecureView) itemView.findViewById(R.id.message_secure);
            actionLayout = (RelativeLayout) itemView.findViewById(R.id.tv_action_layout);
            ChatListAdapter.this.transferTaskManager = ChatListAdapter.this.transferTaskManager;
            // The handler in ChatMessageHolder and this holder's bind both read this tag back
            // through getTag() to get the holder.
            itemView.setTag(this);
        }

        @Override
        public void bind(final ImMessage message, final int position) {
            // The R.id.error_msg tag records which message this row shows. onTransferProgress
            // compares it with the transfer's message before it replaces a list entry.
            itemRoot.setTag(R.id.error_msg, message);
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    Intent intent = new Intent(activity, ProfileActivity.class);
                    Bundle b = new Bundle();
                    String name = message.from;
                    b.putString("pf_user_id", name);
                    intent.putExtras(b);

                    IntentManager.getInstance().launch(activity, intent, 20, 500);
                }
            });
            // This long press returns true, unlike the text rows, so the container's click does
            // not also fire after it.
            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    chatActionListener.onMessageLongClick(message);
                    return true;
                }
            });

            // z_msg_secrete_opened defaults to true, which hides the action layout; only an
            // explicit false shows it.
            boolean bSecreted = message.getBoolean("z_msg_secrete_opened", true);

            if (bSecreted) {
                if (actionText != null) {
                    actionLayout.setVisibility(View.GONE);
                }

            } else {
                if (actionText != null) {
                    actionLayout.setVisibility(View.VISIBLE);
                    actionText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            }

            if (showEncrypted && secureView != null) {
                secureView.beSecure(message, false);
            }

            // A fresh IntKey holding the adapter position is stored on the image view. The audio
            // path in bindMediaMessage reads it for its ImageLoadRequest.
            IntKey tag = new IntKey();
            tag.value = position;
            imageView.setTag(tag);

            // 获取图片消息类型
            final int msgType = message.getInt("z_msg_type", 0);

            String name = message.from;
            ProfileManager.ProfileResult request = profileManager.requestProfile(name, new ProfileManager.ProfileListener() {
                @Override
                public void onLoaded(UserProfile profile, String userId) {
                    if (null != profile) {
                        String url = profile.getAvatarUrl();
                        if (!TextUtils.isEmpty(url)) {
                            if (!activity.isDestroyed()) {
                                c.b.a.c_2.d(activity).q(url).J(avatar);
                            }
                        }
                    }
                }
                @Override
                public void onFailed(String cause) {
                }
            });
            if (null != request.profile) {
                String iconUrl = request.profile.getAvatarUrl();
                if (!TextUtils.isEmpty(iconUrl)) {
                    c.b.a.c_2.d(activity).q(request.profile.getAvatarUrl()).J(avatar);
                }
            }
            // itemRoot's tag is this holder, set in the constructor. completedTask is null, so the
            // transfer task is looked up from TransferTaskManager wherever it is needed.
            ChatMessageHolder holder = (ChatMessageHolder)itemRoot.getTag();
            bindMediaMessage(message, holder, null, msgType, itemRoot);
        }
    }

    /**
     * Friend-request row for z_msg_type 26 with an accept action. The request goes to the server,
     * and the button text changes at once without waiting for the callback.
     */
    public class AddFriendRequestHolder extends FriendRequestHolder {

        public AddFriendRequestHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final ImMessage data,final int position) {
            if (data != null) {
                super.bind(data,position);
                // An existing friend gets the already-added text in the disabled color. The click
                // listener below is still set, and its own friend check then skips the request.
                if (FriendManager.getInstance().isFriend(data.getConversationId())) {
                    actionText.setText(R.string.friends_have_add);
                    actionText.setTextColor(AppUtil.getColor2(R.color.btn_disable_color));
                }
                actionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no network only a toast is shown. With a network, the device record
                        // for this user is marked clicked before the friend check.
                        if (!NetworkUtil.isNetworkAvailable()) {
                            VersionUtil.showToast(R.string.comm_no_web);
                            return;
                        }
                        DeviceManager deviceManager = DeviceManager.getInstance();
                        String userId = data.getConversationId();
                        String status = "true";
                        deviceManager.deviceDb.updateDeviceClick(userId, status);

                        if (!FriendManager.getInstance()
                                .isFriend(data.getConversationId())) {
                            UserSession.getInstance().getProfile().getShownName();
                            FriendManager friendManager = FriendManager.getInstance();
                            String friendId = data.getConversationId();
                            AcceptFriendCallback callback = new AcceptFriendCallback(friendManager, friendId,
                                    activity, data, conversationId);
                            // The body sent is {"+":[{"u":friendId}],"notic":1}.
                            // TextUtils.isEmpty(null) is true, so the m key is never added.
                            JSONObject body = new JSONObject();
                            try {
                                JSONArray array = new JSONArray();
                                JSONObject item = new JSONObject();
                                item.put("u", friendId);
                                if (!TextUtils.isEmpty(null)) {
                                    item.put("m", null);
                                }
                                array.put(item);
                                body.put("+", array);
                                body.put("notic", 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // AcceptFriendCallback gets the friend id, activity, message and this
                            // conversation id to handle the reply. The toast uses the nickname
                            // text currently on the row, which is still empty if the profile has
                            // not loaded yet.
                            AppHelper.postRequestCallback(AppHelper.buildUrl("/v3/users/friends"), body, callback);
                            String toastMessage = String.format(activity.getString(
                                    R.string.accept_friend_toast),
                                    nickNameText.getText());
                            VersionUtil.showToastMessage(toastMessage);
                            actionText.setText(R.string.friends_have_add);
                        }
                    }
                });
            }
        }
    }

    /**
     * The same row without the action button; the button is hidden after the base bind has filled
     * everything else.
     */
    public class ReceivedFriendRequestHolder extends FriendRequestHolder {

        public ReceivedFriendRequestHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final ImMessage data, final int position) {
            if (data != null) {
                super.bind(data,position);
                actionText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Base friend-request row: the time, a request or accepted line, and the avatar and nickname
     * of the conversation's other user.
     */
    public class FriendRequestHolder extends  BaseMessageHolder {
        public DmCircularImageView avatar;
        public TextView detailText;
        public TextView nickNameText;
        public TextView actionText;
        public TextView timeText;

        public FriendRequestHolder(View itemView) {
            super(itemView);
            avatar = (DmCircularImageView) itemView.findViewById(R.id.avatar_img);
            detailText = (TextView) itemView.findViewById(R.id.message_detail);
            nickNameText = (TextView) itemView.findViewById(R.id.nick_name);
            actionText = (TextView) itemView.findViewById(R.id.message_action);
            timeText = (TextView) itemView.findViewById(R.id.time_txt);
        }

        @Override
        public void bind(final ImMessage data, final int position) {
            timeText.setText(AppHelper.formatChatTime(new Date(data.time)));
            String body = ((TextMessageBody)data.body).text;

            // Any body containing the substring add shows the request text; every other body shows
            // the accepted text.
            if (body.contains("add")) {
                detailText.setText(R.string.request_for_add_friend);
            } else {
                detailText.setText(R.string.accept_for_add_friend);
            }
            // Profile lookup for the conversation id. The returned result is drawn now if it
            // already holds a profile, and the listener fills the avatar and nickname when one
            // loads, skipping the avatar if the activity is gone.
            ProfileManager.ProfileResult request = profileManager.requestProfile(data.getConversationId(), new ProfileManager.ProfileListener() {
                @Override
                public void onLoaded(UserProfile profile, String userId) {
                    if (null != profile) {
                        String url = profile.getAvatarUrl();
                        if (!TextUtils.isEmpty(url)) {
                            if (!activity.isDestroyed()) {
                                c.b.a.c_2.d(activity).q(url).J(avatar);
                            }
                        }
                        String nickname = profile.displayName;
                        nickNameText.setText(nickname);
                    }
                }
                @Override
                public void onFailed(String cause) {
                }
            });
            if (null != request.profile) {
                String iconUrl = request.profile.getAvatarUrl();
                if (!TextUtils.isEmpty(iconUrl)) {
                    c.b.a.c_2.d(activity).q(request.profile.getAvatarUrl()).J(avatar);
                }
                nickNameText.setText(request.profile.displayName);
            }
        }
    }

    /**
     * Row for z_msg_type 1 image messages (view types 5 and 6). bind prepares the avatar, the long
     * press and the position tag, then lets bindFileMessage size and fill the picture.
     */
    public class ImageMessageHolder extends ChatMessageHolder{
        @SuppressLint("WrongViewCast")
        public ImageMessageHolder(View itemView) {
            super(itemView);
            itemRoot = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.iv_sendPicture);
            coverView = itemView.findViewById(R.id.iv_sendPictureCover);
            imageContainer = (RelativeLayout) itemView.findViewById(R.id.iv_sendPictureParent);
            avatar = (DmCircularImageView) itemView.findViewById(R.id.iv_userhead);
            percentText = (TextView)itemView.findViewById(R.id.percentage);
            progressBar = (View) itemView.findViewById(R.id.progressBar);
            TextView fromNick = (TextView) itemView.findViewById(R.id.tv_userid);
            deadlineText = (TextView)itemView.findViewById(R.id.deadline);
            actionView = itemView.findViewById(R.id.action);
            actionIcon = (ImageView) itemView.findViewById(R.id.action_icon);
            TextView tips = (TextView) itemView.findViewById(R.id.action_tips);
            container = (LinearLayout) itemView.findViewById(R.id.container);
            loseEfficacyView = itemView.findViewById(R.id.lose_efficacy);
            shareText = (TextView) itemView.findViewById(R.id.iv_share);
            statusIcon = (ImageView) itemView.findViewById(R.id.msg_status);
            timestampText = (TextView) itemView.findViewById(R.id.timestamp);
            secureView = (SecureView) itemView.findViewById(R.id.message_secure);
            RelativeLayout notice = (RelativeLayout) itemView.findViewById(R.id.rel_chat);
            ChatListAdapter.this.transferTaskManager = ChatListAdapter.this.transferTaskManager;
            itemView.setTag(this);
        }

        @Override
        public void bind(final ImMessage message, final int position) {
            // Read on every bind so that bindFileMessage sizes with the dimension value. The field
            // is shared by all rows.
            imageEdge = AppUtil.getAppResources().getDimensionPixelSize(R.dimen.dm_chat_image_max_edge);
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    Intent intent = new Intent(activity, ProfileActivity.class);
                    Bundle b = new Bundle();
                    String name = message.from;
                    b.putString("pf_user_id", name);
                    intent.putExtras(b);

                    IntentManager.getInstance().launch(activity, intent, 20, 500);
                }
            });
            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    chatActionListener.onMessageLongClick(message);
                    return true;
                }
            });
            if (showEncrypted && secureView != null) {
                secureView.beSecure(message, false);
            }
            // The same row-to-message link as in FileMessageHolder, read by onTransferProgress.
            itemRoot.setTag(R.id.error_msg, message);

            String name = message.from;
            // 获取图片消息类型
            final int msgType = message.getInt("z_msg_type", 0);
            ProfileManager.ProfileResult request = profileManager.requestProfile(name, new ProfileManager.ProfileListener() {
                @Override
                public void onLoaded(UserProfile profile, String userId) {
                    if (null != profile) {
                        String url = profile.getAvatarUrl();
                        if (!TextUtils.isEmpty(url)) {
                            if (!activity.isDestroyed()) {
                                c.b.a.c_2.d(activity).q(url).J(avatar);
                            }
                        }
                    }
                }
                @Override
                public void onFailed(String cause) {
                }
            });
            if (null != request.profile) {
                String iconUrl = request.profile.getAvatarUrl();
                if (!TextUtils.isEmpty(iconUrl)) {
                    c.b.a.c_2.d(activity).q(request.profile.getAvatarUrl()).J(avatar);
                }
            }

            // bindFileMessage writes its own position argument into this tag again. That argument
            // is the literal 0 passed below, and it also drives the timestamp choice and the
            // preview intent's position extra.
            IntKey tag = new IntKey();
            tag.value = position;
            imageView.setTag(tag);
            ChatMessageHolder holder = (ChatMessageHolder)itemRoot.getTag();
            bindFileMessage(message, holder, null, 0,  itemRoot);
        }
    }

    /**
     * Separate class for sent images so they have their own holder type; all the binding is in
     * ImageMessageHolder.
     */
    public class SentImageHolder extends ImageMessageHolder{
        public SentImageHolder(View itemView) {
            super(itemView);
        }
        @Override
        public void bind(ImMessage message, final int position) {
             super.bind(message, position);
        }
    }

    /**
     * Separate class for received images so they have their own holder type; all the binding is in
     * ImageMessageHolder.
     */
    public class ReceivedImageHolder extends ImageMessageHolder{
        public ReceivedImageHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(ImMessage message, final int position) {
            super.bind(message, position);
        }
    }

    /**
     * Row for push notices (message type 5): the time, an optional title, the content, and a tap
     * that opens a promotion page when the ext JSON has a furl.
     */
    public class FcmNoticeHolder extends BaseMessageHolder{
        public TextView timeText;
        public TextView titleText;
        public TextView contentText;
        public LinearLayout noticeLayout;

        public FcmNoticeHolder(View it){
            super(it);
            timeText = (TextView) itemView.findViewById(R.id.time_txt);
            titleText = (TextView) itemView.findViewById(R.id.title_txt);
            contentText = (TextView) itemView.findViewById(R.id.content_txt);
            noticeLayout = (LinearLayout) itemView.findViewById(R.id.ll_notice);
        }

        @Override
        public void bind(final ImMessage message, int position) {
            timeText.setText(AppHelper.formatChatTime(new Date(message.time)));
            // Title and content come from the message extras under fixed keys. Content is written
            // only when it is non-empty, and the title view is hidden when there is no title.
            String title = message.getString("fcm_zapyago_c4f2b_title_key", null);
            String content =  "";
            content = message.getString("fcm_zapyago_c4f2b_content_key", null);
            if (!TextUtils.isEmpty(content)) contentText.setText(content);

            if (!TextUtils.isEmpty(title)) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(title);
            } else {
                titleText.setVisibility(View.GONE);
            }
            noticeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    chatActionListener.onMessageLongClick(message);
                    return false;
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception while reading ext or its furl is caught and printed, so a
                    // malformed notice makes the tap do nothing. A non-empty furl goes to the
                    // promotion activity as web_url_key.
                    try {
                        JSONObject ext = message.getJson("fcm_zapyago_c4f2b_ext_key");
                        if (ext.has("furl")) {
                            String url = ext.getString("furl");
                            if (!TextUtils.isEmpty(url)) {
                                Intent it = new Intent(activity, ZapyaGoPromotionAcitvity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("web_url_key", url);
                                it.putExtras(bundle);
                                IntentManager.getInstance().launch(activity, it, 18, 500l);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Draws the image rows from ImageMessageHolder: the timestamp, the picture size from
     * z_msg_ratio, and the preview tap. It then shows either the received-download state or the
     * sent state through updateTransferState. position is used only for the timestamp, the IntKey
     * tag and the preview extra.
     */
    public void bindFileMessage(final ImMessage message, final ChatMessageHolder holder,
                                TransferEvent.Info completedTask, final int position, View convertView) {
        // Needs timestampText, which only ImageMessageHolder sets. A row shows its time unless
        // isWithinTimeout groups it with the row above.
        if (position == 0) {
            holder.timestampText.setText(AppHelper.formatChatTime(new Date(message.time)));
            holder.timestampText.setVisibility(View.VISIBLE);
        } else {
            if (AppHelper.isWithinTimeout(message.time, messages.get(position - 1).time)) {
                holder.timestampText.setVisibility(View.GONE);
            } else {
                holder.timestampText.setText(AppHelper.formatChatTime(new Date(message.time)));
                holder.timestampText.setVisibility(View.VISIBLE);
            }
        }
        // Extras are read with defaults, and the numeric ones go through parse calls in try
        // blocks. A missing or malformed value keeps -1 for the ids and the expiry, and 0 for size
        // and length.
        String name = message.getString("z_msg_name", null); // 文件名
        String remoteUid = message.getString("z_msg_ruid", null); // 远程UID
        String localPath = message.getString("z_msg_s_path", null); // 本地路径
        String localPathBak = message.getString("z_msg_r_path", null); // 备份本地路径
        String fid = message.getString("z_msg_url", null); // 云盘文件全路径
        String thumbUrl = message.getString("z_msg_t_url", null); // 缩略图云盘文件全路径
        String thumbPath = message.getString("z_msg_t_path", null); // 缩略图本地文件全路径
        int fType = message.getInt("z_msg_f_type", 0); // 文件类型
        long size = parseLongOrDefault(message.getString("z_msg_size", "0"), 0L); // 文件大小
        long length = parseLongOrDefault(message.getString("z_msg_length", "0"), 0L); // 视频时长
        long up_id = -1; // 上传id
        long down_id = -1; // 下载id
        long expire = -1; // 失效时间
        try {
            up_id = Long.parseLong(message.getString("z_msg_up_id", "-1"));
        } catch (Exception e1) {
        }
        try {
            down_id = Long.parseLong(message.getString("z_msg_down_id", "-1"));
        } catch (Exception e1) {
        }
        try {
            expire = Long.parseLong(message.getString("z_msg_exp", null));
        } catch (Exception e1) {
        }
        boolean upMb = message.getBoolean("z_msg_up_mb", false);
        double isRatio = 1.0;
        // z_msg_ratio is width over height as used below. A value that does not parse leaves 1.0,
        // which gives a square.
        int isOritn = message.getInt("z_msg_oritn", 0);
        try{
            isRatio = Double.parseDouble(message.getString("z_msg_ratio", "1"));
        }catch (Exception e){

        }

        String sizeFormatstr = null;
        String vdtStr = null;
        // Received file messages use the z_msg_r_path copy as their local path. Non-file messages
        // drop all paths and the ratio, so they draw as a square placeholder.
        if (AppUtil.isFileMessage(message)) {
            localPath = (message.direction == 2) ? localPathBak : localPath;
            DecimalFormat format = new DecimalFormat("###.00");
            if (size >= 0 && size >= 1024) {
                if (size < 1048576L) {
                    sizeFormatstr = format.format(size / 1024.0F) + "KB";
                } else if (size < 1073741824L) {
                    sizeFormatstr = format.format(size / 1024.0F / 1024.0F) + "MB";
                } else {
                    sizeFormatstr = format.format(size / 1024.0F / 1024.0F / 1024.0F) + "GB";
                }
            }
            vdtStr = AppHelper.formatDuration((int) length);
        } else {
            isRatio = 1.0;
            fid = null;
            thumbUrl = null;
            thumbPath = null;
            localPath = null;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
        RelativeLayout.LayoutParams paramsCover = (RelativeLayout.LayoutParams) holder.coverView.getLayoutParams();
        FrameLayout.LayoutParams paramsImgParent = (FrameLayout.LayoutParams) holder.imageContainer.getLayoutParams();

        // Example with imageEdge 200: ratio 0.5 gives an image 100 wide and 200 high inside a 200
        // by 200 parent. Ratio 2 gives 200 wide and 100 high, and the parent shrinks to 200 by
        // 100. The cover always matches the image.
        if (isRatio <= 1) {
            int height = (int) (imageEdge * isRatio);
            params.height = imageEdge;
            params.width = height;
            paramsCover.height = imageEdge;
            paramsCover.width = (int) (params.height * isRatio);
            paramsImgParent.width = imageEdge;
            paramsImgParent.height = imageEdge;
        } else {
            int width = imageEdge;
            params.width = width;
            params.height = (int) (width / isRatio);
            paramsCover.width = width;
            paramsCover.height = (int) (params.width / isRatio);
            paramsImgParent.width = imageEdge;
            paramsImgParent.height = (int) (width / isRatio);
        }

        holder.imageView.setLayoutParams(params);
        holder.coverView.setLayoutParams(paramsCover);
        holder.imageContainer.setLayoutParams(paramsImgParent);

        ((IntKey) holder.imageView.getTag()).value = position;

        // The action button starts a download through DownloadClickListener. resetViews then hides
        // the progress, percentage, action, deadline and expired views, so only the state chosen
        // below shows.
        holder.actionView.setOnClickListener(new DownloadClickListener(this, message));
        resetViews(holder);
        if (position == 0) {
            holder.timestampText.setText(AppHelper.formatChatTime(new Date(message.time)));
            holder.timestampText.setVisibility(View.VISIBLE);
        } else {
            if (AppHelper.isWithinTimeout(message.time, messages.get(position - 1).time)) {
                holder.timestampText.setVisibility(View.GONE);
            } else {
                holder.timestampText.setText(AppHelper.formatChatTime(new Date(message.time)));
                holder.timestampText.setVisibility(View.VISIBLE);
            }
        }

        holder.imageView.setLayoutParams(params);
        holder.coverView.setLayoutParams(paramsCover);
        holder.imageContainer.setLayoutParams(paramsImgParent);

        final String finalFid = fid;
        // Tapping the picture opens PhotoPreviewIntent, except for z_msg_type 0, which does
        // nothing. When ChatMessageSender.getFilePath gives a path, that file is previewed after
        // the share check below.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new PhotoPreviewIntent(activity);
                ArrayList<String> paths = new ArrayList<String>();
                int msgType = message.getInt("z_msg_type", 0);
                if (msgType != 0) {
                    if (!TextUtils.isEmpty(ChatMessageSender.getFilePath(message))) {
                        String name = message.getString("z_msg_name", null);
                        String remoteUid = message.getString("z_msg_ruid", null);
                        String localPath = message.getString("z_msg_s_path", null);
                        String localPathBak = message.getString("z_msg_r_path", null);
                        String fid = message.getString("z_msg_url", null);
                        String thumbUrl = message.getString("z_msg_t_url", null);
                        String thumbPath = message.getString("z_msg_t_path", null);
                        int fType = message.getInt("z_msg_f_type", 0);
                        long size = parseLongOrDefault(message.getString("z_msg_size", "0"), 0L);
                        long length = parseLongOrDefault(message.getString("z_msg_length", "0"), 0L);
                        long up_id = -1; // 上传id
                        long down_id = -1; // 下载id
                        long expire = -1; // 失效时间
                        try {
                            up_id = Long.parseLong(message.getString("z_msg_up_id", "-1"));
                        } catch (Exception e1) {
                        }
                        try {
                            down_id = Long.parseLong(message.getString("z_msg_down_id", "-1"));
                        } catch (Exception e1) {
                        }
                        try {
                            expire = Long.parseLong(message.getString("z_msg_exp", null));
                        } catch (Exception e1) {
                        }
                        boolean upMb = message.getBoolean("z_msg_up_mb", false);

                        // Received images are checked for an ended share. The e= value in the fid
                        // is the end time, read as seconds when it has 10 digits and as
                        // milliseconds otherwise. expires is true while the share is still open
                        // and when the fid has no e=, and stays false for an empty fid.
                        if (message.direction == 2) {
                            boolean expires = false;
                            if (!TextUtils.isEmpty(fid)) {
                                Pattern shareTimePatt = Pattern.compile("e=([\\d\\.]+)");
                                Matcher shareTimeMatc = shareTimePatt.matcher(fid);
                                if (shareTimeMatc.find()) {
                                    // A value containing a dot, such as 12.5, fails parseLong,
                                    // becomes 0 and therefore counts as ended.
                                    long shareEndTime = parseLongOrDefault(shareTimeMatc.group(1).trim(), 0L);

                                    // a 10-digit value is in seconds
                                    if (shareTimeMatc.group(1).trim().length() == 10) {
                                        shareEndTime *= 1000;
                                    }

                                    if (System.currentTimeMillis() < shareEndTime)
                                        expires = true;
                                } else {
                                    expires = true;
                                }
                            }
                            // An ended share blocks the preview only when no received copy
                            // (z_msg_r_path) is recorded; in that case the outdated toast is shown
                            // instead.
                            if (!expires && message.getString("z_msg_r_path",
                                    null) == null) {
                                Toast.makeText(activity, R.string.easemod_dev_outdate, Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        paths.add(ChatMessageSender.getFilePath(message));
                        intent.putStringArrayListExtra("extra_photos", paths);
                        activity.startActivity(intent);
                    } else {
                        // Without a local path the remote fid is previewed, with item 0, the row
                        // position and skip_code 1002, started for result with request code 10003.
                        paths.add(finalFid);
                        intent.putExtra("extra_current_item",0);
                        intent.putStringArrayListExtra("extra_photos", paths);
                        intent.putExtra("get_bean_position_id", position);
                        intent.putExtra("skip_code",1002);
                        activity.startActivityForResult(intent, 10003);
                    }
                }
            }
        });

        // For received images, once the local file is present, or for any non-file message, only
        // the thumbnail is drawn (none while INPROGRESS) and no transfer state is shown.
        if (message.direction == 2) {
            // Java evaluates this as (path set and the exists() check passes) or not a file
            // message.
            if (!TextUtils.isEmpty(localPath) && c.b.a.n.b_2.p(localPath).exists() || !AppUtil.isFileMessage(message)) {
                if (message.status == ImMessage.Status.INPROGRESS) {
                    holder.imageView.setImageDrawable(new ColorDrawable(placeholderColor));
                    AppUtil.isFileMessage(message);
                } else {
                    holder.imageView.setImageDrawable(new ColorDrawable(placeholderColor));
                    loadImage(null, holder.imageView, null, thumbUrl);
                }
                return;
            }
            holder.imageView.setImageDrawable(new ColorDrawable(placeholderColor));
            loadImage(null, holder.imageView, null, thumbUrl);
            // Without a local file the row shows transfer state. The task is looked up from
            // TransferTaskManager when none was passed in, and a lookup that throws counts as no
            // task.
            if (completedTask == null) {
                try {
                    completedTask = transferTaskManager.findTransfer(message, convertView);
                } catch (Exception e1) {
                }
            }
            // Task type 20 and no task both fall through to the share-expiry display. Types 8 and
            // 9 show the task's own percentage, and type 0 leaves only the thumbnail. Any other
            // type shows the retry icon with ackState on the bar. Example: type 9 with progress
            // 37.8 shows 37%.
            if (completedTask != null) {
                int taskType = completedTask.type;
                if (taskType != 20) {
                    if (taskType != 9 && taskType != 8) {
                        if (taskType == 0) {
                            return;
                        }
                        holder.progressBar.setVisibility(View.VISIBLE);
                        setProgress(message.ackState, (ProgressBar) holder.progressBar);
                        holder.percentText.setVisibility(View.GONE);
                        holder.actionView.setVisibility(View.VISIBLE);
                        holder.actionIcon.setImageDrawable(ContextCompat.getDrawable(SdkCore.appContext,
                                R.drawable.zapya_info_card_retry_selector));
                        if (message.direction == 1) {
                            holder.statusIcon.setVisibility(View.VISIBLE);
                        }
                        holder.deadlineText.setVisibility(View.GONE);
                        holder.loseEfficacyView.setVisibility(View.GONE);
                        return;
                    }
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.percentText.setVisibility(View.VISIBLE);
                    holder.percentText.setText((int) completedTask.progress + "%");
                    setProgress((int) completedTask.progress, (ProgressBar) holder.progressBar);
                    return;
                }
            }
            message.getString("z_msg_name", null);
            message.getString("z_msg_ruid", null);
            message.getString("z_msg_s_path", null);
            message.getString("z_msg_r_path", null);
            String shareFid = message.getString("z_msg_url", null);
            message.getString("z_msg_t_url", null);
            message.getString("z_msg_t_path", null);
            message.getInt("z_msg_f_type", 0);
            parseLongOrDefault(message.getString("z_msg_size", "0"), 0L);
            parseLongOrDefault(message.getString("z_msg_length", "0"), 0L);
            try {
                Long.parseLong(message.getString("z_msg_up_id", "-1"));
            } catch (Exception e1) {
            }
            try {
                Long.parseLong(message.getString("z_msg_down_id", "-1"));
            } catch (Exception e1) {
            }
            // showSaveTime gets the z_msg_exp time, or 0 when it does not parse. The e= check
            // below then decides between showing that deadline and showing the expired view.
            long shareExpire = 0;
            try {
                shareExpire = Long.parseLong(message.getString("z_msg_exp", null));
            } catch (Exception e1) {
            }
            message.getBoolean("z_msg_up_mb", false);
            showSaveTime(shareExpire, holder.deadlineText);
            boolean isShareValid;
            // In this check an empty share URL counts as expired, and a URL without e= counts as
            // valid.
            if (!TextUtils.isEmpty(shareFid)) {
                Matcher shareTimeMatc = Pattern.compile("e=([\\d\\.]+)").matcher(shareFid);
                if (shareTimeMatc.find()) {
                    long shareEndTime = parseLongOrDefault(shareTimeMatc.group(1).trim(), 0L);
                    if (shareTimeMatc.group(1).trim().length() == 10) {
                        shareEndTime *= 1000;
                    }
                    isShareValid = System.currentTimeMillis() < shareEndTime;
                } else {
                    isShareValid = true;
                }
            } else {
                isShareValid = false;
            }
            if (isShareValid) {
                holder.deadlineText.setVisibility(View.VISIBLE);
            } else {
                holder.loseEfficacyView.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Sent images load from thumbPath or localPath when either is set, and from the fid URL
        // otherwise. updateTransferState then draws the progress, sent or failed state.
        if (localPath != null && c.b.a.n.b_2.p(localPath).exists()) {
            loadImage(thumbPath, holder.imageView, localPath, finalFid);
        } else {
            loadImage(thumbPath, holder.imageView, localPath, finalFid);
        }
        updateTransferState(completedTask, holder, message, holder.progressBar, holder.coverView, true, holder.itemView);
        // For the user's own message, the status icon resends with the flags false, true and then
        // posts code 5 to the adapter handler. That handler sets the message to CREATE, records it
        // as retrying and redraws the list.
        if (message.direction == 1) {
            holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chatManager.sendMessage(message, false, true);
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = message;
                    messageHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Draws FileMessageHolder rows by z_msg_type: 3 gets a wide thumbnail and 4 a fixed file icon.
     * Every other value goes to the last branch, which treats 2 as audio and everything else as an
     * app package. Each branch ends in bindDownloadState for received messages and
     * updateTransferState for the rest.
     */
    public void bindMediaMessage(final ImMessage message, final ChatMessageHolder holder,
                                 TransferEvent.Info completedTask, final int msgType,   final View convertView) {
        // For type 3 the thumbnail is looked for in order: BitmapCache by thumbPath, then the
        // loader's memory cache by thumbUrl, then loading from thumbPath, from the local file or
        // from thumbUrl.
        if (msgType == 3) {
            resetThumbSize(holder, 1);
            String name = null; // 文件名
            String localPath = null; // 本地路径
            String thumbUrl = null; // 缩略图云盘文件全路径
            String thumbPath = null; // 缩略图本地文件全路径
            String sizeStr = null;
            String vdtStr = null;
            // Only file messages fill the name and paths. Received ones switch to the z_msg_r_path
            // copy, so a tap opens the downloaded file.
            if (AppUtil.isFileMessage(message)) {
                name = message.getString("z_msg_name", null);
                message.getString("z_msg_ruid", null);
                localPath = message.getString("z_msg_s_path", null);
                String localPathBak = message.getString("z_msg_r_path", null); // 备份本地路径
                message.getString("z_msg_url", null);
                thumbUrl = message.getString("z_msg_t_url", null);
                thumbPath = message.getString("z_msg_t_path", null);
                message.getInt("z_msg_f_type", 0);
                long size = parseLongOrDefault(message.getString("z_msg_size", "0"), 0L); // 文件大小
                long length = parseLongOrDefault(message.getString("z_msg_length", "0"), 0L); // 视频时长
                try {
                    Long.parseLong(message.getString("z_msg_up_id", "-1"));
                } catch (Exception e1) {
                }
                try {
                    Long.parseLong(message.getString("z_msg_down_id", "-1"));
                } catch (Exception e1) {
                }
                try {
                    Long.parseLong(message.getString("z_msg_exp", null));
                } catch (Exception e1) {
                }
                message.getBoolean("z_msg_up_mb", false);
                message.getInt("z_msg_oritn", 0);
                try {
                    Double.parseDouble(message.getString("z_msg_ratio", "1"));
                } catch (Exception e1) {
                }

                if (message.direction == 2) {
                    localPath = localPathBak;
                }
                sizeStr = FileUtils2.formatSizeShort(size);
                vdtStr = AppHelper.formatDuration((int) length);
            }
            holder.actionView.setOnClickListener(new DownloadClickListener(this, message));
            final String finalLocalPath = localPath;
            // The local file is opened first whenever a path is set, so the checks after it only
            // decide whether actionText gets clicked. An encrypted received file not yet marked
            // received returns, and a lock flag other than 0 or 2 returns for a received file
            // unless the secret_msg share time is today. Flags 0 and 2 click actionText.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(finalLocalPath)) {
                        AppUtil.openFilePath(finalLocalPath);
                    }
                    if (AppUtil.isFileMessage(message)) {
                        if (message.getBoolean("isEncrypt", false)
                                && message.getInt("encrypt_message_receive_status", 0) == 0
                                && message.direction == 2) {
                            return;
                        }
                        int lockFlag = message.getInt("z_msg_lock_flag", -1);
                        if (lockFlag != 0 && lockFlag != 2) {
                            if (!AppHelper.isSameDay(AppContext.context.getSharedPreferences("secret_msg", 0)
                                    .getLong("secret_msg_share_time", 0L), System.currentTimeMillis())
                                    && message.direction == 2) {
                                return;
                            }
                        } else {
                            holder.actionText.performClick();
                        }
                    }
                }
            });
            holder.titleText.setText(name);
            IntKey tag = (IntKey) holder.imageView.getTag();
            holder.imageView.setImageDrawable(new ColorDrawable(placeholderColor));
            ImageView imageView = holder.imageView;
            Bitmap bitmap;
            if (thumbPath != null) {
                BitmapCache bitmapCache;
                // BitmapCache.instance is created on first use while holding the class lock, so
                // concurrent binds share a single cache.
                synchronized (BitmapCache.class) {
                    if (BitmapCache.instance == null) {
                        BitmapCache.instance = new BitmapCache();
                    }
                    bitmapCache = BitmapCache.instance;
                }
                bitmap = bitmapCache.cache.get(thumbPath);
            } else {
                bitmap = null;
            }
            if (bitmap == null) {
                ThumbnailCache thumbnailCache = mediaLoader.memoryCache;
                if (thumbnailCache != null) {
                    bitmap = thumbnailCache.get(thumbUrl);
                } else {
                    bitmap = null;
                }
            }
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                imageView.setClickable(true);
            } else if (!TextUtils.isEmpty(thumbPath) && !"null".equals(thumbPath.trim())) {
                mediaLoader.loadImage(thumbPath, imageView);
            } else if (!TextUtils.isEmpty(localPath)) {
                // A localPath without a slash is not treated as a file path, so the remote
                // thumbnail is used instead. An existing file is shown with the CLOUD_VIDEO kind.
                if (localPath.indexOf('/') == -1) {
                    mediaLoader.loadImage(thumbUrl, imageView);
                } else if (c.b.a.n.b_2.p(localPath).exists()) {
                    mediaLoader.display(localPath, null, "CLOUD_VIDEO", imageView);
                } else {
                    mediaLoader.loadImage(thumbUrl, imageView);
                }
            } else {
                mediaLoader.loadImage(thumbUrl, imageView);
            }
            if (vdtStr != null) {
                holder.lengthText.setText(vdtStr);
                holder.lengthText.setVisibility(View.GONE);
            }
            // Received rows show the size recorded in the message; sent rows show the size of the
            // local file when the exists() check passes.
            if (message.direction == 2) {
                if (sizeStr != null) {
                    holder.sizeText.setText(sizeStr);
                }
            } else if (localPath != null && c.b.a.n.b_2.p(localPath).exists()) {
                String fileSize = FileUtils2.formatSizeShort(c.b.a.n.b_2.p(localPath).length());
                holder.sizeText.setText(fileSize);
            }
            if (message.direction == 2) {
                bindDownloadState(holder, localPath, message, completedTask, convertView);
                return;
            }
            updateTransferState(completedTask, holder, message, holder.progressBar, holder.coverView, true, convertView);
        } else if (msgType == 4) {
            String name = message.getString("z_msg_name", null); // 文件名
            message.getString("z_msg_ruid", null);
            String localPath = message.getString("z_msg_s_path", null); // 本地路径
            String localPathBak = message.getString("z_msg_r_path", null); // 备份本地路径
            message.getString("z_msg_url", null);
            message.getString("z_msg_t_url", null);
            message.getString("z_msg_t_path", null);
            message.getInt("z_msg_f_type", 0);
            long size = parseLongOrDefault(message.getString("z_msg_size", "0"), 0L); // 文件大小
            parseLongOrDefault(message.getString("z_msg_length", "0"), 0L);
            try {
                Long.parseLong(message.getString("z_msg_up_id", "-1"));
            } catch (Exception e1) {
            }
            try {
                Long.parseLong(message.getString("z_msg_down_id", "-1"));
            } catch (Exception e1) {
            }
            try {
                Long.parseLong(message.getString("z_msg_exp", null));
            } catch (Exception e1) {
            }
            message.getBoolean("z_msg_up_mb", false);
            resetThumbSize(holder, 0);
            // For type 4 this hides the cover and play button. The icon is enabled only for
            // received messages whose encrypt_message_send_status is 0, which is the default.
            updateCommonState(holder, message, false);
            String sizeStr;
            String shownName = null;
            if (AppUtil.isFileMessage(message)) {
                if (message.direction == 2) {
                    localPath = localPathBak;
                }
                sizeStr = FileUtils2.formatSizeShort(size);
                shownName = name;
            } else {
                sizeStr = null;
                localPath = null;
            }
            holder.titleText.setText(shownName);
            holder.sizeText.setText(sizeStr);
            holder.actionView.setOnClickListener(new DownloadClickListener(this, message));
            holder.imageView.setImageDrawable(ContextCompat.getDrawable(SdkCore.appContext, R.drawable.es_chat_item_file));
            final String finalLocalPath = localPath;
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.openFilePath(finalLocalPath);
                }
            });
            if (message.direction == 2) {
                bindDownloadState(holder, localPath, message, completedTask, convertView);
                return;
            }
            updateTransferState(completedTask, holder, message, holder.progressBar, holder.coverView, true, convertView);
        } else {
            // 其他文件类型
            String name = message.getString("z_msg_name", null); // 文件名
            message.getString("z_msg_ruid", null);
            String localPath = message.getString("z_msg_s_path", null); // 本地路径
            String filePath = message.getString("z_msg_r_path", null);
            message.getString("z_msg_url", null);
            String thumbUrl = message.getString("z_msg_t_url", null); // 缩略图云盘文件全路径
            message.getString("z_msg_t_path", null);
            message.getInt("z_msg_f_type", 0);
            long size = parseLongOrDefault(message.getString("z_msg_size", "0"), 0L); // 文件大小
            parseLongOrDefault(message.getString("z_msg_length", "0"), 0L);
            try {
                Long.parseLong(message.getString("z_msg_up_id", "-1"));
            } catch (Exception e1) {
            }
            try {
                Long.parseLong(message.getString("z_msg_down_id", "-1"));
            } catch (Exception e1) {
            }
            try {
                Long.parseLong(message.getString("z_msg_exp", null));
            } catch (Exception e1) {
            }
            message.getBoolean("z_msg_up_mb", false);
            // Sent messages choose a thumbnail source. Audio (type 2) uses the z_msg_aid number as
            // text, and apps (type 5) use z_msg_t_url or else the value extractBraceValue takes
            // from z_msg_apk_info. A non-empty choice replaces thumbUrl. Received messages keep
            // thumbUrl and the z_msg_r_path file.
            if (message.direction != 2) {
                String showImgUrl;
                if (msgType == 2) {
                    message.getString("z_msg_name", null);
                    message.getString("z_msg_ruid", null);
                    message.getString("z_msg_s_path", null);
                    message.getString("z_msg_r_path", null);
                    message.getString("z_msg_url", null);
                    message.getString("z_msg_t_url", null);
                    message.getString("z_msg_t_path", null);
                    message.getInt("z_msg_f_type", 0);
                    parseLongOrDefault(message.getString("z_msg_size", "0"), 0L);
                    parseLongOrDefault(message.getString("z_msg_length", "0"), 0L);
                    try {
                        Long.parseLong(message.getString("z_msg_up_id", "-1"));
                    } catch (Exception e1) {
                    }
                    try {
                        Long.parseLong(message.getString("z_msg_down_id", "-1"));
                    } catch (Exception e1) {
                    }
                    try {
                        Long.parseLong(message.getString("z_msg_exp", null));
                    } catch (Exception e1) {
                    }
                    message.getBoolean("z_msg_up_mb", false);
                    String audioId = message.getString("z_msg_aid", "-1");
                    filePath = localPath;
                    // Example: z_msg_aid 42 gives the thumbnail key 42. A missing or non-numeric
                    // id parses to -1 and leaves thumbUrl as it was.
                    long audioIdValue = parseLongOrDefault(audioId, -1L);
                    if (audioIdValue != -1L) {
                        showImgUrl = "" + audioIdValue;
                    } else {
                        showImgUrl = null;
                    }
                } else {
                    filePath = localPath;
                    if (msgType == 5) {
                        if (!TextUtils.isEmpty(thumbUrl)) {
                            showImgUrl = thumbUrl;
                        } else {
                            message.getString("z_msg_name", null);
                            message.getString("z_msg_ruid", null);
                            message.getString("z_msg_s_path", null);
                            message.getString("z_msg_r_path", null);
                            message.getString("z_msg_url", null);
                            message.getString("z_msg_t_url", null);
                            message.getString("z_msg_t_path", null);
                            message.getInt("z_msg_f_type", 0);
                            parseLongOrDefault(message.getString("z_msg_size", "0"), 0L);
                            parseLongOrDefault(message.getString("z_msg_length", "0"), 0L);
                            try {
                                Long.parseLong(message.getString("z_msg_up_id", "-1"));
                            } catch (Exception e1) {
                            }
                            try {
                                Long.parseLong(message.getString("z_msg_down_id", "-1"));
                            } catch (Exception e1) {
                            }
                            try {
                                Long.parseLong(message.getString("z_msg_exp", null));
                            } catch (Exception e1) {
                            }
                            message.getBoolean("z_msg_up_mb", false);
                            String apkInfo = message.getString("z_msg_apk_info", null);
                            if (apkInfo != null) {
                                showImgUrl = app.transfer.model.FileUtils2.extractBraceValue(apkInfo);
                                app.transfer.model.FileUtils2.extractParenInt(apkInfo);
                                app.transfer.model.FileUtils2.extractBracketValue(apkInfo);
                            } else {
                                showImgUrl = null;
                            }
                        }
                    } else {
                        showImgUrl = null;
                    }
                }
                if (!TextUtils.isEmpty(showImgUrl)) {
                    thumbUrl = showImgUrl;
                }
            }
            // Type 2 gets the wide thumbnail and type 5 the square one.
            if (msgType == 2) {
                resetThumbSize(holder, 1);
            } else if (msgType == 5) {
                resetThumbSize(holder, 0);
            }

            String sizeStr = FileUtils2.formatSizeShort(size);
            holder.titleText.setText(name);
            holder.sizeText.setText(sizeStr);
            holder.imageView.setImageDrawable(new ColorDrawable(placeholderColor));
            ImageView imageView = holder.imageView;
            // type is audio for 2 and app for every other value reaching this branch, and it
            // chooses the loader call below.
            final String type = (msgType == 2) ? "audio" : "app";
            // An existing local file is drawn from disk, with thumbUrl passed alongside. Otherwise
            // audio tries the memory cache and, on a miss, queues an ImageLoadRequest on
            // networkExecutor carrying the row position from the IntKey tag; apps load thumbUrl
            // directly.
            if (filePath != null && c.b.a.n.b_2.p(filePath).exists()) {
                if (type == "audio") {
                    mediaLoader.displayImage(filePath, thumbUrl, type, imageView, R.color.gray_f2f2f2);
                } else {
                    mediaLoader.display(filePath, thumbUrl, type, imageView);
                }
            } else if (thumbUrl != null) {
                if (type == "audio") {
                    Bitmap bitmap = mediaLoader.memoryCache.get(thumbUrl);
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        if ("video".equals(type)) {
                            imageView.setImageResource(R.color.gray_f2f2f2);
                        } else {
                            mediaLoader.showPlaceholder(null, type, null, imageView);
                        }
                        int itemPosition = ((IntKey) imageView.getTag()).value;
                        ImageLoadRequest request = new ImageLoadRequest(thumbUrl, imageView, itemPosition, false);
                        mediaLoader.networkExecutor.submit(request);
                    }
                } else {
                    mediaLoader.loadImage(thumbUrl, imageView);
                }
            }
            final String finalFileUrl = filePath;
            // Tap: non-file messages do nothing. Type 5 opens the package when ApkInstaller
            // reports it installed, and otherwise removes the path from HistoryCache and installs
            // it. Other types open the file.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppUtil.isFileMessage(message)) {
                        return;
                    }
                    if (msgType == 5) {
                        if (!TextUtils.isEmpty(finalFileUrl)) {
                            if (ApkInstaller.isInstalled(finalFileUrl)) {
                                ApkInstaller.openApp(finalFileUrl);
                            } else {
                                HistoryCache.getInstance().removeByValue(finalFileUrl);
                                ApkInstaller.install(finalFileUrl);
                            }
                        }
                    } else if (!TextUtils.isEmpty(finalFileUrl)) {
                        AppUtil.openFilePath(finalFileUrl);
                    }
                }
            });
            holder.actionView.setOnClickListener(new DownloadClickListener(this, message));
            if (message.direction == 2) {
                bindDownloadState(holder, filePath, message, completedTask, convertView);
                return;
            }
            updateTransferState(completedTask, holder, message, holder.progressBar, holder.coverView, true, convertView);
        }
    }

    /**
     * Received file rows. When the file is present and the status is not yet SUCCESS, it shows an
     * open, install or update button; otherwise it shows the share deadline, transfer progress,
     * failure or expired state. finalLocalPath2 is the received-copy path chosen by the caller.
     */
    public void bindDownloadState(ChatMessageHolder holder, String finalLocalPath2, final ImMessage message,
     TransferEvent.Info completedTask, View convertView) {
        // 隐藏其他按钮
        resetViews(holder);
        if (finalLocalPath2 != null && c.b.a.n.b_2.p(finalLocalPath2).exists() && message.status != ImMessage.Status.SUCCESS) {
            // Marks an encrypted received message as received (1), which lets the tap in
            // bindMediaMessage get past its first check.
            if (message.getBoolean("isEncrypt", false) && message.direction == 2) {
                message.putInt("encrypt_message_receive_status", 1);
            }
            int msgType = message.getInt("z_msg_type", 0);

            boolean newVersion = false;
            boolean installed = false;
            boolean isApk = false;

            // For type 5 the apk info gives a package name and a version code. The installed
            // package, if any, is read while holding the FileUtils2 class lock, with a second
            // lookup using flags 0 when the first throws anything other than
            // NameNotFoundException.
            if (msgType == 5) {
                isApk = true;
                String apkInfo = message.getString("z_msg_apk_info", null);
                if (!TextUtils.isEmpty(apkInfo)) {
                    String pName = app.transfer.model.FileUtils2.extractBraceValue(apkInfo);
                    int versionCode = app.transfer.model.FileUtils2.extractParenInt(apkInfo);
                    PackageInfo packageInfo = null;
                    Context context = activity;
                    if (context != null) {
                        synchronized (FileUtils2.class) {
                            PackageManager packageManager = context.getPackageManager();
                            try {
                                packageInfo = packageManager.getPackageInfo(pName, 16384);
                            } catch (PackageManager.NameNotFoundException e) {
                            } catch (Exception e) {
                                try {
                                    packageInfo = packageManager.getPackageInfo(pName, 0);
                                } catch (Exception e2) {
                                }
                            }
                        }
                    }
                    // Example: an installed versionCode 10 against an apk code of 12 sets
                    // newVersion, and the button reads update. An installed 12 or higher sets
                    // installed and reads open. With no installed package both stay false and the
                    // button reads install.
                    if (packageInfo != null) {
                        if (packageInfo.versionCode < versionCode) {
                            newVersion = true;
                        } else {
                            installed = true;
                        }
                    }
                }
            }

            // Types 4 and 5 get the button. FileActionClickListener receives the type, the
            // installed flag, the message and the path to act on when tapped.
            if (msgType == 5 || msgType == 4) {
                int resID;
                if (isApk && !installed) {
                    if (newVersion) {
                        resID = R.string.menu_update;
                    } else {
                        resID = R.string.menu_install;
                    }
                } else {
                    resID = R.string.menu_open;
                }
                holder.openActionText.setVisibility(View.VISIBLE);
                holder.openActionText.setText(resID);
                holder.openActionText.setOnClickListener(new FileActionClickListener(this, msgType, installed, message, finalLocalPath2));
                }
            // Passing true lets updateCommonState show the cover and play icon for the playable
            // types.
            updateCommonState(holder, message, true);
        } else {
            // File missing, or status already SUCCESS. In this branch an empty share URL counts as
            // expired while a URL without e= stays valid, and the expiry defaults to 0 when it
            // does not parse.
            updateCommonState(holder, message, false);
            if (AppUtil.isFileMessage(message)) {
                String name = message.getString("z_msg_name", null);
                String remoteUid = message.getString("z_msg_ruid", null);
                String localPath = message.getString("z_msg_s_path", null);
                String localPathBak = message.getString("z_msg_r_path", null);
                String fid = message.getString("z_msg_url", null);
                String thumbUrl = message.getString("z_msg_t_url", null);
                String thumbPath = message.getString("z_msg_t_path", null);
                int fType = message.getInt("z_msg_f_type", 0);
                long size = parseLongOrDefault(message.getString("z_msg_size", "0"), 0L);
                long length = parseLongOrDefault(message.getString("z_msg_length", "0"), 0L);
                long up_id = -1; // 上传id
                long down_id = -1; // 下载id
                long expire = 0; // 失效时间
                try {
                    up_id = Long.parseLong(message.getString("z_msg_up_id", "-1"));
                } catch (Exception e1) {
                }
                try {
                    down_id = Long.parseLong(message.getString("z_msg_down_id", "-1"));
                } catch (Exception e1) {
                }
                try {
                    expire = Long.parseLong(message.getString("z_msg_exp", null));
                } catch (Exception e1) {
                }
                boolean upMb = message.getBoolean("z_msg_up_mb", false);

                boolean isShareValid = true;

                if (!TextUtils.isEmpty(fid)) {
                    Pattern shareTimePatt = Pattern.compile("e=([\\d\\.]+)");
                    Matcher shareTimeMatc = shareTimePatt.matcher(fid);
                    if (shareTimeMatc.find()) {
                        long shareEndTime = parseLongOrDefault(shareTimeMatc.group(1).trim(), 0L);

                        // a 10-digit value is in seconds
                        if (shareTimeMatc.group(1).trim().length() == 10) {
                            shareEndTime *= 1000;
                        }

                        if (System.currentTimeMillis() >= shareEndTime)
                            isShareValid = false;
                    }
                } else {
                    isShareValid = false;
                }

                if (isShareValid) {
                    if (holder.sizeText != null) {
                        holder.sizeText.setVisibility(View.VISIBLE);
                    }
                    if (holder.loseEfficacyView != null) {
                        holder.loseEfficacyView.setVisibility(View.GONE);
                    }

                    if (completedTask == null) {
                        try {
                            completedTask = transferTaskManager.findTransfer(message, convertView);
                        } catch (Exception e) {
                        }
                    }

                    int new_msgType = message.getInt("z_msg_type", 0);

                    // Task type 8 or 9 shows sending progress, and type 0 on a z_msg_type 25
                    // message shows sent. Any other type except 20 shows failed. Type 20, like no
                    // task, falls through to the deadline and download button.
                    if (completedTask != null) {
                        int taskType = completedTask.type;
                        if (taskType != 20) {
                            if (taskType != 9 && taskType != 8) {
                                if (new_msgType == 25 && taskType == 0) {
                                    showSentState(holder, message);
                                    return;
                                }
                                showFailedState(holder, message);
                                return;
                            }
                            showSendingState(holder, message);
                            return;
                        }
                    }
                    showSaveTime(expire, holder.deadlineText);
                    if (holder.sizeText != null) {
                        holder.sizeText.setVisibility(View.VISIBLE);
                    }
                    if (holder.deadlineText != null) {
                        holder.deadlineText.setVisibility(View.VISIBLE);
                    }
                    holder.actionView.setVisibility(View.VISIBLE);
                    holder.actionIcon.setVisibility(View.VISIBLE);
                } else {
                    // An expired share makes the picture unclickable and swaps the size text for
                    // the expired view.
                    holder.imageView.setClickable(false);
                        if (holder.sizeText != null) {
                            holder.sizeText.setVisibility(View.GONE);
                        }
                        if (holder.loseEfficacyView != null) {
                            holder.loseEfficacyView.setVisibility(View.VISIBLE);
                        }
                }
            }
        }
    }

    /**
     * Hides the state views before a row's state is redrawn. progressBar and percentText are set
     * in both media holders, and the other three are checked for null.
     */
    public void resetViews(ChatListAdapter.ChatMessageHolder holder) {
        holder.progressBar.setVisibility(View.GONE);
        holder.percentText.setVisibility(View.GONE);
        if (holder.actionView != null) {
            holder.actionView.setVisibility(View.GONE);
        }
        if (holder.deadlineText != null) {
            holder.deadlineText.setVisibility(View.GONE);
        }
        if (holder.loseEfficacyView != null) {
            holder.loseEfficacyView.setVisibility(View.GONE);
        }
    }

    /**
     * Draws a row's upload state from message.status, and returns without drawing anything when
     * the holder has no cover view. needsCommonState is passed on to updateCommonState as its
     * viewAction.
     */
    public void updateTransferState(TransferEvent.Info completedTask, ChatMessageHolder holder, final ImMessage message,
                                    View progressBar, View coverView, boolean needsCommonState,
                                     View convertView) {
        if (coverView == null) {
            return;
        }
        updateCommonState(holder, message, needsCommonState);

        switch(message.status) {
            case SUCCESS:
                showSentState(holder, message);
                break;

            case FAIL:
                showFailedState(holder, message);
                break;

            case INPROGRESS:
                // z_msg_upd being set means the sent state is shown even though the status is
                // INPROGRESS.
                if (message.getBoolean("z_msg_upd", false)) {
                    showSentState(holder, message);
                    break;
                }
                if (AppUtil.isFileMessage(message)) {
                    // File messages draw progress only when a transfer task is found; with no task
                    // the row is left as it is.
                    if (completedTask == null) {
                        try {
                            completedTask = transferTaskManager.findTransfer(message, convertView);
                        } catch (Exception e1) {
                        }
                    }
                    if (completedTask == null) {
                        return;
                    }

                    progressBar.setVisibility(View.VISIBLE);
                    holder.percentText.setVisibility(View.VISIBLE);
                    holder.percentText.setText(message.ackState + "%");
                    setProgress(message.ackState, (ProgressBar)progressBar);
                    if (message.status == ImMessage.Status.SUCCESS) {
                        showSentState(holder, message);
                    } else if (message.status ==  ImMessage.Status.FAIL){
                        showFailedState(holder, message);
                        Toast.makeText(activity,
                                AppUtil.getAppResources().getString(R.string.send_fail)
                                        + AppUtil.getAppResources().getString(R.string.connect_failuer_toast), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        showSendingState(holder, message);
                    }
                } else {
                    // Non-file messages poll instead. One Timer per message id ticks every 500 ms
                    // from now and posts code 6, with the message and the timer, to this holder's
                    // handler, because the timer thread must not touch views.
                    if (pendingTimers.containsKey(message.msgId)) {
                        break;
                    }
                    final Timer timer = new Timer();
                    pendingTimers.put(message.msgId, timer);
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = 6;
                            Bundle b = new Bundle();
                            b.putParcelable("message", message);
                            msg.setData(b);
                            msg.obj = timer;
                            holder.messageHandler.sendMessage(msg);
                        }
                    }, 0, 500);
                }
                break;

            // Other statuses, such as the CREATE set by a retry. When the message is shown in
            // ChatActivity and has a non-negative z_msg_up_id, it is stored and drawn as FAIL
            // unless it is the retrying message.
            default:
                new StringBuilder("   message1:  ").append(message.status).toString();
                    if (!TextUtils.isEmpty(message.getString("z_msg_up_id", ""))) {
                        try {
                            long up_id = Long.parseLong(message.getString("z_msg_up_id", "-1"));

                            if (up_id >= 0 && activity instanceof ChatActivity
                                    && !message.msgId.equals(retryingMessageId)) {
                                message.status = ImMessage.Status.FAIL;
                                MessageStore.getInstance().updateMessage(message);
                                showFailedState(holder, message);
                                return;
                            }
                        } catch (Exception e) {
                        }
                    }
                    // The retrying message is resent. No network gives a toast, and a connected
                    // network of type 0 asks first in a MessageDialog whose yes button resends
                    // through ResendClickListener2. Any other network resends at once with the
                    // flags true, false. Every other message here is stored as FAIL without
                    // redrawing the row.
                    String rtId = retryingMessageId;
                    holder.statusIcon.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    ChatMessageSender sender = ChatMessageSender.getInstance();
                    if (message.msgId.equals(rtId)) {
                        if (!NetworkUtil.isNetworkAvailable()) {
                            VersionUtil.showToast(R.string.comm_no_web);
                        } else {
                            NetworkInfo info = NetworkUtil.getActiveNetworkInfo();
                            // resending over mobile data asks for confirmation first
                            if (info != null && info.isConnected() && info.getType() == 0) {
                                MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(sender.fragment.getActivity());
                                builder.cancelable = true;
                                builder.setTitle(R.string.exchange_phone_dialog_prompt);
                                builder.setMessage(R.string.alertdialog_message_3g);
                                builder.setNegativeButton(R.string.cancel, new EmptyClickListener(sender));
                                builder.setPositiveButton(R.string.yes, new ResendClickListener2(sender, message));
                                builder.create().show();
                            } else {
                                sender.sendMessage(message, true, false);
                            }
                        }
                    } else {
                        message.status = ImMessage.Status.FAIL;
                        MessageStore.getInstance().updateMessage(message);
                    }

                break;
        }
    }

    /**
     * Sets the cover, the play button and whether the image view is enabled. Image messages (type
     * 1) only show or hide the cover by viewAction. Other types hide both first; types 2 and 3
     * always end up actionable, and so does a received message whose encrypt_message_send_status
     * is 0.
     */
    public void updateCommonState(ChatMessageHolder holder, ImMessage message, boolean viewAction) {
        if (holder.coverView == null) {
            return;
        }
        int new_msgType = message.getInt("z_msg_type", 0);
        if (new_msgType == 1) {
            setCoverVisible(holder, viewAction);
        } else {
            holder.coverView.setVisibility(View.GONE);
            if (holder.statusButton!=null) {
                holder.statusButton.setVisibility(View.GONE);
            }
            boolean bViewAction = viewAction;
            if ((new_msgType == 3 || new_msgType == 2) && !bViewAction) {
                bViewAction = true;
            }
            if (message.getInt("encrypt_message_send_status", 0) == 0 && message.direction == 2) {
                bViewAction = true;
            }
            holder.imageView.setEnabled(bViewAction);

            if (bViewAction) {
                if (new_msgType == 2) {
                    // statusButton is set only by FileMessageHolder, and types 2 and 3 are only
                    // bound through that holder.
                    holder.statusButton.setImageDrawable(holder.statusButton.getResources().getDrawable(R.drawable.zapya_info_music_play));
                    holder.coverView.setVisibility(View.VISIBLE);
                    holder.statusButton.setVisibility(View.VISIBLE);
                } else if (new_msgType == 3) {
                    holder.statusButton.setImageDrawable(holder.statusButton.getResources().getDrawable(R.drawable.zapya_info_movie_play));
                    holder.coverView.setVisibility(View.VISIBLE);
                    holder.statusButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public final void setCoverVisible(ChatMessageHolder holder, boolean viewAction) {
        if (viewAction) {
            holder.coverView.setVisibility(View.VISIBLE);
        } else {
            holder.coverView.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the save_to label followed by the formatted time of opt (milliseconds) in dark grey,
     * through Html.fromHtml. If building the text throws, the view gets empty text.
     */
    public void showSaveTime(Long opt, TextView textView) {
        if (textView != null) {
            String result = "";
            try {
                result = textView.getResources().getString(R.string.save_to)+" " +
                        "&nbsp;<font color='#3d3c3b'>" + AppHelper.formatChatTime(new Date(opt)) + "</font>";
            } catch (Exception e) {

            }
            textView.setText(Html.fromHtml(result));
        }
    }

    /**
     * Long.parseLong throws NumberFormatException for null as well as for malformed text, so both
     * return the default. For example null or 12a give the default, and 0042 gives 42.
     */
    private static long parseLongOrDefault(String value, long defaultValue) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setProgress(int progress, final ProgressBar progressView) {
            progressView.setProgress(progress);
    }

    /**
     * Clears the progress, deadline, action and expired views. Then, for file messages without a
     * z_msg_share_url, it shows either the share deadline or the expired view, and finally
     * converts a z_msg_type 25 message to its stored file type.
     */
    public void showSentState(ChatMessageHolder holder, ImMessage message) {
        holder.progressBar.setVisibility(View.GONE);
        holder.percentText.setVisibility(View.GONE);
        holder.deadlineText.setVisibility(View.GONE);
        holder.actionView.setVisibility(View.GONE);
        if (message.direction == 1) {
            holder.statusIcon.setVisibility(View.GONE);
        }
        holder.loseEfficacyView.setVisibility(View.GONE);
        if (AppUtil.isFileMessage(message)) {
            BaseMessage msg = new BaseMessage(message);
            String fid = msg.buildMessage().getString("z_msg_share_url", "");
            if (TextUtils.isEmpty(fid)) {
                // Validity comes from the e= value in msg.url. A valid link shows the expiry time
                // from msg.expireTime.
                if (isShareLinkValid(msg)) {
                    showSaveTime(msg.expireTime, holder.deadlineText);
                    holder.deadlineText.setVisibility(View.VISIBLE);

                    // shareText is hidden when a remote uid exists, or when there is none and the
                    // message is not encrypted. Only encrypted messages with no remote uid keep
                    // shareText as it was.
                    if (TextUtils.isEmpty(msg.remoteUid)) {
                        if (!message.getBoolean("isEncrypt", false)) {
                            holder.shareText.setVisibility(View.GONE);
                        }
                    } else {
                        holder.shareText.setVisibility(View.GONE);
                    }
                } else {
                    holder.imageView.setClickable(false);
                    if (holder.loseEfficacyView != null) {
                        holder.loseEfficacyView.setVisibility(View.VISIBLE);
                    }
                }
            }

            int new_msgType = message.getInt("z_msg_type", 0);

            int isVideo = message.getInt("z_msg_f_type", 0);
            if (new_msgType == 1) {
                holder.coverView.setVisibility(View.GONE);
            } else if (new_msgType == 25) {
                message.putInt("z_msg_type", isVideo);
                MessageStore.getInstance().updateMessage(message);
                messageHandler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Shows the retry icon on the action view, plus the status icon for the user's own messages.
     * The bar is set to ackState although it is hidden. Image messages (type 1) show the cover.
     */
    public void showFailedState(ChatMessageHolder holder, ImMessage message) {
        holder.progressBar.setVisibility(View.GONE);
        setProgress(message.ackState , (ProgressBar)holder.progressBar);
        holder.percentText.setVisibility(View.GONE);
        holder.actionView.setVisibility(View.VISIBLE);
        holder.actionIcon.setImageDrawable(ContextCompat.getDrawable(SdkCore.appContext, R.drawable.zapya_info_card_retry_selector));
        if (message.direction == 1) {
            holder.statusIcon.setVisibility(View.VISIBLE);
        }
        holder.deadlineText.setVisibility(View.GONE);
        holder.loseEfficacyView.setVisibility(View.GONE);

        int new_msgType = message.getInt("z_msg_type", 0);

        if (new_msgType == 1) {
            holder.coverView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the bar and the percentage from ackState, hides the action and deadline views, and
     * shows the cover for image messages.
     */
    public void showSendingState(ChatMessageHolder holder, ImMessage message)  {
        holder.actionView.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.percentText.setVisibility(View.VISIBLE);

            holder.percentText.setText(message.ackState + "%");
        setProgress(message.ackState, (ProgressBar)holder.progressBar);
        holder.deadlineText.setVisibility(View.GONE);
        if (message.direction == 1) {
            holder.statusIcon.setVisibility(View.GONE);
        }

        int new_msgType = message.getInt("z_msg_type", 0);

        if (new_msgType == 1) {
            holder.coverView.setVisibility(View.VISIBLE);
        }

        if (holder.loseEfficacyView != null) {
            holder.loseEfficacyView.setVisibility(View.GONE);
        }
    }

    /**
     * A share URL is valid while its e= end time is still in the future: 10 digits are seconds and
     * are multiplied by 1000, and any other length is milliseconds. No e= means no end and counts
     * as valid, while an empty URL is invalid. Example: an e= value of 5 digits is read as
     * milliseconds, is long past, and returns false.
     */
    public boolean isShareLinkValid(BaseMessage msg) {

        if (!TextUtils.isEmpty(msg.url)) {
            Pattern shareTimePatt = Pattern.compile("e=([\\d\\.]+)");
            Matcher shareTimeMatc = shareTimePatt.matcher(msg.url);
            if (shareTimeMatc.find()) {
                long shareEndTime = parseLongOrDefault(shareTimeMatc.group(1).trim(), 0L);

                // a 10-digit value is in seconds
                if (shareTimeMatc.group(1).trim().length() == 10) {
                return shareEndTime * 1000 > System.currentTimeMillis();
            }

                return shareEndTime > System.currentTimeMillis();
            } else {
                return true;
            }
        } else {
            return false;
        }

    }

    /**
     * Flag 1 gives the wide thumbnail (article_post_et_h wide, remote_transfer_thumb_video_height
     * high) and shows the length text. Any other flag gives a square of
     * remote_transfer_thumb_normal_size and hides it. thumbParent and lengthText are set only by
     * FileMessageHolder, which is the holder bindMediaMessage draws.
     */
    public void resetThumbSize(ChatMessageHolder holder,int flag){
        int imageHeight=0;
        int imageWidth=0;
        if(flag==1){
            imageWidth = holder.thumbParent.getResources().getDimensionPixelSize(R.dimen.article_post_et_h);
            imageHeight = holder.thumbParent.getResources().getDimensionPixelSize(R.dimen.remote_transfer_thumb_video_height);
            holder.lengthText.setVisibility(View.VISIBLE);
        }else {
            imageWidth = holder.thumbParent.getResources().getDimensionPixelSize(R.dimen.remote_transfer_thumb_normal_size);
            holder.lengthText.setVisibility(View.GONE);
            imageHeight = imageWidth;

        }
        RelativeLayout.LayoutParams surperLayout = (RelativeLayout.LayoutParams)holder.thumbParent.getLayoutParams();
        surperLayout.width =imageWidth;
        surperLayout.height = imageHeight;
        holder.thumbParent.setLayoutParams(surperLayout);
    }

    /**
     * This is a transfer callback. view is the row view, whose R.id.error_msg tag holds the
     * message that row last bound. Progress is written onto the transfer's message. The list entry is
     * replaced only when the bound message and the transfer's message share an id, so a recycled
     * row showing another message is not overwritten.
     */
    @Override
    public void onTransferProgress(final TransferEvent.Info info, Object view) {
        View rowView = (View) view;
        if (rowView == null)
            return;
        // payload carries the message being transferred; events without one are ignored.
        ImMessage message = (ImMessage)info.payload;
        if (message == null) {
            return;
        }
        ImMessage boundMessage = (ImMessage) rowView.getTag(R.id.error_msg);
        // Progress is cut to a whole percent, so 42.9 becomes 42, and it is stored before any
        // redraw.
        message.ackState = (int) info.progress;
        MessageStore.getInstance().updateMessage(message);

        // A type 9 event on an outgoing message sets INPROGRESS on the object after it was stored,
        // so the next bind takes updateTransferState's progress path.
        if (info.type == 9 && message.direction == 1) {
            message.status = ImMessage.Status.INPROGRESS;
        }


        // Only file messages are redrawn, and only when the row still shows this message's id.
        if (boundMessage.msgId.equals(message.msgId)) {
            if (AppUtil.isFileMessage(message)) {
                replaceMessage(message);
            }
        }
    }

    /**
     * Puts the given object in place of every list entry with the same msgId and notifies each of
     * those indexes, so the rows are rebound with the new state. An id that is not in the list
     * changes nothing.
     */
    public void replaceMessage(ImMessage msg) {
        for (int i = 0; i < messages.size(); i++) {
            if (msg.msgId.equals(messages.get(i).msgId)) {
                messages.set(i, msg);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Replaces the list with only the messages whose isEncrypt flag equals showEncrypted. Example:
     * three messages with one encrypted give two rows when showEncrypted is false and one row when
     * it is true. Null input empties the list.
     */
    public void setMessages(List<ImMessage> msgs) {
        messages.clear();
        if (msgs!=null) {
            List<ImMessage> messages1 = new ArrayList<>();
            if (showEncrypted) {
                for (int i = 0; i < msgs.size(); i++) {
                    if (msgs.get(i).getBoolean("isEncrypt", false)) {
                        messages1.add(msgs.get(i));
                    }
                }
            } else {
                for (int i = 0; i < msgs.size(); i++) {
                    if (! msgs.get(i).getBoolean("isEncrypt", false)) {
                        messages1.add(msgs.get(i));
                    }
                }
            }

            messages.addAll(messages1);
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * With neither filePath nor localPath, url goes to mediaLoader.loadImage; otherwise display
     * gets localPath and filePath with the CLOUD_IMAGE kind. The return value is always true.
     */
    public final boolean loadImage(String filePath, ImageView imageView, String localPath, String url) {
        boolean freshBackground = true;
        if (TextUtils.isEmpty(filePath) && TextUtils.isEmpty(localPath)) {
            this.mediaLoader.loadImage(url, imageView);
        } else {
            this.mediaLoader.display(localPath, filePath, "CLOUD_IMAGE", imageView);
        }
        return freshBackground;
    }

    /**
     * Callbacks to the screen: a long press on any row's content, and the code from a received
     * z_msg_type 7 text.
     */
    public interface ChatActionListener {
        void onMessageLongClick(ImMessage message);

        void onCodeClick(String code);
    }
}
