// Stand-in for paho's Android MqttAndroidClient: hands on to the real paho MqttAsyncClient; callbacks run on the main thread.
package org.eclipse.paho.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import h.a.a.b.a.a;
import h.a.a.b.a.c_2;
import h.a.a.b.a.e_2;
import h.a.a.b.a.f_2;
import h.a.a.b.a.g_2;
import h.a.a.b.a.h_2;
import h.a.a.b.a.l;

public class MqttAndroidClient extends BroadcastReceiver {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    final String serverURI;
    final String clientId;
    final MqttClientPersistence persistence;
    /** The service that holds the connection. */
    public MqttService q;
    /** The connection's handle in the service. */
    public String r;
    /** Context. */
    public Context s;
    /** Told of lost connections, arrived messages and deliveries. */
    public g_2 A;
    /** Whether the receiver is registered. */
    public boolean C;
    private final Map<String, h.a.a.a.a.j> tokens = new HashMap<>();
    private int tokenNumber;

    public MqttAndroidClient(Context context, String serverURI, String clientId, MqttClientPersistence persistence) {
        this.s = context;
        this.serverURI = serverURI;
        this.clientId = clientId;
        this.persistence = persistence;
    }

    private MqttConnection connection;

    private MqttConnection connection() {
        if (q == null) {
            q = new MqttService();
        }
        if (r == null || q.f(r) == null) {
            r = q.a(serverURI, clientId, persistence, this);
        }
        connection = q.f(r);
        return connection;
    }

    private f_2 client() throws MqttException {
        f_2 client = connection().client();
        client.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String uri) {
                g_2 callback = A;
                if (callback instanceof h_2) {
                    MAIN.post(() -> ((h_2) callback).d(reconnect, uri));
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
                g_2 callback = A;
                if (callback != null) {
                    MAIN.post(() -> callback.b(cause));
                }
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                g_2 callback = A;
                if (callback != null) {
                    l arrived = l.of(message);
                    MAIN.post(() -> {
                        try {
                            callback.a(topic, arrived);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        return client;
    }

    /** Connects with the options; the listener is told how it went. */
    public e_2 d(h.a.a.b.a.j options, Object userContext, a listener) {
        h.a.a.a.a.j token = new h.a.a.a.a.j(this, userContext, listener, null);
        try {
            client().connect(options.toMqtt(), userContext, token.mqttListener());
        } catch (MqttException e) {
            token.failed(e);
        }
        return token;
    }

    /** Publishes the message to the topic. */
    public c_2 i(String topic, l message, Object userContext, a listener) {
        h.a.a.a.a.j token = new h.a.a.a.a.j(this, userContext, listener, null);
        try {
            client().publish(topic, message.toMqtt(), userContext, token.mqttListener());
        } catch (MqttException e) {
            token.failed(e);
        }
        return token;
    }

    /** Publishes the message to the topic (paho's own message class). */
    public c_2 publish(String topic, MqttMessage message, Object userContext, a listener) {
        return i(topic, l.of(message), userContext, listener);
    }

    /** Subscribes to the topic. */
    public e_2 F(String topic, int qos, Object userContext, a listener) {
        return H(new String[]{topic}, new int[]{qos}, userContext, listener);
    }

    /** Subscribes to the topics. */
    public e_2 H(String[] topics, int[] qos, Object userContext, a listener) {
        h.a.a.a.a.j token = new h.a.a.a.a.j(this, userContext, listener, topics);
        try {
            client().subscribe(topics, qos, userContext, token.mqttListener());
        } catch (MqttException e) {
            token.failed(e);
        }
        return token;
    }

    /** Unsubscribes from the topic. */
    public e_2 I(String topic) {
        h.a.a.a.a.j token = new h.a.a.a.a.j(this, null, null, new String[]{topic});
        try {
            client().unsubscribe(topic, null, token.mqttListener());
        } catch (MqttException e) {
            token.failed(e);
        }
        return token;
    }

    /** Keeps the token until the service finishes its action, and returns its key. */
    public synchronized String B(e_2 token) {
        String key = Integer.toString(tokenNumber++);
        tokens.put(key, (h.a.a.a.a.j) token);
        return key;
    }

    synchronized h.a.a.a.a.j takeToken(String key) {
        return key == null ? null : tokens.remove(key);
    }

    /** Registers the receiver of the service's callbacks (here they come straight to the client). */
    public void k(BroadcastReceiver receiver) {
        C = true;
    }

    /** Releases the client. */
    public void close() {
        if (connection != null && connection.g != null) {
            try {
                connection.g.close();
                connection.g = null;
            } catch (MqttException e) {
                // a client that is still connected cannot be closed; it stays usable then
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
