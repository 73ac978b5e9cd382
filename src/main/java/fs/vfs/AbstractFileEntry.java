/*
 * Base for file system nodes whose identity comes entirely from getPath(). Comparison, equality,
 * hashing and the string form all go through a VfsPath parsed from that path. getParent drops the
 * last segment and asks the owning FileSystem for the node at the shorter path.
 */
package fs.vfs;

import garvator.FileSystem;
import garvator.FsNode;

import java.io.IOException;
import java.util.List;

public abstract class AbstractFileEntry implements FsNode {
    public final FileSystem fileSystem;

    public AbstractFileEntry(FileSystem fileSystem) {
        this.fileSystem = fileSystem;
    }

    public VfsPath toPath() {
        return new VfsPath(getPath());
    }

    @Override // java.lang.Comparable
    public int compareTo(FsNode fsNode) {
        VfsPath path = toPath();
        VfsPath otherPath = new VfsPath(fsNode.getPath());
        // Uses the case-sensitive string form, while equals ignores case, so "/A" and "/a" are
        // equal yet compare as nonzero.
        return path.toString().compareTo(otherPath.toString());
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        VfsPath path = toPath();
        if (obj instanceof AbstractFileEntry) {
            return path.equals(((AbstractFileEntry) obj).toPath());
        }
        if (obj instanceof String) {
            // A String is parsed by VfsPath.equals, so "a/b/" equals an entry whose path is
            // "/a/b".
            return path.equals(obj);
        }
        if (obj instanceof VfsPath) {
            return path.equals(obj);
        }
        return super.equals(obj);
    }

    @Override // garvator.FsNode
    public FsNode getParent() throws IOException {
        VfsPath parentPath;
        VfsPath path = toPath();
        // The root has no segments and so has no parent.
        if (path.segments.isEmpty()) {
            return null;
        } else {
            if (path.segments.size() < 2) {
                // A single segment such as [a] has the root as its parent, which toString renders
                // as the bare separator.
                parentPath = new VfsPath();
            } else {
                List<String> list = path.segments;
                parentPath = new VfsPath(list.subList(0, list.size() - 1));
            }
        }
        // The lookup uses the string form, so "/a/b" asks the file system for "/a".
        return this.fileSystem.getChild(parentPath.toString());
    }

    @Override // java.lang.Object
    public int hashCode() {
        return toPath().hashCode();
    }

    @Override // java.lang.Object
    public String toString() {
        return getPath();
    }
}
