/*
 * Holds the state for thumbnail loading: waiting and running item lists, a running counter, a
 * concurrency limit and the callback. The constructor only sets up this state; no method here
 * schedules items.
 */
package app.download.batch;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ThumbLoader {
    public List<ThumbItem> waiting;
    public List<ThumbItem> running;
    public TaskCallback listener;
    public int maxRunning;
    public int runningCount;
    public Context context;

    public ThumbLoader(Context context, TaskCallback callback, int limit) {
        this.listener = callback;
        waiting = Collections.synchronizedList(new LinkedList<ThumbItem>());
        running = Collections.synchronizedList(new LinkedList<ThumbItem>());
        runningCount = 0;
        this.maxRunning = limit;
        this.context = context;
    }

}
