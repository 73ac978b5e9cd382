/*
 * Turns an outgoing chat ImMessage into a TransferTask and hands it to ChatSendManager through
 * enqueueTask. Message data comes from string extras named z_msg_*, and an optional IV plus the
 * KeyCache key for the (to, from) pair switch the task to random-key encryption. The task's
 * progress listener writes the upload id back into the message, saves it through MessageStore and
 * refreshes the attached ChatFragment on its UI thread. getFilePath and msgTypeName are static
 * helpers that read message type fields.
 */
package chat.media;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import app.chat.send.ChatSendManager;
import app.crypto.keys.KeyCache;
import app.im.sync.MessageStore;
import app.transfer.model.FileUtils2;
import app.transfer.model.TransferItem;
import chat.upload.TransferTask;
import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.ui.activity.chat.ChatFragment;

import javax.crypto.spec.SecretKeySpec;

public class ChatMessageSender {

    public interface Listener {

    }


    public static ChatMessageSender instance;

    public synchronized static ChatMessageSender getInstance() {
        if (instance == null) {
            instance = new ChatMessageSender();
        }
        return instance;
    }

    /**
     * Only type 2 messages or those with z_msg_type 1 have a path; outgoing ones (direction 1) use
     * the sender path, incoming ones prefer the received path, then the URL, and anything else
     * gives null.
     */
    public static String getFilePath(ImMessage msg) {
        String filePath = null;
        if (msg.type == 2 || msg.getInt("z_msg_type", 0) == 1) {
            if (msg.direction == 1) {
                filePath = msg.getString("z_msg_s_path", null);
            } else if (msg.getString("z_msg_r_path", null) != null) {
                filePath = msg.getString("z_msg_r_path", null);
            } else if (msg.getString("z_msg_url", null) != null) {
                filePath = msg.getString("z_msg_url", null);
            }
        }
        return filePath;
    }

    public ChatFragment fragment;

    public void sendMessage(ImMessage chatMessage, boolean retry, boolean mobile) {
        try {
            TransferTask task = new TransferTask();
            boolean isContinue = false;
            // A stored non-negative z_msg_up_id marks an upload already begun and becomes the task
            // id; an unparsable value leaves the send as a fresh one.
            if (!TextUtils.isEmpty(chatMessage.getString("z_msg_up_id", ""))) {
                try {
                    long upId = Long.parseLong(chatMessage.getString("z_msg_up_id", "-1"));
                    if (upId >= 0) {
                        isContinue = true;
                        task.id = upId;
                    }
                } catch (Exception e) {
                }
            }
            // Without retry, a message whose upload already began is only marked FAIL and nothing
            // is enqueued; ResendClickListener2 passes retry true to continue it.
            if (!retry && isContinue) {
                chatMessage.status = ImMessage.Status.FAIL;
                return;
            }
            chatMessage.status = ImMessage.Status.INPROGRESS;
            String iv = chatMessage.getString("encrypt_file_iv", null);
            // Encryption fields are set only when both the IV and a cached key exist; otherwise
            // the task is sent without them.
            if (iv != null) {
                SecretKeySpec keySpec1 = KeyCache.getInstance().getKey(chatMessage.to, chatMessage.from);

                String keyInfo = "keySpec1 :  " + keySpec1 + "      " + chatMessage.to + chatMessage.from;

                if (keySpec1 != null) {
                    task.useRandomKey = true;
                    task.secretKey = keySpec1;
                    task.secretIv = iv;
                }
            }

            // A missing z_msg_type defaults to 4, which msgTypeName maps to folder.
            task.category = msgTypeName(chatMessage.getInt("z_msg_type", 4));
            task.fileSeq = chatMessage.msgId;
            // The || is evaluated before the conditional, so either the stored mobile flag or the
            // mobile argument gives net 2, otherwise 1.
            task.net = chatMessage.getBoolean("z_msg_up_mb", false) || mobile ? 2 : 1;
            String srcPath = chatMessage.getString("z_msg_s_path", null);
            String filename = chatMessage.getString("z_msg_name", null);
            task.path = srcPath;
            task.title = filename;
            //文件大小
            task.totalBytes = Long.parseLong(chatMessage.getString("z_msg_size", null));


            // Group chats (chatType 2) address the task to the recipient id prefixed with G_.
            task.userId = chatMessage.chatType == 2 ? "G_" + chatMessage.to : chatMessage.to;
            task.displayName = null;
            task.excInfo = chatMessage.from;
            String info = chatMessage.getString("z_msg_apk_info", null);
            task.apkInfo = info;
            // Package name and version code are parsed out of the same apk info string.
            task.packageName = FileUtils2.extractBraceValue(info);
            task.versionCode = FileUtils2.extractParenInt(info);
            FileUtils2.extractBracketValue(info);
            String advert = chatMessage.getString("z_msg_aid", null);
            // The ad id is set only when present; a non-numeric value throws into the outer catch.
            if (!TextUtils.isEmpty(advert)) task.advert = Long.parseLong(advert);
            final boolean finalIsContinue1 = isContinue;
            task.listener = new TransferItem.ProgressListener() {
                @Override
                public void onProgress(long downloaded, Uri uri) {

                    // For a fresh upload the first progress value is stored as z_msg_up_id, so
                    // later sends of this message take the continuation path.
                    if (!finalIsContinue1) {
                        chatMessage.putString("z_msg_up_id", String.valueOf(downloaded));
                        MessageStore.getInstance().updateMessage(chatMessage);
                    }
                    //update msg
                    final ChatFragment currentFragment = fragment;
                    final Activity activity = currentFragment != null ? currentFragment.getActivity() : null;
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (fragment != null) {
                                fragment.refreshMessages();
                            }
                        }
                    });
                }
            };
            ChatSendManager.getInstance().enqueueTask(1, 0, 0, task, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps z_msg_type codes to category names: 1 image, 2 audio, 3 video, 5 app, and any other
     * value folder.
     */
    public static String msgTypeName(int type) {
        if (type == 1) return "image";
        else if (type == 3) return "video";
        else if (type == 2) return "audio";
        else if (type == 5) return "app";
        else return "folder";
    }
}
