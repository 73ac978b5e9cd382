/*
 * View side of the MVP pair, which receives its presenter through setPresenter.
 */
package app.mvp;

public interface PresentableView<T extends Presenter> {
    public void setPresenter(T presenter);
}
