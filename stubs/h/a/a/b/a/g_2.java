// Stand-in for paho's MqttCallback under its short name: told of lost connections, arrived messages and deliveries.
package h.a.a.b.a;

public interface g_2 {
    /** The connection was lost. */
    void b(Throwable cause);

    /** A published message was delivered. */
    void c(c_2 token);

    /** A message arrived on a subscribed topic. */
    void a(String topic, l message) throws Exception;
}
