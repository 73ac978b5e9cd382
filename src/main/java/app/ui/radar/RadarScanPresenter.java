/*
 * Presenter contract for radar scanning, started and stopped with a role string.
 */
package app.ui.radar;

import app.mvp.Presenter;

public interface RadarScanPresenter extends Presenter {
    void startScan(String str);

    void stopScan(String str);
}
