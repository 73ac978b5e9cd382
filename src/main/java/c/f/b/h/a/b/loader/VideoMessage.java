/*
 * Builds a chat message for a video whose body is the localized "video" string resource, with
 * message type 3, the orientation and the aspect ratio attached.
 */
package c.f.b.h.a.b.loader;

import android.widget.TextView;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.manager.im.msg.TextMessageBody;

import app.boot.AppContext;
import chat.message.model.BaseMessage;

public class VideoMessage extends BaseMessage{

    public int orientation;
    public double ratio = 1.0D;

    @Override
    public ImMessage buildMessage() {
        ImMessage message = super.buildMessage();
        // The string resource is read through a TextView created on the current activity.
        TextView textView = new TextView(AppContext.currentActivity);
        textView.setText(R.string.video);

        message.setBody(new TextMessageBody(textView.getText().toString()));
        message.putInt("z_msg_type", 3);
        message.putInt("z_msg_oritn", orientation);
        putField("z_msg_ratio", String.valueOf(ratio));
        return message;
    }



}
