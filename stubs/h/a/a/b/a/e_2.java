// Stand-in for paho's IMqttToken under its short name: one MQTT action under way.
package h.a.a.b.a;

public interface e_2 {
}
