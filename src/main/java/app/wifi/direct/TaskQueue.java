/*
 * Thread-safe queue of numbered tasks, each due at once or after a delay, drained by one thread
 * blocking in takeNext while other threads add tasks. All list access happens under lock, and each
 * add or finish notifies the waiting consumer so it scans the list again. finish plants a priority
 * task that replaces everything pending.
 */
package app.wifi.direct;

import android.os.SystemClock;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TaskQueue {

	public static class Task {
		public int what;
		public int arg1;
		public Object obj;
		public long runAt;
	}
	
	public Object lock = new Object();
	public List<Task> tasks = new LinkedList<Task>();
	/**
	 * Set by finish; takeNext hands out current only while this is true.
	 */
	public boolean running;
	public Task current;
	
	public void clearTasks() {
		synchronized (lock) {
			tasks.clear();
		}
	}

	/**
	 * Discards pending tasks and makes this task the next one takeNext returns, ahead of any
	 * queued later.
	 */
	public void finish(int what, int arg1, Object obj) {
		synchronized (lock) {
			running = true;
			current = new Task();
			current.what = what;
			current.arg1 = arg1;
			current.obj = obj;
			tasks.clear();
			lock.notify();
		}
	}

	public Task takeNext() {
		for (;;) {
			synchronized (lock) {
				if (running && current != null) {
					Task next = current;
					current = null;
					return next;
				}
				// The scan takes the first due task in list order, with runAt 0 meaning immediate,
				// and otherwise keeps the shortest remaining delay: tasks due in 300 and 1000 ms
				// give a 300 ms wait.
				long waitMillis = Long.MAX_VALUE;
				Task result = null;
				long now = SystemClock.elapsedRealtime();
				Iterator<Task> it = tasks.iterator();
				while (it.hasNext()) {
					Task t = it.next();
					if (t.runAt == 0 || t.runAt <= now) {
						it.remove();
						result = t;
						break;
					} else if (t.runAt - now < waitMillis)
						waitMillis = t.runAt - now;
				}
				// With an empty list the wait is Long.MAX_VALUE, which lasts until a notify; after
				// waking, the loop scans again.
				if (result == null && waitMillis >= 0) {
					try {
						lock.wait(waitMillis);
					} catch (InterruptedException ignored) {
					}
				}
				if (result != null) {
					return result;
				}
			}
		}
	}

	public void removeTasks(int what) {
		synchronized (lock) {
			Iterator<Task> it = tasks.iterator();
			while (it.hasNext()) {
				Task t = it.next();
				if (t.what == what) {
					it.remove();
				}
			}
		}
	}

	public void send(int what) {
		enqueue(what, 0, null);
	}

	public void enqueue(int what, int arg1, Object obj) {
		Task task = new Task();
		task.what = what;
		task.obj = obj;
		task.arg1 = arg1;
		synchronized (lock) {
			tasks.add(task);
			lock.notify();
		}
	}

	public void enqueueDelayed(int what, long delay) {
		Task task = new Task();
		task.what = what;
		// Uses elapsedRealtime, the same clock takeNext compares against.
		task.runAt = SystemClock.elapsedRealtime() + delay;
		synchronized (lock) {
			tasks.add(task);
			lock.notify();
		}
	}
}
