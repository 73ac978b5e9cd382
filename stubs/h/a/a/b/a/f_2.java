// Stand-in for paho's MqttAsyncClient under its short name: the real paho client with its short member names.
package h.a.a.b.a;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttException;

public class f_2 extends MqttAsyncClient {
    public f_2(String serverURI, String clientId, MqttClientPersistence persistence) throws MqttException {
        super(serverURI, clientId, persistence);
    }

    /** Whether the client is connected. */
    public boolean u() {
        return isConnected();
    }
}
