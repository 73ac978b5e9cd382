/*
 * Implements every TransferManager.TransferListener callback with an empty body, so an instance
 * can be passed wherever a listener is required while ignoring all transfer events.
 */
package media.browse;

import android.content.ContentValues;

import java.util.List;

import app.transfer.model.DownloadInfo;
import app.transfer.model.TransferManager;

/**
 * Not final, so a subclass can override just the callbacks it needs and inherit no-ops for the
 * rest.
 */
public class EmptyListener implements TransferManager.TransferListener {
    @Override
    public void onItemUpdated(int position, ContentValues cv) {

    }

    @Override
    public void onItemAdded(DownloadInfo addItem) {

    }

    @Override
    public void onBatchLoaded(TransferManager.IdValuesPair pair) {

    }

    @Override
    public void onCleared() {
    }

    @Override
    public void onIdsChanged(int[] ids) {
    }

    @Override
    public void onItemPaused(DownloadInfo downloadInfo) {
    }

    @Override
    public void onItemRemoved(DownloadInfo downloadInfo) {
    }

    @Override
    public void onItemResumed(DownloadInfo downloadInfo) {
    }

    @Override
    public void onItemsLoaded(List<DownloadInfo> list) {
    }
}
