/*
 * Routes file writes (create, delete, rename, make directory) through the Android Storage Access
 * Framework, while exists, isDirectory and list fall through to plain java.io.File on the same
 * path. Each write turns a path below a StorageRoot into a document URI inside that root's granted
 * tree. delete, rename and canWrite use the URI built once in the constructor, while creation
 * builds URIs for the parent path. Parents and children are new instances sharing the same root,
 * so they keep this behavior, and every write reads the context from ContextHolder.appContext.
 */
package com.brivanix.transfer.storage;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import app.usb.ContextHolder;
import common.core.storage.util.DocumentAccess;
import common.core.storage.volume.StorageRoot;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

public class DmExtendDocumentFile extends File {
    public StorageRoot root;
    public String path;
    public Uri uri;

    public DmExtendDocumentFile(String path1, StorageRoot root) {
        super(path1);
        this.path = path1;
        this.root = root;
        // Computed once, so neither this URI nor path changes after a successful renameTo.
        uri = buildDocumentUri(root, path1);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Uri getDocumentUri(StorageRoot root, File file) {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            path = null;
        }
        return buildDocumentUri(root, (path != null ? path : file.getAbsolutePath()));
    }

    // Maps a file system path below the storage root to a document URI of the granted tree.
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Uri buildDocumentUri(StorageRoot root, String path) {
        if (root == null || path == null) {
            return null;
        }
        String base = root.path;
        String relativePath;
        // The path is assumed to start with root.path; for root "/mnt/vol" and path
        // "/mnt/vol/Music/a.mp3", the +1 skips the separator and gives "Music/a.mp3".
        if (path.length() > base.length()) {
            relativePath = path.substring(base.length() + 1);
        } else {
            relativePath = "";
        }
        // The tree URI names the volume's top ("volumeId:" with the colon escaped as %3A), and the
        // document ID is "volumeId:" plus the relative path.
        return DocumentsContract.buildDocumentUriUsingTree(
                Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
                        + "com.android.externalstorage.documents" + "/tree/" + root.volumeId + "%3A"),
                root.volumeId + ":" + relativePath);
    }


    /**
     * Walks the path one segment at a time from the root and creates only missing segments under
     * the previous directory's document URI. For root "/r" and path "/r/a/b" with "a" present, "a"
     * is skipped and "b" is created under the URI for "/r/a". The first failure returns false and
     * leaves any directories already created in place.
     */
    public final boolean createDirectories(final String path) {
        String dir = root.path;
        String relativePath;
        if (path.length() > root.path.length()) {
            relativePath = path.substring(root.path.length() + 1);
        } else {
            relativePath = "";
        }
        final String[] split = relativePath.split("\\/");
        for (int i = 0; i < split.length; i++) {
            if (!new File(dir, split[i]).exists()) {
                final Uri documentUri = buildDocumentUri(root, dir);
                final Context applicationContext1 = ContextHolder.appContext;
                String dirName = split[i];
                Uri childUri = null;
                try {
                    childUri = DocumentsContract.createDocument(applicationContext1.getContentResolver(), documentUri, "vnd.android.document/directory", dirName);
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
                if (childUri == null) {
                    return false;
                }
            }
            // Advances even when the segment already existed, so the next segment's parent URI is
            // correct.
            dir = dir + File.separator + split[i];
        }
        return true;
    }

    @Override
    public boolean canWrite() {
        try {
            // A SecurityException from the provider check counts as not writable.
            return DocumentAccess.canWriteDocument(ContextHolder.appContext, uri);
        } catch (SecurityException localSecurityException) {
        }
        return false;
    }

    @Override
    public boolean createNewFile()
            throws IOException {
        if (exists())
            return false;
        try {
            String parent = getParent();
            // A parent shorter than the root lies outside the granted tree, so no provider call is
            // made.
            if ((parent == null) || (parent.length() < root.path.length())) {
                return false;
            }
            Uri dirUri = buildDocumentUri(root, parent);
            Context context = ContextHolder.appContext;
            String name = getName();
            Uri fileUri = null;
            try {
                // "binary" is passed to the provider unchanged as the MIME type.
                fileUri = DocumentsContract.createDocument(context.getContentResolver(), dirUri, "binary", name);
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
            if (fileUri != null) {
                return true;
            }
        } catch (SecurityException localSecurityException) {
        }
        return false;
    }

    @Override
    public boolean delete() {
        try {
            Context localContext = ContextHolder.appContext;
            return DocumentsContract.deleteDocument(localContext.getContentResolver(), uri);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    @Override
    public String getParent() {
        // Works on the stored path string: "/r/a/b" gives "/r/a", "/a" gives the separator, and
        // "/" gives null.
        int i = path.lastIndexOf(separatorChar);
        if (i < 1) {
            if (path.length() > 1) {
                return File.separator;
            }
            return null;
        }
        return path.substring(0, i);
    }


    @Override
    public File getParentFile() {
        String parent = getParent();
        if (parent == null) {
            return null;
        }
        return new DmExtendDocumentFile(parent, root);
    }

    @Override
    public File[] listFiles() {
        String[] list = list();
        if (list == null) {
            return null;
        }
        int count = list.length;
        File[] files = new File[count];
        for (int i = 0; i < count; i++) {
            // Names come from File.list(), the on-disk listing, and are joined to this path so
            // each child keeps the same root.
            files[i] = new DmExtendDocumentFile(path + File.separator
                    + list[i], root);
        }
        return files;
    }


    @Override
    public boolean mkdir() {
        if (exists()) {
            // An existing path counts as success only if it is a directory.
            return isDirectory();
        }
        try {
            return createDirectories(path);
        } catch (SecurityException localSecurityException) {
        }
        return false;
    }

    @Override
    public boolean mkdirs() {
        if (exists()) {
            return isDirectory();
        }
        try {
            // Same as mkdir, since createDirectories already creates every missing ancestor.
            return createDirectories(path);
        } catch (SecurityException localSecurityException) {
        }
        return false;
    }

    @Override
    public boolean renameTo(File dest) {
        try {
            Context localContext = ContextHolder.appContext;
            // Only the destination's name is used, so the document is renamed within its current
            // parent, whatever directory dest names.
            String name = dest.getName();
            Uri destFile = null;
            try {
                destFile = DocumentsContract.renameDocument(localContext.getContentResolver(), uri, name);
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
            if (destFile != null) {
                return true;
            }
        } catch (SecurityException localSecurityException) {
        }
        return false;
    }

    @Override
    public File[] listFiles(FilenameFilter filter) {
        String[] list = list();
        if (list == null) {
            return null;
        }
        ArrayList<File> result = new ArrayList<File>();
        for (String file : list) {
            if ((filter == null)
                    || (filter.accept(this, file))) {
                result.add(new DmExtendDocumentFile(path + File.separator
                        + file, root));
            }
        }
        return result.toArray(new File[result.size()]);
    }


    @Override
    public File[] listFiles(FileFilter filter) {
        String[] list = list();
        if (list == null) {
            return null;
        }
        ArrayList<File> result = new ArrayList<File>();
        for (String file1 : list) {
            File file = new DmExtendDocumentFile(path + File.separator
                    + file1, root);
            // The filter is given the constructed document-backed child, not a plain File.
            if ((filter == null)
                    || (filter.accept(file))) {
                result.add(file);
            }
        }
        return result.toArray(new File[result.size()]);
    }
}
