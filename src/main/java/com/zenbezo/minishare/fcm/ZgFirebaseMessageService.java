/*
 * Handles an incoming RemoteMessage: when s0() is non-null and its field a is non-empty, it wraps
 * the message in one ImMessage and hands a single-item list to ImMessageDispatcher.dispatchSent;
 * otherwise the message is dropped. h stores the given string in DownloadPrefs under
 * "fcm_token_key" and resets "is_up_fcm_token" to false.
 */
package com.zenbezo.minishare.fcm;

import android.text.TextUtils;

import app.im.sync.ImMessageDispatcher;
import app.prefs.DownloadPrefs;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenbezo.minishare.manager.im.msg.ImMessage;

import java.util.ArrayList;

public class ZgFirebaseMessageService extends FirebaseMessagingService {
    public ZgFirebaseMessageService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.o.getString("from");

        if (remoteMessage.getData().size() > 0) {
            StringBuilder payload = new StringBuilder("Message data payload:");
            payload.append(remoteMessage.getData());
            payload.toString();
        }

        if (remoteMessage.s0() != null) {
            String text = remoteMessage.s0().b;
        }

        // A null s0() or an empty a returns before any ImMessage is built, so nothing is
        // dispatched.
        if (remoteMessage.s0() == null || TextUtils.isEmpty(remoteMessage.s0().a)) {
            return;
        }
        ImMessage imMessage = new ImMessage(remoteMessage);

        ArrayList<ImMessage> imMessages = new ArrayList<>();
        imMessages.add(imMessage);
        ImMessageDispatcher.getInstance(getApplicationContext()).dispatchSent(imMessages);
    }

    @Override
    public void h(String str) {
        DownloadPrefs.getInstance().editor.putString("fcm_token_key", str).apply();
        // Each new value resets the flag to false, whatever it held for the previous value.
        DownloadPrefs.getInstance().editor.putBoolean("is_up_fcm_token", false).apply();
    }
}
