/*
 * Schedules and tracks downloads stored in the transfer content provider. Nearly all work runs on
 * TaskHandler, which shares the TransferWorker's handler thread. Connectivity changes, routed
 * commands, thumbnail start and finish, the concurrency setup and per-device resume or pause all
 * arrive there as messages. Commands read and write provider rows, mirror each change into the
 * TransferWorker and move tasks in and out of DownloadQueue, while ThumbLoader fetches preview
 * images alongside the downloads. Finished tasks come back through DownloadCallback, whose
 * runnables call executeCommand to notify the source device and decide whether to requeue.
 */
package app.download.batch;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.brivanix.transfer.utils.DmHelpers;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import app.transfer.Peer;
import app.transfer.SdkCore;
import app.transfer.media.CloudCommand;
import app.transfer.media.TransferQuery;
import app.transfer.model.DownloadColumns;
import app.transfer.model.DownloadInfo;
import app.transfer.model.EncryptionKey;
import app.transfer.model.TaskHolder;
import app.transfer.model.ThumbCache;
import app.transfer.model.TransferItem;
import app.transfer.model.TransferManager;
import app.download.state.DownloadGlobals;
import app.transfer2.TransferWorker;
import app.util.Logger;
import app.util.FileUtils;

public class DownloadManager {

    private static final String TAG = "DmDownloadManager";

    public Context context;
    public ContentResolver contentResolver;
    public TransferWorker controller;
    public DownloadQueue scheduler;
    public ThumbLoader thumbQueue;
    public ConnectivityManager connectivityManager;
    /**
     * stop performs its teardown only while this is true and then clears it, so a second stop does
     * nothing.
     */
    public boolean running;

    /**
     * Field initializers, including listener and connectivityReceiver, have already run before
     * this body, so the queues below receive a non-null callback.
     */
    public DownloadManager(TransferWorker worker) {
        controller = worker;
        context = SdkCore.appContext;
        contentResolver = context.getContentResolver();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Starts at 8 active tasks and 1 per key; initConcurrency later resets these limits from
        // the CPU count.
        scheduler = new DownloadQueue(context, listener, 8, 1);
        scheduler.store = controller;
        thumbQueue = new ThumbLoader(context, listener, 8);
        // Must be assigned before postMessage below, which reads it. Binding to the worker's
        // looper puts every handleMessage call on that one thread, so the cases below never run
        // concurrently with each other.
        handler = new TaskHandler(controller.handlerThread.getLooper());
        // Message 102 defers initConcurrency to the handler thread, so the sysfs listing is not
        // read inside the constructor.
        postMessage(102, 0, 0, null, false);
    }

    public TaskHandler handler;

    /**
     * Dispatches on msg.what; codes that have no case are dropped without effect.
     */
    public class TaskHandler extends Handler {
        public TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Arrives 3 seconds after a connectivity broadcast and requeues stored tasks that
                // fit the current network type.
                case 7: {
                    NetworkInfo info;
                    try {
                        info = connectivityManager.getActiveNetworkInfo();
                        // If there is no active network, or the lookup throws, the case ends with
                        // nothing requeued.
                        if (info == null) {
                            break;
                        }
                    } catch (Exception e) {
                        break;
                    }
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        Random random = DmHelpers.random;
                        // On Wi-Fi, the rescan is skipped while SdkCore.isWifiJoined() is true.
                        if (SdkCore.isWifiJoined()) {
                            break;
                        }
                    }
                    // The cloud mask depends on the network, 6 on Wi-Fi and 4 otherwise. It is
                    // combined with status mask 19 and cloud ids 0, 1 and 4 below.
                    int type = info.getType() == ConnectivityManager.TYPE_WIFI ? 6 : 4;
                    TransferQuery query = new TransferQuery();
                    query.statusMask = 19;
                    query.cloudMask = type;
                    query.orderBy(1, 1);
                    query.addCloudId(0);
                    query.addCloudId(1);
                    query.addCloudId(4);
                    Cursor cursor = query.query(contentResolver, null, TransferManager.downloadUri);
                    if (cursor != null) {
                        try {
                            DownloadColumns index = DownloadColumns.fromCursor(cursor);
                            // On an empty cursor, moveToFirst leaves it after the last row, so the
                            // loop does not run. Otherwise each row is rebuilt as a DownloadTask
                            // and sent through command 5, which is scheduleTask.
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                DownloadTask task = new DownloadTask(context, cursor, index);
                                handleCommand(5, task);
                                cursor.moveToNext();
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                    break;
                }
                case 1: {
                    // Routed commands carry the command code in arg1 and its argument in obj.
                    handleCommand(msg.arg1, msg.obj);
                    break;
                }
                case 100: {
                    // arg1 holds the thumbnail result; handleThumbDone treats only 0 as success.
                    ThumbItem item = (ThumbItem) msg.obj;
                    Logger.logVerbose(TAG, "thumb done " + item.url + msg.arg1);
                    handleThumbDone(item, msg.arg1);
                    break;
                }
                case 101: {
                    ThumbItem item = (ThumbItem) msg.obj;
                    Logger.logVerbose(TAG, "thumb new " + item.url);
                    handleThumbTask(item);
                    break;
                }
                case 102: {
                    initConcurrency();
                    break;
                }
                case 2: {
                    // Resumes every stored task of the device named in obj. It uses cloud mask 1,
                    // with the same status mask and ordering as case 7.
                    String device = (String) msg.obj;
                    TransferQuery query = new TransferQuery();
                    query.statusMask = 19;
                    query.device = device;
                    query.orderBy(1, 1);
                    query.cloudMask = 1;
                    Cursor cursor = query.query(contentResolver, null, TransferManager.downloadUri);
                    if (cursor != null) {
                        try {
                            DownloadColumns index = DownloadColumns.fromCursor(cursor);
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                DownloadTask task = new DownloadTask(context, cursor, index);
                                handleCommand(5, task);
                                cursor.moveToNext();
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                    break;
                }
                case 3: {
                    String device = (String) msg.obj;
                    handleCloudPause(device);
                    break;
                }
            }
        }
    }

    /**
     * Counts the entries under /sys/devices/system/cpu/ that CpuFileFilter accepts; if the listing
     * fails for any reason, the count stays 1. Four or more allows 8 concurrent downloads and
     * fewer allows 4, with every key limited to one at a time. For example, 2 accepted entries
     * gives maxActive 4. startWaiting is then called so queued tasks can use the new limits.
     */
    private void initConcurrency() {
        int cores = 1;
        try {
            cores = FileUtils.getFile("/sys/devices/system/cpu/").listFiles(new CpuFileFilter(this)).length;
        } catch (Exception e) {
        }
        if (cores >= 4) {
            scheduler.maxActive = 8;
            scheduler.maxPerKey = 1;
            scheduler.startWaiting();
        } else {
            scheduler.maxActive = 4;
            scheduler.maxPerKey = 1;
            scheduler.startWaiting();
        }
    }

    /**
     * Holds the activeTasks lock for both passes. Active tasks of the device are paused through
     * pause(), while waiting ones are removed from the queue and given status 12 through
     * setStatus. Tasks with a null device never match, and a null device argument matches nothing.
     */
    private void handleCloudPause(String device) {
        DownloadQueue queue = scheduler;
        synchronized (queue.activeTasks) {
            for (DownloadTask task : queue.activeTasks) {
                if (task.device != null && task.device.equals(device)) {
                    task.pause();
                }
            }
            Iterator<DownloadTask> iterator = queue.waitingTasks.iterator();
            while (iterator.hasNext()) {
                DownloadTask task = iterator.next();
                if (task.device != null && task.device.equals(device)) {
                    iterator.remove();
                    queue.setStatus(task, 12);
                }
            }
        }
    }

    /**
     * Frees the item's running slot and fills it from the head of waiting. Since handleThumbTask
     * inserts at index 0, the most recently requested thumbnail starts first.
     */
    private void handleThumbDone(ThumbItem item, int result) {
        ThumbLoader loader = thumbQueue;
        loader.running.remove(item);
        if (--loader.runningCount < loader.maxRunning && loader.waiting.size() > 0) {
            ThumbItem next = loader.waiting.remove(0);
            loader.running.add(next);
            loader.runningCount++;
            new ThumbThread(loader.context, next, loader.listener);
        }

        // Only result 0 records the cache path. Each task that shared the image gets thumbcache
        // set to the key and thumbflag set to 1, both in its provider row and in the controller's
        // copy. Any other result leaves the rows as they were.
        if (result == 0) {
            ContentValues values;
            for (DownloadTask task : item.tasks) {
                task.thumbCache = item.key;
                values = new ContentValues();
                values.put("thumbcache", item.key);
                values.put("thumbflag", 1);
                contentResolver.update(task.uri, values, null, null);
                controller.updateTask(task.rowId, values);
            }
        }
    }

    /**
     * Items without a url are ignored. An item equal, by ThumbItem's equals, to one already
     * waiting or running is merged into that entry, adding only tasks not yet present, so one
     * image is fetched once for many tasks. Otherwise the item starts at once when runningCount is
     * below maxRunning, or is queued at the front of waiting.
     */
    private void handleThumbTask(ThumbItem item) {
        if (item.url != null) {
            ThumbLoader loader = thumbQueue;
            int index = loader.waiting.indexOf(item);
            if (index >= 0) {
                ThumbItem queued = loader.waiting.get(index);
                for (DownloadTask task : item.tasks) {
                    if (!queued.tasks.contains(task)) {
                        queued.tasks.add(task);
                    }
                }
                return;
            }
            int runningIndex = loader.running.indexOf(item);
            if (runningIndex >= 0) {
                ThumbItem loading = loader.running.get(runningIndex);
                for (DownloadTask task : item.tasks) {
                    if (!loading.tasks.contains(task)) {
                        loading.tasks.add(task);
                    }
                }
                return;
            }
            if (loader.runningCount < loader.maxRunning) {
                loader.running.add(item);
                loader.runningCount++;
                new ThumbThread(loader.context, item, loader.listener);
                return;
            }
            loader.waiting.add(0, item);
        }
    }

    public TaskCallback listener = new DownloadCallback(this);

    /**
     * Each connectivity broadcast that finds an active network schedules its own message 7,
     * delayed 3000 ms, so several quick broadcasts cause several rescans. Exceptions from the
     * network lookup are swallowed.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                try {
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    if (info != null) {
                        Message message = new Message();
                        message.what = 7;
                        message.obj = null;
                        message.arg1 = 0;
                        message.arg2 = 0;
                        handler.sendMessageDelayed(message, 3000L);
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Sends a JSON tip message to toDevice with tmsg 1, this device's sessionId and the given
     * fields; md5 is added only when non-empty. Nothing is sent while SdkCore.instance is null. A
     * JSONException keeps the fields put so far, and the message is still sent.
     */
    private static void sendTipMsg(String toDevice, int cmd, String key, int param, String title, String md5) {
        SdkCore core = SdkCore.instance;
        if (core != null) {
            String device = SdkCore.sessionId;
            JSONObject object = new JSONObject();
            try {
                object.put("tmsg", 1);
                object.put("cmd", cmd);
                object.put("device", device);
                object.put("key", key);
                object.put("param", param);
                object.put("title", title);
                if (!TextUtils.isEmpty(md5)) {
                    object.put("md5", md5);
                }
            } catch (JSONException e) {
            }
            core.sendMessage(object, toDevice);
        }
    }

    /**
     * Handles a task that has ended with the given state. Unless state is 20, the source device is
     * sent cmd 3 with the task's status, and the md5 is included only for state 0. The task then
     * goes through pauseTask, and states 10, 11 and 12 may put it back in the queue.
     */
    public static void executeCommand(DownloadManager manager, int state, DownloadTask task) {
        if (state != 20) {
            sendTipMsg(task.device, 3, task.key, task.status, "", state == 0 ? task.md5 : null);
        }
        manager.scheduler.pauseTask(task);
        if (state == 10 || state == 11 || state == 12) {
            // Cloud tasks are requeued on any network, but only while DmHelpers.findPeer still
            // finds their device.
            if (task.isCloud()) {
                if (DmHelpers.findPeer(task.device) != null) {
                    manager.scheduler.enqueue(task);
                }
                return;
            }
            NetworkInfo info = manager.connectivityManager.getActiveNetworkInfo();
            // Since && binds tighter, this reads as info == null || (Wi-Fi &&
            // SdkCore.isWifiJoined()). So no network, or a joined Wi-Fi, requeues nothing.
            if (info == null || info.getType() == ConnectivityManager.TYPE_WIFI && SdkCore.isWifiJoined()) {
                return;
            }
            // State 11 requeues only on Wi-Fi and state 10 on any network, while state 12 for a
            // non-cloud task is not requeued. For example, state 11 on a mobile connection returns
            // without enqueuing.
            if (state == 11) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    manager.scheduler.enqueue(task);
                }
                return;
            }
            if (state == 10) {
                manager.scheduler.enqueue(task);
            }
        }
    }

    /**
     * Sends a task to DownloadQueue, first arranging its thumbnail when one is needed. A non-empty
     * thumbCache whose file exists means the image is ready, so the task is queued at once.
     */
    public final void scheduleTask(DownloadTask task) {
        if (task.thumbCache != null && task.thumbCache.length() > 0 && FileUtils.getFile(task.thumbCache).exists()) {
            scheduler.enqueue(task);
            return;
        }
        // Only tasks with isDir 0 or 2 and thumbFlag 0 that have both a thumb url and a cache path
        // get a thumbnail job. An existing cache file is reported as done through message 100;
        // otherwise message 101 starts a fetch. Both go to the end of the handler queue, so they
        // run after the current message.
        if ((task.isDir == 0 || task.isDir == 2) && task.thumbFlag == 0) {
            if (task.thumb != null && task.thumbCache != null) {
                ThumbItem item = new ThumbItem();
                item.key = task.thumbCache;
                item.url = task.thumb;
                item.encoded = task.net;
                File file = FileUtils.getFile(item.key);
                item.tasks.add(task);
                if (file.exists()) {
                    postMessageNow(100, 0, item);
                } else {
                    postMessageNow(101, 0, item);
                }
            }
        }
        // The download is queued whether or not a thumbnail job was posted.
        scheduler.enqueue(task);
    }

    /**
     * Runs one command on the handler thread. Codes with no case do nothing, and notifyCallback is
     * not called for them.
     */
    public final void handleCommand(int command, Object o) {
        switch (command) {
            case 0: {
                // Inserts or reuses a row for the item and reports its row id and uri, or -1 and
                // null when insertTask fails or throws. Rows with status 21 are recorded but not
                // scheduled.
                TransferItem item1 = (TransferItem) o;
                DownloadTask task = null;
                try {
                    task = insertTask(item1);
                } catch (Exception e) {
                }
                if (task != null) {
                    long index = task.rowId;
                    Uri uri = task.uri;
                    if (item1.listener != null) {
                        item1.listener.onProgress(index, uri);
                    }
                    if (task.status != 21) {
                        scheduleTask(task);
                    }
                } else {
                    if (item1.listener != null) {
                        item1.listener.onProgress(-1L, null);
                    }
                }
                break;
            }
            case 1: {
                // Only the first index is used. When the scheduler holds no task for that id, the
                // row's status is set to 7 directly, unless the row is missing or its status is 0.
                // The callback runs in every branch.
                TaskHolder obj = (TaskHolder) o;
                int[] a1 = obj.indexes;
                if (a1 == null) {
                    notifyCallback(obj);
                    break;
                }
                if (scheduler.cancelTask(a1[0]) == null) {
                    Uri uri = ContentUris.withAppendedId(TransferManager.downloadUri, a1[0]);
                    DownloadInfo info = queryTask(uri);
                    if (info != null && info.status != 0) {
                        ContentValues v2 = new ContentValues();
                        v2.put("status", 7);
                        contentResolver.update(uri, v2, null, null);
                        controller.updateTask(a1[0], v2);
                    }
                }
                notifyCallback(obj);
                break;
            }
            case 2: {
                TaskHolder obj = (TaskHolder) o;
                int[] a1 = obj.indexes;
                if (a1 == null) {
                    notifyCallback(obj);
                    break;
                }
                // Resumes the row named by the first index, skipping missing rows and rows with
                // status 0.
                Uri uri = ContentUris.withAppendedId(TransferManager.downloadUri, a1[0]);
                DownloadTask task = queryTask(uri);
                if (task != null && task.status != 0) {
                    scheduleTask(task);
                }
                notifyCallback(obj);
                break;
            }
            case 3: {
                // Deletes rows; for tasks the scheduler does not hold, only their temp files are
                // removed. Ids taken from the scheduler are left out of the database pass. Cloud
                // tasks with a nonzero status tell their device with cmd 2.
                TaskHolder obj = (TaskHolder) o;
                int[] a1 = obj.indexes;
                if (a1 == null) {
                    notifyCallback(obj);
                    break;
                }
                HashSet<Integer> set = new HashSet<Integer>();
                for (int i : a1) {
                    DownloadTask task = scheduler.takeTask(i);
                    if (task == null) {
                        set.add(i);
                    }
                    if (task != null && task.isCloud() && task.status != 0) {
                        sendTipMsg(task.device, 2, task.key, 0, task.title, null);
                    }
                }
                if (set.size() > 0) {
                    String q = null;
                    // The id set goes to DmHelpers.toBatchedStrings with a size of 100, and each
                    // returned string becomes one IN(...) list. The HashSet drops duplicate ids.
                    for (String idq : DmHelpers.toBatchedStrings(set, 100)) {
                        q = "status!=0 AND _id IN(" + idq + ")";
                        Cursor cursor = contentResolver.query(TransferManager.downloadUri, null, q, null, null);
                        if (cursor != null) {
                            try {
                                DownloadColumns index = DownloadColumns.fromCursor(cursor);
                                cursor.moveToFirst();
                                while (!cursor.isAfterLast()) {
                                    DownloadTask task = new DownloadTask(context, cursor, index);
                                    task.deleteTempFile();
                                    if (task.isCloud() && task.status != 0) {
                                        sendTipMsg(task.device, 2, task.key, 0, task.title, null);
                                    }
                                    cursor.moveToNext();
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                    }
                }
                // Every id in a1 is deleted, whether or not it was found above. An empty array
                // skips the delete but still calls notifyTasksDeleted and the callback.
                int count = a1.length;
                if (count > 0) {
                    set.clear();
                    for (int i : a1) {
                        set.add(i);
                    }
                    String q = null;
                    for (String idq : DmHelpers.toBatchedStrings(set, 100)) {
                        q = "_id IN(" + idq + ")";
                        contentResolver.delete(TransferManager.downloadUri, q, null);
                    }
                }
                controller.notifyTasksDeleted(a1);
                notifyCallback(obj);
                break;
            }
            case 4: {
                // Same flow as case 3, except that the lookup has no status filter and deleteFiles
                // removes each found task's files rather than only the temp file.
                TaskHolder obj = (TaskHolder) o;
                int[] a1 = obj.indexes;
                if (a1 == null) {
                    notifyCallback(obj);
                    break;
                }
                HashSet<Integer> set = new HashSet<Integer>();
                for (int id : a1) {
                    DownloadTask task = scheduler.takeTask(id);
                    if (task == null) {
                        set.add(id);
                    }
                    if (task != null && task.isCloud() && task.status != 0) {
                        sendTipMsg(task.device, 2, task.key, 0, task.title, null);
                    }
                }
                if (set.size() > 0) {
                    String q = null;
                    for (String idq : DmHelpers.toBatchedStrings(set, 100)) {
                        q = "_id IN(" + idq + ")";
                        Cursor cursor = contentResolver.query(TransferManager.downloadUri, null, q, null, null);
                        if (cursor != null) {
                            try {
                                DownloadColumns index = DownloadColumns.fromCursor(cursor);
                                cursor.moveToFirst();
                                while (!cursor.isAfterLast()) {
                                    DownloadTask task = new DownloadTask(context, cursor, index);
                                    task.deleteFiles();
                                    if (task.isCloud() && task.status != 0) {
                                        sendTipMsg(task.device, 2, task.key, 0, task.title, null);
                                    }
                                    cursor.moveToNext();
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                    }
                }
                int count = a1.length;
                if (count > 0) {
                    set.clear();
                    for (int id : a1) {
                        set.add(id);
                    }
                    String q = null;
                    for (String idq : DmHelpers.toBatchedStrings(set, 100)) {
                        q = "_id IN(" + idq + ")";
                        contentResolver.delete(TransferManager.downloadUri, q, null);
                    }
                }
                controller.notifyTasksDeleted(a1);
                notifyCallback(obj);
                break;
            }
            case 5: {
                scheduleTask((DownloadTask) o);
                break;
            }
            case 8: {
                // Cancels a task named by a remote device and key, handling only the first match.
                // An active task is cancelled; otherwise a waiting one is removed and loses its
                // temp file; otherwise the stored row with net 0 and nonzero status is loaded and
                // its temp file removed. Whichever task was found then has its row deleted and the
                // controller notified.
                CloudCommand params = (CloudCommand) o;
                DownloadTask task = null;
                synchronized (scheduler.activeTasks) {
                    for (DownloadTask active : scheduler.activeTasks) {
                        if (active.device.equals(params.device) && active.key.equals(params.key)) {
                            active.cancel();
                            task = active;
                            break;
                        }
                    }
                }
                if (task == null) {
                    synchronized (scheduler.waitingTasks) {
                        Iterator<DownloadTask> iterator = scheduler.waitingTasks.iterator();
                        while (iterator.hasNext()) {
                            DownloadTask waiting = iterator.next();
                            if (waiting.device.equals(params.device) && waiting.key.equals(params.key)) {
                                // The loop breaks right after this removal, so the iterator is not
                                // advanced again.
                                scheduler.waitingTasks.remove(waiting);
                                waiting.deleteTempFile();
                                task = waiting;
                                break;
                            }
                        }
                    }
                }

                if (task == null) {
                    String[] args = {String.valueOf(0), params.device, params.key, String.valueOf(0)};
                    Cursor cursor = contentResolver.query(TransferManager.downloadUri, null, "net=? AND device=? AND _key=? AND status!=?", args, null);
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                DownloadColumns index = DownloadColumns.fromCursor(cursor);
                                task = new DownloadTask(context, cursor, index);
                            }
                        } finally {
                            cursor.close();
                        }
                    } else {
                        Logger.logVerbose(TAG, "query = null");
                    }
                    if (task != null) {
                        task.deleteTempFile();
                    }
                }
                if (task != null) {
                    Uri uri = ContentUris.withAppendedId(TransferManager.downloadUri, task.rowId);
                    contentResolver.delete(uri, null, null);
                    controller.notifyTasksDeleted(new int[]{task.rowId});
                }
                break;
            }
            case 9: {
                // Sets net to 2 for the first index. Then, if any network is active, it schedules
                // the row unless the row is already active or waiting, so the task is not queued
                // twice. Missing rows and rows with status 0 are not scheduled.
                TaskHolder obj = (TaskHolder) o;
                int index = obj.indexes[0];
                long rowId = index;
                Uri uri = ContentUris.withAppendedId(TransferManager.downloadUri, rowId);
                ContentValues v2 = new ContentValues();
                v2.put("net", 2);
                contentResolver.update(uri, v2, null, null);
                controller.updateTask(index, v2);
                if (connectivityManager.getActiveNetworkInfo() != null) {
                    boolean queued = false;
                    synchronized (scheduler.activeTasks) {
                        for (DownloadTask active : scheduler.activeTasks) {
                            if (active.rowId == rowId) {
                                queued = true;
                                break;
                            }
                        }
                    }
                    if (!queued) {
                        synchronized (scheduler.waitingTasks) {
                            for (DownloadTask waiting : scheduler.waitingTasks) {
                                if (waiting.rowId == rowId) {
                                    queued = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (queued == false) {
                        DownloadTask task = queryTask(uri);
                        if (task != null && task.status != 0) {
                            scheduleTask(task);
                        }
                    }
                }
                notifyCallback(obj);
                break;
            }
            case 10: {
                // Sets net to 1 for the first index. When the active network is mobile, it also
                // stops the task in the scheduler with argument 1.
                TaskHolder obj = (TaskHolder) o;
                int index = obj.indexes[0];
                long rowId = index;
                Uri uri = ContentUris.withAppendedId(TransferManager.downloadUri, rowId);
                ContentValues v2 = new ContentValues();
                v2.put("net", 1);
                contentResolver.update(uri, v2, null, null);
                controller.updateTask(index, v2);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    scheduler.stopTask(rowId, 1);
                }
                notifyCallback(obj);
                break;
            }
            case 11: {
                TaskHolder obj = (TaskHolder) o;
                // State 6 calls noteKey(null). State 7 walks every row with cloud 1, takes each
                // from the scheduler, deletes its temp file and collects its id, then reports all
                // ids to notifyTasksDeleted; an empty result reports nothing. Other states only
                // notify the callback.
                if (obj.state == 6) {
                    scheduler.noteKey(null);
                } else if (obj.state == 7) {
                    Cursor cursor = contentResolver.query(TransferManager.downloadUri, null, "cloud=?", new String[]{String.valueOf(1)}, null);
                    if (cursor != null) {
                        int[] a1 = null;
                        try {
                            DownloadColumns index = DownloadColumns.fromCursor(cursor);
                            if (cursor.getCount() > 0) {
                                a1 = new int[cursor.getCount()];
                                int i = 0;
                                // i advances together with the cursor, so a1 holds exactly
                                // getCount() ids.
                                for (cursor.moveToFirst(); !cursor.isAfterLast(); i++, cursor.moveToNext()) {
                                    DownloadInfo info = new DownloadInfo(cursor, index);
                                    a1[i] = info.rowId;
                                    scheduler.takeTask(info.rowId);
                                    info.deleteTempFile();
                                }
                            }
                        } finally {
                            cursor.close();
                        }
                        if (a1 != null) {
                            controller.notifyTasksDeleted(a1);
                        }
                    }
                }
                notifyCallback(obj);
                break;
            }
        }
    }

    /**
     * Always reports true to the holder's callback, whatever the command did; a null callback is
     * skipped.
     */
    public final void notifyCallback(TaskHolder obj) {
        if (obj.callback != null) {
            obj.callback.onResult(obj, true);
        }
    }

    /**
     * Returns a DownloadTask for the first row at uri. It returns null when the query gives no
     * cursor, the cursor has no row, or building the task throws. The cursor is closed in every
     * case.
     */
    public final DownloadTask queryTask(Uri uri) {
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    DownloadColumns index = DownloadColumns.fromCursor(cursor);
                    return new DownloadTask(context, cursor, index);
                }
            } catch (Exception e) {
                Logger.logDebug(TAG, e.toString());
            } finally {
                cursor.close();
            }
        } else {
            Logger.logVerbose(TAG, "query = null");
        }
        return null;
    }

    /**
     * Builds the values for a new download. It then either reuses an existing row with the same
     * url and nonzero status or inserts a new row, and returns that row read back through
     * queryTask.
     */
    public final DownloadTask insertTask(TransferItem item) {
        ContentValues values = new ContentValues();
        values.put("category", item.category);
        values.put("url", item.url);
        values.put("thumb", item.thumbUrl);
        values.put("totalbytes", Long.valueOf(item.size));
        // For a cloud net, the file name comes from the url and is sanitized, and the task key is
        // stored. Otherwise the title is appended, or only a separator when there is none. For
        // example, localPath /sdcard/D and title a.mp4 give /sdcard/D/a.mp4.
        if (DmHelpers.isCloudNet(item.attempts)) {
            values.put("_key", item.taskKey);
            String fileName = DmHelpers.sanitizeFileName(DmHelpers.getFileNameFromUrl(item.url));
            values.put("path", item.localPath + File.separator + fileName);
        } else if (!TextUtils.isEmpty(item.title)) {
            values.put("path", item.localPath + File.separator + item.title);
        } else {
            values.put("path", item.localPath + File.separator);
        }
        if (!TextUtils.isEmpty(item.title)) {
            values.put("thumbcache", ThumbCache.getCachePath(item.url, item.title));
        } else {
            values.put("thumbcache", "");
        }
        values.put("title", item.title);
        values.put("net", Integer.valueOf(item.attempts));
        if (!TextUtils.isEmpty(item.pkgKey)) {
            values.put("apkinfo", item.pkgKey);
        }
        if (item.fromDevId != null) {
            values.put("device", item.fromDevId);
        }
        values.put("bat_total", Integer.valueOf(item.batTotal));
        // Directory items get isdir 2 with a batch category when bat1Cat is set, and isdir 1
        // otherwise; plain items get 0. fileseq_currentbytes starts at 0 in both cases.
        if ("dir".equals(item.subtype)) {
            if (item.bat1Cat != null) {
                values.put("isdir", Integer.valueOf(2));
                values.put("bat_cat", item.bat1Cat);
                if (item.excCat != null) {
                    values.put("exc_cat", item.excCat);
                }
            } else {
                values.put("isdir", Integer.valueOf(1));
            }
            values.put("fileseq_currentbytes", Integer.valueOf(0));
        } else {
            values.put("isdir", Integer.valueOf(0));
            values.put("fileseq_currentbytes", Integer.valueOf(0));
            if (item.cloud == 1 && item.excCat != null) {
                values.put("exc_cat", item.excCat);
            }
        }
        values.put("status", Integer.valueOf(8));
        // Without a logKey, the current time in milliseconds is used, as a string.
        values.put("logkey", item.logKey == null ? "" + System.currentTimeMillis() : item.logKey);
        // When a thumb url is present, the cache path is derived from it instead, replacing the
        // value put above.
        if (item.thumbUrl != null && item.title != null) {
            values.put("thumbcache", ThumbCache.getCachePath(item.thumbUrl, item.title));
        }
        if (item.priority) {
            values.put("priority", Integer.valueOf(1));
        }
        if (item.ownerName != null) {
            values.put("name", item.ownerName);
        }
        if (!TextUtils.isEmpty(null)) {
            values.put("advert", (String) null);
        }
        if (item.cloud != 0) {
            values.put("cloud", Integer.valueOf(item.cloud));
        }
        values.put("userid", item.userId);
        values.put("rece_uid", SdkCore.uid);
        values.put("rece_zid", SdkCore.zid);
        values.put("rece_zv", Integer.valueOf(DownloadGlobals.protocolVersion));
        values.put("owner_uid", item.ownerUid);
        values.put("owner_zid", item.userId);
        values.put("owner_zv", Integer.valueOf(item.ownerVersion));
        values.put("crew", Integer.valueOf(item.crew));
        EncryptionKey encryptionKey = item.cipherKey;
        if (encryptionKey != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("key1", encryptionKey.primaryKey);
                object.put("key2", encryptionKey.secondaryKey);
                // The salt bytes are stored as Base64 without line breaks, in a JSON string
                // alongside both keys.
                object.put("salt", Base64.encodeToString(encryptionKey.salt, Base64.NO_WRAP));
            } catch (JSONException e) {
            }
            values.put("sec_key", object.toString());
        }
        values.put("media_type", Integer.valueOf(0));

        // Looks for any row with the same url whose status is not 0; the first one found is reused
        // instead of inserting a duplicate.
        Cursor cursor = contentResolver.query(TransferManager.downloadUri,
                new String[] { "_id", "status" }, "url=? AND status!=?",
                new String[] { values.getAsString("url"), String.valueOf(0) },
                null);
        long c = -1;
        Uri uri = null;
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (SdkCore.debugEnabled) {
                    Logger.logDebug(TAG, "same task found");
                }
                cursor.moveToFirst();
                c = cursor.getLong(0);
                int status = cursor.getInt(1);
                uri = ContentUris.withAppendedId(TransferManager.downloadUri, c);
                // A reused row whose status is not 8, 9 or 21 is reset to 8, with the new net
                // value carried over. None of the other values built above are written to it.
                if (status != 8 && status != 9 && status != 21) {
                    ContentValues v2 = new ContentValues();
                    v2.put("status", Integer.valueOf(8));
                    if (values.containsKey("net")) {
                        v2.put("net", values.getAsInteger("net"));
                    }
                    contentResolver.update(uri, v2, null, null);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // c stays -1 only when no matching row was found, and only then is a new row inserted.
        if (c == -1) {
            if (SdkCore.debugEnabled) {
                Logger.logDebug(TAG, "same task not found");
            }
            // For an item whose attempts value, stored as net, is 0 and that has no owner name,
            // the sender's peer, if found, supplies the user id and display name.
            if (item.attempts == 0
                    && (!values.containsKey("name") || TextUtils.isEmpty(values.getAsString("name")))) {
                Peer peer = DmHelpers.findPeer(item.fromDevId);
                if (peer != null) {
                    if (peer.peerId != null) {
                        values.put("userid", peer.peerId);
                    }
                    values.put("name", peer.profile.displayName);
                }
            }
            uri = contentResolver.insert(TransferManager.downloadUri, values);
        }
        // uri is null only when the insert returns null. In that case null is returned, and
        // handleCommand reports -1 to the listener.
        if (uri != null) {
            DownloadTask task = queryTask(uri);
            if (c == -1) {
                controller.notifyTaskDeleted(task);
            }
            if (SdkCore.debugEnabled) {
                Logger.logDebug(TAG, "task insert success");
            }
            return task;
        }
        if (SdkCore.debugEnabled) {
            Logger.logDebug(TAG, "task insert failed");
        }
        return null;
    }

    /**
     * Fills a recycled message from the handler's pool. With first set, it goes ahead of all
     * pending messages; otherwise it joins the end.
     */
    public final void postMessage(int what, int arg1, int arg2, Object obj, boolean first) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        if (first) {
            handler.sendMessageAtFrontOfQueue(msg);
        } else {
            handler.sendMessage(msg);
        }
    }

    /**
     * Always appends to the end of the queue, with arg2 set to 0.
     */
    public final void postMessageNow(int what, int arg1, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        msg.arg1 = arg1;
        msg.arg2 = 0;
        handler.sendMessage(msg);
    }

    /**
     * Synchronized so that concurrent calls cannot both pass the running check. Clears the
     * download queue and both thumbnail lists and resets the running count. unregisterReceiver
     * throws when the receiver is not registered, and that exception is ignored.
     */
    public synchronized void stop() {
        if (running) {
            running = false;
            scheduler.clearAll();
            ThumbLoader loader = thumbQueue;
            loader.waiting.clear();
            loader.running.clear();
            loader.runningCount = 0;
            try {
                context.unregisterReceiver(connectivityReceiver);
            } catch (Exception e) {
            }
        }
    }
}
