// Stand-in for paho's IMqttActionListener under its short name: told when an MQTT action ends.
package h.a.a.b.a;

public interface a {
    /** The action succeeded. */
    void a(e_2 asyncActionToken);

    /** The action failed. */
    void b(e_2 asyncActionToken, Throwable exception);
}
