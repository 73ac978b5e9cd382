package app.hotspot.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Queue of task.
 */
public class TaskQueue {

    public final HashMap<String, Object> attrs;
    public WifiTask activeTask;
    public Request request;
    public int serial;
    public List<WifiTask> tasks = new ArrayList<>();
    public int index = 0;

    public TaskQueue(Request request) {
        this.request = request;
        this.serial = request.serial;
        this.attrs = new HashMap<>();
    }

    /**
     * Back-links the task before it is appended; tasks run in insertion order, tracked by index.
     */
    public void addTask(WifiTask task) {
        task.queue = this;
        task.queued(this);
        this.tasks.add(task);

    }

    /**
     * Reads under the attrs monitor; writers must lock the same map.
     */
    public Object getAttribute(String name) {
        Object ret;
        synchronized (this.attrs) {
            ret = this.attrs.get(name);
        }
        return ret;
    }
}
