/*
 * A Runnable whose run method returns immediately, doing nothing.
 */
package device.identity;

public class IdleTask implements Runnable {

    @Override
    public void run() {
        return;
    }
}
