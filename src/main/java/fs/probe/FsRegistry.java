package fs.probe;

import garvator.BlockDevice;
import fs.probe.factory.ProbeFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FsRegistry {
    /**
     * Probe factories consulted in list order; the static block registers a ProbeFactory when the
     * class loads.
     */
    public static List<Factory> factories = new ArrayList<>();

    public interface Factory {
        FileSystemHandle probe(BlockDevice blockDevice) throws IOException;
    }

    static {
        ProbeFactory factory = new ProbeFactory();
        // Adds are made under the class lock.
        synchronized (FsRegistry.class) {
            factories.add(factory);
        }
    }
}
