/*
 * Base for queued tasks: each one holds the TaskQueue it is attached to and a Result that run()
 * fills in. attach() stores the queue before calling onAttach. putShared writes under the queue's
 * attributes lock. Before attach, putShared drops the value and getSessionPort returns -1.
 */
package app.hotspot.task;

import com.brivanix.sdk.api.DmConnectionState;

public abstract class WifiTask implements Runnable {
    public TaskQueue session;
    public Result result = new Result();

    public abstract String getTaskName();

    public abstract void stop();

    public void onAttach(TaskQueue session) {
    }

    public void attach(TaskQueue queue) {
        session = queue;
        onAttach(queue);
    }

    public void putShared(String key, Object value) {
        TaskQueue session = this.session;
        if (session != null) {
            synchronized (session.attributes) {
                session.attributes.put(key, value);
            }
        }
    }

    public int getSessionPort() {
        TaskQueue session = this.session;
        if (session != null) {
            return session.serial;
        }
        return -1;
    }

    public interface StateProvider {
        DmConnectionState getState();
    }
}
