/*
 * Shows a list of chat messages in a RecyclerView and picks a row layout and holder for each from
 * the message's type and subtype. getItemViewType folds type and subtype into one code.
 * onCreateViewHolder maps that code to a layout and one of the ChatEntityViewHolder subclasses.
 * onBindViewHolder passes the message at each position to that holder's bind. The caller owns the
 * public items list and must refill it and notify the adapter. The activity is used to inflate
 * rows, add emoji spans and launch a viewer when a thumbnail is tapped.
 */
package com.zenbezo.minishare.ui.activity.groupchat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.state.ChatMessage;
import app.chat.state.EmojiUtils;
import app.event.job.AppHelper;
import app.file2.FileUtils2;
import app.scan.IntentManager;
import image.cache.ImageCaches;

import com.brivanix.zapyago.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The raw Adapter type works because onCreateViewHolder returns only ChatEntityViewHolder
 * subclasses, so the cast in onBindViewHolder holds for every row.
 */
public class ChatEntityAdapter extends RecyclerView.Adapter {
    public Activity activity;
    /**
     * getItemCount and onBindViewHolder read this list directly, so any change to it must be
     * followed by a notify call on the adapter.
     */
    public List<ChatMessage> items = new ArrayList();

    public ChatEntityAdapter(Activity activity) {
        this.activity = activity;
    }

    public class AudioHolder extends ChatEntityViewHolder {
        public TextView nameText;
        public TextView nickname;
        public TextView sizeText;
        public ImageView thumb;

        public AudioHolder(@NonNull View itemView) {
            super(itemView);
            this.thumb = (ImageView) itemView.findViewById(R.id.audio_thumb);
            this.nickname = (TextView) itemView.findViewById(R.id.nickname);
            this.nameText = (TextView) itemView.findViewById(R.id.audio_name);
            this.sizeText = (TextView) itemView.findViewById(R.id.audio_size);
        }

        @Override // com.zenbezo.minishare.ui.activity.groupchat.ChatEntityAdapter.ChatEntityViewHolder
        public void bind(final ChatMessage message) {
            // findViewById returns null when the inflated layout has no nickname view, so the
            // nickname is set only where the layout has one.
            TextView textView = this.nickname;
            if (textView != null) {
                textView.setText(message.nick);
            }
            this.nameText.setText(message.getTitle());
            TextView textView2 = this.sizeText;
            StringBuilder sb = new StringBuilder();
            int type = message.type;
            // The size stays 0 when the type is not 2, 3 or 4, or when the content is not valid
            // JSON, so such rows show the formatted size of 0.
            long size = 0;
            // media messages carry their file size in the JSON content
            if (type == 2 || type == 3 || type == 4) {
                try {
                    size = new JSONObject(message.content).optInt("size");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            sb.append(FileUtils2.formatSize(size));
            sb.append("");
            textView2.setText(sb.toString());
            // The listener is set again on every bind and captures the message being bound, so a
            // recycled row opens its current message and not an earlier one.
            this.thumb.setOnClickListener(new View.OnClickListener() {

                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(Uri.parse(message.getPath()), "audio/*");
                    // startActivity throws ActivityNotFoundException when no app handles the URI
                    // and type; it is caught and logged.
                    try {
                        ChatEntityAdapter.this.activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public class VideoHolder extends ChatEntityViewHolder {
        public TextView nickname;
        public ImageView thumb;

        public VideoHolder(@NonNull View itemView) {
            super(itemView);
            this.thumb = (ImageView) itemView.findViewById(R.id.video_thumb);
            this.nickname = (TextView) itemView.findViewById(R.id.nickname);
        }

        @Override // com.zenbezo.minishare.ui.activity.groupchat.ChatEntityAdapter.ChatEntityViewHolder
        public void bind(final ChatMessage message) {
            TextView textView = this.nickname;
            if (textView != null) {
                textView.setText(message.nick);
            }
            // new URL throws MalformedURLException for a thumb string it cannot parse. The
            // exception is printed, the thumbnail is not loaded, and the click listener below is
            // still set.
            try {
                AppHelper.displayImage(this.thumb, new URL(message.getThumb()), ImageCaches.getMediaUrlCache(), null);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            this.thumb.setOnClickListener(new View.OnClickListener() {

                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(Uri.parse(message.getPath()), "video/*");
                    try {
                        ChatEntityAdapter.this.activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Image row: loads the thumbnail like the video row, but a tap opens
     * SingleImagePreviewActivity and does not use an external viewer.
     */
    public class ImageHolder extends ChatEntityViewHolder {
        public TextView nickname;
        public ImageView thumb;

        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            this.thumb = (ImageView) itemView.findViewById(R.id.image_thumb);
            this.nickname = (TextView) itemView.findViewById(R.id.nickname);
        }

        @Override // com.zenbezo.minishare.ui.activity.groupchat.ChatEntityAdapter.ChatEntityViewHolder
        public void bind(final ChatMessage message) {
            TextView textView = this.nickname;
            if (textView != null) {
                textView.setText(message.nick);
            }
            try {
                AppHelper.displayImage(this.thumb, new URL(message.getThumb()), ImageCaches.getMediaUrlCache(), null);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            this.thumb.setOnClickListener(new View.OnClickListener() {

                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    Intent intent = new Intent(ChatEntityAdapter.this.activity, SingleImagePreviewActivity.class);
                    // SingleImagePreviewActivity.initData reads these two extra keys and forwards
                    // them to its preview fragment.
                    intent.putExtra("preview_type", "image_url");
                    intent.putExtra("preview_value", message.getPath());
                    // The intent goes through IntentManager with these arguments and is not passed
                    // to startActivity directly.
                    IntentManager.getInstance().launch(ChatEntityAdapter.this.activity, intent, 15, 1000L);
                }
            });
        }
    }

    /**
     * Text row: shows the content with emoji spans added, plus the sender's nickname where the
     * layout has a nickname view.
     */
    public class TextHolder extends ChatEntityViewHolder {
        public TextView content;
        public TextView nickname;

        public TextHolder(@NonNull View itemView) {
            super(itemView);
            this.content = (TextView) itemView.findViewById(R.id.content);
            this.nickname = (TextView) itemView.findViewById(R.id.nickname);
        }

        @Override // com.zenbezo.minishare.ui.activity.groupchat.ChatEntityAdapter.ChatEntityViewHolder
        public void bind(ChatMessage message) {
            // The content is copied into a SpannableStringBuilder so that addEmojiSpans can attach
            // spans to it in place before it is shown.
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(message.content);
            EmojiUtils.addEmojiSpans(ChatEntityAdapter.this.activity, ssb);
            this.content.setText(ssb);
            TextView textView = this.nickname;
            if (textView != null) {
                textView.setText(message.nick);
            }
        }
    }

    /**
     * Tip row: bind sets nothing, so all of its content comes from its layout.
     */
    public class ToptipHolder extends ChatEntityViewHolder {
        public ToptipHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override // com.zenbezo.minishare.ui.activity.groupchat.ChatEntityAdapter.ChatEntityViewHolder
        public void bind(ChatMessage message) {
        }
    }

    /**
     * A shared base class lets onBindViewHolder call bind without knowing which kind of row it
     * holds.
     */
    public abstract class ChatEntityViewHolder extends RecyclerView.ViewHolder {
        public abstract void bind(ChatMessage chatMessage);

        public ChatEntityViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    // view type: message type * 100, plus 1 for sent and 2 for received messages
    @Override
    public int getItemViewType(int position) {
        ChatMessage message = this.items.get(position);
        int type = message.type;
        if (type == 1) {
            return message.subtype == 1 ? 101 : 102;
        }
        if (type == 2) {
            return message.subtype == 1 ? 201 : 202;
        }
        if (type == 3) {
            return message.subtype == 1 ? 301 : 302;
        }
        // Worked cases: type 1 with subtype 1 gives 101, and type 3 with subtype 5 gives 302. Any
        // type outside 1 to 4 is returned as is, so type 0 gives 0 (the tip row) and a type such
        // as 7 gives 7, which onCreateViewHolder sends to the fallback.
        return type == 4 ? message.subtype == 1 ? 401 : 402 : type;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        // Code 0 comes only from a message whose type is 0.
        if (viewType == 0) {
            return new ToptipHolder(inflater.inflate(R.layout.listitem_group_chat_toptip, parent, false));
        }
        if (viewType == 101) {
            return new TextHolder(inflater.inflate(R.layout.listitem_group_chat_text_send, parent, false));
        }
        if (viewType == 102) {
            return new TextHolder(inflater.inflate(R.layout.listitem_group_chat_text_rece, parent, false));
        }
        if (viewType == 201) {
            return new ImageHolder(inflater.inflate(R.layout.listitem_group_chat_image_send, parent, false));
        }
        if (viewType == 202) {
            return new ImageHolder(inflater.inflate(R.layout.listitem_group_chat_image_rece, parent, false));
        }
        if (viewType == 301) {
            return new VideoHolder(inflater.inflate(R.layout.listitem_group_chat_video_send, parent, false));
        }
        if (viewType == 302) {
            return new VideoHolder(inflater.inflate(R.layout.listitem_group_chat_video_rece, parent, false));
        }
        if (viewType == 401) {
            return new AudioHolder(inflater.inflate(R.layout.listitem_group_chat_audio_send, parent, false));
        }
        if (viewType == 402) {
            return new AudioHolder(inflater.inflate(R.layout.listitem_group_chat_audio_rece, parent, false));
        }
        // Fallback for any code not matched above: an unknown message type is drawn as a received
        // text row.
        return new TextHolder(inflater.inflate(R.layout.listitem_group_chat_text_rece, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ChatEntityViewHolder) holder).bind(this.items.get(position));
    }
}
