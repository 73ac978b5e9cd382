// Stand-in for paho's Android MqttService (plain): holds the client connections by handle.
package org.eclipse.paho.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.client.mqttv3.MqttClientPersistence;

public class MqttService extends Service {
    /** Connections by client handle. */
    public final Map<String, MqttConnection> u = new ConcurrentHashMap<>();

    /** The connection with the handle, or null. */
    public MqttConnection f(String clientHandle) {
        return u.get(clientHandle);
    }

    /** Makes (or finds) the connection for the server and client id and returns its handle. */
    public String a(String serverURI, String clientId, MqttClientPersistence persistence, MqttAndroidClient owner) {
        String handle = serverURI + ":" + clientId;
        u.computeIfAbsent(handle, h -> new MqttConnection(serverURI, clientId, persistence, owner));
        return handle;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
