/*
 * Presenter type for the dashboard screen, adding nothing to Presenter.
 */
package app.preference.presenter;

import app.mvp.Presenter;

public interface DashboardPresenter extends Presenter {
}
