// Stand-in for paho's MemoryPersistence under its short name: in-flight messages kept in memory.
package h.a.a.b.a.r;

import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class a extends MemoryPersistence {
}
