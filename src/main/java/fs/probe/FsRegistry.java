/*
 * Holds the global list of block-device probe factories, filled by a static initializer that
 * registers a PartitionTableParser when the class loads.
 */
package fs.probe;

import garvator.BlockDevice;
import partition.table.PartitionTableParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FsRegistry {
    public static List<Factory> factories = new ArrayList<>();

    public interface Factory {
        FileSystemHandle probe(BlockDevice blockDevice) throws IOException;
    }

    static {
        Factory factory = new PartitionTableParser();
        synchronized (FsRegistry.class) {
            factories.add(factory);
        }
    }
}
