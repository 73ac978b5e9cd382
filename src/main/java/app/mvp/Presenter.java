/*
 * Presenter contract made of two no-argument calls, start and stop.
 */
package app.mvp;

public interface Presenter {
    public void start();

    public void stop();
}
