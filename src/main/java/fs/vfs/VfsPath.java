/*
 * Holds a path as a list of name segments split on the platform separator and rebuilds its string
 * form with a leading separator. equals and hashCode ignore case, while compareTo orders by the
 * case-sensitive string form. An empty list is the root. AbstractFileEntry builds these from
 * getPath() for equality, ordering and parent lookup.
 */
package fs.vfs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class VfsPath implements Comparable {
    /**
     * When built from a string this never holds blank segments.
     */
    public final List<String> segments;

    public VfsPath() {
        this.segments = new ArrayList();
    }

    public VfsPath(String path) {
        ArrayList parts = new ArrayList();
        if (path != null) {
            // Pattern.quote matches a backslash separator literally. "/a//b/" yields [a, b];
            // non-blank parts keep their spaces, so " x" stays " x".
            for (String part : path.split(Pattern.quote(File.separator))) {
                if (!part.trim().isEmpty()) {
                    parts.add(part);
                }
            }
        }
        this.segments = parts;
    }

    public VfsPath(List<String> list) {
        // Copies the list, so later changes to the caller's list do not affect this path.
        this.segments = new ArrayList(list);
    }

    public VfsPath(VfsPath base, VfsPath relative) {
        List<String> list = relative.segments;
        this.segments = new ArrayList(base.segments);
        this.segments.addAll(list);
    }

    public VfsPath child(String name) {
        // The name is split as well, so child("c/d") appends two segments.
        return new VfsPath(this, new VfsPath(name));
    }

    public String getName() {
        // The root has no last segment and returns "".
        return !this.segments.isEmpty() ? this.segments.get(this.segments.size() - 1) : "";
    }

    @Override // java.lang.Comparable
    public int compareTo(Object obj) {
        VfsPath other = (VfsPath) obj;
        return toString().compareTo(other.toString());
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (obj instanceof VfsPath) {
            List<String> otherSegments = ((VfsPath) obj).segments;
            if (otherSegments.size() != this.segments.size()) {
                return false;
            }
            for (int i = 0; i < otherSegments.size(); i++) {
                // Case is ignored, so "A/b" equals "a/B".
                if (!otherSegments.get(i).equalsIgnoreCase(this.segments.get(i))) {
                    return false;
                }
            }
            return true;
        }
        if (obj instanceof String) {
            return equals(new VfsPath((String) obj));
        }
        return super.equals(obj);
    }

    @Override // java.lang.Object
    public int hashCode() {
        int i = 0;
        for (String segment : this.segments) {
            // Lowercasing keeps the hash consistent with case-insensitive equals; XOR makes the
            // result independent of segment order.
            i ^= segment.toLowerCase().hashCode();
        }
        return i;
    }

    @Override // java.lang.Object
    public String toString() {
        List<String> list = this.segments;
        int size = list.size();
        if (size == 0) {
            return File.separator;
        }
        // [a, b] builds "/a/b/" and the trailing separator is removed to give "/a/b"; the root
        // returns the separator alone.
        StringBuilder sb = new StringBuilder(File.separator);
        for (int i = 0; i < size; i++) {
            sb.append(list.get(i + 0));
            sb.append(File.separatorChar);
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }
}
