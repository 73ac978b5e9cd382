/*
 * Runnable that appends the files found by the sdcard search under path to the shared list, then
 * adds marker 3 to the completion list once that search returns.
 */
package c.f.b.c.sort;

import app.event.job.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class ThirdListLoader implements Runnable {
    public final List mList;
    public final String path;
    public final ArrayList atomicInteger;

    public ThirdListLoader(List list, String path,ArrayList arrayList) {
        this.mList = list;
        this.path = path;
        this.atomicInteger =arrayList;
    }

    @Override
    public void run() {
        mList.addAll(AppHelper.searchSdcardFiles(path));
        atomicInteger.add(3);
    }
}
