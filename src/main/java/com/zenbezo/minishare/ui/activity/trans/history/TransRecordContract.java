/*
 * Holds the content URI and column list used to query transfer records, and the interfaces that
 * connect a records view to its presenter. The Presenter doubles as the Cursor loader callbacks
 * and as a trans-bar listener, so one object receives both load results and trans-bar events.
 */
package com.zenbezo.minishare.ui.activity.trans.history;

import android.database.Cursor;
import android.net.Uri;

import androidx.loader.app.LoaderManager;

import app.mvp.PresentableView;
import common.app.main.ui.screens.records.entity.TransRecord;

import com.zenbezo.minishare.ui.activity.trans.transbar.TransBarFragment;

import java.util.Set;

public class TransRecordContract {
    public static final Uri TRANSFER_URI = Uri.parse("content://com.brivanix.zapyago.transfer/transfer");

    static {
        // The batch log URI is parsed but not kept.
        Uri.parse("content://com.brivanix.zapyago.transfer/batlog");
    }

    /**
     * Used as the projection for every RecordsLoader built in
     * TransRecordsPresenter.onCreateLoader.
     */
    public static final String[] PROJECTION = new String[] { "name", "direction", "title", "totalbytes", "currentbytes", "path", "url", "category", "thumb", "createtime", "_id", "device", "owner_uid", "rece_uid", "status", "isdir", "bat_total", "fileseq_int" };

    public interface Presenter extends app.mvp.Presenter, LoaderManager.LoaderCallbacks<Cursor>, TransBarFragment.TransBarListener {

        /**
         * The implementation acts only on modes 2 and 3.
         */
        void setMode(int mode);

        /**
         * Returns true only when a selection mode other than 1 was cleared;
         * TransPagerAdapter.isReady depends on this result.
         */
        boolean resetMode();

        void cancelTask(int rowId);

        String getFileName(long currentBytes);

        void resumeTask(int rowId);

        void deleteRecords(Set<TransRecord> deletedRecord, Set<TransRecord> deletedEncryptedRecord);
    }


    public interface TransRecordView extends PresentableView<Presenter>, TransBarFragment.TransBarListener {

    }
}
