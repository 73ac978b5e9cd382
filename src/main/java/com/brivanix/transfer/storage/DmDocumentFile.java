package com.brivanix.transfer.storage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.zenbezo.minishare.util.comm.VersionUtil;

import java.io.File;

/**
 * A File that stands for a content:// document (a Storage Access Framework document); its bytes
 * are reached through the content resolver with uri, and its name, size and existence are read
 * from the document's row.
 */
public class DmDocumentFile extends File {
    public Context context;
    public Uri uri;

    public DmDocumentFile(Uri uri) {
        super(uri.toString());
        this.context = VersionUtil.appContext();
        this.uri = uri;
    }

    /**
     * The child named name of a document folder: a document id is its parent's id, a slash and
     * the name, e.g. "primary:Download" and "a.txt" give "primary:Download/a.txt".
     */
    public DmDocumentFile(DmDocumentFile parent, String name) {
        this(childUri(parent.uri, name));
    }

    public static Uri childUri(Uri parent, String name) {
        if (DocumentsContract.isTreeUri(parent)) {
            String id = DocumentsContract.isDocumentUri(VersionUtil.appContext(), parent)
                    ? DocumentsContract.getDocumentId(parent) : DocumentsContract.getTreeDocumentId(parent);
            return DocumentsContract.buildDocumentUriUsingTree(parent, id + "/" + name);
        }
        if ("com.android.externalstorage.documents".equals(parent.getAuthority())) {
            String id = DocumentsContract.getDocumentId(parent);
            return DocumentsContract.buildDocumentUri(parent.getAuthority(), id + "/" + name);
        }
        return Uri.withAppendedPath(parent, name);
    }

    public Cursor queryColumn(String column) {
        try {
            return context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getName() {
        Cursor cursor = queryColumn(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return uri.getLastPathSegment();
    }

    @Override
    public boolean exists() {
        Cursor cursor = queryColumn(DocumentsContract.Document.COLUMN_DOCUMENT_ID);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    @Override
    public long length() {
        Cursor cursor = queryColumn(DocumentsContract.Document.COLUMN_SIZE);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return 0L;
    }
}
