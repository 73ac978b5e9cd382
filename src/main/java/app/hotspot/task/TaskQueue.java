/*
 * Ordered list of tasks run for one request, with the request's serial copied in and an attribute
 * map guarded by its own lock; TaskRunner advances index and sets current as it takes each task.
 */
package app.hotspot.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Queue of task.
 */
public class TaskQueue {

    public final HashMap<String, Object> attributes;
    public WifiTask current;
    public Request owner;
    public int serial;
    public List<WifiTask> tasks = new ArrayList<>();
    /**
     * Position of the next task to run; tasks before it have already been handed out.
     */
    public int index = 0;

    public TaskQueue(Request request) {
        this.owner = request;
        this.serial = request.serial;
        this.attributes = new HashMap<>();
    }

    public void enqueue(WifiTask task) {
        task.attach(this);
        this.tasks.add(task);

    }

    /**
     * Reads under the attributes monitor; writers must lock the same map.
     */
    public Object getAttribute(String name) {
        Object ret;
        synchronized (this.attributes) {
            ret = this.attributes.get(name);
        }
        return ret;
    }
}
