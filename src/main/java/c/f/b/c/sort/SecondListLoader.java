/*
 * Runnable that appends the video files found under path to the shared list, then adds marker 2 to
 * the completion list, so callers can tell this search has run.
 */
package c.f.b.c.sort;

import app.event.job.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class SecondListLoader implements Runnable {
    public final List mList;
    public final String path;
    public final ArrayList atomicInteger;

    public SecondListLoader(List list, String path,ArrayList arrayList) {
        this.mList = list;
        this.path = path;
        this.atomicInteger =arrayList;
    }

    @Override
    public void run() {
        mList.addAll(AppHelper.searchVideoFiles(path));
        atomicInteger.add(2);
    }
}
