/*
 * Holds four version numbers. toString joins them as major-minor-build-revision, with build before
 * revision.
 */
package device.identity;

public class VersionInfo {

    public int build;

    public int major;

    public int minor;

    public int revision;

    @Override
    public String toString() {
        return this.major + "-" + this.minor + "-" + this.build + "-" + this.revision;
    }
}
