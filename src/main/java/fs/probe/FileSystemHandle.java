/*
 * Marker type with no members, returned by FsRegistry.Factory.probe for a probed block device.
 */
package fs.probe;

public interface FileSystemHandle {
}
