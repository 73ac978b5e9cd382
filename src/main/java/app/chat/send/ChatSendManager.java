/*
 * Runs chat file uploads and keeps their stored state in step with the queue. Each upload is a row
 * in the provider at TransferManager.cloudUploadUri; rows are loaded into TransferTask objects and
 * handed to a TransferScheduler. Callers post ScheduledJobs with enqueueTask, and the singleton's
 * TaskWorker handler acts on them by inserting, cancelling, retrying, deleting or re-queuing rows.
 * The scheduler reports back through taskListener, which re-posts onto the same handler. That
 * handler writes the new state to the provider and MediaInfoLoader, tells registered listeners,
 * and updates the matching ImMessage; after a successful upload it also sends the message to its
 * recipient. At construction a connectivity receiver is registered, and if a network is active a
 * what=7 job re-queues unfinished rows.
 */
package app.chat.send;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.boot.AppContext;
import app.im.sync.ImManager;
import app.im.sync.MessageStore;
import app.message.MessageHandler;
import app.message.ScheduledJob;
import app.transfer.SdkCore;
import app.transfer.model.TaskHolder;
import app.transfer.model.TransferItem;
import app.transfer.model.TransferManager;
import app.util.common.AppUtil;
import chat.media.ChatHandler;
import chat.upload.TransferTask;
import chat.upload.UploadListener;
import device.identity.NetworkUtil;
import user.account.UserAccount;
import user.account.UserSession;

import com.brivanix.transfer.utils.DmHelpers;
import com.zenbezo.minishare.manager.im.msg.ImMessage;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatSendManager {
    /**
     * Created lazily by getInstance; every other member hangs off this one object.
     */
    public static ChatSendManager instance;
    public Context context;
    public ContentResolver resolver;
    public ConnectivityManager connectivityManager;
    /**
     * A TaskWorker; every enqueueTask job and every taskListener callback body is posted here
     * before it touches the provider, the queue or the listeners.
     */
    public MessageHandler scheduler;
    /**
     * Receives postUpdate/postRemove after each state change, and its own handler is sent what=10
     * messages when a task's net column changes.
     */
    public MediaInfoLoader messageDao;
    /**
     * Its running and pending collections are scanned by task id in the cancel, retry and network
     * cases of TaskWorker.
     */
    public TransferScheduler queue;
    /**
     * Outside observers, told only after the provider row has been updated; the copy-on-write list
     * lets them be added or removed while a callback is iterating.
     */
    public CopyOnWriteArrayList<UploadListener> listeners = new CopyOnWriteArrayList();
    public BroadcastReceiver networkReceiver;
    /**
     * Passed to TransferScheduler in the constructor, so all upload outcomes arrive here; each
     * callback defers its work to scheduler.post.
     */
    public UploadListener taskListener = new UploadListener() {
        // Always returns false, so cancellation is never signalled through this listener; the
        // cancel and net cases set task.canceled instead.
        @Override
        public boolean isCancelled() {
            return false;
        }

        // Stores the progress value in currentBytes, then updates messageDao and the provider row
        // before fanning out, so a listener that re-reads the row sees the new value.
        @Override
        public void onProgress(final TransferTask task, final double progress) {
            scheduler.post(new Runnable() {
                @Override
                public void run() {
                    task.currentBytes = progress;
                    messageDao.postUpdate(task);
                    resolver.update(task.uri, task.toContentValues(), null, null);
                    Iterator iterator = listeners.iterator();

                    while(iterator.hasNext()) {
                        UploadListener listener = (UploadListener)iterator.next();
                        listener.onProgress(task, progress);
                    }

                }
            });
        }

        // The log line runs on the calling thread; everything else is posted to the scheduler.
        @Override
        public void onError(final TransferTask task, final int errorCode, final String errorMessage) {
            Log.w("Tobin","manager onError:"+errorCode+","+errorMessage+","+listeners);
            scheduler.post(new Runnable() {
                @Override
                public void run() {
                    // Map the upload error code to the stored task status
                    int status = 10;
                    switch(errorCode) {
                        case -2:
                            status = 4;
                            break;
                        case 7:
                            status = 7;
                            break;
                        case 10:
                            status = 10;
                            break;
                        case 115:
                            status = 3;
                            break;
                        default:
                            status = 4;
                    }

                    // The status is stored on the task before the row is written, so the provider
                    // and messageDao receive the mapped status, not the raw error code.
                    task.status = status;
                    ChatSendManager.handleSendResult(ChatSendManager.this, status, task);
                    messageDao.postUpdate(task);
                    resolver.update(task.uri, task.toContentValues(), null, null);
                    Iterator iterator = listeners.iterator();

                    while(iterator.hasNext()) {
                        UploadListener listener = (UploadListener)iterator.next();
                        listener.onError(task, errorCode, errorMessage);
                    }

                    // The chat message is found by the task's fileSeq. When one exists it is
                    // marked FAIL and saved, and a local broadcast is sent so receivers can reload
                    // messages.
                    ImMessage message = MessageStore.getInstance().findMessage(task.fileSeq);
                    if (message != null) {
                        message.status = ImMessage.Status.FAIL;
                        ContentValues values = new ContentValues();
                        values.put("status", 1);
                        MessageStore.getInstance().updateMessage(message);
                        Intent intent = new Intent("com.brivanix.zapyago.msg_update");
                        LocalBroadcastManager.getInstance(AppContext.app).sendBroadcast(intent);
                    }

                }
            });
        }

        // A null task is ignored. The task's key is copied into the message only when it is not
        // null.
        @Override
        public void onSuccess(final TransferTask task) {
            if (task != null) {
                scheduler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A task without a url returns here, before any status, row or queue
                        // change is made.
                        if (task.url == null) {
                            return;
                        }
                        // Marks the upload complete with currentBytes 100.0 and status 0.
                        // handleSendResult then only calls queue.finish for status 0.
                        task.currentBytes = 100.0;
                        task.status = 0;
                        String transferPath = task.path;
                        messageDao.postUpdate(task);
                        resolver.update(task.uri, task.toContentValues(), null, null);
                        ChatSendManager.handleSendResult(ChatSendManager.this, 0, task);
                        Iterator iterator = listeners.iterator();

                        while(iterator.hasNext()) {
                            UploadListener listener = (UploadListener)iterator.next();
                            listener.onSuccess(task);
                        }

                        // The upload result is stored in the message extras before sending: the
                        // url, the expiry as a string, an uploaded flag, and the key when present.
                        ImMessage message = MessageStore.getInstance().findMessage(task.fileSeq);
                        if (message != null) {
                            message.putString("z_msg_url", task.url);
                            message.putString("z_msg_exp", String.valueOf(task.expireAt));
                            message.putBoolean("z_msg_upd", true);
                            if (task.key != null) {
                                message.putString("z_msg_t_url", task.key);
                            }

                            MessageStore.getInstance().updateMessage(message);
                            String to = message.to;
                            // The message is sent only when a logged-in account has a non-empty
                            // user id. That id becomes the sender, and message.to is the recipient
                            // on the "/Inbox/chat" path.
                            UserAccount account = UserSession.getInstance().getAccount();
                            String user = account == null ? null : account.userId;
                            if (!TextUtils.isEmpty(user)) {
                                message.setFrom(user);
                                // Both callbacks send the same local update broadcast, so
                                // receivers refresh whether the send reports a result or is
                                // cleared.
                                ImManager.getInstance().sendMessageToUser("/Inbox/chat", message, to, new ChatHandler() {
                                    @Override
                                    public void onResult(int code,String errMsg) {
                                        Intent intent = new Intent("com.brivanix.zapyago.msg_update");
                                        LocalBroadcastManager.getInstance(AppContext.app).sendBroadcast(intent);
                                    }

                                    @Override
                                    public void clear() {
                                        Intent intent = new Intent("com.brivanix.zapyago.msg_update");
                                        LocalBroadcastManager.getInstance(AppContext.app).sendBroadcast(intent);
                                        if (AppUtil.isFileMessage(message)) {
                                            message.getInt("z_msg_type", 0);
                                        }

                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Static, so it takes the manager explicitly. Every status first removes the task from the
     * queue through finish. Statuses 10 to 12 then look at the active network: with no network, or
     * on Wi-Fi (type 1) while SdkCore.isWifiJoined() is true, nothing more happens.
     */
    public static void handleSendResult(ChatSendManager manager, int status, TransferTask task) {
        switch(status) {
            case 0:
                manager.queue.finish(task);
                return;
            case 10:
            case 11:
            case 12:
                manager.queue.finish(task);
                NetworkInfo info = manager.connectivityManager.getActiveNetworkInfo();
                // Precedence groups this as info == null || (Wi-Fi && joined). If the test fails,
                // info is non-null at the check below.
                if (info == null || info.getType() == 1 && SdkCore.isWifiJoined()) {
                    return;
                }

                // Only status 11 on Wi-Fi is re-queued. Example: status 11, type 1, isWifiJoined
                // false, so it is enqueued again; status 11 on mobile (type 0) is not re-queued.
                // onError never passes 11.
                if (status == 11 && info.getType() == 1) {
                    manager.queue.enqueue(task);
                }
                return;
            default:
                manager.queue.finish(task);
                return;
        }
    }

    /**
     * The context is taken from AppContext.app, so that must be set before the first getInstance
     * call. queue captures taskListener, whose callbacks read scheduler and messageDao only when
     * they run.
     */
    public ChatSendManager() {
        this.context = AppContext.app;
        this.resolver = this.context.getContentResolver();
        // The receiver argument is ignored by TaskWorker, which passes null to its superclass.
        this.scheduler = new ChatSendManager.TaskWorker((ConnectivityReceiver)null);
        this.messageDao = new MediaInfoLoader(this.context);
        this.queue = new TransferScheduler(this.context, this.taskListener, 5);
        // connectivityManager must be assigned before the receiver is registered and before the
        // what=7 job below reads it.
        this.connectivityManager = (ConnectivityManager)this.context.getSystemService("connectivity");
        this.networkReceiver = new ConnectivityReceiver(this);
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        this.context.registerReceiver(this.networkReceiver, filter);
        if (this.connectivityManager.getActiveNetworkInfo() != null) {
            // Posts a what=7 job with no payload through sendMessageDelayed, so pending rows are
            // re-queued at startup whenever some network is active.
            this.enqueueTask(7, 0, 0, null, false);
        }

        NetworkUtil.init();
    }

    /**
     * Synchronized so concurrent first callers cannot build two managers, each registering its own
     * connectivity receiver.
     */
    public static synchronized ChatSendManager getInstance() {
        if (instance == null) {
            instance = new ChatSendManager();
        }

        return instance;
    }

    /**
     * Calls back with true whatever the job did, including when indexes was null or no task
     * matched; a holder without a callback is skipped.
     */
    public final void notifyCallback(TaskHolder holder) {
        if (holder.callback != null) {
            holder.callback.onResult(holder, true);
        }

    }

    /**
     * Builds a TransferTask from the first row at uri. It returns null when the query returns no
     * cursor, when the result is empty, or when an IllegalArgumentException is thrown. The cursor
     * is closed in finally, even on the early return.
     */
    public final TransferTask loadMessage(Uri uri) {
        Cursor cursor = this.resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    TransferTask task = new TransferTask(cursor);
                    return task;
                }
            } catch (IllegalArgumentException e) {
                return null;
            } finally {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Fills a pooled ScheduledJob aimed at the scheduler. The replace flag picks which of the
     * handler's two entry points takes it, both with zero delay.
     */
    public final void enqueueTask(int what, int arg1, int arg2, Object obj, boolean replace) {
        MessageHandler handler = this.scheduler;
        ScheduledJob scheduledJob = ScheduledJob.obtain();
        scheduledJob.target = handler;
        scheduledJob.what = what;
        scheduledJob.obj = obj;
        scheduledJob.arg1 = arg1;
        scheduledJob.arg2 = arg2;
        if (replace) {
            this.scheduler.enqueueMessage(scheduledJob, 0L);
        } else {
            this.scheduler.sendMessageDelayed(scheduledJob, 0L);
        }

    }

    /**
     * Dispatches by what: 1 is a task command chosen by arg1 with the payload in obj, 5 rewrites
     * stalled statuses, and 7 re-queues after a connectivity check. Any other what is ignored.
     */
    public class TaskWorker extends MessageHandler {

        public TaskWorker(ConnectivityReceiver receiver) {
            super(null);
        }

        @Override
        public void dispatchMessage(ScheduledJob msg) {
            ChatSendManager manager;
            switch(msg.what) {
                case 1: {
                    manager = ChatSendManager.this;
                    int value = msg.arg1;
                    Object obj = msg.obj;
                    TransferTask task;
                    TransferTask copyTask;
                    switch(value) {
                        // Add-or-resume: obj is the requested TransferTask. A non-negative id
                        // reuses that existing row; otherwise the row is inserted and the provider
                        // returns its uri.
                        case 0: {
                            copyTask = (TransferTask)obj;
                            ContentValues values = copyTask.toContentValues();
                            Uri resultUri;
                            if (copyTask.id >= 0L) {
                                resultUri = ContentUris.withAppendedId(TransferManager.cloudUploadUri, copyTask.id);
                            } else {
                                TransferManager.cloudUploadUri.getAuthority();
                                resultUri = manager.resolver.insert(TransferManager.cloudUploadUri, values);
                            }

                            // The task is reloaded from the provider so it carries the stored
                            // columns and id. The forceUpload and random-key settings, including
                            // secretIv and secretKey, are copied from the request onto the
                            // reloaded task.
                            task = null;
                            if (resultUri != null) {
                                task = ChatSendManager.this.loadMessage(resultUri);
                            }

                            if (copyTask.forceUpload && task != null) {
                                task.forceUpload = true;
                            }

                            if (copyTask.useRandomKey && task != null) {
                                task.useRandomKey = true;
                                task.secretIv = copyTask.secretIv;
                                task.secretKey = copyTask.secretKey;
                            }

                            // The request's listener gets the new id and uri, or -1 and null if
                            // the insert or reload failed. A row whose stored status is 21 is not
                            // queued.
                            if (task != null) {
                                long id = task.id;
                                Uri uri = task.uri;
                                TransferItem.ProgressListener listener = copyTask.listener;
                                if (listener != null) {
                                    listener.onProgress(id, uri);
                                }

                                if (task.status != 21) {
                                    manager.queue.enqueue(task);
                                }

                            } else {
                                TransferItem.ProgressListener listener = copyTask.listener;
                                if (listener != null) {
                                    listener.onProgress(-1L, (Uri)null);
                                }

                            }
                            break;
                        }
                        // Cancel: only indexes[0] is used. A running task is flagged canceled with
                        // status 7 while synchronized on the task object; a pending task is
                        // removed from the list.
                        case 1: {
                            TaskHolder holder = (TaskHolder)obj;
                            if (holder.indexes == null) {
                                manager.notifyCallback(holder);
                                return;
                            }

                            long targetId = (long)holder.indexes[0];
                            task = null;
                            // A running task is flagged as cancelled, a pending one is dropped from the queue
                            Iterator<TransferTask> running = manager.queue.running.iterator();
                            while (running.hasNext()) {
                                TransferTask runningTask = running.next();
                                if (runningTask.id == targetId) {
                                    synchronized (runningTask) {
                                        runningTask.canceled = true;
                                        runningTask.status = 7;
                                    }
                                    task = runningTask;
                                    break;
                                }
                            }

                            if (task == null) {
                                Iterator<TransferTask> pending = manager.queue.pending.iterator();
                                while (pending.hasNext()) {
                                    TransferTask pendingTask = pending.next();
                                    if (pendingTask.id == targetId) {
                                        pending.remove();
                                        task = pendingTask;
                                        break;
                                    }
                                }
                            }

                            // The row is rewritten only if the task was found in a list and its
                            // stored status is not 0. In that case status 7 goes to both
                            // messageDao and the provider; otherwise the row stays as it is and
                            // the callback still fires.
                            if (task != null) {
                                Uri uri = ContentUris.withAppendedId(TransferManager.cloudUploadUri, (long)holder.indexes[0]);
                                TransferTask taskTmp = manager.loadMessage(uri);
                                if (taskTmp != null && taskTmp.status != 0) {
                                    ContentValues values = new ContentValues();
                                    values.put("status", 7);
                                    taskTmp.status = 7;
                                    manager.messageDao.postUpdate(taskTmp);
                                    manager.resolver.update(uri, values, null, null);
                                }
                            }

                            manager.notifyCallback(holder);
                            break;
                        }
                        // Retry: reloads the row for indexes[0] and enqueues it unless its stored
                        // status is 0.
                        case 2: {
                            TaskHolder holder = (TaskHolder)obj;
                            if (holder.indexes == null) {
                                manager.notifyCallback(holder);
                                return;
                            }

                            task = manager.loadMessage(ContentUris.withAppendedId(TransferManager.cloudUploadUri, (long)holder.indexes[0]));
                            if (task != null && task.status != 0) {
                                manager.queue.enqueue(task);
                            }

                            manager.notifyCallback(holder);
                            break;
                        }
                        // Delete: messageDao drops every index, and duplicate ids collapse in the
                        // HashSet.
                        case 3: {
                            TaskHolder holder = (TaskHolder)obj;
                            if (holder.indexes == null) {
                                manager.notifyCallback(holder);
                                return;
                            }

                            manager.messageDao.postRemove(holder.indexes);
                            HashSet<Integer> ids = new HashSet<>();
                            int[] indexes = holder.indexes;
                            int count = indexes.length;

                            for(int i = 0; i < count; ++i) {
                                int id = indexes[i];
                                manager.queue.findTask((long)id);
                                ids.add(id);
                            }

                            // Each string returned for batches of up to 100 ids is used as the
                            // body of one _id IN (...) delete, so a large selection takes several
                            // provider calls.
                            String[] groups = DmHelpers.toBatchedStrings(ids, 100);
                            count = groups.length;

                            for(int i = 0; i < count; ++i) {
                                String where = groups[i];
                                manager.resolver.delete(TransferManager.cloudUploadUri, "_id IN (" + where + ")", null);
                            }

                            manager.notifyCallback(holder);
                            break;
                        }
                        // Enqueues the task object as given, with no provider read or write.
                        case 5: {
                            copyTask = (TransferTask)obj;
                            manager.queue.enqueue(copyTask);
                            return;
                        }
                        // Deletes every unfinished (status!=0) cloud=1 row of the user in payload,
                        // oldest first, one at a time. Each row is removed from messageDao before
                        // the provider delete. No callback is fired.
                        case 6: {
                            TaskHolder holder = (TaskHolder)obj;
                            String userId = (String)holder.payload;
                            String where = "status!=0 AND userid=" + userId + " AND " + "cloud" + " = " + 1;
                            Cursor userCursor = manager.context.getContentResolver().query(TransferManager.cloudUploadUri, null, where, null, "createtime ASC ");
                            if (userCursor != null) {
                                userCursor.getCount();

                                try {
                                    userCursor.moveToFirst();
                                    while(!userCursor.isAfterLast()) {
                                        long iD = userCursor.getLong(userCursor.getColumnIndex("_id"));
                                        manager.queue.findTask(iD);
                                        Uri uri = ContentUris.withAppendedId(TransferManager.cloudUploadUri, iD);
                                        manager.messageDao.postRemove(new int[]{(int)iD});
                                        manager.resolver.delete(uri, null, null);
                                        userCursor.moveToNext();
                                    }
                                } finally {
                                    userCursor.close();
                                }
                            }
                            break;
                        }
                        // An empty category returns at once. Otherwise, for every unfinished row
                        // with that exc_cat, oldest first, only queue.findTask is called with its
                        // id.
                        case 7: {
                            TaskHolder holder = (TaskHolder)obj;
                            String category = (String)holder.payload;
                            if (TextUtils.isEmpty(category)) {
                                return;
                            }

                            String where = "status!=0 AND exc_cat=" + category;
                            Cursor catCursor = manager.context.getContentResolver().query(TransferManager.cloudUploadUri, null, where, null, "createtime ASC ");
                            if (catCursor != null) {
                                catCursor.getCount();

                                try {
                                    catCursor.moveToFirst();
                                    while(!catCursor.isAfterLast()) {
                                        long iD = catCursor.getLong(catCursor.getColumnIndex("_id"));
                                        manager.queue.findTask(iD);
                                        catCursor.moveToNext();
                                    }
                                } finally {
                                    catCursor.close();
                                }
                            }
                            break;
                        }
                        // Sets net=2 for the task, both in messageDao (what 10, arg1 id, arg2 2)
                        // and in the provider. Without an active network it only calls back.
                        case 9: {
                            TaskHolder holder = (TaskHolder)obj;
                            long id = (long)holder.indexes[0];
                            Uri uri = ContentUris.withAppendedId(TransferManager.cloudUploadUri, id);
                            ContentValues values = new ContentValues();
                            values.put("net", 2);
                            MessageHandler handler = manager.messageDao.handler;
                            handler.sendMessageDelayed(handler.obtainMessage(10, (int)id, 2, null), 0L);
                            manager.resolver.update(uri, values, null, null);
                            if (manager.connectivityManager.getActiveNetworkInfo() == null) {
                                manager.notifyCallback(holder);
                                return;
                            }

                            // With a network, the row is enqueued only if no running or pending
                            // task has that id and its stored status is not 0. Example: id 42
                            // already pending, so nothing is added.
                            boolean inQueue = false;
                            Iterator iterator = manager.queue.running.iterator();

                            while(iterator.hasNext()) {
                                TransferTask task1 = (TransferTask)iterator.next();
                                if (task1.id == id) {
                                    inQueue = true;
                                    break;
                                }
                            }

                            if (!inQueue) {
                                iterator = manager.queue.pending.iterator();

                                while(iterator.hasNext()) {
                                    TransferTask task1 = (TransferTask)iterator.next();
                                    if (task1.id == id) {
                                        inQueue = true;
                                        break;
                                    }
                                }
                            }

                            if (!inQueue) {
                                task = manager.loadMessage(uri);
                                if (task != null && task.status != 0) {
                                    manager.queue.enqueue(task);
                                }
                            }

                            manager.notifyCallback(holder);
                            break;
                        }
                        // Sets net=1 in messageDao and the provider. The queues change only when
                        // the active network is mobile (type 0); on Wi-Fi or with no network they
                        // are left as they are.
                        case 10: {
                            TaskHolder holder = (TaskHolder)obj;
                            long id = (long)holder.indexes[0];
                            Uri uri = ContentUris.withAppendedId(TransferManager.cloudUploadUri, id);
                            ContentValues values = new ContentValues();
                            values.put("net", 1);
                            MessageHandler handler = manager.messageDao.handler;
                            handler.sendMessageDelayed(handler.obtainMessage(10, (int)id, 1, null), 0L);
                            manager.resolver.update(uri, values, null, null);
                            NetworkInfo networkInfo = manager.connectivityManager.getActiveNetworkInfo();
                            if (networkInfo != null && networkInfo.getType() == 0) {
                                TransferScheduler transferQueue = manager.queue;
                                // A running task with this id is marked net 1 and canceled rather
                                // than removed; a pending one is removed and marked net 1.
                                for (TransferTask runningTask : transferQueue.running) {
                                    if (runningTask.id == id) {
                                        runningTask.net = 1;
                                        runningTask.canceled = true;
                                    }
                                }

                                Iterator<TransferTask> pending = transferQueue.pending.iterator();
                                while (pending.hasNext()) {
                                    TransferTask pendingTask = pending.next();
                                    if (pendingTask.id == id) {
                                        pending.remove();
                                        pendingTask.net = 1;
                                    }
                                }
                            }

                            manager.notifyCallback(holder);
                            break;
                        }
                        default:
                            break;
                    }

                    return;
                }
                // Every row in status 8 or 9 is rewritten to 12 in one update. A failure is
                // printed and swallowed, so the job never throws.
                case 5: {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("status", 12);
                    String where = "status=? OR status=?";
                    String[] whereArgs = new String[]{Integer.toString(8), Integer.toString(9)};

                    try {
                        ChatSendManager.this.resolver.update(TransferManager.cloudUploadUri, contentValues, where, whereArgs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 7: {
                    manager = ChatSendManager.this;
                    NetworkInfo networkInfo1;
                    // A missing network or any exception while reading it ends the job with
                    // nothing queued.
                    try {
                        networkInfo1 = manager.connectivityManager.getActiveNetworkInfo();
                        if (networkInfo1 == null) {
                            return;
                        }
                    } catch (Exception e) {
                        return;
                    }

                    // All unfinished rows are read oldest first, so they are enqueued in creation
                    // order.
                    String where = "(status!=0)";
                    Cursor cursorTmp = manager.context.getContentResolver().query(TransferManager.cloudUploadUri, null, where, null, "createtime ASC ");
                    if (cursorTmp != null) {
                        try {
                            for(cursorTmp.moveToFirst(); !cursorTmp.isAfterLast(); cursorTmp.moveToNext()) {
                                TransferTask task = new TransferTask(cursorTmp);
                                // Tasks bound to Wi-Fi are held back while on another network
                                if (task.net == 1 && networkInfo1.getType() != 1) {
                                    // A held-back row that is already running keeps running; only
                                    // a pending copy with the same id is removed.
                                    TransferScheduler transferQueue = manager.queue;
                                    long taskId = task.id;
                                    boolean found = false;
                                    Iterator running = transferQueue.running.iterator();

                                    while(running.hasNext()) {
                                        TransferTask runTask = (TransferTask)running.next();
                                        if (runTask.id == taskId) {
                                            found = true;
                                            break;
                                        }
                                    }

                                    if (!found) {
                                        Iterator pending = transferQueue.pending.iterator();

                                        while(pending.hasNext()) {
                                            TransferTask pendingTask = (TransferTask)pending.next();
                                            if (pendingTask.id == taskId) {
                                                pending.remove();
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    // Every row whose net is not 1, or any row while on Wi-Fi, is
                                    // handed to the queue.
                                    manager.queue.enqueue(task);
                                }
                            }
                        } finally {
                            cursorTmp.close();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
