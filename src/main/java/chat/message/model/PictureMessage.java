/*
 * Turns a picture item into an outgoing ImMessage: after the base fields, it sets the picture
 * label, type code 1, orientation and aspect ratio.
 */
package chat.message.model;

import android.widget.TextView;

import app.boot.AppContext;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.manager.im.msg.TextMessageBody;

public class PictureMessage extends BaseMessage {
    public Double ratio = 1.0;
    public int orientation;

    @Override
    public ImMessage buildMessage() {
        ImMessage imMessage = super.buildMessage();
        TextView tv = new TextView(AppContext.currentActivity);
        tv.setText(R.string.picture);
        imMessage.setBody(new TextMessageBody(tv.getText().toString()));
        imMessage.putInt("z_msg_type", 1);
        // Stored as a typed int, since a primitive has no null case for putField to skip.
        imMessage.putInt("z_msg_oritn", orientation);
        putField("z_msg_ratio", String.valueOf(ratio));
        return imMessage;
    }
}
