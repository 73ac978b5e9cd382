/*
 * Serves content behind a content-resolver Uri. open gets a read-only AssetFileDescriptor and
 * wraps its input stream with the descriptor's length. close releases the stream before the
 * descriptor. lastModified queries the same Uri and reads the date_modified column of the first
 * row.
 */
package app.server.data;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;

import app.fileio.SizedStream;
import app.transfer.SdkCore;

public class UriDataSource extends BaseDataSource {

    public AssetFileDescriptor assetFd;
    public final Uri uri;

    public UriDataSource(Uri uri) {
        assetFd = null;
        this.uri = uri;
    }

    public boolean open() {
        try {
            assetFd = SdkCore.appContext.getContentResolver().openAssetFileDescriptor(uri, "r");
            // If the provider returns no descriptor, or any call throws, the exception is caught
            // and open returns false.
            SizedStream sized = new SizedStream(assetFd.createInputStream(), assetFd.getLength());
            stream = sized;
            totalLength = sized.length();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public void close() throws IOException {
        super.close();
        if (assetFd != null) {
            try {
                assetFd.close();
            } catch (IOException e) {
            }
        }
        assetFd = null;
    }

    public long lastModified() {
        Uri uri = this.uri;
        ContentResolver resolver = SdkCore.appContext.getContentResolver();
        Cursor cursor;
        int result = 0;
        if ((cursor = resolver.query(uri, null, null, null, null)) != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("date_modified");
                // A missing column, an empty cursor or a null cursor from the query leaves the
                // result at 0.
                if (index >= 0) {
                    result = cursor.getInt(index);
                }
            }
            cursor.close();
        }
        return result;
    }
}
