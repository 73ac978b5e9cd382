/*
 * Drives one TransRecordsFragment: it loads transfer rows through a loader, turns them into
 * TransRecord objects, filters them into the fragment's adapter, and sends pause, resume and
 * delete requests to the TransferManager. start and stop add and remove a transfer listener whose
 * callbacks push progress into the adapter, throttled by lastUpdateTime and by a map of known
 * total sizes. The view is cast to TransRecordsFragment throughout, so it must be an instance of
 * that class. The selection mode is stored on the fragment; setMode and resetMode change it and
 * notify the adapter or the activity.
 */
package com.zenbezo.minishare.ui.activity.trans.history;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.loader.content.Loader;

import app.boot.AppContext;
import app.file2.FileUtils2;
import app.prompt.RoleState;
import app.transfer.SdkCore;
import app.transfer.model.DownloadInfo;
import app.transfer.model.TaskHolder;
import app.transfer.model.TransferManager;
import app.server.data.FileHostingService;
import app.transfer2.BatLog;
import image.cache.ImageCaches;
import common.app.main.ui.screens.records.entity.MediaUris;
import common.app.main.ui.screens.records.entity.RecordsLoader;
import common.app.main.ui.screens.records.entity.RecordsRefresh;
import common.app.main.ui.screens.records.entity.TransRecord;

import com.brivanix.sdk.api.DmConnectionState;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.thread.ThreadPoolManager;
import com.zenbezo.minishare.ui.activity.trans.transbar.TransBarFragment;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TransRecordsPresenter implements TransRecordContract.Presenter {
    public final String TAG = TransRecordsPresenter.class.getSimpleName();
    public TransRecordContract.TransRecordView view;
    /**
     * Time of the last progress push; onItemUpdated drops pushes that arrive within 300 ms of it.
     */
    public long lastUpdateTime = System.currentTimeMillis();
    /**
     * Maps row id to total bytes; an entry is added when a task resumes and removed when it
     * pauses.
     */
    public SparseArray<Long> progressMap = new SparseArray<>();
    /**
     * Maps a byte count to its formatted size string, as built by getFileName.
     */
    public LongSparseArray<String> fileNameCache = new LongSparseArray<>();
    public String[] DATA_PROJECTION = new String[]{MediaStore.Images.Media.DATA};

    public TransRecordsPresenter(TransRecordContract.TransRecordView view) {
        this.view = view;
        // Registering here means a caller only needs to construct the presenter for the view to
        // hold it.
        view.setPresenter(this);
    }


    @Override
    public void start() {
        TransferManager.getInstance().addListener(transferListener);
    }

    @Override
    public void stop() {
        TransferManager.getInstance().removeListener(transferListener);
    }

    @Override
    public void cancelTask(int rowId) {
        // Action 1 pauses (cancels) and action 0 resumes the listed row ids.
        TransferManager.getInstance().applyAction(new TaskHolder(1, new int[]{rowId}));
    }

    @Override
    public String getFileName(long currentBytes) {
        // A given byte count is formatted only once; later calls with the same count return the
        // cached string.
        String filename = fileNameCache.get(currentBytes);
        if (filename == null) {
            filename = FileUtils2.formatSizeShort(currentBytes);
            fileNameCache.put(currentBytes, filename);
            filename = fileNameCache.get(currentBytes);
        }
        return filename;
    }

    @Override
    public void resumeTask(int rowId) {
        TransferManager.getInstance().applyAction(new TaskHolder(0, new int[]{rowId}));
    }

    @Override
    public void deleteRecords(final Set<TransRecord> deletedRecord, final Set<TransRecord> deletedEncryptedRecord) {
        // Cache entries are evicted on a pool thread, while the delete actions below are sent at
        // once from the calling thread, so the two are not ordered against each other.
        ThreadPoolManager.INSTANCE.execute2(new Runnable() {
            @Override
            public void run() {
                for (TransRecord record : deletedRecord) {
                    File file = new File(record.path);
                    ImageCaches.getEncryptedFileCache().remove(file);
                }
                for (TransRecord record : deletedEncryptedRecord) {
                    try {
                        // If the path fails to parse as a URL, the url entry of that record is not
                        // removed either; the error is logged and the loop moves on to the next
                        // record.
                        ImageCaches.getMediaUrlCache().remove(new URL(record.path));
                        ImageCaches.getMediaUrlCache().remove(new URL(record.url));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Row ids are copied in the set's iteration order into an array of exactly the set's size.
        int[] deletedTasks = new int[deletedRecord.size()];
        int i = 0;
        for (TransRecord record : deletedRecord) {
            deletedTasks[i] = record.rowId;
            i++;
        }
        // The delete action for plain records is posted straight to the file hosting service's handler.
        TransferManager manager = TransferManager.getInstance();
        TaskHolder deleteTask = new TaskHolder(2, deletedTasks);
        FileHostingService worker = manager.service;
        Message message = worker.handler.obtainMessage();
        // The handler receives the holder's state as the message code and the holder itself as the
        // payload.
        message.what = deleteTask.state;
        message.obj = deleteTask;
        worker.handler.sendMessage(message);
        deletedTasks = new int[deletedEncryptedRecord.size()];
        i = 0;
        for (TransRecord record : deletedEncryptedRecord) {
            deletedTasks[i] = record.rowId;
            i++;
        }
        // Encrypted records take the regular applyAction path instead of the direct message.
        TransferManager.getInstance().applyAction(new TaskHolder(2, deletedTasks));
    }

    public TransferManager.TransferListener transferListener = new TransferManager.TransferListener() {
        @Override
        public void onItemAdded(DownloadInfo downloadInfo) {

        }

        // Any removal reloads the whole record list instead of removing one row.
        @Override
        public void onItemRemoved(DownloadInfo downloadInfo) {
            ((TransRecordsFragment) view).reloadRecords();
        }

        @Override
        public void onItemResumed(DownloadInfo downloadInfo) {
            // The total stored here is what onItemUpdated compares the current bytes against.
            progressMap.put(downloadInfo.rowId, downloadInfo.totalBytes);
        }

        @Override
        public void onItemPaused(DownloadInfo downloadInfo) {
            ((TransRecordsFragment) view).adapter.updateProgress(downloadInfo.rowId, downloadInfo.currentBytes);
            // The paused byte count is pushed before the entry is dropped, so the adapter shows
            // where the task stopped.
            progressMap.remove(downloadInfo.rowId);
        }

        @Override
        public void onItemUpdated(int rowId, ContentValues values) {
            if (values.containsKey("currentbytes")) {
                long val = values.getAsInteger("currentbytes");
                // When no total is known, -1 is used, so a real byte count never matches it.
                long pre = progressMap.get(rowId) != null ? progressMap.get(rowId) : -1;
                long now = System.currentTimeMillis();
                // Example: with a total of 1000, an update of 500 arriving 100 ms after the last
                // push is dropped, one arriving at 400 ms is shown, and an update of 1000 is shown
                // at any time, so completion is never skipped.
                if ((now - lastUpdateTime) > 300 || pre == val) {
                    TransRecordsFragment fragment = (TransRecordsFragment) view;
                    if (values.containsKey("currentbytes")) {
                        fragment.adapter.updateProgress(rowId, values.getAsInteger("currentbytes").intValue());
                    }
                    lastUpdateTime = System.currentTimeMillis();
                }
            }
        }

        @Override
        public void onIdsChanged(int[] newIds) {

        }

        @Override
        public void onItemsLoaded(List<DownloadInfo> tasks) {

        }

        @Override
        public void onCleared() {

        }

        @Override
        public void onBatchLoaded(TransferManager.IdValuesPair idValuesPair) {
            idValuesPair.values.toString();
        }
    };


    @Override
    public void setMode(int mode) {
        TransRecordsFragment fragment = (TransRecordsFragment) view;
        // Only modes 2 and 3 are accepted; any other value is ignored. Only position 0 is rebound
        // to reflect the change.
        if (mode == 2) {
            fragment.selectionMode = 2;
            fragment.adapter.notifyItemChanged(0);
        } else if (mode == 3) {
            fragment.selectionMode = 3;
            fragment.adapter.notifyItemChanged(0);
        }
    }

    @Override
    public boolean resetMode() {
        TransRecordsFragment fragment = (TransRecordsFragment) view;
        int old = fragment.selectionMode;
        boolean reset = false;
        // Mode 1 is the resting state; any other mode is set back to 1, and the activity is told
        // so that it can update its bar.
        if (old != 1) {
            reset = true;
            fragment.selectionMode = 1;
            if (fragment.getActivity() != null) {
                ((TransBarFragment.TransBarListener) fragment.getActivity()).onSelectModeChanged(fragment.selectionMode);
            }
        }
        return reset;
    }

    @Override
    public void onFilterChanged(int filter) {
        ((TransRecordsFragment) view).onFilterChanged(filter);
    }

    @Override
    public void onSelectModeChanged(int newMode) {
        ((TransRecordsFragment) view).onSelectModeChanged(newMode);
    }

    public final String getMediaPath(int rowId) {
        Context context = AppContext.app;
        String result = "";
        ContentResolver contentResolver = context.getContentResolver();
        // Looks up the image with _ID equal to rowId and returns its data column; returns "" when
        // the query yields no cursor, no row, or fails.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, DATA_PROJECTION, MediaStore.Images.Media._ID + "=?", new String[]{String.valueOf(rowId)}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    result = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    public void updateRecords(Cursor cursor) {
        ArrayList<TransRecord> records = new ArrayList<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    TransRecord record = new TransRecord(cursor);
                    // Rows with direction 3 are left out entirely.
                    if (record.direction != 3) {
                        // For these rows, url is read as a numeric media id and path as a numeric
                        // batch id passed to BatLog.queryPaths. A parse failure leaves extra
                        // unset, and leaves fileName unset as well when it is url that fails.
                        if (record.status == 2 && record.direction == 1) {
                            try {
                                String path = getMediaPath(Integer.parseInt(record.url));
                                record.fileName = path;
                                record.extra = BatLog.queryPaths(AppContext.app, Integer.parseInt(record.path), 0, record.fileSeq);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        // For these rows, url becomes the file name and path is treated as a
                        // folder whose entries fill extra; a missing folder gives an empty list,
                        // and any exception leaves extra unset.
                        if (record.status == 2 && record.direction == 0) {
                            try {
                                record.fileName = record.url;
                                File songFile = new File(record.path);
                                ArrayList<String> list = new ArrayList<>();
                                if (songFile.exists()) {
                                    File files[] = songFile.listFiles();
                                    for (File file : files) {
                                        list.add(file.getAbsolutePath());
                                    }
                                }
                                record.extra = list;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        records.add(record);
                    }
                }
            } finally {
                // The cursor is closed even if building a TransRecord throws.
                cursor.close();
            }
        }
        int size = records.size();
        TransRecordsFragment fragment = (TransRecordsFragment) view;
        TransRecordsFragment.RecordAdapter adapter = fragment.adapter;
        // The lock keeps other code that synchronizes on the adapter from seeing the list half
        // rebuilt.
        synchronized (adapter) {
            adapter.records.clear();
            for (TransRecord record : records) {
                if (adapter.owner.filter.accept2(record)) {
                    adapter.records.add(record);
                }
            }
            // A non-empty list shows the recycler and hides the invite button and empty view; an
            // empty list shows the empty view and an invite button wired to a MediaUris click
            // handler.
            if (adapter.records.size() > 0) {
                adapter.owner.recyclerView.setVisibility(View.VISIBLE);
                TransRecordsFragment.hideInviteButton(adapter.owner);
                adapter.owner.emptyView.setVisibility(View.INVISIBLE);
            } else {
                adapter.owner.recyclerView.setVisibility(View.INVISIBLE);
                TransRecordsFragment ownerFragment = adapter.owner;
                if (ownerFragment.getView() != null) {
                    ownerFragment.getView().findViewById(R.id.trans_records_device_invite).setVisibility(View.VISIBLE);
                    ownerFragment.getView().findViewById(R.id.trans_records_device_invite).setOnClickListener(new MediaUris(ownerFragment));
                }
                adapter.owner.emptyView.setVisibility(View.VISIBLE);
            }
            int type = adapter.owner.filterType;
            // For filter types 2 and 3, the invite button is hidden whenever any rows were loaded,
            // even if the filter accepted none. Example: 5 rows loaded and 0 accepted shows the
            // button above, then hides it here.
            if (type == 2 || type == 3) {
                if (records.size() > 0) {
                    TransRecordsFragment.hideInviteButton(adapter.owner);
                }
            }
            type = adapter.owner.filterType;
            // Rows are re-sorted only for filter types 1 and 2, and only while the app is in a
            // sender or receiver role or connected.
            if (type == 1 || type == 2) {
                if (RoleState.getInstance().isSenderOrReceiver() || RoleState.getInstance().isConnected()) {
                    adapter.sortRecords(adapter.records);
                }
            }
            if (adapter.owner.getActivity() != null) {
                ((TransRecordsFragment.RecordActionListener) adapter.owner.getActivity()).onProgressChanged(adapter.owner.filterType, adapter.records.size());
                // The adapter refresh is posted to the UI thread through RecordsRefresh.
                adapter.owner.getActivity().runOnUiThread(new RecordsRefresh(adapter));
            }
        }

        TransRecordsFragment fragment2 = (TransRecordsFragment) view;
        TransRecordsFragment.RecordActionListener actionListener = (TransRecordsFragment.RecordActionListener) fragment2.getActivity();
        if (actionListener != null) {
            // Any selection is cleared after every reload, since the rows it pointed to may be
            // gone.
            actionListener.onSelectionCleared();
        }
    }

    @Override
    @NonNull
    public Loader onCreateLoader(int id, Bundle args) {
        RecordsLoader loader = null;
        // When idle, all records are loaded, newest first.
        if (SdkCore.getState() == DmConnectionState.STATE_IDLE) {
            loader = new RecordsLoader(AppContext.app, TransRecordContract.TRANSFER_URI, TransRecordContract.PROJECTION, null, null, "createtime DESC");
        } else {
            if (RoleState.getInstance().role.equals("role_sender") || RoleState.getInstance().role.equals("role_receiver")) {
                // In a sender or receiver role, the rows are limited to the current peer's device
                // when that peer is known to SdkCore; otherwise all records are loaded.
                if (SdkCore.getInstance().getPeer(RoleState.getInstance().imei) == null) {
                    loader = new RecordsLoader(AppContext.app, TransRecordContract.TRANSFER_URI, TransRecordContract.PROJECTION, null, null, "createtime DESC");
                } else {
                    String imei = RoleState.getInstance().imei;
                    loader = new RecordsLoader(AppContext.app, TransRecordContract.TRANSFER_URI, TransRecordContract.PROJECTION, "device=?", new String[]{imei}, "createtime DESC");
                }
            } else {
                loader = new RecordsLoader(AppContext.app, TransRecordContract.TRANSFER_URI, TransRecordContract.PROJECTION, null, null, "createtime DESC");
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Cursor data) {
        // Each load result passes through updateRecords, which reads the cursor to the end and
        // then closes it.
        updateRecords(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {

    }

    @Override
    public void onContainerClicked() {
        ((TransRecordsFragment) view).onContainerClicked();
    }
}
