/*
 * Runnable that raises state 0 through EventDispatcher each time it runs; its constructor ignores
 * the manager passed in.
 */
package app.friend;

import c.f.b.c.event.EventDispatcher;

public class DismissLoadingTask implements Runnable {
    public DismissLoadingTask(FriendManager manager){}

    @Override
    public void run() {
        EventDispatcher.getInstance().notifyStateChanged(0);
    }
}
