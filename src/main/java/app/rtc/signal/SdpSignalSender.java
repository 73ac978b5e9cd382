/*
 * Delivers a local SDP to the remote user over the IM client's MQTT connection. The description is
 * wrapped as {type, sdp} inside an envelope carrying type and the sender's fromId. The envelope is
 * then published as bytes to the target user's inbox topic. JSON errors stop the send, and publish
 * errors are only logged.
 */
package app.rtc.signal;

import android.text.TextUtils;

import app.im.sync.ImManager;
import app.im.sync.MqttPublishCallback;
import app.crash.Logger;

import h.a.a.b.a.l;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SessionDescription;

import user.account.UserSession;

public class SdpSignalSender extends SessionDescriptionSink{

    /**
     * Despite its name, this is used as the recipient id in the inbox topic.
     */
    public String localUserId;
    /**
     * Taken from the logged-in session at construction and sent as fromId.
     */
    public String accountId;

    public ExecutorService executor;


    public SdpSignalSender(String localUserId) {
        this.localUserId = localUserId;
        accountId = UserSession.getInstance().getUsername();
        executor = Executors.newSingleThreadExecutor();
    }


    @Override
    public void sendDescription(final SessionDescription sdp){
        JSONObject payload  = new JSONObject();
        ImManager imManager;
        String topic;
        String message;
        try {
            payload.put("type", sdp.type.canonicalForm());
            payload.put("sdp", sdp.description);

            String type=sdp.type.canonicalForm();
            String fromId =accountId;
            sdp.type.canonicalForm();
            String targetId  =localUserId;
            JSONObject jsonObj = new JSONObject();
            try {
                // An empty canonical type leaves the envelope without a type key; the nested
                // payload still carries it.
                if (!TextUtils.isEmpty(type)) {
                    jsonObj.put("type", type);
                }
                jsonObj.put("payload", payload);
                jsonObj.put("fromId", fromId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonObj.toString();
            imManager = ImManager.getInstance();
            message = jsonObj.toString();
            // Inbox topic of the receiving user
            topic = "IMS/U/" + targetId + "/Inbox/rtc";
            Logger.info("aaa", "publishMsg\uff1a       " + topic + "   " + message + "  " + targetId);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        try {
            // Publish failures are caught and logged, so the caller never sees them.
            imManager.mqttClient.i(topic, new l(message.getBytes()), null, new MqttPublishCallback(imManager));
        } catch (Exception e) {
            Logger.info("aaa", "publish error :" + e);
        }
    }
}
