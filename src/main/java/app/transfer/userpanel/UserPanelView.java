/*
 * View contract for the user panel, typed to take a UserPanelPresenter.
 */
package app.transfer.userpanel;

import app.mvp.PresentableView;

public interface UserPanelView extends PresentableView<UserPanelPresenter> {

}
