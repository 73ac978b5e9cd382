package app.transfer.media;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A transfer control message between peers: msgType 0 goes to the receiver's download scheduler,
 * 1 to the sender's file hosting service. Command 4 reports the md5 of a received batch file.
 */
public class CloudCommand {
    public int msgType;
    public int cmd;
    public String device;
    public String key;
    public int param;
    public String title;
    public String md5;
    public long cid;

    public CloudCommand(int msgType) {
        this.msgType = msgType;
    }

    public CloudCommand(long cid, String md5) {
        this.msgType = 1;
        this.cmd = 4;
        this.cid = cid;
        this.md5 = md5;
    }

    /**
     * The form that TransferManager's message listener reads back on the other side.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("tmsg", msgType);
            json.put("cmd", cmd);
            if (cmd == 4) {
                json.put("cid", cid);
            } else {
                json.put("device", device);
                json.put("key", key);
                json.put("param", param);
                json.put("title", title);
            }
            json.put("md5", md5);
        } catch (JSONException e) {
            e.getMessage();
        }
        return json;
    }
}
