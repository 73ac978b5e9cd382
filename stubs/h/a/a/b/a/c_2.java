// Stand-in for paho's IMqttDeliveryToken under its short name: a publish under way.
package h.a.a.b.a;

public interface c_2 extends e_2 {
}
