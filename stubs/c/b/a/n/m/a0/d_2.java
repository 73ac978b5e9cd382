// Stand-in for the image loader's DiskLruCacheFactory under its short name: fetched data kept as files in a folder, up to a size in bytes.
package c.b.a.n.m.a0;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

public abstract class d_2 {
    private final long maxBytes;
    private File dir;

    protected d_2(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    /** The folder that holds the cache. */
    protected abstract File a();

    private synchronized File dir() {
        if (dir == null) {
            dir = a();
            dir.mkdirs();
        }
        return dir;
    }

    private static String name(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The cached file for the key, or null. */
    public File b(String key) {
        File f = new File(dir(), name(key));
        if (f.isFile()) {
            f.setLastModified(System.currentTimeMillis());
            return f;
        }
        return null;
    }

    /** Stores the data under the key and returns its file; the oldest files go when the cache is full. */
    public synchronized File c(String key, byte[] data) throws IOException {
        File target = new File(dir(), name(key));
        File tmp = new File(dir(), target.getName() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
        }
        if (!tmp.renameTo(target)) {
            tmp.delete();
            throw new IOException("cannot write " + target);
        }
        trim();
        return target;
    }

    private void trim() {
        File[] files = dir().listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < files.length && total > maxBytes; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
