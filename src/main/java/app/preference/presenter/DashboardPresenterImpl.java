/*
 * Dashboard presenter that registers itself with its view when constructed. Its start and stop do
 * nothing.
 */
package app.preference.presenter;

public class DashboardPresenterImpl implements DashboardPresenter {
    public DashboardPresenterImpl(DashboardView view) {
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
