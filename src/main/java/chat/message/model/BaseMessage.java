/*
 * Maps a file-transfer chat message to and from the extras of an ImMessage. buildMessage copies
 * the public fields into the wrapped message under z_msg_* keys, and the ImMessage constructor
 * reads the same keys back, so the two must keep their keys in step. Subclasses call buildMessage
 * first and then overwrite the body and type code.
 */
package chat.message.model;

import android.widget.TextView;

import app.boot.AppContext;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.manager.im.msg.TextMessageBody;

public class BaseMessage {
    public ImMessage message;
    public String name;
    public String remoteUid;
    public String sourcePath;
    public String receivePath;
    public String url;
    public String thumbUrl;
    public String thumbPath;
    public long size;
    public long length = 0;
    /**
     * -1 marks no upload or download id; the ImMessage constructor also keeps -1 when the stored
     * value is not a number.
     */
    public long upId = -1;
    public long downId = -1;
    public long expireTime;
    public boolean upMb = false;

    public BaseMessage() {
        // A message built with the no-argument constructor is one the user sends; the
        // constructor that wraps an ImMessage keeps that message instead.
        message = ImMessage.createSend(1);
    }

    public ImMessage buildMessage() {
        TextView tv = new TextView(AppContext.currentActivity);
        tv.setText(R.string.file);
        TextMessageBody body = new TextMessageBody(tv.getText().toString());
        message.setBody(body);
        // Type 4 is set only when no type is stored yet, so a wrapped message keeps its own type;
        // subclasses overwrite it afterward.
        if (message.getInt("z_msg_type", 0) == 0) {
            message.putInt("z_msg_type", 4);
        }
        putField("z_msg_name", name);
        putField("z_msg_ruid", remoteUid);
        putField("z_msg_s_path", sourcePath);
        putField("z_msg_r_path", receivePath);
        putField("z_msg_url", url);
        putField("z_msg_t_path", thumbPath);
        putField("z_msg_t_url", thumbUrl);
        // Numeric fields are always written as decimal strings, which the ImMessage constructor
        // parses back with Long.parseLong.
        putField("z_msg_size", String.valueOf(size));
        putField("z_msg_length", String.valueOf(length));
        putField("z_msg_up_id", String.valueOf(upId));
        putField("z_msg_down_id", String.valueOf(downId));
        message.putBoolean("z_msg_up_mb", upMb);
        return message;
    }

    /**
     * Null values are skipped, leaving any earlier value for that key in place.
     */
    public void putField(String key, String value) {
        if (value != null)
            message.putString(key, value);
    }

    /**
     * size and length are parsed without a guard, so a non-numeric stored string throws
     * NumberFormatException out of the constructor, while the ids and expiry fall back to their
     * defaults.
     */
    public BaseMessage(ImMessage imMessage) {
        this.message = imMessage;
        this.name = imMessage.getString("z_msg_name", null);
        this.remoteUid = imMessage.getString("z_msg_ruid", null);
        this.sourcePath = imMessage.getString("z_msg_s_path", null);
        this.receivePath = imMessage.getString("z_msg_r_path", null);
        url = imMessage.getString("z_msg_url", null);
        thumbUrl = imMessage.getString("z_msg_t_url", null);
        this.thumbPath = imMessage.getString("z_msg_t_path", null);
        imMessage.getInt("z_msg_f_type", 0);
        this.size = Long.parseLong(imMessage.getString("z_msg_size", "0"));
        length = Long.parseLong(imMessage.getString("z_msg_length", "0"));
        try {
            upId = Long.parseLong(imMessage.getString("z_msg_up_id", "-1"));
        } catch (Exception e) {

        }

        try {
            downId = Long.parseLong(imMessage.getString("z_msg_down_id", "-1"));
        } catch (Exception e) {

        }

        try {
            // A null or non-numeric z_msg_exp is swallowed and leaves expireTime at 0.
            expireTime = Long.parseLong(imMessage.getString("z_msg_exp", null));
        } catch (Exception e) {

        }
        upMb = imMessage.getBoolean("z_msg_up_mb", false);
    }
}
