/*
 * Storage listener shared as INSTANCE. On state 3 it publishes StorageManager2's config as
 * DownloadGlobals.sharedHandler and acquires a TransferManager reference with argument 2.
 */
package app.boot;

import app.download.state.DownloadGlobals;
import app.storage.FileManager;
import app.storage.StorageListener;
import app.storage.StorageManager2;
import app.transfer.model.OwnerInfo;
import app.transfer.model.TransferManager;

/**
 * @ClassName: ConnectCallback
 * @PackageName: app.boot
 */
public final class ConnectCallback implements StorageListener {
    public static final ConnectCallback INSTANCE = new ConnectCallback();

    @Override
    public final void onStateChanged(int state, FileManager fileManager) {
        int mode = Bootstrap.MODE_DEFAULT;
        // All other states are ignored.
        if (state == 3) {
            OwnerInfo requestHandler = StorageManager2.getInstance().config;
            String str = TransferManager.authority;
            DownloadGlobals.sharedHandler = requestHandler;
            TransferManager.getInstance().acquireRef(2);
        }
    }
}
