/*
 * Tracks download progress and turns it into aggregate snapshots. TransferManager callbacks only
 * post messages to a main-looper Handler. handleMessage then adds, removes or updates TaskInfo
 * entries keyed by row id and, when something changed, passes a fresh Snapshot to the registered
 * SnapshotListener. buildSnapshot folds every task into one total and into per-group stats.
 */
package app.localfile.header;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import app.transfer.model.DownloadInfo;
import app.transfer.model.TransferManager;

import java.util.HashMap;
import java.util.List;

public class DownloadTaskManager implements TransferManager.TransferListener, Handler.Callback {
    /**
     * Message codes: task additions (one DownloadInfo or a list), field updates (one ContentValues
     * or a batch pair), and removals by an id array.
     */
    private static final int MSG_TASK_CHANGE = 100;
    private static final int MSG_ITEM_CHANGE = MSG_TASK_CHANGE + 1;
    private static final int MSG_IDS_CHANGE = MSG_ITEM_CHANGE + 1;
    public SparseArray<TaskInfo> tasks = new SparseArray<>();
    /**
     * Starts at 0. addTask sets it to elapsedRealtime only when the map is empty and this is -1,
     * which clearTasks arranges. Without a prior clearTasks, elapsed is measured from 0.
     */
    public long startTime;
    public TransferManager manager = TransferManager.getInstance();
    /**
     * Bound to the main looper, so handleMessage and the listener calls run on the main thread
     * whatever thread the transfer callbacks arrive on.
     */
    public Handler handler = new Handler(Looper.getMainLooper(), this);

    @Override
    public void onItemAdded(DownloadInfo item) {
    }

    @Override
    public void onIdsChanged(int[] ids) {
        handler.sendMessage(handler.obtainMessage(MSG_IDS_CHANGE, ids));
    }

    @Override
    public void onItemRemoved(DownloadInfo item) {

    }

    @Override
    public void onBatchLoaded(TransferManager.IdValuesPair idValuesPair) {
        // arg1 is unused for a batch; handleMessage tells a batch from a single update by the
        // object's type and takes the ids from the pair.
        handler.sendMessage(handler.obtainMessage(MSG_ITEM_CHANGE, 0, 0, idValuesPair));
    }

    @Override
    public void onItemsLoaded(List<DownloadInfo> items) {
        handler.sendMessage(handler.obtainMessage(MSG_TASK_CHANGE, items));
    }

    @Override
    public void onItemPaused(DownloadInfo item) {
    }

    @Override
    public void onCleared() {
    }

    @Override
    public void onItemResumed(DownloadInfo item) {
        // Applies the same net and excCat filter as addTask before posting, so rejected items
        // never reach the handler.
        if (item.net == 0 && TextUtils.isEmpty(item.excCat)) {
            handler.sendMessage(handler.obtainMessage(MSG_TASK_CHANGE, item));
        }
    }

    @Override
    public void onItemUpdated(int id, ContentValues values) {
        handler.sendMessage(handler.obtainMessage(MSG_ITEM_CHANGE, id, 0, values));
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_TASK_CHANGE) {
            boolean changed = false;
            if (msg.obj instanceof DownloadInfo) {
                if (addTask((DownloadInfo) msg.obj)) changed = true;
            } else {
                for (DownloadInfo item : (List<DownloadInfo>) msg.obj) {
                    if (addTask(item)) changed = true;
                }
            }
            if (changed && listener != null) {
                listener.onSnapshot(buildSnapshot());
            }
        } else if (msg.what == MSG_IDS_CHANGE) {
            int[] ids = (int[]) msg.obj;
            // Size is compared before and after, so a snapshot goes out only if at least one id
            // was tracked; remove ignores unknown ids.
            int size = tasks.size();
            for (int id : ids) {
                tasks.remove(id);
            }
            if (size != tasks.size()) {
                if (listener != null) {
                    listener.onSnapshot(buildSnapshot());
                }
            }
        } else if (msg.what == MSG_ITEM_CHANGE) {
            int id = msg.arg1;
            boolean changed = false;
            if (msg.obj instanceof ContentValues) {
                if (updateTask((ContentValues) msg.obj, id)) changed = true;
            } else {
                TransferManager.IdValuesPair idValuesPair = (TransferManager.IdValuesPair) msg.obj;
                for (int id2 : idValuesPair.ids) {
                    if (updateTask(idValuesPair.values, id2)) changed = true;
                }
            }
            if (changed && listener != null) {
                listener.onSnapshot(buildSnapshot());
            }
        }
        // Returns true for every message, including unknown codes, so the Handler's own
        // handleMessage is skipped.
        return true;
    }

    public final boolean addTask(DownloadInfo item) {
        // Rejects items with a nonzero net or a non-empty excCat. Returns true for every stored
        // item, even one that only replaces an entry with the same row id, so the caller always
        // rebuilds.
        if (item.net != 0) return false;
        if (!TextUtils.isEmpty(item.excCat)) return false;
        if (tasks.size() == 0 && startTime == -1) {
            startTime = SystemClock.elapsedRealtime();
        }
        tasks.put(item.rowId, new TaskInfo(item));
        return true;
    }

    public void clearTasks() {
        tasks.clear();
        startTime = -1;
    }

    /**
     * Ignores ids not in the map. Only the four known keys are copied; changed is true when any of
     * them is present, even if the value is unchanged, so a snapshot follows.
     */
    public final boolean updateTask(ContentValues values, int id) {
        TaskInfo taskInfo = tasks.get(id);
        if (taskInfo != null) {
            boolean changed = false;
            if (values.containsKey("currentbytes")) {
                long currentBytes = values.getAsLong("currentbytes");
                taskInfo.currentBytes = currentBytes;
                changed = true;
            }
            if (values.containsKey("status")) {
                int value = values.getAsInteger("status");
                taskInfo.status = value;
                changed = true;
            }
            if (values.containsKey("totalbytes")) {
                long value = values.getAsLong("totalbytes");
                taskInfo.totalBytes = value;
                changed = true;
            }
            if (values.containsKey("fileseq_int")) {
                int value = values.getAsInteger("fileseq_int");
                taskInfo.fileSeq = value;
                changed = true;
            }
            return changed;
        }
        return false;
    }

    /**
     * Every task goes into total. Tasks whose hidden flag is false also go into the stats for
     * their groupKey, created on first use. elapsed is the current time minus startTime.
     */
    public final Snapshot buildSnapshot() {
        Snapshot snapshot = new Snapshot();
        for (int i = 0; i < tasks.size(); i++) {
            TaskInfo task = tasks.valueAt(i);
            GroupStats.accumulate(snapshot.total, task);
            if (!task.hidden) {
                GroupStats groupStats = snapshot.groups.get(task.groupKey);
                if (groupStats == null) {
                    groupStats = new GroupStats();
                    snapshot.groups.put(task.groupKey, groupStats);
                }
                GroupStats.accumulate(groupStats, task);
            }
        }
        long endTime = SystemClock.elapsedRealtime();
        snapshot.elapsed = endTime - startTime;
        return snapshot;
    }

    public SnapshotListener listener;

    public void registerListener(SnapshotListener listener) {
        // Sends message 1 with this manager to the database handler, then stores the listener.
        // unregisterListener mirrors this with message 2 and clears the listener, which stops
        // further snapshots.
        Handler handler = manager.database.handler;
        handler.sendMessage(handler.obtainMessage(1, this));
        this.listener = listener;
    }

    public void unregisterListener() {
        Handler handler = manager.database.handler;
        handler.sendMessage(handler.obtainMessage(2, this));
        listener = null;
    }

    public static class TaskInfo {
        public long currentBytes;
        public long totalBytes;
        public int status;
        public String groupKey;
        public int fileSeq;
        public int extra;
        public int type;
        public boolean hidden;

        public TaskInfo() {
        }

        /**
         * extra takes batTotal, type takes isDir and groupKey takes device; hidden keeps its
         * default false.
         */
        public TaskInfo(DownloadInfo item) {
            currentBytes = item.currentBytes;
            fileSeq = item.fileSeqInt;
            extra = item.batTotal;
            type = item.isDir;
            status = item.status;
            totalBytes = item.totalBytes;
            groupKey = item.device;
        }
    }

    public static class GroupStats {
        public long totalBytes;
        public long doneBytes;
        public int progressBytes;
        public int taskCount;
        public int doneCount;
        public int failedCount;
        public int extraCount;

        /**
         * Statuses 8 and 9 count as failures and add only bytes received. Status 0 counts as done
         * and adds its full size. Others add the bytes received so far; only type 2 adds progress.
         */
        public static void accumulate(GroupStats groupStats, TaskInfo task) {
            // Example: a finished task (status 0, totalBytes 100) and a running one (status 2,
            // currentBytes 30, totalBytes 200) give totalBytes 300, doneBytes 130, taskCount 2 and
            // doneCount 1.
            groupStats.totalBytes += task.totalBytes;
            groupStats.taskCount += 1;
            switch (task.status) {
                case 8:
                case 9:
                    groupStats.failedCount += 1;
                    groupStats.doneBytes += task.currentBytes > 0 ? task.currentBytes : 0;
                    break;
                case 0:
                    // For type 2, extraCount grows by extra (copied from batTotal); any other type
                    // counts as one.
                    if (task.type == 2) {
                        groupStats.extraCount += task.extra;
                    } else {
                        groupStats.extraCount += 1;
                    }
                    groupStats.doneBytes += task.totalBytes;
                    groupStats.doneCount += 1;
                    groupStats.progressBytes += task.totalBytes;
                    break;
                default:
                    if (task.type == 2) {
                        // Unfinished type 2 tasks add fileSeq rather than extra to extraCount;
                        // negative currentBytes is clamped to 0 everywhere.
                        groupStats.extraCount += task.fileSeq;
                        groupStats.progressBytes += (task.currentBytes > 0 ? task.currentBytes : 0);
                    }
                    groupStats.doneBytes += task.currentBytes > 0 ? task.currentBytes : 0;
                    break;
            }
        }

        /**
         * Returns -1 when no tasks were counted and 0 when their total size is 0. Otherwise it
         * returns a truncated percent in long arithmetic, e.g. 100*130/300 = 43 for the example
         * above.
         */
        public int getProgress() {
            if (taskCount == 0) return -1;
            if (totalBytes == 0) return 0;
            return (int) (100 * doneBytes / totalBytes);
        }
    }

    public static class Snapshot {
        public GroupStats total = new GroupStats();
        public HashMap<String, GroupStats> groups = new HashMap<>();
        public long elapsed;

        public Snapshot() {
        }
    }

    public interface SnapshotListener {
        void onSnapshot(Snapshot snapshot);
    }
}
