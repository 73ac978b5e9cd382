/*
 * Sends the text at a tapped panel position as a chat message. It builds a text message, encrypts
 * the body with AES and a fresh IV when the fragment is in secure mode, saves the message locally,
 * refreshes and scrolls the list, and clears the input box. It then sends the message to the chat
 * partner, and the handler's clear callback marks it SUCCESS and refreshes again.
 */
package chat.media;

import android.util.Base64;
import android.widget.Toast;

import app.boot.AppContext;
import app.event.job.AppHelper;
import app.im.sync.ImManager;
import app.im.sync.MessageStore;
import app.util.common.AppUtil;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.manager.im.msg.TextMessageBody;
import com.zenbezo.minishare.moments.show.PanelImageAdapter;
import com.zenbezo.minishare.ui.activity.chat.ChatFragment;

import java.util.UUID;

public class SendTextListener implements PanelImageAdapter.PictureClickListener {
    public final ChatFragment fragment;

    public SendTextListener(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override // com.zenbezo.minishare.moments.show.PanelImageAdapter.PictureClickListener
    public void onClick(int i) {
        // pathList is filled by UrlListCallback, so the tapped index must refer to that same list.
        String str = this.fragment.pathList.get(i);
        if (str.length() > 0) {
            ImMessage textMessage = AppHelper.createTextMessage();
            // Messages of chat type 1 get a random UUID as their message id.
            if (textMessage.chatType == 1) {
                textMessage.msgId = UUID.randomUUID().toString();
            }
            String str2 = str;
            if (this.fragment.secureMode) {
                // Without a derived key the send is refused with a toast, before anything is
                // saved.
                if (this.fragment.secretKey == null) {
                    Toast.makeText(AppContext.app, AppContext.app.getResources().getString(R.string.encrypt_sevice_not_available), 0).show();
                    return;
                }
                byte[] generateRandomBytes = AppUtil.generateRandomBytes();
                // Flag 2 is Base64.NO_WRAP, which keeps the encoded IV on a single line.
                textMessage.putString("encrypt_file_iv", Base64.encodeToString(generateRandomBytes, 2));
                textMessage.putBoolean("isEncrypt", true);
                textMessage.putInt("encrypt_message_send_status", 0);
                textMessage.putInt("encrypt_message_receive_status", 0);
                textMessage.putInt("encrypt_key_version", 1);
                str2 = AppUtil.encryptAes(str, this.fragment.secretKey, generateRandomBytes);
            }
            textMessage.setBody(new TextMessageBody(str2));
            textMessage.to = this.fragment.userId;
            // The message is saved before it is sent, so it shows at once; its status becomes
            // SUCCESS only in clear.
            MessageStore.getInstance().saveMessage(textMessage);
            this.fragment.refreshMessages();
            ChatFragment chatFragment = this.fragment;
            // Scrolls to the last item so the new message is in view.
            chatFragment.recyclerView.scrollToPosition(chatFragment.adapter.getItemCount() - 1);
            this.fragment.inputEditText.setText("");
            ImManager.getInstance().sendMessageToUser("/Inbox/chat", textMessage, this.fragment.userId, new ChatHandler() {

                @Override
                public void onResult(int i, String str) {
                }

                @Override
                public void clear() {
                    textMessage.status = ImMessage.Status.SUCCESS;
                    SendTextListener.this.fragment.refreshMessages();
                    ChatFragment chatFragment = SendTextListener.this.fragment;
                    chatFragment.recyclerView.scrollToPosition(chatFragment.adapter.getItemCount() - 1);
                }
            });
        }
    }
}
