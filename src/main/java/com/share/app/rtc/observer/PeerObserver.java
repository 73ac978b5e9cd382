/*
 * Bridges WebRTC peer-connection callbacks to the app. Local ICE candidates and candidate removals
 * are wrapped as JSON messages and published over MQTT to an rtc inbox topic. Connection changes
 * become EventDispatcher codes: 0 with a data channel opened by the remote side, 1 when connected,
 * 2 when disconnected or closed, and 6 when ICE fails. The sink passed in must be an
 * SdpSignalSender, because both candidate callbacks cast it to read its account and user ids.
 */
package com.share.app.rtc.observer;

import android.text.TextUtils;

import c.f.b.c.event.EventDispatcher;
import app.im.sync.ImManager;
import app.im.sync.MqttPublishCallback;
import app.util.common.AppUtil;
import app.rtc.signal.SdpSignalSender;
import app.rtc.signal.SessionDescriptionSink;
import app.crash.Logger;

import java.util.concurrent.ExecutorService;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CandidatePairChangeEvent;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;

public class PeerObserver implements PeerConnection.Observer {
    /**
     * Typed as SessionDescriptionSink but cast to SdpSignalSender in the candidate callbacks. Any
     * other implementation makes those casts throw ClassCastException.
     */
    public SessionDescriptionSink sender;
    /**
     * Used only by onConnectionChange, so those events reach the dispatcher on the executor's
     * thread rather than the WebRTC callback thread.
     */
    public ExecutorService executor;

    public PeerObserver(SessionDescriptionSink sender, ExecutorService executor) {
        this.sender = sender;
        this.executor = executor;
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {

    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        Logger.log("pcm", "onIceConnectionChange: " + iceConnectionState);
        // Only FAILED is acted on here. CONNECTED and DISCONNECTED are just logged, because
        // onConnectionChange raises events for the connection state.
        if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
        } else if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
        } else if (iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
            EventDispatcher.getInstance().notifyMessage(6, null);
        }
    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {

    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {

    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        // Each candidate is published as soon as WebRTC reports it. The message has type
        // candidate, the candidate JSON as payload, and the sink's accountId as fromId.
        SdpSignalSender signalSender = (SdpSignalSender) sender;
        try {
            JSONObject payload = AppUtil.iceCandidateToJson(iceCandidate);
            String fromId = signalSender.accountId;
            // The destination topic is built from the sink's localUserId, giving
            // IMS/U/<localUserId>/Inbox/rtc.
            String peerId = signalSender.localUserId;
            JSONObject message = new JSONObject();
            try {
                if (!TextUtils.isEmpty("candidate")) {
                    message.put("type", "candidate");
                }
                message.put("payload", payload);
                message.put("fromId", fromId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            message.toString();
            ImManager imManager = ImManager.getInstance();
            String body = message.toString();
            String topic = "IMS/U/" + peerId + "/Inbox/rtc";
            Logger.log("aaa", "publishMsg\uff1a       " + topic + "   " + body + "  " + peerId);
            try {
                // A publish failure is logged and the candidate is not resent. A JSONException
                // from iceCandidateToJson skips the message entirely.
                imManager.mqttClient.publish(topic, new MqttMessage(body.getBytes()), null, new MqttPublishCallback(imManager));
            } catch (Exception e) {
                Logger.log("aaa", "publish error :" + e);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        // All removals go out in one message. Its payload repeats the type and holds the removed
        // candidates as an array; an empty array still produces a message.
        SdpSignalSender signalSender = (SdpSignalSender) sender;
        try {
            JSONObject payload = new JSONObject();
            payload.put("type", "remove-candidates");
            JSONArray candidates = new JSONArray();
            // A JSONException on any single candidate abandons the whole message.
            for (IceCandidate candidate : iceCandidates) {
                candidates.put(AppUtil.iceCandidateToJson(candidate));
            }
            payload.put("candidates", candidates);
            String fromId = signalSender.accountId;
            String peerId = signalSender.localUserId;
            JSONObject message = new JSONObject();
            try {
                if (!TextUtils.isEmpty("remove-candidates")) {
                    message.put("type", "remove-candidates");
                }
                message.put("payload", payload);
                message.put("fromId", fromId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {

    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {

    }

    /**
     * Fires when the remote side opens a data channel, and event 0 carries that channel to
     * listeners.
     */
    @Override
    public void onDataChannel(DataChannel dataChannel) {
        // 建立channel成功
        EventDispatcher.getInstance().notifyMessage(0, dataChannel);
    }

    @Override
    public void onRenegotiationNeeded() {

    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {

    }

    @Override
    public void onConnectionChange(PeerConnection.PeerConnectionState peerConnectionState) {
        Logger.log("pcm", "PeerConnectionState: " + peerConnectionState);
        // Dispatch is queued on the executor, and the callback returns at once. The state examined
        // is the one passed to this callback.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // FAILED raises no event here; ICE failure is reported separately as event 6 by
                // onIceConnectionChange.
                if (peerConnectionState == PeerConnection.PeerConnectionState.CONNECTED) {
                    EventDispatcher.getInstance().notifyMessage(1, null);
                } else if (peerConnectionState == PeerConnection.PeerConnectionState.DISCONNECTED ||
                        peerConnectionState == PeerConnection.PeerConnectionState.CLOSED) {
                    EventDispatcher.getInstance().notifyMessage(2, null);
                } else if (peerConnectionState == PeerConnection.PeerConnectionState.FAILED) {

                }

            }
        });

    }

    @Override
    public void onSelectedCandidatePairChanged(CandidatePairChangeEvent candidatePairChangeEvent) {
        // These last three callbacks defer to the interface's default implementations.
        PeerConnection.Observer.super.onSelectedCandidatePairChanged(candidatePairChangeEvent);
    }

    @Override
    public void onStandardizedIceConnectionChange(PeerConnection.IceConnectionState newState) {
        PeerConnection.Observer.super.onStandardizedIceConnectionChange(newState);
    }

    @Override
    public void onTrack(RtpTransceiver transceiver) {
        PeerConnection.Observer.super.onTrack(transceiver);
    }
}
