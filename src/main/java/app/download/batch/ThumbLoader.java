package app.download.batch;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ThumbLoader {
    public List<ThumbItem> pending;
    public List<ThumbItem> active;
    public TaskCallback callback;
    public int limit;
    public int running;
    public Context context;

    public ThumbLoader(Context context, TaskCallback callback, int limit) {
        this.callback = callback;
        pending = Collections.synchronizedList(new LinkedList<ThumbItem>());
        active = Collections.synchronizedList(new LinkedList<ThumbItem>());
        running = 0;
        this.limit = limit;
        this.context = context;
    }

}
