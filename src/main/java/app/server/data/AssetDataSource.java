/*
 * Streams a bundled asset. open adds the ".imy" suffix to assetName, opens the asset as an
 * AssetFileDescriptor, and wraps a buffered stream sized by the descriptor's length. close
 * releases the base stream first and then the descriptor, so both handles taken in open are freed.
 */
package app.server.data;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.IOException;

import app.fileio.SizedStream;
import app.transfer.SdkCore;

public class AssetDataSource extends BaseDataSource{
    public String assetName;

    // For subclasses that set the asset name themselves.
    public AssetDataSource(Dummy marker) {
    }

    public AssetDataSource(String path) {
        assetName = path;
    }

    public AssetFileDescriptor assetFd = null;

    public long lastModified() {
        return 0;
    }

    public boolean open() {
        AssetManager am = SdkCore.appContext.getAssets();
        try {
            // Any exception here, such as a missing asset, makes open return false before stream
            // or totalLength are assigned.
            assetFd = am.openFd(assetName + ".imy");
            SizedStream sized = new SizedStream(new BufferedInputStream(assetFd.createInputStream()),
                    assetFd.getLength());
            stream = sized;
            totalLength = sized.length();

        } catch (Exception ex) {
            return false;
        }
        return true;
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

}
