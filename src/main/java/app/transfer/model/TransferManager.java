/*
 * Process-wide singleton that ties together three parts: the TransferWorker database thread, the
 * DownloadManager scheduler and the FileHostingService server. A bitmask reference count starts
 * these parts when the first holder arrives and stops them when the last one leaves. A static
 * connection listener forwards peer events, incoming sockets and JSON transfer messages to the
 * scheduler and the service as numeric handler messages. init must run first, because it derives
 * from the package name every content URI the push handlers use to query, insert and delete upload
 * rows. handlePush and handleBatchPush turn push messages into upload records, then send their
 * JSON descriptions to the peer through SdkCore.sendFiles.
 */
package app.transfer.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.connection.ConnectionListener2;
import app.download.batch.DownloadManager;
import app.download.state.DownloadGlobals;
import app.file2.FileUtils2;
import app.net.ClientSocket;
import app.server.data.ContactCleaner;
import app.server.data.FileHostingService;
import app.server.data.MediaItem;
import app.text.StringUtils2;
import app.transfer.Peer;
import app.transfer.SdkCore;
import app.transfer.media.CloudCommand;
import app.transfer.media.TransferItems;
import app.transfer2.BatLog;
import app.transfer2.TransferWorker;
import app.util.Logger;

import com.brivanix.sdk.api.DmConnectionState;
import com.brivanix.transfer.api.DmPushMessage;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferManager {
    /**
     * Stays empty until init sets it. init uses this emptiness as its run-once guard.
     */
    public static String authority = "";
    public static ConnectionListener2 stateListener;
    public static volatile TransferManager instance;
    public static Uri transferUri = Uri.EMPTY;
    public static Uri downloadUri = Uri.EMPTY;
    public static Uri uploadUri = Uri.EMPTY;
    public static Uri cloudUploadUri = Uri.EMPTY;
    public static Uri trafficUri = Uri.EMPTY;
    public static Uri pushUri = Uri.EMPTY;
    public static Uri logsUri = Uri.EMPTY;

    public TransferWorker database = new TransferWorker();
    public DownloadManager scheduler;
    public FileHostingService service;
    /**
     * A bitmask of current holders, not a count. getInstance holds bit 2 and the connection INIT
     * state holds bit 1. Acquiring a bit that is already set does not stack.
     */
    public int refCount;

    /**
     * Listeners are added and removed by posting to the TransferWorker handler, and releaseRef
     * clears all of them when the last reference goes.
     */
    public interface TransferListener {
        void onBatchLoaded(IdValuesPair idValuesPair);

        void onCleared();

        void onIdsChanged(int[] ids);

        void onItemAdded(DownloadInfo downloadInfo);

        void onItemPaused(DownloadInfo downloadInfo);

        void onItemRemoved(DownloadInfo downloadInfo);

        void onItemResumed(DownloadInfo downloadInfo);

        void onItemUpdated(int id, ContentValues contentValues);

        void onItemsLoaded(List<DownloadInfo> list);
    }

    public static class IdValuesPair {
        public List<Integer> ids;
        public ContentValues values;

        public IdValuesPair(List<Integer> ids, ContentValues values) {
            this.ids = ids;
            this.values = values;
        }
    }

    public abstract static class TimedTask {
        public int delay;

        public abstract void execute(long time, DownloadInfo dInfo);
    }

    static {
        // This single listener instance is created when the class loads. Every callback reaches
        // the scheduler and the service through getInstance, so the first callback also creates
        // the singleton if it does not exist yet.
        TransferManager.stateListener = new ConnectionListener2() {
            @Override
            public void onEvent(int type, Peer peer) {
                DownloadManager downloadManager = TransferManager.getInstance().scheduler;
                String a = peer.profile.imei;
                Objects.requireNonNull(downloadManager);
                // Event type 1 queues message what=2, carrying the peer's imei, directly on the
                // scheduler handler with a 3000 ms delay. Type 2 is posted at once with code 3.
                // Any other type sends nothing.
                if (type == 1) {
                    Message msg;
                    msg = new Message();
                    msg.what = 2;
                    msg.obj = a;
                    msg.arg1 = 0;
                    msg.arg2 = 0;
                    downloadManager.handler.sendMessageDelayed(msg, 3000L);
                } else if (type == 2) {
                    downloadManager.postMessage(3, 0, 0, a, false);
                }

                FileHostingService fileHostingService = TransferManager.getInstance().service;
                String a2 = peer.profile.imei;
                Objects.requireNonNull(fileHostingService);
                // The service is notified of the same two event types, with handler codes 105 and
                // 103 respectively.
                if (type == 1) {
                    fileHostingService.sendHandlerMessage(105, a2, 0);
                } else if (type == 2) {
                    fileHostingService.sendHandlerMessage(103, a2, 0);
                }
            }

            @Override
            public void onStateChanged(DmConnectionState old, DmConnectionState newState) {
                // Moving from IDLE to INIT takes reference bit 1, which starts the workers if
                // nothing else held them. Leaving INIT for any state drops bit 1 again.
                if (old == DmConnectionState.STATE_IDLE) {
                    if (newState == DmConnectionState.STATE_INIT) {
                        TransferManager.getInstance().acquireRef(1);
                    } else {
                        Objects.requireNonNull(TransferManager.getInstance().service);
                        ContactCleaner contactCleaner = new ContactCleaner(app.transfer.SdkCore.appContext);
                        // The static running flag stops a second ContactCleaner thread from
                        // starting while one is marked as running.
                        if (!ContactCleaner.running) {
                            ContactCleaner.running = true;
                            new Thread(contactCleaner).start();
                        }
                    }
                } else if (old == DmConnectionState.STATE_INIT) {
                    TransferManager.getInstance().releaseRef(1);
                }
            }

            @Override
            public void onRequest(Peer peer, ClientSocket conn) {
                FileHostingService fileHostingService = TransferManager.getInstance().service;
                // Each incoming connection gets its own RequestThread. The flag is true only when
                // the connection came with a known peer.
                fileHostingService.new RequestThread(conn, peer != null).thread.start();
            }

            @Override
            public void onMessage(String msg) {
                // Only JSON objects that contain "tmsg" produce a command. A cmd of 4 builds the
                // command from cid and md5, and any other cmd builds it from the tmsg integer plus
                // the device, key, param, title and md5 fields. Malformed JSON or a missing "tmsg"
                // leaves the command null, but the raw message is still logged below.
                CloudCommand cloudCommand;
                try {
                    JSONObject json = new JSONObject(msg);
                    if (json.has("tmsg")) {
                        if (json.optInt("cmd") == 4) {
                            cloudCommand = new CloudCommand(json.optLong("cid"), json.optString("md5"));
                        } else {
                            cloudCommand = new CloudCommand(json.getInt("tmsg"));
                            int cmd = json.optInt("cmd");
                            String device = json.optString("device");
                            String key = json.optString("key");
                            int param = json.optInt("param");
                            cloudCommand.cmd = cmd;
                            cloudCommand.device = device;
                            cloudCommand.key = key;
                            cloudCommand.param = 0;
                            cloudCommand.param = param;
                            cloudCommand.title = json.optString("title");
                            cloudCommand.md5 = json.optString("md5");
                        }
                    } else {
                        cloudCommand = null;
                    }
                } catch (JSONException e) {
                    cloudCommand = null;
                }
                String authorityName = TransferManager.authority;
                StringUtils2.logWithTag("recv transfer msg = ", msg, "DmTransferManager");
                if (cloudCommand != null) {
                    DownloadManager downloadManager = TransferManager.getInstance().scheduler;
                    Objects.requireNonNull(downloadManager);
                    // A command with msgType 0 and cmd 2 goes to the scheduler as message 1 with
                    // arg1 8. A command with msgType 1 goes to the service as code 104. Any other
                    // combination is only logged.
                    if (cloudCommand.msgType == 0 && cloudCommand.cmd == 2) {
                        downloadManager.postMessage(1, 8, 0, cloudCommand, false);
                    }
                    FileHostingService fileHostingService = TransferManager.getInstance().service;
                    Objects.requireNonNull(fileHostingService);
                    if (cloudCommand.msgType == 1) {
                        fileHostingService.sendHandlerMessage(104, cloudCommand, 0);
                    }
                }
            }
        };
    }

    public TransferManager() {
        this.scheduler = new DownloadManager(this.database);
        this.service = new FileHostingService(this.database);
    }

    /**
     * A port of 0 means none was configured, so 9876 is used instead.
     */
    public static int getPort() {
        int port = app.transfer.SdkCore.port;
        return port == 0 ? 9876 : port;
    }

    /**
     * Double-checked locking on a volatile field. The first caller creates the instance and takes
     * reference bit 2 while holding the class lock, so the worker thread, the connectivity
     * receiver and the server are running before any caller gets the instance.
     */
    public static TransferManager getInstance() {
        if (TransferManager.instance == null) {
            synchronized (TransferManager.class) {
                if (TransferManager.instance == null) {
                    TransferManager.instance = new TransferManager();
                    TransferManager.instance.acquireRef(2);
                }
            }
        }
        return TransferManager.instance;
    }

    public static void init(Context context) {
        String name;
        if (!TextUtils.isEmpty(authority)) return;
        name = context.getPackageName() + ".transfer";
        authority = name;
        transferUri = Uri.parse("content://" + name + "/transfer");
        downloadUri = Uri.parse("content://" + name + "/download");
        uploadUri = Uri.parse("content://" + name + "/upload");
        cloudUploadUri = Uri.parse("content://" + name + "/cloud_upload");
        trafficUri = Uri.parse("content://" + name + "/traffic");
        pushUri = Uri.parse("content://" + name + "/push");
        logsUri = Uri.parse("content://" + name + "/logs");
        Uri.parse("content://" + name + "/detail");
        BatLog.uri = Uri.parse("content://" + name + "/batlog");
        // The Config strings are filled only when appDir is still empty, so values set earlier are
        // kept.
        if (TextUtils.isEmpty(Config.appDir)) {
            Config.appDir = context.getPackageName() + ".action.download";
            Config.cacheDir = context.getPackageName() + ".action.upload";
            Config.debugTag = context.getPackageName() + ".action.zero_invite";
        }
        try {
            // The versionCode is looked up for SdkCore.appContext's package, not for the context
            // argument's package. Any failure is swallowed, and sharedCount keeps its previous
            // value.
            DownloadGlobals.sharedCount = context.getPackageManager().getPackageInfo(app.transfer.SdkCore.appContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {}
    }


    /**
     * Returns false without queueing unless all of these hold: localPath is non-null and names a
     * directory, created here if missing; url is non-null; and attempts is non-zero or fromDevId
     * is set. A task that passes is posted to the scheduler as message 1 with arg1 0, and true
     * means queued, not downloaded.
     */
    public boolean startDownload(TransferItem task) {
        boolean ok = false;
        DownloadManager downloadManager = scheduler;
        Objects.requireNonNull(downloadManager);
        if (SdkCore.debugEnabled) {
            Logger.logDebug("DmDownloadManager", "download task");
        }
        File file;
        String localPath = task.localPath;
        if (localPath != null) {
            file = FileUtils2.toFile(localPath);
            // an existing plain file at the target path fails the check
            boolean usable = true;
            if (!file.exists()) {
                file.mkdirs();
            } else if (!file.isDirectory()) {
                usable = false;
            }
            String url = task.url;


            if (usable && url != null && (task.attempts != 0 || task.fromDevId != null)) {
                ok = true;
            }
        }

        if (!ok) {
            if (SdkCore.debugEnabled) {
                StringBuilder sb = new StringBuilder();
                sb.append("task check fail : ");
                sb.append(task.toString());
                Logger.logDebug("DmDownloadManager", sb.toString());
            }
            return false;
        }
        downloadManager.postMessage(1, 0, 0, task, false);
        return true;
    }

    /**
     * Maps the holder's state to the scheduler's arg1 on message 1: state 1 becomes 1, 0 becomes
     * 2, 2 becomes 3, 3 becomes 4, 4 becomes 9 and 5 becomes 10. Any other state becomes 11, so a
     * state of 7, for example, posts arg1 11.
     */
    public void applyAction(TaskHolder item) {
        DownloadManager scheduler = this.scheduler;
        Objects.requireNonNull(scheduler);
        int i = item.state;
        if (1 == i) {
            scheduler.postMessage(1, 1, 0, item, false);
        } else if (i == 0) {
            scheduler.postMessage(1, 2, 0, item, false);
        } else if (2 == i) {
            scheduler.postMessage(1, 3, 0, item, false);
        } else if (3 == i) {
            scheduler.postMessage(1, 4, 0, item, false);
        } else if (4 == i) {
            scheduler.postMessage(1, 9, 0, item, false);
        } else if (5 == i) {
            scheduler.postMessage(1, 10, 0, item, false);
        } else {
            scheduler.postMessage(1, 11, 0, item, false);
        }
    }

    /**
     * Does nothing if the SDK instance is not set. For each message it builds an upload record
     * and, when a MediaItem results, adds its JSON to the list sent to peerId. sendFiles is called
     * even when that list ends up empty.
     */
    public void handlePush(List<DmPushMessage> messages, String peerId) {
        SdkCore sdk = SdkCore.instance;
        if (sdk == null) {
            return;
        }
        JSONArray transfers = new JSONArray();
        for (DmPushMessage m : messages) {
            FileHostingService fileHostingService = service;
            Objects.requireNonNull(fileHostingService);
            Objects.requireNonNull(m);
            MediaItem t = null;

            if ("contact".equals(m.scheme)) {
                // For an ssp starting with "C_", the rest of the ssp is an upload row id whose
                // fileseq_currentbytes column is parsed as a JSON array of vcard strings. A parse
                // failure is ignored.
                if (m.ssp.startsWith("C_")) {
                    String vcard2 = m.ssp.substring(2);
                    Cursor cursor = fileHostingService.context.getContentResolver().query(Uri.withAppendedPath(uploadUri, vcard2), new String[]{"fileseq_currentbytes"}, null, null, null);
                    if (cursor != null) {
                        LinkedList<DmPushMessage> edms = new LinkedList<>();
                        if (cursor.moveToFirst()) {
                            try {
                                JSONArray vcards = new JSONArray(cursor.getString(0));
                                for (int i = 0; i < vcards.length(); i++) {
                                    edms.add(new DmPushMessage("contact", vcards.getString(i), null));
                                }
                            } catch (JSONException e) {
                            }
                        }
                        cursor.close();
                    }
                    String title = m.title;
                    Peer peer = fileHostingService.findDevice(peerId);
                    if (peer != null) {
                        TransferItems.TransferItem item = new TransferItems.TransferItem();
                        item.type = "contact";
                        item.key = "";
                        item.path = "";
                        item.name = title;
                        MediaItem queryTask = new MediaItem(peerId, peer.profile.imei, null);
                        queryTask.item = item;
                        // Contact pushes insert an upload row and delete it again straight away.
                        // They leave t null, so they add nothing to the JSON sent.
                        queryTask.lastUpdate = FileUtils2.insertUpload(fileHostingService.context, queryTask, peer);
                        item.size = -1L;
                        fileHostingService.context.getContentResolver().delete(Uri.withAppendedPath(uploadUri, String.valueOf(queryTask.lastUpdate)), null, null);
                    }
                } else {
                    String title2 = m.title;
                    Peer peer2 = fileHostingService.findDevice(peerId);
                    if (peer2 != null) {
                        TransferItems.TransferItem item2 = new TransferItems.TransferItem();
                        item2.type = "contact";
                        item2.path = item2.key = m.ssp;
                        item2.name = title2;

                        MediaItem queryTask2 = new MediaItem(peerId, peer2.profile.imei, m.extra);
                        queryTask2.item = item2;
                        queryTask2.lastUpdate = FileUtils2.insertUpload(fileHostingService.context, queryTask2, peer2);
                        LinkedList<DmPushMessage> edms2 = new LinkedList<>();
                        edms2.add(m);
                        item2.size = -1L;
                        fileHostingService.context.getContentResolver().delete(Uri.withAppendedPath(uploadUri, String.valueOf(queryTask2.lastUpdate)), null, null);
                    }
                }
            } else {
                TransferItems.TransferItem item3;
                // For "dbfile", the ssp is an upload row id, and that row's etag becomes the ssp
                // of a "vfile" message carrying the same title. If there is no row, null is passed
                // to createItem.
                if ("dbfile".equals(m.scheme)) {
                    String uploadId = m.ssp;
                    String title3 = m.title;
                    Cursor cursor2 = fileHostingService.context.getContentResolver().query(Uri.withAppendedPath(uploadUri, uploadId), new String[]{"etag"}, null, null, null);
                    DmPushMessage edm2;
                    if (cursor2 == null) {
                        edm2 = null;
                    } else {
                        edm2 = cursor2.moveToFirst() ? new DmPushMessage("vfile", cursor2.getString(0), null, title3) : null;
                        cursor2.close();
                    }
                    item3 = TransferItems.createItem(fileHostingService.context, edm2);
                } else {
                    item3 = TransferItems.createItem(fileHostingService.context, m);
                }
                if (item3 != null) {
                    Peer peer3 = fileHostingService.findDevice(peerId);
                    if (peer3 != null) {
                        t = new MediaItem(peerId, peer3.profile.imei, m.extra);
                        t.item = item3;

                        // For a non-folder item, an existing upload record that matches type,
                        // title and key is reused. Only a newly inserted record is handed to
                        // prepareTask.
                        if (!"dir".equals(item3.category)) {
                            Context context = fileHostingService.context;
                            TransferItems.TransferItem taskItem = t.item;
                            boolean inserted = false;
                            if (taskItem != null) {
                                // reuse an existing upload record, else insert a new one
                                long existingId = FileUtils2.queryUpload(context, taskItem.type, t.title, taskItem.key, 1).id;
                                if (existingId == -1L) {
                                    t.lastUpdate = FileUtils2.insertUpload(context, t, peer3);
                                    inserted = true;
                                } else {
                                    t.lastUpdate = existingId;
                                }
                            }
                            if (inserted) {
                                fileHostingService.prepareTask(t);
                            }

                        } else {
                            Context context = fileHostingService.context;
                            TransferItems.TransferItem taskItem = t.item;
                            long existingId = FileUtils2.queryUpload(context, taskItem.type, t.title, taskItem.key, 1).id;
                            // For a folder, only a new record triggers a scan. The scan writes
                            // per-file rows under the new id, and its file count and byte total
                            // are then written back to the parent row as bat_total and totalbytes.
                            // An existing record is reused as is, with no rescan.
                            if (existingId == -1L) {
                                t.lastUpdate = FileUtils2.insertUpload(fileHostingService.context, t, peer3);

                                FileHostingService.BatchWriter batchWriter = fileHostingService.scanFiles(FileUtils2.toFile(item3.path), null, t.lastUpdate);
                                t.batTotal = batchWriter.count;
                                t.item.size = batchWriter.position;
                                ContentValues values = new ContentValues();
                                values.put("totalbytes", Long.valueOf(t.item.size));
                                values.put("bat_total", Integer.valueOf(t.batTotal));
                                batchWriter.addUpdate(Uri.withAppendedPath(uploadUri, String.valueOf(t.lastUpdate)), values);
                                // The batch is flushed before prepareTask so that the child rows
                                // and totals are written before the task is prepared.
                                batchWriter.flush();
                                fileHostingService.prepareTask(t);
                            } else {
                                t.lastUpdate = existingId;
                            }


                        }

                    }
                }
            }
            // t is set only for a non-contact item whose peer was found, and even then it is sent
            // when an existing upload record was reused.
            if (t != null) {
                transfers.put(t.toJson(SdkCore.sessionId));
            }
        }
        sdk.sendFiles(transfers, peerId);
    }
    
    /**
     * Sends the pushed messages as one folder task. messages must be non-empty, because the first
     * message is used to create the task. If createFolderTask returns null, nothing is inserted or
     * sent.
     */
    public void handleBatchPush(List<DmPushMessage> messages, String peerId, String folder) {
        SdkCore sdk = SdkCore.instance;
        if (sdk == null) {
            return;
        }
        MediaItem task = null;
        JSONArray transfers = new JSONArray();

        FileHostingService fileHostingService = this.service;
        Objects.requireNonNull(fileHostingService);
        task = fileHostingService.createFolderTask(messages.get(0), peerId, folder);
        if (task != null) {
            FileHostingService fileHostingService2 = this.service;

            // Records each message under the folder task's id. The returned count and byte
            // position become the task's batTotal and size before insertTask stores the task with
            // that batch.
            FileHostingService.BatchWriter data = fileHostingService2.addPushMessages(messages, task.lastUpdate, null);

            task.batTotal = data.count;
            task.item.size = data.position;

            fileHostingService2.insertTask(task, data);
            fileHostingService2.prepareTask(task);
        }
        if (task != null) {
            transfers.put(task.toJson(SdkCore.sessionId));
            sdk.sendFiles(transfers, peerId);
        }
    }

    /**
     * Registration is queued as message 1 on the worker's handler rather than applied on the
     * caller's thread, so a listener may miss events that happen before the handler processes it.
     */
    public void addListener(TransferListener listener) {
        Handler handler = database.handler;
        handler.sendMessage(handler.obtainMessage(1, listener));
    }


    /**
     * Start-up happens only on the transition from an empty mask. It starts the database thread if
     * it is not running, registers the scheduler's connectivity receiver once and starts the
     * server. Starting from 0 and acquiring 2 starts everything and leaves refCount at 2.
     * Acquiring 1 next just makes it 3.
     */
    public final synchronized void acquireRef(int mask) {
        if (this.refCount == 0) {
            TransferWorker transferWorker = this.database;
            synchronized (transferWorker) {
                if (!transferWorker.running) {
                    transferWorker.running = true;
                    transferWorker.thread = new Thread(transferWorker, "transfer_db_update");
                    transferWorker.thread.start();
                }
            }
            DownloadManager downloadManager = this.scheduler;
            synchronized (downloadManager) {
                if (!downloadManager.running) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    downloadManager.context.registerReceiver(downloadManager.connectivityReceiver, filter);
                    downloadManager.running = true;
                }
            }


            this.service.startServer();

        }
        this.refCount |= mask;
    }

    /**
     * Clears the given bits, and once the mask reaches 0 it stops all three parts. Pending updates
     * and every registered listener are dropped and the worker thread is interrupted, so listeners
     * must be added again after a restart. For example, releasing 1 from 3 leaves 2 and everything
     * keeps running. Releasing 2 next reaches 0 and stops everything. Calling it when the mask is
     * already 0 does nothing.
     */
    public final synchronized void releaseRef(int mask) {
        int i = this.refCount;
        if (i != 0) {
            this.refCount = (~mask) & i;
            if (this.refCount == 0) {
                TransferWorker transferWorker = this.database;
                synchronized (transferWorker) {
                    if (transferWorker.running) {
                        transferWorker.pendingUpdates.clear();
                        transferWorker.listeners.clear();
                        transferWorker.running = false;
                        if (transferWorker.thread != null) {
                            transferWorker.thread.interrupt();
                            transferWorker.thread = null;
                        }
                    }
                }


                this.scheduler.stop();

                this.service.stopServer();
            }
        }
    }

    /**
     * Removal is queued on the worker handler as message 2, in the same order as additions.
     */
    public void removeListener(TransferListener listener) {
        Handler handler = this.database.handler;
        handler.sendMessage(handler.obtainMessage(2, listener));
    }
}
