/*
 * Turns an audio item into an outgoing ImMessage: the base class fills the shared fields, then
 * this replaces the body label and sets type code 2.
 */
package chat.message.model;

import android.widget.TextView;

import app.boot.AppContext;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.manager.im.msg.TextMessageBody;

public class AudioMessage extends BaseMessage {
    public long audioId = -1;

    @Override
    public ImMessage buildMessage() {
        ImMessage imMessage = super.buildMessage();
        TextView tv = new TextView(AppContext.currentActivity);
        tv.setText(R.string.audio);
        imMessage.setBody(new TextMessageBody(tv.getText().toString()));
        imMessage.putInt("z_msg_type", 2);
        // Always written, so an unset id goes out as the string "-1".
        putField("z_msg_aid", String.valueOf(audioId));
        return imMessage;
    }
}
