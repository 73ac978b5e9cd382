/*
 * Keeps outgoing HTTP jobs in a SQLite table so uploads outlive a failed request. enqueue hands a
 * job to a thread pool that runs saveJob. saveJob stamps the JSON body, encrypts the serialized
 * job into a row and tries an immediate send. sendJob posts the body, then deletes the row on
 * success or writes a lowered count on failure. Row access goes through methods synchronized on
 * the store, and saveJob and FlushJobsTask lock the same monitor, so saves, trims and flushes do
 * not interleave.
 */
package app.event.job;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import app.boot.AppContext;
import app.net.HttpError;
import app.core.main.module.net.callback.ResponseCallback2;
import app.permission.ApkInstaller;
import app.transfer.SdkCore;

import device.identity.CipherHelper;
import device.identity.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class JobStore {

    /**
     * Shared by every store, so thread names come from one counter: HttpJob-1, HttpJob-2 and so
     * on.
     */
    public static final JobThreadFactory threadFactory = new JobThreadFactory();
    /**
     * Built lazily by getInstance from the application context.
     */
    public static JobStore instance;
    public JobDbHelper dbHelper;
    public ExecutorService executor;
    /**
     * Counts usb usage app actions seen by sendJob in this process; once it passes 10, such jobs
     * are deleted instead of posted.
     */
    public int usbUsageCount = 0;
    /**
     * Incremented by enqueue before the save is queued. saveJob trims when the value is a multiple
     * of 100, so the 100th and 200th enqueues each lead to a trim after their save.
     */
    public int jobCount = 0;
    /**
     * Cleared by FlushJobsTask when it returns.
     */
    public boolean flushing;
    /**
     * Written by trimOldJobs when the table holds more than 500 rows and the stored time is not on
     * the same day as now.
     */
    public long lastTrimTime = 0;

    public JobStore(Context context) {
        this.dbHelper = new JobDbHelper(context);
        // One core thread and at most four. With an unbounded LinkedBlockingQueue,
        // ThreadPoolExecutor adds threads beyond the core only when the queue refuses a task, so
        // saves run one after another on a single thread.
        this.executor = new ThreadPoolExecutor(1, 4, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue(), threadFactory);
    }

    /**
     * Only jobs with action 0 and a uri are stored and sent; any other job is ignored without
     * error. The mode argument picks the row key, while job.mode is stored as the row's mode
     * column.
     */
    public static void saveJob(JobStore manager, int mode, NetJob job) {
        synchronized (manager) {
            if (job.action == 0) {
                if (job.uri != null) {
                    // Every stored row starts with count 10, and each failed post writes the count
                    // minus one back to the row.
                    job.count = 10;
                    SQLiteDatabase db = manager.dbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("mode", job.mode);
                    // Adds the app version code and the current time to the body before it is
                    // serialized. If the body is not valid JSON, the exception is printed and the
                    // body is stored unchanged.
                    try {
                        String body = job.body;
                        JSONObject jsonObject = new JSONObject(body);
                        jsonObject.put("vcode", String.valueOf(ApkInstaller.getVersionCode()));
                        jsonObject.put("gent", String.valueOf(System.currentTimeMillis()));
                        job.body = jsonObject.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The whole job, not just its body, is serialized through NetJob.toString and
                    // encrypted; loadJob reverses both steps.
                    values.put("job", CipherHelper.encrypt(job.toString().getBytes()));
                    values.put("count", job.count);
                    // mode 0 keeps every job; otherwise the job stored under the same uri key is replaced
                    String key;
                    if (mode == 0) {
                        // Appending the current milliseconds makes keys differ between saves. For
                        // example, two mode 0 saves to "/v3/action" a few milliseconds apart
                        // produce two rows.
                        key = AppHelper.md5Hex(job.uri) + System.currentTimeMillis();
                    } else {
                        key = AppHelper.md5Hex(job.uri);
                        // findJobIdByKey returns the first matching row or -1, so at most one
                        // earlier row is removed.
                        long existing = manager.findJobIdByKey(key);
                        if (existing >= 0) {
                            manager.deleteJob(existing);
                        }
                    }
                    values.put("key", key);
                    // insert returns the new row id, and rowId is set before sendJob so its
                    // callbacks update or delete this row.
                    job.rowId = db.insert("job", null, values);
                    manager.sendJob(job);
                    if (manager.jobCount % 100 == 0) {
                        manager.trimOldJobs();
                    }
                }
            }
        }
    }

    /**
     * Synchronized on the class so concurrent first calls create a single store.
     */
    public static synchronized JobStore getInstance() {
        if (instance == null) {
            instance = new JobStore(AppContext.app);
        }
        return instance;
    }

    /**
     * Reads every row id, then deletes the first rows the cursor yields until 1500 remain. Errors
     * are printed and not rethrown.
     */
    public final synchronized void trimOldJobs() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            cursor = db.query("job", new String[]{"_id"}, null, null, null, null, null);
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 500 && !AppHelper.isSameDay(this.lastTrimTime, System.currentTimeMillis())) {
                    this.lastTrimTime = System.currentTimeMillis();
                }
                // keep at most 1500 jobs, deleting the oldest rows first
                if (count >= 1500) {
                    try {
                        int idIndex = cursor.getColumnIndex("_id");
                        // For example, 1520 rows gives trimCount 20. Each delete lowers it by one,
                        // and the loop breaks when it reaches 0, leaving 1500 rows.
                        int trimCount = count - 1500;
                        while (cursor.moveToNext()) {
                            int end = trimCount - 1;
                            if (trimCount <= 0) {
                                break;
                            }
                            db.delete("job", "_id = ?", new String[]{String.valueOf(cursor.getLong(idIndex))});
                            trimCount = end;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // The cursor is closed on the normal path here and again in each catch branch, because
            // there is no finally block.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Throwable th) {
            // Throwables that are not Exceptions still close the cursor before they propagate to
            // the caller.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Returns at once; the save and the first send attempt happen on the pool thread. Passing mode
     * 0 gives every enqueued job its own row under a timestamped key.
     */
    public void enqueue(NetJob job) {
        this.jobCount++;
        this.executor.execute(new SaveJobTask(this, 0, job));
    }

    /**
     * Errors are printed and ignored, and an id that matches no row deletes nothing.
     */
    public final synchronized void deleteJob(long rowId) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        try {
            db.delete("job", "_id=?", new String[]{String.valueOf(rowId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the ids of all rows, or an empty list when the table is empty or the read fails; it
     * never returns null.
     */
    public final synchronized List<Long> getJobIds() {
        ArrayList<Long> jobIds = new ArrayList<>();
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            Cursor cursor = db.query("job", new String[]{"_id"}, null, null, null, null, null);
            if (cursor != null) {
                try {
                    int idIndex = cursor.getColumnIndex("_id");
                    while (cursor.moveToNext()) {
                        jobIds.add(cursor.getLong(idIndex));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jobIds;
    }

    /**
     * Returns null when no row has this id or the read fails. Only the count column is copied onto
     * the job, not time.
     */
    public final synchronized NetJob loadJob(long rowId) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        try {
            Cursor cursor = db.query("job", new String[]{"job", "time", "count"},
                    "_id=? ", new String[]{String.valueOf(rowId)}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        byte[] blob = cursor.getBlob(cursor.getColumnIndex("job"));
                        // if decryption fails the raw blob is parsed as is
                        try {
                            blob = CipherHelper.decryptCipher.doFinal(blob);
                        } catch (Exception e) {
                            e.getMessage();
                        }
                        // fromJson catches parse errors and returns a job with defaults. An
                        // unreadable blob therefore becomes a job with a null body, which
                        // FlushJobsTask deletes as empty.
                        NetJob job = NetJob.fromJson(new String(blob));
                        job.count = cursor.getInt(cursor.getColumnIndex("count"));
                        return job;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        try {
            if (this.dbHelper != null) {
                this.dbHelper.close();
            }
            if (this.executor != null && !this.executor.isShutdown()) {
                this.executor.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a uri or a network. A skipped job keeps its row and is tried again by
     * the next flush.
     */
    public final void sendJob(final NetJob job) {
        if (job.uri != null && NetworkUtil.isNetworkAvailable()) {
            // && binds tighter than ||, so this reads as (mode 0 and not on Wi-Fi) or reporting
            // disabled. For example, a mode 1 job on mobile data is still sent unless reporting is
            // disabled.
            if (job.mode == 0 && !NetworkUtil.isWifi() || SdkCore.isReportingDisabled()) {
                return;
            }
            try {
                JSONObject params = null;
                boolean dropJob = false;
                boolean isAppAction = "/v3/appaction".equals(job.uri);
                try {
                    // If the body cannot be parsed, params stays null and the post still goes
                    // ahead with null params.
                    params = new JSONObject(job.body);
                    String pkg = params.optString("pkg");
                    // only the first 10 usb usage app actions are sent, later ones are dropped
                    if (isAppAction && "com.android.system.op.usbusage".equals(pkg) && ++this.usbUsageCount > 10) {
                        dropJob = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (dropJob) {
                    deleteJob(job.rowId);
                } else if (job.action == 0) {
                    String url = job.uri;
                    // Relative uris such as "/v3/action" are expanded by AppHelper.buildUrl;
                    // absolute http or https URLs are used as given.
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = AppHelper.buildUrl(url);
                    }
                    AppHelper.postRequestCallback(url, params, new ResponseCallback2() {
                        @Override
                        public void onFailure(HttpError httpError, Exception e, int i) {
                            // The row is kept, stamped with the failure time and given count minus
                            // one. For example, a freshly saved job goes from 10 to 9. A flushed
                            // job carries the count read by loadJob, so each further failure
                            // lowers the stored value by one more.
                            long rowId = job.rowId;
                            int count = job.count;
                            synchronized (JobStore.this) {
                                SQLiteDatabase db = JobStore.this.dbHelper.getWritableDatabase();
                                ContentValues cv = new ContentValues();
                                cv.put("time", System.currentTimeMillis());
                                cv.put("count", count - 1);
                                try {
                                    db.update("job", cv, "_id=?",
                                            new String[]{String.valueOf(rowId)});
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onSuccess(Object o, int i) {
                            // The response body is not inspected; any success deletes the row.
                            String str = (String) o;
                            JobStore.this.deleteJob(job.rowId);
                        }
                    });
                }
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Returns the id of the first row with this key, or -1 when none matches or the query fails.
     */
    public final synchronized long findJobIdByKey(String key) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        try {
            Cursor cursor = db.query("job", new String[]{"_id"},
                    "key=?", new String[]{key}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // Column 0 is _id, the only column requested.
                        return cursor.getLong(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Names each pool thread from a counter that starts at 1 and increases once per created
     * thread.
     */
    public static class JobThreadFactory implements ThreadFactory {
        public AtomicInteger threadCount;

        public JobThreadFactory() {
            this.threadCount = new AtomicInteger(1);
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r);
            thread.setName(new StringBuilder("HttpJob-").append(this.threadCount.getAndIncrement()).toString());
            return thread;
        }
    }

    /**
     * Database "job.db" at schema version 2. The time column is written only by sendJob's failure
     * handler.
     */
    public class JobDbHelper extends SQLiteOpenHelper {

        public JobDbHelper(Context context) {
            super(context, "job.db", null, 2);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int version1, int version2) {
            // On an upgrade from an older version, the table is dropped and recreated, so any
            // queued jobs are lost.
            db.execSQL("drop table if exists job");
            db.execSQL("create table job (_id integer primary key autoincrement, " +
                    "count integer, " +
                    "mode integer, " +
                    "time integer, " +
                    "key text, " +
                    "job blob)");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table job (_id integer primary key autoincrement, " +
                    "count integer, " +
                    "mode integer, " +
                    "time integer, " +
                    "key text, " +
                    "job blob)");
        }
    }
}
