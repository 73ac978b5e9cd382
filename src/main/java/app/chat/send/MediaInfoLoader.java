/*
 * Caches upload rows read from TransferManager.cloudUploadUri, keyed by int id, and tells
 * registered LoadCallbacks when a row loads, changes or is dropped. All cache and callback changes
 * run inside queryCallback, one job at a time on the MessageHandler, with the job's what code
 * picking the action: 3 subscribe-and-load, 4 unsubscribe, 5 detach by owner id, 8 remove ids, 9
 * replace task, 10 set net. postRemove and postUpdate post codes 8 and 9; jobs with the other
 * codes carry their own arguments in arg1, arg2 and obj.
 */
package app.chat.send;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import app.message.MessageHandler;
import app.message.ScheduledJob;
import app.text.StringUtils2;
import app.transfer.model.TransferManager;
import chat.upload.TransferTask;

import java.util.Iterator;
import java.util.LinkedList;

public class MediaInfoLoader {

    /**
     * Callbacks that share the same id field are detached together by job 5; onLoaded gets null
     * when the row was not found or has been removed.
     */
    public static abstract class LoadCallback {

        public int id;

        public abstract void onLoaded(long id, TransferTask task);
    }


    /**
     * One cached row plus every callback currently subscribed to it.
     */
    public static class CacheEntry {
        public LinkedList<LoadCallback> callbacks = new LinkedList<LoadCallback>();
        public TransferTask info;
    }

    public Context context;

    public MediaInfoLoader(Context context) {
        this.context = context;
    }

    /**
     * Even with a zero delay the removal goes through the handler, so it is ordered after jobs
     * already queued.
     */
    public void postRemove(int[] ids) {
        this.handler.sendMessageDelayed(this.handler.obtainMessage(8, ids), 0L);
    }

    public SparseArray<CacheEntry> entries = new SparseArray<CacheEntry>();

    /**
     * Reports entry.info.id as the id; with remove true every callback gets null instead of the
     * task.
     */
    public final void notifyCallbacks(CacheEntry entry, boolean remove) {
        for (final LoadCallback cb : entry.callbacks) {
            cb.onLoaded(entry.info.id, remove ? null : entry.info);
        }
    }

    /**
     * The entry leaves the map before callbacks run, so a callback that looks the id up again
     * finds nothing; unknown ids are skipped.
     */
    public final void removeEntries(int[] ids) {
        for (int id : ids) {
            CacheEntry entry = findEntry(id);
            if (entry != null) {
                entries.remove(id);
                notifyCallbacks(entry, true);
            }
        }
    }

    public final CacheEntry findEntry(int id) {
        return entries.get(id);
    }

    /**
     * Job 9 only updates ids already cached; an update for an uncached task is dropped.
     */
    public void postUpdate(TransferTask task) {
        this.handler.sendMessageDelayed(this.handler.obtainMessage(9, 0, 0, task), 0L);
    }


    public MessageHandler.MessageCallback queryCallback = new MessageHandler.MessageCallback() {
        @Override
        public boolean handleMessage(ScheduledJob job) {
            // Job 3: arg2 is the row id and obj the callback to register.
            if (job.what == 3) {
                final int id = job.arg2;
                LoadCallback cb = (LoadCallback) job.obj;
                CacheEntry entry = entries.get(id);
                if (entry != null) {
                    // A callback already registered is neither added again nor called a second
                    // time.
                    if (!entry.callbacks.contains(cb)) {
                        entry.callbacks.add(cb);
                        cb.onLoaded(id, entry.info);
                    }
                } else {
                    // Cache miss: read the row from the provider by _id.
                    TransferTask task = null;
                    Cursor cursor = context.getContentResolver().query(TransferManager.cloudUploadUri,
                            null, StringUtils2.concatLong("_id=", id), null, null);

                    try {
                        if (cursor != null) {
                            if (cursor.moveToNext()) {
                                task = new TransferTask(cursor);
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // Only found rows are cached; a missing row gets a null answer and is queried
                    // again on the next request.
                    if (task != null) {
                        CacheEntry ncache = new CacheEntry();
                        ncache.info = task;
                        ncache.callbacks.add(cb);
                        cb.onLoaded(id, task);
                        entries.put(id, ncache);
                    } else {
                        cb.onLoaded(id, null);
                    }
                }
            } else if (job.what == 4) {
                int id = job.arg2;
                LoadCallback cb = (LoadCallback) job.obj;
                CacheEntry entry = entries.get(id);
                if (entry != null) {
                    entry.callbacks.remove(cb);
                    // When the last subscriber leaves, the entry goes too, so a later job 3
                    // reloads it from the provider.
                    if (entry.callbacks.size() == 0) {
                        entries.remove(id);
                    }
                }
            } else if (job.what == 5) {
                // Unlike jobs 3 and 4, job 5 reads its id from arg1 and matches it against
                // LoadCallback.id.
                int id = job.arg1;
                for (int i = 0; i < entries.size(); i++) {
                    CacheEntry cacheEntry = entries.valueAt(i);
                    Iterator<MediaInfoLoader.LoadCallback> it = cacheEntry.callbacks.iterator();
                    while (it.hasNext()) {
                        LoadCallback lc = it.next();
                        if (lc.id == id) {
                            it.remove();
                        }
                    }
                    if (cacheEntry.callbacks.size() == 0) {
                        // removeAt shifts later entries down by one, so i-- re-checks the same
                        // index; removing at i=2 of four entries moves index 3 to 2.
                        entries.removeAt(i);
                        i--;
                    }
                }
            } else if (job.what == 8) {
                removeEntries((int[]) job.obj);
            } else if (job.what == 9) {
                TransferTask task = (TransferTask) job.obj;
                // Entries are keyed by int, so the long task id is cast before lookup.
                final CacheEntry entry = findEntry((int) task.id);
                if (entry != null) {
                    entry.info = task;
                    notifyCallbacks(entry, false);
                }
            } else if (job.what == 10) {
                // Job 10: arg1 is the row id and arg2 the new net value written into the cached
                // task.
                int id = job.arg1;
                int net = job.arg2;
                final CacheEntry entry = entries.get(id);
                if (entry != null) {
                    entry.info.net = net;
                    notifyCallbacks(entry, false);
                }
            }
            // Every code, including unknown ones, reports the job as handled.
            return true;
        }
    };
    public MessageHandler handler = new MessageHandler(queryCallback);
}
