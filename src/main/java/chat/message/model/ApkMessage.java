/*
 * Turns an app-package item into an outgoing ImMessage: the base class fills the shared fields,
 * then this replaces the body label and sets type code 5.
 */
package chat.message.model;

import android.widget.TextView;

import app.boot.AppContext;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.manager.im.msg.TextMessageBody;

public class ApkMessage extends BaseMessage {
    public String apkInfo;

    @Override
    public ImMessage buildMessage() {
        ImMessage imMessage = super.buildMessage();
        TextView tv = new TextView(AppContext.currentActivity);
        tv.setText(R.string.app);
        imMessage.setBody(new TextMessageBody(tv.getText().toString()));
        imMessage.putInt("z_msg_type", 5);
        // Written only when apkInfo is non-null.
        putField("z_msg_apk_info", apkInfo);
        return imMessage;
    }
}
