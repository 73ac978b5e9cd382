/*
 * Marks the presenter type bound to the user panel view, adding no methods.
 */
package app.transfer.userpanel;

import app.mvp.Presenter;

public interface UserPanelPresenter extends Presenter {

}
