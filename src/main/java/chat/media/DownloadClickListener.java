/*
 * Handles a tap on a file message in the chat list. For a received message (direction 2) that is a
 * file, it first reads the expiry from the URL and stops with a toast if the file is out of date.
 * It then resumes the message's existing download task if one exists. Otherwise it builds a
 * MediaCategory describing the file, with a cipher key for encrypted chats, and starts a new
 * download whose progress is reported through ImDownloadListener. Messages in any other direction
 * are posted to the adapter's handler instead.
 */
package chat.media;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.crypto.keys.KeyCache;
import app.crypto.keys.RangeKey;
import app.transfer.model.EncryptionKey;
import app.transfer.model.TaskHolder;
import app.transfer.model.TransferManager;
import app.text.StringUtils2;
import app.util.common.AppUtil;

import com.brivanix.transfer.utils.DmHelpers;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.ui.activity.chat.ChatListAdapter;

import device.identity.NetworkUtil;
import media.browse.MediaCategory;
import user.account.UserSession;

import java.util.Objects;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadClickListener implements View.OnClickListener {
    public final ChatListAdapter adapter;
    public final ImMessage message;

    public DownloadClickListener(ChatListAdapter adapter2, ImMessage msg) {
        this.adapter = adapter2;
        this.message = msg;
    }

    @Override
    public void onClick(View view) {
        // Only direction 2 takes the download path; every other direction falls through to the
        // handler post at the end.
        if (this.message.direction == 2) {
            // Acts as a still-valid flag for file messages; it stays 0, and so reads as expired,
            // when the URL is empty.
            int i = 0;
            Objects.requireNonNull(this.adapter);
            if (AppUtil.isFileMessage(this.message)) {
                this.message.getString("z_msg_name", null);
                this.message.getString("z_msg_ruid", null);
                this.message.getString("z_msg_s_path", null);
                this.message.getString("z_msg_r_path", null);
                String url = this.message.getString("z_msg_url", null);
                this.message.getString("z_msg_t_url", null);
                this.message.getString("z_msg_t_path", null);
                this.message.getInt("z_msg_f_type", 0);
                Long.parseLong(this.message.getString("z_msg_size", "0"));
                Long.parseLong(this.message.getString("z_msg_length", "0"));
                try {
                    Long.parseLong(this.message.getString("z_msg_up_id", "-1"));
                } catch (Exception e3) {
                }
                try {
                    Long.parseLong(this.message.getString("z_msg_down_id", "-1"));
                } catch (Exception e4) {
                }
                try {
                    Long.parseLong(this.message.getString("z_msg_exp", null));
                } catch (Exception e5) {
                }
                this.message.getBoolean("z_msg_up_mb", false);
                this.message.getInt("z_msg_oritn", 0);
                Double.parseDouble(this.message.getString("z_msg_ratio", "1"));
                // The url carries its expiry time as e=<seconds or millis>
                if (!TextUtils.isEmpty(url)) {
                    // The pattern takes the first e= value made of digits and dots.
                    Matcher matcher = Pattern.compile("e=([\\d\\.]+)").matcher(url);
                    if (matcher.find()) {
                        // A value that fails to parse, such as one with a dot, counts as expired.
                        long ttl;
                        try {
                            ttl = Long.parseLong(matcher.group(1).trim());
                        } catch (NumberFormatException e) {
                            ttl = 0;
                        }
                        // A ten-digit value is taken as seconds and multiplied by 1000; any other
                        // length is used as milliseconds unchanged. For example, e=5 has one
                        // digit, stays at 5 ms and is therefore long past.
                        if (matcher.group(1).trim().length() == 10) {
                            ttl *= 1000;
                        }
                        // The link counts as valid only while the current time is still before
                        // ttl.
                        i = System.currentTimeMillis() >= ttl ? 0 : 1;
                    } else {
                        // A URL with no e= parameter is treated as never expiring.
                        i = 1;
                    }
                }
                // Expired file messages, and file messages without a URL, stop here with a toast
                // and start no download.
                if (i == 0) {
                    Toast.makeText(this.adapter.activity, R.string.easemod_dev_outdate, 1).show();
                    return;
                }
            }
            ChatMessageSender sender = ChatMessageSender.getInstance();
            Objects.requireNonNull(sender);
            Boolean wifiOnly = NetworkUtil.isWifiOnly();
            int downloadId = (int) AppUtil.getDownloadId(this.message);
            // Any id other than -1 is treated as an existing task and resumed instead of being
            // started over.
            if (downloadId != -1) {
                // The first action code depends on the wifi-only setting; action 0 is always
                // applied after it to the same single id.
                TaskHolder taskHolder = wifiOnly.booleanValue() ? new TaskHolder(5, new int[]{downloadId}) : new TaskHolder(4, new int[]{downloadId});
                TransferManager.getInstance().applyAction(taskHolder);
                TransferManager.getInstance().applyAction(new TaskHolder(0, new int[]{downloadId}));
                return;
            }
            try {
                MediaCategory category = new MediaCategory();
                this.message.getInt("z_msg_type", 4);
                // The category name is derived from the message type, which defaults to 4 when
                // unset.
                category.category = ChatMessageSender.msgTypeName(this.message.getInt("z_msg_type", 4));
                category.subtype = null;
                category.title = this.message.getString("z_msg_name", null);
                // The stored size is one less than z_msg_size; for example, 1000 becomes 999.
                category.size = Long.parseLong(this.message.getString("z_msg_size", "0")) - 1;
                category.cloud = 1;
                category.url = this.message.getString("z_msg_url", null);
                ImMessage imMessage = this.message;
                // For example, a sender u1 gives the owner tag rcmd-u1.
                category.ownerTag = "rcmd-" + this.message.from;
                category.ownerUid = imMessage.from;
                category.thumbUrl = null;
                String name = this.message.getString("z_msg_name", null);
                Random random = DmHelpers.random;
                // Backslash, slash, colon, ?, *, |, <, > and double quote become underscores, so
                // a:b?.txt becomes a_b_.txt. A null name throws here and lands in the catch below.
                if (!TextUtils.isEmpty(category.title = name.replaceAll("[\\\\/:?*|<>\"]", "_"))) {
                    category.title = category.title.trim();
                }
                category.attempts = 1;
                category.ownerName = UserSession.getInstance().getUsername();
                // For encrypted chats, the key is built from the two ids in smaller/larger order
                // plus the hex value that KeyLoaderTask stored in names for the same pair.
                if (this.message.getBoolean("isEncrypt", false)) {
                    RangeKey rangeKey = new RangeKey(this.message.to, this.message.from);
                    String num = KeyCache.getInstance().names.get(rangeKey);
                    category.cipherKey = new EncryptionKey(rangeKey.smaller, rangeKey.larger, AppUtil.hexToBytes(num));
                }
                // Subtype was set to null above, so the path is resolved from the category and
                // title.
                if (TextUtils.isEmpty(category.subtype)) {
                    category.localPath = category.resolvePath(category.category, category.subtype, category.title);
                } else {
                    category.localPath = category.resolvePath(category.subtype, category.subtype, category.title);
                }
                // Progress reports go to ImDownloadListener, which records the download id on the
                // message and signals the adapter to redraw.
                category.listener = new ImDownloadListener(this.message, new ChatAdapterCallback(this.adapter));
                TransferManager.getInstance().startDownload(category);
            } catch (Exception e6) {
                // Any failure while building or starting the download is logged and otherwise
                // ignored.
                StringUtils2.logError("download error2 : ", e6);
            }
        } else {
            // Messages in other directions reach the adapter's handler as what 5, with the message
            // as the payload.
            Message msg = new Message();
            msg.what = 5;
            msg.obj = this.message;
            this.adapter.messageHandler.sendMessage(msg);
        }
    }
}
