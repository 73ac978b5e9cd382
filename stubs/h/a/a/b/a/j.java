// Stand-in for paho's MqttConnectOptions under its short name: the settings of a connection.
package h.a.a.b.a;

import javax.net.ssl.HostnameVerifier;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

public class j {
    /** Keep-alive interval in seconds. */
    public int f = 60;
    /** Most messages in flight at once. */
    public int a_3 = 10;
    /** Clean session. */
    public boolean e = true;
    /** Reconnects by itself when the connection is lost. */
    public boolean h_3;
    /** User name. */
    public String b;
    /** Password. */
    public char[] c_4;
    /** Checks the server's host name on TLS connections. */
    public HostnameVerifier d;

    public MqttConnectOptions toMqtt() {
        MqttConnectOptions o = new MqttConnectOptions();
        o.setKeepAliveInterval(f);
        o.setMaxInflight(a_3);
        o.setCleanSession(e);
        o.setAutomaticReconnect(h_3);
        if (b != null) {
            o.setUserName(b);
        }
        if (c_4 != null) {
            o.setPassword(c_4);
        }
        if (d != null) {
            o.setSSLHostnameVerifier(d);
        }
        return o;
    }
}
