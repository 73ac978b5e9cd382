/*
 * Holds the mutable state of one served file: its database id, path and metadata, the session
 * stream using it, and an identity hash. Equality and hashing look only at hash, so two records
 * with different ids but the same hash compare equal.
 */
package app.server.data;

import android.content.ContentUris;
import android.net.Uri;

import app.transfer.model.DownloadInfo;
import app.transfer.model.TransferManager;

import java.io.Closeable;

/** A record of a file served in a transfer. */
public class FileRecord {
    public long id;
    public String name;
    public String path;
    public DownloadInfo owner;
    public String mimeType;
    public int flags;

    public long modified;
    public long offset;
    public long size;
    public int fileSeq;
    public boolean ready;
    public long hash;
    public Closeable stream;
    public Uri cachedUri;
    public byte[] data;

    /** Returns the upload URI for this record (cached). */
    public Uri getUri() {
        // Built once from uploadUri and id; changing id afterwards does not refresh the cached
        // URI.
        if (this.cachedUri == null) {
            this.cachedUri = ContentUris.withAppendedId(TransferManager.uploadUri, this.id);
        }
        return this.cachedUri;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (FileRecord.class != o.getClass()) {
            return false;
        }
        FileRecord file = (FileRecord) o;
        return this.hash == file.hash;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit hash into an int and adds 31; for hash 5 this gives (5 ^ 0) + 31 = 36.
        return (int) (this.hash ^ this.hash >>> 32) + 31;
    }
}
