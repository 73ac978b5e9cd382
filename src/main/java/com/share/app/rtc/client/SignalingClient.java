/*
 * Sets up and tears down the WebRTC side of a transfer and publishes signalling messages over
 * MQTT. startConnection creates a PeerConnectionWrapper, its peer connection with a PeerObserver,
 * and an ordered data channel whose incoming messages go to ReceiveChannelObserver. close releases
 * these in reverse order. publishMessage sends a JSON message to a peer's rtc inbox topic.
 */
package com.share.app.rtc.client;

import app.im.sync.ImManager;
import app.im.sync.MqttPublishCallback;
import com.share.app.rtc.observer.PeerObserver;
import com.share.app.rtc.observer.ReceiveChannelObserver;
import app.rtc.signal.PeerConnectionWrapper;
import app.rtc.signal.SessionDescriptionSink;
import app.crash.Logger;

import java.util.ArrayList;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.Logging;
import org.webrtc.PeerConnection;

public class SignalingClient {

    public SignalingClient() {

    }

    /**
     * Each call replaces session without closing the previous one; close releases only the current
     * one.
     */
    public final void startConnection(SessionDescriptionSink localSender) {
        // 开始连接
        /* 创建PeerConnection对象 */
        session = new PeerConnectionWrapper(localSender);
        session.pendingCandidates = new ArrayList<>();

        PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(session.iceServers);
        // The peer connection must exist before the data channel can be created from it below.
        session.peerConnection = session.factory.createPeerConnection(config, new PeerObserver(session.listener, PeerConnectionWrapper.executor));

        Logging.enableLogToDebugOutput(Logging.Severity.LS_INFO);
        // 创建通道
        DataChannel.Init dataChannelInit = new DataChannel.Init();
        dataChannelInit.ordered = true; // 顺序传输
        // ordered keeps chunks in send order. The receiver depends on this, since it writes each
        // message at the current file position with no sequence number.
        session.dataChannel = session.peerConnection.createDataChannel("sendDataChannel", dataChannelInit);
        // 注册回调
        session.dataChannel.registerObserver(new ReceiveChannelObserver());
    }

    public static class SingletonHolder {
        /**
         * Created the first time SingletonHolder is touched. The constructor does nothing, so
         * session stays null until startConnection runs.
         */
        public static SignalingClient INSTANCE = new SignalingClient();
    }

    public void close() {
        if (null != session) {
            if (null != session.dataChannel) {
                // The channel is closed and disposed before the peer connection, and each
                // reference is nulled, so a second close does nothing.
                session.dataChannel.close();
                session.dataChannel.dispose();
                session.dataChannel = null;
            }
            if (null != session.peerConnection) {
                session.peerConnection.dispose();
                session.peerConnection = null;
            }
            session = null;
        }

    }

    public PeerConnectionWrapper session;


    /**
     * The topic is IMS/U/<peerId>/Inbox/rtc. The body is encoded with the platform default
     * charset, and publish failures are only logged.
     */
    public void publishMessage(String peerId, JSONObject message) {
        message.toString();
        ImManager imManager = ImManager.getInstance();
        String body = message.toString();
        String topic = "IMS/U/" + peerId + "/Inbox/rtc";
        Logger.log("aaa", "publishMsg\uff1a       " + topic + "   " + body + "  " + peerId);
        try {
            imManager.mqttClient.publish(topic, new MqttMessage(body.getBytes()), null, new MqttPublishCallback(imManager));
        } catch (Exception e) {
            Logger.log("aaa", "publish error :" + e);
        }
    }


}
