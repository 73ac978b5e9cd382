/*
 * Pauses the task sequence, by default for 1000 ms or for whatever a DelayProvider returns, and
 * always reports success.
 */
package app.hotspot.task;

public class PreStopTask extends WifiTask {
    public DelayProvider delayProvider;
    public int waitMillis = 1000;
    public Object lock = new Object();

    public PreStopTask(DelayProvider delayProvider) {
        this.delayProvider = delayProvider;
    }

    @Override
    public String getTaskName() {
        return "PreStopTask";
    }

    @Override
    public void run() {
        result.success = true;
        if (delayProvider != null) {
            waitMillis = delayProvider.getDelay();
        }
        synchronized (lock) {
            // A value of 0 skips the wait. A negative value makes wait() throw
            // IllegalArgumentException, which is caught, so it also means no wait.
            if (waitMillis != 0) {
                try {
                    lock.wait(waitMillis);
                } catch (Exception ignored) {

                }
            }
        }
    }

    @Override
    public void stop() {

    }

    public interface DelayProvider {
        int getDelay();
    }
}
