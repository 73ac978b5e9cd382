// Stand-in for paho's Android MqttConnection: one client connection of the service, handing on to the real paho MqttAsyncClient.
package org.eclipse.paho.android.service;

import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttException;

import h.a.a.b.a.f_2;

public class MqttConnection {
    final String serverURI;
    final String clientId;
    final MqttClientPersistence persistence;
    final MqttAndroidClient owner;
    /** The paho client, made on connect. */
    public f_2 g;

    MqttConnection(String serverURI, String clientId, MqttClientPersistence persistence, MqttAndroidClient owner) {
        this.serverURI = serverURI;
        this.clientId = clientId;
        this.persistence = persistence;
        this.owner = owner;
    }

    f_2 client() throws MqttException {
        if (g == null) {
            g = new f_2(serverURI, clientId, persistence);
        }
        return g;
    }

    /** Disconnects; the stored token of the activity completes when done. */
    public void g(String invocationContext, String activityToken) {
        h.a.a.a.a.j token = owner.takeToken(activityToken);
        if (g == null || !g.isConnected()) {
            if (token != null) {
                token.failed(new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED));
            }
            return;
        }
        try {
            g.disconnect(invocationContext, token != null ? token.mqttListener() : null);
        } catch (MqttException e) {
            if (token != null) {
                token.failed(e);
            }
        }
    }
}
