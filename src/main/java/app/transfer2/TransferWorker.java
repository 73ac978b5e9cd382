/*
 * Runs a transfer worker with two separate loops. A HandlerThread takes message codes that change
 * listeners, timed tasks and cached rows, and the public notify and update methods either act at
 * once when already on that thread or post the matching code. The `queries` cache maps a row id to
 * a loaded DownloadInfo and the timed tasks watching it. The `run` loop collects provider writes
 * that `scheduleUpdate` merges per uri, waits until each is due, and writes any that are left when
 * it stops. `run` loops only while `running` is true, and the constructor never sets it.
 */
package app.transfer2;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.SparseArray;

import app.transfer.SdkCore;
import app.transfer.model.DownloadColumns;
import app.transfer.model.DownloadInfo;
import app.transfer.model.TransferManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TransferWorker implements Runnable {
    /**
     * One row loaded from the provider plus the timed tasks registered for its id; the entry
     * leaves `queries` once its callback list is empty.
     */
    public static class CacheEntry {
        public DownloadInfo task;
        public LinkedList<TransferManager.TimedTask> callbacks = new LinkedList<>();
    }

    /**
     * Values waiting to be written to one uri; a dueTime of 0 means the update is due at once.
     */
    public class PendingUpdate {
        public long dueTime;
        public Uri uri;
        public ContentValues values;

        private PendingUpdate() {
        }
    }

    public Context context;
    public HandlerThread handlerThread;
    public List<TransferManager.TransferListener> listeners;
    /**
     * Guarded by its own lock, while `takeNextPending` waits on this object's monitor, so
     * producers take both locks in turn.
     */
    public LinkedList<PendingUpdate> pendingUpdates;
    public Handler.Callback messageCallback = new Handler.Callback() {
        @Override // android.os.Handler.Callback
        public boolean handleMessage(Message message) {
            int i = message.what;
            if (i == 1) {
                // A listener is added only once, and only a newly added one gets onCleared.
                if (!TransferWorker.this.listeners.contains((TransferManager.TransferListener) message.obj)) {
                    TransferWorker.this.listeners.add((TransferManager.TransferListener) message.obj);
                    ((TransferManager.TransferListener) message.obj).onCleared();
                }
            } else if (i == 2) {
                TransferWorker.this.listeners.remove((TransferManager.TransferListener) message.obj);
            } else if (i == 3) {
                // Codes 3 and 4 take the row id from arg2, while code 5 passes arg1 as the delay
                // value to match.
                TransferWorker.this.onRegisterTimedTask(message.arg2, (TransferManager.TimedTask) message.obj);
            } else if (i == 4) {
                TransferWorker.this.onUnregisterTimedTask(message.arg2, (TransferManager.TimedTask) message.obj);
            } else if (i == 5) {
                TransferWorker.this.onUnregisterAllTimedTask(message.arg1);
            } else if (i == 6) {
                TransferWorker.this.dispatchTaskDeleted((DownloadInfo) message.obj);
            } else if (i == 7) {
                // Code 7 carries either a single DownloadInfo or a whole list, and the object's
                // type picks the listener call.
                if (message.obj instanceof DownloadInfo) {
                    TransferWorker.this.dispatchTaskChanged((DownloadInfo) message.obj);
                } else {
                    TransferWorker.this.dispatchTaskListChanged((List) message.obj);
                }
            } else if (i == 8) {
                TransferWorker.this.dispatchTasksDeleted((int[]) message.obj);
            } else if (i == 9) {
                // `updateTask` posts ContentValues with the id in arg1, and `updateTasks` posts an
                // IdValuesPair, so the object's type picks the branch.
                if (message.obj instanceof ContentValues) {
                    TransferWorker.this.applyUpdate(message.arg1, (ContentValues) message.obj);
                } else {
                    TransferWorker.this.applyBatchUpdate((TransferManager.IdValuesPair) message.obj);
                }
            } else if (i == 10) {
                TransferWorker.this.dispatchTaskResumed((DownloadInfo) message.obj);
            } else if (i == 11) {
                TransferWorker.this.dispatchTaskPaused((DownloadInfo) message.obj);
            } else if (i == 100) {
                // Code 100 is posted by the constructor, so this reset comes before any message
                // queued later on this handler.
                TransferWorker.this.reset_transfer_state();
            }
            return true;
        }
    };
    public Handler handler;
    public PendingUpdate pending;
    public SparseArray<CacheEntry> queries;
    public boolean running;
    public Thread thread;

    /**
     * On the worker thread listeners are called inline; from any other thread the call is posted,
     * so listeners always run on the worker thread.
     */
    public void notifyTaskDeleted(DownloadInfo downloadInfo) {
        if (isWorkerThread()) {
            dispatchTaskDeleted(downloadInfo);
        } else {
            this.handler.sendMessage(this.handler.obtainMessage(6, downloadInfo));
        }
    }

    public void notifyTaskChanged(DownloadInfo downloadInfo) {
        if (isWorkerThread()) {
            dispatchTaskChanged(downloadInfo);
        } else {
            this.handler.sendMessage(this.handler.obtainMessage(7, downloadInfo));
        }
    }

    public void notifyTasksDeleted(int[] iArr) {
        if (isWorkerThread()) {
            dispatchTasksDeleted(iArr);
        } else {
            this.handler.sendMessage(this.handler.obtainMessage(8, iArr));
        }
    }

    public final void dispatchTaskPaused(DownloadInfo downloadInfo) {
        Iterator<TransferManager.TransferListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onItemPaused(downloadInfo);
        }
    }

    /**
     * With z true every callback gets null in place of the info, which deletion uses. The row id
     * still comes from the cached task.
     */
    public final void dispatchEntry(CacheEntry cacheEntry, boolean z) {
        Iterator<TransferManager.TimedTask> it = cacheEntry.callbacks.iterator();
        while (it.hasNext()) {
            TransferManager.TimedTask next = it.next();
            long j = cacheEntry.task.rowId;
            DownloadInfo downloadInfo = cacheEntry.task;
            if (z) {
                downloadInfo = null;
            }
            next.execute(j, downloadInfo);
        }
    }

    public final void dispatchTaskResumed(DownloadInfo downloadInfo) {
        Iterator<TransferManager.TransferListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onItemResumed(downloadInfo);
        }
    }

    /**
     * A cached id gets the task added and run at once with the cached info, and a duplicate
     * registration neither adds nor runs it again. Otherwise the row is read from transferUri. If
     * it is found, the task runs and a new entry is cached. If it is missing or reading fails, the
     * task runs with null and nothing is cached, so a later unregister does nothing.
     */
    private void onRegisterTimedTask(int i, TransferManager.TimedTask timedTask) {
        CacheEntry findEntry = this.queries.get(i);
        if (findEntry != null) {
            if (!findEntry.callbacks.contains(timedTask)) {
                findEntry.callbacks.add(timedTask);
                timedTask.execute(i, findEntry.task);
                return;
            }
            return;
        }
        DownloadInfo downloadInfo = null;
        Cursor query = this.context.getContentResolver().query(TransferManager.transferUri, null, "_id=" + i, null, null);
        if (query != null) {
            try {
                DownloadColumns fromCursor = DownloadColumns.fromCursor(query);
                // Only the first matching row is used.
                if (query.moveToNext()) {
                    downloadInfo = new DownloadInfo(query, fromCursor);
                }
            } catch (Exception unused) {
            } finally {
                query.close();
            }
        }
        if (downloadInfo != null) {
            CacheEntry cacheEntry = new CacheEntry();
            cacheEntry.task = downloadInfo;
            cacheEntry.callbacks.add(timedTask);
            timedTask.execute(i, downloadInfo);
            this.queries.put(i, cacheEntry);
            return;
        }
        timedTask.execute(i, null);
    }

    private void onUnregisterTimedTask(int i, TransferManager.TimedTask timedTask) {
        CacheEntry findEntry = this.queries.get(i);
        if (findEntry != null) {
            // The entry is dropped when its last callback goes, so a later registration reloads
            // the row.
            findEntry.callbacks.remove(timedTask);
            if (findEntry.callbacks.size() == 0) {
                this.queries.remove(i);
            }
        }
    }

    /**
     * Every callback whose delay equals i is removed from every entry. Emptied entries leave the
     * array, which shifts later entries down one index. For example, if entries 0, 1 and 2 exist
     * and 1 empties, i2 drops to 0 and then rises to 1, which is where the old entry 2 now sits.
     */
    private void onUnregisterAllTimedTask(int i) {
        int i2 = 0;
        while (true) {
            if (i2 >= this.queries.size()) {
                return;
            }
            CacheEntry valueAt = this.queries.valueAt(i2);
            Iterator<TransferManager.TimedTask> it = valueAt.callbacks.iterator();
            while (it.hasNext()) {
                if (it.next().delay == i) {
                    it.remove();
                }
            }
            if (valueAt.callbacks.size() == 0) {
                this.queries.remove(this.queries.keyAt(i2));
                i2--;
            }
            i2++;
        }
    }

    public final void dispatchTaskChanged(DownloadInfo downloadInfo) {
        Iterator<TransferManager.TransferListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onItemAdded(downloadInfo);
        }
    }

    public final void dispatchTaskListChanged(List<DownloadInfo> list) {
        Iterator<TransferManager.TransferListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onItemsLoaded(list);
        }
    }

    public final void dispatchTaskDeleted(DownloadInfo downloadInfo) {
        Iterator<TransferManager.TransferListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onItemRemoved(downloadInfo);
        }
    }

    /**
     * Each cached id is removed from the cache before its callbacks get null, and the listeners
     * then get the whole array once. An empty array reaches only the listeners.
     */
    public final void dispatchTasksDeleted(int[] iArr) {
        for (int i : iArr) {
            CacheEntry findEntry = findEntry(i);
            if (findEntry != null) {
                this.queries.remove(i);
                dispatchEntry(findEntry, true);
            }
        }
        Iterator<TransferManager.TransferListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onIdsChanged(iArr);
        }
    }

    /**
     * Cached callbacks fire only when applyValues reports that the cached info took the values.
     * Listeners are told in every case, including ids that are not cached.
     */
    public final void applyUpdate(int i, ContentValues contentValues) {
        CacheEntry findEntry = this.queries.get(i);
        if (!(findEntry == null || !findEntry.task.applyValues(contentValues))) {
            dispatchEntry(findEntry, false);
        }
        Iterator<TransferManager.TransferListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onItemUpdated(i, contentValues);
        }
    }

    /**
     * The same values are applied to each listed id, and listeners get the pair once rather than
     * once per id.
     */
    public final void applyBatchUpdate(TransferManager.IdValuesPair idValuesPair) {
        Iterator<Integer> it = idValuesPair.ids.iterator();
        while (it.hasNext()) {
            CacheEntry findEntry = findEntry(it.next().intValue());
            if (!(findEntry == null || !findEntry.task.applyValues(idValuesPair.values))) {
                dispatchEntry(findEntry, false);
            }
        }
        Iterator<TransferManager.TransferListener> it2 = this.listeners.iterator();
        while (it2.hasNext()) {
            it2.next().onBatchLoaded(idValuesPair);
        }
    }

    public final CacheEntry findEntry(int i) {
        return this.queries.get(i);
    }

    /**
     * The thread is started before `getLooper` is called, since a HandlerThread has no looper
     * until it runs.
     */
    public TransferWorker() {
        HandlerThread workerThread = new HandlerThread("transfer-workThread");
        this.handlerThread = workerThread;
        this.listeners = new LinkedList();
        this.pendingUpdates = new LinkedList<>();
        this.queries = new SparseArray<>();
        workerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper(), this.messageCallback);
        this.context = SdkCore.appContext;
        // The context is assigned before this message is sent, so the reset on the worker thread
        // can use it.
        this.handler.sendEmptyMessage(100);
    }

    // Takes the first pending update that is due, waiting until one becomes due.
    public final void takeNextPending() {
        // Clearing first means an interrupt returns with `pending` null, and `run` skips the
        // write.
        this.pending = null;
        long j = 0;
        while (true) {
            try {
                // The scan and the wait share this object's lock, so a notifyAll from
                // scheduleUpdate can't fall between them; the wait releases it for producers.
                synchronized (this) {
                    synchronized (this.pendingUpdates) {
                        Iterator<PendingUpdate> it = this.pendingUpdates.iterator();
                        // i counts the entries skipped before the due one and is then used as a
                        // list index. For example, with one entry due in 5000 ms followed by one
                        // due now, i is 1 and `remove(1)` takes the second entry.
                        int i = 0;
                        while (true) {
                            if (it.hasNext()) {
                                PendingUpdate next = it.next();
                                if (next.dueTime == 0) {
                                    this.pending = next;
                                    break;
                                }
                                long currentTimeMillis = next.dueTime - System.currentTimeMillis();
                                if (currentTimeMillis <= 0) {
                                    this.pending = next;
                                    break;
                                }
                                // j keeps the shortest positive time left, so the wait ends when
                                // the earliest delayed entry falls due.
                                if (j == 0 || currentTimeMillis < j) {
                                    j = currentTimeMillis;
                                }
                                i++;
                            } else {
                                break;
                            }
                        }
                        if (this.pending != null) {
                            this.pendingUpdates.remove(i);
                            return;
                        }
                    }
                    // A j of 0 means no delayed entry was seen, so only a `notifyAll` from
                    // `scheduleUpdate` ends the wait.
                    if (j == 0) {
                        wait();
                    } else {
                        wait(j);
                    }
                }
            } catch (InterruptedException unused) {
                return;
            }
        }
    }

    /**
     * Upload rows whose status is 8 or 9 become 12. Download rows with those statuses become 12,
     * 11 or 10 when net is 0, 1 or 2. The first exception skips all later updates.
     */
    private void reset_transfer_state() {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("status", (Integer) 12);
            this.context.getContentResolver().update(TransferManager.uploadUri, contentValues, "status=? OR status=?", new String[]{Integer.toString(8), Integer.toString(9)});
            contentValues.clear();
            contentValues.put("status", (Integer) 12);
            this.context.getContentResolver().update(TransferManager.downloadUri, contentValues, "net=? AND (status=? OR status=?)", new String[]{Integer.toString(0), Integer.toString(8), Integer.toString(9)});
            contentValues.clear();
            contentValues.put("status", (Integer) 11);
            this.context.getContentResolver().update(TransferManager.downloadUri, contentValues, "net=? AND (status=? OR status=?)", new String[]{Integer.toString(1), Integer.toString(8), Integer.toString(9)});
            contentValues.clear();
            contentValues.put("status", (Integer) 10);
            this.context.getContentResolver().update(TransferManager.downloadUri, contentValues, "net=? AND (status=? OR status=?)", new String[]{Integer.toString(2), Integer.toString(8), Integer.toString(9)});
        } catch (Exception unused) {
        }
    }

    public final boolean isWorkerThread() {
        // The caller is on the worker only when its thread id matches the HandlerThread's id.
        return Thread.currentThread().getId() == this.handlerThread.getId();
    }

    public void updateTask(int i, ContentValues contentValues) {
        if (isWorkerThread()) {
            applyUpdate(i, contentValues);
        } else {
            this.handler.sendMessage(this.handler.obtainMessage(9, i, 0, contentValues));
        }
    }

    public void updateTasks(List<Integer> list, ContentValues contentValues) {
        if (isWorkerThread()) {
            applyBatchUpdate(new TransferManager.IdValuesPair(list, contentValues));
        } else {
            // arg1 is 0 here and unused, since the IdValuesPair object selects the batch branch.
            this.handler.sendMessage(this.handler.obtainMessage(9, 0, 0, new TransferManager.IdValuesPair(list, contentValues)));
        }
    }

    // Merges the values into the pending update for the uri; delayed updates are due after 10 seconds.
    public void scheduleUpdate(ContentValues contentValues, Uri uri, boolean z) {
        // Uris whose path differs from transferUri's are read as an id and pushed to the cache and
        // listeners at once. Only the provider write is held back.
        if (!uri.getPath().equals(TransferManager.transferUri.getPath())) {
            updateTask((int) ContentUris.parseId(uri), contentValues);
        }
        synchronized (this.pendingUpdates) {
            Iterator<PendingUpdate> it = this.pendingUpdates.iterator();
            boolean z2 = false;
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                PendingUpdate next = it.next();
                // Later values overwrite earlier ones for the same keys. An immediate call makes a
                // delayed entry due now, while a delayed call leaves the entry's dueTime as it is,
                // so the delay never restarts. For example, a delayed call followed 2 s later by
                // an immediate call on the same uri gives one merged entry due at once.
                if (uri.equals(next.uri)) {
                    next.values.putAll(contentValues);
                    z2 = true;
                    if (!z) {
                        next.dueTime = 0;
                    }
                    break;
                }
            }
            if (!z2) {
                PendingUpdate pendingUpdate = new PendingUpdate();
                // The values are copied, so later edits by the caller do not change what gets
                // written.
                pendingUpdate.values = new ContentValues(contentValues);
                pendingUpdate.uri = uri;
                if (z) {
                    pendingUpdate.dueTime = System.currentTimeMillis() + 10000;
                }
                this.pendingUpdates.addLast(pendingUpdate);
            }
        }
        // Called under this object's monitor, as `notifyAll` requires, so a waiting
        // `takeNextPending` wakes and scans the list again.
        synchronized (this) {
            notifyAll();
        }
    }

    @Override // java.lang.Runnable
    public void run() {
        while (this.running && !Thread.interrupted()) {
            try {
                takeNextPending();
                // Entries with null or empty values are taken off the queue but never written.
                if (!(this.pending == null || this.pending.values == null || this.pending.values.size() == 0)) {
                    this.context.getContentResolver().update(this.pending.uri, this.pending.values, null, null);
                }
            } catch (Exception unused) {
            }
        }
        // Entries still queued are written whether due or not, and the list lock holds off
        // `scheduleUpdate` during the flush.
        synchronized (this.pendingUpdates) {
            Iterator<PendingUpdate> it = this.pendingUpdates.iterator();
            while (it.hasNext()) {
                PendingUpdate next = it.next();
                if ((next.values != null ? next.values.size() : 0) != 0) {
                    this.context.getContentResolver().update(next.uri, next.values, null, null);
                }
            }
        }
    }
}
