/*
 * Serves local files to peers and keeps their upload rows current. In-memory FileRecord entries in
 * tasks are added and removed by handler messages 106 and 108, and refCounts decides when a task's
 * start or stop is broadcast. BatchWriter collects content-provider inserts so scanFiles and
 * addPushMessages can give each batch item consecutive cid and pos values. MessageHandler runs on
 * the worker's handler thread and moves upload rows between status values per device or per
 * command. removeTasks and updateStatus stop in-memory records, tell peers to cancel, and delete
 * rows. RequestThread hands each socket request to HttpFileSender or FspSession, while startServer
 * and stopServer manage the HTTP listener.
 */
package app.server.data;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.brivanix.transfer.api.DmPushMessage;
import com.brivanix.transfer.utils.DmHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.text.StringUtils2;
import app.transfer.Peer;
import app.transfer.SdkCore;
import app.net.ClientSocket;
import app.sdk.core.http.SocketHttpServer;
import app.util.Logger;
import app.server.fsp.FspSession;
import app.transfer.media.CloudCommand;
import app.transfer.media.TransferItems;
import app.transfer.model.Config;
import app.transfer.model.DownloadColumns;
import app.transfer.model.DownloadInfo;
import app.transfer.model.TaskHolder;
import app.transfer.model.TransferManager;
import app.transfer2.BatLog;
import app.transfer2.TransferWorker;
import app.file2.FileUtils2;

public class FileHostingService implements ResourceSource {
    /**
     * Taken from SdkCore.appContext rather than from the worker, and used for the content
     * resolver, the package manager and broadcasts.
     */
    public Context context;
    public TransferWorker manager;
    /**
     * Built on manager.handlerThread's looper, so every message handled below runs on that single
     * worker thread.
     */
    public Handler handler;

    /**
     * Records currently being served. Only messages 106 and 108 add or remove entries, while
     * message 103, removeTasks and updateStatus walk the list to mark entries ready and close
     * their streams.
     */
    public LinkedList<FileRecord> tasks = new LinkedList<>();
    /**
     * Maps a task id to how many starts are still open. notifyTaskState synchronizes on this map
     * so the check and the update happen as one step.
     */
    public ConcurrentHashMap<Long, Integer> refCounts = new ConcurrentHashMap<>();

    /**
     * Null whenever the listener is not running. startServer and stopServer are synchronized, so
     * they never race on this field.
     */
    public SocketHttpServer server = null;

    public FileHostingService(TransferWorker worker) {
        manager = worker;
        context = SdkCore.appContext;
        handler = new MessageHandler(manager.handlerThread.getLooper());
    }

    // Reference-counts each task; only the first start and the last stop are broadcast.
    public static boolean notifyTaskState(FileHostingService manager, int state, FileRecord record) {
        // temp1 stays true only when this call is the start or stop that must be broadcast. It is
        // cleared when the call merely changes the count.
        boolean temp1;
        if (state == 0) {
            temp1 = true;
            long id = record.id;
            synchronized (manager.refCounts) {
                if (manager.refCounts.containsKey(id)) {
                    int count = manager.refCounts.get(id);
                    // Example: two starts for id 5 store 1 and then 2, and only the first start
                    // reaches the broadcast below.
                    manager.refCounts.put(id, count + 1);
                    temp1 = false;
                } else {
                    manager.refCounts.put(id, 1);
                }
                if (temp1 == false) {
                    return false;
                }
            }
        } else {
            temp1 = true;
            long id = record.id;
            synchronized (manager.refCounts) {
                if (manager.refCounts.containsKey(id)) {
                    int count = manager.refCounts.get(id);
                    // Continuing the example: the first stop lowers the count from 2 to 1 and
                    // returns false. The second stop removes the entry and falls through to the
                    // broadcast.
                    if (count > 1) {
                        manager.refCounts.put(id, count - 1);
                        temp1 = false;
                    } else {
                        manager.refCounts.remove(id);
                    }
                }
                if (temp1 == false) {
                    return false;
                }
            }
        }
        // The broadcast carries the id narrowed to int, record.flags as status, the state as flag
        // (0 for start, anything else for stop), and record.mimeType as device.
        Intent intent = new Intent();
        intent.setAction(Config.cacheDir);
        intent.putExtra("id", (int) record.id);
        intent.putExtra("status", record.flags);
        intent.putExtra("flag", state);
        intent.putExtra("device", record.mimeType);
        manager.context.sendBroadcast(intent);
        return true;
    }

    /**
     * Queues ContentProviderOperations and applies them against TransferManager.authority in
     * batches. count and position let successive callers number rows and give byte offsets across
     * a whole batch.
     */
    public static class BatchWriter {
        public ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        public Context context;
        /**
         * Number of rows added so far. The next row's cid is built from count + 1.
         */
        public int count;
        /**
         * Running byte offset. Each file row records the offset where it starts, and only rows
         * that carry a size advance it.
         */
        public long position;
        /**
         * Set on every recursive scanFiles call, so only the top-level item of a scan is treated
         * as the root.
         */
        public boolean scanned;

        public BatchWriter(Context context) {
            this.context = context;
        }

        public void addInsert(Uri uri, ContentValues values) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);
            builder.withValues(values);
            operations.add(builder.build());
            // Flushing at 200 keeps each applyBatch bounded. The caller must still flush once more
            // after the last add, or the remaining rows are never written.
            if (operations.size() >= 200) {
                flush();
            }
        }

        public void addUpdate(Uri uri, ContentValues values) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);
            builder.withValues(values);
            operations.add(builder.build());
            if (operations.size() >= 200) {
                flush();
            }
        }

        public void flush() {
            // With nothing queued, there is no provider call at all.
            if (operations.size() == 0) {
                return;
            }
            try {
                context.getContentResolver().applyBatch(TransferManager.authority, operations);
            } catch (RemoteException | OperationApplicationException ignored) {
            }

            // The list is cleared whether or not applyBatch threw, so the next batch never
            // includes old operations.
            operations.clear();
        }
    }

    /**
     * Walks a file tree depth first and queues one BatLog row per regular file and per nested
     * directory. A top-level call passes a null writer, so the root directory gets no row of its
     * own. Example: scanning dir /a whose listing yields b.txt (10 bytes) and then dir c holding
     * d.txt (5 bytes) gives b.txt with cid index 1 and pos 0, c with index 2 and pos 10, and d.txt
     * with index 3 and pos 10. This method does not flush the writer.
     */
    public final BatchWriter scanFiles(File file, BatchWriter writer, long base) {
        if (writer == null) {
            writer = new BatchWriter(context);

        } else {
            writer.scanned = true;
        }

        if (file.isFile()) {
            // Files ending in .dm get no row and consume neither a cid index nor any byte offset.
            if (file.getName().endsWith(".dm")) {

            } else {

                ContentValues values = new ContentValues();
                // cid comes from the batch base and this row's 1-based index, and pos is the
                // file's starting offset within the batch.
                values.put("cid", BatLog.makeCid(base, writer.count + 1));
                values.put("pos", writer.position);
                values.put("path", file.getAbsolutePath());
                values.put("title", file.getName());

                BatLog.makeCid(base, writer.count + 1);

                // The JSON holds size s, name t and category cat, which defaults to 0.
                JSONObject json = new JSONObject();
                try {
                    json.put("s", file.length());
                    json.put("t", file.getName());
                    json.put("cat", 0);
                    // For .apk files the archive's package name and versionCode are added and cat
                    // becomes 4. Any failure here, including a null PackageInfo, leaves cat at 0
                    // and adds no pkg.
                    if (file.getName().endsWith(".apk")) {
                        try {
                            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(),
                                    PackageManager.GET_ACTIVITIES);
                            json.put("pkg", info.packageName);
                            json.put("v", info.versionCode);
                            json.put("cat", 4);
                        } catch (Exception ignored) {

                        }
                    }
                    String path = file.getAbsolutePath();
                    // Long paths keep only their tail. A 300-character path becomes substring(46),
                    // which is its last 254 characters.
                    if (path != null && path.length() > 255) {
                        path = path.substring(path.length() - 254);
                    }
                    json.put("n", path);
                } catch (JSONException ignored) {

                }

                values.put("json", json.toString());

                writer.addInsert(BatLog.uri, values);

                // The offset advances after the insert, so the next row's pos is where this file
                // ends.
                long position = writer.position;
                position += file.length();
                writer.position = position;
                writer.count++;
            }
        } else if (file.isDirectory()) {
            // Directory rows carry no json and leave position unchanged, so a folder shares its
            // pos with the first file inside it.
            if (writer.scanned) {
                ContentValues values = new ContentValues();
                values.put("cid", BatLog.makeCid(base, writer.count + 1));
                values.put("pos", writer.position);
                values.put("path", file.getAbsolutePath());
                values.put("title", file.getName());

                writer.addInsert(BatLog.uri, values);
                writer.count++;
            }

            File[] children = file.listFiles();
            // listFiles gives null for an unreadable directory. The walk then stops at this branch
            // and keeps the rows queued so far.
            if (children == null) {
                return writer;
            }
            for (File child : children) {
                scanFiles(child, writer, base);
            }
        }

        return writer;
    }

    public class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Decides whether the bulk status update at the end of cases 103 and 105 runs. Those
            // cases first set it to false and then set it true only when their query matched rows.
            boolean updated = true;
            switch (msg.what) {
                case 2:
                    // Removes the holder's tasks with cancel set, so peers are told, and then
                    // reports success to the callback.
                    TaskHolder holder = (TaskHolder) msg.obj;
                    if (holder.indexes != null) {
                        removeTasks(holder.indexes, true);
                    }
                    if (holder.callback != null) {
                        holder.callback.onResult(holder, true);
                    }
                    break;
                // For one device string, every matching in-memory record is marked ready, has its
                // row scheduled to status 12 and has its stream closed. Then all upload rows for
                // that device in status 8 are moved to 12.
                case 103:
                    updated = false;
                    String device = (String) msg.obj;
                    ContentValues values = new ContentValues();
                    values.put("status", 12);
                    for (FileRecord item : tasks) {
                        if (item.mimeType.equals(device)) {
                            item.ready = true;
                            manager.scheduleUpdate(values, item.getUri(), false);
                            if (item.stream != null) {
                                try {
                                    item.stream.close();
                                } catch (IOException ignored) {

                                }
                            }
                        }
                    }
                    String where = "status=? AND device=?";
                    String args[] = new String[]{Integer.toString(8), device};
                    Cursor cursor = getResolver().query(TransferManager.uploadUri, new String[]{"_id"}, where, args, null);
                    if (cursor != null) {
                        updated = cursor.getCount() > 0;
                        try {
                            int idIndex = cursor.getColumnIndex("_id");
                            LinkedList<Integer> taskIds = new LinkedList<>();
                            // On an empty cursor moveToFirst leaves isAfterLast true, so the loop
                            // does not run.
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                taskIds.add((int) cursor.getLong(idIndex));
                                cursor.moveToNext();
                            }
                            manager.updateTasks(taskIds, values);
                        } catch (Exception ignored) {

                        } finally {
                            cursor.close();
                        }
                    }

                    if (updated)
                        getResolver().update(TransferManager.uploadUri, values, where, args);
                    break;
                case 104:
                    CloudCommand command = (CloudCommand) msg.obj;
                    // cmd 4 only stores the md5 on the BatLog row addressed by cid and skips the
                    // upload-table lookup below.
                    if (command.cmd == 4) {
                        ContentValues updateValues = new ContentValues();
                        updateValues.put("md5", command.md5);
                        manager.scheduleUpdate(updateValues, ContentUris.withAppendedId(BatLog.uri, command.cid), false);
                        break;
                    }
                    String dev = command.device;
                    String key = command.key;
                    // A param of 0 with a non-empty md5 stores the md5 as bytes on every upload
                    // row with this device and key, before the row lookup.
                    if (command.param == 0 && !TextUtils.isEmpty(command.md5)) {
                        ContentValues updateValues = new ContentValues();
                        updateValues.put("md5", command.md5.getBytes());
                        getResolver().update(TransferManager.uploadUri, updateValues, "device=? AND _key=?", new String[]{dev, key});
                    }
                    String[] projection = new String[]{"_id"};
                    String selection = "device=? AND _key=? AND status!=?";
                    String[] selectionArgs = new String[]{dev, key, Integer.toString(0)};
                    // Only the first matching row with a non-zero status is acted on. cmd 2
                    // removes it without sending a cancel back, and cmd 3 sets its status to
                    // param.
                    Cursor csr = getResolver().query(TransferManager.uploadUri, projection, selection, selectionArgs, null);
                    if (csr == null) {
                        break;
                    }
                    try {
                        if (csr.getCount() == 0)
                            break;
                        csr.moveToFirst();
                        int idIndex = csr.getColumnIndex("_id");
                        int id = (int) csr.getLong(idIndex);
                        if (-1 == id) {
                            break;
                        }
                        switch (command.cmd) {
                            case 2:
                                removeTasks(new int[]{id}, false);
                                break;
                            case 3:
                                updateStatus(id, command.param);
                                break;
                        }
                    } finally {
                        csr.close();
                    }
                    break;
                // Reverse of case 103: rows for the device in status 12 go back to 8. Full rows
                // are read here so listeners get complete DownloadInfo objects and not just ids.
                case 105:
                    updated = false;
                    device = (String) msg.obj;
                    values = new ContentValues();
                    values.put("status", 8);
                    args = new String[]{Integer.toString(12), device};
                    where = "status=? AND device=?";
                    cursor = getResolver().query(TransferManager.uploadUri, null, where, args, null);
                    if (cursor != null) {
                        updated = cursor.getCount() > 0;

                        try {
                            LinkedList<DownloadInfo> updates = new LinkedList<>();
                            LinkedList<Integer> taskIds = new LinkedList<>();
                            DownloadColumns opt = DownloadColumns.fromCursor(cursor);
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                DownloadInfo item = new DownloadInfo(cursor, opt);
                                item.status = 8;
                                updates.add(item);
                                taskIds.add(item.rowId);
                                cursor.moveToNext();
                            }
                            if (updates.size() > 0) {
                                // Listeners are notified directly when already on the worker
                                // thread. Otherwise the list is posted to manager.handler as
                                // message 7.
                                if (manager.isWorkerThread()) {
                                    manager.dispatchTaskListChanged(updates);
                                } else {
                                    Handler callbackHandler = manager.handler;
                                    callbackHandler.sendMessage(callbackHandler.obtainMessage(7, updates));
                                }
                            }
                            if (taskIds.size() > 0) {
                                manager.updateTasks(taskIds, values);
                            }
                        } catch (Exception ignored) {

                        } finally {
                            cursor.close();
                        }
                    }
                    if (updated)
                        getResolver().update(TransferManager.uploadUri, values, where, args);
                    break;
                // Start of serving a record: it is tracked, counted as a start, and both its owner
                // and its row move to status 9.
                case 106:
                    tasks.add((FileRecord) msg.obj);
                    notifyTaskState(FileHostingService.this, 0, (FileRecord) msg.obj);
                    DownloadInfo info = ((FileRecord) msg.obj).owner;
                    info.status = 9;
                    manager.notifyTaskChanged(info);
                    values = new ContentValues();
                    values.put("status", 9);
                    manager.scheduleUpdate(values, ((FileRecord) msg.obj).getUri(), false);
                    break;
                case 107:
                    FileRecord item = (FileRecord) msg.obj;
                    // Records already marked ready are skipped, so progress that arrives after a
                    // stop or cancel cannot overwrite the status set there.
                    if (item.ready) {

                    } else {
                        values = new ContentValues();
                        values.put("status", item.flags);
                        // modified is written as currentbytes and size as elapse. fileseq_int is
                        // written only when positive, so a zero or negative fileSeq keeps the
                        // stored value.
                        values.put("currentbytes", item.modified);
                        values.put("elapse", item.size);
                        if (item.fileSeq > 0) {
                            values.put("fileseq_int", item.fileSeq);
                        }
                        // arg1 comes from sendHandlerMessage's third argument, and an arg1 of 0
                        // passes true to scheduleUpdate.
                        manager.scheduleUpdate(values, item.getUri(), msg.arg1 == 0);
                    }
                    break;
                case 108:
                    // End of serving a record: the stop is counted, the entry is dropped, and its
                    // stream reference is cleared.
                    item = (FileRecord) msg.obj;
                    notifyTaskState(FileHostingService.this, 1, item);
                    tasks.remove(item);
                    item.stream = null;
                    break;
            }
        }
    }

    // 布置下载任务
    public final BatchWriter addPushMessages(List<DmPushMessage> items, long base, BatchWriter writer) {
        // Builds a fresh writer with one BatLog row per push message that TransferItems.createItem
        // resolves. The result is returned unflushed, so the caller must flush it.
        BatchWriter result = new BatchWriter(context);
        ContentValues values = new ContentValues();
        for (DmPushMessage item : items) {
            TransferItems.TransferItem item2 = TransferItems.createItem(context, item);
            // Unresolved messages are skipped without using up a cid index. Example: with three
            // messages where the second fails, rows get indexes 1 and 2, and pos values of 0 and
            // then the first item's size.
            if (item2 == null) {
                continue;
            }
            // values is reused across items. Clearing it stops a previous virtual item's vdata
            // from leaking into a non-virtual row.
            values.clear();
            values.put("cid", BatLog.makeCid(base, result.count + 1));
            values.put("pos", result.position);
            values.put("path", item2.path);
            values.put("title", item2.name);
            if (item2.virtual) {
                values.put("vdata", item2.data);
            }
            BatLog.makeCid(base, result.count + 1);
            JSONObject json = new JSONObject();
            try {
                json.put("s", item2.size);
                json.put("t", item2.name);
                String type = item2.type;
                int cat;
                // The type is matched ignoring case: app maps to 4, audio to 2, video to 3, image
                // to 1 and anything else to 0. A non-empty packageName forces 4 whatever the type.
                if ("app".equalsIgnoreCase(type)) {
                    cat = 4;
                } else if ("audio".equalsIgnoreCase(type)) {
                    cat = 2;
                } else if ("video".equalsIgnoreCase(type)) {
                    cat = 3;
                } else if ("image".equalsIgnoreCase(type)) {
                    cat = 1;
                } else {
                    cat = 0;
                }
                json.put("cat", cat);
                if (!TextUtils.isEmpty(item2.packageName)) {
                    json.put("pkg", item2.packageName);
                    json.put("v", item2.versionCode);
                    json.put("cat", 4);
                }

                String path = item2.path;
                if (path != null && path.length() > 255) {
                    path = path.substring(path.length() - 254);
                }
                json.put("n", path);

            } catch (JSONException ignored) {

            }
            values.put("json", json.toString());
            // msg keeps the push message's string form alongside the derived columns.
            values.put("msg", item.toString());
            result.addInsert(BatLog.uri, values);
            result.position += item2.size;
            result.count++;
        }

        return result;
    }

    public boolean removeTasks(int[] taskIds, boolean cancel) {
        // Collects ids with no in-memory record, which must be looked up in the upload table to
        // find the peer and key.
        HashSet<Integer> remained = new HashSet<>();
        for (int id : taskIds) {
            FileRecord found = null;
            Iterator<FileRecord> it = tasks.iterator();
            // The scan does not stop at the first match, so every record with this id is marked
            // ready and has its stream closed, and found holds the last one.
            while (it.hasNext()) {
                FileRecord item = it.next();
                if (item.id == id) {
                    found = item;
                    item.ready = true;
                    if (item.stream != null) {
                        try {
                            item.stream.close();
                        } catch (IOException ignored) {

                        }
                    }
                }
            }
            if (found != null) {
                String sessionId = SdkCore.sessionId;
                String path = found.path;
                String name = found.name;
                // Without cancel only the cancel message is skipped. The row is still deleted
                // further down, like every requested id.
                if (!cancel) {
                    continue;
                }
                SdkCore sdkCore = SdkCore.instance;
                if (null == sdkCore) {
                    continue;
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("tmsg", 0);
                    json.put("cmd", 2);
                    json.put("device", sessionId);
                    json.put("key", path);
                    json.put("param", 0);
                    json.put("title", name);
                    if (!TextUtils.isEmpty(null)) {
                        json.put("md5", null);
                    }
                } catch (JSONException ignored) {

                }
                // The cancel names this session as device and the record's path as key, and goes
                // to the peer held in mimeType.
                sdkCore.sendMessage(json, found.mimeType);
            } else {
                remained.add(id);
            }
        }

        if (remained.size() > 0) {
            String[] projection = new String[]{"_id", "_key", "device"};
            // Ids are passed in groups limited to 100 per IN list, and only rows with a non-zero
            // status are read.
            for (String select : DmHelpers.toBatchedStrings(remained, 100)) {
                String selection = StringUtils2.concat("status!=0 AND _id IN (", select, ")");
                Logger.logDebug("DmFileHostingService", "sql=" + selection);
                Cursor cursor = getResolver().query(TransferManager.uploadUri, projection, selection, null, null);
                if (cursor != null) {
                    try {
                        cursor.moveToFirst();
                        int keyIndex = cursor.getColumnIndex("_key");
                        int colIndex = cursor.getColumnIndex("device");
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            String key = cursor.getString(keyIndex);
                            String dev = cursor.getString(colIndex);
                            String sessionId = SdkCore.sessionId;
                            if (cancel) {
                                SdkCore sdkCore = SdkCore.instance;
                                if (sdkCore != null) {
                                    JSONObject json = new JSONObject();
                                    try {
                                        json.put("tmsg", 0);
                                        json.put("cmd", 2);
                                        json.put("device", sessionId);
                                        json.put("key", key);
                                        json.put("param", 0);
                                        try {
                                            json.put("title", "");
                                            if (!TextUtils.isEmpty(null)) {
                                                json.put("md5", null);
                                            }
                                        } catch (JSONException ignored) {
                                            // should not happen
                                        }
                                    } catch (JSONException ignored) {

                                    }
                                    // The cancel goes to the device stored on the row, keyed by
                                    // the row's _key.
                                    sdkCore.sendMessage(json, dev);
                                }
                            }
                            cursor.moveToNext();
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
        }
        // The set is refilled with every requested id, so all of them are deleted whether or not
        // they were in memory and whether or not cancel was set.
        remained.clear();
        if (taskIds.length > 0) {
            for (int id : taskIds) {
                remained.add(id);
            }
            for (String select : DmHelpers.toBatchedStrings(remained, 100)) {
                String selection = StringUtils2.concat("_id IN (", select, ")");
                getResolver().delete(TransferManager.uploadUri, selection, null);
            }
        }

        // Listeners are told about every requested id, and the method returns true in all cases.
        manager.notifyTasksDeleted(taskIds);
        return true;
    }

    /**
     * Handles one accepted connection. The thread is created here but not started, so the caller
     * must start it.
     */
    public class RequestThread implements Runnable {
        public Thread thread;

        public ClientSocket socket;
        /**
         * Decides whether requests of type 5 are accepted on this connection.
         */
        public boolean allowed;

        public RequestThread(ClientSocket socket, boolean allowed) {
            this.allowed = allowed;
            this.socket = socket;
            thread = new Thread(this, "DmHttpThread");
        }

        @Override
        public void run() {
            try {
                OutputStream output = socket.socket.getOutputStream();
                FspRequest request = new FspRequest(socket.socket.getInputStream());
                // Type -1 means the request could not be understood, and it is answered with a
                // 500.
                if (request.type == -1) {
                    ResponseWriter.sendStatus("HTTP/1.1 500 Internal Server Error", output);
                    return;
                }
                if (request.type == 5 && !allowed) {
                    ResponseWriter.sendStatus("HTTP/1.1 500 Internal Server Error", output);
                    return;
                }
                // Requests below FSP version 2 are served as plain HTTP file transfers, and the
                // rest go to an FspSession.
                if (request.fspVersion < 2) {
                    new HttpFileSender(FileHostingService.this).serve(request, output);
                } else {
                    new FspSession(FileHostingService.this).handle(request, output);
                }
            } catch (Exception ignored) {

            } finally {
                // The socket is closed on every path, including after an exception that was
                // swallowed.
                socket.close();
            }
        }

    }

    public final ContentResolver getResolver() {
        return context.getContentResolver();
    }

    /**
     * Returns null both when no peer is found and when the peer's profile appName is dummy.
     */
    public final Peer findDevice(String id) {
        Peer device = DmHelpers.findPeer(id);
        return device == null || "dummy".equals(device.profile.appName) ? null : device;
    }

    public final void prepareTask(MediaItem item) {
        DownloadInfo update = new DownloadInfo();

        // rowId is the upload row id that createFolderTask stored in lastUpdate, narrowed to int.
        update.rowId = (int) item.lastUpdate;
        update.category = item.item.type;
        update.cloud = 0;
        update.createTime = System.currentTimeMillis();
        update.currentBytes = 0;
        update.device = item.title;
        update.fileSeqInt = 0;
        update.direction = 1;
        update.path = item.item.path;
        update.net = 0;
        update.status = 8;
        update.thumb = item.item.key;
        update.title = item.item.name;
        update.totalBytes = item.item.size;
        update.url = item.item.key;
        update.batTotal = item.batTotal;

        // An empty category gives 0 and dir gives 1, or 2 with the thumbnail key when a thumb
        // category exists. Any other category leaves isDir at its DownloadInfo default.
        if (TextUtils.isEmpty(item.item.category)) {
            update.isDir = 0;
        } else if (item.item.category.equals("dir")) {
            if (item.thumbCategory != null) {
                update.isDir = 2;
                update.thumb = item.thumbKey;
            } else {
                update.isDir = 1;
            }
        }


        // Listeners get the deleted notification and then the changed notification for the same
        // info.
        manager.notifyTaskDeleted(update);
        manager.notifyTaskChanged(update);
    }

    public boolean updateStatus(long taskId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Matching records are marked ready, so message 107 ignores any later progress for them.
        for (FileRecord task : tasks) {
            if (task.id == taskId) {
                task.ready = true;
                if (task.stream != null) {
                    try {
                        task.stream.close();
                    } catch (IOException ignored) {

                    }
                }
            }
        }
        Uri uri = ContentUris.withAppendedId(TransferManager.uploadUri, taskId);
        // The row update is scheduled even when no in-memory record matched, and the method
        // returns true in all cases.
        manager.scheduleUpdate(values, uri, false);
        return true;
    }

    public final void sendHandlerMessage(int what, Object object, int delay) {
        // The third argument is carried as arg1, which case 107 reads. It is not used as a delay.
        Message msg = handler.obtainMessage(what, delay, 0, object);
        handler.sendMessage(msg);
    }

    /**
     * Creates an upload row for a folder: size -1, empty key and path, and the given title or a
     * yyyyMMdd_HHmmss timestamp. Returns null when no usable peer exists or the insert yields -1.
     */
    public final MediaItem createFolderTask(DmPushMessage msg, String deviceId, String title) {
        TransferItems.TransferItem item = new TransferItems.TransferItem();
        item.type = "folder";
        item.category = "dir";
        if (title != null) {
            item.name = title;
        } else {
            item.name = DateFormat.format("yyyyMMdd_HHmmss", new Date()).toString();
        }
        item.size = -1;
        item.key = "";
        item.path = "";
        Peer peer = findDevice(deviceId);
        if (peer != null) {
            MediaItem task = new MediaItem(deviceId, peer.profile.displayName, null);
            task.item = item;
            task.batTotal = 0;
            // The push message's own item supplies only the thumbnail fields, while the folder
            // item stays as task.item.
            item = TransferItems.createItem(context, msg);
            if (item != null) {
                task.thumbCategory = item.type;
                task.thumbKey = item.key;
                task.thumbSuffix = item.name;
            }
            task.lastUpdate = FileUtils2.insertUpload(context, task, peer);
            if (task.lastUpdate != -1) {
                return task;
            }
        }

        return null;
    }

    /**
     * Needs a MediaItem whose lastUpdate is a valid row id, as produced by createFolderTask. The
     * id string is written into url, _key and path, and then mirrored onto the item.
     */
    public final void insertTask(MediaItem item, BatchWriter writer) {
        ContentValues values = new ContentValues();
        values.put("url", String.valueOf(item.lastUpdate));
        values.put("_key", String.valueOf(item.lastUpdate));
        values.put("path", String.valueOf(item.lastUpdate));
        values.put("totalbytes", item.item.size);
        values.put("bat_total", item.batTotal);
        Uri task = Uri.withAppendedPath(TransferManager.uploadUri, String.valueOf(item.lastUpdate));
        writer.addUpdate(task, values);
        // The flush applies this update right away along with anything already queued in the
        // writer.
        writer.flush();
        item.item.key = String.valueOf(item.lastUpdate);
        item.item.path = String.valueOf(item.lastUpdate);
    }

    public synchronized void startServer() {
        // A second call while the listener is running does nothing.
        if (null != server) {
            return;
        }
        server = new SocketHttpServer(context);
        SocketHttpServer realServer = server;
        Thread thread = new Thread(realServer, "SocketHttpServer");
        // The thread is stored before it starts, so stopServer can always interrupt it.
        realServer.thread = thread;
        thread.start();
    }

    public synchronized void stopServer() {
        if (null != server) {
            // Clearing running and interrupting the thread lets the server loop exit. Closing the
            // socket ends its listening, and a close error is only logged.
            server.running = false;
            if (server.thread != null) {
                server.thread.interrupt();
                server.thread = null;
            }
            if (server.serverSocket != null) {
                try {
                    server.serverSocket.close();
                } catch (IOException e) {
                    Logger.logDebug("SocketHttpServer", e.getMessage());
                }
            }
            server = null;
            return;
        }
        server = null;
    }

}
