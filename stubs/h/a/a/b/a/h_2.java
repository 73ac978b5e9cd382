// Stand-in for paho's MqttCallbackExtended under its short name: also told when a connection is made.
package h.a.a.b.a;

public interface h_2 extends g_2 {
    /** The connection to the server was made (reconnect: by automatic reconnect). */
    void d(boolean reconnect, String serverURI);
}
