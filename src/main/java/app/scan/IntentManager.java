/*
 * Starts activities while ignoring repeat launches of the same id until a per-launch delay has
 * passed. A lazily created singleton owns a background HandlerThread. Its handler later removes
 * each id from launchedIds, so calls to launch and these timed removals both work on that list.
 */
package app.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class IntentManager {

    public static IntentManager instance;

    public List<Integer> launchedIds = new LinkedList<>();
    public Handler handler;

    public IntentManager() {
        HandlerThread thread = new HandlerThread("intent_manager");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized IntentManager getInstance() {
        if (instance == null) {
            instance = new IntentManager();
        }
        return instance;
    }

    public void launch(final Activity activity, Intent intent, final int id, final long delay) {
        // An id still present means the delay from its earlier launch has not yet run out, so this
        // call does nothing.
        if (launchedIds.contains(id)) {
            return;
        }
        if (activity == null) {
            return;
        }
        Log.d("morgan", "" + activity.hashCode() + intent.hashCode() + id);
        activity.startActivity(intent);
        launchedIds.add(id);
        // the same id may be launched again once the delay has passed
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Integer.valueOf selects remove(Object); remove(int) would treat id as a list
                // index.
                launchedIds.remove(Integer.valueOf(id));
            }
        }, delay);
    }

}
