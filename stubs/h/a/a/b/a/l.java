// Stand-in for paho's MqttMessage under its short name: a payload with its quality of service.
package h.a.a.b.a;

public class l {
    /** Payload. */
    public byte[] o;
    /** Retained by the server. */
    public boolean q;
    int qos = 1;

    public l() {
        this(new byte[0]);
    }

    public l(byte[] payload) {
        this.o = payload;
    }

    /** Sets the payload. */
    public void b(byte[] payload) {
        this.o = payload;
    }

    /** Sets the quality of service (0, 1 or 2). */
    public void c(int qos) {
        if (qos < 0 || qos > 2) {
            throw new IllegalArgumentException("qos " + qos);
        }
        this.qos = qos;
    }

    public int qos() {
        return qos;
    }

    public org.eclipse.paho.client.mqttv3.MqttMessage toMqtt() {
        org.eclipse.paho.client.mqttv3.MqttMessage m = new org.eclipse.paho.client.mqttv3.MqttMessage(o);
        m.setQos(qos);
        m.setRetained(q);
        return m;
    }

    public static l of(org.eclipse.paho.client.mqttv3.MqttMessage m) {
        l message = new l(m.getPayload());
        message.qos = m.getQos();
        message.q = m.isRetained();
        return message;
    }

    @Override
    public String toString() {
        return new String(o);
    }
}
