/*
 * Routes MQTT traffic for the instant-messaging layer. Messages on topics containing /Inbox/rtc
 * are signaling: a transfer request is checked against SenderSession's code and answered with
 * agree or disagree, and offer, answer and candidate messages become WebRTC tasks on
 * PeerConnectionWrapper's shared executor. Every other message is parsed as a chat message,
 * filtered for repeats and friend rules, and handed to ImMessageDispatcher. Method b reconnects
 * through ImManager only after a security exception. Method d subscribes ImManager's client to the
 * user's inbox topics.
 */
package app.im.mqtt.handler;

import android.content.SharedPreferences;
import android.text.TextUtils;

import user.account.UserSession;
import app.event.job.AppHelper;
import app.boot.AppContext;
import app.friend.Friend;
import app.friend.FriendManager;
import app.im.sync.ImManager;
import app.im.sync.ImMessageDispatcher;
import app.im.sync.MessageStore;
import app.rtc.signal.AddIceCandidateTask;
import app.rtc.signal.CreateAnswerTask;
import app.rtc.signal.CreateOfferTask;
import app.rtc.signal.PeerConnectionWrapper;
import app.rtc.signal.RemoveIceCandidatesTask;
import app.rtc.signal.SdpSignalSender;
import app.rtc.signal.SetRemoteDescriptionTask;
import app.transfer.db.ReceiverSession;
import app.transfer.db.SenderSession;
import com.share.app.rtc.client.SignalMessage;
import com.share.app.rtc.client.SignalingClient;
import app.crash.Logger;

import app.text.StringUtils2;

import com.zenbezo.minishare.manager.im.msg.CmdMessageBody;
import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.manager.im.msg.TextMessageBody;

import h.a.a.b.a.c_2;
import h.a.a.b.a.g_2;
import h.a.a.b.a.h_2;
import h.a.a.b.a.l;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class MqttCallbackHandler implements g_2, h_2 {
    /**
     * Static, so each constructor call replaces it for every instance. Method b closes this
     * client, while d works only with ImManager's own mqttClient field.
     */
    public static MqttAndroidClient mqttClient;

    public MqttCallbackHandler(MqttAndroidClient client) {
        mqttClient = client;
    }

    @Override // h.a.a.b.a.g_2
    public void b(Throwable exception) {
        // Every loss is logged. An MqttException also logs its reason code and message. Only an
        // MqttSecurityException goes on to close and reconnect: other MqttExceptions return here,
        // and non-MQTT throwables skip the whole block.
        Logger.log("aaa", "connectionLost:" + exception);
        if (exception instanceof MqttException) {
            Logger.log("aaa", StringUtils2.buildCodeMessage("connectionLost: code=", ((MqttException) exception).getReasonCode(), "; msg=").append(exception.getMessage()).append(exception).toString());
            if (!(exception instanceof MqttSecurityException)) {
                return;
            }
            Logger.log("aaa", "case" + exception);
            // The client is closed before connectMqtt is called, so the old static client is shut
            // down before ImManager starts a new connection.
            mqttClient.close();
            ImManager.getInstance().connectMqtt();
        }
    }

    @Override // h.a.a.b.a.g_2
    public void c(c_2 token) {
    }

    @Override // h.a.a.b.a.g_2
    public void a(String topic, l message) throws Exception {
        Logger.log("aaa", "messageArrived：       " + topic + "     " + message);
        // The payload must parse as one JSON object. A JSONException here escapes method a before
        // either branch runs, so a malformed payload is neither signaling nor chat.
        JSONObject object = new JSONObject(new String(message.o));
        // The match is on a substring, so any topic containing /Inbox/rtc takes this branch and
        // returns at its end.
        if (topic.contains("/Inbox/rtc")) {
            new String(message.o);
            SignalingClient instance = SignalingClient.SingletonHolder.INSTANCE;
            SignalMessage signalMessage = new SignalMessage(object.toString());
            String fromId = signalMessage.fromId;
            // Every signaling message overwrites SenderSession.peerId with its sender, whatever
            // its type. The request branch reads peerId back, so its reply goes to whoever sent
            // the request.
            SenderSession.getInstance().peerId = fromId;
            if ("request".equals(signalMessage.messageType)) {
                SenderSession senderSession = SenderSession.getInstance();
                JSONObject payload = signalMessage.payload;
                Objects.requireNonNull(senderSession);
                // A missing code gives an empty string from optString, and Integer.parseInt then
                // throws NumberFormatException, which no catch here handles. Example: transferCode
                // 4821 and code "4821" copy the receiver fields and offset into info, then reply
                // agree; code "4822" replies disagree.
                String code = payload.optString("code");
                boolean result = false;
                if (senderSession.transferCode == Integer.parseInt(code)) {
                    senderSession.info.localUserId = payload.optString("receive_userId");
                    senderSession.info.localDevice = payload.optString("receive_device");
                    senderSession.info.localUuid = payload.optString("receive_uuid");
                    senderSession.info.offset = payload.optLong("offset_size");
                    result = true;
                }
                if (result) {
                    String userId = UserSession.getInstance().getUsername();
                    String peerId = SenderSession.getInstance().peerId;
                    JSONObject object2 = new JSONObject();
                    try {
                        if (!TextUtils.isEmpty("agree")) {
                            object2.put("type", "agree");
                        }
                        // The reply carries type plus fromId set to the logged-in username. Only a
                        // JSONException from put is caught.
                        object2.put("fromId", userId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    instance.publishMessage(peerId, object2);
                    return;
                }
                // Code mismatch: the same reply shape is sent, with type disagree.
                String userId2 = UserSession.getInstance().getUsername();
                String peerId2 = SenderSession.getInstance().peerId;
                JSONObject object3 = new JSONObject();
                try {
                    if (!TextUtils.isEmpty("disagree")) {
                        object3.put("type", "disagree");
                    }
                    object3.put("fromId", userId2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                instance.publishMessage(peerId2, object3);
            } else if (!"disagree".equals(signalMessage.messageType)) {
                if ("agree".equals(signalMessage.messageType)) {
                    // Only the first agree starts a connection; later ones are ignored while a
                    // session exists. The session is read right after startConnection, and
                    // requireNonNull throws if it is still null. The signal sender here targets
                    // ReceiverSession's peerId, unlike the offer branch.
                    if (instance.session == null) {
                        instance.startConnection(new SdpSignalSender(ReceiverSession.getInstance().peerId));
                        PeerConnectionWrapper peerConnectionWrapper = instance.session;
                        Objects.requireNonNull(peerConnectionWrapper);
                        PeerConnectionWrapper.executor.execute(new CreateOfferTask(peerConnectionWrapper));
                    }
                } else if ("offer".equals(signalMessage.messageType)) {
                    // An offer is handled only when there is no session yet. The remote
                    // description is submitted before CreateAnswerTask on the same executor, so
                    // the answer is queued after the offer is applied.
                    if (instance.session == null) {
                        instance.startConnection(new SdpSignalSender(SenderSession.getInstance().peerId));
                        SessionDescription description = new SessionDescription(SessionDescription.Type.fromCanonicalForm(signalMessage.payload.optString("type")), signalMessage.payload.optString("sdp"));
                        PeerConnectionWrapper wrapper = instance.session;
                        Objects.requireNonNull(wrapper);
                        ExecutorService executor = PeerConnectionWrapper.executor;
                        executor.execute(new SetRemoteDescriptionTask(wrapper, description));
                        PeerConnectionWrapper wrapper2 = instance.session;
                        Objects.requireNonNull(wrapper2);
                        executor.execute(new CreateAnswerTask(wrapper2));
                    }
                } else if ("answer".equals(signalMessage.messageType)) {
                    // An answer is applied only to an existing session; without one it is dropped
                    // with no log.
                    SessionDescription description2 = new SessionDescription(SessionDescription.Type.fromCanonicalForm(signalMessage.payload.optString("type")), signalMessage.payload.optString("sdp"));
                    PeerConnectionWrapper wrapper3 = instance.session;
                    if (wrapper3 != null) {
                        PeerConnectionWrapper.executor.execute(new SetRemoteDescriptionTask(wrapper3, description2));
                    }
                } else if ("candidate".equals(signalMessage.messageType)) {
                    try {
                        // getString and getInt throw JSONException for missing keys. The catch
                        // below logs that and skips the candidate, but a null session still throws
                        // NullPointerException out of method a.
                        IceCandidate iceCandidate = new IceCandidate(signalMessage.payload.getString("id"), signalMessage.payload.getInt("label"), signalMessage.payload.getString("candidate"));
                        PeerConnectionWrapper wrapper4 = instance.session;
                        Objects.requireNonNull(wrapper4);
                        PeerConnectionWrapper.executor.execute(new AddIceCandidateTask(wrapper4, iceCandidate));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("remove-candidates".equals(signalMessage.messageType)) {
                    try {
                        JSONArray array = signalMessage.payload.getJSONArray("candidates");
                        if (array != null) {
                            IceCandidate[] candidates = new IceCandidate[array.length()];
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object4 = array.optJSONObject(i);
                                // Entries use opt getters, so a missing id or candidate becomes an
                                // empty string and a missing label becomes 0. An entry that is not
                                // an object gives null from optJSONObject and throws
                                // NullPointerException.
                                candidates[i] = new IceCandidate(object4.optString("id"), object4.optInt("label"), object4.optString("candidate"));
                            }
                            PeerConnectionWrapper wrapper5 = instance.session;
                            Objects.requireNonNull(wrapper5);
                            PeerConnectionWrapper.executor.execute(new RemoveIceCandidatesTask(wrapper5, candidates));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return;
        } else {
            // Chat branch: any JSONException from a required key ends processing through the catch
            // at its end, with the message dropped.
            ImManager imManager = ImManager.getInstance();
            Objects.requireNonNull(imManager);
            ArrayList arrayList = new ArrayList();
            ImMessage imMessage = null;
            try {
                JSONObject msgObject = object.getJSONObject("msg");
                long tm = msgObject.getLong("tm");
                SharedPreferences preferences = AppContext.app.getSharedPreferences("lateMessage", 0);
                // a message carrying the same timestamp as the last handled one is skipped
                if (preferences == null || !String.valueOf(tm).equals(preferences.getString("lateMessage", ""))) {
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("lateMessage", String.valueOf(tm));
                    edit.apply();
                    String type = msgObject.getString("type");
                    String from = null;
                    // Only txt and cmd produce a message. Any other type reaches the null check
                    // below and returns, with its timestamp already stored.
                    if ("txt".equals(type)) {
                        ImMessage obj = ImMessage.createReceive(1);
                        obj.setBody(new TextMessageBody(msgObject.getString("msg")));
                        imMessage = obj;
                    } else if ("cmd".equals(type)) {
                        ImMessage msg = ImMessage.createReceive(3);
                        CmdMessageBody cmdMessageBody;
                        if (msgObject.has("param")) {
                            JSONObject param = msgObject.getJSONObject("param");
                            // getInt throws when param has no z_msg_type, which drops the message
                            // through the catch. For type 26, the timestamp becomes the message
                            // id.
                            if (param.getInt("z_msg_type") == 26) {
                                msg.msgId = String.valueOf(msgObject.getLong("tm"));
                            }
                            Map map = AppHelper.jsonToMap(param);
                            // The map from jsonToMap is passed into a HashMap<String, String>
                            // without a type check.
                            cmdMessageBody = new CmdMessageBody(msgObject.getString("action"), new HashMap<String, String>(map));
                        } else {
                            cmdMessageBody = new CmdMessageBody(msgObject.getString("action"));
                        }
                        msg.setBody(cmdMessageBody);
                        imMessage = msg;
                    }
                    if (imMessage == null) {
                        return;
                    }
                    if (msgObject.has("msg_id")) {
                        String msgId = msgObject.getString("msg_id");
                        // A msg_id already found in MessageStore marks a duplicate, and the
                        // message is dropped.
                        if (MessageStore.getInstance().findMessage(msgObject.getString("msg_id")) != null) {
                            return;
                        }
                        imMessage.msgId = msgId;
                    }
                    if (object.has("ext")) {
                        JSONObject ext = object.getJSONObject("ext");
                        // from stays null when the envelope has no ext, so setFrom and the friend
                        // lookup below both receive null.
                        from = ext.optString("from");
                        imMessage.putAllFromJson(ext);
                    }
                    imMessage.setFrom(from);
                    // The id is set again from these rules. A non-empty msg_id wins; otherwise the
                    // envelope id is used, and getString throws if that is missing. For z_msg_type
                    // 26 the timestamp set below overrides both. Example: msg_id "" and id "abc"
                    // give msgId "abc".
                    if (TextUtils.isEmpty(msgObject.optString("msg_id"))) {
                        imMessage.msgId = object.getString("id");
                    } else {
                        imMessage.msgId = msgObject.optString("msg_id");
                    }
                    if (msgObject.has("param")) {
                        JSONObject param = msgObject.getJSONObject("param");
                        long timestamp = msgObject.getLong("tm");
                        if (param.getInt("z_msg_type") == 26) {
                            imMessage.msgId = String.valueOf(timestamp);
                        }
                        Friend friend = FriendManager.getInstance().getFriend(from);
                        // Type 16 is dropped when the sender is a friend, and type 73 when the
                        // sender is not. Every other type passes; for example, a non-friend
                        // sending 16 goes through.
                        if ((friend != null && param.getInt("z_msg_type") == 16) || (friend == null && param.getInt("z_msg_type") == 73)) {
                            return;
                        }
                    }
                    imMessage.time = tm;
                    // A cmd message goes to dispatchReceived, and a txt message goes to
                    // dispatchSent, each inside a one-element list.
                    if ("cmd".equals(type)) {
                        ArrayList<ImMessage> cmdMessages = new ArrayList<>();
                        cmdMessages.add(imMessage);
                        ImMessageDispatcher.getInstance(AppContext.app).dispatchReceived(cmdMessages);
                    } else {
                        arrayList.add(imMessage);
                        ArrayList<ImMessage> messages = new ArrayList<>();
                        messages.add(imMessage);
                        ImMessageDispatcher.getInstance(AppContext.app).dispatchSent(messages);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        new String(message.o);
    }

    @Override // h.a.a.b.a.h_2
    public void d(boolean reconnect, String serverURI) {
        // The list gets one entry only when the username is non-empty, so without a username
        // nothing is subscribed.
        ArrayList arrayList = new ArrayList();
        if (!TextUtils.isEmpty(UserSession.getInstance().getUsername())) {
            arrayList.add(UserSession.getInstance().getUsername());
        }
        Logger.log("aaa", "ConnectCallBackHandler：       " + arrayList);
        if (arrayList.size() > 0) {
            ImManager imManager = ImManager.getInstance();
            Objects.requireNonNull(imManager);
            // The inbox topic is built from ImManager.userId, while the per-entry topics also
            // append the username after /Inbox/addFriend, each with qos 1.
            String joinTopic = StringUtils2.joinTopic(new StringBuilder().append("IMS/U/"), imManager.userId, "/Inbox/#");
            int size = arrayList.size();
            String[] topics = new String[size];
            int[] qos = new int[size];
            for (int i = 0; i < size; i++) {
                topics[i] = StringUtils2.startBuilder("IMS/U/").append(imManager.userId).append("/Inbox/addFriend").append((String) arrayList.get(i)).toString();
                qos[i] = 1;
            }
            Logger.log("aaa", "startSubscribe: " + joinTopic);
            // With no client on ImManager there is nothing to call, so the null client is logged
            // and the method returns.
            if (imManager.mqttClient == null) {
                Logger.log("aaa", StringUtils2.startBuilder("startSubcribe   failed:     ").append(imManager.mqttClient).toString());
                return;
            }
            String joinTopic2 = StringUtils2.joinTopic(StringUtils2.startBuilder("IMS/U/"), imManager.userId, "/Inbox/#");
            MqttAndroidClient mqttAndroidClient = imManager.mqttClient;
            if (mqttAndroidClient != null) {
                try {
                    mqttAndroidClient.I(joinTopic2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // With more than one entry, H gets the topic and qos arrays. Otherwise F gets
                // joinTopic with qos 1. Each gets a new SubscribeCallBackHandler, and an exception
                // from either is logged and printed.
                if (size > 1) {
                    Arrays.toString(topics);
                    imManager.mqttClient.H(topics, qos, null, new SubscribeCallBackHandler(AppContext.app));
                    return;
                }
                imManager.mqttClient.F(joinTopic, 1, AppContext.app, new SubscribeCallBackHandler(AppContext.app));
            } catch (Exception e) {
                Logger.log("aaa", "startSubcribe   error:     " + e);
                e.printStackTrace();
            }
        }
    }
}
