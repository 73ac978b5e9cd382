/*
 * View type for the dashboard, bound to DashboardPresenter.
 */
package app.preference.presenter;

import app.mvp.PresentableView;

public interface DashboardView extends PresentableView<DashboardPresenter> {
}
