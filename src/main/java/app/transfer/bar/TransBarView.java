/*
 * View contract for the transfer bar, typed to take a TransBarPresenter.
 */
package app.transfer.bar;

import app.mvp.PresentableView;

public interface TransBarView extends PresentableView<TransBarPresenter> {

}
