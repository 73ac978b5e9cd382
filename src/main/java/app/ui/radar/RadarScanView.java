/*
 * View contract for the radar screen, bound to a RadarScanPresenter.
 */
package app.ui.radar;

import app.mvp.PresentableView;

public interface RadarScanView extends PresentableView<RadarScanPresenter> {
}
