/*
 * Finishes the activity after five minutes with no reset. Each resetTimer cancels the pending
 * FinishListener task and schedules a fresh one on a single daemon thread. The constructor arms
 * the first task, so the countdown starts at creation.
 */
package app.scan.decode;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class InactivityTimer {  
  public final Activity activity;
  public final ScheduledExecutorService executor;
  public ScheduledFuture<?> task;
  
  public InactivityTimer(Activity activity) {
	executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
    this.activity = activity;
    this.task = null;
    resetTimer();
  }
  
  /**
   * 5 times 60 gives 300 seconds.
   */
  private static final long INACTIVITY_DELAY_SECONDS = 5L * 60L;
  
  public void resetTimer() {
	if (task != null) {
      // There was already a task scheduled. Cancel it
      task.cancel(true);
      task = null;
    }
    task = executor.schedule(new FinishListener(activity), INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
  }

  public static final class DaemonThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
      Thread thread = new Thread(runnable);
      // As a daemon, the timer thread does not keep the process alive on its own.
      thread.setDaemon(true);
      return thread;
    }
  }

}
