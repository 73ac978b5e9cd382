/*
 * Marks the presenter type bound to the transfer bar view, adding no methods.
 */
package app.transfer.bar;

import app.mvp.Presenter;

public interface TransBarPresenter extends Presenter {

}
